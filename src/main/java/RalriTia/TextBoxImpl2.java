/*
 * Holds a text label with an optional filled, edged background box, whose unset settings fall back
 * to a default box. Each setting field starts at a sentinel, and each getter swaps a sentinel for
 * the matching getter of getDefault(), which here is a shared static root box filled in by a
 * static block. Size and position are worked out on demand: getTextImpl builds and caches a
 * TTFText from the parent DrawArea using the resolved settings, the size and position getters
 * measure from it, and paint draws the box and then the text. Setters that change what the TTFText
 * measures call invalidate() to drop the cache.
 */
package RalriTia;

//
// A Text Box
//
class TextBoxImpl2 extends TextBox implements Cloneable
{
    //
    // Settings that are not set hold a sentinel value (-Integer.MAX_VALUE for ints, 1.7E308 for doubles, -3 for
    // colors). The getters then fall back to the value from getDefault().
    //

    private String text;

    // Position and size. In the default text box, all are zero.
    private int givenOffsetX = -Integer.MAX_VALUE;
    private int givenOffsetY = -Integer.MAX_VALUE;
    private int givenWidth = -Integer.MAX_VALUE;
    private int givenHeight = -Integer.MAX_VALUE;
    /**
     * Unlike the given offsets these have no sentinel; setOrigin sets them, and getLeftX and
     * getTopY add them to the offsets from setPos.
     */
    private int originX = 0;
    private int originY = 0;
    // Alignment origin
    private int originAlign = -1;

    // The given margin (px).
    private int givenLMargin = -Integer.MAX_VALUE;
    private int givenRMargin = -Integer.MAX_VALUE;
    private int givenTMargin = -Integer.MAX_VALUE;
    private int givenBMargin = -Integer.MAX_VALUE;

    // Font or font name.
    private String font;
    private int fontIndex = -Integer.MAX_VALUE;
    /**
     * This field alone marks the font size pair as unset, since getFontHeight and getFontWidth
     * test only it, so the 8 in fontHeight is not read until setFontSize stores both values.
     */
    private double fontWidth = Chart.NoValue;
    private double fontHeight = 8;
    private double textAngle = Chart.NoValue;
    private boolean vertical = false;
    private int textColor = -0x03;
    private int alignment = -Integer.MAX_VALUE;

    // word wrap max width.
    int maxWidth = -Integer.MAX_VALUE;

    // Max lines to show.
    private int maxLines = -Integer.MAX_VALUE;

    // plot style
    // An edge color of -1 means use the fill color.
    private int edgeColor = -0x03;
    private int fillColor = -0x03;
    private int raisedEffect = -Integer.MAX_VALUE;

    //
    // Parent and layout
    //

    // The DrawArea that this text box belongs to. If it is not null, it will attempt to create its textImpl from
    // DrawArea.
    private DrawArea parent;

    // The TTFText for this text box. It is created on demand and reset to null by invalidate().
    private TTFText textImpl = null;

    //
    // Get operations. Settings that are not set are read from getDefault().
    //

    String getFont()
    {
        // The font name has no sentinel of its own; setFontStyle sets it together with fontIndex,
        // so the index decides whether both come from the default.
        return fontIndex == -Integer.MAX_VALUE ? getDefault().getFont() : font;
    }

    int getFontIndex()
    {
        return fontIndex == -Integer.MAX_VALUE ? getDefault().getFontIndex() : fontIndex;
    }

    double getFontHeight()
    {
        if (fontWidth == Chart.NoValue)
            return getDefault().getFontHeight();
        // A non-positive height borrows the width, so setFontSize(0, 10) gives a height of 10;
        // getFontWidth mirrors this the other way.
        return fontHeight <= 0 ? fontWidth : fontHeight;
    }

    double getFontWidth()
    {
        if (fontWidth == Chart.NoValue)
            return getDefault().getFontWidth();
        return fontWidth <= 0 ? fontHeight : fontWidth;
    }

    double getTextAngle()
    {
        return textAngle == Chart.NoValue ? getDefault().getTextAngle() : textAngle;
    }

    boolean getVertical()
    {
        // The vertical flag has no sentinel; setFontAngle stores it with the angle, so the angle
        // sentinel decides for both.
        return textAngle == Chart.NoValue ? getDefault().getVertical() : vertical;
    }

    int getTextColor()
    {
        return textColor == -0x03 ? getDefault().getTextColor() : textColor;
    }

    int getAlignment()
    {
        return alignment == -Integer.MAX_VALUE ? getDefault().getAlignment() : alignment;
    }

    int getMaxWidth()
    {
        return maxWidth == -Integer.MAX_VALUE ? getDefault().getMaxWidth() : maxWidth;
    }

    int getMaxLines()
    {
        return maxLines == -Integer.MAX_VALUE ? getDefault().getMaxLines() : maxLines;
    }

    int getEdgeColor()
    {
        int ret = edgeColor == -0x03 ? getDefault().getEdgeColor() : edgeColor;
        // After the fallback, an edge color of -1 is resolved to the fill color, so the edge is
        // drawn in the same color as the fill.
        return ret == -0x01 ? getFillColor() : ret;
    }

    int getFillColor()
    {
        return fillColor == -0x03 ? getDefault().getFillColor() : fillColor;
    }

    int getRaisedEffect()
    {
        return raisedEffect == -Integer.MAX_VALUE ? getDefault().getRaisedEffect() : raisedEffect;
    }

    int getGivenLMargin()
    {
        return givenLMargin == -Integer.MAX_VALUE ? getDefault().getGivenLMargin() : givenLMargin;
    }

    int getGivenRMargin()
    {
        return givenRMargin == -Integer.MAX_VALUE ? getDefault().getGivenRMargin() : givenRMargin;
    }

    int getGivenTMargin()
    {
        return givenTMargin == -Integer.MAX_VALUE ? getDefault().getGivenTMargin() : givenTMargin;
    }

    int getGivenBMargin()
    {
        return givenBMargin == -Integer.MAX_VALUE ? getDefault().getGivenBMargin() : givenBMargin;
    }

    int getGivenOffsetX()
    {
        return givenOffsetX == -Integer.MAX_VALUE ? getDefault().getGivenOffsetX() : givenOffsetX;
    }

    int getGivenOffsetY()
    {
        return givenOffsetY == -Integer.MAX_VALUE ? getDefault().getGivenOffsetY() : givenOffsetY;
    }

    int getGivenWidth()
    {
        return givenWidth == -Integer.MAX_VALUE ? getDefault().getGivenWidth() : givenWidth;
    }

    int getGivenHeight()
    {
        return givenHeight == -Integer.MAX_VALUE ? getDefault().getGivenHeight() : givenHeight;
    }

    String getText()
    {
        return text;
    }

    //
    // Mapped public accessors
    //

    public int getLeftX()
    {
        int ret = originX + getGivenOffsetX();
        // With text and a parent, the stored position is the alignment point rather than the left
        // edge: DrawArea.alignX of the width is subtracted, using originAlign when setOrigin gave
        // one and the text alignment otherwise. A box with a given width and no origin alignment
        // keeps its position as its left edge.
        if (!isEmpty() && parent != null && (originAlign != -1 || getGivenWidth() <= 0))
            ret -= DrawArea.alignX(getWidth(), originAlign != -1 ? originAlign : getAlignment());
        return ret;
    }

    public int getTopY()
    {
        int ret = originY + getGivenOffsetY();
        // Same rule as getLeftX, applied vertically with DrawArea.alignY and the height.
        if (!isEmpty() && parent != null && (originAlign != -1 || getGivenHeight() <= 0))
            ret -= DrawArea.alignY(getHeight(), originAlign != -1 ? originAlign : getAlignment());
        return ret;
    }

    public int getWidth()
    {
        // A positive given size wins; otherwise the size is the measured text plus the adjusted
        // margins, e.g. text 60 wide with margins 4 and 4 gives 68.
        int ret = getGivenWidth();
        if (ret > 0)
            return ret;
        if (isEmpty())
            return 0;
        return getTextImpl().getWidth() + getLMargin() + getRMargin();
    }

    public int getHeight()
    {
        int ret = getGivenHeight();
        if (ret > 0)
            return ret;
        if (isEmpty())
            return 0;
        return getTextImpl().getHeight() + getTMargin() + getBMargin();
    }

    public String getImageCoor(int offsetX, int offsetY)
    {
        return util.makeImageCoor(getPreciseCoor(), offsetX, offsetY);
    }

    //
    // Public and package mutators.
    //

    public void setPos(int x, int y)
    {
        // Stored as offsets added to the origin from setOrigin.
        this.givenOffsetX = x;
        this.givenOffsetY = y;
    }

    /**
     * An alignment of -1 means no origin alignment, so getLeftX and getTopY fall back to the text
     * alignment only when no size is given.
     */
    void setOrigin(int x, int y, int alignment)
    {
        this.originX = x;
        this.originY = y;
        this.originAlign = alignment;
    }

    public void setSize(int w, int h)
    {
        this.givenWidth = w;
        this.givenHeight = h;
    }

    public void setBackground(int fillColor, int edgeColor, int raisedEffect)
    {
        this.fillColor = fillColor;
        this.edgeColor = edgeColor;
        this.raisedEffect = raisedEffect;
    }

    public void setText(String text)
    {
        this.text = text;
        // The cached TTFText was built from the old text, so it must be rebuilt.
        invalidate();
    }

    public void setAlignment(int alignment)
    {
        // Alignment is not passed to DrawArea.textEx, so the cache stays valid; it is read when
        // positioning and drawing.
        this.alignment = alignment;
    }

    public void setFontStyle(String font, int fontIndex)
    {
        this.font = font;
        this.fontIndex = fontIndex;
        invalidate();
    }

    public void setFontSize(double fontHeight, double fontWidth)
    {
        this.fontHeight = fontHeight;
        this.fontWidth = fontWidth;
        invalidate();
    }

    public void setFontAngle(double angle, boolean vertical)
    {
        // The angle is stored after GeneralUtil.pmod by 360, and getPreciseCoor picks its corner
        // layout from the stored angle.
        this.textAngle = GeneralUtil.pmod(angle, 360);
        this.vertical = vertical;
        invalidate();
    }

    public void setFontColor(int color)
    {
        this.textColor = color;
    }

    public void setMargin(int leftMargin, int rightMargin, int topMargin, int bottomMargin)
    {
        givenLMargin = leftMargin;
        givenRMargin = rightMargin;
        givenTMargin = topMargin;
        givenBMargin = bottomMargin;
        invalidate();
    }

    public void setWidth(int width)
    {
        givenWidth = width;
        // A non-positive width restores the wrap width to its sentinel, so the default wrap width
        // applies again; a positive width also becomes the wrap width.
        if (width <= 0)
            setMaxWidth(-Integer.MAX_VALUE);
        else
            setMaxWidth(width);
    }

    public void setHeight(int height)
    {
        givenHeight = height;
    }

    public void setTruncate(int maxWidth, int maxLines)
    {
        this.maxWidth = maxWidth;
        this.maxLines = maxLines;
        invalidate();
    }

    //
    // Paints the text box.
    //

    void paint(DrawArea d, int x, int y)
    {
        // With no text or no parent, only a box with a positive given width and height is drawn.
        if (isEmpty())
        {
            // no text - just draw the box
            int w = getGivenWidth();
            int h = getGivenHeight();
            if ((w > 0) && (h > 0))
                paintBox(d, x + getLeftX(), y + getTopY(), w, h);
            return;
        }

        // Calculate text coordinates.
        int computedOffsetX = getLeftX();
        int computedOffsetY = getTopY();
        int computedWidth = getWidth();
        int computedHeight = getHeight();

        // The text anchor is placed inside the box minus its margins, offset by the alignment, and
        // drawn with the same alignment so the text lines up at that point.
        int textX = computedOffsetX + getLMargin() + DrawArea.alignX(computedWidth - getLMargin() - getRMargin(),
            getAlignment());
        int textY = computedOffsetY + getTMargin() + DrawArea.alignY(computedHeight - getTMargin() - getBMargin(),
            getAlignment());

        // Paint the box.
        paintBox(d, x + computedOffsetX, y + computedOffsetY, computedWidth, computedHeight);

        // Draw the text label on the DrawArea.
        getTextImpl().draw(x + textX, y + textY, getTextColor(), getAlignment());
    }

    void paint(DrawArea d, int alignment)
    {
        // The field is set for the duration of paint(d) and then put back as it was, sentinel
        // included, so the override does not stick.
        int savedAlignment = this.alignment;
        this.alignment = alignment;

        paint(d);

        this.alignment = savedAlignment;
    }

    //
    // Helpers
    //

    private int getTMargin()
    {
        return getAdjustedMargin(getGivenTMargin(), 0);
    }

    private int getRMargin()
    {
        return getAdjustedMargin(getGivenRMargin(), 1);
    }

    private int getBMargin()
    {
        return getAdjustedMargin(getGivenBMargin(), 2);
    }

    private int getLMargin()
    {
        return getAdjustedMargin(getGivenLMargin(), 3);
    }

    int getDefaultMargin()
    {
        return (getTextMargin(0) + getTextMargin(1) + getTextMargin(2) + getTextMargin(3)) / 4;
    }

    int getRaisedMargin(int r)
    {
        // A raised effect of 0 needs no extra margin; any other value r needs r + 1, e.g. 3 gives
        // 4.
        return r == 0 ? 0 : r + 1;
    }

    private void paintBox(DrawArea d, int leftX, int topY, int width, int height)
    {
        // Width and height become inclusive corners, e.g. left 10 and width 5 give a right edge of
        // 14.
        paintBackground(d, leftX, topY, leftX + width - 1, topY + height - 1, getEdgeColor(), getFillColor(),
            getRaisedEffect());
    }

    //
    // Dynamic calculations
    //

    // Gets the boundary of the box as a polygon. Rotated text gets 4 corner points, otherwise a rectangle is returned.
    int[] getPreciseCoor()
    {
        int w = getWidth();
        int h = getHeight();
        // A box with no positive size has no coordinates, and callers get null.
        if ((w <= 0) || (h <= 0))
            // no such coor
            return null;

        double angle = getTextAngle();
        // Only angles whose remainder modulo 90 lies between 10 and 80 get a polygon, e.g. 45 does
        // while 5 or 85 get the bounding rectangle; empty boxes always get the rectangle.
        if (!GeneralUtil.isBound(10, (angle % 90), 80) || isEmpty())
        {
            // not noticeably rotated - use a rectangle
            int x = getLeftX();
            int y = getTopY();
            return new int[]{x, y, x + w - 1, y + h - 1};
        }

        // rotated text
        double A = Math.toRadians(angle);
        double cosA = Math.cos(A);
        double sinA = Math.sin(A);

        int lMargin = getLMargin();
        int rMargin = getRMargin();
        int tMargin = getTMargin();
        int bMargin = getBMargin();

        TTFText t = getTextImpl();
        int tw = t.getWidth();
        int th = t.getHeight();
        // top left corner of the text area
        int tx = getLeftX() + lMargin + DrawArea.alignX(getWidth() - lMargin - rMargin - tw, getAlignment());
        int ty = getTopY() + tMargin + DrawArea.alignY(getHeight() - tMargin - bMargin - th, getAlignment());

        // The unrotated line width projected on each axis gives how far the text corners sit
        // inside the rotated text's bounding box, e.g. width 100 at 30 degrees gives yAdjust 50
        // and xAdjust about 86.6.
        int unrotatedWidth = t.getLineWidth();
        double yAdjust = Math.abs(unrotatedWidth * sinA);
        double xAdjust = Math.abs(unrotatedWidth * cosA);

        double topLeftX;
        double topLeftY;
        double topRightX;
        double topRightY;

        // 0 - 90 deg
        if (GeneralUtil.isBound(0, angle, 90))
        {
            topLeftX = 0;
            topLeftY = yAdjust;
            topRightX = xAdjust;
            topRightY = 0;
        }
        // 90 - 180 deg
        else if (GeneralUtil.isBound(90, angle, 180))
        {
            topLeftX = xAdjust;
            topLeftY = th;
            topRightX = 0;
            topRightY = th - yAdjust;
        }
        // 180 - 270 deg
        else if (GeneralUtil.isBound(180, angle, 270))
        {
            topLeftX = tw;
            topLeftY = th - yAdjust;
            topRightX = tw - xAdjust;
            topRightY = th;
        }
        // 270 - 360 deg
        else
        {
            topLeftX = tw - xAdjust;
            topLeftY = 0;
            topRightX = tw;
            topRightY = yAdjust;
        }

        // extend the text corners by the rotated margins
        return new int[]{
            (int)(GeneralUtil.round(tx - lMargin * cosA - tMargin * sinA + topLeftX)),
            (int)(GeneralUtil.round(ty + lMargin * sinA - tMargin * cosA + topLeftY)),
            (int)(GeneralUtil.round(tx + rMargin * cosA - tMargin * sinA + topRightX)),
            (int)(GeneralUtil.round(ty - rMargin * sinA - tMargin * cosA + topRightY)),
            (int)(GeneralUtil.round(tx + rMargin * cosA + bMargin * sinA + tw - topLeftX)),
            (int)(GeneralUtil.round(ty - rMargin * sinA + bMargin * cosA + th - topLeftY)),
            (int)(GeneralUtil.round(tx - lMargin * cosA + bMargin * sinA + tw - topRightX)),
            (int)(GeneralUtil.round(ty + lMargin * sinA + bMargin * cosA + th - topRightY))};
    }

    //
    // Implementation methods
    //

    private TTFText getTextImpl()
    {
        // Built only with a parent and kept until invalidate(). The wrap width is the maximum
        // width minus the left and right margins, at least 1: a maximum of 100 with margins 5 and
        // 5 gives 90, and a maximum of 4 gives 1.
        if ((null == textImpl) && (null != parent))
        {
            textImpl = parent.textEx(getText(), getFont(), getFontIndex(), getFontHeight(), getFontWidth(),
                getTextAngle(), getVertical(), Math.max(1, getMaxWidth() - getLMargin() - getRMargin()), getMaxLines());
        }
        return textImpl;
    }

    // True if there is no text or no DrawArea to draw on.
    boolean isEmpty()
    {
        // Every caller that measures text checks this first, so getTextImpl is never asked for
        // text when the parent is null.
        if (GeneralUtil.isEmpty(getText()) || (parent == null))
            return true;
        return false;
    }

    void invalidate()
    {
        // Dropping the cache makes the next getTextImpl call rebuild it from the current settings.
        textImpl = null;
    }

    //
    // Prototyping
    //

    // Holds the default values used by text boxes that do not set them.
    static private TextBoxImpl2 root = new TextBoxImpl2(null);
    /**
     * Root is built with no parent, and its getDefault returns root itself, so these calls give it
     * values for the settings so that its getters do not fall back to itself.
     */
    static
    {
        root.setFontSize(8, 8);
        root.setFontStyle(null, 0);
        root.setFontAngle(0, false);
        root.setFontColor(-0xfffe);
        root.setAlignment(Chart.Center);
        root.setBackground(-0x1000000, -1, 0);
        root.setMargin(-1);
        root.setPos(0, 0);
        root.setSize(0, 0);
        root.setTruncate(Integer.MAX_VALUE, Integer.MAX_VALUE);
    };

    // The text box from which settings that are not set are read.
    TextBoxImpl2 getDefault()
    {
        // Subclasses override this to take their unset settings from another box instead of root.
        return root;
    }

    TextBox makeCopy()
    {
        try
        {
            return (TextBox)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    /**
     * A null parent makes the box always empty: it can then draw only a background box.
     */
    TextBoxImpl2(DrawArea d)
    {
        parent = d;
    }
}
