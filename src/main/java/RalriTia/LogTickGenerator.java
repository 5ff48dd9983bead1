package RalriTia;

//
// LogTickGenerator class is a TickGenerator for logarithmic scale.
//
class LogTickGenerator extends TickGenerator
{
    //
    // Get the next tick position. The special increment 1.6E308 steps through
    // 1, 2 and 5 within each decade, and 1.5E308 steps through 1 to 9.
    //
    double tickAdd(double tickPos, double tickInc)
    {
        // Positions are log10 values. From 1.0 (10) this yields 1.301 (20), then 1.699 (50), then
        // 2 (100). The 0.0001 margin stops a position just below a step from repeating it.
        if (tickInc == 1.6E308)
        {
            double f = tickPos - Math.floor(tickPos);
            if (f < log2Value - 0.0001)
                return log2Value + Math.floor(tickPos);
            if (f < log5Value - 0.0001)
                return log5Value + Math.floor(tickPos);
            return Math.ceil(tickPos);
        }
        else if (tickInc == 1.5E308)
        {
            // This rounds 10^fraction to the nearest whole mantissa and moves to the next one.
            // log10(30) gives 3, then 4. A mantissa of 9 gives 10, which goes to the next decade.
            int f = (int)Math.round(Math.pow(10.0, tickPos - Math.floor(
                tickPos))) + 1;
            if (f < 10)
                return AxisUtil.log10(f) + Math.floor(tickPos);
            else
                return Math.ceil(tickPos);
        }
        else
        {
            return tickPos + tickInc;
        }
    }

    //
    // Step back from tickPos to a tick mark position not above minValue.
    //
    double tickReverse(double minValue, double maxValue, double tickPos,
        double tickInc)
    {
        // The special increments restart at the decade floor. Otherwise the position steps back by
        // whole increments: min 0.3, tickPos 2 and inc 0.5 give 2 - 4 * 0.5 = 0.
        return ((tickInc == 1.6E308) || (tickInc == 1.5E308)) ?
            Math.floor(minValue) : tickPos - Math.ceil((tickPos - minValue) /
            tickInc) * tickInc;
    }

    static final double log2Value = AxisUtil.log10(2);

    static final double log5Value = AxisUtil.log10(5);
}
