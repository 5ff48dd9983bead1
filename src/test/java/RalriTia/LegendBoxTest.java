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
            // Only {label} is replaced, with this key's own label; the legend supplies the format
            // and the parser flags.
            String getText(String queryFormat, int parserFlags)
            {
                CDParser p = new CDParser(queryFormat, parserFlags);
                String attr;
                while ((attr = p.getNextAttr()) != null)
                    if (attr.equals("label"))
                        p.replaceAttr(label);
                // With no formatter, no {=...} field is worked out.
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

    // A chart with a legend paints the box and its keys, icon and text, in z order.
    @Test
    public void legendPaintsKeysInZOrder()
    {
        MultiChart c = new MultiChart(200, 150, 0xffffff);
        LegendBox legend = c.addLegend(10, 10);
        legend.setBackground(0xeeeeee, 0x000000);
        // Keys are added out of z order (30, 10, 20); rows must come out as red, green, blue.
        legend.addKey(30, text("Third"), 0x0000ff);
        legend.addKey(10, text("First"), 0xff0000, 3);
        legend.addKey(20, text("Second"), 0x00ff00);
        // no text: no row
        legend.addKey(Integer.MAX_VALUE, null, 0x123456);

        DrawArea d = c.makeChart();
        // Box left (10) plus the adjusted margin, then 3 px into the icon column.
        int iconX = 10 + legend.getAdjustedMargin(-1, 3) + 3;
        int red = firstRow(d, iconX, 0xff0000);
        int green = firstRow(d, iconX, 0x00ff00);
        int blue = firstRow(d, iconX, 0x0000ff);
        // red > 10 keeps the first icon row below the top border at y 10.
        assertTrue(red > 10 && red < green && green < blue);
        assertEquals(-1, firstRow(d, iconX, 0x123456));
        // the box border and some text to the right of the icons
        assertEquals(0x000000, d.pixels[10 * 200 + 10] & 0xffffff);
        int dark = 0;
        // The green icon also packs below 0x808080, so the scan starts 10 px right of the icon
        // column. It checks two rows because a glyph may miss one of them.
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
        // Each of these keys has a one-letter text, and the widths must match.
        assertEquals(one.getWidth(), three.getWidth());
        assertTrue(wide.getWidth() > one.getWidth() + 50);
        assertEquals(one.getHeight(), wide.getHeight());

        LegendBox empty = new LegendBox();
        empty.layout(d);
        // A legend with no keys lays out to width 0.
        assertEquals(0, empty.getWidth());
    }

    // A wide vector icon and a key text in a box of given width stay inside the box, the icon
    // (0xcc0000) clear of the text (dark).
    @Test
    public void iconsAndWrappedTextStayInsideTheBox()
    {
        XYChart c = new XYChart(320, 200);
        c.setPlotArea(30, 20, 150, 150);
        c.addVectorLayer(new double[]{1}, new double[]{1}, new double[]{1}, new double[]{0}, 0,
            0xcc0000, "Wind").setIconSize(14, 28);
        c.addSplineLayer(new double[]{1, 2}, 0x0000cc, "Labor costs of staff");
        LegendBox legend = c.addLegend(200, 10);
        legend.setWidth(80);
        legend.setBackground(0xffffff, 0x000000);

        DrawArea d = c.makeChart();
        // The last column inside the box, which is its right border.
        int right = 200 + legend.getWidth() - 1;
        int iconRight = 0;
        int textLeft = 320;
        // Rows 11 .. bottom-2 skip the top and bottom border rows.
        for (int y = 11; y < 10 + legend.getHeight() - 1; ++y)
            for (int x = 185; x < 300; ++x)
            {
                int p = d.pixels[y * 320 + x];
                boolean red = (p & 0xffffff) == 0xcc0000;
                // (p & 0x808080) == 0 means every channel is below 0x80, i.e. dark. Columns
                // outside the box must hold neither icon red nor dark text.
                if ((x < 200) || (x > right))
                    assertFalse(red || ((p & 0x808080) == 0));
                else if (red)
                    iconRight = x;
                else if ((x > 200) && (x < right) && ((p & 0x808080) == 0))
                    textLeft = Math.min(textLeft, x);
            }
        // iconRight > 0 also proves that the icon was drawn.
        assertTrue(iconRight > 0 && iconRight < textLeft);
    }

    // A layer's icon in a text is drawn when the chart has no legend.
    @Test
    public void layerIconInTextWithoutLegend()
    {
        XYChart c = new XYChart(300, 230);
        c.setPlotArea(40, 20, 240, 150);
        TrendLayer t = c.addTrendLayer(new double[]{1, 3, 2, 5}, 0xcc0000, "Trend");
        c.xAxis().setTitle("Trend " + t.getLegendIcon(0));
        DrawArea d = c.makeChart();
        boolean icon = false;
        // The scan starts at row 190, below the plot area (20 + 150 = 170), so the red trend line
        // itself is not counted.
        for (int i = 190 * 300; i < d.pixels.length; ++i)
            icon |= (d.pixels[i] & 0xffffff) == 0xcc0000;
        assertTrue(icon);
    }
}
