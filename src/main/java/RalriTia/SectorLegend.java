package RalriTia;

/** An extension to the RalriTia::LegendText to delegate the text generation to the PieChart.
 */
class SectorLegend extends LegendText
{
    private PieChart chart;
    private int sector;

    SectorLegend(PieChart chart, int sector)
    {
        this.chart = chart;
        this.sector = sector;
    }

	// overrides
	String getText(String format, int parserFlags)
	{
        // Delegates to the chart with this sector's index, so the text comes from the chart when
        // called.
        return chart.formatLabel(sector, format, parserFlags);
	}
}
