package RalriTia;

import java.io.IOException;
import java.io.InputStream;

/// <summary>
/// A SVG brush for pattern fills.
/// </summary>
class SVGPatternBrush extends SVGBrush
{
    /// <summary>
    /// Constructs a pattern fill brush.
    /// </summary>
    /// <param name="parent">The parent DrawArea.</param>
    /// <param name="colors">The pattern.</param>
    /// <param name="w">The width of the pattern.</param>
    /// <param name="h">The height of the pattern.</param>
    /// <param name="startX">The x coordinate of the left side of the pattern.</param>
    /// <param name="startY">The y coordinate of the top side of the pattern.</param>
    SVGPatternBrush(DrawSVG parent, int[] colors, int w, int h, int startX, int startY)
    {
        // Sizes outside 1 to 65536 add no definition. Shapes would then refer to an id that was
        // never defined.
        if (GeneralUtil.isBound(1, w, 65536) && GeneralUtil.isBound(1, h, 65536))
            parent.addDef(makePatternTag(getId(), startX, startY, w, h, "image/png", DrawSVG.makePNG(colors, w)));
    }

    /// <summary>
    /// Constructs a pattern fill brush from an image file.
    /// </summary>
    /// <param name="parent">The parent DrawArea.</param>
    /// <param name="filename">The path to the image file.</param>
    /// <param name="offsetX">The x coordinate of the left side of the pattern.</param>
    /// <param name="offsetY">The y coordinate of the top side of the pattern.</param>
    SVGPatternBrush(DrawSVG parent, String filename, int offsetX, int offsetY)
    {
        InputStream f = parent.loadResource(filename);
        // An unreadable or missing file silently leaves the brush without a definition.
        if (f == null)
            return;

        byte[] buffer;
        try (f)
        {
            buffer = GeneralUtil.readAll(f);
        }
        catch (IOException e)
        {
            return;
        }

        // The image size is packed as width in the high 32 bits and height in the low 32 bits. A
        // zero in either one means the format was not recognised.
        long wh = DrawSVG.getImageSize(buffer);
        int width = (int)((wh >> 32) & 0xffffffffL);
        int height = (int)(wh & 0xffffffffL);
        if ((width == 0) || (height == 0))
            return;

        parent.addDef(makePatternTag(getId(), offsetX, offsetY, width, height, DrawSVG.getMediaType(buffer),
            GeneralUtil.base64Encode(buffer)));
    }

    /// <summary>
    /// Creates a pattern tag with an embedded image.
    /// </summary>
    /// <param name="id">The ID of the pattern tag.</param>
    /// <param name="xOffset">The x coordinate of the left side of the pattern.</param>
    /// <param name="yOffset">The y coordinate of the top side of the pattern.</param>
    /// <param name="width">The width of the pattern.</param>
    /// <param name="height">The height of the pattern.</param>
    /// <param name="mediaType">The media type (MIME type) of the image.</param>
    /// <param name="image">The image as a BASE64 encoded string.</param>
    /// <returns>The pattern tag in SVG format</returns>
    private static String makePatternTag(long id, int xOffset, int yOffset, int width, int height,
        String mediaType, String image)
    {
        SVGBuilder ret = new SVGBuilder();
        // userSpaceOnUse makes the tile size and offset absolute coordinates, so the image repeats
        // at its own pixel size.
        ret.tag("pattern", id).av("patternUnits", "userSpaceOnUse").xywh(xOffset, yOffset, width, height);
        DrawSVG.makeImageTag(ret, 0, 0, width, height, mediaType, image);
        return ret.toString();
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
        transformShade(parent, ret, shapeId, transform, "pattern", "patternTransform");
    }
}
