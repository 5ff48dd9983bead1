/*
 * Checks how chart label text is formatted and parsed. The label helper walks each attribute with
 * CDParser, swaps every {value} field for the Formatter's output, and then hands the same
 * Formatter to getResult. The tests cover number formats, expressions, date formats of times from
 * Chart.CTime, and the attributes BlockParser reads from <*...*> blocks.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import org.junit.Test;

public class FieldFormatTest
{
    // Fills the {value} fields and evaluates the {=...} fields, the way the charts format labels.
    private static String label(String text, double value)
    {
        Formatter f = new Formatter();
        CDParser p = new CDParser(text, 0);
        String attr;
        while ((attr = p.getNextAttr()) != null)
        {
            if (attr.equals("value"))
                p.replaceAttr(f.format(p.getFormatString(), value));
        }
        // Passing the Formatter here lets getResult format the results of the {=...} fields.
        return p.getResult(f);
    }

    @Test
    public void numberFieldsAndExpressions()
    {
        assertEquals("1234.50 kg", label("{value|2} kg", 1234.5));
        assertEquals("0.3", label("{value}", 0.1 + 0.2));
        // 1234567.5 rounds to 1234568, with commas between the thousands.
        assertEquals("1,234,568", label("{value|0,}", 1234567.5));
        // The expected text shows '.' between the thousands and ',' before the decimals.
        assertEquals("-1.234,50", label("{value|2.,}", -1234.5));
        // The double nearest 2.675 lies just below it, yet the expected label still rounds up.
        assertEquals("2.68", label("{value|2}", 2.675));

        assertEquals("25", label("{={value}*2}", 12.5));
        assertEquals("Total 3.33 of 10", label("Total {={value}/3|2} of {value}", 10));
        assertEquals("-7", label("{=(1 - {value}) * 2 + 1}", 5));
        // An expression left unfinished gives NaN rather than an exception.
        assertEquals("NaN", label("{={value}*}", 5));
    }

    @Test
    public void dateFields()
    {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds and other fields, so the time is exactly the one set.
        c.clear();
        c.set(2024, Calendar.MARCH, 15, 14, 5, 9);
        double t = Chart.CTime(new Date[]{c.getTime()})[0];
        assertEquals("03/15/2024 14:05:09", label("{value|mm/dd/yyyy hh:nn:ss}", t));
        assertEquals("Fri, Mar 15 24", label("{value|ddd, mmm d yy}", t));
        assertEquals("Friday 2:05 pm", label("{value|dddd h:nn a}", t));
        assertEquals("March", label("{value|mmmm}", t));
    }

    @Test
    public void blockAttributes()
    {
        BlockParser p = new BlockParser(
            "A<*block, halign=right ,width=80,bgcolor=ff0000,angle=12.5,,*>B");
        assertEquals("A", p.getNextBlock());
        assertEquals('<', p.terminator);
        assertEquals(BlockParser.AlignRight, p.halign);
        assertEquals(80, p.width);
        // Setting the width is expected to set maxWidth to the same value.
        assertEquals(80, p.maxWidth);
        assertEquals(0xff0000, p.bgColor);
        assertEquals(12.5, p.angle, 0);
        assertEquals("B", p.getNextBlock());

        p = new BlockParser("<*img=icon one.png,width=16*>");
        assertEquals("", p.getNextBlock());
        // The terminator is '<' after a style block and 'i' after an image block.
        assertEquals('i', p.terminator);
        assertEquals("icon one.png", p.filename);
        assertEquals(16, p.width);
    }
}
