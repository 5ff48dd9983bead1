package RalriTia;

/**
 * Represents an interline filling layer when drawing XY charts.
 */
public class InterLineLayer extends Layer
{
    /**
     * The default internal use constructor.
     */
    InterLineLayer(LineObj line1, LineObj line2, int color12, int color21)
    {
        this.line1 = line1;
        this.line2 = line2;
        this.color12 = color12;
        // A value of -1 means the same color is used for both orderings of the lines.
        this.color21 = (color21 == -1) ? color12 : color21;
        // Gaps are filled with the fill colors until setGapColor overrides them.
        gapColor12 = this.color12;
        gapColor21 = this.color21;
    }

    /**
     * Specifies the fill color used to fill gaps between the layers.
     *
     * @param gapColor12 The fill color to use between line1 above line2. Set to Transparent to keep the
     * gap transparent.
     * @param gapColor21 The fill color to use between line2 above line1. Set to -1 to use the same
     * color as gapColor12. Set to Transparent to keep the gap transparent.
     */
    public void setGapColor(int gapColor12, int gapColor21)
    {
        this.gapColor12 = gapColor12;
        this.gapColor21 = (gapColor21 == -1) ? gapColor12 : gapColor21;
    }

    /**
     * Specifies the fill color used to fill gaps between the layers.
     *
     * @param gapColor The fill color to use between LineLayer1 and LineLayer2. Set to Transparent to keep
     * the gap transparent.
     */
    public void setGapColor(int gapColor)
    {
        setGapColor(gapColor, -1);
    }

    void paint()
    {
        // Nothing is drawn unless both lines are set.
        if ((line1 != null) && (line2 != null))
            LineObj.fill(getPainter(), line1, line2, color12, color21, gapColor12, gapColor21, x,
                y, width, height);
    }

    int[] getImageMap(int dataSet, int dataItem)
    {
        // This layer contributes no image map areas.
        return null;
    }
    
    private LineObj line1;
    private LineObj line2;
    private int color12;
    private int color21;
    private int gapColor12;
    private int gapColor21;
};
