package RalriTia;

import java.util.Arrays;
import java.util.Date;

//
// Package functions into an array based object oriented model to allow method chaining.
//
public class ArrayMath
{

    //
    // Check if a number is no_value or NaN (null)
    //
    private static boolean isNoValue(double v) {
        // Chart.NoValue and NaN both count as missing. Every skip test below relies on this,
        // because NaN never compares equal to anything.
        return (v == Chart.NoValue) || Double.isNaN(v);
    }

    //
    // Internal implementation of LOWESS
    //
    private static final double fsquare(double x)
    {
        return x * x;
    }

    private static final double fcube(double x)
    {
        return x * x * x;
    }

    /**
     * Computes one LOWESS fitted value at xs from the points in [nleft, nright], using tricube
     * distance weights. x must be sorted ascending, because the scan stops at the first point past
     * xs that lies outside the bandwidth. w is scratch storage and is overwritten from nleft
     * onward.
     */
    private static double lowest(double[] x, double[] y, double[] rw, int n, int nleft,
        int nright, double xs, double[] w)
    {
        // The bandwidth h is the distance from xs to the farther end of the window, so both window
        // ends are always inside the scan.
        double h = Math.max(xs - x[nleft], x[nright] - xs);
        // Points within 0.1% of h get full weight. Points beyond 99.9% of h get none. This keeps
        // the tricube weight away from rounding noise near 0 and 1.
        double h9 = 0.999 * h;
        double h1 = 0.001 * h;
        double sum = 0;

        int i = nleft;
        // The scan may run past nright to pick up points tied with the window edge. The effective
        // right end becomes i - 1 afterwards.
        for (; i < n; ++i)
        {
            w[i] = 0;
            double r = Math.abs(x[i] - xs);
            if (r <= h9)
            {
                if (r <= h1)
                    w[i] = 1;
                else
                    w[i] = fcube(1 - fcube(r / h));
                // rw is null on the first pass. Later passes scale each weight by its robustness
                // weight.
                if (rw != null)
                    w[i] *= rw[i];
                sum += w[i];
            }
            else if (x[i] > xs)
                break;
        }

        // When every weight is zero, for example because all robustness weights in the window are
        // zero, no fit exists. The caller falls back to the raw y value.
        if (sum <= 0)
            return Chart.NoValue;
        for (nright = i - 1, i = nleft; i <= nright; ++i)
            w[i] /= sum;

        // When h is zero, all window points share xs, and the result is just the weighted mean of
        // y.
        if (h > 0)
        {
            double a = 0;
            for (i = nleft; i <= nright; ++i)
                a += w[i] * x[i];
            double c = 0;
            for (i = nleft; i <= nright; ++i)
                c += w[i] * fsquare(x[i] - a);
            // The local linear term is added only when the weighted x spread exceeds 0.1% of the
            // full x range. Otherwise b would divide by a near-zero c.
            if (Math.sqrt(c) > 0.001 * (x[n - 1] - x[0]))
            {
                // Folding the slope into the weights lets the final loop return the value of the
                // weighted least-squares line at xs as a single weighted sum of y.
                double b = (xs - a) / c;
                for (i = nleft; i <= nright; ++i)
                    w[i] *= b * (x[i] - a) + 1;
            }
        }
        double ret = 0;
        for (i = nleft; i <= nright; ++i)
            ret += w[i] * y[i];
        return ret;
    }

    /**
     * LOWESS over n points sorted by x. ys receives the fitted values. rw and res are scratch
     * arrays of length n: rw holds robustness weights between passes and res holds residuals.
     * nsteps is the number of extra robustness passes, so nsteps + 1 fits run in total.
     */
    private static void lowess(double x[], double y[], int n, double f, int nsteps,
        double delta, double ys[], double[] rw, double[] res)
    {
        // With fewer than two points there is nothing to fit. A single point is copied through
        // unchanged.
        if (n < 2)
        {
            if (n > 0)
                ys[0] = y[0];
            return;
        }

        // Window size is f * n, clamped to [2, n]. The 1e-7 protects against floor error. For
        // example, f = 0.25 and n = 20 give span 5, and f = 0 still gives 2.
        int span = Math.max(2, Math.min(n, (int)(f * n + 1e-7)));

        for (int iter = 0; iter <= nsteps; ++iter)
        {
            int nleft = 0;
            int nright = span - 1;
            int last = -1;
            int i = 0;

            // Each outer step fits one anchor point i. Points skipped between anchors are filled
            // by linear interpolation.
            while (last < n - 1)
            {
                // The window of span points slides right while its right neighbour is closer to
                // x[i] than its left end. This keeps the window the nearest span points to x[i].
                while (nright < n - 1)
                    if (x[i] - x[nleft] > x[nright + 1] - x[i]) {
                        ++nleft;
                        ++nright;
                    }
                    else
                        break;

                ys[i] = lowest(x, y, (iter > 0) ? rw : null, n, nleft, nright, x[i], res);
                // A failed local fit falls back to the observed y value instead of leaving NoValue
                // in the output.
                if (ys[i] == Chart.NoValue) {
                    ys[i] = y[i];
                }

                // Points strictly between the previous anchor and this one are linearly
                // interpolated. For example, anchors at x = 0 and x = 4 with fits 1 and 3 give 2
                // at x = 2.
                if (last < i - 1)
                {
                    double denom = x[i] - x[last];
                    for (int j = last + 1; j < i; ++j)
                    {
                        double alpha = (x[j] - x[last]) / denom;
                        ys[j] = alpha * ys[i] + (1 - alpha) * ys[last];
                    }
                }

                last = i;

                // Points within delta of the anchor are skipped and later interpolated. Points
                // with exactly the same x copy the anchor's fit. The public caller passes delta =
                // 0, so only exact ties are skipped.
                double cut = x[last] + delta;
                for (i = last + 1; i < n; ++i)
                {
                    if (x[i] > cut)
                        break;
                    else if (x[i] == x[last])
                    {
                        ys[i] = ys[last];
                        last = i;
                    }
                }
                // The next anchor is the last point within delta, or at least the point after the
                // current anchor, so the loop always advances.
                i = Math.max(last + 1, i - 1);
            }

            if (iter >= nsteps)
                return;

            // Residuals are stored twice: res keeps them in point order, and rw is partially
            // sorted to find their median.
            for (i = 0; i < n; i++) {
                rw[i] = res[i] = Math.abs(y[i] - ys[i]);
            }
            // Sorting the first n/2 + 1 items is enough to place both middle elements used below.
            partial_sort(rw, 0, n / 2 + 1, n);
            // cmad is six times the median absolute residual, because the two middle values are
            // added and then multiplied by 3. For n = 5 both terms are rw[2]. For n = 4 they are
            // rw[1] and rw[2].
            double cmad = 3 * (rw[n / 2] + rw[n - n / 2 - 1]);
            double c9 = 0.999 * cmad, c1 = 0.001 * cmad;
            for (i = 0; i < n; ++i)
            {
                double r = res[i];
                if (r <= c1)
                    rw[i] = 1;
                else if (r <= c9)
                    rw[i] = fsquare(1 - fsquare(r / cmad));
                else
                    rw[i] = 0;
            }
        }
    }

    //
    // Places the smallest (middle - first) items of [first, last) in sorted order at the
    // front of the range, using a max-heap over [first, middle).
    //
    private static void partial_sort(double[] array, int first, int middle, int last) {
        // Heap operations are done in place on [first, middle). The maximum of the heap sits at
        // index first.
        make_heap(array, first, middle);

        for (int current = middle; current < last; ++current)
            if (array[current] < array[first]) {
                // [current] is smaller than the heap maximum, so swap it into the heap
                double tmp = array[current];
                array[current] = array[first];
                array[first] = tmp;

                adjust_heap(array, first, first, middle);
            }
        sort_heap(array, first, middle);
    }

    /**
     * Removes the value at holeIndex2 and sifts the hole down to a leaf, always following the
     * larger child. The saved value then sifts back up, but never above holeIndex2. The heap
     * covers [first, last), and last is an absolute end index, not a length.
     */
    private static void adjust_heap(double[] array, int first, int holeIndex2, int last) {
        //this code follows the logic for std::adjust_heap
        int holeIndex = holeIndex2;
        double tmp = array[holeIndex2];

        int len = last - first;
        holeIndex -= first;

        int secondChild = 2 * holeIndex + 2;
        while (secondChild < len) {
            if (array[first + secondChild] < array[first + (secondChild - 1)])
                --secondChild;
            array[first + holeIndex] = array[first + secondChild];
            holeIndex = secondChild++;
            secondChild *= 2;
        }

        // This handles a last parent that has only a left child, which happens when the heap
        // length is even.
        if (secondChild-- == len) {
            array[first + holeIndex] = array[first + secondChild];
            holeIndex = secondChild;
        }

        // Sift-up phase. The loop stops at holeIndex2 so that nodes above the subtree being
        // repaired are never touched.
        int parent = (holeIndex - 1) / 2;
        int topIndex = holeIndex2 - first;
        while (holeIndex != topIndex && array[first + parent] < tmp) {
            array[first + holeIndex] = array[first + parent];
            holeIndex = parent;
            parent = (holeIndex - 1) / 2;
        }
        array[first + holeIndex] = tmp;
    }

    //this implementation follows the logic for std::make_heap
    private static void make_heap(double[] array, int first, int last) {
        if (last - first < 2)
            return;

        int len = last - first;
        // (len - 2) / 2 is the last index that has a child. Subtrees are repaired from there back
        // to the root.
        int parent = (len - 2) / 2;

        while (true) {
            adjust_heap(array, first, first + parent, last);
            // The post-decrement lets parent 0 be processed before the loop exits.
            if (parent-- == 0) return;
        }
    }

    /**
     * Repeatedly moves the heap maximum to the end of the range, which leaves [first, last) in
     * ascending order.
     */
    private static void sort_heap(double[] array, int first, int last) {
        while (last - first > 1) {
            --last;
            double tmp = array[last];
            array[last] = array[first];
            array[first] = tmp;

            adjust_heap(array, first, first, last);
        }
    }

    /////////////// internals ////////////////////////

    //
    // Binary functions as hollow classes apply(a, b)
    //

    // Abstract binary function applied to pairs of values
    private static abstract class BinaryFunc {
        abstract double apply(double a, double b);
    }

    // Abstract class needed to implement the select methods
    private static abstract class SelectFunc extends BinaryFunc {
        /**
         * fillValue replaces a whenever compare(b) fails.
         */
        SelectFunc(double fillValue) {
            this.fillValue = fillValue;
        }

        double apply(double a, double b) {
            return compare(b) ? a : fillValue;
        }

        abstract boolean compare(double b);

        private double fillValue;
    }

    // The special FinanceDiv function implements y = a / b such that when
    // a = b = 0, use a special zeroByZeroValue instead
    private static class FinanceDiv extends BinaryFunc {
        FinanceDiv(double zeroByZeroValue) {
            this.zeroByZeroValue = zeroByZeroValue;
        }

        double apply(double a, double b) {
            if (b == 0)
                return (a != 0) ? Chart.NoValue : zeroByZeroValue;
            return a / b;
        }

        private double zeroByZeroValue;
    }

    //
    // Abstract class needed to implement the select date methods
    //
    private static abstract class DateId {
        abstract long get(long t);
    }

    //
    // Moving windows operators as hollow classes
    //
    private static abstract class MovingOperator {
        abstract void add(double a);
        abstract double get(double[] buffer, int index);
    }
    private static class opMovAvg extends MovingOperator {
        void add(double a) {
            acc += a;
        }
        double get(double[] buffer, int index) {
            // Because acc is updated incrementally, the window sum can drift over very long
            // series.
            double ret = acc / buffer.length;
            acc -= buffer[index];
            return ret;
        }
        private double acc = 0;
    }
    private static class opMovStdDev extends MovingOperator {
        void add(double a) {
            acc += a;
            acc2 += a * a;
        }
        double get(double[] buffer, int index) {
            // Population standard deviation, sqrt(n * Σx² - (Σx)²) / n. psqrt presumably guards
            // against small negative rounding results. For example, the window {1, 2, 3} gives
            // sqrt(3 * 14 - 36) / 3 = sqrt(6) / 3 ≈ 0.816.
            double ret = GeneralUtil.psqrt(buffer.length * acc2 - acc * acc) / buffer.length;
            acc -= buffer[index];
            acc2 -= buffer[index] * buffer[index];
            return ret;
        }
        private double acc = 0;
        private double acc2 = 0;
    }
    private static class opMovMax extends MovingOperator {
        void add(double a) {;}
        double get(double[] buffer, int index) {
            double ret = buffer[0];
            for (int i = 1; i < buffer.length; ++i) {
                if (ret < buffer[i])
                    ret = buffer[i];
            }
            return ret;
        }
    }
    private static class opMovMin extends MovingOperator {
        void add(double a) {;}
        double get(double[] buffer, int index) {
            double ret = buffer[0];
            for (int i = 1; i < buffer.length; ++i) {
                if (ret > buffer[i])
                    ret = buffer[i];
            }
            return ret;
        }
    }
    private static class opShift extends MovingOperator {
        void add(double a) {;}
        double get(double[] buffer, int index) {
            return buffer[index];
        }
    }
    private static class opDelta extends MovingOperator {
        void add(double a) {;}
        double get(double[] buffer, int index) {
            // index is the oldest slot, and the slot before it holds the newest value. The result
            // is newest minus the value interval - 1 samples earlier.
            return buffer[(index == 0) ? buffer.length - 1 : index - 1] - buffer[index];
        }
    }
    private static class opRate extends MovingOperator {
        void add(double a) {;}
        double get(double[] buffer, int index) {
            // This is the ratio newest / oldest. 0 / 0 yields 1 and x / 0 yields 1.7E308, matching
            // FinanceDiv.
            if (buffer[index] == 0)
                return (buffer[(index == 0) ? buffer.length - 1 : index - 1] == 0) ? 1 : Chart.NoValue;
            return buffer[(index == 0) ? buffer.length - 1 : index - 1] / buffer[index];
        }
    }
    private static class opPercentile extends MovingOperator {
        opPercentile(double p) {
            this.p = p; // 0 to 100
        }
        void add(double a) {;}
        double get(double[] buffer, int index) {
            // The buffer is cloned because getPercentile reorders its input, while the circular
            // buffer order must be preserved.
            return getPercentile(buffer.clone(), buffer.length, p);
        }
        private double p;
    }

    //
    // Applies a binary function to an array of data. Not null members of this array are
    // always treated as pair wise operations. If the array sizes are different, they
    // are processed up to the length of the smaller array. The resultant array will
    // always have the same size as the first array, which is "modified in-place".
    //
    private ArrayMath binOp(double b[], BinaryFunc f) {
        // no-op if b is null
        if (b == null)
            return this;

        // converting no value into Chart.NoValue 
        final int noOfItems = Math.min(data.length, b.length);
        // Only the overlapping prefix is processed. Items of data past the end of b are left
        // unchanged.
        for (int i = 0; i < noOfItems; ++i) {
            if (isNoValue(data[i]) || isNoValue(b[i]))
                data[i] = Chart.NoValue;
            else
                data[i] = f.apply(data[i], b[i]);
        }

        return this;
    }

    //
    // Applies a binary function to an array of data. The same value b is used in all
    // binary operations. The resultant array is "modified in place" and have the
    // same size as the array.
    //
    private ArrayMath binOp(double b, BinaryFunc f) {
        for (int i = 0; i < data.length; ++i) {
            if (isNoValue(data[i]) || isNoValue(b))
                data[i] = Chart.NoValue;
            else
                data[i] = f.apply(data[i], b);
        }

        return this;
    }

    //
    // Applies moving window operator. The moving window size is given by "interval".
    // The last "interval" values are kept in a circular buffer; the operator receives
    // each new value through add() and computes the window result through get().
    //
    // The resultant array have the same size as the array. For the first
    // "interval-1" elements in the array, the moving window is shorter than
    // "interval" because of insufficient members. These elements are assigned the
    // noValue.
    //
    private ArrayMath movingOp(int interval, MovingOperator f) {
        // A window of one or less leaves the data untouched. That makes shift(0), delta(0) and
        // rate(0) no-ops.
        if (interval <= 1) {
            ;// Ignore interval of 1 or less - no-op
        } else {
            int count = 0;
            double[] buffer = new double[interval];
            for (int i = 0; i < data.length; ++i) {
                // ignore no value
                if (data[i] != Chart.NoValue)
                {
                    f.add(data[i]);
                    buffer[count % interval] = data[i];
                    // After the increment, count % interval is the slot that the next value will
                    // overwrite, which is the oldest value in the window. For example, with
                    // interval 3, the third valid value gets the first result, and slot 0 is then
                    // removed.
                    if (++count >= interval)
                        data[i] = f.get(buffer, count % interval);
                    else
                        data[i] = Chart.NoValue;
                }
            }
        }

        return this;
    }

    //
    // Helper method for the "select..." family of methods
    //
    private ArrayMath selectDate(int majorTickStep, double initialMargin, DateId id) {
        // currentMajorTick = -1 means no sample has been seen yet. Both skip markers, NoValue and
        // -1.7E308, are left in place and do not advance the state.
        long currentMajorTick = -1;
        // tickCount starts at majorTickStep, so the first boundary crossing always passes the step
        // test and is kept.
        for (int i = 0, tickCount = majorTickStep; i < data.length; ++i)
        {
            // data points that are 1.7E308 or -1.7E308 are left unchanged
            if (data[i] == Chart.NoValue || data[i] == -1.7E308)
                continue;

            long decisionVariable = id.get(Math.round(data[i]));

            if (currentMajorTick == -1) {
                // always show the first tick.
                currentMajorTick = id.get(Math.round(data[i] - initialMargin) - 1);
            }
            if (currentMajorTick == decisionVariable) {
                // inside the current tick - suppressed
                data[i] = Chart.NoValue;
            } else if ((++tickCount) >= majorTickStep) {
                // crosses tick
                tickCount = 0;
            } else {
                // inside tick but below major tick step
                data[i] = -1.7E308;
            }
            currentMajorTick = decisionVariable;
        }

        return this;
    }

    //////////////////// externals ////////////////////////

    //
    // arrayMath constructor
    //
    public ArrayMath(double[] a) {
        if (a == null) {
            data = new double[0];
        } else {
            // The array is cloned so that later in-place operations never touch the caller's
            // array. NaN is normalised to NoValue once here, so later checks may compare against
            // NoValue alone.
            data = GeneralUtil.replaceNaN(a.clone(), Chart.NoValue);
        }
    }

    //
    // Constructor for arrayMath where we need to map a date array to the x axis
    // of the chart. The constructor accepts the date array directly.
    //
    public ArrayMath(Date[] a) {
        this(Chart.CTime(a));
    }

    //
    // Adds the contents of array b to this arrayMath object.
    //
    public ArrayMath add(double[] b) {
        return binOp(b, new BinaryFunc() {
            double apply(double a, double b) {
                return a + b;
            } });
    }

    //
    // Adds the number b to this arrayMath object.
    //
    public ArrayMath add(double b) {
        return binOp(b, new BinaryFunc() {
            double apply(double a, double b) {
                return a + b;
            } });
    }

    public ArrayMath add2(double b) {
        return add(b);
    }

    //
    // Subtracts the contents of array b from this arrayMath object.
    //
    public ArrayMath sub(double[] b) {
        return binOp(b, new BinaryFunc() {
            double apply(double a, double b) {
                return a - b;
            } });
    }

    //
    // Subtracts the number b from this arrayMath object.
    //
    public ArrayMath sub(double b) {
        return binOp(b, new BinaryFunc() {
            double apply(double a, double b) {
                return a - b;
            } });
    }

    public ArrayMath sub2(double b) {
        return sub(b);
    }

    //
    // Multiplies the contents of array b with this arrayMath object
    //
    public ArrayMath mul(double[] b) {
        return binOp(b, new BinaryFunc() {
            double apply(double a, double b) {
                return a * b;
            } });
    }

    //
    // Multiplies the number b with this arrayMath object.
    //
    public ArrayMath mul(double b) {
        return binOp(b, new BinaryFunc() {
            double apply(double a, double b) {
                return a * b;
            } });
    }

    public ArrayMath mul2(double b) {
        return mul(b);
    }

    //
    // Divides this arrayMath object by the contents of array b.
    //
    public ArrayMath div(double[] b) {
        return binOp(b, new BinaryFunc() {
            double apply(double a, double b) {
                return a / b;
            } });
    }

    //
    // Divides this arrayMath object by a number b.
    //
    public ArrayMath div(double b) {
        return binOp(b, new BinaryFunc() {
            double apply(double a, double b) {
                return a / b;
            } });
    }

    public ArrayMath div2(double b) {
        return div(b);
    }

    //
    // Divides this arrayMath object by the contents of array b, using zeroByZeroValue
    // when both the dividend and the divisor are zero.
    //
    public ArrayMath financeDiv(double[] b, double zeroByZeroValue) {
        // NaN is normalised so that the result uses the library's single missing marker.
        zeroByZeroValue = GeneralUtil.replaceNaN(zeroByZeroValue, Chart.NoValue);
        return binOp(b, new FinanceDiv(zeroByZeroValue) );
    }

    //
    // Shift this arrayMath object by the given amount.
    //
    public ArrayMath shift(int offset, double fillValue) {
        fillValue = GeneralUtil.replaceNaN(fillValue, Chart.NoValue);
        // A window of offset + 1 returns the value offset valid samples back. The first offset
        // positions are then overwritten with fillValue. Missing values inside the data are
        // skipped and do not count toward the offset.
        movingOp(offset + 1, new opShift() );
        // min() keeps the fill in range when offset exceeds the array length.
        Arrays.fill(data, 0, Math.min(offset, data.length), fillValue);
        return this;
    }

    // Shift this arrayMath object by the given amount.
    public ArrayMath shift(int offset) {
        return shift(offset, Chart.NoValue);
    }

    // Shift this arrayMath object by the 1 step.
    public ArrayMath shift() {
        return shift(1, Chart.NoValue);
    }

    //
    // Calculate the deltas along this arrayMath object.
    //
    public ArrayMath delta(int offset) {
        return movingOp(offset + 1, new opDelta() );
    }

    // Calculate the deltas along this arrayMath object.
    public ArrayMath delta() {
        return delta(1);
    }

    //
    // Calculate the ratios along this arrayMath object.
    //
    public ArrayMath rate(int offset) {
        return movingOp(offset + 1, new opRate() );
    }

    // Calculate the ratios along this arrayMath object.
    public ArrayMath rate() {
        return rate(1);
    }

    // Replace all elements in this arrayMath object with their absolute values.
    public ArrayMath abs() {
        for (int i = 0; i < data.length; ++i) {
            if (data[i] != Chart.NoValue)
                data[i] = Math.abs(data[i]);
        }
        return this;
    }

    //
    // Replace all elements in this arrayMath object with the their cumulative sums.
    //
    public ArrayMath acc() {
        double acc = 0;
        for (int i = 0; i < data.length; ++i) {
            // Missing values are left as they are and do not break the running sum.
            if (data[i] != Chart.NoValue)
                data[i] = acc += data[i];
        }
        return this;
    }

    //
    // Keeps elements of this arrayMath object for which the corresponding element of b
    // is greater than 0, and replaces the others with fillValue. If b is null or empty,
    // this arrayMath object itself is used as b.
    //
    public ArrayMath selectGTZ(double[] b, double fillValue) {
        fillValue = GeneralUtil.replaceNaN(fillValue, Chart.NoValue);
        // Using data as b selects on the values themselves. For example, selectGTZ() zeroes every
        // value that is not positive.
        if (b == null || b.length == 0)
            b = data;

        return binOp(b, new SelectFunc(fillValue) {
            boolean compare(double b) {
                return (b > 0);
            } });
    }

    //
    // Same as selectGTZ(b, fillValue) with fillValue = 0.
    //
    public ArrayMath selectGTZ(double[] b) {
        return selectGTZ(b, 0);
    }

    //
    // Same as selectGTZ(b, fillValue) using this arrayMath object as b and fillValue = 0.
    //
    public ArrayMath selectGTZ() {
        return selectGTZ(null, 0);
    }

    //
    // Keeps elements of this arrayMath object for which the corresponding element of b
    // is greater than or equal to 0, and replaces the others with fillValue. If b is null
    // or empty, this arrayMath object itself is used as b.
    //
    public ArrayMath selectGEZ(double[] b, double fillValue) {
        fillValue = GeneralUtil.replaceNaN(fillValue, Chart.NoValue);
        if (b == null || b.length == 0)
            b = data;

        return binOp(b, new SelectFunc(fillValue) {
            boolean compare(double b) {
                return (b >= 0);
            } });
    }

    //
    // Same as selectGEZ(b, fillValue) with fillValue = 0.
    //
    public ArrayMath selectGEZ(double[] b) {
        return selectGEZ(b, 0);
    }

    //
    // Same as selectGEZ(b, fillValue) using this arrayMath object as b and fillValue = 0.
    //
    public ArrayMath selectGEZ() {
        return selectGEZ(null, 0);
    }

    //
    // Keeps elements of this arrayMath object for which the corresponding element of b
    // is less than 0, and replaces the others with fillValue. If b is null or empty,
    // this arrayMath object itself is used as b.
    //
    public ArrayMath selectLTZ(double[] b, double fillValue) {
        fillValue = GeneralUtil.replaceNaN(fillValue, Chart.NoValue);
        if (b == null || b.length == 0)
            b = data;

        return binOp(b, new SelectFunc(fillValue) {
            boolean compare(double b) {
                return (b < 0);
            } });
    }

    //
    // Same as selectLTZ(b, fillValue) with fillValue = 0.
    //
    public ArrayMath selectLTZ(double[] b) {
        return selectLTZ(b, 0);
    }

    //
    // Same as selectLTZ(b, fillValue) using this arrayMath object as b and fillValue = 0.
    //
    public ArrayMath selectLTZ() {
        return selectLTZ(null, 0);
    }

    //
    // Keeps elements of this arrayMath object for which the corresponding element of b
    // is less than or equal to 0, and replaces the others with fillValue. If b is null
    // or empty, this arrayMath object itself is used as b.
    //
    public ArrayMath selectLEZ(double[] b, double fillValue) {
        fillValue = GeneralUtil.replaceNaN(fillValue, Chart.NoValue);
        if (b == null || b.length == 0)
            b = data;

        return binOp(b, new SelectFunc(fillValue) {
            boolean compare(double b) {
                return (b <= 0);
            } });
    }

    //
    // Same as selectLEZ(b, fillValue) with fillValue = 0.
    //
    public ArrayMath selectLEZ(double[] b) {
        return selectLEZ(b, 0);
    }

    //
    // Same as selectLEZ(b, fillValue) using this arrayMath object as b and fillValue = 0.
    //
    public ArrayMath selectLEZ() {
        return selectLEZ(null, 0);
    }

    //
    // Keeps elements of this arrayMath object for which the corresponding element of b
    // is equal to 0, and replaces the others with fillValue. If b is null or empty,
    // this arrayMath object itself is used as b.
    //
    public ArrayMath selectEQZ(double[] b, double fillValue) {
        fillValue = GeneralUtil.replaceNaN(fillValue, Chart.NoValue);
        if (b == null || b.length == 0)
            b = data;

        return binOp(b, new SelectFunc(fillValue) {
            boolean compare(double b) {
                return (b == 0);
            } });
    }

    //
    // Same as selectEQZ(b, fillValue) with fillValue = 0.
    //
    public ArrayMath selectEQZ(double[] b) {
        return selectEQZ(b, 0);
    }

    //
    // Same as selectEQZ(b, fillValue) using this arrayMath object as b and fillValue = 0.
    //
    public ArrayMath selectEQZ() {
        return selectEQZ(null, 0);
    }

    //
    // Keeps elements of this arrayMath object for which the corresponding element of b
    // is not equal to 0, and replaces the others with fillValue. If b is null or empty,
    // this arrayMath object itself is used as b.
    //
    public ArrayMath selectNEZ(double[] b, double fillValue) {
        fillValue = GeneralUtil.replaceNaN(fillValue, Chart.NoValue);
        if (b == null || b.length == 0)
            b = data;

        return binOp(b, new SelectFunc(fillValue) {
            boolean compare(double b) {
                return (b != 0);
            } });
    }

    //
    // Same as selectNEZ(b, fillValue) with fillValue = 0.
    //
    public ArrayMath selectNEZ(double[] b) {
        return selectNEZ(b, 0);
    }

    //
    // Same as selectNEZ(b, fillValue) using this arrayMath object as b and fillValue = 0.
    //
    public ArrayMath selectNEZ() {
        return selectNEZ(null, 0);
    }

    //
    // Assuming this arrayMath object stores timestamps, selects the samples at which the
    // timestamp rolls over an hour boundary, keeping every majorTickStep of them.
    //
    // A sample that does not cross a boundary is replaced with Chart.NoValue. A sample that
    // crosses a boundary but is not one of every majorTickStep crossings is replaced with
    // -1.7E308. Selected samples keep their original timestamp.
    //
    // initialMargin is subtracted from the first sample timestamp to determine the boundary
    // before it, so that the first sample normally counts as a crossing.
    //
    public ArrayMath selectStartOfHour(int majorTickStep, double initialMargin) {
        return selectDate(majorTickStep, initialMargin, new DateId() {
            long get(long t) { return t / 3600; } } );
    }

    //
    // Invokes selectStartOfHour with initialMargin = 300.
    //
    public ArrayMath selectStartOfHour(int majorTickStep) {
        return selectStartOfHour(majorTickStep, 300);
    }

    //
    // Invokes selectStartOfHour with majorTickStep = 1 and initialMargin = 300.
    //
    public ArrayMath selectStartOfHour() {
        return selectStartOfHour(1, 300);
    }

    //
    // Same as selectStartOfHour, but using day boundaries.
    //
    public ArrayMath selectStartOfDay(int majorTickStep, double initialMargin) {
        return selectDate(majorTickStep, initialMargin, new DateId() {
            long get(long t) { return t / 86400; } } );
    }

    //
    // Invokes selectStartOfDay with initialMargin = 10800.
    //
    public ArrayMath selectStartOfDay(int majorTickStep) {
        return selectStartOfDay(majorTickStep, 10800);
    }

    //
    // Invokes selectStartOfDay with majorTickStep = 1 and initialMargin = 10800.
    //
    public ArrayMath selectStartOfDay() {
        return selectStartOfDay(1, 10800);
    }

    //
    // Same as selectStartOfHour, but using week boundaries.
    //
    public ArrayMath selectStartOfWeek(int majorTickStep, double initialMargin) {
        return selectDate(majorTickStep, initialMargin, new DateId() {
            // Day number plus one, divided by 7, so week boundaries fall every seventh day from
            // that offset.
            long get(long t) { return (t / 86400 + 1) / 7; } } );
    }

    //
    // Invokes selectStartOfWeek with initialMargin = 172800.
    //
    public ArrayMath selectStartOfWeek(int majorTickStep) {
        return selectStartOfWeek(majorTickStep, 172800);
    }

    //
    // Invokes selectStartOfWeek with majorTickStep = 1 and initialMargin = 172800.
    //
    public ArrayMath selectStartOfWeek() {
        return selectStartOfWeek(1, 172800);
    }

    //
    // Same as selectStartOfHour, but using month boundaries.
    //
    public ArrayMath selectStartOfMonth(int majorTickStep, double initialMargin) {
        return selectDate(majorTickStep, initialMargin, new DateId() {
            long get(long t) {
                DateTime dt = new DateTime(t);
                // year * 12 + month is unique for each calendar month, so any change marks a month
                // boundary.
                return dt.getYear() * 12 + dt.getMonth(); } } );
    }

    //
    // Invokes selectStartOfMonth with initialMargin = 432000.
    //
    public ArrayMath selectStartOfMonth(int majorTickStep) {
        return selectStartOfMonth(majorTickStep, 432000);
    }

    //
    // Invokes selectStartOfMonth with majorTickStep = 1 and initialMargin = 432000.
    //
    public ArrayMath selectStartOfMonth() {
        return selectStartOfMonth(1, 432000);
    }

    //
    // Same as selectStartOfHour, but using year boundaries.
    //
    public ArrayMath selectStartOfYear(int majorTickStep, double initialMargin) {
        return selectDate(majorTickStep, initialMargin, new DateId() {
            long get(long t) { return new DateTime(t).getYear(); } } );
    }

    //
    // Invokes selectStartOfYear with initialMargin = 5184000.
    //
    public ArrayMath selectStartOfYear(int majorTickStep) {
        return selectStartOfYear(majorTickStep, 5184000);
    }

    //
    // Invokes selectStartOfYear with majorTickStep = 1 and initialMargin = 5184000.
    //
    public ArrayMath selectStartOfYear() {
        return selectStartOfYear(1, 5184000);
    }

    //
    // Selects elements in this arrayMath object at a regular spacing. Elements whose
    // distance from initialMargin is a multiple of majorTickStep are kept. Of the others,
    // those whose distance is a multiple of minorTickStep are replaced with -1.7E308, and
    // the rest with Chart.NoValue.
    //
    // majorTickStep is a positive integer representing the step size between major ticks.
    //
    // minorTickStep is the step size between minor ticks. If 0 or less, it is set to
    // majorTickStep.
    //
    // initialMargin adjust the starting point of the major ticks.
    //
    public ArrayMath selectRegularSpacing(int majorTickStep, int minorTickStep, int initialMargin) {
        // A step of zero or less would divide by zero in the modulo tests below.
        if (minorTickStep <= 0)
            minorTickStep = majorTickStep;
        for (int i = 0; i < data.length; ++i) {
            // Distances are symmetric around initialMargin, so ticks also fall at regular steps
            // before it.
            int distanceFromTick = Math.abs(i - initialMargin);
            if (distanceFromTick % majorTickStep != 0) {
                // -1.7E308 marks a minor position, and NoValue marks a suppressed one. Major
                // positions keep their value.
                data[i] = ((distanceFromTick % minorTickStep) == 0) ? -1.7E308 : Chart.NoValue;
            }
        }

        return this;
    }

    //
    // Invokes selectRegularSpacing with initialMargin = 0
    //
    public ArrayMath selectRegularSpacing(int majorTickStep, int minorTickStep) {
        return selectRegularSpacing(majorTickStep, minorTickStep, 0);
    }

    //
    // Invokes selectRegularSpacing with minorTickStep = majorTickStep and initialMargin =
    // 0.
    //
    public ArrayMath selectRegularSpacing(int majorTickStep) {
        return selectRegularSpacing(majorTickStep, 0, 0);
    }

    //
    // Obtains a sub-set of this arrayMath object. This method overwrites the arrayMath object with
    // the sub-set.
    //
    // startIndex is the index of the first element in the sub-set.
    //
    // len is the number of elements in the sub-set. May be -1 to indicate all elements
    // (until the end).
    //
    public ArrayMath trim(int startIndex, int len) {
        // startIndex <= 0 with a negative len keeps the whole array as it is.
        if (startIndex <= 0) {
            // if startIndex <= 0
            if (len >= 0) {
                // when len >= 0
                double[] newData = new double[GeneralUtil.bound(0, len, data.length)];
                System.arraycopy(data, 0, newData, 0, newData.length);
                data = newData;
            }
        } else if (startIndex >= data.length) {
            // if startIndex >= array size, then the trimmed arrayMath will be empty
            data = new double[0];
        } else {
            // when 0 < startIndex < arraysize
            double[] newData = new double[GeneralUtil.bound(0, (len >= 0) ? len : data.length - startIndex, data.length - startIndex)];
            System.arraycopy(data, startIndex, newData, 0, newData.length);
            data = newData;
        }

        return this;
    }

    //
    // Obtains a sub-set of this arrayMath object. This method overwrites the arrayMath object with
    // the sub-set.
    //
    // startIndex is the index of the first element in the sub-set. len is set to -1, which
    // means all elements to the end.
    //
    public ArrayMath trim(int startIndex) {
        return trim(startIndex, -1);
    }

    //
    // Obtains a sub-set of this arrayMath object. This method overwrites the arrayMath object with
    // the sub-set. startIndex and len are set to 0 and -1 respectively, which means all
    // elements.
    //
    public ArrayMath trim() {
        return trim(0, -1);
    }

    //
    // Insert an array before an item in this arrayMath object.
    //
    // a is the new array to be inserted into this arrayMath object.
    //
    // insertPoint is the position of the item in this arrayMath object before which the new
    // array will be inserted. Can be from 0 to the size of the arrayMath object (inclusive).
    // The default is -1, which indicates at the end of the arrayMath object.
    //
    public ArrayMath insert(double[] a, int insertPoint) {
        if ((a != null) && (a.length > 0)) {
            final double[] newData = new double[data.length + a.length];
            // An out-of-range insertPoint, including the default -1, appends at the end.
            if ((insertPoint < 0) || (insertPoint > data.length))
                insertPoint = data.length;
            System.arraycopy(data, 0, newData, 0, insertPoint);
            System.arraycopy(a, 0, newData, insertPoint, a.length);
            System.arraycopy(data, insertPoint, newData, insertPoint + a.length, data.length - insertPoint);
            // NaN from the inserted array is converted to NoValue to keep the class rule that NaN
            // is never stored.
            data = GeneralUtil.replaceNaN(newData, Chart.NoValue);
        }

        return this;
    }

    // Insert an array to the end of the arrayMath object.
    public ArrayMath insert(double[] a) {
        return insert(a, -1);
    }

    //
    // Insert a value multiple times before an item in this arrayMath object.
    //
    // c is the value to be inserted into this arrayMath object.
    //
    // len is the repeat count for the value, which is also the number of items inserted.
    //
    // insertPoint is the position of the item in the arrayMath object before which the new
    // item is inserted. Can be from 0 to the size of the arrayMath object (inclusive).
    // The default is -1, which indicates at the end of the arrayMath object.
    //
    public ArrayMath insert(double c, int len, int insertPoint) {
        c = GeneralUtil.replaceNaN(c, Chart.NoValue);
        if (len > 0) {
            final double[] newData = new double[data.length + len];
            if ((insertPoint < 0) || (insertPoint > data.length))
                insertPoint = data.length;
            System.arraycopy(data, 0, newData, 0, insertPoint);
            Arrays.fill(newData, insertPoint, insertPoint + len, c);
            System.arraycopy(data, insertPoint, newData, insertPoint + len, data.length - insertPoint);
            data = newData;
        }

        return this;
    }

    // Insert a value multiple times before the end of the arrayMath object.
    public ArrayMath insert(double c, int len) {
        return insert(c, len, -1);
    }

    public ArrayMath insert2(double c, int len, int insertPoint) {
        return insert(c, len, insertPoint);
    }
    public ArrayMath insert2(double c, int len) {
        return insert(c, len);
    }

    //
    // Replace all occurrances of a value in this arrayMath object.
    //
    // orgValue is the value to be replaced.
    //
    // newValue is the new value to be assigned.
    //
    public ArrayMath replace(double orgValue, double newValue) {
        orgValue = GeneralUtil.replaceNaN(orgValue, Chart.NoValue);
        newValue = GeneralUtil.replaceNaN(newValue, Chart.NoValue);
        for (int i = 0; i < data.length; ++i) {
            // Exact comparison is used. Because both data and orgValue have NaN mapped to NoValue,
            // replace(NaN, x) also replaces missing values.
            if (data[i] == orgValue)
                data[i] = newValue;
        }

        return this;
    }

    //
    // Calculate moving average on this arrayMath object.
    //
    // interval is the size of the moving window.
    //
    public ArrayMath movAvg(int interval) {
        return movingOp(interval, new opMovAvg() );
    }

    //
    // Calculate exponential weighted moving average on this arrayMath object.
    //
    // smoothingFactor is between 0 to 1.
    //
    public ArrayMath expAvg(double smoothingFactor) {
        // The first valid value seeds the average and is left unchanged. After that, each value
        // becomes s * current + (1 - s) * previous average. For example, with s = 0.5, values 2
        // then 4 give 3.
        double acc = Chart.NoValue;
        for (int i = 0; i < data.length; ++i) {
            if (data[i] != Chart.NoValue) {
                if (acc == Chart.NoValue)
                    acc = data[i];
                else
                    acc = data[i] = data[i] * smoothingFactor + (1 - smoothingFactor) * acc;
            }
        }

        return this;
    }

    //
    // Calculate moving median on this arrayMath object.
    //
    // interval is the size of the moving window.
    //
    public ArrayMath movMed(int interval) {
        return movPercentile(interval, 50);
    }

    //
    // Calculate arbitrary moving percentile on this arrayMath object. For example,
    // movPercentile(n, 50) calculates the moving median.
    //
    // interval is the size of the moving window.
    //
    // percentile is between 0 and 100. For example, 50 represents 50th percentile
    // (median).
    //
    public ArrayMath movPercentile(int interval, double percentile) {
        return movingOp(interval, new opPercentile(percentile) );
    }

    //
    // Calculate moving maximum on this arrayMath object.
    //
    // interval is the size of the moving window.
    //
    public ArrayMath movMax(int interval) {
        return movingOp(interval, new opMovMax() );
    }

    //
    // Calculate moving minimum on this arrayMath object.
    //
    // interval is the size of the moving window.
    //
    public ArrayMath movMin(int interval) {
        return movingOp(interval, new opMovMin() );
    }

    //
    // Calculate moving standard deviation on this arrayMath object.
    //
    // interval is the size of the moving window.
    //
    public ArrayMath movStdDev(int interval) {
        return movingOp(interval, new opMovStdDev() );
    }

    //
    // Calculate moving correlation on this arrayMath object.
    //
    // b is a corresponding array for calculating the correlation with. If b is
    // null or empty, b = [0, 1, 2 ...].
    //
    // interval is the size of the moving window. Points where this arrayMath object
    // or b has no value are assigned Chart.NoValue.
    //
    public ArrayMath movCorr(int interval, double[] b) {
        if ((b == null) || (b.length <= 0)) {
            b = new double[data.length];
            for (int i = 0; i < b.length; ++i)
                b[i] = i;
        }
        final int noOfPoints = Math.min(data.length, b.length);
        // Items past the end of b have no partner, so they become NoValue.
        Arrays.fill(data, noOfPoints, data.length, Chart.NoValue);

        if (interval <= 1) {
            // A one-point correlation is undefined, so every overlapping item is set to 1 by
            // convention.
            Arrays.fill(data, 0, noOfPoints, 1);
        } else {
            // for calculation of moving correlation. First, sample over moving window
            int count = 0;
            double[] aBuffer = new double[interval];
            double[] bBuffer = new double[interval];
            double accX = 0;
            double accY = 0;
            double accX2 = 0;
            double accY2 = 0;
            double accXY = 0;

            for (int i = 0; i < noOfPoints; ++i) {
                if (isNoValue(data[i]) || isNoValue(b[i])) {
                    data[i] = Chart.NoValue;
                }
                else {
                    accX += data[i];
                    accY += b[i];
                    accX2 += data[i] * data[i];
                    accY2 += b[i] * b[i];
                    accXY += b[i] * data[i];

                    aBuffer[count % interval] = data[i];
                    bBuffer[count % interval] = b[i];

                    if (++count >= interval) {
                        // This is the Pearson correlation of the current window, computed from
                        // running sums. The oldest pair is removed right afterwards, using the
                        // same circular-slot rule as movingOp.
                        data[i] = (interval * accXY - accX * accY) / GeneralUtil.psqrt(
                            (interval * accX2 - accX * accX) * (interval * accY2 - accY *
                            accY));

                        int j = count % interval;
                        accX -= aBuffer[j];
                        accY -= bBuffer[j];
                        accX2 -= aBuffer[j] * aBuffer[j];
                        accY2 -= bBuffer[j] * bBuffer[j];
                        accXY -= bBuffer[j] * aBuffer[j];
                    }
                    else
                        data[i] = Chart.NoValue;
                }
            }
        }

        return this;
    }

    //
    // Calculate moving correlation on this arrayMath object.
    //
    // interval is the size of the moving window.
    //
    public ArrayMath movCorr(int interval) {
        return movCorr(interval, null);
    }

    //
    // LOWESS stands for LOcally WEighted Scatter plot Smooth.
    //
    // This method assumes the x-coordinates are
    // {0, 1, 2, 3, etc}. That is, the y-coordinates is represented by this ArrayMath
    // object and the x-coordinates is a linear progression of {0, 1, 2, 3, etc}.
    //
    // smoothness is between 0 and 1. This value specifies the fraction of points
    // used for each local regression. The default value is 0.25.
    //
    // iteration specifies the number of robustness iterations to perform. The
    // default value is 0.
    //
    public ArrayMath lowess(double smoothness, int iteration) {
        if (data.length >= 2) {
            double[] b = new double[data.length];
            for (int i = 0; i < data.length; ++i)
                b[i] = i;
            lowess(b, smoothness, iteration);
        }

        return this;
    }

    // Invoke with iteration equals to 0.
    public ArrayMath lowess(double smoothness) {
        return lowess(smoothness, 0);
    }

    // Invoke with smoothness equals to 0.25 and iteration equals to 0.
    public ArrayMath lowess() {
        return lowess(0.25, 0);
    }

    //
    // LOWESS stands for LOcally WEighted Scatter plot Smooth.
    //
    // This method assumes this ArrayMath object are the y-coordinates, and b are
    // the corresponding x-coordinates. The size of each array can be different.
    // For each item with y = Chart.NoValue (in this ArrayMath object), or is the
    // corresponding x-coordinate is Chart.NoValue (in b), the element will be
    // ignored, and y will be Chart.NoValue in the regression output.
    //
    // b is the x-coordinate data series. If it is null or empty, all elements
    // become Chart.NoValue.
    //
    // smoothness is between 0 and 1. This value specifies the fraction of points
    // used for each local regression. The default value is 0.25.
    //
    // iteration specifies the number of robustness iterations to perform (at most
    // 50). The default value is 0.
    //
    public ArrayMath lowess(double[] b, double smoothness, int iteration) {
        final double delta = 0;
        // With delta fixed at 0, every valid point becomes an anchor and no interpolation between
        // anchors happens.
        final int noOfPoints = (b == null) ? 0 : Math.min(b.length, data.length);

        if (noOfPoints > 0) {
            // Validate the input arrays
            double[] x = new double[noOfPoints]; // valid X points
            double[] y = new double[noOfPoints]; // valid Y points
            int size = 0;
            // Valid pairs are compacted into x and y. lowess() requires x sorted ascending, so b
            // must be in ascending order among the valid points.
            for (int i = 0; i < noOfPoints; ++i) {
                if (isNoValue(data[i]) || isNoValue(b[i]))
                    continue;
                x[size] = b[i];
                y[size] = data[i];
                ++size;
            }

            if (size == 0) {
                // no valid data point
                Arrays.fill(data, Chart.NoValue);
                return this;
            }

            // Calls LOWESS to calculate the regression with valid data
            double[] ret = new double[size];
            double[] buffer1 = new double[size];
            double[] buffer2 = new double[size];
            // Smoothness is clamped to [0, 1] and iterations to [0, 50]. ret receives the fitted
            // values, and the two buffers serve as robustness weights and residuals.
            lowess(x, y, size, GeneralUtil.bound(0.0, smoothness, 1.0), GeneralUtil.bound(0, iteration, 50),
                delta, ret, buffer1, buffer2);

            // Write the regression result back to data. Those elements corresponding to
            // invalid data are filled with Chart.NoValue.
            for (int i = 0, j = 0; i < noOfPoints; ++i) {
                if (isNoValue(data[i]) || isNoValue(b[i]))
                    data[i] = Chart.NoValue;
                else
                    data[i] = ret[j++];
            }
            Arrays.fill(data, noOfPoints, data.length, Chart.NoValue);
        } else {
            // no data point is valid because the size is 0
            Arrays.fill(data, Chart.NoValue);
        }

        return this;
    }

    //
    // Processes this ArrayMath object with LOWESS. See the lowess method.
    //
    public ArrayMath lowess(double[] b, double smoothness) { return lowess(b, smoothness, 0); }
    //
    // Processes this ArrayMath object with LOWESS. See the lowess method.
    //
    public ArrayMath lowess(double[] b) { return lowess(b, 0.25, 0); }

    //
    // Processes this ArrayMath object with LOWESS. See the lowess method.
    //
    public ArrayMath lowess2(double[] b, double smoothness, int iteration)
    { return lowess(b, smoothness, iteration); }
    //
    // Processes this ArrayMath object with LOWESS. See the lowess method.
    //
    public ArrayMath lowess2(double[] b, double smoothness) { return lowess(b, smoothness); }
    //
    // Processes this ArrayMath object with LOWESS. See the lowess method.
    //
    public ArrayMath lowess2(double[] b) { return lowess(b); }

    //
    // Obtains the result array.
    //
    public double[] result() { return data; }

    //
    // Calculates the maximum or minimum along the contents of the array.
    //
    public double max() {
        return max(data, 0, data.length);
    }

    static double max(double[] v) {
        // A null array gives -1.7E308, the same value as an array with no valid items.
        return (v == null) ? -1.7E308 : max(v, 0, v.length);
    }

    private static double max(double[] v, int startPtr, int endPtr) {
        double ret = -1.7E308;
        for (int i = startPtr; i < endPtr; ++i) {
            if (!isNoValue(v[i]))
                ret = Math.max(ret, v[i]);
        }
        return ret;
    }

    //
    // Calculates the maximum or minimum along the contents of the array.
    //
    public double min() {
        return min(data, 0, data.length);
    }

    static double min(double[] v) {
        return (v == null) ? 1.7E308 : min(v, 0, v.length);
    }

    private static double min(double[] v, int startPtr, int endPtr) {
        double ret = 1.7E308;
        for (int i = startPtr; i < endPtr; ++i) {
            if (!isNoValue(v[i]))
                ret = Math.min(ret, v[i]);
        }
        return ret;
    }

    //
    // Calculates the average along the contents of the array.
    //
    public double avg() {
        return avg(data, 0, data.length);
    }

    private static double avg(double[] v, int startPtr, int endPtr) {
        double ret = 0;
        int actualLen = 0;
        for (int i = startPtr; i < endPtr; ++i) {
            if (!isNoValue(v[i])) {
                ret += v[i];
                ++actualLen;
            }
        }
        // With no valid items, the average is reported as 0, not NoValue.
        if (actualLen == 0)
            return 0;
        return ret / actualLen;
    }

    //
    // Calculates the sum along the contents of the array.
    //
    public double sum() {
        return sum(data, 0, data.length);
    }

    private static double sum(double[] v, int startPtr, int endPtr) {
        double ret = 0;
        for (int i = startPtr; i < endPtr; ++i) {
            if (!isNoValue(v[i])) {
                ret += v[i];
            }
        }
        return ret;
    }

    //
    // Calculates the median along the contents of the array.
    //
    public double med() {
        return percentile(50);
    }

    //
    // Calculates an arbitrary percentile along the contents of the array. For example,
    // percentile(50) calculates the median.
    //
    // percentile is between 0 and 100. For example, 50 represents 50th percentile
    // (median).
    //
    public double percentile(double p) {
        return percentile(data, 0, data.length, p);
    }

    private static double percentile(double[] v, int startPtr, int endPtr, double p) {
        // An empty range gives 0. A single-item range returns that item directly.
        if (startPtr >= endPtr)
            return 0;

        if (startPtr + 1 == endPtr)
            return v[startPtr];

        double[] sortBuffer = new double[endPtr - startPtr];
        int sortBufferSize = 0;

        for (int i = startPtr; i < endPtr; ++i) {
            // ignore no value
            if (!isNoValue(v[i])) {
                sortBuffer[sortBufferSize++] = v[i];
            }
        }

        return getPercentile(sortBuffer, sortBufferSize, p);
    }

    //
    // Calculates the zero based index position of the maximum or minimum along the
    // contents of the array.
    //
    public int maxIndex() {
        int ret = -1;
        for (int i = 0; i < data.length; ++i) {
            // Ties keep the earliest index. The result is -1 when there is no valid value.
            if ((data[i] != Chart.NoValue) && ((ret < 0) || (data[ret] < data[i])))
                ret = i;
        }
        return ret;
    }

    //
    // Calculates the zero based index position of the maximum or minimum along the
    // contents of the array.
    //
    public int minIndex() {
        int ret = -1;
        for (int i = 0; i < data.length; ++i) {
            if ((data[i] != Chart.NoValue) && ((ret < 0) || (data[ret] > data[i])))
                ret = i;
        }
        return ret;
    }

    // Computes the p-th percentile of the first sortBufferSize items, reordering the buffer.
    private static final double getPercentile(double[] sortBuffer, int sortBufferSize, double p) {
        if (sortBufferSize == 0)
            return 0;

        if (sortBufferSize == 1)
            return sortBuffer[0];

        // Linear interpolation between order statistics, with p clamped to [0, 100]. For example,
        // 5 items and p = 30 give n = 1.2, so the result is 0.8 * the 2nd smallest + 0.2 * the 3rd
        // smallest.
        final double n = (sortBufferSize - 1) * GeneralUtil.bound(0, p, 100.) / 100;
        final int n1 = (int)(Math.floor(n));
        nth_element(sortBuffer, 0, n1, sortBufferSize);
        final double a = sortBuffer[n1];
        if (n == n1)
            return sortBuffer[n1];
        // The first nth_element leaves everything above n1 greater or equal, so selecting n1 + 1
        // next finds the next order statistic.
        nth_element(sortBuffer, 0, n1 + 1, sortBufferSize);
        return a * (1 - n + n1) + sortBuffer[n1 + 1] * (n - n1);
    }

    // Partitions the range so that the item at nth is the one that would be there if sorted.
    private static final void nth_element(double[] array, int first, int nth, int last) {
        // Quickselect narrows [first, last) toward nth. Ranges of three items or fewer are simply
        // sorted.
        while(last - first > 3) {
            int pivot = getPivot(array, first, last);
            if (pivot <= nth)
                first = pivot;
            else
                last = pivot;
        }
        Arrays.sort(array, first, last);
    }

    private static final int getPivot(double[] array, int first, int last) {
        // Median-of-three pivot from the first, middle and last items. This keeps the partition
        // loops below inside the range.
        double f = array[first], l = array[last - 1];
        double pivot = array[first + (last - first) / 2];
        if(pivot < f ) {
            if(f < l) pivot = f;
            else if(pivot < l) pivot = l;
        } else if(l < f) pivot = f;
        else if(l < pivot) pivot = l;
        // Hoare partition. The returned index splits the range into items <= pivot on the left and
        // >= pivot on the right.
        first--;
        for (;;) {
            while (array[++first] < pivot);
            while (pivot < array[--last]);
            if(first >= last) return first;
            double tmp = array[first];
            array[first] = array[last];
            array[last] = tmp;
        }
    }

    //
    // Calculates the standard deviation along the contents of the array.
    //
    public double stdDev() {
        return stdDev(data, 0, data.length);
    }

    private static double stdDev(double[] data, int startPtr, int endPtr) {
        double acc = 0;
        double acc2 = 0;
        int count = 0;

        for (int i = startPtr; i < endPtr; ++i) {
            if (!isNoValue(data[i])) {
                acc += data[i];
                acc2 += data[i] * data[i];
                ++count;
            }
        }

        if (count <= 0)
            return 0;

        // Population standard deviation, dividing by count rather than count - 1. A single valid
        // value gives 0.
        return GeneralUtil.psqrt(count * acc2 - acc * acc) / count;
    }

    //
    // Aggregates the values in srcArray into groups. Each group starts at an element of
    // this ArrayMath object that is not Chart.NoValue.
    //
    // srcArray is the array of time stamps to aggregate.
    //
    // aggregateMethod selects the aggregation method; the default is the average.
    //
    public Date[] aggregate(Date[] srcArray, int aggregateMethod) {
        return Chart.NTime(aggregate(Chart.CTime(srcArray), aggregateMethod, 50.));
    }

    //
    // Aggregates the values in srcArray into groups. Each group starts at an element of
    // this ArrayMath object that is not Chart.NoValue.
    //
    // srcArray is the array of time stamps to aggregate.
    //
    // aggregateMethod selects the aggregation method; the default is the average.
    //
    // param is a parameter used for certain aggregation method.
    //
    public Date[] aggregate(Date[] srcArray, int aggregateMethod, double param) {
        return Chart.NTime(aggregate(Chart.CTime(srcArray), aggregateMethod, param));
    }

    //
    // Aggregates the values in srcArray into groups. Each group starts at an element of
    // this ArrayMath object that is not Chart.NoValue.
    //
    // aggregateMethod selects the aggregation method; the default is the average.
    //
    public double[] aggregate(double[] srcArray, int aggregateMethod) {
        return aggregate(srcArray, aggregateMethod, 50.);
    }

    //
    // Aggregates the values in srcArray into groups. Each group starts at an element of
    // this ArrayMath object that is not Chart.NoValue. Elements of srcArray beyond the
    // length of this ArrayMath object are appended unchanged.
    //
    // aggregateMethod selects the aggregation method; the default is the average.
    //
    // param is a parameter used for certain aggregation method.
    //
    public double[] aggregate(double[] srcArray, int aggregateMethod, double param) {
        // Nothing to group by, or nothing to aggregate, returns srcArray itself rather than a
        // copy.
        if ((data == null) || (data.length == 0) ||
            (srcArray == null) || (srcArray.length == 0))
            return srcArray;

        // Identify items to be aggregated, and create result array
        final int aggLen = Math.min(data.length, srcArray.length);
        final int extraLen = Math.max(0, srcArray.length - data.length);
        // Index 0 always starts a group, even when data[0] is NoValue. That is why the count
        // starts at 1 and the scan starts at 1.
        int aggCount = 1;
        int ptr = 0;
        for (int i = 1; i < aggLen; ++i)
            if (!isNoValue(data[i]))
                ++aggCount;
        double[] ret = new double[aggCount + extraLen];

        // Aggregate each group
        aggCount = 0;
        while (ptr < aggLen) {
            int nextPtr;
            for (nextPtr = ptr + 1; nextPtr < aggLen; ++nextPtr) {
                if (data[nextPtr] != Chart.NoValue)
                    break;
            }

            int j;
            for (j = ptr; j < nextPtr; ++j) {
                if (!isNoValue(srcArray[j]))
                    break;
            }
            // A group with no valid source values gives NoValue, except for the count method,
            // which gives 0.
            if (j >= nextPtr) {
                // Method codes: 0 sum, 2 std dev, 3 min, 4 median, 5 max, 6 percentile of param, 7
                // first, 8 last, 9 count. Any other code gives the average.
                if (aggregateMethod == 9) // special case - count
                    ret[aggCount++] = 0;
                else
                    ret[aggCount++] = Chart.NoValue; // nothing to aggregate
            } else {
                switch (aggregateMethod) {
                    case 0: ret[aggCount++] = sum(srcArray, ptr, nextPtr); break; // sum
                    case 2: ret[aggCount++] = stdDev(srcArray, ptr, nextPtr); break; // std dev
                    case 3: ret[aggCount++] = min(srcArray, ptr, nextPtr); break; // min
                    case 4: ret[aggCount++] = percentile(srcArray, ptr, nextPtr, 50); break; // med
                    case 5: ret[aggCount++] = max(srcArray, ptr, nextPtr); break; // max
                    case 6: ret[aggCount++] = percentile(srcArray, ptr, nextPtr, param); break; // percentile
                    // First and last take the raw item at the group edge, even when that item is
                    // missing, rather than the first or last valid one.
                    case 7: ret[aggCount++] = GeneralUtil.replaceNaN(srcArray[ptr], Chart.NoValue); break; // first
                    case 8: ret[aggCount++] = GeneralUtil.replaceNaN(srcArray[nextPtr - 1], Chart.NoValue); break; // last
                    case 9:
                        {
                            // count
                            int count = 0;
                            for(; ptr < nextPtr; ++ptr) {
                                if (!isNoValue(srcArray[ptr]))
                                    ++count;
                            }
                            ret[aggCount++] = count;
                            break;
                        }
                    default: ret[aggCount++] = avg(srcArray, ptr, nextPtr); break; // avg
                }
            }
            ptr = nextPtr;
        }

        // Source items beyond the length of data are copied after the groups without aggregation.
        if (extraLen > 0)
            System.arraycopy(srcArray, data.length, ret, aggCount, extraLen);

        return ret;
    }

    private double[] data;
}
