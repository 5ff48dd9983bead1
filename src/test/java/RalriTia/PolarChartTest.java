package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class PolarChartTest
{
    private static final double NV = Chart.NoValue;

    // Whether a pixel within 2 of (x, y) is mostly the given RGB color
    private static boolean hasColorNear(DrawArea d, double x, double y, int rgb)
    {
        d.commitAllSuperPixels();
        for (int j = -2; j <= 2; ++j)
        {
            for (int i = -2; i <= 2; ++i)
            {
                // There is no bounds check; callers keep (x, y) at least 2 px from the image
                // edges.
                int p = d.pixels[((int)Math.round(y) + j) * d.width + (int)Math.round(x) + i];
                int dist = 0;
                // The shifts 0, 8 and 16 cover blue, green and red; alpha is ignored.
                for (int s = 0; s < 24; s += 8)
                    dist += Math.abs(((p >> s) & 0xff) - ((rgb >> s) & 0xff));
                // A summed channel difference under 120 lets antialiased edge pixels match.
                if (dist < 120)
                    return true;
            }
        }
        return false;
    }

    // A chart with the centre at (200, 200) and a radius of 160
    private static PolarChart chart()
    {
        PolarChart c = new PolarChart(400, 400, 0xffffff);
        c.setPlotArea(200, 200, 160, 0xffffff, 0x000000, 0xc0c0c0);
        return c;
    }

    // Arrows at polar points, with arrow settings, data labels, a legend, a PNG and an
    // image map. The third point has no length, so it has no arrow and no image map area.
    @Test
    public void vectorChartWithLegendLabelsAndImageMap() throws Exception
    {
        PolarChart c = chart();
        c.addLegend(5, 5);
        PolarVectorLayer layer = c.addVectorLayer(new double[]{10, 6, 8, 4}, new double[]{0, 90, 180, 270},
            new double[]{40, 30, NV, 30}, new double[]{90, 180, 0, 0}, 0, 0xff0000, "Wind");
        layer.setArrowHead(11, 11);
        layer.setVectorMargin(2);
        layer.setDataLabelFormat("{len}@{dir}");

        File f = File.createTempFile("polarchart", ".png");
        f.deleteOnExit();
        assertTrue(c.makeChart(f.getPath()));
        byte[] png = Files.readAllBytes(f.toPath());
        // Byte 1 of a PNG signature is 'P'.
        assertEquals('P', png[1]);

        // The first arrow starts at the top of the circle (radius 10 of 0..10) and points right.
        DrawArea d = c.makeChart();
        // Radius 10 on the 0..10 axis is 160 px, so the arrow starts at y 40. Its 40 px length
        // points right, putting its middle at x 220.
        assertTrue(hasColorNear(d, 200 + 20, 40, 0xff0000));
        // The second one starts right of the centre at radius 6 and points down.
        assertTrue(hasColorNear(d, 200 + 96, 200 + 15, 0xff0000));

        String map = c.getHTMLImageMap("wind.php");
        // split gives one more piece than there are areas; the third point with no length has
        // none.
        assertEquals(3, map.split("<area ").length - 1);
        assertTrue(map.contains("href=\"wind.php?x=90&label=Wind&name=Wind&value=6&dir=180&len=30\""));
    }

    // Radius and angle to pixels: 0 degrees at 12 o'clock, angles clockwise, the radius
    // measured from the centre on the radial axis (0..10 here).
    @Test
    public void polarCoordinates()
    {
        PolarChart c = chart();
        c.addVectorLayer(new double[]{2, 10}, null, new double[]{10, 10}, new double[]{0, 0}, 0, -1, null);
        c.layout();
        // The 0..10 axis over 160 px is 16 px per unit.
        assertEquals(200, c.getXCoor(10, 0));
        assertEquals(40, c.getYCoor(10, 0));
        assertEquals(360, c.getXCoor(10, 90));
        assertEquals(200, c.getYCoor(10, 90));
        assertEquals(200, c.getXCoor(5, 180));
        // Radius 5 at 180 degrees is 80 px below the centre: 200 + 80 = 280.
        assertEquals(280, c.getYCoor(5, 180));
        assertEquals(40, c.getXCoor(10, 270));
        assertEquals(200 - 80 * Math.cos(Math.toRadians(30)), c.getExactYCoor(5, 30), 1E-9);
        assertEquals(200 + 80 * Math.sin(Math.toRadians(30)), c.getExactXCoor(5, 30), 1E-9);
    }

    // The radial axis covers the data radii (pixel lengths), the arrow tips (lengths in radial
    // axis units) and the end points (lengths as data points, unit 3).
    @Test
    public void radialScaleCoversTheData()
    {
        // pixels: only the radii count, 12 gives a 0..15 axis
        PolarChart c = chart();
        // Lengths of 500 px in unit 0 do not widen the axis; radius 12 alone gives 0..15.
        c.addVectorLayer(new double[]{3, 12}, new double[]{0, 90}, new double[]{500, 500},
            new double[]{0, 0}, 0, -1, null);
        c.layout();
        assertEquals(40, c.getYCoor(15, 0));

        // radial units: the point at radius 8 and 90 degrees with an arrow of 8 pointing up ends
        // at radius 8 * sqrt(2) = 11.3, so the axis reaches 15 and not 10.
        c = chart();
        // Unit 1 measures length in radial-axis units. (8, 0) plus 8 upward ends at (8, 8), about
        // 11.3 from the centre.
        c.addVectorLayer(new double[]{8}, new double[]{90}, new double[]{8}, new double[]{0}, 1, -1, null);
        c.layout();
        assertEquals(40, c.getYCoor(15, 0));

        // data points: the arrow from radius 2 ends at radius 30
        c = chart();
        // Unit 3 treats the length as the end point's radius, here 30.
        c.addVectorLayer(new double[]{2}, new double[]{45}, new double[]{30}, new double[]{200}, 3, -1, null);
        c.layout();
        // Radius 30 must fit within the 160 px plot radius.
        assertTrue(200 - c.getExactYCoor(30, 0) <= 160);
    }
}
