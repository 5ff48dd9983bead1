package RalriTia;

//
// A chart placed inside a MultiChart, with the position of its top-left corner.
//
class ChartEntry
{
    int x;
    int y;
    BaseChart c;

    /**
     * The chart is kept by reference, not copied.
     */
    ChartEntry(int x, int y, BaseChart c)
    {
        this.x = x;
        this.y = y;
        this.c = c;
    }
}
