package RalriTia;

//
// Householder QR decomposition of an m x n matrix X (m >= n), used to solve the linear least
// squares problem X * B = Y.
//
class QRDecomposition
{
    //
    // Starts as a copy of X. Each Householder reflection k zeroes column k below the diagonal, so
    // the upper n x n part ends up as R.
    //
    private double[][] r;

    //
    // The Householder vectors (entries k to m - 1 of v[k] are used) and their squared lengths. A
    // zero length means the column needed no reflection.
    //
    private double[][] v;
    private double[] vLen2;

    QRDecomposition(double[][] X)
    {
        int m = X.length;
        int n = X[0].length;
        r = new double[m][];
        for (int i = 0; i < m; ++i)
            r[i] = X[i].clone();
        // One row of m entries per column; only entries k and after are used in row k.
        v = new double[n][m];
        vLen2 = new double[n];

        for (int k = 0; k < n; ++k)
        {
            double norm = 0;
            for (int i = k; i < m; ++i)
                norm += r[i][k] * r[i][k];
            norm = Math.sqrt(norm);
            // The column is left as it is. vLen2[k] stays 0, so reflect skips it, and R gets a
            // zero at (k, k).
            if (norm == 0)
                continue;

            // The reflection maps column k onto alpha * e_k. alpha takes the sign opposite to the
            // diagonal entry so that v = x - alpha * e_k does not cancel.
            double alpha = (r[k][k] > 0) ? -norm : norm;
            for (int i = k; i < m; ++i)
                v[k][i] = r[i][k];
            v[k][k] -= alpha;
            for (int i = k; i < m; ++i)
                vLen2[k] += v[k][i] * v[k][i];

            // Column k itself is reflected too, which leaves alpha on the diagonal and, up to
            // rounding, zeros below it. Columns before k are already zero from row k down.
            for (int j = k; j < n; ++j)
                reflect(k, r, j);
        }
    }

    //
    // Applies reflection k, H = I - 2 v v^T / (v^T v), to column j of a.
    //
    private void reflect(int k, double[][] a, int j)
    {
        if (vLen2[k] == 0)
            return;
        double dot = 0;
        for (int i = k; i < a.length; ++i)
            dot += v[k][i] * a[i][j];
        double f = 2 * dot / vLen2[k];
        for (int i = k; i < a.length; ++i)
            a[i][j] -= f * v[k][i];
    }

    //
    // The least squares solution B (n values) of X * B = Y: Q^T is applied to Y, then R * B =
    // (Q^T Y)[0..n-1] is solved by back substitution.
    //
    double[] solve(double[] Y)
    {
        int n = v.length;
        // Y is held as an m x 1 matrix so that reflect can work on it as column 0. Y needs one
        // entry per row of X.
        double[][] qty = new double[Y.length][1];
        for (int i = 0; i < Y.length; ++i)
            qty[i][0] = Y[i];
        // The reflections are applied in the order they were made, k = 0 first, which forms Q^T Y.
        for (int k = 0; k < n; ++k)
            reflect(k, qty, 0);

        double[] ret = new double[n];
        for (int i = n - 1; i >= 0; --i)
        {
            // Example: for R = [[2, 1], [0, 4]] and Q^T Y = [5, 8], B1 = 8 / 4 = 2 and B0 = (5 - 1
            // * 2) / 2 = 1.5.
            double acc = qty[i][0];
            for (int j = i + 1; j < n; ++j)
                acc -= r[i][j] * ret[j];
            ret[i] = acc / r[i][i];
        }
        return ret;
    }

    //
    // The n x n upper triangular factor R, with X^T X = R^T R.
    //
    double[][] getR()
    {
        int n = v.length;
        double[][] ret = new double[n][n];
        for (int i = 0; i < n; ++i)
        {
            // Only j >= i is copied. Below the diagonal, r holds rounding residue, so the result
            // gets exact zeros there instead.
            for (int j = i; j < n; ++j)
                ret[i][j] = r[i][j];
        }
        return ret;
    }
}
