/*
 * Draws a small line chart of a TrendingChartable's values and writes it as an img tag, wrapped in
 * a link when one is set. Each value is plotted at x positions 1 to n and divided by a factor
 * chosen by the units attribute. The domain axis is hidden and there is no legend. When every
 * value is zero, the range is pinned and a no-data picture is drawn behind the plot. The image is
 * rendered to the output path and served under "/output/".
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.TrendingChartable;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.PathUtils;

import java.awt.Color;
import java.awt.Image;
import java.awt.Paint;
import java.io.IOException;
import java.text.NumberFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;
import javax.swing.ImageIcon;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class LegatoThroughputTag extends TagSupport {
	private TrendingChartable chartObj;
	private String link;
	private String alt;
	private String units;
	private NumberFormat nf;

	public void	setChartObj(TrendingChartable chartObj) {
		this.chartObj = chartObj;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setAlt(String alt) {
		this.alt = alt;
	}
	public void setUnits(String units) {
		this.units = units;
	}

	@Override
	public int doStartTag() throws JspTagException {
		// chartObj and units must both be set before this runs, or a NullPointerException follows.
		double[] values = chartObj.getValues();
		double[] xValues = new double[values.length];
		double[] yValues = new double[values.length];
		int xMin = 1;
		int xMax = values.length;
		double conversion = 1.0;

		// values are scaled down from the base unit to the requested one
		if (units.equals("GB/min"))
			conversion = 1024;
		else if (units.equals("TB/min"))
			conversion = 1024 * 1024;

		StringBuffer sb = new StringBuffer();
		sb.append("ARRAY 1 " + values.length + "\n");
		sb.append("# X-values common to all points\n");
		sb.append("             ");

		// For three values the x coordinates are 1, 2 and 3.
		for (int k=1; k<=values.length; k++) {
			sb.append(k + " ");
			xValues[k-1] = k;
		}

		sb.append("\n");
		sb.append("# Y-values\n");
		sb.append(" ");

		boolean allZeroes = true;

		// Zero is tested on the raw value, so a tiny value that scales toward zero still counts as
		// data.
		for (int k=0; k<values.length; k++) {
			sb.append((values[k]/conversion) + " ");
			yValues[k] = (values[k]/conversion);

			if (values[k] != 0)
				allZeroes = false;
		}

		// The file name takes a ChartMetaData.nextChartTime() value so each render asks for its
		// own file.
		String path = "ThroughputChart_" + ChartMetaData.nextChartTime() + ".png";
		int ht = 120;
		int wt = 150;
		String img = "";

		JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(0, path, PathUtils.getOutputPath());
		xyChart.includeLegend(false);
		xyChart.setPlotOrientation(PlotOrientation.VERTICAL);
		xyChart.setDataSource(xValues, yValues);
		xyChart.setChartSize(wt, ht);
		Paint[] paint = {Color.red};

		XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer(true, false);
		renderer1.setSeriesPaint(0, ServerConstants.COLOR_DARK_RED);
		xyChart.setRenderer(0, renderer1);

		xyChart.setChartBackgroundPaint(Color.white);
		xyChart.setPlotBackgroundPaint(Color.white);

		NumberAxis domainAxis = (NumberAxis) xyChart.getDomainAxis();
		// Math.max keeps the range non-empty. One value gives xMax 1 and a range of 1..2. No
		// values give xMax 0, also widened to 1..2.
		domainAxis.setRange(xMin, Math.max(xMax, xMin + 1));
		domainAxis.setTickLabelsVisible(false);
		domainAxis.setAxisLineVisible(false);
		domainAxis.setTickMarksVisible(false);

		NumberAxis RangeAxis = (NumberAxis) xyChart.getRangeAxis();

		// With every value zero, or no values, the range is fixed to 0..1 and the no-data picture
		// is drawn behind the plot.
		if (allZeroes) {
			RangeAxis.setRange(0.0, 1.0);

			// The picture is loaded from the application's real path, and the plot is cast to
			// XYPlot to take it as a background.
			Image imgIcon = new ImageIcon(PathUtils.getRealPath() + "images/no_data_xy_small.jpg").getImage();
			((XYPlot) xyChart.getPlot()).setBackgroundImage(imgIcon);
			((XYPlot) xyChart.getPlot()).setBackgroundImageAlignment(0);
		}

		domainAxis.setAxisLinePaint(Color.black);
		xyChart.setInsets(10, 10, 10, 10);

		ChartImage chartImg = xyChart.renderChart();
		// From here on, path holds the name that renderChart reports.
		path = chartImg.getImgName();

		String altStr = "";
		// Only null or empty gives an empty alt, and unlike the pie tag the text "null" is kept as
		// is. The value goes in single quotes.
		if ((alt != null) && (!alt.equals("")))
			altStr = " alt='" + alt + "'";
		else
			altStr = " alt=''";

		img = "<img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/output/" + path + "\" height=\"" + ht + "\" width=\"" + wt + "\" border=\"0\" " + altStr + ">";

		String link1 = "";
		String link2 = "";

		// The link opens in the same window, since no target is written.
		if (link != null) {
			link1 = "<a href=\"" + link + "\">";
			link2 = "</a>";
		}

		sb = new StringBuffer();
		sb.append(link1 + img + link2);

		try{
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
		}catch(IOException e){
			throw new JspTagException("JspWriter not there: " + e);
		}

		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspTagException {
		return EVAL_PAGE;
	}
}
