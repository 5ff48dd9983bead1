package RalriTia;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * A pie chart shows each data value as a sector whose angle is in proportion to the value. The pie
 * can be flat or 3D, with a hole in the middle (a donut), with sectors pulled out from the centre
 * and with labels joined to their sectors by lines.
 */
public class PieChart extends BaseChart
{
    //
    // The sectors of the pie
    //
    private Sector[] sectors = null;
    /**
     * This is the sum of the absolute values, leaving out NoValue. While it is 0, the chart lays
     * out, paints and maps nothing.
     */
    private double totalValue = 0;

    //
    // Positioning
    //
    private int pieX = 100;
    private int pieY = 100;
    private int radius = 100;
    private int innerRadius = 0;

    // Start angle of the first sector in degrees, clockwise from 12 o'clock
    private double startAngle = 0;

    //
    // 3D: the depth in pixels, or one depth per sector in multi-depth mode, drawn in the
    // direction of the view angle (degrees, clockwise from 12 o'clock).
    //
    private int depth = 0;
    private double[] depths = null;
    private double viewAngle = 180;

    /**
     * Create a PieChart object of the specified width and height
     *
     * @param width The width in pixels.
     *
     * @param height The height in pixels.
     *
     * @param backgroundColor The background color.
     *
     * @param edgeColor The color of the chart border.
     *
     * @param raisedEffect The raised effect of the chart border.
     */
    public PieChart(int width, int height, int backgroundColor, int edgeColor, int raisedEffect)
    {
        setSize(width, height);
        setBackground(backgroundColor, edgeColor, raisedEffect);
    }

    /**
     * Create a PieChart object of the specified width and height, with no raised effect.
     */
    public PieChart(int width, int height, int backgroundColor, int edgeColor)
    {
        this(width, height, backgroundColor, edgeColor, 0);
    }

    /**
     * Create a PieChart object of the specified width and height, with no raised effect and a
     * default border color.
     */
    public PieChart(int width, int height, int backgroundColor)
    {
        this(width, height, backgroundColor, 0xff000000, 0);
    }

    /**
     * Create a PieChart object of the specified width and height, with no raised effect and
     * default border and background colors.
     */
    public PieChart(int width, int height)
    {
        this(width, height, 0xffff0000, 0xff000000, 0);
    }

    /**
     * Set the centre and radius of the pie. The pie has no hole.
     *
     * @param x The x-coordinate of the centre of the pie.
     *
     * @param y The y-coordinate of the centre of the pie.
     *
     * @param r The radius of the pie.
     */
    public void setPieSize(int x, int y, int r)
    {
        pieX = x;
        pieY = y;
        radius = r;
        innerRadius = 0;
    }

    /**
     * Set the centre, radius and inner radius of a donut chart.
     *
     * @param x The x-coordinate of the centre of the donut.
     *
     * @param y The y-coordinate of the centre of the donut.
     *
     * @param r The outer radius of the donut.
     *
     * @param r2 The radius of the hole in the middle.
     */
    public void setDonutSize(int x, int y, int r, int r2)
    {
        setPieSize(x, y, r);
        // setPieSize resets innerRadius to 0, so the hole must be set after that call.
        innerRadius = r2;
    }

    /**
     * Set the angle at which the first sector starts.
     *
     * @param startAngle The angle in degrees, clockwise from 12 o'clock.
     */
    public void setStartAngle(double startAngle)
    {
        this.startAngle = startAngle;
    }

    /**
     * Draw the pie in 3D.
     *
     * @param depth The depth of the pie in pixels. 0 draws a flat pie.
     *
     * @param angle The view angle: the direction in which the depth is drawn, in degrees
     * clockwise from 12 o'clock. 180 draws the depth straight down, 135 down and to the right.
     */
    public void set3D(int depth, double angle)
    {
        this.depth = depth;
        // Clearing depths leaves multi-depth mode, which set3D2 enters. set3D2 keeps depth, but
        // depth is not used while depths is set.
        depths = null;
        viewAngle = angle;
    }

    /**
     * Draw the pie in 3D with a depth for each sector. The sectors stand on a common bottom, so a
     * deeper sector stands higher.
     *
     * @param depths The depths of the sectors in pixels. The first sector uses depths[0], and so
     * on. A sector with no entry gets a depth of 0.
     *
     * @param angle The view angle: the direction in which the depth is drawn, in degrees
     * clockwise from 12 o'clock.
     */
    public void set3D2(double[] depths, double angle)
    {
        this.depths = depths;
        viewAngle = angle;
    }

    /**
     * Set the data for the pie.
     *
     * @param data An array of data. Each value gets a sector with an angle in proportion to its
     * size. A sector with a value of 0 or Chart#NoValue is not drawn.
     *
     * @param labels An array of labels, or null. The first sector uses data[0] and labels[0]; the
     * second sector uses data[1] and labels[1]; ...
     */
    public void setData(double[] data, String[] labels)
    {
        // Both are cleared first, so empty data leaves no sectors and a total of 0.
        sectors = null;
        totalValue = 0;
        if (GeneralUtil.isEmpty(data))
            return;

        sectors = new Sector[data.length];
        for (int i = 0; i < data.length; ++i)
        {
            Sector s = new Sector(i);
            s.value = data[i];
            s.labelText = GeneralUtil.getValue(labels, i, null);
            sectors[i] = s;
            if (data[i] != Chart.NoValue)
                totalValue += Math.abs(data[i]);
        }

        // A sector's share of the pie. NoValue sectors get none.
        for (int i = 0; i < data.length; ++i)
            if ((data[i] != Chart.NoValue) && (totalValue != 0))
                sectors[i].fraction = Math.abs(data[i]) / totalValue;
    }

    /**
     * Get the specified sector.
     *
     * @param i The sector number (0 for the first sector, 1 for the second etc).
     *
     * @return the Sector object, or null if the sector number is invalid.
     */
    public Sector getSector(int i)
    {
        return ((i >= 0) && (sectors != null) && (i < sectors.length)) ? sectors[i] : null;
    }

    //
    // Add a legend key for each sector that has a value and a label
    //
    void onLayoutLegend()
    {
        if ((legendBox == null) || (sectors == null))
            return;

        for (int i = 0; i < sectors.length; ++i)
        {
            Sector s = sectors[i];
            if ((s.value != Chart.NoValue) && !GeneralUtil.isEmpty(s.labelText))
                legendBox.addKey((i + 1) * 10000, new SectorLegend(this, i), s.color);
        }
    }

    //
    // Position the sectors and lay out their labels
    //
    void onLayoutChart()
    {
        if ((sectors == null) || (totalValue == 0))
            return;

        double zAngle = Math.toRadians(viewAngle);
        double sinZ = Math.sin(zAngle);
        double cosZ = Math.cos(zAngle);

        // In multi-depth mode all sectors share the bottom of the deepest one, whose top is at
        // (pieX, pieY). With one depth for all, every sector is centred at (pieX, pieY).
        double maxDepth = depth;
        if (isMultiDepth())
        {
            maxDepth = 0;
            for (int i = 0; i < sectors.length; ++i)
                maxDepth = Math.max(maxDepth, getDepth(i));
        }
        // The bottom centre lies maxDepth along the view direction. With viewAngle 180 and
        // maxDepth 20, sinZ is about 0 and cosZ is -1, so bottomY is pieY + 20.
        int bottomX = pieX + (int)Math.round(maxDepth * sinZ);
        int bottomY = pieY - (int)Math.round(maxDepth * cosZ);

        double a0 = Math.toRadians(startAngle);
        double acc = 0;
        for (int i = 0; i < sectors.length; ++i)
        {
            Sector s = sectors[i];
            double v = (s.value == Chart.NoValue) ? 0 : Math.abs(s.value);

            // Angles from the running total, so the last sector ends exactly one turn after the
            // first starts.
            double a1 = a0 + Math.PI * 2 * acc / totalValue;
            // With startAngle 0 and values {1, 1, 2}, the sectors span 0 to PI / 2, PI / 2 to PI,
            // and PI to 2 * PI.
            acc += v;
            double a2 = a0 + Math.PI * 2 * acc / totalValue;
            if (v == totalValue)
            {
                // The only sector with a value is the full circle, which the top surface
                // recognises by exactly 0 and 2 * PI.
                a1 = 0;
                a2 = Math.PI * 2;
            }
            else
            {
                // Start in [0, 2 * PI). An end past 2 * PI wraps, so a sector through 12 o'clock
                // has a1 > a2.
                double shift = Math.PI * 2 * Math.floor(a1 / (Math.PI * 2));
                // With startAngle 300 degrees and a quarter share, the sector runs from 300 to 390
                // degrees, and a2 wraps to 30 degrees. An end of exactly 2 * PI is kept as it is.
                a1 -= shift;
                a2 -= shift;
                if (a2 > Math.PI * 2)
                    a2 -= Math.PI * 2;
            }

            // y of the depth is upward, as Sector draws the far end at (cx + xDepth, cy - yDepth).
            double d = getDepth(i);
            int xDepth = (int)Math.round(d * sinZ);
            int yDepth = (int)Math.round(d * cosZ);
            // The top of each sector is its depth above the shared bottom. In the example above, a
            // sector of depth 5 gets yDepth -5 and its centre at pieY + 15, so its far end lands
            // on pieY + 20.
            s.setPos(bottomX - xDepth, bottomY + yDepth, radius, radius, innerRadius, innerRadius,
                     a1, a2, xDepth, yDepth, zAngle, isMultiDepth());

            // Settings left at -1 take their defaults: edges in the sector color, 1 pixel wide,
            // join lines in the line color, 8 point labels.
            if (s.edgeColor == -1)
                s.edgeColor = -65529;
            if (s.edgeWidth < 0)
                s.edgeWidth = 1;
            if (s.joinLineColor == -1)
                s.joinLineColor = -65535;
            if (s.joinLineWidth < 0)
                s.joinLineWidth = 1;
            if (s.labelStyle.fontHeight < 0)
                s.labelStyle.fontHeight = 8;
            if (s.labelStyle.text == null)
                s.labelStyle.text = "{label} ({percent}%)";

            // The format is replaced by the label text. Empty sectors get no label.
            s.labelStyle.text = isEmpty(s) ? "" : formatLabel(i, s.labelStyle.text, 0);
            s.layoutText(drawarea);
        }

        // bottomX - pieX is the horizontal shift of the bottom, which the side labels keep clear
        // of.
        layoutSideLabels(bottomX - pieX);
    }

    //
    // Side labels (layout 0) are moved out to a column beside the pie, the label gap away from
    // the rim and clear of the depth. Labels on the same side are then pushed down, top to
    // bottom, so they do not overlap; accMove keeps how far each label was pushed.
    //
    private void layoutSideLabels(int depthX)
    {
        for (int side = 0; side < 2; ++side)
        {
            // Side 0 is the right half (labels aligned left), side 1 the left half.
            Vector list = new Vector();
            for (int i = 0; i < sectors.length; ++i)
            {
                Sector s = sectors[i];
                // Labels with another layout, a negative gap or no label box stay where they are.
                // An mAngle past PI puts a sector on the left half.
                if (!isEmpty(s) && (s.labelLayout == 0) && (s.labelGap >= 0) &&
                    (s.getLabelCoor() != null) && ((s.mAngle > Math.PI) == (side == 1)))
                    list.add(s);
            }
            Collections.sort(list, new Comparator()
            {
                public int compare(Object a, Object b)
                {
                    // Sorting by top edge means each label is pushed only by the one above it.
                    return ((Sector)a).labelStyle.y - ((Sector)b).labelStyle.y;
                }
            });

            // This starts far above any label, so the first label in each column never moves.
            int bottom = -1073741823;
            for (int i = 0; i < list.size(); ++i)
            {
                Sector s = (Sector)list.get(i);
                TextBoxImpl t = s.labelStyle;
                if (side == 0)
                    t.x = pieX + Math.max(0, depthX) + radius + s.labelGap;
                else
                    t.x = pieX + Math.min(0, depthX) - radius - s.labelGap - t.width + 1;
                // If the label above ends at y 120 and this one starts at 110, accMove is 10 and
                // the label moves to 120. A label already below stays put.
                s.accMove = Math.max(0, bottom - t.y);
                t.y += s.accMove;
                bottom = t.y + t.height;
            }
        }
    }

    //
    // Paint the sector surfaces back to front, then the labels
    //
    void onPaint()
    {
        if ((sectors == null) || (totalValue == 0))
            return;

        Vector surfaces = new Vector();
        for (int i = 0; i < sectors.length; ++i)
        {
            Sector s = sectors[i];
            if (isEmpty(s))
                continue;
            // A full circle in multi-depth mode is drawn as a whole pie, with no start or end edge
            // on its top.
            if (isMultiDepth() && (s.fraction == 1))
                s.getFullPie(drawarea, surfaces);
            else
                s.getSurface(drawarea, surfaces);
        }

        // Surfaces sort back to front, so nearer ones are painted over farther ones. The labels
        // come after all surfaces.
        Collections.sort(surfaces);
        for (int i = 0; i < surfaces.size(); ++i)
            ((SectorSurface)surfaces.get(i)).paint(drawarea);

        for (int i = 0; i < sectors.length; ++i)
            if (!isEmpty(sectors[i]))
                sectors[i].drawText(drawarea);
    }

    //
    // Helper method to format the sector labels, legend keys and image map fields
    //
    String formatLabel(int sector, String format, int parserFlags)
    {
        CDParser p = new CDParser(format, parserFlags);
        String attr;
        Sector s = sectors[sector];

        while ((attr = p.getNextAttr()) != null)
        {
            if (attr.equals("label"))
                p.replaceAttr(s.labelText);
            else if (attr.equals("value"))
                p.replaceAttr(formatter.format(p.getFormatString(), s.value));
            else if (attr.equals("percent"))
            {
                // The default format is "2".
                String f = p.getFormatString();
                if (GeneralUtil.isEmpty(f))
                    f = "2";
                p.replaceAttr(formatter.format(f, s.fraction * 100));
            }
            else if (attr.equals("sector"))
                p.replaceAttr(formatter.format(p.getFormatString(), sector));
            else
                formatCustomAttr(p, formatter, -1, sector, attr);
        }

        return p.getResult(formatter);
    }

    //
    // Generate the HTML image map for the sectors and their labels
    //
    String onGetHTMLImageMap(String url, String queryFormat, String extraAttr, int offsetX,
                             int offsetY)
    {
        if ((sectors == null) || (totalValue == 0))
            return null;

        // The url {disable} turns off the image map.
        if ((url != null) && url.equals("{disable}"))
            return null;

        // The default fields are combined with the caller's query format.
        queryFormat = util.combineQuery(queryFormat,
            "sector={sector}&label={label}&value={value}&percent={percent}");
        String urlFormat = util.urlJoin(url, queryFormat);

        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < sectors.length; ++i)
        {
            Sector s = sectors[i];
            if (isEmpty(s))
                continue;

            // The query is URL-escaped and the extra attributes HTML-escaped, each formatted for
            // this sector.
            String qAttr = formatLabel(i, urlFormat, CDParser.EscapeURL);
            String eAttr = formatLabel(i, extraAttr, CDParser.EscapeHTML);
            // The sector and its label share the same link and attributes.
            util.makeHTMLImageMap(ret, s.getImageCoor(offsetX, offsetY), qAttr, eAttr);
            util.makeHTMLImageMap(ret, s.getLabelCoor(offsetX, offsetY), qAttr, eAttr);
        }

        return ret.toString();
    }

    //
    // Is it a multi-depth 3D pie?
    //
    private boolean isMultiDepth()
    {
        return depths != null;
    }

    //
    // The depth of the i-th sector in pixels
    //
    private double getDepth(int i)
    {
        // If the depths array is shorter than the sector list, the remaining sectors get a depth
        // of 0.
        return isMultiDepth() ? GeneralUtil.getValue(depths, i, 0) : depth;
    }

    //
    // A sector with a value of 0 or NoValue draws nothing
    //
    private boolean isEmpty(Sector s)
    {
        // Negative values are not empty; they are drawn by their size.
        return (s.value == 0) || (s.value == Chart.NoValue);
    }
}
