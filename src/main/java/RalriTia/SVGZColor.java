package RalriTia;

//
// Defines a color that varies along a color axis, implemented as an SVG linear gradient.
//
class SVGZColor extends SVGBrush
{
    //
    // Constructor
    //
    SVGZColor(ColorAxis mapper) {
        this.mapper = mapper;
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
        // Unlike SVGTransformedZColor, positions here are in axis pixel coordinates from
        // getExactCoor, not raw z values. This lets logarithmic or reversed scaling place the
        // stops correctly.
        double minZ = mapper.getExactCoor(thresholds[0]);
        double maxZ = mapper.getExactCoor(thresholds[thresholds.length - 1]);
        if (minZ == maxZ) {
            // Avoid divide by zero
            --minZ;
            ++maxZ;
        }
        double scale = (refLength - 2) / (maxZ - minZ);

        double[] exactGradient;
        if (!mapper.isSmooth()) {
            //
            // The color axis is discrete. We implement with a linear gradient with rapid color
            // transitions at the gradient stops.
            //
            exactGradient = new double[thresholds.length * 4 + 4];

            exactGradient[0] = 0;
            // Step one pixel outward, in the direction matching the sign of scale, and convert
            // back to a value. That gives the color shown just beyond each end of the axis.
            exactGradient[1] = mapper.getColor(mapper.getValue(minZ - GeneralUtil.sign(scale)));
            exactGradient[exactGradient.length - 2] = refLength;
            exactGradient[exactGradient.length - 1] = mapper.getColor(mapper.getValue(maxZ +
                GeneralUtil.sign(scale)));

            for (int i = 0; i < thresholds.length; ++i) {
                int colorStopNo = 2 * i + 1;
                double z = mapper.getExactCoor(thresholds[i]);
                double stopValue = (i == thresholds.length - 1 ? 1 : 0.999) + (z - minZ) * scale;
                exactGradient[2 * colorStopNo] = stopValue;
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
            exactGradient[1] = mapper.getColor(mapper.getValue(minZ - GeneralUtil.sign(scale)));

            exactGradient[exactGradient.length - 2] = refLength;
            exactGradient[exactGradient.length - 1] = mapper.getColor(mapper.getValue(maxZ +
                GeneralUtil.sign(scale)));

            for (int i = 0; i < thresholds.length; ++i) {
                exactGradient[2 * i + 2] = 1 + (mapper.getExactCoor(thresholds[i]) - minZ) * scale;
                exactGradient[2 * i + 3] = mapper.getColor(thresholds[i]);
            }
        }

        boolean isHorizontal = !mapper.isVertical();
        int offset = isHorizontal ? mapper.getOriginX() : mapper.getOriginY();
        // One gradient unit in pixels. The gradient vector is extended by this much at both ends
        // because the end stops lie one unit outside the threshold band.
        double axisExtension = 1 / scale;
        // Vertical pixel coordinates grow downward, so offset minus coordinate gives the on-screen
        // position.
        return isHorizontal ? SVGGradientBrush.makeGradientTag(getId(), offset + minZ -
            axisExtension, 0, offset + maxZ + axisExtension, 0, exactGradient, false) :
            SVGGradientBrush.makeGradientTag(getId(), 0, offset - minZ + axisExtension, 0, offset -
            maxZ - axisExtension, exactGradient, false);
    }

    void shade(DrawSVG parent, SVGBuilder ret, long shapeId, String transform) {
        //
        // Shade using the user's transformation through the patternTransform attribute.
        //
        transformShade(parent, ret, shapeId, transform, "pattern", "patternTransform");
    }

    // The color axis that maps z values to colors.
    private ColorAxis mapper;

    //
    // The reference length for the gradient
    //
    private static final int refLength = 256;
}
