package RalriTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AxisTest
{
    // An axis of the given length laid out for data from min to max
    private static Axis axis(int length, double min, double max)
    {
        Axis a = new Axis(null, null, new Formatter());
        a.setLength(length);
        a.layout(min, max);
        return a;
    }

    private static double[] values(Axis a, boolean minor)
    {
        // The result pairs tick values with their minor flags. The helper keeps the ticks whose
        // flag matches, counting them first to size the array.
        Object[] t = a.getExactTickCoors();
        double[] v = (double[])t[0];
        boolean[] isMinor = (boolean[])t[1];
        int n = 0;
        for (int i = 0; i < v.length; ++i)
            n += (isMinor[i] == minor) ? 1 : 0;
        double[] ret = new double[n];
        n = 0;
        for (int i = 0; i < v.length; ++i)
        {
            if (isMinor[i] == minor)
                ret[n++] = v[i];
        }
        return ret;
    }

    private static double date(int year, int month, int day, int seconds)
    {
        // DateTime gives seconds, so seconds can be added directly.
        return new DateTime(year, month, day).getTime() + seconds;
    }

    @Test
    public void linearScaleRoundsTheDataRangeToTicksThatFit()
    {
        // 400 pixels at 40 per tick allow 10 steps; 3 is near enough to zero to start there.
        Axis a = axis(400, 3, 97);
        // 0 to 100 in steps of 10 uses 40 px a step, so 50 sits at pixel 200.
        assertArrayEquals(new double[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100}, values(a, false), 0);
        assertEquals(200, a.getExactCoor(50), 1e-9);
        assertEquals("100", a.formatLabel(100));

        // Negative data ends at zero; labels starting with '-' stay major ticks.
        a = axis(400, -47, -3);
        // With 11 major ticks from -50 up to 0, the step is 5 and no minor ticks are left.
        assertEquals(11, values(a, false).length);
        assertEquals(-50, values(a, false)[0], 0);
        assertEquals(0, values(a, true).length);
        assertEquals("-50", a.formatLabel(-50));

        // Decimal steps come out exact, without a zero start far from the data.
        a = axis(400, 0.31, 0.34);
        // Steps of 0.005 from 0.31 to 0.34 give 7 ticks. The delta of 0 means the sums must not
        // drift.
        assertArrayEquals(new double[]{0.31, 0.315, 0.32, 0.325, 0.33, 0.335, 0.34}, values(a, false), 0);
        assertEquals("0.315", a.formatLabel(0.315));

        // Given limits and increments: minor ticks stop short of the next major one.
        a.setLinearScale(0, 1, 0.25, 0.05);
        a.layout(0.31, 0.34);
        assertArrayEquals(new double[]{0, 0.25, 0.5, 0.75, 1}, values(a, false), 0);
        // Each of the 4 major intervals has 4 minor ticks, 0.05 to 0.20 past its start: 16 in all.
        assertEquals(16, values(a, true).length);

        // A lower limit above the upper one reverses the axis.
        a.setLinearScale(100, 0, 0, 0);
        a.layout(1.7E308, 1.7E308);
        assertTrue(a.isReversed());
        // When reversed, 0 maps to the far end at 400.
        assertEquals(400, a.getExactCoor(0), 1e-9);
        assertEquals(0, a.getExactCoor(100), 1e-9);
        assertEquals(0, values(a, false)[0], 0);
    }

    @Test
    public void logScaleTicksAtDecadesOrAtOneTwoFive()
    {
        Axis a = axis(300, 1, 1);
        a.setLogScale(1, 1000, 0, 0);
        a.layout(1.7E308, 1.7E308);
        // Three decades over 300 px take 100 px each, so 10 lies at 100.
        assertArrayEquals(new double[]{1, 10, 100, 1000}, values(a, false), 0);
        assertEquals(100, a.getExactCoor(10), 1e-9);
        // A log scale has no position for 0.
        assertFalse(a.isInRange(0));

        // Twice as long: 1, 2 and 5 in each decade fit.
        a.setLength(600);
        a.layout(1.7E308, 1.7E308);
        assertArrayEquals(new double[]{1, 2, 5, 10, 20, 50, 100, 200, 500, 1000}, values(a, false), 0);

        // The data range is widened to whole decades; minor ticks at 2 to 9.
        a.setAutoScale(0, 0, 0);
        a.setLength(300);
        a.setTickDensity(40, 4);
        a.layout(3, 700);
        // 3 to 700 widens to 1 to 1000. Minor ticks 2 to 9 in each of 3 decades make 24, and index
        // 16 is the first one of the third decade, 200.
        assertArrayEquals(new double[]{1, 10, 100, 1000}, values(a, false), 0);
        assertEquals(24, values(a, true).length);
        assertEquals(200, values(a, true)[16], 0);

        // 0.02 to 0.3 widens to 0.01 to 1.
        a.layout(0.02, 0.3);
        assertEquals("0.01", a.formatLabel(0.01));
    }

    // A reversed range once stepped back forever; the timeout turns that into a failure.
    @Test(timeout = 10000)
    public void dateScaleTicksOnCalendarBoundaries()
    {
        // About 5 months over 400 pixels: monthly ticks from the 1st of January to July.
        Axis a = axis(400, 0, 0);
        a.setDateScale(0, 0, 0, 0);
        // Jan 15 to Jun 20 is covered by the month starts Jan 1 to Jul 1.
        a.layout(date(2024, 1, 15, 0), date(2024, 6, 20, 0));
        double[] t = values(a, false);
        assertEquals(7, t.length);
        for (int i = 0; i < t.length; ++i)
            assertEquals(date(2024, i + 1, 1, 0), t[i], 0);
        assertEquals("Jan 2024", a.formatLabel(t[0]));

        // 08:10 to 13:50 gives hourly ticks from 08:00 to 14:00.
        a.layout(date(2024, 3, 5, 8 * 3600 + 600), date(2024, 3, 5, 13 * 3600 + 3000));
        // The hours 08:00 to 14:00 give 7 ticks.
        t = values(a, false);
        assertEquals(7, t.length);
        assertEquals(date(2024, 3, 5, 8 * 3600), t[0], 0);
        assertEquals("14:00", a.formatLabel(t[6]));

        // Given limits in reverse order: the months inside, the later date at the origin.
        a.setDateScale(date(2024, 6, 20, 0), date(2024, 1, 15, 0), 0, 0);
        // Between Jan 15 and Jun 20 lie Feb 1 to Jun 1. Feb 1 is farther from the origin, so its
        // coordinate is larger.
        a.layout(1.7E308, 1.7E308);
        t = values(a, false);
        assertEquals(5, t.length);
        assertEquals(date(2024, 2, 1, 0), t[0], 0);
        assertTrue(a.getExactCoor(t[0]) > a.getExactCoor(t[4]));
    }
}
