package RalriTia;

//
// A pointer on a meter. The meter that creates it draws it in paint, using
// the value, shape, size ratios and colors kept here.
//
public abstract class MeterPointer extends DrawObj
{
    //
    // Set the value the pointer points to.
    //
    // @param value the pointer value.
    //
    public void setPos(double value)
    {
        // Only the value is stored; it takes effect when the meter paints the pointer.
        this.value = value;
    }

    //
    // Set the pointer colors.
    //
    // @param fillColor the fill color of the pointer.
    // @param edgeColor the edge color of the pointer.
    //
    public void setColor(int fillColor, int edgeColor)
    {
        this.fillColor = fillColor;
        this.edgeColor = edgeColor;
    }

    //
    // Set the pointer shape and length.
    //
    // @param pointerType the needle type (0 diamond, 1 triangular, 2 arrow,
    // 3 arrow2, 4 line, 5 pencil).
    // @param lengthRatio the pointer length as a ratio of the meter size.
    //
    public void setShape(int pointerType, double lengthRatio)
    {
        // The needle field is not cleared here, so a custom outline still takes precedence over
        // the type.
        needleType = pointerType;
        ratioL = lengthRatio;
    }

    //
    // A custom needle outline as (x, y) pairs. If not null, it is used instead
    // of the needleType shape.
    //
    int[] needle;

    //
    // The built-in needle shape
    //
    int needleType;

    //
    // The value the pointer points to
    //
    double value;

    //
    // The width ratio that scales the shape across the pointer. No setter
    // changes it.
    //
    double ratioW = 1.0;

    //
    // The length ratio that scales the shape along the pointer
    //
    double ratioL;

    //
    // The fill and edge colors
    //
    int fillColor;
    int edgeColor;
}
