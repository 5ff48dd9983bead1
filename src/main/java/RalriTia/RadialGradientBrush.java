package RalriTia;

/// <summary>
/// A class that implements a radial gradient brush
/// </summary>
class RadialGradientBrush extends GradientBrush
{
    /// <summary>
    /// Constructs a radial gradient fill brush.
    /// </summary>
    /// <param name="gradient">
    /// The color gradient table.
    /// </param>
    /// <param name="cx">The x coordinate of the center of the radial gradient.</param>
    /// <param name="cy">The y coordinate of the center of the radial gradient.</param>
    /// <param name="rx">
    /// The length from the center to any point of the ellipse in the horizontal direction.
    /// </param>
    /// <param name="ry">
    /// The length from the center to any point of the ellipse in the vertical direction.
    /// </param>
    /// <param name="periodic">
    /// <c>true</c> if the gradient is periodic. <c>false</c> for non periodic.
    /// </param>
    RadialGradientBrush(int[] gradient, int cx, int cy, int rx, int ry, boolean periodic)
    {
        // The base class receives a dummy range of 0 to 1 here; the real radius scaling lives in
        // xFactor and yFactor.
        super (gradient, 0, 1, cx, cy, periodic);
        initScaleFactors(rx, ry);
    }

    /// <summary>
    /// Constructs a radial gradient fill brush that ranges from one color to another color only.
    /// </summary>
    /// <param name="cx">The x coordinate of the center of the radial gradient.</param>
    /// <param name="cy">The y coordinate of the center of the radial gradient.</param>
    /// <param name="rx">
    /// The length from the center to any point of the ellipse in the horizontal direction.
    /// </param>
    /// <param name="ry">
    /// The length from the center to any point of the ellipse in the vertical direction.
    /// </param>
    /// <param name="startColor">The start color to use.</param>
    /// <param name="endColor">The end color to use.</param>
    /// <param name="periodic">
    /// <c>true</c> if the gradient is periodic. <c>false</c> for non periodic.
    /// </param>
    RadialGradientBrush(int cx, int cy, int rx, int ry, int startColor, int endColor, boolean periodic)
    {
        // The end point is placed 256 pixels to the right of the center, matching the 256 entries
        // of the gradient table, and initScaleFactors then sets the real radii.
        super (cx, cy, cx + 256, cy, startColor, endColor, periodic);
        initScaleFactors(rx, ry);
    }

    /// <summary>
    /// Initializes the x and y coordinate scale factors in fix point format.
    /// </summary>
    /// <param name="rx">
    /// The length from the center to any point of the ellipse in the horizontal direction.
    /// </param>
    /// <param name="ry">
    /// The length from the center to any point of the ellipse in the vertical direction.
    /// </param>
    private void initScaleFactors(int rx, int ry)
    {
        // Fixed point with 12 fraction bits, scaled so that a distance of rx maps to 255. For
        // example, rx = 100 gives round(4096 * 255 / 100) = 10445. A zero radius makes the
        // division yield infinity, and the cast turns that into Integer.MAX_VALUE.
        xFactor = (int)Math.round((double)4096 * 255 / rx);
        yFactor = (int)Math.round((double)4096 * 255 / ry);
    }

    /// <summary>
    /// Gets color at the coordinate (x, y) using the radial gradient table.
    /// </summary>
    /// <param name="x">The x coordinate of the pixel.</param>
    /// <param name="y">The y coordinate of the pixel.</param>
    /// <returns>The color of the pixel.</returns>
    int getColor(int x, int y)
    {
        // The >> 12 removes the fixed point fraction, so dx runs from 0 at the center to about 255
        // at the ellipse edge.
        int dx = ((x - xOffset) * xFactor) >> 12;
        int dy = ((y - yOffset) * yFactor) >> 12;
        // 64960 is about 254.9 squared. At or beyond this distance the rounded square root could
        // exceed 255 and index past the table.
        long d = (long)dx * dx + (long)dy * dy;
        // Beyond the edge, a periodic gradient wraps the distance modulo 256 and a non periodic
        // one clamps to the last entry.
        if (d >= 64960)
            return gradientTable[repeat ? ((int)Math.round(Math.sqrt(d))) & 0xff : 0xff];
        else
            return gradientTable[(int)Math.round(Math.sqrt(d))];
    }
}
