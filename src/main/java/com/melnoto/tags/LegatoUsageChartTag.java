/*
 * Draws a small bar chart of a TrendingChartable's values, one category per value, and writes it
 * as an img tag, optionally linked. Values are plotted unscaled, with hidden category labels, a
 * black range axis line and no legend. All-zero or empty data pins the range to 0..1 and puts a
 * no-data picture behind the bars. The chart is rendered to the output path and served under
 * "/output/".
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.TrendingChartable;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.chart.jfree.datasetobj.CategoryDataObj;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.PathUtils;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;
import javax.swing.ImageIcon;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;

public class LegatoUsageChartTag extends TagSupport {
	private TrendingChartable chartObj;
	private String link;
	private String alt;
	private NumberFormat nf;

	public void setChartObj(TrendingChartable chartObj) {
		this.chartObj = chartObj;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	@Override
	public int doStartTag() throws JspTagException {
		// chartObj must be set before this runs, or a NullPointerException follows.
		double[] values = chartObj.getValues();
		int xMin = 1;
		int xMax = values.length;

		StringBuffer sb = new StringBuffer();
		List CategoryDataSource = new ArrayList();

		boolean allZeroes = true;
		for (int k=0; k<values.length; k++) {
			sb.append(values[k] + " ");
			// Each value becomes a CategoryDataObj with an empty string and its index as text.
			// Values {5, 0} give entries for "0" and "1" in that order.
			CategoryDataSource.add(new CategoryDataObj(values[k], "", k + ""));

			if (values[k] != 0)
				allZeroes = false;
		}

		// The file name takes a ChartMetaData.nextChartTime() value, and renderChart's reported
		// name replaces it below.
		String path = "legatoUsageChart_" + ChartMetaData.nextChartTime() + ".png";
		int ht = 120;
		int wt = 150;
		String img = "";

		JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(2, path, PathUtils.getOutputPath());
		xyChart.includeLegend(false);
		xyChart.setPlotOrientation(PlotOrientation.VERTICAL);
		xyChart.setDataSource(CategoryDataSource);
		xyChart.setChartSize(wt, ht);

		BarRenderer renderer1 = new BarRenderer();
		// Only series 0 is colored, which is all the data source builds.
		renderer1.setSeriesPaint(0, ServerConstants.COLOR_DARK_RED);
		xyChart.setRenderer(0, renderer1);

		CategoryAxis catAxis = (CategoryAxis) xyChart.getDomainAxis();
		catAxis.setAxisLineVisible(false);
		catAxis.setTickLabelsVisible(false);

		NumberAxis RangeAxis = (NumberAxis) xyChart.getRangeAxis();
		RangeAxis.setAxisLinePaint(Color.black);

		// With every value zero, or no values, the range is fixed to 0..1 and the no-data picture
		// is drawn behind the plot.
		if (allZeroes) {
			// The picture is loaded from the application's real path, and the plot is cast to
			// CategoryPlot to take it as a background.
			RangeAxis.setRange(0.0, 1.0);

			Image imgIcon = new ImageIcon(PathUtils.getRealPath() + "images/no_data_xy_small.jpg").getImage();
			((CategoryPlot) xyChart.getPlot()).setBackgroundImage(imgIcon);
			((CategoryPlot) xyChart.getPlot()).setBackgroundImageAlignment(0);
		}

		xyChart.setInsets(10, 10, 10, 10);

		ChartImage chartImg = xyChart.renderChart();
		path = chartImg.getImgName();

		String altStr = "";

		// A null or empty alt gives alt=''. Any other value, including "null", is written inside
		// single quotes.
		if ((alt != null) && (!alt.equals("")))
			altStr = " alt='" + alt + "'";
		else
			altStr = " alt=''";

		img = "<img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/output/" + path + "\" height=\"" + ht + "\" width=\"" + wt + "\" border=\"0\" " + altStr + ">";

		String link1 = "";
		String link2 = "";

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
			// A write failure is rethrown as a JspTagException. The tag body is skipped, and
			// doEndTag lets the page continue.
			throw new JspTagException("JspWriter not there: " + e);
		}

		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspTagException {
		return EVAL_PAGE;
	}
}
