package RalriTia;

//
// A utility class used by ColorAxis to map values to colors.
//
class ColorMapper
{
    //
    // In the case of using smooth colors, this variable controls the granularity of sampling.
    // The thresholds are subdivided to give at least this many levels.
    //
    private static final int smoothSteps = 1024;

    //
    // The color table and the mapping value for each color
    //
    private int[] mapColors;
    private double[] mapValues;
    private double[] originalThresholds;

    ColorMapper(double[] thresholds, int[] colors,
        boolean isSmooth, int underflowColor, int overflowColor)
    {
        //
        // Handles for case where no threshold has been set.
        //
        if (GeneralUtil.getLength(thresholds) == 0)
            thresholds = new double[]{0.0};
        originalThresholds = thresholds.clone();

        //
        // Map values will correspond to original threshold values, or the sampled values for
        // smooth color coding.
        //
        int noOfSteps = thresholds.length - 1;
        if (isSmooth && (noOfSteps < smoothSteps) && (noOfSteps > 0))
        {
            //
            // In smooth color mode, if we have less than smoothSteps threshold values, we need
            // to perform interpolation. The actual number of steps need to be a multiple of the
            // number of original steps.
            //
            int multiplier = (smoothSteps + noOfSteps - 1) / noOfSteps;
            mapValues = new double[noOfSteps * multiplier + 1];
            
            //
            // Perform the interpolation
            //
            for (int i = 0; i < noOfSteps; ++i)
            {
                double tStart = thresholds[i];
                double tStep = (thresholds[i + 1] - tStart) / multiplier;
                int indexStart = i * multiplier;
                for (int m = 0; m < multiplier; ++m)
                    mapValues[indexStart + m] = tStart + tStep * m;
            }
            mapValues[mapValues.length - 1] = thresholds[noOfSteps];
        }
        else
        {
            // Shares the same array as originalThresholds, so the top-level adjustment below also
            // raises the stored threshold.
            mapValues = originalThresholds;
        }

        //
        // Raise the top level slightly so that the maximum value is still in range. If the level
        // is zero, we use 1e-300 instead.
        //
        mapValues[mapValues.length - 1] += Math.abs(mapValues[mapValues.length - 1]) / 1e12;
        if (0 == mapValues[mapValues.length - 1])
            mapValues[mapValues.length - 1] = 1e-300;

        //
        // Create the colors
        //
        makeColorTable(colors, mapValues.length - 1, underflowColor, overflowColor);
    }

    //
    // Generate the color table from palette colors.
    //
    private void makeColorTable(int[] colors, int noOfSteps, int underflowColor, int overflowColor)
    {
        //
        // We need two additional colors for underflow and overflow.
        //
        noOfSteps = Math.max(0, noOfSteps);
        mapColors = new int[noOfSteps + 2];
        mapColors[0] = underflowColor;
        mapColors[noOfSteps + 1] = overflowColor;

        //
        // Interpolate the palette colors. Underflow and overflow colors of -1 use the first
        // and last palette colors.
        //
        if ((null != colors) && (colors.length > 0))
        {
            if (mapColors[0] == -1)
                mapColors[0] = colors[0];
            if (mapColors[noOfSteps + 1] == -1)
                mapColors[noOfSteps + 1] = colors[colors.length - 1];

            //
            // Degenerate case - only one single color is mapped to all samples
            //
            if (noOfSteps == 1)
            {
                mapColors[1] = interpolateColor(colors, (colors.length - 1) / 2.0);
                return;
            }

            //
            // Normal case - interpolate between the palette colors
            //
            double inc = ((double)colors.length - 1) / (noOfSteps - 1);
            for (int i = 0; i < noOfSteps; ++i)
                mapColors[i + 1] = interpolateColor(colors, i * inc);
        }
    }

    //
    // Interpolate an array of colors at the given index
    //
    private int interpolateColor(int[] colors, double index)
    {
        int fIndex = (int)Math.floor(index);

        //
        // Fast case - index falls directly on a source color
        //
        if (fIndex == index)
            return colors[fIndex];

        //
        // Handles for case where exceeding the bounds
        //
        if (fIndex < 0)
            return colors[0];
        if (fIndex >= colors.length - 1)
            return colors[colors.length - 1];

        //
        // Interpolates between two colors. If one of the colors is 0xff000000, it will use the
        // other color but transparent.
        //
        int startColor = colors[fIndex];
        int endColor = colors[fIndex + 1];
        // 0xff000000 is treated as transparent, so fading into it keeps the neighbour's RGB rather
        // than going through black.
        if (startColor == 0xff000000)
            startColor = 0xff000000 | (endColor & 0xffffff);
        if (endColor == 0xff000000)
            endColor = 0xff000000 | (startColor & 0xffffff);
        double factorB = index - fIndex;
        double factorA = 1.0 - factorB;

        int fromA = (startColor >> 24) & 0xff;
        int fromR = (startColor >> 16) & 0xff;
        int fromG = (startColor >> 8) & 0xff;
        int fromB = startColor & 0xff;
        int toA = (endColor >> 24) & 0xff;
        int toR = (endColor >> 16) & 0xff;
        int toG = (endColor >> 8) & 0xff;
        int toB = endColor & 0xff;
        
        int a = (int)(fromA * factorA + toA * factorB + 0.5);
        int r = (int)(fromR * factorA + toR * factorB + 0.5);
        int g = (int)(fromG * factorA + toG * factorB + 0.5);
        int b = (int)(fromB * factorA + toB * factorB + 0.5);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    //
    // Get the colors for an array of data values. Cells with no value are left unchanged.
    //
    void getColors(int[] retColors, double[] zValues, int width, boolean swapXY)
    {
        //
        // Optimizations for horizontal colors
        //
        if (!swapXY)
        {
            for (int i = 0; i < zValues.length; ++i)
            {
                double z = zValues[i];
                if (z != Chart.NoValue)
                    retColors[i] = getColor(z);
            }            
            return;
        }

        //
        // Slow case - currently not optimized for vertical colors
        //
        int height = zValues.length / width;
        for (int i = 0; i < width; ++i)
        {
            int srcOffset = i;
            int destOffset = i * height;
            for (int j = 0; j < height; ++j)
            {
                double z = zValues[srcOffset];
                srcOffset += width;

                if (z != Chart.NoValue)
                    retColors[destOffset + j] = getColor(z);
            }
        }
    }

    //
    // Get the color for a data value.
    //
    int getColor(double z)
    {
        //
        // Find the color index cooresponding to the zValue.
        //
        int min = 0;
        // This is an upper-bound search: it finds the first level greater than z. Below
        // mapValues[0] it gives 0, the underflow color, and at or above the top level it gives the
        // overflow color.
        int max = mapValues.length;
        while (min != max)
        {
            int mid = (min + max) / 2;
            if (z < mapValues[mid])
                max = mid;
            else
                min = mid + 1;
        }

        //
        // Return the cooresponding the color
        //
        return mapColors[min];
    }

    //
    // Get the internal color mapper thresholds.
    //
    double[] getThresholds()
    {
        return originalThresholds;
    }

    //
    // Whether smooth color coding is used.
    //
    boolean isSmooth()
    {
        // If mapValues is not the same length as the thresholds, it must be smooth color, since
        // we will always interpolate in this case.
        if (mapValues.length != originalThresholds.length)
            return true;
        else
            return false;
    }
};
