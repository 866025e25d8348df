/*
 * Builds a stacked bar chart of DNS up and down time for a set of devices and writes it to the
 * page as an img tag. doStartTag first turns timeRangeIndex into a list of bucket start times and
 * matching labels. It then sums up and down time per bucket from dns_sum_monitor for the chosen
 * devices and summary unit, and turns each bucket into an up/down percentage pair. Those pairs go
 * to a JFreeChart wrapper that renders an image file. The setters must run before doStartTag,
 * since it reads devices, timeRangeIndex and title and rewrites title.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.chart.jfree.datasetobj.CategoryDataObj;
import com.melnoto.domain.Device;
import com.melnoto.profiler.domain.DnsSumMonitor;
import com.melnoto.profiler.domain.DnsSumMonitorId;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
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

/**
 * This tag creates stacked bar graph of the DNS Uptime data.
 */
public class DNSUptimeBarChartTag extends TagSupport {

	/**
	 * Static, so every instance shares it; query failures are logged under the category
	 * "profiler".
	 */
	private static final Log logger = LogFactory.getLog("profiler");			
	
	/**
	 * Raw list whose elements are cast to Device; when it is null or empty the query is skipped
	 * and every bucket stays at zero.
	 */
	private List devices; // List<Device>
	/**
	 * Selects the range: 0 gives 24 hourly buckets, 1 gives 7 daily, 2 gives 30 daily and 3 gives
	 * 12 monthly. Only these four values fill the times and labels arrays that the rest of
	 * doStartTag reads.
	 */
	private int timeRangeIndex;
	/**
	 * Must be non-null when doStartTag runs, because equals is called on it.
	 */
	private String title;
	
	public void setDevices(List devices) {
        this.devices = devices;
    }
	
	public void setTimeRangeIndex(int timeRangeIndex) {
        this.timeRangeIndex = timeRangeIndex;
    }
	
	public void setTitle(String title) {
        this.title = title;
    }
	
	public int doStartTag() throws JspTagException {
	    
		// Bucket count and summary unit start at the hourly values, and the branches for indexes 1
		// to 3 overwrite them.
		int count=24;
        // this determines grouping of the data.
        String summaryUnit = ServerConstants.SummaryUnits.Hourly.name();
        Calendar cal = Calendar.getInstance(); // will default to current date/time
        long time = 0;
        long[] times = null;
        SimpleDateFormat formatter = null;
        String[] labels = null;
        
	    // Truncating to the hour lets bucket times equal stored Time values exactly, which the
	    // matching loop further down requires.
	    if (timeRangeIndex == 0) {
	        // last 24 hours
            // set all the minutes/seconds to 0
            // since we are grouping on the hour
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            time = cal.getTime().getTime();

            // need labels for graphic
            formatter = new SimpleDateFormat("hh a");
            
            // do big circle loop
            times = new long[count];
            labels = new String[count];
            // Fills the arrays from the newest slot backwards, so times ends up ascending. At
            // 15:40 the last slot is 15:00 today and slot 0 is 16:00 the previous day, 23 hours
            // earlier.
            for (int i=count-1; i>=0; i--) {
                times[i] = time;	        
    	        labels[i] = formatter.format(new Date(time));
    	        cal.add(Calendar.HOUR_OF_DAY, -1);
    	        time = cal.getTime().getTime();
            }
	    }
	    // time range check!
	    if (timeRangeIndex == 1) {
	        // last 7 days
	        count=7;
	        summaryUnit = ServerConstants.SummaryUnits.Daily.name();
	        
	     // set Hours/Minutes/Seconds to 0
            // since we are grouping on the day
	        cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            time = cal.getTime().getTime();

            // need labels for graphic
            formatter = new SimpleDateFormat("MMM d");
            
            // do big circle loop
            times = new long[count];
            labels = new String[count];
            // Same backwards fill by whole days: the newest slot is today's midnight and slot 0 is
            // six days earlier, giving 7 midnights.
            for (int i=count-1; i>=0; i--) {
                times[i] = time;	        
    	        labels[i] = formatter.format(new Date(time));
    	        cal.add(Calendar.DATE, -1);
    	        time = cal.getTime().getTime();
            }
	    }
	    if (timeRangeIndex == 2) {
            // last 30 days
	        count=30;
            summaryUnit = ServerConstants.SummaryUnits.Daily.name();
            
         // set Hours/Minutes/Seconds to 0
            // since we are grouping on the day
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            time = cal.getTime().getTime();

            // need labels for graphic
            formatter = new SimpleDateFormat("MMM d");
            
            // do big circle loop
            times = new long[count];
            labels = new String[count];
            // Gives 30 midnights, the newest today and the oldest 29 days earlier.
            for (int i=count-1; i>=0; i--) {
                times[i] = time;            
                labels[i] = formatter.format(new Date(time));
                cal.add(Calendar.DATE, -1);
                time = cal.getTime().getTime();
            }
        }
	    if (timeRangeIndex == 3) {
            // last 12 months
            count=12;
            summaryUnit = ServerConstants.SummaryUnits.Monthly.name();
            
         // set Date/Hours/Minutes/Seconds to 0
            // since we are grouping on the month
            cal.set(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            time = cal.getTime().getTime();

            // need labels for graphic
            formatter = new SimpleDateFormat("MMM yy");
            
            // do big circle loop
            times = new long[count];
            labels = new String[count];
            // Gives 12 month starts, the oldest eleven months before the current one.
            for (int i=count-1; i>=0; i--) {
                times[i] = time;            
                labels[i] = formatter.format(new Date(time));
                cal.add(Calendar.MONTH, -1);
                time = cal.getTime().getTime();
            }
        }

      //number of series and number of categories
    //rows are series, columns are categories
    float [][] values=new float[2][count];
    
    // Looks up the DataSource bean from the Spring context on every call.
    JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource)SpringApplicationContext.getBean("dataSource"));
    // Row 0 of values holds up-time percentages and row 1 down-time percentages per bucket;
    // buckets without a usable row stay 0 in both.
    if (devices != null && devices.size() > 0) {
    
        // create string for devices
        StringBuffer devFilter = new StringBuffer();
        // Builds a comma-separated DeviceId list; devices 4, 9 and 12 give " (DeviceId in
        // (4,9,12)) ".
        devFilter.append(" (DeviceId in (");
        Iterator it = devices.iterator();
        int index = 0;
        while (it.hasNext()) {
            Device d = (Device)it.next();
            if (index != 0) {
                devFilter.append(",").append(d.getDeviceID());
            } else {
                devFilter.append("").append(d.getDeviceID());
            }
            index++;
        }
        devFilter.append(")) ");
        try {
            // Sums up and down time over all listed devices for each Time in the inclusive range
            // from the first to the last bucket, sorted ascending. GROUP BY gives one row per
            // distinct Time.
            String queryString = "SELECT Time, SUM(upTime), SUM(DownTime) from dns_sum_monitor where" + devFilter.toString() + 
            " AND SummaryUnit = '" + summaryUnit + "' AND Time <= " + times[count-1] + 
            " AND Time >= " + times[0] + " GROUP BY Time ORDER BY Time ASC";
            // Each row becomes a DnsSumMonitor whose id carries only the Time, used here as a
            // holder for the two sums.
            List results = jdbcTemplate.query(queryString, new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    DnsSumMonitorId dsmId = new DnsSumMonitorId();
                    dsmId.setTime(rs.getLong(1));
                    DnsSumMonitor dsm = new DnsSumMonitor();
                    dsm.setId(dsmId);
                    dsm.setUpTime(new Long(rs.getLong(2)));
                    dsm.setDownTime(new Long(rs.getLong(3)));
                    return dsm;
                }
            });
            
            //loop and store values
            long timeValue = 0L;
            long currentTime = 0L;
            // For each bucket, scans every result row for one whose Time equals the bucket start
            // exactly. Rows at other times are ignored, and a bucket with no match keeps its
            // zeros.
            for (int i=0; i<count; i++) {
                currentTime = times[i];
                Iterator iter = results.iterator();
                while (iter.hasNext()) {
                    DnsSumMonitor dsm = (DnsSumMonitor)iter.next();
                    timeValue = dsm.getId().getTime();
                    // Rows whose up and down sums total zero are skipped, which also avoids
                    // dividing by zero.
                    if (timeValue == currentTime && dsm.getUpTime().longValue() + dsm.getDownTime().longValue() > 0) {
                        // Example: up 7200 and down 1800 give 7200 / 9000 * 100 = 80, so the
                        // bucket stores 80 up and 20 down.
                        double pct = ((double)dsm.getUpTime().doubleValue()/((double)dsm.getUpTime().doubleValue() + (double)dsm.getDownTime().doubleValue())) * 100; // up time percentage
                        // keep partial up/down time visible in the chart
                        if (pct > 99.0 && pct < 100.0) {
                            // Example: up 9950 and down 50 give 99.5, stored as 99 up and 1 down;
                            // exactly 0 and 100 pass unchanged.
                            pct = 99.0; //set to 99.0
                        } else if (pct < 1.0 && pct > 0.0) {
                            pct = 1.0; //set to 1.0
                        }
                        
                        values[0][i] = (float)(pct); // up time
                        values[1][i] = (float)(100 - pct); // down time
                    }
                }
            }
        } catch (DataAccessException e) {
            // Logs with the stack trace, then rethrows as a tag exception before anything has been
            // written to the page.
            logger.error(e.getMessage(), e);
            throw new JspTagException(e);
        }
    }
    
    StringBuffer sb = new StringBuffer();
    sb.append("ARRAY '' " + 2 + " " + count +"\n");

    //create the list of data sources
    List CategoryDataSource = new ArrayList();
    //loop to separate out the different sets of data elements
    for (int l = 0; l < labels.length; l++) {
        // values...
        CategoryDataSource.add(new CategoryDataObj((float)values[0][l],
                "Up Time", labels[l]));
        // Adding the pair for each label keeps both series over the same categories in
        // chronological order.
        CategoryDataSource.add(new CategoryDataObj((float)values[1][l],
                "Down Time", labels[l]));
    }
    
    // create chart image
    String path = "dnsUptimeChart_" + ChartMetaData.nextChartTime() +
        ".jpg";
    // The same pixel size is used to render the image and in the img tag's height and width, so
    // the browser shows it unscaled.
    int ht = 225; // go with plot height
    int wt = 600; // go with plot width
    
    // set proper title
    if (title.equals(" All Groups")) {
        // The title field itself is replaced. The exact value " All Groups", with its leading
        // space, becomes the overall caption; any other value is prefixed, so "Lab" gives "DNS
        // Uptime/Downtime for Lab".
        title = "Overall DNS Service Availability";
    } else {
        title = "DNS Uptime/Downtime for " + title;
    }
    
    // chart type 5 renders with a StackedBarRenderer3D
    JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(5,
            path, PathUtils.getOutputPath());
    xyChart.includeLegend(false); // will create ourselves
    xyChart.setPlotOrientation(PlotOrientation.VERTICAL);
    xyChart.setDataSource(CategoryDataSource);
    xyChart.setChartSize(wt, ht); // go with plot height/width
    
    // The cast depends on chart type 5. With percentages on, each stacked bar is drawn relative to
    // its own up-plus-down total.
    StackedBarRenderer3D renderer = (StackedBarRenderer3D)xyChart.getRenderer(0);
    renderer.setRenderAsPercentages(true);
    // Series 0 is painted green and series 1 red; for each label the Up Time entry is added before
    // Down Time.
    renderer.setSeriesPaint(0, Color.green);
    renderer.setSeriesPaint(1, Color.red);
    renderer.setDrawBarOutline(true);
    // Caps each bar at 5% of the category axis length, which keeps bars narrow when only 7 or 12
    // categories are shown.
    renderer.setMaximumBarWidth(.05);
    
    xyChart.setChartBackgroundPaint(Color.white);
    xyChart.setPlotBackgroundPaint(Color.white);
    
    CategoryAxis catAxis = (CategoryAxis)xyChart.getDomainAxis();
    // Vertical labels keep up to 30 date strings from overlapping.
    catAxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_90);

    NumberAxis RangeAxis = (NumberAxis)xyChart.getRangeAxis();
    RangeAxis.setNumberFormatOverride(NumberFormat.getPercentInstance());
    
    // The legend is built by hand over the plot's items so its font, wrapper and right-hand
    // placement can be set.
    LegendTitle legend = new LegendTitle(xyChart.getPlot());
    legend.setItemFont(new Font("Verdana", Font.BOLD, 10));
    
    // title
    BlockContainer wrapper = new BlockContainer(new BorderArrangement());
    // An empty label block fills the top of the wrapper as padded space above the legend items.
    LabelBlock title = new LabelBlock("", new Font("Verdana", Font.BOLD, 12));
    title.setPadding(5d, 5d, 5d, 5d);
    wrapper.add(title, RectangleEdge.TOP);
    
    legend.setWidth(42.0);
    legend.setHeight((double)200);
    BlockContainer items = legend.getItemContainer();
    items.setPadding(2d, 10d, 5d, 2d);
    wrapper.add(items);
    
    // The custom wrapper replaces the legend's default container, so the empty top block and the
    // padded items render together.
    legend.setWrapper(wrapper);  
    legend.setPosition(RectangleEdge.RIGHT);
    legend.setHorizontalAlignment(HorizontalAlignment.CENTER);
    legend.setPadding(0d, 20d, 0d, 0d);
    xyChart.addLegend(legend);
    
    // Rendering writes the image file; the name it returns, not the generated path, is what the
    // img tag links to.
    ChartImage chartImg = xyChart.renderChart();
    path = chartImg.getImgName();
    String img = "";
    String alt = "";
    String altStr = "";
    if (alt != null && !alt.equals("")) {
        altStr = " alt='" + alt + "'";
    }
    else {
        altStr = " alt='" + alt + "'";
    }
    
    // The image is served from the output folder under the request's context path.
    img = "<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/output/" +
    path + "\" height=\"" + ht + "\" width=\"" + wt + "\" border=\"0\" " + altStr + ">";
    String link1 = "";
    String link2 = "";
    String link = null; // not ready yet
    if (link != null) {
        link1 = "<a href=\"" + link + "\">";
        link2 = "</a>";
    }
    
    sb = new StringBuffer();
    sb.append(link1).append(img).append(link2);

    try {
        JspWriter out = pageContext.getOut();
        out.write(sb.toString());
        // SKIP_BODY because the tag writes all of its output itself.
        return SKIP_BODY;
    } catch (IOException e) {
        throw new JspTagException("JspWriter not there: "+e);
    }
} 

public int doEndTag() throws JspTagException {
  // EVAL_PAGE lets the rest of the page continue after the tag.
  return EVAL_PAGE;
}

}
