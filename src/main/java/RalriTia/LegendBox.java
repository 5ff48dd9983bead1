package RalriTia;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/// <summary>
/// The legend box of a chart: one key (icon and text) per row, keys in the order of their z
/// keys. The box's font, colour, background and margin settings apply to the keys; its text is
/// the format of the key texts ("{label}" if not set). The position set is the top-left corner.
/// </summary>
public class LegendBox extends TextBoxImpl
{
    //
    // A legend key
    //
    private static class Key
    {
        int z;
        LegendText text;
        int color;
        int lineWidth;
        Shape icon;
    }

    //
    // A laid-out key
    //
    private static class Row
    {
        Key key;
        TTFText text;
        int height;
    }

    // Keys in the order they were added
    private Vector keys = new Vector();

    // Keys with text, in z order, laid out; null until layout
    private Vector rows = null;

    // The width of the icon column: the icon cell, or the widest icon with a size of its own
    private int iconWidth;

    //
    // Add a key with a filled box icon. z sorts the keys.
    //
    void addKey(int z, LegendText text, int color)
    {
        // A line width of 0 selects the filled box icon.
        addKey(z, text, color, 0, null);
    }

    //
    // Add a key with a line icon if lineWidth > 0, else a filled box icon.
    //
    void addKey(int z, LegendText text, int color, int lineWidth)
    {
        addKey(z, text, color, lineWidth, null);
    }

    //
    // Add a key. The icon, if not null, is drawn instead of the line or box. A key with null
    // text takes no row.
    //
    void addKey(int z, LegendText text, int color, int lineWidth, Shape icon)
    {
        Key k = new Key();
        k.z = z;
        k.text = text;
        k.color = color;
        k.lineWidth = lineWidth;
        k.icon = icon;
        keys.addElement(k);
        // the keys must be laid out again
        rows = null;
    }

    //
    // The size of the square cell an icon takes, from the font height.
    //
    private int getIconSize()
    {
        // Font height 10 gives 12. Tiny fonts still get a 3-pixel icon.
        return Math.max(3, (int)Math.round(getFontHeight() * 1.2));
    }

    //
    // Draw a key icon centred at x, y: the given icon if not null, else a line of lineWidth if
    // lineWidth > 0, else a filled box with the edge colour. A data symbol, if given, is drawn
    // on top.
    //
    void drawIcon(DrawArea d, int x, int y, int color, int lineWidth, Shape icon, DataSymbol symbol, int edgeColor)
    {
        int size = getIconSize();
        // With size 12 and x 50, the cell spans 44 to 55, an even size leaning one pixel left.
        int left = x - size / 2;
        int top = y - size / 2;
        if (icon != null)
            icon.paintAt(d, x, y);
        else if (lineWidth > 0)
            d.line(left, y, left + size - 1, y, color, lineWidth);
        else
            d.rect(left, top, left + size - 1, top + size - 1, edgeColor, color, 0);

        if (symbol != null)
        {
            DrawArea s = symbol.getSymbol();
            if (s != null)
                d.merge(s, x, y, Chart.Center, 0);
        }
    }

    //
    // Lay out the key texts and work out the box size if it is not set. Layout runs once, unless
    // keys are added later.
    //
    void layout(DrawArea d)
    {
        if (rows != null)
            return;
        rows = new Vector();

        // Arrays.sort is stable, so keys with the same z stay in the order they were added.
        Key[] sorted = (Key[])keys.toArray(new Key[keys.size()]);
        Arrays.sort(sorted, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                return Integer.compare(((Key)a).z, ((Key)b).z);
            }
        });

        // The box's own text is the format for each key's text.
        String format = GeneralUtil.isEmpty(text) ? "{label}" : text;
        int iconSize = getIconSize();
        iconWidth = iconSize;
        for (int i = 0; i < sorted.length; ++i)
        {
            // Keys without text never get a row, so their icons do not widen the column.
            if ((sorted[i].text != null) && (sorted[i].icon != null))
                iconWidth = Math.max(iconWidth, sorted[i].icon.width);
        }
        // A given box width leaves the margins and the icon column out of the text's wrap width.
        int wrapWidth = (maxWidth > 0) ? Math.max(1, maxWidth - getAdjustedMargin(leftMargin, 3) -
            iconWidth - getTextMargin(1) - getAdjustedMargin(rightMargin, 1)) : Integer.MAX_VALUE;
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < sorted.length; ++i)
        {
            if (sorted[i].text == null)
                continue;
            String s = sorted[i].text.getText(format, 0);
            // A key whose text formats to empty also gets no row.
            if (GeneralUtil.isEmpty(s))
                continue;

            Row r = new Row();
            r.key = sorted[i];
            r.text = d.textEx(s, font, fontIndex, fontHeight, fontWidth, textAngle, vertical,
                wrapWidth, maxLines);
            // A row is at least one icon cell high, and taller if its text or its own icon is
            // taller.
            r.height = Math.max(iconSize, r.text.getHeight());
            if (r.key.icon != null)
                r.height = Math.max(r.height, r.key.icon.height);
            // The default margin goes between rows only, not before the first row. paint steps by
            // the same amount.
            if (!rows.isEmpty())
                contentHeight += getDefaultMargin();
            contentHeight += r.height;
            contentWidth = Math.max(contentWidth, iconWidth + getTextMargin(1) + r.text.getWidth());
            rows.addElement(r);
        }

        // With no keys, the box keeps its given size and is only drawn if that is positive.
        if (rows.isEmpty())
            return;
        // Only a width or height of zero or less is worked out, so a size that was set is kept
        // even if the content overflows it.
        if (width <= 0)
            width = getAdjustedMargin(leftMargin, 3) + contentWidth + getAdjustedMargin(rightMargin, 1);
        if (height <= 0)
            height = getAdjustedMargin(topMargin, 0) + contentHeight + getAdjustedMargin(bottomMargin, 2);
    }

    //
    // Paint the box and the keys, shifted by xCoor, yCoor.
    //
    void paint(DrawArea d, int xCoor, int yCoor)
    {
        layout(d);
        // A box with no size, such as one with no keys and no size set, draws nothing.
        if ((width <= 0) || (height <= 0))
            return;

        paintBox(d, xCoor, yCoor);

        int left = x + xCoor + getAdjustedMargin(leftMargin, 3);
        int rowTop = y + yCoor + getAdjustedMargin(topMargin, 0);
        for (int i = 0; i < rows.size(); ++i)
        {
            Row r = (Row)rows.elementAt(i);
            // Integer halving, so a row 13 pixels high centers at 6 pixels below its top.
            int centerY = rowTop + r.height / 2;
            drawIcon(d, left + iconWidth / 2, centerY, r.key.color, r.key.lineWidth, r.key.icon, null, 0xff000000);
            // alignment 4: the point is the left end of the text, vertically centred
            r.text.draw(left + iconWidth + getTextMargin(1), centerY, textColor, Chart.Left);
            rowTop += r.height + getDefaultMargin();
        }
    }
}
