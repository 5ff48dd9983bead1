package RalriTia;

import java.util.Vector;

/**
 * The base of the layers of an XYChart. A layer holds data sets that share the x values and
 * draws them on the plot area.
 */
public abstract class Layer
{
    //
    // The chart, its DrawArea and formatter, set by init
    //
    XYChart container;
    DrawArea drawarea;
    Formatter formatter;

    // The position of the layer in the chart, which orders its legend entries
    private int layerId;

    // The data sets (DataSet objects)
    Vector dataSets = new Vector();

    // The number of data items: the length of the longest data set
    int dataSetSize = 0;

    // The x values of the data items, or null to use the item index
    double[] xValues = null;

    // The plot area, set by layoutChart
    int x;
    int y;
    int width;
    int height;

    // The 3D depth of the layer; flat charts keep 0
    int xDepth = 0;
    int yDepth = 0;

    // Whether the x axis is vertical and the y axes horizontal
    boolean swapXY = false;

    // The line width of the layer, and of data sets that do not set their own
    int lineWidth = 1;

    // The 3D raised effect of boxes
    int raisedEffect = 0;

    // How the data sets are combined; 0 draws each one on its own
    int dataCombineMethod = 0;

    //
    // Attach the layer to a chart.
    //
    void init(int layerId, XYChart chart, DrawArea drawArea, Formatter formatter)
    {
        this.layerId = layerId;
        this.container = chart;
        this.drawarea = drawArea;
        this.formatter = formatter;
    }

    /**
     * Add a data set to the layer.
     *
     * @param data The data values (1.7E308 for a missing value)
     * @param color The color of the data set, or -1 for an automatic color
     * @param name The name of the data set, shown in the legend
     *
     * @return The DataSet object
     */
    public DataSet addDataSet(double[] data, int color, String name)
    {
        // The new data set's index is the list size before it is added, so it matches its position
        // in dataSets and its later getDataSet index.
        DataSet ret = new DataSet(this, dataSets.size());
        ret.setData(data);
        ret.setDataColor(color);
        ret.setDataName(name);
        dataSets.add(ret);
        // Recounted after every add, so dataSetSize always follows the longest data set added so
        // far.
        countItems();
        return ret;
    }

    /**
     * Set the x values of the data items. Without them the items are at x = 0, 1, 2 ...
     *
     * @param xData The x values
     */
    public void setXData(double[] xData)
    {
        // Passing null clears the x values, and the items go back to x = 0, 1, 2 ...
        xValues = filterData(xData);
    }

    //
    // The array stored for data given by the user: a copy with NaN replaced by 1.7E308.
    //
    double[] filterData(double[] data)
    {
        // The clone means the stored array is not the caller's array, so the caller's later edits
        // do not reach the layer.
        return (data == null) ? null : GeneralUtil.replaceNaN(data.clone(), Chart.NoValue);
    }

    //
    // Work out dataSetSize from the data sets.
    //
    void countItems()
    {
        // With no data sets the count stays 0, and the x range and index x values are then all
        // missing.
        dataSetSize = 0;
        for (int i = 0; i < dataSets.size(); ++i)
            dataSetSize = Math.max(dataSetSize, GeneralUtil.getLength(getDataSet(i).values));
    }

    /**
     * The data set of the given index, or null if there is none.
     */
    public DataSet getDataSet(int i)
    {
        // An out-of-range index gives null instead of throwing, and getDataValue and formatAttr
        // rely on that.
        return ((i >= 0) && (i < dataSets.size())) ? (DataSet)dataSets.get(i) : null;
    }

    double getDataValue(int dataSet, int dataItem)
    {
        DataSet d = getDataSet(dataSet);
        return GeneralUtil.getValue((d == null) ? null : d.values, dataItem, Chart.NoValue);
    }

    double getXValue(int i)
    {
        if (xValues != null)
            return GeneralUtil.getValue(xValues, i, Chart.NoValue);
        // Index x values exist only for real items: with dataSetSize 5, getXValue(4) is 4 and
        // getXValue(5) is 1.7E308.
        return ((i >= 0) && (i < dataSetSize)) ? i : Chart.NoValue;
    }

    double getMinX()
    {
        return getXRange(new MinMax(false));
    }

    double getMaxX()
    {
        return getXRange(new MinMax(true));
    }

    private double getXRange(MinMax m)
    {
        if (xValues != null)
            return m.reduce(xValues, Chart.NoValue);
        // Without x values the range is the item index range, so 5 items give 0 to 4. An empty
        // layer gives 1.7E308.
        return (dataSetSize > 0) ? m.reduce(new double[]{0, dataSetSize - 1}, Chart.NoValue) : Chart.NoValue;
    }

    //
    // The smallest or largest x value that the x axis must show (1.7E308 if none).
    //
    double getReducedX(MinMax minMaxX)
    {
        return getXRange(minMaxX);
    }

    //
    // The smallest or largest value of the data sets bound to the given y axis (1.7E308 if
    // none).
    //
    double getReducedY(Axis yAxis, MinMax minMaxY)
    {
        double ret = Chart.NoValue;
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet d = getDataSet(i);
            // A data set with a null yAxis is matched against the primary axis through
            // resolveYAxis, so it counts toward that axis.
            if (resolveYAxis(d.yAxis) == yAxis)
                ret = minMaxY.reduce(d.values, ret);
        }
        return ret;
    }

    //
    // The y axis of a data set: null means the chart's primary y axis.
    //
    Axis resolveYAxis(Axis a)
    {
        return (a == null) ? container.yAxis() : a;
    }

    double getExactXCoor(double v)
    {
        return container.getExactXCoor(v);
    }

    double getExactYCoor(double v, Axis yAxis)
    {
        return container.getExactYCoor(v, resolveYAxis(yAxis));
    }

    int getXCoor(double v)
    {
        // Rounded to the nearest pixel, so 12.5 becomes 13 and -12.5 becomes -12.
        return (int)Math.round(getExactXCoor(v));
    }

    int getYCoor(double v, Axis yAxis)
    {
        return (int)Math.round(getExactYCoor(v, yAxis));
    }

    //
    // Legend
    //

    //
    // Fill in the automatic colors and line widths and load the symbols, then add the legend
    // entries if the chart has a legend.
    //
    void layoutLegend()
    {
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet d = getDataSet(i);
            // Only -1 is replaced, so a color set on the data set is kept. This runs before the
            // legend keys are added, so the keys get the final color.
            if (d.color == -1)
                d.color = container.autoColor();
            // Any negative line width takes the layer's own width.
            if (d.lineWidth < 0)
                d.lineWidth = lineWidth;
            d.symbol.layoutLegend(drawarea);
        }

        // The colors and widths above are filled in even without a legend, because painting uses
        // them too.
        if (container.getLegend() != null)
            addLegendKeys();
    }

    //
    // Add a legend entry for each named data set; a named data set without data gets a dummy
    // entry.
    //
    void addLegendKeys()
    {
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet d = getDataSet(i);
            // Data sets without a name get no legend entry at all.
            if (GeneralUtil.isEmpty(d.label))
                continue;
            if (GeneralUtil.getLength(d.values) > 0)
                addLegendKey(i);
            else
                addDummyKey(i);
        }
    }

    void addLegendKey(int dataSet)
    {
        container.getLegend().addKey(getLegendZ(dataSet), new LayerLegend(this, dataSet),
            getDataSet(dataSet).color);
    }

    void addDummyKey(int dataSet)
    {
        // Integer.MAX_VALUE sorts the dummy key after every real key. Its null text means the
        // legend gives it no row.
        container.getLegend().addKey(Integer.MAX_VALUE, null, getDataSet(dataSet).color);
    }

    //
    // The order of the legend entry: by layer, then by data set.
    //
    int getLegendZ(int dataSet)
    {
        // Each layer has 0x10000 (65536) slots. Layer 2, data set 3 gives 2 * 65536 + 3 = 131075.
        // The order holds only while data set indexes stay below 65536 and layerId * 65536 fits in
        // an int.
        return layerId * 0x10000 + dataSet;
    }

    //
    // Register the legend icon of the data set with the DrawArea and return its id.
    //
    int onGetIcon(int dataSet)
    {
        return container.drawarea.registerShape(new BoxIcon(getDataSet(dataSet)));
    }

    /**
     * Get the legend icon of a data set as an inline image tag, for use in text.
     *
     * @param dataSetNo The index of the data set
     *
     * @return The image tag, or null if there is no such data set
     */
    public String getLegendIcon(int dataSetNo)
    {
        DataSet d = getDataSet(dataSetNo);
        if (d == null)
            return null;
        // The icon is registered only once per data set, and later calls return the same tag.
        if (d.iconCache == null)
            d.iconCache = "<*img=@@" + onGetIcon(dataSetNo) + "*>";
        return d.iconCache;
    }

    //
    // Layout and painting
    //

    //
    // Take the plot area from the chart. The axes are laid out before this is called.
    //
    void layoutChart()
    {
        // These are copies, so this must run again whenever the chart's plot area changes.
        x = container.plotAreaLeft;
        y = container.plotAreaTop;
        width = container.plotAreaWidth;
        height = container.plotAreaHeight;
    }

    abstract void paint();

    //
    // Painting after the axes; nothing by default.
    //
    void postPaint()
    {
    }

    //
    // Image map
    //

    //
    // The image map area of a data item, or null for none. A dataSet of -1 asks for the
    // areas of a layer that does not depend on its data sets.
    //
    abstract int[] getImageMap(int dataSet, int dataItem);

    //
    // Whether the layer draws the named data set as a data set of its own, so that its image
    // map areas are given per data set.
    //
    boolean isDependOnDataSet(String dataSetName)
    {
        for (int i = 0; i < dataSets.size(); ++i)
        {
            String label = getDataSet(i).label;
            // A null name matches only data sets without a label.
            if ((dataSetName == null) ? (label == null) : dataSetName.equals(label))
                return true;
        }
        return false;
    }

    String getDefaultQueryString()
    {
        return "x={x}&xLabel={xLabel}&dataSet={dataSet}&dataSetName={dataSetName}&value={value}";
    }

    //
    // Labels
    //

    String getDefaultDataLabel()
    {
        return "{value}";
    }

    //
    // Replace one {attribute} of a text with its value for the given data item.
    //
    void formatAttr(CDParser p, String attr, int dataSet, int dataItem, double v)
    {
        if (attr.equals("value"))
            p.replaceAttr(formatValue(p.getFormatString(), v));
        else if (attr.equals("x"))
            p.replaceAttr(formatValue(p.getFormatString(), getXValue(dataItem)));
        else if (attr.equals("xLabel"))
            p.replaceAttr(container.xAxis().formatLabel(getXValue(dataItem)));
        else if (attr.equals("dataSetName") || attr.equals("label"))
        {
            DataSet d = getDataSet(dataSet);
            p.replaceAttr((d == null) ? null : d.label);
        }
        else if (attr.equals("dataSet"))
            p.replaceAttr(formatter.format(p.getFormatString(), dataSet));
        else if (attr.equals("dataItem"))
            p.replaceAttr(formatter.format(p.getFormatString(), dataItem));
        else
            container.formatCustomAttr(p, formatter, dataSet, dataItem, attr);
    }

    // A missing value (1.7E308) formats as empty text.
    private String formatValue(String format, double v)
    {
        return (v == Chart.NoValue) ? null : formatter.format(format, v);
    }

    //
    // Format a text with {attribute} fields for a data item.
    //
    String formatLabel(String format, int parserFlags, int dataSet, int dataItem, double v)
    {
        CDParser p = new CDParser(format, parserFlags);
        String attr;
        while ((attr = p.getNextAttr()) != null)
            formatAttr(p, attr, dataSet, dataItem, v);
        return p.getResult(formatter);
    }

    //
    // The style of the data label of an item, or null when the data set shows no labels.
    // Labels are on once a label format or style is set on the data set.
    //
    TextBoxImpl getDataLabelStyle(int dataSet, int dataItem)
    {
        DataSet d = getDataSet(dataSet);
        return makeDataLabelStyle((d == null) ? null : d.valueLabelPrototype, getDefaultDataLabel());
    }

    //
    // A copy of a label prototype with its automatic settings filled in, or null when the
    // prototype is missing or its text color was never set (0xff000000, see DataSet). PolarLayer
    // shares it.
    //
    static TextBoxImpl makeDataLabelStyle(TextBoxImpl prototype, String defaultLabel)
    {
        // A text color of 0xff000000 on the prototype means the data set has no labels.
        if ((prototype == null) || (prototype.textColor == 0xff000000))
            return null;

        // The copy keeps the automatic settings below from being written into the data set's
        // prototype.
        TextBoxImpl ret = (TextBoxImpl)prototype.clone();
        if (GeneralUtil.isEmpty(ret.text))
            ret.text = defaultLabel;
        // 0xfffffffe is the automatic label color: the chart's text color.
        if (ret.textColor == 0xfffffffe)
            ret.textColor = -65534;
        // -1 puts the label above the item.
        if (ret.alignment == -1)
            ret.alignment = Chart.BottomCenter;
        return ret;
    }

    //
    // Draw the data label of an item with its box aligned to (x, y) by the alignment.
    //
    void drawTextLabel(int dataSet, int dataItem, double value, TextBoxImpl format, int x, int y,
        int alignment)
    {
        // The copy leaves the shared style untouched, because text, alignment and position differ
        // for each item.
        TextBoxImpl t = (TextBoxImpl)format.clone();
        t.text = formatLabel(format.text, 0, dataSet, dataItem, value);
        t.alignment = alignment;
        t.setPos(x, y);
        t.paint(drawarea, 0, 0);
    }

    LayerPainter getPainter()
    {
        return new LayerPainter(0, 0);
    }

    LayerPainter getPainter(int xDepth, int yDepth)
    {
        return new LayerPainter(xDepth, yDepth);
    }

    //
    // Draws for a layer on the chart's DrawArea.
    //
    class LayerPainter
    {
        // The 3D depth used for surfaces
        private int depthX;
        private int depthY;

        LayerPainter(int depthX, int depthY)
        {
            this.depthX = depthX;
            this.depthY = depthY;
        }

        //
        // Narrow the clip rectangle to the given rectangle and return the previous one.
        //
        int[] pushClipRect(int left, int top, int width, int height)
        {
            // The rectangle is left, top, right, bottom, with right and bottom inclusive: left 10
            // and width 100 give right 109. The result is the intersection with the current clip,
            // and the caller must give the returned array to popClipRect.
            int[] ret = drawarea.getClipRect();
            drawarea.setClipRect(Math.max(ret[0], left), Math.max(ret[1], top),
                Math.min(ret[2], left + width - 1), Math.min(ret[3], top + height - 1));
            return ret;
        }

        void popClipRect(int[] clipRect)
        {
            drawarea.setClipRect(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
        }

        void initLineTo()
        {
            drawarea.initLineTo();
        }

        void lineTo(double x1, double y1, double x2, double y2, int color, int lineWidth)
        {
            drawarea.lineTo(x1, y1, x2, y2, color, lineWidth);
        }

        void line(int x1, int y1, int x2, int y2, int color, int lineWidth)
        {
            drawarea.line(x1, y1, x2, y2, color, lineWidth);
        }

        //
        // A line extruded by the depth.
        //
        void surface(int x1, int y1, int x2, int y2, int edgeColor, int fillColor)
        {
            drawarea.surface(x1, y1, x2, y2, depthX, depthY, edgeColor, fillColor);
        }

        //
        // Fill between two lines in the rectangle, column by column: color12 where line1 is
        // above line2 and color21 where it is below, with the gap colors where either line
        // bridges a gap.
        //
        void vFill(LineObj line1, LineObj line2, int color12, int color21, int gapColor12,
            int gapColor21, int left, int top, int width, int height)
        {
            int[] clipRect = pushClipRect(left, top, width, height);
            // Indexed by column from left, with one entry per column of the rectangle.
            double[] y1 = new double[width];
            double[] y2 = new double[width];
            int runStart = -1;
            int runColor = 0;

            // Columns of one color are filled as one polygon. The pass at xCoor == width only
            // ends the last run.
            for (int xCoor = 0; xCoor <= width; ++xCoor)
            {
                // valid stays false on the extra pass at xCoor == width, so an open run is always
                // closed there.
                boolean valid = false;
                int c = 0;
                if (xCoor < width)
                {
                    y1[xCoor] = line1.getY(xCoor);
                    boolean isolated = line1.isIsolated;
                    y2[xCoor] = line2.getY(xCoor);
                    // A column uses the gap color if either line bridges a gap there.
                    isolated = isolated || line2.isIsolated;
                    valid = (y1[xCoor] != Chart.NoValue) && (y2[xCoor] != Chart.NoValue);
                    // When either value is 1.7E308 the color chosen here only matters as runColor
                    // after a run ends, and runStart is then -1.
                    if (y1[xCoor] <= y2[xCoor])
                        c = isolated ? gapColor12 : color12;
                    else
                        c = isolated ? gapColor21 : color21;
                }

                if ((runStart >= 0) && (!valid || (c != runColor)))
                {
                    fillRun(y1, y2, runStart, xCoor - 1, runColor, left, top);
                    // A new color starts on the last column of the old one, so no column is
                    // left unfilled where the lines cross.
                    runStart = valid ? xCoor - 1 : -1;
                    runColor = c;
                }
                else if ((runStart < 0) && valid)
                {
                    runStart = xCoor;
                    runColor = c;
                }
            }
            popClipRect(clipRect);
        }

        private void fillRun(double[] y1, double[] y2, int start, int end, int color, int left,
            int top)
        {
            // A run of a single column is not filled on its own. A color of 0xff000000 draws
            // nothing.
            if ((end <= start) || (color == 0xff000000))
                return;

            int n = end - start + 1;
            int[] xCoor = new int[2 * n];
            int[] yCoor = new int[2 * n];
            for (int i = 0; i < n; ++i)
            {
                // The polygon runs along line1 from left to right, then back along line2 from
                // right to left. With n = 3, points 0 to 2 lie on line1 and points 5 down to 3 lie
                // on line2.
                xCoor[i] = left + start + i;
                yCoor[i] = top + (int)Math.round(y1[start + i]);
                xCoor[2 * n - 1 - i] = left + start + i;
                yCoor[2 * n - 1 - i] = top + (int)Math.round(y2[start + i]);
            }
            drawarea.polygon(xCoor, yCoor, color, color);
        }
    }

    //
    // A legend icon of a data set, registered with DrawArea.registerShape.
    //
    abstract class LayerIcon extends Shape
    {
        DataSet ds;

        LayerIcon(DataSet ds)
        {
            this.ds = ds;
        }

        // The chart's legend, or a default one if the chart has none, so an icon in a text is
        // drawn the same way with or without a legend.
        LegendBox getLegend()
        {
            // A new LegendBox is made on each call when the chart has no legend.
            return (container.getLegend() != null) ? container.getLegend() : new LegendBox();
        }
    }

    //
    // The default icon: a box in the data set color.
    //
    private class BoxIcon extends LayerIcon
    {
        BoxIcon(DataSet ds)
        {
            super(ds);
        }

        void paintAt(DrawArea d, int x, int y)
        {
            // A line width of 0 with a null icon and symbol draws a filled box in the data set
            // color.
            getLegend().drawIcon(d, x, y, ds.color, 0, null, null, 0xff000000);
        }
    }
}
