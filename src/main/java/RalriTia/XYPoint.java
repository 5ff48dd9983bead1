package RalriTia;

//
// A point of a MultiLine.
//
class XYPoint
{
    double x;
    double y;

    // The segment that starts at this point bridges missing data (a gap).
    boolean isolated;

    XYPoint(double x, double y, boolean isolated)
    {
        this.x = x;
        this.y = y;
        this.isolated = isolated;
    }
}
