package RalriTia;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SVGOutputTest
{
    // A DrawArea recording SVG, with a white background
    private static DrawArea area(int w, int h)
    {
        DrawArea d = new DrawArea();
        // The recorder is attached before setSize, so the background is recorded as the first use.
        d.svgLog = new DrawSVG(d);
        d.setSize(w, h, 0xffffff);
        return d;
    }

    private static Document parse(String svg) throws Exception
    {
        // Parses the SVG from the string through an InputSource.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(svg)));
    }

    private static NodeList select(Document doc, String xpath) throws Exception
    {
        return (NodeList)XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
    }

    // The <use> elements of the drawing, in paint order
    private static NodeList uses(Document doc) throws Exception
    {
        // Elements in defs are only referenced, so they are not counted; document order is the
        // order of painting. The factory is not namespace aware by default, so plain names match.
        return select(doc, "/svg/*[not(self::defs)]/descendant-or-self::use");
    }

    private static Element use(Document doc, int i) throws Exception
    {
        return (Element)uses(doc).item(i);
    }

    // The element a url(#id) or #id reference points to
    private static Element ref(Document doc, String reference) throws Exception
    {
        // Strips a leading "url(#" or "#" and a trailing ")" to leave the bare id.
        String id = reference.replaceAll("^url\\(#|^#|\\)$", "");
        // Takes the first element with that id; it is null if there is none.
        return (Element)select(doc, "//*[@id='" + id + "']").item(0);
    }

    private static String stops(Element gradient)
    {
        StringBuilder ret = new StringBuilder();
        NodeList s = gradient.getElementsByTagName("stop");
        for (int i = 0; i < s.getLength(); ++i)
        {
            Element e = (Element)s.item(i);
            // Each stop becomes "offset colour[ opacity];", for example "0 #ff0000;".
            ret.append(e.getAttribute("offset")).append(' ').append(e.getAttribute("stop-color"));
            if (e.hasAttribute("stop-opacity"))
                ret.append(' ').append(e.getAttribute("stop-opacity"));
            ret.append(';');
        }
        return ret.toString();
    }

    // A 3D donut chart written as SVG holds its sectors, their sides, lighting and labels.
    @Test
    public void pieChartToSvg() throws Exception
    {
        PieChart c = new PieChart(300, 260);
        c.setDonutSize(150, 120, 100, 40);
        c.set3D(20, 180);
        c.setData(new double[] {40, 60}, new String[] {"Tea", "Milk"});
        // Sector 1 gets style 2; the url fill checked below is its gradient.
        c.getSector(1).setStyle(2);
        c.getSector(0).setColor(0x3050d0);
        c.getSector(1).setColor(0x40b040);
        File f = File.createTempFile("donut", ".svg");
        f.deleteOnExit();
        assertTrue(c.makeChart(f.getPath()));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);

        assertEquals("300", doc.getDocumentElement().getAttribute("width"));
        // the flat sector and its darker side; the lit sector's base color and light
        assertTrue(select(doc, "//use[@fill='#3050d0']").getLength() > 0);
        // #182868 is #3050d0 at half brightness in every channel (0x30 / 2 = 0x18, 0x50 / 2 =
        // 0x28, 0xd0 / 2 = 0x68).
        assertTrue(select(doc, "//use[@fill='#182868']").getLength() > 0);
        assertTrue(select(doc, "//use[@fill='#40b040']").getLength() > 0);
        // The first url fill must point to a linearGradient.
        assertEquals("linearGradient", ref(doc, ((Element)select(doc, "//use[starts-with(@fill, 'url')]").item(0))
            .getAttribute("fill")).getTagName());
        // the labels' pixels
        assertTrue(select(doc, "//image").getLength() > 0);

        // A chart written as PNG first goes into a later SVG as one image of its pixels.
        PieChart p = new PieChart(100, 100);
        p.setData(new double[] {1, 2}, null);
        File png = File.createTempFile("pie", ".png");
        png.deleteOnExit();
        // The same chart is written as a PNG first and then into the same SVG file.
        assertTrue(p.makeChart(png.getPath()) && p.makeChart(f.getPath()));
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
        // Exactly one image: the pixels drawn for the PNG.
        assertEquals(1, select(doc, "//image").getLength());
    }

    // The outline of a symbol at the plot area's edge is clipped as its fill is.
    @Test
    public void outlineKeepsTheClipItWasDrawnUnder() throws Exception
    {
        XYChart c = new XYChart(200, 100);
        c.setPlotArea(20, 10, 160, 80);
        c.addSplineLayer(new double[] {1, 2}, 0xff0000, "S").getDataSet(0).setDataSymbol(4, 15);
        File f = File.createTempFile("clip", ".svg");
        f.deleteOnExit();
        assertTrue(c.makeChart(f.getPath()));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
        // The last red-stroked use is the outline, which is drawn after the fill.
        Element outline = (Element)select(doc, "(//use[@stroke='#ff0000'])[last()]").item(0);
        assertTrue(((Element)outline.getParentNode()).hasAttribute("clip-path"));
    }

    @Test
    public void gradientColorsDefineTheirStopsAndShadeTheirShape() throws Exception
    {
        DrawArea d = area(100, 100);
        // -65528 is the first data color of the palette
        int g = d.linearGradientColor(0, 0, 99, 0, 0xff0000, -65528);
        d.rect(0, 0, 49, 49, 0xff000000, g, 0);
        d.rect(0, 50, 49, 99, 0xff000000, d.lightingColor(new int[] {0, 512, 256, 2048}, null, 0x808080, 0, 1, 0,
            0), 0);
        d.rect(50, 50, 99, 99, 0xff000000, d.adjustBrightness(g, 0.5), 0);
        Document doc = parse(d.svgLog.outSVG());

        // background, gradient, base color and light, gradient and shadow
        assertEquals(6, uses(doc).getLength());
        Element linear = ref(doc, use(doc, 1).getAttribute("fill"));
        assertEquals("linearGradient", linear.getTagName());
        assertEquals("0 #ff0000;1 #3366cc;", stops(linear));
        // The gradient ends lie on pixel centres: 0 + 0.5 and 99 + 0.5.
        assertEquals("0.5", linear.getAttribute("x1"));
        assertEquals("99.5", linear.getAttribute("x2"));

        // Lighting paints the base color, then darkens (512 / 1024) and lightens (2048 / 1024).
        assertEquals("#808080", use(doc, 2).getAttribute("fill"));
        // The light is painted over the same shape as the base colour.
        assertEquals(use(doc, 2).getAttribute("xlink:href"), use(doc, 3).getAttribute("xlink:href"));
        Element light = ref(doc, use(doc, 3).getAttribute("fill"));
        assertEquals("0 #000000 0.5;1 #ffffff 0.5;", stops(light));
        assertEquals("256.5", light.getAttribute("y2"));

        // Half brightness of a dynamic color: the same gradient under a half opaque black.
        assertEquals(linear, ref(doc, use(doc, 4).getAttribute("fill")));
        assertEquals("#000000", use(doc, 5).getAttribute("fill"));
        // Half brightness is black at 127 / 255 = 0.498 opacity.
        assertEquals("0.498", use(doc, 5).getAttribute("fill-opacity"));
    }

    @Test
    public void linesAreStrokedPathsWithClip() throws Exception
    {
        DrawArea d = area(50, 50);
        d.rect(0, 0, 9, 9, 0xff000000, 0x40ff0000, 0);
        // A fully transparent fill and edge (0xff000000) add no use.
        d.rect(0, 0, 9, 9, 0xff000000, 0xff000000, 0);
        d.line(10, 10, 30, 10, 0x000000, 3);
        // The right edge 19 is inclusive, so the clip is 20 wide.
        d.setClipRect(0, 0, 19, 49);
        d.line(10, 20, 30, 20, 0x0000ff, 2);
        // The full clip is restored so the polygon is not clipped.
        d.setClipRect(0, 0, 49, 49);
        d.polygon(new int[] {10, 40, 40}, new int[] {30, 30, 45}, 0x00ff00, 0xff000000);
        Document doc = parse(d.svgLog.outSVG());

        // the transparent rectangle and fill are not drawn
        assertEquals(5, uses(doc).getLength());
        // The top byte is transparency: 0x40 leaves (255 - 64) / 255 = 0.749 opacity.
        assertEquals("0.749", use(doc, 1).getAttribute("fill-opacity"));

        // square ends half the width beyond the end points; odd widths on pixel centres
        Element line = ref(doc, use(doc, 2).getAttribute("xlink:href"));
        // With pixel centres at 10.5 and 30.5 and half the width 1.5 added at each end, x runs
        // from 9 to 32.
        assertEquals("M9 10.5 L32 10.5", line.getAttribute("d"));
        assertEquals("3", line.getAttribute("stroke-width"));
        assertEquals("#000000", use(doc, 2).getAttribute("stroke"));

        Element clipped = use(doc, 3);
        assertEquals("#0000ff", clipped.getAttribute("stroke"));
        Element clip = (Element)ref(doc, ((Element)clipped.getParentNode()).getAttribute("clip-path")).getFirstChild();
        assertEquals("20", clip.getAttribute("width"));

        // a polygon edge is one closed path
        assertEquals("M10.5 30.5 L40.5 30.5 L40.5 45.5 Z", ref(doc, use(doc, 4).getAttribute("xlink:href"))
            .getAttribute("d"));
    }

    // The zones of a zone color: above the threshold (the upper clip) on a y axis is the top, on
    // an x axis the right.
    @Test
    public void zoneColorsClipTheirColorsAtTheThreshold() throws Exception
    {
        String[] clips = new String[2];
        for (int i = 0; i < 2; ++i)
        {
            XYChart c = new XYChart(200, 200);
            Axis axis = (i == 0) ? c.yAxis() : c.xAxis();
            c.setPlotArea(20, 20, 160, 160, c.zoneColor(axis, 50, 0xff0000, 0x0000ff), -1, 0xff000000, 0xff000000,
                0xff000000);
            axis.setLinearScale(0, 100, 20, 0);
            // The recorder must be on the chart's draw area before makeChart for the drawing to be
            // recorded.
            c.drawarea.svgLog = new DrawSVG(c.drawarea);
            DrawArea d = c.makeChart();
            // Pixels are committed before they are read.
            d.commitAllSuperPixels();
            // The axis runs 0 to 100 with the threshold at 50; the second colour of zoneColor is
            // above it, so (50, 50) is blue on the y axis and red on the x axis.
            assertEquals((i == 0) ? 0x0000ff : 0xff0000, d.pixels[50 * 200 + 50]);
            assertEquals((i == 0) ? 0xff0000 : 0x0000ff, d.pixels[150 * 200 + 150]);

            Document doc = parse(d.svgLog.outSVG());
            Element above = (Element)select(doc, "//g[starts-with(@clip-path, 'url(#ucp')]/use").item(0);
            Element below = (Element)select(doc, "//g[starts-with(@clip-path, 'url(#lcp')]/use").item(0);
            assertEquals("#0000ff", above.getAttribute("fill"));
            assertEquals("#ff0000", below.getAttribute("fill"));
            Element rect = (Element)ref(doc, ((Element)above.getParentNode()).getAttribute("clip-path"))
                .getFirstChild();
            clips[i] = rect.getAttribute("x") + " " + rect.getAttribute("y") + " " + rect.getAttribute("width") + " "
                + rect.getAttribute("height");
        }
        // On the y axis the upper clip covers the whole width down to y 100; on the x axis it
        // starts at x 100.
        assertEquals("0 0 200 100", clips[0]);
        assertEquals("100 0 200 200", clips[1]);
    }
}
