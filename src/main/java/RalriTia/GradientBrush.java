/*
 * Colors each pixel from a 256-entry packed ARGB table. The constructors first fill that table,
 * either from a list of color stops or from a start and end color. They then store a start point
 * and two 12-bit fixed-point factors. getColor projects the pixel's offset from the start point
 * onto the gradient direction, shifts the result down to a table index, and then either wraps or
 * clamps that index.
 */
package RalriTia;

//
// Brush that fills an area with a color gradient
//
class GradientBrush extends ColorBrush
{
    GradientBrush(int[] gradient, double angle, double scale, int startX, int startY, boolean periodic)
    {
        makeGradientTable(gradient);
        xOffset = startX;
        yOffset = startY;
        // A non-positive scale is replaced by 1 so that it cannot divide by zero or reverse the
        // sign of the factors.
        if (scale <= 0)
            scale = 1;
        angle = Math.toRadians(angle);
        // The factors are scaled by 4096, so each pixel along the direction (sin(-angle),
        // cos(-angle)) advances the index by 1/scale. For example, with angle 0 and scale 2,
        // yFactor is 2048, so ten rows below the start gives (10*2048)>>12 = 5.
        xFactor = (int)Math.round(4096 * Math.sin(-angle) / scale);
        yFactor = (int)Math.round(4096 * Math.cos(-angle) / scale);
        repeat = periodic;
    }

    GradientBrush(int startX, int startY, int endX, int endY, int[] gradient, boolean periodic)
    {
        makeGradientTable(gradient);
        initScaleFactor(startX, startY, endX, endY, periodic);
    }

    GradientBrush(int startX, int startY, int endX, int endY, int startColor, int endColor, boolean periodic)
    {
        makeGradientTable(startColor, endColor);
        initScaleFactor(startX, startY, endX, endY, periodic);
    }

    private void initScaleFactor(int startX, int startY, int endX, int endY, boolean periodic)
    {
        xOffset = startX;
        yOffset = startY;
        int lengthSquared = (endX - startX) * (endX - startX) + (endY - startY) * (endY - startY);
        // Dividing by the squared length makes the projection the fraction of the start-to-end
        // segment, and 255 maps that fraction onto the table. For example, from (0,0) to (100,0),
        // xFactor is round(104448000/10000) = 10445, and x=50 gives 522250>>12 = 127.
        xFactor = (int)Math.round((endX - startX) * 4096.0 * 255 / lengthSquared);
        yFactor = (int)Math.round((endY - startY) * 4096.0 * 255 / lengthSquared);
        repeat = periodic;
    }

    int getColor(int x, int y)
    {
        // The arithmetic shift floors, so points before the start point yield negative offsets.
        int offset = ((x - xOffset) * xFactor + (y - yOffset) * yFactor) >> 12;
        // When periodic, the & 0xff wraps the index, so 256 becomes 0 and -1 becomes 255.
        // Otherwise the index is clamped to the range 0..255.
        if (repeat)
            return gradientTable[offset & 0xff];
        else
            return gradientTable[(offset < 0) ? 0 : ((offset > 255) ? 255 : offset)];
    }

    int xOffset;
    int yOffset;
    int xFactor;
    int yFactor;
    boolean repeat;
    int[] gradientTable = new int[256];

    private void makeGradientTable(int[] gradient)
    {
        int ptr = 0;
        int fromIndex = 0;
        int toIndex = -1;
        int range = 1;
        int fromA = 0;
        int fromR = 0;
        int fromG = 0;
        int fromB = 0;
        int toA = 0;
        int toR = 0;
        int toG = 0;
        int toB = 0;

        // gradient is read as alternating position and color values. A new stop pair is loaded
        // whenever i passes the current end position and at least four values remain from ptr.
        // With fewer than four values no pair is ever loaded, so every entry stays 0.
        for (int i = 0; i < 256; ++i)
        {
            // Get the from and to colors
            if ((i > toIndex) && (ptr + 4 <= gradient.length))
            {
                ptr += 2;
                fromIndex = gradient[ptr - 2];
                toIndex = gradient[ptr];
                // The range is at least 1, so two stops at the same position cannot cause a
                // division by zero.
                range = Math.max(1, toIndex - fromIndex);
                int fromColor = gradient[ptr - 1];
                int toColor = gradient[ptr + 1];
                // A color equal to 0xff000000 takes the other stop's RGB and keeps an alpha of
                // 0xff.
                if (fromColor == -16777216)  // 0xff000000
                    fromColor = 0xff000000 | (toColor & 0xffffff);
                if (toColor == -16777216)  // 0xff000000
                    toColor = 0xff000000 | (fromColor & 0xffffff);
                fromA = (fromColor >> 24) & 0xff; fromR = (fromColor >> 16) & 0xff; fromG = (fromColor >> 8) & 0xff;
                fromB = fromColor & 0xff;
                toA = (toColor >> 24) & 0xff; toR = (toColor >> 16) & 0xff; toG = (toColor >> 8) & 0xff;
                toB = toColor & 0xff;
            }

            // The position of the current color between the from and to colors
            int factor = i - fromIndex;

            // Generate the color by interpolation, and put it in the gradient table
            int a = ratio(fromA, toA, range, factor);
            int r = ratio(fromR, toR, range, factor);
            int g = ratio(fromG, toG, range, factor);
            int b = ratio(fromB, toB, range, factor);
            gradientTable[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
    }

    private void makeGradientTable(int startColor, int endColor)
    {
        if (startColor == -16777216) // 0xff000000
            startColor = 0xff000000 | (endColor & 0xffffff);
        if (endColor == -16777216)
            endColor = 0xff000000 | (startColor & 0xffffff);

        int fromA = (startColor >> 24) & 0xff; int fromR = (startColor >> 16) & 0xff; int fromG = (startColor >> 8) & 0xff;
        int fromB = startColor & 0xff;
        int toA = (endColor >> 24) & 0xff; int toR = (endColor >> 16) & 0xff; int toG = (endColor >> 8) & 0xff;
        int toB = endColor & 0xff;

        for (int i = 0; i < 256; ++i)
        {
            // Generate the color by interpolation, and put it in the gradient table
            int a = ratio(fromA, toA, 255, i);
            int r = ratio(fromR, toR, 255, i);
            int g = ratio(fromG, toG, 255, i);
            int b = ratio(fromB, toB, 255, i);
            gradientTable[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
    }

    /**
     * Interpolates from a to b at step r of t, adding t/2 so the division rounds. For example,
     * ratio(0,255,255,128) = 32767/255 = 128.
     */
    private static final int ratio(int a, int b, int t, int r)
        { return (a * (t - r) + b * r + t / 2) / t; }
}
