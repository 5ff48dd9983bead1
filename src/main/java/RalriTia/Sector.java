package RalriTia;

import java.util.Vector;

/**
 * A sector of a pie chart.
 */
public class Sector
{
    //
    // General positioning properties
    //
    double value;       // data value of the sector
    double fraction;    // fraction of the total pie
    String labelText;   // actual text for the label

    double startAngle;  // start angle of the sector (in radians, 12 o'clock = 0, clockwise)
    double endAngle;    // end angle of the sector (in radians, 12 o'clock = 0, clockwise)

    int cx;             // sector centre
    int cy;
    private int rx;     // sector x radius
    private int ry;     // sector y radius
    private int rx2;    // sector x2 radius (for doughnut pie charts)
    private int ry2;    // sector y2 radius (for doughnut pie charts)
    private int xDepth; // the displacement in the x direction if it is a 3D sector
    private int yDepth; // the displacement in the y direction if it is a 3D sector
    /**
     * View angle. getZOrder measures depth as the angular distance from here, and the opposite
     * direction, zAngle + PI, is treated as the farthest.
     */
    private double zAngle;

    //
    // For mult-depth 3D pie charts
    //
    private boolean multiDepthMode;

    //
    // The explodeGap is the gap between the sector and its original location. A value of -1
    // means 1/4 of the x radius.
    //	
    private int explodeGap;

    //
    // General text and graphics properties
    //
    int color;              // color of the sector
    int edgeColor;          // edge color of the sector
    int edgeWidth;          // edge width of the sector
    int shadingMethod;
    TextBoxImpl labelStyle; // label style of the sector

    //
    // Label position properties
    //
    int labelGap;		// gap between the label and the pie
    int labelLayout;		// label layout method
    int joinLineColor;      // color of join line
    int joinLineWidth;      // width of join line

    //
    // Intermediate results generated in layoutText used in drawText.
    //
    int midX;	// point on the sector rim at the mid angle
    int midY;
    /**
     * Mid angle of the sector, set by setPos. The explode shift, label anchor, label alignment and
     * join line all follow this direction.
     */
    double mAngle;

    int accMove;


    Sector(int sectorId)
    {
        value = 0;
        fraction = 0;
        labelText = null;
        startAngle = 0;
        endAngle = 0;

        cx = 0;
        cy = 0;
        rx = 0;
        ry = 0;
        rx2 = 0;
        ry2 = 0;
        xDepth = 0;
        yDepth = 0;
        zAngle = Math.PI;

        multiDepthMode = false;
        explodeGap = 0;

        // Each sector gets a different default color, offset by its id.
        color = -65528 + sectorId;
        edgeColor = -1;
        edgeWidth = -1;
        shadingMethod = -1;

        labelStyle = new TextBoxImpl();
        labelStyle.fontHeight = -1;
        // A negative labelGap places the label centered near the rim with no join line, and
        // midX/midY are then never set.
        labelGap = -1;
        labelLayout = -1;
        joinLineColor = -1;
        joinLineWidth = -1;

        accMove = 0;
    }

    //
    // Public properties
    //

    /**
     * Sets the gap between the sector and the center of the pie in terms of pixels.
     *
     * @param explodeGap the distance in pixels to separate the sector from the center of the pie. 
     */
    public void setExplode(int explodeGap)
    {
        // Only a positive gap moves the sector. 0 or any negative value other than -1 leaves it in
        // place.
        this.explodeGap = explodeGap;
    }

    /**
     * Sets the gap between the sector and the center of the pie in terms of pixels to the default
     * value of 1/4 of the radius.
     */
    public void setExplode()
    {
        setExplode(-1);
    }

    /**
     * Sets the format for the sector label.
     *
     * @param format the label format string.
     */
    public void setLabelFormat(String format)
    {
        labelStyle.text = format;
    }

    /**
     * Sets the font to use for drawing the sector label.
     *
     * @param fontName the font name.
     * @param fontSize the font size.
     * @param fontColor the font color.
     *
     * @return the TextBox used to specify the label style of the sector.
     */
    public TextBox setLabelStyle(String fontName, double fontSize, int fontColor)
    {
        labelStyle.font = fontName;
        labelStyle.fontHeight = fontSize;
        labelStyle.textColor = fontColor;
        return labelStyle;
    }

    /**
     * Sets the font to use for drawing the sector label, using the default font color.
     *
     * @param fontName the font name.
     * @param fontSize the font size.
     *
     * @return the TextBox used to specify the label style of the sector.
     */
    public TextBox setLabelStyle(String fontName, double fontSize)
    {
        return setLabelStyle(fontName, fontSize, -65534);
    }

    /**
     * Sets the font to use for drawing the sector label, using a font size of 8 and the default
     * font color.
     *
     * @param fontName the font name.
     *
     * @return the TextBox used to specify the label style of the sector.
     */
    public TextBox setLabelStyle(String fontName)
    {
        return setLabelStyle(fontName, 8, -65534);
    }

    /**
     * Sets the default font, a font size of 8 and the default font color for the sector label.
     *
     * @return the TextBox used to specify the label style of the sector.
     */
    public TextBox setLabelStyle()
    {
        return setLabelStyle(null, 8, -65534);
    }


    /**
     * Sets the gap between the sector label and the pie.
     *
     * @param gap                 the gap between the label and the pie. If it is above 0x7fff,
     * the lower 15 bits are used as the gap and the label layout is set to 0.
     * @param joinLineColor       the color of join line. -1 keeps the current color.
     */
    public void setLabelPos(int gap, int joinLineColor)
    {
        labelGap = gap;
        // Gaps above 0x7fff also select layout 0. For example, 0x8014 gives gap 20 and layout 0,
        // and layoutText then uses 20 / 10 = 2 pixels.
        if (labelGap > 0x7fff)
        {
            labelGap &= 0x7fff;
            labelLayout = 0;
        }

        if (joinLineColor != -1)
             this.joinLineColor = joinLineColor;
    }
    /**
     * Sets the gap between the sector label and the pie.
     *
     * @param gap the gap between the label and the pie. If it is above 0x7fff, the lower 15 bits
     * are used as the gap and the label layout is set to 0.
     */
    public void setLabelPos(int gap)
    {
        setLabelPos(gap, -1);
    }

    /**
     * Sets the layout method and the gap of the sector label.
     *
     * @param layoutMethod the layout method.
     * @param gap the gap between the label and the pie.
     */
    public void setLabelLayout(int layoutMethod, int gap)
    {
        // Unlike setLabelPos, the gap is stored as given, with no masking.
        labelLayout = layoutMethod;
        labelGap = gap;
    }

    /**
     * Sets the layout method of the sector label. The gap is set to -1.
     *
     * @param layoutMethod the layout method.
     */
    public void setLabelLayout(int layoutMethod)
    {
        setLabelLayout(layoutMethod, -1);
    }

    /**
     * Sets the color and line width for the join line from the label to the sector.
     *
     * @param joinLineColor the color of join line.
     * @param joinLineWidth the line width of the join line in pixels.
     */
    public void setJoinLine(int joinLineColor, int joinLineWidth)
    {
        this.joinLineColor = joinLineColor;
        this.joinLineWidth = joinLineWidth;
    }

    /**
     * Sets the color for the join line from the label to the sector, with a line width of 1
     * pixel.
     *
     * @param joinLineColor the color of join line.
     */
    public void setJoinLine(int joinLineColor)
    {
        setJoinLine(joinLineColor, 1);
    }

    /**
     * Sets the colors of the sector, its edge and the join line to its label. A value of -1
     * keeps the current color.
     *
     * @param color the main color of the sector 
     * @param edgeColor the color to use to draw the edge of the sector
     * @param joinLineColor the color to use to draw the join line to the sector label.
     */
    public void setColor(int color, int edgeColor, int joinLineColor)
    {
        if (color != -1)
            this.color = color;

        if (edgeColor != -1)
            this.edgeColor = edgeColor;

        if (joinLineColor != -1)
            this.joinLineColor = joinLineColor;
    }

    /**
     * Sets the colors of the sector and its edge. A value of -1 keeps the current color.
     *
     * @param color the main color of the sector 
     * @param edgeColor the color to use to draw the edge of the sector
     */
    public void setColor(int color, int edgeColor)
    {
        setColor(color, edgeColor, -1);
    }

    /**
     * Sets the color of the sector. A value of -1 keeps the current color.
     *
     * @param color the main color of the sector
     */
    public void setColor(int color)
    {
        setColor(color, -1, -1);
    }

    /**
     * Sets the style to use to draw the sector. A value of -1 keeps the current setting.
     *
     * @param shadingMethod the shading method to use to draw the sector.
     * @param edgeColor the color of the sector edge.
     * @param edgeWidth the width of the sector edge.
     */
    public void setStyle(int shadingMethod, int edgeColor, int edgeWidth)
    {
        if (shadingMethod != -1)
             this.shadingMethod = shadingMethod;

        if (edgeColor != -1)
            this.edgeColor = edgeColor;

        if (edgeWidth != -1)
            this.edgeWidth = edgeWidth;
    }

    /**
     * Sets the style to use to draw the sector. A value of -1 keeps the current setting.
     *
     * @param shadingMethod the shading method to use to draw the sector.
     * @param edgeColor the color of the sector edge.
     */
    public void setStyle(int shadingMethod, int edgeColor)
    {
        setStyle(shadingMethod, edgeColor, -1);
    }

    /**
     * Sets the shading method to use to draw the sector. A value of -1 keeps the current setting.
     *
     * @param shadingMethod the shading method to use to draw the sector.
     */
    public void setStyle(int shadingMethod)
    {
        setStyle(shadingMethod, -1, -1);
    }


    /**
     * Gets the image map coordinates of the sector.
     *
     * @param offsetX the offset added to the x coordinates.
     * @param offsetY the offset added to the y coordinates.
     *
     * @return the image map coordinates, or null if the sector has no value.
     */
    public String getImageCoor(int offsetX, int offsetY)
    {
        // A value of 1.7E308 marks a sector with no data. Such a sector gets no image map area, no
        // surfaces and no label. The area uses the exploded centre and leaves out a donut's hole.
        return (Chart.NoValue == value) ? null :
        util.makeImageCoor(util.getRingCoor(rx, ry, rx2, ry2, startAngle, endAngle), cx + offsetX, cy +
                           offsetY);
    }

    /**
     * Gets the image map coordinates of the sector.
     *
     * @return the image map coordinates, or null if the sector has no value.
     */
    public String getImageCoor()
    {
        return getImageCoor(0, 0);
    }

    /**
     * Gets the image map coordinates of the sector label.
     *
     * @param offsetX the offset added to the x coordinates.
     * @param offsetY the offset added to the y coordinates.
     *
     * @return the image map coordinates, or null when there is no label.
     */
    public String getLabelCoor(int offsetX, int offsetY)
    {
        // This is the same no-label test as in layoutText and drawText. Keep the three in step, or
        // the image map will disagree with what is drawn.
        return ((Chart.NoValue == value) || (0 == labelStyle.text.length()) ||
        (-16777216 == labelStyle.textColor) || labelStyle.text.equals(" ")) ? null :
        labelStyle.getImageCoor(offsetX, offsetY);
    }
    /**
     * Gets the image map coordinates of the sector label.
     *
     * @return the image map coordinates, or null when there is no label.
     */
    public String getLabelCoor()
    {
        return getLabelCoor(0, 0);
    }


    //
    // Internal methods below
    //	
    void setPos(int cx, int cy, int rx, int ry, int rx2, int ry2, double startAngle,
                double endAngle, int xDepth, int yDepth, double zAngle, boolean multiDepthMode)
    {
        this.cx = cx;
        this.cy = cy;
        this.rx = rx;
        this.ry = ry;
        this.rx2 = rx2;
        this.ry2 = ry2;
        this.xDepth = xDepth;
        this.yDepth = yDepth;
        this.zAngle = zAngle;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        // mAngle must be computed before the explode shift below, which uses it.
        this.mAngle = util.midAngle(startAngle, endAngle);
        this.multiDepthMode = multiDepthMode;

        // For example, rx = 100 with the default gives eGap = 25. At mAngle = PI/2 (3 o'clock) cx
        // moves 25 to the right and cy is unchanged. The y shift is scaled by ry / rx so the
        // sector moves along the ellipse.
        int eGap = (this.explodeGap == -1) ? rx / 4 : this.explodeGap;
        if (eGap > 0)
        {
            this.cx += (int)(Math.round(eGap * Math.sin(mAngle)));
            // y grows downward and angle 0 is 12 o'clock, so the cosine term is subtracted.
            this.cy -= (int)(Math.round(eGap * Math.cos(mAngle) * ry / rx));
        }
    }

    void getSurface(DrawArea d, Vector v)
    {
        if ((Chart.NoValue == value))
            return;

		// With an opaque color, back faces are covered and are not added. Translucent sectors need
		// them so they show through.
		boolean removeHiddenSurface = (d.isOpaque(color));
		getTopSurface(v);

		// A flat pie has only the top surface.
		if ((0 == xDepth) && (0 == yDepth))
			return;
        
        // The two sides face opposite ways, so the end side is tested against the view angle
        // rotated by PI.
        getSideSurface(v, zAngle, startAngle, removeHiddenSurface);
        getSideSurface(v, zAngle + Math.PI, endAngle, removeHiddenSurface);
        getCylinderSurface(d, v, zAngle, rx, ry, removeHiddenSurface);
        // For a doughnut, the wall of the hole is seen from the inside, so it is tested against
        // the opposite view angle.
        if ((rx2 > 0) || (ry2 > 0))
            getCylinderSurface(d, v, util.mod2pi(zAngle + Math.PI), rx2, ry2, removeHiddenSurface);
    }

    //
    // Surfaces of a full pie, used when generating a multi-depth 3D pie chart
    //	
    void getFullPie(DrawArea d, Vector v)
    {
        // With no edge width, -65529 is passed, which SideSectorSurface draws in the face color.
        int edgeColor = (edgeWidth < 1) ? -65529 : this.edgeColor;
        boolean removeHiddenSurface = (d.isOpaque(color));
        v.add(new TopSectorSurface(cx, cy, rx, ry, rx2, ry2, 0, Math.PI * 2, color,
        		edgeColor, edgeWidth, shadingMethod, 0, TopSectorSurface.TopEdgeNormal));

        if ((0 == xDepth) && (0 == yDepth))
            return;

        // The near half of the outer wall spans zAngle - PI/2 to zAngle + PI/2. The far half is
        // added only for translucent colors.
        double startAngle = util.mod2pi(zAngle - Math.PI / 2);
        double endAngle = util.mod2pi(zAngle + Math.PI / 2);
        v.add(new CylinderSectorSurface(cx, cy, rx, ry, startAngle, endAngle, xDepth, yDepth, color,
        		edgeColor, shadingMethod, getZOrder(startAngle, endAngle)));
        if (!removeHiddenSurface)
            v.add(new CylinderSectorSurface(cx, cy, rx, ry, endAngle, startAngle, xDepth, yDepth,
            		color, edgeColor, shadingMethod, getMinZOrder()));
        if ((rx2 > 0) || (ry2 > 0))
        {
            // For the hole, the halves are swapped because its far half is the visible inside
            // wall.
            v.add(new CylinderSectorSurface(cx, cy, rx2, ry2, endAngle, startAngle, xDepth, yDepth,
            		color, edgeColor, shadingMethod, getZOrder(startAngle, endAngle)));
            if (!removeHiddenSurface)
                v.add(new CylinderSectorSurface(cx, cy, rx2, ry2, startAngle, endAngle, xDepth, yDepth,
                		color, edgeColor, shadingMethod, getMinZOrder()));
        }
    }

    private void getTopSurface(Vector v)
    {
        int edgeColor = (edgeWidth < 1) ? -65529 : this.edgeColor;
        double minZAngle = util.mod2pi(Math.PI + zAngle);

        // In multi-depth mode, a sector containing both the nearest and farthest angle gets two
        // top surfaces, each with its own z order. This lets other sectors' surfaces be ordered
        // between them.
        if (multiDepthMode && util.isClockWise(startAngle, minZAngle, endAngle) &&
            util.isClockWise(startAngle, zAngle, endAngle))
        {
            // The sector spans both the nearest and the farthest angle, so it is split in two.
            // Order the two angles clockwise from startAngle.
            double angleA = zAngle;
            double angleB = minZAngle;

            // Swap so that angleA is the one reached first going clockwise from startAngle.
            if (!util.isClockWise(startAngle, angleA, angleB))
            {
                double t = angleA;
                angleA = angleB;
                angleB = t;
            }

            // Split point between the two sectors
            double splitAngle = util.isClockWise(angleA, Math.PI / 2, angleB) ? (Math.PI / 2) :
                                4.71238898038469;

            // The last argument is 2 for the first half, 1 for the second and 0 for an unsplit
            // top.
            v.addElement(new TopSectorSurface(cx, cy, rx, ry, rx2, ry2, startAngle, splitAngle, color,
                                              edgeColor, edgeWidth, shadingMethod,
                                              getZOrder(startAngle, splitAngle), TopSectorSurface.TopEdgeNoEnd));
            v.addElement(new TopSectorSurface(cx, cy, rx, ry, rx2, ry2, splitAngle, endAngle, color,
                                              edgeColor, edgeWidth, shadingMethod,
                                              getZOrder(splitAngle, endAngle), TopSectorSurface.TopEdgeNoStart));
        }
        else
        {
            v.addElement(new TopSectorSurface(cx, cy, rx, ry, rx2, ry2, startAngle, endAngle, color,
                                              edgeColor, edgeWidth, shadingMethod,
                                              getZOrder(startAngle, endAngle), TopSectorSurface.TopEdgeNormal));
        }
    }

    private void getSideSurface(Vector v, double viewAngle, double angle, boolean removeHiddenSurface)
    {
        int edgeColor = (edgeWidth < 1) ? -65529 : this.edgeColor;

        // the side faces the viewer
        if (util.mod2pi(angle - viewAngle) < Math.PI)
        {
            double sinA = Math.sin(angle);
            double cosA = Math.cos(angle);
            v.addElement(new SideSectorSurface(cx + rx2 * sinA, cy - ry2 * cosA, cx + rx * sinA,
                                               cy - ry * cosA, xDepth, yDepth, color, edgeColor,
                                               getZOrder(angle)));
        }
        else if (!removeHiddenSurface)
        {
            double sinA = Math.sin(angle);
            double cosA = Math.cos(angle);
            v.addElement(new SideSectorSurface(cx + rx2 * sinA, cy - ry2 * cosA, cx + rx * sinA,
                                               cy - ry * cosA, xDepth, yDepth, color, edgeColor,
                                               getMinZOrder()));
        }
    }

    private void getCylinderSurface(DrawArea g, Vector v, double viewAngle, int rx, int ry,
                                    boolean removeHiddenSurface)
    {
        int edgeColor = (edgeWidth < 1) ? -65529 : this.edgeColor;

        // The visible half of the wall runs from viewAngle - PI/2 to viewAngle + PI/2. Parts
        // outside it get the farthest z order and are added only for translucent colors.
        if (util.mod2pi(util.midAngle(startAngle, endAngle) - util.mod2pi(viewAngle - Math.PI / 2)) <
            Math.PI)
        {
            //
            // the middle of the sector faces the viewer
            //
            double sAngle = startAngle;
            double eAngle = endAngle;

            if (util.mod2pi(util.mod2pi(viewAngle + Math.PI / 2) - startAngle) > Math.PI)
            {
                // hidden part before the visible half
                sAngle = util.mod2pi(viewAngle - Math.PI / 2);
                if (!removeHiddenSurface)
                    v.addElement(new CylinderSectorSurface(cx, cy, rx, ry, startAngle, sAngle, xDepth,
                                                           yDepth, color, edgeColor, shadingMethod, getMinZOrder()));
            }

            if (util.mod2pi(endAngle - util.mod2pi(viewAngle - Math.PI / 2)) > Math.PI)
            {
                // hidden part after the visible half
                eAngle = util.mod2pi(viewAngle + Math.PI / 2);
                if (!removeHiddenSurface)
                    v.addElement(new CylinderSectorSurface(cx, cy, rx, ry, eAngle, endAngle, xDepth,
                                                           yDepth, color, edgeColor, shadingMethod, getMinZOrder()));
            }

            // visible part
            v.addElement(new CylinderSectorSurface(cx, cy, rx, ry, sAngle, eAngle, xDepth, yDepth, color,
            		edgeColor, shadingMethod, getZOrder(sAngle, eAngle)));
        }
        else
        {
            //
            // the middle of the sector faces away from the viewer
            //
            double sAngle = startAngle;
            double eAngle = endAngle;

            if (util.mod2pi(util.mod2pi(viewAngle + Math.PI / 2) - startAngle) < Math.PI)
            {
                // visible part before the hidden half
                sAngle = util.mod2pi(viewAngle + Math.PI / 2);
                v.addElement(new CylinderSectorSurface(cx, cy, rx, ry, startAngle, sAngle, xDepth,
                                                       yDepth, color, edgeColor, shadingMethod, getZOrder(startAngle, sAngle)));
            }

            if (util.mod2pi(endAngle - util.mod2pi(viewAngle - Math.PI / 2)) < Math.PI)
            {
                // visible part after the hidden half
                eAngle = util.mod2pi(viewAngle - Math.PI / 2);
                v.addElement(new CylinderSectorSurface(cx, cy, rx, ry, eAngle, endAngle, xDepth,
                                                       yDepth, color, edgeColor, shadingMethod, getZOrder(eAngle, endAngle)));
            }

            // hidden part
            if (!removeHiddenSurface)
                v.addElement(new CylinderSectorSurface(cx, cy, rx, ry, sAngle, eAngle, xDepth, yDepth,
                                                       color, edgeColor, shadingMethod, getMinZOrder()));
        }
    }

    void layoutText(DrawArea g)
    {
        // Same no-label test as getLabelCoor. It returns before labelStyle.layout, so drawText
        // also returns early for such sectors.
        if ((Chart.NoValue == value) || (0 == labelStyle.text.length()) ||
            (-16777216 == labelStyle.textColor) || labelStyle.text.equals(" "))
            return;

        // direction of the middle of the sector
        double sinLabelAngle = Math.sin(mAngle);
        double cosLabelAngle = Math.cos(mAngle);

        int cx = this.cx;
        int cy = this.cy;

        // label anchor points
        if ((util.mod2pi(mAngle - util.mod2pi(zAngle - Math.PI / 2)) < Math.PI) && (labelGap >= 0))
        {
            //If the label is in the front surface, the label anchor point follows the top center
            //instead of the sector center.
            cx += xDepth;
            cy -= yDepth;
        }

        // Layout 0 puts the label only a tenth of the gap from the rim. The y gap uses integer
        // division, so for example 25 * 50 / 100 = 12.
        int lGap = (labelLayout == 0) ? (labelGap / 10) : labelGap;
        labelStyle.x = (int)(cx + Math.round((rx + lGap) * sinLabelAngle));
        labelStyle.y = (int)(cy - Math.round((ry + lGap * ry / rx) * cosLabelAngle));

        // alignment of the label relative to its anchor point
        if (labelGap < 0)
        {
            labelStyle.alignment = Chart.Center;
        }
        else
        {
            // This is the rim point where the join line starts. drawText relies on it, so
            // layoutText must run first.
            midX = (int)(cx + Math.round(rx * sinLabelAngle));
            midY = (int)(cy - Math.round(ry * cosLabelAngle));
            // Layout 0 aligns by left or right half only. Other layouts pick an alignment by the
            // octant of mAngle, with boundaries at odd multiples of PI/4, so the label extends
            // away from the pie.
            if (labelLayout == 0)
                labelStyle.alignment = (mAngle > Math.PI) ? 6 : Chart.Left;
            else if (mAngle < Math.PI / 4)
                labelStyle.alignment = Chart.BottomLeft;
            else if ((mAngle >= Math.PI / 4) && (mAngle <= 2.356194490192345))
                labelStyle.alignment = Chart.Left;
            else if ((mAngle > 2.356194490192345) && (mAngle <= Math.PI))
                labelStyle.alignment = Chart.TopLeft;
            else if ((mAngle > Math.PI) && (mAngle < 3.9269908169872414))
                labelStyle.alignment = 9;
            else if ((mAngle >= 3.9269908169872414) && (mAngle <= 5.497787143782138))
                labelStyle.alignment = 6;
            else
                labelStyle.alignment = 3;
        }

		// This must follow the x, y and alignment settings above.
		labelStyle.layout(g);
    }

    void drawText(DrawArea g)
    {
        if ((Chart.NoValue == value) || (0 == labelStyle.text.length()) ||
            (-16777216 == labelStyle.textColor) || labelStyle.text.equals(" "))
            return;

        g.setColorTable(color, -65529);

        // The color value that hides a label also suppresses the join line here.
        if ((labelGap >= 0) && (joinLineColor != -16777216))
        {
            int labelX = labelStyle.x + DrawArea.alignX(labelStyle.width, labelStyle.alignment);
            int labelY = labelStyle.y + DrawArea.alignY(labelStyle.height, labelStyle.alignment);

            if (labelLayout == 1)
            {
                //The join line is one straight line
                g.line(labelX, labelY, midX, midY, joinLineColor, joinLineWidth);
            }
            else
            {
                //The join line is drawn as several segments

                //direction of the middle of the sector
                double sinLabelAngle = Math.sin(mAngle);
                double cosLabelAngle = Math.cos(mAngle);

                int cx = this.cx;
                int cy = this.cy;

                //label anchor points
                if (util.mod2pi(mAngle - util.mod2pi(zAngle - Math.PI / 2)) < Math.PI)
                {
                    //If the label is in the front surface, the label anchor point follows the top center
                    //instead of the sector center.
                    cx += xDepth;
                    cy -= yDepth;
                }

                //end point of the radial segment
                int lGap = labelGap / 10;
                int joinLineX2 = (int)(cx + Math.round((rx + lGap) * sinLabelAngle));
                int joinLineY2 = (int)(cy - Math.round((ry + lGap * ry / rx) * cosLabelAngle));

                // Start point of the horizontal segment leading to the label
                int joinLineX4 = labelX + ((mAngle > Math.PI) ? lGap : -lGap);
                int joinLineY4 = labelY;
                if ((mAngle > Math.PI) && (joinLineX4 > joinLineX2))
                    joinLineX4 = Math.max(labelX, joinLineX2);
                else if ((mAngle <= Math.PI) && (joinLineX4 < joinLineX2))
                    joinLineX4 = Math.min(labelX, joinLineX2);

                // Determine the slanted line join with the radial line

                // The slanted line is at 45 degrees.
                int yDiff = Math.abs(joinLineY4 - joinLineY2);
                // A small vertical offset is snapped level. For example, a label height of 16
                // snaps within 4 pixels. Only the local labelY changes, so the line ends level
                // while labelStyle keeps its position.
                if (yDiff <= labelStyle.height / 4)
                {
                    // The vertical offset is small, so the label is moved level with the radial line.
                    yDiff = 0;
                    joinLineY4 = joinLineY2;
                    labelY = joinLineY2;
                }
                int joinLineX3 = joinLineX2;
                int joinLineY3 = joinLineY2;
                // The segment from X3 to X4 drops yDiff over yDiff pixels, giving a 45 degree
                // slant. For example, X2 = 100, X4 = 160 and yDiff = 20 on the right give X3 =
                // 140. If the run is not longer than yDiff, X3 stays at X2 and the slant is
                // steeper.
                if ((mAngle > Math.PI) && (joinLineX2 - joinLineX4 > yDiff))
                    joinLineX3 = joinLineX4 + yDiff;
                else if ((mAngle <= Math.PI) && (joinLineX4 - joinLineX2 > yDiff))
                    joinLineX3 = joinLineX4 - yDiff;

                // draw the join line
                g.line(midX, midY, joinLineX2, joinLineY2, joinLineColor, joinLineWidth);
                // Zero-length segments are skipped.
                if (joinLineX3 != joinLineX2)
                    g.line(joinLineX2, joinLineY2, joinLineX3, joinLineY3, joinLineColor, joinLineWidth);
                if (joinLineX3 != joinLineX4)
                    g.line(joinLineX3, joinLineY3, joinLineX4, joinLineY4, joinLineColor, joinLineWidth);
                if (joinLineX4 != labelX)
                    g.line(joinLineX4, joinLineY4, labelX, labelY, joinLineColor, joinLineWidth);
            }
        }

        labelStyle.paint(g);
    }

    private double getZOrder(double angle)
    {
        // This is the angular distance from zAngle, folded so it never exceeds PI and is the same
        // on both sides. For example, with zAngle = PI, both PI/2 and 3PI/2 give PI/2.
        double ret = util.mod2pi(zAngle - angle);
        if (ret > Math.PI)
             ret = Math.PI * 2 - ret;
        return ret;
    }

    private double getZOrder(double sAngle, double eAngle)
    {
        //In multi-depth mode, a sector spanning the farthest angle uses the z order of that angle.
        double minZAngle = util.mod2pi(zAngle + Math.PI);
        // The 0.0001 tolerance keeps a range that only starts or ends at the farthest angle from
        // being treated as spanning it.
        if (multiDepthMode && util.isClockWise(sAngle, minZAngle, eAngle) &&
        		(Math.abs(sAngle - minZAngle) > 0.0001) && (Math.abs(minZAngle - eAngle) > 0.0001))
        {
            return getZOrder(minZAngle);
        }
        else if (util.isClockWise(sAngle, zAngle, eAngle))
        {
            // Angle of centerline (that is, direction to the view port) is between startAngle and
            // endAngle - so use Z order of centerline.
            return getZOrder(zAngle);
        }
        else
        {
            // Neither special angle is inside the range, so the endpoint nearest zAngle decides.
            return Math.min(getZOrder(sAngle), getZOrder(eAngle));
        }
    }

    // Z order of the farthest direction, used for hidden surfaces
    private double getMinZOrder()
    {
        return getZOrder(zAngle + Math.PI);
    }
}
