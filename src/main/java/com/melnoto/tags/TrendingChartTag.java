/*
 * Renders a small line chart of a trend series as an HTML block. doStartTag keeps only the
 * positive values from chartObj and scales them by one hundredth. It has a JFree chart wrapper
 * draw them to a PNG under the output path, then writes a table to the page holding the image,
 * optionally wrapped in a link. In percentage mode the table also carries a caption with the first
 * and last plotted values.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.TrendingChartable;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.PathUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Image;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;
import javax.swing.ImageIcon;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class TrendingChartTag extends TagSupport {

	private TrendingChartable chartObj;
	private String link;
	private boolean isPercentage;
	private String alt;
	private NumberFormat nf;

	// Defaults
	private int width = 160;
	private int height = 100;

	public void setChartObj(TrendingChartable chartObj) {
		this.chartObj = chartObj;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public void setIsPercentage(boolean isPercentage) {		
		this.isPercentage = isPercentage;		
	}

	public int doStartTag() throws JspTagException {		
		double values[] = chartObj.getValues();
		int xMin = 1;
		// The domain axis runs from 1 to values.length, matching the x positions assigned below,
		// so a series of 30 values spans x 1..30 even when its ends were dropped.
		int xMax = values.length;
		int numOfNonZeroes = 0;
		for(int x = 0; x < xMax; x++) {
			if(values[x] > 0) {
				numOfNonZeroes++;
			}
		}
		
		List yValuesList = new ArrayList();
		List xValuesList = new ArrayList();
		
		double largestYValue = 0;
		int newValuesCounter = 0;

		// Only values above zero are plotted. Each one keeps its original index plus one as its x, so gaps
		// stay where zero or negative values were.
		for(int x = 0; x < xMax; x++) {
			if(values[x] > 0) {
				if(values[x] > largestYValue) {
					largestYValue = values[x];
				}
				yValuesList.add(new Double(values[x]));
				xValuesList.add(new Double(x + 1));
				newValuesCounter++;
			}
		}

		StringBuffer sb = new StringBuffer();
		FileOutputStream outStream = null;				
		
		String path = "trendingChart_"+ChartMetaData.nextChartTime()+".png";
		String img = "";				
				
		double[] xValues = new double[xValuesList.size()];
		double[] yValues = new double[yValuesList.size()];
		String[] xTickLabels = new String[yValuesList.size()];
				
		// Only positive values reach the lists, so this stays true exactly when nothing is
		// plotted.
		boolean allZeroes = true;
				
		for(int i=0;i < xValuesList.size(); i++){									
			
			xValues[i] = ((Double)xValuesList.get(i)).doubleValue();
			// Divides by 100 so a value of 45 plots at 0.45, which the percent tick formatter on
			// the range axis labels as 45%.
			yValues[i] = ((Double)yValuesList.get(i)).doubleValue() / 100.0;
			if (allZeroes && yValues[i] > 0){
				allZeroes = false;
			}
		}		
		JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(0, path,
					PathUtils.getOutputPath());

		xyChart.includeLegend(false);
		xyChart.setPlotOrientation(PlotOrientation.VERTICAL);
		xyChart.setDataSource(xValues,yValues);
		xyChart.setChartSize(width, height);
				
		XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer(true,false);
		renderer1.setSeriesPaint(0,ServerConstants.COLOR_DARK_RED);
		renderer1.setSeriesStroke(0,new BasicStroke(1.0f));
		xyChart.setRenderer(0,renderer1);
		xyChart.setChartBackgroundPaint(Color.white);
		xyChart.setPlotBackgroundPaint(Color.white);
						
		NumberAxis domainAxis = (NumberAxis)xyChart.getDomainAxis();
		NumberAxis rangeAxis = (NumberAxis) xyChart.getRangeAxis();
		domainAxis.setRange(xMin,xMax);
		// In percentage mode the range axis starts at zero with ticks every 25%, and its top is
		// stretched past 100% when needed.
		if(isPercentage) {
			double yMin = 0;
			
			double yMax = 0;
			if(largestYValue>100){
				int largVal = (int) Math.ceil(largestYValue);
				// Rounds up to the next multiple of 10 that is strictly above the value. For
				// example, 123.4 becomes 124, then 124 + 6 = 130, giving a top of 1.30. An exact
				// 130 goes to 140.
				largVal += 10-(largVal%10);
				yMax = largVal/100.0;				
			} else {
				yMax=1;
			}			
			rangeAxis.setRange(yMin,yMax);	
			rangeAxis.setTickUnit(new NumberTickUnit(.25,NumberFormat.getPercentInstance()));
		} 
		
		// Runs after the percentage branch, so with no plotted points the range 0..1 always wins
		// and the no-data picture fills the plot background.
		if (allZeroes){
			rangeAxis.setRange(0,1);
			//Show No Data Image
			Image imgIcon = new ImageIcon(PathUtils.getRealPath()+ "images/no_data_xy_small.jpg").getImage();			
			((XYPlot)xyChart.getPlot()).setBackgroundImage(imgIcon); 
			((XYPlot)xyChart.getPlot()).setBackgroundImageAlignment(0);
		}
		
		domainAxis.setTickLabelsVisible(false);
		domainAxis.setAxisLineVisible(false);
		domainAxis.setTickMarksVisible(false);						
		domainAxis.setAxisLinePaint(Color.black);
		
				
		((XYPlot)xyChart.getPlot()).setDomainGridlinesVisible(false);
		((XYPlot)xyChart.getPlot()).setRangeGridlinePaint(Color.black);
		xyChart.setInsets(10.0d,2.0d,10.0d,0.0d);
		ChartImage chartImg = xyChart.renderChart();		
		path = chartImg.getImgName();
						
		String altStr = "";
		// A non-empty alt goes in single quotes with its single quotes turned into &#39;;
		// otherwise an empty alt attribute is written.
		if(alt != null && !alt.equals("")) {
			altStr = " alt='"+alt.replaceAll("'", "&#39;")+"'";
		} else {
			altStr = " alt=\"\" ";
		}
		img = "<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/output/" + path + "\" height=\"" + height + "\" width=\"" + width + "\" border=\"0\" "+altStr+">";
		
		String link1 = "";
		String link2 = "";
		// A null link leaves the image unwrapped.
		if(link != null) {
			link1 = "<a href=\""+link+"\">";
			link2 = "</a>";
		}
		
		sb = new StringBuffer();
		sb.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"3\" width=\"100%\" summary=\"\">\n");
		sb.append("<tr>\n");
		sb.append("<th scope=\"col\" class=\"tabledataemph\" align=\"center\">30 Day Trend</th>\n");
		sb.append("</tr>\n");
		sb.append("<tr>\n");
		sb.append("<td class=\"tabledata\"  align=\"center\">\n");

		sb.append("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" summary=\"\">\n");
		sb.append("<tr>\n");
		sb.append("<th scope=\"col\" class=\"tabledata\"  align=\"center\">"+(link1+img+link2)+"</th>\n");
		sb.append("</tr>\n");
		sb.append("</table>\n");

		sb.append("</td>\n");
		sb.append("</tr>\n");
		sb.append("<tr>\n");
		
		if(isPercentage) {
			nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(1);
			double start = 0;
			double end = 0;
			if(yValuesList.size() > 0) {
				// These are the raw values, not the divided ones, so 12.34 is shown as 12.3%. With
				// no plotted values the caption reads 0% to 0%.
				start = ((java.lang.Double)yValuesList.get(0)).doubleValue();
				end = ((java.lang.Double)yValuesList.get(yValuesList.size()-1)).doubleValue();
			}
			sb.append("<td class=\"tabledata\"  align=\"center\">"+nf.format(start)+"% to "+nf.format(end)+"%</td>\n");
		}

		sb.append("</tr>\n");
		sb.append("</table>\n");

		try {
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
		} catch (IOException e) {
			throw new JspTagException("JspWriter not there: " + e);
		}
		// The tag's body is never evaluated; all output is written above.
		return SKIP_BODY;
	}
	
	public int doEndTag() throws JspTagException {
		return EVAL_PAGE;
	}

}
