package RalriTia;

/// <summary>
/// A SVG brush for dashed line fills.
/// </summary>
class SVGDashLineBrush extends SVGBrush
{
    /// <summary>
    /// The stroke color.
    /// </summary>
    private int color;

    /// <summary>
    /// The stroke pattern.
    /// </summary>
    private int patternCode;


    /// <summary>
    /// Constructs a dash line brush.
    /// </summary>
    /// <param name="color">The stroke color.</param>
    /// <param name="patternCode">The stroke pattern.</param>
    SVGDashLineBrush(int color, int patternCode)
    {
        this.color = color;
        this.patternCode = patternCode;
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
        // The pattern code is passed through to the parent, which does the actual dash rendering.
        parent.shade(ret, shapeId, color, transform, patternCode);
    }
}
