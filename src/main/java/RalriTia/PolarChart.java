package RalriTia;

import java.util.Vector;

/**
 * A chart with a circular plot area. A data point is given by a radius, measured from the
 * centre on the radial axis, and an angle, measured on the angular axis clockwise from 12
 * o'clock. The radial axis is drawn from the centre up to 12 o'clock; the angular labels go
 * around the circle.
 */
public class PolarChart extends BaseChart
{
    private AngularAxis angularAxis;
    private Axis radialAxis;

    // The layers in the order they were added, which is the order they are painted in
    private Vector layers = new Vector();

    //
    // The plot area: the centre and the radius in pixels. The radial axis runs from the centre
    // to the circle.
    //
    private int plotAreaCX = 0;
    private int plotAreaCY = 0;
    private int plotAreaRadius = 0;
    private int plotAreaBgColor = 0xff000000;
    private int plotAreaEdgeColor = 0xff000000;
    private int gridColor = 0xc0c0c0;

    // The gap in pixels between the circle and the angular labels
    private static final int angularLabelGap = 5;

    /**
     * Create a PolarChart object.
     *
     * @param width The width of the chart in pixels
     * @param height The height of the chart in pixels
     * @param bgColor The background color of the chart
     * @param edgeColor The edge color of the chart
     * @param raisedEffect The 3D border width of the chart
     */
    public PolarChart(int width, int height, int bgColor, int edgeColor, int raisedEffect)
    {
        setSize(width, height);
        setBackground(bgColor, edgeColor, raisedEffect);

        angularAxis = new AngularAxis(this, drawarea, formatter);
        // The plot is on the right of the radial axis, so its labels are on the left.
        radialAxis = new Axis(this, drawarea, formatter);
        radialAxis.setOrientation(6);
        // The centre is radius 0 for positive radii.
        radialAxis.setAutoScale(0, 0, 1);
    }

    /**
     * Create a PolarChart object with no raised effect.
     */
    public PolarChart(int width, int height, int bgColor, int edgeColor)
    {
        this(width, height, bgColor, edgeColor, 0);
    }

    /**
     * Create a PolarChart object with no raised effect and no border.
     */
    public PolarChart(int width, int height, int bgColor)
    {
        this(width, height, bgColor, 0xff000000, 0);
    }

    /**
     * Create a PolarChart object with the default background, no raised effect and no border.
     */
    public PolarChart(int width, int height)
    {
        this(width, height, 0xffff0000, 0xff000000, 0);
    }

    /**
     * Set the position, size and colors of the plot area.
     *
     * @param cx The x coordinate of the centre
     * @param cy The y coordinate of the centre
     * @param radius The radius in pixels
     * @param bgColor The background color of the circle
     * @param edgeColor The color of the circle's edge
     * @param gridColor The color of the circles at the radial labels and of the lines from the
     * centre at the angular labels
     */
    public void setPlotArea(int cx, int cy, int radius, int bgColor, int edgeColor, int gridColor)
    {
        plotAreaCX = cx;
        plotAreaCY = cy;
        plotAreaRadius = radius;
        plotAreaBgColor = bgColor;
        plotAreaEdgeColor = edgeColor;
        this.gridColor = gridColor;
    }

    /**
     * Set the position and size of the plot area, with a transparent background and edge and a
     * light grey grid.
     */
    public void setPlotArea(int cx, int cy, int radius)
    {
        setPlotArea(cx, cy, radius, 0xff000000, 0xff000000, 0xc0c0c0);
    }

    /**
     * Add a vector layer: an arrow at each data point.
     *
     * @param r The radii of the data points
     * @param a The angles of the data points, or null to put point i at angle i
     * @param lengths The lengths of the arrows
     * @param directions The directions of the arrows in degrees, clockwise from 12 o'clock
     * @param lengthUnit How the lengths are measured: 0 in pixels, 3 as data points that the
     * arrows end at (length as radius, direction as angle), other values in radial axis units
     * @param color The color of the arrows, or -1 for an automatic color
     * @param name The name of the layer, shown in the legend
     *
     * @return The PolarVectorLayer object
     */
    public PolarVectorLayer addVectorLayer(double[] r, double[] a, double[] lengths,
        double[] directions, int lengthUnit, int color, String name)
    {
        PolarVectorLayer ret = new PolarVectorLayer();
        // The current count is the index this layer gets, since it is added after.
        ret.init(layers.size(), this, r, a, color, name);
        ret.setVector(lengths, directions, lengthUnit);
        layers.add(ret);
        return ret;
    }

    private PolarLayer getLayer(int i)
    {
        return (PolarLayer)layers.get(i);
    }

    AngularAxis angularAxis()
    {
        return angularAxis;
    }

    //
    // The chart coordinates of the point at radius r and angle a
    //
    double getExactXCoor(double r, double a)
    {
        // A point with radial coordinate 100 at 90 degrees lands at (cx + 100, cy); at 0 degrees
        // it lands at (cx, cy - 100).
        return plotAreaCX + radialAxis.getExactCoor(r) * Math.sin(Math.toRadians(angularAxis.getExactCoor(a)));
    }

    double getExactYCoor(double r, double a)
    {
        // y grows downward, so 0 degrees (12 o'clock) is above the centre.
        return plotAreaCY - radialAxis.getExactCoor(r) * Math.cos(Math.toRadians(angularAxis.getExactCoor(a)));
    }

    int getXCoor(double r, double a)
    {
        return (int)Math.round(getExactXCoor(r, a));
    }

    int getYCoor(double r, double a)
    {
        return (int)Math.round(getExactYCoor(r, a));
    }

    //
    // Let the layers fill in their automatic colors and add their legend entries.
    //
    void onLayoutLegend()
    {
        for (int i = 0; i < layers.size(); ++i)
        {
            PolarLayer l = getLayer(i);
            // Colors are picked in layer order. The -1 is replaced, so a later layout keeps the
            // same color.
            if (l.color == -1)
                l.color = autoColor();
            l.layoutLegend();
        }
    }

    //
    // Scale the angular axis, then the radial axis to the radii of the layers. The angular axis
    // comes first, as the layers need it to work out their radii.
    //
    void onLayoutChart()
    {
        // The angular scale is set, so it needs no data range.
        angularAxis.layout(Chart.NoValue, Chart.NoValue);

        MinMax min = new MinMax(false);
        MinMax max = new MinMax(true);
        double minR = Chart.NoValue;
        double maxR = Chart.NoValue;
        for (int i = 0; i < layers.size(); ++i)
        {
            PolarLayer l = getLayer(i);
            double hi = l.getMaxR();
            // a layer without data adds nothing
            if (hi == Chart.NoValue)
                continue;
            // Single values are wrapped so that MinMax skips NoValue and keeps the first value
            // seen. With no data at all, both stay NoValue.
            minR = min.reduce(new double[]{l.getMinR()}, minR);
            maxR = max.reduce(new double[]{hi}, maxR);
        }

        radialAxis.setRefPos(plotAreaCX, plotAreaCY);
        radialAxis.setLength(plotAreaRadius);
        radialAxis.layout(minR, maxR);
        radialAxis.syncLayout();
    }

    //
    // Paint the circle and its grid, the data of the layers, the radial axis, the angular
    // labels, and then the data labels over all of them.
    //
    void onPaint()
    {
        int cx = plotAreaCX;
        int cy = plotAreaCY;
        int radius = plotAreaRadius;
        // Only the background is drawn here. The edge is drawn after the grid so grid lines do not
        // cover it.
        drawarea.ringEx(cx, cy, radius, radius, 0, 0, 0xff000000, 0xff000000, 0, plotAreaBgColor, false);

        // A circle at each labelled radius
        double[] radii = getLabelValues(radialAxis, radius + 0.5);
        // The limit radius + 0.5 keeps a label whose coordinate is the radius itself.
        for (int i = 0; i < radii.length; ++i)
        {
            int r = radialAxis.getCoor(radii[i]);
            // A label at radius 0 would give a ring of no size at the centre, so it is left out.
            if (r > 0)
                drawarea.ringEx(cx, cy, r, r, 0, 0, gridColor, gridColor, 1, 0xff000000, false);
        }

        // A line from the centre at each labelled angle
        double[] angles = getLabelValues(angularAxis, 359.5);
        for (int i = 0; i < angles.length; ++i)
        {
            double a = Math.toRadians(angularAxis.getExactCoor(angles[i]));
            drawarea.line(cx, cy, cx + radius * Math.sin(a), cy - radius * Math.cos(a), gridColor, 1);
        }

        drawarea.ringEx(cx, cy, radius, radius, 0, 0, plotAreaEdgeColor, plotAreaEdgeColor, 1, 0xff000000,
            false);

        // Layer data goes over the grid and under the axis and angular labels. Data labels come
        // last so nothing covers them.
        for (int i = 0; i < layers.size(); ++i)
            getLayer(i).onPaint();

        radialAxis.paint();
        paintAngularLabels(angles);

        for (int i = 0; i < layers.size(); ++i)
            getLayer(i).drawLabels();
    }

    //
    // The values of the labelled ticks of an axis that lie less than maxCoor along it. On the
    // angular axis, a label a whole turn on from 0 would lie on the one at 0, so 359.5 leaves it
    // out.
    //
    private static double[] getLabelValues(Axis a, double maxCoor)
    {
        Object[] t = a.getExactTickCoors();
        double[] values = (double[])t[0];
        boolean[] isMinor = (boolean[])t[1];
        // ret is sized for every tick, then trimmed to the major ticks kept.
        double[] ret = new double[values.length];
        int count = 0;
        for (int i = 0; i < values.length; ++i)
        {
            if (!isMinor[i] && (a.getExactCoor(values[i]) < maxCoor))
                ret[count++] = values[i];
        }
        double[] trimmed = new double[count];
        System.arraycopy(ret, 0, trimmed, 0, count);
        return trimmed;
    }

    //
    // Draw the labels of the given angles outside the circle, each one on the side away from
    // the centre.
    //
    private void paintAngularLabels(double[] values)
    {
        double distance = plotAreaRadius + angularLabelGap;
        for (int i = 0; i < values.length; ++i)
        {
            double direction = angularAxis.getExactCoor(values[i]);
            // Each label gets its own copy, so setting its text and origin leaves the axis style
            // unchanged.
            TextBoxImpl2 label = (TextBoxImpl2)angularAxis.getLabelStyle().makeCopy();
            label.setText(angularAxis.formatLabel(values[i]));
            double a = Math.toRadians(direction);
            label.setOrigin((int)Math.round(plotAreaCX + distance * Math.sin(a)),
                (int)Math.round(plotAreaCY - distance * Math.cos(a)), getOutsideAlignment(direction));
            label.paint(drawarea, 0, 0);
        }
    }

    //
    // The alignment of a label outside the circle in the given direction (degrees): above the
    // circle the label's bottom touches its point, on the right its left side, and so on.
    //
    static int getOutsideAlignment(double direction)
    {
        double a = Math.toRadians(direction);
        double x = Math.sin(a);
        double y = Math.cos(a);
        // Within about half a degree of a vertical or horizontal direction, the label is centred.
        double e = 0.01;
        // Direction 90 gives row 4 and column 0, so alignment 4. Direction 0 gives 1 + 1 = 2, and
        // direction 225 gives 7 + 2 = 9.
        int row = (y > e) ? 1 : (y < -e) ? 7 : 4;
        int col = (x > e) ? 0 : (x < -e) ? 2 : 1;
        return row + col;
    }

    //
    // The image map of the layers: an area for each data item.
    //
    String onGetHTMLImageMap(String url, String queryFormat, String extraAttr, int offsetX,
        int offsetY)
    {
        // The url {disable} turns off the image map.
        if ((url != null) && url.equals("{disable}"))
            return null;

        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < layers.size(); ++i)
        {
            PolarLayer l = getLayer(i);
            // The query format is built per layer, since each layer has its own default query
            // string.
            String urlFormat = util.urlJoin(url, util.combineQuery(queryFormat, l.getDefaultQueryString()));
            for (int j = 0; j < l.getDataCount(); ++j)
            {
                String coor = l.getImageCoor(j, offsetX, offsetY);
                // A null coordinate string adds no area for that item.
                if (coor == null)
                    continue;

                // The query text is URL-escaped (flag 2) and the extra attributes HTML-escaped (1).
                util.makeHTMLImageMap(ret, coor, l.formatLabel(urlFormat, CDParser.EscapeURL, j),
                    l.formatLabel(extraAttr, CDParser.EscapeHTML, j));
            }
        }
        return ret.toString();
    }
}
