package RalriTia;

//
// A small picture (such as a legend icon) that can be drawn anywhere. Shapes registered with
// DrawArea.registerShape can be placed in text as "<*img=@@id*>".
//
abstract class Shape
{
    // The width and height the shape takes in a legend key, or 0 to fit the key's icon cell
    int width = 0;
    /**
     * Inline images in TTFText do not read these; they are sized from the tag or the font.
     */
    int height = 0;

    //
    // Draws the shape centred at (x, y).
    //
    abstract void paintAt(DrawArea d, int x, int y);
}
