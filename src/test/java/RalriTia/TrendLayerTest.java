package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrendLayerTest
{
    private static final int RED = 0xff0000;
    private static final int GREEN = 0x00ff00;
    private static final int BLUE = 0x0000ff;

    // y = 2x + 1 with scatter, x = 0 .. 10
    private static final double[] noise = {2.5, -4, 1.5, 4.5, -2, -3, 3.5, 0.5, -4.5, 3, -2};

    private static XYChart chart()
    {
        XYChart c = new XYChart(400, 300);
        // No grid or border lines inside the plot area, so only the layers colour it.
        c.setPlotArea(50, 20, 300, 240, 0xffffff, -1, 0xff000000, 0xff000000, 0xff000000);
        return c;
    }

    private static int rgb(DrawArea d, double x, double y)
    {
        d.commitAllSuperPixels();
        // Rows run top to bottom, width pixels each; the mask drops the alpha byte.
        return d.pixels[(int)Math.round(y) * d.width + (int)Math.round(x)] & 0xffffff;
    }

    // Whether a pixel next to (x, y) is close to the colour of an anti-aliased line
    private static boolean near(DrawArea d, double x, double y, int color)
    {
        for (int i = -1; i <= 1; ++i)
        {
            int p = rgb(d, x, y + i);
            int dist = 0;
            for (int s = 0; s < 24; s += 8)
                dist += Math.abs(((p >> s) & 0xff) - ((color >> s) & 0xff));
            // The difference summed over the three channels allows for blending at a line's
            // anti-aliased edge.
            if (dist < 200)
                return true;
        }
        return false;
    }

    // The first and last row of the plot area in column x that have the given colour
    private static int[] rows(DrawArea d, int x, int color)
    {
        int[] ret = {-1, -1};
        // The plot area covers rows 20 to 259; its first and last rows are not scanned.
        for (int y = 21; y < 259; ++y)
        {
            if (rgb(d, x, y) == color)
            {
                if (ret[0] < 0)
                    ret[0] = y;
                ret[1] = y;
            }
        }
        return ret;
    }

    // A flat line at y in the plot area; with a gap, it bridges one over x = 100 .. 199.
    private static LineObj flat(final double y, final boolean gap)
    {
        return new LineObj()
        {
            double getY(double x)
            {
                isIsolated = gap && (x >= 100) && (x < 200);
                return y;
            }
        };
    }

    // A linear trend line drawn through the data, with its fit in the legend text.
    @Test
    public void trendLineAndCoefficientText()
    {
        // slope = (4 * 22 - 6 * 11) / (4 * 14 - 36) = 1.1, intercept 1.1, r = 5.5 / sqrt(5 * 8.75),
        // standard error sqrt((8.75 - 5.5 * 5.5 / 5) / 2)
        XYChart c = chart();
        TrendLayer t = c.addTrendLayer(new double[]{0, 1, 2, 3}, new double[]{1, 3, 2, 5}, RED, "fit");
        c.addLegend(50, 0).setText("y = {slope|2}x + {intercept|2}, r = {corr|3}, se = {stderr|3}");
        DrawArea d = c.makeChart();

        assertEquals("y = 1.10x + 1.10, r = 0.832, se = 1.162", new LayerLegend(t, 0).getText(
            c.getLegend().text, 0));
        // Sampled at 0.5, 1.5 and 2.5, between the data points, so the drawn line is checked and
        // not just the points.
        for (double x = 0.5; x < 3; x += 1)
            assertTrue(near(d, t.getExactXCoor(x), t.getExactYCoor(1.1 * x + 1.1, null), RED));

        // A quadratic fit reports its coefficients by term.
        XYChart q = chart();
        // With no x values the points sit at x = 0 .. 3; y = 0.75x^2 - 0.55x + 1.45 solves the
        // normal equations exactly for y = 1, 3, 2, 7.
        TrendLayer p = q.addTrendLayer(new double[]{1, 3, 2, 7}, RED, "fit");
        p.setRegressionType(2);
        assertEquals("0.75 -0.55 1.45", p.formatLabel("{coeff2|2} {coeff1|2} {coeff0|2}", 0, 0, -1, 0));
        d = q.makeChart();
        // 0.75 * 6.25 - 0.55 * 2.5 + 1.45 = 4.7625.
        assertTrue(near(d, p.getExactXCoor(2.5), p.getExactYCoor(4.7625, null), RED));
    }

    // Bands: half-width t * err, narrowest at the mean x, prediction wider than confidence.
    @Test
    public void bandsWidenAwayFromTheMeanAndPredictionIsWider()
    {
        double[] y = new double[11];
        for (int i = 0; i < y.length; ++i)
            y[i] = 2 * i + 1 + noise[i];
        for (int type = 1; type <= 2; ++type)
        {
            XYChart c = chart();
            TrendLayer t = c.addTrendLayer(y, 0xff000000, "fit");
            t.setRegressionType(type);
            t.addConfidenceBand(0.95, GREEN);
            t.addPredictionBand(0.95, BLUE);
            DrawArea d = c.makeChart();

            int[] width = new int[3];
            // 5 is the mean of x = 0 .. 10; 0.5 and 9.5 lie near the ends.
            int[] at = {t.getXCoor(0.5), t.getXCoor(5), t.getXCoor(9.5)};
            for (int i = 0; i < 3; ++i)
            {
                int[] conf = rows(d, at[i], GREEN);
                int[] pred = rows(d, at[i], BLUE);
                width[i] = conf[1] - conf[0];
                // The confidence band lies inside the prediction band.
                assertTrue(pred[0] < conf[0] && pred[1] > conf[1]);
            }
            assertTrue(width[1] < width[0] && width[1] < width[2]);

            // At the mean x a line's half-width is invT(0.975, 9) * stderr / sqrt(11).
            if (type == 1)
            {
                // Pixels per y unit; positive because the pixel row falls as the value rises.
                double unit = t.getExactYCoor(0, null) - t.getExactYCoor(1, null);
                // 2.262 is the 97.5 % point of Student's t with 11 - 2 = 9 degrees of freedom; the
                // band spans twice the half-width, checked to within 2 px.
                assertEquals(2.262 * t.getStdError() / Math.sqrt(11) * unit * 2, width[1], 2);
            }
        }
    }

    // The area between a trend line and a mark line, coloured by which is above.
    @Test
    public void fillBetweenTrendLineAndMark()
    {
        XYChart c = chart();
        TrendLayer t = c.addTrendLayer(new double[]{0, 2, 4, 6, 8, 10}, 0xff000000, "fit");
        Mark m = c.yAxis().addMark(5, 0xff000000, null);
        c.addInterLineLayer(t.getLine(), m.getLine(), RED, BLUE);
        DrawArea d = c.makeChart();

        // The trend line is y = 2x: above the mark right of x = 2.5, below it on the left.
        assertEquals(BLUE, rgb(d, t.getExactXCoor(1), t.getExactYCoor(3.5, null)));
        assertEquals(RED, rgb(d, t.getExactXCoor(4), t.getExactYCoor(6.5, null)));
        // At x = 4 the value 3.5 is below both lines, outside the area between them, and stays
        // white.
        assertEquals(0xffffff, rgb(d, t.getExactXCoor(4), t.getExactYCoor(3.5, null)));
    }

    // Fill rules: color21 -1 follows color12; where a line bridges a gap the gap colours apply,
    // and a transparent gap colour leaves it unfilled.
    @Test
    public void fillColoursForBothOrdersAndGaps()
    {
        XYChart c = chart();
        TrendLayer t = c.addTrendLayer(new double[]{0, 2, 4, 6, 8, 10}, 0xff000000, "fit");
        Mark m = c.yAxis().addMark(5, 0xff000000, null);
        c.addInterLineLayer(t.getLine(), m.getLine(), RED, -1);
        DrawArea d = c.makeChart();
        assertEquals(RED, rgb(d, t.getExactXCoor(1), t.getExactYCoor(3.5, null)));
        assertEquals(RED, rgb(d, t.getExactXCoor(4), t.getExactYCoor(6.5, null)));

        // line1 above line2 outside the gap, then below it
        for (int above = 1; above >= 0; --above)
        {
            c = chart();
            InterLineLayer l = c.addInterLineLayer(flat(above == 1 ? 100 : 200, true),
                flat(above == 1 ? 200 : 100, false), RED, BLUE);
            l.setGapColor(GREEN, 0xff000000);
            d = c.makeChart();
            // Row 170 is plot row 150, between the lines at 100 and 200; columns 100, 200 and 300
            // are plot columns 50, 150 and 250, the middle one inside line1's gap.
            assertEquals(above == 1 ? RED : BLUE, rgb(d, 50 + 50, 20 + 150));
            // In the gap the first gap colour applies when line1 is above and the transparent
            // second one when it is below.
            assertEquals(above == 1 ? GREEN : 0xffffff, rgb(d, 50 + 150, 20 + 150));
            assertEquals(above == 1 ? RED : BLUE, rgb(d, 50 + 250, 20 + 150));
        }
    }
}
