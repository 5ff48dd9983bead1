package RalriTia;

//
// Brush that shades a base color with a lighting table, lit along a direction
//
class LightingBrush extends ColorBrush
{
    // Fixed point (12 fraction bits) mapping of a pixel to its lighting level 0..255:
    // level = ((x - xOffset) * xFactor + (y - yOffset) * yFactor) >> 12
    int xOffset;
    int yOffset;
    int xFactor;
    int yFactor;

    private DrawArea parent;
    private int baseColor;

    // Brightness for each of the 256 levels in 1/1024 units, as used by
    // BrightnessAdjustmentBrush.rawColorAdjustBrightness.
    private int[] diffuseTable;
    private int[] specularTable;

    /**
     * The lighting tables are (position, brightness) pairs with positions from 0 to 256 and
     * brightness in 1/1024 units. A null diffuse table leaves the color unchanged, a null specular
     * table adds no highlight. The level rises by one every scale pixels from (startX, startY) in
     * the direction angle (in degrees): 0 points down, 90 right, 270 left.
     */
    LightingBrush(DrawArea parent, int[] diffuseLighting, int[] specularLighting, int baseColor, double angle,
        double scale, int startX, int startY)
    {
        this.parent = parent;
        this.baseColor = baseColor;
        // 1024 is a brightness of one in 1/1024 units, and a specular value of 0 adds nothing, so
        // these are the neutral defaults.
        diffuseTable = makeTable(diffuseLighting, 1024);
        specularTable = makeTable(specularLighting, 0);

        xOffset = startX;
        yOffset = startY;
        angle = Math.toRadians(angle);
        // With angle 90 and scale 2, xFactor is 2048 and yFactor rounds to 0, so a pixel 10 to the
        // right of startX gets level (10 * 2048) >> 12 = 5.
        xFactor = (int)Math.round(4096 * Math.sin(angle) / scale);
        yFactor = (int)Math.round(4096 * Math.cos(angle) / scale);
    }

    int getColor(int x, int y)
    {
        // The shift rounds toward negative infinity, and pixels behind the start give negative
        // levels; both ends are clamped so the table index stays in 0..255.
        int level = ((x - xOffset) * xFactor + (y - yOffset) * yFactor) >> 12;
        return getColorAt(x, y, (level < 0) ? 0 : ((level > 255) ? 255 : level));
    }

    //
    // The base color at (x, y) lit with the given level (0 - 255) of the lighting tables.
    //
    int getColorAt(int x, int y, int level)
    {
        return BrightnessAdjustmentBrush.rawColorAdjustBrightness(parent.getARGBColor(baseColor, x, y),
            diffuseTable[level], specularTable[level]);
    }

    //
    // Expands (position, value) pairs into 256 levels by linear interpolation. Levels before the
    // first or after the last position take the value of that position.
    //
    private static int[] makeTable(int[] lighting, int defaultValue)
    {
        int[] ret = new int[256];
        // Fewer than two entries cannot form a pair, so every level takes the default.
        if (lighting == null || lighting.length < 2)
        {
            java.util.Arrays.fill(ret, defaultValue);
            return ret;
        }

        int k = 0;
        for (int i = 0; i < 256; ++i)
        {
            // Move to the pair that starts the segment containing i
            while ((k + 3 < lighting.length) && (i >= lighting[k + 2]))
                k += 2;
            int fromPos = lighting[k];
            int fromValue = lighting[k + 1];
            // Interpolation happens only when fromPos < i < next position, so the divisor is
            // always positive. With pairs (0, 1024) and (256, 2048), level 128 gets 1536. A
            // trailing odd entry is never read.
            if ((i <= fromPos) || (k + 3 >= lighting.length))
                ret[i] = fromValue;
            else
                ret[i] = fromValue + (lighting[k + 3] - fromValue) * (i - fromPos) / (lighting[k + 2] - fromPos);
        }
        return ret;
    }
}
