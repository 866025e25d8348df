/*
 * Renders a pie chart of the first column of each data row from a PieChartable as an HTML table
 * holding one image. Color names from the chart object are turned into colors for the slices and
 * spacer image names. If no row has a positive first value, or there is no data, the tag points at
 * a fixed no-data image and renders nothing. Otherwise the chart is drawn to a PNG in the output
 * path and linked under "/output/". The attribute setters run before doStartTag, which writes all
 * output and skips the tag body.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.PieChartable;
import com.melnoto.chart.jfree.JfreeChartConstants;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.PathUtils;

import java.awt.Color;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.jfree.util.Rotation;

public class LabelPieChartTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	private String link;
	private String alt;
	private PieChartable chartObj;
	private String div;
	private int cellSpacing = 0;
	/**
	 * Default anchor target; setTarget restores it whenever the given value is null, empty or the
	 * text "null".
	 */
	private String target = "text";
	private String imgName = "";
	private boolean disableDecimal = false;
	private String title;
	/**
	 * Height and width size the rendered chart, but only the linked image writes them into its
	 * tag.
	 */
	private int height = 100;
	private int width = 160;

	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public String getAlt() {
		return alt;
	}
	public int getCellSpacing() {
		return cellSpacing;
	}
	public PieChartable getChartObj() {
		return chartObj;
	}
	public String getDiv() {
		return div;
	}
	public String getImgName() {
		return imgName;
	}
	public String getLink() {
		return link;
	}
	public String getTarget() {
		return target;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isDisableDecimal() {
		return disableDecimal;
	}
	public void setDisableDecimal(boolean disableDecimal) {
		this.disableDecimal = disableDecimal;
	}
	public void setChartObj(PieChartable chartObj) {
		this.chartObj = chartObj;
	}
	public void setAlt(String alt) {
		this.alt = alt;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setDiv(String div) {
		this.div = div;
	}
	public void setCellSpacing(int cellSpacing) {
		this.cellSpacing = cellSpacing;
	}
	public void setTarget(String target) {
		this.target = target;

		// A null, empty or "null" target all fall back to "text", so the anchor's target attribute
		// is never empty.
		if ((this.target == null) || (this.target.equals("null")) || (this.target.equals("")))
			this.target = "text";
	}
	public void setImgName(String imgName) {
		this.imgName = imgName;
	}
	@Override
	public int doStartTag() throws JspTagException{
		double yData[][] = null;
		String[] series = null;

		// Without a chart object, yData stays null and the no-data image is chosen further down.
		if (chartObj != null) {
			yData = chartObj.getData();
			series = chartObj.getSeries();
		}

		double total = 0;
		if (yData != null) {
			// Only element 0 of each row is read, so every row needs at least one element.
			for (int i=0; i<yData.length; i++) {
				total += yData[i][0];
			}
		}

		// A missing name, or the text "null", becomes the current time in milliseconds, so the
		// output file is "<millis>.png". The field keeps its own value, so a reused tag names each
		// chart afresh.
		String imgName = this.imgName;
		if ((imgName == null) || (imgName.equalsIgnoreCase("null")) || (imgName.equals("")))
			imgName = "" + ChartMetaData.nextChartTime();

		String[] colorSpacers = null;
		Color[] colors = null;

		if (chartObj != null) {
			colorSpacers = chartObj.getColors();
			// The colors array matches colorSpacers in length, and colorSpacers is then
			// overwritten in place with spacer image names.
			colors = new Color[colorSpacers.length];
		}

		// map each color name to its color and spacer image; unknown names fall back to the first entry
		if (colorSpacers != null) {
		    for (int l=0; l<colorSpacers.length; l++) {
		    	// Names are matched ignoring case, and the last match wins. "RED" matches "red",
		    	// while an unknown name keeps index 0. COLORS and COLOR_SPACERS are read at the
		    	// same index as COLOR_NAMES.
		    	int colorIndex = 0;

		    	for (int c=0; c<ServerConstants.COLOR_NAMES.length; c++)
		    		if (ServerConstants.COLOR_NAMES[c].equalsIgnoreCase(colorSpacers[l]))
		    			colorIndex = c;

		    	colors[l] = ServerConstants.COLORS[colorIndex];
		    	colorSpacers[l] = ServerConstants.COLOR_SPACERS[colorIndex];
		    }
		}

		String path = null;

		if (yData == null)
			path = ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/pie_no_data.png";
		else {
			// The no-data path is the default and is cleared on the first positive value. Rows
			// {0},{0} keep it and rows {0},{3} render a chart. Rows with only negative values also
			// keep it.
			path = ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/pie_no_data.png";

			// any positive value means a chart is rendered instead of the no-data image
			for (int x=0; x<yData.length && path!=null; x++)
				if (yData[x][0] > 0)
					path = null;
		}

		if (path == null) {
			String[] sectionLabels = series;
			double[] yData1 = JfreeChartConstants.convertYdata(yData);

			// The chart file is asked for as imgName + ".png", but the URL below uses whatever
			// name renderChart reports.
			JfreeChartInterface pieChart = ChartMetaData.getJFreeChart(4, imgName + ".png", PathUtils.getOutputPath());
			// Slice labels come from the series names, which pair with the converted data in
			// order.
			pieChart.setDataSource(yData1, sectionLabels);
		   	pieChart.setPieDirection(Rotation.ANTICLOCKWISE);
		   	pieChart.setPieStartAngle(45);
		   	pieChart.setPieLinkLabelsVisible(false);
		   	pieChart.setPieSectionColors(colors);
		   	pieChart.setChartSize(width, height);

		   	pieChart.setInsets(-5, -50, -5, -50);

			ChartImage chartImg = pieChart.renderChart();
			path = ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/output/" + chartImg.getImgName();
		}

		StringBuffer sb = new StringBuffer();
		String img = "";

		// alt and title are turned into their attribute text. A null, empty or "null" alt gives an
		// empty alt attribute. A null title adds only a space.
		String alt = this.alt;
		if ((alt != null) && (alt.length() > 0) && (!alt.equalsIgnoreCase("null")))
			alt = " alt=\"" + alt + "\" ";
		else
			alt = " alt=\"\" ";

		String title = this.title;
		if (title != null)
			title = " title=\"" + title + "\" ";
		else
			title = " ";

		// A linked image uses the tag's width and height and border 0, and opens in target. Both
		// other branches write a fixed 160x100 size.
		if (link != null)
			img = "<a href=\"" + link + "\" target=\"" + target + "\"><img src=\"" + path + "\" width=\"" + width + "\" height=\"" + height + "\" border=\"0\" " + alt + title + "></a>";
		else if (div != null)
			img = "<img src=\"" + path + "\" width=\"160\" height=\"100\" " + alt + title + ">";
		else
			img = "<img src=\"" + path + "\" width=\"160\" height=\"100\" " + alt + title + ">";


		if (chartObj != null)
			series = chartObj.getSeries();

		// The first row of the table holds the image cell. The second holds nested tables with no
		// rows of data.
		sb.append("<table cellpadding=\"2\" cellspacing=\"" + cellSpacing + "\" border=\"0\" bgcolor=\"" + "#E2E1D4" + "\" width=\"100%\" summary=\"\"><tr><td align=\"center\" class=\"tabledata\">" + img + "</td>");

		sb.append("</tr>");

		sb.append("\n<tr><td class=\"tabledata\" align=\"center\" nowrap width=\"100%\">");
		sb.append("\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" summary=\"\">");
		sb.append("\n<tr><td class=\"tabledata\" nowrap><table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" summary=\"\">");

		String units = "";

		sb.append("\n</table>");
		sb.append("\n</td></tr>");
		sb.append("\n</table>");

		sb.append("</td></tr>");

		sb.append("</table>");

		try{
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
		}catch(IOException e){
			// A write failure is rethrown as a JspTagException so the JSP engine reports it.
			throw new JspTagException("JspWriter not there: " + e);
		}
		// The tag body is never evaluated, and doEndTag lets the rest of the page go on.
		return SKIP_BODY;
	}
	@Override
	public int doEndTag() throws JspTagException{
		return EVAL_PAGE;
	}
}
