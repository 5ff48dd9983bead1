package RalriTia;

//
// The extent of an axis with its ticks, labels and title, in pixels relative to the axis
// origin (y grows downward, as on screen).
//
class Bounds
{
    /**
     * All fields start at 0, so the bounds always include the axis origin.
     */
    int left;
    int top;
    int right;
    int bottom;

    //
    // Grow the bounds to include the rectangle with corners (x1, y1) and (x2, y2).
    //
    void add(int x1, int y1, int x2, int y2)
    {
        left = Math.min(left, Math.min(x1, x2));
        right = Math.max(right, Math.max(x1, x2));
        top = Math.min(top, Math.min(y1, y2));
        bottom = Math.max(bottom, Math.max(y1, y2));
    }
}
