package RalriTia;

/// <summary>
/// A SVG brush for radial gradient fills.
/// </summary>
class SVGRadialGradientBrush extends SVGBrush
{
    /// <summary>
    /// Constructs a radial gradient brush.
    /// </summary>
    /// <param name="parent">The parent DrawArea.</param>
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
    /// <param name="periodic">true for periodic, and false for non periodic.</param>
    SVGRadialGradientBrush(DrawSVG parent, int[] gradient, int cx, int cy, int rx, int ry,
        boolean periodic)
    {
        // An empty table or a non positive radius adds no definition. Shade still refers to the
        // id.
        if ((GeneralUtil.getLength(gradient) == 0) || (ry <= 0) || (rx <= 0))
            return;
        SVGBuilder ret = new SVGBuilder();
        makeOpenTag(ret, getId(), cx, cy, rx, ry, periodic);
        SVGGradientBrush.createColorStops(ret, gradient);
        parent.addDef(ret);
    }

    /// Make the opening radialGradient tag.
    /// <param name="ret">The SVGBuilder to append the shading commands to.</param>
    /// <param name="id">The id tag of the radialGradient tag</param>
    /// <param name="cx">The x coordinate of the center of the radial gradient.</param>
    /// <param name="cy">The y coordinate of the center of the radial gradient.</param>
    /// <param name="rx">
    /// The length from the center to any point of the ellipse in the horizontal direction.
    /// </param>
    /// <param name="ry">
    /// The length from the center to any point of the ellipse in the vertical direction.
    /// </param>
    /// <param name="periodic">true for periodic, and false for non periodic.</param>
    static void makeOpenTag(SVGBuilder ret, long id, int cx, int cy, int rx, int ry, boolean periodic)
    {
        // The circle has radius rx, and the scale transform stretches it vertically into the
        // ellipse. Because the transform also scales cy, cy is divided by yScale beforehand. For
        // example, rx = 100 and ry = 50 give yScale 0.5 and cy written as 2*cy.
        double yScale = (double)ry / rx;
        ret.tag("radialGradient", id).coor("cx", cx).coor("cy", cy / yScale).av("r", rx);
        ret.av("spreadMethod", periodic ? "repeat" : "pad");
        ret.av("gradientUnits", "userSpaceOnUse");
        // The transform is written directly rather than through av, because the ratio needs 6
        // significant digits inside a string.
        if (1.0 != yScale)
            ret.add(" gradientTransform='scale(1,").add(yScale, 6).add(")'");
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
        transformShade(parent, ret, shapeId, transform, "radialGradient", "gradientTransform");
    }
}
