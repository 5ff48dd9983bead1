package RalriTia;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

//
// The symbol drawn at the data points of a data set: a built-in shape, a polygon or an image.
//
class DataSymbol
{
    //
    // Built-in shapes
    //
    static final int NoSymbol = 0;
    static final int SquareSymbol = 1;
    static final int DiamondSymbol = 2;
    static final int TriangleSymbol = 3;
    static final int CircleSymbol = 4;

    /**
     * A shape outside 1 to 4 draws nothing unless a polygon or an image is set.
     */
    private int shape = NoSymbol;
    // The polygon points are (x, y) pairs with the symbol centre at (0, 0) and +-500 reaching
    // the edges of the symbol, y growing downward.
    private int[] polygon = null;
    /**
     * Polygon units are scaled by size / 1000, so with size 10 the value +-500 maps to +-5 pixels.
     */
    int size = 5;
    // -1 uses the data set color
    private int fillColor = -1;
    // -1 uses the fill color
    private int edgeColor = -1;
    private int lineWidth = 1;

    // An image symbol: the file to load, and the image once loaded
    private String imageFile = null;
    private DrawArea image = null;

    DataSymbol()
    {
    }

    //
    // The image used as the symbol, or null for a shape
    //
    DrawArea getSymbol()
    {
        return image;
    }

    void setSymbol(int symbol, int size, int fillColor, int edgeColor, int lineWidth)
    {
        setShape(symbol, null, size, fillColor, edgeColor);
        this.lineWidth = lineWidth;
    }

    void setSymbol(int[] poly, int size, int fillColor, int edgeColor)
    {
        setShape(NoSymbol, poly, size, fillColor, edgeColor);
        lineWidth = 1;
    }

    //
    // Use the image in the given file. It is loaded by layoutLegend.
    //
    void setSymbol(String image)
    {
        // The current size is kept. The image is read later, in layoutLegend, when a DrawArea is
        // at hand.
        setShape(NoSymbol, null, size, -1, -1);
        imageFile = image;
    }

    void setSymbol(DrawArea image)
    {
        setShape(NoSymbol, null, size, -1, -1);
        this.image = image;
    }

    private void setShape(int shape, int[] poly, int size, int fillColor, int edgeColor)
    {
        this.shape = shape;
        // The points are copied, so later changes to the caller's array do not move the symbol.
        this.polygon = (poly == null) ? null : poly.clone();
        this.size = size;
        this.fillColor = fillColor;
        this.edgeColor = edgeColor;
        // Any earlier image or file is dropped, so only one kind of symbol is set at a time.
        imageFile = null;
        image = null;
    }

    //
    // Whether there is anything to draw
    //
    boolean isEmpty()
    {
        return (image == null) && (imageFile == null) && (polygon == null) &&
            ((shape < SquareSymbol) || (shape > CircleSymbol));
    }

    //
    // Load an image symbol through the chart's DrawArea, before the legend and the chart are
    // drawn. A file that cannot be read leaves the data points without a symbol.
    //
    void layoutLegend(DrawArea d)
    {
        // An image already loaded is not read again on later layouts.
        if ((imageFile == null) || (image != null))
            return;

        InputStream in = d.loadResource(imageFile);
        if (in == null)
            return;

        try
        {
            BufferedImage b = ImageIO.read(in);
            in.close();
            if (b == null)
                return;

            image = new DrawArea();
            image.setSize(b.getWidth(), b.getHeight(), 0xff000000);
            for (int y = 0; y < b.getHeight(); ++y)
            {
                for (int x = 0; x < b.getWidth(); ++x)
                {
                    // java.awt alpha 0xff is opaque, the library's 0xff is transparent.
                    image.pixels[y * b.getWidth() + x] = b.getRGB(x, y) ^ 0xff000000;
                }
            }
        }
        catch (IOException e)
        {
            image = null;
        }
    }

    //
    // Draw the symbol centred at (x, y). Colors given as -1 follow dataColor.
    //
    void paint(DrawArea d, int x, int y, int dataColor)
    {
        if (image != null)
        {
            // The image is centred on the point at its own pixel size; size does not scale it.
            d.merge(image, x, y, Chart.Center, 0);
            return;
        }

        int[] points = (polygon != null) ? polygon : getShapePoints();
        if (points == null)
            return;

        int n = points.length / 2;
        int[] xCoor = new int[n];
        int[] yCoor = new int[n];
        for (int i = 0; i < n; ++i)
        {
            // With size 10, the point (500, -500) becomes (x + 5, y - 5).
            xCoor[i] = x + (int)Math.round(points[2 * i] * size / 1000.0);
            yCoor[i] = y + (int)Math.round(points[2 * i + 1] * size / 1000.0);
        }

        int fill = (fillColor == -1) ? dataColor : fillColor;
        int edge = (edgeColor == -1) ? fill : edgeColor;
        // polygon draws a 1 pixel edge itself; wider edges need separate lines.
        if (lineWidth <= 1)
        {
            d.polygon(xCoor, yCoor, edge, fill);
            return;
        }

        // A wider edge is drawn as lines around the filled shape.
        d.polygon(xCoor, yCoor, fill, fill);
        // Each edge runs from point i to the next, wrapping from the last point back to the first.
        for (int i = 0; i < n; ++i)
            d.line(xCoor[i], yCoor[i], xCoor[(i + 1) % n], yCoor[(i + 1) % n], edge, lineWidth);
    }

    //
    // The outline of the built-in shape in the polygon units, or null for no symbol.
    //
    private int[] getShapePoints()
    {
        switch (shape)
        {
        case SquareSymbol:
            return new int[]{-500, -500, 500, -500, 500, 500, -500, 500};
        case DiamondSymbol:
            return new int[]{0, -500, 500, 0, 0, 500, -500, 0};
        case TriangleSymbol:
            return new int[]{0, -500, 500, 500, -500, 500};
        case CircleSymbol:
            // 24 points, 15 degrees apart, run clockwise from the top. x uses sin and y uses -cos
            // because y grows downward.
            int[] ret = new int[48];
            for (int i = 0; i < 24; ++i)
            {
                double a = Math.PI * i / 12;
                ret[2 * i] = (int)Math.round(500 * Math.sin(a));
                ret[2 * i + 1] = (int)Math.round(-500 * Math.cos(a));
            }
            return ret;
        default:
            return null;
        }
    }
}
