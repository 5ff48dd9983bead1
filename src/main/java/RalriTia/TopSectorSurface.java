/*
 * Draws the top face of a pie sector or ring around cx, cy, between radius pairs rx, ry and rx2,
 * ry2, from angle a1 to a2 in radians. The constructor stores all geometry and style and passes 2
 * and zOrder to SectorSurface. paint picks a fill by shadingMethod, and each variant ends in
 * paintRing or paintRingEx. paintRingEx draws a whole ring when the angles span exactly 0 to 2π,
 * and a ring sector otherwise.
 */
package RalriTia;

//
// This is an internal RalriTia class. It draws the top surface of a pie sector. It
// is not for user application to use.
//
class TopSectorSurface extends SectorSurface
{
    /**
     * Values for topEdgeMode: TopEdgeNoStart and TopEdgeNoEnd replace the color of the start or
     * end straight edge in paintRingEx, and TopEdgeNormal keeps both.
     */
    static final int TopEdgeNormal = 0;
    static final int TopEdgeNoStart = 1;
    static final int TopEdgeNoEnd = 2;
    private int cx;
    private int cy;
    private int rx;
    private int ry;
    private int rx2;
    private int ry2;
    /**
     * Angles in radians; they are converted to degrees only when passed to ringSectorEx.
     */
    private double a1;
    private double a2;
    private int color;
    private int edgeColor;
    private int edgeWidth;
    /**
     * Selects the variant in paint; any value without its own case falls back to a flat fill.
     */
    private int shadingMethod;
    private int topEdgeMode;

    TopSectorSurface(int cx, int cy, int rx, int ry, int rx2, int ry2, double a1, double a2, int
        color, int edgeColor, int edgeWidth, int shadingMethod, double zOrder, int topEdgeMode)
    {
        super(2, zOrder);
        this.cx = cx;
        this.cy = cy;
        this.rx = rx;
        this.ry = ry;
        this.rx2 = rx2;
        this.ry2 = ry2;
        this.a1 = a1;
        this.a2 = a2;
        this.color = color;
        this.edgeColor = edgeColor;
        this.edgeWidth = edgeWidth;
        this.shadingMethod = shadingMethod;
        this.topEdgeMode = topEdgeMode;
    }

    void paint(DrawArea g)
    {
        g.setColorTable(color, -65529);

        switch (shadingMethod)
        {
        case 2:
            paintLocalGradient(g);
            break;

        case 3:
            paintGlobalGradient(g);
            break;

        case 4:
            paintConcaveShading(g);
            break;

        // Both values share paintConvexShading, which checks shadingMethod itself to add the extra
        // inner ring for 6.
        case 5:
        case 6:
            paintConvexShading(g);
            break;

        case 7:
            paintRadialShading(g);
            break;

        case 8:
            paintRingShading(g);
            break;

        default: // paintFlat
            paintFlat(g);
            break;
        }
    }

    /**
     * Draw a ring sector with separate colors for the start, end, outer and inner edges
     */
    private void paintRingEx(DrawArea g, int rx, int ry, int rx2, int ry2, int sEdgeColor, int
        eEdgeColor, int outerEdgeColor, int innerEdgeColor, int edgeWidth, int fillColor)
    {
        // Any edge color equal to -65529 is replaced by the fill color, so that edge is drawn in
        // the fill color.
        if (sEdgeColor == -65529)
            sEdgeColor = fillColor;
        if (eEdgeColor == -65529)
            eEdgeColor = fillColor;
        if (outerEdgeColor == -65529)
            outerEdgeColor = fillColor;
        if (innerEdgeColor == -65529)
            innerEdgeColor = fillColor;

        // A whole ring has no straight edges, so topEdgeMode matters only for partial sectors.
        if (isFullCircle())
            g.ringEx(cx, cy, rx, ry, rx2, ry2, outerEdgeColor, innerEdgeColor, edgeWidth, fillColor, 
                false);
        else
        {
            // Depending on the top edge mode, the start or end straight edge uses a special color.
            sEdgeColor = (topEdgeMode == TopEdgeNoStart) ? -16777216 : sEdgeColor;
            eEdgeColor = (topEdgeMode == TopEdgeNoEnd) ? -16777216 : eEdgeColor;

            // ringSectorEx takes degrees, hence the conversion of the radian fields.
            g.ringSectorEx(cx, cy, rx, ry, rx2, ry2, Math.toDegrees(a1), Math.toDegrees(a2), sEdgeColor,
                eEdgeColor, outerEdgeColor, innerEdgeColor, edgeWidth, fillColor);
        }
    }

    /**
     * Draw a ring with the same border color.
     */
    private void paintRing(DrawArea g, int rx, int ry, int rx2, int ry2, int edgeColor, int
        edgeWidth, int fillColor)
    {
        paintRingEx(g, rx, ry, rx2, ry2, edgeColor, edgeColor, edgeColor, edgeColor, edgeWidth,
            fillColor);
    }

    /**
     * Is it a full circle
     */
    private boolean isFullCircle()
    {
        // The comparison is exact: a sector from 0.1 to 0.1 + 2π is still drawn as a sector with
        // straight edges.
        return (a1 == 0) && (a2 == (Math.PI * 2));
    }

    private void paintFlat(DrawArea g)
    {
        paintRing(g, rx, ry, rx2, ry2, edgeColor, edgeWidth, color);
    }

    private void paintGlobalGradient(DrawArea g)
    {
        // The span depends only on cy and ry, starting at cy - ry - 1 and covering 2 * ry + 2
        // pixels, so a1 and a2 never affect it.
        int[] lighting = {0, 512, 64, 768, 192, 1440, 256, 2560};

        // All sectors use the same gradient fill.
        int fillColor = g.lightingColor(lighting, null, color, 0.0, (ry + ry + 2) / 256.0, 0, cy - ry - 1);
        paintRing(g, rx, ry, rx2, ry2, edgeColor, edgeWidth, fillColor);
    }

    private void paintLocalGradient(DrawArea g)
    {
        int[] lighting = {0, 512, 64, 768, 192, 1440, 256, 2560};

        // The gradient spans the vertical extent of this sector only
        int ymin = cy - (int)Math.max(ry * Math.cos(a1), ry * Math.cos(a2));

        // ymin comes from the higher of the two endpoint heights, clamped so the span always
        // reaches cy.
        if (ymin > cy)
            ymin = cy;

        int ymax = cy + (int)Math.max(-ry * Math.cos(a1), -ry * Math.cos(a2));

        if (ymax < cy)
            ymax = cy;

        // When a1 > a2 the sector wraps through angle 0, where cos is 1, so the top point cy - ry
        // lies inside it.
        if ((a1 > a2) || isFullCircle())
            ymin = cy - ry;

        // Shifting by π and reducing mod 2π makes the same test for a pass through π, the bottom
        // point; a1 = 2.5, a2 = 4.0 give 5.64 and 0.86, so ymax = cy + ry.
        if (((a1 + Math.PI) % (Math.PI * 2) > (a2 + Math.PI) % (Math.PI * 2)) || isFullCircle())
            ymax = cy + ry;

        int fillColor = g.lightingColor(lighting, null, color, 0.0, (ymax - ymin + 3) / 256.0, 0, ymin - 1);
        paintRing(g, rx, ry, rx2, ry2, edgeColor, edgeWidth, fillColor);
    }

    private void paintConcaveShading(DrawArea g)
    {
        int[] lighting = {0, 820, 128, 1024, 256, 4096};
        // 90% of the outer radii by integer division, so rx 100 gives 90; the shaded band lies
        // inside these radii and a rim in the plain color lies outside.
        int rx3 = rx * 9 / 10;
        int ry3 = ry * 9 / 10;

        // If the second radii reach 90% there is no room for the shaded band, so the sector is
        // drawn flat.
        if (rx2 >= rx3)
            paintFlat(g);
        else
        {
            int c1 = g.lightingColor(lighting, null, color, 0.0, ry3 / 128.0, 0, cy - ry3);

            // With an edge wider than 1, three passes: the shaded band, the rim between rx3 and rx
            // - 1 (never below rx3), then the full ring outlined with edgeWidth.
            if ((edgeColor != -65529) && (edgeWidth > 1))
            {
                paintRing(g, rx3, ry3, Math.min(rx3, rx2 + 1), Math.min(ry3, ry2 + 1), -16777216, 1,
                    c1);
                paintRingEx(g, Math.max(rx - 1, rx3), Math.max(ry - 1, ry3), rx3, ry3, -16777216,
                    -16777216, -16777216, color, 1, color);
                paintRing(g, rx, ry, rx2, ry2, edgeColor, edgeWidth, -16777216);
            }
            else
            {
                // Otherwise two rings with 1-pixel edges: the shaded band out to 90%, then the
                // plain rim out to the outer radii.
                paintRingEx(g, rx3, ry3, rx2, ry2, edgeColor, edgeColor, c1, edgeColor, 1, c1);
                paintRingEx(g, rx, ry, rx3, ry3, edgeColor, edgeColor, edgeColor, color, 1, color);
            }
        }
    }

    private void paintConvexShading(DrawArea g)
    {
        int curvePos = 216;
        int[] lighting = {0, 1024, curvePos, 1024, 236, 1536, 256, 512};
        int c1 = g.radialLightingColor(lighting, null, color, cx, cy, rx, ry);
        paintRing(g, rx, ry, rx2, ry2, edgeColor, edgeWidth, c1);

        // Shading method 6 adds an extra gradient ring inside the curved surface.
        if (shadingMethod == 6)
        {
            // Each margin is the part of the radius beyond 236/256, rounded; ry 100 gives (23600 +
            // 128) / 256 = 92, so marginY is 8.
            int marginY = ry - (236 * ry + 128) / 256;
            int marginX = rx - (236 * rx + 128) / 256;
            // The extra ring is drawn only while the reduced radii still exceed the second radii.
            if ((rx - marginX > rx2) && (ry - marginY > ry2))
            {
                int c2 = g.linearGradientColor(0, cy - ry + marginY, 0, cy, -2130706433, 
                    -16777216);
                paintRing(g, rx - marginX, ry - marginY, rx2, ry2, -16777216, 1, c2);
            }
        }
    }

    private void paintRadialShading(DrawArea g)
    {
        // rx2 * 256 / rx gives the second radius in 256ths of rx, so rx2 50 and rx 100 give 128;
        // rx must be nonzero, as integer division by zero throws.
        int[] lighting = {0, 1536, rx2 * 256 / rx, 1536, 256, 720};
        int c1 = g.radialLightingColor(lighting, null, color, cx, cy, rx, ry);
        paintRing(g, rx, ry, rx2, ry2, edgeColor, edgeWidth, c1);
    }

    private void paintRingShading(DrawArea g)
    {
        int brightness1 = 512;
        int pos2 = rx2 * 256 / rx;
        int brightness2 = 512;
        // pos3 lies halfway between pos2 and 256; pos2 128 gives 192, where the largest
        // brightness, 1280, is placed.
        int pos3 = (pos2 + 256) / 2;
        int brightness3 = 1280;
        int[] lighting = {0, brightness1, pos2, brightness2, pos3, brightness3, 256, 512};
        int c1 = g.radialLightingColor(lighting, null, color, cx, cy, rx, ry);
        paintRing(g, rx, ry, rx2, ry2, edgeColor, edgeWidth, c1);
    }
}
