package RalriTia;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import javax.imageio.ImageIO;

/**
 * The raster canvas that charts paint on.
 *
 * Pixels are 0xAARRGGBB with alpha 0xFF fully transparent and 0x00 opaque. A color argument may
 * also be a palette index (0xffff0000 + n) or a dynamic color (0xfffe0000 + n, a registered
 * ColorBrush), both resolved by getARGBColor.
 *
 * Coordinates are pixel numbers: pixel (x, y) covers the square [x, x + 1) x [y, y + 1), so a
 * shape vertex at (x, y) lies on the pixel's centre. Shapes are anti-aliased with 4 x 4 samples
 * per pixel. A pixel that a shape only partly covers becomes a "super pixel" keeping its 16
 * samples, so shapes sharing an edge blend with each other and not with what lies beneath. Super
 * pixels are averaged into the pixels by commitAllSuperPixels (outPNG and merge commit first).
 */
public class DrawArea
{
    DrawSVG svgLog;     // non-null when SVG output is on
    int width;
    int height;
    int[] pixels = new int[0];

    // The clip rectangle, inclusive, always inside the canvas
    private int clipLeft;
    private int clipTop;
    /**
     * Until setSize the clip rectangle is empty (right -1 < left 0), so nothing is drawn.
     */
    private int clipRight = -1;
    private int clipBottom = -1;

    //
    // Palette, indexed by color - 0xffff0000: 0 background, 1 line, 2 text, 3 - 6 unassigned,
    // 7 the current data color (set with setColorTable(c, -65529)), 8 onwards the automatic data
    // colors, which repeat for indexes past the end of the table.
    //
    private static final int[] defaultPalette = {
        0xffffff, 0x000000, 0x000000, 0xff000000, 0xff000000, 0xff000000, 0xff000000, 0x3366cc,
        0x3366cc, 0xe8553a, 0x4caf50, 0xf2b134, 0x8e5bb5, 0x27a3b5, 0xd9607e, 0x8c6d46,
        0x7f8c8d, 0xa6c23a, 0x5b8def, 0xc0392b
    };
    /**
     * Each DrawArea has its own copy, so setColorTable never changes the shared defaults. The
     * entries are opaque RGB with alpha byte 0; indexes 3 to 6 hold 0xff000000, which is fully
     * transparent.
     */
    private int[] palette = defaultPalette.clone();

    // Dynamic colors: color 0xfffe0000 + n draws with brushes.get(n); freed slots are null.
    private Vector brushes = new Vector();

    // Shapes registered for "<*img=@@id*>", id = index
    private Vector shapes = new Vector();

    //
    // Super pixels: superSlot[i] is 0, or 1 + the block number b of pixel i, whose 16 samples are
    // superSamples[16 * b .. 16 * b + 15] and superPixelOf[b] == i.
    //
    private int[] superSlot = new int[0];
    /**
     * There is room for 64 super pixels at first; superPixel doubles both arrays when they fill.
     */
    private int[] superSamples = new int[16 * 64];
    private int[] superPixelOf = new int[64];
    private int superCount;

    // Scratch buffers of the polygon filler
    private int[] rowMask = new int[0];
    /**
     * These hold the crossings of one sample row. A row crosses at most n edges, so fill keeps
     * both arrays at least n long.
     */
    private double[] crossX = new double[16];
    private int[] crossDir = new int[16];

    // Path state of initLineTo / lineTo: the end and unit direction of the last segment
    private boolean pathJoined;
    private double pathX;
    private double pathY;
    private double pathDx;
    private double pathDy;

    // Samples (pixel index -> sample mask) the current path has painted. While inPath is set
    // (inside lineTo) each sample is painted once, so translucent paths do not darken where
    // segments overlap.
    private Hashtable pathPainted = new Hashtable();
    /**
     * Set only while lineTo draws a segment and its bevel.
     */
    private boolean inPath;

    // Overlays of the raised effect
    private static final int lightOverlay = 0x80ffffff;
    private static final int darkOverlay = 0x80000000;

    //
    // Offset of an alignment anchor from the left of a box of the given width (keypad
    // alignments: 1, 4, 7 left; 3, 6, 9 right; others centre).
    //
    static int alignX(int width, int alignment)
    {
        switch (alignment)
        {
        // Integer halves are used: a width of 5 centres at 2.
        case 1: case 4: case 7:
            return 0;
        case 3: case 6: case 9:
            return width;
        default:
            return width / 2;
        }
    }

    //
    // Offset of an alignment anchor from the top of a box of the given height (7, 8, 9 top;
    // 1, 2, 3 bottom; others middle).
    //
    static int alignY(int height, int alignment)
    {
        switch (alignment)
        {
        case 7: case 8: case 9:
            return 0;
        case 1: case 2: case 3:
            return height;
        default:
            return height / 2;
        }
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    //
    // Resizes the canvas, fills it with bgColor and resets the clip rectangle.
    //
    void setSize(int width, int height, int bgColor)
    {
        this.width = width;
        this.height = height;
        // All super pixels are dropped together with the old arrays.
        pixels = new int[width * height];
        superSlot = new int[width * height];
        superCount = 0;
        clipLeft = 0;
        clipTop = 0;
        clipRight = width - 1;
        clipBottom = height - 1;

        // A dynamic background asks its brush for each pixel, while other colors fill in one pass.
        int c = getARGBColor(bgColor);
        if (isDynamic(c))
        {
            for (int y = 0; y < height; ++y)
                for (int x = 0; x < width; ++x)
                    pixels[y * width + x] = normalize(getARGBColor(c, x, y));
        }
        else
            Arrays.fill(pixels, normalize(c));
        // The log gets the color as given, so palette indexes and dynamic ids reach it unresolved.
        if (svgLog != null)
            svgLog.setSize(bgColor);
    }

    int[] getClipRect()
    {
        return new int[] {clipLeft, clipTop, clipRight, clipBottom};
    }

    //
    // Sets the clip rectangle (inclusive); the part outside the canvas is dropped. A path the SVG
    // log still holds is written first, under the clip it was drawn with.
    //
    void setClipRect(int left, int top, int right, int bottom)
    {
        if (svgLog != null)
            svgLog.flushPath();
        // The rectangle is clamped to the canvas. One lying wholly outside leaves left > right or
        // top > bottom, which pixel, fill and merge all treat as empty.
        clipLeft = Math.max(left, 0);
        clipTop = Math.max(top, 0);
        clipRight = Math.min(right, width - 1);
        clipBottom = Math.min(bottom, height - 1);
    }

    //
    // Blends the color onto pixel (x, y) if it is inside the clip rectangle.
    //
    void pixel(int x, int y, int color)
    {
        // This is not anti-aliased: the color covers the whole pixel, including every sample of a
        // super pixel.
        if ((x >= clipLeft) && (x <= clipRight) && (y >= clipTop) && (y <= clipBottom))
        {
            int c = getARGBColor(color, x, y);
            blendPixel(y * width + x, c);
            if (svgLog != null)
                svgLog.pixel(x, y, c);
        }
    }

    //
    // The color of the boxWidth x boxHeight box with its top left corner at (x, y), averaged over
    // samples x samples points spread evenly in the box, each taken by bilinear interpolation
    // between the neighbouring pixel centres. Outside the canvas counts as transparent.
    //
    int getSubPixel(double x, double y, int boxWidth, int boxHeight, int samples)
    {
        // Super pixels are averaged first because sampling reads pixels only.
        commitAllSuperPixels();
        int[] colors = new int[4 * samples * samples];
        double[] weights = new double[colors.length];
        int k = 0;
        for (int j = 0; j < samples; ++j)
        {
            for (int i = 0; i < samples; ++i)
            {
                // The -0.5 places the sample between pixel centres. x 0, boxWidth 1 and samples 1
                // give px 0, so the whole weight goes to pixel 0.
                double px = x + boxWidth * (i + 0.5) / samples - 0.5;
                double py = y + boxHeight * (j + 0.5) / samples - 0.5;
                int ix = (int)Math.floor(px);
                int iy = (int)Math.floor(py);
                double fx = px - ix;
                double fy = py - iy;
                for (int n = 0; n < 4; ++n)
                {
                    int sx = ix + (n & 1);
                    int sy = iy + (n >> 1);
                    colors[k] = ((sx >= 0) && (sx < width) && (sy >= 0) && (sy < height)) ?
                        pixels[sy * width + sx] : 0xff000000;
                    // The four bilinear weights of one sample add up to 1.
                    weights[k++] = (((n & 1) == 0) ? 1 - fx : fx) * (((n >> 1) == 0) ? 1 - fy : fy);
                }
            }
        }
        return mix(colors, 0, colors.length, weights);
    }

    //
    // Averages every super pixel into its pixel.
    //
    void commitAllSuperPixels()
    {
        for (int b = 0; b < superCount; ++b)
        {
            int i = superPixelOf[b];
            // A block is skipped when its pixel was later made whole by an opaque color or given a
            // newer block.
            if (superSlot[i] == b + 1)
            {
                pixels[i] = mix(superSamples, 16 * b, 16, null);
                superSlot[i] = 0;
            }
        }
        // All blocks are free again, and new super pixels start from block 0.
        superCount = 0;
    }

    //
    // Opens a resource: a file path first, then a name on the class path. Returns null if
    // neither exists.
    //
    InputStream loadResource(String filename)
    {
        File f = new File(filename);
        if (f.isFile())
        {
            try
            {
                return new FileInputStream(f);
            }
            catch (FileNotFoundException e)
            {
                // unreadable file: try the class path
            }
        }
        // Class path names are made absolute, so a relative name is looked up from the root, not
        // from this package.
        return DrawArea.class.getResourceAsStream(filename.startsWith("/") ? filename : "/" + filename);
    }

    //
    // Colors
    //

    private static boolean isDynamic(int c)
    {
        return (c & 0xffff0000) == 0xfffe0000;
    }

    //
    // Resolves a palette index to its color. Other colors, including dynamic colors, which need a
    // position, are returned unchanged.
    //
    public int getARGBColor(int c)
    {
        // Color 0xffff0003 reads palette entry 3. Any other high half, including the 0xfffe
        // dynamic ids, passes through unchanged.
        return ((c & 0xffff0000) == 0xffff0000) ? palette[paletteSlot(c & 0xffff)] : c;
    }

    //
    // The palette entry of index n; data colors repeat past the end of the table.
    //
    private int paletteSlot(int n)
    {
        // With the 20 default entries, index 20 gives entry 8 and index 25 gives entry 8 + 17 % 12
        // = 13. Indexes below 8 never wrap.
        return (n < palette.length) ? n : 8 + (n - 8) % (palette.length - 8);
    }

    //
    // The color c takes at pixel (x, y): palette indexes are resolved and dynamic colors ask their
    // brush.
    //
    public int getARGBColor(int c, int x, int y)
    {
        c = getARGBColor(c);
        ColorBrush b = getBrush(c);
        return (b != null) ? b.getColor(x, y) : c;
    }

    //
    // The brush of a dynamic color registered on this DrawArea, or null.
    //
    ColorBrush getBrush(int c)
    {
        int n = c & 0xffff;
        // A freed slot holds null, so its id comes back unchanged and, with alpha byte 0xff,
        // paints nothing.
        return (isDynamic(c) && (n < brushes.size())) ? (ColorBrush)brushes.get(n) : null;
    }

    //
    // Scales the brightness of a color: 0 gives black, 1 no change, above 1 moves towards white.
    // A dynamic color gives a new dynamic color adjusting the original pixel by pixel.
    //
    public int adjustBrightness(int c, double brightness)
    {
        // This is fixed point in 1/1024: a brightness of 0.5 gives 512.
        int ratio = (int)Math.round(brightness * 1024);
        c = getARGBColor(c);
        if (isDynamic(c))
        {
            int id = dynamicColor(new BrightnessAdjustmentBrush(this, c, ratio));
            if (svgLog != null)
                svgLog.adjustBrightness(id, c, brightness);
            return id;
        }
        return BrightnessAdjustmentBrush.rawColorAdjustBrightness(c, ratio);
    }

    //
    // The color at half brightness (used for shaded sides).
    //
    public int halfColor(int c)
    {
        return adjustBrightness(c, 0.5);
    }

    //
    // True if the color is known to be fully opaque everywhere (dynamic colors are not).
    //
    boolean isOpaque(int c)
    {
        c = getARGBColor(c);
        // Alpha byte 0 means fully opaque here.
        return !isDynamic(c) && ((c >>> 24) == 0);
    }

    //
    // Sets palette entry index (0xffff0000 + n) to color; e.g. index -65529 is the current data
    // color.
    //
    void setColorTable(int color, int index)
    {
        // The color is resolved first, so one palette entry can copy another. An index past the
        // table wraps onto a data color, as in paletteSlot.
        palette[paletteSlot(index & 0xffff)] = getARGBColor(color);
    }

    //
    // Registers a brush and returns the dynamic color that draws with it.
    //
    int dynamicColor(ColorBrush c)
    {
        // Freed ids are given out again, lowest first, before the list grows.
        int n = brushes.indexOf(null);
        if (n < 0)
        {
            n = brushes.size();
            brushes.add(c);
        }
        else
            brushes.set(n, c);
        return 0xfffe0000 + n;
    }

    //
    // Releases a dynamic color; its id may be given to a later brush.
    //
    void freeColor(int c)
    {
        int n = c & 0xffff;
        if (isDynamic(c) && (n < brushes.size()))
            brushes.set(n, null);
    }

    //
    // A dynamic color shading color along a direction (see LightingBrush).
    //
    int lightingColor(int[] diffuseLighting, int[] specularLighting, int color, double angle, double scale,
        int startX, int startY)
    {
        int id = dynamicColor(new LightingBrush(this, diffuseLighting, specularLighting, color, angle, scale,
            startX, startY));
        if (svgLog != null)
            svgLog.lightingColor(id, diffuseLighting, color, angle, scale, startX, startY);
        return id;
    }

    //
    // A dynamic color shading color by the distance from (cx, cy); the ellipse with radii rx, ry
    // gets the last lighting level.
    //
    int radialLightingColor(int[] diffuseLighting, int[] specularLighting, int color, int cx, int cy, int rx,
        int ry)
    {
        int id = dynamicColor(new RadialLightingBrush(this, diffuseLighting, specularLighting, color, cx, cy,
            rx, ry));
        if (svgLog != null)
            svgLog.radialLightingColor(id, diffuseLighting, color, cx, cy, rx, ry);
        return id;
    }

    //
    // A dynamic color changing from startColor at the start point to endColor at the end point.
    //
    int linearGradientColor(int startX, int startY, int endX, int endY, int startColor, int endColor)
    {
        int id = dynamicColor(new GradientBrush(startX, startY, endX, endY, getARGBColor(startColor),
            getARGBColor(endColor), false));
        if (svgLog != null)
            svgLog.linearGradientColor(id, startX, startY, endX, endY, getARGBColor(startColor),
                getARGBColor(endColor));
        return id;
    }

    //
    // Blending
    //

    //
    // Fully transparent colors are stored as 0xff000000 so a pixel never reads as a palette index.
    //
    private static int normalize(int c)
    {
        // This also keeps a stored pixel from reading as a dynamic color (0xfffe....).
        return ((c >>> 24) == 0xff) ? 0xff000000 : c;
    }

    //
    // src drawn over dst (both ARGB with alpha 0xff transparent).
    //
    private static int blend(int dst, int src)
    {
        // Opacities run from 0 to 255, the reverse of the stored alpha byte.
        int sa = 255 - (src >>> 24);
        if (sa == 0)
            return dst;
        int da = 255 - (dst >>> 24);
        if ((sa == 255) || (da == 0))
            return src;

        // Opacity of the result, and the weights (in 1/65025) of the two colors
        int a = sa * 255 + da * (255 - sa);
        int ws = sa * 255;
        int wd = da * (255 - sa);
        int r = (((src >> 16) & 0xff) * ws + ((dst >> 16) & 0xff) * wd + a / 2) / a;
        int g = (((src >> 8) & 0xff) * ws + ((dst >> 8) & 0xff) * wd + a / 2) / a;
        int b = ((src & 0xff) * ws + (dst & 0xff) * wd + a / 2) / a;
        // Take a half opaque src (sa 128) over an opaque dst (da 255). Then a = 128 * 255 + 255 *
        // 127 = 65025, which gives alpha byte 255 - 255 = 0, opaque. The + 127 rounds a / 255.
        return ((255 - (a + 127) / 255) << 24) | (r << 16) | (g << 8) | b;
    }

    //
    // Weighted average of colors (equal weights if weights is null), with colors weighted by their
    // opacity so transparent colors do not darken the result.
    //
    private static int mix(int[] colors, int offset, int count, double[] weights)
    {
        double total = 0;
        double opacity = 0;
        double r = 0;
        double g = 0;
        double b = 0;
        for (int i = 0; i < count; ++i)
        {
            int c = colors[offset + i];
            double w = (weights == null) ? 1 : weights[i];
            double o = (255 - (c >>> 24)) * w;
            total += w;
            opacity += o;
            r += ((c >> 16) & 0xff) * o;
            g += ((c >> 8) & 0xff) * o;
            b += (c & 0xff) * o;
        }
        // If no color has any opacity, the result is fully transparent, and the divisions below
        // never divide by zero.
        if (opacity <= 0)
            return 0xff000000;
        // The opacity is the mean over all weights, while the color is averaged over opacity only.
        // Equal parts of opaque red and transparent give red at about half opacity, not dark red.
        int a = 255 - (int)Math.round(opacity / total);
        return (a << 24) | ((int)Math.round(r / opacity) << 16) | ((int)Math.round(g / opacity) << 8) |
            (int)Math.round(b / opacity);
    }

    //
    // Blends an ARGB color onto the whole of pixel i (all samples of a super pixel).
    //
    private void blendPixel(int i, int c)
    {
        int s = superSlot[i];
        if (s == 0)
            pixels[i] = normalize(blend(pixels[i], c));
        else if ((c >>> 24) == 0)
        {
            // opaque: replaces every sample
            superSlot[i] = 0;
            // The old block stays in superPixelOf; commitAllSuperPixels skips it because superSlot
            // no longer points at it.
            pixels[i] = c;
        }
        else
        {
            int o = 16 * (s - 1);
            for (int k = 0; k < 16; ++k)
                superSamples[o + k] = normalize(blend(superSamples[o + k], c));
        }
    }

    //
    // The offset of the 16 samples of pixel i, making it a super pixel if it is not one.
    //
    private int superPixel(int i)
    {
        if (superSlot[i] == 0)
        {
            if (superCount == superPixelOf.length)
            {
                // The arrays double: 64 blocks become 128, at 16 samples each (superCount * 32 =
                // 16 * 2 * superCount).
                superPixelOf = Arrays.copyOf(superPixelOf, superCount * 2);
                superSamples = Arrays.copyOf(superSamples, superCount * 32);
            }
            superPixelOf[superCount] = i;
            // The new samples start as the pixel's current color, so any part not yet covered
            // keeps what lay beneath.
            Arrays.fill(superSamples, 16 * superCount, 16 * superCount + 16, pixels[i]);
            // superSlot stores the block + 1 so that 0 can mean "not a super pixel".
            superSlot[i] = ++superCount;
        }
        return 16 * (superSlot[i] - 1);
    }

    //
    // Polygon filling
    //

    //
    // Fills the polygon (xs[i], ys[i]), i < n, with the non-zero winding rule. The coordinates are
    // continuous: pixel (x, y) covers [x, x + 1) x [y, y + 1).
    //
    private void fill(double[] xs, double[] ys, int n, int color)
    {
        int c = getARGBColor(color);
        boolean dynamic = isDynamic(c);
        // Fewer than 3 points enclose nothing, and a fully transparent plain color would change no
        // pixel. A dynamic color may be opaque somewhere, so it is always drawn.
        if ((n < 3) || (!dynamic && ((c >>> 24) == 0xff)))
            return;

        double minX = xs[0];
        double maxX = xs[0];
        double minY = ys[0];
        double maxY = ys[0];
        for (int i = 1; i < n; ++i)
        {
            minX = Math.min(minX, xs[i]);
            maxX = Math.max(maxX, xs[i]);
            minY = Math.min(minY, ys[i]);
            maxY = Math.max(maxY, ys[i]);
        }
        int left = Math.max(clipLeft, (int)Math.floor(minX));
        // The floor of the largest coordinate is the last pixel the shape can reach. A right edge
        // at 10.0 gives pixel 10, whose samples then lie outside and stay unset.
        int right = Math.min(clipRight, (int)Math.floor(maxX));
        int top = Math.max(clipTop, (int)Math.floor(minY));
        int bottom = Math.min(clipBottom, (int)Math.floor(maxY));
        if ((left > right) || (top > bottom))
            return;

        // The buffers only grow, so repeated fills reuse them.
        if (rowMask.length < right - left + 1)
            rowMask = new int[right - left + 1];
        if (crossX.length < n)
        {
            crossX = new double[n];
            crossDir = new int[n];
        }

        for (int y = top; y <= bottom; ++y)
        {
            Arrays.fill(rowMask, 0, right - left + 1, 0);
            // The 4 sample rows sit at y + 0.125, 0.375, 0.625 and 0.875.
            for (int s = 0; s < 4; ++s)
                markRow(xs, ys, n, y + (s + 0.5) / 4, s, left, right);

            for (int x = left; x <= right; ++x)
            {
                int m = rowMask[x - left];
                int i = y * width + x;
                // Inside a path, samples that earlier segments of the same path already painted
                // are taken out of the mask. A translucent path is therefore painted once where
                // its segments and bevels overlap.
                if (inPath && (m != 0))
                {
                    Integer painted = (Integer)pathPainted.get(i);
                    if (painted != null)
                        m &= ~painted;
                    pathPainted.put(i, (painted == null) ? m : (m | painted));
                }
                if (m == 0)
                    continue;
                int pc = dynamic ? getARGBColor(c, x, y) : c;
                // Full coverage blends the whole pixel; an existing super pixel gets the color in
                // each of its samples.
                if (m == 0xffff)
                    blendPixel(i, pc);
                else
                {
                    // Partial coverage turns the pixel into a super pixel and blends only the
                    // covered samples.
                    int o = superPixel(i);
                    for (int k = 0; k < 16; ++k)
                        if ((m & (1 << k)) != 0)
                            superSamples[o + k] = normalize(blend(superSamples[o + k], pc));
                }
            }
        }
    }

    //
    // Marks in rowMask the samples of sample row s (at height sy) inside the polygon. Sample
    // column j is at x = (j + 0.5) / 4, and its bit in a pixel's mask is 4 * s + j % 4.
    //
    private void markRow(double[] xs, double[] ys, int n, double sy, int s, int left, int right)
    {
        // Crossings of the polygon edges with the sample row, sorted by x
        int count = 0;
        for (int i = 0; i < n; ++i)
        {
            double x0 = xs[i];
            double y0 = ys[i];
            double x1 = xs[(i + 1) % n];
            double y1 = ys[(i + 1) % n];
            // Horizontal edges never cross a row. The half-open test [min, max) counts a row
            // through a shared vertex once, not twice.
            if ((y0 == y1) || (sy < Math.min(y0, y1)) || (sy >= Math.max(y0, y1)))
                continue;
            double x = x0 + (sy - y0) * (x1 - x0) / (y1 - y0);
            // An edge with y growing counts +1, and one with y shrinking counts -1.
            int d = (y1 > y0) ? 1 : -1;
            int k = count++;
            // Crossings are kept sorted by x with an insertion sort.
            for (; (k > 0) && (crossX[k - 1] > x); --k)
            {
                crossX[k] = crossX[k - 1];
                crossDir[k] = crossDir[k - 1];
            }
            crossX[k] = x;
            crossDir[k] = d;
        }

        // Spans where the winding number is not zero
        int winding = 0;
        double start = 0;
        for (int k = 0; k < count; ++k)
        {
            if (winding == 0)
                start = crossX[k];
            winding += crossDir[k];
            if (winding != 0)
                continue;

            // Sample column j is inside when start <= (j + 0.5) / 4 < end. A span from 1.0 to 2.0
            // gives j0 = ceil(3.5) = 4 and j1 = ceil(7.5) - 1 = 7, the 4 samples of pixel 1. The
            // columns are kept within left..right.
            int j0 = Math.max(4 * left, (int)Math.ceil(start * 4 - 0.5));
            int j1 = Math.min(4 * right + 3, (int)Math.ceil(crossX[k] * 4 - 0.5) - 1);
            for (int j = j0; j <= j1; ++j)
                rowMask[(j >> 2) - left] |= 1 << (4 * s + (j & 3));
        }
    }

    //
    // Fills a polygon given in pixel coordinates (vertices on pixel centres).
    //
    private void fillPixels(double[] xs, double[] ys, int n, int color)
    {
        double[] cx = new double[n];
        double[] cy = new double[n];
        for (int i = 0; i < n; ++i)
        {
            // A vertex on pixel (x, y) moves to that pixel's centre, (x + 0.5, y + 0.5) in
            // continuous coordinates.
            cx[i] = xs[i] + 0.5;
            cy[i] = ys[i] + 0.5;
        }
        area(cx, cy, n, color);
    }

    //
    // Fills a polygon (continuous coordinates) as a shape of its own, which the SVG log records.
    //
    private void area(double[] xs, double[] ys, int n, int color)
    {
        fill(xs, ys, n, color);
        if (svgLog != null)
            svgLog.fill(xs, ys, n, color);
    }

    //
    // Lines
    //

    //
    // Draws a line with square ends (a line of length 0 is a lineWidth square dot).
    //
    public void line(double x1, double y1, double x2, double y2, int color, int lineWidth)
    {
        // Widths below 1 draw nothing, in the raster or in the SVG log.
        if (lineWidth >= 1)
        {
            segment(x1, y1, x2, y2, color, lineWidth, true, true);
            if (svgLog != null)
                svgLog.line(x1, y1, x2, y2, color, lineWidth);
        }
    }

    //
    // Starts a new path of lineTo segments.
    //
    void initLineTo()
    {
        // Clearing pathPainted lets a new path blend over earlier ones.
        pathJoined = false;
        pathPainted.clear();
    }

    //
    // Starts a path as if the segment (x1, y1) - (x2, y2) had just been drawn, so a lineTo
    // starting at (x2, y2) joins it (used to close a path).
    //
    void initLineTo(double x1, double y1, double x2, double y2, int lineWidth)
    {
        double len = Math.hypot(x2 - x1, y2 - y1);
        // A zero-length closing segment has no direction, so the first lineTo then gets a square
        // start.
        pathJoined = len > 0;
        pathPainted.clear();
        pathX = x2;
        pathY = y2;
        pathDx = (x2 - x1) / len;
        pathDy = (y2 - y1) / len;
    }

    //
    // Draws a segment of a path. A segment starting where the previous one ended is joined to
    // it with a bevel; otherwise it gets a square start.
    //
    void lineTo(double x1, double y1, double x2, double y2, int color, int lineWidth)
    {
        double len = Math.hypot(x2 - x1, y2 - y1);
        if (len == 0)
            return;
        double dx = (x2 - x1) / len;
        double dy = (y2 - y1) / len;
        // Joining needs the start to match the previous end exactly.
        boolean joined = pathJoined && (x1 == pathX) && (y1 == pathY);
        // A path broken here forgets what it painted, so the new piece may blend over earlier
        // ones.
        if (!joined)
            pathPainted.clear();

        if (lineWidth >= 1)
        {
            inPath = true;
            // A joined segment gets no start cap because the bevel fills that gap. No segment gets
            // an end cap, so the next joined segment meets a flat end.
            segment(x1, y1, x2, y2, color, lineWidth, !joined, false);
            if (svgLog != null)
                svgLog.lineTo(x1, y1, x2, y2, color, lineWidth, joined);

            // The bevel fills the wedge on the outer side of the turn.
            double cross = pathDx * dy - pathDy * dx;
            if (joined && (cross != 0))
            {
                // The sign of the cross product gives the direction of the turn, and h puts the
                // triangle on the outer side. The triangle links the joint with the matching
                // corners of the old and new segment.
                double h = ((cross > 0) ? -lineWidth : lineWidth) / 2.0;
                double o = lineOffset(lineWidth);
                fill(new double[] {x1 + o, x1 + o - pathDy * h, x1 + o - dy * h},
                    new double[] {y1 + o, y1 + o + pathDx * h, y1 + o + dx * h}, 3, color);
            }
            inPath = false;
        }

        pathJoined = true;
        pathX = x2;
        pathY = y2;
        pathDx = dx;
        pathDy = dy;
    }

    //
    // Lines of odd width are centred on pixel centres and lines of even width on pixel borders,
    // so horizontal and vertical lines cover whole pixels.
    //
    static double lineOffset(int lineWidth)
    {
        // Width 1 at x covers [x, x + 1), one whole pixel; width 2 covers [x - 1, x + 1), two
        // whole pixels.
        return ((lineWidth & 1) == 1) ? 0.5 : 0;
    }

    //
    // The dash and gap lengths (pixels) of a dash pattern code: one per byte from the lowest, up
    // to the first zero byte. An odd count is taken twice, so dashes and gaps alternate.
    //
    static int[] dashLengths(int patternCode)
    {
        int n = 0;
        while ((n < 4) && (((patternCode >>> (8 * n)) & 0xff) != 0))
            ++n;
        // 0x0503 gives {3, 5}, 0x04 gives {4, 4} and 0 gives an empty array. Bytes after the first
        // zero byte are ignored.
        int[] ret = new int[((n & 1) == 1) ? 2 * n : n];
        for (int i = 0; i < ret.length; ++i)
            ret[i] = (patternCode >>> (8 * (i % n))) & 0xff;
        return ret;
    }

    //
    // Fills the band of a line segment, optionally extended by half the width at either end.
    //
    private void segment(double x1, double y1, double x2, double y2, int color, int lineWidth, boolean startCap,
        boolean endCap)
    {
        double len = Math.hypot(x2 - x1, y2 - y1);
        // A zero-length segment uses the direction (1, 0), so the dot is an upright square
        // lineWidth wide.
        double dx = (len == 0) ? 1 : (x2 - x1) / len;
        double dy = (len == 0) ? 0 : (y2 - y1) / len;
        double h = lineWidth / 2.0;
        double o = lineOffset(lineWidth);
        double sx = x1 + o - (startCap ? dx * h : 0);
        double sy = y1 + o - (startCap ? dy * h : 0);
        double ex = x2 + o + (endCap ? dx * h : 0);
        double ey = y2 + o + (endCap ? dy * h : 0);
        // (nx, ny) is the normal scaled to half the width; the quad is the segment moved by it to
        // each side.
        double nx = -dy * h;
        double ny = dx * h;
        fill(new double[] {sx + nx, ex + nx, ex - nx, sx - nx}, new double[] {sy + ny, ey + ny, ey - ny, sy - ny},
            4, color);
    }

    //
    // Draws the outline through the n points as a joined path.
    //
    private void stroke(double[] xs, double[] ys, int n, boolean closed, int color, int lineWidth)
    {
        // A closed outline starts as if the closing segment were already drawn, so the first
        // segment joins it with a bevel too.
        if (closed)
            initLineTo(xs[n - 1], ys[n - 1], xs[0], ys[0], lineWidth);
        else
            initLineTo();
        for (int i = 1; i < n; ++i)
            lineTo(xs[i - 1], ys[i - 1], xs[i], ys[i], color, lineWidth);
        if (closed)
            lineTo(xs[n - 1], ys[n - 1], xs[0], ys[0], color, lineWidth);
    }

    //
    // Shapes
    //

    //
    // Fills the polygon and draws its 1 pixel edge.
    //
    public void polygon(int[] x, int[] y, int edgeColor, int fillColor)
    {
        double[] xs = new double[x.length];
        double[] ys = new double[x.length];
        for (int i = 0; i < x.length; ++i)
        {
            xs[i] = x[i];
            ys[i] = y[i];
        }
        polygon(xs, ys, xs.length, edgeColor, fillColor);
    }

    private void polygon(double[] xs, double[] ys, int n, int edgeColor, int fillColor)
    {
        // The fill goes first so that the edge is drawn over it.
        fillPixels(xs, ys, n, fillColor);
        stroke(xs, ys, n, true, edgeColor, 1);
    }

    //
    // The rectangle covering pixels x1..x2, y1..y2 (either order), with a 1 pixel edge inside it
    // and a raised (> 0) or sunken (< 0) border of raisedEffect pixels.
    //
    public void rect(int x1, int y1, int x2, int y2, int edgeColor, int fillColor, int raisedEffect)
    {
        roundedRect(x1, y1, x2, y2, 0, 0, 0, 0, edgeColor, fillColor, raisedEffect);
    }

    //
    // A rectangle like rect with rounded corners of radius r1 (top left), r2 (top right), r3
    // (bottom right) and r4 (bottom left).
    //
    void roundedRect(int x1, int y1, int x2, int y2, int r1, int r2, int r3, int r4, int edgeColor, int fillColor,
        int raisedEffect)
    {
        double left = Math.min(x1, x2);
        double top = Math.min(y1, y2);
        // The + 1 turns inclusive pixel numbers into the continuous edge after the last pixel. x1
        // 2 and x2 5 give 2.0 to 6.0, 4 pixels wide.
        double right = Math.max(x1, x2) + 1;
        double bottom = Math.max(y1, y2) + 1;
        // Radii are capped at half the shorter side so that opposite corners never overlap.
        double maxR = Math.min(right - left, bottom - top) / 2;
        double[] radii = {Math.min(r1, maxR), Math.min(r2, maxR), Math.min(r3, maxR), Math.min(r4, maxR)};

        double[][] outer = roundedOutline(left, top, right, bottom, radii, 0);
        int n = outer[0].length;
        // The fill covers the whole outline, and the raised border and the edge blend over it.
        area(outer[0], outer[1], n, fillColor);

        if (raisedEffect != 0)
        {
            // Border quads facing up or left are lit, those facing down or right shaded.
            double[][] inner = roundedOutline(left, top, right, bottom, radii, Math.min(Math.abs(raisedEffect), maxR));
            // outer[i], outer[k], inner[k] and inner[i] bound one quad. This pairing needs both
            // outlines to have the same number of points.
            for (int i = 0; i < n; ++i)
            {
                int k = (i + 1) % n;
                // The normal half way along the quad; the last quad closes the outline at the
                // angle where it started.
                double a = (k == 0) ? outer[2][i] : (outer[2][i] + outer[2][k]) / 2;
                // cos + sin < 0 for normals between 135 and 315 degrees, which face up or left.
                // The top edge (normal -90 degrees) gives -1, so it is lit when raised and dark
                // when sunken.
                boolean lit = (Math.cos(a) + Math.sin(a) < 0) == (raisedEffect > 0);
                area(new double[] {outer[0][i], outer[0][k], inner[0][k], inner[0][i]},
                    new double[] {outer[1][i], outer[1][k], inner[1][k], inner[1][i]}, 4,
                    lit ? lightOverlay : darkOverlay);
            }
        }

        // The edge is the 1 pixel band inside the outline.
        double[][] inner = roundedOutline(left, top, right, bottom, radii, Math.min(1, maxR));
        // Closing both outlines and reversing the inner one makes a ring, so only the 1 pixel
        // border is painted over the fill.
        double[] xs = band(outer[0], inner[0], true);
        area(xs, band(outer[1], inner[1], true), xs.length, edgeColor);
    }

    //
    // The outline of a rounded rectangle inset by the given distance, clockwise from the top left
    // corner: {x[], y[], outward normal angle[]} (angles in radians, 0 = right, PI/2 = down).
    // Corners of the same radii always give the same number of points, whatever the inset.
    //
    private static double[][] roundedOutline(double left, double top, double right, double bottom, double[] radii,
        double inset)
    {
        // Corner order: top left, top right, bottom right, bottom left
        int[] sideX = {-1, 1, 1, -1};
        int[] sideY = {-1, -1, 1, 1};
        int total = 0;
        int[] steps = new int[4];
        for (int c = 0; c < 4; ++c)
        {
            // There is about one step per 2 pixels of radius, with at least 2 steps; radius 10
            // gives 5 steps and 6 points. A square corner gets 1 step, which is two points at the
            // same place. steps depends only on the radius, not on the inset, which keeps outlines
            // of different insets in step.
            steps[c] = (radii[c] <= 0) ? 1 : Math.max(2, (int)Math.ceil(radii[c] / 2));
            total += steps[c] + 1;
        }

        double[][] ret = new double[3][total];
        int p = 0;
        for (int c = 0; c < 4; ++c)
        {
            // An inset past the radius leaves a square corner with all its points at one place.
            double r = Math.max(radii[c] - inset, 0);
            double cx = (sideX[c] < 0) ? left + inset + r : right - inset - r;
            double cy = (sideY[c] < 0) ? top + inset + r : bottom - inset - r;
            // The top left corner turns from 180 degrees (pointing left) to 270 (up), and each
            // later corner starts 90 degrees further on, so the points run clockwise on screen.
            double start = Math.PI * (1 + c * 0.5);
            for (int i = 0; i <= steps[c]; ++i)
            {
                double a = start + Math.PI / 2 * i / steps[c];
                ret[0][p] = cx + r * Math.cos(a);
                ret[1][p] = cy + r * Math.sin(a);
                ret[2][p++] = a;
            }
        }
        return ret;
    }

    //
    // The points of path a followed by path b reversed: the band between two paths. For closed
    // outlines (closed is true) each path is first closed by repeating its first point, so an
    // outer and an inner outline give a ring under the non-zero winding rule.
    //
    private static double[] band(double[] a, double[] b, boolean closed)
    {
        int na = a.length + (closed ? 1 : 0);
        int nb = b.length + (closed ? 1 : 0);
        double[] ret = new double[na + nb];
        for (int i = 0; i < na; ++i)
            ret[i] = a[i % a.length];
        // For closed paths, b runs from b[0] back through b[length - 1] to b[0]. An open b runs
        // from its last point to its first.
        for (int i = 0; i < nb; ++i)
            ret[na + i] = b[(nb - 1 - i) % b.length];
        return ret;
    }

    //
    // Points of the elliptical arc from startAngle to endAngle (degrees, clockwise from 12
    // o'clock, endAngle >= startAngle), {x[], y[]} in pixel coordinates.
    //
    private static double[][] arc(double cx, double cy, double rx, double ry, double startAngle, double endAngle)
    {
        // There is about one step per 2 pixels of arc, taken as the span's share of pi * (rx + ry)
        // / 2. A full circle of radius 10 gives 32 steps and 33 points, the last equal to the
        // first.
        int steps = Math.max(2, (int)Math.ceil((endAngle - startAngle) / 360 * Math.PI * (rx + ry) / 2));
        double[][] ret = new double[2][steps + 1];
        for (int i = 0; i <= steps; ++i)
        {
            double a = Math.toRadians(startAngle + (endAngle - startAngle) * i / steps);
            // 0 degrees is at the top and 90 at the right. x uses sin and y uses -cos because y
            // grows downward.
            ret[0][i] = cx + rx * Math.sin(a);
            ret[1][i] = cy - ry * Math.cos(a);
        }
        return ret;
    }

    //
    // endAngle moved by whole turns to lie within one turn after startAngle.
    //
    private static double sweepEnd(double startAngle, double endAngle)
    {
        // Start 350 and end 10 give 370. The cap keeps the sweep to at most one full turn, and
        // equal angles give a sweep of 0.
        while (endAngle < startAngle)
            endAngle += 360;
        return Math.min(endAngle, startAngle + 360);
    }

    //
    // The side of a 3D line: the quadrilateral between the segment (x1, y1) - (x2, y2) and the
    // same segment moved by xDepth to the right and yDepth up.
    //
    void surface(double x1, double y1, double x2, double y2, int xDepth, int yDepth, int edgeColor, int fillColor)
    {
        // y - yDepth is used because y grows downward. xDepth 5 and yDepth 5 put the back edge 5
        // pixels right and 5 pixels up.
        polygon(new double[] {x1, x2, x2 + xDepth, x1 + xDepth}, new double[] {y1, y2, y2 - yDepth, y1 - yDepth}, 4,
            edgeColor, fillColor);
    }

    //
    // The wall of an elliptical cylinder between the arc from startAngle to endAngle (degrees,
    // clockwise from 12 o'clock) and the same arc moved by (xDepth, yDepth).
    //
    void cylinder(int cx, int cy, int rx, int ry, double startAngle, double endAngle, int xDepth, int yDepth,
        int edgeColor, int fillColor)
    {
        double[][] a = arc(cx, cy, rx, ry, startAngle, sweepEnd(startAngle, endAngle));
        double[][] b = arc(cx + xDepth, cy + yDepth, rx, ry, startAngle, sweepEnd(startAngle, endAngle));
        // One arc runs forward and the other backward, together forming the closed outline of the
        // wall.
        double[] xs = band(a[0], b[0], false);
        double[] ys = band(a[1], b[1], false);
        polygon(xs, ys, xs.length, edgeColor, fillColor);
    }

    //
    // A filled elliptical ring with outer radii rx, ry and inner radii rx2, ry2 (no hole if both
    // are 0 or if fillHole is set), and edges of edgeWidth on both rims.
    //
    void ringEx(int cx, int cy, int rx, int ry, int rx2, int ry2, int outerEdgeColor, int innerEdgeColor,
        int edgeWidth, int fillColor, boolean fillHole)
    {
        double[][] outer = arc(cx, cy, rx, ry, 0, 360);
        boolean hasHole = (rx2 > 0) || (ry2 > 0);
        // This arc is computed even without a hole; with radii 0 all its points lie at the centre.
        double[][] inner = arc(cx, cy, rx2, ry2, 0, 360);
        if (hasHole && !fillHole)
        {
            // A full 360 degree arc already ends on its first point, so the band needs no extra
            // closing.
            double[] xs = band(outer[0], inner[0], false);
            fillPixels(xs, band(outer[1], inner[1], false), xs.length, fillColor);
        }
        else
            fillPixels(outer[0], outer[1], outer[0].length, fillColor);

        if (edgeWidth >= 1)
        {
            // The last arc point repeats the first, so it is left out of the closed outlines.
            stroke(outer[0], outer[1], outer[0].length - 1, true, outerEdgeColor, edgeWidth);
            if (hasHole)
                stroke(inner[0], inner[1], inner[0].length - 1, true, innerEdgeColor, edgeWidth);
        }
    }

    //
    // A sector of an elliptical ring from startAngle to endAngle (degrees, clockwise from 12
    // o'clock), with separate colors for its four edges.
    //
    void ringSectorEx(int cx, int cy, int rx, int ry, int rx2, int ry2, double startAngle, double endAngle,
        int startEdgeColor, int endEdgeColor, int outerEdgeColor, int innerEdgeColor, int edgeWidth, int fillColor)
    {
        endAngle = sweepEnd(startAngle, endAngle);
        double[][] outer = arc(cx, cy, rx, ry, startAngle, endAngle);
        // Inner radii of 0 collapse the inner arc to the centre, which gives a pie slice.
        double[][] inner = arc(cx, cy, rx2, ry2, startAngle, endAngle);
        double[] xs = band(outer[0], inner[0], false);
        fillPixels(xs, band(outer[1], inner[1], false), xs.length, fillColor);

        if (edgeWidth >= 1)
        {
            int last = outer[0].length - 1;
            int innerLast = inner[0].length - 1;
            // The start and end edges are straight lines from the inner to the outer arc, with
            // caps at both ends.
            line(inner[0][0], inner[1][0], outer[0][0], outer[1][0], startEdgeColor, edgeWidth);
            line(inner[0][innerLast], inner[1][innerLast], outer[0][last], outer[1][last], endEdgeColor, edgeWidth);
            // The arcs are open paths, and the radial lines close the outline.
            stroke(outer[0], outer[1], outer[0].length, false, outerEdgeColor, edgeWidth);
            if ((rx2 > 0) || (ry2 > 0))
                stroke(inner[0], inner[1], inner[0].length, false, innerEdgeColor, edgeWidth);
        }
    }

    //
    // Text
    //

    TTFText textEx(String text, String font, int fontIndex, double fontHeight, double fontWidth, double angle,
        boolean vertical, int maxWidth, int maxLines)
    {
        return new TTFText(this, text, font, fontIndex, fontHeight, fontWidth, angle, vertical, maxWidth, maxLines);
    }

    //
    // Merging
    //

    //
    // Draws a bitmap of colors, rows of the given width, with its top left corner at (x, y).
    //
    void merge(int[] colors, int width, int x, int y)
    {
        // This goes through pixel, so the clip applies and each entry covers a whole pixel. Rows
        // are taken from i / width.
        for (int i = 0; i < colors.length; ++i)
            pixel(x + i % width, y + i / width, colors[i]);
    }

    //
    // Draws another DrawArea with its alignment anchor at (x, y), made more transparent by
    // transparency (0 = as it is, 255 = invisible).
    //
    public void merge(DrawArea d, int x, int y, int alignment, int transparency)
    {
        d.commitAllSuperPixels();
        int left = x - alignX(d.width, alignment);
        int top = y - alignY(d.height, alignment);
        // The loop bounds keep j and i inside both the source and the clip rectangle, so neither
        // array is indexed out of range.
        for (int j = Math.max(0, clipTop - top); j < Math.min(d.height, clipBottom - top + 1); ++j)
        {
            for (int i = Math.max(0, clipLeft - left); i < Math.min(d.width, clipRight - left + 1); ++i)
            {
                int c = d.pixels[j * d.width + i];
                // With transparency 128, an opaque pixel gives 255 * 127 / 255 = 127, about half
                // opaque.
                int opacity = (255 - (c >>> 24)) * (255 - transparency) / 255;
                blendPixel((top + j) * width + left + i, ((255 - opacity) << 24) | (c & 0xffffff));
            }
        }
        if (svgLog != null)
            svgLog.merge(d, left, top, transparency);
    }

    //
    // Shapes for "<*img=@@id*>"
    //

    int registerShape(Shape s)
    {
        // Ids are list indexes and are never reused.
        shapes.add(s);
        return shapes.size() - 1;
    }

    Shape getShape(int id)
    {
        return ((id >= 0) && (id < shapes.size())) ? (Shape)shapes.get(id) : null;
    }

    //
    // PNG output
    //

    //
    // Encodes width x height pixels (alpha 0xff transparent) as a PNG file.
    //
    static byte[] encodePNG(int[] pixels, int width, int height)
    {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] argb = new int[width * height];
        // java.awt alpha runs the other way: 0xff is opaque
        for (int i = 0; i < argb.length; ++i)
            argb[i] = pixels[i] ^ 0xff000000;
        img.setRGB(0, 0, width, height, argb, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            // IOException is not declared here, so it is rethrown unchecked.
            ImageIO.write(img, "png", out);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    //
    // This DrawArea as a PNG file.
    //
    byte[] outPNG()
    {
        // Pending super pixels are averaged in before encoding.
        commitAllSuperPixels();
        return encodePNG(pixels, width, height);
    }
}
