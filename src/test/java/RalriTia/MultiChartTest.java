package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;

public class MultiChartTest
{
    // A small pie chart on a green background; its sectors are hot spots.
    private static PieChart pieChart()
    {
        PieChart c = new PieChart(20, 20, 0x00ff00);
        // Centre (10, 10) with radius 6 inside the 20 x 20 chart, so its corners keep the green
        // background.
        c.setPieSize(10, 10, 6);
        c.setData(new double[] {1, 2}, new String[] {"a", "b"});
        return c;
    }

    // Two child charts with their own backgrounds at their places; the image map of a
    // nested child is shifted by both positions.
    @Test
    public void childChartsArePaintedAndMappedAtTheirPlaces() throws Exception
    {
        MultiChart m = new MultiChart(300, 200, 0xffffff);
        MultiChart a = new MultiChart(100, 80, 0xff0000);
        MultiChart b = new MultiChart(120, 60, 0x0000ff, 0x000000);
        PieChart pie = pieChart();
        a.addChart(5, 5, pie);
        m.addChart(10, 20, a);
        m.addChart(150, 100, b);
        m.setMainChart(a);

        File f = File.createTempFile("multichart", ".png");
        f.deleteOnExit();
        assertTrue(m.makeChart(f.getPath()));
        BufferedImage img = ImageIO.read(f);
        assertEquals(300, img.getWidth());
        assertEquals(0xffffff, img.getRGB(5, 5) & 0xffffff);
        assertEquals(0xff0000, img.getRGB(100, 90) & 0xffffff);
        // (16, 26) is pie pixel (1, 1), outside the circle. (27, 32) is pie pixel (12, 7), 3.6 px
        // from the centre, on a sector.
        assertEquals(0x00ff00, img.getRGB(16, 26) & 0xffffff);
        assertNotEquals(0x00ff00, img.getRGB(27, 32) & 0xffffff);
        assertEquals(0x0000ff, img.getRGB(200, 130) & 0xffffff);
        // b's border
        assertEquals(0x000000, img.getRGB(150, 130) & 0xffffff);
        // (280, 180) lies outside both children.
        assertEquals(0xffffff, img.getRGB(280, 180) & 0xffffff);

        String map = m.getHTMLImageMap("x.html");
        assertTrue(map.contains("<area "));
        // The offsets are 10 + 5 = 15 and 20 + 5 = 25, a's place plus the pie's place inside a.
        assertEquals(pie.getHTMLImageMap("x.html", "", "", 15, 25), map);
    }

    // The main chart's alignment properties (512 + alignment) are shifted by its position: y for
    // top/bottom, x otherwise. A rounded frame leaves the corners of a child transparent.
    @Test
    public void mainChartPropertiesAndRoundedFrame() throws Exception
    {
        MultiChart m = new MultiChart(100, 100, 0xffffff);
        MultiChart a = new MultiChart(60, 60, 0xff0000);
        a.setRoundedFrame(15, -1, -1, -1);
        m.addChart(30, 40, a);
        // Before setMainChart the property is not shifted.
        assertEquals(0, m.getProperty(520), 0);
        m.setMainChart(a);
        assertEquals(40, m.getProperty(520), 0);
        assertEquals(40, m.getProperty(514), 0);
        assertEquals(30, m.getProperty(516), 0);

        int[] p = m.makeChart().pixels;
        // The child spans x 30..89 and y 40..99. Pixels 1 px in from its top-left and bottom-right
        // corners fall inside the 15 px rounding, while the middles of its edges are red.
        assertEquals(0xffffff, p[41 * 100 + 31] & 0xffffff);
        assertEquals(0xffffff, p[98 * 100 + 88] & 0xffffff);
        assertEquals(0xff0000, p[41 * 100 + 60] & 0xffffff);
        assertEquals(0xff0000, p[70 * 100 + 31] & 0xffffff);
    }
}
