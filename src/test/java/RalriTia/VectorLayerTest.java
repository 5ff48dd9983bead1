package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class VectorLayerTest
{
    // Whether the pixel at (x, y) is mostly the given RGB color
    private static boolean hasColor(DrawArea d, int x, int y, int rgb)
    {
        d.commitAllSuperPixels();
        int p = d.pixels[y * d.width + x];
        int dist = 0;
        for (int s = 0; s < 24; s += 8)
            dist += Math.abs(((p >> s) & 0xff) - ((rgb >> s) & 0xff));
        // The summed difference over the three channels must stay under 60; the alpha byte is not
        // compared.
        return dist < 60;
    }

    // Plot area 400 x 300 at (50, 40), both axes from 0 to 10: x = v is at 50 + 40v and y = v
    // at 340 - 30v.
    private static XYChart chart()
    {
        XYChart c = new XYChart(500, 400, 0xffffff);
        c.setPlotArea(50, 40, 400, 300, 0xffffff, -1, 0x000000, 0xff000000, 0xff000000);
        c.xAxis().setLinearScale(0, 10, 1, 0);
        c.yAxis().setLinearScale(0, 10, 1, 0);
        return c;
    }

    private static VectorLayer add(XYChart c, double x, double y, double length, double dir, int unit)
    {
        return c.addVectorLayer(new double[] {x}, new double[] {y}, new double[] {length},
            new double[] {dir}, unit, 0x0000ff, null);
    }

    // Arrows from each point with their length and direction, a legend key with the arrow
    // icon, and an image map area for each arrow.
    @Test
    public void vectorFieldChart() throws Exception
    {
        XYChart c = chart();
        c.addLegend(60, 2);
        // The points are at (130, 190), (250, 190) and (370, 190); unit 0 makes the lengths 60 px,
        // and the directions are up, right and down-left.
        VectorLayer layer = c.addVectorLayer(new double[] {2, 5, 8}, new double[] {5, 5, 5},
            new double[] {60, 60, 60}, new double[] {0, 90, 225}, 0, 0xff0000, "Wind");
        layer.setArrowHead(9, 12);

        File f = File.createTempFile("vector", ".png");
        f.deleteOnExit();
        assertTrue(c.makeChart(f.getPath()));
        // 0x89 is the first byte of the PNG signature.
        assertEquals((byte)0x89, Files.readAllBytes(f.toPath())[0]);

        // Up from (130, 190), right from (250, 190) and down-left from (370, 190) with the head
        // centre at (332, 228)
        DrawArea a = c.makeChart();
        assertTrue(hasColor(a, 130, 150, 0xff0000));
        assertTrue(hasColor(a, 290, 190, 0xff0000));
        assertTrue(hasColor(a, 332, 228, 0xff0000));
        // These lie behind the tails of the upward and rightward arrows: an arrow starts at its
        // point and does not reach back.
        assertFalse(hasColor(a, 130, 220, 0xff0000));
        assertFalse(hasColor(a, 220, 190, 0xff0000));

        boolean hasKey = false;
        for (int y = 2; y < 20; ++y)
            for (int x = 60; x < 80; ++x)
                hasKey |= hasColor(a, x, y, 0xff0000);
        assertTrue(hasKey);

        String map = c.getHTMLImageMap("go.html");
        // Splitting yields one more piece than there are areas, so this counts one area per arrow.
        assertEquals(3, map.split("<area ").length - 1);
        // For the up arrow, x 126 .. 135 is the 9 px head width round x = 130, and y 130 .. 190 is
        // its 60 px length.
        assertTrue(map.contains("<area shape=\"poly\" coords=\"126,130,135,130,135,190,126,190\" href=\"go.html?x=2&"));
        assertTrue(map.contains("&dataSetName=Wind&value=5&dir=90&len=60\">"));
    }

    // Directions from 12 o'clock clockwise; lengths in pixels, x units, y units or to an end
    // point; a negative length turns the arrow round; the tail, centre or tip at the point;
    // margins cut both ends. The image map is the rectangle along the arrow as wide as the head.
    @Test
    public void arrowPositionsFollowLengthDirectionAndAlignment()
    {
        XYChart c = chart();
        // A second, longer data set: items past the end of the other arrays get no arrow
        add(c, 2, 5, 40, 90, 0).addDataSet(new double[] {9, 9}, 0x00ff00, null);
        add(c, 5, 5, -30, 180, 0);
        add(c, 2, 2, 40, 90, 0).setArrowAlignment(8);
        // Unit 1 measures in x units, 40 px each, and direction 270 points left.
        add(c, 5, 2, 1, 270, 1).setArrowAlignment(5);
        // Unit 2 measures in y units, 30 px each.
        add(c, 8, 2, 1, 90, 2).setVectorMargin(5);
        add(c, 2, 8, 4, 8, 3);
        String map = c.getHTMLImageMap("", "", "title='{len}'");
        // Tail at (130, 190), 40 px to the right
        assertTrue(map.contains("coords=\"170,187,170,194,130,194,130,187\""));
        assertTrue(map.contains("coords=\"170,67,170,74,130,74,130,67\""));
        // Flipped to point up from (250, 190), 30 px
        assertTrue(map.contains("coords=\"247,160,254,160,254,190,247,190\""));
        // Tip at (130, 280)
        assertTrue(map.contains("coords=\"130,277,130,284,90,284,90,277\""));
        // 1 x unit = 40 px to the left, centred on (250, 280)
        assertTrue(map.contains("coords=\"230,284,230,277,270,277,270,284\""));
        // 1 y unit = 30 px less the two 5 px margins, starting 5 px from (370, 280)
        assertTrue(map.contains("coords=\"395,277,395,284,375,284,375,277\""));
        // From (2, 8) to the end point (4, 8): 80 px to the right of (130, 100)
        assertTrue(map.contains("coords=\"210,97,210,104,130,104,130,97\" title='4'"));
    }

    // Margins 8 and 4 cut the ends of the full 50 px arrow that its alignment places: centre or
    // tip at the point, on an XY and on a polar chart.
    @Test
    public void marginsCutTheArrowWhereverItsAlignmentPutsIt()
    {
        XYChart c = chart();
        PolarChart p = new PolarChart(400, 400);
        p.setPlotArea(200, 200, 160);
        for (int i = 1; i < 3; ++i)
        {
            VectorLayer v = add(c, 5, 2 + 3 * i, 50, 90, 0);
            v.setArrowAlignment(2 + 3 * i);
            v.setVectorMargin(8, 4);
            PolarVectorLayer w = p.addVectorLayer(new double[] {2 + 3 * i}, null, new double[] {50},
                new double[] {90}, 0, -1, null);
            w.setArrowAlignment(2 + 3 * i);
            w.setVectorMargin(8, 4);
        }
        String map = c.getHTMLImageMap("") + p.getHTMLImageMap("");
        // XY points at (250, 190) and (250, 100), the full arrows from x = 225 and 200; polar
        // points at (200, 100) and (200, 40)
        String[] areas = {"271,187,271,194,233,194,233,187", "246,97,246,104,208,104,208,97",
            "221,97,221,104,183,104,183,97", "196,37,196,44,158,44,158,37"};
        for (int i = 0; i < areas.length; ++i)
            assertTrue(areas[i], map.contains("coords=\"" + areas[i] + "\""));
    }

    // A vector shorter than the head gets a smaller head; a stem polygon widens the arrow; the
    // right half of the arrow takes the shadow colors; the legend icon has the size set.
    @Test
    public void arrowHeadStemShadowAndIcon()
    {
        XYChart c = chart();
        c.addLegend(60, 2);
        add(c, 2, 5, 3.5, 90, 0);
        VectorLayer stem = add(c, 5, 5, 40, 90, 0);
        stem.setArrowStem(new int[] {-6, 0, 6, 0, 6, 1000, -6, 1000});
        VectorLayer shadow = c.addVectorLayer(new double[] {8}, new double[] {5}, new double[] {60},
            new double[] {0}, 0, 0xff0000, "Shade");
        shadow.getDataSet(0).setDataColor(0xff0000, 0xff0000, 0x00a000, 0x00a000);
        shadow.setArrowHead(new int[] {0, 0, 10, 20, -10, 20});
        shadow.setIconSize(20);

        String map = c.getHTMLImageMap("", "", "title='{x}'");
        // Head scale 0.5: 3.5 px across
        assertTrue(map.contains("coords=\"134,188,134,192,130,192,130,188\""));
        // This rectangle takes the 12 px stem width, 184 .. 196, in place of the head's width.
        assertTrue(map.contains("coords=\"290,184,290,196,250,196,250,184\""));

        DrawArea a = c.makeChart();
        // The stem polygon is 12 px wide at (265, 190)
        assertTrue(hasColor(a, 265, 185, 0x0000ff));
        // 5 px above the centre line is inside the 6 px half-width; 8 px above is not.
        assertFalse(hasColor(a, 265, 182, 0x0000ff));
        // The head of the upward arrow at (370, 190): left half red, right half green
        assertTrue(hasColor(a, 366, 145, 0xff0000));
        assertTrue(hasColor(a, 374, 145, 0x00a000));

        // The legend icon: 20 px long
        int first = -1;
        int last = -1;
        for (int y = 2; y < 30; ++y)
        {
            for (int x = 55; x < 100; ++x)
            {
                if (hasColor(a, x, y, 0xff0000) || hasColor(a, x, y, 0x00a000))
                {
                    first = (first < 0) ? x : Math.min(first, x);
                    last = Math.max(last, x);
                }
            }
        }
        // Within 1 px to allow for anti-aliased ends.
        assertEquals(20, last - first + 1, 1);
    }
}
