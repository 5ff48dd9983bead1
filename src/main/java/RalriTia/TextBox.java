package RalriTia;

/// <summary>
/// The abstract base class of text boxes: a text with font, colour and alignment settings, drawn
/// in a box with optional background and margins.
/// </summary>
public abstract class TextBox extends Box
{
    abstract TextBox makeCopy();

    /// <summary>
    /// Sets the text in the text box.
    /// </summary>
    public abstract void setText(String text);

    /// <summary>
    /// Sets the alignment of the text in the box (a keypad number, 5 is the centre).
    /// </summary>
    public abstract void setAlignment(int alignment);

    /// <summary>
    /// Sets the font by name and the index of the font in a font collection.
    /// </summary>
    public abstract void setFontStyle(String font, int fontIndex);

    /// <summary>
    /// Sets the font height and width in points. A value of 0 or less means the same as the other.
    /// </summary>
    public abstract void setFontSize(double fontHeight, double fontWidth);

    /// <summary>
    /// Sets the rotation angle of the text and whether the characters are stacked vertically.
    /// </summary>
    public abstract void setFontAngle(double angle, boolean vertical);

    /// <summary>
    /// Sets the text colour.
    /// </summary>
    public abstract void setFontColor(int color);

    /// <summary>
    /// Sets the margins between the box border and the text. -1 means the default margin.
    /// </summary>
    public abstract void setMargin(int leftMargin, int rightMargin, int topMargin, int bottomMargin);

    /// <summary>
    /// Sets the box width; the text is wrapped to fit it.
    /// </summary>
    public abstract void setWidth(int width);

    /// <summary>
    /// Sets the box height.
    /// </summary>
    public abstract void setHeight(int height);

    /// <summary>
    /// Sets the word wrap width and the maximum number of lines shown.
    /// </summary>
    public abstract void setTruncate(int maxWidth, int maxLines);

    abstract double getFontHeight();
    abstract double getFontWidth();
    abstract double getTextAngle();
    abstract int getRaisedEffect();
    abstract int getDefaultMargin();

    // The extra margin that a border of the given raised effect takes.
    abstract int getRaisedMargin(int raisedEffect);

    // Paints the box with its position shifted by x, y.
    abstract void paint(DrawArea d, int x, int y);

    //
    // Sets the word wrap width. Each implementation keeps the width in its own field.
    //
    void setMaxWidth(int maxWidth)
    {
        // A TextBoxImpl2 takes this branch even if it is also a TextBoxImpl. Subclasses of neither
        // kind ignore the width.
        if (this instanceof TextBoxImpl2)
        {
            ((TextBoxImpl2)this).maxWidth = maxWidth;
            // the text must be laid out again with the new width
            ((TextBoxImpl2)this).invalidate();
        }
        else if (this instanceof TextBoxImpl)
            ((TextBoxImpl)this).maxWidth = maxWidth;
    }

    //
    // The margin to use on a side (0 top, 1 right, 2 bottom, 3 left): a given margin of 0 or
    // more is kept; a negative one is replaced by the text margin plus the room a raised border
    // takes.
    //
    int getAdjustedMargin(int givenMargin, int side)
    {
        // A margin of 0 is kept as given; only negative values fall back to the default.
        if (givenMargin >= 0)
            return givenMargin;
        // The sign of the raised effect is dropped, so -2 and 2 add the same room.
        return getTextMargin(side) + getRaisedMargin(Math.abs(getRaisedEffect()));
    }

    //
    // The default text margin on a side (0 top, 1 right, 2 bottom, 3 left), from the font size:
    // 0.4 of the font width at the ends of the text lines and 0.15 of the font height above and
    // below them. For text turned by more than 45 degrees the two are swapped.
    //
    int getTextMargin(int side)
    {
        // The angle is taken modulo 180, so text at 90 and 270 degrees gets the same margins.
        double angle = GeneralUtil.pmod(getTextAngle(), 180);
        // Exactly 45 or 135 degrees does not count as turned.
        boolean turned = (angle > 45) && (angle < 135);
        // Odd sides (1 right, 3 left) lie at the line ends unless the text is turned, which swaps
        // them. At 90 degrees, side 0 (top) uses the font width: width 20 gives a margin of 8.
        boolean atLineEnds = ((side % 2) == 1) != turned;
        if (atLineEnds)
            return (int)Math.round(getFontWidth() * 0.4);
        else
            return (int)Math.round(getFontHeight() * 0.15);
    }

    /// <summary>
    /// Paints the text box at its own position.
    /// </summary>
    void paint(DrawArea d)
    {
        paint(d, 0, 0);
    }

    /// <summary>
    /// Sets the same margin on all four sides. -1 means the default margin.
    /// </summary>
    public void setMargin(int m)
    {
        // Passing -1 gives the default margin on every side.
        setMargin(m, m, m, m);
    }

    /// <summary>
    /// Sets the font by name (the first font of a font collection).
    /// </summary>
    public void setFontStyle(String font)
    {
        setFontStyle(font, 0);
    }

    /// <summary>
    /// Sets the font size in points; the width follows the height.
    /// </summary>
    public void setFontSize(double fontSize)
    {
        setFontSize(fontSize, fontSize);
    }
}
