/*
 * Renders a stacked daily bar chart of running and not-running VM counts from the chartObj rows
 * and writes an img tag for it to the page. doStartTag builds a JFreeChart time-table dataset,
 * axes and a stacked bar renderer. It saves the chart as a PNG in the output directory under a
 * file name made unique by time and a random UUID. It then emits markup pointing at that file,
 * wrapped in an anchor when a link is set. Width, height, alt and link must be set before
 * doStartTag runs.
 */
package com.melnoto.tags;

import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeTableXYDataset;
import org.jfree.ui.TextAnchor;

public class VMWareTrendingChartTag extends TagSupport{

	/**
	 * Each row holds the running count at [0], the not-running count at [1] and a millisecond
	 * timestamp at [2]; a null array makes doStartTag throw NullPointerException.
	 */
	private long[][] chartObj;

	private String link; //link for the image...	
	private String alt; //alt text for the image...

	private NumberFormat nf;
	private String type;

	//width and height for the chart...
	private int width = 350;
	private int height = 200;

	public void setChartObj(long[][] chartObj)
	{
		this.chartObj = chartObj;
	}

	public void setLink(String link){
		this.link = link;
	}

	public void setAlt(String alt){
		this.alt = alt;
	}

	//diplay the chart...
	public int doStartTag() throws JspTagException {

		//file name for the chart image..
		String path = "vmrunningchart_" + System.currentTimeMillis() + "_" + UUID.randomUUID() + ".png";
		String img = "";

		StringBuffer sb = new StringBuffer();

		TimeTableXYDataset dataset = new TimeTableXYDataset();

		// Both series share the same Day period, so each row becomes one stacked bar; Day
		// truncates the timestamp to a calendar day in the default time zone.
		for(int i=0; i<chartObj.length; i++) {
			dataset.add(new Day(new Date(chartObj[i][2])), chartObj[i][0], "Running VM");
			dataset.add(new Day(new Date(chartObj[i][2])), chartObj[i][1], "Not Running VM");			
		}

		// date axis
		DateAxis domainAxis = new DateAxis("");
		// Centers tick marks on each day so they line up with the bars drawn for that day.
		domainAxis.setTickMarkPosition(DateTickMarkPosition.MIDDLE);
		domainAxis.setLowerMargin(0.01);
		domainAxis.setUpperMargin(0.01);

		// value axis
		NumberAxis rangeAxis = new NumberAxis("");
		// Integer tick units keep whole VM counts from getting fractional labels.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		// Leaves 10% headroom above the tallest stack.
		rangeAxis.setUpperMargin(0.10);

		// renderer
		StackedXYBarRenderer renderer = new StackedXYBarRenderer(0.15);
		// The 0.15 given to the renderer trims bar width so neighbouring days stay visibly apart.
		renderer.setDrawBarOutline(false);

		renderer.setBaseItemLabelsVisible(false);
		renderer.setBaseItemLabelGenerator(
		new StandardXYItemLabelGenerator());

		// Series indices follow the order series were first added, so index 0 is "Running VM" and
		// index 1 is "Not Running VM".
		renderer.setSeriesPaint(0, ServerConstants.COLORS[3]);
		renderer.setSeriesPaint(1, ServerConstants.COLORS[0]);

		// Bars are drawn upward from zero.
		renderer.setBase(0.0);
		renderer.setBasePositiveItemLabelPosition(
		new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12,
		TextAnchor.BOTTOM_CENTER));

		// The tooltip shows series name, the x value formatted as a year only, and the y value as
		// a whole number.
		renderer.setBaseToolTipGenerator(
		new StandardXYToolTipGenerator(
		"{0} : {1} = {2}", new SimpleDateFormat("yyyy"),
		new DecimalFormat("0")));

		// plot
		XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, renderer);
 
		JFreeChart chart = new JFreeChart("", plot);

		// The PNG is written before the markup, so the file the img tag points at already exists;
		// an IOException from saving or from writing becomes a JspTagException.
		try
		{
			//save the chart as a png...
			ChartUtilities.saveChartAsPNG(new File(PathUtils.getOutputPath() + "/" + path), chart, width, height);

			//set alt text to alt text passed in or set to empty...
			String altStr = "";
			
			// A non-empty alt is inserted as-is inside single quotes; null or empty gives an empty
			// alt attribute.
			if (alt != null && !alt.equals(""))
				altStr = " alt='" + alt + "'";
			else
				altStr = " alt=\"\" ";
				
			// Declared size matches the PNG's pixel size, 350 by 200 unless overridden.
			img = "<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/output/" + path + "\"" + " height=\"" + height + 
				"\" width=\"" + width + "\" border=\"0\" " + altStr + ">";
		
			String link1 = ""; //will contain opening html link tag for image...
			String link2 = ""; //will contain ending html link tag for image...
			
			//if the link has been specified then add the opening and ending anchor tags...
			if (link != null) {
				// Any non-null link, even an empty string, produces an anchor.
				link1 = "<a href=\"" + link + "\">";
				link2 = "</a>";
			}
				
			sb = new StringBuffer();
			sb.append(link1 + img + link2);
	
            JspWriter out = pageContext.getOut();
            out.write(sb.toString());				
		}
		catch(IOException e)
		{
			throw new JspTagException("JspWriter not there: " + e);
		}

		// The tag takes no body, so it is skipped.
		return SKIP_BODY;
	}

	public int doEndTag() throws JspTagException{
		return EVAL_PAGE;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public NumberFormat getNf() {
		return nf;
	}

	public void setNf(NumberFormat nf) {
		this.nf = nf;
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

	public long[][] getChartObj() {
		return chartObj;
	}

	public String getLink() {
		return link;
	}
}
