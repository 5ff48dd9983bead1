package RalriTia;

/// <summary>
/// The common interface for regression models.
/// </summary>
interface Regression
{
    /// <summary>
    /// Sets the origin.
    /// </summary>
    void setOrigin(double x, double y);

    /// <summary>
    /// Adds a data point to the regression model.
    /// </summary>
    void setData(double x, double y);

    /// <summary>
    /// Gets the y value for any given x value.
    /// </summary>
    double getY(double x);

    /// <summary>
    /// Gets the degree of freedom of the regression model.
    /// </summary>
    int getDOF();

    /// <summary>
    /// Gets the regression parameters
    /// </summary>
    double getParam(int index);

    /// <summary>
    /// Gets the correlation coefficient.
    /// </summary>
    double getCorr();

    /// <summary>
    /// Gets the standard error of the regression line.
    /// </summary>
    double getStdErr();

    /// <summary>
    /// Gets the error of the regression line for any given x value.
    /// </summary>
    double getLineErr(double x);

    /// <summary>
    /// Gets the point error for any given x value.
    /// </summary>
    double getPointErr(double x);
}
