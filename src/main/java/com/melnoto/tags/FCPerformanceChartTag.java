/*
 * Draws a 150 by 100 line chart of one unit's traffic over the last 24 hours and writes an img tag
 * that points at it. The container calls the setters first, because doStartTag reads deviceId,
 * cuId, sumObjects and conversionFactor. doStartTag queries hourly summary rows, adding the
 * transmit and receive rates for each time and dividing the sum by conversionFactor. It turns each
 * row into a time and a value, passes the two arrays to a JfreeChartInterface, renders the PNG
 * into the output directory and writes the markup.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;

import java.awt.Color;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class FCPerformanceChartTag extends TagSupport
{
	/**
	 * Used only to log the built SQL text at debug level.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");
	/**
	 * Concatenated straight into the SQL text, while cuId is bound as the query's single
	 * parameter.
	 */
	private int deviceId;
	private String cuId;
	/**
	 * Becomes the SQL divisor of the summed rate; the default of 1 leaves it unchanged, and a
	 * factor of 1000 turns a sum of 8000 into 8.
	 */
	private int conversionFactor = 1;
	/**
	 * True selects the Objects-per-second columns; false selects the Elements-per-second columns.
	 */
	private boolean sumObjects = true;	
	
	public void setDeviceId(int deviceId)
	{
		this.deviceId = deviceId;
	}
	
	/**
	 * String form of the attribute; a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void setDeviceId(String deviceId)
	{
		this.deviceId = Integer.parseInt(deviceId);
	}
	
	public boolean isSumObjects()
	{
		return sumObjects;
	}

	public void setSumObjects(boolean sumObjects)
	{
		this.sumObjects = sumObjects;
	}

	public void setCuId(String cuId)
	{
		this.cuId = cuId;
	}

	public void setConversionFactor(int conversionFactor)
	{
		this.conversionFactor = conversionFactor;
	}

	public int doStartTag() throws JspTagException
	{
		// One timestamp bounds both the SQL window and the domain axis, so the query and the plot
		// cover the same 24 hours.
		long currentTime = System.currentTimeMillis ();
		
		String tx = "connUnitPortStatCountTxObjectsPerSec";
		String rx = "connUnitPortStatCountRxObjectsPerSec";
		
		if (!sumObjects)
		{
			tx = "connUnitPortStatCountTxElementsPerSec";
			rx = "connUnitPortStatCountRxElementsPerSec";
		}
		
		// the last 24 hours of hourly summaries
		String query = "select sum(" + tx +" + " + rx + ")/"+ conversionFactor+ "," + "Time" + 
						" from " + "fc_sum_custat" +
					" WHERE " + "deviceID" + " = " + deviceId + " AND " + "connUnitPortStatUnitId" + " = ?" +
					" AND " + "summaryUnit" + " = 'Hourly' AND " + "time" + " > " +
					(currentTime - 86400000L) + " GROUP BY " + "time" + " ORDER BY " +  "time" + " ASC";
		
		// Skips building the log message when debug is off.
		if(LOG.isDebugEnabled())
		{
			LOG.debug("query in FCPerformanceChartTag: " + query);
		}
		
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// Rows come back in ascending time order from the ORDER BY, so the arrays below are
		// already sorted for the time axis.
		List values = jdbcTemplate.query(query, new Object[] { cuId },
			new RowMapper(){
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException  {
					Map columnMap = new HashMap();
					// Column 1 is the summed and scaled rate; column 2 is the period time in
					// milliseconds, the same unit as currentTime.
					columnMap.put("values",  new Float(rs.getFloat(1)));				
					columnMap.put("time", new Long(rs.getLong(2)));

					return columnMap;
				}
		});

		int xMin = 1;		
		values.size();
		StringBuffer sb = new StringBuffer();
		// Both arrays are sized to the row count and filled by index in row order, so xValues[i]
		// and yValues[i] describe the same hour.
		Millisecond[] xValues = new Millisecond[values.size()];
		double[] yValues = new double[values.size()];
		// A sentinel: only a value above Double.MIN_VALUE replaces it, so all-zero rows leave it
		// unchanged and also fall into the 0..1 range below.
		double ymax = Double.MIN_VALUE;
		double ymin = Double.MAX_VALUE;
		
		sb.append(("ARRAY 1 " + values.size() + "\n"));
		sb.append("# X-values common to all points\n"); 
		sb.append("             ");	
		
		boolean l_boolAllZeroes = true;
				
		Iterator iter = values.iterator();	
		for( int count = 0; iter.hasNext(); count++ )
		{
			Map columnMap = (Map)iter.next();			
			// Each epoch time becomes a JFreeChart Millisecond period for the date axis.
			xValues[count] =  new Millisecond(new Date(((Long)columnMap.get("time")).longValue()));
			yValues[count] = ((Float)columnMap.get("values")).doubleValue();
							
			if (yValues[count] > ymax)
				ymax = yValues[count];
			if (yValues[count] < ymin)
				ymin = yValues[count];
								
			if (l_boolAllZeroes)
				l_boolAllZeroes = false;
		}

		sb.append("\n");
		sb.append("# Y-values\n");
		sb.append(" ");

		// ChartMetaData.nextChartTime() makes each request's file name distinct; renderChart later
		// supplies the final name.
		String path = "fibreChannelPerformanceChart_" + ChartMetaData.nextChartTime() + ".png";		
		int ht=100,wt=150;
		// The chart is written under PathUtils.getOutputPath(), which the img URL later reaches
		// through the context's /output/ path.
		JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(1,
			path, PathUtils.getOutputPath());
		
		xyChart.includeLegend(false);
		xyChart.setPlotOrientation(PlotOrientation.VERTICAL);
		xyChart.setDataSource(xValues, yValues, Millisecond.class, "");
		// The same 150 by 100 size is repeated in the img attributes, so the browser shows the
		// image at its own size.
		xyChart.setChartSize(wt,ht);
		
		// no data: fall back to a 0..1 range
		if (ymax == Double.MIN_VALUE)
		{
			ymax = 1;
			ymin = 0;	
		}	
		
		// Draws connecting lines but no point shapes for series 0.
		XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer(true, false);								           
		renderer1.setSeriesPaint(0, ServerConstants.COLOR_DARK_RED);			
		xyChart.setRenderer(0, renderer1);
		
		xyChart.setChartBackgroundPaint(Color.white);   
		xyChart.setPlotBackgroundPaint(Color.white);  
		
		DateAxis domainAxis = (DateAxis)xyChart.getDomainAxis();
		NumberAxis RangeAxis = (NumberAxis)xyChart.getRangeAxis();
				
		// Fixed to the query window, so hours with no rows show as an empty stretch instead of the
		// axis shrinking to the data.
		domainAxis.setRange (currentTime - 86400000L, currentTime);
		// a single row or constant traffic gives ymin == ymax: the range then starts at 0
		RangeAxis.setRange (ymin < ymax ? ymin : 0, ymax);
		// The time axis keeps no labels, line or tick marks, leaving only the plotted line in the
		// small image.
		domainAxis.setTickLabelsVisible(false);	
		domainAxis.setAxisLineVisible(false);	
		domainAxis.setTickMarksVisible(false);	
		domainAxis.setAxisLinePaint (Color.black);			
	
				
		xyChart.setInsets(5.0, 5.0, 5.0, 5.0);			
		
		// Rendering produces the file; its returned name replaces path so the URL matches what was
		// written.
		ChartImage chartImg = xyChart.renderChart();								
		path = chartImg.getImgName();
		String img = "";			
		
		img = "<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/output/" + path + "\" height=\"" + ht + "\" width=\"" + wt +
			"\" border=\"0\" alt=\"\">";
				
		
		try
		{
			JspWriter out = pageContext.getOut();
			out.write (img);
		}
		catch (IOException e)
		{
			// An IOException from the page writer is rethrown as the JspTagException the tag
			// contract allows.
			throw new JspTagException ("JspWriter not there: " + e);
		}

		// The tag never evaluates a body; all output is the img element.
		return SKIP_BODY;
	}
	
	public int doEndTag() throws JspTagException
	{
		return EVAL_PAGE;
	}
}
