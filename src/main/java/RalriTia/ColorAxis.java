package RalriTia;

//
// A ColorAxis is a special axis that is used for color scales.<p>A ColorAxis has two functions:<p>
// \- It performs the color mapping, map data values to colors.<p>
// \- It can display a standard axis that shows its labels and ticks. It is also possible to not
// display these and only use it for color mapping.<p>
// Like a standard axis, a ColorAxis can be placed either horizontally or vertically.
//
public class ColorAxis extends Axis
{
    //
    // Default color gradient
    //
    private static final int[] defaultColors =
    {
        0x0000C0, 0x0000FF, 0x0030FF, 0x0060FF, 0x0090FF, 0x00C0FF,
        0x00FFFF, 0x30FFC0, 0x60FF90, 0x90FF60, 0xC0FF30, 0xFFFF00,
        0xFFCC00, 0xFF8800, 0xFF5500, 0xFF0000
    };

    /**
     * A dynamic brush whose color depends only on the distance along the axis from its origin, so
     * the bar is painted with the scale's own mapping.
     */
    private class ZColor extends ColorBrush
    {
        private ColorAxis mapper;
        private boolean isHorizontal;
        private int offset;

        ZColor(ColorAxis mapper)
        {
            this.mapper = mapper;
            this.isHorizontal = !mapper.isVertical();
            this.offset = isHorizontal ? mapper.getOriginX() : mapper.getOriginY();
        }

        int getColor(int x, int y)
        {
            // The vertical distance is measured upward from the origin, because y grows downward.
            int z = isHorizontal ? x - offset : offset - y;
            return mapper.getColor(mapper.getValue(z));
        }
    }

    //
    // The mapper object used by the ColorAxis
    //
    private ColorMapper mapper = null;

    //
    // The color gradient of the ColorAxis
    //
    private int[] colorGradient = null;
    /**
     * -1 means the first or last gradient color is used for values out of range; ColorMapper
     * replaces it.
     */
    private int overflowColor = -1;
    private int underflowColor = -1;
    private boolean useSmoothColoring = false;

    //
    // Undefined color
    //
    private static final int undef = 0xff000001;

    //
    // Default maximum number of ticks on the color axis
    //
    private static final int defaultAxisMaxStep = 16;

    ColorAxis(BaseChart c, DrawArea d, Formatter f)
    {
        super(c, d, f);
        
        // Represents a color axis
        setColorAxisMode(true);

        // Use automatic axis scaling
        setAutoScale(0, 0, 0);

        // Axis width = 15 points, label to axis gap 3 points
        setWidth(15);
        setLabelGap(3);

        // Axis length = 50 pixels for 1 tick step
        setLength(axisMaxStep * 50);

        // Visible by default
        setVisible(true);
    }

    //
    // Sets the color coding gradient of this color scale.
    //
    public void setColorGradient(boolean isContinuous, int[] colors,
        int overflowColor, int underflowColor)
    {
        useSmoothColoring = isContinuous;
        colorGradient = GeneralUtil.clone(colors);
        this.overflowColor = overflowColor;
        this.underflowColor = underflowColor;
    }

    //
    // Sets the color coding gradient of this color scale.
    //
    public void setColorGradient(boolean isContinuous, int[] colors, int overflowColor)
    {
        setColorGradient(isContinuous, colors, overflowColor, -1);
    }

    //
    // Sets the color coding gradient of this color scale.
    //
    public void setColorGradient(boolean isContinuous, int[] colors)
    {
        setColorGradient(isContinuous, colors, -1, -1);
    }

    //
    // Sets the color coding gradient of this color scale.
    //
    public void setColorGradient(boolean isContinuous)
    {
        setColorGradient(isContinuous, null, -1, -1);
    }

    //
    // Sets the color coding gradient of this color scale.
    //
    public void setColorGradient()
    {
        setColorGradient(true, null, -1, -1);
    }

    //
    // Set the width of the color axis.
    //
    public void setWidth(int width)
    {
        if (getWidth() != width)
            invalidateBounds();
        super.setWidth(width);
        // Ticks span the whole bar width.
        setTickLength(width, width);
    }

    //
    // Set the length of the color axis.
    //
    public void setLength(int length)
    {
        // Cached bounds depend on the length, so they are dropped whenever the length changes.
        if (getLength() != length)
            invalidateBounds();
        super.setLength(length);
    }

    //
    // Axis reference position, alignment and size
    //
    private int refX = undef;
    private int refY = undef;
    private int refAlign = Chart.TopLeft;

    //
    // Box margins
    //
    private int boxLeftMargin = undef;
    private int boxRightMargin = undef;
    private int boxTopMargin = undef;
    private int boxBottomMargin = undef;

    //
    // Rounded corner radii
    //
    private int roundedRectR1 = -1;
    private int roundedRectR2 = -1;
    private int roundedRectR3 = -1;
    private int roundedRectR4 = -1;

    //
    // Displays bounding box, edge colors, fill colors, depressed effect
    //
    private boolean hasBoundingBox = false;
    private int boxEdgeColor = 0xffff0001;
    private int boxFillColor = 0xff000000;
    private int boxRaisedEffect = 0;
    private int axisEdgeColor = 0xff000000;
    private int axisRaisedEffect = 0;

    //
    // Does the color axis have valid scale that can be displayed
    //
    private boolean axisHasScale = false;

    //
    // A cached copy of the color axis bounds for caching purposes
    //
    private Bounds axisBoundsCache = null;

    //
    // The maximum number of ticks allowed to be displayed on a color axis
    //
    private int axisMaxStep = defaultAxisMaxStep;
    private boolean ensureMaxStep = false;

    //
    // Compact color axis without margins
    //
    private boolean axisPack = false;

    //
    // Sets the position of the color bar.
    //
    public void setAxisPos(int x, int y, int alignment)
    {
        refX = x;
        refY = y;
        refAlign = alignment;
    }

    //
    // Sets the maximum number of ticks (levels of color steps) in the color bar.
    //
    private void setLevels(int maxLevels, boolean exact)
    {
        axisMaxStep = maxLevels;
        ensureMaxStep = exact;
    }

    //
    // Sets the maximum number of ticks (levels of color steps) in the color bar.
    //
    public void setLevels(int maxLevels)
    {
        setLevels(maxLevels, false);
    }

    //
    // Sets whether the color bar is compact or has margins.
    //
    public void setCompactAxis(boolean b)
    {
        axisPack = b;
    }

    //
    // Sets the color bar to be compact. (By default, it has margins.)
    //
    public void setCompactAxis()
    {
        setCompactAxis(true);
    }

    //
    // Sets the color bar border color and optional 3D depressed/raised effect.
    //
    public void setAxisBorder(int edgeColor, int raisedEffect)
    {
        axisEdgeColor = edgeColor;
        axisRaisedEffect = raisedEffect;
    }

    //
    // Sets the color bar border color.
    //
    public void setAxisBorder(int edgeColor)
    {
        setAxisBorder(edgeColor, 0);
    }

    //
    // Sets the bounding box that bounds the color bar and its border.
    //
    public void setBoundingBox(int fillColor, int edgeColor, int raisedEffect)
    {
        hasBoundingBox = true;
        boxFillColor = fillColor;
        boxEdgeColor = edgeColor;
        boxRaisedEffect = raisedEffect;
    }

    //
    // Sets the bounding box that bounds the color bar and its border.
    //
    public void setBoundingBox(int fillColor, int edgeColor)
    {
        setBoundingBox(fillColor, edgeColor, 0);
    }
    
    //
    // Sets the background color of the bounding box that bounds the color bar and its border.
    //
    public void setBoundingBox(int fillColor)
    {
        setBoundingBox(fillColor, 0xff000000, 0);
    }
    
    //
    // Sets the margin around the color bar.
    //
    public void setBoxMargin(int m)
    {
        setBoxMargin(m, m, m, m);
    }
    
    //
    // Sets the top/bottom/left/right margin to fine tune the position of the color bar.
    //
    public void setBoxMargin(int leftMargin, int rightMargin, int topMargin, int bottomMargin)
    {
        hasBoundingBox = true;
        boxLeftMargin = leftMargin;
        boxRightMargin = rightMargin;
        boxTopMargin = topMargin;
        boxBottomMargin = bottomMargin;
    }

    //
    // Sets the margins around the color bar.
    //
    public void setBoxMargin2(int leftMargin, int rightMargin, int topMargin, int bottomMargin)
    {
        setBoxMargin(leftMargin, rightMargin, topMargin, bottomMargin);
    }
    
    //
    // Sets the rounded corner radii of the bounding box of the color bar.
    //
    public void setRoundedCorners(int r1, int r2, int r3, int r4)
    {
        hasBoundingBox = true;
        if (r2 == -1)
            r2 = r1;
        if (r3 == -1)
            r3 = r1;
        if (r4 == -1)
            r4 = r1;
        roundedRectR1 = r1;
        roundedRectR2 = r2;
        roundedRectR3 = r3;
        roundedRectR4 = r4;
    }
    
    //
    // Sets the rounded corner radius of the bounding box of the color bar.
    //
    public void setRoundedCorners(int radius)
    {
        setRoundedCorners(radius, radius, radius, radius);
    }
    
    //
    // Sets the rounded corner radius of the bounding box of the color bar.
    //
    public void setRoundedCorners()
    {
        setRoundedCorners(10, 10, 10, 10);
    }
    
    //
    // The actual margins around the color axis labels
    //
    private int getLMargin()
    {
        return getAdjustedMargin(boxLeftMargin, getLabelStyle().getFontWidth(), 6);
    }

    private int getRMargin()
    {
        return getAdjustedMargin(boxRightMargin, getLabelStyle().getFontWidth(), 4);
    }

    private int getTMargin()
    {
        return getAdjustedMargin(boxTopMargin, getLabelStyle().getFontHeight(), 2);
    }

    private int getBMargin()
    {
        return getAdjustedMargin(boxBottomMargin, getLabelStyle().getFontHeight(), 8);
    }
    
    /**
     * The orientation values 6, 4, 2 and 8 pick the left, right, top or bottom side. Only the
     * margin on the axis's own side is reduced by how far its labels or title already reach
     * outward. For example, a font height of 12 with a title reach of 10 gives max(12, 18-10) =
     * 12.
     */
    private int getAdjustedMargin(int givenMargin, double defaultMargin, int orientation)
    {
        if (!hasBoundingBox)
            return 0;
        
        if (givenMargin != undef)
            return givenMargin;
        
        // Margins on sides other than the axis side use the plain font-based default.
        if (getOrientation() != orientation)
            return (int)defaultMargin;

        int titleSide = 0;
        Bounds bounds = getAxisBounds();
        if (null != bounds)
        {
            switch (orientation)
            {
            case 6:
                titleSide = -bounds.left;
                break;
            case 4:
                titleSide = bounds.right;
                break;
            case 2:
                titleSide = -bounds.top;
                break;
            case 8:
                titleSide = bounds.bottom;
                break;
            }
        }
        
        return (int)Math.max(defaultMargin, defaultMargin * 1.5 - Math.max(0, titleSide));
    }

    //
    // Get the bounds of the color axis excluding the bounding box.
    //
    private Bounds getAxisBounds()
    {
        // Bounds are only computed after layout has given the axis a scale; before that this
        // returns null and sizes count only the margins.
        if ((null == axisBoundsCache) && axisHasScale)
            axisBoundsCache = getBounds();
        
        return axisBoundsCache;
    }

    private void invalidateBounds()
    {
        axisBoundsCache = null;
    }

    //
    // Get the width of the color axis including the bounding box, margins, etc.
    //
    public int getBoxWidth()
    {
        // A horizontal axis without a box has a width equal to the axis length.
        if (hasBoundingBox || isVertical())
        {
            Bounds bounds = getAxisBounds();
            return getLMargin() + getRMargin() + ((null != bounds) ? bounds.right - bounds.left : 0);
        }
        else
            return getLength();
    }

    //
    // Get the height of the color axis including the bounding box, margins, etc.
    //
    public int getBoxHeight()
    {
        if (hasBoundingBox || !isVertical())
        {
            Bounds bounds = getAxisBounds();
            return getTMargin() + getBMargin() + ((null != bounds) ? bounds.bottom - bounds.top : 0);
        }
        else
            return getLength();
    }

    //
    // Get the left edge x-coor of the bounding box of the color axis
    //
    private int getLeftX()
    {
        return refX - DrawArea.alignX(getBoxWidth(), refAlign);
    }

    //
    // Get the top edge y-coor of the bounding box of the color axis
    //
    private int getTopY()
    {
        return refY - DrawArea.alignY(getBoxHeight(), refAlign);
    }

    //
    // Get the left/top corner x-coord of the color axis (excluding label, ticks, etc.).
    //
    int getAxisX()
    {
        if (hasBoundingBox || isVertical())
        {
            Bounds bounds = getAxisBounds();
            return getLeftX() + getLMargin() - ((null != bounds) ? bounds.left : 0);
        }
        else
            return getLeftX();
    }

    //
    // Get the left/top corner y-coord of the color axis (excluding label, ticks, etc.)
    //
    int getAxisY()
    {
        if (hasBoundingBox || !isVertical())
        {
            Bounds bounds = getAxisBounds();
            return getTopY() + getTMargin() - ((null != bounds) ? bounds.top : 0);
        }
        else
            return getTopY() + getLength();
    }
    
    //
    // Layout the color axis.
    //
    void layout(double minValue, double maxValue)
    {
        //
        // Ensure that sufficient number of ticks are present for the color axis. If there are
        // not enough ticks, increase the tick density.
        //
        int majorTickSpacing = getTickSpacing();
        int minorTickSpacing = getMinorTickSpacing();
        // minTickSpacing is the smallest spacing that keeps the tick count at or under the limit.
        // For example, a length of 800 with 16 steps gives 50.
        int axisMaxStep = (this.axisMaxStep > 0) ? this.axisMaxStep : defaultAxisMaxStep;
        int minTickSpacing = getLength() / axisMaxStep;
        if ((minTickSpacing > majorTickSpacing) || ((minorTickSpacing > 0) && (minTickSpacing > minorTickSpacing)))
        {    
            if (minorTickSpacing > 0)
                setTickDensity(Math.max(minTickSpacing, majorTickSpacing), Math.max(minTickSpacing, minorTickSpacing));
            else
                setTickDensity(Math.max(minTickSpacing, majorTickSpacing));
        }

        //
        // Layout this color axis
        //
        super.layout(minValue, maxValue);
        // Synced before reading the tick positions, which become the color thresholds.
        super.syncLayout();

        //
        // Get the threshold values
        //
        Object[] all_ticks = getExactTickCoors();
        double[] ticks = (double[])all_ticks[0];
        boolean[] isMinorTicks = (boolean[])all_ticks[1];
        
        //
        // In packed mode, resize to remove the margins
        //
        if (axisPack)
        {
            int majorTickCount = 0;
            for (int i = 0; i < isMinorTicks.length; ++i)
                if (!isMinorTicks[i])
                    ++majorTickCount;
            // Packed mode shrinks the length to fit exactly the major intervals, with at least one
            // interval.
            setLength(Math.max(1, majorTickCount - 1) * getTickSpacing());
        }
    
        //
        // Create the mapper for color mapping. Use default colors if no explicit colorGradient
        // was specified by the user.
        //
        mapper = new ColorMapper(ticks, (null == colorGradient) ? defaultColors : colorGradient, useSmoothColoring, underflowColor, overflowColor);

        //
        // The color axis now have a scale that can be used
        //
        axisHasScale = true;
    }
    
    //
    // Get the colors for an array of data values.
    //
    void getColors(int[] retColors, double[] zValues, int width, boolean swapXY)
    {
        if (null != mapper)
            mapper.getColors(retColors, zValues, width, swapXY);
    }

    //
    // Get the color for a data value.
    //
    public int getColor(double z)
    {
        return (null != mapper) ? mapper.getColor(z) : 0xff000000;
    }

    //
    // Get the internal color mapper thresholds.
    //
    double[] getThresholds()
    {
        return mapper.getThresholds();
    }

    //
    // Whether smooth color coding is used.
    //
    boolean isSmooth()
    {
        return mapper.isSmooth();
    }

    //
    // Draw the color axis and its bounding box. Label, ticks, etc. are drawn by the superclass.
    //
    void paint()
    {
        // Nothing is drawn until setAxisPos has given a position.
        if ((refX == undef) || (refY == undef))
            return;

        //
        // Draw bounding box if needed
        //
        if (hasBoundingBox)
        {
            int leftX = getLeftX();
            int topY = getTopY();
            Box.paintBackground(drawarea, container, leftX, topY, leftX + getBoxWidth() - 1,
                topY + getBoxHeight() - 1, roundedRectR1, roundedRectR2, roundedRectR3,
                roundedRectR4, boxEdgeColor, boxFillColor, boxRaisedEffect);
        }

        // The reference position must be set before ZColor reads the origin in its constructor.
        setRefPos(getAxisX(), getAxisY());
        int zColor = drawarea.dynamicColor(new ZColor(this));
        if (drawarea.svgLog != null)
             drawarea.svgLog.zColor(zColor, this);

        //
        // Draw the color bar
        //
        int x = getOriginX();
        int y = getOriginY();
        int orientation = getOrientation();
        int width = getWidth();
        // Orientations 6 and 2 put the bar on the opposite side of the origin from 4 and 8. The
        // one-pixel offset keeps the border off the axis line.
        int polarity = ((orientation == 6) || (orientation == 2)) ? 1 : -1;
        if (isVertical())
            drawarea.rect(x - polarity, y, x + width * polarity, y - getLength(), axisEdgeColor, zColor, axisRaisedEffect);
        else
            drawarea.rect(x, y - polarity, x + getLength(), y + width * polarity, axisEdgeColor, zColor, axisRaisedEffect);
        super.paint();
    }
}
