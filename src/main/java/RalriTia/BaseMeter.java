package RalriTia;

import java.util.Iterator;
import java.util.TreeMap;

//
// A base class for drawing various meter-style indicators, such as linear
// meters, bar meters, dials, thermometers, clocks, etc.
//
public abstract class BaseMeter extends BaseChart
{
    //
    // Factory method to create a MeterPointer of the actual pointer type
    // wanted by the derived class
    //
    // @param value the value of the pointer
    // @param fillColor the pointer fill color
    // @param edgeColor the pointer edge color
    // @return the new MeterPointer object created
    //
    abstract MeterPointer createPointer(double value, int fillColor, int edgeColor);

    //
    // Get the actual coordinate of a value.
    //
    // @param value the value to get the corresponding coordinate
    // @return the coordinate for the value
    //
    abstract double getExactCoor(double value);

    //
    // The base abstract method to draw a tick (major/minor/micro)
    //
    // @param d the DrawArea use for drawing the axis.
    // @param value the value to draw the tickmark at.
    // @param len the length of the tickmark
    // @param width the width of the tickmark
    // @param color the color of the tickmark
    //
    abstract void drawTick(DrawArea d, double value, int len, int width,
        int color);

    //
    // The actual method to draw an axis. The base abstract method is to be
    // implemented by subclasses to make each meter look different.
    //
    // @param d the DrawArea use for drawing the axis.
    // @param color the color to use to draw the axis line
    // @param lineWidth the width of the axis line
    //
    abstract void drawAxis(DrawArea d, int color, int lineWidth);

    //
    // Draw a text label with the given style at the specified position.
    //
    // @param t the textbox style of the text label to draw.
    // @param value the value to put the label at.
    //
    abstract void drawLabel(DrawArea d, TextBoxImpl t, double value);

    //
    // Constructor
    //
    BaseMeter(int width, int height, int bgColor, int edgeColor,
        int raisedEffect)
    {
        setSize(width, height);
        setBackground(bgColor, edgeColor, raisedEffect);
    }

    //
    // Add an indicator pointer to the meter
    //
    public MeterPointer addPointer(double value, int fillColor, int edgeColor)
    {
        // -1 makes the edge color the same as the fill color.
        if (edgeColor == -1)
            edgeColor = fillColor;
        
        MeterPointer ret = createPointer(
            GeneralUtil.replaceNaN(value, 0), fillColor, edgeColor);
        
        addDrawObj(ret);
        return ret;
    }

    //
    // Add an indicator pointer to the meter
    //
    public MeterPointer addPointer(double value, int fillColor)
    {
        return addPointer(value, fillColor, -1);
    }

    //
    // Add an indicator pointer to the meter
    //
    public MeterPointer addPointer(double value)
    {
        return addPointer(value, -65535, -1);
    }

    //
    // Set the axis scale. All tick increment parameters use the lower limit as
    // the datum, and lower limit + n * increment as the tick positions.
    //
    // @param lowerLimit the lowest value to display on the linear meter.
    // @param upperLimit the highest value to display on the linear meter.
    // @param majorTickInc the axis label increment.
    // @param minorTickInc the minor tick increment.
    // @param microTickInc the micro tick increment.
    //
    public void setScale(double lowerLimit, double upperLimit,
        double majorTickInc, double minorTickInc, double microTickInc)
    {
        // With equal limits the call changes nothing, not even the range.
        if (lowerLimit == upperLimit)
            return;

        // The limits are stored in the order given. The swap below affects only tick generation.
        minValue = lowerLimit;
        maxValue = upperLimit;

        // A zero or void major increment updates the range but keeps the existing labels.
        if ((majorTickInc == 0) || (majorTickInc == Chart.NoValue))
            return;

        axisLabels.clear();

        // swap if listed in reverse order
        if (lowerLimit > upperLimit)
        {
            double temp = lowerLimit;
            lowerLimit = upperLimit;
            upperLimit = temp;
        }

        // To avoid adding too many labels, limit the number of major, minor
        // and micro ticks to about 2000, 10000 and 50000 respectively.
        majorTickInc = Math.max((upperLimit - lowerLimit) / 2000, Math.abs(majorTickInc));
        if ((minorTickInc != 0) && (minorTickInc != Chart.NoValue))
            minorTickInc = Math.max((upperLimit - lowerLimit) / 10000, Math.abs(minorTickInc));

        if ((microTickInc != 0) && (microTickInc != Chart.NoValue))
            microTickInc = Math.max((upperLimit - lowerLimit) / 50000, Math.abs(microTickInc));

        // Compute the labels
        double delta = majorTickInc * 0.0001; // add delta to avoid rounding errors
        // delta is 0.0001 of a major step. On a linear scale it lets an accumulated value like
        // 99.9999999 still tick at 100. On a circular scale it drops the tick at the upper limit.
        double upperTickBound = upperLimit;
        if (isCircular())
            upperTickBound -= delta;
        else
            upperTickBound += delta;
        
        // The label codes "^", "-" and ":" are the ones drawLabels reads as major, minor and micro
        // ticks.
        for (double d = lowerLimit; d <= upperTickBound; d += majorTickInc)
        {
            // Add a major tick for the main tick positions
            addLabel(d, "^");

            if ((minorTickInc != 0) && (minorTickInc != Chart.NoValue))
            {
                // The first e equals d and is skipped, and the loop stops delta short of the next
                // major tick. This keeps minor ticks off major positions, which share the same map
                // key.
                for (double e = d; e < Math.min(upperLimit, d + majorTickInc) - delta; e += minorTickInc)
                {
                    // Add a minor tick for the minor tick positions
                    if (e != d)
                        addLabel(e, "-");

                    if ((microTickInc != 0) && (microTickInc != Chart.NoValue))
                    {
                        // Micro ticks start one step past e, so they never land on a minor or
                        // major position.
                        for (double f = e + microTickInc; f < Math.min(upperLimit, e + minorTickInc) - delta; f += microTickInc)
                        {
                            // Add a micro tick for the micro tick positions
                            addLabel(f, ":");
                        }
                    }
                }
            }
        }
    }

    //
    // Set the axis scale. All tick increment parameters use the lower limit as
    // the datum, and lower limit + n * increment as the tick positions.
    //
    // @param lowerLimit the lowest value to display on the linear meter.
    // @param upperLimit the highest value to display on the linear meter.
    // @param majorTickInc the axis label increment.
    // @param minorTickInc the minor tick increment.
    //
    public void setScale(double lowerLimit, double upperLimit,
        double majorTickInc, double minorTickInc)
    {
        setScale(lowerLimit, upperLimit, majorTickInc, minorTickInc, 0);
    }

    //
    // Set the axis scale. All tick increment parameters use the lower limit as
    // the datum, and lower limit + n * increment as the tick positions.
    //
    // @param lowerLimit the lowest value to display on the linear meter.
    // @param upperLimit the highest value to display on the linear meter.
    // @param majorTickInc the axis label increment.
    //
    public void setScale(double lowerLimit, double upperLimit,
        double majorTickInc)
    {
        setScale(lowerLimit, upperLimit, majorTickInc, 0, 0);
    }

    //
    // Set the axis scale. All tick increment parameters use the lower limit as
    // the datum, and lower limit + n * increment as the tick positions.
    //
    // @param lowerLimit the lowest value to display on the linear meter.
    // @param upperLimit the highest value to display on the linear meter.
    //
    public void setScale(double lowerLimit, double upperLimit)
    {
        setScale(lowerLimit, upperLimit, 0, 0, 0);
    }

    //
    // Set the axis scale using an array of text labels. The labels will be
    // uniformly distributed along the axis. For circular meters, they will be
    // on the clockwise tick positions. For linear meters, the first and last
    // labels will be on the first and last tick positions (at each end of the
    // axis).
    //
    // @param lowerLimit the lowest value to display on the linear meter.
    // @param upperLimit the highest value to display on the linear meter.
    // @param labels an array of strings for the labels.
    //
    public void setScale(double lowerLimit, double upperLimit, String[] labels)
    {
        if (lowerLimit == upperLimit)
            return;

        minValue = lowerLimit;
        maxValue = upperLimit;

        axisLabels.clear();
        if (labels != null)
        {
            // On a linear scale n labels span n - 1 segments, so the first and last labels land at
            // the ends. max(1, ...) keeps a single label, or an empty array, from dividing by zero
            // or a negative count.
            double noOfSegments = isCircular() ? labels.length : labels.length - 1;
            double tickInc = (upperLimit - lowerLimit) /
                Math.max(1.0, noOfSegments);
            for (int i = 0; i < labels.length; ++i)
                addLabel(lowerLimit + tickInc * i, labels[i]);
        }
    }

    //
    // Set the axis scale using an array of double for the tick positions. Two
    // special values can be used for the array. If -1.7E308 is used, it means
    // a minor tick. If -1.6E308 is used, it means a micro tick.
    //
    public void setScale(double lowerLimit, double upperLimit,
        double[] labels, String formatString)
    {
        if (lowerLimit == upperLimit)
            return;

        minValue = lowerLimit;
        maxValue = upperLimit;

        axisLabels.clear();
        if (labels != null)
        {
            if (GeneralUtil.isEmpty(formatString))
                formatString = "{value}";

            double noOfSegments = isCircular() ? labels.length : labels.length - 1;
            double tickInc = (upperLimit - lowerLimit) / Math.max(1.0, noOfSegments);
            for (int i = 0; i < labels.length; ++i)
            {
                // Positions come from the array index, not the value. A void entry (1.7E308) adds
                // nothing but still takes its slot.
                if (labels[i] == -1.7E308)
                    addLabel(lowerLimit + tickInc * i, "-");
                else if (labels[i] == -1.6E308)
                    addLabel(lowerLimit + tickInc * i, ":");
                else if (labels[i] != Chart.NoValue)
                {
                    String s = formatLabel(formatString, labels[i]);
                    // A formatted negative such as "-5" would be read as a minor tick code, so it
                    // is prefixed with a backslash. formatString always has at least one character
                    // here because of the default above.
                    if ((s.length() > 0) && (s.charAt(0) == '-') && (formatString.charAt(0) != '-'))
                        s = new StringBuffer("\\").append(s).toString();

                    addLabel(lowerLimit + tickInc * i, s);
                }
            }
        }
    }

    //
    // Set the axis scale using an array of double for the tick positions. Two
    // special values can be used for the array. If -1.7E308 is used, it means
    // a minor tick. If -1.6E308 is used, it means a micro tick.
    //
    public void setScale(double lowerLimit, double upperLimit, double[] labels)
    {
        setScale(lowerLimit, upperLimit, labels, null);
    }

    //
    // Same as setScale with an array of text labels.
    //
    public void setScale2(double lowerLimit, double upperLimit, String[] labels)
    {
        setScale(lowerLimit, upperLimit, labels);
    }

    //
    // Same as setScale with an array of label values.
    //
    public void setScale3(double lowerLimit, double upperLimit,
        double[] labels, String formatString)
    {
        setScale(lowerLimit, upperLimit, labels, formatString);
    }

    //
    // Same as setScale with an array of label values.
    //
    public void setScale3(double lowerLimit, double upperLimit, double[] labels)
    {
        setScale(lowerLimit, upperLimit, labels, null);
    }

    //
    // Whether the axis scale is circular or linear.
    //
    boolean isCircular()
    {
        return false;
    }

    //
    // Add a label to the axis at the specified position. A label of "^" shows
    // a major tick with a label in the label format. To show a minor tick, set
    // the label to "-". To show a micro tick, set the label to ":". An empty
    // label removes the label at that position.
    //
    // @param pos the axis position to put the label at.
    // @param label the label text to use.
    //
    public void addLabel(double pos, String label)
    {
        // Keys are exact Double values, so removal needs the same pos that was added.
        if (GeneralUtil.isEmpty(label))
            axisLabels.remove(new Double(pos));
        else
            axisLabels.put(new Double(pos), label);
    }

    //
    // Get a label on the axis at the specified position.
    //
    public String getLabel(double pos)
    {
        // Returns null when no label is at pos.
        return (String)axisLabels.get(new Double(pos));
    }

    //
    // Get the tick points on the axis.
    //
    public double[] getTicks()
    {
        // TreeMap iteration yields the positions in ascending order.
        double[] ret = new double[axisLabels.size()];
        int noOfTicks = 0;
        
        Iterator i = axisLabels.keySet().iterator();
        while (i.hasNext())
            ret[noOfTicks++] = ((Double)i.next()).doubleValue();

        return ret;
    }

    //
    // Set the axis label style
    //
    // @param font the font to use to draw the axis label.
    // @param fontSize the font size to use for the axis label.
    // @param fontColor the font color of the axis label.
    // @param fontAngle the font angle of the axis label.
    //
    // @return a TextBox object representing the style used.
    //
    public TextBox setLabelStyle(String font, double fontSize, int fontColor,
        double fontAngle)
    {
        labelPrototype.font = font;
        // A negative size keeps the current font height. The shorter overloads pass -1.0.
        if (fontSize >= 0)
            labelPrototype.fontHeight = fontSize;

        labelPrototype.textColor = fontColor;
        labelPrototype.textAngle = fontAngle;

        return labelPrototype;
    }

    //
    // Set the axis label style
    //
    // @param font the font to use to draw the axis label.
    // @param fontSize the font size to use for the axis label.
    // @param fontColor the font color of the axis label.
    //
    // @return a TextBox object representing the style used.
    //
    public TextBox setLabelStyle(String font, double fontSize, int fontColor)
    {
        return setLabelStyle(font, fontSize, fontColor, 0.0);
    }

    //
    // Set the axis label style
    //
    // @param font the font to use to draw the axis label.
    // @param fontSize the font size to use for the axis label.
    //
    // @return a TextBox object representing the style used.
    //
    public TextBox setLabelStyle(String font, double fontSize)
    {
        return setLabelStyle(font, fontSize, -65534, 0.0);
    }

    //
    // Set the axis label style
    //
    // @param font the font to use to draw the axis label.
    //
    // @return a TextBox object representing the style used.
    //
    public TextBox setLabelStyle(String font)
    {
        return setLabelStyle(font, -1.0, -65534, 0.0);
    }

    //
    // Set the axis label style
    //
    // @return a TextBox object representing the style used.
    //
    public TextBox setLabelStyle()
    {
        return setLabelStyle("bold", -1.0, -65534, 0.0);
    }

    //
    // Sets where the axis labels should be placed.
    //
    // @param labelInside - true to place the labels on the inner side of the
    // axis, false to place them on the outer side of the axis.
    // @param labelOffset - the label offset in pixels.
    //
    public void setLabelPos(boolean labelInside, int labelOffset)
    {
        this.labelInside = labelInside;
        this.labelOffset = labelOffset;
    }

    //
    // Sets where the axis labels should be placed.
    //
    // @param labelInside - true to place the labels on the inner side of the
    // axis, false to place them on the outer side of the axis.
    //
    public void setLabelPos(boolean labelInside)
    {
        setLabelPos(labelInside, 0);
    }

    //
    // Set a format to show the labels at all Major Tick positions.
    //
    // @param formatString a string specifying the label format.
    //
    public void setLabelFormat(String formatString)
    {
        labelPrototype.text = formatString;
    }

    //
    // Sets the major, minor and micro tick lengths.
    //
    // @param majorLen - the major tick length (pixels).
    // @param minorLen - the minor tick length (pixels).
    // @param microLen - the micro tick length (pixels).
    //
    public void setTickLength(int majorLen, int minorLen, int microLen)
    {
        majorTickLen = majorLen;
        minorTickLen = minorLen;
        microTickLen = microLen;
    }

    //
    // Sets the major and minor tick length.
    //
    // @param majorLen - the major tick length (pixels).
    // @param minorLen - the minor tick length (pixels)
    //
    public void setTickLength(int majorLen, int minorLen)
    {
        // Example: a minor length of 6 gives a micro length of 3.
        setTickLength(majorLen, minorLen, (int)Math.round(minorLen * 0.5));
    }

    //
    // Sets the tick length
    //
    // @param len - the major tick length (pixels).
    //
    public void setTickLength(int len)
    {
        // Example: 10 gives 6 and 3, the same ratio as the default lengths.
        setTickLength(len, (int)Math.round(len * 0.6), (int)Math.round(len * 0.3));
    }

    //
    // Sets the width of the axis and ticks.
    //
    // @param axisWidth - the width of the main line of the axis
    // @param majorTickWidth - the width of the major tick
    // @param minorTickWidth - the width of the minor tick
    // @param microTickWidth - the width of the micro tick
    //
    public void setLineWidth(int axisWidth, int majorTickWidth,
        int minorTickWidth, int microTickWidth)
    {
        this.axisWidth = axisWidth;
        this.majorTickWidth = majorTickWidth;
        this.minorTickWidth = minorTickWidth;
        this.microTickWidth = microTickWidth;
    }

    //
    // Sets the width of the axis and ticks.
    //
    // @param axisWidth - the width of the main line of the axis
    // @param majorTickWidth - the width of the major tick
    // @param minorTickWidth - the width of the minor tick
    //
    public void setLineWidth(int axisWidth, int majorTickWidth, int minorTickWidth)
    {
        setLineWidth(axisWidth, majorTickWidth, minorTickWidth, 1);
    }

    //
    // Sets the width of the axis and ticks.
    //
    // @param axisWidth - the width of the main line of the axis
    // @param majorTickWidth - the width of the major tick
    //
    public void setLineWidth(int axisWidth, int majorTickWidth)
    {
        setLineWidth(axisWidth, majorTickWidth, 1, 1);
    }

    //
    // Sets the width of the axis. All ticks use a width of 1.
    //
    // @param width - the width of the main line of the axis
    //
    public void setLineWidth(int width)
    {
        setLineWidth(width, 1, 1, 1);
    }

    //
    // Sets the colors of various meter elements
    //
    // @param axisColor - the color of the main axis line.
    // @param labelColor - the color of the labels, or -1 to keep the current
    // color.
    // @param tickColor - the color of the ticks, or -1 to keep the current
    // colors.
    //
    public void setMeterColors(int axisColor, int labelColor, int tickColor)
    {
        this.axisColor = axisColor;
        if (labelColor != -1)
            labelPrototype.textColor = labelColor;

        // A single tick color applies to all three tick kinds.
        if (tickColor != -1)
            microTickColor = minorTickColor = majorTickColor = tickColor;
    }

    //
    // Sets the colors of various meter elements
    //
    // @param axisColor - the color of the main axis line.
    // @param labelColor - the color of the labels, or -1 to keep the current
    // color.
    //
    public void setMeterColors(int axisColor, int labelColor)
    {
        setMeterColors(axisColor, labelColor, -1);
    }

    //
    // Sets the colors of various meter elements
    //
    // @param axisColor - the color of the main axis line.
    //
    public void setMeterColors(int axisColor)
    {
        setMeterColors(axisColor, -1, -1);
    }

    //
    // Get the coordinates of a value
    //
    // @param v The value to get the coordinate for.
    //
    public int getCoor(double v)
    {
        return (int)Math.round(getExactCoor(v));
    }

    //
    // Color of axis line
    //
    int axisColor = -65535;

    //
    // Line width of the axis
    //
    int axisWidth = 1;

    //
    // Lower axis limit
    //
    double minValue = 0.0;

    //
    // Upper axis limit
    //
    double maxValue = 100.0;

    //
    // Map to store all axis labels
    //
    TreeMap axisLabels = new TreeMap<>();

    //
    // The axis label offset in pixels. 0 means no offset.
    //
    int labelOffset = 0;

    //
    // The labels can be inside or outside the axis.
    //
    boolean labelInside = true;

    //
    // The label drawing properties
    //
    TextBoxImpl labelPrototype = new TextBoxImpl();

    //
    // The tick lengths for major, minor and micro ticks
    //
    int majorTickLen = -10;
    int minorTickLen = -6;
    int microTickLen = -3;

    //
    // The width of all ticks
    //
    int majorTickWidth = 1;
    int minorTickWidth = 1;
    int microTickWidth = 1;

    //
    // The color of all ticks
    //
    int majorTickColor = -65535;
    int minorTickColor = -65535;
    int microTickColor = -65535;

    //
    // Get the string to use to display as an axis label
    //
    private String formatLabel(String formatString, double d)
    {
        // "^" takes the format set by setLabelFormat, or "{value}" if none was set.
        if (formatString.equals("^"))
        {
            formatString = labelPrototype.text;
            if (GeneralUtil.isEmpty(formatString))
                formatString = "{value}";
        }

        CDParser p = new CDParser(formatString, 0);
        String attr;

        while ((attr = p.getNextAttr()) != null)
        {
            // Only the "value" attribute is filled in here. Anything else is left for getResult.
            if (attr.equals("value"))
                p.replaceAttr(formatter.format(p.getFormatString(), d));
        }

        return p.getResult(formatter);
    }

    //
    // Draw all labels on the axis
    //
    private void drawLabels(DrawArea d)
    {
        double[] ticks = getTicks();
        for (int i = 0; i < ticks.length; ++i)
        {
            String label = getLabel(ticks[i]);
            if (!GeneralUtil.isEmpty(label))
            {
                // The first character picks the tick: '-' minor, ':' micro, '~' none, and anything
                // else, including '^' and '\', major.
                char tickType = label.charAt(0);

                if (tickType == '-')
                    drawTick(d, ticks[i], minorTickLen, minorTickWidth, minorTickColor);
                else if (tickType == ':')
                    drawTick(d, ticks[i], microTickLen, microTickWidth, microTickColor);
                else if (tickType != '~')
                    drawTick(d, ticks[i], majorTickLen, majorTickWidth, majorTickColor);

                // After a backslash the next character is tested, so "\-5" draws a major tick and
                // strips to the literal text "-5".
                if ((tickType == '\\') && (label.length() >= 2))
                    tickType = label.charAt(1);

                if ((tickType == '-') || (tickType == '~') ||
                    (tickType == ':'))
                    label = label.substring(1);

                // Each label gets its own clone, so per-label text never changes the shared
                // prototype.
                TextBoxImpl t = (TextBoxImpl)labelPrototype.clone();
                t.text = formatLabel(label, ticks[i]);

                drawLabel(d, t, ticks[i]);
            }
        }
    }

    //
    // Nothing to layout
    //
    void onLayoutChart()
    {
    }

    //
    // Nothing to layout
    //
    void onLayoutLegend()
    {
    }

    //
    // Paint the layer
    //
    void onPaint()
    {
        // draw extra objects that go before the axis
        drawExtraObjs(0x1FFF);

        // draw the axis
        drawAxis(drawarea, axisColor, axisWidth);

        // draw the labels
        drawLabels(drawarea);

        // draw extra objects that go after the labels
        drawExtraObjs(0xFFFE);
    }

    //
    // Nothing to do for image map
    //
    String onGetHTMLImageMap(String url, String queryFormat, String extraAttr,
        int offsetX, int offsetY)
    {
        // Meters produce no image map.
        return null;
    }
}
