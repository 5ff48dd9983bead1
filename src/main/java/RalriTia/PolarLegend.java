package RalriTia;

//
// The text of the legend entry of a layer in a polar chart.
//
class PolarLegend extends LegendText
{
    private PolarLayer layer;

    PolarLegend(PolarLayer layer)
    {
        this.layer = layer;
    }

    //
    // The text is formatted on each call, so it follows later changes to the layer.
    //
    String getText(String queryFormat, int parserFlags)
    {
        // Item -1 stands for the layer as a whole, so only layer-wide fields such as {name} give
        // item-independent text.
        return layer.formatLabel(queryFormat, parserFlags, -1);
    }
}
