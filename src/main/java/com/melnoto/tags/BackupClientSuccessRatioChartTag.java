/*
 * Draws a small line chart of daily backup success percentages over the last 30 days for the
 * devices set on the tag. The setters store the device list, link and alt text, and doStartTag
 * does all the work. It queries the client summary table, places each row's percentage into a
 * per-day slot, renders the chart to a PNG through the JFree wrapper, and writes an img element to
 * the page, wrapped in an anchor when a link is given.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.domain.Device;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class BackupClientSuccessRatioChartTag extends TagSupport
{
	/**
	 * Logs to the "profiler" category; both failures below are logged here before being rethrown
	 * as JspTagException.
	 */
	private static final Log logger = LogFactory.getLog("profiler");
	
	/**
	 * Holds Device objects; when null or empty the query is skipped, all 30 values stay zero and
	 * the no-data background image is shown.
	 */
	private List devices;

	/**
	 * Any non-null value, even an empty string, wraps the image in an anchor.
	 */
	private String link;

	/**
	 * Null or empty gives alt='' on the image.
	 */
	private String alt;

	public BackupClientSuccessRatioChartTag()
	{
	}

	public void setDevices(List devices)
	{
		this.devices = devices;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public void setAlt(String alt)
	{
		this.alt = alt;
	}

	public int doStartTag()
			throws JspTagException
	{
		//	get datasource
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

		// number of days to show
		int days = 30;

		StringBuffer devFilter = new StringBuffer();

		// One slot per day, with index 0 the oldest day, which begins at startTime.
		float[] values = new float[days];
		double[] xValues = new double[values.length]; // day positions on the x axis
		double[] yValues = new double[values.length]; // success percentages

		for (int k = 0; k < days; k++)
		{
			values[k] = 0;
		}

		// filter for only devices required
		if(devices != null && devices.size() > 0)
		{
			try
			{
				// build client device filter
				devFilter.append(" (clientDevId in (");
				Iterator it = devices.iterator();
				Device d = null;
				int index = 0;
				while(it.hasNext())
				{
					d = (Device) it.next();
					if (index != 0)
					{
						// IDs are comma joined, so devices 4 and 9 give " (clientDevId in (4,9))
						// ".
						devFilter.append("," + d.getDeviceID());
					}
					else
					{
						devFilter.append(d.getDeviceID() + "");
					}
					index++;
				}
				devFilter.append(")) ");
				
				// time range covering the last days, one 24 hour period per day
				long twentyFourHours = 1000L * 60 * 60 * 24;
				long endTime = System.currentTimeMillis();
				// Time is compared in milliseconds, so the window starts 30 × 86,400,000 ms before
				// now.
				long startTime = endTime - (days * twentyFourHours);
				// Each distinct Time gets its own percentage; for example, 3 Successful or Warning
				// rows out of 4 matching rows give 75.
				String queryString = "SELECT Time, SUM(IF(finalStatus = 'Successful' OR finalStatus = 'Warning', 1, 0))/(COUNT(*))*100 "
					+ "from ent_bu_client_summary where" + devFilter.toString() + " "
					+ "AND finalStatus IN ('Successful', 'Failed', 'Warning','Missed') "
					+ " AND Time < " + endTime + " " + "AND Time >= " + startTime + " "
					+ " GROUP BY Time "
					+ "ORDER BY Time ASC";
				
				List results = jdbcTemplate.query(queryString, new RowMapper()
				{
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException
					{
						return new Object[] {
							new Long(rs.getLong(1)), // time
							new Float(rs.getFloat(2)) // success percentage
						};
					}
				});

				// step through data and add values to chart, days that are missing data are 0
				int i = 0; 
				long time = 0;
				
				// Rows arrive in ascending Time order, so the day index only ever moves forward.
				for(Iterator iter = results.iterator(); iter.hasNext();)
				{
					Object[] row = (Object[]) iter.next();
					
					time = ((Long)row[0]).longValue();
					
					// increment current index until we reach the row's day
					while(time >= (startTime + twentyFourHours))
					{
						// For example, a row at startTime plus 2.5 days advances i to 2, and later
						// rows continue from there.
						i++;
						// startTime is moved forward here, so after the loop it no longer marks
						// the start of the window.
						startTime = startTime + twentyFourHours;
					}
					
					// ignore rows past the last day
					if (i < values.length)
						values[i] = ((Float) row[1]).floatValue();
				}
			}
			catch (DataAccessException oue)
			{
				logger.error(oue.getMessage(), oue);
				throw new JspTagException(oue);				
			}
		}

		StringBuffer sb;

		sb = new StringBuffer();
		sb.append("ARRAY 1 " + values.length + "\n");

		sb.append("# X-values common to all points\n");
		sb.append("             ");
		for (int k = 1; k <= values.length; k++)
		{
			sb.append((k + 1) + " ");
			// X positions run from 2 to 31, matching the domain range set below.
			xValues[k - 1] = (k + 1);
		}
		sb.append("\n");

		sb.append("# Y-values\n");
		sb.append(" ");

		boolean l_boolAllZeroes = true; // check for all zeroes
		for (int k = 0; k < values.length; k++)
		{
			sb.append(values[k] + " ");
			yValues[k] = (values[k]);
			// A single positive value clears the flag; zero and negative values leave it set.
			if (l_boolAllZeroes && yValues[k] > 0.0) l_boolAllZeroes = false; 
		}

		String path = "backupClientChart_" + ChartMetaData.nextChartTime() + ".png";

		int ht = 150;
		int wt = 175;

		String img = "";

		JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(0, path, PathUtils.getOutputPath());

		xyChart.includeLegend(false);
		xyChart.setPlotOrientation(PlotOrientation.VERTICAL);
		xyChart.setDataSource(xValues, yValues);
		xyChart.setChartSize(wt, ht);

		XYLineAndShapeRenderer renderer1 = new org.jfree.chart.renderer.xy.XYLineAndShapeRenderer(true, false);
		renderer1.setSeriesPaint(0, ServerConstants.COLOR_DARK_RED);
		xyChart.setRenderer(0, renderer1);

		xyChart.setChartBackgroundPaint(Color.white);
		xyChart.setPlotBackgroundPaint(Color.white);

		NumberAxis domainAxis = (NumberAxis)xyChart.getDomainAxis();
		// The range 2 to 31 covers exactly the x values, so the first and last days sit on the
		// plot edges.
		domainAxis.setRange(2, values.length + 1);
		domainAxis.setTickLabelsVisible(false);
		domainAxis.setAxisLineVisible(false);
		domainAxis.setTickMarksVisible(false);

		if (l_boolAllZeroes)
		{
			// This image is loaded from the web application's real path and shown only when every
			// day is zero.
			Image imgIcon = (new ImageIcon(PathUtils.getRealPath() + "images/no_data_xy_small.jpg")).getImage();
			((XYPlot)xyChart.getPlot()).setBackgroundImage(imgIcon);
			((XYPlot)xyChart.getPlot()).setBackgroundImageAlignment(0);
		}
		domainAxis.setAxisLinePaint(Color.black);
		xyChart.setInsets(10, 10, 10, 10);

		ChartImage chartImg = xyChart.renderChart();
		// The name returned by the renderer replaces the requested one, and the img src uses it
		// under /output/.
		path = chartImg.getImgName();

		String altStr = "";
		if (alt != null && !alt.equals(""))
		{
			altStr = " alt='" + alt + "'";
		}
		else
		{
			altStr = " alt=''";
		}

		// The height and width match the chart size, so the browser shows the PNG unscaled.
		img = "<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/output/" + path + "\" height=\""
				+ ht + "\" width=\"" + wt + "\" border=\"0\" " + altStr + ">";

		String link1 = "";
		String link2 = "";
		if (link != null)
		{
			link1 = "<a href=\"" + link + "\">";
			link2 = "</a>";
		}

		sb = new StringBuffer();
		sb.append(link1).append(img).append(link2);

		try
		{
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
		}
		catch (IOException e)
		{
			logger.error(e.getMessage(), e);
			throw new JspTagException("JspWriter not there: " + e);
		}

		// SKIP_BODY means any tag body is ignored.
		return SKIP_BODY;
	}

	public int doEndTag()
			throws JspTagException
	{
		// EVAL_PAGE lets the rest of the page continue after the tag.
		return EVAL_PAGE;
	}
}
