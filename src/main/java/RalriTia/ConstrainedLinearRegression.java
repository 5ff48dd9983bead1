package RalriTia;

/// <summary>
/// ConstrainedLinearRegression implements constrained linear regression. Constrained
/// regression is a linear regression which fixes a point (x, y) on the
/// regression line.
/// </summary>
///
class ConstrainedLinearRegression implements Regression
{
   /// <summary>
   /// The sum of the x values of the data points.
   /// </summary>
   ///
   private double sumX = 0;

   /// <summary>
   /// The sum of the y values of the data points.
   /// </summary>
   ///
   private double sumY = 0;

   /// <summary>
   /// The sum of the x^2 values of the data points.
   /// </summary>
   ///
   private double sumX2 = 0;

   /// <summary>
   /// The sum of the y^2 values of the data points.
   /// </summary>
   ///
   private double sumY2 = 0;

   /// <summary>
   /// The sum of the x.y values of the data points.
   /// </summary>
   ///
   private double sumXY = 0;

   /// <summary>
   /// The number of data points.
   /// </summary>
   ///
   private int n;

   /// <summary>
   /// The x value of the fix point on the regression line.
   /// </summary>
   ///
   private double fixX = 0;

   /// <summary>
   /// The y value of the fix point on the regression line.
   /// </summary>
   ///
   private double fixY = 0;


   /// <summary>
   /// Sets the fix point on the regression line.
   /// </summary>
   ///
   public void setOrigin(double x, double y)
   {
      fixX = x;
      fixY = y;
   }


   /// <summary>
   /// This method is for internal use only.
   /// </summary>
   ///
   public void setData(double x, double y)
   {
      // Offset to origin
      x -= fixX;
      // The sums are kept relative to the fix point, so the fitted line y = b*x passes through the
      // origin of these shifted coordinates. Changing setOrigin after data has been added mixes
      // sums taken about different points.
      y -= fixY;

      sumX += x;
      sumY += y;
      sumX2 += x * x;
      sumY2 += y * y;
      sumXY += x * y;
      ++n;
   }


   /// <summary>
   /// This method is for internal use only.
   /// </summary>
   ///
   public double getY(double x)
   {
      // Offset to origin
      x -= fixX;

      // With every shifted x at zero the slope is undefined. Only the fix point itself then gets a
      // value, and any other x returns 1.7E308, which this class uses as its no-value marker.
      if (sumX2 == 0) return (x == 0) ? fixY : Chart.NoValue;
      // Least-squares slope through the origin is sumXY / sumX2. For shifted points (1,2) and
      // (2,4) that gives 10 / 5 = 2, so getY at shifted x 3 is 6 + fixY.
      return x * sumXY / sumX2 + fixY;
   }


   /// <summary>
   /// This method is for internal use only.
   /// </summary>
   ///
   public int getDOF()
   {
      // Only the slope is estimated and the fix point is given, so one degree of freedom is used.
      // A single point yields zero, which getErrVar turns into the no-value marker.
      return n - 1;
   }


   /// <summary>
   /// This method is for internal use only.
   /// </summary>
   ///
   public double getParam(int i)
   {
      // Parameter 0 is the intercept at x = 0 in the unshifted coordinates, fixY - slope * fixX.
      // When the slope is undefined, fixX is returned instead.
      if (i == 0)
         return (sumX2 == 0) ? fixX : (fixY - sumXY / sumX2 * fixX);
      else if (i == 1)
         return (sumX2 == 0) ? Chart.NoValue : sumXY / sumX2;
      else
         return Chart.NoValue;
   }


   /// <summary>
   /// This method is for internal use only.
   /// </summary>
   ///
   private double getErrVar()
   {
      // A zero denominator occurs with fewer than two points or with all points at the fix x. Both
      // return 1.7E308 rather than dividing by zero.
      double denominator = sumX2 * getDOF();
      if (denominator == 0) return Chart.NoValue;
      return (sumX2 * sumY2 - sumXY * sumXY) / denominator;
   }


   /// <summary>
   /// This method is for internal use only.
   /// </summary>
   ///
   public double getCorr()
   {
      // The sums are taken about the fix point, not about the mean, so this correlation is
      // measured relative to that point.
      double denominator = sumX2 * (n * sumY2 - sumY * sumY);
      if (denominator == 0) return 1;
      return GeneralUtil.psqrt((n * sumXY * sumXY - sumX2 * sumY * sumY) /
                  denominator);
   }


   /// <summary>
   /// This method is for internal use only.
   /// </summary>
   ///
   public double getStdErr()
   {
      double errVar = getErrVar();
      // The marker is tested before the square root so that no-value is passed on unchanged
      // instead of becoming a huge finite number.
      return (errVar == Chart.NoValue) ? Chart.NoValue : GeneralUtil.psqrt(errVar);
   }


   /// <summary>
   /// This method is for internal use only.
   /// </summary>
   ///
   public double getLineErr(double x)
   {
      // Offset to origin
      x -= fixX;

      double errVar = getErrVar();
      // The error of the fitted line grows linearly with distance from the fix point and is zero
      // at the fix point itself.
      return (errVar == Chart.NoValue) ? Chart.NoValue :
         GeneralUtil.psqrt(errVar / sumX2) * Math.abs(x);
   }


   /// <summary>
   /// This method is for internal use only.
   /// </summary>
   ///
   public double getPointErr(double x)
   {
      // Offset to origin
      x -= fixX;

      double errVar = getErrVar();
      return (errVar == Chart.NoValue) ? Chart.NoValue :
         GeneralUtil.psqrt(errVar * (1 + x * x / sumX2));
   }
}
