package RalriTia;

/// <summary>
/// Represents a fill brush to shade an object in the SVG image.
/// </summary>
abstract class SVGBrush
{
    /// <summary>
    /// The unique ID associated with this brush
    /// </summary>
    private long id;

    /// <summary>
    /// Constructs a SVG brush.
    /// </summary>
    protected SVGBrush()
    {
        // Every brush gets its id at construction, before any subclass constructor runs, so
        // subclasses can emit definitions keyed by getId() from their own constructors.
        id = DrawSVG.getUniqueId();
    }

    /// <summary>
    /// Gets the unique ID associated with this brush.
    /// </summary>
    /// <returns>The unique ID associated with this brush.</returns>
    long getId()
    {
        return id;
    }

    /// <summary>
    /// Gets the definition in SVG format for this brush.
    /// </summary>
    /// <param name="parent">The parent DrawArea.</param>
    /// <returns>
    /// The definition in SVG format for this brush. Returns null if no definition is needed.
    /// </returns>
    String getDefinition(DrawSVG parent)
    {
        // The default is no lazy definition. Subclasses that need the parent's size override this,
        // while others add their definitions eagerly.
        return null;
    }

    /// <summary>
    /// Shade a SVG path.
    /// </summary>
    /// <param name="parent">The parent DrawArea.</param>
    /// <param name="ret">The SVGBuilder to append the shading commands to.</param>
    /// <param name="shapeId">The shape's id.</param>
    /// <param name="transform">
    /// An optional transformation matrix (SVG format). Can be null if no transformation is needed.
    /// </param>
    abstract void shade(DrawSVG parent, SVGBuilder ret, long shapeId, String transform);

    /// <summary>
    /// Helper method to transform a shape with gradient.
    /// </summary>
    /// <param name="parent">The parent DrawArea.</param>
    /// <param name="ret">The SVGBuilder to append the shading commands to.</param>
    /// <param name="shapeId">The shape's id.</param>
    /// <param name="transform">
    /// An optional transformation matrix (SVG format). Can be null if no transformation is needed.
    /// </param>
    /// <param name="colorTag">The color fill tag (linearGradient, radialGradient or pattern)</param>
    /// <param name="transformTag">The transformation tag (gradientTransform or patternTransform)</param>
    void transformShade(DrawSVG parent, SVGBuilder ret, long shapeId, String transform, String colorTag,
        String transformTag)
    {
        // Without a transform the shape refers to the brush's own definition directly.
        long colorId = getId();
        if (transform != null)
        {
            // With a transform a new wrapper definition is created that inherits, through xlink,
            // from the original and adds the transform. The shared definition itself is never
            // changed, so it can be reused by other shapes.
            colorId = DrawSVG.getUniqueId();
            SVGBuilder def = new SVGBuilder();
            def.tag(colorTag, colorId).xlink(getId()).av(transformTag, transform);
            parent.addDef(def);
        }
        parent.shadeRef(ret, shapeId, colorId);
    }
}
