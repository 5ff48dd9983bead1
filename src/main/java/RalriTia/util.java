package RalriTia;

//
// Geometry, angle, alignment, poly-line reduction and HTML image map helpers.
//
class util
{
    //
    // The shape and coords attributes of an image map area, shifted by the offsets: 4 values
    // {x1, y1, x2, y2} give a rectangle, more give a polygon of (x, y) pairs. null (no area) gives
    // null.
    //
    static String makeImageCoor(int[] coor, int offsetX, int offsetY)
    {
        if (coor == null)
            return null;

        StringBuilder ret = new StringBuilder();
        // Exactly four values always mean a rectangle, so a two-point polygon cannot be written.
        if (coor.length == 4)
        {
            ret.append("shape=\"rect\" coords=\"");
            // The corners may come in any order. For example, {50, 80, 10, 20} with no offset
            // gives 10,20,50,80.
            ret.append(Math.min(coor[0], coor[2]) + offsetX).append(',');
            ret.append(Math.min(coor[1], coor[3]) + offsetY).append(',');
            ret.append(Math.max(coor[0], coor[2]) + offsetX).append(',');
            ret.append(Math.max(coor[1], coor[3]) + offsetY);
        }
        else
        {
            ret.append("shape=\"poly\" coords=\"");
            // A trailing odd value is ignored.
            for (int i = 0; i + 1 < coor.length; i += 2)
            {
                if (i > 0)
                    ret.append(',');
                ret.append(coor[i] + offsetX).append(',').append(coor[i + 1] + offsetY);
            }
        }
        return ret.append('"').toString();
    }

    //
    // Swaps x and y of each (x, y) pair in place, for charts with swapped axes, and returns the
    // array.
    //
    static int[] swapXY(int[] coor)
    {
        // This changes the caller's array. A trailing odd value stays where it is.
        for (int i = 0; i + 1 < coor.length; i += 2)
        {
            int t = coor[i];
            coor[i] = coor[i + 1];
            coor[i + 1] = t;
        }
        return coor;
    }

    //
    // Down-samples the poly-line of points start..last (last is an index, not a count) by the
    // Douglas-Peucker method: between two kept points, the point farthest from the segment
    // joining them is kept if it is more than tolerance away, otherwise all points between are
    // dropped. Dropped points get x = NoValue; packCoors then closes the gaps. The end points are
    // always kept.
    //
    static void reduceLine(double[] x, double[] y, int start, int last, double tolerance)
    {
        // With fewer than three points there is no inner point to drop.
        if (last - start < 2)
            return;

        // Pending spans as (first, last) pairs. The spans never overlap, so there are fewer than
        // last - start of them at any time.
        int[] stack = new int[2 * (last - start)];
        int top = 0;
        stack[top++] = start;
        stack[top++] = last;
        while (top > 0)
        {
            int b = stack[--top];
            int a = stack[--top];

            int farthest = -1;
            // Starting at the tolerance keeps only points strictly farther away. Points lying on
            // the segment (distance 0) are always dropped.
            double maxDistance = tolerance;
            for (int i = a + 1; i < b; ++i)
            {
                double d = segmentDistance(x[i], y[i], x[a], y[a], x[b], y[b]);
                if (d > maxDistance)
                {
                    maxDistance = d;
                    farthest = i;
                }
            }

            if (farthest < 0)
            {
                // Any point whose x already equals NoValue is also dropped by packCoors, even if
                // it was kept here.
                for (int i = a + 1; i < b; ++i)
                    x[i] = Chart.NoValue;
                continue;
            }
            // A span with no inner point has nothing left to test, so it is not pushed.
            if (farthest - a >= 2)
            {
                stack[top++] = a;
                stack[top++] = farthest;
            }
            if (b - farthest >= 2)
            {
                stack[top++] = farthest;
                stack[top++] = b;
            }
        }
    }

    //
    // Distance from (px, py) to the segment from (ax, ay) to (bx, by). A segment of zero length,
    // as in a closed loop, gives the distance to its point.
    //
    private static double segmentDistance(double px, double py, double ax, double ay, double bx,
        double by)
    {
        double dx = bx - ax;
        double dy = by - ay;
        double len2 = dx * dx + dy * dy;
        // t is clamped to [0, 1], so beyond the ends the distance is to the nearer end point. For
        // example, a(0,0), b(10,0) and p(15,3) give t = 1 and a distance of about 5.83.
        double t = (len2 == 0) ? 0 : GeneralUtil.bound(0.0, ((px - ax) * dx + (py - ay) * dy) / len2, 1.0);
        return Math.hypot(px - (ax + t * dx), py - (ay + t * dy));
    }

    //
    // Moves the points start..last that reduceLine kept (x not NoValue) to the front, from index
    // start on, and returns how many there are.
    //
    static int packCoors(double[] x, double[] y, int start, int last)
    {
        int count = 0;
        for (int i = start; i <= last; ++i)
        {
            if (x[i] != Chart.NoValue)
            {
                // start + count never exceeds i, so no unread point is overwritten.
                x[start + count] = x[i];
                y[start + count] = y[i];
                ++count;
            }
        }
        return count;
    }

    //
    // Whether the keypad alignment is on the right side (3, 6 or 9).
    //
    static boolean isRight(int alignment)
    {
        return (alignment == 3) || (alignment == 6) || (alignment == 9);
    }

    //
    // The keypad alignment mirrored through the centre: 7 and 3, 8 and 2, 4 and 6 swap, 5 stays.
    //
    static int reflectAlignment(int alignment)
    {
        // This only holds for 1 to 9. For example, 7 gives 3 and 5 gives 5.
        return 10 - alignment;
    }

    //
    // Appends query2 to query1 with '&' between them; an empty part is left out.
    //
    static String combineQuery(String query1, String query2)
    {
        if (GeneralUtil.isEmpty(query1))
            return query2;
        if (GeneralUtil.isEmpty(query2))
            return query1;
        return query1 + "&" + query2;
    }

    //
    // Adds the query to the url after '?', or after '&' if the url already has a query. With no
    // url there is no link, and "" is returned.
    //
    static String urlJoin(String url, String query)
    {
        if (GeneralUtil.isEmpty(url))
            return "";
        // A url already ending in '?' or '&' takes the query directly. For example, "a?x=1" and
        // "y=2" give "a?x=1&y=2".
        if (GeneralUtil.isEmpty(query) || url.endsWith("?") || url.endsWith("&"))
            return url + ((query == null) ? "" : query);
        return url + ((url.indexOf('?') < 0) ? "?" : "&") + query;
    }

    //
    // Appends one HTML <area> tag for the coordinates (see makeImageCoor) to ret: an href for a
    // non-empty queryAttr (the link URL) and the extraAttr text as it is. null coordinates add
    // nothing.
    //
    static void makeHTMLImageMap(StringBuffer ret, int[] coor, int offsetX, int offsetY,
        String queryAttr, String extraAttr)
    {
        makeHTMLImageMap(ret, makeImageCoor(coor, offsetX, offsetY), queryAttr, extraAttr);
    }

    //
    // The same for coordinates already made into shape and coords attributes by makeImageCoor.
    //
    static void makeHTMLImageMap(StringBuffer ret, String coor, String queryAttr, String extraAttr)
    {
        if (coor == null)
            return;

        ret.append("<area ").append(coor);
        // Neither text is escaped here. addImageMapAreas escapes them through formatLabel before
        // the call.
        if (!GeneralUtil.isEmpty(queryAttr))
            ret.append(" href=\"").append(queryAttr).append('"');
        if (!GeneralUtil.isEmpty(extraAttr))
            ret.append(' ').append(extraAttr);
        ret.append(">\n");
    }

    //
    // Polygon (x, y pairs relative to the centre) of the part of an elliptical ring between two
    // angles: the outer arc of radii (rx, ry) from startAngle to endAngle, then the inner arc of
    // radii (rx2, ry2) back, or the centre when there is no hole. Angles are in radians, clockwise
    // from 12 o'clock; the arcs are sampled at least every 5 degrees.
    //
    static int[] getRingCoor(int rx, int ry, int rx2, int ry2, double startAngle, double endAngle)
    {
        double span = arcSpan(startAngle, endAngle);
        // PI / 36 is 5 degrees. For example, a 90 degree span gives 18 steps, and a zero span
        // still gives 1.
        int steps = Math.max(1, (int)Math.ceil(span / (Math.PI / 36)));
        boolean hasHole = (rx2 > 0) || (ry2 > 0);
        // With a hole there are two arcs of steps + 1 points each. Without one there is one arc
        // plus the centre. For example, 18 steps give 76 or 40 ints.
        int[] ret = new int[hasHole ? 4 * (steps + 1) : 2 * (steps + 2)];

        int pos = 0;
        for (int i = 0; i <= steps; ++i)
        {
            double a = startAngle + span * i / steps;
            ret[pos++] = (int)GeneralUtil.round(rx * Math.sin(a));
            // Angle 0 is 12 o'clock and chart y grows downwards, hence -cos. For example, a = 0
            // gives (0, -ry).
            ret[pos++] = (int)GeneralUtil.round(-ry * Math.cos(a));
        }
        if (hasHole)
        {
            for (int i = steps; i >= 0; --i)
            {
                double a = startAngle + span * i / steps;
                ret[pos++] = (int)GeneralUtil.round(rx2 * Math.sin(a));
                ret[pos++] = (int)GeneralUtil.round(-ry2 * Math.cos(a));
            }
        }
        // Without a hole the last pair stays (0, 0), the centre.
        return ret;
    }

    //
    // The angle going clockwise from startAngle to endAngle, in [0, 2 PI]. A span given as a full
    // turn (such as 0 to 2 PI) stays a full turn.
    //
    private static double arcSpan(double startAngle, double endAngle)
    {
        double span = endAngle - startAngle;
        // For example, -PI / 2 becomes 3 PI / 2.
        return ((span >= 0) && (span <= 2 * Math.PI)) ? span : mod2pi(span);
    }

    //
    // The angle halfway along the clockwise arc from startAngle to endAngle, in [0, 2 PI).
    //
    static double midAngle(double startAngle, double endAngle)
    {
        return mod2pi(startAngle + arcSpan(startAngle, endAngle) / 2);
    }

    //
    // The angle reduced into [0, 2 PI).
    //
    static double mod2pi(double angle)
    {
        return GeneralUtil.pmod(angle, 2 * Math.PI);
    }

    //
    // Whether a2 lies on the clockwise arc from a1 to a3, ends included.
    //
    static boolean isClockWise(double a1, double a2, double a3)
    {
        // For example, with a1 = 350 and a3 = 10 degrees, a2 = 0 is on the arc, since 10 <= 20.
        return mod2pi(a2 - a1) <= arcSpan(a1, a3);
    }

    //
    // For an attribute made of prefix and a number, such as "coeff2" with prefix "coeff", the
    // number; otherwise -1.
    //
    static int getAttrIndex(String attr, String prefix)
    {
        if (!attr.startsWith(prefix) || (attr.length() == prefix.length()))
            return -1;
        for (int i = prefix.length(); i < attr.length(); ++i)
        {
            if (!Character.isDigit(attr.charAt(i)))
                return -1;
        }
        // A digit string too long for an int makes parseInt throw NumberFormatException.
        return Integer.parseInt(attr.substring(prefix.length()));
    }

    //
    // Image map polygon (4 corners) around the line from (x1, y1) to (x2, y2), width pixels thick
    // in total.
    //
    static int[] getLineCoor(int x1, int y1, int x2, int y2, int width)
    {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double len = Math.hypot(dx, dy);
        // Half the width along the normal of the line.
        int nx = (int)GeneralUtil.round(-dy / len * width / 2);
        int ny = (int)GeneralUtil.round(dx / len * width / 2);
        return new int[]{x1 + nx, y1 + ny, x2 + nx, y2 + ny, x2 - nx, y2 - ny, x1 - nx, y1 - ny};
    }
}
