package RalriTia;

import java.util.Arrays;

//
// Draws the arrows of the vector layers. An arrow starts at its tail and runs in its direction
// (degrees clockwise from 12 o'clock) for its length in pixels: a stem from the tail, then the
// arrow head ending at the tip. The head and stem polygons are (x, y) pairs in a frame that turns
// with the arrow: x runs across it (positive on the right of an arrow pointing up) and y runs back
// from the front end. The right half (x > 0) takes the shadow colors.
//
class VectorPainter
{
    // The arrow head, with the tip at (0, 0) and y in pixels back from the tip
    private double[] arrowHead;

    // The stem, with y in thousandths of the stem length back from the head (1000 is the tail),
    // or null for a line of the line width
    private double[] arrowStem = null;

    // The legend icon: the height across the arrow and its length (0 for a square icon). 10 fits
    // the key cell of the legend's default 8 point font.
    private int iconHeight = 10;
    private int iconWidth = 0;

    VectorPainter()
    {
        // Default head 7 pixels wide and 7 long.
        setArrowHead(7, 0);
    }

    void setArrowHead(int[] polygon)
    {
        // Needs at least one (x, y) pair, as bounds reads the first one. The head's length is
        // taken as its largest y.
        arrowHead = toDouble(polygon);
    }

    //
    // A triangular head; a length of 0 or less makes it as long as it is wide.
    //
    void setArrowHead(int width, int length)
    {
        double l = (length > 0) ? length : width;
        // Tip at (0, 0), base corners at (±width / 2, l). Example: (7, 0) gives (0, 0), (3.5, 7),
        // (-3.5, 7).
        arrowHead = new double[] {0, 0, width / 2.0, l, -width / 2.0, l};
    }

    void setArrowStem(int[] polygon)
    {
        arrowStem = toDouble(polygon);
    }

    void setIconSize(int height, int width)
    {
        iconHeight = height;
        iconWidth = width;
    }

    //
    // The legend icon: the arrow pointing right, centred at the point it is painted at.
    //
    Shape getVectorIcon(int lineWidth, int color, int edgeColor, int shadowColor, int shadowEdgeColor)
    {
        final double length = (iconWidth > 0) ? iconWidth : iconHeight;
        return new Shape()
        {
            // the pixels from the tail to the tip, and across the head
            {
                width = (int)Math.ceil(length) + 1;
                height = iconHeight + 1;
            }

            void paintAt(DrawArea d, int x, int y)
            {
                // The head is at most the icon height across and half the icon long.
                double[] b = bounds(arrowHead);
                // The head must satisfy both limits. The default 7 x 7 head in a 10 x 10 icon
                // gives min(10 / 7, 5 / 7) = 5/7, a head 5 across and 5 long.
                double scale = Math.min(iconHeight / (b[2] - b[0]), length / 2 / b[3]);
                // Angle 90 points right. The tail sits half the length left of the centre.
                draw(d, x - length / 2, y, 90, length, scale, lineWidth, color, edgeColor, shadowColor,
                    shadowEdgeColor);
            }
        };
    }

    //
    // Draws the arrow from the tail (x, y). An arrow shorter than its head gets a smaller head.
    //
    void drawArrow(DrawArea d, int x, int y, double angle, double length, int lineWidth, int color,
        int edgeColor, int shadowColor, int shadowEdgeColor)
    {
        draw(d, x, y, angle, length, getHeadScale(length), lineWidth, color, edgeColor, shadowColor,
            shadowEdgeColor);
    }

    //
    // The image map polygon of the arrow: the rectangle along it from the tail to the tip, as wide
    // as the head and the stem polygon.
    //
    int[] getImageMap(int x, int y, double length, double angle)
    {
        double scale = getHeadScale(length);
        double[] b = bounds(arrowHead);
        double left = b[0] * scale;
        double right = b[2] * scale;
        // The stem is not scaled across (draw passes 1), so its bounds are used as they are.
        if (arrowStem != null)
        {
            double[] s = bounds(arrowStem);
            left = Math.min(left, s[0]);
            right = Math.max(right, s[2]);
        }

        double a = Math.toRadians(angle);
        // The rectangle is placed at the tip: y 0 is the tip and y = length the tail.
        return toScreen(new double[] {left, 0, right, 0, right, length, left, length}, 1, 1,
            x + Math.sin(a) * length, y - Math.cos(a) * length, Math.sin(a), Math.cos(a));
    }

    private double getHeadScale(double length)
    {
        double headLength = bounds(arrowHead)[3];
        // A head longer than the arrow is shrunk to fit. Head 7 and length 3.5 give 0.5, and the
        // stem vanishes.
        return (headLength > length) ? length / headLength : 1;
    }

    private void draw(DrawArea d, double x, double y, double angle, double length, double headScale,
        int lineWidth, int color, int edgeColor, int shadowColor, int shadowEdgeColor)
    {
        // Angles run clockwise from 12 o'clock with screen y down, so the direction is (sin,
        // -cos), and 90 points right.
        double sin = Math.sin(Math.toRadians(angle));
        double cos = Math.cos(Math.toRadians(angle));
        double stemLength = length - bounds(arrowHead)[3] * headScale;

        // The stem ends where the head starts, at the point of the head farthest from the tip.
        double baseX = x + sin * stemLength;
        double baseY = y - cos * stemLength;
        if (stemLength > 0)
        {
            // A stem polygon is scaled along by stemLength / 1000, so its y = 1000 lands on the
            // tail. Length 50 with a 7 long head gives a 43 pixel stem.
            if (arrowStem == null)
                d.line(x, y, baseX, baseY, color, lineWidth);
            else
                fill(d, arrowStem, 1, stemLength / 1000, baseX, baseY, sin, cos, color, edgeColor,
                    shadowColor, shadowEdgeColor);
        }
        fill(d, arrowHead, headScale, headScale, x + sin * length, y - cos * length, sin, cos, color,
            edgeColor, shadowColor, shadowEdgeColor);
    }

    //
    // Fills a polygon of the arrow's frame, scaled by sx across and sy along and placed at
    // (ox, oy): in one piece if the shadow colors are the same, else in halves.
    //
    private static void fill(DrawArea d, double[] p, double sx, double sy, double ox, double oy,
        double sin, double cos, int color, int edgeColor, int shadowColor, int shadowEdgeColor)
    {
        if ((color == shadowColor) && (edgeColor == shadowEdgeColor))
        {
            polygon(d, toScreen(p, sx, sy, ox, oy, sin, cos), color, edgeColor);
            return;
        }
        // half(p, -1) keeps x <= 0, the left side, in the main colors.
        polygon(d, toScreen(half(p, -1), sx, sy, ox, oy, sin, cos), color, edgeColor);
        polygon(d, toScreen(half(p, 1), sx, sy, ox, oy, sin, cos), shadowColor, shadowEdgeColor);
    }

    private static void polygon(DrawArea d, int[] coor, int color, int edgeColor)
    {
        // A half with fewer than three points has no area to fill.
        if (coor.length < 6)
            return;
        int[] xs = new int[coor.length / 2];
        int[] ys = new int[xs.length];
        for (int i = 0; i < xs.length; ++i)
        {
            xs[i] = coor[2 * i];
            ys[i] = coor[2 * i + 1];
        }
        d.polygon(xs, ys, edgeColor, color);
    }

    //
    // The part of the polygon on one side of the arrow's axis (side * x >= 0).
    //
    private static double[] half(double[] p, int side)
    {
        int n = p.length / 2;
        // Each edge adds at most its start point and one crossing, 4 values.
        double[] ret = new double[4 * n];
        int k = 0;
        for (int i = 0; i < n; ++i)
        {
            int j = (i + 1) % n;
            double x1 = p[2 * i] * side;
            double x2 = p[2 * j] * side;
            if (x1 >= 0)
            {
                ret[k++] = p[2 * i];
                ret[k++] = p[2 * i + 1];
            }
            // An edge crossing the axis adds the crossing point.
            if ((x1 < 0) != (x2 < 0))
            {
                ret[k++] = 0;
                // Crossing at x = 0, at t = x1 / (x1 - x2). The side factor cancels in the ratio.
                // Example: (3.5, 7) to (-3.5, 7) gives (0, 7).
                ret[k++] = p[2 * i + 1] + (p[2 * j + 1] - p[2 * i + 1]) * x1 / (x1 - x2);
            }
        }
        return Arrays.copyOf(ret, k);
    }

    //
    // Screen (x, y) pairs of the polygon, scaled and then turned so that y runs back from
    // (ox, oy) against the direction (sin, -cos).
    //
    private static int[] toScreen(double[] p, double sx, double sy, double ox, double oy, double sin,
        double cos)
    {
        int[] ret = new int[p.length];
        for (int i = 0; i + 1 < p.length; i += 2)
        {
            double u = p[i] * sx;
            double v = p[i + 1] * sy;
            // At angle 0, u runs right and v down the screen, back from the tip. At 90, (0, 7)
            // lands 7 pixels left of (ox, oy).
            ret[i] = (int)Math.round(ox + u * cos - v * sin);
            ret[i + 1] = (int)Math.round(oy + u * sin + v * cos);
        }
        return ret;
    }

    // {min x, min y, max x, max y} of a polygon
    private static double[] bounds(double[] p)
    {
        double[] ret = {p[0], p[1], p[0], p[1]};
        for (int i = 2; i + 1 < p.length; i += 2)
        {
            ret[0] = Math.min(ret[0], p[i]);
            ret[1] = Math.min(ret[1], p[i + 1]);
            ret[2] = Math.max(ret[2], p[i]);
            ret[3] = Math.max(ret[3], p[i + 1]);
        }
        return ret;
    }

    private static double[] toDouble(int[] a)
    {
        double[] ret = new double[a.length];
        for (int i = 0; i < a.length; ++i)
            ret[i] = a[i];
        return ret;
    }
}
