/*
 * Unit tests that draw on small DrawArea canvases and read pixels back to check shape coverage
 * under a clip, blending of translucent colors, palette and gradient color lookup, pie sector
 * surfaces, rounded rectangles, merging of other areas, and PNG output. Areas come from area(),
 * and pixels are read through at(), which commits pending super-pixels before each read.
 * brightness() sums the channels so shading can be compared without exact colors.
 */
package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;
import org.junit.Test;

public class DrawAreaTest
{
    private static DrawArea area(int w, int h, int bg)
    {
        DrawArea d = new DrawArea();
        d.setSize(w, h, bg);
        return d;
    }

    /**
     * Commits first so the read sees the finished value; the index is row-major, y * width + x.
     */
    private static int at(DrawArea d, int x, int y)
    {
        d.commitAllSuperPixels();
        return d.pixels[y * d.width + x];
    }

    /**
     * Ranges from 0 for black to 765 for white; the alpha byte is masked out.
     */
    private static int brightness(int c)
    {
        return ((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff);
    }

    @Test
    public void shapesCoverTheirPixelsInsideTheClip()
    {
        DrawArea d = area(40, 40, 0xffffff);
        // Triangle (5,5), (30,5), (5,30): (10,10) lies inside and gets the red fill, (25,25) lies
        // past the edge x + y = 35 and stays white, and (5,17) sits on the black outline.
        d.polygon(new int[] {5, 30, 5}, new int[] {5, 5, 30}, 0x000000, 0xff0000);
        assertEquals(0xff0000, at(d, 10, 10));
        assertEquals(0xffffff, at(d, 25, 25));
        assertEquals(0x000000, at(d, 5, 17));

        // A line of width 3 covers its own row and one on each side.
        d.line(0, 35, 39, 35, 0x0000ff, 3);
        assertEquals(0xffffff, at(d, 20, 33));
        assertEquals(0x0000ff, at(d, 20, 34));
        assertEquals(0x0000ff, at(d, 20, 36));
        assertEquals(0xffffff, at(d, 20, 37));

        // Only pixels 2 to 5 take the green rect; (1,1) keeps the background, and (6,6) keeps the
        // red from the triangle since 6 + 6 is under 35.
        d.setClipRect(2, 2, 5, 5);
        d.rect(0, 0, 9, 9, -16777216, 0x00ff00, 0);
        assertEquals(0x00ff00, at(d, 2, 2));
        assertEquals(0x00ff00, at(d, 5, 5));
        assertEquals(0xffffff, at(d, 1, 1));
        assertEquals(0xff0000, at(d, 6, 6));

        // Two triangles sharing a diagonal leave no trace of the background along it.
        DrawArea s = area(40, 40, 0xffffff);
        // The two triangles split the square 10..30 along its diagonal, which the loop checks
        // pixel by pixel from 11 to 29.
        s.polygon(new int[] {10, 30, 30}, new int[] {10, 10, 30}, -16777216, 0x336699);
        s.polygon(new int[] {10, 30, 10}, new int[] {10, 30, 30}, -16777216, 0x336699);
        for (int i = 11; i < 30; ++i)
            assertEquals(0x336699, at(s, i, i));
        // Vertices lie on pixel centres, so the outer column is half covered.
        assertEquals((0x33 + 0xff) / 2, (at(s, 10, 20) >> 16) & 0xff, 2);
    }

    @Test
    public void translucentPathsBlendOncePerPixel()
    {
        DrawArea d = area(40, 40, 0xffffff);
        // Half-transparent red on white: red stays 0xff and green falls to about 0x7f, halfway
        // between 0 and 0xff.
        d.pixel(0, 0, 0x80ff0000);
        int c = at(d, 0, 0);
        assertEquals(0xff, (c >> 16) & 0xff);
        assertEquals(0x7f, (c >> 8) & 0xff, 1);

        // On this background the pixel keeps the exact value written instead of a blend.
        DrawArea t = area(2, 2, 0xff000000);
        t.pixel(0, 0, 0x80ff0000);
        assertEquals(0x80ff0000, at(t, 0, 0));

        // A sharp V of a half transparent path is nowhere darker than one coat.
        d.initLineTo();
        d.lineTo(5, 5, 20, 35, 0x80000000, 5);
        d.lineTo(20, 35, 35, 5, 0x80000000, 5);
        int darkest = 0xff * 3;
        for (int y = 0; y < 40; ++y)
            for (int x = 0; x < 40; ++x)
                darkest = Math.min(darkest, brightness(at(d, x, y)));
        assertEquals(0x7f * 3, darkest, 3);
    }

    @Test
    public void paletteAndDynamicColorsResolve()
    {
        DrawArea d = area(10, 10, 0xffffff);
        // The slot -65529 first holds a plain color, then the value -65527, after which both
        // resolve alike while the neighbouring slot -65528 differs.
        d.setColorTable(0x123456, -65529);
        assertEquals(0x123456, d.getARGBColor(-65529));
        d.setColorTable(-65527, -65529);
        assertEquals(d.getARGBColor(-65527), d.getARGBColor(-65529));
        assertNotEquals(d.getARGBColor(-65528), d.getARGBColor(-65527));

        // Red at x 0 to blue at x 100; at x 50 both red and blue stay above 0x60.
        int g = d.linearGradientColor(0, 0, 100, 0, 0xff0000, 0x0000ff);
        assertEquals(0xff0000, d.getARGBColor(g, 0, 5));
        assertEquals(0x0000ff, d.getARGBColor(g, 100, 5));
        int mid = d.getARGBColor(g, 50, 5);
        assertTrue(((mid >> 16) & 0xff) > 0x60 && (mid & 0xff) > 0x60);

        // A palette slot holding a dynamic color resolves per pixel, and so does its adjustment.
        d.setColorTable(g, -65529);
        assertEquals(0x0000ff, d.getARGBColor(-65529, 100, 0));
        // At half brightness the slot gives 0x7f0000 at x 0; halving that at x 100 takes blue 0xff
        // to 0x7f and then to 0x3f.
        int half = d.adjustBrightness(-65529, 0.5);
        assertEquals(0x7f0000, d.getARGBColor(half, 0, 0));
        assertEquals(0x00003f, d.getARGBColor(d.halfColor(half), 100, 0));
        assertEquals(0x404040, d.halfColor(0x808080));
        assertFalse(d.isOpaque(-65529));
        assertFalse(d.isOpaque(0x80ff0000));
        assertTrue(d.isOpaque(0xff0000));

        // Filled with the gradient, the rect's red channel drops from x 0 to x 9.
        d.rect(0, 0, 9, 9, -16777216, g, 0);
        assertTrue(((at(d, 0, 5) >> 16) & 0xff) > ((at(d, 9, 5) >> 16) & 0xff));
    }

    @Test
    public void pieSurfacesFollowTheSectorConventions()
    {
        // Angles run clockwise from 12 o'clock: 0 to PI/2 is the top right quarter.
        DrawArea d = area(200, 200, 0xffffff);
        // Centre (100,100), radii 60 and 40, angles 0 to PI/2: (130,85) is filled, while (70,85)
        // top left and (130,115) bottom right stay white.
        new TopSectorSurface(100, 100, 60, 40, 0, 0, 0, Math.PI / 2, 0x3366cc, -65529, 0, 0, 0, 0).paint(d);
        assertEquals(0x3366cc, at(d, 130, 85));
        assertEquals(0xffffff, at(d, 70, 85));
        assertEquals(0xffffff, at(d, 130, 115));

        // Global gradient shading: dark at the top, bright at the bottom.
        DrawArea g = area(200, 200, 0xffffff);
        new TopSectorSurface(100, 100, 60, 40, 0, 0, 0, Math.PI * 2, 0x3366cc, -65529, 0, 3, 0, 0).paint(g);
        assertTrue(brightness(at(g, 100, 65)) < brightness(at(g, 100, 135)));

        // The side and the wall of the same sector (yDepth -20) extend the same way: down.
        DrawArea c = area(200, 200, 0xffffff);
        // The wall below the ellipse reaches (100,150), past its bottom at 140; the side from
        // (100,100) to (160,100) covers (130,110) but not (130,90).
        new CylinderSectorSurface(100, 100, 60, 40, Math.PI / 2, Math.PI * 3 / 2, 0, -20, 0x3366cc, -65529, 0, 0)
            .paint(c);
        new SideSectorSurface(100, 100, 160, 100, 0, -20, 0x3366cc, -65529, 0).paint(c);
        assertNotEquals(0xffffff, at(c, 100, 150));
        assertNotEquals(0xffffff, at(c, 130, 110));
        assertEquals(0xffffff, at(c, 130, 90));
        // The wall is lit in the middle and dark towards its sides.
        assertTrue(brightness(at(c, 100, 150)) > brightness(at(c, 45, 120)));
    }

    @Test
    public void roundedAndRaisedRectangles()
    {
        DrawArea d = area(60, 60, 0xffffff);
        // The rounded corner cuts off (1,1), (58,0) still carries the black edge, and the raised
        // border lightens the top and darkens the bottom against the centre.
        d.roundedRect(0, 0, 59, 59, 20, 0, 0, 0, 0x000000, 0x808080, 3);
        assertEquals(0xffffff, at(d, 1, 1));
        assertEquals(0x000000, at(d, 58, 0));
        assertTrue(brightness(at(d, 30, 2)) > brightness(at(d, 30, 30)));
        assertTrue(brightness(at(d, 30, 57)) < brightness(at(d, 30, 30)));
    }

    @Test
    public void mergedAreasLandWhereAligned()
    {
        DrawArea d = area(100, 100, 0xffffff);

        // At 90 degrees the top left corner of the child lands at its bottom left.
        SubDrawArea s = new SubDrawArea(d, 30, 10);
        // A 30 x 10 child turned 90 degrees at (20,20): its corner square lands at (21,49), while
        // (21,21) and (30,30) stay white.
        s.rect(0, 0, 2, 2, -16777216, 0xff0000, 0);
        s.mergeParent(20, 20, 90);
        assertEquals(0xff0000, at(d, 21, 49));
        assertEquals(0xffffff, at(d, 21, 21));
        assertEquals(0xffffff, at(d, 30, 30));

        DrawArea e = area(10, 10, 0x0000ff);
        // With alignment 5 the 10 x 10 area covers from 65, so (70,70) is its centre and (64,64)
        // stays white.
        d.merge(e, 70, 70, 5, 0);
        assertEquals(0x0000ff, at(d, 65, 65));
        assertEquals(0xffffff, at(d, 64, 64));
        // At transparency 128 the blue mixes with white: blue stays full and red rises above 0x60.
        d.merge(e, 80, 0, 7, 128);
        int c = at(d, 85, 5);
        assertTrue(((c >> 16) & 0xff) > 0x60 && (c & 0xff) == 0xff);

        // Four pixels two wide form a 2 x 2 block at (90,90); the 0xff000000 entry leaves (91,90)
        // white.
        d.merge(new int[] {0x00ff00, 0xff000000, 0x00ff00, 0x00ff00}, 2, 90, 90);
        assertEquals(0x00ff00, at(d, 90, 90));
        assertEquals(0xffffff, at(d, 91, 90));
        assertEquals(0x00ff00, at(d, 91, 91));
    }

    @Test
    public void pngHoldsTheDrawnPixels() throws Exception
    {
        DrawArea d = area(4, 3, 0xff000000);
        d.rect(1, 0, 2, 1, -16777216, 0x3366cc, 0);
        d.pixel(3, 2, 0x80ff0000);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(d.outPNG()));
        // Pixels whose top byte is not 0xff read back with that byte inverted as alpha, so a top
        // byte of 0 becomes opaque; pixels with 0xff read back with alpha 0.
        for (int y = 0; y < 3; ++y)
            for (int x = 0; x < 4; ++x)
                if ((d.pixels[y * 4 + x] >>> 24) != 0xff)
                    assertEquals(d.pixels[y * 4 + x] ^ 0xff000000, img.getRGB(x, y));
                else
                    assertEquals(0, img.getRGB(x, y) >>> 24);
    }
}
