package RalriTia;

import static org.junit.Assert.*;

import org.junit.Test;

public class LegendBoxTest
{
    // A key text that formats "{label}" with its own label.
    private static LegendText text(final String label)
    {
        return new LegendText()
        {
            String getText(String queryFormat, int parserFlags)
            {
                CDParser p = new CDParser(queryFormat, parserFlags);
                String attr;
                while ((attr = p.getNextAttr()) != null)
                    if (attr.equals("label"))
                        p.replaceAttr(label);
                return p.getResult(null);
            }
        };
    }

    // The row (y) of the first pixel of the colour in column x, or -1.
    private static int firstRow(DrawArea d, int x, int color)
    {
        for (int y = 0; y < d.getHeight(); ++y)
            if ((d.pixels[y * d.getWidth() + x] & 0xffffff) == color)
                return y;
        return -1;
    }

    // J14 base: a chart with a legend paints the box and its keys, icon and text, in z order.
    @Test
    public void legendPaintsKeysInZOrder()
    {
        MultiChart c = new MultiChart(200, 150, 0xffffff);
        LegendBox legend = c.addLegend(10, 10);
        legend.setBackground(0xeeeeee, 0x000000);
        legend.addKey(30, text("Third"), 0x0000ff);
        legend.addKey(10, text("First"), 0xff0000, 3);
        legend.addKey(20, text("Second"), 0x00ff00);
        // no text: no row
        legend.addKey(Integer.MAX_VALUE, null, 0x123456);

        DrawArea d = c.makeChart();
        int iconX = 10 + legend.getAdjustedMargin(-1, 3) + 3;
        int red = firstRow(d, iconX, 0xff0000);
        int green = firstRow(d, iconX, 0x00ff00);
        int blue = firstRow(d, iconX, 0x0000ff);
        assertTrue(red > 10 && red < green && green < blue);
        assertEquals(-1, firstRow(d, iconX, 0x123456));
        // the box border and some text to the right of the icons
        assertEquals(0x000000, d.pixels[10 * 200 + 10] & 0xffffff);
        int dark = 0;
        for (int x = iconX + 10; x < 10 + legend.getWidth(); ++x)
            if ((d.pixels[green * 200 + x] & 0xffffff) < 0x808080 ||
                (d.pixels[(green + 2) * 200 + x] & 0xffffff) < 0x808080)
                ++dark;
        assertTrue(dark > 0);
    }

    // The box size follows the keys: more keys make it taller, a longer text wider; the text
    // format of the legend applies to every key.
    @Test
    public void boxSizeFollowsKeys()
    {
        DrawArea d = new DrawArea();
        d.setSize(300, 300, 0xffffff);

        LegendBox one = new LegendBox();
        one.addKey(1, text("A"), 0xff0000);
        one.layout(d);

        LegendBox three = new LegendBox();
        three.addKey(1, text("A"), 0xff0000);
        three.addKey(2, text("B"), 0xff0000);
        three.addKey(3, text("C"), 0xff0000);
        three.layout(d);

        LegendBox wide = new LegendBox();
        wide.addKey(1, text("A"), 0xff0000);
        wide.setText("{label} and a long tail");
        wide.layout(d);

        assertTrue(three.getHeight() > 2 * one.getHeight());
        assertEquals(one.getWidth(), three.getWidth());
        assertTrue(wide.getWidth() > one.getWidth() + 50);
        assertEquals(one.getHeight(), wide.getHeight());

        LegendBox empty = new LegendBox();
        empty.layout(d);
        assertEquals(0, empty.getWidth());
    }
}
