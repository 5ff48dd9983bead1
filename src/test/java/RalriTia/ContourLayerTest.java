package RalriTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class ContourLayerTest
{
    // The RGB of pixel (x, y)
    private static int rgb(DrawArea d, int x, int y)
    {
        return d.pixels[y * d.width + x] & 0xffffff;
    }

    private static int brightness(int rgb)
    {
        return ((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff);
    }

    // The smallest brightness (R + G + B) of the pixels from (x1, y1) to (x2, y2)
    private static int darkest(DrawArea d, int x1, int y1, int x2, int y2)
    {
        // 765 is 3 * 255, the brightness of white.
        int ret = 765;
        for (int y = y1; y <= y2; ++y)
            for (int x = x1; x <= x2; ++x)
                ret = Math.min(ret, brightness(rgb(d, x, y)));
        return ret;
    }

    // z = x + y given as a grid, as (x, y, z) triplets of the same grid in another order,
    // and as scattered points, drawn on a 0..4 plot (50 pixels a unit) with contours at the
    // color axis ticks 0, 2, 4, 6, 8, a custom mark at 5 and the color axis right of the plot.
    @Test
    public void contourChartFromGridTripletsAndScatteredPoints()
    {
        // kind 0 is a grid, kind 1 the same 25 points shuffled, kind 2 four corners and five
        // scattered points.
        for (int kind = 0; kind < 3; ++kind)
        {
            double[] x;
            double[] y;
            double[] z;
            if (kind == 0)
            {
                x = new double[]{0, 1, 2, 3, 4};
                y = new double[]{0, 1, 2, 3, 4};
                z = new double[25];
                // z[i] is column plus row, with x varying fastest.
                for (int i = 0; i < 25; ++i)
                    z[i] = i % 5 + i / 5;
            }
            else
            {
                double[][] p = (kind == 1) ?
                    new double[][]{{4, 0}, {1, 1}, {0, 0}, {2, 4}, {4, 4}, {3, 3}, {0, 4}, {1, 3},
                    {2, 0}, {0, 2}, {4, 2}, {2, 2}, {3, 1}, {1, 0}, {0, 1}, {4, 1}, {2, 1}, {1, 4},
                    {3, 0}, {0, 3}, {4, 3}, {2, 3}, {3, 4}, {1, 2}, {3, 2}} :
                    new double[][]{{0, 0}, {4, 0}, {0, 4}, {4, 4}, {1.3, 2.7}, {3.1, 0.8},
                    {2.2, 2.1}, {0.6, 1.4}, {3.5, 3.2}};
                x = new double[p.length];
                y = new double[p.length];
                z = new double[p.length];
                for (int i = 0; i < p.length; ++i)
                {
                    x[i] = p[i][0];
                    y[i] = p[i][1];
                    z[i] = x[i] + y[i];
                }
            }

            XYChart c = new XYChart(400, 260);
            c.setPlotArea(40, 20, 200, 200);
            ContourLayer layer = c.addContourLayer(x, y, z);
            // Linear patches reproduce the plane exactly for scattered points.
            layer.setSmoothInterpolation(kind != 2);
            // Ticks 0, 2, 4, 6, 8 split z into four bands.
            layer.colorAxis().setLinearScale(0, 8, 2, 0);
            layer.colorAxis().addMark(5, 0xff0000, "Five").setLineWidth(3);
            ColorAxis a = layer.setColorAxis(260, 20, 7, 200, 4);
            // Plot pixels map as x = 40 + 50 X and y = 220 - 50 Y. So (65, 195) is z = 1 and (215,
            // 45) is z = 7. (115, 170) is z = 2.5 inside the band around 3, (140, 120) is z = 4
            // between the bands around 3 and 5, and (165, 95) is z = 5.
            DrawArea d = c.makeChart();
            d.commitAllSuperPixels();

            // Flat bands: z = 1 takes the first gradient color and z = 7 the last one.
            assertEquals(0x0000c0, rgb(d, 65, 195));
            assertEquals(0xff0000, rgb(d, 215, 45));
            assertEquals(a.getColor(3), rgb(d, 115, 170));
            // The default contour darkens the band edge at z = 4 (2, 2).
            assertTrue(darkest(d, 139, 120, 141, 120) <
                Math.min(brightness(a.getColor(3)), brightness(a.getColor(5))) - 60);
            // The mark is a red contour through (2.5, 2.5).
            assertEquals(0xff0000, rgb(d, 165, 95));
            // The color bar runs from x 260 to 276, 0 at the bottom, 8 at the top, with dark label
            // text to its right.
            assertEquals(0x0000c0, rgb(d, 268, 195));
            // y 45 is near the top of the bar, which runs from 20 to 220. Rows 112..128 lie around
            // its middle.
            assertEquals(0xff0000, rgb(d, 268, 45));
            assertTrue(darkest(d, 280, 112, 300, 128) < 300);
        }
    }

    // Triplets with a repeated position are scattered data even when their count fits a grid
    // (contourChartFromGridTripletsAndScatteredPoints has no such data).
    @Test
    public void repeatedPositionIsNoGrid()
    {
        double[][] repeated = {{1, 1, 2, 2}, {3, 3, 4, 4}, {1, 2, 3, 4}};
        double[] x = repeated[0];
        // The four triplets would fill a 2 x 2 grid, but (1, 3) and (2, 4) each appear twice.
        GeneralUtil.convertToGrid(repeated);
        // An unchanged array reference shows the data was left scattered.
        assertTrue(repeated[0] == x);
    }

    // Grid and triangle interpolation onto pixels 16 coordinate units apart.
    @Test
    public void interpolationBetweenGridPoints()
    {
        // A 2 x 2 grid over pixels 0..2; y runs down the map, so the row of y 0 is the bottom one.
        double[] ret = new double[9];
        // 16 coordinate units a pixel put the corners 32 units, or 2 pixels, apart on a 3 x 3 map.
        // The centre is the mean of 0, 2, 4, 6, which is 3.
        new GridInterpolator().linearInterpolate(new int[]{0, 32}, new int[]{32, 0},
            new double[]{0, 2, 4, 6}, ret, 3, 16);
        assertArrayEquals(new double[]{4, 5, 6, 2, 3, 4, 0, 1, 2}, ret, 1e-12);

        // Reversed x order gives the same map.
        double[] reversed = new double[9];
        new GridInterpolator().linearInterpolate(new int[]{32, 0}, new int[]{32, 0},
            new double[]{2, 0, 6, 4}, reversed, 3, 16);
        assertArrayEquals(ret, reversed, 1e-12);

        // The spline passes through the grid values and is curved between them: a row of
        // squares 0, 1, 4, 9 lies between 1 and 4 at 1.5, near 2.25.
        double[] row = new double[7];
        // The grid points fall on pixels 0, 2, 4, 6. Pixel 3 is halfway between 1 and 4: a
        // straight line would give 2.5, while x squared gives 2.25.
        new GridInterpolator().splineInterpolate(new int[]{0, 16, 32, 48}, new int[]{0},
            new double[]{0, 1, 4, 9}, row, 7, 8);
        assertEquals(1, row[2], 1e-12);
        assertEquals(4, row[4], 1e-12);
        assertEquals(2.25, row[3], 0.1);

        // Linear triangles reproduce a plane inside the hull; outside it nothing is written.
        double[] map = new double[16];
        // The map is filled with NoValue first, because cells outside the hull are left as they
        // are.
        Arrays.fill(map, Chart.NoValue);
        // The points lie on z = (x + y) / 16. Pixel (1, 1) is (16, 16), giving 2, and pixel (0, 1)
        // gives 1.
        Triangulation t = new Triangulation(new int[]{0, 32, 0, 48}, new int[]{0, 0, 32, 48},
            new double[]{0, 2, 2, 6});
        t.interpolate(map, 4, 16, false);
        assertEquals(2, map[1 * 4 + 1], 1e-9);
        assertEquals(1, map[1 * 4 + 0], 1e-9);
        // Pixel (0, 3) is at (0, 48), outside the hull.
        assertEquals(Chart.NoValue, map[3 * 4 + 0], 0);

        // A triangular hull (corners z 0) around four points of z 6: the outside of the hull is
        // no triangle, so no cell strictly inside gets the corners' 0. The edge order varies,
        // hence the repeats.
        for (int n = 0; n < 5; ++n)
        {
            double[] hull = new double[81];
            // The hull corners land on pixels (0, 0), (8, 0) and (4, 8) of a 9 wide map.
            new Triangulation(new int[]{0, 128, 64, 64, 48, 80, 64}, new int[]{0, 0, 128, 48, 32, 32, 80},
                new double[]{0, 0, 0, 6, 6, 6, 6}).interpolate(hull, 9, 16, false);
            // Row 0 lies on the hull edge and is skipped. The test keeps cells with 2 col > row
            // and 2 col < 16 - row, which are strictly inside.
            for (int i = 9; i < 81; ++i)
                if ((2 * (i % 9) > i / 9) && (2 * (i % 9) < 16 - i / 9))
                    assertTrue(hull[i] > 0);
        }
    }

    // No x values and fewer z values than y values leave no column: the chart is drawn without a
    // map.
    @Test
    public void noColumnDrawsNoMap()
    {
        XYChart c = new XYChart(200, 200);
        c.setPlotArea(20, 20, 160, 160);
        c.addContourLayer(new double[0], new double[]{0, 1, 2, 3}, new double[]{1, 2});
        DrawArea d = c.makeChart();
        d.commitAllSuperPixels();
        // The plot centre stays background, showing no map was drawn.
        assertEquals(0xffffff, rgb(d, 100, 100));
    }

    // A compact color axis packs its major intervals at the spacing that its level limit forces:
    // 2 levels on a 200 pixel bar need 100 pixels an interval, so 0, 50, 100 fill the whole bar.
    @Test
    public void compactColorAxisKeepsTheLevelSpacing()
    {
        XYChart c = new XYChart(400, 300);
        c.setPlotArea(40, 20, 200, 200);
        ContourLayer layer = c.addContourLayer(new double[]{0, 1}, new double[]{0, 1}, new double[]{0, 40, 40, 80});
        ColorAxis a = layer.setColorAxis(260, 20, 7, 200, 4);
        a.setCompactAxis();
        a.setLevels(2);
        c.layout();
        assertEquals(3, ((double[])a.getExactTickCoors()[0]).length);
        assertEquals(200, a.getLength());
    }

    // In a saddle cell each segment cuts off one corner, joining a top or bottom crossing (whole
    // y) to a side crossing (whole x), so the two segments do not cross.
    @Test
    public void saddleSegmentsDoNotCross()
    {
        final Vector segments = new Vector();
        // Diagonal corners of equal sign make a saddle. The anonymous subclass captures each
        // segment instead of drawing it.
        new ContourTracer(new double[]{1, -1, -1, 1}, 2)
        {
            void addSegment(double x1, double y1, double x2, double y2)
            {
                segments.add(new double[]{x1, y1, x2, y2});
            }
        }.traceContour(0, 1e-9);
        assertEquals(2, segments.size());
        for (int i = 0; i < 2; ++i)
        {
            double[] s = (double[])segments.get(i);
            // Exactly one end of each segment has a whole y.
            assertTrue((s[1] == Math.rint(s[1])) != (s[3] == Math.rint(s[3])));
        }
    }

    // A traced contour runs where z equals the level, also through samples equal to it, and not
    // through cells with a missing corner.
    @Test
    public void contourPassesWhereZEqualsLevel()
    {
        // z = x + y on 21 x 21 samples; the lower right quarter (x and y above 12) has no values.
        double[] map = new double[21 * 21];
        for (int i = 0; i < map.length; ++i)
            map[i] = ((i % 21 > 12) && (i / 21 > 12)) ? Chart.NoValue : i % 21 + i / 21;
        ContourTracer t = new ContourTracer(map, 21);
        DrawArea d = new DrawArea();
        d.setSize(21, 21, 0xffffff);
        t.traceContour(20, 1e-9);
        t.render(d, 0, 0, 0x000000, 1, 0, false, false);
        t.traceContour(30, 1e-9);
        t.render(d, 0, 0, 0x000000, 1, 0, false, false);
        d.commitAllSuperPixels();

        // (10, 10) and (4, 16) lie on z = 20, and (11, 19) and (19, 11) lie on z = 30, all outside
        // the missing quarter.
        assertTrue(darkest(d, 10, 10, 10, 10) < 300);
        assertTrue(darkest(d, 4, 16, 4, 16) < 300);
        assertTrue(darkest(d, 11, 19, 11, 19) < 300);
        assertTrue(darkest(d, 19, 11, 19, 11) < 300);
        // Here z is at most 16, so no contour passes. The second block lies inside the missing
        // quarter.
        assertEquals(765, darkest(d, 0, 0, 8, 8));
        assertEquals(765, darkest(d, 14, 14, 16, 16));
    }
}
