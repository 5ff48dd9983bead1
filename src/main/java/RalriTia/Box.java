package RalriTia;

/// <summary>
/// The abstract base class representing the background of an image bounding box, legend box or 
/// plot area.
/// </summary>
public abstract class Box extends DrawObj
{
	abstract public void setPos(int x, int y);
	abstract public void setSize(int width, int height);

    /// <summary>
    /// Sets the background color and optional border color of a box.
    /// </summary>
    /// <param name="color">The background color.</param>
    /// <param name="edgeColor">The color of the border edge.</param>
    /// <param name="raisedEffect">(optional) The raised effect. (Default value is 0).</param>
    abstract public void setBackground(int color, int edgeColor, int raisedEffect);

	public void setBackground(int color, int edgeColor)
	{
		setBackground(color, edgeColor, 0);
	}
	public void setBackground(int color)
	{
		setBackground(color, -1, 0);
	}
	abstract public int getLeftX();
	abstract public int getTopY();
	abstract public int getWidth();
	abstract public int getHeight();

    /// <summary>
    /// Obtain the client-side image map coordinates for the box.
    /// </summary>
    /// <param name="shiftX">The amount to shift the x coordinates after obtaining the image map.
    /// </param>
    /// <param name="shiftY">The amount to shift the y coordinates after obtaining the image map.
    /// </param>
    abstract public String getImageCoor(int shiftX, int shiftY);
    
	public String getImageCoor()
	{
		return getImageCoor(0, 0);
	}

    // Rounded corner radii, or -1 if not using round corners
    private BaseChart container = null;
    private int roundedRectR1 = -1;
    private int roundedRectR2 = -1;
    private int roundedRectR3 = -1;
    private int roundedRectR4 = -1;

    void setContainer(BaseChart container)
    {
        this.container = container;
    }

    /// <summary>
    /// Specify the radius to draw round corners. A radius of -1 for r2, r3 or r4 means the same
    /// as r1.
    /// </summary>
    /// <param name="r1">The radius of the top-left corner.</param>
    /// <param name="r2">The radius of the top-right corner.</param>
    /// <param name="r3">The radius of the bottom-right corner.</param>
    /// <param name="r4">The radius of the bottom-left corner.</param>
    public void setRoundedCorners(int r1, int r2, int r3, int r4)
    {
        // -1 means "same as r1", so one radius can set all corners.
        if (r2 == -1)
            r2 = r1;
        if (r3 == -1)
            r3 = r1;
        if (r4 == -1)
            r4 = r1;

        roundedRectR1 = r1;
        roundedRectR2 = r2;
        roundedRectR3 = r3;
        roundedRectR4 = r4;
    }

    /// <summary>
    /// Specify the radius to draw rounded corners.
    /// </summary>
    /// <param name="radius">The radius of the round corners. Setting it to 0 will draw sharp
    /// corners.</param>
    public void setRoundedCorners(int radius)
    {
        setRoundedCorners(radius, radius, radius, radius);
    }

    /// <summary>
    /// Draw rounded corners with a radius of 10.
    /// </summary>
    public void setRoundedCorners()
    {
        setRoundedCorners(10, 10, 10, 10);
    }

    /**
     * Uses the box's own radii; negative radii may later be replaced by chart-wide defaults.
     */
    void paintBackground(DrawArea d, int leftX, int topY, int rightX, int bottomY, int edgeColor, int fillColor, int raisedEffect)
    {
        paintBackground(d, container, leftX, topY, rightX, bottomY, roundedRectR1, roundedRectR2, roundedRectR3, roundedRectR4,
            edgeColor, fillColor, raisedEffect);
    }

    //
    // Paint the box.
    //
    static void paintBackground(DrawArea d, BaseChart container, int leftX, int topY, int rightX, int bottomY, 
        int r1, int r2, int r3, int r4, int edgeColor, int fillColor, int raisedEffect)
    {
        if (container != null)
        {
            // A box spanning the full top edge of the drawing area borrows the chart's own corner
            // radii for the corners it shares with it, but only where no radius was set
            // (negative).
            if ((leftX == 0) && (rightX == d.getWidth() - 1) && (topY == 0))
            {       
                // top bar chart
                if (r1 < 0)
                    r1 = (int)container.getProperty(263);
                if (r2 < 0)
                    r2 = (int)container.getProperty(265);
            }
            if ((leftX == 0) && (topY == 0) && (bottomY == d.getHeight() - 1))
            {
                // left bar chart
                if (r1 < 0)
                    r1 = (int)container.getProperty(263);
                if (r4 < 0)
                    r4 = (int)container.getProperty(257);
            }
            if ((rightX == d.getWidth() - 1) && (topY == 0) && (bottomY == d.getHeight() - 1))
            {
                // right bar chart
                if (r2 < 0)
                    r2 = (int)container.getProperty(265);
                if (r3 < 0)
                    r3 = (int)container.getProperty(259);
            }
            // A box touching several edges matches several of these tests; each only fills corners
            // still negative, so the first match wins.
            if ((leftX == 0) && (rightX == d.getWidth() - 1) && (bottomY == d.getHeight() - 1))
            {
                // bottom bar chart
                if (r3 < 0)
                    r3 = (int)container.getProperty(259);
                if (r4 < 0)
                    r4 = (int)container.getProperty(257);
            }
        }

        // paint the box
        d.roundedRect(leftX, topY, rightX, bottomY, Math.max(r1, 0), Math.max(r2, 0), Math.max(r3, 0), Math.max(r4, 0),
            edgeColor, fillColor, raisedEffect);
    }
}
