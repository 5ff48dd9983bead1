package RalriTia;

/// <summary>
/// A SVG brush for rotated lighting fills.
/// </summary>
class SVGRLightingBrush extends SVGBrush
{
    /// <summary>
    /// The diffuse lighting table.
    /// </summary>
    private int[] diffuseLighting;

    /// <summary>
    /// The base color.
    /// </summary>
    private int color;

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
    /// Constructs a rotational gradient lighting brush.
    /// </summary>
    /// <param name="diffuseLighting">
    /// The diffuse lighting brightness gradient table. This specifies the colorize level for the image.
    /// </param>
    /// <param name="color">The base color of the image.</param>
    /// <param name="angle">The degree of rotation of the gradient.</param>
    /// <param name="scale">
    /// The scale factor of the gradient. It can be larger than 1 or lower than 1.
    /// </param>
    /// <param name="offset">The offset on the gradient axis.</param>
    SVGRLightingBrush(int[] diffuseLighting, int color, double angle, double scale, double offset)
    {
        this.diffuseLighting = GeneralUtil.clone(diffuseLighting);
        this.color = color;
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
        // An empty table produces no definition.
        if (GeneralUtil.getLength(diffuseLighting) <= 0)
            return null;
        double dx = scale * parent.getWidth() * Math.sin(angle);
        double dy = scale * parent.getHeight() * Math.cos(angle);
        // Unlike the gradient version, lighting always repeats here.
        return SVGLightingBrush.makeLightingTag(getId(), offset * dx, offset * dy, (1 + offset) * dx,
            (1 + offset) * dy, diffuseLighting, true);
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
        transformShade(parent, ret, shapeId, transform, "linearGradient", "gradientTransform");
    }
}
