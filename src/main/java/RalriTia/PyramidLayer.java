package RalriTia;

import java.util.Vector;

/// <summary>
/// Represents the data in a pyramid layer drawn inside the pyramid chart.
/// </summary>
public class PyramidLayer
{
    //
    // Parent chart
    //
    private PyramidChart container;
    //
    // The layer index within the chart
    //
    private int index;
    //
    // The data value for this layer
    //
    double datum;
    //
    // Label for this layer
    //
    String label;
    //
    // The pyramid surfaces for this layer
    //
    Vector surfaces;
    //
    // Top cover and bottom cover
    //
    ThreeDEngine.Surface3D topCover;
    /**
     * Either cover may be null, and render then skips it.
     */
    ThreeDEngine.Surface3D bottomCover;
    //
    // The number of segments for this layer
    //
    int noOfSegments;
    //
    // Layer layout attributes
    //
    private double layerGap;
    /**
     * Apart from fillColor, these start at unset markers. Colors and widths use -1, join line gaps
     * use -2147483647 and layerGap uses Chart.NoValue. While unset, the getters return the chart's
     * setting.
     */
    private int fillColor;
    private int edgeColor;
    private int edgeWidth;
    private int joinLineColor;
    private int joinLineWidth;
    private int joinLinePyramidGap;
    private int joinLinePyramidMargin;
    private int joinLineTextGap;
    //
    // Label styles
    //
    TextBoxTemplate centerLabelStyle;
    TextBoxTemplate leftLabelStyle;
    TextBoxTemplate rightLabelStyle;

    /// <summary>
    /// Creates a layer of the pyramid chart. (Constructor for internal use only,
    /// do not call directly.)
    /// </summary>
    PyramidLayer(PyramidChart c, int i, double datum, String label)
    {
        container = c;
        index = i;
        surfaces = new Vector();
        this.datum = datum;
        this.label = label;

        // Clear the layer properties to default (to be overriden later)
        layerGap = Chart.NoValue;
        // The default fill color differs for each layer because the index is added.
        fillColor = -65528 + i;
        edgeColor = -1;
        edgeWidth = -1;
        joinLineColor = -1;
        joinLineWidth = -1;
        // Gaps use -2147483647 as the unset marker, so small negative gaps can still be set. The
        // getters treat any value at or below -9999 as unset.
        joinLinePyramidGap = -2147483647;
        joinLinePyramidMargin = -2147483647;
        joinLineTextGap = -2147483647;
        topCover = bottomCover = null;
        noOfSegments = 1;

        // Label templates are expanded through the chart for this layer's index.
        TextFilter labelFormatter = new TextFilter()
        {
            public String filter(String text, Object cookie)
            { return formatLabel(text, cookie); }
        };

        // Each style is built on the chart's matching style and shares this layer's formatter.
        centerLabelStyle = new TextBoxTemplate(c.drawarea, c.centerLabelStyle, labelFormatter,
            null);
        leftLabelStyle = new TextBoxTemplate(c.drawarea, c.leftLabelStyle, labelFormatter,
            null);
        rightLabelStyle = new TextBoxTemplate(c.drawarea, c.rightLabelStyle, labelFormatter,
            null);
    }

    /// <summary>
    /// Clean up resources.
    /// </summary>
    void cleanUp()
    {
        centerLabelStyle.detach();
        leftLabelStyle.detach();
        rightLabelStyle.detach();
    }

    /// <summary>
    /// render the block onto the image.
    /// </summary>
    /// <param name="e3d">The ThreeDEngine object that holds the pyramid surfaces.</param>
    /// <param name="g">The drawarea to render onto.</param>
    /// <param name="topDown">Whether the segments are rendered from top to bottom.</param>
    /// <param name="hiddenSide">Whether to render front facing or back facing surfaces.</param>
    void render(ThreeDEngine e3d, DrawArea g, boolean topDown, boolean hiddenSide)
    {
        //
        // Set the fill colors
        //
        g.setColorTable(getFillColor(), -65529);

        //
        // Get the edge color and edge width
        //
        int lineColor = g.getARGBColor(getEdgeColor());
        int lineWidth = getEdgeWidth();
        // Borders are drawn only with a positive width and a color other than 0xff000000 after
        // ARGB conversion. Otherwise no tracer is created and t stays null, and every use of t is
        // guarded by hasEdge.
        boolean hasEdge = (lineWidth > 0) && (lineColor != 0xff000000);
        boolean needReverse = (lineWidth == 2);
        CurveTracer t = hasEdge ? new CurveTracer() : null;

        //
        // Top cover and bottom cover
        //
        ThreeDEngine.Surface3D cover = topDown ? bottomCover : topCover;
        // Drawing top-down paints the bottom cover before the segments and the top cover after
        // them. Bottom-up swaps the two covers, so later surfaces paint over earlier ones.
        if ((cover != null) && isSelectedSide(cover, hiddenSide))
        {
            cover.paint(e3d, g);
            if (hasEdge)
            {
                // Reset so that edges from an earlier cover or segment are not drawn again.
                t.reset();
                cover.collectEdge(t, e3d);
                t.render(g, 0, 0, lineColor, lineWidth, 0, false, needReverse);
            }
        }

        //
        // Each segment in the layer
        //
        for (int i = 0; i < noOfSegments; ++i)
        {
            //
            // Get the start and end surface indexes for the segment
            //
            int adjustedI = topDown ? i : (noOfSegments - i - 1);
            // Surfaces are split evenly among segments by integer division, so every surface falls
            // in exactly one segment. For example, 10 surfaces in 3 segments give [0,3), [3,6) and
            // [6,10).
            int firstJ = adjustedI * surfaces.size() / noOfSegments;
            int endJ = (adjustedI + 1) * surfaces.size() / noOfSegments;

            //
            // Draw all surfaces in the segment
            //
            for (int j = firstJ; j < endJ; ++j)
            {
                cover = (ThreeDEngine.Surface3D)surfaces.get(j);
                // A surface that is neither front- nor back-facing is drawn in neither pass.
                if (isSelectedSide(cover, hiddenSide))
                    cover.paint(e3d, g);
            }

            //
            // Draw the borders of the segment after all its surfaces are painted.
            //
            if (hasEdge)
            {
                // Only the selected surfaces of this segment contribute edges, and they are traced
                // after all its fills.
                t.reset();
                for (int j = firstJ; j < endJ; ++j)
                {
                    cover = (ThreeDEngine.Surface3D)surfaces.get(j);
                    if (isSelectedSide(cover, hiddenSide))
                        cover.collectEdge(t, e3d);
                }
                t.render(g, 0, 0, lineColor, lineWidth, 0, false, needReverse);
            }
        }

        //
        // Top cover and bottom cover
        //
        cover = topDown ? topCover : bottomCover;
        if ((cover != null) && isSelectedSide(cover, hiddenSide))
        {
            cover.paint(e3d, g);
            if (hasEdge)
            {
                t.reset();
                cover.collectEdge(t, e3d);
                t.render(g, 0, 0, lineColor, lineWidth, 0, false, needReverse);
            }
        }
    }

    /// <summary>
    /// Check if a surface is within the selected front/back facing side.
    /// </summary>
    /// <param name="s">The surface.</param>
    /// <param name="hiddenSide">Whether to render front facing or back facing surfaces.</param>
    private boolean isSelectedSide(ThreeDEngine.Surface3D s, boolean hiddenSide)
    { return ((!hiddenSide && s.isFrontFacing()) || (hiddenSide && s.isBackFacing())); }

    /// <summary>
    /// Sets the center label template, font, font size and font color. Arguments that are
    /// "{skip}", null, negative or -1 leave the corresponding setting unchanged.
    /// </summary>
    public TextBox setCenterLabel(String template, String font, double fontSize, int fontColor)
    {
        // "{skip}", which the no-argument overload passes, keeps the template. A null template is
        // passed on to setText.
        if (!"{skip}".equals(template))
            centerLabelStyle.setText(template);
        if (null != font && !"{skip}".equals(font))
            centerLabelStyle.setFontStyle(font);
        // Negative sizes and Chart.NoValue keep the current size. The shorter overloads pass -1
        // for the values they omit.
        if (fontSize >= 0 && Chart.NoValue != fontSize)
            centerLabelStyle.setFontSize(fontSize);
        if (-1 != fontColor)
            centerLabelStyle.setFontColor(fontColor);
        return centerLabelStyle;
    }

    public TextBox setCenterLabel(String template, String font, double fontSize)
    { return setCenterLabel(template, font, fontSize, -1); }

    public TextBox setCenterLabel(String template, String font)
    { return setCenterLabel(template, font, -1, -1); }

    public TextBox setCenterLabel(String template)
    { return setCenterLabel(template, null, -1, -1); }

    public TextBox setCenterLabel()
    { return setCenterLabel("{skip}", null, -1, -1); }

    /// <summary>
    /// Sets the right label template, font, font size and font color. Arguments that are
    /// "{skip}", null, negative or -1 leave the corresponding setting unchanged.
    /// </summary>
    public TextBox setRightLabel(String template, String font, double fontSize, int fontColor)
    {
        // The rules are the same as in setCenterLabel.
        if (!"{skip}".equals(template))
            rightLabelStyle.setText(template);
        if (null != font && !"{skip}".equals(font))
            rightLabelStyle.setFontStyle(font);
        if (fontSize >= 0 && Chart.NoValue != fontSize)
            rightLabelStyle.setFontSize(fontSize);
        if (-1 != fontColor)
            rightLabelStyle.setFontColor(fontColor);
        return rightLabelStyle;
    }

    public TextBox setRightLabel(String template, String font, double fontSize)
    { return setRightLabel(template, font, fontSize, -1); }

    public TextBox setRightLabel(String template, String font)
    { return setRightLabel(template, font, -1, -1); }

    public TextBox setRightLabel(String template)
    { return setRightLabel(template, null, -1, -1); }

    public TextBox setRightLabel()
    { return setRightLabel("{skip}", null, -1, -1); }

    /// <summary>
    /// Sets the left label template, font, font size and font color. Arguments that are
    /// "{skip}", null, negative or -1 leave the corresponding setting unchanged.
    /// </summary>
    public TextBox setLeftLabel(String template, String font, double fontSize, int fontColor)
    {
        // The rules are the same as in setCenterLabel.
        if (!"{skip}".equals(template))
            leftLabelStyle.setText(template);
        if (null != font && !"{skip}".equals(font))
            leftLabelStyle.setFontStyle(font);
        if (fontSize >= 0 && Chart.NoValue != fontSize)
            leftLabelStyle.setFontSize(fontSize);
        if (-1 != fontColor)
            leftLabelStyle.setFontColor(fontColor);
        return leftLabelStyle;
    }

    public TextBox setLeftLabel(String template, String font, double fontSize)
    { return setLeftLabel(template, font, fontSize, -1); }

    public TextBox setLeftLabel(String template, String font)
    { return setLeftLabel(template, font, -1, -1); }

    public TextBox setLeftLabel(String template)
    { return setLeftLabel(template, null, -1, -1); }

    public TextBox setLeftLabel()
    { return setLeftLabel("{skip}", null, -1, -1); }

    /// <summary>
    /// Sets the fill color for this layer of the pyramid.
    /// </summary>
    /// <param name="color">The layer color to use. -1 leaves the color unchanged.</param>
    public void setColor(int color)
    {
        // -1 means "leave unchanged", so it cannot be set as a fill color here.
        if (color != -1)
            fillColor = color;
    }

    /// <summary>
    /// Sets the join line color and width for this layer. If not set, the container pyramid
    /// chart's settings are used instead.
    /// </summary>
    /// <param name="color">The join line color. -1 leaves it unchanged.</param>
    /// <param name="width">The join line width. A negative value leaves it unchanged.</param>
    public void setJoinLine(int color, int width)
    {
        if (color != -1)
            this.joinLineColor = color;
        // Negative widths are ignored, so once a width is set the layer never falls back to the
        // chart's join line width.
        if (width >= 0)
            this.joinLineWidth = width;
    }

    public void setJoinLine(int color)
    { setJoinLine(color, -1); }

    /// <summary>
    /// Sets the gaps used for the join line of this layer. If not set, the container pyramid
    /// chart's settings are used instead.</summary>
    /// <param name="pyramidGap">The gap between the join line and the pyramid, in pixels.</param>
    /// <param name="pyramidMargin">The join line margin from the pyramid, in pixels.</param>
    /// <param name="textGap">The gap between the join line and the label text, in pixels.</param>
    public void setJoinLineGap(int pyramidGap, int pyramidMargin, int textGap)
    {
        // -2147483647 leaves a gap unchanged. Values from -2147483646 up to -9999 are stored, but
        // the getters still read them as unset.
        if (pyramidGap != -2147483647)
            joinLinePyramidGap = pyramidGap;
        if (pyramidMargin != -2147483647)
            joinLinePyramidMargin = pyramidMargin;
        if (textGap != -2147483647)
            joinLineTextGap = textGap;
    }

    public void setJoinLineGap(int pyramidGap, int pyramidMargin)
    { setJoinLineGap(pyramidGap, pyramidMargin, -2147483647); }

    public void setJoinLineGap(int pyramidGap)
    {
        setJoinLineGap(pyramidGap, -2147483647, -2147483647);
    }

    /// <summary>
    /// Sets the gap between this layer and the next layer in the pyramid.
    /// </summary>
    /// <param name="layerGap">The gap between this layer and the next layer. Negative values
    /// are treated as 0. If not set, it will use the container pyramid chart's "layer gap"
    /// setting instead.</param>
    public void setLayerGap(double layerGap)
    {
        // Chart.NoValue is stored as is and restores the chart's gap. Other values are clamped at
        // 0, so -3 becomes 0.
        if (layerGap != Chart.NoValue)
            layerGap = Math.max(0, layerGap);
        this.layerGap = layerGap;
    }

    /// <summary>
    /// Sets the border color and border width for the pyramid layer.
    /// </summary>
    /// <param name="color">The border color. -1 leaves it unchanged.</param>
    /// <param name="width">The width of the border line. A negative value leaves it
    /// unchanged.</param>
    public void setLayerBorder(int color, int width)
    {
        if (color != -1)
            this.edgeColor = color;
        // Negative widths are ignored, so edgeWidth is -1, and the chart's width applies, only
        // until a width is first set.
        if (width >= 0)
            this.edgeWidth = width;
    }

    public void setLayerBorder(int color)
    { setLayerBorder(color, -1); }

    /// <summary>
    /// Get the fill color for the pyramid layer.
    /// </summary>
    /// <returns>The fill color for the pyramid layer.</returns>
    int getFillColor()
    { return fillColor; }

    /// <summary>
    /// Get the border color for the pyramid layer.
    /// </summary>
    /// <returns>The border color for the pyramid layer.</returns>
    int getEdgeColor()
    { return (edgeColor == -1) ? container.layerEdgeColor : edgeColor; }

    /// <summary>
    /// Get the join line color.
    /// </summary>
    /// <returns>The join line color for the pyramid layer.</returns>
    int getJoinLineColor()
    { return (joinLineColor == -1) ? container.joinLineColor : joinLineColor; }

    /// <summary>
    /// Get the join line width.
    /// </summary>
    /// <returns>The join line width for the pyramid layer.</returns>
    int getJoinLineWidth()
    { return (joinLineWidth < 0) ? container.joinLineWidth : joinLineWidth; }

    /// <summary>
    /// Get the gap between the join line and the pyramid, in pixels.
    /// </summary>
    /// <returns>The gap between the join line and the pyramid, in pixels.</returns>
    int getJoinLinePyramidGap()
    {
        // Any value at or below -9999 counts as unset, which includes the -2147483647 marker.
        return (joinLinePyramidGap <= -9999) ? container.joinLinePyramidGap : joinLinePyramidGap;
    }

    /// <summary>
    /// Get the margin of the join line from the pyramid.
    /// </summary>
    /// <returns>The join line margin from the pyramid, in pixels.</returns>
    int getJoinLinePyramidMargin()
    {
        return (joinLinePyramidMargin <= -9999) ? container.joinLinePyramidMargin :
            joinLinePyramidMargin;
    }

    /// <summary>
    /// Get the gap between the join line and the label text, in pixels.
    /// </summary>
    /// <returns>The gap between the join line and the label text, in pixels.</returns>
    int getJoinLineTextGap()
    {
        return (joinLineTextGap <= -9999) ? container.joinLineTextGap : joinLineTextGap;
    }

    /// <summary>
    /// Get the gap between this layer and the next layer.
    /// </summary>
    /// <returns>The gap between this layer and the next layer.</returns>
    double getLayerGap()
    { return (layerGap == Chart.NoValue) ? container.layerGap : layerGap; }

    /// <summary>
    /// Get the border width for the pyramid layer.
    /// </summary>
    /// <returns>The border width for the pyramid layer.</returns>
    int getEdgeWidth()
    { return (edgeWidth == -1) ? container.layerEdgeWidth : edgeWidth; }

    /**
     * The cookie is not used. The chart formats the template for this layer's index.
     */
    private String formatLabel(String formatString, Object cookie)
    { return container.formatLabel(index, formatString, 0); }
}
