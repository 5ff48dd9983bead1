package RalriTia;

import java.util.Vector;

/// <summary>
/// MultiChart represents a chart that has multiple charts embedded inside it.
/// </summary>
public class MultiChart extends BaseChart
{
	/// <summary>
	/// The constructor of MultiChart.
	/// </summary>
	/// <param name="width">The width of the chart in pixels.</param>
	/// <param name="height">The height of the chart in pixels.</param>
	/// <param name="bgColor">The background color of the chart.</param>
	/// <param name="edgeColor">The border color of the chart.</param>
	/// <param name="raisedEffect">The raised effect for the chart.</param>
	public MultiChart(int width, int height, int bgColor, int edgeColor, int raisedEffect)
	{
		setSize(width, height);
		setBackground(bgColor, edgeColor, raisedEffect);
	}

	public MultiChart(int width, int height, int bgColor, int edgeColor)
	{
		this(width, height, bgColor, edgeColor, 0);
	}

	public MultiChart(int width, int height, int bgColor)
	{
		this(width, height, bgColor, -16777216, 0);
	}

	public MultiChart(int width, int height)
	{
		this(width, height, -65536, -16777216, 0);
	}

	/// <summary>
	/// Add a chart to the given position in the MultiChart.
	/// </summary>
	/// <param name="x">The x coordinate of the chart in pixels.</param>
	/// <param name="y">The y coordinate of the chart in pixels.</param>
	/// <param name="c">The chart to add.</param>
	public void addChart(int x, int y, BaseChart c)
	{
		// A null chart is ignored without any error.
		if (c != null)
			charts.addElement(new ChartEntry(x, y, c));
	}

	/// <summary>
	/// Set the main chart for the purpose of aligning the charts inside it.
	/// </summary>
	/// <param name="c">The main chart.</param>
	public void setMainChart(BaseChart c)
	{
		// If c was never added with addChart, getProperty returns c's values without a position
		// offset.
		mainChart = c;
	}


	//
	// Get the chart index from a chart
	//
	private int findChart(BaseChart c)
	{
		// Charts are matched by reference and the first match wins. The method returns -1 if c is
		// absent.
		for (int i = 0; i < charts.size(); ++i)
		{
			ChartEntry e = (ChartEntry)(charts.elementAt(i));
			if (e.c == c)
				return i;
		}

		return -1;
	}

	//
	// Get property values
	//
	double getProperty(int propertyId)
	{
		// Ids from 512 to 767 are answered by mainChart. The low byte picks the offset: 8 or 2 add
		// the entry's y, and any other value adds x.
		if (((propertyId & ~0xff) == 512) &&
			(mainChart != null))
		{
			// mainChart's property + offset of mainChart
			int index = findChart(mainChart);
			if (index >= 0)
			{
				ChartEntry e = (ChartEntry)(charts.elementAt(index));
				int align = propertyId & 0xff;
				return mainChart.getProperty(propertyId) +
					((align == Chart.TopCenter) || (align == Chart.BottomCenter) ? e.y : e.x);
			}
			else
				return mainChart.getProperty(propertyId);
		}
		else
			return super.getProperty(propertyId);
	}


	//
	// Get HTML image map for the hot spots on the charts
	//
	String onGetHTMLImageMap(String url, String queryFormat, String extraAttrs, int offsetX,	int offsetY)
	{
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < charts.size(); ++i)
		{
			ChartEntry e = (ChartEntry)(charts.elementAt(i));
			// Each child's map is shifted by the child's position plus the caller's offset, so its
			// hot spots line up with this chart. Empty maps are skipped.
			String imageMap = e.c.getHTMLImageMap(url, queryFormat, extraAttrs,
				offsetX + e.x, offsetY + e.y);

			if (!GeneralUtil.isEmpty(imageMap))
				buffer.append(imageMap);
		}

		return buffer.toString();
	}

	//
	// Layout all the contained charts' legends
	//
	void onLayoutLegend()
	{
		// Children are laid out in the order they were added.
		for (int i = 0; i < charts.size(); ++i)
			((ChartEntry)(charts.elementAt(i))).c.layoutLegend();
	}

	//
	// Layout all the contained chart
	//
	void onLayoutChart()
	{
		for (int i = 0; i < charts.size(); ++i)
			((ChartEntry)(charts.elementAt(i))).c.layout();
	}

	//
	// Paint the MultiChart onto a DrawArea
	//
	void onPaint()
	{
		for (int i = 0; i < charts.size(); ++i)
		{
			ChartEntry e = (ChartEntry)(charts.elementAt(i));
			// Each child renders its own DrawArea, which is merged at its position. Charts added
			// later are merged after earlier ones.
			DrawArea d = e.c.makeChart();
			drawarea.merge(d, e.x, e.y, Chart.TopLeft, 0);
		}
	}

	/**
	 * This holds ChartEntry items in insertion order, which sets the layout and paint order.
	 */
	private Vector charts = new Vector();
	private BaseChart mainChart = null;
}
