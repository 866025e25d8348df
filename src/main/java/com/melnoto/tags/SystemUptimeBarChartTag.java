/*
 * Renders a JSP tag that charts up time against down time for a set of devices as a stacked 3D bar
 * chart, saved as a PNG and emitted as an img element. The time range index chooses the number of
 * slots, the summary unit and the label format, and the code builds ascending slot timestamps
 * ending at the current hour, day or month. A single grouped query sums ent_sum_uptime rows for
 * the listed device ids, and the results are matched to slots by exact timestamp. The values
 * become category data for a percentage-rendering stacked bar chart with custom axes and legend,
 * and the rendered file name is written into the page.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.chart.jfree.datasetobj.CategoryDataObj;
import com.melnoto.domain.Device;
import com.melnoto.profiler.domain.EntSumUptime;
import com.melnoto.profiler.domain.EntSumUptimeId;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;
import javax.sql.DataSource;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.block.LabelBlock;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class SystemUptimeBarChartTag extends TagSupport {

	/**
	 * Elements are cast to Device, and their ids form the IN filter of the query.
	 */
	private List devices;
	/**
	 * 0 means 24 hourly slots, 1 means 7 daily, 2 means 30 daily and 3 means 12 monthly; only
	 * these four values fill the times and labels arrays.
	 */
	private int timeRangeIndex;

	public void setDevices(List devices) {
		this.devices = devices;
	}

	public void setTimeRangeIndex(int timeRangeIndex) {
		this.timeRangeIndex = timeRangeIndex;
	}
	
	public void setTitle(String title){
	}
	
	public int doStartTag() throws JspTagException {

		// Defaults match the hourly range, and later blocks override them for other indexes.
		int count = 24;
		String summaryUnit = ServerConstants.SummaryUnits.Hourly.name();
		Calendar cal = Calendar.getInstance();
        long[] times = null;
        String[] labels = null;
        // Truncates to the start of the current hour and fills the arrays from the last index
        // backwards, so times[23] is this hour and times[0] is 23 hours earlier, labelled like "03
        // PM".
        if (timeRangeIndex == 0) {
            // Calculate times for labels
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long time = cal.getTime().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("hh a");
            times = new long[count];
            labels = new String[count];
            for (int i = count - 1; i >= 0; i--) {
                times[i] = time;
                labels[i] = formatter.format(new Date(time));

                cal.add(Calendar.HOUR_OF_DAY, -1);
                time = cal.getTime().getTime();
            }
        }

        // Truncates to midnight, so times[6] is today and times[0] is six days earlier, labelled
        // like "Mar 4".
        if (timeRangeIndex == 1) {
            count = 7;
            summaryUnit = ServerConstants.SummaryUnits.Daily.name();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long time = cal.getTime().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d");
            times = new long[count];
            labels = new String[count];

            for (int i = count - 1; i >= 0; i--) {
                times[i] = time;
                labels[i] = formatter.format(new Date(time));

                cal.add(Calendar.DAY_OF_MONTH, -1);
                time = cal.getTime().getTime();
            }
        }

        // Same construction as the weekly range, with 30 midnight slots ending today.
        if (timeRangeIndex == 2) {
            count = 30;
            summaryUnit = ServerConstants.SummaryUnits.Daily.name();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long time = cal.getTime().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d");
            times = new long[count];
            labels = new String[count];

            for (int i = count - 1; i >= 0; i--) {
                times[i] = time;
                labels[i] = formatter.format(new Date(time));

                cal.add(Calendar.DAY_OF_MONTH, -1);
                time = cal.getTime().getTime();
            }
        }

        // Starts from the first day of the current month and steps back one month per slot,
        // labelled like "Jan 24".
        if (timeRangeIndex == 3) {
            count = 12;
            summaryUnit = ServerConstants.SummaryUnits.Monthly.name();
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long time = cal.getTime().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("MMM yy");
            times = new long[count];
            labels = new String[count];

            for (int i = count - 1; i >= 0; i--) {
                times[i] = time;
                labels[i] = formatter.format(new Date(time));

                cal.add(Calendar.MONTH, -1);
                time = cal.getTime().getTime();
            }
        }

        // Get Data for Devices
        float values[][] = new float[2][count];
        // The data source comes from the Spring context on every call.
        JdbcTemplate jdbcTemplate =
                new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
        // With no devices the query is skipped, every value stays 0 and the chart is still drawn.
        if (devices != null && devices.size() > 0) {
            StringBuffer devFilter = new StringBuffer();
            // For devices 3, 7 and 9 this builds " (DeviceId in (3,7,9)) ".
            devFilter.append(" (DeviceId in (");
            Iterator it = devices.iterator();
            int index = 0;
            while (it.hasNext()) {
                Device d = (Device) it.next();

                if (index != 0) {
                    devFilter.append("," + d.getDeviceID());
                } else {
                    devFilter.append("" + d.getDeviceID());
                }
                index++;
            }
            devFilter.append(")) ");

            List results;
            try {
                // The range is inclusive from times[0] to times[count-1], and grouping by Time
                // gives one summed row per slot across all listed devices.
                String queryString =
                        "SELECT Time, SUM(upTime), SUM(DownTime) from ent_sum_uptime where"
                                + devFilter.toString() + " AND SummaryUnit = '" + summaryUnit
                                + "' AND Time <= " + times[count - 1] + " AND Time >= " + times[0]
                                + " GROUP BY Time ORDER BY Time ASC";

                // Maps column 1 to the time id and columns 2 and 3 to the summed up and down
                // times.
                results = jdbcTemplate.query(queryString, new RowMapper() {
                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        EntSumUptimeId esuId = new EntSumUptimeId();
                        esuId.setTime(rs.getLong(1));

                        EntSumUptime esu = new EntSumUptime();
                        esu.setId(esuId);
                        esu.setUpTime(new Long(rs.getLong(2)));
                        esu.setDownTime(new Long(rs.getLong(3)));

                        return esu;
                    }
                });
                // Match the results to each time slot
                long timeValue = 0;
                long currentTime = 0;
                // Each slot scans every result row; only an exact timestamp match fills it, so
                // slots without data keep 0 for both series.
                for (int i = 0; i < count; i++) {
                    currentTime = times[i];

                    Iterator iter = results.iterator();
                    while (iter.hasNext()) {
                        EntSumUptime esu = (EntSumUptime) iter.next();

                        timeValue = esu.getId().getTime();
                        if (timeValue == currentTime) {

                            values[0][i] = esu.getUpTime().floatValue();
                            values[1][i] = esu.getDownTime().floatValue();
                        }
                    }
                }
            } catch (DataAccessException e) {
                throw new JspTagException(e);
            }
        }
        // Each label gets two entries, "Up Time" and "Down Time", which become the two stacked
        // series in label order.
        List CategoryDataSource = new ArrayList();
        for (int l = 0; l < labels.length; l++) {
            CategoryDataSource.add(new CategoryDataObj(values[0][l], "Up Time", labels[l]));
            CategoryDataSource.add(new CategoryDataObj(values[1][l], "Down Time", labels[l]));

        }
        
        
        // Bar Chart
        String path =  "systemUptimeChart_"+ChartMetaData.nextChartTime()+".png";

        // These dimensions size the rendered PNG and are repeated in the img attributes.
        int ht = 225;
        int wt = 600;
        List colors = new ArrayList(); //available colors for bar chart
        colors.add(ServerConstants.COLORS[3]);
        colors.add(ServerConstants.COLORS[0]);
        
        // chart type 5: stacked bar chart
        JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(5,path, PathUtils.getOutputPath());
        // The default legend is off because a custom LegendTitle is added below.
        xyChart.includeLegend(false);
        xyChart.setPlotOrientation(PlotOrientation.VERTICAL);
        xyChart.setDataSource(CategoryDataSource);
        xyChart.setChartSize(wt,ht);
        // Rendering as percentages makes each bar show up and down time as shares of their sum;
        // series 0 (up) is green and series 1 (down) is red.
        StackedBarRenderer3D renderer = (StackedBarRenderer3D) xyChart.getRenderer(0);
        renderer.setRenderAsPercentages(true);
        renderer.setSeriesPaint(0, Color.green);
        renderer.setSeriesPaint(1, Color.red);
        renderer.setDrawBarOutline(true);
        renderer.setMaximumBarWidth(.05);
        
        
        xyChart.setChartBackgroundPaint(Color.white);
        xyChart.setPlotBackgroundPaint(Color.white);
        
        CategoryAxis catAxis = (CategoryAxis)xyChart.getDomainAxis();
        // Rotates category labels vertically so 24 or 30 labels fit across the 600-pixel width.
        catAxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_90);
        
        NumberAxis RangeAxis = (NumberAxis)xyChart.getRangeAxis();
        
        // Percent formatting pairs with the percentage renderer, so the axis reads 0% to 100%.
        RangeAxis.setNumberFormatOverride(NumberFormat.getPercentInstance());
        
        // Places the legend on the right inside a wrapper that holds an empty title label above
        // the legend items.
        LegendTitle legend = new LegendTitle(xyChart.getPlot());
        legend.setItemFont(new Font("Verdana", Font.BOLD, 10));

        BlockContainer wrapper = new BlockContainer(new BorderArrangement());
        LabelBlock title = new LabelBlock("", new Font("Verdana", Font.BOLD, 12));
        title.setPadding(5, 5, 5, 5);
        wrapper.add(title, RectangleEdge.TOP);
        
        
        legend.setWidth(42);
        legend.setHeight(200);
        
        BlockContainer items = legend.getItemContainer();
        items.setPadding(2, 10, 5, 2);
        wrapper.add(items);
        legend.setWrapper(wrapper);
        
        legend.setPosition(RectangleEdge.RIGHT);
        legend.setHorizontalAlignment(HorizontalAlignment.CENTER);
        legend.setPadding(0, 20, 0, 0);
        
        xyChart.addLegend(legend);

        // The file name reported by the rendered image replaces the one computed earlier, so the
        // img element points at the file actually written.
        ChartImage chartImg = xyChart.renderChart();
        path = chartImg.getImgName();
        
		String img = "";

		String alt = "";
        String altStr = "";
        
        if (alt != null && !alt.equals("")) {
            altStr = " alt='" + alt + "'";
        } else {
            altStr = " alt=''";
        }

		// The image is served from the output folder under the web application context path.
		img = "<img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath()
				+ "/output/" + path
				+ "\" height=\"" + ht + "\" width=\"" + wt + "\" border=\"0\" " +	altStr + ">";

		String link1 = "";
		String link2 = "";
		String link = null;

		if (link != null) {
			link1 = "<a href=\"" + link + "\">";
			link2 = "</a>";
		}

		StringBuffer sb = new StringBuffer();
		sb.append(link1).append(img).append(link2);

		// The img markup is written only after the chart file has been rendered.
		try {
			JspWriter out = pageContext.getOut(); // open output stream
			out.write(sb.toString()); // write all strings

			return (SKIP_BODY); // don't process body.
		} catch (IOException ex) {
			throw new JspTagException("JspWriter not there: " + ex);
		}
	}

	/**
	 * Always continues evaluating the rest of the page.
	 */
	public int doEndTag() throws JspTagException {
		return (EVAL_PAGE); // continue processing page
	}

}
