package RalriTia;

import java.util.Hashtable;
import java.util.Vector;

class CurveTracer
{
    //
    // Contours, each a list of points in packed fixed point coordinates
    //
    private Vector contours = new Vector();

    //
    // End points map is used to determine how to connect line segments
    // into contours.
    //
    private Hashtable endPoints = new Hashtable();

    //
    // Double-ended list of long integers for the contours
    //
    private class LongList
    {
        /**
         * Storage starts with both ends at the middle, leaving room to grow at the front and the
         * back alike. The live range is always data[firstPos, lastPos), and it is empty when the
         * two are equal.
         */
        long[] data = new long[100];
        int firstPos = 50;
        int lastPos = 50;

        void push_front(long v)
        {
            if (firstPos <= 0)
                resize();
            // The index is decremented before the store, so firstPos always points at the current
            // first element.
            data[--firstPos] = v;
        }

        void push_back(long v)
        {
            if (lastPos >= data.length)
                resize();
            data[lastPos++] = v;
        }

        long first()
        {
            return data[firstPos];
        }

        long last()
        {
            return data[lastPos - 1];
        }

        int size()
        {
            return lastPos - firstPos;
        }

        /**
         * This doubles the array and re-centres the live range, leaving free room at both ends.
         * For example, 100 elements filling the whole array go into a 200-element array at
         * position 50, which leaves 50 free slots on each side. It is called for either end, so
         * pushing many values to one end still keeps room at the other.
         */
        private void resize()
        {
            long[] newData = new long[data.length * 2];
            int newFirstPos = (newData.length - size()) / 2;
            System.arraycopy(data, firstPos, newData, newFirstPos, size());
            // lastPos has to be set before firstPos changes, because size() reads both fields.
            lastPos = newFirstPos + size();
            firstPos = newFirstPos;
            data = newData;
        }
    };

    //
    // Reset the structure
    //
    void reset()
    {
        contours.clear();
        endPoints.clear();
    }

    //
    // Add a line segment to the contour
    //
    void addSegment(double x1, double y1, double x2, double y2)
    {
        //
        // Since segment connection is very sensitive to rounding errors, all coordinates are
        // converted to a fixed point representation with 4 fractional bits, so that equality
        // comparison tolerates small rounding errors.
        //
        long k1v = (Math.round(x1 * 16) << 32) + Math.round(y1 * 16);
        long k2v = (Math.round(x2 * 16) << 32) + Math.round(y2 * 16);

        //
        // Try to find existing segments we end at these points.
        //
        Long k1 = new Long(k1v);
        Long k2 = new Long(k2v);
        LongList segment1 = (LongList)endPoints.get(k1);
        LongList segment2 = (LongList)endPoints.get(k2);

        // An end point that is joined by this segment is no longer an open end, so it is
        // unregistered. Open ends get registered again below as needed.
        if (segment1 != null)
            endPoints.remove(k1);
        if (segment2 != null) {
            endPoints.remove(k2);
            // After the swap, segment1 is always non-null whenever either end matched. The merge
            // then copies the smaller list into the larger one.
            if ((segment1 == null) || (segment1.size() < segment2.size())) {
                // To be consistent, make segment1 the largest of the two
                long temp = k1v;
                k1v = k2v;
                k2v = temp;

                Long temp2 = k1;
                k1 = k2;
                k2 = temp2;

                LongList temp3 = segment1;
                segment1 = segment2;
                segment2 = temp3;
            }
        }

        //
        // Add the segment into the data structures
        //
        if (k1v == k2v) {
            if (segment1 == null) {
                segment1 = new LongList();
                segment1.push_back(k1v);
                contours.add(segment1);
            }
            endPoints.put(k1, segment1);
        } else if (segment1 == null) {
            // Two new end points - new segment
            segment1 = new LongList();
            segment1.push_back(k1v);
            segment1.push_back(k2v);
            contours.add(segment1);
            endPoints.put(k1, segment1);
            endPoints.put(k2, segment1);
        } else if (segment2 == null) {
            // Add to segment1
            endPoints.put(k2, segment1);
            if (segment1.first() == k1v)
                segment1.push_front(k2v);
            else
                segment1.push_back(k2v);

            // if the segment has 2 end points, re-register the front end point
            if (segment1.size() == 2)
                endPoints.put(k1, segment1);
        } else if (segment1 == segment2) {
            // The segment is closed
            if (segment1.first() == k1v)
                segment1.push_front(k2v);
            else
                segment1.push_back(k2v);
        } else {
            // Need to merge existing segments.

            // If segment 1 only has one end point, register it
            if (segment1.size() == 1)
                endPoints.put(k1, segment1);

            // k1v can match either the front or the back of segment1
            if (segment1.first() == k1v) {
                // k1v matches the front of segment1
                if (segment2.first() == k2v) {
                    // k2v matches the front of segment2
                    for (int i = segment2.firstPos; i < segment2.lastPos; ++i)
                        segment1.push_front(segment2.data[i]);
                } else {
                    // k2v matches the back of segment2
                    for (int i = segment2.lastPos - 1; i >= segment2.firstPos; --i)
                        segment1.push_front(segment2.data[i]);
                }

                // Register the merged end point and throw away segment 2
                endPoints.put(new Long(segment1.first()), segment1);
            } else {
                // k1v matches the back of segment1
                if (segment2.first() == k2v) {
                    // k2v matches the front of segment2
                    for (int i = segment2.firstPos; i < segment2.lastPos; ++i)
                        segment1.push_back(segment2.data[i]);
                } else {
                    // k2v matches the back of segment2
                    for (int i = segment2.lastPos - 1; i >= segment2.firstPos; --i)
                        segment1.push_back(segment2.data[i]);
                }

                // Register the merged end point and throw away segment 2
                endPoints.put(new Long(segment1.last()), segment1);
            }

            // segment2's other end is still mapped to segment2 at this point. The put above remaps
            // that same key to segment1.
            contours.remove(segment2);
        }
    }

    //
    // Render the contour
    //
    void render(DrawArea d, double x, double y, int color, int lineWidth, double tolerance, boolean swapXY, boolean reverse)
    {
        if (swapXY) {
            double temp = x; x = y; y = temp;
        }
        for(int i = 0; i < contours.size(); ++i) {
            // Get the contour
            LongList s = (LongList)contours.get(i);
            // Contours with a single point have nothing to draw.
            if (s.size() < 2)
                continue;

            // Allocate enough space for all points in the contour
            double[] xCoor = new double[s.size()];
            double[] yCoor = new double[xCoor.length];

            // Convert from fixed point back to floating point coordinates for rendering
            for(int j = s.size() - 1; j >= 0; --j) {
                long xy16 = s.data[j + s.firstPos];
                // The cast to int sign-extends each 32-bit half, so negative fixed-point
                // coordinates come back correctly.
                xCoor[j] = (double)(int)((xy16 >> 32) & 0xFFFFFFFFL) / 16;
                yCoor[j] = (double)(int)(xy16 & 0xFFFFFFFFL) / 16;
            }

            // Optionally swap X and Y
            if (swapXY) {
                double[] temp = xCoor; xCoor = yCoor; yCoor = temp;
            }

            // Optionally reverse the points
            if (reverse) {
                GeneralUtil.reverse(xCoor);
                GeneralUtil.reverse(yCoor);
            }

            //
            // Simplify the line with simplification factor of tolerance to remove
            // unnecessary data points.
            //
            int noOfPoints = yCoor.length;
            if (tolerance > 0) {
                // reduceLine and packCoors shrink the point list, and noOfPoints becomes the count
                // of points that remain.
                util.reduceLine(xCoor, yCoor, 0, xCoor.length - 1, tolerance);
                noOfPoints = util.packCoors(xCoor, yCoor, 0, xCoor.length - 1);
            }

            //
            // To ensure contour is rendered seamlessly, we close the contour if the first
            // and last values are identical.
            //
            if ((noOfPoints > 2) && (xCoor[0] == xCoor[noOfPoints - 1]) &&
                (yCoor[0] == yCoor[noOfPoints - 1]))
                d.initLineTo(x + xCoor[noOfPoints - 2], y + yCoor[noOfPoints - 2], x + xCoor[0], y + yCoor[0], lineWidth);
            else
                d.initLineTo();

            //
            // Draw the line segments
            //
            for (int n = 1; n < noOfPoints; ++n)
                d.lineTo(x + xCoor[n - 1], y + yCoor[n - 1], x + xCoor[n], y + yCoor[n], color, lineWidth);
        }
    }

    //
    // Render the contour
    //
    void renderContour(DrawArea d, int frontColor, int backColor, int lineWidth, int backXThreshold, int backXOffset)
    {
        for(int i = 0; i < contours.size(); ++i) {
            // Get the contour
            LongList s = (LongList)contours.get(i);
            if (s.size() < 2)
                continue;

            // Allocate enough space for all points in the contour
            double[] xCoor = new double[s.size()];
            double[] yCoor = new double[xCoor.length];

            // Convert from fixed point back to floating point coordinates for rendering
            for(int j = s.size() - 1; j >= 0; --j) {
                long xy16 = s.data[j + s.firstPos];
                xCoor[j] = (double)(int)((xy16 >> 32) & 0xFFFFFFFFL) / 16;
                yCoor[j] = (double)(int)(xy16 & 0xFFFFFFFFL) / 16;
            }

            // Whether it is a front or back line segment depends on the first point
            int color = frontColor;
            // Only the first point decides the color and offset for the whole contour.
            if (xCoor[0] >= backXThreshold) {
                color = backColor;
                for(int j = 0; j < xCoor.length; ++j)
                    xCoor[j] -= backXOffset;
            }

            int noOfPoints = yCoor.length;

            //
            // To ensure contour is rendered seamlessly, we close the contour if the first
            // and last values are identical.
            //
            if ((noOfPoints > 2) && (xCoor[0] == xCoor[noOfPoints - 1]) &&
                (yCoor[0] == yCoor[noOfPoints - 1]))
                d.initLineTo(xCoor[noOfPoints - 2], yCoor[noOfPoints - 2], xCoor[0], yCoor[0], lineWidth);
            else
                d.initLineTo();

            //
            // Draw the line segments
            //
            for (int n = 1; n < noOfPoints; ++n)
                d.lineTo(xCoor[n - 1], yCoor[n - 1], xCoor[n], yCoor[n], color, lineWidth);
        }
    }
}
