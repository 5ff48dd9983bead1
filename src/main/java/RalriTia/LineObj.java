package RalriTia;

//
// LineObj class
//
public abstract class LineObj
{
    //
    // Get the line's Y position at a given X position.
    //
    // @param xCoor the x position.
    //
    // @return the y position.
    //
    abstract double getY(double xCoor);

    //
    // Draw a line.
    //
    // @param p the painter to draw on.
    // @param line the line to draw.
    // @param lineColor the color of the line.
    // @param lineWidth the width of the line.
    // @param left the left coordinate.
    // @param top the top coordinate.
    // @param width the width of the drawing rectangle.
    // @param height the height of the drawing rectangle.
    //
    static void draw(Layer.LayerPainter p, LineObj line, int lineColor,
        int lineWidth, int left, int top, int width, int height)
    {
        // The gap color equals the line color, so isolated segments look the same as the rest.
        draw(p, line, lineColor, lineColor, lineWidth, left, top, width,
            height);
    }

    //
    // Draw a line.
    //
    // @param p the painter to draw on.
    // @param line the line to draw.
    // @param lineColor the color of the line.
    // @param gapColor the color to draw across line gaps.
    // @param lineWidth the width of the line.
    // @param left the left coordinate.
    // @param top the top coordinate.
    // @param width the width of the drawing rectangle.
    // @param height the height of the drawing rectangle.
    //
    private static void draw(Layer.LayerPainter p, LineObj line, int lineColor,
        int gapColor, int lineWidth, int left, int top, int width, int height)
    {
        // Nothing is drawn when the width is negative, or when both colors equal the value the
        // loop below treats as not drawable. A width of zero still goes on.
        if ((lineWidth < 0) || ((lineColor == -16777216) &&
            (gapColor == -16777216)))
            return;

        // Every path after this point reaches popClipRect at the end. A return added in between
        // would leave this clip pushed.
        int[] clipRect = p.pushClipRect(left, top, width, height);
        // A run starting at x = 0 holds its start point plus one point per segment. For width 4
        // that is x = 0..3, or 4 entries, so width entries always suffice.
        double[] xBuffer = new double[width];
        double[] yBuffer = new double[width];
        int count = 0;
        int currentLineColor = -16777216;
        p.initLineTo();

        // Each pass handles the segment from xCoor to xCoor + 1, so there are width - 1 segments.
        for (int xCoor = 0; xCoor < width - 1; ++xCoor)
        {
            // isIsolated is read between the two getY calls, so it holds the flag left by getY for
            // the segment's left end. Moving the read changes which end decides the gap color.
            double y0 = line.getY(xCoor);
            boolean isIsolated = line.isIsolated;
            double y1 = line.getY(xCoor + 1);
            int lineColor1 = isIsolated ? gapColor : lineColor;

            // A segment is skipped if either end has no value (1.7E308), if its color is not
            // drawable, or if both ends lie above row 1 or both below row height - 1. With height
            // 100, y0 = -5, y1 = 0.5 is skipped, while y0 = -5, y1 = 3 is kept and clipped.
            if ((y0 != Chart.NoValue) && (y1 != Chart.NoValue) &&
                (lineColor1 != -16777216) && (!(y0 < 1) || !(y1 < 1)) &&
                (!(y0 > height - 1) || !(y1 > height - 1)))
            {
                // The buffer is flushed when the color changes or when this segment does not start
                // where the last one ended, because a skipped segment left a hole.
                if ((count > 0) && ((lineColor1 != currentLineColor) ||
                    (xBuffer[count - 1] != xCoor + left)))
                {
                    // current buffer is not the same line, commit it.
                    commitLine(p, xBuffer, yBuffer, count, currentLineColor,
                        lineWidth);

                    // The painter's line sequence restarts only on an x gap. A color change at a
                    // shared point keeps it.
                    if (xBuffer[count - 1] != xCoor + left)
                        p.initLineTo();

                    count = 0;
                }

                // A new run starts with this segment's left end. Its right end is appended below,
                // as for any other segment.
                if (count == 0)
                {
                    // create a new line in the line buffer
                    xBuffer[0] = xCoor + left;
                    yBuffer[0] = y0 + top;
                    count = 1;
                    currentLineColor = lineColor1;
                }

                // append point to line buffer
                xBuffer[count] = xCoor + left + 1;
                yBuffer[count] = y1 + top;
                ++count;
            }
        }

        // The last run is never flushed inside the loop.
        if (count > 0)
        {
            // still-unflushed buffer, commit it.
            commitLine(p, xBuffer, yBuffer, count, currentLineColor, lineWidth);
        }

        p.popClipRect(clipRect);
    }

    //
    // Commit a buffered line segment to be drawn
    //
    private static void commitLine(Layer.LayerPainter p, double[] xBuffer,
        double[] yBuffer, int count, int currentLineColor, int lineWidth)
    {
        // perform down sampling of vector...
        double deltaWeight = 0.3;
        // Both calls take the index of the last point, count - 1, not the length. The new count
        // comes from packCoors. If one point survives, no line is drawn.
        util.reduceLine(xBuffer, yBuffer, 0, count - 1, deltaWeight);

        // pack the points that survived to be contiguous again.
        count = util.packCoors(xBuffer, yBuffer, 0, count - 1);

        // draw the lines
        for (int i = 1; i < count; ++i)
            p.lineTo(xBuffer[i - 1], yBuffer[i - 1], xBuffer[i], yBuffer[i],
                currentLineColor, lineWidth);
    }

    //
    // Fill the area between two lines.
    //
    // @param p the painter to draw on.
    // @param line1 the first line of the band.
    // @param line2 the second line of the band.
    // @param color12 the first fill color for the band.
    // @param color21 the second fill color for the band.
    // @param left the left coordinate.
    // @param top the top coordinate.
    // @param width the width of the drawing rectangle.
    // @param height the height of the drawing rectange.
    //
    static void fill(Layer.LayerPainter p, LineObj line1, LineObj line2,
        int color12, int color21, int left, int top, int width, int height)
    {
        // The gap colors equal the normal fill colors, so gaps are filled like the rest of the
        // band.
        fill(p, line1, line2, color12, color21, color12, color21, left,
            top, width, height);
    }

    //
    // Fill the area between two lines.
    //
    // @param p the painter to draw on.
    // @param line1 the first line of the band.
    // @param line2 the second line of the band.
    // @param color12 the first fill color for the band.
    // @param color21 the second fill color for the band.
    // @param gapColor12 the first fill color for line gaps in the band.
    // @param gapColor21 the second fill color for line gaps in the band.
    // @param left the left coordinate.
    // @param top the top coordinate.
    // @param width the width of the drawing rectangle.
    // @param height the height of the drawing rectange.
    //
    static void fill(Layer.LayerPainter p, LineObj line1, LineObj line2,
        int color12, int color21, int gapColor12, int gapColor21,
        int left, int top, int width, int height)
    {
        p.vFill(line1, line2, color12, color21, gapColor12, gapColor21,
            left, top, width, height);
    }

    // indicate whether this line has a gap at the current point
    boolean isIsolated;
}
