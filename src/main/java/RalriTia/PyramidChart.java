package RalriTia;

import java.util.Vector;

import RalriTia.ThreeDEngine.Edge3D;
import RalriTia.ThreeDEngine.Lighting3D;
import RalriTia.ThreeDEngine.Matrix3D;
import RalriTia.ThreeDEngine.Point3D;
import RalriTia.ThreeDEngine.Surface3D;

/**
 * A pyramid chart displays proportional data in layers of a pyramid. It is
 * suitable for data that has a fixed total, where each data item is a portion
 * of the total. Examples of such data include sales contribution by product,
 * breakdown of discretionary expenditure by categories, and demographics
 * distribution by age-groups. The chart can be drawn as a pyramid, a cone or
 * a funnel.
 */
public class PyramidChart extends BaseChart
{
    //
    // Constants
    //
    private static final int canHaveLabel = 1;

    //
    // The layers of the pyramid
    //
    private PyramidLayer[] layers = null;
    private double totalValue = 0;

    //
    // 3D engine
    //
    private ThreeDEngine engine3D = null;

    //
    // The angles of the view projection
    //
    private int noOfSides = 4;  // For a regular 3D pyramid, default to 4 sides
    private double angleX = 0;
    private double angleY = 0;
    private double angleZ = 0;
    private double perspectiveDepth = 0;

    //
    // positioning
    //
    private int pyramidCX = 100;
    private int pyramidCY = 100;
    private int baseRadius = 100;
    private int pyramidHeight = 150;

    //
    // Funnel
    //
    private double tubeRadius = 0;
    private double tubeHeight = 0;

    //
    // Default Border colors
    //
    double layerGap = 0;
    int layerEdgeColor = 0xff000000;
    int layerEdgeWidth = 1;
    int joinLineColor = 0xffff0001;
    int joinLineWidth = 1;
    int joinLinePyramidGap = 3;
    int joinLinePyramidMargin = 10;
    int joinLineTextGap = 3;

    //
    // Lighting
    //
    private static final int NotSet = 0;
    private static final int Gradient = 1;
    private static final int Gouraud = 2;
    private int shadingMode = NotSet;
    private double startIntensity = 0.75;
    private double endIntensity = 2.0;
    private double ambientLight = 0.5;
    private double diffuseLight = 0.5;
    private double specularLight = 1.0;
    private double specularExponent = 8.0;

    //
    // TextBox styles
    //
    TextBoxPrototype centerLabelStyle = new TextBoxPrototype(drawarea);
    TextBoxPrototype leftLabelStyle = new TextBoxPrototype(drawarea);
    TextBoxPrototype rightLabelStyle = new TextBoxPrototype(drawarea);
    {
        centerLabelStyle.setAlignment(Chart.Center);
        leftLabelStyle.setAlignment(6);
        rightLabelStyle.setAlignment(Chart.Left);
    }

    //
    // For detecting the direction of the layer order
    //
    private Point3D layerOrder = null;

    /**
     * Create a PyramidChart object of the specified width and height
     *
     * @param width The width in pixels.
     *
     * @param height The height in pixels.
     *
     * @param backgroundColor The background color.
     *
     * @param edgeColor The color of the chart border.
     *
     * @param raisedEffect The raised effect of the chart border.
     */
    public PyramidChart(int width, int height, int backgroundColor,
        int edgeColor, int raisedEffect)
    {
        // Set the chart size, background colors, etc
        setSize(width, height);
        setBackground(backgroundColor, edgeColor, raisedEffect);
    }

    /**
     * Create a PyramidChart object of the specified width and height, with no
     * raised effect.
     */
    public PyramidChart(int width, int height, int backgroundColor, int edgeColor)
        { this(width, height, backgroundColor, edgeColor, 0); }

    /**
     * Create a PyramidChart object of the specified width and height, with no
     * raised effect and a default border color.
     */
    public PyramidChart(int width, int height, int backgroundColor)
        { this(width, height, backgroundColor, 0xff000000, 0); }

    /**
     * Create a PyramidChart object of the specified width and height, with no
     * raised effect and default border and background colors.
     */
    public PyramidChart(int width, int height)
        { this(width, height, 0xffff0000, 0xff000000, 0); }

    /**
     * Set the size and position of the pyramid.
     *
     * @param pyramidCX The x-coordinate of the center of the pyramid.
     *
     * @param pyramidCY The y-coordinate of the center of the pyramid.
     *
     * @param baseRadius The base radius of the pyramid.
     *
     * @param pyramidHeight The height of the pyramid.
     */
    public void setPyramidSize(int pyramidCX, int pyramidCY, int baseRadius,
        int pyramidHeight)
    {
        this.pyramidCX = pyramidCX;
        this.pyramidCY = pyramidCY;
        this.baseRadius = baseRadius;
        this.pyramidHeight = pyramidHeight;
    }

    /**
     * Set the size and position of the cone.
     *
     * @param pyramidCX The x-coordinate of the center of the cone.
     *
     * @param pyramidCY The y-coordinate of the center of the cone.
     *
     * @param baseRadius The base radius of the cone.
     *
     * @param pyramidHeight The height of the cone.
     */
    public void setConeSize(int pyramidCX, int pyramidCY, int baseRadius, int pyramidHeight)
    {
        setPyramidSize(pyramidCX, pyramidCY, baseRadius, pyramidHeight);
        setPyramidSides(0);
    }

    /**
     * Set the size and position of the funnel - a cone with a tube in the
     * center.
     *
     * @param pyramidCX The x-coordinate of the center of the funnel.
     *
     * @param pyramidCY The y-coordinate of the center of the funnel.
     *
     * @param baseRadius The base radius of the funnel.
     *
     * @param pyramidHeight The height of the funnel.
     *
     * @param tubeRadius The radius of the tube on the top of the funnel as
     * proportion to the radius of the funnel.
     *
     * @param tubeHeight The height of the tube of the top of the funnel as
     * proportion to the height of the funnel.
     */
    public void setFunnelSize(int pyramidCX, int pyramidCY,
        int baseRadius, int pyramidHeight, double tubeRadius, double tubeHeight)
    {
        setPyramidSize(pyramidCX, pyramidCY, baseRadius, pyramidHeight);
        setPyramidSides(0);
        this.tubeRadius = tubeRadius;
        this.tubeHeight = tubeHeight;
    }

    /**
     * Set the size and position of the funnel - a cone with a tube in the
     * center.
     *
     * @param pyramidCX The x-coordinate of the center of the funnel.
     *
     * @param pyramidCY The y-coordinate of the center of the funnel.
     *
     * @param baseRadius The base radius of the funnel.
     *
     * @param pyramidHeight The height of the funnel.
     *
     * @param tubeRadius The radius of the tube on the top of the funnel as
     * proportion to the radius of the funnel.
     */
    public void setFunnelSize(int pyramidCX, int pyramidCY, int baseRadius,
        int pyramidHeight, double tubeRadius)
    {
        setFunnelSize(pyramidCX, pyramidCY, baseRadius, pyramidHeight,
            tubeRadius, 0.3);
    }

    /**
     * Set the size and position of the funnel - a cone with a tube in the
     * center.
     *
     * @param pyramidCX The x-coordinate of the center of the funnel.
     *
     * @param pyramidCY The y-coordinate of the center of the funnel.
     *
     * @param baseRadius The base radius of the funnel.
     *
     * @param pyramidHeight The height of the funnel.
     */
    public void setFunnelSize(int pyramidCX, int pyramidCY, int baseRadius,
        int pyramidHeight)
    {
        setFunnelSize(pyramidCX, pyramidCY, baseRadius, pyramidHeight, 0.2, 0.3);
    }

    /**
     * Set the data for the pyramid.
     *
     * @param data An array of data. The data item can be 0 or positive. If the
     * data item is Chart#NoValue, the corresponding layer is omitted.
     *
     * @param labels An array of labels. The first layer uses data[0] and
     * labels[0]; the second layer uses data[1] and labels[1]; ...
     *
     * Note: this method must be called for the pyramid chart to draw
     * successfully. However, the label parameter is optional and can be set to
     * null.
     */
    public void setData(double[] data, String[] labels)
    {
        // Discard any existing data
        if (layers != null) {
            for (int i = 0; i < layers.length; ++i)
                layers[i].cleanUp();
            layers = null;
        }

        // Populate the data
        if (!GeneralUtil.isEmpty(data)) {
            layers = new PyramidLayer[data.length];
            for (int i = 0; i < data.length; ++i)
                layers[i] = new PyramidLayer(this, i, data[i],
                    GeneralUtil.getValue(labels, i, null));
        }

        // Update data statistics
        updateDataMetrics();
    }

    /**
     * Set the data for the pyramid, without labels.
     *
     * @param data An array of data. The data item can be 0 or positive. If the
     * data item is Chart#NoValue, the corresponding layer is omitted.
     *
     * Note: this method must be called for the pyramid chart to draw
     * successfully.
     */
    public void setData(double[] data) { setData(data, null); }

    /**
     * Set the center label template and style of the pyramid layers.
     *
     * @param text The template to use for the label. If this is "{skip}", the
     * original template is used.
     *
     * @param font The font to use. If this is null or "{skip}", the original
     * font is used.
     *
     * @param fontSize The font size in points. If this is negative or
     * 1.7E308, the original font size is used.
     *
     * @param fontColor The font color. If this is -1, the original font color
     * is used.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setCenterLabel(String text, String font, double fontSize, int fontColor)
    {
        if (!"{skip}".equals(text))
            centerLabelStyle.setText(text);
        if ((null != font) && !"{skip}".equals(font))
            centerLabelStyle.setFontStyle(font);
        if ((0 <= fontSize) && (Chart.NoValue != fontSize))
            centerLabelStyle.setFontSize(fontSize);
        if (-1 != fontColor)
            centerLabelStyle.setFontColor(fontColor);
        return centerLabelStyle;
    }

    /**
     * Set the center label template and style of the pyramid layers, keeping
     * the original font color.
     *
     * @param text The template to use for the label. If this is "{skip}", the
     * original template is used.
     *
     * @param font The font to use. If this is null or "{skip}", the original
     * font is used.
     *
     * @param fontSize The font size in points. If this is negative or
     * 1.7E308, the original font size is used.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setCenterLabel(String text, String font, double fontSize)
        { return setCenterLabel(text, font, fontSize, -1); }

    /**
     * Set the center label template and font of the pyramid layers, keeping
     * the original font size and color.
     *
     * @param text The template to use for the label. If this is "{skip}", the
     * original template is used.
     *
     * @param font The font to use. If this is null or "{skip}", the original
     * font is used.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setCenterLabel(String text, String font)
        { return setCenterLabel(text, font, -1, -1); }

    /**
     * Set the center label template of the pyramid layers, keeping the
     * original font, font size and color.
     *
     * @param text The template to use for the label. If this is "{skip}", the
     * original template is used.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setCenterLabel(String text)
        { return setCenterLabel(text, null, -1, -1); }

    /**
     * Get the center label of the pyramid layers without changing it.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setCenterLabel()
        { return setCenterLabel("{skip}", null, -1, -1); }

    /**
     * Set the right label for the pyramid. The right label is joined to the
     * layer on the right with a join line.
     *
     * @param text The template to use for the label. If this is "{skip}", the
     * original template is used.
     *
     * @param font The font to use. If this is null or "{skip}", the original
     * font is used.
     *
     * @param fontSize The font size in points. If this is negative or
     * 1.7E308, the original font size is used.
     *
     * @param fontColor The font color. If this is -1, the original font color
     * is used.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setRightLabel(String text, String font, double fontSize, int fontColor)
    {
        if (!"{skip}".equals(text))
            rightLabelStyle.setText(text);
        if ((null != font) && !"{skip}".equals(font))
            rightLabelStyle.setFontStyle(font);
        if ((0 <= fontSize) && (Chart.NoValue != fontSize))
            rightLabelStyle.setFontSize(fontSize);
        if (-1 != fontColor)
            rightLabelStyle.setFontColor(fontColor);
        return rightLabelStyle;
    }

    /**
     * Set the right label for the pyramid, keeping the original font color.
     *
     * @param text The template to use for the label. If this is "{skip}", the
     * original template is used.
     *
     * @param font The font to use. If this is null or "{skip}", the original
     * font is used.
     *
     * @param fontSize The font size in points. If this is negative or
     * 1.7E308, the original font size is used.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setRightLabel(String text, String font, double fontSize)
        { return setRightLabel(text, font, fontSize, -1); }

    /**
     * Set the right label for the pyramid, keeping the original font size and
     * color.
     *
     * @param text The template to use for the label. If this is "{skip}", the
     * original template is used.
     *
     * @param font The font to use. If this is null or "{skip}", the original
     * font is used.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setRightLabel(String text, String font)
        { return setRightLabel(text, font, -1, -1); }

    /**
     * Set the right label for the pyramid, keeping the original font, font
     * size and color.
     *
     * @param text The template to use for the label. If this is "{skip}", the
     * original template is used.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setRightLabel(String text)
        { return setRightLabel(text, null, -1, -1); }

    /**
     * Get the right label for the pyramid without changing it.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setRightLabel()
        { return setRightLabel("{skip}", null, -1, -1); }

    /**
     * Set the left label for the pyramid. The left label is joined to the
     * layer on the left with a join line.
     *
     * @param text The template to use for the label. If this is "{skip}", the
     * original template is used.
     *
     * @param font The font to use. If this is null or "{skip}", the original
     * font is used.
     *
     * @param fontSize The font size in points. If this is negative or
     * 1.7E308, the original font size is used.
     *
     * @param fontColor The font color. If this is -1, the original font color
     * is used.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setLeftLabel(String text, String font, double fontSize, int fontColor)
    {
        if (!"{skip}".equals(text))
            leftLabelStyle.setText(text);
        if ((null != font) && !"{skip}".equals(font))
            leftLabelStyle.setFontStyle(font);
        if ((0 <= fontSize) && (Chart.NoValue != fontSize))
            leftLabelStyle.setFontSize(fontSize);
        if (-1 != fontColor)
            leftLabelStyle.setFontColor(fontColor);
        return leftLabelStyle;
    }

    /**
     * Set the left label for the pyramid, keeping the original font color.
     *
     * @param text The template to use for the label. If this is "{skip}", the
     * original template is used.
     *
     * @param font The font to use. If this is null or "{skip}", the original
     * font is used.
     *
     * @param fontSize The font size in points. If this is negative or
     * 1.7E308, the original font size is used.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setLeftLabel(String text, String font, double fontSize)
        { return setLeftLabel(text, font, fontSize, -1); }

    /**
     * Set the left label for the pyramid, keeping the original font size and
     * color.
     *
     * @param text The template to use for the label. If this is "{skip}", the
     * original template is used.
     *
     * @param font The font to use. If this is null or "{skip}", the original
     * font is used.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setLeftLabel(String text, String font)
        { return setLeftLabel(text, font, -1, -1); }

    /**
     * Set the left label for the pyramid, keeping the original font, font
     * size and color.
     *
     * @param text The template to use for the label. If this is "{skip}", the
     * original template is used.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setLeftLabel(String text)
        { return setLeftLabel(text, null, -1, -1); }

    /**
     * Get the left label for the pyramid without changing it.
     *
     * @return the TextBox object representing the label.
     */
    public TextBox setLeftLabel()
        { return setLeftLabel("{skip}", null, -1, -1); }

    /**
     * Set the gaps used when drawing the join lines. A value of -9999 or less
     * keeps the original setting.
     *
     * @param lineToPyramid - the gap in pixels between the pyramid and the
     * start of the join lines.
     *
     * @param lineToLabel - the distance in pixels between the outermost edge
     * of the pyramid and the end of the join lines.
     *
     * @param labelToLabel - the gap in pixels between the end of the join
     * lines and the labels.
     */
    public void setJoinLineGap(int lineToPyramid, int lineToLabel, int labelToLabel) {
        if (lineToPyramid > -9999)
            joinLinePyramidGap = lineToPyramid;
        if (lineToLabel > -9999)
            joinLinePyramidMargin = lineToLabel;
        if (labelToLabel > -9999)
            joinLineTextGap = labelToLabel;
    }

    /**
     * Set the gaps used when drawing the join lines, keeping the gap between
     * the join lines and the labels.
     *
     * @param lineToPyramid - the gap in pixels between the pyramid and the
     * start of the join lines.
     *
     * @param lineToLabel - the distance in pixels between the outermost edge
     * of the pyramid and the end of the join lines.
     */
    public void setJoinLineGap(int lineToPyramid, int lineToLabel)
        { setJoinLineGap(lineToPyramid, lineToLabel, -2147483647); }

    /**
     * Set the gap between the pyramid and the start of the join lines.
     *
     * @param lineToPyramid - the gap in pixels between the pyramid and the
     * start of the join lines.
     */
    public void setJoinLineGap(int lineToPyramid)
        { setJoinLineGap(lineToPyramid, -2147483647, -2147483647); }

    /**
     * Set the number of sides for the pyramid.
     *
     * @param noOfSides The number of sides for the pyramid, at most 1024. If
     * it is 1 or less, the pyramid will be a cone; a value of -n (where n is
     * greater than 1) draws the cone with n segments, otherwise 120 segments
     * are used. Default is 4.
     */
    public void setPyramidSides(int noOfSides) { this.noOfSides = noOfSides; }

    /**
     * Set the viewing angle of the pyramid.
     *
     * @param xAngle The elevation angle in degrees.
     *
     * @param yAngle The rotation angle in degrees.
     *
     * @param zAngle The twist angle in degrees.
     */
    public void setViewAngle(double xAngle, double yAngle, double zAngle)
    {
        // Update angle only if they are not NoValue (1.7E308)
        if (xAngle != Chart.NoValue)
            angleX = xAngle;
        if (yAngle != Chart.NoValue)
            angleY = -yAngle;
        if (zAngle != Chart.NoValue)
            angleZ = zAngle;
    }

    /**
     * Set the viewing angle of the pyramid to the specified elevation and
     * rotation angles, with a zero twist angle.
     *
     * @param xAngle The elevation angle in degrees.
     *
     * @param yAngle The rotation angle in degrees.
     */
    public void setViewAngle(double xAngle, double yAngle)
        { setViewAngle(xAngle, yAngle, 0); }

    /**
     * Set the viewing angle of the pyramid to the specified elevation angle,
     * with zero rotation and twist angles.
     *
     * @param xAngle The elevation angle in degrees.
     */
    public void setViewAngle(double xAngle) { setViewAngle (xAngle, 0, 0); }

    /**
     * Set the pyramid to use gradient shading.
     *
     * @param startBrightness The brightness at the top of the pyramid. A
     * brightness of 1 means the color's actual brightness. Less than 1 means
     * darker, more than 1 means brighter.
     *
     * @param endBrightness The brightness at the bottom of the pyramid. A
     * brightness of 1 means the color's actual brightness. Less than 1 means
     * darker, more than 1 means brighter.
     */
    public void setGradientShading(double startBrightness, double endBrightness) {
        shadingMode = Gradient;
        if (startBrightness >= 0)
            startIntensity = startBrightness;
        if (endBrightness >= 0)
            endIntensity = endBrightness;
    }

    /**
     * Set the lighting for the pyramid.
     *
     * @param ambientIntensity The ambient light intensity.
     *
     * @param diffuseIntensity the diffused light intensity.
     *
     * @param reflectionIntensity The reflected light intensity.
     *
     * @param reflectionExp The reflection exponent.
     */
    public void setLighting(double ambientIntensity, double diffuseIntensity,
        double reflectionIntensity, double reflectionExp) {
        shadingMode = Gouraud;
        if (ambientIntensity >= 0)
            ambientLight = ambientIntensity;
        if (diffuseIntensity >= 0)
            diffuseLight = diffuseIntensity;
        if (reflectionIntensity >= 0)
            specularLight = reflectionIntensity;
        if (reflectionExp >= 0)
            specularExponent = reflectionExp;
    }

    /**
     * Set the default lighting for the pyramid.
     */
    public void setLighting() { setLighting(0.5, 0.5, 1, 8.0); }

    /**
     * Set the line joining the labels to the pyramid.
     *
     * @param lineColor The color of the join line. If this is -1, the
     * original color is used.
     *
     * @param lineWidth The width of the join line. If this is negative, the
     * original width is used.
     */
    public void setJoinLine(int lineColor, int lineWidth) {
        if (lineColor != -1)
            joinLineColor = lineColor;
        if (lineWidth >= 0)
            joinLineWidth = lineWidth;
    }

    /**
     * Set the color of the line joining the labels to the pyramid.
     *
     * @param lineColor The color of the join line. If this is -1, the
     * original color is used.
     */
    public void setJoinLine(int lineColor) { setJoinLine(lineColor, -1); }

    /**
     * Set the gap between the layers.
     *
     * @param gap The gap between the layers as a proportion of the pyramid's
     * height.
     */
    public void setLayerGap(double gap) {
        if (gap == Chart.NoValue)
            gap = 0;
        this.layerGap = Math.max(0, gap);
    }

    /**
     * Set the border of the layers.
     *
     * @param edgeColor The color of the border of the layers. If this is -1,
     * the original color is used.
     *
     * @param edgeWidth The width of the border of the layers. If this is
     * negative, the original width is used.
     */
    public void setLayerBorder(int edgeColor, int edgeWidth) {
        if (edgeColor != -1)
            layerEdgeColor = edgeColor;
        if (edgeWidth >= 0)
            layerEdgeWidth = edgeWidth;
    }

    /**
     * Set the border color of the layers.
     *
     * @param edgeColor The color of the border of the layers. If this is -1,
     * the original color is used.
     */
    public void setLayerBorder(int edgeColor) { setLayerBorder(edgeColor, -1); }

    /**
     * Get the specified layer.
     *
     * @param layerNo The layer number (0 for the first layer, 1 for the second
     * etc).
     *
     * @return a PyramidLayer object representing the layer, or null if the
     * layer number is invalid.
     */
    public PyramidLayer getLayer(int layerNo) {
        return ((layerNo >= 0) && (layers != null) && (layers.length > layerNo)) ?
            layers[layerNo] : null;
    }

    //
    // Update the data statistics of the pyramid
    //
    void updateDataMetrics() {
        totalValue = 0;
        if (layers != null)
            for (int i = 0; i < layers.length; ++i)
                if (!isEmpty(layers[i]))
                    totalValue += Math.abs(layers[i].datum);

        // Clear cached formats
        centerLabelStyle.invalidate();
        leftLabelStyle.invalidate();
        rightLabelStyle.invalidate();
    }

    //
    // Layout the legend key
    //
    void onLayoutLegend() {
        if ((legendBox == null) || (layers == null))
            return;

        // Add the layer legend keys
        for (int i = 0; i < layers.length; ++i) {
            PyramidLayer layer = layers[i];
            if ((layer.datum != Chart.NoValue) && !GeneralUtil.isEmpty(layer.label)) {
                legendBox.addKey((i + 1) * 10000, new PyramidLegend(this, i),
                    layer.getFillColor());
            }
        }
    }

    //
    // Empty
    //
    void onLayoutChart() {}

    //
    // Get the number of sides of the pyramid
    //
    private int getEffectiveNoOfSides() {
        if (noOfSides > 1) {
            // Pyramid with at most 1024 sides
            return Math.min(1024, noOfSides);
        } else {
            // Cone: -noOfSides segments if below -1, otherwise 120 segments
            if (noOfSides >= -1)
                return 120;
            else
                return -noOfSides;
        }
    }

    //
    // Get the number of sides that are drawn: as above, but if it is 2D, only 2 sides are needed.
    //
    private int getDrawnNoOfSides() {
        if ((isCone() && is2D() && (shadingMode == Gradient)) ||
            (!isCone() && is2D()))
            return 2;
        return getEffectiveNoOfSides();
    }

    //
    // Is the pyramid a cone?
    //
    private boolean isCone() {
        return noOfSides <= 1;
    }

    //
    // Paint the pyramid layers and their labels
    //
    void onPaint() {

        // No layers
        if ((layers == null) || (totalValue == 0))
            return;

        //
        // Determine the projection angles and number of sides left
        //

        // View angle
        double angleX = this.angleX;
        if (this.angleX == Chart.NoValue)
            angleX = isFunnel() ? 5 : 15;
        if (isFunnel())
            angleX += 180;
        double angleY = this.angleY;

        // If it is a cone, angleY will not matter. We can use 0 angle Y.
        if (isCone())
            angleY = 0;

        // Determine the height of the pyramid in terms of its radius
        double pHeight = 2;

        // The number of sides
        int noOfSides = getDrawnNoOfSides();

        // Gradient lighting for pyramid sides (unless Gouraud shading is
        // used) and for flat cones
        int[] lighting = null;
        if ((!isCone() && (shadingMode != Gouraud)) ||
            (isCone() && (noOfSides == 2)))
            lighting = new int[] {0, (int)(1024 * endIntensity), 256,
                (int)(1024 * startIntensity)};

        // Find out the first non-empty layer and the total gap
        int firstI = -1;
        double totalGap = 0;
        for (int i = 0; i < layers.length; ++i)
            if (!isEmpty(layers[i])) {
                if (firstI == -1)
                    firstI = i;
                if (i != layers.length - 1)
                    totalGap += layers[i].getLayerGap();
            }

        // No non-zero samples
        if (firstI < 0)
            return;

        // If the gaps take up the entire height, don't draw anything. A gap
        // of 1 would cause a divide by zero.
        if (totalGap >= 1)
            return;

        // 3D engine
        engine3D = new ThreeDEngine();

        // Initialize the base surface for a layer. For a pyramid, it is the
        // regular polygon. For cone (noOfSides <= 1), it is a circle with
        // noOfSides segments.
        Point3D[] layerPoints = new Point3D[noOfSides];
        Point3D[] layerNormals = isCone() ? new Point3D[noOfSides] : null;
        Edge3D[] layerEdges = new Edge3D[noOfSides];
        Edge3D[] sideEdges = new Edge3D[noOfSides];

        // Build the base polygon points. We use a polygon with a radius of 1
        // as base, so scaling can adjust all layers together.
        for (int i = 0; i < noOfSides; ++i) {
            double angle = getAngleAt(i, noOfSides);
            layerPoints[i] = engine3D.createPoint(Math.cos(angle), 0,
                Math.sin(angle));
            if (layerNormals != null)
                layerNormals[i] = engine3D.createNormal(layerPoints[i].x,
                    0.5, layerPoints[i].z).normalize();
        }

        // Build the base polygon edges
        PyramidLayer firstLayer = layers[firstI];
        for (int i = 0; i < noOfSides; ++i)
            layerEdges[i] = engine3D.createEdge(layerPoints[i],
                layerPoints[(i + 1) % noOfSides], firstLayer.getEdgeColor());

        // Build the bottom of the base polygon
        if (!is2D()) {
            firstLayer.bottomCover = engine3D.createSurface(layerEdges,
                firstLayer.getFillColor());
            firstLayer.bottomCover.setReflection(ambientLight * 2,
                diffuseLight * 2, 0, 0);
        }

        // Now we will draw each layer
        double accTotal = 0;
        // Heights are normalized so that the data plus all gaps fill exactly 1. For example, a
        // total of 90 with a total gap of 0.1 gives fullHeightValue = 100, so a layer of 30 takes
        // 0.3 of the height. The earlier totalGap >= 1 return keeps the divisor from reaching zero
        // or going negative.
        double fullHeightValue = totalValue / (1 - totalGap);
        double layerLowerRadius = 1;
        double minRadius = tubeRadius;
        // The radius shrinks linearly from 1 at the bottom to tubeRadius at height 1 − tubeHeight
        // and stays constant above that. With tubeRadius 0.2 and tubeHeight 0.3, deltaRadius = 0.8
        // / 0.7 ≈ 1.143. For a plain pyramid both are 0, so deltaRadius is 1 and the radius
        // reaches 0 at the top.
        double deltaRadius = (1 - minRadius) / (1 - tubeHeight);

        // Adjustment vector for the labels of the layer that spans both the
        // funnel and the tube. It is zero unless such a layer exists.
        Point3D labelDelta = engine3D.createVector(0, 0, 0);

        // We need this variable for detecting direction of the layers during
        // drawing.
        layerOrder = engine3D.createVector(0, 1, 0);

        // The layer that uses the label adjustment vector
        int labelDeltaIndex = -1;

        for (int i = firstI; i < layers.length; ++i) {
            PyramidLayer layer = layers[i];

            // Skip empty layers
            if (isEmpty(layer))
                continue;

            // The normalized height of the layer
            accTotal += Math.abs(layer.datum);
            // Heights are in normalized units from 0 to 1. Geometry uses twice this value because
            // the pyramid is built with pHeight = 2 on a unit base radius.
            double layerTopHeight = accTotal / fullHeightValue;

            // Last layer of a pyramid - close it with the top vertex
            if (((layerTopHeight == 1) || (i == layers.length - 1)) && !isFunnel()) {
                // We have a final vertex
                Point3D topPoint = engine3D.createPoint(0, pHeight, 0);
                Edge3D[] triangle = new Edge3D[3];

                // Create side edges from the base polygon to the vertex
                Point3D[] normals = isCone() ? new Point3D[3] : null;
                for (int j = 0; j < noOfSides; ++j) {
                    sideEdges[j] = engine3D.createEdge(layerPoints[j],
                        topPoint, layer.getEdgeColor());
                    // Mark the edge as usable for label positioning
                    sideEdges[j].flags |= canHaveLabel;
                }

                // Draw the side triangles
                for (int j = 0; j < noOfSides; ++j) {
                    int k = (j + 1) % noOfSides;

                    // Update the triangle formed by this side of the base
                    // polygon pointing to the vertex
                    triangle[0] = layerEdges[j];
                    triangle[1] = sideEdges[j];
                    triangle[2] = sideEdges[k];

                    // Update the normal vector if this is a cone
                    if (normals != null) {
                        normals[0] = layerNormals[k];
                        normals[1] = layerNormals[j];
                        normals[2] = engine3D.createNormal(
                            normals[0].x + normals[1].x,
                            normals[0].y + normals[1].y,
                            normals[0].z + normals[1].z).normalize();
                    }

                    Surface3D s;
                    if (isCone() && (noOfSides > 2)) {
                        // Cone with 3 or more sides - uses engine 3D lighting
                        s = engine3D.createSurface(triangle, normals,
                            layer.getFillColor());
                        s.setReflection(ambientLight * 2, diffuseLight * 2.8,
                            specularLight * 2, specularExponent);
                    } else {
                        s = engine3D.createSurface(triangle,
                            layer.getFillColor());
                        if ((shadingMode == Gouraud) || (GeneralUtil.getLength(lighting) == 0))
                            // Gouraud shading
                            s.setReflection(ambientLight * 2,
                                diffuseLight * 2, 0, 0);
                        else
                            // Gradient lighting
                            s.setColorBrush(new Lighting3D(
                                layerEdges[j].p1, layerEdges[j].p2, lighting));
                    }
                    s.flags |= canHaveLabel;
                    s.surfaceGroup = i + 1;
                    layer.surfaces.add(s);
                }
                break;
            }

            // Radius at the top of this layer
            double layerUpperRadius = Math.max(minRadius,
                1 - layerTopHeight * deltaRadius);

            // Does this layer extend from the funnel into the tube?
            if ((1.00001 - layerTopHeight * deltaRadius < minRadius) &&
                (layerLowerRadius > minRadius + 0.00001)) {

                // Figure out the center height
                double centerDist = Math.abs(layer.datum) / fullHeightValue / 2;
                // center is the signed distance from the funnel/tube boundary to the layer's
                // midpoint. If it is negative, the midpoint lies in the funnel part, so that part
                // carries the labels.
                double center = layerTopHeight - (1 - minRadius) /
                    deltaRadius - centerDist;
                boolean firstHasLabel = center < 0;

                // Shift the labels toward the larger part of the layer
                center = centerDist - Math.abs(center);
                labelDelta.y += firstHasLabel ? center : -center;
                labelDeltaIndex = i;

                // Draw part of the funnel
                double height = (1 - minRadius) / deltaRadius * 2;
                // The funnel part ends at the boundary height (1 − tubeRadius)/deltaRadius,
                // doubled into geometry units. The tube part then continues from there to the
                // layer top.
                surfaceTo(minRadius, height, false, layer, i + 1,
                    layerEdges, layerNormals, layerPoints, sideEdges, lighting,
                    firstHasLabel);

                // The joining edges between funnel and tube get a fixed color
                for (int j = 0; j < layerEdges.length; ++j)
                    layerEdges[j].color = 0xff000000;

                // Draw the rest as a tube with a separate surface group
                surfaceTo(minRadius, layerTopHeight * 2, true, layer,
                    i + 10000000, layerEdges, layerNormals, layerPoints,
                    sideEdges, lighting, !firstHasLabel);

                // The layer consists of a funnel and a tube segment
                layer.noOfSegments = 2;

            } else {

                // Draw part of the funnel
                surfaceTo(layerUpperRadius, layerTopHeight * 2, false, layer,
                    i + 1, layerEdges, layerNormals, layerPoints, sideEdges,
                    lighting, true);
            }

            // This must be updated before the gap branch below, which may overwrite it with the
            // radius after the gap.
            layerLowerRadius = layerUpperRadius;

            // Find the next layer that's not empty
            int nextI = getNextLayerIndex(i);

            // No more non-empty layers to draw
            if (nextI < 0) {
                // Cover the top of the layer
                if (!is2D()) {
                    // The edge array is reversed so the cap's winding, and therefore its normal,
                    // faces opposite to the bottom cover built from the same ring.
                    reverse(layerEdges);
                    layer.topCover = engine3D.createSurface(layerEdges,
                        layer.getFillColor());
                    layer.topCover.setReflection(ambientLight * 2,
                        diffuseLight * 2, 0, 0);
                }

                break;
            }

            // Draw the top of this layer and the bottom of the next layer if
            // there is a gap between them.
            if (layer.getLayerGap() != 0) {
                // Draw the top of the current layer
                if (!is2D()) {
                    reverse(layerEdges);
                    layer.topCover = engine3D.createSurface(layerEdges,
                        layer.getFillColor());
                    layer.topCover.setReflection(ambientLight * 2 * 1, 0, 0, 0);
                }

                // Skip the gap
                accTotal += layer.getLayerGap() * fullHeightValue;
                layerTopHeight = accTotal / fullHeightValue;
                layerLowerRadius = Math.max(minRadius,
                    1 - layerTopHeight * deltaRadius);
                for (int j = 0; j < noOfSides; ++j) {
                    // Base polygon of the next layer
                    double angle = getAngleAt(j, noOfSides);
                    layerPoints[j] = engine3D.createPoint(
                        Math.cos(angle) * layerLowerRadius, layerTopHeight * 2,
                        Math.sin(angle) * layerLowerRadius);
                }

                // Draw the bottom on the next layer
                PyramidLayer nextLayer = layers[nextI];
                for (int j = 0; j < noOfSides; ++j)
                    layerEdges[j] = engine3D.createEdge(layerPoints[j],
                        layerPoints[(j + 1) % noOfSides], nextLayer.getEdgeColor());

                if (!is2D()) {
                    nextLayer.bottomCover = engine3D.createSurface(layerEdges,
                        nextLayer.getFillColor());
                    nextLayer.bottomCover.setReflection(ambientLight * 2 * 1,
                        0, 0, 0);
                }
            }
        }

        // Move the pyramid down so its center is at the origin.
        engine3D.setTranslate(0, -1, 0);

        // Enlarge x and z scale for square pyramid so that the entire pyramid
        // can be captured inside the radius of the bounding circle.
        double xzScale = 1;
        // A square base inscribed in the unit circle spans only ±1/√2 along x and z with these
        // vertex angles. Scaling by √2 makes its sides reach the full radius.
        if (noOfSides == 4)
            xzScale = Math.sqrt(2);
        // Rotation happens before scaling, so y is scaled by pyramidHeight/(2·baseRadius). That
        // maps the built height of 2 to pyramidHeight pixels once the display scale multiplies by
        // baseRadius.
        Matrix3D m = new Matrix3D()
            .rotZ(Math.toRadians(-angleZ))
            .rotX(Math.toRadians(-angleX))
            .rotY(isCone() ? 0 : Math.toRadians(-angleY))
            .scale(xzScale, pyramidHeight / (2.0 * baseRadius), xzScale);
        engine3D.setTransform(m);
        // The perspective distance is measured from the model center. Adding 2 keeps the camera
        // outside the model, whose height is 2 units.
        if (perspectiveDepth > 0) {
            // Offset the perspective depth to allow for camera depth
            engine3D.setPerspective(perspectiveDepth + 2);
        }
        // The negative y scale flips the y axis so that up in the model is up on screen.
        engine3D.setDisplayScale(baseRadius, -baseRadius, pyramidCX, pyramidCY);
        engine3D.commitTransform();

        // To work for flat layers with only 2 sides, we need to find the
        // appropriate surface to show the center label. We find the one that's
        // facing the camera.
        Surface3D frontSurface = null;
        int frontSurfaceIndex = -1;
        // This finds the first layer whose datum is neither 0 nor NoValue. If no such layer is
        // found, firstLayer is left at the last layer scanned. NaN is not excluded here, unlike in
        // isEmpty.
        for (int j = firstI; j < layers.length; ++j) {
            firstLayer = layers[j];
            if ((firstLayer.datum != 0) && (firstLayer.datum != Chart.NoValue))
                break;
        }
        // Only the first segment's surfaces, at most noOfSides of them, are tested, so the index
        // found can be reused in every layer.
        int frontSurfaceLimit = Math.min(firstLayer.surfaces.size(), noOfSides);
        for (int j = 0; j < frontSurfaceLimit; ++j) {
            Surface3D s = ((Surface3D)firstLayer.surfaces.get(j));
            Point3D normal = s.getNormal();
            // We want the one that's most facing the screen
            if (normal.z > 0) {
                // Use y as a small bias to break ties
                double bias = normal.y * 0.00001;
                if ((frontSurface == null) ||
                    ((normal.z + bias) > frontSurface.getNormal().z)) {
                    frontSurface = s;
                    frontSurfaceIndex = j;
                }
            }
        }
        if (frontSurface != null) {
            // Point the light and view direction along the normal of the
            // front surface.
            double nx = 0, ny = 0, nz = 0;
            if ((frontSurface.normals == null) || (frontSurface.normals.length == 0)) {
                Point3D n = frontSurface.getNormal();
                nx = n.x;
                ny = n.y;
                nz = n.z;
            } else {
                // Average of all the normals of the surface
                Point3D[] normals = frontSurface.normals;
                for (int i = 0; i < normals.length; ++i) {
                    Point3D n = normals[i];
                    nx += n.x;
                    ny += n.y;
                    nz += n.z;
                }
                nx /= normals.length;
                ny /= normals.length;
                nz /= normals.length;
            }
            engine3D.setLightDirection(nx, ny, nz);
            engine3D.setViewDirection(nx, ny, nz);
        }

        // Is the first layer at the top of the pyramid
        boolean topDown = (layerOrder.z >= 0);
        boolean removeHiddenSurface = true;

        // Hidden surfaces cannot simply be removed if the chart is not 2D and
        // any layer is not opaque.
        if (!is2D()) {
            // With any translucent fill, surfaces behind must still show through. In that case
            // each layer is rendered in two passes instead of one.
            for (int i = 0; i < layers.length; ++i)
                if (!drawarea.isOpaque(layers[i].getFillColor())) {
                    removeHiddenSurface = false;
                    break;
                }
        }

        if (!removeHiddenSurface) {
            if (!topDown) {
                // Use ambient light only for the top cover of the last
                // non-empty layer
                for (int i = layers.length - 1; i >= 0; --i) {
                    PyramidLayer layer = layers[i];
                    if (isEmpty(layer))
                        continue;
                    if (layer.topCover != null)
                        layer.topCover.setReflection(ambientLight * 2 * 1, 0, 0, 0);
                    break;
                }
            } else {
                // Use ambient light only for the bottom cover of the first
                // layer
                if ((firstLayer != null) && (firstLayer.bottomCover != null))
                    firstLayer.bottomCover.setReflection(ambientLight * 2 * 1, 0, 0, 0);
            }
            for (int i = 0; i < layers.length; ++i) {
                // Draw the ith layer
                PyramidLayer layer = layers[topDown ? i : (layers.length - i - 1)];
                if (isEmpty(layer))
                    continue;
                layer.render(engine3D, drawarea, topDown, true);
            }
        }

        // Second pass to paint the layers
        for (int i = 0; i < layers.length; ++i) {
            PyramidLayer layer = layers[topDown ? i : (layers.length - i - 1)];
            if (isEmpty(layer))
                continue;
            layer.render(engine3D, drawarea, topDown, false);
        }

        // Commit all the super pixels
        drawarea.commitAllSuperPixels();

        //
        // Draw labels
        //

        // Scan the surfaces in each layer to find the left most and right
        // most coordinates.
        double leftMostCoor = 1.7E300;
        double rightMostCoor = -1.7E300;
        for (int i = firstI; i < layers.length; ++i) {
            PyramidLayer layer = layers[i];
            if (isEmpty(layer))
                continue;
            for (int j = 0; j < layer.surfaces.size(); ++j) {
                Surface3D s = ((Surface3D)layer.surfaces.get(j));
                Edge3D[] edges = s.edges;

                // Track the horizontal extent of the edges
                for (int k = 0; k < edges.length; ++k) {
                    Edge3D e = edges[k];
                    leftMostCoor = Math.min(leftMostCoor, Math.min(e.p1.x, e.p2.x));
                    rightMostCoor = Math.max(rightMostCoor, Math.max(e.p1.x, e.p2.x));
                }
            }
        }

        // Index of the front surface within a segment
        if (frontSurfaceIndex != -1)
            frontSurfaceIndex %= noOfSides;

        // Aggregate extents of the labels already placed on each side, used
        // to avoid overlapping labels.
        int aggRightTop = 1073741823;
        int aggRightBottom = -1073741823;
        int aggLeftTop = 1073741823;
        int aggLeftBottom = -1073741823;
        for (int i = firstI; i < layers.length; ++i) {
            PyramidLayer layer = layers[i];
            if (isEmpty(layer))
                continue;

            // Set color table for drawing the labels
            drawarea.setColorTable(layer.getFillColor(), -65529);
            // frontSurfaceIndex is −1 when no surface faces the viewer. isBound then fails and no
            // center label is drawn.
            if (GeneralUtil.isBound(0, frontSurfaceIndex, layer.surfaces.size() - 1) &&
                hasLabel(layer.centerLabelStyle)) {
                // Use the front surface of the layer to show the label
                Surface3D labelSurface = (Surface3D)layer.surfaces.get(frontSurfaceIndex);

                // If this surface is not marked for labels, use the
                // corresponding surface of the next segment instead.
                if ((labelSurface.flags & canHaveLabel) == 0) {
                    if (GeneralUtil.isBound(0, frontSurfaceIndex + noOfSides,
                        layer.surfaces.size() - 1))
                        labelSurface = (Surface3D)layer.surfaces.get(
                            frontSurfaceIndex + noOfSides);
                }

                // Draw the center label
                if ((labelSurface.flags & canHaveLabel) != 0) {
                    // Place the label at the centroid of the surface
                    Point3D rp = getAdjustedCentroid(labelSurface,
                        (labelDeltaIndex == i) ? labelDelta : null);
                    int x = (int)engine3D.toDisplayX(rp.x);
                    int y = (int)engine3D.toDisplayY(rp.y);

                    // Draw the center label
                    layer.centerLabelStyle.setOrigin(x, y, Chart.Center);
                    layer.centerLabelStyle.paint(drawarea);
                }
            }

            // Find out the left most and right most edges to attach the join
            // lines to
            Edge3D leftMostEdge = null;
            Edge3D rightMostEdge = null;
            double leftEdgeScore = 1.7E300;
            double rightEdgeScore = -1.7E300;
            for (int j = 0; j < layer.surfaces.size(); ++j) {
                Surface3D s = ((Surface3D)layer.surfaces.get(j));
                // Only surfaces facing the viewer (normal.z > 0) that carry labels can supply the
                // edge for a join line.
                if (((s.flags & canHaveLabel) == 0) || (s.getNormal().z <= 0))
                    continue;
                Edge3D[] edges = s.edges;

                // Only edges marked for labels are considered
                for (int k = 0; k < edges.length; ++k) {
                    Edge3D edge = edges[k];
                    if ((edge.flags & canHaveLabel) == 0)
                        continue;

                    // Midpoint of the edge
                    double midX = (edge.p1.x + edge.p2.x) / 2;
                    double midY = (edge.p1.y + edge.p2.y) / 2;

                    // Penalize edges between two front facing surfaces, and
                    // use the y coordinate to break ties.
                    double bias = 0;
                    // An edge shared by two front-facing surfaces is inside the silhouette. The
                    // bias pulls its score toward the center so that true outer edges win. The y
                    // term breaks exact ties.
                    if ((edge.s1.getNormal().z > 0) && (edge.s2.getNormal().z > 0))
                        bias = -0.25 * Math.abs(midX);
                    bias += midY * 0.000001;

                    // Update the leftmost or rightmost edge that has join line
                    if (midX - bias < leftEdgeScore) {
                        leftEdgeScore = midX - bias;
                        leftMostEdge = edge;
                    }
                    if (midX + bias > rightEdgeScore) {
                        rightEdgeScore = midX + bias;
                        rightMostEdge = edge;
                    }
                }
            }

            // Draw the right label with joining lines
            if (hasLabel(layer.rightLabelStyle) && (rightMostEdge != null)) {
                // Find the midpoint of the edge
                Point3D rp = getAdjustedMidPoint(rightMostEdge,
                    (labelDeltaIndex == i) ? labelDelta : null);
                int x = (int)engine3D.toDisplayX(rp.x);
                int y = (int)engine3D.toDisplayY(rp.y);
                int startX = x + layer.getJoinLinePyramidGap();
                int endX = (int)engine3D.toDisplayX(rightMostCoor) +
                    layer.getJoinLinePyramidMargin();

                // Draw the right label
                layer.rightLabelStyle.setOrigin(endX + layer.getJoinLineTextGap(),
                    y, Chart.Left);

                int currTop = layer.rightLabelStyle.getTopY();
                int currBottom = currTop + layer.rightLabelStyle.getHeight() - 1;
                int adjustY = 0;
                // Shift the label away from the labels already placed to
                // avoid overlapping.
                if ((layerOrder.y >= 0) && (currBottom > aggRightTop))
                    adjustY = aggRightTop - currBottom;
                if ((layerOrder.y < 0) && (currTop < aggRightBottom))
                    adjustY = aggRightBottom - currTop;

                // Adjust the label and update aggregate bounding box
                layer.rightLabelStyle.setOrigin(endX + layer.getJoinLineTextGap(),
                    y + adjustY, Chart.Left);
                currTop = layer.rightLabelStyle.getTopY();
                currBottom = currTop + layer.rightLabelStyle.getHeight() - 1;
                aggRightTop = Math.min(aggRightTop, currTop);
                aggRightBottom = Math.max(aggRightBottom, currBottom);

                // Draw the join line
                drawarea.line(startX, y, endX, y + adjustY,
                    layer.getJoinLineColor(), layer.getJoinLineWidth());
                layer.rightLabelStyle.paint(drawarea);
            }

            // Draw the left label with joining lines
            if (hasLabel(layer.leftLabelStyle) && (leftMostEdge != null)) {

                // Find the midpoint of the edge
                Point3D rp = getAdjustedMidPoint(leftMostEdge,
                    (labelDeltaIndex == i) ? labelDelta : null);
                int x = (int)engine3D.toDisplayX(rp.x);
                int y = (int)engine3D.toDisplayY(rp.y);
                int startX = x - layer.getJoinLinePyramidGap();
                int endX = (int)engine3D.toDisplayX(leftMostCoor) -
                    layer.getJoinLinePyramidMargin();

                // Draw the left label
                layer.leftLabelStyle.setOrigin(endX - layer.getJoinLineTextGap(),
                    y, 6);

                int currTop = layer.leftLabelStyle.getTopY();
                int currBottom = currTop + layer.leftLabelStyle.getHeight() - 1;
                int adjustY = 0;
                // Shift the label away from the labels already placed to
                // avoid overlapping.
                if ((layerOrder.y >= 0) && (currBottom > aggLeftTop))
                    adjustY = aggLeftTop - currBottom;
                if ((layerOrder.y < 0) && (currTop < aggLeftBottom))
                    adjustY = aggLeftBottom - currTop;

                // Adjust the label and update aggregate bounding box
                layer.leftLabelStyle.setOrigin(endX - layer.getJoinLineTextGap(),
                    y + adjustY, 6);
                currTop = layer.leftLabelStyle.getTopY();
                currBottom = currTop + layer.leftLabelStyle.getHeight() - 1;
                aggLeftTop = Math.min(aggLeftTop, currTop);
                aggLeftBottom = Math.max(aggLeftBottom, currBottom);

                // Draw the join line
                drawarea.line(startX, y, endX, y + adjustY,
                    layer.getJoinLineColor(), layer.getJoinLineWidth());
                layer.leftLabelStyle.paint(drawarea);
            }
        }
    }

    //
    // Reverse an array in place
    //
    private void reverse(Edge3D[] a) {
        for (int i = 0, j = a.length - 1; i < j; ++i, --j) {
            Edge3D tmp = a[i];
            a[i] = a[j];
            a[j] = tmp;
        }
    }

    //
    // Get the angle of the p-th vertex of the base polygon
    //
    private double getAngleAt(int p, int noOfSides) {
        // Vertex p sits at 2π·((p − 0.5)/n + 0.25), so for n = 4 the vertices fall at 45°, 135°,
        // 225° and 315°. A side then faces straight along the z axis instead of a corner.
        return 2 * Math.PI * ((p - 0.5) / noOfSides + 0.25);
    }

    //
    // Get the index of the next non-empty layer. Return -1 if no more
    // non-empty layers.
    //
    private int getNextLayerIndex(int i) {
        for (int j = i + 1; j < layers.length; ++j)
            if (!isEmpty(layers[j]))
                return j;
        return -1;
    }

    //
    // Does the TextBox have valid label
    //
    private boolean hasLabel(TextBoxImpl2 t) {
        // A label counts only if it has text and its color is not 0xff000000. That color value
        // disables the label, so the default left and right styles draw nothing until they are
        // set.
        return !GeneralUtil.isEmpty(t.getText()) && (t.getTextColor() != 0xff000000);
    }

    //
    // Is the layer empty?
    //
    private boolean isEmpty(PyramidLayer layer) {
        // An empty layer is a datum of 0, NoValue (1.7E308) or NaN. Empty layers get no surfaces
        // and take up no height.
        return (layer.datum == 0) || (layer.datum == Chart.NoValue) ||
            (Double.isNaN(layer.datum));
    }

    //
    // Is the funnel effect enabled
    //
    private boolean isFunnel() { return (tubeRadius > 0) || (tubeHeight > 0); }

    //
    // Is the chart 2D?
    //
    private boolean is2D() {
        // The view is flat when the elevation is a multiple of 180 and the rotation is a multiple
        // of the angle one side spans. For example, with 4 sides a rotation of 90 still counts as
        // 2D.
        return (angleX != Chart.NoValue) && ((angleX % 180) == 0) &&
        (isCone() || ((angleY % (360 / getEffectiveNoOfSides())) == 0));
    }

    //
    // Surface from previous layer to the specified height
    //
    private void surfaceTo(double radius, double height,
        boolean isTube, PyramidLayer layer, int surfaceID,
        Edge3D[] layerEdges, Point3D[] layerNormals, Point3D[] layerPoints,
        Edge3D[] sideEdges, int[] lighting, boolean hasLabel) {

        // Surface from the current polygon to the new polygon at the given
        // height.
        int noOfSides = layerEdges.length;
        int edgeColor = layer.getEdgeColor();
        int fillColor = isTube ?
            drawarea.adjustBrightness(layer.getFillColor(), 0.9) :
            layer.getFillColor();
        for (int j = 0; j < noOfSides; ++j) {
            // Insert the side path
            double angle = getAngleAt(j, noOfSides);
            Point3D pt = engine3D.createPoint(Math.cos(angle) * radius, height,
                Math.sin(angle) * radius);
            sideEdges[j] = engine3D.createEdge(layerPoints[j], pt, edgeColor);

            // Mark the side edges as usable for label positioning if this
            // segment carries the labels
            if (hasLabel)
                sideEdges[j].flags |= canHaveLabel;
            layerPoints[j] = pt;
        }

        // Draw the surfaces for the sides
        Edge3D[] sideSurface = new Edge3D[4];
        // Per-vertex normals are used only when the normals array matches the ring size. Otherwise
        // the surface uses its face normal.
        Point3D[] sideNormals = ((layerNormals == null) ? 0 :
            layerNormals.length) == noOfSides ? new Point3D[4] : null;
        for (int j = 0; j < noOfSides; ++j) {
            int k = (j + 1) % noOfSides;

            sideSurface[0] = layerEdges[j];
            sideSurface[1] = sideEdges[j];
            // Each layer edge is replaced in place by the top edge of this band. After the loop,
            // layerEdges is the top ring, which the next band or the top cover then uses.
            layerEdges[j] = engine3D.createEdge(layerPoints[j], layerPoints[k],
                edgeColor);
            sideSurface[2] = layerEdges[j];
            sideSurface[3] = sideEdges[k];

            if (sideNormals != null) {
                sideNormals[0] = layerNormals[k];
                sideNormals[1] = layerNormals[j];
                sideNormals[2] = layerNormals[j];
                sideNormals[3] = layerNormals[k];
            }

            Surface3D s;
            if (isCone() && (noOfSides > 2)) {
                // Cone with 3 or more sides - uses engine 3D lighting
                s = engine3D.createSurface(sideSurface, sideNormals, fillColor);
                s.setReflection(ambientLight * 2, diffuseLight * 2.8,
                    specularLight * 2, specularExponent);
            } else {
                s = engine3D.createSurface(sideSurface, fillColor);
                if ((shadingMode == Gouraud) || (GeneralUtil.getLength(lighting) == 0))
                    // Gouraud shading
                    s.setReflection(ambientLight * 2, diffuseLight * 2, 0, 0);
                else
                    // Gradient lighting
                    s.setColorBrush(new Lighting3D(
                        sideEdges[j].p1, sideEdges[k].p1, lighting));
            }
            if (hasLabel)
                s.flags |= canHaveLabel;
            s.surfaceGroup = surfaceID;
            layer.surfaces.add(s);
        }
    }

    //
    // Get the midpoint of an edge, shifted along the edge according to the
    // label adjustment vector.
    //
    private Point3D getAdjustedMidPoint(Edge3D e, Point3D delta) {
        Point3D p1 = e.p1;
        Point3D p2 = e.p2;
        Point3D ret = new Point3D((p1.x + p2.x) / 2, (p1.y + p2.y) / 2,
            (p1.z + p2.z) / 2);

        if (delta != null) {
            // Move along the edge so that the shift projected on the
            // adjustment vector matches the adjustment vector
            double scaleFactor = delta.dot(p2.x - p1.x, p2.y - p1.y, p2
                .z
                - p1.z);
            if (Math.abs(scaleFactor) > 0.000001) {
                scaleFactor = delta.dot(delta) / scaleFactor;
            } else
                scaleFactor = 0;
            ret.x += scaleFactor * (p2.x - p1.x);
            ret.y += scaleFactor * (p2.y - p1.y);
            ret.z += scaleFactor * (p2.z - p1.z);
        }
        return ret;
    }

    //
    // Get the centroid of the surface, shifted within the surface plane
    // according to the label adjustment vector.
    //
    private Point3D getAdjustedCentroid(Surface3D s, Point3D delta) {
        // Average the vertices of the surface
        double cx = 0;
        double cy = 0;
        double cz = 0;
        Edge3D[] edges = s.edges;
        // The starting vertex is the one shared by the first and last edges. Stepping to the other
        // endpoint of each edge then visits every polygon vertex exactly once, whatever way each
        // edge points.
        Point3D lastPoint = edges[0].getIntersection(edges[edges.length - 1]);
        for (int i = 0; i < edges.length; ++i) {
            Edge3D e = edges[i];
            lastPoint = (e.p1 == lastPoint) ? e.p2 : e.p1;
            cx += lastPoint.x;
            cy += lastPoint.y;
            cz += lastPoint.z;
        }
        Point3D ret = new Point3D(cx / edges.length, cy / edges.length,
            cz / edges.length);

        // If no adjustment is needed, just return the centroid.
        if (delta == null)
            return ret;

        // Project the adjustment onto the plane of the surface
        Point3D n = s.getNormal();
        // Taking (n × δ) × n projects delta onto the surface plane. When n is parallel to delta,
        // the cross product is 0 and scaleFactor stays 0, so the centroid is left in place.
        Point3D temp = new Point3D(n.x, n.y, n.z).cross(delta);
        double scaleFactor = temp.dot(temp);
        if (Math.abs(scaleFactor) > 0.000001)
            scaleFactor = delta.dot(delta) / scaleFactor;
        Point3D offset = temp.cross(n);
        ret.x += scaleFactor * offset.x;
        ret.y += scaleFactor * offset.y;
        ret.z += scaleFactor * offset.z;
        return ret;
    }

    //
    // Helper method to format text label
    //
    String formatLabel(int index, String formatString,
        int parserFlags) {
        CDParser p = new CDParser(formatString, parserFlags);
        String attr;
        PyramidLayer layer = layers[index];

        while ((attr = p.getNextAttr()) != null) {
            if (attr.equals("label") || attr.equals("dataSetName"))
                p.replaceAttr(layer.label);
            else if (attr.equals("value"))
                p.replaceAttr(formatter.format(p.getFormatString(),
                    layer.datum));
            else if (attr.equals("percent")) {
                String s = p.getFormatString();
                if (GeneralUtil.isEmpty(s))
                    s = "2";
                // The default format is "2". Dividing by totalValue is safe here because painting
                // and the image map both return early when totalValue is 0.
                p.replaceAttr(formatter.format(s, layer.datum * 100 / totalValue));
            } else if (attr.equals("index") || attr.equals("dataSet"))
                p.replaceAttr(formatter.format(p.getFormatString(), index));
            else
                formatCustomAttr(p, formatter, -1, index, attr);
        }

        return p.getResult(formatter);
    }

    //
    // Generate the HTML image map for the layers and their labels
    //
    String onGetHTMLImageMap(String url, String queryFormat,
        String extraAttr, int offsetX, int offsetY) {

        if ((layers == null) || (layers.length == 0) || (engine3D == null) ||
            (0 == totalValue))
            return null;

        if ((url != null) && url.equals("{disable}"))
            return null;

        // Append the pyramid image map parameters
        queryFormat = util.combineQuery(queryFormat,
            "index={index}&label={label}&value={value}&percent={percent}");

        String urlFormat = util.urlJoin(url, queryFormat);

        // find first non-empty layer
        int firstI;
        for(firstI = 0; firstI < layers.length; ++firstI)
            if (!isEmpty(layers[firstI]))
                break;

        // Process the layers in reverse order if the first layer is at the top
        boolean isReverse = layerOrder.z >= 0;
        StringBuffer ret = new StringBuffer();

        for (int ii = 0; ii < layers.length; ++ii) {

            int i = isReverse ? (layers.length - ii - 1) : ii;
            PyramidLayer layer = layers[i];

            // Skip empty layers
            if (isEmpty(layer))
                continue;

            String qAttr = formatLabel(i, urlFormat, 2);
            String eAttr = formatLabel(i, extraAttr, 1);
            Vector surfaces = layer.surfaces;

            // Whether we need bottom cover and top cover of the layer
            boolean hasBottomCover = ((i == firstI) && (layer.bottomCover != null));
            // Only the last non-empty layer's top cover joins its region. Covers between gaps are
            // left out of the image map.
            boolean hasTopCover = (layer.topCover != null) &&
                (getNextLayerIndex(i) < 0);

            // A layer that spans both the funnel and the tube has two sets of
            // side surfaces.
            int noOfSides = getDrawnNoOfSides();
            // A layer that spans both funnel and tube has 2·noOfSides surfaces. Each half becomes
            // its own polygon because one silhouette could not outline both parts together.
            if ((surfaces.size() == 2 * noOfSides)) {
                // create separate image maps for the 2 halves
                Vector halfSurfaces = new Vector(surfaces.subList(0, noOfSides));
                if (hasBottomCover)
                    halfSurfaces.add(layer.bottomCover);
                makeSilhouetteMap(ret, halfSurfaces, offsetX, offsetY, qAttr,
                    eAttr);

                halfSurfaces.clear();
                halfSurfaces.addAll(surfaces.subList(noOfSides, noOfSides + noOfSides));
                if (hasTopCover)
                    halfSurfaces.add(layer.topCover);
                makeSilhouetteMap(ret, halfSurfaces, offsetX, offsetY, qAttr,
                    eAttr);
            } else {
                // Create a single image map for the whole layer
                if (hasBottomCover || hasTopCover)
                    surfaces = (Vector)surfaces.clone();

                if (hasBottomCover)
                    surfaces.add(0, layer.bottomCover);

                if (hasTopCover)
                    surfaces.add(layer.topCover);

                makeSilhouetteMap(ret, surfaces, offsetX, offsetY, qAttr,
                    eAttr);
            }

            // Make image map for the labels
            if (hasLabel(layer.leftLabelStyle))
                util.makeHTMLImageMap(ret, layer.leftLabelStyle.getPreciseCoor(),
                    offsetX, offsetY, qAttr, eAttr);
            if (hasLabel(layer.rightLabelStyle))
                util.makeHTMLImageMap(ret, layer.rightLabelStyle.getPreciseCoor(),
                    offsetX, offsetY, qAttr, eAttr);
        }

        return ret.toString();
    }

    //
    // Make the silhouette HTML image map data for the surface list
    //
    private void makeSilhouetteMap(StringBuffer ret, Vector surfaces,
        int offsetX, int offsetY, String qAttr, String eAttr) {

        // Get the silhouette of the surfaces and generate the
        // corresponding image map.
        Vector edges = engine3D.getSilhouette(surfaces);
        if ((edges == null) || (edges.size() == 0))
            return;

        int[] coor = new int[edges.size() * 2];
        for(int j = 0; j < edges.size(); ++j) {
            // Compute the intersection of 2 successive edges as the
            // vertex of the polygon.
            Edge3D edge = (Edge3D)edges.get(j);
            Edge3D previousEdge = (Edge3D)edges.get(
                j == 0 ? (edges.size() - 1) : j - 1);
            // Each polygon vertex is where consecutive silhouette edges meet, with the list
            // wrapping around at the start.
            Point3D p = edge.getIntersection(previousEdge);
            coor[j * 2] = (int)GeneralUtil.round(engine3D.toDisplayX(p.x));
            coor[j * 2 + 1] = (int)GeneralUtil.round(engine3D.toDisplayY(p.y));
        }

        // Generate the image map as a polygon
        util.makeHTMLImageMap(ret, coor, offsetX, offsetY, qAttr, eAttr);
    }
}
