package RalriTia;

//
// LinearRegression class
//
class LinearRegression implements Regression
{
    //
    // Set the origin of the coordinate system. Has no effect for the linear
    // regression. Can be used for the log regression where it is not possible
    // to take the logarithm of values below the origin.
    //
    // @param x the x origin.
    // @param y tye y origin.
    //
    public void setOrigin(double x, double y)
    {
    }

    //
    // Add a data point.
    //
    // @param x the x value of the data point.
    // @param y the y value of the data point.
    //
    public void setData(double x, double y)
    {
        // Only running sums are kept, so each point costs O(1) and points cannot be removed.
        sumX += x;
        sumY += y;
        sumX2 += x * x;
        sumY2 += y * y;
        sumXY += x * y;
        ++n;
        // Adding a point invalidates both cached results. Here 1.7E308 means not yet computed.
        slope = intercept = Chart.NoValue;
    }

    //
    // Get the y value of the regression curve at the given x value.
    //
    // @param x the x value.
    //
    // @return the corresponding y value. 1.7E308 if unable to determine the
    // y value.
    //
    public double getY(double x)
    {
        double m = getSlope();
        double c = getIntercept();
        // When all x values are equal the slope is unavailable, and the intercept holds that
        // shared x. The line is then vertical and has a y only at x == c, where the mean y, the
        // centre of the points, is given. For points (3,1) and (3,7), the denominator is
        // 2 * 18 - 36 = 0, c = 3 and the y at x = 3 is 4.
        if (m == Chart.NoValue)
            return (x == c) ? sumY / n : Chart.NoValue;
        return m * x + c;
    }

    //
    // Get the degree of freedom associated with the regression parameters.
    //
    // @return the degree of freedom.
    //
    public int getDOF()
    {
        // This is negative for fewer than two points.
        return n - 2;
    }

    //
    // Get the regression parameters.
    //
    // @param i identified the parameter to obtain (y = i0 + i1x).
    //
    // @return the required parameter. 1.7E308 if not available.
    //
    public double getParam(int i)
    {
        if (i == 0)
            return getIntercept();
        else if (i == 1)
            return getSlope();
        else
            return Chart.NoValue;
    }

    //
    // Get the slope of the regression line.
    //
    // @return the slope of the regression line.
    //
    private double getSlope()
    {
        if (slope != Chart.NoValue)
            return slope;
        double denominator = n * sumX2 - sumX * sumX;
        if (denominator == 0)
            return Chart.NoValue;
        else
            return slope = (n * sumXY - sumX * sumY) / denominator;
    }

    //
    // Get the intercept of the regression line.
    //
    // @return the intercept of the regression line.
    //
    private double getIntercept()
    {
        if (intercept != Chart.NoValue)
            return intercept;
        double denominator = n * sumX2 - sumX * sumX;
        // With no points this computes 0 / 0, and the resulting NaN is cached until the next point
        // is added.
        if (denominator == 0)
            return intercept = sumX / n;
        else
            return intercept = (sumY * sumX2 - sumX * sumXY) / denominator;
    }

    //
    // Get the Pearson's product-moment correlation coefficient.
    //
    // @return the Pearson' correlation coefficient
    //
    public double getCorr()
    {
        double denominator = GeneralUtil.psqrt((n * sumX2 - sumX * sumX) *
            (n * sumY2 - sumY * sumY));
        // Returns 1 when either the x or the y values have zero spread.
        return (denominator == 0) ? 1 : (n * sumXY - sumX * sumY) / denominator;
    }

    //
    // Get the standard error of the regression line.
    //
    // @return the standard error of the regression line
    //
    public double getStdErr()
    {
        double denominator = (n * sumX2 - sumX * sumX) * (n * sumY2 - sumY *
            sumY);
        if (denominator == 0)
            return 0;
        double numerator = n * sumXY - sumX * sumY;
        // This becomes Sxx*Syy*(1 - r squared) over Sxx*Syy, then is scaled by Syy / (n - 2),
        // giving the residual variance. At two points or fewer, n replaces n - 2 so the divisor
        // stays positive.
        numerator = denominator - numerator * numerator;
        if (n <= 2)
            numerator *= (sumY2 - sumY * sumY / n) / n;
        else
            numerator *= (sumY2 - sumY * sumY / n) / (n - 2);
        return GeneralUtil.psqrt(numerator / denominator);
    }

    //
    // Get the regression line standard error.
    //
    // @param x the x value
    //
    // @return the regression line standard error.
    //
    public double getLineErr(double x)
    {
        double denominator;
        // The denominator is the sum of squared x deviations. It is zero for no spread, and then
        // no error can be given.
        if ((n > 0) && ((denominator = (sumX2 - sumX * sumX / n)) != 0))
            return getStdErr() * GeneralUtil.psqrt(1.0 / n + (x - sumX / n) * (x - sumX /
                n) / denominator);
        else
            return Chart.NoValue;
    }

    //
    // Get the regression line standard error of an predicted point.
    //
    // @param x the x value
    //
    // @return the regression line standard error of a predicted point.
    //
    public double getPointErr(double x)
    {
        double denominator;
        // The extra 1.0 adds the scatter of a single new observation to the error of the fitted
        // line.
        if ((n > 0) && ((denominator = (sumX2 - sumX * sumX / n)) != 0))
            return getStdErr() * GeneralUtil.psqrt(1.0 + 1.0 / n + (x - sumX / n) * (x -
                sumX / n) / denominator);
        else
            return Chart.NoValue;
    }

    private double sumX = 0;

    private double sumY = 0;

    private double sumX2 = 0;

    private double sumY2 = 0;

    private double sumXY = 0;

    private int n;

    private double slope = Chart.NoValue;

    private double intercept = Chart.NoValue;
}
