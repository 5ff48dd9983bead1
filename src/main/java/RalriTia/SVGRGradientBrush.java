package RalriTia;

/// <summary>
/// A SVG brush for rotated gradient fills.
/// </summary>
class SVGRGradientBrush extends SVGBrush
{
    /// <summary>
    /// The color gradient table for the gradient.
    /// </summary>
    private int[] gradient;

    /// <summary>
    /// The gradient angle in radians.
    /// </summary>
    private double angle;

    /// <summary>
    /// The scale factor of the gradient.
    /// </summary>
    private double scale;

    /// <summary>
    /// The offset on the gradient axis.
    /// </summary>
    private double offset;


    /// <summary>
    /// Constructs a rotational gradient brush.
    /// </summary>
    /// <param name="gradient">
    /// The color gradient table.
    /// </param>
    /// <param name="angle">The degree of rotation of the gradient.</param>
    /// <param name="scale">
    /// The scale factor of the gradient. It can be larger than 1 or lower than 1.
    /// </param>
    /// <param name="offset">The offset on the gradient axis.</param>
    SVGRGradientBrush(int[] gradient, double angle, double scale, double offset)
    {
        // The table is cloned so later changes by the caller do not affect the definition, which
        // is built later.
        this.gradient = GeneralUtil.clone(gradient);
        this.angle = Math.toRadians(angle);
        this.scale = scale;
        this.offset = offset;
    }

    /// Gets the definition in SVG format for this brush.
    /// <returns>
    /// The definition in SVG format for this brush. Returns null if no definition is needed.
    /// </returns>
    String getDefinition(DrawSVG parent)
    {
        // The definition is built lazily, because the gradient axis scales with the parent's width
        // and height. The angle is negated here, unlike in SVGRLightingBrush.
        double dx = scale * parent.getWidth() * Math.sin(- angle);
        double dy = scale * parent.getHeight() * Math.cos(- angle);
        // The gradient spans one scaled length along the axis, starting offset lengths from the
        // origin.
        return SVGGradientBrush.makeGradientTag(getId(), offset * dx, offset * dy, (1 + offset) * dx,
            (1 + offset) * dy, gradient, false);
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
