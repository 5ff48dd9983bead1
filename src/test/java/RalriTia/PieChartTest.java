package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;

public class PieChartTest
{
    /**
     * Angles run clockwise from 12 o'clock: x = cx + r sin a, y = cy - r cos a.
     */
    private static int rgbAt(BufferedImage img, double cx, double cy, double r, double degrees)
    {
        double a = Math.toRadians(degrees);
        return img.getRGB((int)Math.round(cx + r * Math.sin(a)), (int)Math.round(cy - r * Math.cos(a)))
            & 0xffffff;
    }

    private static int count(String s, String part)
    {
        int n = 0;
        // The search restarts at i + 1, so overlapping matches are counted too.
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1))
            ++n;
        return n;
    }

    // A 3D pie with labels and a legend, written as a PNG, and its image map.
    @Test
    public void pieChartToPngAndImageMap() throws Exception
    {
        PieChart c = new PieChart(360, 300);
        c.setPieSize(180, 140, 100);
        c.set3D(20, 180);
        c.setData(new double[] {25, 75}, new String[] {"Apple", "Pear"});
        c.getSector(0).setColor(0x3050d0);
        c.getSector(1).setColor(0x40b040);
        c.getSector(1).setLabelPos(20);
        c.addLegend(300, 20);

        File f = File.createTempFile("pie", ".png");
        try
        {
            assertTrue(c.makeChart(f.getPath()));
            BufferedImage img = ImageIO.read(f);
            // 25% of the turn is 0 - 90 degrees from 12 o'clock; the rest is the second sector.
            assertEquals(0x3050d0, rgbAt(img, 180, 140, 60, 10));
            assertEquals(0x3050d0, rgbAt(img, 180, 140, 60, 80));
            assertEquals(0x40b040, rgbAt(img, 180, 140, 60, 100));
            assertEquals(0x40b040, rgbAt(img, 180, 140, 60, 350));
            // Below the front rim is the 3D wall, darker than the top.
            int wall = rgbAt(img, 180, 140, 110, 180);
            // The top of the sector has green 0xb0; the shaded wall must have less.
            assertTrue(((wall >> 8) & 0xff) < 0xb0);
            assertNotEquals(0xffffff, wall);
        }
        finally
        {
            f.delete();
        }

        String map = c.getHTMLImageMap("pie.php", "", "title='{label}'", 0, 0);
        assertEquals(2, count(map, "shape=\"poly\""));
        // The query holds sector, label, value and percent in that order; percent has two
        // decimals.
        assertTrue(map.contains("href=\"pie.php?sector=0&label=Apple&value=25&percent=25.00"));
        assertTrue(map.contains("href=\"pie.php?sector=1&label=Pear&value=75&percent=75.00"));
        // The extra attributes are formatted per sector, so each area carries its own label.
        assertTrue(map.contains("title='Pear'"));
    }

    // Angles from the start angle with a wrap through 12 o'clock, a lone sector as the full
    // circle, the explode shift along the mid angle and the common bottom of multi-depth sectors.
    @Test
    public void sectorAnglesExplodeAndDepths()
    {
        PieChart c = new PieChart(300, 300);
        c.setPieSize(150, 150, 100);
        c.setStartAngle(90);
        c.setData(new double[] {1, 3}, null);
        c.getSector(1).setExplode(10);
        c.layout();
        Sector s0 = c.getSector(0);
        Sector s1 = c.getSector(1);
        // Starting at 90 degrees, the quarter sector spans 90..180 degrees. The rest runs
        // 180..450, stored wrapped as an end angle of pi/2.
        assertEquals(Math.PI / 2, s0.startAngle, 1e-9);
        assertEquals(Math.PI, s0.endAngle, 1e-9);
        assertEquals(Math.PI, s1.startAngle, 1e-9);
        assertEquals(Math.PI / 2, s1.endAngle, 1e-9);
        assertEquals(150, s0.cx);
        assertEquals(150, s0.cy);
        // Mid angle 315 degrees: 7 pixels left and 7 up.
        assertEquals(143, s1.cx);
        assertEquals(143, s1.cy);

        PieChart full = new PieChart(300, 300);
        full.setStartAngle(30);
        full.setData(new double[] {0, 5}, null);
        full.layout();
        // With the 0 sector drawing nothing, the lone sector spans exactly 0 .. 2 pi whatever the
        // start angle.
        assertEquals(0, full.getSector(1).startAngle, 0);
        assertEquals(Math.PI * 2, full.getSector(1).endAngle, 0);

        PieChart multi = new PieChart(300, 300);
        multi.setPieSize(150, 150, 100);
        multi.set3D2(new double[] {10, 30}, 180);
        multi.setData(new double[] {1, 1}, null);
        multi.layout();
        // The shallower sector (10) moves down by 30 - 10 = 20 to share the bottom: 150 + 20 =
        // 170.
        assertEquals(170, multi.getSector(0).cy);
        assertEquals(150, multi.getSector(1).cy);
    }

    // Labels outside the pie take the side of their sector and a join line; a negative gap
    // centres the label on the rim with no line. Side labels (layout 0) stand in a column and
    // do not overlap.
    @Test
    public void labelPlacementAndJoinLines()
    {
        PieChart c = new PieChart(400, 300);
        c.setPieSize(200, 150, 80);
        c.setData(new double[] {50, 50}, new String[] {"East", "West"});
        c.getSector(0).setLabelFormat("{label}: {percent|0}%");
        c.getSector(0).setLabelPos(30, 0xff0000);
        DrawArea d = c.makeChart();
        d.commitAllSuperPixels();

        TextBoxImpl east = c.getSector(0).labelStyle;
        TextBoxImpl west = c.getSector(1).labelStyle;
        assertEquals("East: 50%", east.text);
        // The label starts at least the 30 px gap beyond the rim: 200 + 80 + 30 = 310.
        assertTrue(east.x >= 200 + 80 + 30);
        assertTrue(east.y < 150 && east.y + east.height > 150);
        // The join line runs out from the rim at 3 o'clock.
        assertEquals(0xff0000, d.pixels[150 * 400 + 200 + 80 + 2] & 0xffffff);
        // The default label sits centred on the rim at 9 o'clock.
        assertTrue(west.x < 200 - 80 && west.x + west.width > 200 - 80);
        // 3 px left of the centred label's left edge the canvas is white, so no join line is
        // drawn.
        assertEquals(0xffffff, d.pixels[150 * 400 + 200 - 80 - west.width / 2 - 3] & 0xffffff);

        PieChart side = new PieChart(400, 300);
        side.setPieSize(200, 150, 80);
        // Three 1 % sectors crowd just right of 12 o'clock.
        side.setData(new double[] {1, 1, 1, 97}, new String[] {"a", "b", "c", "d"});
        for (int i = 0; i < 3; ++i)
            side.getSector(i).setLabelPos(0x8000 | 20);
        side.layout();
        // The top label stays level with its sector near 12 o'clock; the others are pushed below.
        assertEquals(60, side.getSector(0).labelStyle.y, 15);
        for (int i = 0; i < 3; ++i)
        {
            TextBoxImpl t = side.getSector(i).labelStyle;
            // The column stands at the pie's right edge plus 20: 200 + 80 + 20 = 300.
            assertEquals(200 + 80 + 20, t.x);
            if (i > 0)
            {
                TextBoxImpl prev = side.getSector(i - 1).labelStyle;
                assertTrue(t.y >= prev.y + prev.height);
            }
        }
    }

    // Where the visible half of the rim wraps through 12 o'clock, a sector's rim wall spans
    // only its visible part: at view 55 the third sector's wall does not sweep over the second
    // sector's top, and at view 300 the first sector's wall does not fill an explode gap.
    @Test
    public void rimWallsSpanOnlyTheirVisiblePart()
    {
        // The loop runs only for view 55 and view 300 (55 + 245).
        for (int view = 55; view <= 300; view += 245)
        {
            PieChart c = new PieChart(360, 300);
            c.setPieSize(180, 140, 100);
            c.set3D(25, view);
            c.setData(new double[] {50, 25, 25}, null);
            for (int i = 0; (view == 300) && (i < 3); ++i)
                c.getSector(i).setExplode(12);
            DrawArea d = c.makeChart();
            d.commitAllSuperPixels();
            // The second sector's top keeps its colour out to near the rim; a gap stays white.
            if (view == 55)
                assertEquals(d.pixels[168 * 360 + 152], d.pixels[200 * 360 + 120]);
            else
                assertEquals(0xffffff, d.pixels[133 * 360 + 80] & 0xffffff);
        }
    }

    // The walls of an explode gap draw their edge in the sector's edge color, halved like the face.
    @Test
    public void sideWallsTakeTheEdgeColor()
    {
        PieChart c = new PieChart(360, 300);
        c.setPieSize(180, 140, 100);
        c.set3D(25, 180);
        c.setData(new double[] {30, 70}, null);
        c.getSector(0).setColor(0x3050d0);
        c.getSector(0).setStyle(0, 0xff0000, 1);
        c.getSector(0).setExplode(10);
        DrawArea d = c.makeChart();
        d.commitAllSuperPixels();
        // 0xff0000 halved per channel gives 0x7f0000.
        assertEquals(0x7f0000, d.pixels[140 * 360 + 188] & 0xffffff);
    }

    // Sectors with a value of 0 or NoValue draw nothing and have no image map area.
    @Test
    public void emptySectorsDrawNothing()
    {
        PieChart c = new PieChart(300, 300);
        c.setPieSize(150, 150, 100);
        c.set3D(20, 180);
        c.setData(new double[] {1, 0, Chart.NoValue, 1}, new String[] {"a", "b", "c", "d"});
        c.getSector(1).setColor(0xff00ff);
        c.getSector(2).setColor(0x00ffff);
        DrawArea d = c.makeChart();
        d.commitAllSuperPixels();
        for (int i = 0; i < d.pixels.length; ++i)
        {
            int rgb = d.pixels[i] & 0xffffff;
            // Neither the magenta nor the cyan of the empty sectors may appear anywhere.
            assertTrue((rgb != 0xff00ff) && (rgb != 0x00ffff));
        }
        String map = c.getHTMLImageMap("x", "", "", 0, 0);
        // Only sectors 0 and 3 get an area.
        assertEquals(2, count(map, "shape=\"poly\""));
        assertFalse(map.contains("sector=1"));
        assertFalse(map.contains("sector=2"));
    }
}
