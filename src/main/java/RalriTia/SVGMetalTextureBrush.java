package RalriTia;

/// <summary>
/// A SVG brush for metal fills.
/// </summary>
class SVGMetalTextureBrush extends SVGBrush
{
    /// <summary>
    /// The base color.
    /// </summary>
    private int color;


    /// <summary>
    /// Constructs a SVG metal style brush. The texture is rendered as a solid base color.
    /// </summary>
    /// <param name="color">The base color of the image.</param>
    /// <param name="strength">The strength of the texture. Not used for SVG output.</param>
    SVGMetalTextureBrush(int color, int strength)
    {
        // strength is ignored for SVG, so the output is the flat base color.
        this.color = color;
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
    }
}
