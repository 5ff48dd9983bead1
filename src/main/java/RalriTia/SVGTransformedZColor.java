package RalriTia;

//
// Defines a color that transforms in relative to the (x, y, z) coordinates of the drawn surface or
// polygon.
//
class SVGTransformedZColor extends SVGBrush
{
    //
    // Constructor
    //
    SVGTransformedZColor(ColorAxis mapper, int myColor) {
        this.mapper = mapper;
        this.myColor = myColor;
    }

    String getDefinition(DrawSVG parent) {
        //
        // The defn for this brush consists of an SVG linear gradient with colors derived from the
        // thresholds in a color axis.
        //

        //
        // Determine the min and max z values
        //
        double[] thresholds = mapper.getThresholds();
        double minZ = thresholds[0];
        double maxZ = thresholds[thresholds.length - 1];
        if (minZ == maxZ) {
            // Avoid divide by zero
            --minZ;
            ++maxZ;
        }
        // The gradient runs from 0 to refLength, and the thresholds fill 1 to refLength - 1,
        // leaving one unit at each end for out-of-range colors. For example, with thresholds
        // 0..10, scale is 254 / 10 = 25.4.
        double scale = (refLength - 2) / (maxZ - minZ);

        double[] exactGradient;
        if (!mapper.isSmooth()) {
            //
            // The color axis is discrete. We implement with a linear gradient with rapid color
            // transitions at the gradient stops.
            //
            exactGradient = new double[thresholds.length * 4 + 4];

            exactGradient[0] = 0;
            // The end stops take the color just beyond each end of the axis: 1% of the magnitude,
            // or 0.01 when the end is zero.
            exactGradient[1] = mapper.getColor(minZ - 0.01 * Math.abs(minZ == 0 ? 1 : minZ));
            exactGradient[exactGradient.length - 2] = refLength;
            exactGradient[exactGradient.length - 1] = mapper.getColor(maxZ + 0.01 *
                Math.abs(maxZ == 0 ? 1 : maxZ));

            for (int i = 0; i < thresholds.length; ++i) {
                int colorStopNo = 2 * i + 1;
                // Each stop sits 0.001 before the point where the color changes. The last
                // threshold uses 1 instead of 0.999, so the final transition lands just past the
                // top of the band.
                double stopValue = (i == thresholds.length - 1 ? 1 : 0.999) + (thresholds[i] -
                    minZ) * scale;
                exactGradient[2 * colorStopNo] = stopValue;
                // The new stop keeps the previous color up to the threshold. The stop 0.001 after
                // it switches to the threshold's color, so the gradient steps instead of blending.
                exactGradient[2 * colorStopNo + 1] = exactGradient[2 * colorStopNo - 1];
                exactGradient[2 * colorStopNo + 2] = stopValue + 0.001;
                exactGradient[2 * colorStopNo + 3] = mapper.getColor(thresholds[i]);
            }
        } else {
            //
            // The color axis is smooth. We implement with a linear gradient with control points at
            // each threshold.
            //
            exactGradient = new double[thresholds.length * 2 + 4];

            exactGradient[0] = 0;
            exactGradient[1] = mapper.getColor(minZ - 0.01 * Math.abs(minZ == 0 ? 1 : minZ));

            exactGradient[exactGradient.length - 2] = refLength;
            exactGradient[exactGradient.length - 1] = mapper.getColor(maxZ + 0.01 *
                Math.abs(maxZ == 0 ? 1 : maxZ));

            for (int i = 0; i < thresholds.length; ++i) {
                exactGradient[2 * i + 2] = 1 + (thresholds[i] - minZ) * scale;
                exactGradient[2 * i + 3] = mapper.getColor(thresholds[i]);
            }
        }

        return SVGGradientBrush.makeGradientTag(getId(), 0, 0, refLength, 0, exactGradient, false);
    }

    void setParam(DrawSVG parent, double xSlope, double ySlope, double intercept, double
        brightness) {
        //
        // Map the z range of the color axis onto the linear gradient.
        //
        double[] thresholds = mapper.getThresholds();
        double minZ = thresholds[0];
        double maxZ = thresholds[thresholds.length - 1];
        if (minZ == maxZ) {
            // Avoid divide by zero
            --minZ;
            ++maxZ;
        }
        // The extra factor of 4096 matches the 4096 offset added to the intercept. The offset
        // makes minZ map to 4096 rather than 0, which DrawSVG.transformedColor divides down to 1,
        // where the gradient's thresholds begin.
        double scale = (refLength - 2) * 4096.0 / (maxZ - minZ);

        // -65552 is used as a scratch brush id, and getBrush reads it back on the next line.
        // Because the id is shared, each setParam call replaces the brush set by the previous
        // call.
        parent.transformedColor(-65552, myColor, xSlope * scale, ySlope * scale,
            intercept * scale + (4096 - minZ * scale), -ySlope, xSlope, 0);
        currentBrush = parent.getBrush(-65552);
    }

    void shade(DrawSVG parent, SVGBuilder ret, long shapeId, String transform) {
        // currentBrush is null until setParam runs, and again during the nested forward call
        // below.
        if (currentBrush == null) {
            //
            // This transformed color behaves just like a linear gradient. Just treat it so in order
            // to avoid code duplicity.
            //
            transformShade(parent, ret, shapeId, transform, "linearGradient", "gradientTransform");
        } else {
            //
            // Temporarily disable this brush, so the call to shade will not result in infinite
            // recursion.
            //
            SVGBrush temp = currentBrush;
            // Clearing the field before forwarding means that if the call re-enters this shade, it
            // takes the gradient path instead of recursing forever. The field is restored
            // afterwards, but not if the call throws.
            currentBrush = null;

            //
            // For transformed color, we just need to forward the call to the current brush after
            // determining the current brush.
            //
            temp.shade(parent, ret, shapeId, transform);

            //
            // Restore the current brush.
            //
            currentBrush = temp;
        }
    }

    // The color axis that maps z values to colors.
    private ColorAxis mapper;

    private int myColor;

    //
    // The brush that implements this transformed brush.
    //
    private SVGBrush currentBrush;

    //
    // The reference length for the gradient
    //
    private static final int refLength = 256;
}
