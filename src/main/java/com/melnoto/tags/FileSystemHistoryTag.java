/*
 * Charts a 30-day size history from historyDetails as a 400 by 200 PNG and writes an img tag that
 * points at it. Each row gives a timestamp and a size, and targetType decides whether the size is
 * a Double in MB or a BigInteger in bytes. Sizes are converted to bytes, and the largest one picks
 * a binary unit from KB to PB. Every value is divided by that unit and added as a daily point. An
 * empty list gets a fixed 0..10 axis and a no-data background image instead of point markers.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartMetaData;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.PathUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;
import javax.swing.ImageIcon;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeTableXYDataset;

public class FileSystemHistoryTag extends TagSupport
{
	
	/**
	 * Each element is an Object[] whose [0] is a BigInteger epoch-millisecond time and whose [1]
	 * is the size.
	 */
	private List historyDetails;
	/**
	 * Must be non-null when historyDetails has rows, because the comparison in doStartTag unboxes
	 * it.
	 */
	private Integer targetType;
	
	public List getHistoryDetails() {
		return historyDetails;
	}

	public void setHistoryDetails(List historyDetails) {
		this.historyDetails = historyDetails;
	}

	public int doStartTag() throws JspTagException
	{
		// Stays true only when historyDetails is empty, because every loop pass clears it.
		boolean l_boolAllZeroes = true;

		try {
		String imageName = "fileAnalysisTargetHistoryChart_" + ChartMetaData.nextChartTime() + ".png";
		StringBuffer sb = new StringBuffer();
		// The same 400 by 200 size is used for the saved PNG and for the img attributes.
		int wt,ht;		//Width  and height of the image
		wt=400;
		ht=200;
		long currentTime = System.currentTimeMillis();

		String img = "";
		
		TimeTableXYDataset dataset = new TimeTableXYDataset();
		
		Iterator iter = historyDetails.iterator();
		
		
		
		int Row = historyDetails.size();
		double[] sizeOfTarget = new double[Row];	
		long[] timeStamp = new long[Row];
		// Largest size in bytes; with no rows it stays at Double.MIN_VALUE, so no unit is chosen
		// and the divisor stays 1.
		double ymax = Double.MIN_VALUE;
		double ymin = Double.MAX_VALUE;
		int i=0;
		while(iter.hasNext()){
			
			Object resources[] = (Object[])iter.next();
			BigInteger time = (BigInteger)resources[0];
			// target types 0 and 100 report their size in MB
			if(targetType == 0 || targetType == 100) {
				sizeOfTarget[i] = ((Double)resources[1]).doubleValue();
				// 1048576 is 1024 times 1024, so 2.5 MB becomes 2621440 bytes.
				sizeOfTarget[i] = sizeOfTarget[i]*1048576;
			}
			else
				sizeOfTarget[i] = ((BigInteger)resources[1]).doubleValue();
			
			timeStamp[i] = time.longValue();
			if(sizeOfTarget[i] > ymax)
				ymax = sizeOfTarget[i];
			l_boolAllZeroes = false;
			i++;
		}
		
		long divisor = 1;
		String sizeUnits = "";
		
		// The checks run from largest to smallest, so the first threshold met wins: 3000000000
		// bytes is at least 1073741824, giving GB and a plotted value of about 2.79.
		if (ymax >= 1125899906842624d)		//1024TB/1PB
		{
			sizeUnits = "PB";
			divisor = 1125899906842624l;
		}
		else if (ymax >= 1099511627776d)	//TB
		{
			sizeUnits = "TB";
			divisor = 1099511627776l;
		}
		else if (ymax >= 1073741824d)		//GB
		{
			sizeUnits = "GB";
			divisor = 1073741824l;
		}
		else if (ymax >= 1048576)			//MB
		{
			sizeUnits = "MB";
			divisor = 1048576l;
		}
		else if (ymax >= 1024)				//KB
		{
			sizeUnits = "KB";
			divisor = 1024l;
		}
		
		// Below 1024 bytes no unit is chosen, the values stay in bytes and the axis label reads
		// "Size ".
		if (divisor > 1)
		{
			ymax /= divisor;
			ymin /= divisor;
		}
		
		for (int i1 = 0; i1 < sizeOfTarget.length; i1++)
		{
			sizeOfTarget[i1] = sizeOfTarget[i1]/divisor;
			// Each point is keyed by the calendar Day of its timestamp in the single series "Last
			// 30 days".
			dataset.add(new Day(new Date(timeStamp[i1])), sizeOfTarget[i1], "Last 30 days");
		}
		
		DateAxis domainAxis = new DateAxis("");
		domainAxis.setTickMarkPosition(DateTickMarkPosition.START);
		// 2592000000 ms is 30 times 86400000, a 30-day window ending now.
		domainAxis.setRange(currentTime - 2592000000l, currentTime);
		domainAxis.setAxisLinePaint (Color.black);
		
		NumberAxis rangeAxis = new NumberAxis("");
		
		// Leaves 10% headroom above the highest point.
		rangeAxis.setUpperMargin(0.10);
		rangeAxis.setLabel("Size " + sizeUnits);
		rangeAxis.setLabelFont(new Font("Verdana", Font.BOLD, 11));
		rangeAxis.setAxisLinePaint (Color.black);
		
			
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		renderer.setBaseItemLabelsVisible(false);
		renderer.setSeriesPaint(0,ServerConstants.COLOR_DARK_BLUE);
		// A two-decimal format that is applied only in the empty case below.
		NumberFormat l_numberFormat = NumberFormat.getInstance();
		l_numberFormat.setMaximumFractionDigits(2);
		l_numberFormat.setMinimumFractionDigits(2);
		
		XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, renderer);
		
		if (l_boolAllZeroes)
		{
			// With no data, a fixed 0..10 range and the image from images/ under the application's
			// real path fill the plot.
			rangeAxis.setRange (0, 10);
			
			rangeAxis.setNumberFormatOverride(l_numberFormat);
			
			Image image = new ImageIcon(PathUtils.getRealPath() + "images/no_data_xy_big.jpg").getImage();
			plot.setBackgroundImage(image);
			plot.setBackgroundImageAlignment(0);
			
		}
		else
		{
			Shape[] shapes = new Shape[1];
			// A 4-pixel circle centred on each point; as the only shape in the supplier, series 0
			// uses it.
			shapes[0] = new Ellipse2D.Double(-2d, -2d, 4d, 4d);
			DrawingSupplier supplier = new DefaultDrawingSupplier(
					DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE,
					DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
					DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
					DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
					shapes);
			plot.setDrawingSupplier(supplier);
			
			plot.setRangeTickBandPaint(ServerConstants.COLOR_LIGHT_GREY);
		}
		
		JFreeChart chart = new JFreeChart("", plot);
				
		// The file goes into the output directory under imageName, the same name the img URL uses
		// after /output/.
		ChartUtilities.saveChartAsPNG(new File(PathUtils.getOutputPath()+"/"+imageName), chart, wt, ht);

		img = "<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/output/" + imageName + "\" height=\"" + ht + "\" width=\"" + wt +
		"\" border=\"0\" alt = \" 30 days history chart\">";
				
		sb = new StringBuffer();
		sb.append(img);
		
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
		}
		catch (IOException e)
		{
			// This one handler receives IOExceptions from both saveChartAsPNG and the writer, so a
			// failed save reports the same message.
			throw new JspTagException ("JspWriter not there: " + e);
		}
		return SKIP_BODY;
	}
	
	public int doEndTag() throws JspTagException
	{
		return EVAL_PAGE;
	}
	public Integer getTargetType() {
		return targetType;
	}

	public void setTargetType(Integer targetType) {
		this.targetType = targetType;
	}

}
