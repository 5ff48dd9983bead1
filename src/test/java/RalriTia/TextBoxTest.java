package RalriTia;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextBoxTest
{
    // A filter that fills {value} and {label} from the cookie and leaves other fields to the
    // chart, as charts format their labels.
    private static final TextFilter fields = new TextFilter()
    {
        // The chart only formats the fields other than value and label.
        private final BaseChart chart = new MultiChart(10, 10);


        public String filter(String whole, Object cookie)
        {
            // When value or label fields appear, the cookie must be an Object[] holding a Double
            // and a String.
            Object[] data = (Object[])cookie;
            Formatter f = new Formatter();
            CDParser p = new CDParser(whole, 0);
            String attr;
            while ((attr = p.getNextAttr()) != null)
            {
                if (attr.equals("value"))
                    p.replaceAttr(f.format(p.getFormatString(), ((Double)data[0]).doubleValue()));
                else if (attr.equals("label"))
                    p.replaceAttr((String)data[1]);
                else
                    chart.formatCustomAttr(p, f, -1, 0, attr);
            }
            return p.getResult(f);
        }
    };

    // Pixels in the box that are darker than mid grey.
    private static int darkPixels(DrawArea d, TextBox t)
    {
        int n = 0;
        // The box must lie inside the canvas; the loop does not clamp.
        for (int y = t.getTopY(); y < t.getTopY() + t.getHeight(); ++y)
            for (int x = t.getLeftX(); x < t.getLeftX() + t.getWidth(); ++x)
                if ((d.pixels[y * d.getWidth() + x] & 0xffffff) < 0x808080)
                    ++n;
        return n;
    }

    // A label with a {value|2} field and a <*font=...,size=12*> block is formatted and drawn
    // in the prototype's style; a field nobody knows is removed.
    @Test
    public void labelFieldAndFontBlockAreFormattedAndDrawn()
    {
        DrawArea d = new DrawArea();
        d.setSize(300, 100, 0xffffff);
        TextBoxPrototype style = new TextBoxPrototype(d);
        style.setText("{value|2} {unknown}<*font=arialbd.ttf,size=12*>{label}");
        style.setFontColor(0x000000);
        TextBoxTemplate t = new TextBoxTemplate(d, style, fields, new Object[]{new Double(3.14159), "Apple"});
        t.setPos(150, 50);

        // The space before {unknown} stays and the field itself leaves nothing.
        assertEquals("3.14 <*font=arialbd.ttf,size=12*>Apple", t.getText());
        t.paint(d);
        assertTrue(darkPixels(d, t) > 20);

        // the 12 point block makes the text taller than the plain 8 point default
        TextBoxTemplate plain = new TextBoxTemplate(d, style, fields, new Object[]{new Double(3.14159), "Apple"});
        // The same data without the font block.
        plain.setText("{value|2} {label}");
        assertTrue(t.getHeight() > plain.getHeight());
    }

    // A template reads every setting it does not set from its prototype, the prototype from the
    // root defaults (8 point, centred, margins from the font); a prototype change re-lays out
    // the templates and the prototype is as wide as its widest box.
    @Test
    public void templatesFollowPrototypeDefaults()
    {
        DrawArea d = new DrawArea();
        d.setSize(300, 100, 0xffffff);
        TextBoxPrototype style = new TextBoxPrototype(d);
        TextBoxTemplate a = new TextBoxTemplate(d, style, fields, new Object[]{new Double(1), "Short"});
        TextBoxTemplate b = new TextBoxTemplate(d, style, fields, new Object[]{new Double(1), "A longer label"});
        a.setText("{label}");
        b.setText("{label}");
        a.setPos(100, 50);

        // centred on its position, with the default margins around the text
        int w8 = a.getWidth();
        // The tolerance of 1 allows for rounding when the width is odd.
        assertEquals(100 - w8 / 2, a.getLeftX(), 1);
        // The prototype is as wide as b, its widest template.
        assertEquals(b.getWidth(), style.getWidth());

        style.setFontSize(16);
        // The margins come from the font too, so doubling the size more than 1.5 times the width.
        assertTrue(a.getWidth() > w8 * 3 / 2);
        a.setFontSize(8);
        // The template's own size overrides the prototype, bringing back the 8 point width.
        assertEquals(w8, a.getWidth());

        // "{none}" as the prototype text gives no text and no box
        TextBoxTemplate none = new TextBoxTemplate(d, style, fields, null);
        style.setText("{none}");
        // The template was made before the prototype's text changed and still follows it.
        assertEquals(0, none.getWidth());
    }
}
