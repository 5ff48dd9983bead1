package RalriTia;

//
// A text label
//
class TextBoxImpl extends TextBox implements Cloneable
{
    //
    // Basic Drawing Methods
    //

    int x = 0;				// Box point 1
    int y = 0;				// Box point 1

    int width = 0;
    int height = 0;

    int edgeColor = -1;
    int fillColor = -0x1000000; 

    int raisedEffect = 0;

    public void setPos(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    public void setBackground(int color, int edgeColor, int raisedEffect)
    {
        this.fillColor = color;
        this.edgeColor = edgeColor;
        this.raisedEffect = raisedEffect;
    }

    public int getLeftX()
    {
        return x;
    }

    public int getTopY()
    {
        return y;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }


    public String getImageCoor(int offsetX, int offsetY)
    {
        return util.makeImageCoor(new int[]{x, y, x + width - 1, y + height - 1}, offsetX, offsetY);
    }

    //
    // Implementation
    //

    private TTFText textImpl = null;

    String text;
    String font;						// Font or font name
    int fontIndex = 0;
    double fontWidth = 0;				// Width and height of each font character
    double fontHeight = 8;
    double textAngle = 0;
    boolean vertical = false;
    int textColor = -0xfffe;

    int alignment = Chart.Center;		// Default is center alignment
    int maxWidth = 0;					// Word wrap width
    int maxLines = Integer.MAX_VALUE;	// Max lines to show

    // The margin between the border and the text. -1 means use the adjusted default margin.
    int leftMargin = -1;
    int rightMargin = -1;
    int topMargin = -1;
    int bottomMargin = -1;


    public Object clone()
    {
        try
        {
            // The clone shares the text and settings but drops the laid-out text object, so the
            // copy redoes layout with its own DrawArea.
            TextBoxImpl t = (TextBoxImpl)super.clone();
            t.textImpl = null;
            return t;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    TextBox makeCopy()
    {
        return (TextBox)clone();
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

    public void setFontStyle(String font, int fontIndex)
    {
        this.font = font;
        this.fontIndex = fontIndex;
    }

    public void setFontSize(double fontHeight, double fontWidth)
    {
        this.fontHeight = fontHeight;
        this.fontWidth = fontWidth;
    }

    public void setFontAngle(double angle, boolean vertical)
    {
        textAngle = angle;
        this.vertical = vertical;
    }

    public void setFontColor(int color)
    {
        textColor = color;
    }

    public void setMargin(int leftMargin, int rightMargin, int topMargin, int bottomMargin)
    {
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
    }

    public void setWidth(int width)
    {
        this.width = width;
        setMaxWidth(width);
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setTruncate(int maxWidth, int maxLines)
    {
        this.maxWidth = maxWidth;
        this.maxLines = Math.max(1, maxLines);
    }

    double getFontHeight()
    {
        return fontHeight <= 0 ? fontWidth : fontHeight;
    }

    double getFontWidth()
    {
        return fontWidth <= 0 ? fontHeight : fontWidth;
    }

    double getTextAngle()
    {
        return textAngle;
    }

    int getRaisedEffect()
    {
        return raisedEffect;
    }

    int getDefaultMargin()
    {
        // Average of the four text margins, integer division; e.g. 3, 4, 4, 5 gives 4.
        return (getTextMargin(0) + getTextMargin(1) + getTextMargin(2) + getTextMargin(3)) / 4;
    }

    int getRaisedMargin(int r)
    {
        return r;
    }

    //
    // Do layout to work out the dimensions
    //
    void layout(DrawArea d)
    {
        // Layout runs once; it overwrites the margins, size and x/y, so a second pass would shift
        // the box again.
        if (null != textImpl)
            // already done
            return;

        // With no text the margins, width and height stay as given, and paint only draws a box
        // when both size values are positive.
        if (GeneralUtil.isEmpty(text))
            // no text, ignore
            return;

        // get the text margin
        topMargin = getAdjustedMargin(topMargin, 0);
        // The -1 margin fields are replaced by resolved values here, so later reads see the
        // adjusted margins.
        rightMargin = getAdjustedMargin(rightMargin, 1);
        bottomMargin = getAdjustedMargin(bottomMargin, 2);
        leftMargin = getAdjustedMargin(leftMargin, 3);

        // work out word wrap width
        int wrapLimit = maxWidth;
        // No truncate width: wrap at the inner box width if a width is set, else never wrap. A
        // given truncate width also excludes the margins; the result is kept at least 1.
        if (wrapLimit <= 0)
            wrapLimit = (width > 0) ? (width - leftMargin - rightMargin) : Integer.MAX_VALUE;
        else
            wrapLimit -= leftMargin + rightMargin;

        // Create the text object from the DrawArea.
        textImpl = d.textEx(text, font, fontIndex, fontHeight, fontWidth, textAngle, vertical, Math.max(1, wrapLimit),
            maxLines);

        // If the box width is not set, use the text width
        if (width <= 0)
        {
            // The box width is derived from the text only when no width was set, and x is then
            // moved so it refers to the box's left edge.
            int textWidth = textImpl.getWidth();
            width = textWidth + leftMargin + rightMargin;

            switch (alignment)
            {
            case 2:
            case 5:
            case 8:
                // x pos is box center
                x -= textWidth / 2 + leftMargin;
                break;
            case 3:
            case 6:
            case 9:
                // x pos is box right side
                x -= width - 1;
                break;
            default:
                // x pos is box left side
                break;
            }
        }

        // If the box height is not set, use the text height
        if (height <= 0)
        {
            int textHeight = textImpl.getHeight();
            height = textHeight + topMargin + bottomMargin;

            switch (alignment)
            {
            case 1:
            case 2:
            case 3:
                // y pos is box bottom
                y -= height - 1;
                break;
            case 4:
            case 5:
            case 6:
                // y pos is box vertical center
                y -= textHeight / 2 + topMargin;
                break;
            default:
                // y pos is box top
                break;
            }
        }
    }

    void paintBox(DrawArea d, int xCoor, int yCoor)
    {
        // An edge color of -1 means the edge is drawn in the fill color.
        paintBackground(d, x + xCoor, y + yCoor, x + xCoor + width - 1, y + yCoor + height - 1, (edgeColor == -1)
            ? fillColor : edgeColor, fillColor, raisedEffect);
    }

    // paint the text label at xCoor, yCoor
    void paint(DrawArea d, int xCoor, int yCoor)
    {
        layout(d);

        if (null == textImpl)
        {
            // no text - just draw the box
            if ((width > 0) && (height > 0))
                paintBox(d, xCoor, yCoor);
            return;
        }

        // The text anchor sits inside the margins and is placed by the same alignment code passed
        // to draw.
        int textX = x + leftMargin + DrawArea.alignX(width - leftMargin - rightMargin, alignment);
        int textY = y + topMargin + DrawArea.alignY(height - topMargin - bottomMargin, alignment);

        paintBox(d, xCoor, yCoor);
        textImpl.draw(textX + xCoor, textY + yCoor, textColor, alignment);
    }
}
