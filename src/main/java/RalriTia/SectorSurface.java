package RalriTia;

//
// A surface of a pie sector (side, cylinder wall or top). PieChart sorts the surfaces of all
// sectors with compareTo and paints them in that order, back to front.
//
abstract class SectorSurface implements Comparable
{
    // 0 side, 1 cylinder, 2 top
    int surfaceType;

    // Angular distance from the view angle: 0 is the nearest, PI the farthest.
    double zOrder;

    /**
     * zOrder is compared exactly, so surfaces of different sectors tie only at equal values.
     */
    SectorSurface(int surfaceType, double zOrder)
    {
        this.surfaceType = surfaceType;
        this.zOrder = zOrder;
    }

    abstract void paint(DrawArea g);

    /**
     * Painting order: the larger z order (farther) first. At equal z order sides go first, then
     * cylinder walls, then tops, so a top covers the walls and sides below it.
     */
    public int compareTo(Object o)
    {
        // Any object other than a SectorSurface throws ClassCastException, so only surfaces can be
        // sorted together.
        SectorSurface s = (SectorSurface)o;
        if (zOrder != s.zOrder)
            return (zOrder > s.zOrder) ? -1 : 1;
        return surfaceType - s.surfaceType;
    }
}
