package RalriTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class XYChartTest
{
    private static final double[] revenue = {30, 28, 40, 55, 75, 68, 54, 60, 50, 62, 75, 65};
    private static final double[] ratio = {0.5, 0.8, 1.1, 0.9, 1.6, 2.4, 1.8, 1.2, 1.5, 2.0, 2.6, 2.2};

    // Whether a pixel within 1 of (x, y) is mostly the given RGB color
    private static boolean hasColorNear(DrawArea d, double x, double y, int rgb)
    {
        d.commitAllSuperPixels();
        for (int j = -1; j <= 1; ++j)
        {
            for (int i = -1; i <= 1; ++i)
            {
                // There is no bounds check, so (x, y) must lie at least 1 px inside the image.
                int p = d.pixels[((int)Math.round(y) + j) * d.width + (int)Math.round(x) + i];
                int dist = 0;
                for (int s = 0; s < 24; s += 8)
                    dist += Math.abs(((p >> s) & 0xff) - ((rgb >> s) & 0xff));
                // A summed difference under 200 over the three channels accepts anti-aliased edge
                // pixels.
                if (dist < 200)
                    return true;
            }
        }
        return false;
    }

    private static XYChart chart()
    {
        XYChart c = new XYChart(500, 320);
        c.setPlotArea(60, 40, 380, 230, 0xffffff, -1, 0x000000, 0xc0c0c0, 0xff000000);
        return c;
    }

    // Spline chart with two data sets, one on the second y axis with symbols and labels, on
    // a linear, a log and a date x axis in turn.
    @Test
    public void splineChartOnLinearLogAndDateAxes() throws Exception
    {
        for (int scale = 0; scale < 3; ++scale)
        {
            XYChart c = chart();
            c.addLegend(60, 5);
            c.yAxis().setTitle("Revenue");
            double[] x = new double[revenue.length];
            for (int i = 0; i < x.length; ++i)
            {
                // Linear x runs from 0 to 27.5, log x from 1 to 10^2.75, and the date axis gets
                // twelve rising dates.
                if (scale == 0)
                    x[i] = 2.5 * i;
                else if (scale == 1)
                    x[i] = Math.pow(10, i / 4.0);
                else
                    x[i] = new DateTime(2024, i + 1, 11).getTime();
            }
            if (scale == 1)
                c.xAxis().setLogScale(0, 0, 0, 0);
            else if (scale == 2)
                c.xAxis().setDateScale(0, 0, 0, 0);

            SplineLayer layer = c.addSplineLayer(revenue, 0xff0000, "Revenue");
            layer.setXData(x);
            DataSet d = layer.addDataSet(ratio, 0x0000c0, "Ratio");
            d.setUseYAxis2();
            d.setDataSymbol(4, 9);
            d.setDataLabelFormat("{value|1}");

            File f = File.createTempFile("xychart", ".png");
            f.deleteOnExit();
            assertTrue(c.makeChart(f.getPath()));
            byte[] png = Files.readAllBytes(f.toPath());
            assertEquals((byte)0x89, png[0]);
            // 0x89 and 'P' open the PNG signature.
            assertEquals('P', png[1]);

            // Each axis is scaled to its own data; the curves pass through the data points.
            DrawArea a = c.makeChart();
            // The automatic scales round up past the largest values: revenue 75 to 80, ratio 2.6
            // to 3.
            assertEquals(80, c.yAxis().getMaxValue(), 0);
            assertEquals(3, c.yAxis2().getMaxValue(), 0);
            for (int i = 0; i < x.length; ++i)
            {
                double px = c.getExactXCoor(x[i]);
                assertTrue(hasColorNear(a, px, c.getExactYCoor(revenue[i], c.yAxis()), 0xff0000));
                assertTrue(hasColorNear(a, px, c.getExactYCoor(ratio[i], c.yAxis2()), 0x0000c0));
            }

            // The legend above the plot area has a key for each data set.
            boolean hasRedKey = false;
            boolean hasBlueKey = false;
            // Rows 8 .. 37 lie between the legend at y = 5 and the plot area top at 40.
            for (int ky = 8; ky < 38; ++ky)
            {
                hasRedKey |= hasColorNear(a, 68, ky, 0xff0000);
                hasBlueKey |= hasColorNear(a, 68, ky, 0x0000c0);
            }
            assertTrue(hasRedKey && hasBlueKey);

            String map = c.getHTMLImageMap("go.html", "", "title='{dataSetName}: {value}'", 0, 0);
            // One area for each point of both data sets: 24.
            assertEquals(2 * revenue.length, map.split("<area ").length - 1);
            int px = (int)Math.round(c.getExactXCoor(x[5]));
            int py = (int)Math.round(c.getExactYCoor(ratio[5], c.yAxis2()));
            // Symbol size 9 gives a box 4 px each side of the point; point 5 of Ratio is 2.4.
            assertTrue(map.contains("coords=\"" + (px - 4) + "," + (py - 4) + "," + (px + 4) + "," +
                (py + 4) + "\" href=\"go.html?x="));
            assertTrue(map.contains("dataSetName=Ratio&value=2.4\" title='Ratio: 2.4'>"));
        }
    }

    // Missing values: a spline joins the points around a gap, a gap color of Transparent leaves
    // it open.
    @Test
    public void gapsAreJoinedByTheGapColor()
    {
        // The third value is the missing one, between 20 and 40.
        double[] data = {10, 20, 1.7E308, 40, 50};
        for (int joined = 0; joined < 2; ++joined)
        {
            XYChart c = chart();
            SplineLayer layer = c.addSplineLayer(data, 0x00a000, null);
            if (joined == 0)
                layer.setGapColor(0xff000000, -1);
            DrawArea a = c.makeChart();
            // The data is symmetric round the gap, so midway the joined spline passes 30, halfway
            // between 20 and 40.
            double xMid = c.getExactXCoor(2);
            double yMid = c.getExactYCoor(30, null);
            assertEquals(joined == 1, hasColorNear(a, xMid, yMid, 0x00a000));
            // The segment before the gap is drawn either way.
            assertTrue(hasColorNear(a, c.getExactXCoor(0.5), c.getExactYCoor(15, null), 0x00a000));
        }
    }

    // A value with no place on a log axis (0 or below) is left out as a missing value is, from
    // the line and from the automatic scale. -3 comes before 0, which runs out of memory where
    // it reaches the spline.
    @Test
    public void valuesWithNoPlaceOnALogAxisAreLeftOut()
    {
        // The x and y values of the second point
        double[][] points = {{3, 1.7E308}, {3, -3}, {3, 0}, {0, 7}};
        byte[][] png = new byte[points.length][];
        for (int i = 0; i < points.length; ++i)
        {
            XYChart c = chart();
            c.addSplineLayer(new double[] {5, points[i][1], 10, 100}, 0x0000cc, null).setXData(
                new double[] {1, points[i][0], 10, 100});
            c.xAxis().setLogScale(0, 0, 0, 0);
            c.yAxis().setLogScale(0, 0, 0, 0);
            png[i] = c.makeChart().outPNG();
            // Each chart must match the one with the missing value byte for byte, so the same
            // chart must always give the same output.
            assertArrayEquals(png[0], png[i]);
        }
    }

    // A mark draws its line and tick label at its value; one out of the axis range draws
    // nothing.
    @Test
    public void marksDrawAtTheirValueOnlyInRange()
    {
        XYChart plain = chart();
        plain.addSplineLayer(revenue, 0xff0000, null);
        DrawArea p = plain.makeChart();
        // Pixels are read only after the super pixels are committed, as the helpers do.
        p.commitAllSuperPixels();
        int[] plainPixels = p.pixels.clone();

        XYChart c = chart();
        c.addSplineLayer(revenue, 0xff0000, null);
        c.yAxis().addMark(45, 0x008000, "Target").setLineWidth(2);
        c.xAxis().addMark(7, 0x800080, "Here").setAlignment(9);
        c.yAxis().addMark(500, 0x0000ff, "Out");
        c.xAxis().addMark(-3, 0x0000ff, "Out");
        DrawArea a = c.makeChart();

        double y = c.getExactYCoor(45, null);
        assertTrue(hasColorNear(a, 100, y, 0x008000));
        assertTrue(hasColorNear(a, 400, y, 0x008000));
        // With the window of plus or minus 1, this checks 5 to 7 px above the 2 px line, which
        // must be clear.
        assertFalse(hasColorNear(a, 100, y - 6, 0x008000));
        // Row 200 lies inside the plot area, which covers rows 40 to 270.
        assertTrue(hasColorNear(a, c.getExactXCoor(7), 200, 0x800080));

        // The green text sits left of the axis at the mark; the purple one left of its line.
        boolean hasText = false;
        boolean hasXText = false;
        // Columns 2 to 54 end before the plot area's left edge at 60.
        for (int i = 2; i < 55; ++i)
            hasText |= hasColorNear(a, i, y, 0x008000);
        for (int i = 2; i < 30; ++i)
            hasXText |= hasColorNear(a, c.getExactXCoor(7) - i, 46, 0x800080);
        assertTrue(hasText);
        assertTrue(hasXText);

        // Taking the in-range marks away leaves exactly the plain chart.
        XYChart outOnly = chart();
        outOnly.addSplineLayer(revenue, 0xff0000, null);
        outOnly.yAxis().addMark(500, 0x0000ff, "Out");
        outOnly.xAxis().addMark(-3, 0x0000ff, "Out");
        p = outOnly.makeChart();
        p.commitAllSuperPixels();
        // The out-of-range marks change no pixel at all.
        assertArrayEquals(plainPixels, p.pixels);
    }
}
