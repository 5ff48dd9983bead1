package RalriTia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RegressionTest
{
    private static void setData(Regression r, double[] x, double[] y)
    {
        // x and y must have the same length; each pair is added on its own.
        for (int i = 0; i < x.length; ++i)
            r.setData(x[i], y[i]);
    }

    @Test
    public void linearAndPolynomialFits()
    {
        // Least squares by hand: slope = (4 * 22 - 6 * 11) / (4 * 14 - 36) = 1.1, intercept 1.1.
        double[] x = {0, 1, 2, 3};
        double[] y = {1, 3, 2, 5};
        LinearRegression linear = new LinearRegression();
        setData(linear, x, y);
        // Parameter 0 is the intercept: mean y 2.75 minus 1.1 times mean x 1.5 gives 1.1.
        assertEquals(1.1, linear.getParam(0), 1e-12);
        assertEquals(1.1, linear.getParam(1), 1e-12);

        // A first degree polynomial solved by QR gives the same line and the same errors, which
        // come from R of the decomposition.
        PolynomialRegression poly1 = new PolynomialRegression(1);
        setData(poly1, x, y);
        // -1 and 4 lie outside the data, and 1.5 is the mean of x.
        for (double at : new double[]{-1, 1.5, 4})
        {
            assertEquals(linear.getY(at), poly1.getY(at), 1e-12);
            assertEquals(linear.getLineErr(at), poly1.getLineErr(at), 1e-12);
            assertEquals(linear.getPointErr(at), poly1.getPointErr(at), 1e-12);
        }
        assertEquals(linear.getCorr(), poly1.getCorr(), 1e-12);

        // Quadratic by the normal equations: 5a + 10c = 10.1, 10b = -0.3, 10a + 34c = 34.3.
        PolynomialRegression poly2 = new PolynomialRegression(2);
        setData(poly2, new double[]{-2, -1, 0, 1, 2}, new double[]{4.2, 0.8, 0.1, 1.1, 3.9});
        // Subtracting twice the first equation from the third gives 14c = 14.1, and then a = (10.1
        // - 10c) / 5 = 0.04 / 7.
        assertEquals(0.04 / 7, poly2.getParam(0), 1e-12);
        assertEquals(-0.03, poly2.getParam(1), 1e-12);
        assertEquals(14.1 / 14, poly2.getParam(2), 1e-12);
        // Five points less three parameters leave 2 degrees of freedom.
        assertEquals(2, poly2.getDOF());
    }

    @Test
    public void exponentialAndLogarithmicFits()
    {
        // y = 3 e^(0.5 x)
        ExpRegression exp = new ExpRegression();
        for (int x = 0; x < 5; ++x)
            exp.setData(x, 3 * Math.exp(0.5 * x));
        // The points lie on the curve exactly, so the fit is exact and the correlation is 1.
        assertEquals(3, exp.getParam(0), 1e-12);
        assertEquals(0.5, exp.getParam(1), 1e-12);
        // An extrapolation beyond the data: 3 e^(0.5 * 7) = 3 e^3.5.
        assertEquals(3 * Math.exp(3.5), exp.getY(7), 1e-9);
        assertEquals(1, exp.getCorr(), 1e-12);

        // Below the origin y = 10: y = 10 - 2 e^(0.3 x)
        ExpRegression below = new ExpRegression();
        below.setOrigin(0, 10);
        for (int x = 0; x < 5; ++x)
            below.setData(x, 10 - 2 * Math.exp(0.3 * x));
        // Data below the origin give a negative coefficient, -2.
        assertEquals(-2, below.getParam(0), 1e-12);
        assertEquals(10 - 2 * Math.exp(1.5), below.getY(5), 1e-9);

        // y = 1 + 2 ln(10 - x) left of the origin x = 10; the other side has no value.
        LogRegression log = new LogRegression();
        log.setOrigin(10, 0);
        for (int x = 1; x < 6; ++x)
            log.setData(x, 1 + 2 * Math.log(10 - x));
        assertEquals(1, log.getParam(0), 1e-12);
        assertEquals(2, log.getParam(1), 1e-12);
        // At x 7 the distance to the origin is 10 - 7 = 3.
        assertEquals(1 + 2 * Math.log(3), log.getY(7), 1e-12);
        // At x 12, 10 - x is negative and the logarithm has no value, so NoValue comes back
        // exactly.
        assertEquals(Chart.NoValue, log.getY(12), 0);
    }

    @Test
    public void constrainedFitAndBandQuantiles()
    {
        // Through the fix point (1, 2): shifted points (1, 2), (2, 4.5), (3, 5.5) give the slope
        // sumXY / sumX2 = 27.5 / 14.
        ConstrainedLinearRegression c = new ConstrainedLinearRegression();
        c.setOrigin(1, 2);
        setData(c, new double[]{2, 3, 4}, new double[]{4, 6.5, 7.5});
        double slope = 27.5 / 14;
        assertEquals(slope, c.getParam(1), 1e-12);
        // The line passes through (1, 2), so the intercept is 2 - slope * 1.
        assertEquals(2 - slope, c.getParam(0), 1e-12);
        // The fix point is reproduced exactly, with a tolerance of 0.
        assertEquals(2, c.getY(1), 0);
        // Four to the right of the fix point: 2 + (5 - 1) * slope.
        assertEquals(2 + 4 * slope, c.getY(5), 1e-12);
        // The line is pinned at the fix point, so it has no error there.
        assertEquals(0, c.getLineErr(1), 0);

        // Two-sided Student t quantiles for the bands, from the t table.
        assertEquals(12.7062, GeneralUtil.invT(0.975, 1), 1e-4);
        assertEquals(4.3027, GeneralUtil.invT(0.975, 2), 1e-4);
        assertEquals(2.2281, GeneralUtil.invT(0.975, 10), 1e-4);
        // The lower tail gives the same value as 0.975 with the sign turned round.
        assertEquals(-2.5706, GeneralUtil.invT(0.025, 5), 1e-4);
        assertEquals(2.7500, GeneralUtil.invT(0.995, 30), 1e-4);
    }
}
