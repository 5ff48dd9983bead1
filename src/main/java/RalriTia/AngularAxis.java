package RalriTia;

/**
 * The angular axis of a polar chart. It maps angle values to directions on the chart, in
 * degrees clockwise from 12 o'clock. Its length is 360, so the distance along it that Axis
 * works out is that direction. By default the scale runs from 0 to 360 with a label every 30.
 */
public class AngularAxis extends Axis
{
    AngularAxis(BaseChart c, DrawArea d, Formatter f)
    {
        super(c, d, f);
        // A length of 360 makes one unit of distance along the axis one degree.
        setLength(360);
        // The limits are fixed, so layout does not follow the data.
        setLinearScale(0, 360, 30, 0);
    }
}
