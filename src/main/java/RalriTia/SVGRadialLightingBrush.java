package RalriTia;

/// <summary>
/// A SVG brush for radial lighting fills.
/// </summary>
class SVGRadialLightingBrush extends SVGBrush
{
    /// <summary>
    /// The base color.
    /// </summary>
    private int color;

    /// <summary>
    /// Constructs a radial gradient lighting brush.
    /// </summary>
    /// <param name="parent">The parent DrawArea.</param>
    /// <param name="diffuseLighting">
    /// The diffuse lighting brightness gradient table. This specifies the colorize level for the image.
    /// </param>
    /// <param name="color">The base color of the image.</param>
    /// <param name="cx">The x coordinate of the center of the radial gradient.</param>
    /// <param name="cy">The y coordinate of the center of the radial gradient.</param>
    /// <param name="rx">
    /// The length from the center to any point of the ellipse in the horizontal direction.
    /// </param>
    /// <param name="ry">
    /// The length from the center to any point of the ellipse in the vertical direction.
    /// </param>
    SVGRadialLightingBrush(DrawSVG parent, int[] diffuseLighting, int color, int cx, int cy, int rx,
        int ry)
    {
        // The color is stored before the early return, so shade always paints the base color even
        // when no lighting definition exists.
        this.color = color;
        if ((GeneralUtil.getLength(diffuseLighting) <= 0) || (ry <= 0) || (rx <= 0))
            return;
        SVGBuilder ret = new SVGBuilder();
        SVGRadialGradientBrush.makeOpenTag(ret, getId(), cx, cy, rx, ry, false);
        SVGLightingBrush.createColorStops(ret, diffuseLighting);
        parent.addDef(ret);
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
        parent.shade(ret, shapeId, color, transform, 0);
        transformShade(parent, ret, shapeId, transform, "radialGradient", "gradientTransform");
    }
}
