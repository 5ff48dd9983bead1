package RalriTia;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import javax.imageio.ImageIO;

/**
 * Records what is drawn on a DrawArea (its svgLog) as an SVG document.
 *
 * Every shape is a path in the definitions, with the id "b" + a unique number, painted by one
 * <use> element per shading layer, so a brush can paint a base color and an overlay on the same
 * shape. Colors are resolved through the DrawArea; a dynamic color is drawn by the SVG brush
 * recorded for it when the DrawArea made it, or else as a pattern of its colors. Pixels drawn one
 * by one (text) are collected and written as one image before the next shape.
 */
class DrawSVG
{
    /**
     * Static, so ids stay unique across all instances; embed appends a child's definitions into
     * its parent's.
     */
    private static long nextId;

    private DrawArea d;
    private StringBuilder defs = new StringBuilder();
    private StringBuilder body = new StringBuilder();

    // SVG brushes by dynamic color, and the brushes whose definitions have been added
    private Hashtable brushes = new Hashtable();
    private HashSet defined = new HashSet();

    // Shapes painted by stroke (the others are filled)
    private HashSet strokes = new HashSet();

    // clipPath ids by clip rectangle
    private Hashtable clips = new Hashtable();

    //
    // The path of joined lineTo segments being collected: x, y of each point. pathClosable is set
    // if the first segment joins one ending at its start, so returning there closes the path.
    //
    private double[] path = new double[64];
    private int pathLength;
    private int pathColor;
    private int pathWidth;
    private boolean pathClosable;

    // Pixels drawn since the last shape, and their bounding box (empty if right < left)
    private DrawArea pixelLayer;
    private int pixelLeft;
    private int pixelTop;
    private int pixelRight = -1;
    private int pixelBottom;

    // The pixels the shape being painted covers: left, top, right, bottom
    private int[] bounds = new int[4];

    DrawSVG(DrawArea d)
    {
        this.d = d;
    }

    static synchronized long getUniqueId()
    {
        return nextId++;
    }

    //
    // Colors (rows of the given width, alpha 0xff transparent) as a BASE64 encoded PNG file.
    //
    static String makePNG(int[] colors, int width)
    {
        return GeneralUtil.base64Encode(DrawArea.encodePNG(colors, width, colors.length / width));
    }

    //
    // The size of an image file: width in the high 32 bits, height in the low 32 bits; 0 if the
    // image cannot be read.
    //
    static long getImageSize(byte[] image)
    {
        try
        {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
            // ImageIO.read gives null when no reader knows the format. For example, 100 x 50 gives
            // 0x00000064_00000032.
            return (img == null) ? 0 : (((long)img.getWidth() << 32) | img.getHeight());
        }
        catch (IOException e)
        {
            return 0;
        }
    }

    //
    // The media type of an image file, from its first bytes.
    //
    static String getMediaType(byte[] image)
    {
        if (startsWith(image, new int[] {0x89, 'P', 'N', 'G'}))
            return "image/png";
        if (startsWith(image, new int[] {'G', 'I', 'F'}))
            return "image/gif";
        if (startsWith(image, new int[] {0xff, 0xd8}))
            return "image/jpeg";
        if (startsWith(image, new int[] {'B', 'M'}))
            return "image/bmp";
        return "application/octet-stream";
    }

    private static boolean startsWith(byte[] data, int[] prefix)
    {
        // Short data fails here rather than indexing past its end.
        if (data.length < prefix.length)
            return false;
        for (int i = 0; i < prefix.length; ++i)
            if ((data[i] & 0xff) != prefix[i])
                return false;
        return true;
    }

    //
    // Adds an image element showing a BASE64 encoded image file.
    //
    static void makeImageTag(SVGBuilder ret, int x, int y, int width, int height, String mediaType, String image)
    {
        // The image is stretched to exactly width x height.
        ret.tag("image").xywh(x, y, width, height).av("preserveAspectRatio", "none");
        ret.xlink("data:" + mediaType + ";base64," + image).close();
    }

    void addDef(SVGBuilder def)
    {
        defs.append(def.toString()).append('\n');
    }

    void addDef(String def)
    {
        if (def != null)
            defs.append(def).append('\n');
    }

    //
    // Paints a shape with the paint server colorId (by stroke or fill, as the shape is drawn).
    //
    void shadeRef(SVGBuilder ret, long shapeId, long colorId)
    {
        ret.tag("use").xlink(shapeId).url(paintOf(shapeId), colorId).close();
    }

    private String paintOf(long shapeId)
    {
        return strokes.contains(shapeId) ? "stroke" : "fill";
    }

    //
    // Paints a shape with a color: plain colors directly, dynamic colors by their brush, which
    // may call back here with its own colors. A non-zero patternCode dashes a stroke (see
    // DrawArea.dashLengths).
    //
    void shade(SVGBuilder ret, long shapeId, int color, String transform, int patternCode)
    {
        int c = d.getARGBColor(color);
        if (isDynamic(c))
        {
            // Keys are the boxed ARGB ints, so lookups need the resolved color c, not color.
            SVGBrush b = (SVGBrush)brushes.get(c);
            // A zone color is made before the chart is painted, so before SVG output is on.
            if ((b == null) && (d.getBrush(c) instanceof XYChart.ZoneColor))
                brushes.put(c, b = ((XYChart.ZoneColor)d.getBrush(c)).svgBrush());
            if (b != null)
            {
                // add is true only the first time, so each brush's definition is written once.
                if (defined.add(b))
                    addDef(b.getDefinition(this));
                b.shade(this, ret, shapeId, transform);
                return;
            }
            // A dynamic color without a recorded brush is drawn as a pattern of its colors over
            // the shape.
            int w = bounds[2] - bounds[0] + 1;
            int h = bounds[3] - bounds[1] + 1;
            if ((w > 0) && (h > 0))
            {
                int[] colors = new int[w * h];
                for (int i = 0; i < colors.length; ++i)
                    colors[i] = d.getARGBColor(c, bounds[0] + i % w, bounds[1] + i / w);
                new SVGPatternBrush(this, colors, w, h, bounds[0], bounds[1]).shade(this, ret, shapeId, transform);
            }
            return;
        }
        // Alpha is inverted: 0xff is fully transparent, 0 opaque.
        if ((c >>> 24) == 0xff)
            return;

        String paint = paintOf(shapeId);
        ret.tag("use").xlink(shapeId).av(paint, "#" + GeneralUtil.hex(c, 6));
        if ((c >>> 24) != 0)
            ret.av(paint + "-opacity", (255 - (c >>> 24)) / 255.0, 3);
        int[] dashes = DrawArea.dashLengths(patternCode);
        if (dashes.length > 0)
        {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < dashes.length; ++i)
                s.append((i > 0) ? "," : "").append(dashes[i]);
            ret.av("stroke-dasharray", s.toString());
        }
        ret.close();
    }

    private static boolean isDynamic(int c)
    {
        // Dynamic colors carry alpha 0xff, so callers test this before treating that alpha as
        // transparent.
        return (c & 0xffff0000) == 0xfffe0000;
    }

    InputStream loadResource(String filename)
    {
        return d.loadResource(filename);
    }

    int getWidth()
    {
        return d.getWidth();
    }

    int getHeight()
    {
        return d.getHeight();
    }

    //
    // Brushes of the dynamic colors the DrawArea makes; id is the dynamic color.
    //

    //
    // DrawArea.lightingColor: the lighting level rises by one every scale pixels from the start
    // point in the direction angle, over the 256 levels of the table.
    //
    void lightingColor(int id, int[] diffuseLighting, int color, double angle, double scale, int startX, int startY)
    {
        // Angle 0 runs down (+y). For example, start (10, 10) with scale 2 runs from (10.5, 10.5)
        // to (10.5, 522.5), the 0.5 putting it at pixel centres.
        double a = Math.toRadians(angle);
        double x = startX + 0.5;
        double y = startY + 0.5;
        brushes.put(id, new SVGLightingBrush(this, diffuseLighting, color, x, y, x + 256 * scale * Math.sin(a),
            y + 256 * scale * Math.cos(a), false));
    }

    void radialLightingColor(int id, int[] diffuseLighting, int color, int cx, int cy, int rx, int ry)
    {
        brushes.put(id, new SVGRadialLightingBrush(this, diffuseLighting, color, cx, cy, rx, ry));
    }

    void linearGradientColor(int id, int startX, int startY, int endX, int endY, int startColor, int endColor)
    {
        // Gradient stops at offsets 0 and 256 hold the two colors.
        brushes.put(id, new SVGGradientBrush(this, startX, startY, endX, endY, new int[] {0, startColor, 256,
            endColor}, false));
    }

    void adjustBrightness(int id, int color, double brightness)
    {
        brushes.put(id, new SVGBrightnessAdjustmentBrush(color, brightness));
    }

    //
    // SVGTransformedZColor: color drawn at the point (xSlope x + ySlope y + intercept,
    // xSlope2 x + ySlope2 y + intercept2), coefficients in 1/4096 units.
    //
    void transformedColor(int brushId, int color, double xSlope, double ySlope, double intercept, double xSlope2,
        double ySlope2, double intercept2)
    {
        // For example, a slope of 8192 becomes 2.0.
        brushes.put(brushId, new SVGTransformedBrush(color, xSlope / 4096, ySlope / 4096, intercept / 4096,
            xSlope2 / 4096, ySlope2 / 4096, intercept2 / 4096));
    }

    SVGBrush getBrush(int brushId)
    {
        return (SVGBrush)brushes.get(brushId);
    }

    //
    // The color of a color axis bar (ColorAxis.paint).
    //
    void zColor(int color, ColorAxis axis)
    {
        brushes.put(color, new SVGZColor(axis));
    }

    //
    // Drawing
    //

    //
    // A new canvas filled with bgColor (DrawArea.setSize): what was drawn before is dropped.
    //
    void setSize(int bgColor)
    {
        // Definitions and clip ids are kept, so later shapes can still use clipPaths already
        // defined.
        body.setLength(0);
        pathLength = 0;
        pixelLayer = null;
        pixelRight = -1;
        fill(new double[] {0, getWidth(), getWidth(), 0}, new double[] {0, 0, getHeight(), getHeight()}, 4, bgColor);
    }

    //
    // A filled polygon in continuous coordinates (pixel (x, y) covers [x, x + 1) x [y, y + 1)),
    // non-zero winding.
    //
    void fill(double[] xs, double[] ys, int n, int color)
    {
        // Pending path and pixels are written first, so paint order matches drawing order.
        flush();
        if (n < 3)
            return;
        double[] xy = new double[2 * n];
        for (int i = 0; i < n; ++i)
        {
            xy[2 * i] = xs[i];
            xy[2 * i + 1] = ys[i];
        }
        draw(xy, 2 * n, true, color, 0);
    }

    //
    // A line as DrawArea.line draws it: square ends, odd widths centred on pixel centres.
    //
    void line(double x1, double y1, double x2, double y2, int color, int lineWidth)
    {
        flush();
        double o = DrawArea.lineOffset(lineWidth);
        double len = Math.hypot(x2 - x1, y2 - y1);
        double h = lineWidth / 2.0;
        // The ends are pushed out by half the width for square caps. A zero-length line becomes a
        // square of the line width, extended along x.
        double dx = (len == 0) ? h : (x2 - x1) / len * h;
        double dy = (len == 0) ? 0 : (y2 - y1) / len * h;
        draw(new double[] {x1 + o - dx, y1 + o - dy, x2 + o + dx, y2 + o + dy}, 4, false, color, lineWidth);
    }

    //
    // A segment of a path as DrawArea.lineTo draws it: a segment joined to the previous one
    // continues its path (bevel joins), others start a path with a square start.
    //
    void lineTo(double x1, double y1, double x2, double y2, int color, int lineWidth, boolean joined)
    {
        double o = DrawArea.lineOffset(lineWidth);
        x1 += o;
        y1 += o;
        x2 += o;
        y2 += o;
        // Continues the path only if the segment is joined, has the same color and width, and
        // starts where the path ends. Offset points are compared with offset points.
        if (!joined || (pathLength == 0) || (color != pathColor) || (lineWidth != pathWidth) ||
            (x1 != path[pathLength - 2]) || (y1 != path[pathLength - 1]))
        {
            flush();
            // A path started by an unjoined segment is extended back by half the width. A joined
            // one starts exactly at its point.
            double h = joined ? 0 : lineWidth / 2.0 / Math.hypot(x2 - x1, y2 - y1);
            addPoint(x1 - (x2 - x1) * h, y1 - (y2 - y1) * h);
            pathColor = color;
            pathWidth = lineWidth;
            pathClosable = joined;
        }
        addPoint(x2, y2);
    }

    private void addPoint(double x, double y)
    {
        // Doubling keeps appends amortised constant.
        if (pathLength + 2 > path.length)
            path = Arrays.copyOf(path, path.length * 2);
        path[pathLength++] = x;
        path[pathLength++] = y;
    }

    //
    // A pixel drawn by DrawArea.pixel inside the clip rectangle, in its resolved ARGB color c.
    //
    void pixel(int x, int y, int c)
    {
        // Transparent pixels are skipped without ending the current path.
        if ((c >>> 24) == 0xff)
            return;
        // Only the path is written. Pixels keep collecting into one image.
        flushPath();
        if (pixelLayer == null)
        {
            pixelLayer = new DrawArea();
            // Starts fully transparent, so unset pixels inside the bounding box come out
            // transparent in the PNG.
            pixelLayer.setSize(getWidth(), getHeight(), 0xff000000);
        }
        pixelLayer.pixel(x, y, c);
        // The first pixel after a flush starts the box.
        if (pixelRight < pixelLeft)
        {
            pixelLeft = pixelRight = x;
            pixelTop = pixelBottom = y;
        }
        pixelLeft = Math.min(pixelLeft, x);
        pixelRight = Math.max(pixelRight, x);
        pixelTop = Math.min(pixelTop, y);
        pixelBottom = Math.max(pixelBottom, y);
    }

    //
    // A child area's drawing (SubDrawArea.mergeParent) with its origin at (x, y), turned
    // counter-clockwise by angle degrees.
    //
    void merge(DrawSVG child, double x, double y, double angle)
    {
        flush();
        // The exact quarter turns copy pixel (0, 0) to pixel (x, y), whose corner nearest the
        // origin may be another one than the turned pixel's.
        if (Math.abs(angle - 90 * Math.rint(angle / 90)) < 0.1)
        {
            double c = Math.rint(Math.cos(Math.toRadians(angle)));
            double s = Math.rint(Math.sin(Math.toRadians(angle)));
            x -= Math.min(0, c) + Math.min(0, s);
            y -= Math.min(0, -s) + Math.min(0, c);
        }
        SVGBuilder ret = new SVGBuilder();
        clip(ret);
        ret.tag("g").av("transform", new SVGBuilder().add("translate(").coor(x).add(',').coor(y).add(") rotate(")
            .add(-angle, 6).add(')').toString());
        child.embed(this, ret);
        body.append(ret.toString()).append('\n');
    }

    //
    // Another DrawArea merged with its top left corner at (x, y) and the given transparency
    // (DrawArea.merge): its drawing if it records one, else its pixels as an image.
    //
    void merge(DrawArea area, int x, int y, int transparency)
    {
        flush();
        SVGBuilder ret = new SVGBuilder();
        clip(ret);
        ret.tag("g").av("transform", "translate(" + x + "," + y + ")");
        if (transparency != 0)
            ret.av("opacity", (255 - transparency) / 255.0, 3);
        if (area.svgLog != null)
            area.svgLog.embed(this, ret);
        else
            makeImageTag(ret, 0, 0, area.width, area.height, "image/png", makePNG(area.pixels, area.width));
        body.append(ret.toString()).append('\n');
    }

    //
    // Adds this drawing, clipped to its area, to ret and its definitions to parent.
    //
    private void embed(DrawSVG parent, SVGBuilder ret)
    {
        flush();
        // The child's ids come from the shared counter, so they cannot clash with the parent's.
        parent.defs.append(defs);
        // The clip is defined in the parent's table, as the parent's definitions are the ones
        // written out.
        ret.tag("g").url("clip-path", parent.clipId(0, 0, getWidth() - 1, getHeight() - 1));
        ret.text("").add(body.toString()).close();
    }

    //
    // Opens a group clipped to the DrawArea's clip rectangle unless that is the whole area.
    //
    private void clip(SVGBuilder ret)
    {
        int[] r = d.getClipRect();
        // The clip rectangle is inclusive, so the whole area is 0..width-1 by 0..height-1.
        if ((r[0] > 0) || (r[1] > 0) || (r[2] < getWidth() - 1) || (r[3] < getHeight() - 1))
            ret.tag("g").url("clip-path", clipId(r[0], r[1], r[2], r[3]));
    }

    //
    // The id of a clipPath to the pixels left..right, top..bottom.
    //
    private long clipId(int left, int top, int right, int bottom)
    {
        // Equal rectangles share one clipPath.
        String key = left + "," + top + "," + right + "," + bottom;
        Long id = (Long)clips.get(key);
        if (id == null)
        {
            clips.put(key, id = getUniqueId());
            SVGBuilder def = new SVGBuilder();
            // right < left gives a zero-size rectangle, which clips everything.
            def.tag("clipPath", id).tag("rect").xywh(left, top, Math.max(0, right - left + 1),
                Math.max(0, bottom - top + 1));
            addDef(def);
        }
        return id;
    }

    //
    // Defines the path through the points (x, y pairs, length values), stroked with lineWidth if
    // it is not 0, else filled, and paints it.
    //
    private void draw(double[] xy, int length, boolean closed, int color, int lineWidth)
    {
        int c = d.getARGBColor(color);
        // Dynamic colors must pass even though their alpha byte reads as transparent.
        if (!isDynamic(c) && ((c >>> 24) == 0xff))
            return;

        SVGBuilder p = new SVGBuilder();
        int points = 0;
        double h = lineWidth / 2.0;
        double[] b = {xy[0], xy[1], xy[0], xy[1]};
        for (int i = 0; i < length; i += 2)
        {
            // repeated points (such as square corners of DrawArea outlines) are left out
            if ((i == 0) || (xy[i] != xy[i - 2]) || (xy[i + 1] != xy[i - 1]))
            {
                p.add((i == 0) ? "M" : " L").coor(xy[i]).add(' ').coor(xy[i + 1]);
                ++points;
            }
            b[0] = Math.min(b[0], xy[i]);
            b[1] = Math.min(b[1], xy[i + 1]);
            b[2] = Math.max(b[2], xy[i]);
            b[3] = Math.max(b[3], xy[i + 1]);
        }
        // Fewer than 3 distinct points encloses no area.
        if (closed && (points < 3))
            return;
        // This is the covered pixel box, widened by half the line width and clamped to the canvas.
        // For example, x from 10.5 to 20.5 at width 4 gives 8..22. shade reads it for the pattern
        // fallback.
        bounds[0] = Math.max(0, (int)Math.floor(b[0] - h));
        bounds[1] = Math.max(0, (int)Math.floor(b[1] - h));
        bounds[2] = Math.min(getWidth() - 1, (int)Math.floor(b[2] + h));
        bounds[3] = Math.min(getHeight() - 1, (int)Math.floor(b[3] + h));

        long id = getUniqueId();
        SVGBuilder def = new SVGBuilder();
        def.tag("path", id).av("d", p.add(closed ? " Z" : "").toString());
        if (lineWidth > 0)
        {
            // Bevel joins match the joins lineTo describes.
            def.av("fill", "none").av("stroke-width", lineWidth).av("stroke-linejoin", "bevel");
            strokes.add(id);
        }
        addDef(def);

        SVGBuilder ret = new SVGBuilder();
        clip(ret);
        shade(ret, id, color, null, 0);
        body.append(ret.toString()).append('\n');
    }

    //
    // Writes the collected path and pixels.
    //
    private void flush()
    {
        flushPath();
        if (pixelRight < pixelLeft)
            return;

        int w = pixelRight - pixelLeft + 1;
        int h = pixelBottom - pixelTop + 1;
        int[] colors = new int[w * h];
        for (int j = 0; j < h; ++j)
        {
            // Each copied row is reset to transparent, so the layer can be reused without
            // repainting pixels already written.
            int from = (pixelTop + j) * pixelLayer.width + pixelLeft;
            System.arraycopy(pixelLayer.pixels, from, colors, j * w, w);
            Arrays.fill(pixelLayer.pixels, from, from + w, 0xff000000);
        }
        pixelRight = -1;

        SVGBuilder ret = new SVGBuilder();
        makeImageTag(ret, pixelLeft, pixelTop, w, h, "image/png", makePNG(colors, w));
        body.append(ret.toString()).append('\n');
    }

    void flushPath()
    {
        if (pathLength == 0)
            return;
        int n = pathLength;
        // The length is reset before drawing, so a later call sees an empty path whatever draw
        // does.
        pathLength = 0;

        // A closable path with more than two points that ends at its start drops the repeated last
        // point and closes with Z. The start is then joined like any other corner.
        boolean closed = pathClosable && (n > 4) && (path[n - 2] == path[0]) && (path[n - 1] == path[1]);
        draw(path, closed ? n - 2 : n, closed, pathColor, pathWidth);
    }

    //
    // The SVG document of everything drawn.
    //
    String outSVG()
    {
        // Pending path and pixels are written so the document holds everything drawn.
        flush();
        SVGBuilder ret = new SVGBuilder();
        ret.add("<?xml version='1.0' encoding='UTF-8'?>\n");
        ret.tag("svg").av("xmlns", "http://www.w3.org/2000/svg").av("xmlns:xlink", "http://www.w3.org/1999/xlink");
        ret.av("width", getWidth()).av("height", getHeight()).av("viewBox", "0 0 " + getWidth() + " " + getHeight());
        ret.tag("defs").text("\n").add(defs.toString()).close();
        return ret.text("\n").add(body.toString()).toString();
    }
}
