package RalriTia;

/**
 * Brush that yields the parent's color at each point with its brightness scaled.
 */
class BrightnessAdjustmentBrush extends ColorBrush
{
    BrightnessAdjustmentBrush(DrawArea parent, int color, int ratio)
    {
        container = parent;
        this.color = color;
        this.ratio = ratio;
    }

    int getColor(int x, int y)
    {
        return rawColorAdjustBrightness(container.getARGBColor(color, x, y), ratio);
    }

    /*
     * @name rawColorAdjustBrightness
     * @brief Helper method to perform brightness adjustment on a color
     * @param c - the input color
     * @param ratio - brightness by a fraction specified by ratio/1024.
     *     If ratio is 1024, leaves the brightness un-changed.
     *     If ratio is < 1024, multiply the brightness level by the ratio fraction.
     *     If ratio > 1024, move the brightness towards white, scaling the distance
     *     to white by 1024/ratio.
     * @return the brightness-adjusted color
     */
    static int rawColorAdjustBrightness(int c, int ratio)
    {
        //
        // Separate the alpha and RGB values
        //
        int alpha = c & 0xff000000;

        //
        // If the alpha byte is 0xff, no need to do anything
        //
        if (alpha == 0xff000000)
            return c;

        //
        // If ratio = 0, result is black
        //
        if (ratio <= 0)
            return alpha;

        int r = (c >> 16) & 255;
        int g = (c >> 8) & 255;
        int b = c & 255;

        if (ratio <= 1024)
        {
            //
            // If ratio <= 1024, multiply the RGB values by ratio/1024
            //
            return (((r * ratio >> 10) << 16)
                | ((g * ratio >> 10) << 8) | (b * ratio >> 10) | alpha);
        }
        else
        {
            //
            // if ratio > 1024, increase the brightness towards 255 by scaling the distance to 255
            // by 1024/ratio.
            //
            return ((((255 - ((255 - r) << 10) / ratio) << 16) | ((255 - ((255 - g) << 10)
                / ratio) << 8) | (255 - ((255 - b) << 10) / ratio) | alpha));
        }
    }

    static int rawColorAdjustBrightness(int c, int diffuseLighting, int specularLighting)
    {
        //
        // Separate the alpha and RGB values
        //
        int alpha = c & 0xff000000;

        //
        // If the alpha byte is 0xff, no need to do anything
        //
        if (alpha == 0xff000000)
            return c;

        int r = (c >> 16) & 255;
        int g = (c >> 8) & 255;
        int b = c & 255;
        // Diffuse and specular are in 1/1024 units, so the product has 20 fraction bits, removed
        // by ">> 20"; results are clamped to 0..255.
        int w = 255 * 1024 * specularLighting;

        r = GeneralUtil.bound(0, (diffuseLighting * r * (1024 - specularLighting) + w) >> 20, 255);
        g = GeneralUtil.bound(0, (diffuseLighting * g * (1024 - specularLighting) + w) >> 20, 255);
        b = GeneralUtil.bound(0, (diffuseLighting * b * (1024 - specularLighting) + w) >> 20, 255);

        return alpha | (r << 16) | (g << 8) | b;
    }

    private DrawArea container;
    private int color;
    private int ratio;
}
