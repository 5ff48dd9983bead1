package RalriTia;

//
// Reduces arrays of values to their minimum or their maximum. Layers use it to report the data
// range that the axes are scaled to.
//
class MinMax
{
    // true to keep the largest value, false to keep the smallest
    private boolean isMax;

    // The axis the values are for, or null; a log axis leaves out 0 and below
    private Axis axis;

    MinMax(boolean isMax)
    {
        this.isMax = isMax;
    }

    MinMax(boolean isMax, Axis axis)
    {
        this.isMax = isMax;
        this.axis = axis;
    }

    //
    // Returns the minimum (or maximum) of current and the values. Missing values (1.7E308), and
    // values with no place on a log axis, are skipped; a current of 1.7E308 means that no value
    // has been seen yet.
    //
    double reduce(double[] values, double current)
    {
        if (values == null)
            return current;

        for (int i = 0; i < values.length; ++i)
        {
            double v = values[i];
            // The log test comes first, so a value of 0 or below never becomes the result on a log
            // axis.
            if ((axis != null) && axis.isLogScale() && (v <= 0))
                continue;
            // For the minimum, reduce({3, NoValue, 1}, NoValue) returns 1. If every value is
            // skipped, current comes back unchanged.
            if ((v != Chart.NoValue) && ((current == Chart.NoValue) || (isMax ? (v > current) : (v < current))))
                current = v;
        }
        return current;
    }
}
