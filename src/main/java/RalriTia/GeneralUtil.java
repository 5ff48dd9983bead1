package RalriTia;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.Base64;

//
// General numeric, array, string and I/O helpers.
//
class GeneralUtil
{
    //
    // Square root that gives 0 for negative input, such as a variance that rounding made slightly
    // negative.
    //
    static double psqrt(double v)
    {
        // NaN also gives 0, as NaN > 0 is false.
        return (v > 0) ? Math.sqrt(v) : 0;
    }

    //
    // Clamps v into [lo, hi].
    //
    static int bound(int lo, int v, int hi)
    {
        // If lo > hi the result is lo.
        return Math.max(lo, Math.min(v, hi));
    }

    static double bound(double lo, double v, double hi)
    {
        return Math.max(lo, Math.min(v, hi));
    }

    //
    // Whether v lies between a and b inclusive. The bounds may come in either order (ContourTracer
    // passes the two corner values of a cell edge).
    //
    static boolean isBound(double a, double v, double b)
    {
        // A NaN in v or in either bound never counts as inside.
        return (a <= b) ? ((a <= v) && (v <= b)) : ((b <= v) && (v <= a));
    }

    //
    // Positive modulo: the result lies in [0, m) for m > 0, so pmod(-90, 360) is 270.
    //
    static double pmod(double v, double m)
    {
        // For m < 0 the result lies in (m, 0] instead.
        return v - m * Math.floor(v / m);
    }

    //
    // Rounds half up to a whole number.
    //
    static double round(double v)
    {
        // Halves go toward positive infinity, so -2.5 gives -2.
        return Math.floor(v + 0.5);
    }

    //
    // Rounds half up to the given number of decimal places.
    //
    static double round(double v, int decimals)
    {
        double scale = Math.pow(10, decimals);
        // Negative decimals round to tens and above: round(1234, -2) is 1200.
        return Math.floor(v * scale + 0.5) / scale;
    }

    static int sign(double v)
    {
        // NaN gives 0.
        return (v > 0) ? 1 : ((v < 0) ? -1 : 0);
    }

    //
    // The direction of the vector (x, y) in degrees, measured clockwise from straight up (y
    // positive), in [0, 360). (1, 0) gives 90.
    //
    static double atan(double x, double y)
    {
        // atan2 takes x first here, so angles run clockwise from the y axis: (0, -1) gives 180 and
        // (-1, 0) gives 270.
        return pmod(Math.toDegrees(Math.atan2(x, y)), 360);
    }

    //
    // The p quantile of Student's t distribution with dof degrees of freedom, for example
    // invT(0.975, 10) = 2.228. p >= 1 gives +infinity and p <= 0 -infinity.
    //
    static double invT(double p, int dof)
    {
        // The distribution is symmetric, so the lower tail mirrors the upper. p = 0.5 gives 0, and
        // p <= 0 gives -infinity.
        if (p < 0.5)
            return -invT(1 - p, dof);
        if (p >= 1)
            return Double.POSITIVE_INFINITY;

        // P(|T| <= t) = 2p - 1 is solved by bisection, after doubling hi until it brackets the
        // answer.
        double target = 2 * p - 1;
        double lo = 0;
        double hi = 1;
        // hi doubles through 1, 2, 4, ... while lo keeps the last value still below target, so
        // [lo, hi] brackets the answer.
        while (tAbsCDF(hi, dof) < target)
        {
            lo = hi;
            hi *= 2;
        }
        // A fixed 100 halvings narrow the bracket below double precision, so no tolerance test is
        // needed.
        for (int i = 0; i < 100; ++i)
        {
            double mid = (lo + hi) / 2;
            if (tAbsCDF(mid, dof) < target)
                lo = mid;
            else
                hi = mid;
        }
        return (lo + hi) / 2;
    }

    //
    // P(|T| <= t) for Student's t with dof degrees of freedom and t >= 0, by the finite series in
    // cos(theta), theta = atan(t / sqrt(dof)), that holds for whole dof.
    //
    private static double tAbsCDF(double t, int dof)
    {
        // The series needs dof of at least 1.
        double theta = Math.atan(t / Math.sqrt(dof));
        double c2 = Math.cos(theta) * Math.cos(theta);
        double term = 1;
        double sum = 1;
        if (dof % 2 == 0)
        {
            // sin(theta) * (1 + 1/2 c^2 + 1*3/(2*4) c^4 + ... up to c^(dof - 2))
            for (int k = 2; k < dof; k += 2)
            {
                // Each term is the one before times c^2 (k - 1) / k. For dof = 2 the loop does not
                // run, and the result is sin(theta) = t / sqrt(t^2 + 2).
                term *= c2 * (k - 1) / k;
                sum += term;
            }
            return Math.sin(theta) * sum;
        }

        // 2/pi * (theta + sin(theta) cos(theta) * (1 + 2/3 c^2 + 2*4/(3*5) c^4 + ... up to
        // c^(dof - 3))); the product term is absent for dof = 1.
        for (int k = 3; k < dof; k += 2)
        {
            term *= c2 * (k - 1) / k;
            sum += term;
        }
        // For dof = 1 this is 2/pi atan(t), so t = 1 gives 0.5.
        double series = (dof > 1) ? Math.sin(theta) * Math.cos(theta) * sum : 0;
        return 2 / Math.PI * (theta + series);
    }

    static double replaceNaN(double v, double replacement)
    {
        return Double.isNaN(v) ? replacement : v;
    }

    //
    // Replaces NaN in place and returns the same array (null stays null).
    //
    static double[] replaceNaN(double[] v, double replacement)
    {
        if (v != null)
        {
            for (int i = 0; i < v.length; ++i)
                v[i] = replaceNaN(v[i], replacement);
        }
        return v;
    }

    //
    // Length of an array, 0 for null.
    //
    static int getLength(double[] a)
    {
        return (a == null) ? 0 : a.length;
    }

    static int getLength(int[] a)
    {
        return (a == null) ? 0 : a.length;
    }

    static boolean isEmpty(double[] a)
    {
        return getLength(a) == 0;
    }

    //
    // a[index], or defaultValue when a is null or index is out of range.
    //
    static double getValue(double[] a, int index, double defaultValue)
    {
        // A null array has length 0, so it gives defaultValue.
        return ((index >= 0) && (index < getLength(a))) ? a[index] : defaultValue;
    }

    static String getValue(String[] a, int index, String defaultValue)
    {
        return ((a != null) && (index >= 0) && (index < a.length)) ? a[index] : defaultValue;
    }

    //
    // Reverses the array in place.
    //
    static void reverse(double[] a)
    {
        // a must not be null.
        for (int i = 0, j = a.length - 1; i < j; ++i, --j)
        {
            double t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    static void reverse(int[] a)
    {
        for (int i = 0, j = a.length - 1; i < j; ++i, --j)
        {
            int t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    //
    // A copy of the array, or null for null.
    //
    static int[] clone(int[] a)
    {
        return (a == null) ? null : a.clone();
    }

    //
    // The index of the first item equal to v, or -1.
    //
    static int indexOf(double[] a, double v)
    {
        for (int i = 0; i < getLength(a); ++i)
        {
            // The comparison is exact, so NaN is never found.
            if (a[i] == v)
                return i;
        }
        return -1;
    }

    //
    // Turns contour data given as (x, y, z) triplets that cover a full grid into grid form: the
    // sorted distinct x values, the sorted distinct y values, and z with one row of x values per y.
    // Anything else (scattered points, data already in grid form) is left unchanged.
    //
    static void convertToGrid(double[][] xyz)
    {
        double[] x = xyz[0];
        double[] y = xyz[1];
        double[] z = xyz[2];
        int n = getLength(z);
        // x and y must have one entry per z value; otherwise the data is left as it is.
        if ((getLength(x) != n) || (getLength(y) != n))
            return;

        double[] xs = distinctSorted(x);
        double[] ys = distinctSorted(y);
        // The long product cannot overflow, where 50000 x values times 50000 y values would exceed
        // the int range. Fewer than two distinct values on either axis means no grid.
        if ((xs.length < 2) || (ys.length < 2) || ((long)xs.length * ys.length != n))
            return;

        double[] grid = new double[n];
        boolean[] filled = new boolean[n];
        for (int i = 0; i < n; ++i)
        {
            // A missing coordinate, or a second point at the same position, means no grid.
            if ((x[i] == Chart.NoValue) || (y[i] == Chart.NoValue))
                return;
            // Cells are stored row by row, one row per y. Both searches always find their value,
            // as xs and ys hold every value. With n cells and none filled twice, every cell ends
            // up filled.
            int index = Arrays.binarySearch(ys, y[i]) * xs.length + Arrays.binarySearch(xs, x[i]);
            if (filled[index])
                return;
            filled[index] = true;
            grid[index] = z[i];
        }

        // xyz changes only here, after every point has passed, so an early return leaves it
        // untouched.
        xyz[0] = xs;
        xyz[1] = ys;
        xyz[2] = grid;
    }

    private static double[] distinctSorted(double[] a)
    {
        double[] s = a.clone();
        Arrays.sort(s);
        int count = 0;
        for (int i = 0; i < s.length; ++i)
        {
            // After sorting, equal values are adjacent, and s[count - 1] is the last value kept.
            if ((i == 0) || (s[i] != s[count - 1]))
                s[count++] = s[i];
        }
        return Arrays.copyOf(s, count);
    }

    static boolean isEmpty(String s)
    {
        return (s == null) || (s.length() == 0);
    }

    //
    // The index of the first non-blank character at or after startPos, or -1 if there is none.
    //
    static int ltrim(String s, int startPos)
    {
        // A negative startPos counts as 0.
        for (int i = Math.max(0, startPos); i < s.length(); ++i)
        {
            if (!Character.isWhitespace(s.charAt(i)))
                return i;
        }
        return -1;
    }

    //
    // The index of the first character at or after startPos that is one of chars, or -1.
    //
    static int firstIndexOf(String s, int startPos, String chars)
    {
        for (int i = Math.max(0, startPos); i < s.length(); ++i)
        {
            if (chars.indexOf(s.charAt(i)) != -1)
                return i;
        }
        return -1;
    }

    //
    // Reads the number at the start of s like C's strtod: leading blanks are skipped, text after
    // the number is ignored, and 0 is returned when there is no number.
    //
    static double wcstod(String s)
    {
        int start = ltrim(s, 0);
        if (start < 0)
            return 0;

        int pos = start;
        if ((s.charAt(pos) == '+') || (s.charAt(pos) == '-'))
            ++pos;
        int digits = 0;
        for (; (pos < s.length()) && Character.isDigit(s.charAt(pos)); ++pos)
            ++digits;
        if ((pos < s.length()) && (s.charAt(pos) == '.'))
        {
            for (++pos; (pos < s.length()) && Character.isDigit(s.charAt(pos)); ++pos)
                ++digits;
        }
        // Text such as "+", "." or "Infinity" has no digits and gives 0. ".5" and "5." read as 0.5
        // and 5.
        if (digits == 0)
            return 0;

        // An exponent counts only when it has digits, so "2e" reads as 2.
        int end = pos;
        if ((pos < s.length()) && ((s.charAt(pos) == 'e') || (s.charAt(pos) == 'E')))
        {
            ++pos;
            if ((pos < s.length()) && ((s.charAt(pos) == '+') || (s.charAt(pos) == '-')))
                ++pos;
            if ((pos < s.length()) && Character.isDigit(s.charAt(pos)))
            {
                while ((pos < s.length()) && Character.isDigit(s.charAt(pos)))
                    ++pos;
                end = pos;
            }
        }
        // The substring holds only a sign, digits, a point and an exponent, so parseDouble accepts
        // it.
        return Double.parseDouble(s.substring(start, end));
    }

    //
    // Reads the integer at the start of s in the given radix like C's strtol: leading blanks and a
    // sign are allowed, and for radix 16 also a "0x" prefix. Digits are gathered in 32 bits, so
    // the colour "ff000000" gives 0xff000000.
    //
    static int wcstol(String s, int radix)
    {
        int pos = ltrim(s, 0);
        if (pos < 0)
            return 0;

        boolean negative = false;
        if ((s.charAt(pos) == '+') || (s.charAt(pos) == '-'))
            negative = (s.charAt(pos++) == '-');
        // The prefix may follow a sign, so "-0x10" gives -16.
        if ((radix == 16) && (s.startsWith("0x", pos) || s.startsWith("0X", pos)))
            pos += 2;

        int ret = 0;
        for (; pos < s.length(); ++pos)
        {
            int digit = Character.digit(s.charAt(pos), radix);
            if (digit < 0)
                break;
            // Overflow wraps in 32 bits without error.
            ret = ret * radix + digit;
        }
        return negative ? -ret : ret;
    }

    //
    // Formats v like C's "%g" with 15 significant digits.
    //
    static String gtoa(double v)
    {
        return gtoa(v, 15);
    }

    //
    // Formats v like C's "%g" with sigDigits significant digits: trailing zeros are dropped, and
    // exponent form (such as "1.5e+20") is used when the exponent is below -4 or not below
    // sigDigits.
    //
    static String gtoa(double v, int sigDigits)
    {
        if (Double.isNaN(v) || Double.isInfinite(v))
            return String.valueOf(v);
        if (v == 0)
            return "0";

        // MathContext(0) would mean unlimited precision, so at least 1 digit is used.
        BigDecimal d = new BigDecimal(v).round(new MathContext(Math.max(1, sigDigits)))
            .stripTrailingZeros();
        // This is the decimal exponent of the first digit. For 1234.5 the precision is 5 and the
        // scale 1, giving 3.
        int exponent = d.precision() - d.scale() - 1;
        // 0.0001 (exponent -4) stays plain, while 0.00001 becomes 1e-05.
        if ((exponent >= -4) && (exponent < sigDigits))
            return d.toPlainString();

        // After stripTrailingZeros the unscaled value holds just the significant digits, such as
        // 15 for 1.5e+20.
        String digits = d.unscaledValue().abs().toString();
        StringBuilder ret = new StringBuilder();
        if (v < 0)
            ret.append('-');
        ret.append(digits.charAt(0));
        if (digits.length() > 1)
            ret.append('.').append(digits, 1, digits.length());
        ret.append((exponent < 0) ? "e-" : "e+");
        // The exponent has at least two digits, as in C.
        if (Math.abs(exponent) < 10)
            ret.append('0');
        return ret.append(Math.abs(exponent)).toString();
    }

    //
    // The lowest digits hex digits of v, padded with zeros, such as hex(0xff8000, 6) = "ff8000".
    //
    static String hex(int v, int digits)
    {
        // A negative v gives eight hex digits, of which the lowest are kept, so hex(-1, 2) is
        // "ff".
        StringBuilder ret = new StringBuilder(Integer.toHexString(v));
        while (ret.length() < digits)
            ret.insert(0, '0');
        return ret.substring(ret.length() - digits);
    }

    static byte[] readAll(InputStream in) throws IOException
    {
        // Reads to the end of the stream and leaves the stream open.
        return in.readAllBytes();
    }

    static String base64Encode(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data);
    }
}
