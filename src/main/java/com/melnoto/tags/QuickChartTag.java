/*
 * JSP tag that queries one field of a report template's raw or summary table over a recent time
 * window and draws the rows as a small line chart image. It then writes an img element, optionally
 * wrapped in a link, that points at the image under the context's /output/ path. Attribute setters
 * fill the fields before doStartTag runs. doStartTag resolves the template, assembles the SQL,
 * collects time and value pairs through a JdbcTemplate, scales the values by 1/100 and passes the
 * arrays to renderChart, which a subclass may override. width, height, timePeriod and isPercentage
 * are protected so that an override can size and scale its chart the same way.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.StringUtils;

import java.awt.Color;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class QuickChartTag extends TagSupport {
	private int deviceId;
	/**
	 * Read only when deviceId is -1: a positive value replaces the single-device condition with
	 * the devices of this group.
	 */
	private int groupId;
	/**
	 * Decides which role's device list is fetched for groupId; when neither role matches, no
	 * device list is used.
	 */
	private String os;
	private int templateId;
	private String fieldToChart;
	private String seriesField;
	private String seriesValue;
	private String summaryUnit;
	private String link;
	private String alt;
	/**
	 * Window length in milliseconds ending when doStartTag runs; it bounds both the SQL time
	 * condition and the chart's x range.
	 */
	protected long timePeriod;
	protected boolean isPercentage = false;
	/**
	 * Used both as the rendered image size and as the img tag's height and width attributes, 140
	 * by 110 unless set.
	 */
	protected int width = 140;
	protected int height = 110;
	/**
	 * The template's filter is added to the query only when this is true.
	 */
	private boolean useTemplateFilter = false;
	private String target = "text";
	private String title;
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String s)
	{
		this.title=s;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;

	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;

	}

	public void setFieldToChart(String s) {
		this.fieldToChart = s;

	}

	public void setSeriesField(String seriesField) {
		this.seriesField = seriesField;

	}

	public void setSeriesValue(String seriesValue) {
		this.seriesValue = seriesValue;

	}
	public String getSeriesValue() {
		return seriesValue;
	}

	public void setSummaryUnit(String summaryUnit) {
		this.summaryUnit = summaryUnit;

	}

	public void setTimePeriod(long timePeriod) {
		this.timePeriod = timePeriod;

	}

	public void setLink(String s) {
		this.link = s;

	}

	public void setAlt(String s) {
		this.alt = s;

	}

	public void setIsPercentage(boolean b) {
		this.isPercentage = b;

	}

	public void setUseTemplateFilter(boolean b) {
		this.useTemplateFilter = b;

	}

	public void setHeight(int height) {
		this.height = height;

	}

	public void setWidth(int width) {
		this.width = width;

	}

	/**
	 * A null, empty or literal "null" target falls back to "text", so the link's target attribute
	 * is never empty.
	 */
	public void setTarget(String target) {
		this.target = target;
		if(target==null || target.equals("null") || target.equals("")) this.target = "text";

	}

	public synchronized int doStartTag() throws JspTagException {
		ReportTemplate rt = null;

		// A null template is turned into an exception so that it reaches the same catch as any
		// lookup failure and surfaces as a JspTagException naming the id.
		try {
			rt = ReportTemplateMetaData.getTemplate(templateId);
			if (rt == null)
				throw new NullPointerException();
			
		} catch (Exception e) {
			throw new JspTagException("Template " + templateId + " does not exist. " + e);
		}

		// An empty loopFor falls back to the template's charting series.
		String loopFor = rt.getLoopFor();
		if (loopFor == null || loopFor.equals("")) {
			loopFor = rt.getChartingSeries();
		}

		long now = System.currentTimeMillis();

		// build the query
		String seriesStr = "";
		String summaryStr = "";
		final List queryArgs = new ArrayList();
		if (seriesField != null) {
			// The series value is put into the SQL as a quoted literal after
			// ReplaceString.replaceString and StringUtils.changeQuote; summaryUnit below goes in
			// as a bound parameter instead.
			seriesStr = " and " + seriesField + " = '" + StringUtils.changeQuote(ReplaceString.replaceString(seriesValue)) + "' ";
		}
		String table = rt.getRawTableName();
		// Any unit other than empty or "raw" (any case) switches to the summary table; for example
		// "hour" adds "and SummaryUnit = ?" with the single argument hour.
		if (summaryUnit != null && !summaryUnit.equals("") && !summaryUnit.equalsIgnoreCase("raw")) {
			summaryStr = " and SummaryUnit = ? ";
			queryArgs.add(summaryUnit);
			table = rt.getSummaryTableName();
		}
		
		// For this template the summary unit is used as a plain condition on the summary table
		if (rt.getTemplateId() == 1193813903)   {
			summaryStr = " and " + summaryUnit + " "; 
			// Clearing the bound argument keeps the argument list matched to the query, which now
			// has no ? placeholder.
			queryArgs.clear();
			table = rt.getSummaryTableName();
		}

		// The join text is built from the window start and end as millisecond strings and is
		// appended after the table name.
		table += " " + rt.getJoinStatement(Long.toString(now - timePeriod), Long.toString(now));

		String filter = rt.getFilter();
		if (filter != null && !filter.equals("")) {
			filter = " AND " + filter;
		}
		// When false, even a filter that the template defines is dropped.
		if (useTemplateFilter == false) {
			filter = "";
		}

		String groupBy = rt.getGroupBy();
		if (groupBy != null && !groupBy.equals("")) {
			groupBy = " GROUP BY " + groupBy;
		}
		else {
			groupBy = "";
		}
		// A loopFor of deviceId, in any case, becomes the aliased column b.DeviceId.
		if(loopFor.equalsIgnoreCase("deviceId")){
			loopFor = "b.DeviceId";
		}
		
		String deviceidFilter = "b.DeviceId = " + deviceId + " ";
		
		// -1 selects all devices: "1 = 1" always holds, which keeps the "where ... and" text valid
		// when no narrower condition is built.
		if(deviceId == -1)
		{
			deviceidFilter = " 1 = 1 ";
			if(groupId > 0)
			{
				List devicesList = null;
				if(OsRoleMetaData.isOsInRole(os, "osRoleGeneralVmwareGroups"))
				{
					devicesList = DeviceMetaData.getDevicesForGroup(groupId, "osRoleGeneralVmwareGroups");
				}
				else if(OsRoleMetaData.isOsInRole(os, "osRoleGeneralVmwareESXGroups"))
				{
					devicesList = DeviceMetaData.getDevicesForGroup(groupId, "osRoleGeneralVmwareESXGroups");
				}
				if(devicesList != null && devicesList.size() > 0)
				{
					deviceidFilter = "b.DeviceId in (" + DeviceMetaData.commaSeparatedDeviceList(devicesList) + ")"; 
				}
				// The time-field grouping replaces the template's grouping whenever groupId is
				// positive, even if no device list was found.
				groupBy = " GROUP BY " + rt.getTimeField(); 
			}
		}
		/*
		 * Build and execute the sql statement
		 */ 
		String queryString =
			"select " + rt.getTimeField() + ", " + fieldToChart +
			" from " + table +
			" where " + deviceidFilter + seriesStr + summaryStr + 
			" and " + rt.getTimeField() + " >= " + (now - timePeriod) +
			" AND " + rt.getTimeField() + " <= " + now + " " +
			filter + groupBy + 
			" order by " + rt.getTimeField();

		// For deviceId 7 with no series, summary or filter, the query reads "select T, F from
		// TABLE JOIN where b.DeviceId = 7 and T >= start AND T <= now order by T".
		final List xValuesList = new ArrayList();
		final List yValuesList = new ArrayList();
		final JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		jdbcTemplate.query(queryString, queryArgs.toArray(), new RowMapper() 
		{
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
			{
				ResultSetMetaData metaData = rs.getMetaData();
				// Columns are read by position: the second-to-last as the time and the last as the
				// value, which matches the select when fieldToChart is a single expression.
				int seriesIndex = metaData.getColumnCount();
				xValuesList.add(new Long(rs.getLong(seriesIndex-1)));
				yValuesList.add(new Double(rs.getDouble(seriesIndex)));
				// Rows are gathered into the two lists captured by this mapper, so the returned
				// null entries are never used.
				return null;
			}
		});

		// Only a suggested name; renderChart returns the name actually used for the image.
		String path = "quickChart_" + ChartMetaData.nextChartTime() + ".png";
		//Build the chart 
		double[] xValues = new double[xValuesList.size()];
		double[] yValues = new double[yValuesList.size()];
		//dummy values if no values are available
		boolean l_boolAllZeroes = true;
		// With no rows the arrays have length 0 and the flag stays true, so renderChart still
		// receives consistent empty input.
		for (int i=0; i<xValuesList.size(); i++)
		{	
			xValues[i] = ((Long)xValuesList.get(i)).doubleValue(); 
			// Stored values are treated as percents: 45 becomes 0.45, which fits the 0–1 range
			// used when isPercentage is set.
			yValues[i] = ((Double)yValuesList.get(i)).doubleValue()/100; 
			if(yValues[i] != 0)
				l_boolAllZeroes = false;
		}
		path = renderChart(xValues,yValues,path,l_boolAllZeroes);
		String img = "";
		String alt = this.alt;
		if (alt != null)	{
			alt = " alt=\"" + alt + "\" ";
		} else {
			alt = " alt=\"\" ";
		}
		
		String title = this.title;
		if(title != null)	{
			title = " title=\"" + title + "\" " ;
		} else {
			// With no title, a single space still separates the alt attribute from the closing
			// bracket.
			title = " ";
		}
		
		if (link != null)	{
			// The link opens in target, which is "text" unless set.
			img = "<a href=\"" + link + "\" target=\"" + target + "\"><img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/output/" + path
			+ "\" height=\"" + height + "\" width=\"" + width + "\" border=\"0\" " + alt + title + "></a>";
		} else {
			img = "<img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/output/" + path
			+ "\" height=\"" + height + "\" width=\"" + width + "\" border=\"0\" " + alt + title + ">";
		}
		try {
			JspWriter out = pageContext.getOut();
			out.write(img);
			// The tag has no body to evaluate; everything it outputs is written here.
			return SKIP_BODY;
		} catch (IOException e) {
			throw new JspTagException("JspWriter not there: " + e);
		}
	}
	
	/**
	 * Base rendering uses chart type 0 with plain numeric x values, draws one dark red line
	 * without point shapes and hides the axis ticks and labels for a compact thumbnail.
	 */
	protected String renderChart(double[] xValues, double[] yValues, String path,boolean l_boolAllZeroes)
	{
		//Create a chart metadata object to build the chart
		JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(0,path, PathUtils.getOutputPath());
	    xyChart.includeLegend(false);
	    xyChart.setPlotOrientation(PlotOrientation.VERTICAL);

	    //Add the data to the chart
	    xyChart.setDataSource(xValues, yValues);
	    xyChart.setChartSize(width, height);


	    //Set the markings
	    XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer(true, false);
	    renderer1.setSeriesPaint(0, ServerConstants.COLOR_DARK_RED);
	    xyChart.setRenderer(0, renderer1);

	    //More styling
	    xyChart.setChartBackgroundPaint(Color.white);
	    xyChart.setPlotBackgroundPaint(Color.white);


	    //x axis settings
	    NumberAxis domainAxis = (NumberAxis)xyChart.getDomainAxis();
	    domainAxis.setTickLabelsVisible(false);
	    domainAxis.setAxisLineVisible(false);
	    domainAxis.setTickMarksVisible(false);
	    long now = System.currentTimeMillis();
	    // The x range is the same window the query used, so points fall between now - timePeriod
	    // and now.
	    domainAxis.setRange(now-timePeriod, now);


	    //y axis settings
	    NumberAxis RangeAxis = (NumberAxis)xyChart.getRangeAxis();
	    RangeAxis.setAxisLineVisible(false);
	    RangeAxis.setTickMarksVisible(false);
	    RangeAxis.setTickLabelsVisible(false);
	    if(isPercentage==true) {
		    RangeAxis.setRange(0D,1D);
		    RangeAxis.setTickUnit(new NumberTickUnit(.25D,NumberFormat.getPercentInstance()));
	    }
	    //If they are all zeroes, the graph gets messed up
	    if(l_boolAllZeroes)
	    {
	    	RangeAxis.setRange(0,4);
		    RangeAxis.setTickUnit(new NumberTickUnit(1F,NumberFormat.getInstance()));	    	
	    }

	    domainAxis.setAxisLinePaint(Color.black);
	    domainAxis.setTickLabelsVisible(false);
	    xyChart.setInsets(2D, 2D, 2D, 2D);

	    /** Render the time series chart */
		ChartImage chartImg = xyChart.renderChart();
		path = chartImg.getImgName();
		return path;

	}

	public int doEndTag() throws JspTagException {
		return EVAL_PAGE;
	}
	/**
	 * @return Returns the groupId.
	 */
	public int getGroupId() {
		return groupId;
	}
	/**
	 * @param groupId The groupId to set.
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	/**
	 * @return Returns the os.
	 */
	public String getOs() {
		return os;
	}
	/**
	 * @param os The os to set.
	 */
	public void setOs(String os) {
		this.os = os;
	}
}
