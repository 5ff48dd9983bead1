package RalriTia;

//A side surface of a 3D sector. Each 3D sector has two side surfaces.
class SideSectorSurface extends SectorSurface
{
    private double x1;   // start point of the surfaces
    private double y1;
    private double x2;   // end point of the surfaces
    private double y2;
    private int xDepth; // the 3D displacement in the x direction
    private int yDepth; // the 3D displacement in the y direction
    private int color;
    private int edgeColor;

    SideSectorSurface(double x1, double y1, double x2, double y2, int xDepth, int yDepth, int color,
                      int edgeColor, double zOrder)
    {
        // The z order passed in sets when this side is painted relative to the other surfaces.
        super(0, zOrder);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.xDepth = xDepth;
        this.yDepth = yDepth;
        this.color = color;
        this.edgeColor = edgeColor;
    }

    //draw the face of the sector
    void paint(DrawArea g)
    {
        // The color table is set before halfColor is derived.
        g.setColorTable(color, -65529);
        int fColor = g.halfColor(color);
        // -65529 means no edge, so the edge takes the face color. Otherwise halfColor is applied
        // to the edge color, as on the cylinder surfaces.
        int eColor = (edgeColor == -65529) ? fColor : g.halfColor(edgeColor);
        g.surface(x1, y1, x2, y2, xDepth, yDepth, eColor, fColor);
    }
}
