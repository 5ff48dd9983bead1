/*
 * Draws box-whisker items from data sets in a fixed order: set 0 and set 1 give the box edges,
 * sets 2 and 3 give the whisker ends, and every set from 2 onward also draws a horizontal mark.
 * setBoxColors switches to per-item colors. layoutLegend must then run before drawing, because it
 * sizes boxColors, gives each unset entry an automatic color and marks mark sets with -2 so they
 * follow the whisker color. In that mode, legend keys and icons are made per item rather than per
 * data set, and icons are cached by item index.
 */
package RalriTia;

import java.util.Arrays;

/// <summary>
/// Represents a Box-Whisker layer.
/// </summary>
public class BoxWhiskerLayer extends BaseBoxLayer
{
    //
    // Item legend
    //
    static class ItemLegend extends LegendText
    {
        private BoxWhiskerLayer layer; 
        private int dataItem;

        /**
         * Defers text formatting until the legend is rendered, binding one item index so its name
         * and values fill the query format.
         */
        ItemLegend(BoxWhiskerLayer layer, int dataItem)
        {
            this.layer = layer;
            this.dataItem = dataItem;
        }

        String getText(String queryFormat, int parserFlags)
        {
            return layer.formatItemLegend(new CDParser(queryFormat, parserFlags), dataItem);
        }
    }


    //
    // Multi-color boxes
    //
    private boolean useMultiColor = false;
    /**
     * Per-item box fill colors, where -1 means use data set 0's color.
     */
    private int[] boxColors = null;
    private String[] names = null;
    private double whiskerBrightness = 0.5;
    
    /**
     * Copies both arrays so later changes by the caller have no effect, and turns on multi-color
     * mode even when colors is null.
     */
    public void setBoxColors(int[] colors, String[] names)
    {
        useMultiColor = true;
        boxColors = (colors == null) ? null : colors.clone();
        this.names = (names == null) ? null : names.clone();
    }

    public void setBoxColors(int[] colors)
    {
        setBoxColors(colors, null);
    }

    public void setBoxColor(int item, int boxColor)
    {
        // Indexes at or beyond the data size are ignored; this method alone does not turn on
        // multi-color mode.
        if (item >= dataSetSize)
            return;

        boxColors = ensureSize(boxColors, dataSetSize, -1);
        boxColors[item] = boxColor;
    }

    public void setWhiskerBrightness(double whiskerBrightness)
    {
        this.whiskerBrightness = whiskerBrightness;
    }

    /**
     * Returns an array at least size long with new slots set to fillValue; for example, [a, b]
     * with size 4 becomes [a, b, -1, -1], and an array longer than size is returned as is.
     */
    private int[] ensureSize(int[] array, int size, int fillValue)
    {
        if (array == null)
        {
            array = new int[size];
            Arrays.fill(array, fillValue);
            return array;
        }

        if (array.length > size)
            return array;

        int[] ret = new int[size];
        Arrays.fill(ret, array.length, ret.length, fillValue);
        System.arraycopy(array, 0, ret, 0, array.length);
        return ret;
    }

    private int getBoxColor(int i)
    {
        return (boxColors == null) || (boxColors.length <= i) || (boxColors[i] == -1) ? getDataSet(0).color : boxColors[i];
    }

    private int getWhiskerColor(int i)
    {
        // In multi-color mode this indexes boxColors directly, which depends on layoutLegend
        // having sized and filled it first.
        return !useMultiColor ? getDataSet(1).color : drawarea.adjustBrightness(boxColors[i], whiskerBrightness);
    }

    private int getMarkColor(int dataSetNo, int dataItem)
    {
        int ret = getDataSet(dataSetNo).color;
        // The value -2, set in layoutLegend, makes a mark follow the item's whisker color.
        return (ret == -2) ? getWhiskerColor(dataItem) : ret;
    }

    void layoutLegend()
    {
        if (useMultiColor)
        {
            boxColors = ensureSize(boxColors, dataSetSize, -1);
            for (int i = 0; i < boxColors.length; ++i)
            {
                if (boxColors[i] == -1)
                    boxColors[i] = container.autoColor();
            }

            DataSet d = getDataSet(0);
            if ((d != null) && (d.color == -1))
                d.color = (dataSetSize > 0) ? boxColors[0] : 0xff000000;

            for (int i = 1; i < dataSets.size(); ++i)
            {
                d = (DataSet)dataSets.elementAt(i);
                if (d.color == -1)
                    d.color = -2;
            }
        }
        else if (dataSets.size() > 1)
        {
            // Default box fill color
            if (getDataSet(0).color == -1)
                getDataSet(0).color = container.autoColor();

            // Default whisker color is derived from the box fill color
            if (getDataSet(1).color == -1)
                getDataSet(1).color = drawarea.halfColor(getDataSet(0).color);

            // The whisker color is passed on as the layer's default color before the base class
            // lays out the legend.
            setDefaultColor(getDataSet(1).color);
        }

        super.layoutLegend();
    }

    void addLegendKeys()
    {
        if (useMultiColor)
        {
            // Add items legend
            LegendBox b = container.getLegend();
            for (int i = 0; i < boxColors.length; ++i)
            {
                // Only items with a non-empty name get a legend key, so setBoxColors without names
                // adds no keys.
                if ((names != null) && (i < names.length) && (names[i] != null) && (names[i].length() > 0))
                    b.addKey(getLegendZ(i), new ItemLegend(this, i), getBoxColor(i));
            }
        }
        else
            super.addLegendKeys();
    }    

    private class ColorBoxIcon extends Layer.LayerIcon
    {
        private int index;

        ColorBoxIcon(DataSet ds, int index)
        {
            super(ds);
            this.index = index;
        }

        void paintAt(DrawArea d, int x, int y)
        {
            BoxWhiskerLayer layer = (BoxWhiskerLayer)ds.container;
            getLegend().drawIcon(d, x, y, layer.getBoxColor(index), 0, null, null, -0x1000000);
        }
    }

    private String[] iconCache = null;

    public String getLegendIcon(int dataSetNo)
    {
        if (useMultiColor)
        {
            // Valid indexes run from 0 to dataSetSize-1; anything else returns null.
            if ((dataSetNo < 0) || (dataSetNo >= dataSetSize))
                return null;

            // reuse cached icons
            if ((iconCache != null) && (dataSetNo < iconCache.length) && (iconCache[dataSetNo] != null))
                return iconCache[dataSetNo];

            if (iconCache == null)
                iconCache = new String[dataSetSize];
            else if (iconCache.length <= dataSetNo)
            {
                // The cache grows to dataSetSize while keeping the icons already built.
                String[] tempIconCache = new String[dataSetSize];
                System.arraycopy(iconCache, 0, tempIconCache, 0, iconCache.length);
                iconCache = tempIconCache;
            }

            int shapeId = container.drawarea.registerShape(new ColorBoxIcon(getDataSet(0), dataSetNo));
            // The returned "<*img=@@id*>" string is an img tag that points to the registered
            // shape.
            return (iconCache[dataSetNo] = ("<*img=@@" + shapeId + "*>"));
        }
        else
            return super.getLegendIcon(dataSetNo);
    }

    private String formatItemLegend(CDParser p, int dataItem)
    {
        String attr;
        while ((attr = p.getNextAttr()) != null)
        {
            // Both label and dataSetName become the item's name, or an empty string when it has
            // none.
            if (attr.equals("label") || attr.equals("dataSetName"))
                p.replaceAttr((names != null) && (names.length > dataItem) ? names[dataItem] : "");
            else // use the first data set value as the position value
                formatAttr(p, attr, 0, dataItem, getDataValue(0, dataItem));
        }
        return p.getResult(formatter);
    }

    //
    // Draw the item
    //
    void drawItem(ItemPainter p, int itemNo, int xCoor)
    {
        double highValue = getDataValue(0, itemNo);
        double lowValue = getDataValue(1, itemNo);
        double maxValue = getDataValue(2, itemNo);
        double minValue = getDataValue(3, itemNo);

        DataSet highDS = getDataSet(0);
        // The item's box color is put into the -65529 slot, which the rect call below uses as its
        // fill, so each item can have its own fill.
        drawarea.setColorTable(getBoxColor(itemNo), -65529);

        //
        // Draw the whisker
        //
        if ((maxValue != Chart.NoValue) && (minValue != Chart.NoValue))
        {
            int y1 = getYCoor(maxValue, highDS.yAxis);
            int y2 = getYCoor(minValue, highDS.yAxis);
            // Orders the whisker ends so y1 is the larger coordinate, unless swapXY flips the
            // comparison.
            if ((y1 < y2) ^ swapXY)
            {
                int temp = y1;
                y1 = y2; y2 = temp;
            }
            p.line(xCoor, y1, xCoor, y2, getWhiskerColor(itemNo), lineWidth);
        }

        //
        // Draw the box
        //
        if ((highValue != Chart.NoValue) && (lowValue != Chart.NoValue))
            p.rect(xCoor - leftWidth, getYCoor(highValue, highDS.yAxis), xCoor + rightWidth, getYCoor(lowValue, highDS.yAxis),
                highDS.edgeColor, -65529, raisedEffect);

        //
        // Draw the marks
        //
        for (int dataSetNo = 2; dataSetNo < dataSets.size(); ++dataSetNo)
        {
            double v = getDataValue(dataSetNo, itemNo);
            if (v != Chart.NoValue)
            {
                int yCoor = getYCoor(v, highDS.yAxis);
                int x1 = xCoor - leftWidth;
                int x2 = xCoor + rightWidth;
                // Orders x1 and x2 the same way as the whisker ends, and inverts the order when
                // axes are swapped.
                if ((x1 > x2) ^ swapXY)
                {
                    int temp = x1;
                    x1 = x2; x2 = temp;
                }
                p.line(x1, yCoor, x2, yCoor, getMarkColor(dataSetNo, itemNo), lineWidth);
            }
        }
    }

    String getDefaultQueryString()
    {
        return "x={x}&xLabel={xLabel}&top={top}&bottom={bottom}&max={max}&min={min}&med={med}";
    }

    String getDefaultDataLabel()
    {
        return "{value}";
    }

    private static final String[] boxWhiskerLabels = {"top", "bottom", "max", "min", "med"};

    void formatAttr(CDParser p, String attr, int dataSet, int dataItem, double v)
    {
        // The box-whisker names (top, bottom, max, min, med) are tried first; any other attribute
        // goes to the base formatter.
        if (!formatExtraAttrs(p, boxWhiskerLabels, attr, dataItem))
            super.formatAttr(p, attr, dataSet, dataItem, v);
    }
}
