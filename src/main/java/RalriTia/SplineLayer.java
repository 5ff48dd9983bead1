package RalriTia;

import java.util.Vector;

/// <summary>
/// A layer of spline lines.
/// </summary>
public class SplineLayer extends LineLayer
{

private class CardinalSpline extends MultiLine
{
    CardinalSpline()
    {
    }

    private double tension = 0;
    private int monotonicMode = 0;

    void setTension(double t)
    {
        tension = t;
    }

    void setMonotonicity(int m)
    {
        monotonicMode = m;
    }

    private boolean isMonoX()
    {
        if (monotonicMode == 1 || monotonicMode == 3)
            return true;
        else
            return false;
    }

    private boolean isMonoY()
    {
        if (monotonicMode == 2 || monotonicMode == 3)
            return true;
        else
            return false;
    }

    void layout(int left, int top, int width, int height)
    {
        super.layout(left, top, width, height);
        if (monotonicMode == 0)
        {
            // Cardinal Spline mode
            createCardinalSpline();
        }
        else
        {
            // Monotocity Hermite Spline mode
            createMaxSpline();
       }
    }

    //
    // Create Cardinal Spline
    //
    // This algorithm is a variation of a Catmull-Rom Spline. The difference is that the tension
    // can be continuously varied from 0.0 (Catmull-Rom) to 1.0 (straight lines).
    //
    // Each segment from P1 to P2 is interpolated as a cubic in the parameter u (0 <= u <= 1),
    // whose coefficients are obtained by multiplying a blending matrix with P0, P1, P2 and P3.
    // The starting and ending segments use their own blending matrices.
    //
    private void createCardinalSpline()
    {
        // There must be at least 3 points
        if (coors.size() < 3)
            return;

        // Transpose tension so that 0 is Catmull-Rom and 1 is a straight line
        double s = (1 - tension) / 2;

        // Blending matrix for the starting segment from P0 to P1
        double[] blendingFirst = {
            0, (1 - s) / 2, -0.5, s / 2,
            0, 0, 0, 0,
            0, (s - 3) / 2, 1.5, -s / 2,
            0, 1, 0, 0
           };

        // Blending matrix for interior segments from Pi to P(i+1)
        double[] blendingMain = {
            -s, 2 - s, s - 2, s,
            2 * s, s - 3, 3 - 2 * s, -s,
            -s, 0, s, 0,
            0, 1, 0, 0
           };

        // Blending matrix for the ending segment from Pn to P(n+1)
        double[] blendingLast = {
            -s / 2, 0.5, (s - 1) / 2, 0,
            3 * s / 2, -1.5, 3 * (1 - s) / 2, 0,
            -s, 0, s, 0,
            0, 1, 0, 0
           };

        // Copy coors into an array for ease of calculation
        XYPoint[] rawCoors = new XYPoint[coors.size()];
        // The 3-point guard above means the first, interior and last segments all have valid
        // neighbours; with exactly 3 points the interior loop runs zero times.
        for(int i = 0; i < rawCoors.length; ++i)
            rawCoors[i] = (XYPoint)coors.get(i);
        // coors is rebuilt from rawCoors, so the original vertices survive only as segment end
        // points added by the spline routines.
        coors.clear();

        // Start the segment from P0 to P1
        coors.add(rawCoors[0]);
        // P0 is passed twice because the first segment has no point before it; blendingFirst
        // ignores the first column, so only P0, P1 and P2 matter.
        getSplinePoints(blendingFirst, rawCoors[0], rawCoors[0], rawCoors[1], rawCoors[2]);

        // Segments from P1 to Pn
        for(int i = 1; i < rawCoors.length - 2; ++i)
            getSplinePoints(blendingMain, rawCoors[i - 1], rawCoors[i], rawCoors[i + 1], rawCoors[i + 2]);

        // End the last segment
        getSplinePoints(blendingLast, rawCoors[rawCoors.length - 3], rawCoors[rawCoors.length - 2],
                        rawCoors[rawCoors.length - 1], rawCoors[rawCoors.length - 1]);
    }

    //
    // Gets intermediate spline point using the Cardinal Spline interpolation formula
    //
    private void getSplinePoints(double[] blendingMatrix, XYPoint p0, XYPoint p1, XYPoint p2, XYPoint p3)
    {
        // Work out how many points to interpolate from P1 to P2
        int n = (int)Math.ceil(Math.max(Math.abs(p1.x - p2.x), Math.abs(p1.y - p2.y)) / 2);
        // A segment gets one interpolated point per 2 pixels of its larger extent; spans of 2
        // pixels or less (n <= 1) are drawn straight to P2 with no intermediate points.
        if (n > 1)
        {
            // x cooefficients for cubic equation {at^3 + bt^2 + ct + d}  => {a, b, c, d}
            double[] ax = new double[4];
            double[] xCoor = {p0.x, p1.x, p2.x, p3.x};
            matrixMul(ax, blendingMatrix, xCoor);

            // y cooefficients for cubic equation {at^3 + bt^2 + ct + d}  => {a, b, c, d}
            double[] ay = new double[4];
            double[] yCoor = {p0.y, p1.y, p2.y, p3.y};
            matrixMul(ay, blendingMatrix, yCoor);

            // Interpolate
            for(int i = 1; i < n; ++i)
            {
                // Use Horner's Formula to evaluate {(at + b) * t + c) * t + d}
                double u = (double)i / n;
                // Evaluates the cubic at u; u = 0 would give P1 and u = 1 would give P2, so the
                // loop stops before n and P2 is added separately.
                double xu = ((ax[0] * u + ax[1]) * u + ax[2]) * u + ax[3];
                double yu = ((ay[0] * u + ay[1]) * u + ay[2]) * u + ay[3];
                // Intermediate points copy the isolated flag of the segment start so the segment
                // keeps the start point's gap handling.
                coors.add(new XYPoint(xu, yu, p1.isolated));
            }
        }

        // The ending point
        coors.add(p2);
    }

    //
    // Multiplies a 4x4 matrix with a 4-element coordinate vector
    //
    private void matrixMul(double[] result, double[] matrix, double[] coor)
    {
        for(int i = 0; i < 4; ++i)
        {
            // result must be zeroed because it is accumulated into.
            result[i] = 0;
            for(int j = 0; j < 4; ++j)
                result[i] += matrix[i * 4 + j] * coor[j];
        }
    }

    //
    // Create Spline Using Max's Monotocity Hermite Spline Algorithm
    //
    // This algorithm expresses the spline as cubic functions and uses Hermite Spline Interpolation
    // to do the interpolation. We can express a cubic spline as:
    //  P = (a * t^3 + b * t^2 + c * t + d)
    //
    // For Hermite Spline, it can also be expressed as:
    //  P = (2*t^3 - 3*t^2 + 1) * P0 + (t^3 - 2*t^2 + t) * m0 +
    //      (-2*t^3  + 3*t^2) * P1 + (t^3 - t^2) * m1)
    // where t (0 <= t <= 1) is the interpolation parameter, P0, P1 are the point coordinates, and
    // m0, m1 are the slopes.
    //
    // In order to match the two forms and get the cooefficients a, b, c and d, we can equation the forms to get:
    //  a = (m0 + m1 + 2 * (P0 - P1))
    //  b = (3 * (P1 - P0) - 2 * m0 - m1)
    //  c = m0
    //  d = P0
    //
    private void createMaxSpline()
    {
        // There must be at least 3 points
        if (coors.size() < 3)
            return;

        // Copy coors into an array for ease of calculation
        XYPoint[] rawCoors = new XYPoint[coors.size()];
        for(int i = 0; i < rawCoors.length; ++i)
            rawCoors[i] = (XYPoint)coors.get(i);
        coors.clear();

        // Start the segment from P0 to P1
        coors.add(rawCoors[0]);
        getMaxSplinePoints(null, rawCoors[0], rawCoors[1], rawCoors[2]);

        // Segments from P1 to Pn
        for(int i = 1; i < rawCoors.length - 2; ++i)
            getMaxSplinePoints(rawCoors[i - 1], rawCoors[i], rawCoors[i + 1], rawCoors[i + 2]);

        // End the last segment
        getMaxSplinePoints(rawCoors[rawCoors.length - 3], rawCoors[rawCoors.length - 2],
            rawCoors[rawCoors.length - 1], null);
    }

    //
    // Gets intermediate spline point using the Max Spline intepolation formula
    //
    private void getMaxSplinePoints(XYPoint p0, XYPoint p1, XYPoint p2, XYPoint p3)
    {
        // Work out how many points to interpolate from P1 to P2
        int n = (int)Math.ceil(Math.max(Math.abs(p1.x - p2.x), Math.abs(p1.y - p2.y)) / 2);
        // When a monotone axis has no change across the segment, no points are interpolated, so
        // the segment stays flat on that axis instead of bulging.
        if ((n > 1) && !(isMonoX() && (p1.x == p2.x)) && !(isMonoY() && (p1.y == p2.y)))
        {
            //
            // Calculate the weighting of the left and right slopes. The default weight for left and
            // right are equal (0.5). However if the mode is "monotone in x" or "monotone in y", the
            // weights are based on the relative distances to the neighbouring points.
            //
            // Note that a magic number (1.7E308 = almost the largest value in double) is used to
            // represent "infinity".
            //
            double w1x, w2x, w1y, w2y;
            // An end segment has no outer neighbour, so its end slope is marked with the 1.7E308
            // sentinel and HermiteSpline solves that case separately.
            w1x = (p0 == null) ? Chart.NoValue : 0.5;
            w2x = (p3 == null) ? Chart.NoValue : 0.5;
            w1y = (p0 == null) ? Chart.NoValue : 0.5;
            w2y = (p3 == null) ? Chart.NoValue : 0.5;

            if (isMonoX())
            {
                // Weighting by neighbouring gap sizes biases the slope toward the shorter side;
                // e.g. gaps of 1 before and 3 after give w1 = 1 / (3 + 1) = 0.25. If both gaps are
                // zero this divides 0 by 0.
                if (p0 != null)
                    w1x = w1y = Math.abs(p1.x - p0.x) / (Math.abs(p2.x - p1.x) + Math.abs(p1.x - p0.x));

                if (p3 != null)
                    w2x = w2y = Math.abs(p2.x - p1.x) / (Math.abs(p3.x - p2.x) + Math.abs(p2.x - p1.x));
            }

            if (isMonoY())
            {
                if (p0 != null)
                    w1y = Math.abs(p1.y - p0.y) / (Math.abs(p2.y - p1.y) + Math.abs(p1.y - p0.y));

                if (p3 != null)
                    w2y = Math.abs(p2.y - p1.y) / (Math.abs(p3.y - p2.y) + Math.abs(p2.y - p1.y));

                // Monotone in y only: x slopes reuse the y weights so both coordinates share one
                // parametrisation.
                if (! isMonoX())
                {
                    w1x = w1y;
                    w2x = w2y;
                }
            }

            //
            // Now we can work out the slopes. Our cubic spline is expressed in terms of t (the
            // interpolation parameter), so need to account for that in the slopes.
            //
            double tensionFactor = (1 - tension);
            double m1, m2;

            //
            // Work out the x coordinates of the intermediate points
            //
            m1 = (w1x == Chart.NoValue) ? Chart.NoValue : ((w1x * (p2.x - p1.x) + (1 - w1x) * (p1.x - p0.x)) * tensionFactor);
            // Slopes are in units per segment of t, so the weighted neighbour differences are used
            // directly, scaled down by tension; tension 1 gives zero slopes.
            m2 = (w2x == Chart.NoValue) ? Chart.NoValue : ((w2x * (p3.x - p2.x) + (1 - w2x) * (p2.x - p1.x)) * tensionFactor);
            double[] ax = new double[4];
            HermiteSpline(ax, p1.x, p2.x, m1, m2);

            //
            // Work out the y coordinates of the intermediate points
            //
            m1 = (w1y == Chart.NoValue) ? Chart.NoValue : ((w1y * (p2.y - p1.y) + (1 - w1y) * (p1.y - p0.y)) * tensionFactor);
            m2 = (w2y == Chart.NoValue) ? Chart.NoValue : ((w2y * (p3.y - p2.y) + (1 - w2y) * (p2.y - p1.y)) * tensionFactor);
            double[] ay = new double[4];
            HermiteSpline(ay, p1.y, p2.y, m1, m2);

            //
            // Interpolate
            //
            for(int i = 1; i < n; ++i)
            {
                // Use Horner's Formula to evaluate {(at + b) * t + c) * t + d}
                double u = (double)i / n;
                double xu = ((ax[0] * u + ax[1]) * u + ax[2]) * u + ax[3];
                double yu = ((ay[0] * u + ay[1]) * u + ay[2]) * u + ay[3];
                coors.add(new XYPoint(xu, yu, p1.isolated));
            }
        }

        // The ending point
        coors.add(p2);
    }

    //
    // Get Hermite Spline Cooefficients using the formula:
    //  a = (m0 + m1 + 2 * (P0 - P1))
    //  b = (3 * (P1 - P0) - 2 * m0 - m1)
    //  c = m0
    //  d = P0
    // As the slope may become infinity, the cases when the slopes are infinities are handled
    // separately.
    //
    private void HermiteSpline(double[] abcd, double p0, double p1, double m0, double m1)
    {
        // With an unknown start slope the cubic is chosen with zero curvature at the start (b =
        // 0), matching P0, P1 and end slope m1.
        if (m0 == Chart.NoValue)
        {
            abcd[0] = (m1 - p1 + p0) / 2;
            abcd[1] = 0;
            abcd[2] = m1 - 3 * abcd[0];
            abcd[3] = p0;
        }
        else if (m1 == Chart.NoValue)
        {
            // With an unknown end slope the cubic is chosen with zero curvature at the end (3a + b
            // = 0), matching P0, P1 and start slope m0.
            abcd[0] = (m0 - p1 + p0) / 2;
            abcd[1] = -3 * abcd[0];
            abcd[2] = m0;
            abcd[3] = p0;
        }
        else
        {
            abcd[0] = m1 + m0 + 2 * (p0 - p1);
            abcd[1] = 3 * (p1 - p0) - 2 * m0 - m1;
            abcd[2] = m0;
            abcd[3] = p0;
        }
    }
}

    /// <summary>
    /// Creates a SplineLayer object.
    /// </summary>
    public SplineLayer()
    {
        // The constructor sets a gap colour different from the LineLayer default.
        setGapColor(-65529, -1);
    }
    private double tension = 0;
    /**
     * The default mode 4 chooses monotonicity from the data in layoutLineObj.
     */
    private int monotonicMode = 4;

    /// <summary>
    /// Sets the tension for the spline.
    /// </summary>
    /// 
    /// <param name="tension">The tension. 0 is Catmull-Rom spline. 1 is a straight line.</param>
    /// 
    public void setTension(double tension)
    {
        this.tension = tension;
    }

    /// <summary>
    /// Sets the monotonicity for the spline.
    /// </summary>
    /// 
    /// <param name="monotonicMode">Monotonicity mode. 0 = not monotonic, 1 = monotonic in x, 2 =
    /// monotonic in y, 3 = monotonic in x and y, 4 = determined from the data.</param>
    /// 
    public void setMonotonicity(int monotonicMode)
    {
        this.monotonicMode = monotonicMode;
    }

    MultiLine createLineObj()
    {
        return new CardinalSpline();
    }

    void layoutLineObj(int xOffset, int yOffset, MultiLine line)
    {
        ((CardinalSpline)line).setTension(tension);

        // Monotonic mode to apply to this line
        int monoMode = monotonicMode;

        //
        // When the spline is set to be "auto monotonic" mode, we analyse the data. The final
        // monotonic mode is 0 (none), 1 (monotonic in x only), 2 (monotonic in y only), or 3
        // (monotonic in both x and y), depending on the value in the data.
        //
        if (monotonicMode == 4)
        {
            Vector coors = line.coors;
            if ((coors != null) && (coors.size() > 2))
            {
                boolean isMonoX = true;
                boolean isMonoY = true;
                int xPolarity = 0;
                int yPolarity = 0;

                // The scan stops early once both axes are known to be non-monotonic.
                for(int i = 1; (i < coors.size()) && (isMonoX || isMonoY); ++i)
                {
                    XYPoint p0 = (XYPoint)coors.get(i - 1);
                    XYPoint p1 = (XYPoint)coors.get(i);

                    if (isMonoX)
                    {
                        int currentPolarity = GeneralUtil.sign(p1.x - p0.x);
                        // Steps with zero change are skipped, so repeated values do not break
                        // monotonicity; only an actual reversal of direction does.
                        if (currentPolarity != 0)
                        {
                            if (xPolarity == 0)
                                xPolarity = currentPolarity;
                            else if (xPolarity != currentPolarity)
                                isMonoX = false;
                        }
                    }

                    if (isMonoY)
                    {
                        int currentPolarity = GeneralUtil.sign(p1.y - p0.y);
                        if (currentPolarity != 0)
                        {
                            if (yPolarity == 0)
                                yPolarity = currentPolarity;
                            else if (yPolarity != currentPolarity)
                                isMonoY = false;
                        }
                    }
                }

                // Result codes follow CardinalSpline.isMonoX / isMonoY: 1 = x, 2 = y, 3 = both, 0
                // = neither.
                if (isMonoX)
                    monoMode = isMonoY ? 3 : 1;
                else if (isMonoY)
                    monoMode = 2;
                else
                    monoMode = 0;
            }
            else
            {
                // Too few points
                monoMode = 0;
            }
        }

        ((CardinalSpline)line).setMonotonicity(monoMode);

        // Tension and mode must be set before the parent lays out the line, because layout builds
        // the spline from them.
        super.layoutLineObj(xOffset, yOffset, line);
    }
}
