package RalriTia;

import java.util.Vector;

//
// A poly-line of a line layer. The layer adds the points relative to the plot area; layout
// moves them to where the line is drawn. Subclasses (SplineLayer) add the points in between.
//
class MultiLine
{
    // The points of the line (XYPoint objects)
    Vector coors = new Vector();

    // The rectangle the line is clipped to
    private int left;
    private int top;
    private int width;
    private int height;

    //
    // Place the line in the rectangle whose top left corner is (left, top).
    //
    void layout(int left, int top, int width, int height)
    {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;

        for (int i = 0; i < coors.size(); ++i)
        {
            XYPoint p = (XYPoint)coors.get(i);
            // The points are moved in place, so each call shifts them again. The layer builds a
            // new line on each layout.
            p.x += left;
            p.y += top;
        }
    }

    //
    // Draw the line. Segments that start at an isolated point bridge a gap and use the gap
    // color and width; a transparent color or a width below 1 leaves them out.
    //
    void paint(Layer.LayerPainter p, int color, int lineWidth, int gapColor, int gapWidth)
    {
        // The right and bottom edges of the plot area are inside the rectangle.
        int[] clipRect = p.pushClipRect(left, top, width + 1, height + 1);
        p.initLineTo();
        // With fewer than two points nothing is drawn.
        for (int i = 1; i < coors.size(); ++i)
        {
            XYPoint p0 = (XYPoint)coors.get(i - 1);
            XYPoint p1 = (XYPoint)coors.get(i);
            // A segment takes its style from its first point, so an isolated point styles the
            // segment after it.
            int c = p0.isolated ? gapColor : color;
            int w = p0.isolated ? gapWidth : lineWidth;
            if ((c == 0xff000000) || (w < 1))
                p.initLineTo();
            else
                p.lineTo(p0.x, p0.y, p1.x, p1.y, c, w);
        }
        p.popClipRect(clipRect);
    }
}
