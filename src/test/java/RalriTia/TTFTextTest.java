package RalriTia;

import static org.junit.Assert.*;

import java.util.function.IntPredicate;
import org.junit.Test;

public class TTFTextTest
{
    private static final int White = 0xffffff;

    private static DrawArea canvas(int w, int h)
    {
        DrawArea d = new DrawArea();
        d.setSize(w, h, White);
        return d;
    }

    private static TTFText text(DrawArea d, String s, double angle, int maxWidth, int maxLines)
    {
        // Arial at 10 points, with maxWidth and maxLines as the last two arguments.
        return d.textEx(s, "arial.ttf", 0, 10, 0, angle, false, maxWidth, maxLines);
    }

    // {left, top, right, bottom} of the pixels inside the rectangle that are not background and
    // for which pick is true, or null if there are none.
    private static int[] ink(DrawArea d, int left, int top, int right, int bottom, IntPredicate pick)
    {
        int[] r = null;
        // The range is clamped to the canvas, so rectangles reaching past its edges are allowed.
        for (int y = Math.max(0, top); y <= Math.min(bottom, d.getHeight() - 1); ++y)
            for (int x = Math.max(0, left); x <= Math.min(right, d.getWidth() - 1); ++x)
            {
                int c = d.pixels[y * d.getWidth() + x] & 0xffffff;
                // Background white never counts, even when pick accepts it.
                if ((c == White) || !pick.test(c))
                    continue;
                if (r == null)
                    r = new int[]{x, y, x, y};
                r[0] = Math.min(r[0], x);
                r[1] = Math.min(r[1], y);
                r[2] = Math.max(r[2], x);
                r[3] = Math.max(r[3], y);
            }
        return r;
    }

    private static int[] ink(DrawArea d, IntPredicate pick)
    {
        return ink(d, 0, 0, d.getWidth() - 1, d.getHeight() - 1, pick);
    }

    private static int[] ink(DrawArea d)
    {
        return ink(d, c -> true);
    }

    private static boolean inked(DrawArea d, int left, int top, int right, int bottom)
    {
        return null != ink(d, left, top, right, bottom, c -> true);
    }

    private static boolean reddish(int c)
    {
        // Red must exceed twice the green plus 40, which lets blended edge pixels of red text
        // count and keeps grey and black out.
        return ((c >> 16) & 0xff) > 2 * ((c >> 8) & 0xff) + 40;
    }

    @Test
    public void rotatedTextStaysInItsBoxAndTurnsCounterClockwise()
    {
        // 90 degrees: the box turns and the text runs from bottom to top, so the top of the
        // first letter H is at the lower left and the dots, on the baseline, are on the right
        DrawArea d = canvas(200, 200);
        TTFText t = text(d, "H.........", 90, Integer.MAX_VALUE, Integer.MAX_VALUE);
        TTFText same = text(d, "H.........", 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
        // At 90 degrees width and height swap, while the line width stays the unturned width.
        assertEquals(same.getHeight(), t.getWidth());
        assertEquals(same.getWidth(), t.getHeight());
        assertEquals(same.getWidth(), t.getLineWidth());
        // Alignment 7 puts the top left corner of the box at (50, 20).
        t.draw(50, 20, 0x000000, 7);
        int[] r = ink(d);
        assertTrue(r[0] >= 50 && r[1] >= 20 && r[2] < 50 + t.getWidth() && r[3] < 20 + t.getHeight());
        // The bottom 6 rows of the left half hold the top of the H.
        assertTrue(inked(d, 50, 20 + t.getHeight() - 6, 50 + t.getWidth() / 2, 20 + t.getHeight()));
        assertFalse(inked(d, 50, 20, 50 + t.getWidth() / 2, 20 + t.getHeight() / 2));

        // 30 degrees: ink in the lower left and upper right corners, not in the other two
        d = canvas(300, 200);
        String s = "Rotated text";
        int w = text(d, s, 0, Integer.MAX_VALUE, Integer.MAX_VALUE).getWidth();
        int h = text(d, s, 0, Integer.MAX_VALUE, Integer.MAX_VALUE).getHeight();
        t = text(d, s, 30, Integer.MAX_VALUE, Integer.MAX_VALUE);
        double a = Math.toRadians(30);
        // The box of the turned text is the bounding box of the turned rectangle.
        assertEquals(Math.round(w * Math.cos(a) + h * Math.sin(a)), t.getWidth());
        assertEquals(Math.round(w * Math.sin(a) + h * Math.cos(a)), t.getHeight());
        t.draw(150, 100, 0x000000, 5);
        // Alignment 5 centres the box; alignX and alignY give the anchor's offset from its left
        // and top edges.
        int left = 150 - DrawArea.alignX(t.getWidth(), 5);
        int top = 100 - DrawArea.alignY(t.getHeight(), 5);
        int right = left + t.getWidth() - 1;
        int bottom = top + t.getHeight() - 1;
        r = ink(d);
        assertTrue(r[0] >= left && r[1] >= top && r[2] <= right && r[3] <= bottom);
        // A quarter of the height is the size of the corner probes.
        int q = t.getHeight() / 4;
        assertTrue(inked(d, left, bottom - q, left + q, bottom));
        assertTrue(inked(d, right - 2 * q, top, right, top + q));
        assertFalse(inked(d, left, top, left + q, top + q));
        assertFalse(inked(d, right - q, bottom - q, right, bottom));
    }

    @Test
    public void wrapsAtMaxWidthAndTruncatesAtMaxLines()
    {
        // A 1 by 1 canvas is enough, because the text is only measured here.
        DrawArea d = canvas(1, 1);
        int h1 = text(d, "x", 0, Integer.MAX_VALUE, Integer.MAX_VALUE).getHeight();
        int h2 = text(d, "x\ny", 0, Integer.MAX_VALUE, Integer.MAX_VALUE).getHeight();
        int h3 = text(d, "x\ny\nz", 0, Integer.MAX_VALUE, Integer.MAX_VALUE).getHeight();
        assertTrue((h1 < h2) && (h2 < h3));
        // <*br*> breaks a line like a newline
        assertEquals(h3, text(d, "a\nb<*br*>c", 0, Integer.MAX_VALUE, Integer.MAX_VALUE).getHeight());

        String s = "one two three four five six seven eight nine ten";
        TTFText oneLine = text(d, s, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
        assertEquals(h1, oneLine.getHeight());
        // Wider than 240, so a limit of 80 must wrap it onto several lines.
        assertTrue(oneLine.getWidth() > 240);

        TTFText wrapped = text(d, s, 0, 80, Integer.MAX_VALUE);
        assertTrue(wrapped.getWidth() <= 80);
        // Taller than three lines.
        assertTrue(wrapped.getHeight() > h3);

        // only two lines are kept
        assertEquals(h2, text(d, s, 0, 80, 2).getHeight());

        // a word longer than the line is cut between characters
        TTFText cut = text(d, "abcdefghijklmnopqrstuvwxyz", 0, 40, Integer.MAX_VALUE);
        assertTrue(cut.getWidth() <= 40);
        // 26 letters in 40 pixels take at least three lines.
        assertTrue(cut.getHeight() >= h3);
    }

    @Test
    public void styleTagsChangeWhatFollowsAndEndOfBlockRestores()
    {
        DrawArea d = canvas(300, 60);
        int plainH = text(d, "AAA", 0, Integer.MAX_VALUE, Integer.MAX_VALUE).getHeight();
        TTFText t = text(d, "AAA<*color=FF0000,size=20*>BBB<*/*>CCC", 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
        // The size 20 block makes the line more than 1.5 times the plain height.
        assertTrue(t.getHeight() > plainH * 3 / 2);
        t.draw(10, 10, 0x000000, 7);
        int[] red = ink(d, c -> reddish(c));
        int[] black = ink(d, c -> (c & 0xffffff) < 0x404040);
        assertNotNull(red);
        // black before and after the red part
        assertTrue(black[0] < red[0] && black[2] > red[2]);
        // the red part is bigger
        assertTrue(red[3] - red[1] > plainH);

        // the colour given to draw applies to text without a colour tag; 0xff000000 draws nothing
        d = canvas(300, 60);
        t.draw(10, 10, 0xff000000, 7);
        // The part with its own colour tag is not drawn either.
        assertNull(ink(d));
    }

    @Test
    public void drawPutsTheAlignedPointOfTheBoxAtXY()
    {
        // one alignment for each branch of alignX and alignY: left/top, centre, right/bottom
        int[][] cases = {{7, 0, 0}, {5, 1, 1}, {3, 2, 2}};
        for (int[] c : cases)
        {
            DrawArea d = canvas(300, 100);
            TTFText t = text(d, "Hg", 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
            t.draw(150, 50, 0x000000, c[0]);
            int[] r = ink(d);
            int left = 150 - DrawArea.alignX(t.getWidth(), c[0]);
            int top = 50 - DrawArea.alignY(t.getHeight(), c[0]);
            assertTrue(r[0] >= left && r[1] >= top && r[2] < left + t.getWidth() && r[3] < top + t.getHeight());
            // the ink is on the side of the anchor that the alignment says
            int cx = (r[0] + r[2]) / 2;
            int cy = (r[1] + r[3]) / 2;
            // Within 3 pixels of the anchor counts as centred.
            assertEquals(c[1], cx < 150 - 3 ? 2 : (cx > 150 + 3 ? 0 : 1));
            assertEquals(c[2], cy < 50 - 3 ? 2 : (cy > 50 + 3 ? 0 : 1));
        }
    }

    @Test
    public void inlineShapeIsPaintedInItsSlot()
    {
        // An array, so the anonymous shape can pass back the point it was painted at.
        final int[] at = new int[2];
        DrawArea d = canvas(300, 60);
        int id = d.registerShape(new Shape()
        {
            void paintAt(DrawArea d, int x, int y)
            {
                at[0] = x;
                at[1] = y;
            }
        });
        int before = text(d, "ab", 0, Integer.MAX_VALUE, Integer.MAX_VALUE).getWidth();
        // "@@" followed by the id returned by registerShape refers to that shape.
        TTFText t = text(d, "ab <*img=@@" + id + "*> cd", 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
        t.draw(10, 10, 0x000000, 7);
        // a square of the font height (10pt = 13.3px) after "ab "
        assertTrue(at[0] >= 10 + before + 6 && at[0] <= 10 + before + 13);
        assertTrue(at[1] > 10 && at[1] < 10 + t.getHeight());
        // The text grows by at least the 13 pixel square.
        assertTrue(t.getWidth() > before + 13);

        // In text turned 90 degrees the shape turns with it: a bar pointing right lies upright.
        DrawArea e = canvas(60, 60);
        int bar = e.registerShape(new Shape()
        {
            void paintAt(DrawArea d, int x, int y)
            {
                // A bar 13 pixels wide and 3 high, centred on the point.
                d.rect(x - 6, y - 1, x + 6, y + 1, 0xff000000, 0x0000ff, 0);
            }
        });
        // Alignment 5 centres the text on (30, 30).
        text(e, "<*img=@@" + bar + "*>", 90, Integer.MAX_VALUE, Integer.MAX_VALUE).draw(30, 30, 0x000000, 5);
        e.commitAllSuperPixels();
        // Five pixels above the centre is blue and five to the left is white, so the bar stands
        // upright.
        assertEquals(0x0000ff, e.pixels[25 * 60 + 30] & 0xffffff);
        assertEquals(0xffffff, e.pixels[30 * 60 + 25] & 0xffffff);
    }
}
