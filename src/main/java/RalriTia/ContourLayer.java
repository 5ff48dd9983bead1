package RalriTia;

import java.util.Arrays;

/// <summary>
/// A ContourLayer is used to display a contour plot or a density plot. It uses
/// a ColorAxis to map the z values to colors.
/// </summary>
///
public class ContourLayer extends Layer
{
    /// <summary>
    /// The default contour color.
    /// </summary>
    ///
    private static final int defaultContourColor = -0x80000000;

    /// <summary>
    /// Stores the Z values of the data points.
    /// </summary>
    ///
    private double[] zValues = null;

    /// <summary>
    /// The maximum Z value.
    /// </summary>
    ///
    private double maxZ = -1.5e308;

    /// <summary>
    /// The minimum Z value.
    /// </summary>
    ///
    private double minZ = 1.5e308;

    /// <summary>
    /// Whether the map is smooth interpolated or not.
    /// </summary>
    ///
    private boolean isSmooth = true;

    /// <summary>
    /// The major contour color.
    /// </summary>
    ///
    private int majorContourColor = defaultContourColor;

    /// <summary>
    /// The major contour width.
    /// </summary>
    ///
    private int majorContourWidth = 1;

    /// <summary>
    /// The minor contour color.
    /// </summary>
    ///
    private int minorContourColor = defaultContourColor;

    /// <summary>
    /// The minor contour width.
    /// </summary>
    ///
    private int minorContourWidth = 1;

    /// <summary>
    /// The color axis.
    /// </summary>
    ///
    private ColorAxis cAxis = null;

    /// <summary>
    /// The interpolated z values of the pixels of the plot area.
    /// </summary>
    ///
    private double[] mapValues = null;

    /// This method is for internal use only.
    ///
    void init(int layerId, XYChart chart, DrawArea drawArea, Formatter formatter)
    {
        super.init(layerId, chart, drawArea, formatter);
        cAxis = new ColorAxis(chart, drawArea, formatter);
    }

    /// <summary>
    /// Specifies the z values.
    /// </summary>
    /// <param name="zData">
    /// A group of z values for the contour plot.
    /// </param>
    ///
    public void setZData(double[] zData)
    {
        // Only the filtered data is kept, so later layout and painting never see the array as
        // passed in.
        zValues = filterData(zData);
    }

    /// <summary>
    /// Specifies if smooth interpolation should be used to generate the contour plot.
    /// </summary>
    /// <param name="b">
    /// 'true' (default) for smooth interpolation, 'false' for no smooth interpolation.
    /// </param>
    ///
    public void setSmoothInterpolation(boolean b)
    {
        isSmooth = b;
    }

    /// <summary>
    /// Sets the contour color for drawing major and minor contours.
    /// </summary>
    /// <param name="contourColor">
    /// The contour color for drawing major contours.
    /// </param>
    /// <param name="minorContourColor">
    /// The color for drawing minor contours.
    /// </param>
    ///
    public void setContourColor(int contourColor, int minorContourColor)
    {
        // When the minor color is -1 it follows the major color, so the one-argument overload sets
        // both. A major color of -1 leaves the current major color unchanged.
        if (minorContourColor == -1)
            minorContourColor = contourColor;

        if (contourColor != -1)
            majorContourColor = contourColor;
        if (minorContourColor != -1)
            this.minorContourColor = minorContourColor;
    }

    /// <summary>
    /// Sets the contour color for drawing contours (both major and minor).
    /// </summary>
    /// <param name="contourColor">
    /// The contour color.
    /// </param>
    ///
    public void setContourColor(int contourColor)
    {
        setContourColor(contourColor, -1);
    }

    /// <summary>
    /// Sets the contour line width for drawing contours.
    /// </summary>
    /// <param name="contourWidth">
    /// The line width for drawing major contours.
    /// </param>
    /// <param name="minorContourWidth">
    /// The line width for drawing minor contours.
    /// </param>
    ///
    public void setContourWidth(int contourWidth, int minorContourWidth)
    {
        // Negative widths leave the current widths unchanged, and a minor width of -1 copies the
        // major width.
        if (minorContourWidth == -1)
            minorContourWidth = contourWidth;

        if (contourWidth >= 0)
            majorContourWidth = contourWidth;
        if (minorContourWidth >= 0)
            this.minorContourWidth = minorContourWidth;
    }

    /// <summary>
    /// Sets the contour line width for drawing contours (both major and minor).
    /// </summary>
    /// <param name="contourWidth">
    /// The contour line width.
    /// </param>
    ///
    public void setContourWidth(int contourWidth)
    {
        setContourWidth(contourWidth, -1);
    }

    /// <summary>
    /// Specifies the color axis.
    /// </summary>
    /// <param name="x">
    /// The x coordinate of the reference point of the color axis.
    /// </param>
    /// <param name="y">
    /// The y coordinate of the reference point of the color axis.
    /// </param>
    /// <param name="alignment">
    /// The alignment of the color axis when it is positioned at (x, y).
    /// </param>
    /// <param name="length">
    /// The length of the color axis in pixels.
    /// </param>
    /// <param name="orientation">
    /// The orientation of the color axis.
    /// </param>
    ///
    public ColorAxis setColorAxis(int x, int y, int alignment, int length, int orientation)
    {
        ColorAxis axis = colorAxis();
        axis.setAxisPos(x, y, alignment);
        axis.setLength(length);
        axis.setOrientation(orientation);
        return axis;
    }

    /// <summary>
    /// Gets the color axis for the ContourLayer.
    /// </summary>
    /// <returns>
    /// A <see RalriTia.ColorAxis>ColorAxis</see> object for setting the color axis.
    /// </returns>
    ///
    public ColorAxis colorAxis()
    {
        return cAxis;
    }

    /// <summary>
    /// This method is for internal use only.
    /// </summary>
    ///
    void layoutChart()
    {
        super.layoutChart();
        // interpolateData must run before the range is read, because minZ and maxZ come from the
        // interpolated pixel map, not from the raw z values.
        interpolateData();

        maxZ = ArrayMath.max(mapValues);
        minZ = ArrayMath.min(mapValues);

        colorAxis().layout(minZ, maxZ);
        colorAxis().syncLayout();
    }

    /// <summary>
    /// This method is for internal use only.
    /// </summary>
    ///
    private void interpolateData()
    {
        DataSet dataSet = getDataSet(0);
        if (dataSet == null)
            return;

        double[] yValues = dataSet.values;
        // With no y or z data, mapValues is not rebuilt and keeps its earlier value, which may be
        // null.
        if ((0 == GeneralUtil.getLength(yValues)) || (0 == GeneralUtil.getLength(zValues)))
            return;

        // convertToGrid may replace all three arrays, so they are read back afterwards and the
        // fields are updated.
        double[][] xyzValues = new double[][]{xValues, yValues, zValues};
        GeneralUtil.convertToGrid(xyzValues);

        xValues = xyzValues[0];
        yValues = xyzValues[1];
        zValues = xyzValues[2];

        // The map has one value per pixel corner, so its size is (width + 1) * (height + 1) and
        // its row stride is width + 1.
        mapValues = new double[(width + 1) * (height + 1)];
        Arrays.fill(mapValues, Chart.NoValue);

        // When there are more (x, y) combinations than z values, the data cannot be a full grid
        // and is treated as scattered points. The product is taken as a long so that large arrays
        // do not overflow int.
        if (((long)GeneralUtil.getLength(xValues) * yValues.length) > zValues.length)
        {
            //
            // The unstructured interpolation algorithm - most flexible.
            //

            int indexLimit = Math.min(xValues.length, Math.min(yValues.length, zValues.length));
            int noOfPoints = 0;

            for (int i = 0; i < indexLimit; ++i)
            {
                if ((xValues[i] != Chart.NoValue) && (yValues[i] != Chart.NoValue) &&
                    (zValues[i] != Chart.NoValue))
                    ++noOfPoints;
            }

            if (noOfPoints < 0)
                return;

            int[] xCoor = new int[noOfPoints];
            int[] yCoor = new int[noOfPoints];
            double[] zCoor = new double[noOfPoints];

            noOfPoints = 0;
            for (int i = 0; i < indexLimit; ++i)
            {
                if ((xValues[i] != Chart.NoValue) && (yValues[i] != Chart.NoValue) &&
                    (zValues[i] != Chart.NoValue))
                {
                    // Coordinates are kept in sixteenths of a pixel relative to the plot area
                    // origin. The 16 passed to interpolate must match this scale.
                    xCoor[noOfPoints] = (int)Math.round(16 * (getExactXCoor(xValues[i]) - x));
                    yCoor[noOfPoints] = (int)Math.round(16 * (getExactYCoor(yValues[i], dataSet.yAxis) - y));
                    zCoor[noOfPoints] = zValues[i];
                    ++noOfPoints;
                }
            }

            Triangulation t = new Triangulation(xCoor, yCoor, zCoor);
            t.interpolate(mapValues, width + 1, 16, isSmooth);
        }
        else
        {
            //
            // The structured interpolation algorithm
            //

            boolean xIsEnum = (GeneralUtil.getLength(xValues) == 0);
            // With no x values, x is taken to be the index 0, 1, 2 and so on. The row length is
            // then the number of z values divided by the number of y values, for example 12 z
            // values over 3 y values gives 4 columns.
            int xLen = xIsEnum ? (zValues.length / yValues.length) :
                xValues.length;
            int yLen = (xLen == 0) ? 0 : Math.min(yValues.length, zValues.length / xLen);

            if ((xLen == 0) || (yLen == 0))
                return;

            int[] xCoor = new int[xLen];
            int[] yCoor = new int[yLen];

            for (int i = 0; i < xLen; ++i)
            {
                double xValue = xIsEnum ? (double)i : xValues[i];
                // Missing x or y values are marked with -Integer.MAX_VALUE, so the loops below
                // skip whole columns or rows.
                if (xValue != Chart.NoValue)
                    xCoor[i] = (int)Math.round(16 * (getExactXCoor(xValue) - x));
                else
                    xCoor[i] = -Integer.MAX_VALUE;
            }

            for (int i = 0; i < yLen; ++i)
            {
                if (yValues[i] != Chart.NoValue)
                    yCoor[i] = (int)Math.round(16 * (getExactYCoor(yValues[i], dataSet.yAxis) - y));
                else
                    yCoor[i] = -Integer.MAX_VALUE;
            }

            int noOfPoints = 0;
            for (int yi = 0; yi < yLen; ++yi)
            {
                if (yCoor[yi] != -Integer.MAX_VALUE)
                {
                    int rowOffset = yi * xLen;
                    for (int xi = 0; xi < xLen; ++xi)
                    {
                        if ((xCoor[xi] != -Integer.MAX_VALUE) &&
                            (zValues[rowOffset + xi] != Chart.NoValue))
                            ++noOfPoints;
                    }
                }
            }

            // A grid with any gap or with unsorted axes falls back to triangulating only the valid
            // points.
            if ((noOfPoints < xLen * yLen) || !checkIfSorted(xValues) || !checkIfSorted(yValues))
            {
                // the grid algorithm requires a sorted and complete xLen*yLen grid
                int[] xCoorTri = new int[noOfPoints];
                int[] yCoorTri = new int[noOfPoints];
                double[] zCoor = new double[noOfPoints];

                noOfPoints = 0;
                for (int yi = 0; yi < yLen; ++yi)
                {
                    if (yCoor[yi] != -Integer.MAX_VALUE)
                    {
                        int rowOffset = yi * xLen;
                        for (int xi = 0; xi < xLen; ++xi)
                        {
                            if ((xCoor[xi] != -Integer.MAX_VALUE) &&
                                (zValues[rowOffset + xi] != Chart.NoValue))
                            {
                                xCoorTri[noOfPoints] = xCoor[xi];
                                yCoorTri[noOfPoints] = yCoor[yi];
                                zCoor[noOfPoints] = zValues[rowOffset + xi];
                                ++noOfPoints;
                            }
                        }
                    }
                }

                Triangulation t = new Triangulation(xCoorTri, yCoorTri, zCoor);
                t.interpolate(mapValues, width + 1, 16, isSmooth);
                return;
            }

            GridInterpolator g = new GridInterpolator();
            if (isSmooth)
                g.splineInterpolate(xCoor, yCoor, zValues, mapValues, width + 1,
                    16);
            else
                g.linearInterpolate(xCoor, yCoor, zValues, mapValues, width + 1,
                    16);
        }
    }

    /// <summary>
    /// This method is for internal use only.
    /// </summary>
    ///
    void paint()
    {
        if ((dataSetSize <= 0) || (zValues == null) || (zValues.length == 0))
            return;

        getDataSet(0);
        ColorAxis axis = colorAxis();

        // Draw the color map
        int[] mapColors = new int[mapValues.length];
        // Pixels are filled with 0xff000000 first, so any pixel that getColors does not set is
        // drawn with that color.
        Arrays.fill(mapColors, 0xff000000);
        axis.getColors(mapColors, mapValues, width + 1, swapXY);
        // When the axes are swapped, the bitmap is merged using the swapped row length and origin.
        drawarea.merge(mapColors, (swapXY ? height : width) + 1,
            swapXY ? y : x, swapXY ? x : y);

        renderContour();
    }

    /// <summary>
    /// This method is for internal use only.
    /// </summary>
    ///
    void postPaint()
    {
        colorAxis().paint();
    }

    /// <summary>
    /// This method is for internal use only.
    /// </summary>
    ///
    int[] getImageMap(int dataSet, int dataItem)
    {
        return null;
    }

    /// <summary>
    /// This method is for internal use only.
    /// </summary>
    ///
    private boolean checkIfSorted(double[] values)
    {
        if ((values == null) || (values.length < 2))
            return true;

        // The overall direction is taken from the first and last values. Either ascending or
        // descending order passes, and equal neighbours are allowed.
        boolean isIncrementing = values[0] <= values[values.length - 1];

        for (int i = 1; i < values.length; ++i)
        {
            if (isIncrementing) {
                if (values[i-1] > values[i])
                    return false;
            }
            else {
                if (values[i-1] < values[i])
                    return false;
            }
        }

        return true;
    }

    /// <summary>
    /// This method is for internal use only.
    /// </summary>
    ///
    private void renderContour()
    {
        ColorAxis axis = colorAxis();

        // Get all custom contours
        int markCount = 0;
        while (colorAxis().getMark(markCount) != null)
            ++markCount;
        double[] allCustomContourZ = new double[markCount];

        // A color of 0xff000000 or a width of 0 means a contour is not drawn. If neither the auto
        // nor the custom contours can be seen, tracing is skipped entirely.
        boolean hasVisibleContour = ((majorContourColor != 0xff000000) && (majorContourWidth > 0)) ||
            ((minorContourColor != 0xff000000) && (minorContourWidth > 0));

        for (int i = 0; i < markCount; ++i)
        {
            Mark m = axis.getMark(i);
            hasVisibleContour = hasVisibleContour || ((m.lineColor != 0xff000000) && (m.lineWidth > 0) &&
                GeneralUtil.isBound(minZ, m.value, maxZ));
            allCustomContourZ[i] = axis.getMark(i).value;
        }

        if (!hasVisibleContour)
            return;

        // Initialize the contour tracer
        ContourTracer tracer = new ContourTracer(mapValues, width + 1);
        // The nudge applied to grid values that equal a contour level is one part in 1e12 of the z
        // range or of the largest z magnitude, whichever is more, so it still moves the values of a
        // flat map. It never goes below 1e-300, so a map of zeros still gets a nonzero nudge.
        double perturbation = Math.max(1e-300, Math.max(Math.abs(maxZ - minZ),
            Math.max(Math.abs(maxZ), Math.abs(minZ))) / 1e12);

        // Clip to the plot area as we may trace non-rectilinear figures
        int[] clipRect = drawarea.getClipRect();
        // Traced contours can cross the plot edges, so the clip is narrowed to the plot area. It
        // is restored at the end of this method.
        if (swapXY)
            drawarea.setClipRect(Math.max(clipRect[0], y), Math.max(clipRect[1], x),
                Math.min(clipRect[2], y + height - 1), Math.min(clipRect[3], x + width - 1));
        else
            drawarea.setClipRect(Math.max(clipRect[0], x), Math.max(clipRect[1], y),
                Math.min(clipRect[2], x + width - 1), Math.min(clipRect[3], y + height - 1));

        // Render auto contours.
        Object[] all_ticks = axis.getExactTickCoors();
        double[] ticks = (double[])all_ticks[0];
        boolean[] isMinorTicks = (boolean[])all_ticks[1];
        for (int i = 0; i < ticks.length; ++i) {
            double z = ticks[i];
            boolean isMinorTick = isMinorTicks[i];
            int gColor = isMinorTick ? minorContourColor : majorContourColor;
            int gWidth = isMinorTick ? minorContourWidth : majorContourWidth;

            // Only trace if it is not a user-defined contour, and skip contours that are
            // transparent or have no line width.
            if ((GeneralUtil.indexOf(allCustomContourZ, z) == -1) && (gColor != 0xff000000) && (gWidth > 0))
            {
                // Auto levels that coincide with a custom mark are skipped here, because the
                // custom pass below draws them with the mark's own style.
                drawarea.setColorTable(axis.getColor(ticks[i]), -65529);
                tracer.traceContour(ticks[i], perturbation);
                tracer.render(drawarea, x, y, gColor, gWidth, 0.33, swapXY, false);
            }
        }

        // Render custom contours
        for (int i = 0; i < markCount; ++i)
        {
            Mark m = axis.getMark(i);
            if (m.hasVisibleLine() && GeneralUtil.isBound(minZ, m.value, maxZ))
            {
                tracer.traceContour(m.value, perturbation);
                tracer.render(drawarea, x, y, m.lineColor, m.lineWidth, 0.33, swapXY, false);
            }
        }

        // Restore clipping rectangle
        drawarea.setClipRect(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
    }
}
