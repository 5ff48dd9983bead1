package RalriTia;

/// <summary>
/// A class that implements an entry in the auto legend of a pyramid chart
/// </summary>
class PyramidLegend extends LegendText
{
    /// <summary>
    /// The pyramid chart object.
    /// </summary>
    private PyramidChart chart;

    /// <summary>
    /// The index of this item
    /// </summary>
    private int index;


    /// <summary>
    /// Constructs a auto legend entry in a pyramid chart.
    /// </summary>
    /// <param name="chart">The pyramid chart object.</param>
    /// <param name="index">The index of this item</param>
    PyramidLegend(PyramidChart chart, int index)
    {
        // Both constructors pass the real radius through initScaleFactors instead of through the
        // base class end point, because the ellipse needs separate horizontal and vertical scales.
        this.chart = chart;
        this.index = index;
    }

    /// <summary>
    /// Implements this method to return the current text of an auto legend entry.
    /// </summary>
    /// <param name="queryFormat">
    /// An optional format string.
    /// </param>
    /// <param name="parserFlags">Parser flags.</param>
    /// <returns>
    /// The formatted text (in this case the label of the layer in Pyramid chart).
    /// </returns>
    String getText(String queryFormat, int parserFlags)
    {
        // The legend holds only the chart and an index, so the text is produced on each call and
        // follows later changes to the chart's labels.
        return chart.formatLabel(index, queryFormat, parserFlags);
    }
}
