/*
 * Splits a string into consecutive text blocks, returning one block per getNextBlock call and
 * advancing the shared textPos. A block ends at a newline or at a "<*...*>" tag that acts as a
 * separator: a closing "/" tag, br, block or img. After each call, terminator records what ended
 * the block. For block and img tags the attribute list is parsed into the layout fields, which are
 * reset to their defaults first, so callers must read those fields right after the call that
 * produced them.
 */
package RalriTia;

/// <summary>
/// Internal class used to find the block boundaries of a text string containing layout attributes blocks.
/// </summary>
class BlockParser
{
    BlockParser(String text)
    {
        this.text = text;
    }

    //
    // Layout attributes
    //
    static final int AlignBaseLine = 0;
    static final int AlignTop = 1;
    static final int AlignBottom = 2;
    static final int AlignCenter = 3;
    static final int AlignAbsCenter = 4;
    static final int AlignLeft = 5;
    static final int AlignRight = 6;

    /**
     * The layout fields from here down describe only the most recent block or img tag, because
     * parseAVList resets all of them except terminator on every such tag.
     */
    int valign = AlignBaseLine;
    int halign = AlignLeft;
    int width = -1;
    int height = -1;
    int maxWidth = -1;
    int maxLines = -1;
    double angle = 0;
    int bgColor = 0xff000000;
    double lineSpacing = 1;
    /**
     * Reset to '>' at the start of each call; it becomes '\n' for a newline or br, '<' for a block
     * tag and 'i' for an img tag, and stays '>' for a closing tag or the end of the text.
     */
    char terminator = '>';
    String filename = null;
    int bidiType = 0; // 0 = mixed, 1 = LTR, 2 = RTL

    //
    // Parser states
    //
    private String text;
    /**
     * Index where the next call starts scanning; it starts at 0 and only moves forward.
     */
    private int textPos;

    //
    // Find the next block
    //
    String getNextBlock()
    {
        terminator = '>';
        int blockStart = textPos;
        int endPtr = textPos;
        while ((null != text) && (text.length() > textPos))
        {
            // find the next <*
            endPtr = text.indexOf("<*", textPos);
            // Skips a "<*" preceded by '<', unless it sits at the block start, so "<<*" is not
            // taken as a tag opener and the search resumes two characters later.
            while ((-1 != endPtr) && (endPtr != blockStart) && (text.charAt(endPtr - 1) == '<'))
                endPtr = text.indexOf("<*", endPtr + 2);
            if (-1 == endPtr)
                endPtr = text.length();

            // also need to consider \n
            textPos = text.indexOf('\n', textPos);
            if (-1 == textPos)
                textPos = text.length();

            // if text ended, stop
            if ((text.length() == endPtr) && (text.length() == textPos))
                break;

            // if \n occurs before <*, then we are done
            if (endPtr >= textPos)
            {
                // The block excludes the newline, and the post-increment makes the next block
                // start just after it.
                endPtr = textPos++;
                terminator = '\n';
                break;
            }

            // need to skip the >
            textPos = text.indexOf("*>", endPtr);
            if (-1 == textPos)
                textPos = text.length();
            else
                textPos += 2;

            // parse the tag
            int ptr = GeneralUtil.ltrim(text, endPtr + 2);
            if (-1 == ptr)
                textPos = endPtr = text.length();
            else if (('/' == text.charAt(ptr)) && ((text.length() <= (ptr + 1)) || ("b \t*".indexOf(text.charAt(ptr + 1)) != -1)))
                break;
            else if (startsWith(ptr, "br"))
            {
                terminator = '\n';
                break;
            }
            else if (startsWith(ptr, "block"))
            {
                terminator = '<';
                parseAVList(ptr, textPos);
                break;
            }
            else if (startsWith(ptr, "img"))
            {
                terminator = 'i';
                parseAVList(ptr, textPos);
                break;
            }
            else
            {
                // an unrecognized tag is not treated as a separator
                endPtr = textPos;
            }
        }
        // Returns null once the text is null or fully consumed, which tells the caller to stop.
        return (text != null) && (blockStart < text.length()) ? text.substring(blockStart, endPtr) : null;
    }

    /**
     * The textPos parameter hides the field and marks the end of the tag, just past its "*>".
     */
    private void parseAVList(int ptr, int textPos)
    {
        //
        // Defaults
        //
        angle = 0;
        halign = AlignLeft;
        valign = AlignBaseLine;
        lineSpacing = 1;
        filename = null;
        width = -1;
        height = -1;
        maxWidth = -1;
        maxLines = -1;
        bgColor = 0xff000000;
        bidiType = 0;

        //
        // Remove the tailing *> 
        //
        if (((textPos - ptr) > 1) && (text.charAt(textPos - 2) == '*') && (text.charAt(textPos - 1) == '>'))
            textPos -= 2;

        //
        // Parse the AVList
        //
        String block = text.substring(ptr, textPos);       
        AVListParser p = new AVListParser(block);
        while (p.hasMoreAttr())
        {
            String attr = p.getAttr().trim();
            String value = p.getValue();
            if (attr.equalsIgnoreCase("halign"))
                halign = parseAlignment(value);
            else if (attr.equalsIgnoreCase("valign"))
                valign = parseAlignment(value);
            else if (attr.equalsIgnoreCase("angle"))
                angle = GeneralUtil.wcstod(value);
            else if (attr.equalsIgnoreCase("linespacing"))
                lineSpacing = GeneralUtil.wcstod(value);
            else if (attr.equalsIgnoreCase("img"))
                filename = value;
            else if (attr.equalsIgnoreCase("width"))
                width = GeneralUtil.wcstol(value, 10);
            else if (attr.equalsIgnoreCase("height"))
                height = GeneralUtil.wcstol(value, 10);
            else if (attr.equalsIgnoreCase("maxwidth"))
                maxWidth = GeneralUtil.wcstol(value, 10);
            else if (attr.equalsIgnoreCase("truncate"))
                maxLines = GeneralUtil.wcstol(value, 10);
            else if (attr.equalsIgnoreCase("bgcolor"))
                bgColor = GeneralUtil.wcstol(value, 16);
            else if (attr.equalsIgnoreCase("rtl"))
            {
                // rtl=0 gives LTR (1), a positive value gives RTL (2) and a negative value gives
                // mixed (0).
                int rtl = GeneralUtil.wcstol(value, 10);
                if (rtl == 0)
                    bidiType = 1;
                else if (rtl > 0)
                    bidiType = 2;
                else
                    bidiType = 0;
            }
        }

        // maxWidth defaults to width
        if (maxWidth == -1)
            maxWidth = width;
    }

    /**
     * A case-insensitive keyword match that also needs the keyword to be followed by end of text,
     * space, tab, '*', ',' or '='; "br" matches "<*br*>" but not "<*bracket".
     */
    private boolean startsWith(int lookahead, String keyword)
    {
        if (text.regionMatches(true, lookahead , keyword, 0 , keyword.length() ) && ((text.length() <= (lookahead + keyword.length())) ||
            (" \t*,=".indexOf(text.charAt(lookahead + keyword.length())) != -1)))
            return true;
        else
            return false;
    }

    private boolean startsWith(String a, String b)
    {
        return a.regionMatches(true, 0, b, 0, b.length());
    }

    /**
     * Matches by case-insensitive prefix, so "Centered" gives AlignCenter; unknown or empty values
     * fall back to AlignBaseLine.
     */
    private int parseAlignment(String alignment)
    {
        if (startsWith(alignment, "top"))
            return AlignTop;
        else if (startsWith(alignment, "bottom"))
            return AlignBottom;
        else if (startsWith(alignment, "center"))
            return AlignCenter;
        else if (startsWith(alignment, "middle"))
            return AlignCenter;
        else if (startsWith(alignment, "abscenter"))
            return AlignAbsCenter;
        else if (startsWith(alignment, "absmiddle"))
            return AlignAbsCenter;
        else if (startsWith(alignment, "baseline"))
            return AlignBaseLine;
        else if (startsWith(alignment, "left"))
            return AlignLeft;
        else if (startsWith(alignment, "right"))
            return AlignRight;
        else
            return AlignBaseLine;
    }
}
