package RalriTia;

//
// Mark class displays a mark on an Axis.
//
public class Mark extends TextBoxImpl2
{
    //
    // Constructor.
    //
    Mark(DrawArea d, Axis axis)
    {
        super(d);
        this.axis = axis;
        // -1 also sets textAsTicks through the override below.
        setAlignment(-1);
    }

    //
    // Set the mark position.
    //
    // @param v the mark position.
    //
    public void setValue(double v)
    {
        value = v;
    }

    //
    // Set the mark color. The mark color is used for the text and line of the
    // mark.
    //
    // @param lineColor the color for the line.
    // @param textColor the font color for the text.
    // @param tickColor the color for the axis tick.
    //
    public void setMarkColor(int lineColor, int textColor, int tickColor)
    {
        this.lineColor = lineColor;
        // A text or tick color of -1 follows the line color.
        setFontColor((textColor == -1) ? lineColor : textColor);
        this.tickColor = (tickColor == -1) ? lineColor : tickColor;
    }

    //
    // Set the mark color. The mark color is used for the text and line of the
    // mark.
    //
    // @param lineColor the color for the line.
    // @param textColor the font color for the text.
    //
    public void setMarkColor(int lineColor, int textColor)
    {
        setMarkColor(lineColor, textColor, -1);
    }

    //
    // Set the mark color. The mark color is used for the text and line of the
    // mark.
    //
    // @param lineColor the color for the line.
    //
    public void setMarkColor(int lineColor)
    {
        setMarkColor(lineColor, -1, -1);
    }

    //
    // Set the mark line width.
    //
    // @param lineWidth the mark line width.
    //
    public void setLineWidth(int lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    //
    // Set if the mark should be on top of the data. Lines not on top will be
    // hidden by all other data objects.
    //
    // @param onTop set if the mark should be on top of the data.
    //
    public void setDrawOnTop(boolean onTop)
    {
        this.onTop = onTop;
    }

    //
    // Set the text alignment. -1 lays out the text like the axis ticks.
    //
    public void setAlignment(int alignment)
    {
        // Any value other than -1 turns off tick-style text layout.
        textAsTicks = (alignment == -1);
        super.setAlignment(alignment);
    }

    //
    // Get if the mark has to draw any text.
    //
    boolean hasVisibleText()
    {
        // A mark with no text, or whose font color is the non-drawable value, draws no text.
        return (isEmpty() || (getTextColor() == -16777216)) ? false : true;
    }

    //
    // Get if the mark has to draw any visible line.
    //
    boolean hasVisibleLine()
    {
        return ((lineWidth > 0) && (lineColor != -16777216));
    }

    //
    // Check if the mark is inside the axis range.
    //
    boolean isInRange()
    {
        return axis.isInRange(value);
    }

    //
    // Get the line that forms this mark.
    //
    public LineObj getLine()
    {
        return new MarkLineObj(this);
    }

    //
    // private class for handling the mark line
    //
    private class MarkLineObj extends LineObj
    {
        MarkLineObj(Mark mark)
        {
            this.mark = mark;
        }

        //
        // Get the lines Y position at a given X position.
        //
        // @param xCoor the x position.
        //
        // @return the y position.
        //
        double getY(double xCoor)
        {
            // The same y at every x, so the mark draws as a straight line along x.
            return mark.getY();
        }

        private Mark mark;
    }

    //
    // Get the mark's vertical position.
    //
    // @return the mark's vertical position.
    //
    private double getY()
    {
        return axis.isVertical() ? (axis.getLength() - axis.getCoor(value)) :
            axis.getCoor(value);
    }

    //
    // Get an "image map" of the mark.
    //
    // @param offsetX the offset value on the x coordinates.
    // @param offsetY the offset value on the y coordinates.
    //
    // @return a text representing the shape for image map.
    //
    public String getImageCoor(int offsetX, int offsetY)
    {
        // An out-of-range mark gets an image map area built from four zero coordinates instead of
        // its text box.
        return isInRange() ? super.getImageCoor(offsetX, offsetY) :
            util.makeImageCoor(new int[4], 0, 0);
    }

    private Axis axis = null;

    double value = 0;

    int lineColor = -65535;

    /**
     * lineColor is declared first, so this starts at -65535 too.
     */
    int tickColor = lineColor;

    int lineWidth = 1;

    boolean onTop = true;

    boolean textAsTicks = true;
}
