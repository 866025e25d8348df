/*
 * Draws the rows that QuickChartTag queries as a time-series line chart with point shapes, titled
 * from the tag's title and labelled as a percentage over the last 24 hours. The parent's
 * doStartTag builds the x values (epoch milliseconds) and y values (divided by 100) and calls
 * renderChart. This override wraps each x value in a Millisecond and styles both axes with a font
 * read from the server setup store. It returns the image name that the parent places in the img
 * tag, and it reads width, height, timePeriod and isPercentage through the parent's protected
 * fields.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.profiler.dao.ServerSetupDao;
import com.melnoto.profiler.domain.ServerSetup;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;

public class QuickChartExtendTag extends QuickChartTag
{

	/**
	 * Asks ChartMetaData for chart type 1, where the parent asks for type 0; the casts of
	 * getDomainAxis to DateAxis below depend on that type.
	 */
	protected String renderChart(double[] xValues, double[] yValues, String path,boolean l_boolAllZeroes)
	{
		//Create a chart metadata object to build the chart
		JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(1,path, PathUtils.getOutputPath());
	    xyChart.includeLegend(false);
	    xyChart.setChartTitle(super.getTitle());
	    xyChart.setRangeAxisLabel("Percentage");
	    xyChart.setDomainAxisLabel("Last 24 Hours");
	    xyChart.setPlotOrientation(PlotOrientation.VERTICAL);

	    //Add the data to the chart
	    Millisecond[] xxValues = new Millisecond[xValues.length];
	    for(int i=0; i<xValues.length ;i++)
	    {
	    	// The cast to long drops any fraction, so 1000.9 becomes the instant 1000 ms after the
	    	// epoch, held as a Millisecond period.
	    	xxValues[i] = new Millisecond(new Date((long) xValues[i]));
	    }
	    // The queried points go in as source index 1; the array cast works because Java arrays are
	    // covariant and Millisecond is a RegularTimePeriod.
	    xyChart.addDataSource(1, (RegularTimePeriod[]) xxValues, yValues, Millisecond.class, "");
	    // Adds a separate one-point source at the current instant with value 0.0, alongside the
	    // queried series.
	    xyChart.setDataSource(new Millisecond[]{new Millisecond(new Date())}, new double[]{0.0}, Millisecond.class, "");
	    xyChart.setChartSize(width, height);


	    //Set the markings
	    XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer(true, true);
	    // Series 0 and 4 share dark blue; with shapes on, each data point is marked as well as
	    // joined.
	    renderer1.setSeriesPaint(0, ServerConstants.COLOR_DARK_BLUE);
	    renderer1.setSeriesPaint(1, ServerConstants.COLOR_DARK_RED);
	    renderer1.setSeriesPaint(2, ServerConstants.COLOR_DARK_GREEN);
	    renderer1.setSeriesPaint(3, ServerConstants.COLOR_YELLOW_GREEN);
	    renderer1.setSeriesPaint(4, ServerConstants.COLOR_DARK_BLUE);
	    xyChart.setRenderer(0, renderer1);

	    //More styling
	    xyChart.setChartBackgroundPaint(Color.white);
	    xyChart.setPlotBackgroundPaint(Color.white);

	    // Whole numbers only, so a range value of 0.75 would format as "1" unless the percent tick
	    // unit below replaces it.
	    NumberFormat l_numberFormat = NumberFormat.getInstance();
	    l_numberFormat.setMaximumFractionDigits(0);
	    l_numberFormat.setMinimumFractionDigits(0);
	    XYPlot plot = (XYPlot)xyChart.getPlot();

	    //Styling the text
	    Font footerFont = null;
	    String chartFontName="Verdana";
	    // Looks up the font name under setup key stChartFont through the Spring bean
	    // serverSetupDao; when no row is found, Verdana stays.
	    ServerSetupDao serverSetupDao = (ServerSetupDao) SpringApplicationContext.getBean("serverSetupDao");
		ServerSetup ssChartFont = serverSetupDao.findById("stChartFont");
		if(ssChartFont!=null)
			chartFontName = ssChartFont.getValue();
		footerFont = new Font(chartFontName, Font.BOLD, 13);
		NumberAxis RangeAxis = (NumberAxis)xyChart.getRangeAxis();
	    RangeAxis.setLabelFont(footerFont);
	    RangeAxis.setNumberFormatOverride(l_numberFormat);
	    RangeAxis.setAxisLineVisible(true);
	    RangeAxis.setAxisLinePaint(Color.black);
	    // Replaces the size-13 label font set just above, so the range label ends up bold size 11.
	    RangeAxis.setLabelFont(new Font(chartFontName,Font.BOLD,11));
	    RangeAxis.setVerticalTickLabels(false);
	    RangeAxis.setTickLabelsVisible(false);

	    // x axis settings
	    TickUnits standardUnits = new TickUnits();
	    // Candidate tick spacings of 10 minutes, 1 hour and 2 hours, from which the axis picks one
	    // to fit the range; all use 12-hour times with AM/PM.
	    standardUnits.add(new DateTickUnit(DateTickUnit.MINUTE,10,new SimpleDateFormat("hh:mma")));
	    standardUnits.add(new DateTickUnit(DateTickUnit.HOUR,1,new SimpleDateFormat("hh:mma")));
	    standardUnits.add(new DateTickUnit(DateTickUnit.HOUR,2,new SimpleDateFormat("hh:mma")));
	    DateAxis axis = (DateAxis)xyChart.getDomainAxis();
	    axis.setLabelFont(footerFont);
	    axis.setTickMarkPosition(DateTickMarkPosition.START);
	    axis.setAxisLineVisible(true);
	    axis.setVerticalTickLabels(false);
	    axis.setTickLabelsVisible(false);
	    axis.setTickMarksVisible(false);
	    long now = System.currentTimeMillis();
	    // The window ends at render time and reaches timePeriod ms back, so 86400000 shows the
	    // last 24 hours.
	    axis.setRange(now-timePeriod, now);
	    axis.setLabelFont(new Font(chartFontName,Font.BOLD,11));
	    axis.setStandardTickUnits(standardUnits);
	    axis.setAxisLineVisible(true);
	    axis.setAxisLinePaint(Color.black);

	    //rangeAxis Settings
	    if(isPercentage==true)
	    {
		    // Fits the data because doStartTag divided each value by 100: a stored 50 plots at 0.5
		    // and sits between the 25% and 75% ticks.
		    RangeAxis.setRange(0D,1D);
		    RangeAxis.setTickUnit(new NumberTickUnit(.25D,NumberFormat.getPercentInstance()));
	    }
	    xyChart.setInsets(2D, 2D, 2D, 2D);
	    xyChart.setChartSize(width, height);

	    /** Render the time series chart */
		ChartImage chartImg = xyChart.renderChart();
		// The returned name, not the path passed in, is what the parent puts in the img src.
		path = chartImg.getImgName();
		return path;

	}

}
