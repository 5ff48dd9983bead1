package RalriTia;

/**
 * A layer that draws each data set as a line through its data points, with optional symbols
 * and data labels.
 */
public class LineLayer extends Layer
{
    // The color and width of line segments that bridge missing data. Transparent leaves the
    // gaps open; a width of -1 uses the data set's line width.
    private int gapColor = 0xff000000;
    private int gapWidth = -1;

    // The line of each data set, built by layoutChart
    private MultiLine[] lines = new MultiLine[0];

    /**
     * Creates a LineLayer object.
     */
    public LineLayer()
    {
    }

    /**
     * Sets how a line is joined across missing data values.
     *
     * @param gapColor The color of the joining segment, Transparent (the default) to leave the
     * gap open, or -65529 for the data set color.
     * @param gapWidth The line width of the joining segment, or -1 for the data set's line
     * width.
     */
    public void setGapColor(int gapColor, int gapWidth)
    {
        this.gapColor = gapColor;
        this.gapWidth = gapWidth;
    }

    //
    // Create the line object for a data set.
    //
    MultiLine createLineObj()
    {
        return new MultiLine();
    }

    //
    // Place the line on the plot area, shifted by the given offsets.
    //
    void layoutLineObj(int xOffset, int yOffset, MultiLine line)
    {
        line.layout(x + xOffset, y + yOffset, width, height);
    }

    //
    // Build the line of each data set from its valid points, relative to the plot area. A
    // missing x or y value marks the point before it as isolated.
    //
    void layoutChart()
    {
        super.layoutChart();

        // The array is rebuilt on each layout with one line per data set, so the paint loops index
        // data sets by line index.
        lines = new MultiLine[dataSets.size()];
        for (int j = 0; j < lines.length; ++j)
        {
            DataSet d = getDataSet(j);
            MultiLine line = createLineObj();
            for (int i = 0; i < GeneralUtil.getLength(d.values); ++i)
            {
                double xValue = getXValue(i);
                double yValue = d.values[i];
                if (!isValidPoint(d, i))
                {
                    // The segment from the marked point to the next valid one bridges the gap and
                    // uses the gap color and width. Several misses in a row set the same flag
                    // again. Misses before the first valid point have nothing to mark.
                    if (!line.coors.isEmpty())
                        ((XYPoint)line.coors.lastElement()).isolated = true;
                }
                else
                {
                    // Coordinates are kept relative to the plot area. layoutLineObj adds the plot
                    // area origin back together with the depth offsets.
                    line.coors.add(new XYPoint(getExactXCoor(xValue) - x,
                        getExactYCoor(yValue, d.yAxis) - y, false));
                }
            }

            // The line is shifted right by xDepth and up by yDepth.
            layoutLineObj(xDepth, -yDepth, line);
            lines[j] = line;
        }
    }

    //
    // Draw the lines, then the symbols over them, then the data labels.
    //
    void paint()
    {
        LayerPainter p = getPainter();
        for (int j = 0; j < lines.length; ++j)
        {
            DataSet d = getDataSet(j);
            // The gap color -65529 is the data set color.
            drawarea.setColorTable(d.color, -65529);
            lines[j].paint(p, d.color, d.lineWidth, gapColor, (gapWidth < 0) ? d.lineWidth : gapWidth);
        }

        // One extra pixel on the right and bottom keeps symbols on those edges of the plot area.
        // Labels are drawn after the clip is popped, so they are not clipped.
        int[] clipRect = p.pushClipRect(x, y, width + 1, height + 1);
        for (int j = 0; j < lines.length; ++j)
        {
            DataSet d = getDataSet(j);
            for (int i = 0; i < GeneralUtil.getLength(d.values); ++i)
            {
                if (isValidPoint(d, i))
                    d.symbol.paint(drawarea, getXCoor(getXValue(i)), getYCoor(d.values[i], d.yAxis),
                        d.color);
            }
        }
        p.popClipRect(clipRect);

        for (int j = 0; j < lines.length; ++j)
        {
            DataSet d = getDataSet(j);
            for (int i = 0; i < GeneralUtil.getLength(d.values); ++i)
            {
                TextBoxImpl format = getDataLabelStyle(j, i);
                if ((format == null) || !isValidPoint(d, i))
                    continue;

                // The label keeps clear of the symbol on the side it is aligned to.
                int gap = d.symbol.isEmpty() ? 2 : d.symbol.size / 2 + 2;
                int align = format.alignment;
                int labelX = getXCoor(getXValue(i));
                int labelY = getYCoor(d.values[i], d.yAxis);
                // Alignments up to 3 move the label up by the gap and 7 and above move it down; 4
                // moves it right and 6 left. Any other value leaves it on the point. A symbol of
                // size 10 gives a gap of 7.
                if (align <= 3)
                    labelY -= gap;
                else if (align >= 7)
                    labelY += gap;
                else if (align == 4)
                    labelX += gap;
                else if (align == 6)
                    labelX -= gap;
                drawTextLabel(j, i, d.values[i], format, labelX, labelY, align);
            }
        }
    }

    /**
     * Layout, symbols, labels and the image map all use this test. A point with no line vertex
     * therefore also has no symbol, label or map area.
     */
    private boolean isValidPoint(DataSet d, int i)
    {
        // A value with no place on its axis (0 or below on a log axis) has no finite coordinate.
        return (getXValue(i) != Chart.NoValue) && (d.values[i] != Chart.NoValue) &&
            Double.isFinite(getExactXCoor(getXValue(i))) &&
            Double.isFinite(getExactYCoor(d.values[i], d.yAxis));
    }

    //
    // The image map area of a data point: a square around it, at least 7 pixels wide.
    //
    int[] getImageMap(int dataSet, int dataItem)
    {
        DataSet d = getDataSet(dataSet);
        // There is no area for an unknown data set or for a point that is not drawn.
        if ((d == null) || !isValidPoint(d, dataItem))
            return null;

        // A symbol of size 12 gives half = 6, so the area runs from 6 pixels before the point to 6
        // pixels after it on each axis.
        int half = Math.max(3, d.symbol.size / 2);
        int xCoor = getXCoor(getXValue(dataItem));
        int yCoor = getYCoor(d.values[dataItem], d.yAxis);
        return new int[]{xCoor - half, yCoor - half, xCoor + half, yCoor + half};
    }

    //
    // The legend shows a line, with the symbol over it if the data set has one.
    //
    void addLegendKey(int dataSet)
    {
        DataSet d = getDataSet(dataSet);
        container.getLegend().addKey(getLegendZ(dataSet), new LayerLegend(this, dataSet), d.color,
            d.lineWidth, d.symbol.isEmpty() ? null : new LineIcon(d));
    }

    int onGetIcon(int dataSet)
    {
        return container.drawarea.registerShape(new LineIcon(getDataSet(dataSet)));
    }

    private class LineIcon extends LayerIcon
    {
        LineIcon(DataSet ds)
        {
            super(ds);
        }

        void paintAt(DrawArea d, int x, int y)
        {
            // The legend line is drawn first and the symbol over it.
            getLegend().drawIcon(d, x, y, ds.color, ds.lineWidth, null, null, 0xff000000);
            ds.symbol.paint(d, x, y, ds.color);
        }
    }
}
