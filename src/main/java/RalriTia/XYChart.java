package RalriTia;

import java.util.Vector;

/**
 * A chart with a rectangular plot area, an x axis, a y axis on the left and a second y axis on
 * the right, and layers that draw data on the plot area.
 */
public class XYChart extends BaseChart
{
    private Axis xAxis;
    private Axis yAxis;
    private Axis yAxis2;

    // The layers in the order they were added, which is the order they are painted in
    private Vector layers = new Vector();

    //
    // The plot area: the values at the ends of the axes lie on its edges.
    //
    int plotAreaLeft = 0;
    int plotAreaTop = 0;
    int plotAreaWidth = 0;
    int plotAreaHeight = 0;
    private int plotAreaBgColor = 0xff000000;
    private int plotAreaAltBgColor = -1;
    private int plotAreaEdgeColor = 0xff000000;
    private int hGridColor = 0xc0c0c0;
    private int vGridColor = 0xff000000;

    /**
     * Create an XYChart object.
     *
     * @param width The width of the chart in pixels
     * @param height The height of the chart in pixels
     * @param bgColor The background color of the chart
     * @param edgeColor The edge color of the chart
     * @param raisedEffect The 3D border width of the chart
     */
    public XYChart(int width, int height, int bgColor, int edgeColor, int raisedEffect)
    {
        setSize(width, height);
        setBackground(bgColor, edgeColor, raisedEffect);

        xAxis = new Axis(this, drawarea, formatter);
        yAxis = new Axis(this, drawarea, formatter);
        yAxis.setOrientation(6);
        yAxis2 = new Axis(this, drawarea, formatter);
        yAxis2.setOrientation(4);
    }

    /**
     * Create an XYChart object with no raised effect.
     */
    public XYChart(int width, int height, int bgColor, int edgeColor)
    {
        this(width, height, bgColor, edgeColor, 0);
    }

    /**
     * Create an XYChart object with no raised effect and no border.
     */
    public XYChart(int width, int height, int bgColor)
    {
        this(width, height, bgColor, 0xff000000, 0);
    }

    /**
     * Create an XYChart object with the default background, no raised effect and no border.
     */
    public XYChart(int width, int height)
    {
        this(width, height, 0xffff0000, 0xff000000, 0);
    }

    /**
     * Set the position, size and colors of the plot area.
     *
     * @param x The x coordinate of the left edge of the plot area
     * @param y The y coordinate of the top edge of the plot area
     * @param width The width of the plot area in pixels
     * @param height The height of the plot area in pixels
     * @param bgColor The background color
     * @param altBgColor The color of every second band between the y axis labels, or -1 for
     * the background color
     * @param edgeColor The border color
     * @param hGridColor The color of the horizontal grid lines at the y axis labels
     * @param vGridColor The color of the vertical grid lines at the x axis labels
     */
    public void setPlotArea(int x, int y, int width, int height, int bgColor, int altBgColor,
        int edgeColor, int hGridColor, int vGridColor)
    {
        plotAreaLeft = x;
        plotAreaTop = y;
        plotAreaWidth = width;
        plotAreaHeight = height;
        plotAreaBgColor = bgColor;
        plotAreaAltBgColor = altBgColor;
        plotAreaEdgeColor = edgeColor;
        this.hGridColor = hGridColor;
        this.vGridColor = vGridColor;
    }

    /**
     * Set the position and size of the plot area, with a transparent background and border,
     * light grey horizontal grid lines and no vertical grid lines.
     */
    public void setPlotArea(int x, int y, int width, int height)
    {
        setPlotArea(x, y, width, height, 0xff000000, -1, 0xff000000, 0xc0c0c0, 0xff000000);
    }

    /**
     * The x axis, at the bottom of the plot area.
     */
    public Axis xAxis()
    {
        return xAxis;
    }

    /**
     * The primary y axis, at the left of the plot area.
     */
    public Axis yAxis()
    {
        return yAxis;
    }

    /**
     * The second y axis, at the right of the plot area. It is shown when a data set uses it
     * or when it is set visible.
     */
    public Axis yAxis2()
    {
        return yAxis2;
    }

    /**
     * Add a spline layer with one data set.
     *
     * @param data The data values
     * @param color The color of the data set, or -1 for an automatic color
     * @param name The name of the data set
     *
     * @return The SplineLayer object
     */
    public SplineLayer addSplineLayer(double[] data, int color, String name)
    {
        SplineLayer ret = new SplineLayer();
        // Every add method attaches the layer with addLayer before giving it data, so the layer is
        // already initialised when its data sets are added.
        addLayer(ret);
        ret.addDataSet(data, color, name);
        return ret;
    }

    /**
     * Add a trend layer with one data set at x = 0, 1, 2 ...
     */
    public TrendLayer addTrendLayer(double[] data, int color, String name)
    {
        return addTrendLayer(null, data, color, name);
    }

    /**
     * Add a trend layer with one data set at the given x values (null for 0, 1, 2 ...).
     */
    public TrendLayer addTrendLayer(double[] xData, double[] yData, int color, String name)
    {
        TrendLayer ret = new TrendLayer();
        addLayer(ret);
        // null here means the data lies at x = 0, 1, 2 ...
        ret.setXData(xData);
        ret.addDataSet(yData, color, name);
        return ret;
    }

    /**
     * Add a layer that fills between two lines: color12 where line1 is above line2, color21
     * where it is below (-1 for color12).
     */
    public InterLineLayer addInterLineLayer(LineObj line1, LineObj line2, int color12, int color21)
    {
        return (InterLineLayer)addLayer(new InterLineLayer(line1, line2, color12, color21));
    }

    /**
     * Add a contour layer: z on the grid of the x and y values (one row of x values per y
     * value), or one z value for each (x, y) point of scattered data.
     */
    public ContourLayer addContourLayer(double[] xData, double[] yData, double[] zData)
    {
        ContourLayer ret = (ContourLayer)addLayer(new ContourLayer());
        // The y values become the layer's only data set, with an automatic color (-1) and no name.
        ret.addDataSet(yData, -1, null);
        ret.setXData(xData);
        ret.setZData(zData);
        return ret;
    }

    /**
     * Add a box-whisker layer: a box from boxTop to boxBottom, a whisker from maxData to minData
     * and marks at maxData, minData and medData at each x position.
     *
     * @param fillColor The box color, or -1 for an automatic color
     * @param whiskerColor The color of the whiskers and marks, or -1 for half the box color
     * @param edgeColor The box edge color
     *
     * @return The BoxWhiskerLayer object
     */
    public BoxWhiskerLayer addBoxWhiskerLayer(double[] boxTop, double[] boxBottom, double[] maxData,
        double[] minData, double[] medData, int fillColor, int whiskerColor, int edgeColor)
    {
        BoxWhiskerLayer ret = (BoxWhiskerLayer)addLayer(new BoxWhiskerLayer());
        // Data set indexes 0 to 4 are box top, box bottom, max, min and median, in that order.
        // Only the box set takes the fill and edge colors.
        ret.addDataSet(boxTop, fillColor, null).setDataColor(fillColor, edgeColor);
        ret.addDataSet(boxBottom, whiskerColor, null);
        ret.addDataSet(maxData, whiskerColor, null);
        ret.addDataSet(minData, whiskerColor, null);
        ret.addDataSet(medData, whiskerColor, null);
        return ret;
    }

    /**
     * Add a vector layer: an arrow from each (x, y) with the given length and direction (degrees
     * clockwise from 12 o'clock).
     *
     * @param lengthUnit 0 for lengths in pixels, 1 in x axis units, 2 in y axis units, 3 for end
     * points (lengths as x and directions as y values)
     *
     * @return The VectorLayer object
     */
    public VectorLayer addVectorLayer(double[] x, double[] y, double[] lengths, double[] directions,
        int lengthUnit, int color, String name)
    {
        VectorLayer ret = (VectorLayer)addLayer(new VectorLayer());
        ret.setXData(x);
        ret.addDataSet(y, color, name);
        ret.setVector(lengths, directions, lengthUnit);
        return ret;
    }

    //
    // Attach a new layer to the chart. Layers are painted in the order they are added.
    //
    Layer addLayer(Layer layer)
    {
        // The index passed to init is the layer's position in layers, since the add follows. Both
        // steps must stay in this order.
        layer.init(layers.size(), this, drawarea, formatter);
        layers.add(layer);
        return layer;
    }

    private Layer getLayer(int i)
    {
        return (Layer)layers.get(i);
    }

    //
    // The chart x coordinate of a value on the x axis
    //
    double getExactXCoor(double v)
    {
        // Chart x grows with the axis coordinate. For example, origin 60 and axis coordinate 100
        // give 160.
        return xAxis.getOriginX() + xAxis.getExactCoor(v);
    }

    //
    // The chart y coordinate of a value on a y axis (the primary one if null)
    //
    double getExactYCoor(double v, Axis yAxis)
    {
        // The parameter hides the field, so the primary axis is read through this.yAxis.
        Axis a = (yAxis == null) ? this.yAxis : yAxis;
        // Chart y grows downwards, so the axis coordinate is subtracted. For example, origin 300
        // and coordinate 50 give 250.
        return a.getOriginY() - a.getExactCoor(v);
    }

    /**
     * Create a color that is one color where the values on an axis are below a threshold and
     * another where they are above.
     *
     * @param axis The axis
     * @param threshold The value on the axis that divides the two zones
     * @param belowColor The color where the values are below the threshold
     * @param aboveColor The color where the values are above the threshold
     *
     * @return The dynamic color
     */
    public int zoneColor(Axis axis, double threshold, int belowColor, int aboveColor)
    {
        return drawarea.dynamicColor(new ZoneColor(axis, threshold, belowColor, aboveColor));
    }

    //
    // The color of zoneColor; SVG output draws it with an SVGXYZoneBrush.
    //
    class ZoneColor extends ColorBrush
    {
        private Axis axis;
        private double threshold;
        private int belowColor;
        private int aboveColor;

        ZoneColor(Axis axis, double threshold, int belowColor, int aboveColor)
        {
            this.axis = axis;
            this.threshold = threshold;
            this.belowColor = belowColor;
            this.aboveColor = aboveColor;
        }

        int getColor(int x, int y)
        {
            // The zones meet on the pixel edge at or before the threshold's coordinate.
            boolean vertical = axis.isVertical();
            // An axis whose direction differs from the primary y axis is mapped through the x
            // axis. Any other axis uses its own y mapping. For example, a coordinate of 120.7
            // splits at 120.
            int split = (int)Math.floor((vertical ^ yAxis.isVertical()) ? getExactXCoor(threshold) :
                getExactYCoor(threshold, axis));
            // Before it lie the higher values of a vertical axis and the lower ones of a horizontal
            // axis, unless the axis is reversed.
            boolean above = (((vertical ? y : x) < split) == (vertical ^ axis.isReversed()));
            return drawarea.getARGBColor(above ? aboveColor : belowColor, x, y);
        }

        SVGBrush svgBrush()
        {
            // The brush clips its first color to the values above the threshold.
            return new SVGXYZoneBrush(XYChart.this, null, axis, threshold, aboveColor, belowColor);
        }
    }

    //
    // Let the layers fill in their automatic colors and add their legend entries.
    //
    void onLayoutLegend()
    {
        for (int i = 0; i < layers.size(); ++i)
        {
            getLayer(i).countItems();
            getLayer(i).layoutLegend();
        }
    }

    //
    // Place the axes on the plot area, scale them to the data of the layers, then lay out
    // the layers.
    //
    void onLayoutChart()
    {
        // All three axes start on the bottom edge. The second y axis sits on the right edge.
        int bottom = plotAreaTop + plotAreaHeight;
        xAxis.setRefPos(plotAreaLeft, bottom);
        xAxis.setLength(plotAreaWidth);
        yAxis.setRefPos(plotAreaLeft, bottom);
        yAxis.setLength(plotAreaHeight);
        yAxis2.setRefPos(plotAreaLeft + plotAreaWidth, bottom);
        yAxis2.setLength(plotAreaHeight);

        // min and max each reduce one range per axis, in the order x, y, y2.
        MinMax[] min = {new MinMax(false, xAxis), new MinMax(false, yAxis), new MinMax(false, yAxis2)};
        MinMax[] max = {new MinMax(true, xAxis), new MinMax(true, yAxis), new MinMax(true, yAxis2)};
        // NoValue means nothing has been seen yet. With no layers, all ranges reach layout as
        // NoValue.
        double[] xRange = {Chart.NoValue, Chart.NoValue};
        double[] yRange = {Chart.NoValue, Chart.NoValue};
        double[] y2Range = {Chart.NoValue, Chart.NoValue};
        for (int i = 0; i < layers.size(); ++i)
        {
            Layer l = getLayer(i);
            xRange[0] = min[0].reduce(new double[]{l.getReducedX(min[0])}, xRange[0]);
            xRange[1] = max[0].reduce(new double[]{l.getReducedX(max[0])}, xRange[1]);
            yRange[0] = min[1].reduce(new double[]{l.getReducedY(yAxis, min[1])}, yRange[0]);
            yRange[1] = max[1].reduce(new double[]{l.getReducedY(yAxis, max[1])}, yRange[1]);
            y2Range[0] = min[2].reduce(new double[]{l.getReducedY(yAxis2, min[2])}, y2Range[0]);
            y2Range[1] = max[2].reduce(new double[]{l.getReducedY(yAxis2, max[2])}, y2Range[1]);
        }

        // An unused second y axis repeats the scale of the primary one.
        if (!isYAxis2Used())
            y2Range = yRange;

        // All axes are laid out before any is synced.
        xAxis.layout(xRange[0], xRange[1]);
        yAxis.layout(yRange[0], yRange[1]);
        yAxis2.layout(y2Range[0], y2Range[1]);
        xAxis.syncLayout();
        yAxis.syncLayout();
        yAxis2.syncLayout();

        // Layers are laid out last, after every axis is placed and scaled, because they map values
        // through the axes.
        for (int i = 0; i < layers.size(); ++i)
            getLayer(i).layoutChart();
    }

    /**
     * True when any data set of any layer refers to the second y axis itself. The same check
     * decides whether it is scaled on its own and whether it is painted.
     */
    private boolean isYAxis2Used()
    {
        for (int i = 0; i < layers.size(); ++i)
        {
            Layer l = getLayer(i);
            for (int j = 0; j < l.dataSets.size(); ++j)
            {
                if (l.getDataSet(j).yAxis == yAxis2)
                    return true;
            }
        }
        return false;
    }

    //
    // Paint the plot area and grid, the marks behind the data, the layers, the marks on top,
    // the plot area border, the axes, and what the layers draw over the axes.
    //
    void onPaint()
    {
        int left = plotAreaLeft;
        int top = plotAreaTop;
        int right = plotAreaLeft + plotAreaWidth;
        int bottom = plotAreaTop + plotAreaHeight;

        // The background fill comes first, so the bands, grid, marks and layers all paint over it.
        drawarea.rect(left, top, right, bottom, 0xff000000, plotAreaBgColor, 0);

        double[] yGrid = getGridCoors(yAxis);
        // Bands need grid lines to bound them. With no labelled ticks, only the plain background
        // shows.
        if ((plotAreaAltBgColor != -1) && (yGrid.length > 0))
        {
            // Every second band between the grid lines, counted from the bottom; the ends of
            // the axis close the first and the last band.
            double last = bottom;
            // For example, with bottom 300, top 100 and grid lines at 250, 200 and 150, bands
            // 200..250 and 100..150 are filled. The loop runs once past the last line so that top
            // closes the final band.
            for (int i = 0; i <= yGrid.length; ++i)
            {
                double next = (i < yGrid.length) ? yGrid[i] : top;
                // next < last skips empty bands or bands that would be drawn upside down.
                if ((i % 2 == 1) && (next < last))
                    drawarea.rect(left, (int)Math.round(next), right, (int)Math.round(last),
                        plotAreaAltBgColor, plotAreaAltBgColor, 0);
                last = next;
            }
        }
        // Grid lines are drawn after the bands so they stay visible on top of them.
        for (int i = 0; i < yGrid.length; ++i)
            drawarea.line(left, yGrid[i], right, yGrid[i], hGridColor, 1);
        double[] xGrid = getGridCoors(xAxis);
        for (int i = 0; i < xGrid.length; ++i)
            drawarea.line(xGrid[i], top, xGrid[i], bottom, vGridColor, 1);

        Axis[] axes = {xAxis, yAxis, yAxis2};
        for (int i = 0; i < axes.length; ++i)
            axes[i].paintMarks(false, left, top, plotAreaWidth, plotAreaHeight);
        for (int i = 0; i < layers.size(); ++i)
            getLayer(i).paint();
        for (int i = 0; i < axes.length; ++i)
            axes[i].paintMarks(true, left, top, plotAreaWidth, plotAreaHeight);

        // The border is drawn after the data, so it lies over anything touching the plot area
        // edges.
        drawarea.rect(left, top, right, bottom, plotAreaEdgeColor, 0xff000000, 0);

        xAxis.paint();
        yAxis.paint();
        if (isYAxis2Used() || (yAxis2.visibility == 1))
            yAxis2.paint();

        // postPaint is the only layer step that runs after the axes, so it is the step that can
        // draw over them.
        for (int i = 0; i < layers.size(); ++i)
            getLayer(i).postPaint();
    }

    //
    // The chart coordinates of the labelled ticks of an axis, ordered from the origin and
    // rounded to whole pixels, without the ones on the ends of the axis.
    //
    private double[] getGridCoors(Axis a)
    {
        // t holds two parallel arrays: the tick values and whether each tick is minor.
        Object[] t = a.getExactTickCoors();
        double[] values = (double[])t[0];
        boolean[] isMinor = (boolean[])t[1];
        double[] ret = new double[values.length];
        int count = 0;
        boolean reversed = a.isReversed();
        for (int i = 0; i < values.length; ++i)
        {
            // A reversed axis lists its ticks from the far end, so it is read backwards to keep
            // the order from the origin.
            double v = values[reversed ? values.length - 1 - i : i];
            double c = a.getExactCoor(v);
            // Ticks within half a pixel of either end are dropped, because the plot edge already
            // lies there. For example, with length 200, only 0.5 < c < 199.5 is kept.
            if (!isMinor[reversed ? values.length - 1 - i : i] && (c > 0.5) && (c < a.getLength() - 0.5))
                ret[count++] = Math.round((a == xAxis) ? getExactXCoor(v) : getExactYCoor(v, a));
        }
        // ret was sized for every tick, so it is cut down to the ones kept.
        double[] trimmed = new double[count];
        System.arraycopy(ret, 0, trimmed, 0, count);
        return trimmed;
    }

    //
    // The image map of the layers: an area for each data item of each data set that a layer
    // depends on, or for each data item of a layer that does not depend on its data sets.
    //
    String onGetHTMLImageMap(String url, String queryFormat, String extraAttr, int offsetX,
        int offsetY)
    {
        // "{disable}" gives null (no image map), unlike the "" returned when no layer makes an
        // area.
        if ((url != null) && url.equals("{disable}"))
            return null;

        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < layers.size(); ++i)
        {
            Layer l = getLayer(i);
            // With no url, urlJoin gives "", so the areas get no href.
            String urlFormat = util.urlJoin(url, util.combineQuery(queryFormat,
                l.getDefaultQueryString()));

            boolean hasDataSetAreas = false;
            for (int j = 0; j < l.dataSets.size(); ++j)
            {
                if (l.isDependOnDataSet(l.getDataSet(j).label))
                {
                    hasDataSetAreas = true;
                    addImageMapAreas(ret, l, j, urlFormat, extraAttr, offsetX, offsetY);
                }
            }
            // A layer that depends on none of its data sets still gets areas, indexed by item with
            // data set -1.
            if (!hasDataSetAreas)
                addImageMapAreas(ret, l, -1, urlFormat, extraAttr, offsetX, offsetY);
        }
        return ret.toString();
    }

    private void addImageMapAreas(StringBuffer ret, Layer l, int dataSet, String urlFormat,
        String extraAttr, int offsetX, int offsetY)
    {
        // A data set has areas up to its own length, the whole layer up to its longest one.
        int count = (dataSet < 0) ? l.dataSetSize : GeneralUtil.getLength(l.getDataSet(dataSet).values);
        for (int i = 0; i < count; ++i)
        {
            int[] coor = l.getImageMap(dataSet, i);
            // Items with no area, such as missing values, are skipped.
            if (coor == null)
                continue;

            // The texts of an area of the whole layer are those of its first data set. The query
            // text is URL-escaped (flag 2) and the extra attributes HTML-escaped (1).
            int textDataSet = Math.max(0, dataSet);
            // The value and the texts come from data set 0 when the whole layer is mapped.
            double v = l.getDataValue(textDataSet, i);
            util.makeHTMLImageMap(ret, coor, offsetX, offsetY,
                l.formatLabel(urlFormat, CDParser.EscapeURL, textDataSet, i, v),
                l.formatLabel(extraAttr, CDParser.EscapeHTML, textDataSet, i, v));
        }
    }
}
