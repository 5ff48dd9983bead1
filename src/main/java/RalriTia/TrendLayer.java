package RalriTia;

import java.util.Vector;

/**
 * Represents the implementation for a regression line on a chart.
 */
public class TrendLayer extends Layer
{
    // Regression type
    private int regressionType;

    // Least squares regression for the current coordinate set
    private Regression coorLR;

    // Least squares regression for the user set
    private Regression userLR;

    // Confidence and prediction bands
    private Vector bands;

    // Trend line
    private TrendLine trendLineObj;

    // The size of the image map region
    private int imageMapWidth;

    // Trend line end points
    private static class Line
    {
        int x1;
        int y1;
        int x2;
        int y2;

        Line(int x1, int y1, int x2, int y2)
        {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    // The trend line as a LineObj
    private static class TrendLine extends LineObj
    {
        private int originX;
        private int originY;
        private Regression coorLR;

        TrendLine()
        {
        }

        void layout(int originX, int originY, Regression coorLR)
        {
            this.originX = originX;
            this.originY = originY;
            this.coorLR = coorLR;
        }

        double getY(double x)
        {
            // Callers pass x relative to the plot area, while coorLR works in chart pixels, so
            // originX is added and originY is taken off the result.
            double ret = coorLR.getY(x + originX);
            // 1.7E308 is the value this code treats as "no value", so it is passed through
            // unchanged instead of being shifted by the origin.
            return (ret == Chart.NoValue) ? Chart.NoValue : (ret - originY);
        }
    }

    // Confidence band style
    private static class Band
    {
        boolean isConfidenceBand;
        double confidence;
        int upperFillColor;
        int upperEdgeColor;
        int upperLineWidth;
        int lowerFillColor;
        int lowerEdgeColor;
        int lowerLineWidth;

        Band(boolean isConfidenceBand, double confidence, int upperFillColor, int upperEdgeColor,
            int upperLineWidth, int lowerFillColor, int lowerEdgeColor, int lowerLineWidth)
        {
            // -1 in any lower setting means "same as upper", which is how the shorter
            // addConfidenceBand and addPredictionBand overloads leave them unset.
            if (lowerFillColor == -1) lowerFillColor = upperFillColor;
            if (lowerEdgeColor == -1) lowerEdgeColor = upperEdgeColor;
            if (lowerLineWidth == -1) lowerLineWidth = upperLineWidth;

            this.isConfidenceBand = isConfidenceBand;
            // paint passes (1 + confidence) / 2 to invT, so the clamp keeps confidence inside
            // [0.00001, 0.99999], off 0 and below 1.
            this.confidence = GeneralUtil.bound(0.00001, confidence, 0.99999);
            this.upperFillColor = upperFillColor;
            this.upperEdgeColor = upperEdgeColor;
            this.upperLineWidth = upperLineWidth;
            this.lowerFillColor = lowerFillColor;
            this.lowerEdgeColor = lowerEdgeColor;
            this.lowerLineWidth = lowerLineWidth;
        }
    }

    // Band boundaries
    private static class ErrBand extends LineObj
    {
        private double[] yCoors;

        ErrBand(double[] yCoor)
        {
            // paint rewrites the same upperLine and lowerLine arrays for every band, so each band
            // keeps its own copy.
            yCoors = yCoor.clone();
        }

        double getY(double x)
        {
            // x is truncated to an index, so it must lie in [0, width) for the array built in
            // paint.
            return yCoors[(int)x];
        }
    }

    /**
     * The legend icon used by the trend layer to represent the trend line of a data set.
     */
    private class TrendLayerIcon extends LayerIcon {
        // constructor
        TrendLayerIcon(DataSet ds) {
            super(ds);
        }

        // paint method
        void paintAt(DrawArea d, int x, int y) {
            getLegend().drawIcon(d, x, y, ds.color, ds.lineWidth, null, null, 0xff000000);
        }
    }

    //
    // Constructor
    //
    TrendLayer()
    {
        bands = new Vector();
        trendLineObj = new TrendLine();
        // Type 1 is not matched by any case in createLR and falls to LinearRegression.
        regressionType = 1;
        coorLR = null;
        userLR = null;
        imageMapWidth = 5;
        dataCombineMethod = 0;
    }

    //
    // Set the type of regression used
    //
    public void setRegressionType(int regressionType)
    {
        this.regressionType = regressionType;
    }

    //
    // Add a confidence band to the chart
    //
    public void addConfidenceBand(double confidence, int upperFillColor, int upperEdgeColor,
        int upperLineWidth, int lowerFillColor, int lowerEdgeColor, int lowerLineWidth)
    {
        bands.add(new Band(true, confidence, upperFillColor, upperEdgeColor, upperLineWidth,
            lowerFillColor, lowerEdgeColor, lowerLineWidth));
    }

    //
    // Add a confidence band to the chart
    //
    public void addConfidenceBand(double confidence, int upperFillColor, int upperEdgeColor,
        int upperLineWidth, int lowerFillColor, int lowerEdgeColor)
    {
        addConfidenceBand(confidence, upperFillColor, upperEdgeColor, upperLineWidth, lowerFillColor,
            lowerEdgeColor, -1);
    }

    //
    // Add a confidence band to the chart
    //
    public void addConfidenceBand(double confidence, int upperFillColor, int upperEdgeColor,
        int upperLineWidth, int lowerFillColor)
    {
        addConfidenceBand(confidence, upperFillColor, upperEdgeColor, upperLineWidth, lowerFillColor,
            -1, -1);
    }

    //
    // Add a confidence band to the chart
    //
    public void addConfidenceBand(double confidence, int upperFillColor, int upperEdgeColor,
        int upperLineWidth)
    {
        addConfidenceBand(confidence, upperFillColor, upperEdgeColor, upperLineWidth, -1, -1, -1);
    }

    //
    // Add a confidence band to the chart
    //
    public void addConfidenceBand(double confidence, int upperFillColor, int upperEdgeColor)
    {
        addConfidenceBand(confidence, upperFillColor, upperEdgeColor, 1, -1, -1, -1);
    }

    //
    // Add a confidence band to the chart
    //
    public void addConfidenceBand(double confidence, int upperFillColor)
    {
        addConfidenceBand(confidence, upperFillColor, 0xff000000, 1, -1, -1, -1);
    }

    //
    // Add a prediction band to the chart
    //
    public void addPredictionBand(double confidence, int upperFillColor, int upperEdgeColor,
        int upperLineWidth, int lowerFillColor, int lowerEdgeColor, int lowerLineWidth)
    {
        bands.add(new Band(false, confidence, upperFillColor, upperEdgeColor, upperLineWidth,
            lowerFillColor, lowerEdgeColor, lowerLineWidth));
    }

    //
    // Add a prediction band to the chart
    //
    public void addPredictionBand(double confidence, int upperFillColor, int upperEdgeColor,
        int upperLineWidth, int lowerFillColor, int lowerEdgeColor)
    {
        addPredictionBand(confidence, upperFillColor, upperEdgeColor, upperLineWidth, lowerFillColor,
            lowerEdgeColor, -1);
    }

    //
    // Add a prediction band to the chart
    //
    public void addPredictionBand(double confidence, int upperFillColor, int upperEdgeColor,
        int upperLineWidth, int lowerFillColor)
    {
        addPredictionBand(confidence, upperFillColor, upperEdgeColor, upperLineWidth, lowerFillColor,
            -1, -1);
    }

    //
    // Add a prediction band to the chart
    //
    public void addPredictionBand(double confidence, int upperFillColor, int upperEdgeColor,
        int upperLineWidth)
    {
        addPredictionBand(confidence, upperFillColor, upperEdgeColor, upperLineWidth, -1, -1, -1);
    }

    //
    // Add a prediction band to the chart
    //
    public void addPredictionBand(double confidence, int upperFillColor, int upperEdgeColor)
    {
        addPredictionBand(confidence, upperFillColor, upperEdgeColor, 1, -1, -1, -1);
    }

    //
    // Add a prediction band to the chart
    //
    public void addPredictionBand(double confidence, int upperFillColor)
    {
        addPredictionBand(confidence, upperFillColor, 0xff000000, 1, -1, -1, -1);
    }

    //
    // Get the coefficient of the given term of the regression
    //
    public double getCoefficient(int i)
    {
        // userLR is built once and then kept, since initUserLR only builds it while it is null.
        // Later data changes are not reflected.
        initUserLR();
        return userLR.getParam(i);
    }

    //
    // Get the slope of the trend line
    //
    public double getSlope()
    {
        // Parameter 1 is the slope and 0 the intercept. On log axes they are in log space, as
        // initUserLR takes logs.
        return getCoefficient(1);
    }

    //
    // Get the intercept of the trend line
    //
    public double getIntercept()
    {
        return getCoefficient(0);
    }

    //
    // Get the correlation coefficient of the trend line
    //
    public double getCorrelation()
    {
        initUserLR();
        return userLR.getCorr();
    }

    //
    // Get the standard error of the trend line
    //
    public double getStdError()
    {
        initUserLR();
        return userLR.getStdErr();
    }

    //
    // Set the size of the trend line hot region in the image map
    //
    public void setImageMapWidth(int width)
    {
        // Negative widths become 0, and getImageMap returns null when the width is 0.
        imageMapWidth = Math.max(0, width);
    }

    //
    // Get the LineObj that represents the trend line.
    //
    public LineObj getLine()
    {
        return trendLineObj;
    }

    //
    // Lays out the trend line layer
    //
    void layoutChart() {
        super.layoutChart();

        // Create least squares regression on the current coordinate set
        coorLR = createLR();

        //
        // When a logarithmic axis is used, the boundaries of the axis does not always have valid
        // visible values (they could be zero or some negative values). In this case, we have to
        // use the nearest non-zero positive point to determine the origin.
        // 
        Axis yAxis = resolveYAxis(getDataSet(0).yAxis);
        // On linear axes the origin value is 0. On log axes, GeneralUtil.sign of the axis maximum is used
        // instead.
        double fixX = container.xAxis().isLogScale() ? GeneralUtil.sign(container.xAxis().getMaxValue()) : 0;
        double fixY = yAxis.isLogScale() ? GeneralUtil.sign(yAxis.getMaxValue()) : 0;

        // Set the least squares regression origin
        coorLR.setOrigin(getExactXCoor(fixX), getExactYCoor(fixY, yAxis));

        // Get the trend line layer coordinate set from all data sets
        for (int j = 0; j < dataSets.size(); ++j) {
            DataSet d = getDataSet(j);
            int len = (d.values == null) ? 0 : d.values.length;
            for (int i = 0; i < len; ++i)  {
                // Get the next point
                double xValue = getXValue(i);
                double yValue = d.values[i];

                // Add the point to the data set if both of its x and y coordinates are valid
                if ((xValue != Chart.NoValue) && (yValue != Chart.NoValue))
                    coorLR.setData(getExactXCoor(xValue), getExactYCoor(yValue, d.yAxis));
            }
        }

        // Layout the trend line
        trendLineObj.layout(x, y, coorLR);
    }

    //
    // Paints the plot area
    //
    void paint()
    {
        // With no data sets nothing is painted. This also keeps getDataSet(0) from being called.
        if (dataSetSize <= 0) return;
        DataSet d = getDataSet(0);

        drawarea.setColorTable(d.color, -65529);
        LayerPainter p = getPainter(xDepth, yDepth);
        // On 3D charts the painter origin is shifted by the depth, in a direction that depends on
        // swapXY.
        int left = x + (swapXY ? (- xDepth) : xDepth);
        int top = y + (swapXY ? yDepth : (- yDepth));

        // Bands need at least one degree of freedom for invT, so with too few points only the
        // trend line is drawn.
        if (coorLR.getDOF() > 0) {
            // Layout and paint confidence bands
            double[] upperLine;
            double[] lowerLine;

            // The output y coordinate
            Axis yAxis = resolveYAxis(getDataSet(0).yAxis);
            double fixY = getExactYCoor(yAxis.isLogScale() ? GeneralUtil.sign(yAxis.getMaxValue()) : 0,
                        yAxis);

            upperLine = new double[width];
            lowerLine = new double[width];

            // The confidence bands are layered on top of each others, so they are drawn in
            // reverse order of addition.
            for (int i = bands.size() - 1; i >= 0; --i) {
                Band b = (Band)(bands.elementAt(i));
                // This is a two-sided quantile. For example, confidence 0.95 gives invT(0.975,
                // dof).
                double tStat = GeneralUtil.invT((1 + b.confidence) / 2, coorLR.getDOF());

                // Calculate the upper and lower boundaries
                for (int xCoor = 0; xCoor < width; ++xCoor) {
                    // The y coordinate corresponding to the x coordinate
                    double yCoor = coorLR.getY(xCoor + x);

                    // The error
                    double err;
                    if (b.isConfidenceBand)
                        err = coorLR.getLineErr(xCoor + x) * tStat;
                    else
                        err = coorLR.getPointErr(xCoor + x) * tStat;

                    // Need to handle Exponential regression specially
                    if (regressionType == -1) {
                        double ratio = Math.exp(err);
                        // For exponential regression the error scales the distance from fixY by
                        // exp(err) instead of being added. Subtracting top makes the result
                        // relative to the painter origin.
                        upperLine[xCoor] = (yCoor - fixY) * ratio - top + fixY;
                        lowerLine[xCoor] = (yCoor - fixY) / ratio - top + fixY;
                    } else {
                        // For non-Exponential regression
                        upperLine[xCoor] = yCoor - err - top;
                        lowerLine[xCoor] = yCoor + err - top;
                    }
                }

                // Fill the upper confidence band
                ErrBand upperBand = new ErrBand(upperLine);
                // The band is filled between its boundary and the trend line.
                LineObj.fill(p, upperBand, getLine(), b.upperFillColor, b.upperFillColor,
                    left, top, width, height);
                LineObj.draw(p, upperBand, b.upperEdgeColor, b.upperLineWidth, left, top, width, height);

                // Fill the lower confidence band
                ErrBand lowerBand = new ErrBand(lowerLine);
                LineObj.fill(p, lowerBand, getLine(), b.lowerFillColor, b.lowerFillColor,
                    left, top, width, height);
                LineObj.draw(p, lowerBand, b.lowerEdgeColor, b.lowerLineWidth, left, top, width, height);
            }
        }

        // Paint the trend line
        if (isLinear()) {
            // For Linear regression, we draw a line. 
            Line line = computeTrendLine();
            // null means the line lies wholly outside the plot area. Bands already painted stay.
            if (line == null)
                return;

            int x1 = line.x1;
            int y1 = line.y1;
            int x2 = line.x2;
            int y2 = line.y2;

            // Flat charts draw a line clipped to the plot area. Otherwise the line is drawn as a
            // surface.
            if ((xDepth == 0) && (yDepth == 0)) {
                // Use a line on flat charts
                int[] clipRect = p.pushClipRect(left, top, width, height);
                p.line(x1, y1, x2, y2, d.color, d.lineWidth);
                p.popClipRect(clipRect);
            } else {
                // On 3D charts, represent the line as a surface
                p.surface(x1, y1, x2, y2, d.edgeColor, d.color);
            }
        } else {
            // For polynomial and other non-linear regression
            LineObj.draw(p, trendLineObj, d.color,
                d.lineWidth, left, top, width, height);
        }
    }

    //
    // Process the user defined subtitle
    //
    void formatAttr(CDParser p, String attr, int dataSet, int dataItem, double v)
    {
        if (attr.equals("slope"))
            p.replaceAttr(formatter.format(p.getFormatString(), getSlope()));
        else if (attr.equals("intercept"))
            p.replaceAttr(formatter.format(p.getFormatString(), getIntercept()));
        else if (attr.equals("corr"))
            p.replaceAttr(formatter.format(p.getFormatString(), getCorrelation()));
        else if (attr.equals("stderr"))
            p.replaceAttr(formatter.format(p.getFormatString(), getStdError()));
        else {
            int index;
            // getAttrIndex returns a non-negative index when attr is a "coeff" attribute.
            if ((index = util.getAttrIndex(attr, "coeff")) >= 0)
                p.replaceAttr(formatter.format(p.getFormatString(), getCoefficient(index)));
            else
                super.formatAttr(p, attr, dataSet, dataItem, v);
        }
    }

    //
    // Add legend key to represents the data set
    //
    void addLegendKey(int dataSet)
    {
        DataSet d = getDataSet(dataSet);
        container.getLegend().addKey(getLegendZ(dataSet), new LayerLegend(this, dataSet), d.color,
            d.lineWidth);
    }

    //
    // Add a dummy legend key if there is no data for the data set
    //
    void addDummyKey(int dataSet)
    {
        DataSet d = getDataSet(dataSet);
        container.getLegend().addKey(Integer.MAX_VALUE, (LegendText)null,
            d.color, d.lineWidth, (Shape)null);
    }
    
    //
    // when onGetIcon request is received, a TrendLayerIcon is created and registered
    //
    int onGetIcon(int dataSetNo) {
        return container.drawarea.registerShape(new TrendLayerIcon(getDataSet(dataSetNo)));
    }

    //
    // Get the default query string
    //
    String getDefaultQueryString()
    {
        return "dataSetName={dataSetName}";
    }

    //
    // Trend layers are independent of stacking, and so does not depend on data sets
    //
    boolean isDependOnDataSet(String dataSetName)
    {
        return false;
    }

    //
    // Fill image map data
    //
    int[] getImageMap(int dataSet, int dataItem) {
        // Only one region is produced for the whole layer: dataSet must be negative and dataItem
        // 0.
        if ((imageMapWidth == 0) || (dataSet >= 0) || (dataItem != 0))
            return null;

        if (isLinear()) {
            // For Linear regression, compute the trend line
            Line line = computeTrendLine();
            if (line == null) return null;
            // imageMapWidth is a half-width, so the region is twice that thick.
            int[] ret = util.getLineCoor(line.x1, line.y1, line.x2, line.y2, imageMapWidth * 2);
            return swapXY ? util.swapXY(ret) : ret;
        }

        // For polynomial and other non-linear regression
        // Generate the line coordinates
        double[] xCoor = new double[width];
        double[] yCoor = new double[width];
        int yMin = y;
        int yMax = yMin + height - 1;
        for (int i = 0; i < width; ++i) {
            xCoor[i] = i;
            // Points are clamped to the plot area's vertical range so the region stays inside it.
            yCoor[i] = GeneralUtil.bound(yMin, coorLR.getY(x + i), yMax);
        }

        // Minimize the number of points making up the line
        util.reduceLine(xCoor, yCoor, 0, width - 1, Math.max(2, imageMapWidth * 0.75));
        // packCoors moves the kept points to the front and returns how many remain. The code below
        // reads xCoor[1], so at least two are needed.
        int noOfPoints = util.packCoors(xCoor, yCoor, 0, width - 1);

        // Allocate the destination coordinate set
        int[] ret = new int[noOfPoints * 4];
        int retPtr = 0;

        // Process points by groups of three.
        double v2x = xCoor[1] - xCoor[0];
        double v2y = yCoor[1] - yCoor[0];
        double norm = Math.sqrt(v2x * v2x + v2y * v2y);
        v2x /= norm; v2y /= norm;

        // With v1 set like this, the bisector at the first point is vertical: bx = 0, by = 2 * v2x
        // before normalizing.
        double v1x = - v2x;
        double v1y = v2y;

        for (int i = 0; i < noOfPoints; ++i) {

            // Calculate bisect vector
            double bx = v1y - v2y;
            double by = v2x - v1x;

            // Normalize bisect vector
            norm = Math.sqrt(bx * bx + by * by);
            bx /= norm; by /= norm;

            // Add the right point
            ret[retPtr++] = (int)Math.ceil(x + xCoor[i] + bx * imageMapWidth);
            ret[retPtr++] = (int)Math.ceil(yCoor[i] + by * imageMapWidth);

            // Add the left point
            ret[ret.length - retPtr] = (int)Math.ceil(x + xCoor[i] - bx * imageMapWidth);
            ret[ret.length - retPtr + 1] = (int)Math.ceil(yCoor[i] - by * imageMapWidth);

            // Move to the next vector
            v1x = -v2x; v1y = -v2y;
            if (i + 2 < noOfPoints) {
                // Calculate next vector
                v2x = xCoor[i + 2] - xCoor[i + 1];
                v2y = yCoor[i + 2] - yCoor[i + 1];

                // Normalize vector
                norm = Math.sqrt(v2x * v2x + v2y * v2y);
                v2x /= norm; v2y /= norm;
            } else {
                // No more vectors
                v2x = -v1x; v2y = v1y;
            }
        }

        // With swapXY the coordinates are swapped to match the rotated chart.
        return swapXY ? util.swapXY(ret) : ret;
    }

    //
    // Compute the trend line coordinates
    //
    Line computeTrendLine()
    {
        double slope = coorLR.getParam(1);
        double intercept = coorLR.getParam(0);

        // A slope of 1.7E308 marks identical x values. The intercept then holds the x pixel of the
        // vertical line.
        if (slope == Chart.NoValue) {
            // Special case - the X-Value are all identical. The trend line is then a vertical line.
            if ((intercept < x) || (intercept >= x + width))
                return null;
            int c = (int)(GeneralUtil.round(intercept));
            return new Line(c, y, c, y + height);
        }

        // Get the y coordinate for the left and right end points of the line
        int y1 = (int)(GeneralUtil.round(x * slope + intercept));
        int y2 = (int)(GeneralUtil.round((x + width) * slope + intercept));

        // Check if the line will be visible
        if ((y1 < y) && (y2 < y))
            return null;
        if ((y1 >= y + height) && (y2 >= y + height))
            return null;

        // Determine the left end point
        int x1 = x;
        if (y1 < y) {
            // Clip on the top edge
            y1 = y;
            // Clipping is only reached when y1 and y2 differ, so slope is non-zero and the
            // division is defined.
            x1 = (int)(GeneralUtil.round((y1 - intercept) / slope));
        }
        if (y1 > y + height) {
            // Clip on the bottom edge
            y1 = y + height;
            x1 = (int)(GeneralUtil.round((y1 - intercept) / slope));
        }

        // Determine the right end point
        int x2 = x + width;
        if (y2 < y) {
            // Clip on the top edge
            y2 = y;
            x2 = (int)(GeneralUtil.round((y2 - intercept) / slope));
        }
        if (y2 > y + height) {
            // Clip on the bottom edge
            y2 = y + height;
            x2 = (int)(GeneralUtil.round((y2 - intercept) / slope));
        }

        return new Line(x1, y1, x2, y2);
    }

    //
    // Check if the regression is linear
    //
    private boolean isLinear()
    {
        // Types 0 and 1 create the two linear regressions and are drawn as straight lines. All
        // other types go through LineObj.
        return ((regressionType == 1) ||
            (regressionType == 0));
    }

    //
    // Initialize userLR for getCoefficient, getSlope, getIntercept, getCorrelation and getStdError
    //
    void initUserLR()
    {
        // Calculate least squares regression for the user set
        if (userLR == null) {
            // The user set uses data values, not pixels, so the coefficients are in the chart's
            // data units.
            userLR = createLR();

            if (dataSets.size() > 0) {

                // Whether the axes are logarithmic
                boolean xIsLog = container.xAxis().isLogScale();
                boolean yIsLog = resolveYAxis(getDataSet(0).yAxis).isLogScale();

                // Get the trend line layer coordinate set from all data sets
                for (int j = 0; j < dataSets.size(); ++j) {
                    DataSet d = getDataSet(j);
                    int len = (d.values == null) ? 0 : d.values.length;
                    for (int i = 0; i < len; ++i)  {
                        // Get the xy value of the next point
                        double xValue = getXValue(i);
                        double yValue = d.values[i];

                        // Add the point to the data set if both of its x and y coordinates are valid
                        if ((xValue != Chart.NoValue) && (yValue != Chart.NoValue)) {
                            // abs keeps negative values from giving NaN, but a zero value still
                            // gives Math.log(0) = -Infinity.
                            if (xIsLog) xValue = Math.log(Math.abs(xValue));
                            if (yIsLog) yValue = Math.log(Math.abs(yValue));
                            userLR.setData(xValue, yValue);
                        }
                    }
                }
            }
        }
    }

    //
    // Create the regression calculation object
    //
    private Regression createLR()
    {
        switch (regressionType) {
            case -2:
                return new LogRegression();

            case -1:
                return new ExpRegression();

            case 0:
                return new ConstrainedLinearRegression();

            default:
                // Values from 2 to 255 create a PolynomialRegression. Any other unmatched value,
                // including 1, gives LinearRegression.
                if ((regressionType > 1) && (regressionType < 256))
                    return new PolynomialRegression(regressionType);
                else
                    return new LinearRegression();
        }
    }
}
