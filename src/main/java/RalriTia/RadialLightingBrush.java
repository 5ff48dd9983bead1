package RalriTia;

/// <summary>
/// A class that implements a radial lighting brush
/// </summary>
class RadialLightingBrush extends LightingBrush
{
    /// <summary>
    /// Constructs a radial lighting fill brush with a solid base color, and a directional lighting composite
    /// specification.
    /// </summary>
    /// <param name="parent">The parent drawing area.</param>
    /// <param name="diffuseLighting">
    /// The diffuse lighting brightness gradient table. This specifies the colorize level for the shadow (black part)
    /// of the image.
    /// </param>
    /// <param name="specularLighting">
    /// The specular lighting brightness gradient table. This specifies the colorize level for the highlight (white
    /// part) of the image.
    /// </param>
    /// <param name="baseColor">
    /// The base color of the image.
    /// </param>
    /// <param name="cx">The x coordinate of the center of the radial gradient.</param>
    /// <param name="cy">The y coordinate of the center of the radial gradient.</param>
    /// <param name="rx">
    /// The length from the center to any point of the ellipse in the horizontal direction.
    /// </param>
    /// <param name="ry">
    /// The length from the center to any point of the ellipse in the vertical direction.
    /// </param>
    RadialLightingBrush(DrawArea parent, int[] diffuseLighting, int[] specularLighting, int baseColor, int cx, int cy,
        int rx, int ry)
    {
        super(parent, diffuseLighting, specularLighting, baseColor, 0, 1, cx, cy);
        initScaleFactors(rx, ry);
    }

    /// <summary>
    /// Initializes the x and y factors
    /// </summary>
    /// <param name="rx">
    /// The length from the center to any point of the ellipse in the horizontal direction.
    /// </param>
    /// <param name="ry">
    /// The length from the center to any point of the ellipse in the vertical direction.
    /// </param>
    private void initScaleFactors(int rx, int ry)
    {
        // Same fixed point scaling as RadialGradientBrush, so that the ellipse edge maps to
        // lighting level 255.
        xFactor = (int)Math.round((double)4096 * 255 / rx);
        yFactor = (int)Math.round((double)4096 * 255 / ry);
    }

    /// <summary>
    /// This internal function is used to get the colorized color of a pixel at the coordinate (x, y).
    /// </summary>
    /// <param name="x">The x coordinate of the pixel.</param>
    /// <param name="y">The y coordinate of the pixel.</param>
    /// <returns>The colorized color of the pixel.</returns>
    int getColor(int x, int y)
    {
        // The >> 12 drops the 12 fraction bits, so dx and dy are in units of 1/255 of the radius.
        int dx = ((x - xOffset) * xFactor) >> 12;
        int dy = ((y - yOffset) * yFactor) >> 12;
        int d = dx * dx + dy * dy;
        // The square root of 64960 rounds to 255, so this bound keeps the level within 0 to 255.
        // Outside the ellipse the level is always clamped, because this brush has no periodic
        // mode.
        if (d >= 64960)
            return getColorAt(x, y, 0xff);
        else
            return getColorAt(x, y, (int)Math.round(Math.sqrt(d)));
    }
}
