/*
 * A drawing area with its own pixel buffer that leans on the parent DrawArea given at
 * construction. Color lookup, brightness adjustment, dynamic colors, freeing colors and resource
 * loading are all passed to that parent. After drawing, mergeParent copies the pixels into the
 * parent at (x, y) with a rotation. Angles within 0.1 of 0, 90, 180 or 270 degrees copy pixels
 * directly with clipping; any other angle samples the buffer through an inverse rotation. If the
 * parent keeps an SVG log, this area keeps one too and hands it to the parent's log on merge.
 */
package RalriTia;

import java.io.InputStream;

class SubDrawArea extends DrawArea
{
    /**
     * Receives the merged pixels and answers every delegated color and resource call.
     */
    private DrawArea parent;

    SubDrawArea(DrawArea d, int w, int h)
    {
        parent = d;

        // with SVG generation on ?
        if (d.svgLog != null)
            svgLog = new DrawSVG(this); // generate SVG for child draw areas as well

        // Sizes the pixel buffer to w by h before anything is drawn into it.
        setSize(w, h, -0x1000000);
    }

    /**
     * Colors are resolved by the parent, so a color value means the same thing in both areas.
     */
    public int getARGBColor(int c)
    {
        return parent.getARGBColor(c);
    }

    public int getARGBColor(int c, int x, int y)
    {
        return parent.getARGBColor(c, x, y);
    }

    public int adjustBrightness(int c, double brightness)
    {
        return parent.adjustBrightness(c, brightness);
    }

    int dynamicColor(ColorBrush c)
    {
        return parent.dynamicColor(c);
    }

    void freeColor(int c)
    {
        parent.freeColor(c);
    }

    public void mergeParent(int x, int y, double angle)
    {
        // The angle is reduced with GeneralUtil.pmod against 360 before the tests below, which
        // each allow only 0.1 degrees of slack.
        angle = GeneralUtil.pmod(angle, 360);

        // No rotation
        if (Math.abs(angle - 0) < 0.1)
        {
            //
            // For 0 degrees rotation, it is easy to do the merge
            //

            int cx = x;
            int cy = y;

            // Clips to the parent's right and bottom edges; e.g. a 100-wide layer at x = 450 in a
            // 500-wide parent copies 50 columns.
            int w = Math.min(width, parent.getWidth() - cx);
            int h = Math.min(height, parent.getHeight() - cy);

            for(int j = 0; j < h; ++j)
            {
                int rowOffset = j * width;
                for(int i = 0; i < w; ++i)
                    parent.pixel(cx + i, cy + j, pixels[rowOffset + i]);
            }

            if (parent.svgLog != null)
                parent.svgLog.merge(svgLog, cx, cy, angle);

            return;
        }

        //
        // Exact 180 degrees rotation, done by copying pixels directly.
        //
        if (Math.abs(angle - 180) < 0.1)
        {
            // Layer pixel (i, j) goes to (cx - i, cy - j), flipping both axes; e.g. x = 10 and
            // width = 20 put column 0 at 30. The limits stop before column or row -1.
            int cx = x + width;
            int cy = y + height;

            int w = Math.min(width, cx + 1);
            int h = Math.min(height, cy + 1);

            for(int j = 0; j < h; ++j)
            {
                int rowOffset = j * width;
                for(int i = 0; i < w; ++i)
                    parent.pixel(cx - i, cy - j, pixels[rowOffset + i]);
            }

            if (parent.svgLog != null)
                parent.svgLog.merge(svgLog, cx, cy, angle);

            return;
        }

        //
        // Exact 90 degrees rotation, done by copying pixels directly.
        //
        if (Math.abs(angle - 90) < 0.1)
        {
            int cx = x;
            // Layer row j becomes parent column cx + j and layer column i becomes row cy - i, so
            // the layer's top row becomes the left column, read upward.
            int cy = y + width;

            int w = Math.min(width, cy + 1);
            int h = Math.min(height, parent.getWidth() - cx);

            for(int j = 0; j < h; ++j)
            {
                int rowOffset = j * width;
                for(int i = 0; i < w; ++i)
                    parent.pixel(cx + j, cy - i, pixels[rowOffset + i]);
            }

            if (parent.svgLog != null)
                parent.svgLog.merge(svgLog, cx, cy, angle);

            return;
        }

        if (Math.abs(angle - 270) < 0.1)
        {
            // Layer row j becomes parent column cx - j and layer column i becomes row cy + i.
            int cx = x + height;
            int cy = y;

            int w = Math.min(width, parent.getHeight() - cy);
            int h = Math.min(height, cx + 1);

            for(int j = 0; j < h; ++j)
            {
                int rowOffset = j * width;
                for(int i = 0; i < w; ++i)
                    parent.pixel(cx - j, cy + i, pixels[rowOffset + i]);
            }

            if (parent.svgLog != null)
                parent.svgLog.merge(svgLog, cx, cy, angle);

            return;
        }

        //
        // Rotation needs interpolation
        //
        double rAngle = Math.toRadians(angle);
        double cosA = Math.cos(rAngle);
        double sinA = Math.sin(rAngle);

        // Calculate the adjusted coordinates x, y of the layer
        double cx, cy;
        // Finds where the layer's top-left corner lands so the rotated box starts at (x, y); e.g.
        // at 30 degrees with width 100, cy = y + 50.
        if (angle <= 90)
        {
            cx = x;
            cy = y + width * sinA;
        }
        else if (angle <= 180)
        {
            cx = x - width * cosA;
            cy = y + width * sinA - height * cosA;
        }
        else if (angle <= 270)
        {
            cx = x - width * cosA - height * sinA;
            cy = y - height * cosA;
        }
        else
        {
            cx = x - height * sinA;
            cy = y;
        }

        //
        // Affine Transform for transforming from the parent coordinates to the layer coordinates.
        //
        // (This is inverse rotation, using the top-left corner of the layer as the origin.)
        //

        double affineXX, affineXY, affineX0, affineYX, affineYY, affineY0;
        // Inverse rotation about (cx, cy), mapping parent pixels back into layer coordinates.
        affineXX = cosA;
        affineXY = -sinA;
        affineX0 = -cx * cosA + cy * sinA;
        affineYX = sinA;
        affineYY = cosA;
        affineY0 = -cx * sinA - cy * cosA;

        // Bounding box of the rotated rectangle, clipped to the parent; e.g. 100x50 at 30 degrees
        // gives ceil(86.6 + 25) = 112 columns.
        int rightLimit = Math.min(x + (int)Math.ceil(Math.abs(width * cosA) + Math.abs(height * sinA)),
            parent.getWidth() - 1);
        int bottomLimit = Math.min(y + (int)Math.ceil(Math.abs(height * cosA) + Math.abs(width * sinA)),
            parent.getHeight() - 1);

        for(int yDest = y; yDest <= bottomLimit; ++yDest)
        {
            for(int xDest = x; xDest <= rightLimit; ++xDest)
            {
                // inverse transform of dest point to get src point
                double xSrc = affineXX * xDest + affineXY * yDest + affineX0;
                double ySrc = affineYX * xDest + affineYY * yDest + affineY0;
                // Every destination pixel in the box is written, sampled from the layer at a
                // fractional source position.
                parent.pixel(xDest, yDest, getSubPixel(xSrc, ySrc, 1, 1, 1));
            }
        }

        // The SVG merge gets the unrounded rotated corner.
        if (parent.svgLog != null)
            parent.svgLog.merge(svgLog, cx, cy, angle);
    }

    InputStream loadResource(String filename)
    {
        return parent.loadResource(filename);
    }

}
