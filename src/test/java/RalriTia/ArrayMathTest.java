package RalriTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import org.junit.Test;

public class ArrayMathTest
{
    private static final double NoValue = Chart.NoValue;

    // A local wall-clock time; month 1 is January.
    private static Date date(int year, int month, int day, int hour)
    {
        // Clearing first zeroes the milliseconds and every other field, so equal arguments always
        // give equal Dates. Calendar months count from 0, hence month - 1.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, 0, 0);
        return c.getTime();
    }

    // Chained arithmetic, moving average, statistics and date selection.
    @Test
    public void chainedOperationsGiveArraysAndStatistics()
    {
        // {1, 2, 3, 4, 5} times 2 plus 1 is {3, 5, 7, 9, 11}. Averaging each pair gives 4, 6, 8,
        // 10, and the first item has no full window.
        double[] r = new ArrayMath(new double[]{1, 2, 3, 4, 5}).mul(2).add(1).movAvg(2).result();
        assertArrayEquals(new double[]{NoValue, 4, 6, 8, 10}, r, 1e-12);

        ArrayMath m = new ArrayMath(r);
        // The statistics skip the leading NoValue and use 4, 6, 8, 10: sum 28, mean 7, median (6 +
        // 8) / 2 = 7. The squared deviations 9, 1, 1, 9 average 5, so the deviation is sqrt(5).
        assertEquals(10, m.max(), 0);
        assertEquals(4, m.min(), 0);
        assertEquals(28, m.sum(), 1e-12);
        assertEquals(7, m.avg(), 1e-12);
        assertEquals(7, m.med(), 1e-12);
        assertEquals(Math.sqrt(5), m.stdDev(), 1e-12);

        Date[] days = {date(2024, 1, 30, 12), date(2024, 1, 31, 12), date(2024, 2, 1, 12),
            date(2024, 2, 2, 12)};
        double[] monthStarts = new ArrayMath(days).selectStartOfMonth().result();
        // Only Feb 1 crosses into a new month. Jan 30, although first, is not near a month start.
        assertArrayEquals(new double[]{NoValue, NoValue, Chart.CTime(days)[2], NoValue},
            monthStarts, 0);
        assertEquals(days[2], Chart.NTime(monthStarts)[2]);
    }

    @Test
    public void missingValuesAreSkipped()
    {
        // NaN becomes NoValue, and NoValue on either side of an operation stays NoValue.
        double[] r = new ArrayMath(new double[]{1, Double.NaN, 3, NoValue, 5})
            .add(new double[]{1, 1, NoValue, 1, 1}).result();
        // Item 1 is NaN, item 2 has a NoValue operand and item 3 is NoValue itself, so only items
        // 0 and 4 add up.
        assertArrayEquals(new double[]{2, NoValue, NoValue, NoValue, 6}, r, 0);

        // Moving windows pass over missing items without counting them.
        r = new ArrayMath(new double[]{2, NoValue, 4, Double.NaN, 6}).movAvg(2).result();
        // Item 2 averages 2 and 4 into 3, and item 4 averages 4 and 6 into 5. The missing items in
        // between are not counted.
        assertArrayEquals(new double[]{NoValue, NoValue, 3, NoValue, 5}, r, 0);
        // A moving correlation has no value before its first whole window either.
        r = new ArrayMath(new double[]{1, 2, 3, 5}).movCorr(3).result();
        // The window {2, 3, 5} against positions 0, 1, 2 has a cross sum of 3 and squared sums of
        // 2 and 42/9, so r = 3 / sqrt(2 * 42/9).
        assertArrayEquals(new double[]{NoValue, NoValue, 1, 3 / Math.sqrt(84 / 9.0)}, r, 1e-12);
        // The NaN is skipped, so (2 + 6) / 2 = 4.
        assertEquals(4, new ArrayMath(new double[]{2, Double.NaN, 6}).avg(), 0);

        // A missing date is NoValue and back again null; no array gives an empty ArrayMath.
        double[] t = Chart.CTime(new Date[]{null, date(2024, 1, 1, 0)});
        assertEquals(NoValue, t[0], 0);
        assertNull(Chart.NTime(t)[0]);
        // The cast picks the Date[] constructor, since a bare null fits more than one overload.
        assertEquals(0, new ArrayMath((Date[])null).result().length);

        // Aggregating dates: groups start where the grouping array has a value.
        Date[] firstOfGroup = new ArrayMath(new double[]{1, NoValue, 1, NoValue})
            .aggregate(new Date[]{date(2024, 1, 1, 0), date(2024, 1, 2, 0), null,
                date(2024, 1, 4, 0)}, 7);
        // Groups start at items 0 and 2. The second group's first date is the null at item 2.
        assertEquals(date(2024, 1, 1, 0), firstOfGroup[0]);
        assertNull(firstOfGroup[1]);
    }

    @Test
    public void dateSelectionFollowsCalendarBoundaries()
    {
        // The first item counts as a boundary only within the initial margin after it (3 hours
        // for days).
        double[] t = Chart.CTime(new Date[]{date(2024, 3, 4, 2), date(2024, 3, 4, 23),
            date(2024, 3, 5, 0), date(2024, 3, 5, 1)});
        // 02:00 is within 3 hours of midnight, so the first item counts. 23:00 is not a boundary,
        // and Mar 5 00:00 crosses one.
        assertArrayEquals(new double[]{t[0], NoValue, t[2], NoValue},
            new ArrayMath(t).selectStartOfDay().result(), 0);
        t = Chart.CTime(new Date[]{date(2024, 3, 4, 4), date(2024, 3, 5, 0)});
        // 04:00 is past the 3 hour margin, so the first item is dropped.
        assertArrayEquals(new double[]{NoValue, t[1]},
            new ArrayMath(t).selectStartOfDay().result(), 0);

        // Weeks start on Sunday: March 9 2024 is a Saturday.
        t = Chart.CTime(new Date[]{date(2024, 3, 9, 12), date(2024, 3, 9, 23),
            date(2024, 3, 10, 0), date(2024, 3, 11, 0)});
        // Only Sunday Mar 10 00:00 begins a week.
        assertArrayEquals(new double[]{NoValue, NoValue, t[2], NoValue},
            new ArrayMath(t).selectStartOfWeek(1, 0).result(), 0);

        // With a step of 2, every other crossing is kept and the ones between become -1.7E308.
        t = Chart.CTime(new Date[]{date(2023, 11, 1, 0), date(2023, 12, 1, 0),
            date(2024, 1, 1, 0), date(2024, 2, 1, 0)});
        assertArrayEquals(new double[]{t[0], -1.7E308, t[2], -1.7E308},
            new ArrayMath(t).selectStartOfMonth(2).result(), 0);
        // November 1 is more than the 60 day margin after a year start, so it is not one.
        assertArrayEquals(new double[]{NoValue, NoValue, t[2], NoValue},
            new ArrayMath(t).selectStartOfYear().result(), 0);
    }

    @Test
    public void timeValuesFollowTheCalendar()
    {
        // Dates round-trip through chart time to the millisecond.
        Date d = new Date(date(2024, 2, 29, 13).getTime() + 1234);
        // The extra 1234 ms checks that milliseconds survive the round trip.
        assertEquals(d, Chart.NTime(Chart.CTime(new Date[]{d}))[0]);

        // Day 0 of chart time is Monday January 1 of year 1.
        assertEquals(0, new DateTime(1, 1, 1).getTime());
        // Chart time counts seconds, so a week is 604800.
        assertEquals(86400 * 7, new DateTime(1, 1, 8).getTime());

        // Axis steps of whole months floor to the 1st of the month and add calendar months.
        double t = Chart.CTime(new Date[]{date(2024, 1, 31, 15)})[0];
        // Jan 31 15:00 floors to Jan 1 00:00 for a step of about 3 months.
        assertEquals(Chart.CTime(new Date[]{date(2024, 1, 1, 0)})[0],
            AxisUtil.timeFloor(t, 86400 * 30 * 3), 0);
        // One month after Jan 31 clamps to Feb 29 in the leap year 2024 and keeps the 15:00 time.
        // One month before is Dec 31 15:00.
        assertEquals(Chart.CTime(new Date[]{date(2024, 2, 29, 15)})[0],
            AxisUtil.addTimeTick(t, 86400 * 30), 0);
        assertEquals(Chart.CTime(new Date[]{date(2023, 12, 31, 15)})[0],
            AxisUtil.addTimeTick(t, -86400 * 30), 0);
    }
}
