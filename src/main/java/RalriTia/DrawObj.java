package RalriTia;

/// <summary>
/// The abstract base class of the objects added to a chart with BaseChart.addDrawObj (boxes,
/// text boxes, meter pointers, zones). The chart paints them in z order.
/// </summary>
public abstract class DrawObj
{
    // Objects with a z order up to a limit are painted by BaseChart.drawExtraObjs(limit). The
    // default sits between the meter's "before the axis" (0x1FFF) and "after the labels" (0xFFFE)
    // limits, so an object with no z order goes on top of the chart's own drawing.
    int zOrder = 0x8000;

    /// <summary>
    /// Paints the object on the DrawArea.
    /// </summary>
    abstract void paint(DrawArea d);

    /// <summary>
    /// Sets the z order of the object. Objects with a lower z order are painted first.
    /// </summary>
    /// <param name="z">The z order.</param>
    public void setZOrder(int z)
    {
        // Any int is kept as is. By the limits above, a value of 0x1FFF or less is painted in the
        // meter's pass before its axis.
        zOrder = z;
    }
}
