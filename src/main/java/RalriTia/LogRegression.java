package RalriTia;

//
// LogRegression class
//
class LogRegression extends LinearRegression
{
    //
    // Compute the x value according to the x origin.
    //
    private double adjX(double x)
    {
        // The fit is in ln|x - fixX|, so the model is y = a + b ln|x - fixX|.
        return Math.log(Math.abs(x - fixX));
    }

    //
    // Set the origin of the coordinate system.
    //
    // @param x the x origin.
    // @param y tye y origin.
    //
    public void setOrigin(double x, double y)
    {
        fixX = x;
    }

    //
    // Add a data point.
    //
    // @param x the x value of the data point.
    // @param y the y value of the data point.
    //
    public void setData(double x, double y)
    {
        // The first point fixes the side of the origin that getY will answer for. A first x equal
        // to fixX leaves signX at 0, so the next point decides.
        if (signX == 0)
            signX = GeneralUtil.sign(x - fixX);
        super.setData(adjX(x), y);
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
        // Points on the other side of fixX, or at fixX itself, get no value.
        if (signX * (x - fixX) > 0)
            return super.getY(adjX(x));
        else
            return Chart.NoValue;
    }

    //
    // Get the regression parameters.
    //
    // @param i identified the parameter to obtain.
    //
    // @return the required parameter.
    //
    public double getParam(int i)
    {
        if ((i == 0) && (super.getParam(1) == Chart.NoValue))
            return fixX + signX * Math.exp(super.getParam(0));
        else
            return super.getParam(i);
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
        if (signX * (x - fixX) > 0)
            return super.getLineErr(adjX(x));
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
        if (signX * (x - fixX) > 0)
            return super.getPointErr(adjX(x));
        else
            return Chart.NoValue;
    }

    private double fixX = 0;

    private int signX = 0;
}
