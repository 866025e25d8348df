/*
 * JSP tag that draws a 30-day line chart of backup-client success percentage for a device and
 * writes it as an img element, optionally wrapped in a link. doStartTag reads the daily summary
 * rows in the 30 days ending at buWindowMidnight. It sums successes and failures into one-day
 * slots and turns each slot into a percentage. It then renders the series through
 * JfreeChartInterface to a PNG in the output path. When every slot is zero, the plot shows a
 * no-data background image. The setters must be called before doStartTag, since it reads the
 * fields directly.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.domain.Device;
import com.melnoto.profiler.domain.EntBuServerSummary;
import com.melnoto.profiler.domain.EntBuServerSummaryId;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;
import javax.sql.DataSource;
import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * BackupClientBarChartTag.java
 * Description: This object represents the Java object for displaying
 * 				the Reliability charts for Backup Clients. Displays
 * 				reliability for last 30 days.
 * 				Uses JFreeChart.
 */
public class BackupClientBarChartTag extends TagSupport {
	private static final Log logger = LogFactory.getLog("profiler");
	
	/**
	 * Default SerialVersionUid
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * When null, no query runs and all 30 days stay 0, which produces the no-data chart.
	 */
	private Device device;
	/**
	 * End of the window in milliseconds; it is an inclusive upper bound on row times.
	 */
	private long buWindowMidnight;
	/**
	 * When null, no anchor is written around the image.
	 */
	private String link;
	private String alt;
	
	public void setDevice(Device device) {
		this.device = device;
		
	}

	public void setBuWindowMidnight(long buWindowMidnight) {
		this.buWindowMidnight = buWindowMidnight;
	}
	
	/**
	 * Sets the link that the mouse click action will go to. Setting Link is optional.
	 * If not set, the link will default to null and when clicked, no event will occur.
	 *  
	 * @param link - a valid link HREF 
	 */
	public void setLink(String link) {
		this.link = link;
	}
	
	/**
	 * Sets the Alt[ernate] String that can describe the chart. Setting Alt is
	 * optional. If not set the Alt String will be blank.
	 */
	public void setAlt(String alt) {
		this.alt = alt;
	}
	
	public int doStartTag() throws JspTagException {
		// A new JdbcTemplate is built over the dataSource bean on every tag invocation.
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));	

		// Number of days shown
		int days = 30;
		// values holds each day's percentage from 0 to 100, xValues holds day numbers 1 to 30, and
		// yValues holds the same percentages as fractions from 0 to 1.
		float values[] = new float[days];
		double xValues[] = new double[values.length];
		double yValues[] = new double[values.length];
		for(int k = 0; k < days; k++) {
			values[k] = 0f;
		}
		
		if(device != null) {
			try {			
				// This is 86,400,000 ms, which fits in an int; the product on the next line widens
				// to long.
				long twentyFourHours = 24*60*60*1000;
				long endTime = buWindowMidnight;
				// The window is (startTime, endTime]. For example, endTime 2,592,000,000 gives
				// startTime 0, because 30 × 86,400,000 = 2,592,000,000.
				long startTime = endTime - (days * twentyFourHours);
				
				// The third column adds failed and missed clients, and the mapper stores that sum
				// as clientsFailed.
				String queryString = "SELECT Time, clientsSuccessful, clientsFailed + clientsMissed " +
									 "from ent_bu_server_summary " +
									 "where DeviceId = " + device.getDeviceID() + " " +
									 "AND SummaryUnit = 'Daily' " +
									 "AND Time <= " + endTime + " " +
									 "AND Time > " + startTime + " " +
									 "ORDER BY Time ASC";
				
				if(logger.isDebugEnabled()) {
					logger.debug("queryString = " + queryString);
				}
				
				List results = jdbcTemplate.query(
						queryString, 
						new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							EntBuServerSummaryId summaryId = new EntBuServerSummaryId();
							// Columns are read by position, so the SELECT order must stay time,
							// successes, failures.
							summaryId.setTime(rs.getLong(1));
							
							EntBuServerSummary summary = new EntBuServerSummary();
							summary.setId(summaryId);
							summary.setClientsSuccessful(rs.getInt(2));
							summary.setClientsFailed(rs.getInt(3));

							return summary;
						}
					});

				long time = 0;
				// Each day slot rescans every result row and keeps those in (startTime, startTime
				// + 24h]. startTime advances one day per pass, so slot 0 is the oldest day.
				for(int i = 0; i < values.length; i++) {
					int success = 0;
					int failed = 0;
					
					for(Iterator iter = results.iterator(); iter.hasNext();) {
						EntBuServerSummary summary = (EntBuServerSummary) iter.next();
						time = summary.getId().getTime();
						
						if(time > startTime && time <= startTime + twentyFourHours ) {
							success += summary.getClientsSuccessful();
							failed += summary.getClientsFailed();
						}
					}

					float percent = 0f;
					int total = success + failed;
					if(total > 0) {
						// For example, 9 successes and 3 failures give 75.0. A day with no rows or
						// with zero clients stays 0, the same value as a day where every client
						// failed.
						percent = ( (float) success / total) * 100;
					}
					
					values[i] = percent;

					startTime = startTime + twentyFourHours;
				}
			} catch(DataAccessException e) {
				// Data access errors abort the tag instead of drawing a partial chart.
				throw new JspTagException(e.toString(), e);
			}
		}	
		
		StringBuffer sb = new StringBuffer();
		sb.append("ARRAY 1 " + days + "\n");
		sb.append("# X-values common to all points\n");
		sb.append("             ");

		for(int k = 1; k <= days; k++) {
			sb.append(k + " ");
			// Day 1 on the x axis is the oldest day in the window.
			xValues[k-1] = k;
		}
		sb.append("\n");

	 	//We iterate once through data and determine if all values are 0.
		boolean l_boolAllZeroes = true;
		sb.append("# Y-values\n");
		sb.append(" ");
		for(int k = 0; k < days; k++) {
			sb.append(values[k] + " ");
			// Divided by 100 to match the 0 to 1 range axis, so 75.0 plots as 0.75 and is labelled
			// 75%.
			yValues[k] = values[k]/100;
			// The no-data image is chosen whenever every slot is 0, which also happens when each
			// day had only failures.
			if(l_boolAllZeroes && values[k] != 0) 
				l_boolAllZeroes = false;
		}
		
		// This is the file name requested from the chart factory; the name actually used in the
		// img tag is read back from renderChart.
		String path = "backupClientChart_" + ChartMetaData.nextChartTime() + ".png";

		// Chart size
		int ht = 120;
		int wt = 150;
		String img = "";

		JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(0, path, PathUtils.getOutputPath());
		xyChart.includeLegend(false);
        xyChart.setPlotOrientation(PlotOrientation.VERTICAL);
        xyChart.setDataSource(xValues, yValues);

		// The 150 × 120 chart size matches the width and height attributes written on the img tag.
		xyChart.setChartSize(wt, ht);
		XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer(true, false);
		renderer1.setSeriesPaint(0, ServerConstants.COLOR_DARK_RED);
        xyChart.setRenderer(0, renderer1);
		xyChart.setChartBackgroundPaint(Color.white);
		xyChart.setPlotBackgroundPaint(Color.white);
		
		NumberAxis domainAxis = (NumberAxis) xyChart.getDomainAxis();
		domainAxis.setRange(1, values.length);
		domainAxis.setTickLabelsVisible(false);
		domainAxis.setAxisLineVisible(false);
		domainAxis.setTickMarksVisible(false);
		
		NumberAxis RangeAxis = (NumberAxis) xyChart.getRangeAxis();
		// Ticks every 0.25 with percent formatting give the labels 0%, 25%, 50%, 75% and 100%.
		RangeAxis.setTickUnit(new NumberTickUnit(0.25f, NumberFormat.getPercentInstance()));
		RangeAxis.setRange(0, 1);
		domainAxis.setAxisLinePaint(Color.black);

		xyChart.setInsets(10, 10, 10, 10);

		if (l_boolAllZeroes) {
			RangeAxis.setRange(0,1);
			// The image is loaded from the web application's real path, so this requires
			// PathUtils.getRealPath() to end with a separator.
			Image imgIcon = new ImageIcon(PathUtils.getRealPath() + "images/no_data_xy_small.jpg").getImage();									
			((XYPlot)xyChart.getPlot()).setBackgroundImage(imgIcon);
			((XYPlot)xyChart.getPlot()).setBackgroundImageAlignment(0);
		}
		ChartImage chartImg = xyChart.renderChart();
		// The src attribute uses the name the renderer reports, not the name computed earlier.
		path = chartImg.getImgName();
		
		// Render Image
		String altStr = "";
		if(alt != null && !alt.equals("")) {
			altStr = " alt='" + alt + "'";
		} else {
			// A null or empty alt still writes an empty alt attribute.
			altStr = " alt=''"; 
		}
		// The URL is the context path plus "/output/" plus the rendered file name, so the output
		// directory must be served under that path.
		img = "<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/output/" + path + "\" height=\"" + ht + "\" width=\"" + wt + "\" border=\"0\" " + altStr + ">";

		String link1 = "";
		String link2 = "";
		if(link != null) {
			link1 = "<a href=\"" + link + "\">";
			link2 = "</a>";
		}
				
		// The buffer is replaced, so the page receives only the optional anchor and the img
		// element.
		sb = new StringBuffer();
		sb.append(link1)
		  .append(img)
		  .append(link2);

		
		try {
            JspWriter out = pageContext.getOut();
            out.write(sb.toString());
        } catch (IOException e) {
            throw new JspTagException("JspWriter not there: " + e);
        }
		
		// The body is never evaluated; the image markup is the whole output.
		return SKIP_BODY;
	} // end doStartTag()

	public int doEndTag() throws JspTagException {
		return EVAL_PAGE;
	}
} // end BackupClientBarChartTag
