/*
 * Renders a pyramid chart to a temporary PNG, reads it back and counts the rows that hold each
 * layer's colour, to check that layer heights follow the data. It also checks that the HTML image
 * map has one area per layer, and that empty, zero or NoValue data leaves the image all white with
 * no areas.
 */
package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PyramidChartTest
{
    /**
     * These are plain 24-bit RGB values, matched against pixels whose alpha byte has been masked
     * off.
     */
    private static final int[] colors = {0xcc0000, 0x00aa00, 0x0000cc};

    // Writes the chart as a PNG file and reads it back
    private static BufferedImage draw(PyramidChart c) throws Exception
    {
        File f = File.createTempFile("pyramid", ".png");
        try
        {
            assertTrue(c.makeChart(f.getPath()));
            return ImageIO.read(f);
        }
        finally
        {
            // Deleting in finally removes the file even when makeChart fails; the image is already
            // in memory by then.
            f.delete();
        }
    }

    // The number of rows in which the pyramid (x < 260) has a pixel of the colour
    private static int rowsWithColor(BufferedImage img, int color)
    {
        int rows = 0;
        for (int y = 0; y < img.getHeight(); ++y)
            for (int x = 0; x < 260; ++x)
                if ((img.getRGB(x, y) & 0xffffff) == color)
                {
                    ++rows;
                    // Stopping at the first match counts each row once, however many pixels in it
                    // match.
                    break;
                }
        return rows;
    }

    @Test
    public void layersInProportionWithLabelsAndImageMap() throws Exception
    {
        // A flat pyramid lit face on shows each layer in its own colour; the layer heights follow
        // the data (1 : 2 : 3 of 240 pixels).
        PyramidChart c = new PyramidChart(400, 320);
        c.setPyramidSize(150, 160, 100, 240);
        c.setData(new double[] {1, 2, 3}, new String[] {"Low", "Mid", "High"});
        c.setLighting();
        c.setCenterLabel("{label}", "Arial", 8);
        for (int i = 0; i < 3; ++i)
            c.getLayer(i).setColor(colors[i]);
        // The legend at x = 300 lies outside the x < 260 scan, so its colour swatches add no rows.
        c.addLegend(300, 20);
        BufferedImage img = draw(c);
        // 1 of 6 units of 240 rows is 40, then 80 and 120; the delta of 2 allows for rounding at
        // layer edges.
        assertEquals(40, rowsWithColor(img, colors[0]), 2);
        assertEquals(80, rowsWithColor(img, colors[1]), 2);
        assertEquals(120, rowsWithColor(img, colors[2]), 2);
        // The bottom layer is the first one
        assertEquals(colors[0], img.getRGB(150, 270) & 0xffffff);
        assertEquals(colors[2], img.getRGB(150, 60) & 0xffffff);

        String map = c.getHTMLImageMap("", "", "title='{label}'");
        // Splitting on "<area " gives one more piece than there are areas.
        assertEquals(3, map.split("<area ").length - 1);
        assertTrue(map.contains("title='Low'") && map.contains("title='Mid'") &&
            map.contains("title='High'"));
    }

    @Test
    public void emptyOrZeroDataDrawsNoLayers() throws Exception
    {
        // Each set sums to zero or has no points.
        double[][] dataSets = {{}, {0, 0}, {Chart.NoValue, 0}};
        for (int k = 0; k < dataSets.length; ++k)
        {
            PyramidChart c = new PyramidChart(100, 100);
            c.setData(dataSets[k]);
            c.setViewAngle(20, 30);
            BufferedImage img = draw(c);
            for (int y = 0; y < 100; ++y)
                for (int x = 0; x < 100; ++x)
                    assertEquals(0xffffff, img.getRGB(x, y) & 0xffffff);
            String map = c.getHTMLImageMap("x.html");
            // Both a null map and a map without areas pass.
            assertTrue((map == null) || (map.indexOf("<area") < 0));
        }
    }
}
