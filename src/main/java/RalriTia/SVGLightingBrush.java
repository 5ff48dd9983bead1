package RalriTia;

/// <summary>
/// A SVG brush for lighting fills.
/// </summary>
class SVGLightingBrush extends SVGBrush
{
    /// <summary>
    /// The base color.
    /// </summary>
    private int color;


    /// <summary>
    /// Constructs a SVG lighting brush.
    /// </summary>
    /// <param name="parent">The parent DrawArea.</param>
    /// <param name="diffuseLighting">
    /// The diffuse lighting brightness gradient table. This specifies the colorize level for the image.
    /// </param>
    /// <param name="color">The base color.</param>
    /// <param name="startX">The x coordinate of the starting point of the gradient.</param>
    /// <param name="startY">The y coordinate of the starting point of the gradient.</param>
    /// <param name="endX">The x coordinate of the ending point of the gradient.</param>
    /// <param name="endY">The y coordinate of the ending point of the gradient.</param>
    /// <param name="periodic">true for periodic, and false for non periodic.</param>
    SVGLightingBrush(DrawSVG parent, int[] diffuseLighting, int color, double startX, double startY, double
        endX, double endY, boolean periodic)
    {
        this.color = color;

        // Without a lighting table no definition is added, but shade still references this id
        // through transformShade.
        if (GeneralUtil.getLength(diffuseLighting) > 0)
            parent.addDef(makeLightingTag(getId(), startX, startY, endX, endY, diffuseLighting, periodic));
    }

    /// <summary>
    /// Makes a lighting tag.
    /// </summary>
    /// <param name="id">The id of the tag.</param>
    /// <param name="startX">The x coordinate of the starting point of the gradient.</param>
    /// <param name="startY">The y coordinate of the starting point of the gradient.</param>
    /// <param name="endX">The x coordinate of the ending point of the gradient.</param>
    /// <param name="endY">The y coordinate of the ending point of the gradient.</param>
    /// <param name="diffuseLighting">
    /// The diffuse lighting brightness gradient table. This specifies the colorize level for the image.
    /// </param>
    /// <param name="repeat">true for periodic, and false for non periodic.</param>
    /// <returns>The lighting tag.</returns>
    static String makeLightingTag(long id, double startX, double startY, double endX, double endY, int[]
        diffuseLighting, boolean repeat)
    {
        SVGBuilder ret = new SVGBuilder();
        SVGGradientBrush.makeOpenTag(ret, id, startX, startY, endX, endY, repeat);
        createColorStops(ret, diffuseLighting);
        return ret.toString();
    }

    /// <summary>
    /// Create the color stops for a lighting definition.
    /// </summary>
    /// <param name="ret">The SVGBuilder to append the shading commands to.</param>
    /// <param name="diffuseLighting">
    /// The diffuse lighting brightness gradient table. This specifies the colorize level for the image.
    /// </param>
    static void createColorStops(SVGBuilder ret, int[] diffuseLighting)
    {
        int i;

        for (i = 0; i < diffuseLighting.length; i += 2)
        {
            int light = diffuseLighting[i + 1];
            // 1024 is the neutral brightness level, because brightness is light / 1024.
            if (light == 1024)
            {
                // Items with normal lighting require additional points to deal with neighboring gradient items with
                // abnormal lighting conditions.
                if (i > 1)
                {
                    int previousL = diffuseLighting[i - 1];
                    // A neutral point next to a brighter or darker neighbour gets a near neutral
                    // stop of 1.001 or 0.999. This keeps the overlay color white or black on the
                    // correct side, so the opacity ramps to zero there instead of jumping.
                    if (previousL > 1024)
                        createStopOffset(ret, diffuseLighting[i] / 2.56, 1.001);
                    if (previousL < 1024)
                        createStopOffset(ret, diffuseLighting[i] / 2.56, 0.999);
                }

                // The following neighbour gets its own stop 0.001 percent later, so both sides of
                // the neutral point can differ.
                if (i + 3 < diffuseLighting.length)
                {
                    int nextL = diffuseLighting[i + 3];
                    if (nextL > 1024)
                        createStopOffset(ret, diffuseLighting[i] / 2.56 + 0.001, 1.001);
                    if (nextL < 1024)
                        createStopOffset(ret, diffuseLighting[i] / 2.56 + 0.001, 0.999);
                }
            }
            else
                createStopOffset(ret, diffuseLighting[i] / 2.56, light / 1024.0);
        }
    }

    /// <summary>
    /// Helper method to create a stop offset.
    /// </summary>
    /// <param name="ret">The SVGBuilder that contains the SVG output being created.</param>
    /// <param name="offset">The offset value (0 to 100).</param>
    /// <param name="brightness">
    /// The brightness level, between 0 to 1 for reduce brightness, and &gt; 1 for increased brightness.
    /// </param>
    static private void createStopOffset(SVGBuilder ret, double offset, double brightness)
    {
        // Brightness above 1 becomes a white overlay with opacity 1 - 1/b, so b = 2 gives 0.5.
        // Brightness below 1 becomes a black overlay with opacity 1 - b, so 0.75 gives 0.25.
        SVGGradientBrush.createColorStopTag(ret, offset, (brightness > 1) ? 0xffffff : 0,
            (brightness >= 1) ? (1 - 1 / brightness) : 1 - brightness);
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
        // The base color is drawn first and the lighting overlay on top, so this order must be
        // kept.
        parent.shade(ret, shapeId, color, transform, 0);
        transformShade(parent, ret, shapeId, transform, "linearGradient", "gradientTransform");
    }
}
