package RalriTia;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

//
// Calendar arithmetic on chart time values. A chart time value counts seconds from
// 0001-01-01 00:00:00 in the proleptic Gregorian calendar, as wall-clock time without a time zone
// (Chart.CTime/NTime read dates in the default time zone). Day 0 is a Monday, so the week number
// (day + 1) / 7 that ArrayMath.selectStartOfWeek uses changes on Sundays.
//
class DateTime
{
    private static final LocalDateTime epoch = LocalDateTime.of(1, 1, 1, 0, 0);

    private LocalDateTime value;

    //
    // The date and time t seconds after the epoch.
    //
    DateTime(long t)
    {
        // A t outside the range of LocalDateTime throws DateTimeException.
        value = epoch.plusSeconds(t);
    }

    //
    // Midnight at the start of the given day. month runs from 1 (January) to 12.
    //
    DateTime(int year, int month, int day)
    {
        // LocalDate.of throws DateTimeException for a date that does not exist, such as February
        // 30.
        value = LocalDate.of(year, month, day).atStartOfDay();
    }

    int getYear()
    {
        return value.getYear();
    }

    //
    // The month, 1 (January) to 12.
    //
    int getMonth()
    {
        return value.getMonthValue();
    }

    //
    // The chart time value in seconds.
    //
    long getTime()
    {
        // This is the inverse of DateTime(long): new DateTime(t).getTime() == t.
        return ChronoUnit.SECONDS.between(epoch, value);
    }

    //
    // The calendar date and time, for the conversions in Chart and the date formats of Formatter.
    //
    LocalDateTime toLocalDateTime()
    {
        return value;
    }

    //
    // Adds the parts from the largest to the smallest. A day of month that the new month does not
    // have becomes its last day, so January 31 plus one month is February 28 or 29.
    //
    void add(int years, int months, int days, int hours, int minutes, int seconds)
    {
        // The order matters. In a common year, January 30 plus one month and one day is March 1
        // (February 28, then one day). Adding the day first would give February 28.
        value = value.plusYears(years).plusMonths(months).plusDays(days).plusHours(hours)
            .plusMinutes(minutes).plusSeconds(seconds);
    }

    //
    // Subtracts the parts from the largest to the smallest, like add.
    //
    void sub(int years, int months, int days, int hours, int minutes, int seconds)
    {
        // March 31 minus one month is February 28 or 29, as in add.
        value = value.minusYears(years).minusMonths(months).minusDays(days).minusHours(hours)
            .minusMinutes(minutes).minusSeconds(seconds);
    }
}
