package RalriTia;

/**
 * The base of the layers of a PolarChart. A layer holds one series of data points, each given
 * by a radius and an angle, with a color and a name.
 */
public abstract class PolarLayer
{
    //
    // The chart, its DrawArea and formatter, set by init
    //
    PolarChart container;
    DrawArea drawarea;
    Formatter formatter;

    // The position of the layer in the chart, which orders its legend entry
    private int layerId;

    // The name of the layer, shown in the legend
    String name;

    // The radius and the angle of the data points; without angles, point i is at angle i
    double[] rData;
    double[] aData;

    // The color of the layer (-1 for an automatic color) and its edge color (-1 for the color)
    int color = -1;
    int edgeColor = -1;
    int lineWidth = 1;

    DataSymbol symbol = new DataSymbol();

    // The style of the data labels. The text color 0xff000000 marks the labels as not set.
    private TextBoxImpl dataLabelStyle = new TextBoxImpl();
    {
        dataLabelStyle.fontHeight = 8;
        dataLabelStyle.textColor = 0xff000000;
        dataLabelStyle.alignment = -1;
    }

    //
    // Attach the layer to a chart and give it its data. The arrays are copied, with NaN
    // replaced by 1.7E308.
    //
    void init(int layerId, PolarChart chart, double[] r, double[] a, int color, String name)
    {
        this.layerId = layerId;
        this.container = chart;
        this.drawarea = chart.drawarea;
        this.formatter = chart.formatter;
        // Cloning before the NaN replacement leaves the caller's array unchanged; later edits to
        // it do not reach the layer.
        rData = (r == null) ? null : GeneralUtil.replaceNaN(r.clone(), Chart.NoValue);
        aData = (a == null) ? null : GeneralUtil.replaceNaN(a.clone(), Chart.NoValue);
        this.color = color;
        this.name = name;
    }

    /**
     * Sets the text format of the data labels, which turns them on. Fields are {value} (the
     * radius), {x} (the angle), {name}, {dataItem} and those of the layer type.
     *
     * @param formatString The text format, or null for the default of the layer type
     */
    public void setDataLabelFormat(String formatString)
    {
        // The color is changed only while it is still the not-set marker, so a color given earlier
        // through setDataLabelStyle survives a later call to this method.
        dataLabelStyle.text = formatString;
        // 0xfffffffe is the automatic label color, the chart's text color.
        if (dataLabelStyle.textColor == 0xff000000)
            dataLabelStyle.textColor = 0xfffffffe;
    }

    /**
     * Sets the font of the data labels, which turns them on.
     *
     * @param font The font name
     * @param fontSize The font size in points
     * @param fontColor The text color
     * @param fontAngle The text angle in degrees
     *
     * @return The style of the labels, for further settings
     */
    public TextBox setDataLabelStyle(String font, double fontSize, int fontColor, double fontAngle)
    {
        dataLabelStyle.font = font;
        dataLabelStyle.fontHeight = fontSize;
        dataLabelStyle.fontWidth = 0;
        dataLabelStyle.textColor = fontColor;
        dataLabelStyle.textAngle = fontAngle;
        return dataLabelStyle;
    }

    //
    // The number of data points: the radii, cut to the angles when there are angles.
    //
    int getDataCount()
    {
        int ret = GeneralUtil.getLength(rData);
        // With angles, the shorter array sets the count: 5 radii and 3 angles give 3 points.
        // Without angles, 5 radii give 5 points.
        return GeneralUtil.isEmpty(aData) ? ret : Math.min(ret, aData.length);
    }

    //
    // The range of the radii that the radial axis must show (1.7E308 if there are none).
    //
    double getMaxR()
    {
        return new MinMax(true).reduce(rData, Chart.NoValue);
    }

    double getMinR()
    {
        return new MinMax(false).reduce(rData, Chart.NoValue);
    }

    //
    // Legend
    //

    //
    // Fill in the defaults that depend on the color and add the legend entry.
    //
    abstract void layoutLegend();

    //
    // The order of the legend entry: by layer.
    //
    int getLegendZ()
    {
        return layerId;
    }

    //
    // Painting: the data, then (after every layer has painted its data) the labels.
    //
    abstract void onPaint();

    abstract void drawLabels();

    //
    // The image map coordinates of a data item, or null for none.
    //
    public abstract String getImageCoor(int dataItem, int offsetX, int offsetY);

    abstract String getDefaultQueryString();

    abstract String getDefaultDataLabel();

    //
    // Replace one {attribute} of a text with its value for a data item (-1 for the layer as a
    // whole, as in the legend).
    //
    void formatAttr(CDParser p, int dataItem, String attr)
    {
        // Without angles, the {x} of item i is i itself, matching the point's angle. A missing
        // radius gives {value} no text.
        if (attr.equals("value"))
            p.replaceAttr(formatValue(p.getFormatString(), GeneralUtil.getValue(rData, dataItem, Chart.NoValue)));
        else if (attr.equals("x"))
            p.replaceAttr(formatValue(p.getFormatString(), GeneralUtil.getValue(aData, dataItem, dataItem)));
        else if (attr.equals("name") || attr.equals("label"))
            p.replaceAttr(name);
        else if (attr.equals("dataItem"))
            p.replaceAttr(formatter.format(p.getFormatString(), dataItem));
        else
            container.formatCustomAttr(p, formatter, -1, dataItem, attr);
    }

    // A missing value (1.7E308) formats as empty text.
    private String formatValue(String format, double v)
    {
        return (v == Chart.NoValue) ? null : formatter.format(format, v);
    }

    //
    // Format a text with {attribute} fields for a data item.
    //
    String formatLabel(String format, int parserFlags, int dataItem)
    {
        CDParser p = new CDParser(format, parserFlags);
        String attr;
        while ((attr = p.getNextAttr()) != null)
            formatAttr(p, dataItem, attr);
        return p.getResult(formatter);
    }

    //
    // The style of the data label of an item, or null when the layer shows no labels.
    //
    TextBoxImpl getDataLabelStyle(int dataItem)
    {
        // Every item gets the same style here; dataItem is not read.
        return Layer.makeDataLabelStyle(dataLabelStyle, getDefaultDataLabel());
    }

    //
    // Draw the data label of an item with its box aligned to (x, y) by the alignment.
    //
    void drawTextLabel(int dataItem, TextBoxImpl format, int x, int y, int alignment)
    {
        // The style is cloned so that the per-item text, alignment and position never change the
        // shared style. format.text stays the field pattern and is expanded anew for each item.
        TextBoxImpl t = (TextBoxImpl)format.clone();
        t.text = formatLabel(format.text, 0, dataItem);
        t.alignment = alignment;
        t.setPos(x, y);
        t.paint(drawarea, 0, 0);
    }
}
