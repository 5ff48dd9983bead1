package RalriTia;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.InputStream;
import java.text.AttributedString;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.imageio.ImageIO;

//
// Rich text laid out with java.awt fonts, made by DrawArea.textEx. BlockParser cuts the text into
// blocks at <*block..*>, <*img=..*>, <*br*> and newlines. Inside a block, <*font=..,size=..,color=..*>
// changes the style of what follows; <*/*> ends a block and restores the style from before it.
//
class TTFText
{
    // Font sizes are in points; 1 point is 4/3 pixel (96 dpi).
    private static final double PixelsPerPoint = 96.0 / 72;

    // Antialiased, fractional metrics, so measured and drawn advances agree.
    private static final FontRenderContext frc = new FontRenderContext(null, true, true);

    private DrawArea d;
    private double angle;
    private boolean vertical;

    // The whole text, laid out as a block without a box of its own.
    private Block root;

    // Largest font size used (pixels); the drawing layers reach a quarter of it (plus 2) beyond
    // the box, for ink that overhangs the advance, such as italics.
    private double maxEm = 0;

    private int lineWidth;      // unrotated width
    private int lineHeight;     // unrotated height
    private int width;          // bounding box of the rotated text
    private int height;

    TTFText(DrawArea d, String text, String font, int fontIndex, double fontHeight, double fontWidth, double angle,
        boolean vertical, int maxWidth, int maxLines)
    {
        this.d = d;
        this.angle = angle;
        this.vertical = vertical;

        // A non-positive height uses the width and vice versa.
        if (fontHeight <= 0)
            fontHeight = fontWidth;
        // This check runs after the height check, so when both are non-positive, both stay as
        // given.
        if (fontWidth <= 0)
            fontWidth = fontHeight;

        Style base = makeStyle(font, fontIndex, fontHeight, fontWidth, null);
        // the whole text is a block with the default attributes and the given wrap limits
        root = new Block(new BlockParser(null), base);
        root.maxWidth = maxWidth;
        root.maxLines = maxLines;
        parse(text, base);
        root.layout(vertical);

        // Rounding up keeps the box from being smaller than the laid-out content.
        lineWidth = (int)Math.ceil(root.boxW);
        lineHeight = (int)Math.ceil(root.boxH);
        double a = Math.toRadians(angle);
        double cosA = Math.abs(Math.cos(a));
        double sinA = Math.abs(Math.sin(a));
        // Example: a 100 x 20 box at 30 degrees gives 100 * 0.866 + 20 * 0.5 = 96.6, so 97 wide,
        // and 100 * 0.5 + 20 * 0.866 = 67.3, so 67 high. At 90 degrees it is 20 x 100.
        width = (int)Math.round(lineWidth * cosA + lineHeight * sinA);
        height = (int)Math.round(lineWidth * sinA + lineHeight * cosA);
    }

    // Width of the bounding box of the (possibly rotated) text.
    int getWidth()
    {
        return width;
    }

    // Height of the bounding box of the (possibly rotated) text.
    int getHeight()
    {
        return height;
    }

    // Width of the text before rotation.
    int getLineWidth()
    {
        return lineWidth;
    }

    //
    // Draws the text so that the bounding box point given by the keypad alignment sits at (x, y).
    // Lines are aligned by the same code: left, centred or right (top, middle or bottom for
    // vertical text). The angle turns the text counter-clockwise about the box centre.
    //
    void draw(int x, int y, int color, int alignment)
    {
        // Both the raw value and the resolved colour are checked, so a colour that the DrawArea
        // resolves to transparent is skipped too.
        if ((color == 0xff000000) || (d.getARGBColor(color) == 0xff000000))
            // transparent text
            return;

        int left = x - DrawArea.alignX(width, alignment);
        int top = y - DrawArea.alignY(height, alignment);

        // Maps the unrotated text box into the bounding box.
        AffineTransform t = new AffineTransform();
        // The steps apply to points in reverse order: the text centre moves to the origin, is
        // turned, then goes to the bounding box centre.
        t.translate(left + width / 2.0, top + height / 2.0);
        // The angle is negated because y grows downwards, so the text turns counter-clockwise on
        // screen.
        t.rotate(-Math.toRadians(angle));
        t.translate(-lineWidth / 2.0, -lineHeight / 2.0);

        // Example: a 12 point font is 16 pixels, so pad = 2 + 4 = 6 pixels on every side.
        int pad = 2 + (int)Math.ceil(maxEm / 4);
        Painter p = new Painter(left - pad, top - pad, width + 2 * pad, height + 2 * pad, color);
        // part of the free length before a line: 0, 1/2 or all
        double share = (vertical ? DrawArea.alignY(2, alignment) : DrawArea.alignX(2, alignment)) / 2.0;
        // Backgrounds get a pass of their own. commit blends every background layer before
        // pictures and text, so no block's background covers text.
        root.paint(p, t, share, true);
        root.paint(p, t, share, false);
        p.commit();
    }

    //
    // Parsing
    //

    private void parse(String text, Style base)
    {
        BlockParser p = new BlockParser(text);
        Block block = root;
        Style style = base;
        // the style that <*/*> restores
        Style blockStyle = base;
        String s;
        while (null != (s = p.getNextBlock()))
        {
            style = addText(block, s, style);
            switch (p.terminator)
            {
            case '\n':
                block.items.add(new Break(style));
                break;
            case '<':
                // blocks do not nest: a new block ends the current one
                if (block == root)
                    blockStyle = style;
                // The new block starts in the current style, so style tags before it carry into
                // it. Blocks are always added to the root.
                block = new Block(p, style);
                root.items.add(block);
                break;
            case 'i':
                // An image that cannot be found is dropped; the rest of the text is kept.
                Item image = makeImage(p, style);
                if (null != image)
                    block.items.add(image);
                break;
            default:
                // <*/*> or the end of the text
                block = root;
                style = blockStyle;
                blockStyle = base;
                break;
            }
        }
    }

    //
    // Adds the text of a block to the items, applying the style tags in it. Returns the style at
    // the end.
    //
    private Style addText(Block block, String s, Style style)
    {
        StringBuilder buf = new StringBuilder();
        int pos = 0;
        while (pos < s.length())
        {
            int tag = s.indexOf("<*", pos);
            if (-1 == tag)
            {
                buf.append(s, pos, s.length());
                break;
            }
            // The tag > pos test also keeps charAt in range when the tag starts the text, and
            // ignores a '<' that was already consumed.
            if ((tag > pos) && (s.charAt(tag - 1) == '<'))
            {
                // "<<*" is a literal "<*"
                buf.append(s, pos, tag - 1).append("<*");
                // Example: "a<<*b" gives the text "a<*b".
                pos = tag + 2;
                continue;
            }
            buf.append(s, pos, tag);
            if (-1 == GeneralUtil.ltrim(s, tag + 2))
            {
                // nothing but blanks after "<*": plain text, as in BlockParser
                buf.append(s, tag, s.length());
                break;
            }
            // Text before the tag is flushed in the old style before the tag changes it.
            addRun(block, buf, style);
            int end = s.indexOf("*>", tag);
            if (-1 == end)
                // an unclosed tag takes the rest of the text
                break;
            // The search from tag lets "<*>" match its own '*' as the closer. min keeps the
            // substring in range, and the tag is then read as empty.
            style = applyTag(style, s.substring(Math.min(tag + 2, end), end));
            pos = end + 2;
        }
        addRun(block, buf, style);
        return style;
    }

    private void addRun(Block block, StringBuilder buf, Style style)
    {
        if (buf.length() > 0)
            block.items.add(new Run(buf.toString(), style, block.bidi));
        buf.setLength(0);
    }

    // The style after a <*font=..,size=..,color=..*> tag; other attributes are ignored.
    private Style applyTag(Style style, String tag)
    {
        String font = style.font;
        int fontIndex = style.fontIndex;
        double size = style.height;
        double sizeW = style.width;
        Integer color = style.color;
        AVListParser p = new AVListParser(tag);
        // A font name resets fontIndex to 0, so a list in the new name starts at its first font.
        // size sets height and width together, dropping any earlier width scaling. color is read
        // in base 16.
        while (p.hasMoreAttr())
        {
            String attr = p.getAttr().trim();
            String value = p.getValue();
            if (attr.equalsIgnoreCase("font"))
            {
                font = value.trim();
                fontIndex = 0;
            }
            else if (attr.equalsIgnoreCase("size"))
                size = sizeW = GeneralUtil.wcstod(value);
            else if (attr.equalsIgnoreCase("color"))
                color = GeneralUtil.wcstol(value, 16);
        }
        return makeStyle(font, fontIndex, size, sizeW, color);
    }

    // An inline image: "@@id" is a shape registered with the DrawArea, anything else an image file.
    private Item makeImage(BlockParser p, Style style)
    {
        if (null == p.filename)
            return null;
        Image image = new Image();
        if (p.filename.startsWith("@@"))
        {
            // The id after "@@" is read as a decimal number; an id with no registered shape drops
            // the image.
            image.shape = d.getShape(GeneralUtil.wcstol(p.filename.substring(2), 10));
            if (null == image.shape)
                return null;
            // a square of the font size unless the tag gives the size
            double em = style.height * PixelsPerPoint;
            // Example: at 12 points em is 16 pixels, so a shape with no size given is 16 x 16, and
            // one given only height 20 is 20 x 20.
            image.w = (p.width > 0) ? p.width : ((p.height > 0) ? p.height : em);
            image.h = (p.height > 0) ? p.height : image.w;
        }
        else
        {
            // A missing resource or an unreadable picture drops the image instead of failing the
            // text.
            try (InputStream in = d.loadResource(p.filename))
            {
                image.img = (null == in) ? null : ImageIO.read(in);
            }
            catch (IOException e)
            {
                image.img = null;
            }
            if (null == image.img)
                return null;
            image.w = (p.width > 0) ? p.width : image.img.getWidth();
            image.h = (p.height > 0) ? p.height : image.img.getHeight();
        }
        image.valign = p.valign;
        // The image's whole height is above the baseline, so a baseline-aligned image sits on it.
        image.ascent = image.h;
        // AlignCenter puts the image's centre at half the x-height of the current style.
        image.mid = style.xHeight / 2;
        return image;
    }

    //
    // Fonts
    //

    // Windows font file base names; the file name adds "bd"/"b" (bold), "i" (italic) or "bi"/"z"
    // (bold italic) to the base. The last entry is the logical font used if the family is missing.
    private static final String[][] fontFiles = {
        {"arial", "Arial", "SansSerif"},
        {"times", "Times New Roman", "Serif"},
        {"cour", "Courier New", "Monospaced"}};

    // Installed font families, lower case to real name.
    private static Hashtable families = null;

    /**
     * Synchronized because the cache is static and filled on first use. The family list is read
     * once per process, so fonts installed later are not seen.
     */
    private static synchronized String findFamily(String name)
    {
        if (null == families)
        {
            families = new Hashtable();
            String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            for (int i = 0; i < names.length; ++i)
                families.put(names[i].toLowerCase(), names[i]);
        }
        return (String)families.get(name.toLowerCase());
    }

    private Style makeStyle(String font, int fontIndex, double height, double width, Integer color)
    {
        Style s = new Style(font, fontIndex, height, width, color);
        // Every style made widens the padding, even one that is only briefly in force.
        maxEm = Math.max(maxEm, Math.max(height, width) * PixelsPerPoint);
        return s;
    }

    //
    // Maps a font name or font file name to a java.awt font. A comma separated list gives several
    // fonts, of which fontIndex picks one (the first if out of range). "bold" and "italic" in a
    // name set the style; null or a blank name is the default sans serif font.
    //
    private static Font makeFont(String font, int fontIndex, double height, double width)
    {
        String[] list = (null == font) ? new String[]{""} : font.split(",");
        String name = list[((fontIndex >= 0) && (fontIndex < list.length)) ? fontIndex : 0].trim().toLowerCase();
        // The directory part is cut at the last '/' or '\', so a path to a font file works.
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // All three extensions are four characters long, which the fixed-length cut depends on.
        if (name.endsWith(".ttf") || name.endsWith(".ttc") || name.endsWith(".otf"))
            name = name.substring(0, name.length() - 4);

        String family = null;
        String fallback = null;
        int style = Font.PLAIN;
        for (int i = 0; i < fontFiles.length; ++i)
        {
            String[] f = fontFiles[i];
            // Example: "arialbd" gives bold Arial, and "timesbi" gives bold italic Times New
            // Roman. Any other suffix, as in "arialnarrow", falls through to the general rules.
            if (!name.startsWith(f[0]))
                continue;
            String suffix = name.substring(f[0].length());
            if (suffix.equals("bd") || suffix.equals("b"))
                style = Font.BOLD;
            else if (suffix.equals("i"))
                style = Font.ITALIC;
            else if (suffix.equals("bi") || suffix.equals("z"))
                style = Font.BOLD | Font.ITALIC;
            else if (!suffix.isEmpty())
                continue;
            family = f[1];
            fallback = f[2];
            break;
        }
        if (null == family)
        {
            if (name.contains("bold"))
                style |= Font.BOLD;
            if (name.contains("italic") || name.contains("oblique"))
                style |= Font.ITALIC;
            // Example: "foo sans bold oblique" gives bold italic, family "foo sans" and fallback
            // SansSerif.
            family = name.replaceAll("bold|italic|oblique|regular|normal", " ").trim().replaceAll("\\s+", " ");
            // The serif check excludes names containing "sans", so a sans serif family does not
            // fall back to Serif.
            if (family.contains("cour") || family.contains("mono"))
                fallback = "Monospaced";
            else if (family.contains("times") || (family.contains("serif") && !family.contains("sans")))
                fallback = "Serif";
            else
                fallback = "SansSerif";
        }
        // A blank name, or one made only of style words, leaves the family empty and goes straight
        // to the fallback.
        String installed = family.isEmpty() ? null : findFamily(family);

        // The font is made at size 1 and then derived, because this constructor takes only a
        // whole-number size.
        Font f = new Font((null != installed) ? installed : fallback, style, 1);
        f = f.deriveFont((float)(height * PixelsPerPoint));
        // Example: height 10 and width 5 scale glyphs horizontally by 0.5. The height > 0 test
        // avoids a division by zero.
        if ((width != height) && (height > 0))
            f = f.deriveFont(AffineTransform.getScaleInstance(width / height, 1));
        return f;
    }

    // Font and colour of a piece of text; a null colour is the colour given to draw.
    private static class Style
    {
        String font;
        int fontIndex;
        double height;
        double width;
        Integer color;
        Font awtFont;
        double ascent;
        double descent;
        double xHeight;

        Style(String font, int fontIndex, double height, double width, Integer color)
        {
            this.font = font;
            this.fontIndex = fontIndex;
            this.height = height;
            this.width = width;
            this.color = color;
            awtFont = makeFont(font, fontIndex, height, width);
            LineMetrics m = awtFont.getLineMetrics("x", frc);
            ascent = m.getAscent();
            descent = m.getDescent();
            // The x-height comes from the ink bounds of "x"; AlignCenter uses it through mid.
            xHeight = awtFont.createGlyphVector(frc, "x").getVisualBounds().getHeight();
        }
    }

    //
    // Layout
    //

    // A piece of a line: its size, and how it sits in the line.
    private static abstract class Item
    {
        double w;
        double h;
        // height above the baseline when aligned on the baseline
        double ascent;
        // height above the baseline of the point that AlignCenter puts the item's centre on
        double mid;
        int valign = BlockParser.AlignBaseLine;
    }

    // Text in one style.
    private static class Run extends Item
    {
        String text;
        Style style;
        int bidi;
        TextLayout layout;

        Run(String text, Style style, int bidi)
        {
            this.text = text;
            this.style = style;
            this.bidi = bidi;
            AttributedString as = new AttributedString(text);
            as.addAttribute(TextAttribute.FONT, style.awtFont);
            // bidi 2 is right to left and any other non-zero value is left to right. 0 leaves the
            // direction to the text itself.
            if (bidi != 0)
                as.addAttribute(TextAttribute.RUN_DIRECTION, (bidi == 2) ? TextAttribute.RUN_DIRECTION_RTL
                    : TextAttribute.RUN_DIRECTION_LTR);
            layout = new TextLayout(as.getIterator(), frc);
            // w is the advance, not the ink width, so italic overhang can pass it; the padding in
            // draw covers that.
            w = layout.getAdvance();
            ascent = layout.getAscent();
            h = ascent + layout.getDescent();
        }
    }

    // A line break; the style is the one in force after it.
    private static class Break extends Item
    {
        Style style;

        Break(Style style)
        {
            this.style = style;
        }
    }

    // An inline image, either a registered shape or a loaded picture.
    private static class Image extends Item
    {
        Shape shape;
        BufferedImage img;
    }

    // A line (or a column of vertical text) of placed items.
    private static class Line
    {
        // sets the height of a line without text
        Style strut;
        // started by word wrap rather than by a line break
        boolean wrapped;
        Vector items = new Vector();
        double[] x;
        double[] y;
        double width;
        double baseline;
        // the extent along the line, which alignment shares out
        double length;

        Line(Style strut, boolean wrapped)
        {
            this.strut = strut;
            this.wrapped = wrapped;
        }

        void add(Item it)
        {
            items.add(it);
            width += it.w;
        }
    }

    //
    // A <*block*> with its attributes, and also the whole text. Laid out, it is an item of the
    // size of its (rotated) box.
    //
    private static class Block extends Item
    {
        Vector items = new Vector();
        Style start;
        int halign;
        int width;
        int height;
        int maxWidth;
        int maxLines;
        double angle;
        int bgColor;
        double lineSpacing;
        int bidi;

        Vector lines;
        boolean vertical;
        double boxW;
        double boxH;

        // wrapping state
        private Line line;
        private Vector spaces = new Vector();
        private Vector word = new Vector();

        Block(BlockParser p, Style start)
        {
            this.start = start;
            valign = p.valign;
            halign = p.halign;
            width = p.width;
            height = p.height;
            maxWidth = p.maxWidth;
            maxLines = p.maxLines;
            angle = p.angle;
            bgColor = p.bgColor;
            lineSpacing = p.lineSpacing;
            bidi = p.bidiType;
            // A block centred with AlignCenter lines up on half the x-height of its starting
            // style.
            mid = start.xHeight / 2;
        }

        void layout(boolean vertical)
        {
            this.vertical = vertical;
            // Child blocks are laid out first, always horizontally, because their sizes are needed
            // as items of this block.
            for (int i = 0; i < items.size(); ++i)
                if (items.get(i) instanceof Block)
                    ((Block)items.get(i)).layout(false);

            lines = new Vector();
            // There is always at least one line, even for an empty block, which the ascent below
            // relies on.
            newLine(start, false);
            if (vertical)
                makeColumns();
            else
                wrap();
            // Lines past maxLines are dropped after wrapping, with no mark that text was cut.
            if ((maxLines > 0) && (lines.size() > maxLines))
                lines = new Vector(lines.subList(0, maxLines));

            double contentW = 0;
            double contentH = 0;
            if (vertical)
            {
                for (int i = 0; i < lines.size(); ++i)
                {
                    Line l = (Line)lines.get(i);
                    placeColumn(l, contentW);
                    contentW += l.width;
                    contentH = Math.max(contentH, l.length);
                }
            }
            else
            {
                for (int i = 0; i < lines.size(); ++i)
                {
                    Line l = (Line)lines.get(i);
                    double lh = placeLine(l, contentH);
                    contentW = Math.max(contentW, l.width);
                    // Spacing applies between lines, not after the last. Example: two 20-pixel
                    // lines at spacing 1.5 give 20 * 1.5 + 20 = 50.
                    contentH += (i == lines.size() - 1) ? lh : lh * lineSpacing;
                }
            }
            // A fixed width or height replaces the content size; content may then overflow the box
            // or leave room in it.
            boxW = (width > 0) ? width : contentW;
            boxH = (height > 0) ? height : contentH;

            // size as an inline item
            double a = Math.toRadians(angle);
            w = boxW * Math.abs(Math.cos(a)) + boxH * Math.abs(Math.sin(a));
            h = boxW * Math.abs(Math.sin(a)) + boxH * Math.abs(Math.cos(a));
            // an unrotated block sits on the baseline of its first line
            ascent = ((angle == 0) && !vertical) ? Math.min(h, ((Line)lines.get(0)).baseline) : h;
        }

        private void newLine(Style strut, boolean wrapped)
        {
            line = new Line(strut, wrapped);
            lines.add(line);
        }

        // Breaks the items into lines at line breaks, and at spaces to keep within maxWidth.
        private void wrap()
        {
            for (int n = 0; n < items.size(); ++n)
            {
                Item it = (Item)items.get(n);
                if (it instanceof Run)
                {
                    Run r = (Run)it;
                    String s = r.text;
                    int i = 0;
                    while (i < s.length())
                    {
                        boolean space = s.charAt(i) == ' ';
                        int j = i;
                        while ((j < s.length()) && ((s.charAt(j) == ' ') == space))
                            ++j;
                        // A run with no space boundary is reused as it is, which avoids laying it
                        // out again.
                        Run piece = ((i == 0) && (j == s.length())) ? r : new Run(s.substring(i, j), r.style, r.bidi);
                        if (space)
                        {
                            addWord();
                            spaces.add(piece);
                        }
                        else
                            word.add(piece);
                        i = j;
                    }
                }
                else if (it instanceof Break)
                {
                    addWord();
                    // spaces before a line break are dropped
                    spaces.clear();
                    newLine(((Break)it).style, false);
                }
                else
                {
                    // images and blocks stand alone, with a possible break on either side
                    addWord();
                    word.add(it);
                    addWord();
                }
            }
            addWord();
            spaces.clear();
        }

        private static double widthOf(Vector list)
        {
            double ret = 0;
            for (int i = 0; i < list.size(); ++i)
                ret += ((Item)list.get(i)).w;
            return ret;
        }

        // Puts the pending spaces and word on the line, starting a new line if they do not fit.
        private void addWord()
        {
            if (word.isEmpty())
                return;
            double w = widthOf(word);
            // A word never breaks an empty line. It is placed there, and cut below if it is too
            // long.
            if (!line.items.isEmpty() && (maxWidth > 0) && (line.width + widthOf(spaces) + w > maxWidth))
                newLine(line.strut, true);
            // spaces at a wrap are dropped; spaces starting a line of the text are kept
            if (!(line.items.isEmpty() && line.wrapped))
                for (int i = 0; i < spaces.size(); ++i)
                    line.add((Item)spaces.get(i));
            spaces.clear();

            // a word longer than the line is cut between characters
            while ((maxWidth > 0) && (line.width + w > maxWidth) && (word.get(0) instanceof Run))
            {
                word = cutWord(maxWidth - line.width);
                // An empty rest means the whole word fitted on the current line.
                if (word.isEmpty())
                    break;
                newLine(line.strut, true);
                w = widthOf(word);
            }
            for (int i = 0; i < word.size(); ++i)
                line.add((Item)word.get(i));
            word = new Vector();
        }

        // Moves the longest head of the word that fits the room to the line; returns the rest. An
        // empty line takes at least one character.
        private Vector cutWord(double room)
        {
            Vector rest = new Vector();
            double used = 0;
            int i = 0;
            for (; i < word.size(); ++i)
            {
                Run r = (Run)word.get(i);
                if (used + r.w <= room)
                {
                    line.add(r);
                    used += r.w;
                    continue;
                }
                int k = 0;
                // Cuts fall only on code point boundaries, so surrogate pairs stay together. The
                // full length is not tried, as the whole run is already known not to fit.
                for (int e = r.text.offsetByCodePoints(0, 1); e < r.text.length(); e = r.text.offsetByCodePoints(e, 1))
                {
                    if (used + new Run(r.text.substring(0, e), r.style, r.bidi).w > room)
                        break;
                    k = e;
                }
                // Taking one code point on an empty line guarantees progress; without it, addWord
                // would start new lines forever.
                if ((k == 0) && line.items.isEmpty())
                    k = r.text.offsetByCodePoints(0, 1);
                if (k > 0)
                {
                    line.add(new Run(r.text.substring(0, k), r.style, r.bidi));
                    if (k < r.text.length())
                        rest.add(new Run(r.text.substring(k), r.style, r.bidi));
                }
                else
                    rest.add(r);
                // i is moved past the split run so that subList does not copy it again.
                ++i;
                break;
            }
            rest.addAll(word.subList(i, word.size()));
            return rest;
        }

        // Vertical text: every line is a column of characters.
        private void makeColumns()
        {
            for (int n = 0; n < items.size(); ++n)
            {
                Item it = (Item)items.get(n);
                if (it instanceof Break)
                    newLine(((Break)it).style, false);
                else if (it instanceof Run)
                {
                    Run r = (Run)it;
                    // Vertical text has one code point per item, and maxWidth is not applied.
                    for (int i = 0; i < r.text.length(); i = r.text.offsetByCodePoints(i, 1))
                        line.add(new Run(r.text.substring(i, r.text.offsetByCodePoints(i, 1)), r.style, r.bidi));
                }
                else
                    line.add(it);
            }
        }

        // Places the items of a line whose top is at y; returns the line height.
        private double placeLine(Line l, double top)
        {
            // The line starts from the strut, so an empty line, or one of small items, keeps the
            // height of its font.
            double lineAscent = l.strut.ascent;
            double lineDescent = l.strut.descent;
            for (int i = 0; i < l.items.size(); ++i)
            {
                Item it = (Item)l.items.get(i);
                if (it.valign == BlockParser.AlignBaseLine)
                {
                    lineAscent = Math.max(lineAscent, it.ascent);
                    lineDescent = Math.max(lineDescent, it.h - it.ascent);
                }
                else if (it.valign == BlockParser.AlignCenter)
                {
                    lineAscent = Math.max(lineAscent, it.mid + it.h / 2);
                    lineDescent = Math.max(lineDescent, it.h / 2 - it.mid);
                }
            }
            // This pass runs after the baseline and centre items are measured, and grows both
            // sides evenly so the item fits centred.
            for (int i = 0; i < l.items.size(); ++i)
            {
                Item it = (Item)l.items.get(i);
                if ((it.valign == BlockParser.AlignAbsCenter) && (it.h > lineAscent + lineDescent))
                {
                    double extra = (it.h - lineAscent - lineDescent) / 2;
                    lineAscent += extra;
                    lineDescent += extra;
                }
            }
            // Top and bottom items extend only the opposite side, against the final ascent and
            // descent; they must be measured last.
            for (int i = 0; i < l.items.size(); ++i)
            {
                Item it = (Item)l.items.get(i);
                if (it.valign == BlockParser.AlignTop)
                    lineDescent = Math.max(lineDescent, it.h - lineAscent);
                else if (it.valign == BlockParser.AlignBottom)
                    lineAscent = Math.max(lineAscent, it.h - lineDescent);
            }

            int n = l.items.size();
            l.x = new double[n];
            l.y = new double[n];
            double x = 0;
            for (int i = 0; i < n; ++i)
            {
                Item it = (Item)l.items.get(i);
                // right to left text runs from the right end
                l.x[i] = (bidi == 2) ? l.width - x - it.w : x;
                x += it.w;
                double y;
                switch (it.valign)
                {
                case BlockParser.AlignTop:
                    y = 0;
                    break;
                case BlockParser.AlignBottom:
                    y = lineAscent + lineDescent - it.h;
                    break;
                case BlockParser.AlignCenter:
                    y = lineAscent - it.mid - it.h / 2;
                    break;
                case BlockParser.AlignAbsCenter:
                    y = (lineAscent + lineDescent - it.h) / 2;
                    break;
                default:
                    y = lineAscent - it.ascent;
                    break;
                }
                l.y[i] = top + y;
            }
            l.length = l.width;
            l.baseline = top + lineAscent;
            return lineAscent + lineDescent;
        }

        // Places a column of vertical text whose left is at x: items stacked, each centred.
        private void placeColumn(Line l, double left)
        {
            double colW = 0;
            for (int i = 0; i < l.items.size(); ++i)
                colW = Math.max(colW, ((Item)l.items.get(i)).w);
            // An empty column is as wide as its font size in pixels.
            if (l.items.isEmpty())
                colW = l.strut.height * PixelsPerPoint;
            int n = l.items.size();
            l.x = new double[n];
            l.y = new double[n];
            double y = 0;
            for (int i = 0; i < n; ++i)
            {
                Item it = (Item)l.items.get(i);
                l.x[i] = left + (colW - it.w) / 2;
                l.y[i] = y;
                y += it.h;
            }
            l.width = colW;
            l.length = l.items.isEmpty() ? l.strut.ascent + l.strut.descent : y;
        }

        // Part of the free width left of a line.
        double share()
        {
            if ((halign == BlockParser.AlignCenter) || (halign == BlockParser.AlignAbsCenter))
                return 0.5;
            return (halign == BlockParser.AlignRight) ? 1 : 0;
        }

        //
        // Paints the block through t, which maps the unrotated box to the drawing. The first pass
        // paints backgrounds, the second the content.
        //
        void paint(Painter p, AffineTransform t, double share, boolean backgrounds)
        {
            if (backgrounds && (bgColor != 0xff000000))
                p.fill(bgColor, t, boxW, boxH);
            for (int j = 0; j < lines.size(); ++j)
            {
                Line l = (Line)lines.get(j);
                // Example: a 200-wide box, a 150-long line and share 0.5 give a shift of 25.
                double shift = ((vertical ? boxH : boxW) - l.length) * share;
                for (int i = 0; i < l.items.size(); ++i)
                {
                    Item it = (Item)l.items.get(i);
                    // x and y are the item's top-left corner. Text is drawn at y plus its ascent,
                    // because a TextLayout draws from its baseline.
                    double x = l.x[i] + (vertical ? 0 : shift);
                    double y = l.y[i] + (vertical ? shift : 0);
                    if (it instanceof Block)
                    {
                        Block b = (Block)it;
                        AffineTransform bt = new AffineTransform(t);
                        bt.translate(x + b.w / 2, y + b.h / 2);
                        bt.rotate(-Math.toRadians(b.angle));
                        bt.translate(-b.boxW / 2, -b.boxH / 2);
                        // A child block aligns its lines by its own halign, not by the outer
                        // share.
                        b.paint(p, bt, b.share(), backgrounds);
                    }
                    else if (backgrounds)
                        continue;
                    else if (it instanceof Run)
                        p.text((Run)it, t, x, y + it.ascent);
                    else if (null != ((Image)it).img)
                        p.image(((Image)it).img, t, x, y, it.w, it.h);
                    else
                        p.shape(((Image)it).shape, t, x + it.w / 2, y + it.h / 2, it.w, it.h);
                }
            }
        }
    }

    //
    // Drawing: text and backgrounds are rendered as coverage masks, one per colour, and pictures
    // in their own colours, on layers over the bounding box; the layers are then blended into the
    // DrawArea pixel by pixel. Shapes paint themselves last.
    //
    private class Painter
    {
        int x0;
        int y0;
        int w;
        int h;
        int color;
        // layers and their colours, in the order the colours are first used
        Vector backgrounds = new Vector();
        Vector backgroundColors = new Vector();
        Vector masks = new Vector();
        Vector maskColors = new Vector();
        BufferedImage pictures = null;
        Hashtable graphics = new Hashtable();
        Vector shapes = new Vector();
        Vector shapePos = new Vector();
        // width, height and counter-clockwise angle of each shape's slot
        Vector shapeBox = new Vector();

        Painter(int x0, int y0, int w, int h, int color)
        {
            this.x0 = x0;
            this.y0 = y0;
            // At least 1, as a BufferedImage cannot have a zero size.
            this.w = Math.max(1, w);
            this.h = Math.max(1, h);
            this.color = color;
        }

        // Graphics of a layer, with t mapping into it.
        private Graphics2D graphics(BufferedImage layer, AffineTransform t)
        {
            Graphics2D g = (Graphics2D)graphics.get(layer);
            if (null == g)
            {
                g = layer.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                // Layers are drawn in white because only their alpha is used, as coverage; the
                // colour is applied in blend.
                g.setColor(Color.WHITE);
                graphics.put(layer, g);
            }
            // The transform is reset on each call because the Graphics is cached per layer, while
            // t differs per block.
            g.setTransform(AffineTransform.getTranslateInstance(-x0, -y0));
            g.transform(t);
            return g;
        }

        private BufferedImage layer(Vector layers, Vector colors, int c)
        {
            // The colour is boxed, so indexOf matches an equal Integer.
            int i = colors.indexOf(c);
            if (-1 != i)
                return (BufferedImage)layers.get(i);
            BufferedImage ret = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            layers.add(ret);
            colors.add(c);
            return ret;
        }

        void fill(int c, AffineTransform t, double boxW, double boxH)
        {
            graphics(layer(backgrounds, backgroundColors, c), t).fill(new Rectangle2D.Double(0, 0, boxW, boxH));
        }

        void text(Run r, AffineTransform t, double x, double baseline)
        {
            int c = (null != r.style.color) ? r.style.color : color;
            r.layout.draw(graphics(layer(masks, maskColors, c), t), (float)x, (float)baseline);
        }

        void image(BufferedImage img, AffineTransform t, double x, double y, double iw, double ih)
        {
            if (null == pictures)
                pictures = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = graphics(pictures, t);
            g.translate(x, y);
            g.scale(iw / img.getWidth(), ih / img.getHeight());
            g.drawImage(img, 0, 0, null);
        }

        void shape(Shape s, AffineTransform t, double x, double y, double sw, double sh)
        {
            shapes.add(s);
            shapePos.add(t.transform(new Point2D.Double(x, y), null));
            // The angle is read from the transform and negated, giving counter-clockwise degrees.
            shapeBox.add(new double[] {sw, sh, -Math.toDegrees(Math.atan2(t.getShearY(), t.getScaleX()))});
        }

        // Blends the layers into the DrawArea.
        void commit()
        {
            // The Graphics are disposed first so that all drawing into the layers is finished
            // before the pixels are read.
            for (Iterator i = graphics.values().iterator(); i.hasNext();)
                ((Graphics2D)i.next()).dispose();
            // Backgrounds go first, then pictures, then text, then shapes, so later ones cover
            // earlier ones.
            for (int i = 0; i < backgrounds.size(); ++i)
                blend((BufferedImage)backgrounds.get(i), (Integer)backgroundColors.get(i));
            if (null != pictures)
            {
                int[] data = ((DataBufferInt)pictures.getRaster().getDataBuffer()).getData();
                for (int i = 0; i < data.length; ++i)
                {
                    // DrawArea colours keep transparency in the top byte, with 0xff000000 fully
                    // transparent, so a Java alpha a becomes 255 - a.
                    int a = data[i] >>> 24;
                    if (a != 0)
                        d.pixel(x0 + i % w, y0 + i / w, ((255 - a) << 24) | (data[i] & 0xffffff));
                }
            }
            for (int i = 0; i < masks.size(); ++i)
                blend((BufferedImage)masks.get(i), (Integer)maskColors.get(i));
            for (int i = 0; i < shapes.size(); ++i)
            {
                Point2D c = (Point2D)shapePos.get(i);
                double[] box = (double[])shapeBox.get(i);
                // A turn under 0.1 degree counts as upright, and the shape paints straight onto
                // the DrawArea.
                if (Math.abs(box[2]) < 0.1)
                {
                    ((Shape)shapes.get(i)).paintAt(d, (int)Math.round(c.getX()), (int)Math.round(c.getY()));
                    continue;
                }

                // In rotated text a shape is painted upright on a child canvas, which is merged
                // turned with its rotated bounding box centred on the slot.
                int sw = Math.max(1, (int)Math.ceil(box[0]));
                int sh = Math.max(1, (int)Math.ceil(box[1]));
                SubDrawArea sub = new SubDrawArea(d, sw, sh);
                ((Shape)shapes.get(i)).paintAt(sub, sw / 2, sh / 2);
                sub.commitAllSuperPixels();
                double cosA = Math.abs(Math.cos(Math.toRadians(box[2])));
                double sinA = Math.abs(Math.sin(Math.toRadians(box[2])));
                // The canvas goes at the top-left of its rotated bounding box. Example: 20 x 10 at
                // 90 degrees has a 10 x 20 box, placed at (cx - 5, cy - 10).
                sub.mergeParent((int)Math.round(c.getX() - (sw * cosA + sh * sinA) / 2),
                    (int)Math.round(c.getY() - (sw * sinA + sh * cosA) / 2), box[2]);
            }
        }

        // Blends colour c into the DrawArea, weighted by the coverage in the mask.
        private void blend(BufferedImage mask, int c)
        {
            int rc = d.getARGBColor(c);
            int[] data = ((DataBufferInt)mask.getRaster().getDataBuffer()).getData();
            for (int i = 0; i < data.length; ++i)
            {
                int coverage = data[i] >>> 24;
                if (coverage == 0)
                    continue;
                int x = x0 + i % w;
                int y = y0 + i / w;
                int pc = d.getARGBColor(rc, x, y);
                // The colour's opacity is scaled by coverage, rounded. Example: an opaque colour
                // at coverage 128 gives (255 * 128 + 127) / 255 = 128.
                int opacity = ((255 - (pc >>> 24)) * coverage + 127) / 255;
                if (opacity > 0)
                    d.pixel(x, y, ((255 - opacity) << 24) | (pc & 0xffffff));
            }
        }
    }
}
