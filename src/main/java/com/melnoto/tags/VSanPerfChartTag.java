/*
 * Draws a small sparkline of average transmit-plus-receive throughput for one device and vSAN over
 * the last 24 hours and writes an img tag for it. doStartTag queries hourly summary rows through a
 * JdbcTemplate from the Spring context and turns each row into a point. It configures a chart
 * obtained from ChartMetaData and renders it to the output directory. The markup uses the image
 * name returned by the render call. deviceId and vsanId must be set before the tag starts.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Spark Line for vSAN Performance Chart
 */

public class VSanPerfChartTag extends TagSupport{
	
	private int deviceId;
	private String vsanId;


	public void setDeviceId(int id) {
		deviceId = id;
	}		
	/**
	 * Throws NumberFormatException if the attribute text is not an integer.
	 */
	public void setDeviceId(String id) {
		deviceId = Integer.parseInt(id);
	}		
	public void setVsanId(String vsanId) {
		this.vsanId = vsanId;
	}	
	
	public int doStartTag() throws JspTagException {
		// Anchor for the 24-hour window; 86400 * 1000 is 86,400,000 ms, which fits in an int.
		long currentTime = System.currentTimeMillis();

		//build the query..
		String query = "select AVG(" + "connUnitPortStatCountTxElementsPerSec" + " + " + 
			"connUnitPortStatCountRxElementsPerSec" + ")/1024 from fc_sum_custat WHERE " + 
			"deviceID" + " = " + deviceId + " AND " +
			"vsanID" + " = ? AND " +
			"time" + " > " + (currentTime - (86400 * 1000)) + 
			" AND " + "summaryUnit" + " = 'Hourly'" + 
			" GROUP BY " + "deviceID" + "," + "vsanID" + "," + "time" + 
			" ORDER BY " + "time" + " ASC";

		
		// deviceId is concatenated into the SQL as an int, while vsanId is bound through the ?
		// placeholder.
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();

		// Yields one Float per grouped row in ascending time order, each the summed rate averaged
		// and divided by 1024.
		List values = (List)jdbcTemplate.query(query, new Object[]{vsanId}, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {					
					return new Float(rs.getFloat(1));
			}
		});
		
		int xMin = 0;
		// Last index; zero rows give -1.
		int xMax = values.size() - 1;
		/**
		 * The values of the x-axis
		 */
		double[] xValues = new double[values.size()];

		/**
		 * The values of the y-axis
		 */
		double[] yValues = new double[values.size()];

		// Starting at 0 keeps the range axis anchored at zero even when all values are negative.
		double ymax = 0.0;

		StringBuffer sb = new StringBuffer();

		sb.append("ARRAY 1 " + values.size() + "\n");

		sb.append("# X-values common to all points\n");

		sb.append("             ");

		// X values are row indices 0 to n-1, so points are evenly spaced whatever gaps exist in
		// the timestamps.
		for(int k=0; k<values.size(); k++){
			sb.append(k + " ");
			xValues[k] = k;
		}

		sb.append("\n");
		sb.append("# Y-values\n");
		sb.append(" ");

		for(int k=0; k<values.size(); k++){
			sb.append(values.get(k) + " ");
			yValues[k] = ((Float)values.get(k)).doubleValue();

			if(yValues[k] > ymax)
				ymax = yValues[k];
		}

		// The name includes vsanId and ChartMetaData.nextChartTime() so successive charts get
		// distinct files.
		String path = "fibreChannelPerformanceChart_" + vsanId + "_" + ChartMetaData.nextChartTime() + ".png";
	
		int ht = 100; //pixel height of the graph
		int wt = 150; //pixel width of the graph

		JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(0,
				path, PathUtils.getOutputPath());

		//set the graph parameters
		xyChart.includeLegend(false);
		xyChart.setPlotOrientation(PlotOrientation.VERTICAL);
		xyChart.setDataSource(xValues, yValues);
		xyChart.setChartSize(wt, ht); //width and height

		// Lines on, point shapes off, giving a bare sparkline.
		XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer(true, false);
		renderer1.setSeriesPaint(0, ServerConstants.COLOR_DARK_RED);

		xyChart.setRenderer(0, renderer1);
		xyChart.setChartBackgroundPaint(java.awt.Color.white);
		xyChart.setPlotBackgroundPaint(java.awt.Color.white);

		//set axis parameters
		NumberAxis domainAxis = (NumberAxis)xyChart.getDomainAxis();
		NumberAxis RangeAxis = (NumberAxis)xyChart.getRangeAxis();

		// With fewer than two rows xMin is lowered below xMax, so the range is never empty.
		if(xMin >= xMax)
			xMin = xMax - 1;
		
		// One row gives xMax 0 and xMin -1; zero rows give xMin -2 and xMax -1.
		domainAxis.setRange(xMin, xMax);

		// The +1 keeps the range non-empty when every value is 0, giving 0 to 1.
		RangeAxis.setRange(0, ymax + 1);

		//hide the domain axis decorations
		domainAxis.setTickLabelsVisible(false);
		domainAxis.setAxisLineVisible(false);
		domainAxis.setTickMarksVisible(false);
		domainAxis.setAxisLinePaint(java.awt.Color.black);

		xyChart.setInsets(5.D, 5.D, 5.D, 5.D);				
		ChartImage chartImg = xyChart.renderChart(); //render the chart for display
		// The name returned by renderChart is used so the img src matches the file actually
		// written.
		path = chartImg.getImgName();

		String img = "";

		//add the image found at the output directory...
		img = "<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/output/" + path +
			 "\" height=\"" + ht + "\" width=\"" + wt + "\" border=\"0\" alt=\"\">";			

		// Write failures are rethrown as JspTagException.
		try{     			   
			JspWriter out = pageContext.getOut();
			out.write(img);
		}catch(IOException e){
			throw new JspTagException("JspWriter not there: " + e);
		}

		return SKIP_BODY;
	}

	public int doEndTag() throws JspTagException{
		return EVAL_PAGE;
	}	
}
