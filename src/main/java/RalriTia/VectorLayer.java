/*
 * Draws an arrow at each data point, with the direction and length of each arrow taken from
 * per-point angle and length arrays. It also supplies the legend icons, the dir/len label fields,
 * the labels and the image-map shapes for those arrows. getVectorPos turns one point into a pixel
 * start, a direction and a pixel length, and leaves them in the current* fields. paint, drawLabels
 * and getImageMap read those fields straight after their own call, so each use must follow its own
 * getVectorPos call. With unit 3 the two arrays hold the x and y of the vector's end point rather
 * than a length and an angle.
 */
package RalriTia;

public class VectorLayer extends Layer
{
    /**
     * Direction per data point, matched by index and used as degrees (it goes through
     * Math.toRadians); with unit 3 the values are read as end-point y values instead.
     */
    private double[] angles;
    /**
     * Length per data point, matched by index; a negative entry flips the direction by 180
     * degrees, and with unit 3 the values are end-point x values.
     */
    private double[] lengths;
    /**
     * Unit 1 scales lengths along the x axis and unit 2 along the y axis; unit 3 treats the arrays
     * as end points, and any other value leaves the length as it is.
     */
    private int lengthUnit;
    private int arrowAlignment = Chart.BottomCenter;
    private double startMargin = 0;
    private double endMargin = 0;

    private VectorPainter painter = new VectorPainter();

    //position and shape of the vector computed by getVectorPos
    private int currentCX;
    private int currentCY;
    private double currentAngle;
    private double currentLength;

    public void setVector(double[] lengths, double[] angles, int lengthUnit)
    {
        // The arrays are cloned, so later changes to the caller's arrays do not alter the chart;
        // null is kept as null.
        this.angles = (angles == null) ? angles : angles.clone();
        this.lengths = (lengths == null) ? lengths : lengths.clone();
        this.lengthUnit = lengthUnit;
    }

    public void setVector(double[] lengths, double[] angles)
    {
        setVector(lengths, angles, 0);
    }

    public void setArrowHead(int[] arrowPolygon)
    {
        painter.setArrowHead(arrowPolygon);
    }

    public void setArrowHead2(int[] arrowPolygon) {
        setArrowHead(arrowPolygon);
    }

    public void setArrowHead(int arrowWidth, int arrowLength)
    {
        painter.setArrowHead(arrowWidth, arrowLength);
    }

    public void setArrowHead(int arrowWidth)
    {
        setArrowHead(arrowWidth, 0);
    }

    public void setArrowStem(int[] stemPolygon)
    {
        painter.setArrowStem(stemPolygon);
    }

    public void setArrowAlignment(int alignment)
    {
        arrowAlignment = alignment;
    }

    public void setVectorMargin(double marginLength1, double marginLength2)
    {
        startMargin = marginLength1;
        // Passing NoValue as the second margin gives both ends the same margin, which is how the
        // single-argument overload works.
        endMargin = (marginLength2 == Chart.NoValue) ? marginLength1 : marginLength2;
    }

    public void setVectorMargin(double marginLength)
    {
        setVectorMargin(marginLength, Chart.NoValue);
    }

    public void setIconSize(int height, int width)
    {
        painter.setIconSize(height, width);
    }

    public void setIconSize(int width)
    {
        setIconSize(width, 0);
    }

    double getReducedX(MinMax minMaxX)
    {
        double ret = super.getReducedX(minMaxX);
        // With unit 3 the lengths array holds x coordinates, so it also goes through
        // minMaxX.reduce together with the base result.
        return (lengthUnit == 3) ? minMaxX.reduce(lengths, ret) : ret;
    }

    double getReducedY(Axis yAxis, MinMax minMaxY)
    {
        double ret = super.getReducedY(yAxis, minMaxY);
        if (lengthUnit == 3) {
            DataSet ds = getDataSet(0);
            // Angles hold y values only under unit 3, and they are reduced only when the first
            // data set resolves to the same y axis being asked about.
            if ((ds != null) && (resolveYAxis(ds.yAxis) == resolveYAxis(yAxis)))
                ret = minMaxY.reduce(angles, ret);
        }

        return ret;
    }

    void layoutLegend()
    {
        for(int i = 0; i < dataSets.size(); ++i) {
            // A colour of -1 means unset: the main colour is auto-assigned from the container, and
            // the edge and shadow colours then fall back to it.
            DataSet ds = getDataSet(i);

            //automatically assign colors
            if (ds.color == -1)
                ds.color = container.autoColor();

            if (ds.edgeColor == -1)
                ds.edgeColor = ds.color;

            if (ds.shadowColor == -1)
                ds.shadowColor = ds.color;

            if (ds.shadowEdgeColor == -1)
                ds.shadowEdgeColor = ds.color;
        }

        super.layoutLegend();
    }

    void addLegendKey(int dataSet)
    {
        DataSet ds = getDataSet(dataSet);
        container.getLegend().addKey(getLegendZ(dataSet), new LayerLegend(this, dataSet), ds.color, 0,
            painter.getVectorIcon(ds.lineWidth, ds.color, ds.edgeColor,
            ds.shadowColor, ds.shadowEdgeColor));
    }

    void addDummyKey(int dataSet)
    {
        DataSet ds = getDataSet(dataSet);
        // A dummy key sorts with the largest possible z and has no legend owner, yet it still
        // shows the same arrow icon.
        container.getLegend().addKey(Integer.MAX_VALUE, null, ds.color, 0, painter.getVectorIcon(ds.lineWidth,
            ds.color, ds.edgeColor, ds.shadowColor, ds.shadowEdgeColor));
    }

    private class VectorLayerIcon extends LayerIcon
    {

        VectorLayerIcon(DataSet d)
        {
            super(d);
        }

        void paintAt(DrawArea d, int x, int y)
        {
            // The painter belongs to the owning layer, so the data set's container is cast back to
            // VectorLayer to build the icon.
            VectorLayer l = (VectorLayer)ds.container;
            getLegend().drawIcon(d, x, y, ds.color, 0, l.painter.getVectorIcon(ds.lineWidth,
                ds.color, ds.edgeColor, ds.shadowColor, ds.shadowEdgeColor), null, 0xff000000);
        }
    }

    int onGetIcon(int dataSet)
    {
        return container.drawarea.registerShape(new VectorLayerIcon(getDataSet(dataSet)));
    }

    void formatAttr(CDParser parser, String attrName, int dataSetNo, int dataItem, double logicalCoor)
    {
        // The dir and len fields exist only for a real data item; for negative items and for other
        // names the base class formats the attribute.
        if (dataItem >= 0) {
            if (attrName.equals("dir")) {
                parser.replaceAttr(formatter.format(parser.getFormatString(), getAngle(dataItem)));
                return;
            } else if (attrName.equals("len")) {
                parser.replaceAttr(formatter.format(parser.getFormatString(), getLength(dataItem)));
                return;
            }
        }

        super.formatAttr(parser, attrName, dataSetNo, dataItem, logicalCoor);
    }

    String getDefaultQueryString()
    {
        return "x={x}&xLabel={xLabel}&dataSetName={dataSetName}&value={value}&dir={dir}&len={len}";
    }

    String getDefaultDataLabel()
    {
        // Under unit 3 the label shows both the start point and the end point; otherwise it shows
        // the length and direction.
        return (lengthUnit == 3)
            ? "({x},{value})->({len},{dir})" : "({len},{dir|0})";
    }

    void paint()
    {
        for(int j = 0; j < dataSets.size(); ++j) {
            DataSet ds = getDataSet(j);
            drawarea.setColorTable(ds.color, -65529);

            //
            //Draw the arrow.
            //
            for(int i = 0; i < GeneralUtil.getLength(ds.values); ++i)
                if (getVectorPos(ds, i))
                    painter.drawArrow(drawarea, currentCX, currentCY, currentAngle, currentLength,
                        ds.lineWidth, ds.color, ds.edgeColor, ds.shadowColor, ds.shadowEdgeColor);
        }

        //
        //Now plot the text labels. Text labels are plotted after all the arrows to ensure that
        //they can be viewed clearly.
        //
        drawLabels();
    }

    private void drawLabels()
    {
        for(int j = 0; j < dataSets.size(); ++j) {
            DataSet ds = getDataSet(j);
            drawarea.setColorTable(ds.color, -65529);

            //
            //Draw the text labels.
            //
            for(int i = 0; i < GeneralUtil.getLength(ds.values); ++i) {

                TextBoxImpl format = getDataLabelStyle(j, i);
                if ((format != null) && getVectorPos(ds, i)) {
                    // The angle is folded into 0 to 360, so that for example -30 becomes 330 and
                    // counts as pointing upward, which gives TopCenter.
                    double testAngle = GeneralUtil.pmod(currentAngle, 360);
                    int align = ((testAngle >= 270) || (testAngle <= 90)) ? Chart.TopCenter : Chart.BottomCenter;
                    int labelX = currentCX;
                    int labelY = currentCY;
                    if (lengthUnit == 3) {
                        //
                        //Place label at the middle of the vector.
                        //
                        double rAngle = Math.toRadians(currentAngle);
                        // Angle 0 points up the screen and 90 points right, hence sin for x and
                        // minus cos for y; the label sits halfway along the vector.
                        labelX += (int)GeneralUtil.round(Math.sin(rAngle) * currentLength / 2);
                        labelY -= (int)GeneralUtil.round(Math.cos(rAngle) * currentLength / 2);

                        //
                        //Use the vector angle to automatically decide the alignment of the label.
                        //
                        align = format.alignment;
                        if (align != Chart.Center) {
                            // Top or right-side alignments are remembered so the automatic choice
                            // can be mirrored at the end.
                            boolean topOrRight = (align == Chart.TopCenter) || util.isRight(align);
                            // Angles are folded into 0 to 180, so 200 becomes 20 and gets Left,
                            // while 120 gets BottomLeft.
                            testAngle %= 180;
                            if ((testAngle <= 30) || (testAngle >= 150))
                                align = Chart.Left;
                            else if (testAngle <= 85)
                                align = Chart.TopLeft;
                            else if (testAngle < 90)
                                align = Chart.TopCenter;
                            else if (testAngle < 95)
                                align = Chart.BottomCenter;
                            else
                                align = Chart.BottomLeft;

                            //
                            //If the original alignment is Top or on the right side, we should
                            //reflect the auto alignment.
                            //
                            if (topOrRight)
                                align = util.reflectAlignment(align);
                        }
                    }


                    drawTextLabel(j, i, ds.values[i], format, labelX, labelY, align);
                }
            }
        }
    }

    int[] getImageMap(int dataSet, int dataItem)
    {
        DataSet ds = getDataSet(dataSet);
        if (getVectorPos(ds, dataItem))
            return painter.getImageMap(currentCX, currentCY, currentLength, currentAngle);
        else
            return null;
    }

    private double getAngle(int dataItem)
    {
        // With unit 3 and no angles, the end y falls back to the next point's value in the first
        // data set, so each vector runs toward the next point.
        if ((lengthUnit == 3) && GeneralUtil.isEmpty(angles))
            return GeneralUtil.getValue(getDataSet(0).values, dataItem + 1, Chart.NoValue);
        else
            return GeneralUtil.getValue(angles, dataItem, Chart.NoValue);
    }

    private double getLength(int dataItem)
    {
        // Likewise, the end x falls back to the next point's x value.
        if ((lengthUnit == 3) && GeneralUtil.isEmpty(lengths))
            return getXValue(dataItem + 1);
        else
            return GeneralUtil.getValue(lengths, dataItem, Chart.NoValue);
    }

    private boolean getVectorPos(DataSet ds, int dataItem)
    {
        //
        //Compute the pixel position, angle and length of the vector for the given data set
        //and data point, storing them in the currentXXX fields.
        //
        //Returns false if any of the values is missing or if the vector length after
        //subtracting the margins is not positive.
        //
        double yValue = ds.values[dataItem];
        double xValue = getXValue(dataItem);
        currentAngle = getAngle(dataItem);
        currentLength = getLength(dataItem);
        // A missing x, y, angle or length at this point means no arrow, no label and no image-map
        // entry for it.
        if ((xValue == Chart.NoValue) || (yValue == Chart.NoValue) ||
            (currentAngle == Chart.NoValue) || (currentLength == Chart.NoValue))
            return false;

        //
        //Get the pixel coordinates of the data point
        //
        currentCY = getYCoor(yValue, ds.yAxis);
        currentCX = getXCoor(xValue);

        if (lengthUnit == 3) {
            //
            //Get the angle and length of the vector.
            //
            double deltaX = getXCoor(currentLength) - currentCX;
            // Screen y grows downward, so the end point's y is subtracted from the start point's y
            // to give an upward-positive delta.
            double deltaY =  currentCY - getYCoor(currentAngle, ds.yAxis);
            currentLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            currentAngle = (swapXY) ? GeneralUtil.atan(-deltaY, -deltaX) : GeneralUtil.atan(deltaX, deltaY);
        } else if (currentLength < 0) {
            //negative vector means a flipped angle
            currentAngle = (180 + currentAngle) % 360;
        }

        //
        //Get the vector length in pixels
        //
        switch (lengthUnit) {
        case 1:
            // Unit 1 example: with x=10 and length 5, the pixel length is getXCoor(15) minus
            // getXCoor(10).
            currentLength = getXCoor(xValue + currentLength) - currentCX;
            break;
        case 2:
            currentLength = getYCoor(yValue + currentLength, ds.yAxis) - currentCY;
            break;
        default:
            break;
        }
        // Example: a 50 px vector with start and end margins of 5 leaves 40 px to draw; zero or
        // less skips the point.
        currentLength = Math.abs(currentLength) - startMargin - endMargin;
        if (currentLength <= 0)
            return false;

        //
        //We can now modify currentCX, currentCY now.
        //
        if (swapXY) {
            // The pixel coordinates are swapped only after all the axis conversions above, which
            // need them unswapped.
            int t = currentCX;
            currentCX = currentCY;
            currentCY = t;
        }

        //
        //Adjust the starting point of the vector according to the margin and alignment.
        //
        double shiftLength = startMargin;
        // Alignment 8 starts the full arrow one length back so its tip ends at the point; 5
        // centres it on the point; any other value starts it at the point. The margins then cut
        // its two ends.
        if (arrowAlignment == Chart.TopCenter)
            shiftLength -= currentLength + startMargin + endMargin;
        else if (arrowAlignment == Chart.Center)
            shiftLength -= (currentLength + startMargin + endMargin) / 2;

        // Continuing the example with TopCenter alignment: the shift is 5 - (40+10) = -45, so the
        // arrow runs from 45 px back to 5 px short of the point. With Center the shift is -20, so
        // it runs from -20 to +20.
        if (shiftLength != 0) {
            double rAngle = Math.toRadians(currentAngle);
            // The shift moves along the arrow's direction, using the same sin and minus cos
            // convention as the labels.
            currentCX += (int)GeneralUtil.round(Math.sin(rAngle) * shiftLength);
            currentCY -= (int)GeneralUtil.round(Math.cos(rAngle) * shiftLength);
        }

        return true;
    }
}
