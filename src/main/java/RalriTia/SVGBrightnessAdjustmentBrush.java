package RalriTia;

/// <summary>
/// A SVG brush that adjustes brightness of an existing color
/// </summary>
class SVGBrightnessAdjustmentBrush extends SVGBrush
{
    /// <summary>
    /// The color to use on the first shading.
    /// </summary>
    private int color;

    /// <summary>
    /// The color to use on the second shading.
    /// </summary>
    private int brightnessColor;


    /// <summary>
    /// Constructs a brightness adjust brush based on an existing color.
    /// </summary>
    /// <param name="color">The color to adjust.</param>
    /// <param name="ratio">
    /// The intensity of the adjustment. The ratio has to be larger than 0. For 0-1, the shading seems
    /// darker. For &gt; 1, the shading seems brighter. A ratio of 1 corresponds to no shading.
    /// </param>
    SVGBrightnessAdjustmentBrush(int color, double ratio)
    {
        // The base color is always drawn first. A second, partly transparent white or black layer
        // then brightens or darkens it.
        this.color = color;
        brightnessColor = 0xff000000;
        int alpha;

        // For ratio > 1 a white overlay is used with alpha = 255/ratio. For example, ratio 2 gives
        // alpha 128, a roughly half strength white layer.
        if (ratio > 1)
        {
            alpha = (int)(GeneralUtil.round(255 / ratio));
            if (alpha < 255)
                brightnessColor = (alpha << 24) | 0xffffff;
        }
        else
        {
            // For ratio <= 1 a black overlay is used with alpha = ratio*255, so ratio 0.5 gives
            // alpha 128. When alpha rounds to 255 the overlay stays at 0xff000000, meaning no
            // overlay.
            alpha = (int)(GeneralUtil.round(ratio * 255));
            if (alpha < 255)
                brightnessColor = (alpha << 24);
        }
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
        // 0xff000000 is the sentinel for no adjustment, so only one shade command is emitted in
        // that case.
        if (brightnessColor != 0xff000000)
            parent.shade(ret, shapeId, brightnessColor, transform, 0);
    }
}
