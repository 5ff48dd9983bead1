package RalriTia;

//
// ExpRegression class: fits y = fixY + a * e^(b x) by a linear regression of ln|y - fixY| on x,
// as LogRegression does with ln|x - fixX|. The errors stay in the log scale, so TrendLayer scales
// distances from fixY by e^err.
//
class ExpRegression extends LinearRegression
{
    //
    // Compute the y value according to the y origin.
    //
    private double adjY(double y)
    {
        // A point exactly at fixY gives ln 0, which is negative infinity.
        return Math.log(Math.abs(y - fixY));
    }

    //
    // Set the origin of the coordinate system.
    //
    // @param x the x origin.
    // @param y the y origin.
    //
    public void setOrigin(double x, double y)
    {
        // Only fixY is kept. The fit uses x as given, so the x origin has no effect.
        fixY = y;
    }

    //
    // Add a data point.
    //
    // @param x the x value of the data point.
    // @param y the y value of the data point.
    //
    public void setData(double x, double y)
    {
        // The first point off the origin fixes the side of fixY that the curve lies on.
        if (signY == 0)
            signY = GeneralUtil.sign(y - fixY);
        // Points on the other side of fixY still enter by their distance, as ln|y - fixY|.
        super.setData(x, adjY(y));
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
        double v = super.getY(x);
        // Until a point off fixY has been added, signY is 0 and every y equals fixY.
        return (v == Chart.NoValue) ? Chart.NoValue : fixY + signY * Math.exp(v);
    }

    //
    // Get the regression parameters.
    //
    // @param i 0 for a and 1 for b in y = fixY + a * e^(b x).
    //
    // @return the required parameter. 1.7E308 if not available.
    //
    public double getParam(int i)
    {
        // Without a slope (all x equal) parameter 0 stays the shared x, as in LinearRegression.
        if ((i == 0) && (super.getParam(1) != Chart.NoValue))
            return signY * Math.exp(super.getParam(0));
        return super.getParam(i);
    }

    private double fixY = 0;

    private int signY = 0;
}
