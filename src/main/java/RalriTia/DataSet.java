package RalriTia;

/**
 * A DataSet represents a dataset to be drawn in a layer of the chart.
 * 
 * @see Layer
 */
public class DataSet {
    Layer container;
    int dataGroup;
    String label;
    double[] values = null;
    int color;
    int shadowColor;
    int edgeColor;
    int shadowEdgeColor;
    Axis yAxis;
    TextBoxImpl valueLabelPrototype = new TextBoxImpl();
    int lineWidth;
    DataSymbol symbol = new DataSymbol();
    String iconCache;

    //
    // Create the data set in the given layer and data group
    //
    DataSet(Layer layer, int group) {
        container = layer;
        dataGroup = group;
        // This passes -1 for the data, edge, shadow and shadow edge colors.
        setDataColor(-1);
        yAxis = null;

        valueLabelPrototype.fontHeight = 8;
        // 0xff000000 marks the text color as not set yet. setDataLabelFormat relies on this
        // marker.
        valueLabelPrototype.textColor = 0xff000000;
        valueLabelPrototype.alignment = -1;
        lineWidth = -1;
        iconCache = null;
    }

    //
    // Get the symbol associated with the data group
    //
    DrawArea getSymbol() {
        return symbol.getSymbol();
    }

    /**
     * Set the data as an array of double.
     * 
     * @param data
     *            The data values
     */
    public void setData(double[] data) {
        // The stored array is whatever the layer's filterData returns, not necessarily the
        // caller's array.
        values = container.filterData(data);
    }

    /**
     * Sets the name of the data set.
     * 
     * @param name
     *            A name for the data set
     */
    public void setDataName(String name) {
        label = name;
    }

    /**
     * Sets the colors of the data set.
     * 
     * @param dataColor
     *            The color of the data set
     * @param edgeColor
     *            The edge color of the data set
     * @param shadowColor
     *            The color of the data set's shadow
     * @param shadowEdgeColor
     *            The color of the data set's shadow edge
     */
    public void setDataColor(int dataColor, int edgeColor, int shadowColor, int shadowEdgeColor) {
        color = dataColor;
        this.shadowColor = shadowColor;
        this.edgeColor = edgeColor;
        this.shadowEdgeColor = shadowEdgeColor;
    }

    /**
     * Variation of the above method
     */
    public void setDataColor(int dataColor, int edgeColor, int shadowColor) {
        // Any color argument that is left out is passed as -1.
        setDataColor(dataColor, edgeColor, shadowColor, -1);
    }

    /**
     * Variation of the above method
     */
    public void setDataColor(int dataColor, int edgeColor) {
        setDataColor(dataColor, edgeColor, -1, -1);
    }

    /**
     * Variation of the above method
     */
    public void setDataColor(int dataColor) {
        setDataColor(dataColor, -1, -1, -1);
    }

    /**
     * Sets the symbol used for the data points.
     * 
     * @param symbol
     *            The symbol shape
     * @param size
     *            The size of the symbol
     * @param fillColor
     *            The color of the symbol
     * @param edgeColor
     *            The edge color of the symbol
     * @param lineWidth
     *            The line width of the symbol
     */
    public void setDataSymbol(int symbol, int size, int fillColor, int edgeColor, int lineWidth) {
        this.symbol.setSymbol(symbol, size, fillColor, edgeColor, lineWidth);
    }

    /**
     * Variation of the above method
     */
    public void setDataSymbol(int symbol, int size, int fillColor, int edgeColor) {
        setDataSymbol(symbol, size, fillColor, edgeColor, 1);
    }

    /**
     * Variation of the above method
     */
    public void setDataSymbol(int symbol, int size, int fillColor) {
        setDataSymbol(symbol, size, fillColor, -1, 1);
    }

    /**
     * Variation of the above method
     */
    public void setDataSymbol(int symbol, int size) {
        setDataSymbol(symbol, size, -1, -1, 1);
    }

    /**
     * Variation of the above method
     */
    public void setDataSymbol(int symbol) {
        // The defaults are size 5, fill and edge -1, and line width 1.
        setDataSymbol(symbol, 5, -1, -1, 1);
    }

    /**
     * Variation of the above method
     */
    public void setDataSymbol(String image) {
        symbol.setSymbol(image);
    }

    /** Same as setDataSymbol(String) */
    public void setDataSymbol2(String image) {
        setDataSymbol(image);
    }

    /**
     * Variation of the above method
     */
    public void setDataSymbol(DrawArea image) {
        symbol.setSymbol(image);
    }

    /** Same as setDataSymbol(DrawArea) */
    public void setDataSymbol3(DrawArea image) {
        setDataSymbol(image);
    }

    /**
     * Sets a polygon as the symbol used for the data points.
     * 
     * @param poly
     *            An array of points defines the contour of the polygon
     * @param size
     *            The size of the symbol
     * @param fillColor
     *            The color of the symbol
     * @param edgeColor
     *            The edge color of the symbol
     */
    public void setDataSymbol(int[] poly, int size, int fillColor, int edgeColor) {
        symbol.setSymbol(poly, size, fillColor, edgeColor);
    }

    /**
     * Variation of the above method
     */
    public void setDataSymbol(int[] poly, int size, int fillColor) {
        setDataSymbol(poly, size, fillColor, -1);
    }

    /**
     * Variation of the above method
     */
    public void setDataSymbol(int[] poly, int size) {
        setDataSymbol(poly, size, -1, -1);
    }

    /**
     * Variation of the above method
     */
    public void setDataSymbol(int[] poly) {
        // The polygon default size is 11, unlike 5 for the built-in shapes.
        setDataSymbol(poly, 11, -1, -1);
    }

    /** Same as setDataSymbol(int[], int, int, int) */
    public void setDataSymbol4(int[] poly, int size, int fillColor, int edgeColor) {
        setDataSymbol(poly, size, fillColor, edgeColor);
    }

    /** Same as setDataSymbol(int[], int, int) */
    public void setDataSymbol4(int[] poly, int size, int fillColor) {
        setDataSymbol(poly, size, fillColor, -1);
    }

    /** Same as setDataSymbol(int[], int) */
    public void setDataSymbol4(int[] poly, int size) {
        setDataSymbol(poly, size, -1, -1);
    }

    /** Same as setDataSymbol(int[]) */
    public void setDataSymbol4(int[] poly) {
        setDataSymbol(poly, 11, -1, -1);
    }

    /**
     * Set the line width of the line joining the data points.
     * 
     * @param w
     *            The line width
     */
    public void setLineWidth(int w) {
        lineWidth = w;
    }

    /**
     * Sets the text format for the data point labels.
     * 
     * @param formatString
     *            The text format
     */
    public void setDataLabelFormat(String formatString) {
        valueLabelPrototype.text = formatString;

        //
        // If the font color has not been set yet, use 0xfffffffe as the default font color.
        //
        if (valueLabelPrototype.textColor == 0xff000000)
            valueLabelPrototype.textColor = 0xfffffffe;
    }

    /**
     * Sets the font styles for the data point labels.
     * 
     * @param font
     *            The font to use for the text
     * @param fontSize
     *            The font size
     * @param fontColor
     *            The font color
     * @param fontAngle
     *            The font angle
     * 
     * @return The label style prototype
     */
    public TextBox setDataLabelStyle(String font, double fontSize, int fontColor, double fontAngle) {
        valueLabelPrototype.font = font;
        valueLabelPrototype.fontHeight = fontSize;
        // Setting the font size resets the font width to 0.
        valueLabelPrototype.fontWidth = 0;
        valueLabelPrototype.textColor = fontColor;
        valueLabelPrototype.textAngle = fontAngle;
        // Returns the prototype object itself, so later changes to it affect every label.
        return valueLabelPrototype;
    }

    /**
     * Variation of the above method
     */
    public TextBox setDataLabelStyle(String font, double fontSize, int fontColor) {
        return setDataLabelStyle(font, fontSize, fontColor, 0);
    }

    /**
     * Variation of the above method
     */
    public TextBox setDataLabelStyle(String font, double fontSize) {
        return setDataLabelStyle(font, fontSize, 0xfffffffe, 0);
    }

    /**
     * Variation of the above method
     */
    public TextBox setDataLabelStyle(String font) {
        return setDataLabelStyle(font, 8, 0xfffffffe, 0);
    }

    /**
     * Variation of the above method
     */
    public TextBox setDataLabelStyle() {
        return setDataLabelStyle(null, 8, 0xfffffffe, 0);
    }

    /**
     * Binds the dataset to the second or the primary Y-axis of the chart.
     * 
     * @param b
     *            Set to true to use the second Y axis, false to use the primary Y axis.
     */
    public void setUseYAxis2(boolean b) {
        // Goes through the layer's chart to pick the axis.
        setUseYAxis((b) ? container.container.yAxis2() : container.container.yAxis());
    }

    /**
     * Variation of the above method
     */
    public void setUseYAxis2() {
        setUseYAxis2(true);
    }

    /**
     * Sets the Y-axis the dataset is bound to.
     * 
     * @param a
     *            The Y-axis the dataset is bound to
     */
    public void setUseYAxis(Axis a) {
        yAxis = a;
    }
}
