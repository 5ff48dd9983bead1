package RalriTia;

import java.util.Vector;

//
// This is an internal RalriTia class. It provides tick generation capability
// for axes. It is not for user application to use.
//
abstract class TickGenerator
{
    //
    // Find out if an axis range can produce a representable set of ticks.
    // @param minValue = the left axis limit
    // @param maxValue = the right axis limit
    // @param tickPos = the axis label position
    // @param tickInc = the axis label increment
    // @param subTickInc = the axis sub label increment
    // @return true if tick generation is successful, false if an illegal axis range can not produce a
    // tick
    //
    boolean makeTicks(double minValue, double maxValue, double tickPos, double tickInc, double
        subTickInc)
    {
        // Do nothing with a zero tick increment
        if (tickInc == 0)
            return false;

        // Unrepresentable range where the maximum and minimum values are inconsistent with the tick interval
        if (((minValue > maxValue) && (tickInc > 0)) || ((minValue < maxValue) && (tickInc < 0)))
            return false;

        // Reverse the axis (for descending axis)
        if (minValue > maxValue)
        {
            // Swap so the loop below always runs upward; both increments are negated to stay
            // positive, and tickReverse re-aligns tickPos to the new minValue.
            double temp = minValue;
            minValue = maxValue;
            maxValue = temp;
            tickInc = -tickInc;
            subTickInc = -subTickInc;
            tickPos = tickReverse(minValue, maxValue, tickPos, tickInc);
        }

        // Adjust the tick position, so that it starts on or before the left edge.
        if (tickPos > minValue)
        {
            // These two increment values bypass the arithmetic step. Otherwise tickPos moves back
            // a whole number of steps, e.g. tickPos 7, minValue 2, tickInc 2 gives 7 - ceil(2.5)*2
            // = 1.
            if ((tickInc != 1.6E308) && (tickInc != 1.5E308))
                tickPos -= Math.ceil((tickPos - minValue) / tickInc) * tickInc;
            else
                tickPos = Math.floor(minValue);
        }

        // Determines the sub-tick interval
        if (subTickInc < 0)
            subTickInc = 0; // No sub-tick

        // Results are appended to ticks and subTicks, which are never cleared, so a second call
        // adds to the first call's ticks.
        makeTicks2(minValue, maxValue, tickPos, tickInc, subTickInc);
        return true;
    }

    //
    // Convert a Vector containing double objects to an array of doubles.
    //
    private static double[] copyToDoubleArray(Vector v)
    {
        // Every element must be a Double, or the cast throws ClassCastException.
        double[] ret = new double[v.size()];
        for (int i = 0; i < v.size(); ++i)
            ret[i] = ((Double)v.elementAt(i)).doubleValue();

        return ret;
    }

    //
    // Get the position of the major ticks.
    // @return a double[] containing the position of the major ticks.
    //
    double[] getTicks()
    {
        return copyToDoubleArray(ticks);
    }

    //
    // Get the position of the minor ticks.
    // @return a double[] containing the position of the minor ticks.
    //
    double[] getSubTicks()
    {
        return copyToDoubleArray(subTicks);
    }

    /**
     * For a positive tickInc this must return a larger value, or the major loop ends only through
     * loopProtect.
     */
    abstract double tickAdd(double tickPos, double tickInc);
    abstract double tickReverse(double minValue, double maxValue, double tickPos, double tickInc);

    //  ticks and subTicks store the positions of the major and minor ticks respectively. These are
    //  returned by the getTicks and getSubTicks methods.
    private Vector ticks = new Vector();
    private Vector subTicks = new Vector();

    private void makeTicks2(double minValue, double maxValue, double tickPos, double tickInc, double
        subTickInc)
    {
        //
        // Generate the major ticks
        //
        int loopProtect = 0;
        // Tolerance is relative to the range: a range of 100 gives 1e-5. Values within range*1e-10
        // of zero are stored as exactly 0.
        double floatAdjustment = (maxValue - minValue) * 1E-7;
        // Major and minor ticks share one counter, so together they never exceed 10000 iterations.
        while ((tickPos <= maxValue + floatAdjustment) && ((++loopProtect) <= 10000))
        {
            if ((tickPos >= minValue - floatAdjustment) && (tickPos <= maxValue + floatAdjustment))
                ticks.add(new Double(Math.abs(tickPos) < floatAdjustment * 1E-3 ? 0 : tickPos));

            //
            // Generate the minor ticks between major ticks
            //
            double subTickPos = tickPos;
            // Advanced before the minor loop so that the new tickPos bounds the minor ticks.
            tickPos = tickAdd(tickPos, tickInc);
            // && binds tighter than ||, so the two special values skip the subTickInc < tickInc
            // test.
            if ((subTickInc == 1.6E308) || (subTickInc == 1.5E308) || (subTickInc > 0) &&
                (subTickInc < tickInc))
            {
                // Minor ticks are not generated if they are too close to the next major tick.
                for (double nextTickPos = tickAdd(subTickPos, subTickInc); (nextTickPos < tickPos) && (nextTickPos
                    - subTickPos < (tickPos - nextTickPos) * 2) && ((++loopProtect) <= 10000); nextTickPos =
                    tickAdd(subTickPos, subTickInc))
                {
                    // The loop stops when the remaining gap is under half a step. With majors at 0
                    // and 10 and step 4, 4 is kept, but 8 is dropped because 4 < 2*2 fails.
                    subTickPos = nextTickPos;

                    // Add the minor tick if it is within the axis range
                    if ((subTickPos >= minValue - floatAdjustment) && (subTickPos <= maxValue +
                        floatAdjustment))
                        subTicks.add(new Double(Math.abs(subTickPos) < floatAdjustment * 1E-3 ? 0 :
                            subTickPos));
                }
            }
        }
    }
}
