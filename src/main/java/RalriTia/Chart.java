package RalriTia;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

//
// Public constants shared by the charts, and the conversions between java.util.Date and chart
// time values.
//
public class Chart
{
    //
    // The "no value" marker used in data arrays.
    //
    public static final double NoValue = 1.7E308;

    //
    // Alignments, numbered like the numeric keypad.
    //
    public static final int BottomLeft = 1;
    public static final int BottomCenter = 2;
    public static final int Left = 4;
    public static final int Center = 5;
    public static final int TopLeft = 7;
    public static final int TopCenter = 8;

    //
    // Converts dates to chart time values: the seconds DateTime counts up to the date's wall-clock
    // time in the default (local) time zone. A null array gives null and a null date NoValue.
    //
    public static double[] CTime(Date[] d)
    {
        if (d == null)
            return null;

        double[] ret = new double[d.length];
        for (int i = 0; i < d.length; ++i)
        {
            if (d[i] == null)
            {
                // NoValue keeps the slot of a missing date, so the result stays aligned with its
                // data.
                ret[i] = NoValue;
                continue;
            }
            LocalDateTime t = LocalDateTime.ofInstant(d[i].toInstant(), ZoneId.systemDefault());
            // Whole days come from DateTime and the time of day is added in seconds. 0001-01-02
            // 12:00:00.5 gives 86400 + 43200 + 0.5 = 129600.5.
            ret[i] = new DateTime(t.getYear(), t.getMonthValue(), t.getDayOfMonth()).getTime() +
                t.toLocalTime().toSecondOfDay() + t.getNano() / 1e9;
        }
        return ret;
    }

    //
    // Converts chart time values back to dates, reading them as wall-clock time in the default
    // (local) time zone. A null array gives null and NoValue a null date.
    //
    public static Date[] NTime(double[] t)
    {
        if (t == null)
            return null;

        Date[] ret = new Date[t.length];
        for (int i = 0; i < t.length; ++i)
        {
            // The slot stays null, the default of a new array.
            if (t[i] == NoValue)
                continue;
            // floor keeps the fraction in [0, 1), negative values included. The fraction is
            // rounded to milliseconds, so 10.0004 gives 10 seconds and 0 milliseconds.
            double seconds = Math.floor(t[i]);
            LocalDateTime d = new DateTime((long)seconds).toLocalDateTime().plusNanos(
                Math.round((t[i] - seconds) * 1000) * 1000000);
            // A wall-clock time in a daylight-saving gap or overlap is resolved by the rules of
            // ZonedDateTime.
            ret[i] = Date.from(d.atZone(ZoneId.systemDefault()).toInstant());
        }
        return ret;
    }
}
