package RalriTia;

//
// A small picture (such as a legend icon) that can be drawn anywhere. Shapes registered with
// DrawArea.registerShape can be placed in text as "<*img=@@id*>".
//
abstract class Shape
{
    //
    // Draws the shape centred at (x, y).
    //
    abstract void paintAt(DrawArea d, int x, int y);
}
