package RalriTia;

//
// Defines a brush that shades with one color above and another color below a zone boundary on an
// axis, using clip paths.
//
class SVGXYZoneBrush extends SVGBrush
{
    //
    // Constructor
    //
    SVGXYZoneBrush(XYChart container, Layer layer, Axis axis, double threshold, int upperColor, int
        lowerColor) {
        this.container = container;
        this.layer = layer;
        this.axis = axis;
        this.threshold = threshold;
        this.upperColor = upperColor;
        this.lowerColor = lowerColor;
    }

    String getDefinition(DrawSVG parent) {
        boolean yCoor = axis.isVertical();
        double coor;
        // An axis in the x direction uses the x coordinate of the threshold, and the others use y.
        // The mapping is taken from the layer when one is bound, otherwise from the chart.
        if (yCoor ^ container.yAxis().isVertical()) {
            coor = (layer == null) ? container.getExactXCoor(threshold) : layer.getExactXCoor(
                threshold);
        } else {
            coor = (layer == null) ? container.getExactYCoor(threshold, axis) : layer.getExactYCoor(
                threshold, axis);
        }
        // The boundary is rounded down to whole pixels, so both clip rectangles meet at the same
        // integer edge.
        int splitPoint = (int)Math.floor(coor);

        // With default settings the upper zone lies above or right of the split. A vertical axis
        // grows upward on screen, and a reversed axis flips the zones again, so the two ids swap.
        boolean isReversed = axis.isReversed() ^ yCoor;
        int width = parent.getWidth();
        int height = parent.getHeight();

        SVGBuilder ret = new SVGBuilder();
        ret.tag("clipPath", new StringBuffer().append(isReversed ? "ucp" : "lcp").append(
            getId()).toString());
        // The first rectangle covers the area before the split point, across the full drawing
        // width or height.
        if (yCoor)
            ret.tag("rect").xywh(0, 0, width, splitPoint).close();
        else
            ret.tag("rect").xywh(0, 0, splitPoint, height).close();
        ret.close();
        ret.tag("clipPath", new StringBuffer().append(isReversed ? "lcp" : "ucp").append(
            getId()).toString());
        // This rectangle starts at the split and uses the full width or height as its size. It
        // reaches past the drawing edge, which the drawing bounds clip anyway.
        if (yCoor)
            ret.tag("rect").xywh(0, splitPoint, width, height).close();
        else
            ret.tag("rect").xywh(splitPoint, 0, width, height).close();
        ret.close();
        return ret.toString();
    }

    void shade(DrawSVG parent, SVGBuilder ret, long shapeId, String transform) {
        // The shape is drawn twice, once under each clip path, so each zone shows only its own
        // color.
        ret.tag("g").url("clip-path", new StringBuffer().append("#ucp").append(getId()).toString	());
        parent.shade(ret, shapeId, upperColor, transform, 0);
        ret.close();
        ret.tag("g").url("clip-path", new StringBuffer().append("#lcp").append(getId()).toString());
        parent.shade(ret, shapeId, lowerColor, transform, 0);
        ret.close();
    }

    // The chart that the axis and layer reside in
    private XYChart container;

    // The layer that this zone brush is bound to.
    private Layer layer;

    // The axis that this zone brush is bound to.
    private Axis axis;

    // The zone boundary
    private double threshold;

    // The colors in the zones
    private int upperColor;
    private int lowerColor;
}
