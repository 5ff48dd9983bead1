package RalriTia;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Vector;

/**
 * An axis of a chart: its scale (linear, logarithmic or date), ticks, labels, title and marks,
 * and the mapping between values and pixel offsets along it.
 */
public class Axis
{
    // The chart and DrawArea the axis belongs to
    BaseChart container;
    DrawArea drawarea;
    private Formatter formatter;

    //
    // Scale types
    //
    private static final int LinearScale = 0;
    private static final int LogScale = 1;
    private static final int DateScale = 2;

    private int scaleType = LinearScale;

    // The limits and tick increments set by the user. Equal limits let the range follow the
    // data; an increment of 0 lets layout choose the ticks.
    private double givenLower = 0;
    private double givenUpper = 0;
    private double givenMajorInc = 0;
    private double givenMinorInc = 0;

    // Automatic scaling: the space added above and below the data as a ratio of the data range,
    // and how readily the range is extended to start at zero.
    private double topExtension = 0;
    private double bottomExtension = 0;
    private double zeroAffinity = 0.8;

    // The scale worked out by layout: the values at the origin and at the far end (log10 of
    // the values on a log scale), and the label format that suits the ticks.
    private double lower = 0;
    private double upper = 1;
    private String defaultLabelFormat = "{value}";

    // The ticks (AxisLabel objects) in ascending order of value
    private Vector ticks = new Vector();

    // The tick increments of the date scale, in seconds. From 30 days on, AxisUtil steps by
    // calendar months (a year being 12 of them).
    private static final double[] dateIncs = {1, 2, 5, 10, 15, 30, 60, 120, 300, 600, 900, 1800,
        3600, 7200, 10800, 21600, 43200, 86400, 172800, 604800, 2592000, 5184000, 7776000,
        15552000, 31104000, 62208000, 155520000, 311040000};

    //
    // Geometry. The origin is the position of the lower end; the axis runs right (horizontal)
    // or up (vertical) from it. The orientation is the side of the axis that the plot is on:
    // 8 for a bottom axis, 2 top, 6 left and 4 right. Labels go on the other side.
    //
    private int orientation = 8;
    private int originX = 0;
    private int originY = 0;
    private int length = 0;
    // The width of the band on the plot side, such as a color bar
    private int width = 0;

    // Tick spacing in pixels; a minor spacing of 0 or less means no automatic minor ticks
    private int tickSpacing = 40;
    private int minorTickSpacing = -1;
    // Tick lengths: positive values go toward the plot, negative ones away from it
    private int majorTickLen = 3;
    private int minorTickLen = 2;
    private int labelGap = 3;
    private int lineColor = -65535;
    // A color axis draws no axis line; its bar takes the place of it.
    private boolean colorAxisMode = false;
    // -1 when not set, 0 hidden, 1 shown
    int visibility = -1;

    private AxisLabelPrototype labelStyle;
    private String labelFormat = null;
    private AxisTitle title;
    private Vector marks = new Vector();

    // Worked out by syncLayout: the distance of the labels from the axis line, and the bounds
    private int labelDistance = 0;
    private Bounds bounds = null;

    Axis(BaseChart c, DrawArea d, Formatter f)
    {
        container = c;
        drawarea = d;
        formatter = f;
        labelStyle = new AxisLabelPrototype(d);
        title = new AxisTitle(d);
        title.setFontStyle("bold", 0);
        title.setFontSize(10, 0);
        title.setFontAngle(AxisTitle.AutoAngle, false);
    }

    //
    // Scale settings
    //

    /**
     * Use a linear scale.
     *
     * @param lowerLimit The value at the start of the axis
     * @param upperLimit The value at the end of the axis. Equal limits let the range follow
     * the data.
     * @param majorTickInc The distance between labelled ticks, starting from the lower limit,
     * or 0 to choose them automatically
     * @param minorTickInc The distance between minor ticks, or 0 for none
     */
    public void setLinearScale(double lowerLimit, double upperLimit, double majorTickInc,
        double minorTickInc)
    {
        setScale(LinearScale, lowerLimit, upperLimit, majorTickInc, minorTickInc);
    }

    /**
     * Use a logarithmic scale.
     *
     * @param lowerLimit The value at the start of the axis (positive)
     * @param upperLimit The value at the end of the axis. Equal limits let the range follow
     * the data.
     * @param majorTickInc The number of decades between labelled ticks, or 0 to choose the
     * ticks automatically
     * @param minorTickInc The number of decades between minor ticks, or 0 for none
     */
    public void setLogScale(double lowerLimit, double upperLimit, double majorTickInc,
        double minorTickInc)
    {
        setScale(LogScale, lowerLimit, upperLimit, majorTickInc, minorTickInc);
    }

    /**
     * Use a date scale. Values are chart time values in seconds.
     *
     * @param lowerLimit The date at the start of the axis
     * @param upperLimit The date at the end of the axis. Equal limits let the range follow
     * the data.
     * @param majorTickInc The seconds between labelled ticks, or 0 to choose them
     * automatically. From 30 days (2592000) on, increments step by calendar months: 30 days is
     * one month and 360 days one year.
     * @param minorTickInc The seconds between minor ticks, or 0 for none
     */
    public void setDateScale(double lowerLimit, double upperLimit, double majorTickInc,
        double minorTickInc)
    {
        setScale(DateScale, lowerLimit, upperLimit, majorTickInc, minorTickInc);
    }

    private void setScale(int type, double lowerLimit, double upperLimit, double majorTickInc,
        double minorTickInc)
    {
        scaleType = type;
        givenLower = lowerLimit;
        givenUpper = upperLimit;
        // A reversed axis gets its sign in makeTicks, so a given increment keeps only its size.
        givenMajorInc = Math.abs(majorTickInc);
        givenMinorInc = Math.abs(minorTickInc);
    }

    /**
     * Let the axis range follow the data.
     *
     * @param topExtension The space added above the data, as a ratio of the data range
     * @param bottomExtension The space added below the data, as a ratio of the data range
     * @param zeroAffinity The range starts at zero if the data minimum is at most this ratio
     * of the data maximum (and likewise for negative data)
     */
    public void setAutoScale(double topExtension, double bottomExtension, double zeroAffinity)
    {
        this.topExtension = topExtension;
        this.bottomExtension = bottomExtension;
        this.zeroAffinity = zeroAffinity;
        // Equal limits and zero increments hand the range and ticks back to layout. The scale type
        // is kept.
        givenLower = givenUpper = 0;
        givenMajorInc = givenMinorInc = 0;
    }

    boolean isLogScale()
    {
        return scaleType == LogScale;
    }

    /**
     * Whether the values decrease along the axis (the lower limit is above the upper limit).
     */
    public boolean isReversed()
    {
        // This reads the last layout, so before any layout (0 to 1) it is false.
        return lower > upper;
    }

    //
    // The value at the end of the axis
    //
    double getMaxValue()
    {
        return toValue(upper);
    }

    boolean isInRange(double v)
    {
        double p = toScale(v);
        // The min and max keep this right on a reversed axis.
        return (p >= Math.min(lower, upper)) && (p <= Math.max(lower, upper));
    }

    // A value in the units of lower and upper, and back
    private double toScale(double v)
    {
        return (scaleType == LogScale) ? AxisUtil.log10(v) : v;
    }

    private double toValue(double p)
    {
        return (scaleType == LogScale) ? Math.pow(10, p) : p;
    }

    //
    // Layout
    //

    //
    // Work out the scale and the ticks for data from minValue to maxValue (1.7E308 when there
    // is no data; a minimum above the maximum, as ArrayMath.min/max give for no data, counts the
    // same).
    //
    void layout(double minValue, double maxValue)
    {
        if (minValue > maxValue)
            minValue = maxValue = Chart.NoValue;
        ticks.clear();
        if (scaleType == LogScale)
            layoutLogScale(minValue, maxValue);
        else if (scaleType == DateScale)
            layoutDateScale(minValue, maxValue);
        else
            layoutLinearScale(minValue, maxValue);

        for (int i = 0; i < ticks.size(); ++i)
        {
            AxisLabel a = (AxisLabel)ticks.get(i);
            if (!a.is(AxisLabel.MinorTick))
            {
                // A label starting with '-' or '~' would be read as a tick marker, so it is
                // escaped.
                String text = formatLabel(a.getValue());
                if (!GeneralUtil.isEmpty(text) && ((text.charAt(0) == '-') || (text.charAt(0) == '~')))
                    text = "\\" + text;
                a.setLabel(text);
            }
        }
        // The labels changed, so bounds are dropped and the next getBounds or paint lays them out
        // again.
        bounds = null;
    }

    private void layoutLinearScale(double minValue, double maxValue)
    {
        boolean isAuto = (givenLower == givenUpper);
        double lo = givenLower;
        double hi = givenUpper;
        if (isAuto)
        {
            // With no data the range is 0 to 10.
            lo = (minValue == Chart.NoValue) ? 0 : minValue;
            hi = (maxValue == Chart.NoValue) ? 10 : maxValue;
            if (lo == hi)
            {
                // A single value is widened by 10% each way, e.g. 50 gives 45 to 55, and 0 gives
                // -1 to 1.
                double d = (lo == 0) ? 1 : Math.abs(lo) * 0.1;
                lo -= d;
                hi += d;
            }

            // With zeroAffinity 0.8, data from 30 to 100 starts at 0 (30 <= 80), while data from
            // 90 to 100 keeps 90.
            if ((lo > 0) && (lo <= zeroAffinity * hi))
                lo = 0;
            else if ((hi < 0) && (hi >= zeroAffinity * lo))
                hi = 0;

            // The extensions do not cross zero.
            double range = hi - lo;
            double newLo = lo - range * bottomExtension;
            double newHi = hi + range * topExtension;
            lo = ((lo >= 0) && (newLo < 0)) ? 0 : newLo;
            // For example, 0 to 100 with both extensions 0.1 gives 0 to 110: lo stays at 0 instead
            // of -10.
            hi = ((hi <= 0) && (newHi > 0)) ? 0 : newHi;
        }

        // Both Math.max guards keep a zero length or spacing from giving 0 steps or dividing by 0.
        // For example, 400 px with spacing 40 allows 10 steps.
        int maxSteps = Math.max(1, length / Math.max(1, tickSpacing));
        double inc = givenMajorInc;
        double tickPos = lo;
        if (inc == 0)
        {
            // For example, a range of 110 over 10 steps gives niceInc(11) = 20.
            inc = niceInc(Math.abs(hi - lo) / maxSteps);
            // Rounding the range out to whole ticks may take more steps than fit; a larger
            // increment is tried then.
            while (isAuto && (Math.ceil(hi / inc - 1E-9) - Math.floor(lo / inc + 1E-9) > maxSteps))
                inc = niceInc(inc * 1.01);
            // The first tick is the multiple of inc at or below the smaller limit. With a given
            // increment, ticks start at lo instead.
            tickPos = snap(Math.floor(Math.min(lo, hi) / inc + 1E-9) * inc, inc);
        }
        if (isAuto)
        {
            // The limits round out to whole ticks, e.g. 0 to 110 with inc 20 becomes 0 to 120.
            lo = snap(Math.floor(lo / inc + 1E-9) * inc, inc);
            hi = snap(Math.ceil(hi / inc - 1E-9) * inc, inc);
            tickPos = lo;
        }

        double minorInc = givenMinorInc;
        // Automatic minor ticks come only when neither increment was given.
        if ((minorInc == 0) && (givenMajorInc == 0) && (minorTickSpacing > 0))
        {
            // A fifth or a half of the major step (a quarter of a step of 2), whichever is the
            // smaller one that keeps the spacing.
            double stepPixels = length * inc / Math.abs(hi - lo);
            // m is the leading digit of inc (1, 2 or 5). The first divisor whose spacing fits
            // wins, e.g. 66.7 / 4 = 16.7 px >= 10 gives minor ticks of 5.
            double m = inc / Math.pow(10, Math.floor(AxisUtil.log10(inc) + 1E-9));
            double[] divisors = (Math.round(m) == 2) ? new double[]{4, 2} : new double[]{5, 2};
            for (int i = 0; (minorInc == 0) && (i < divisors.length); ++i)
            {
                if (stepPixels / divisors[i] >= minorTickSpacing)
                    minorInc = inc / divisors[i];
            }
        }

        lower = lo;
        upper = hi;
        // The labels need the decimals of the increment and of the first tick.
        int labelDecimals = Math.max(getDecimals(inc), getDecimals(tickPos));
        // The minor ticks are rounded too, so their decimals count here but not in the label
        // format.
        int decimals = Math.max(labelDecimals, getDecimals(minorInc));
        defaultLabelFormat = "{value|" + labelDecimals + "}";

        // LogTickGenerator steps plain increments linearly, so it serves the linear scale too.
        makeTicks(new LogTickGenerator(), tickPos, inc, minorInc);
        for (int i = 0; i < ticks.size(); ++i)
        {
            AxisLabel a = (AxisLabel)ticks.get(i);
            // Ticks built by repeated addition, such as 0.30000000000000004, round back to 0.3.
            // The flags are kept.
            ticks.set(i, new AxisLabel(roundDecimals(a.getValue(), decimals), a.getFlags()));
        }
    }

    private void layoutLogScale(double minValue, double maxValue)
    {
        boolean isAuto = (givenLower == givenUpper);
        if (isAuto)
        {
            // Only positive data can be shown.
            double hi = (maxValue > 0) && (maxValue != Chart.NoValue) ? maxValue : 10;
            double lo = (minValue > 0) && (minValue <= hi) ? minValue : hi / 10;
            // The range rounds out to whole decades, e.g. data from 3 to 450 gives 1 (10^0) to
            // 1000 (10^3).
            lower = Math.floor(AxisUtil.log10(lo) + 1E-9);
            upper = Math.ceil(AxisUtil.log10(hi) - 1E-9);
            // Data that fits within one power of ten, e.g. 100 to 100, still gets one decade: 100
            // to 1000.
            if (upper <= lower)
                upper = lower + 1;
        }
        else
        {
            // Given limits are used as they are, not rounded to decades.
            lower = AxisUtil.log10(givenLower);
            upper = AxisUtil.log10(givenUpper);
        }

        // In log units: 1 is a decade, 1.6E308 steps 1, 2, 5 and 1.5E308 steps 1 to 9 in
        // each decade (see LogTickGenerator).
        double decadePixels = length / Math.abs(upper - lower);
        double inc = givenMajorInc;
        double tickPos = lower;
        if (inc == 0)
        {
            // The narrowest gap of the 1, 2, 5 steps is 1 to 2, i.e. log10(2) = 0.301 of a decade.
            // For example, 400 px over 3 decades is 133 px per decade, and 40 px fits.
            if (decadePixels * AxisUtil.log10(2) >= tickSpacing)
                inc = 1.6E308;
            else if (decadePixels >= tickSpacing)
                inc = 1;
            else
                inc = Math.ceil(tickSpacing / decadePixels);
            // The ticks start at the whole decade at or below the smaller limit.
            tickPos = Math.floor(Math.min(lower, upper));
        }

        double minorInc = givenMinorInc;
        if ((minorInc == 0) && (givenMajorInc == 0) && (minorTickSpacing > 0))
        {
            if (inc > 1)
                minorInc = (decadePixels >= minorTickSpacing) ? 1 : 0;
            else if (decadePixels * (1 - AxisUtil.log10(9)) >= minorTickSpacing)
                minorInc = 1.5E308;
        }

        makeTicks(new LogTickGenerator(), tickPos, inc, minorInc);
        // With no labelled ticks, smallest stays above 1 and the labels get 0 decimals.
        double smallest = 1.7E308;
        for (int i = 0; i < ticks.size(); ++i)
        {
            AxisLabel a = (AxisLabel)ticks.get(i);
            // 10^log10(2) is 1.9999999999999996, so the values are rounded to 12 digits.
            double v = new BigDecimal(Math.pow(10, a.getValue())).round(new MathContext(12)).doubleValue();
            ticks.set(i, new AxisLabel(v, a.getFlags()));
            if (!a.is(AxisLabel.MinorTick))
                smallest = Math.min(smallest, v);
        }
        // For example, a smallest tick of 0.01 gives "{value|2}".
        defaultLabelFormat = "{value|" + ((smallest < 1) ? getDecimals(smallest) : 0) + "}";
    }

    private void layoutDateScale(double minValue, double maxValue)
    {
        boolean isAuto = (givenLower == givenUpper);
        double lo = givenLower;
        double hi = givenUpper;
        if (isAuto)
        {
            lo = (minValue == Chart.NoValue) ? 0 : minValue;
            // With no data, or with data that ends at or before it starts, the range is one day.
            hi = (maxValue == Chart.NoValue) ? lo + 86400 : maxValue;
            if (hi <= lo)
                hi = lo + 86400;
        }

        double inc = givenMajorInc;
        if (inc == 0)
            inc = getDateInc(Math.abs(hi - lo), tickSpacing, 0);
        // Automatic ticks start on an increment boundary. A given increment starts at lo as it is.
        double tickPos = (givenMajorInc == 0) ? AxisUtil.timeFloor(Math.min(lo, hi), inc) : lo;
        if (isAuto)
        {
            // The range grows to whole ticks on both sides.
            lo = tickPos;
            double t = lo;
            // hi becomes the first tick at or after the data end, so the range covers whole ticks.
            while (t < hi)
                t = AxisUtil.addTimeTick(t, inc);
            hi = t;
        }

        double minorInc = givenMinorInc;
        if ((minorInc == 0) && (givenMajorInc == 0) && (minorTickSpacing > 0))
            minorInc = getDateInc(Math.abs(hi - lo), minorTickSpacing, inc);

        lower = lo;
        upper = hi;
        // 31104000 s is a 360-day year, and 2592000 s a 30-day month.
        if (inc >= 31104000)
            defaultLabelFormat = "{value|yyyy}";
        else if (inc >= 2592000)
            defaultLabelFormat = "{value|mmm yyyy}";
        else if (inc >= 86400)
            defaultLabelFormat = "{value|mmm dd}";
        else if (inc >= 60)
            defaultLabelFormat = "{value|hh:nn}";
        else
            defaultLabelFormat = "{value|hh:nn:ss}";

        makeTicks(new TimeTickGenerator(), tickPos, inc, minorInc);
    }

    //
    // The smallest date increment that keeps the given pixel spacing over a range of span
    // seconds. With a major increment given, only increments below it that divide it count,
    // and 0 is returned if none fits.
    //
    private double getDateInc(double span, int spacing, double majorInc)
    {
        for (int i = 0; i < dateIncs.length; ++i)
        {
            double inc = dateIncs[i];
            // For example, a major increment of 3600 allows 1800 and 900 but not 7200 or 7000.
            if ((majorInc > 0) && ((inc >= majorInc) || (majorInc % inc != 0)))
                continue;
            // The table is ascending, so the first fit is the smallest.
            if (length * inc / span >= spacing)
                return inc;
        }
        if (majorInc > 0)
            return 0;

        // Beyond the table, steps of a whole number of decades of 360-day years
        double decade = dateIncs[dateIncs.length - 1];
        // The step is a whole number of 3110400000 / 10... no: of 311040000 s (ten 360-day years).
        // Math.max keeps a zero length from dividing by 0.
        return Math.ceil(span * spacing / Math.max(1, length) / decade) * decade;
    }

    //
    // Generate the ticks from lower to upper with the given generator.
    //
    private void makeTicks(TickGenerator g, double tickPos, double majorInc, double minorInc)
    {
        // A reversed axis steps with negative increments.
        double sign = (lower > upper) ? -1 : 1;
        g.makeTicks(lower, upper, tickPos, sign * majorInc, sign * minorInc);

        double[] major = g.getTicks();
        double[] minor = g.getSubTicks();
        for (int i = 0; i < major.length; ++i)
            addTick(new AxisLabel(major[i], 0));
        for (int i = 0; i < minor.length; ++i)
            addTick(new AxisLabel(minor[i], AxisLabel.MinorTick));
    }

    // Insert a tick keeping the ascending order
    private void addTick(AxisLabel a)
    {
        int i = ticks.size();
        // A tick goes after any equal ones, so a minor tick at a major value follows it.
        while ((i > 0) && (((AxisLabel)ticks.get(i - 1)).getValue() > a.getValue()))
            --i;
        ticks.add(i, a);
    }

    //
    // 1, 2 or 5 times a power of 10, at least v
    //
    private static double niceInc(double v)
    {
        // This also catches 0, negative values and NaN.
        if (!(v > 0))
            return 1;
        double p = Math.pow(10, Math.floor(AxisUtil.log10(v)));
        double m = v / p;
        // The tolerance keeps a ratio like 2.0000000001 from division counting as 2. For example,
        // 0.3 gives 0.5.
        double ret = (m <= 1 + 1E-9) ? 1 : (m <= 2 + 1E-9) ? 2 : (m <= 5 + 1E-9) ? 5 : 10;
        return ret * p;
    }

    //
    // The number of decimals needed to write v exactly (at most 15)
    //
    private static int getDecimals(double v)
    {
        int ret = 0;
        double s = Math.abs(v);
        // The test is relative to s, so it stays fair as s grows. The 15 cap stops values such as
        // 1/3. For example, 0.25 is tested as 0.25, 2.5 and 25, which gives 2.
        while ((ret < 15) && (Math.abs(s - Math.rint(s)) > 1E-6 * s))
        {
            ++ret;
            s *= 10;
        }
        return ret;
    }

    // Remove the rounding error of repeated additions, e.g. 0.1 + 0.1 + 0.1
    private static double roundDecimals(double v, int decimals)
    {
        double s = Math.pow(10, decimals);
        return Math.rint(v * s) / s;
    }

    private static double snap(double v, double inc)
    {
        return roundDecimals(v, getDecimals(inc));
    }

    //
    // Lay out the labels, marks and title for the current length and orientation, relative
    // to the origin, and work out the bounds.
    //
    void syncLayout()
    {
        bounds = new Bounds();
        // Inward: the band or the longest tick pointing at the plot.
        int inward = Math.max(width, Math.max(0, Math.max(majorTickLen, minorTickLen)));
        // Outward: the longest tick pointing away from the plot (negative length).
        int outward = Math.max(0, -Math.min(majorTickLen, minorTickLen));
        addToBounds(0, -inward, length, outward);

        // The labels start beyond the outward ticks.
        labelDistance = outward + labelGap;
        int extent = outward;
        int align = getLabelAlignment();
        for (int i = 0; i < ticks.size(); ++i)
        {
            AxisLabel a = (AxisLabel)ticks.get(i);
            TextBoxImpl2 t = null;
            if ((a.getLabel() != null) && !a.is(AxisLabel.HideLabel))
            {
                // Each label gets its own copy, so placing it leaves labelStyle unchanged.
                t = (TextBoxImpl2)labelStyle.makeCopy();
                t.setText(a.getLabel());
                extent = Math.max(extent, placeBox(t, getExactCoor(a.getValue()), labelDistance, align));
            }
            // Null for unlabelled or hidden ticks, and paint skips these.
            a.setRealizedTextBox(t);
        }

        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.get(i);
            // Marks drawn as ticks take up label space and push the title out.
            if (m.textAsTicks && m.isInRange() && m.hasVisibleText())
                extent = Math.max(extent, placeBox(m, getExactCoor(m.value), labelDistance, align));
        }

        // A left axis title turns 90 degrees and a right one 270.
        title.setDefaultFontAngle((orientation == 6) ? 90 : (orientation == 4) ? 270 : 0);
        if (!title.isEmpty())
            placeBox(title, length / 2.0, extent + labelGap, align);
    }

    //
    // Place a text box with its alignment point at the given distance along and away from the
    // axis, and add it to the bounds. Returns how far the box reaches away from the axis.
    //
    private int placeBox(TextBoxImpl2 t, double along, int distance, int alignment)
    {
        t.setOrigin((int)Math.round(toX(along, distance)), (int)Math.round(toY(along, distance)),
            alignment);
        int left = t.getLeftX();
        int top = t.getTopY();
        bounds.add(left, top, left + t.getWidth(), top + t.getHeight());
        // Labels on a vertical axis stack sideways, so their width is what reaches out.
        return distance + (isVertical() ? t.getWidth() : t.getHeight());
    }

    // Add a rectangle given in distances along and away from the axis
    private void addToBounds(double along1, double out1, double along2, double out2)
    {
        bounds.add((int)Math.round(toX(along1, out1)), (int)Math.round(toY(along1, out1)),
            (int)Math.round(toX(along2, out2)), (int)Math.round(toY(along2, out2)));
    }

    //
    // The offset from the origin of the point at a distance along the axis and away from the
    // plot side.
    //
    private double toX(double along, double out)
    {
        // A left axis (6) has its labels on the left, so out is -x.
        return (orientation == 6) ? -out : (orientation == 4) ? out : along;
    }

    private double toY(double along, double out)
    {
        // Screen y grows downward, so a vertical axis runs up (-along), and a top axis reaches up.
        return isVertical() ? -along : (orientation == 2) ? -out : out;
    }

    // The labels hang from their alignment point on the side away from the plot.
    private int getLabelAlignment()
    {
        return ((orientation == 2) || (orientation == 4) || (orientation == 6)) ? orientation : 8;
    }

    Bounds getBounds()
    {
        // Layout is lazy, and layout() drops bounds to force it.
        if (bounds == null)
            syncLayout();
        return bounds;
    }

    //
    // Coordinates
    //

    //
    // The distance in pixels from the origin along the axis of a value
    //
    double getExactCoor(double v)
    {
        // Equal ends give 0 rather than a division by 0. For example, 0 to 120 over 400 px puts 30
        // at 100 px. On a log scale from 10^0 to 10^3, 100 sits at 266.7 px.
        return (upper == lower) ? 0 : (toScale(v) - lower) / (upper - lower) * length;
    }

    int getCoor(double v)
    {
        return (int)Math.round(getExactCoor(v));
    }

    //
    // The value at a distance from the origin along the axis
    //
    double getValue(double coor)
    {
        // A zero length gives the lower end.
        return toValue((length == 0) ? lower : lower + coor / length * (upper - lower));
    }

    int getOriginX()
    {
        return originX;
    }

    int getOriginY()
    {
        return originY;
    }

    void setRefPos(int x, int y)
    {
        originX = x;
        originY = y;
    }

    boolean isVertical()
    {
        return (orientation == 4) || (orientation == 6);
    }

    int getOrientation()
    {
        return orientation;
    }

    /**
     * Sets the side of the axis that the plot is on, which puts the labels on the other side:
     * 8 for a bottom axis, 2 for a top axis, 6 for a left axis and 4 for a right axis.
     */
    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    int getLength()
    {
        return length;
    }

    /**
     * Sets the length of the axis in pixels.
     */
    public void setLength(int length)
    {
        this.length = length;
    }

    int getWidth()
    {
        return width;
    }

    /**
     * Sets the width of the band that the axis draws on its plot side, such as a color bar.
     */
    public void setWidth(int width)
    {
        this.width = width;
    }

    //
    // Ticks and labels
    //

    int getTickSpacing()
    {
        return tickSpacing;
    }

    int getMinorTickSpacing()
    {
        return minorTickSpacing;
    }

    /**
     * Sets the smallest distance in pixels between labelled ticks, with no minor ticks.
     */
    public void setTickDensity(int majorTickSpacing)
    {
        setTickDensity(majorTickSpacing, -1);
    }

    /**
     * Sets the smallest distances in pixels between labelled ticks and between minor ticks. A
     * minor spacing of 0 or less means no minor ticks.
     */
    public void setTickDensity(int majorTickSpacing, int minorTickSpacing)
    {
        tickSpacing = majorTickSpacing;
        this.minorTickSpacing = minorTickSpacing;
    }

    /**
     * Sets the tick lengths in pixels. Positive lengths point toward the plot, negative ones
     * away from it.
     */
    public void setTickLength(int majorTickLen, int minorTickLen)
    {
        this.majorTickLen = majorTickLen;
        this.minorTickLen = minorTickLen;
    }

    //
    // The tick values in ascending order, and whether each one is a minor tick
    //
    Object[] getExactTickCoors()
    {
        double[] values = new double[ticks.size()];
        boolean[] isMinor = new boolean[ticks.size()];
        for (int i = 0; i < values.length; ++i)
        {
            AxisLabel a = (AxisLabel)ticks.get(i);
            values[i] = a.getValue();
            isMinor[i] = a.is(AxisLabel.MinorTick);
        }
        return new Object[]{values, isMinor};
    }

    /**
     * Get the style of the axis labels.
     */
    public TextBox getLabelStyle()
    {
        return labelStyle;
    }

    /**
     * Sets the label text, with {value} standing for the tick value, e.g. "{value|2}" or for
     * dates "{value|mmm dd}". Null restores the default, which suits the scale.
     */
    public void setLabelFormat(String formatString)
    {
        labelFormat = formatString;
    }

    //
    // The label text of a value
    //
    String formatLabel(double v)
    {
        if (v == Chart.NoValue)
            return null;
        CDParser p = new CDParser((labelFormat != null) ? labelFormat : defaultLabelFormat, 0);
        String attr;
        while ((attr = p.getNextAttr()) != null)
        {
            if (attr.equals("value"))
                p.replaceAttr(formatter.format(p.getFormatString(), v));
        }
        return p.getResult(formatter);
    }

    /**
     * Sets the distance in pixels between the axis (or its outward ticks) and the labels.
     */
    public void setLabelGap(int gap)
    {
        labelGap = gap;
    }

    /**
     * Sets whether the axis is the scale of a color bar, which draws no axis line.
     */
    public void setColorAxisMode(boolean b)
    {
        colorAxisMode = b;
    }

    /**
     * Shows or hides the axis.
     */
    public void setVisible(boolean b)
    {
        visibility = b ? 1 : 0;
    }

    /**
     * Sets the axis title.
     *
     * @return The title, for setting its style
     */
    public TextBox setTitle(String text)
    {
        title.setText(text);
        return title;
    }

    //
    // Marks
    //

    /**
     * Add a mark: a line across the plot at the value, with a text label.
     *
     * @param value The value to mark
     * @param lineColor The color of the line, text and tick
     * @param text The text of the mark
     *
     * @return The Mark object
     */
    public Mark addMark(double value, int lineColor, String text)
    {
        Mark ret = new Mark(drawarea, this);
        ret.setValue(value);
        ret.setMarkColor(lineColor);
        ret.setText(text);
        marks.add(ret);
        return ret;
    }

    Mark getMark(int i)
    {
        return (i < marks.size()) ? (Mark)marks.get(i) : null;
    }

    //
    // Draw the lines of the in-range marks that are (onTop) or are not on top of the data,
    // across the given plot area, and the texts that are not drawn as tick labels.
    //
    void paintMarks(boolean onTop, int left, int top, int plotWidth, int plotHeight)
    {
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.get(i);
            if ((m.onTop != onTop) || !m.isInRange())
                continue;

            double c = getExactCoor(m.value);
            int lineX = (int)Math.round(originX + c);
            // Only one of lineX and lineY is used, depending on the orientation. A vertical axis
            // runs up from the origin.
            int lineY = (int)Math.round(originY - c);
            if (m.hasVisibleLine())
            {
                if (isVertical())
                    drawarea.line(left, lineY, left + plotWidth, lineY, m.lineColor, m.lineWidth);
                else
                    drawarea.line(lineX, top, lineX, top + plotHeight, m.lineColor, m.lineWidth);
            }

            if (m.textAsTicks || !m.hasVisibleText())
                continue;

            // The alignment picks where on the line the text goes, and which of its corners
            // or sides touches that point.
            int align = m.getAlignment();
            // An alignment of 1 to 9 splits into a column (0 left) and a row (0 at the plot
            // bottom).
            int col = (align - 1) % 3;
            int row = (align - 1) / 3;
            if (isVertical())
                m.setOrigin((col == 0) ? left : (col == 1) ? left + plotWidth / 2 : left + plotWidth,
                    lineY, align);
            else
                m.setOrigin(lineX, (row == 0) ? top + plotHeight : (row == 1) ? top + plotHeight / 2 :
                    top, align);
            // The origin was set in absolute pixels, so no offset is added. Tick labels are placed
            // relative to the origin instead.
            m.paint(drawarea, 0, 0);
        }
    }

    //
    // Painting
    //

    //
    // Draw the axis line, ticks, labels, the tick-style marks and the title.
    //
    void paint()
    {
        // Only an explicit hide skips drawing; the unset value -1 draws.
        if (visibility == 0)
            return;
        if (bounds == null)
            syncLayout();

        if (!colorAxisMode)
            drawarea.line(originX, originY, originX + toX(length, 0), originY + toY(length, 0),
                lineColor, 1);

        for (int i = 0; i < ticks.size(); ++i)
        {
            AxisLabel a = (AxisLabel)ticks.get(i);
            double c = getExactCoor(a.getValue());
            // A tick flagged NoTick may still carry a label.
            if (!a.is(AxisLabel.NoTick))
                drawTick(c, a.is(AxisLabel.MinorTick) ? minorTickLen : majorTickLen, lineColor);
            if (a.getRealizedTextBox() != null)
                a.getRealizedTextBox().paint(drawarea, originX, originY);
        }

        int align = getLabelAlignment();
        for (int i = 0; i < marks.size(); ++i)
        {
            Mark m = (Mark)marks.get(i);
            // Marks not drawn as ticks are drawn by paintMarks.
            if (!m.textAsTicks || !m.isInRange())
                continue;

            double c = getExactCoor(m.value);
            drawTick(c, majorTickLen, m.tickColor);
            if (m.hasVisibleText())
            {
                m.setOrigin(originX + (int)Math.round(toX(c, labelDistance)),
                    originY + (int)Math.round(toY(c, labelDistance)), align);
                m.paint(drawarea, align);
            }
        }

        title.paint(drawarea, originX, originY);
    }

    private void drawTick(double along, int len, int color)
    {
        // Whole pixels keep the tick sharp.
        along = Math.round(along);
        // A positive len points at the plot, because -len is the out distance.
        if (len != 0)
            drawarea.line(originX + toX(along, 0), originY + toY(along, 0),
                originX + toX(along, -len), originY + toY(along, -len), color, 1);
    }
}
