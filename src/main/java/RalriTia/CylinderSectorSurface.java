/*
 * Paints the curved side face of a 3D pie sector. The constructor stores the ellipse centre,
 * radii, start and end angles in radians, depth offsets, colors and shading mode; paint() then
 * picks a face color and an edge color and draws the face with one cylinder call, with the angles
 * converted to degrees and the y depth negated.
 */
package RalriTia;

//
// Cylindrical side surface of a sector
//
class CylinderSectorSurface extends SectorSurface
{
    /**
     * Lookup table passed as-is to lightingColor for both the inner and the outer side.
     */
    private static final int[] defaultCylinderLighting = {0,205,4,306,8,347,12,378,16,403,20,425,24,444,28,461,32,476,36,
        490,40,503,44,516,48,528,52,541,56,553,60,566,64,580,68,595,72,611,76,627,80,645,84,664,88,684,92,704,96,
        724,100,743,104,761,108,777,112,792,116,803,120,812,124,817,128,819,132,817,136,812,140,803,144,792,148,777,152,
        761,156,743,160,724,164,704,168,684,172,664,176,645,180,627,184,611,188,595,192,580,196,566,200,553,204,541,208,
        528,212,516,216,503,220,490,224,476,228,461,232,444,236,425,240,403,244,378,248,347,252,306,256,205};

    private int cx;
    private int cy;
    private int rx;
    private int ry;
    private double a1;
    private double a2;
    private int xDepth;
    private int yDepth;
    private int color;
    private int edgeColor;
    private int shadingMethod;

    /**
     * a1 and a2 are in radians; paint() converts them with Math.toDegrees before using them.
     */
    CylinderSectorSurface(int cx, int cy, int rx, int ry, double a1, double a2, int xDepth, int yDepth, int color,
        int edgeColor, int shadingMethod, double zOrder)
    {
        super(1, zOrder);
        this.cx = cx;
        this.cy = cy;
        this.rx = rx;
        this.ry = ry;
        this.a1 = a1;
        this.a2 = a2;
        this.xDepth = xDepth;
        this.yDepth = yDepth;
        this.color = color;
        this.edgeColor = edgeColor;
        this.shadingMethod = shadingMethod;
    }

    void paint(DrawArea g)
    {
        //
        // Define the colors
        //
        g.setColorTable(color, -65529);
        int fColor;
        int eColor;
        if ((shadingMethod == 1) || (shadingMethod == 6) ||
            (shadingMethod == 5) || (shadingMethod == 8) ||
            (xDepth != 0)) {
            //
            // For these shading methods, or with x depth, use the half color.
            //
            fColor = g.halfColor(color);
            // An edge color of -65529 makes the edge reuse the face color instead of getting its
            // own half color.
            eColor = (edgeColor == -65529) ? fColor : g.halfColor(edgeColor);
        } else {
            //
            // Otherwise use a lighting color, lit from the inner or outer side depending on
            // the start angle.
            //
            double d = GeneralUtil.pmod(Math.toDegrees(a1), 360);
            // The start angle picks the lit side, for example a1 = π/6 gives 30 degrees and the
            // inner side, while a1 = π gives 180 degrees and the outer side.
            boolean isInnerSurface = ((d < 90) || (d >= 270));
            fColor = createLighting(g, color, isInnerSurface);
            eColor = (edgeColor == -65529) ? fColor : createLighting(g, edgeColor, isInnerSurface);
        }

        //
        // Draw the cylindrical base.
        //
        g.cylinder(cx, cy, rx, ry, Math.toDegrees(a1), Math.toDegrees(a2), xDepth, -yDepth, eColor, fColor);
    }

    //
    // Create an illuminated color for the inner or outer side of the cylinder.
    //
    private int createLighting(DrawArea g, int c, boolean isInnerSurface)
    {
        // The light scale grows with the radius, so rx = 126 gives (126 + 2) / 128 = 1.0. The
        // reference point sits one pixel past the right edge for the inner side and past the left
        // edge for the outer side.
        if (isInnerSurface)
            return g.lightingColor(defaultCylinderLighting, null, c, 270, (rx + 2) / 128.0, cx + rx + 1, cy);
        else
            return g.lightingColor(defaultCylinderLighting, null, c, 90, (rx + 2) / 128.0, cx - rx - 1, cy);
    }
}
