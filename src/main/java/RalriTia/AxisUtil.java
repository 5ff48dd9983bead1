package RalriTia;

//
// This class includes some utility methods that are useful for Axis
// computations.
//
class AxisUtil
{
    //
    // Calculate log10 - log10(x) is faster to compute as log10Factor *
    // log_E(x) where log10Factor = 1 / log_E(10)
    //
    private static final double log10Factor = 1.0 / Math.log(10);
    /**
     * Non-positive input follows Math.log: 0 gives -Infinity and negatives give NaN.
     */
    static double log10(double v)
    {
        return Math.log(v) * log10Factor;
    }

    //
    // Bins the input time to the start of the nearest tick value. It is used
    // to ensure the first tick is aligned to the tick unit (eg. first tick is
    // 00:00:00 rather than 07:35:00.)
    //
    // @param v the input time value.
    //
    // @param tickIncValue the actual tick inc value in seconds.
    //
    static double timeFloor(double v, double tickIncValue)
    {
        // Get the integer version of v and tickIncValue. tickIncValue should be
        // positive.
        long t = (long)v;
        // Both values are truncated to whole seconds. An increment below 1 second becomes 0, so v
        // is returned untruncated.
        long tickInc = Math.abs((long)tickIncValue);

        // A 0 value means no tick increment - we should return the input time
        // value as is.
        if (tickInc == 0)
            return v;

        // For time increment less than or equal to 24 hours, we can simply
        // floor the input time by the time increment.
        if (tickInc <= (long)(24 * 60 * 60))
            return t - t % tickInc;

        // For increments of at least 30 days, and are multiples of 30 days, we
        // should take month boundary into account.
        final long thirtyDays = (long)(30 * 60 * 60) * 24;
        // Month-multiple increments floor to the 1st of the month, and only whole-year multiples
        // floor to January 1. For example 60 days gives the 1st of the current month, and 360 days
        // gives January 1.
        if ((tickInc >= thirtyDays) && (tickInc % thirtyDays == 0))
        {
            DateTime dt = new DateTime(t);
            long months = tickInc / thirtyDays;
            return new DateTime(dt.getYear(), (months < 12) ?
                dt.getMonth() : (months % 12 != 0) ? dt.getMonth() : 1, 1).getTime();
        }

        // For remaining cases, we just need to find the nearest day boundary.
        return t - t % ((long)(24 * 60 * 60));
    }

    //
    // Adds a time tick value to a time stamp. The time tick increment is
    // specified by an integer specifying the number of seconds. Increments of
    // 30 days or more are split into years, months, days, hours, minutes and
    // seconds, with a month counted as 30 days.
    //
    // @param t the input time stamp.
    //
    // @param d the number of seconds to add.
    //
    static double addTimeTick(double t, double d)
    {
        // Increments within the range +-2592000 (30 days) are added directly.
        // Otherwise, the increment is computed as y/m/d/h/n/s.

        final int mod = 60;
        
        // Below 30 days, plain seconds are added, with no calendar arithmetic.
        if ((d < 2592000) && (d > -2592000))
            return t + d;

        // Rounded to whole seconds, with the sign kept apart so the modulo steps below see a
        // non-negative count.
        long i = Math.round(d);
        boolean isAdd = i >= 0;
        if (!isAdd)
            i = -i;
        
        // Example: 365 days = 31536000 s splits into 365 days, then dd = 5 and 12 months, so m =
        // 0, y = 1, giving 1 year 5 days.
        int s = (int) (i % mod);          i /= mod;
        int n = (int) (i % mod);          i /= mod;
        int h = (int) (i % 24);           i /= 24;
        int dd = (int) (i % 30);          i /= 30;
        int m = (int) (i % 12);
        int y = (int) (i /12);

        // The timestamp is rounded to whole seconds before calendar arithmetic.
        DateTime dt = new DateTime(Math.round(t));
        if (isAdd)
            dt.add(y, m, dd, h, n, s);
        else
            dt.sub(y, m, dd, h, n, s);
        return dt.getTime();
    }
}
