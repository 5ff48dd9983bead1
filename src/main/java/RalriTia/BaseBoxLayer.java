package RalriTia;

//
// This class is abstract base class for box and box-whisker layer
//
public abstract class BaseBoxLayer extends Layer
{
    //
    // A simple class to store a 2D coordinates.
    //
    private class TextPos
    {
        int x, y;
        TextPos(int x, int y) { this.x = x; this.y = y; }
    }

    //
    // An object for painting the extra stuff for each a box plot item. Note
    // that the x/y coordinates are swapped in the line and rect methods if the
    // charts are oriented horizontally.
    //
    static class ItemPainter
    {
        //
        // Draw a line
        //
        void line(int x1, int y1, int x2, int y2, int lineColor, int lineWidth)
        {
            // Callers always draw as if vertical. The swap maps to the actual orientation before
            // both drawing and bounds tracking.
            if (swapXY)
            {
                int temp = x1; x1 = y1; y1 = temp;
                temp = x2; x2 = y2; y2 = temp;
            }

            g.line(x1, y1, x2, y2, lineColor, lineWidth);
            // Bounds are kept in device coordinates and later used by getTextPos.
            updateBounds(x1, y1);
            updateBounds(x2, y2);
        }

        //
        // Draw a rectangle (or flat ellipse)
        //
        void rect(int x1, int y1, int x2, int y2, int edgeColor,
            int fillColor, int raisedEffect)
        {
            if (swapXY)
            {
                int temp = x1; x1 = y1; y1 = temp;
                temp = x2; x2 = y2; y2 = temp;
            }

            g.rect(x1, y1, x2, y2, edgeColor, fillColor, raisedEffect);
            updateBounds(x1, y1);
            updateBounds(x2, y2);
        }

        //
        // For positioning the data labels
        //
        boolean getTextPos(TextPos p, int align)
        {
            // If nothing was drawn the bounds are still inverted, so there is no label position.
            if (minX > maxX || minY > maxY)
                return false;

            // When swapped, the incoming p.x (the item coordinate) moves to y and x is centred on
            // the drawn bounds. Otherwise y is centred and x stays the item coordinate.
            if (swapXY)
            {
                p.y = p.x;
                p.x = (minX + maxX) / 2;
            }
            else
            {
                p.y = (minY + maxY) / 2;
            }

            // Align 1 to 3 moves y to minY and 7 to 9 to maxY. On x only 4 (minX) and 6 (maxX)
            // move it. Other values keep the centre.
            switch (align)
            {
            case 1:
            case 2:
            case 3:
                p.y = minY;
                break;

            case 7:
            case 8:
            case 9:
                p.y = maxY;
                break;

            default:
                break;
            }

            switch (align)
            {
            case 4:
                p.x = minX;
                break;

            case 6:
                p.x = maxX;
                break;

            default:
                break;
            }

            return true;
        }

        // construction
        ItemPainter(DrawArea g, boolean swapXY)
        {
            this.g = g;
            this.swapXY = swapXY;
        }

        //
        // private
        //
        private void updateBounds(int x, int y)
        {
            maxX = Math.max(maxX, x);
            minX = Math.min(minX, x);
            maxY = Math.max(maxY, y);
            minY = Math.min(minY, y);
        }

        private DrawArea g;
        private boolean swapXY;
        /**
         * The bounds start inverted so the first updateBounds call sets all four.
         */
        private int minX = Integer.MAX_VALUE, maxX = -2147483647, minY = Integer.MAX_VALUE, maxY = -2147483647;
    }

    //
    // Set the gap between adjacent data items as a ratio of the space
    // available for each item.
    //
    public void setDataGap(double gap)
    {
        itemGap = gap;
    }

    //
    // Set the width of a data item in pixels.
    //
    public void setDataWidth(int width)
    {
        itemWidth = width;
        // 1.7E308 in itemGap makes computeItemWidths use the fixed itemWidth instead of the gap.
        itemGap = Chart.NoValue;
    }

    //
    // Sets the HTML area minimum Y size in pixels.
    //
    public void setMinImageMapSize(int size)
    {
        minImageMapHeight = size;
    }

    //
    // Constructor
    //
    BaseBoxLayer()
    {
        itemGap = 0;
        itemWidth = 1;
        minImageMapHeight = 5;
    }

    //
    // A helper method to set default color
    //
    void setDefaultColor(int color)
    {
        for (int i = 0; i < dataSets.size(); ++i)
        {
            if (getDataSet(i).color == -1)
                getDataSet(i).color = color;
        }
    }

    //
    // Paint the layer onto a device context.
    //
    void paint()
    {
        // At least two data sets and one item are needed, otherwise nothing is drawn.
        if ((dataSetSize <= 0) || (dataSets.size() < 2))
            return;

        // Compute the item width in pixels.
        computeItemWidths();

        // Loop through all data items
        for (int i = 0; i < dataSetSize; ++i)
        {
            double xValue = getXValue(i);
            // Items with a void x value are skipped.
            if (xValue != Chart.NoValue)
            {
                int xCoor = getXCoor(xValue);

                // Use a painter to ensure that the coordinates are swapped if
                // swapXY is true.
                ItemPainter p = new ItemPainter(drawarea, swapXY);

                // Draw the item
                drawItem(p, i, xCoor);

                // Workout the label position
                TextBoxImpl labelFormat = getDataLabelStyle(0, i);
                if (labelFormat != null)
                {
                    // The y of 0 is a placeholder that getTextPos always overwrites when it
                    // returns true.
                    TextPos tp = new TextPos(xCoor, 0);
                    if (p.getTextPos(tp, labelFormat.alignment))
                    {
                        int labelXCoor = tp.x;
                        int labelYCoor = tp.y;

                        // The label at the item is for the first data set
                        // that has a non-void value
                        for (int j = 0; j < dataSets.size(); ++j)
                        {
                            double yValue = getDataValue(j, i);
                            if (yValue != Chart.NoValue)
                            {
                                drawTextLabel(j, i, yValue, labelFormat, labelXCoor,
                                    labelYCoor, labelFormat.alignment);
                                // Only one label per item, from the first non-void data set.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    //
    // Draw the item (box or whisker). To be implemented by derived classes
    //
    abstract void drawItem(ItemPainter p, int dataItem, int xCoor);

    //
    // The box layer does not depend on data set
    //
    boolean isDependOnDataSet(String dataSetName)
    {
        return false;
    }

    //
    // Generate image map
    //
    int[] getImageMap(int dataSet, int dataItem)
    {
        double xValue = getXValue(dataItem);
        if (xValue == Chart.NoValue)
            return null;

        // Find the bounding box of the data item
        double hi, low;
        // The values start inverted. If every value is void, low > hi and no map entry is made.
        hi = -1.7E308; low = 1.7E308;
        for (int i = 0; i < dataSets.size(); ++i)
        {
            double d = getDataValue(i, dataItem);
            if (d != Chart.NoValue)
            {
                hi = Math.max(hi, d);
                low = Math.min(low, d);
            }
        }

        if (low > hi)
            return null;

        // Convert the bounding box to image map
        int xCoor = getXCoor(xValue);
        // Both ends are mapped with the first data set's y axis.
        int yCoor1 = getYCoor(hi, getDataSet(0).yAxis);
        int yCoor2 = getYCoor(low, getDataSet(0).yAxis);

        // Ensure a minimum area
        int adjust = minImageMapHeight - Math.abs(yCoor1 - yCoor2);
        // Example: minImageMapHeight 5, yCoor1 102, yCoor2 100 gives adjust 3. That yields yCoor2
        // 99 and yCoor1 104, a span of 5.
        if (adjust > 0)
        {
            if (yCoor1 >= yCoor2)
            {
                yCoor2 -= adjust / 2;
                yCoor1 += adjust - adjust / 2;
            }
            else
            {
                yCoor1 -= adjust / 2;
                yCoor2 += adjust - adjust / 2;
            }
        }

        // Recomputed here because this may run without paint having set leftWidth and rightWidth.
        computeItemWidths();

        // The x extent is clamped to x and x + width.
        int[] ret = {
            Math.max(x, xCoor - leftWidth),
            yCoor1,
            Math.min(x + width, xCoor + rightWidth),
            yCoor2 };

        // Horizontal charts get the box with x and y swapped.
        return swapXY ? util.swapXY(ret) : ret;
    }

    //
    // Format extra attributes for the imagemap URL
    //
    boolean formatExtraAttrs(CDParser p, String[] dsNames, String attr,
        int dataItem)
    {
        for (int i = 0; i < dsNames.length; ++i)
        {
            // Index i of dsNames is matched to data set i.
            if (attr.equals(dsNames[i]))
            {
                p.replaceAttr(formatter.format(p.getFormatString(),
                    getDataValue(i, dataItem)));
                return true;
            }
        }

        return false;
    }

    //
    // The x axis must show half an x step beyond the first and last items, the span
    // computeItemWidths shares among the items.
    //
    double getReducedX(MinMax minMaxX)
    {
        return minMaxX.reduce(new double[]{getMinX() - 0.5, getMaxX() + 0.5}, Chart.NoValue);
    }

    //
    // The amount of width in pixels to the left/right of the x-coordinate
    // needed for drawing the item.
    //
    int leftWidth;
    int rightWidth;

    //
    // Compute the item width in pixels.
    //
    private void computeItemWidths()
    {
        if (Chart.NoValue != itemGap)
        {
            // The item width is determined by the x-axis range, the number of
            // items and the item gap.
            int iWidth = (int)(Math.abs(getXCoor(getMaxX() + 0.5) -
                getXCoor(getMinX() - 0.5)) * (1 - itemGap) / dataSetSize);
            if (iWidth <= 0)
                iWidth = 1;

            // The item spans leftWidth + 1 + rightWidth pixels with the centre pixel included. For
            // 32 that is 15 + 1 + 15, and the even-width rule then makes the left side 16.
            leftWidth = (iWidth - 1) / 2;
            rightWidth = leftWidth;

            // If both the line width and the item width are even, the extra
            // pixel goes to the left side
            if (((lineWidth & 1) == 0) && ((iWidth & 1) == 0))
                leftWidth++;
        }
        else
        {
            // The item width is a fixed width
            int iWidth = itemWidth;

            // The left and right width should be at half width
            leftWidth = iWidth / 2;
            // Example: width 10 gives left 5 and right 4, which with the centre pixel totals 10.
            rightWidth = iWidth - leftWidth - 1;
        }
    }

    //
    // A variety of fields for controlling the item width and image map
    //
    private double itemGap;
    private int itemWidth;
    private int minImageMapHeight;
}
