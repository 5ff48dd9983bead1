package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class BoxWhiskerLayerTest
{
    /**
     * In every item the values order as max > top > med > bottom > min.
     */
    private static final double[] top = {70, 60, 80, 55, 75};
    private static final double[] bottom = {40, 30, 50, 35, 45};
    private static final double[] max = {90, 85, 95, 70, 88};
    private static final double[] min = {20, 15, 30, 25, 30};
    private static final double[] med = {55, 45, 62, 48, 60};

    // Whether a pixel within 1 of (x, y) is mostly the given RGB color
    private static boolean hasColorNear(DrawArea d, int x, int y, int rgb)
    {
        // Pending super pixels must be committed before pixels is read.
        d.commitAllSuperPixels();
        for (int j = -1; j <= 1; ++j)
        {
            for (int i = -1; i <= 1; ++i)
            {
                // A 3 x 3 neighbourhood absorbs one-pixel shifts from anti-aliasing. The point
                // must be at least 1 pixel inside the image, or the index leaves the array or
                // wraps into another row.
                int p = d.pixels[(y + j) * d.width + x + i];
                int dist = 0;
                // This sums the absolute differences of the three color bytes and ignores the top
                // byte. Below 60 counts as a match.
                for (int s = 0; s < 24; s += 8)
                    dist += Math.abs(((p >> s) & 0xff) - ((rgb >> s) & 0xff));
                if (dist < 60)
                    return true;
            }
        }
        return false;
    }

    // Plot area 400 x 300 at (50, 40); x from -0.5 to 4.5 (80 px a unit), y from 0 to 100 (3 px
    // a unit): x = 0 is at 90 and y = v at 340 - 3v.
    private static XYChart chart()
    {
        XYChart c = new XYChart(500, 400, 0xffffff);
        c.setPlotArea(50, 40, 400, 300, 0xffffff, -1, 0x000000, 0xff000000, 0xff000000);
        // 5 x units over 400 px make 80 px a unit, with x = 0 at 50 + 40 = 90. 100 y units over
        // 300 px make 3 px a unit.
        c.xAxis().setLinearScale(-0.5, 4.5, 1, 0);
        c.yAxis().setLinearScale(0, 100, 10, 0);
        return c;
    }

    // Boxes colored per item with darker whiskers, labels above the items, legend keys for
    // the named colors, and an image map area for each item.
    @Test
    public void boxWhiskerChartWithItemColors() throws Exception
    {
        XYChart c = chart();
        c.addLegend(60, 2);
        BoxWhiskerLayer layer = c.addBoxWhiskerLayer(top, bottom, max, min, med, -1, -1, 0x000000);
        layer.setBoxColors(new int[] {0xff0000, 0x00a000, 0x0000ff, 0xffa000, 0x00a0a0},
            new String[] {"Red", "Green"});
        layer.setWhiskerBrightness(0.5);
        layer.getDataSet(0).setDataLabelFormat("{med}");

        File f = File.createTempFile("boxwhisker", ".png");
        f.deleteOnExit();
        assertTrue(c.makeChart(f.getPath()));
        assertEquals((byte)0x89, Files.readAllBytes(f.toPath())[0]);

        DrawArea a = c.makeChart();
        // Each point lies inside a box: item 0 at 62 (box 40..70, red), item 1 at 35 (30..60,
        // green), item 4 at 50 (45..75, fifth color).
        assertTrue(hasColorNear(a, 90, 340 - 3 * 62, 0xff0000));
        assertTrue(hasColorNear(a, 170, 340 - 3 * 35, 0x00a000));
        assertTrue(hasColorNear(a, 410, 340 - 3 * 50, 0x00a0a0));
        // The whisker between the box and the maximum, at half brightness
        assertTrue(hasColorNear(a, 90, 340 - 3 * 80, 0x800000));
        assertFalse(hasColorNear(a, 90, 340 - 3 * 80, 0xff0000));

        // The label of item 0 is above its maximum mark; the legend has a red and a green key.
        boolean hasLabel = false;
        // The rows 58 to 67 are just above the max mark at 340 - 270 = 70. A pixel whose masked
        // bytes are all zero is dark text.
        for (int y = 340 - 3 * 90 - 12; y < 340 - 3 * 90 - 2; ++y)
            for (int x = 84; x < 96; ++x)
                hasLabel |= (a.pixels[y * a.width + x] & 0xc0c0c0) == 0;
        assertTrue(hasLabel);
        boolean hasRedKey = false;
        boolean hasGreenKey = false;
        // The legend rows lie above the plot area, which starts at y 40.
        for (int y = 4; y < 40; ++y)
        {
            hasRedKey |= hasColorNear(a, 68, y, 0xff0000);
            hasGreenKey |= hasColorNear(a, 68, y, 0x00a000);
        }
        assertTrue(hasRedKey && hasGreenKey);

        String map = c.getHTMLImageMap("go.html");
        // Splitting on "<area " yields one more piece than there are areas.
        assertEquals(5, map.split("<area ").length - 1);
        // With no gap each item takes its whole 80 px: 39 px each side of x
        assertTrue(map.contains("<area shape=\"rect\" coords=\"51,70,129,280\" href=\"go.html?x=0&"));
        // The query string carries every value of the item.
        assertTrue(map.contains("&top=70&bottom=40&max=90&min=20&med=55\">"));
    }

    // The box spans the item width at x from the top to the bottom value, the whisker and marks
    // follow the other values; widths come from the gap or the fixed width; the image map keeps
    // a minimum height and skips items with no x value or no data.
    @Test
    public void boxAndWhiskerPositionsFollowTheValues()
    {
        XYChart c = chart();
        // Item 1 has all five values at 50. Item 2 has no x value and item 3 has no data, so
        // neither gets a map area.
        BoxWhiskerLayer layer = c.addBoxWhiskerLayer(new double[] {70, 50, 70, 1.7E308},
            new double[] {40, 50, 40, 1.7E308}, new double[] {90, 50, 90, 1.7E308},
            new double[] {20, 50, 20, 1.7E308}, new double[] {55, 50, 55, 1.7E308}, -1, -1, 0x000000);
        layer.setXData(new double[] {0, 1, 1.7E308, 3});
        layer.setDataGap(0.2);

        // Automatic colors: the box in the first data color, whiskers and marks at half of it
        DrawArea a = c.makeChart();
        int fill = a.getARGBColor(0xffff0008) & 0xffffff;
        int whisker = a.halfColor(fill) & 0xffffff;
        assertTrue(hasColorNear(a, 90, 340 - 3 * 65, fill));
        assertTrue(hasColorNear(a, 90, 340 - 3 * 80, whisker));
        // The median and minimum marks span the box width at x - 25 and x + 25. At 80 only the
        // centre whisker is drawn.
        assertTrue(hasColorNear(a, 90 - 25, 340 - 3 * 55, whisker));
        assertTrue(hasColorNear(a, 90 + 25, 340 - 3 * 20, whisker));
        assertFalse(hasColorNear(a, 90 - 25, 340 - 3 * 80, whisker));

        // x from 0 to 3 gives 4 items in 320 px; with a gap of 0.2 each is 64 px, 31 px each side
        String map = c.getHTMLImageMap("", "", "title='{med}'");
        assertEquals(2, map.split("<area ").length - 1);
        // 320 px over 4 items is 80 px each. A gap of 0.2 leaves 64 px, so x 90 gives 59 to 121.
        // Max 90 is at y 70 and min 20 at y 280.
        assertTrue(map.contains("coords=\"59,70,121,280\" title='55'"));
        // All values at 190 px: 5 px high
        assertTrue(map.contains("coords=\"139,188,201,193\""));

        // A fixed width of 10 px: 5 px left of x and 4 right
        layer.setDataWidth(10);
        // x 90 gives 85 to 94.
        assertTrue(c.getHTMLImageMap("go").contains("coords=\"85,70,94,280\""));

        // An automatic x scale reaches half a step past the first and last items, so no box
        // hangs out of the plot area (x from 50 to 450) over the y axis labels.
        XYChart auto = new XYChart(500, 400);
        auto.setPlotArea(50, 40, 400, 300);
        auto.addBoxWhiskerLayer(top, bottom, max, min, med, -1, -1, -1);
        DrawArea b = auto.makeChart();
        // Pixels 40 to 47 lie just left of the plot area.
        for (int x = 40; x < 48; ++x)
            assertFalse(hasColorNear(b, x, 200, fill));
    }
}
