package RalriTia;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.Locale;

//
// Formats numbers for the {field|format} and {=expression|format} fields of label text.
//
// An empty format gives the number with up to 15 significant digits ("%g" style, see GeneralUtil.gtoa).
//
// A number format is [decimals][thousands separator[decimal point]]: "2" gives 1234.50, "0,"
// gives 1,235, "2.," gives 1.234,50 and "," gives 1,234.5. Without decimals as many are shown as
// the value needs.
//
// A format that has any of the letters y m d h n s is a date format for a chart time value (see
// DateTime): yyyy year, yy two-digit year, m / mm month, mmm "Jan", mmmm "January", d / dd day,
// ddd "Mon", dddd "Monday", h / hh hour, n / nn minute, s / ss second, a "am" / "pm" (which also
// makes the hour run 1 to 12). Other characters are copied, so "mm/dd/yyyy hh:nn" gives
// 03/15/2024 14:05.
//
class Formatter
{
    String format(String formatString, double v)
    {
        // CDParser puts \001 before the format of a field inside a {=...} expression. The rest of
        // the format applies as usual, and without one the value is written in full so that
        // Expression can read it back.
        if ((formatString != null) && formatString.startsWith("\001"))
            formatString = formatString.substring(1);

        // A null or empty format, NaN and the infinities all go to gtoa.
        if (GeneralUtil.isEmpty(formatString) || Double.isNaN(v) || Double.isInfinite(v))
            return GeneralUtil.gtoa(v);

        for (int i = 0; i < formatString.length(); ++i)
        {
            // Any one of these letters anywhere makes the whole format a date format. "a" alone
            // does not.
            if ("ymdhns".indexOf(formatString.charAt(i)) != -1)
                return formatDate(formatString, v);
        }
        return formatNumber(formatString, v);
    }

    private String formatNumber(String format, double v)
    {
        int pos = 0;
        while ((pos < format.length()) && Character.isDigit(format.charAt(pos)))
            ++pos;
        // -1 means no fixed number of decimals.
        int decimals = (pos > 0) ? Integer.parseInt(format.substring(0, pos)) : -1;
        // Only the two characters after the digits count. Anything after them is ignored.
        String thousandSeparator = (pos < format.length()) ? format.substring(pos, pos + 1) : "";
        char decimalPoint = (pos + 1 < format.length()) ? format.charAt(pos + 1) : '.';

        // Rounding to 15 significant digits first removes binary noise, so 2.675 with 2 decimals
        // gives 2.68.
        BigDecimal d = new BigDecimal(v).round(new MathContext(15));
        // stripTrailingZeros can leave a negative scale, as 1200 becomes 1.2E+3, but toPlainString
        // below still writes 1200.
        d = (decimals >= 0) ? d.setScale(decimals, RoundingMode.HALF_UP) : d.stripTrailingZeros();
        String text = d.abs().toPlainString();

        int point = text.indexOf('.');
        String intPart = (point < 0) ? text : text.substring(0, point);
        StringBuilder ret = new StringBuilder();
        // The sign is read after rounding, so -0.001 with 2 decimals gives 0.00, not -0.00.
        if (d.signum() < 0)
            ret.append('-');
        for (int i = 0; i < intPart.length(); ++i)
        {
            // A separator goes before each digit that leaves a multiple of three digits to its
            // right, so 1234567 gives 1,234,567.
            if ((i > 0) && ((intPart.length() - i) % 3 == 0))
                ret.append(thousandSeparator);
            ret.append(intPart.charAt(i));
        }
        if (point >= 0)
            ret.append(decimalPoint).append(text, point + 1, text.length());
        return ret.toString();
    }

    private String formatDate(String format, double v)
    {
        LocalDateTime t = new DateTime(Math.round(v)).toLocalDateTime();
        // Any "a" in the format switches every hour field to 12-hour form.
        boolean twelveHour = format.indexOf('a') != -1;

        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < format.length();)
        {
            // Each run of one letter is one field.
            char c = format.charAt(i);
            int count = 1;
            while ((i + count < format.length()) && (format.charAt(i + count) == c))
                ++count;
            i += count;

            switch (c)
            {
                case 'y':
                    // One or two y give two digits, three or more give four. The year 2024 gives
                    // 24 or 2024.
                    ret.append((count <= 2) ? twoDigits(t.getYear() % 100) :
                        String.format("%04d", t.getYear()));
                    break;
                case 'm':
                    // Names are always English, whatever the default locale.
                    ret.append((count >= 3) ? t.getMonth().getDisplayName(nameStyle(count),
                        Locale.ENGLISH) : number(t.getMonthValue(), count));
                    break;
                case 'd':
                    ret.append((count >= 3) ? t.getDayOfWeek().getDisplayName(nameStyle(count),
                        Locale.ENGLISH) : number(t.getDayOfMonth(), count));
                    break;
                case 'h':
                    int hour = t.getHour();
                    if (twelveHour)
                        hour = (hour % 12 == 0) ? 12 : hour % 12;
                    ret.append(number(hour, count));
                    break;
                case 'n':
                    ret.append(number(t.getMinute(), count));
                    break;
                case 's':
                    ret.append(number(t.getSecond(), count));
                    break;
                case 'a':
                    // A run of several a still gives a single am or pm.
                    ret.append((t.getHour() < 12) ? "am" : "pm");
                    break;
                default:
                    // Other characters are copied as many times as they occur.
                    for (int j = 0; j < count; ++j)
                        ret.append(c);
            }
        }
        return ret.toString();
    }

    //
    // One letter gives the plain number, two or more a two-digit one.
    //
    private static String number(int v, int letters)
    {
        return (letters == 1) ? String.valueOf(v) : twoDigits(v);
    }

    //
    // Three letters give the short name, four or more the full name.
    //
    private static TextStyle nameStyle(int letters)
    {
        return (letters == 3) ? TextStyle.SHORT : TextStyle.FULL;
    }

    private static String twoDigits(int v)
    {
        // Only 0 to 9 get a leading zero. Larger values keep all their digits.
        return (v < 10) ? "0" + v : String.valueOf(v);
    }
}
