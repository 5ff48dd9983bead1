package RalriTia;

//
// A dynamic color: the color of each pixel is computed from its position. A brush is registered
// with DrawArea.dynamicColor, which returns the color id that draws with it.
//
abstract class ColorBrush
{
    //
    // The ARGB color of the pixel at (x, y).
    //
    abstract int getColor(int x, int y);
}
