package RalriTia;

//
//Grid data interpolator
//
class GridInterpolator
{
    //
    // Make x coor ascending and y coor descending order
    //
    private void normalize(int[] x, int[] y, double[] z)
    {
        // Only the first and last values decide the order. z is row-major, with one row of
        // x.length values per y.
        boolean reverseX = (x[x.length - 1] < x[0]);
        boolean reverseY = (y[y.length - 1] > y[0]);
        // Reversing the whole z array flips both rows and columns at once.
        if (reverseX && reverseY)
        {
            // reverse all
            GeneralUtil.reverse(x);
            GeneralUtil.reverse(y);
            GeneralUtil.reverse(z);
        }
        else if (reverseX)
        {
            // reverse x
            GeneralUtil.reverse(x);
            int midPoint = x.length / 2;
            for (int yi = 0; yi < y.length; ++yi)
            {
                int index1 = yi * x.length;
                int index2 = index1 + x.length - 1;
                for (int xi = 0; xi < midPoint; ++xi)
                {
                    double temp = z[index1];
                    z[index1] = z[index2];
                    z[index2] = temp;
                    ++index1;
                    --index2;
                }
            }
        }
        else if (reverseY)
        {
            // reverse y
            GeneralUtil.reverse(y);
            int midPoint = y.length / 2;
            for (int yi = 0; yi < midPoint; ++yi)
            {
                int index1 = yi * x.length;
                int index2 = (y.length - 1 - yi) * x.length;
                for (int xi = 0; xi < x.length; ++xi)
                {
                    double temp = z[index1];
                    z[index1] = z[index2];
                    z[index2] = temp;
                    ++index1;
                    ++index2;
                }
            }
        }
    }
    
    
    //
    // Use linear interpolation to create a grid
    //
    void linearInterpolate(int[] x, int[] y, double[] z, double[] ret, int width, int sampleStep)
    {
        normalize(x, y, z);
    
        // These are the largest source coordinates that still map onto ret. Output cells are
        // sampleStep source units apart, and ret holds ret.length / width rows.
        int hLimit = (ret.length / width - 1) * sampleStep;
        int wLimit = (width - 1) * sampleStep;
    
        // First and last output columns covered by the data, taken as the ceiling of x[0] and the
        // floor of the last x in sample units.
        int xMin = Math.max(0, (x[0] + sampleStep - 1) / sampleStep);
        int xMax = Math.min(width - 1, x[x.length - 1] / sampleStep);
    
        // A single column rounds to the nearest sample instead.
        if (x.length < 2)
            xMin = xMax = (x[0] + sampleStep / 2) / sampleStep;
    
        // y is descending, so this returns when every row or every column falls outside the grid.
        if ((y[0] < 0) || (y[y.length - 1] > hLimit) || (x[0] > wLimit) || (x[x.length - 1] < 0))
            return;
    
        double[] line1 = new double[width];
        double[] line2 = new double[width];
    
        // Initialize the first line
        int y1 = 0;
        // Skip rows above the grid, then step back one so the segment crossing hLimit is still
        // drawn, unless a row sits exactly on it. The loop ends because the last y is at most
        // hLimit.
        while (y[y1] > hLimit)
            ++y1;
        if ((y1 > 0) && (y[y1] != hLimit))
            --y1;
        hLinearInterpolate(x, z, y1 * x.length, line1, sampleStep);
    
        // Stops after the first segment whose upper row is below 0.
        for (int y2 = y1 + 1; (y[y1] >= 0) && (y2 < y.length); ++y2)
        {
            // Compute the next line
            hLinearInterpolate(x, z, y2 * x.length, line2, sampleStep);
    
            // Vertical interpolation between line1 and line 2
            vLinearInterpolate(y[y2], y[y1], line2, line1, ret, xMin, xMax, width, sampleStep);
    
            // Go to next line
            y1 = y2;
            double[] temp = line1;
            line1 = line2;
            line2 = temp;
        }
    
        // Covers single-row input, where the loop never runs, and writes the last row's own values
        // when it lies on a sample row.
        if ((y.length < 2) || ((y[y1] >= 0) && (y[y1] % sampleStep == 0)))
            System.arraycopy(line1, xMin, ret, (y[y1] + sampleStep / 2) / sampleStep * width + xMin,
                xMax - xMin + 1);
    }
    
    //
    // Interpolates a grid line along the X axis
    //
    private void hLinearInterpolate(int[] x, double[] src, int ySrcOffset, double[] dest,
        int sampleStep)
    {
        int xLimit = (dest.length - 1) * sampleStep;
    
        int xi = 0;
        // Segments exclude their right end, so the final point is written below only when it sits
        // on a sample column.
        for (xi = 0; (x[xi] <= xLimit) && (xi < x.length - 1); ++xi)
            ptLinearInterpolate(x[xi], x[xi + 1], src[ySrcOffset + xi], src[ySrcOffset + xi + 1],
                dest, 0, 1, dest.length, sampleStep);
    
        if ((x.length < 2) || ((x[xi] <= xLimit) && (x[xi] % sampleStep == 0)))
            dest[(x[xi] + sampleStep / 2) / sampleStep] = src[ySrcOffset + xi];
    }
    
    //
    // Interpolate the points on the straight line between two known points
    //
    private void ptLinearInterpolate(int x1, int x2, double z1, double z2, double[] dest,
        int destOffset, int destStep, int destLimit, int sampleStep)
    {
        if ((x1 == x2) || (x2 <= 0))
            return;
    
        // Compute the slope of the line
        double slope = (z2 - z1) / (x2 - x1);
    
        //draw along the line formula
        int coor1 = Math.max(0, (x1  + sampleStep - 1) / sampleStep);
        // Fills samples whose positions lie in [x1, x2), using the ceiling of both ends clamped to
        // [0, destLimit). A destStep of 1 walks a row, and width walks a column.
        int coor2 = Math.min(destLimit, (x2  + sampleStep - 1) / sampleStep);
        destOffset += coor1 * destStep;
        // Shift z1 to the value at position 0 so each sample is z1 + slope * coor * sampleStep.
        // For example, x1 3, x2 9, z1 0, z2 6 and sampleStep 4 fill coor 1 and 2 with 1 and 5.
        z1 -= x1 * slope;
        slope *= sampleStep;
        for (int coor = coor1; coor < coor2; ++coor)
        {
            dest[destOffset] = z1 + slope * coor;
            destOffset += destStep;
        }
    }
    
    //
    // Interpolates two grid lines along the Y axis
    //
    private void vLinearInterpolate(int y1, int y2, double[] line1, double[] line2, double[] dest,
        int xMin, int xMax, int width, int sampleStep)
    {
        int height = dest.length / width;
        for (int xi = xMin; xi <= xMax; ++xi)
        {
            ptLinearInterpolate(y1, y2, line1[xi], line2[xi], dest, xi, width, height, sampleStep);
    
            // The interpolated range excludes its upper end, so the upper row's exact values are
            // written when that row is a sample row.
            if ((y2 % sampleStep == 0) && (y2 / sampleStep < height))
                dest[y2 / sampleStep * width + xi] = line2[xi];
        }
    }

    
    //
    // Use spline interpolation to create a grid
    //
    void splineInterpolate(int[] x, int[] y, double[] z, double[] ret, int width, int sampleStep)
    {
        normalize(x, y, z);
    
        int hLimit = (ret.length / width - 1) * sampleStep;
        int wLimit = (width - 1) * sampleStep;
    
        int xMin = Math.max(0, (x[0] + sampleStep - 1) / sampleStep);
        int xMax = Math.min(width - 1, x[x.length - 1] / sampleStep);
    
        // A single column rounds to the nearest sample instead.
        if (x.length < 2)
            xMin = xMax = (x[0] + sampleStep / 2) / sampleStep;
    
        if ((y[0] < 0) || (y[y.length - 1] > hLimit) || (x[0] > wLimit) || (x[x.length - 1] < 0))
            return;
    
        double[] line0 = new double[width];
        double[] line1 = new double[width];
        double[] line2 = new double[width];
        double[] line3 = new double[width];
    
        // Initialize the first and the second line
        int y0 = -1;
        int y1 = 0;
        while (y[y1] > hLimit)
            ++y1;
        if ((y1 > 0) && (y[y1] != hLimit))
            --y1;
        hSplineInterpolate(x, z, y1 * x.length, line1, sampleStep);
        int y2 = y1 + 1;
        if (y2 < y.length)
            hSplineInterpolate(x, z, y2 * x.length, line2, sampleStep);
    
        // Runs one step past the last row so the final segment is drawn with no row beyond it.
        for (int y3 = y2 + 1; (y[y1] >= 0) && (y3 <= y.length); ++y3)
        {
            // Compute the next line
            if (y3 < y.length)
                hSplineInterpolate(x, z, y3 * x.length, line3, sampleStep);
    
            // Vertical interpolation between line0, line1, line2 and line3
            vSplineInterpolate((y3 < y.length) ? y[y3] : -2147483647, y[y2], y[y1],
                (y0 >= 0) ? y[y0] : - 2147483647, line3, line2, line1, line0, ret, xMin, xMax, width,
                sampleStep);
    
            // Go to next line
            y0 = y1;
            y1 = y2;
            y2 = y3;
            double[] temp = line0;
            line0 = line1;
            line1 = line2;
            line2 = line3;
            line3 = temp;
        }
    
        if ((y.length < 2) || ((y[y1] >= 0) && (y[y1] % sampleStep == 0)))
            System.arraycopy(line1, xMin, ret,
                (y[y1] + sampleStep / 2) / sampleStep * width + xMin, xMax - xMin + 1);
    }
    
    //
    // Interpolates a grid line along the X axis
    //
    private void hSplineInterpolate(int[] x, double[] src, int ySrcOffset, double[] dest,
        int sampleStep)
    {
        int xLimit = (dest.length - 1) * sampleStep;
    
        int xi = 0;
        for (xi = 0; (x[xi] <= xLimit) && (xi < x.length - 1); ++xi)
        {
            // Simplify the arguments of spline interpolation
            int x0 = (xi > 0) ? x[xi - 1] : -2147483647;
            int x1 = x[xi];
            int x2 = x[xi + 1];
            int x3 = (xi + 2 < x.length) ? x[xi + 2] : -2147483647;
            double z0 = (x0 == -2147483647) ? Chart.NoValue : src[ySrcOffset + xi - 1];
            double z1 = src[ySrcOffset + xi];
            double z2 = src[ySrcOffset + xi + 1];
            double z3 = (x3 == -2147483647) ? Chart.NoValue : src[ySrcOffset + xi + 2];
    
            // Perform spline interpolation
            ptSplineInterpolate(x0, x1, x2, x3, z0, z1, z2, z3, dest, 0, 1, dest.length,
                sampleStep);
        }
    
        if ((x.length < 2) || ((x[xi] <= xLimit) && (x[xi] % sampleStep == 0)))
            dest[(x[xi] + sampleStep / 2) / sampleStep] = src[ySrcOffset + xi];
    }
    
    //
    // Use spline interpolation to calculate the points between two points
    //
    private void ptSplineInterpolate(int x0, int x1, int x2, int x3, double z0, double z1,
        double z2, double z3, double[] dest, int destOffset, int destStep, int destLimit, int sampleStep)
    {
        // Nothing to interpolate for an empty segment or a segment left of the origin
        if ((x1 == x2) || (x2 <= 0))
            return;
    
        // The slopes of the curve at x1 and x2, scaled by the segment width
        double m1, m2;
    
        // Two known points
        double dz21 = z2 - z1;
        double dx21 = x2 - x1;
    
        // Estimate the desired slope of the curve at x1
        if ((z0 == Chart.NoValue) || (x1 == x0))
            m1 = Chart.NoValue;
        else
        {
            // Approximate the slope at p1 using a combination of linear interpolation and (z1 - z0)/(x1 - x0)
            double weight = Math.abs(dx21) / (Math.abs(dx21) + Math.abs(x1 - x0));
            // The slope at x1 blends the neighbour secant with this segment's secant, weighting
            // the neighbour more as this segment widens. Multiplying by dx21 puts it in units of
            // u.
            m1 = (weight * (z1 - z0) / (x1 - x0) + (1 - weight) * dz21 / dx21) * dx21;
        }
    
        // Estimate the desired slope of the curve at x2
        if ((z3 == Chart.NoValue) || (x3 == x2))
            m2 = Chart.NoValue;
        else
        {
            // Approximate the slope at p2 using a combination of linear interpolation and (z3 - z2)/(x3 - x2)
            double weight = Math.abs(dx21) / (Math.abs(x3 - x2) + Math.abs(dx21));
            m2 = ((1 - weight) * dz21 / dx21 + weight * (z3 - z2) / (x3 - x2)) * dx21;
        }
    
        // Compute the coefficients of the quadratic/cubic polynomial
        double a0, a1, a2;
        // This is a cubic in u = (x - x1) / dx21 with z(0) = z1, z(1) = z2, z'(0) = m1 and z'(1) =
        // m2. A missing slope becomes zero curvature at that end, and both missing gives a
        // straight line.
        if (m1 == Chart.NoValue)
        {
    		if (m2 == Chart.NoValue)
    		{
    			a0 = 0;
    			a1 = 0;
    			a2 = dz21;
    		}
    		else
    		{
		        a0 = (m2 - dz21) / 2;
        		a1 = 0;
        		a2 = m2 - 3 * a0;
    		}
        }
        else if (m2 == Chart.NoValue)
        {
    		a0 = (m1 - dz21) / 2;
	        a1 = -3 * a0;
	        a2 = m1;
        }
        else
    	{
    	    a0 = m2 + m1 - 2 * dz21;
        	a1 = 3 * dz21 - 2 * m1 - m2;
        	a2 = m1;
    	}
    
        int coor1 = Math.max(0, (x1  + sampleStep - 1) / sampleStep);
        int coor2 = Math.min(destLimit, (x2  + sampleStep - 1) / sampleStep);
    	destOffset += coor1 * destStep;
        // u = (coor * sampleStep - x1) / dx21, evaluated below by Horner's rule.
        double ua = -x1 / dx21;
        double ub = sampleStep / dx21;
    
        // Use the polynomial to fill up the destination
        for (int coor = coor1; coor < coor2; ++coor)
        {
            double u = ua + coor * ub;
            dest[destOffset] = z1 + ((a0 * u + a1) * u + a2) * u;
            destOffset += destStep;
        }
    }
    
    //
    // Interpolates two grid lines along the Y axis
    //
    private void vSplineInterpolate(int y0, int y1, int y2, int y3, double[] line0, double[] line1,
        double[] line2, double[] line3, double[] dest, int xMin, int xMax, int width, int sampleStep)
    {
        int height = dest.length / width;
        for (int xi = xMin; xi <= xMax; ++xi)
        {
            ptSplineInterpolate(y0, y1, y2, y3, (y0 == -2147483647) ? Chart.NoValue : line0[xi], line1[xi],
                line2[xi], (y3 == -2147483647) ? Chart.NoValue : line3[xi], dest, xi, width, height, sampleStep);
    
            if ((y2 % sampleStep == 0) && (y2 / sampleStep < height))
                dest[y2 / sampleStep * width + xi] = line2[xi];
        }
    }
}
