import RalriTia.PyramidChart;

//
// Makes a 3D pyramid chart of a budget, with the share of each item in its layer, the item
// names and amounts joined to the layers on the right, and a legend. Writes pyramid.png.
//
public class PyramidExample
{
    public static void main(String[] args)
    {
        // data[i] is the amount of labels[i], so the two arrays keep the same length.
        double[] data = {156, 123, 211, 179};
        String[] labels = {"Rent", "Food", "Travel", "Savings"};

        PyramidChart c = new PyramidChart(500, 400);
        c.setPyramidSize(170, 200, 110, 300);
        c.setData(data, labels);
        c.setViewAngle(15, 25);
        c.setLayerGap(0.01);
        c.setCenterLabel("{percent}%", "Arial Bold", 10);
        // {label} and {value} stand for the item name and amount of each layer.
        c.setRightLabel("{label}: {value}", "Arial", 10, 0x000000);
        c.addLegend(400, 20);
        c.makeChart("pyramid.png");
    }
}
