package RalriTia;

/*
 * LinearMeter class implements a linear meter. The LinearMeter class is a
 * derived class of BaseMeter.
 */
public class LinearMeter extends BaseMeter
{
    /*
     * Construct a LinearMeter chart.
     * 
     * @param width The width of the chart in pixels.
     * 
     * @param height The height of the chart in pixels.
     * 
     * @param bgColor The background color.
     * 
     * @param edgeColor The border color.
     * 
     * @param raisedEffect The 3D border effect.
     */
    public LinearMeter(int width, int height, int bgColor, int edgeColor,
        int raisedEffect)
    {
        // Every shorter constructor chains here, so these defaults hold for all of them.
        super(width, height, bgColor, edgeColor, raisedEffect);

        // Set default scale label style
        setLabelStyle("bold", 8.0).setAlignment(-1);

        // 32767, 32766 and 32765 are tick lengths relative to the meter size
        setTickLength(32767, 32766, 32765);
        setLabelPos(false, 0);
        setLineWidth(2, 2, 1, 1);
        setMeterColors(-16777216, -65534, -65535);
    }

    /*
     * Construct a LinearMeter chart.
     */
    public LinearMeter(int width, int height, int bgColor, int edgeColor)
    {
        this(width, height, bgColor, edgeColor, 0);
    }

    /*
     * Construct a LinearMeter chart.
     */
    public LinearMeter(int width, int height, int bgColor)
    {
        this(width, height, bgColor, -16777216, 0);
    }

    /*
     * Construct a LinearMeter chart.
     */
    public LinearMeter(int width, int height)
    {
        this(width, height, -65536, -16777216, 0);
    }

    /*
     * Set the position and size of the meter, and the orientation of the meter.
     * 
     * @param x The x coordinate of the top-left corner of the meter.
     * 
     * @param y The y coordinate of the top-left corner of the meter.
     * 
     * @param width The width of the meter.
     * 
     * @param height The height of the meter.
     * 
     * @param axisPosition The position of the axis. (Bottom = 2, Left = 4, Top
     * = 8, Right = 6.)
     * 
     * @param isReversed True if the axis is reversed (i.e. the minimum value is
     * at the top for vertical meters, or at the right for horizontal meters).
     */
    public void setMeter(int x, int y, int width, int height, int axisPosition,
        boolean isReversed)
    {
        // These values are only stored and are read at paint time. Any axisPosition other than 2,
        // 6 or 8 takes the left-axis branch everywhere, and only 2 and 8 count as horizontal.
        meterX = x;
        meterY = y;
        meterW = width;
        meterH = height;
        axisPos = axisPosition;
        this.isReversed = isReversed;
    }

    /*
     * Set the position and size of the meter, and the orientation of the meter.
     * 
     * @param x The x coordinate of the top-left corner of the meter.
     * 
     * @param y The y coordinate of the top-left corner of the meter.
     * 
     * @param width The width of the meter.
     * 
     * @param height The height of the meter.
     * 
     * @param axisPosition The position of the axis. (Bottom = 2, Left = 4, Top
     * = 8, Right = 6.)
     */
    public void setMeter(int x, int y, int width, int height, int axisPosition)
    {
        setMeter(x, y, width, height, axisPosition, false);
    }

    /*
     * Set the position and size of the meter. The axis will be positioned at
     * the left. The axis is not reversed.
     * 
     * @param x The x coordinate of the top-left corner of the meter.
     * 
     * @param y The y coordinate of the top-left corner of the meter.
     * 
     * @param width The width of the meter.
     * 
     * @param height The height of the meter.
     */
    public void setMeter(int x, int y, int width, int height)
    {
        // 4 is the left axis.
        setMeter(x, y, width, height, Chart.Left, false);
    }

    /*
     * Set the rail colors and width.
     * 
     * @param color The color of the rail.
     * 
     * @param width The width of the rail in pixels.
     * 
     * @param offset The offset of the rail from the axis in pixels.
     */
    public void setRail(int color, int width, int offset)
    {
        // The rail is drawn on the side of the meter opposite the axis, railOffset pixels outside
        // the meter edge, and extends 3 pixels past both ends.
        railColor = color;
        railWidth = width;
        railOffset = offset;
    }

    /*
     * Set the rail colors and width.
     * 
     * @param color The color of the rail.
     * 
     * @param width The width of the rail in pixels.
     */
    public void setRail(int color, int width)
    {
        // The default offset here is 6, as in the one-argument overload below.
        setRail(color, width, 6);
    }

    /*
     * Set the rail color.
     * 
     * @param color The color of the rail.
     */
    public void setRail(int color)
    {
        // Offset 6 matches the field default and the two-argument overload.
        setRail(color, 2, 6);
    }

    /*
     * Add a color zone to part of the meter.
     * 
     * @param startValue The start value of the zone.
     * 
     * @param endValue The end value of the zone.
     * 
     * @param color The color of the zone.
     */
    public TextBox addZone(double startValue, double endValue, int color,
        String label)
    {
        MeterZone ret = new MeterZone(this, startValue, endValue, color, label);
        addDrawObj(ret).setZOrder(4095);
        return ret;
    }

    /**
     * A zone added without a label.
     */
    public TextBox addZone(double startValue, double endValue, int color)
    {
        return addZone(startValue, endValue, color, null);
    }

    private static class MeterZone extends TextBoxImpl2
    {
        private LinearMeter parent;

        private double startValue;

        private double endValue;

        MeterZone(LinearMeter parent, double startValue, double endValue,
            int fillColor, String text)
        {
            super(parent.drawarea);
            this.parent = parent;
            this.startValue = startValue;
            this.endValue = endValue;
            setBackground(fillColor);
            setText(text);
            setFontStyle("bold", 1);
        }

        /**
         * The zone spans the meter's full depth from startValue to endValue.
         */
        void paint(DrawArea d)
        {
            // Get meter region
            int coor1 = parent.getCoor(startValue);
            int coor2 = parent.getCoor(endValue);
            // On a reversed axis, or on a vertical one where larger values sit higher, startValue
            // can map to the larger coordinate. Swapping keeps the size positive.
            if (coor1 > coor2)
            {
                int temp = coor1;
                coor1 = coor2;
                coor2 = temp;
            }

            if (parent.isHorizontal())
            {
                // The + 1 makes both end pixels inclusive. Coordinates 10 and 40 give a size of
                // 31.
                setSize(coor2 - coor1 + 1, parent.meterH + 1);
                super.paint(d, coor1, parent.meterY);
            }
            else
            {
                setSize(parent.meterW + 1, coor2 - coor1 + 1);
                super.paint(d, parent.meterX, coor1);
            }
        }
    }

    private static class LinearPointer extends MeterPointer
    {
        LinearMeter parent;

        LinearPointer(LinearMeter parent, double value, int fillColor,
            int edgeColor)
        {
            this.parent = parent;
            setPos(value);
            setColor(fillColor, edgeColor);
            // Type 5 selects pencilShape in paint.
            setShape(5, 0.75);
        }

        void paint(DrawArea d)
        {
            // A custom needle overrides needleType. An unknown type falls back to diamondShape.
            int[] shape = needle;
            if (shape == null)
            {
                switch (needleType)
                {
                case 0:
                    shape = diamondShape;
                    break;
                case 1:
                    shape = triangularShape;
                    break;
                case 2:
                    shape = arrowShape;
                    break;
                case 3:
                    shape = arrowShape2;
                    break;
                case 4:
                    shape = lineShape;
                    break;
                case 5:
                    shape = pencilShape;
                    break;
                default:
                    shape = diamondShape;
                    break;
                }
            }

            int pos = parent.getCoor(value);

            // Convert the normalized shape coor to actual coor
            int[] xCoor = new int[shape.length / 2];
            int[] yCoor = new int[xCoor.length];

            // Shape x runs across the pointer and is scaled by ratioW * 0.1. Shape y of 0 sits on
            // the rail, and 1000 reaches ratioL of the meter depth past the rail side of the
            // meter. On a bottom axis with meterY = 50, meterH = 100, railOffset = 6 and ratioL =
            // 0.75, y = 0 maps to 44 and y = 1000 to 44 + 81 = 125.
            for (int i = 0; i < xCoor.length; ++i)
            {
                switch (parent.axisPos)
                {
                case 2:
                    // The x offset is negated on the bottom and left axes, which mirrors
                    // asymmetric outlines such as a custom needle.
                    xCoor[i] = (int)(pos - ratioW * 0.1 *
                        shape[i * 2]);
                    yCoor[i] = parent.meterY - parent.railOffset + (int)((
                        parent.railOffset + ratioL * parent.meterH) /
                        1000.0 * shape[i * 2 + 1]);
                    break;
                case 6:
                    xCoor[i] = parent.meterX - parent.railOffset + (int)((
                        parent.railOffset + ratioL * parent.meterW) /
                        1000.0 * shape[i * 2 + 1]);
                    yCoor[i] = (int)(pos + ratioW * 0.1 *
                        shape[i * 2]);
                    break;
                case 8:
                    xCoor[i] = (int)(pos + ratioW * 0.1 *
                        shape[i * 2]);
                    yCoor[i] = parent.meterY + parent.meterH + parent.railOffset
                        - (int)((parent.railOffset + ratioL * parent.meterH) /
                        1000.0 * shape[i * 2 + 1]);
                    break;
                default:
                    xCoor[i] = parent.meterX + parent.meterW + parent.railOffset
                        - (int)((parent.railOffset + ratioL * parent.meterW) /
                        1000.0 * shape[i * 2 + 1]);
                    yCoor[i] = (int)(pos - ratioW * 0.1 *
                        shape[i * 2]);
                    break;
                }
            }
            d.polygon(xCoor, yCoor, edgeColor, fillColor);
        }

        // Shapes as (x, y) pairs; y runs from 0 to 1000 along the pointer
        private static final int[] triangularShape =
        { -60, 0, 60, 0, 0, 1000 };

        /**
         * Diamond and line shapes start at negative y, so they extend behind the rail.
         */
        private static final int[] diamondShape =
        { 0, -150, -50, 0, 0, 1000, 50, 0 };

        private static final int[] arrowShape =
        { -20, 0, 20, 0, 20, 650, 50, 650, 0, 1000, -50, 650, -20, 650 };

        private static final int[] arrowShape2 =
        { -20, 0, 20, 0, 20, 650, 50, 500, 0, 1000, -50, 500, -20, 650 };

        private static final int[] lineShape =
        { -5, -50, 5, -50, 5, 1000, -5, 1000 };

        private static final int[] pencilShape =
        { -30, 0, 30, 0, 30, 768, 0, 1000, -30, 768 };
    }

    MeterPointer createPointer(double value, int fillColor, int edgeColor)
    {
        return new LinearPointer(this, value, fillColor, edgeColor);
    }

    /**
     * Example for a vertical, non-reversed meter: min 0, max 100, v = 25, meterY = 20, meterH =
     * 200. The ratio is 0.25, flipped to 0.75, giving 20 + 150 = 170.
     */
    double getExactCoor(double v)
    {
        // Calculate the ratio of the value using linear interpolation
        double ratio = (v - minValue) / (maxValue - minValue);

        // Revert the value based on the reverse axis flag
        if (isReversed ^ !isHorizontal())
            ratio = 1 - ratio;

        // Convert to x, y coor
        if (isHorizontal())
            return meterX + ratio * meterW;
        else
            return meterY + ratio * meterH;
    }

    /**
     * The axis line lies on the meter edge named by axisPos. The rail lies on the opposite edge,
     * offset outward by railOffset.
     */
    void drawAxis(DrawArea d, int axisColor, int axisWidth)
    {
        switch (axisPos)
        {
        case 2:
            d.line(meterX, meterY + meterH, meterX + meterW, meterY + meterH,
                axisColor, axisWidth);
            d.line(meterX - 3, meterY - railOffset, meterX + meterW + 3,
                meterY - railOffset, railColor, railWidth);
            break;
        case 6:
            d.line(meterX + meterW, meterY, meterX + meterW, meterY + meterH,
                axisColor, axisWidth);
            d.line(meterX - railOffset, meterY - 3, meterX - railOffset, meterY
                + meterH + 3, railColor, railWidth);
            break;
        case 8:
            d.line(meterX, meterY, meterX + meterW, meterY, axisColor,
                axisWidth);
            d.line(meterX - 3, meterY + meterH + railOffset, meterX + meterW + 3,
                meterY + meterH + railOffset, railColor, railWidth);
            break;
        default:
            // axis on the left
            d.line(meterX, meterY, meterX, meterY + meterH, axisColor,
                axisWidth);
            d.line(meterX + meterW + railOffset, meterY - 3, meterX + meterW +
                railOffset, meterY + meterH + 3, railColor, railWidth);
            break;
        }
    }

    /**
     * The relative lengths are negative, which makes drawTick draw them inward across the meter.
     * For meterW = 40 on a vertical meter, 32767 gives -40, 32766 gives -24 and 32765 gives -12.
     * Integer division truncates toward zero, so -45 * 3 / 10 gives -13.
     */
    int translateTickLen(int tickLength)
    {
        if (tickLength == 32767)
            // Length == 32767 means the length depends on the meter size
            return isHorizontal() ? -meterH : -meterW;

        if (tickLength == 32766)
            // Length == 32766 means 60 % of the full length
            return translateTickLen(32767) * 6 / 10;

        if (tickLength == 32765)
            // Length == 32765 means 30 % of the full length
            return translateTickLen(32767) * 3 / 10;

        return tickLength;
    }

    void drawTick(DrawArea d, double v, int tickLength, int tickWidth,
        int tickColor)
    {
        tickLength = translateTickLen(tickLength);
        // Nothing is drawn for zero length, non-positive width, or the non-drawable color.
        if ((tickLength == 0) || (tickWidth <= 0) ||
            (tickColor == -16777216))
            return;

        double pos = getExactCoor(v);
        switch (axisPos)
        {
        case 2:
            d.line(pos, meterY + meterH, pos, meterY + meterH + tickLength,
                tickColor, tickWidth);
            break;
        case 6:
            d.line(meterX + meterW, pos, meterX + meterW + tickLength, pos,
                tickColor, tickWidth);
            break;
        case 8:
            d.line(pos, meterY, pos, meterY - tickLength, tickColor, tickWidth);
            break;
        default:
            // axis on the left
            d.line(meterX, pos, meterX - tickLength, pos, tickColor, tickWidth);
            break;
        }
    }

    /**
     * labelPos is measured outward from the axis line, so negative values go into the meter. An
     * inside label clears an inward tick: tickLen -24 with offset 3 gives -27. An outside label
     * clears an outward tick.
     */
    void drawLabel(DrawArea d, TextBoxImpl t, double value)
    {
        int labelPos = 0;

        int tickLen = translateTickLen(majorTickLen);
        if (labelInside)
        {
            if (tickLen < 0)
                labelPos = tickLen - labelOffset;
            else
                labelPos = -labelOffset;
        }
        else
        {
            // Align to the end of the tick
            if (tickLen > 0)
                labelPos = tickLen + labelOffset;
            else
                labelPos = labelOffset;
        }

        switch (axisPos)
        {
        case 2:
            // t.x and t.y act as extra user offsets on top of the computed position.
            t.setPos(getCoor(value) + t.x, meterY + meterH + labelPos + t.y);
            // -1 means no alignment was chosen, as set in the constructor. The per-side value is
            // written back into t, so a text box reused for later labels keeps this choice.
            if (t.alignment == -1)
                t.alignment = labelInside ? Chart.BottomCenter : Chart.TopCenter;
            break;
        case 6:
            t.setPos(meterX + meterW + labelPos + t.x, getCoor(value) + t.y);
            if (t.alignment == -1)
                t.alignment = labelInside ? 6 : 4;
            break;
        case 8:
            t.setPos(getCoor(value) + t.x, meterY - labelPos + t.y);
            if (t.alignment == -1)
                t.alignment = labelInside ? Chart.TopCenter : Chart.BottomCenter;
            break;
        default:
            // axis on the left
            t.setPos(meterX - labelPos + t.x, getCoor(value) + t.y);
            if (t.alignment == -1)
                t.alignment = labelInside ? 4 : 6;
            break;
        }
        t.paint(d);
    }

    private boolean isHorizontal()
    {
        return (axisPos == 8) ||
            (axisPos == 2);
    }

    // The meter position, size and orientation
    private int meterX;

    private int meterY;

    private int meterW;

    private int meterH;

    private int axisPos;

    private boolean isReversed;

    // The rail color and width
    private int railOffset = 6;

    private int railColor = -65535;

    private int railWidth = 2;
}
