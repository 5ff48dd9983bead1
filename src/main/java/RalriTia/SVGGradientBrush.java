package RalriTia;

/// <summary>
/// A SVG brush for gradient fills.
/// </summary>
class SVGGradientBrush extends SVGBrush
{
    /// <summary>
    /// Constructs a gradient brush.
    /// </summary>
    /// <param name="parent">The parent DrawArea.</param>
    /// <param name="startX">The x coordinate of the start point of the gradient.</param>
    /// <param name="startY">The y coordinate of the start point of the gradient.</param>
    /// <param name="endX">The x coordinate of the end point of the gradient.</param>
    /// <param name="endY">The y coordinate of the end point of the gradient.</param>
    /// <param name="gradient">
    /// The color gradient table.
    /// </param>
    /// <param name="periodic">
    /// true if the gradient is periodic. false for non periodic.
    /// </param>
    SVGGradientBrush(DrawSVG parent, double startX, double startY, double endX, double endY, int[] gradient,
        boolean periodic)
    {
        // Shift the gradient end points by half a pixel so that they refer to the pixel centers.
        startX += 0.5;
        // All four coordinates are shifted by the same half pixel, so the gradient's direction and
        // length stay the same.
        startY += 0.5;
        endX += 0.5;
        endY += 0.5;

        // The definition is registered eagerly, because start and end are already known in user
        // space.
        parent.addDef(makeGradientTag(getId(), startX, startY, endX, endY, gradient, periodic));
    }

    /// <summary>
    /// Creates a gradient definition needed to construct a gradient fill.
    /// </summary>
    /// <param name="id">The ID of the linearGradient tag.</param>
    /// <param name="startX">The x coordinate of the start point of the gradient.</param>
    /// <param name="startY">The y coordinate of the start point of the gradient.</param>
    /// <param name="endX">The x coordinate of the end point of the gradient.</param>
    /// <param name="endY">The y coordinate of the end point of the gradient.</param>
    /// <param name="gradient">
    /// The color gradient table.
    /// </param>
    /// <param name="repeat">
    /// true if the gradient is periodic. false for non periodic.
    /// </param>
    /// <returns>
    /// The color gradient definition tag needed to construct the gradient fill.
    /// </returns>
    static String makeGradientTag(long id, double startX, double startY, double endX, double endY, int[] gradient,
        boolean repeat)
    {
        return makeGradientTag(id, startX, startY, endX, endY, promoteToDouble(gradient), repeat);
    }

    /// <summary>
    /// Creates a gradient definition needed to construct a gradient fill.
    /// </summary>
    /// <param name="id">The ID of the linearGradient tag.</param>
    /// <param name="startX">The x coordinate of the start point of the gradient.</param>
    /// <param name="startY">The y coordinate of the start point of the gradient.</param>
    /// <param name="endX">The x coordinate of the end point of the gradient.</param>
    /// <param name="endY">The y coordinate of the end point of the gradient.</param>
    /// <param name="gradient">
    /// The color gradient table.
    /// </param>
    /// <param name="repeat">
    /// true if the gradient is periodic. false for non periodic.
    /// </param>
    /// <returns>
    /// The color gradient definition tag needed to construct the gradient fill, or null if there is no gradient.
    /// </returns>
    static String makeGradientTag(long id, double startX, double startY, double endX, double endY, double[] gradient,
        boolean repeat)
    {
        // A null table yields no definition. Callers must then handle the null returned.
        if (gradient == null) return null;
        SVGBuilder ret = new SVGBuilder();
        makeOpenTag(ret, id, startX, startY, endX, endY, repeat);
        createColorStops(ret, gradient);
        return ret.toString();
    }

    /// <summary>
    /// Make the opening linearGradient tag.
    /// </summary>
    /// <param name="ret">The SVGBuilder to append the shading commands to.</param>
    /// <param name="id">The id tag of the linearGradient tag.</param>
    /// <param name="startX">The x coordinate of the start point of the gradient.</param>
    /// <param name="startY">The y coordinate of the start point of the gradient.</param>
    /// <param name="endX">The x coordinate of the end point of the gradient.</param>
    /// <param name="endY">The y coordinate of the end point of the gradient.</param>
    /// <param name="repeat">
    /// true if the gradient is periodic. false for non periodic.
    /// </param>
    static void makeOpenTag(SVGBuilder ret, long id, double startX, double startY, double endX, double endY,
        boolean repeat)
    {
        ret.tag("linearGradient", id);
        ret.coor("x1", startX).coor("y1", startY).coor("x2", endX).coor("y2", endY);
        ret.av("spreadMethod", repeat ? "repeat" : "pad");
        ret.av("gradientUnits", "userSpaceOnUse");
    }

    /// <summary>
    /// Creates the color stops in a linear gradient. 
    /// </summary>
    /// <param name="ret">The SVGBuilder to append the shading commands to.</param>
    /// <param name="gradient">The color table for a gradient or lighting.</param>
    static void createColorStops(SVGBuilder ret, int[] gradient)
    {
        createColorStops(ret, promoteToDouble(gradient));
    }

    /// <summary>
    /// Creates the color stops in a linear gradient.
    /// </summary>
    /// <param name="ret">The SVGBuilder to append the shading commands to.</param>
    /// <param name="gradient">The color table as pairs of threshold and color.</param>
    static private void createColorStops(SVGBuilder ret, double[] gradient)
    {
        // The table holds pairs of threshold and color, with thresholds on a 0 to 256 scale.
        // Dividing by 2.56 converts them to percent, so 128 becomes 50.
        for (int i = 0; i < gradient.length; i += 2)
        {
            // Casting through long keeps colors above Integer.MAX_VALUE, such as 0xff000000 stored
            // as a double, as the same 32-bit pattern.
            int c = (int)(long)(gradient[i + 1]);
            // Here the alpha byte is inverted: 0xff means fully transparent. That is why
            // createColorStop converts it with 255 - alpha.
            if (c == 0xff000000)
            {
                // For a fully transparent color, we need to interpolate toward the transparent version of the
                // neighbour colors, instead of toward the black of the color itself.
                if (i > 1)
                {
                    int previousC = (int)(long)(gradient[i - 1]);
                    if (previousC != 0xff000000)
                        createColorStop(ret, gradient[i] / 2.56, (c | previousC & 0xffffff));
                }

                // The second stop is placed 0.001 percent later, so a transparent point between
                // two colors fades toward each neighbour's transparent version without a visible
                // step.
                if (i + 3 < gradient.length)
                {
                    int nextC = (int)(long)(gradient[i + 3]);
                    if (nextC != 0xff000000)
                        createColorStop(ret, gradient[i] / 2.56 + 0.001, (c | nextC & 0xffffff));
                }
            }
            else
                createColorStop(ret, gradient[i] / 2.56, c);
        }
    }

    /// <summary>
    /// Create a color stop in a SVG color gradient definition.
    /// </summary>
    /// <param name="ret">The SVGBuilder to append the shading commands to.</param>
    /// <param name="threshold">The threshold of the gradient stop.</param>
    /// <param name="color">
    /// The RGB color with transparency. 8-bit each for the alpha, red, green, blue components.
    /// </param>
    static private void createColorStop(SVGBuilder ret, double threshold, int color)
    {
        // The inverted alpha is converted to SVG opacity. For example, alpha 0x40 gives (255 - 64)
        // / 255, which is about 0.749.
        createColorStopTag(ret, threshold, color & 0xffffff,
            (255 - ((color >> 24) & 0xff)) / 255.0);
    }

    /// <summary>
    /// Create a color stop in a SVG color gradient definition.
    /// </summary>
    /// <param name="ret">The SVGBuilder to append the shading commands to.</param>
    /// <param name="offset">The threshold of the gradient stop.</param>
    /// <param name="color">
    /// The RGB color without opacity. 8-bit each for the red, green, blue components (e.g. 0x888888 is grey).
    /// </param>
    /// <param name="opacity">The opacity, 1 is opaque, 0 is transparent.</param>
    static void createColorStopTag(SVGBuilder ret, double offset, int color, double opacity)
    {
        // The offset percent is written as a 0 to 1 fraction with 6 significant digits, and the
        // color as 6 hex digits.
        ret.tag("stop").av("offset", offset / 100.0, 6).av("stop-color", "#" + GeneralUtil.hex(color, 6));
        // stop-opacity is omitted when it is 1, which is the SVG default.
        if (opacity < 1) ret.av("stop-opacity", opacity, 3);
        ret.close();
    }

    /// <summary>
    /// Promotes an int array to double array.
    /// </summary>
    /// <param name="gradient">The int array to promote</param>
    /// <returns>The promoted double array</returns>
    static private double[] promoteToDouble(int[] gradient)
    {
        double[] d = new double[gradient.length];
        for (int i = 0; i < d.length; ++i)
            d[i] = gradient[i];
        return d;
    }

    /// Shade a SVG path.
    /// <param name="parent">The parent DrawArea.</param>
    /// <param name="ret">The SVGBuilder to append the shading commands to.</param>
    /// <param name="shapeId">The shape's id.</param>
    /// <param name="transform">
    /// An optional transformation matrix (SVG format). Can be null if no transformation is needed.
    /// </param>
    void shade(DrawSVG parent, SVGBuilder ret, long shapeId, String transform)
    {
        transformShade(parent, ret, shapeId, transform, "linearGradient", "gradientTransform");
    }
}
