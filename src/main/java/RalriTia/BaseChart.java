package RalriTia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/// <summary>
/// The abstract base class of all charts.
/// </summary>
/// <remarks>
/// Life cycle: layout() runs once: layoutLegend() (onLayoutLegend(), then the legend box is laid
/// out so its size is known) and then onLayoutChart(). makeChart() lays out, paints the
/// background, calls onPaint(), paints the draw objects not yet painted in z order and then the
/// legend box, once; later calls return the same DrawArea. getHTMLImageMap makes the chart and
/// then asks onGetHTMLImageMap. Chart types implement the four on*() methods.
/// </remarks>
public abstract class BaseChart
{
    // The canvas of the chart; it exists from construction.
    DrawArea drawarea = new DrawArea();
    Formatter formatter = new Formatter();

    // null until addLegend is called
    LegendBox legendBox = null;

    /**
     * Size in pixels as given to setSize. makeChart paints the background over 0..width - 1 and
     * 0..height - 1.
     */
    private int width = 0;
    private int height = 0;

    /**
     * -65536 is 0xffff0000, palette index 0, which is the background color of the palette. The
     * default edge 0xff000000 is fully transparent, so no border shows until setBackground sets
     * one.
     */
    private int bgColor = -65536;
    private int edgeColor = 0xff000000;
    private int raisedEffect = 0;

    // Corner radii of the chart background: top-left, top-right, bottom-right, bottom-left
    private int[] frameRadius = {0, 0, 0, 0};

    // Draw objects not yet painted
    private Vector drawObjs = new Vector();

    // Number of automatic data colours given out
    private int autoColorCount = 0;

    /**
     * Each flag is set before its step runs. A call made again from inside that step, such as
     * makeChart from a subclass's onPaint, then returns at once instead of running the step twice.
     */
    private boolean legendLayoutDone = false;
    private boolean layoutDone = false;
    private boolean painted = false;

    /// <summary>
    /// Sets the size of the chart in pixels.
    /// </summary>
    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
        // the canvas starts transparent; makeChart paints the background
        drawarea.setSize(width, height, 0xff000000);
    }

    /// <summary>
    /// Sets the background colour, the border colour and the raised effect of the chart.
    /// </summary>
    public void setBackground(int bgColor, int edgeColor, int raisedEffect)
    {
        this.bgColor = bgColor;
        this.edgeColor = edgeColor;
        this.raisedEffect = raisedEffect;
    }

    /// <summary>
    /// Sets the corner radii of the chart background: top-left, top-right, bottom-right and
    /// bottom-left. A radius of -1 for r2, r3 or r4 means the same as r1. Boxes that span a full
    /// edge of the chart round their corners to match.
    /// </summary>
    public void setRoundedFrame(int r1, int r2, int r3, int r4)
    {
        frameRadius[0] = r1;
        // setRoundedFrame(8, -1, 0, -1) gives the radii 8, 8, 0, 8.
        frameRadius[1] = (r2 == -1) ? r1 : r2;
        frameRadius[2] = (r3 == -1) ? r1 : r3;
        frameRadius[3] = (r4 == -1) ? r1 : r4;
    }

    //
    // Add an object to paint with the chart. A box gets this chart as its container.
    //
    DrawObj addDrawObj(DrawObj obj)
    {
        if (obj instanceof Box)
            ((Box)obj).setContainer(this);
        drawObjs.addElement(obj);
        return obj;
    }

    //
    // Paint the draw objects not yet painted whose z order is up to zOrderLimit, lowest z first;
    // objects with the same z order in the order they were added.
    //
    void drawExtraObjs(int zOrderLimit)
    {
        while (true)
        {
            // Each pass scans for the earliest-added object with the lowest z at or below the
            // limit. The strict < keeps the first of several equal z values, which gives insertion
            // order. The work is quadratic in the number of objects.
            int next = -1;
            for (int i = 0; i < drawObjs.size(); ++i)
            {
                int z = ((DrawObj)drawObjs.elementAt(i)).zOrder;
                if ((z <= zOrderLimit) && ((next < 0) || (z < ((DrawObj)drawObjs.elementAt(next)).zOrder)))
                    next = i;
            }
            if (next < 0)
                return;

            DrawObj obj = (DrawObj)drawObjs.elementAt(next);
            // The object is removed before painting, so it is painted at most once, even across
            // several calls with rising limits. Objects above the limit wait for a later call.
            drawObjs.removeElementAt(next);
            obj.paint(drawarea);
        }
    }

    //
    // Property values. 256 + alignment (257 bottom-left, 259 bottom-right, 263 top-left,
    // 265 top-right) is the corner radius of the chart background. Unknown ids give 0.
    //
    double getProperty(int propertyId)
    {
        // 263 = 256 + 7 (TopLeft), 265 = 256 + 9, 259 = 256 + 3 and 257 = 256 + 1 (BottomLeft).
        switch (propertyId)
        {
        case 263:
            return frameRadius[0];
        case 265:
            return frameRadius[1];
        case 259:
            return frameRadius[2];
        case 257:
            return frameRadius[3];
        default:
            return 0;
        }
    }

    //
    // The next automatic data colour: 0xffff0008 + n for the n-th call.
    //
    int autoColor()
    {
        // These are palette indexes from 8 on; the third call gives 0xffff000a, palette index 10.
        // DrawArea wraps indexes past the end of its table back onto the data colors.
        return 0xffff0008 + autoColorCount++;
    }

    /// <summary>
    /// Adds a legend box with its top-left corner at x, y. The chart fills it with keys when it
    /// is laid out.
    /// </summary>
    public LegendBox addLegend(int x, int y)
    {
        // A second call replaces the earlier legend box, and only the last one is laid out and
        // painted.
        legendBox = new LegendBox();
        legendBox.setPos(x, y);
        legendBox.setContainer(this);
        return legendBox;
    }

    /// <summary>
    /// Gets the legend box, or null if there is none.
    /// </summary>
    public LegendBox getLegend()
    {
        return legendBox;
    }

    //
    // Lay out the legend (once): the subclass adds its keys, then the legend box works out its
    // size.
    //
    void layoutLegend()
    {
        if (legendLayoutDone)
            return;
        legendLayoutDone = true;

        // The keys come first because the box's size depends on them.
        onLayoutLegend();
        if (legendBox != null)
            legendBox.layout(drawarea);
    }

    /// <summary>
    /// Lays out the chart (once): the legend first, then the chart.
    /// </summary>
    public void layout()
    {
        if (layoutDone)
            return;
        layoutDone = true;

        // The legend is laid out first, so onLayoutChart sees the final size of the legend box.
        layoutLegend();
        onLayoutChart();
    }

    /// <summary>
    /// Lays out and paints the chart (once) and returns the DrawArea that holds it.
    /// </summary>
    public DrawArea makeChart()
    {
        if (painted)
            return drawarea;
        painted = true;

        layout();

        // The radii of -1 make the background take the chart's corner radii from getProperty.
        Box.paintBackground(drawarea, this, 0, 0, width - 1, height - 1, -1, -1, -1, -1, edgeColor, bgColor,
            raisedEffect);
        // This order is the stacking order of the output: the background, then the chart's own
        // painting, then the draw objects, with the legend box on top.
        onPaint();
        // Integer.MAX_VALUE paints every draw object still waiting.
        drawExtraObjs(Integer.MAX_VALUE);
        if (legendBox != null)
            legendBox.paint(drawarea);

        return drawarea;
    }

    /// <summary>
    /// Makes the chart and writes it to a file: SVG if the name ends in ".svg", else PNG. Returns
    /// false if the file cannot be written.
    /// </summary>
    public boolean makeChart(String filename)
    {
        // The SVG log records the painting, so it is set before the chart is made. A chart
        // painted before without a log goes into the SVG as one image of its pixels.
        boolean svg = filename.toLowerCase().endsWith(".svg");
        // An existing log is kept, so a chart already recorded for SVG is not recorded twice.
        if (svg && (drawarea.svgLog == null))
        {
            DrawSVG log = new DrawSVG(drawarea);
            if (painted)
            {
                // Super pixels are averaged first so that the snapshot holds the finished pixels.
                drawarea.commitAllSuperPixels();
                log.merge(drawarea, 0, 0, 0);
            }
            drawarea.svgLog = log;
        }
        // makeChart() returns at once if the chart is already painted. Otherwise the painting goes
        // into the new log.
        byte[] data = svg ? makeChart().svgLog.outSVG().getBytes(StandardCharsets.UTF_8) : makeChart().outPNG();
        try (FileOutputStream out = new FileOutputStream(filename))
        {
            out.write(data);
            return true;
        }
        catch (IOException e)
        {
            // Only a failure to open or write the file gives false. Errors raised while making the
            // chart are not caught here.
            return false;
        }
    }

    /// <summary>
    /// Gets the HTML image map of the chart's hot spots.
    /// </summary>
    public String getHTMLImageMap(String url)
    {
        // No query, no extra attributes and no offset.
        return getHTMLImageMap(url, "", "", 0, 0);
    }

    /// <summary>
    /// Gets the HTML image map of the chart's hot spots.
    /// </summary>
    /// <param name="url">The URL of the hot spots.</param>
    /// <param name="queryFormat">The query parameters to append to the URL.</param>
    /// <param name="extraAttr">Extra attributes for the area tags.</param>
    public String getHTMLImageMap(String url, String queryFormat, String extraAttr)
    {
        return getHTMLImageMap(url, queryFormat, extraAttr, 0, 0);
    }

    /// <summary>
    /// Gets the HTML image map of the chart's hot spots, with the coordinates shifted by
    /// offsetX, offsetY. The chart is made first if it is not yet.
    /// </summary>
    public String getHTMLImageMap(String url, String queryFormat, String extraAttr, int offsetX, int offsetY)
    {
        // makeChart lays out and paints only once, so the map always describes a finished chart
        // and repeated calls do not repaint.
        makeChart();
        return onGetHTMLImageMap(url, queryFormat, extraAttr, offsetX, offsetY);
    }

    //
    // Format an attribute that the chart itself does not know. No chart-wide attribute is left
    // at this level, so the field is removed from the text.
    //
    void formatCustomAttr(CDParser p, Formatter f, int dataSet, int dataItem, String attr)
    {
        p.replaceAttr(null);
    }

    //
    // Add the legend keys.
    //
    abstract void onLayoutLegend();

    //
    // Lay out the chart.
    //
    abstract void onLayoutChart();

    //
    // Paint the chart on drawarea.
    //
    abstract void onPaint();

    //
    // The image map areas of the chart, or null if there are none.
    //
    abstract String onGetHTMLImageMap(String url, String queryFormat, String extraAttr, int offsetX, int offsetY);
}
