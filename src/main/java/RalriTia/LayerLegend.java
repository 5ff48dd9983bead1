package RalriTia;

//
// The text of the legend entry of a data set in a layer.
//
class LayerLegend extends LegendText
{
    private Layer layer;
    private int dataSet;

    LayerLegend(Layer layer, int dataSet)
    {
        this.layer = layer;
        this.dataSet = dataSet;
    }

    //
    // The text is formatted on each call, so it follows later changes to the data set.
    //
    String getText(String queryFormat, int parserFlags)
    {
        // With dataItem -1 and a missing value, {value} formats as empty text, so only the data
        // set fields give text.
        return layer.formatLabel(queryFormat, parserFlags, dataSet, -1, Chart.NoValue);
    }
}
