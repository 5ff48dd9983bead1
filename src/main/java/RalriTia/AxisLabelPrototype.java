package RalriTia;

//
// The default layout for axis labels. It is same as the TextBoxImpl2 object
// except for how the maximum label width is determined.
//
class AxisLabelPrototype extends TextBoxImpl2
{
    //
    // Constructor
    //
    AxisLabelPrototype(DrawArea drawArea)
    {
        super(drawArea);
    }

    //
    // Get the maximum text box width for a single line label
    //
    int getMaxWidth()
    {
        TextBoxImpl2 p;
        // -Integer.MAX_VALUE marks an unset width. The loop walks the default chain until it reaches a
        // prototype that has one.
        for (p = this; p.maxWidth == -Integer.MAX_VALUE; p = p.getDefault())
            {}

        // If user has specified a maximum label width in the prototype, we use
        // it.
        if ((p != p.getDefault()) && (p.maxWidth > 0))
            return p.maxWidth;

        // If the label width is fixed (has given width), the maximum width is
        // the same as the given width.
        int w = getGivenWidth();
        // A given width caps the maximum width only when no prototype up the chain set a positive
        // one.
        if (w > 0)
            return w;

        // Otherwise, the maximum width is unlimited.
        return Integer.MAX_VALUE;
    }
}
