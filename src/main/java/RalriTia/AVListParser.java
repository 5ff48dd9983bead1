package RalriTia;

//
// Reads the attribute/value list of an inline "<*...*>" tag, such as "block,halign=left,width=80".
// Items are separated by ','; an item is "attr=value", or just "attr" with an empty value. Blank
// items are skipped, and names and values are trimmed.
//
class AVListParser
{
    private String avList;
    private int pos = 0;
    private String attr;
    private String value;

    AVListParser(String avList)
    {
        this.avList = avList;
    }

    //
    // Moves to the next item. Returns false when there are no more.
    //
    boolean hasMoreAttr()
    {
        while (pos < avList.length())
        {
            int end = avList.indexOf(',', pos);
            if (end == -1)
                end = avList.length();
            String item = avList.substring(pos, end);
            // This steps past the comma. After the last item pos ends one past the length, which
            // ends the loop.
            pos = end + 1;
            if (item.trim().length() == 0)
                continue;

            // Only the first '=' splits the item, so "a=b=c" gives attr "a" and value "b=c".
            int eq = item.indexOf('=');
            // An item such as "=x" gives an empty attr name.
            attr = ((eq == -1) ? item : item.substring(0, eq)).trim();
            value = (eq == -1) ? "" : item.substring(eq + 1).trim();
            return true;
        }
        return false;
    }

    String getAttr()
    {
        return attr;
    }

    String getValue()
    {
        return value;
    }
}
