package RalriTia;

import java.util.Vector;

/// <p>The PolynomialRegression object implements a polynomial regression. A polynomial does not
/// necessary non-linear. For example, a first degree polynomial is equivalent to a linear 
/// regression.</p>
class PolynomialRegression implements Regression 
{
    //
    // The degree of the polynomial
    //
    int degree;

    //
    // Stores the data.
    //
    Vector xCoors;
    Vector yCoors;
    /**
     * Running sums of y and y squared let getCorr find the total sum of squares without another
     * pass.
     */
    double sumY;
    double sumY2;

    // Cached results
    double[] polyParams;
    /**
     * polyParams is null while no valid fit exists. QR and inverseR belong to the fit in
     * polyParams and are rebuilt with it. sumErr2 holds Chart.NoValue until the squared error of
     * the current fit has been summed.
     */
    QRDecomposition QR;
    double[][] inverseR;
    double sumErr2;

    /// <summary>
    /// Creates a regression of the specified degree. A first degree regression is the same
    /// as a linear regression.
    /// </summary>
    /// <param name="degree">The degree of the polynomial.</param>
    PolynomialRegression(int degree)
    {
        // Initialize
        this.degree = degree;
        xCoors = new Vector();
        yCoors = new Vector();
        sumY = sumY2 = 0;
        polyParams = null;
        QR = null;
        inverseR = null;
        sumErr2 = 0;
    }

    public void setOrigin(double x, double y)
    {
        // Not used by the polynomial regression
    }

    public void setData(double x, double y)
    {
        sumY += y;
        sumY2 += y * y;
        xCoors.add(new Double(x));
        yCoors.add(new Double(y));
        // A new point makes the fit stale. The next query refits and resets the error caches.
        polyParams = null;
    }

    /// <summary>
    /// Returns the y-value corresponding to an x-value on the polynomial.
    /// </summary>
    /// <param name="x">The x-coordinate.</param>
    /// <returns>The corresponding y-coordinate on the polynomial</returns>
    public double getY(double x)
    {
        initRegression();
        if (polyParams == null)
            return Chart.NoValue;
        
        double ret = 0;
        // Horner form, with polyParams[i] as the coefficient of x^i. Params {1, 2, 3} at x = 2
        // give (3*2 + 2)*2 + 1 = 17.
        for (int i = polyParams.length - 1; i >= 0; --i)
        {
            ret = ret * x + polyParams[i];
        } 
        
        return ret;
    }

    public int getDOF()
    {
        // 10 points with degree 2 give 7. The result is zero or negative when the points do not
        // exceed the parameters.
        return xCoors.size() - degree - 1;
    }

    public double getParam(int i)
    {
        initRegression();
        if ((polyParams == null) || (i < 0) || (i >= polyParams.length))
            return Chart.NoValue;
        else
            return polyParams[i];
    }

    /// <summary>
    /// Returns the correlation coefficient R of the polynomial.
    /// </summary>
    /// <returns>The correlation coefficient R of the polynomial.</returns>
    public double getCorr()
    {
        if (xCoors.size() == 0)
            return 1;

        // This is the total sum of squares about the mean, sumY2 - sumY^2/n. It is zero when all y
        // are equal, which counts as a perfect fit.
        double denominator = sumY2 - sumY * sumY / xCoors.size();
        if (denominator == 0)
            return 1;

        double err = getErr2();
        // R = sqrt(1 - SSE/SST), so SST 50 with SSE 5 gives about 0.949.
        return GeneralUtil.psqrt((denominator - err) / denominator);
    }

    /// <summary>
    /// Returns the standard error representing the estimated standard deviation of the
    /// vertical distances between the points on the data series and the points on the
    /// regression line.
    /// </summary>
    /// <returns>The estimated standard error.</returns>
    public double getStdErr()
    {
        // Without degrees of freedom the error cannot be estimated, so 0 is returned.
        if (getDOF() <= 0)
            return 0;

        return GeneralUtil.psqrt(getErr2() / getDOF());
    }

    /// <summary>
    /// Gets the squared error of the regression error for all the points.
    /// </summary>
    private double getErr2()
    {
        // The cached sum is valid only while a fit exists and the sum has been computed since that
        // fit.
        if ((polyParams != null) && (sumErr2 != Chart.NoValue))
            return sumErr2;

        initRegression();
        // No fit, from fewer than two points or a degree below 1, counts as zero error.
        if (polyParams == null)
            return 0;

        sumErr2 = 0;
        for (int i = 0; i < xCoors.size(); ++i)
        {
            double err = getY((Double)xCoors.get(i)) - (Double)yCoors.get(i);
            sumErr2 += err * err;
        }
        
        return sumErr2;
    }

    /// <summary>
    /// Returns the probable error of the distance between the regression (best fit)
    /// estimate of y for a given x and the actual value of y.
    /// </summary>
    /// <param name="x">The x-value for which the standard error is to be found.</param>
    /// <returns>The standard error for x.</returns>
    public double getLineErr(double x)
    {
        // This is the square root of the leverage times the standard error.
        return Math.sqrt(getLineErr2(x)) * getStdErr();
    }

    /// <summary>
    /// Returns the probable error of the distance between the regression (best fit)
    /// estimate of y for a given x and any random value of y for the same x.
    /// </summary>
    /// <param name="x">The x-value for which standard error is to be found.</param>
    /// <returns>The standard error for x.</returns>
    public double getPointErr(double x)
    {
        // The added 1 under the root covers the scatter of a single new observation.
        return Math.sqrt(getLineErr2(x) + 1) * getStdErr();
    }

    /// <summary>
    /// Implements the regression. The method is called automatically by other methods.
    /// </summary>
    private void initRegression()
    {
        //
        // Only do the regression if not already done
        //
        if (polyParams != null)
            return;

        //
        // The maximum degree is limited by the number of data points - 1
        //
        int d = Math.min(degree, xCoors.size() - 1);
        // The degree is capped at the point count minus 1. With one point, or a degree of 0 or
        // below, no fit is made and polyParams stays null, so getY returns Chart.NoValue.
        if (d <= 0)
            return;

        //
        // We formulate the equations using the linear least square form "Y = X * B", where
        // "Y" is a vector of y-values of length m, "X" is the x-matrix of m rows and n
        // columns, and "B" the vector of n parameters. In our case, m is the number of data
        // points, and n is the degree of the polynomial plus 1.
        //
        double[][] X = new double[xCoors.size()][];
        // Each row is 1, x, x^2 and so on, so x = 2 with d = 2 gives {1, 2, 4}.
        for (int i = 0; i < xCoors.size(); ++i)
        {
            double[] row = new double[d + 1];
            double xCoor = (Double)xCoors.get(i);
            X[i] = row;
            row[0] = 1;
            for (int j = 1; j <= d; ++j)
                row[j] = row[j - 1] * xCoor;
        }

        //
        // Get the "Y" vector
        //
        double[] Y = new double[yCoors.size()];
        for (int i = 0; i < yCoors.size(); ++i)
            Y[i] = (Double)yCoors.get(i);

        //
        // Solve the least square equation
        //
        QR = new QRDecomposition(X);
        // With this column layout coeff holds d + 1 coefficients, constant term first.
        double[] coeff = QR.solve(Y);

        //
        // Convert parameters of the fitted polynomial to polyParams
        //
        polyParams = new double[degree + 1];
        // The array is sized by the requested degree, and terms above the capped degree d are 0.
        // For example, degree 3 fitted to 3 points gives an x^3 coefficient of 0.
        for (int i = 0; i < polyParams.length; ++i)
            polyParams[i] = (i < coeff.length) ? coeff[i] : 0;

        //
        // Reset cache
        //
        sumErr2 = Chart.NoValue;
        // The error caches describe the previous fit and must not outlive it.
        inverseR = null;
    }

    /// <summary>
    /// Gets the squared probable error of the distance between the regression (best fit)
    /// estimate of y for a given x and the actual value of y. This is a helper for the
    /// getLineErr and getPointErr methods.
    /// </summary>
    /// <param name="x">The x-value for which the standard error is to be found.</param>
    /// <returns>The squared standard error for x.</returns>
    private double getLineErr2(double x)
    {
        //
        // Compute inverse of the R matrix in the QR decomposition of matrix "X" during the
        // regression calculation.
        //
        if ((polyParams == null) || (inverseR == null))
        {
            initRegression();
            if (polyParams == null)
                return 0;

            // Because X^T X = R^T R, the inverse of R is enough to get x (X^T X)^-1 x^T. It is
            // computed once per fit.
            inverseR = inverseUpperTriangular(QR.getR());
        }

        //
        // Compute (X * inverseR) * x^T
        //
        double e = 0;
        // Each acc is column i of R^-1 dotted with (1, x, x^2, ...) by Horner. Only rows j <= i
        // are used because R^-1 is upper triangular. e is the squared norm, which is the leverage
        // at x.
        for (int i = 0; i < inverseR.length; ++i)
        {
            double acc = 0;
            for (int j = i; j >= 0; --j)
                acc = acc * x + inverseR[j][i];
            e += acc * acc;
        }

        return e;
    }

    /// <summary>
    /// Helper method to compute the inverse of an upper triangular matrix.
    /// </summary>
    /// <param name="M">The upper triangular matrix.</param>
    /// <returns>The inverse of the upper triangular matrix.</returns>
    private double[][] inverseUpperTriangular(double[][] M)
    {
        //
        // the size of the matrix
        //
        int size = M.length;

        //
        // Compute the inverse of the specified upper triangular matrix "M", and save the 
        // results in a matrix "ret".
        //
        double[][] ret = new double[size][];
        // Rows are solved from the last one upward because row i uses rows k > i. A zero diagonal
        // entry gives an infinite result rather than an exception.
        for (int i = size - 1; i >= 0; --i)
        {
            //
            // Entries below the diagonal are zero; then compute the diagonal entry
            //
            double[] src = M[i];
            double[] dest = new double[size];
            ret[i] = dest;
            for (int j = 0; j < i; ++j)
                dest[j] = 0;
            double diag = 1 / src[i];
            dest[i] = diag;

            //
            // Compute ret[i, j] for j = i + 1 to j = size -1
            //
            for (int j = i + 1; j < size; ++j)
            {
                double acc = 0;
                for (int k = i + 1; k <= j; ++k)
                    acc += src[k] * ret[k][j];
                // Check: M = {{2, 4}, {0, 4}} gives ret = {{0.5, -0.5}, {0, 0.25}}.
                dest[j] = -diag * acc;
            }
        }

        return ret;
    }
}
