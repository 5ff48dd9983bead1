/*
 * Supplies tick stepping for TickGenerator by delegating to AxisUtil.addTimeTick; reversal steps
 * with the negated increment until tickPos is at most minValue.
 */
package RalriTia;

class TimeTickGenerator extends TickGenerator
{
    double tickAdd(double tickPos, double tickInc)
    {
        return AxisUtil.addTimeTick(tickPos, tickInc);
    }

    double tickReverse(double minValue, double maxValue, double tickPos, double tickInc)
    {
        while (tickPos > minValue)
            tickPos = AxisUtil.addTimeTick(tickPos, -tickInc);

        return tickPos;
    }
}
