package RalriTia;

/// <summary>
/// The PolarVectorLayer object represents a vector layer inside a polar chart. It is used
/// to plot vector data in a polar chart.
public class PolarVectorLayer extends PolarLayer
{
	/**
	 * With length unit 3 these arrays hold each vector's end point as a radius and angle in data
	 * units. They do not hold a length and direction.
	 */
	private double[] angles;
	private double[] lengths;
    // 0 = pixels, 3 = data units, other values = radial axis units
    private int lengthUnit;
    /**
     * By default the tail of each arrow sits at its data point.
     */
    private int arrowAlignment = Chart.BottomCenter;
    private double startMargin = 0;
    private double endMargin = 0;
    private VectorPainter painter = new VectorPainter();
    //
    // Properties storing the current vector data
    //
    private int currentCX;
    private int currentCY;
    private double currentAngle;
    private double currentLength;

    /// <summary>
    /// Set the vector data to use in this layer. The i-th vector is defined as the vector
    /// that originates from the i-th data point, with given direction and length.
    /// </summary>
    /// <param name="lengths">An array of vector length values.</param>
    /// <param name="directions">An array of vector direction angles.</param>
    /// <param name="lengthScale">Specifies how the lengths are measured.</param>
    public void setVector(double[] lengths, double[] directions, int lengthScale)
    {
        // The arrays are cloned, so later edits to the caller's arrays leave this layer unchanged.
        // A null array stays null.
        this.angles = (directions == null) ? directions : directions.clone();
        this.lengths = (lengths == null) ? lengths : lengths.clone();
        this.lengthUnit = lengthScale;
    }

    /// <summary>
    /// Set the vector data to use in this layer, with lengths measured in pixels.
    /// </summary>
    /// <param name="lengths">An array of vector length values.</param>
    /// <param name="directions">An array of vector direction angles.</param>
    public void setVector(double[] lengths, double[] directions)
    { setVector(lengths, directions, 0); }

    /// <summary>
    /// Sets the vector arrow head polygon shape. Can be used to modify the shape of the arrow 
    /// head for the vector.
    /// </summary>
    /// <param name="polygon">A polygon describing the shape of the arrow head, with the x and y 
    /// coordinate for each corner of the polygon.</param>
    public void setArrowHead(int[] polygon)
    { painter.setArrowHead(polygon); }

    public void setArrowHead2(int[] polygon)
    { setArrowHead(polygon); }

    /// <summary>
    /// Sets the vector arrow head shape. Can be used to modify the shape of the arrow head for 
    /// the vector.
    /// </summary>
    /// <param name="width">The width of the arrow head.</param>
    /// <param name="height">The height of the arrow head.</param>
    public void setArrowHead(int width, int height)
    { painter.setArrowHead(width, height); }

    public void setArrowHead(int size)
    { setArrowHead(size, 0); }

    /// <summary>
    /// Sets the vector arrow stem polygon shape. Can be used to modify the shape of the arrow 
    /// stem for the vector.
    /// </summary>
    /// <param name="polygon">A polygon describing the shape of the arrow stem, with the x and y 
    /// coordinate for each corner of the polygon.</param>
    public void setArrowStem(int[] polygon)
    { painter.setArrowStem(polygon); }

    /// <summary>
    /// Sets how the vector is aligned relative to the data point. By default, the tail of
    /// the arrow is at the data point.
    /// </summary>
    /// <param name="alignment">Specifies how the vector is aligned relative to the data point, which 
    /// can be Chart.BottomCenter (tail at data point), Chart.TopCenter (head at data point) or 
    /// Chart.Center (center at data point).</param>
    public void setArrowAlignment(int alignment)
    { arrowAlignment = alignment; }

    /// <summary>
    /// Specifies the margins surrounding the vector (ie. the part of the vector in the margin 
    /// will not be visible).
    /// </summary>
    /// <param name="startMargin">The white space at the start (tail) of the vector.</param>
    /// <param name="endMargin">The white space at the end (head) of the vector. If omitted, it 
    /// is assumed to be same as the start margin.</param>
    public void setVectorMargin(double startMargin, double endMargin)
    {
        this.startMargin = startMargin;
        // Chart.NoValue as the end margin means the end margin equals the start margin. The
        // one-argument overload relies on this.
        this.endMargin = (endMargin == Chart.NoValue ? startMargin : endMargin);
    }

    public void setVectorMargin(double length)
    { setVectorMargin(length, Chart.NoValue); }

    /// <summary>
    /// Sets the size of the vector icon used in the legend.
    /// </summary>
    /// <param name="height">The height of the icon.</param>
    /// <param name="width">The width of the icon.</param>
    public void setIconSize(int height, int width)
    { painter.setIconSize(height, width); }

    public void setIconSize(int size)
    { setIconSize(size, 0); }

    void formatAttr(CDParser p, int i, String attr)
    {
        // Adds the {dir} and {len} fields for labels and queries. Every other field is handled by
        // the base layer.
        if (attr.equals("dir"))
            p.replaceAttr(formatter.format(p.getFormatString(), getAngle(i)));
        else if (attr.equals("len"))
            p.replaceAttr(formatter.format(p.getFormatString(), getLength(i)));
        else
            super.formatAttr(p, i, attr);
    }

    String getDefaultQueryString()
    { return "x={x}&label={label}&name={name}&value={value}&dir={dir}&len={len}"; }

    String getDefaultDataLabel()
    {
        // With data-unit vectors the label shows the start and end points as angle,radius, e.g.
        // "(30,5)->(60,9)". Otherwise it shows the length and direction.
        if (lengthUnit == 3)
            return "({x},{value})->({dir},{len})";
        else
            return "({len},{dir|0})";
    }

    double getMaxR()
    {
        double ret = super.getMaxR();
        // For radial-axis units the arrow tips can lie beyond the data radii, so the axis range is
        // widened to the tip radii found by getChartMetrics.
        if ((lengthUnit != 0) && (lengthUnit != 3))
            ret = Math.max(ret, getChartMetrics(true));
        // For data units the end points lie at the absolute length values taken as radii, so the
        // largest of them must also fit on the radial axis.
        if ((lengthUnit == 3) && !GeneralUtil.isEmpty(lengths))
            ret = Math.max(ret, new ArrayMath(lengths).abs().max());
        return ret;
    }

    double getMinR()
    {
        double ret = super.getMinR();
        if ((lengthUnit != 0) && (lengthUnit != 3))
            ret = Math.min(ret, getChartMetrics(false));
        // This mirrors getMaxR, so the smallest tip or end-point radius also fits.
        if ((lengthUnit == 3) && !GeneralUtil.isEmpty(lengths))
            ret = Math.min(ret, new ArrayMath(lengths).abs().min());
        return ret;
    }

    void layoutLegend()
    {
        // An edge color of -1 falls back to the fill color before the legend icon is built from
        // both.
        if (edgeColor == -1)
            edgeColor = color;
        symbol.layoutLegend(drawarea);
        // A legend key is added only when the chart has a legend and this layer has a name.
        if ((container.getLegend() != null) && (!GeneralUtil.isEmpty(name)))
            addLegendKey();
    }

    private void addLegendKey() 
    {
        container.getLegend().addKey(getLegendZ(), new PolarLegend(this), color, 0, 
            painter.getVectorIcon(lineWidth, color, edgeColor, color, edgeColor));
    }

    void onPaint()
    {
        // The vector count follows the radial data and is cut to the angular data length when
        // angles are given. Without angles each point uses its index as its angle.
        int len = GeneralUtil.getLength(rData);
        if (!GeneralUtil.isEmpty(aData))
            len = Math.min(len, aData.length);
        for (int i = 0; i < len; ++i)
        {
            // getVectorPos fills currentCX, currentCY, currentAngle and currentLength as a side
            // effect, so it must run before those fields are read.
            if (getVectorPos(i))
                painter.drawArrow(drawarea, currentCX, currentCY, currentAngle, currentLength, lineWidth,
                    color, edgeColor,  color, edgeColor); 
        }
    }

    void drawLabels() 
    {
        int len = GeneralUtil.getLength(rData);
        if (!GeneralUtil.isEmpty(aData)) 
            len = Math.min(len, aData.length); 
        for (int i = 0; i < len; ++i)
        {
            TextBoxImpl labelFormat = getDataLabelStyle(i);
            if ((labelFormat != null) && getVectorPos(i))
            {
                int align;
                // Angles are in degrees, with 0 pointing up and angles rising clockwise, because x
                // adds the sine and y subtracts the cosine on a y-down image. Vectors within 90
                // degrees of straight up get TopCenter and all others get BottomCenter.
                double testAngle = GeneralUtil.pmod(currentAngle, 360);
                if ((testAngle >= 270) || (testAngle <= 90))
                    align = Chart.TopCenter;
                else
                    align = Chart.BottomCenter;

                int labelX = currentCX;
                int labelY = currentCY;
                // For data units the label goes at the midpoint of the drawn arrow. For example, a
                // 40 pixel arrow at 90 degrees puts it 20 pixels right of the shifted tail.
                if (lengthUnit == 3)
                {
                    double rAngle = Math.toRadians(currentAngle);
                    labelX = labelX + (int)GeneralUtil.round(Math.sin(rAngle) * currentLength / 2);
                    labelY = labelY - (int)GeneralUtil.round(Math.cos(rAngle) * currentLength / 2);
                    align = labelFormat.alignment;
                    // Unless the label style asks for Center, the side is chosen from the
                    // direction of the line.
                    if (align != Chart.Center)
                    {
                        boolean isTopOrRight = ((align == Chart.TopCenter) || util.isRight(align));
                        // Folding by 180 makes a vector and its reverse choose alike. For example,
                        // 45 and 225 both give TopLeft, and 92 gives BottomCenter.
                        testAngle = testAngle % 180;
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
                        // A top or right alignment on the style mirrors the chosen side.
                        if (isTopOrRight)
                            align = util.reflectAlignment(align);
                    }
                }
 
                drawTextLabel(i, labelFormat, labelX, labelY, align);
            }
        }
    }

    public String getImageCoor(int dataItem, int offsetX, int offsetY)
    {
        // A vector without data, or one hidden by its margins, gets no image map area.
        if (!getVectorPos(dataItem))
            return null;
        return util.makeImageCoor(painter.getImageMap(currentCX, currentCY, currentLength, currentAngle),
            offsetX, offsetY);
    }

    /**
     * For data units with no direction array, vector i ends at the angle of point i + 1, so
     * successive points are joined. The index i + 1 is the fallback when there is no angular data.
     */
    private double getAngle(int i)
    {
        if ((lengthUnit == 3) && GeneralUtil.isEmpty(angles))
            return GeneralUtil.getValue(aData, i + 1, i + 1);
        else
            return GeneralUtil.getValue(angles, i, Chart.NoValue);
    }

    /**
     * Likewise, for data units with no length array the end radius is the radius of point i + 1.
     * The last point has no successor, so it gets Chart.NoValue and is skipped.
     */
    private double getLength(int i)
    {
        if ((lengthUnit == 3) && GeneralUtil.isEmpty(lengths))
            return GeneralUtil.getValue(rData, i + 1, Chart.NoValue);
        else
            return GeneralUtil.getValue(lengths, i, Chart.NoValue);            
    }

    /// <summary>
    /// Computes the pixel position, angle and length of the i-th vector. Returns false if the
    /// vector has no valid data or is completely hidden by the margins.
    /// </summary>
    private boolean getVectorPos(int i)
    {
        //
        // Obtain x, y, angle and length for the data point. If any of them is invalid,
        // return false immediately.
        //
        double a = GeneralUtil.getValue(aData, i, i);
        double r = GeneralUtil.getValue(rData, i, Chart.NoValue);
        currentAngle = getAngle(i);
        currentLength = getLength(i);
        // Any missing value drops the vector. A missing angle has already fallen back to the index
        // i.
        if ((a == Chart.NoValue) || (r == Chart.NoValue) || (currentAngle == Chart.NoValue) ||
            (currentLength == Chart.NoValue))
            return false;

        //
        // Convert the x and y to pixel coordinates
        //
        currentCY = container.getYCoor(r, a);
        currentCX = container.getXCoor(r, a);

        //
        // For data unit, we need to convert to pixel coordinates
        //
        if (lengthUnit == 3)
        {
            // For data units the vector ends at the polar point (length, angle). Its pixel offset
            // from the start gives the on-screen length and direction. deltaY is start minus end
            // because image y grows downward.
            double deltaX = container.getXCoor(currentLength, currentAngle) - currentCX;
            double deltaY = currentCY - container.getYCoor(currentLength, currentAngle);
            currentLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            currentAngle = GeneralUtil.atan(deltaX, deltaY);
        } else if (currentLength < 0)
            // Reverse the direction for negative lengths
            currentAngle = (180 + currentAngle) % 360;

        //
        // For axis units, compute the end coordinates and find the length between the start
        // and end points directly.
        //
        if ((lengthUnit != 0) && (lengthUnit != 3))
        {
            //
            // If the length is axis zone units, the end point is obtained by adding the length to
            // the r-value of the data.
            //
            double deltaX = currentCX - container.getExactXCoor(r + currentLength, a);
            double deltaY = currentCY - container.getExactYCoor(r + currentLength, a);
            // Only the length is converted here; the direction keeps the given angle. For example,
            // r = 10 with length 5 measures from radius 10 to 15. A negative length was already
            // turned into a reversed direction above, and this distance is positive either way.
            currentLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        }

        //
        // Apply the end margins
        //
        currentLength = Math.abs(currentLength) - startMargin - endMargin;
        // Margins are taken from the absolute pixel length, so a 30 pixel vector with margins 5
        // and 10 draws 15 pixels. If the margins use up the whole length, nothing is drawn.
        if (currentLength <= 0)
            return false;

        //
        // Align to start, end, or center of vector
        //
        double shiftLength = startMargin;
        // The shift moves the tail along the vector direction from the data point. It is
        // startMargin for BottomCenter, less the whole length before the margins for TopCenter or
        // less half of it for Center. With no margins, a 20 pixel Center vector moves its tail 10
        // pixels back.
        if (arrowAlignment == Chart.TopCenter)
            shiftLength -= currentLength + startMargin + endMargin;
        else if (arrowAlignment == Chart.Center)
            shiftLength -= (currentLength + startMargin + endMargin) / 2;

        if (shiftLength != 0)
        {
            double rAngle = Math.toRadians(currentAngle);
            // The offset is rounded to whole pixels, so the start point may move by up to half a
            // pixel.
            currentCX = currentCX + (int)GeneralUtil.round(Math.sin(rAngle) * shiftLength);
            currentCY = currentCY - (int)GeneralUtil.round(Math.cos(rAngle) * shiftLength);
        }

        return true;
    }

    /**
     * maxRadius 0 with minRadius 1E304 marks the extents as not yet computed. After at least one
     * valid vector, max >= min and the stored results are reused.
     */
    private double maxRadius = 0;
    private double minRadius = 1E304; 

    private double getChartMetrics(boolean isMax)
    {
        //
        // If already calculated, return values directly
        //
        if ((maxRadius >= minRadius) || (rData == null))
            return isMax ? maxRadius : minRadius;

        //
        // Iterate over all data points as center of arrows
        //
        for (int i = 0; i < rData.length; ++i)
        {
            double r = GeneralUtil.getValue(rData, i, Chart.NoValue);
            double a = GeneralUtil.getValue(aData, i, i);
            double dir = GeneralUtil.getValue(angles, i, Chart.NoValue);
            double len = GeneralUtil.getValue(lengths, i, Chart.NoValue);
            if ((a == Chart.NoValue) || (r == Chart.NoValue) ||
                (dir == Chart.NoValue) || (len == Chart.NoValue))
                continue;

            //
            // Depending on the alignment of the arrow relative to the center of the data point,
            // compute the head, tail or center of the vector 
            //
            a = container.angularAxis().getExactCoor(a);
            // TopCenter puts the head at the data point, so the tail lies at -len. Center puts
            // half the length on each side, which gives two end points to check.
            if (arrowAlignment == Chart.TopCenter)
                updateRadius(r, a, - len, dir);
            else if (arrowAlignment == Chart.Center)
            {
                updateRadius(r, a, len / 2, dir);
                updateRadius(r, a, len / 2, (dir + 180) % 360);
            } else
                updateRadius(r, a, len, dir);
        }

        return isMax ? maxRadius : minRadius;
    }

    /**
     * Computes the radius reached by adding a vector of length len in direction dir to the point
     * at radius r and angle a, using the law of cosines. With equal directions, r = 3 and len = 4
     * give 7. The extremes are kept in maxRadius and minRadius.
     */
    private void updateRadius(double r, double a, double len, double dir)
    {
        double vectorSum = Math.sqrt(r * r + len * len + 2 * r * len * Math.cos(Math.toRadians(a - dir)));
        maxRadius = Math.max(maxRadius, vectorSum);
        minRadius = Math.min(minRadius, vectorSum);
    }
}
