package RalriTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinearMeterTest
{
    private static final int WHITE = 0xffffff;

    // The library-convention colour of the pixel at (x, y), alpha included.
    private static int at(DrawArea d, int x, int y)
    {
        // The index is row-major, and alpha is not masked here.
        return d.pixels[y * d.width + x];
    }

    // The bounding box {minX, minY, maxX, maxY} of the non-white pixels outside the meter
    // rectangle (x, y, w, h), or null if there are none.
    private static int[] inkOutside(DrawArea d, int x, int y, int w, int h)
    {
        int[] box = null;
        for (int j = 0; j < d.height; ++j)
        {
            for (int i = 0; i < d.width; ++i)
            {
                // The bounds are inclusive, so the edge pixels at x + w and y + h count as inside
                // the meter.
                boolean inMeter = (i >= x) && (i <= x + w) && (j >= y) && (j <= y + h);
                if (inMeter || ((at(d, i, j) & 0xffffff) == WHITE))
                    continue;
                if (box == null)
                    box = new int[]{i, j, i, j};
                box[0] = Math.min(box[0], i);
                box[1] = Math.min(box[1], j);
                box[2] = Math.max(box[2], i);
                box[3] = Math.max(box[3], j);
            }
        }
        return box;
    }

    // A horizontal meter with a zone, a pointer and scale labels, drawn from the public start.
    @Test
    public void meterDrawsZonePointerAndLabels()
    {
        LinearMeter m = new LinearMeter(260, 80, WHITE);
        m.setMeter(20, 10, 220, 30, 2, false);
        m.setScale(0, 100, 20, 10);
        m.addZone(0, 40, 0x00ff00, "Low");
        m.addPointer(70, 0x0000ff).setShape(1, 0.75);
        DrawArea d = m.makeChart();

        // The zone colour fills its range between ticks (x 20 .. 108), away from its label.
        assertEquals(0x00ff00, at(d, 27, 15));
        assertEquals(0x00ff00, at(d, 100, 35));
        // Past the zone end the meter is background.
        assertEquals(WHITE, at(d, 120, 15));
        // The triangular pointer rises from the rail side above the meter (y 4) to 0.75 of the
        // meter depth, its tip centred on the value's coordinate.
        int x70 = m.getCoor(70);
        // 70 of 0..100 over 220 px from x 20 gives 20 + 0.7 * 220 = 174.
        assertEquals(174, x70);
        assertEquals(0x0000ff, at(d, x70, 20));
        assertEquals(0x0000ff, at(d, x70 - 4, 6));
        // 9 px right of the tip at y 20 is past the pointer's sloped side.
        assertEquals(WHITE, at(d, x70 + 9, 20));
        // The labels lie below the axis.
        int[] ink = inkOutside(d, 0, 0, 260, 41);
        assertTrue(ink != null && ink[0] < 30 && ink[2] > 230);
    }

    // Ticks start at the lower limit and step by each increment; a minor tick never sits on a
    // major position nor a micro tick on a minor one.
    @Test
    public void scaleTicksStepFromTheLowerLimit()
    {
        LinearMeter m = new LinearMeter(200, 60);
        m.setScale(0, 100, 50, 25, 5);
        double[] t = m.getTicks();
        // 0..100 with micro ticks every 5 gives 100 / 5 + 1 = 21 ticks.
        assertEquals(21, t.length);
        // getLabel gives "^" for a major, "-" for a minor and ":" for a micro tick.
        assertEquals("^", m.getLabel(0));
        assertEquals("^", m.getLabel(50));
        assertEquals("^", m.getLabel(100));
        assertEquals("-", m.getLabel(25));
        assertEquals(":", m.getLabel(5));
        assertEquals(":", m.getLabel(95));

        // Steps that do not add up exactly still reach the upper limit.
        m.setScale(0, 0.3, 0.1);
        t = m.getTicks();
        // 3 * 0.1 is 0.30000000000000004, yet the ticks are 0, 0.1, 0.2 and 0.3, the last within
        // 1e-9 of 0.3.
        assertEquals(4, t.length);
        assertEquals(0.3, t[3], 1e-9);

        // Reversed limits give the same ascending ticks.
        m.setScale(10, 0, 5);
        assertArrayEquals(new double[]{0, 5, 10}, m.getTicks(), 0);

        // Equal limits change nothing; a zero increment changes only the range.
        m.setScale(3, 3, 1);
        // The ticks from the reversed scale (0, 5, 10) are kept.
        assertArrayEquals(new double[]{0, 5, 10}, m.getTicks(), 0);
        m.setScale(0, 20, 0);
        assertArrayEquals(new double[]{0, 5, 10}, m.getTicks(), 0);
        m.setMeter(0, 0, 200, 20, 2);
        // The range is now 0..20 while the ticks stay; over 200 px from x 0, the value 10 maps to
        // 100.
        assertEquals(100, m.getCoor(10));

        // Far too small an increment is widened to about 2000 major ticks.
        m.setScale(0, 1, 1e-9);
        // 1 / 1e-9 would be a billion steps; the widened step gives 2000 steps and 2001 ticks.
        assertEquals(2001, m.getTicks().length);
    }

    // Label arrays are spread evenly from the lower to the upper limit.
    @Test
    public void labelArraysSpreadOverTheScale()
    {
        LinearMeter m = new LinearMeter(200, 60);
        m.setScale(0, 100, new String[]{"a", "b", "c"});
        // Three labels over 0..100 give a step of 100 / (3 - 1) = 50.
        assertArrayEquals(new double[]{0, 50, 100}, m.getTicks(), 0);
        assertEquals("c", m.getLabel(100));

        // One label sits at the lower limit.
        m.setScale(0, 100, new String[]{"x"});
        assertArrayEquals(new double[]{0}, m.getTicks(), 0);

        // -1.7E308 is a minor tick, 1.7E308 keeps its slot empty, and a negative label is
        // escaped so it does not read as a minor tick.
        m.setScale(0, 30, new double[]{7, -1.7E308, 1.7E308, -5});
        // Four slots over 0..30 give a step of 10. The 1.7E308 slot at 20 leaves no tick, so the
        // ticks are 0, 10 and 30.
        assertArrayEquals(new double[]{0, 10, 30}, m.getTicks(), 0);
        assertEquals("7", m.getLabel(0));
        assertEquals("-", m.getLabel(10));
        assertNull(m.getLabel(20));
        // The Java literal is a backslash followed by "-5".
        assertEquals("\\-5", m.getLabel(30));
    }

    // A value maps along the meter; vertical meters put larger values higher, and a reversed
    // axis flips the direction.
    @Test
    public void coordinatesFollowOrientationAndReversal()
    {
        LinearMeter m = new LinearMeter(300, 300);
        m.setScale(0, 100);
        m.setMeter(20, 30, 200, 40, 2, false);
        // 25 of 0..100 over 200 px from x 20 gives 20 + 50 = 70. Reversed: 220 - 50 = 170.
        assertEquals(70, m.getCoor(25));
        m.setMeter(20, 30, 200, 40, 8, true);
        assertEquals(170, m.getCoor(25));
        m.setMeter(20, 30, 40, 200, 4, false);
        // Vertically, larger values are higher: 30 + 200 - 50 = 180. Reversed: 30 + 50 = 80.
        assertEquals(180, m.getCoor(25));
        m.setMeter(20, 30, 40, 200, 6, true);
        assertEquals(80, m.getCoor(25));
    }

    // Ticks run from the axis edge into the meter (major ticks across it, minor ticks 60 % of
    // it) and labels sit the label offset outside the axis edge, centred on their value, for
    // each axis position.
    @Test
    public void ticksAndLabelsSitOnTheAxisSide()
    {
        // Per the asserts, axis 2 puts labels below, 8 above, 4 left and 6 right of the meter.
        int[] axes = {2, 8, 4, 6};
        for (int a : axes)
        {
            boolean horizontal = (a == 2) || (a == 8);
            int x = horizontal ? 20 : 80;
            int y = horizontal ? 80 : 20;
            int w = horizontal ? 160 : 40;
            int h = horizontal ? 40 : 160;
            LinearMeter m = new LinearMeter(200, 200, WHITE);
            m.setMeter(x, y, w, h, a);
            m.setScale(0, 100);
            m.addLabel(50, "^");
            m.addLabel(25, "-");
            m.setRail(-16777216);
            m.setLabelPos(false, 5);
            DrawArea d = m.makeChart();

            int c = m.getCoor(25);
            // Pixels 20 px and 28 px in from the axis edge, on the 24 px minor tick.
            int[][] depth = {{c, y + h - 20, c, y + h - 28}, {c, y + 20, c, y + 28},
                {x + 20, c, x + 28, c}, {x + w - 20, c, x + w - 28, c}};
            int[] p = depth[(a == 2) ? 0 : (a == 8) ? 1 : (a == 4) ? 2 : 3];
            assertTrue("axis " + a, (at(d, p[0], p[1]) & 0xffffff) != WHITE);
            assertEquals("axis " + a, WHITE, at(d, p[2], p[3]));

            // The rectangle grows 2 px on each side so that edge pixels of the meter are not
            // counted as label ink.
            int[] ink = inkOutside(d, x - 2, y - 2, w + 4, h + 4);
            int mid = m.getCoor(50);
            if (horizontal)
            {
                // The "^" label at 50 must be centred on its coordinate within 2 px.
                assertEquals("axis " + a, mid, (ink[0] + ink[2]) / 2.0, 2);
                // The label must start at least the 5 px offset beyond the axis edge.
                assertTrue("axis " + a, (a == 2) ? ink[1] >= y + h + 5 : ink[3] <= y - 5);
            }
            else
            {
                assertEquals("axis " + a, mid, (ink[1] + ink[3]) / 2.0, 2);
                assertTrue("axis " + a, (a == 4) ? ink[2] <= x - 5 : ink[0] >= x + w + 5);
            }
        }
    }
}
