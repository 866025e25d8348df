/*
 * Serves the tape drive utilisation pages: a daily summary table, a timeline bar chart of drive
 * states, and a plain-text drive detail lookup. showMainPage normalises level, time range and
 * start day, fetches a summary DataObject from BackupDriveInfoMetaData and passes it with a status
 * legend and backup-window times to the TapeDriveUtil view. showChart turns one day, or a
 * seven-day span, into a millisecond range and builds a JFreeChart bar chart whose tooltips and
 * links find each bar in a map keyed by drive index and start time. Both page handlers rebuild the
 * request URL through getRequestParams for the email link, while getTapeDriveDetails writes
 * straight to the response.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.chart.jfree.datasetobj.TapeDriveUtilDataObj;
import com.melnoto.domain.BackupDriveInfoMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.reporter.data.DataObject;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.LegendSection;
import com.melnoto.domain.reporter.display.html.LegendSectionItem;
import com.melnoto.profiler.dao.ServerSetupDao;
import com.melnoto.profiler.domain.ServerSetup;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.StringUtils;
import com.melnoto.utils.TimeUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.block.ColumnArrangement;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.urls.StandardXYURLGenerator;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.StandardGradientPaintTransformer;
import org.jfree.ui.TextAnchor;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Implementing ServerConstants brings its colour constants into scope, which is why COLOR_DARK_RED
 * is used unqualified in showChart; each public request/response method is a handler dispatched by
 * MultiActionController.
 */
public class TapeDriveUtilController extends MultiActionController implements ServerConstants {
	/**
	 * All handlers log to the shared "profiler" category; parse failures are logged here and
	 * processing carries on with whatever the calendars already held.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Displays backup drives util summary page with drive status per drive per
	 * hour
	 * 
	 */
	public ModelAndView showMainPage(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException, SQLException, ParseException {
		ModelAndView mav = new ModelAndView("TapeDriveUtil");

		// Fetch request parameters to get the report parameters
		String tapeDriveUtilLevel = request.getParameter("level");

		String timerange = request.getParameter("timerange");
		String moveday = request.getParameter("moveday");
		// Set default values
		if (tapeDriveUtilLevel == null || !tapeDriveUtilLevel.equals("MediaServer")) {
			tapeDriveUtilLevel = "MasterServer";
		}
		if (timerange == null || !timerange.equals("12to12")) {
			timerange = "BW";
		}
		// Get the start date from request param else six days back from today
		String startdate = request.getParameter("startday");
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		Calendar l_startDay = Calendar.getInstance();
		// With no start day the window begins six days before today, so the page covers seven days
		// ending today; moveday is honoured only when a start day was supplied, so a startday plus
		// moveday of -7 moves the view back one week.
		if (startdate == null || startdate.trim().equals("")) {
			l_startDay.add(Calendar.DATE, -6);
		} else {
			// The startday parameter must match MM/dd/yyyy; a malformed value makes the
			// ParseException declared by this method escape to the caller.
			l_startDay.setTime(df.parse(startdate));
			if (moveday != null) {
				l_startDay.add(Calendar.DATE, Integer.parseInt(moveday));
			}
		}
		// The normalised start day, with any moveday shift applied, is written back so the view
		// and later navigation see the effective date rather than the raw parameter.
		startdate = df.format(l_startDay.getTime());
		// populate email object
		Email email = new Email(request);
		email.setSubject("Tape Drive Day summary");
		mav.addObject("email", email);

		String requestUrl = request.getRequestURL().toString();
		requestUrl = requestUrl + getRequestParams(request);
		// this is required in case request url comes with & character.. that
		// will make link url disjoint
		requestUrl = StringUtils.replaceStringIgnoreCase(requestUrl, "&", "%26");
		mav.addObject("requestUrl", requestUrl);

		// add printer friendly and email links
		List titleBarLinks = new ArrayList();
		titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
		titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));
		request.setAttribute("titleBarLinks", titleBarLinks);

		// Get DataObject that will hold drive util summary
		DataObject dataObject = BackupDriveInfoMetaData.getDriveDailySummary(tapeDriveUtilLevel, timerange, l_startDay,
				request.getContextPath());
		// The three legend entries describe the status dots drawn in the summary built just above.
		List legendList = new ArrayList();
		LegendSection section = new LegendSection("Status");
		section.addSectionItem(new LegendSectionItem("rt_normal_dot.gif", "At least one Drive is Busy"));
		section.addSectionItem(new LegendSectionItem("rt_error_dot.gif", "At least one Drive is Down"));
		section.addSectionItem(new LegendSectionItem("rt_unknown_dot.gif", "All Drives are Up, but not Busy"));
		legendList.add(section);
		String startTime = null;
		String endTime = null;
		
		// The raw parameter is read again here instead of the normalised value, so a missing time
		// range takes the backup-window branch and any value other than "BW" (case-insensitive)
		// shows the full day.
		String timeRange = request.getParameter("timerange");
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		if (timeRange != null && ! timeRange.equalsIgnoreCase("BW")) {
			startTime = "12:00 AM";
			endTime = "11:59 PM";
		} else {
			df = new SimpleDateFormat("H:mm");
			// The backup start and end times come from server setup as integers, are converted and
			// formatted in 24-hour H:mm, then reparsed and reformatted as h:mm a; a stored window
			// ending at 20:00 is shown as 8:00 PM.
			startTime = new SimpleDateFormat("H:mm").format(TimeUtils.convertFromMilitaryTime((Integer) new ServerSetupMetaData().getServerSetupParameterValue("backupStartTime")));
			endTime = new SimpleDateFormat("H:mm").format(TimeUtils.convertFromMilitaryTime((Integer) new ServerSetupMetaData().getServerSetupParameterValue("backupEndTime")));

			try {
				startCal.setTime(df.parse(startTime));
			}catch(ParseException e) {
				LOG.error(e.getMessage(), e);
			}
			try {
				endCal.setTime(df.parse(endTime));
			}catch(ParseException e) {
				LOG.error(e.getMessage(), e);
			}

			// Only the time of day of the calendars matters here; the date part of the parsed
			// values is not used.
			df = new SimpleDateFormat("h:mm a");
			startTime = df.format(startCal.getTime());
			endTime = df.format(endCal.getTime());
		}

		mav.addObject("legendList", legendList);
		mav.addObject("dataObject", dataObject);
		mav.addObject("startday", startdate);
		mav.addObject("StartTime", startTime);
		mav.addObject("EndTime", endTime);
		return mav;
	}

	/**
	 * Displays backup drives util wide page with timeline charts for clicked
	 * drives
	 * 
	 */
	@SuppressWarnings("deprecation")
	public ModelAndView showChart(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException, SQLException {
		// isDaily records which mode the request is in: "n" when no day parameter is given (a
		// seven-day chart from startday), "y" for a single day.
		ModelAndView mav = new ModelAndView("TapeDriveUtilChart");
		String startTime = request.getParameter("starttime");
		String endTime = request.getParameter("endtime");
		String day = request.getParameter("day");
		String idstring = request.getParameter("idstring");
		String level = request.getParameter("level");
		String timeRange = request.getParameter("timerange");
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		String display = null;
		SimpleDateFormat df = new SimpleDateFormat("yy EEE MM/dd hh:mm a");
		String isDaily = "y";
		if (day == null) {
			isDaily = "n";
			String startDay = request.getParameter("startday");
			// The weekly range runs from midnight of startday to midnight seven days later; if
			// startday is missing or malformed the error is logged and both calendars stay at the
			// current time.
			df = new SimpleDateFormat("MM/dd/yyyy");
			try {
				startCal.setTime(df.parse(startDay));
				endCal.setTime(df.parse(startDay));
				endCal.add(Calendar.DATE, 7);
			}catch(ParseException e) {
				LOG.error(e.getMessage(), e);
			}
		} else {
			// Defaults are filled in only when both times are blank, so a request carrying one
			// time keeps it and parses the other as given.
			if ((startTime == null || startTime.trim().equals("")) && (endTime == null || endTime.trim().equals(""))) {
				if (timeRange == null || timeRange.equalsIgnoreCase("BW")) {
					// Server setup times are 24-hour, so the parse pattern switches to H:mm for
					// them; the default pattern expects a day like "yy EEE MM/dd" followed by
					// "hh:mm a".
					df = new SimpleDateFormat("yy EEE MM/dd H:mm"); // Server setup
																	// times are in
																	// 24-hour format
					startTime = new SimpleDateFormat("H:mm").format(TimeUtils.convertFromMilitaryTime((Integer) new ServerSetupMetaData().getServerSetupParameterValue("backupStartTime")));
					endTime = new SimpleDateFormat("H:mm").format(TimeUtils.convertFromMilitaryTime((Integer) new ServerSetupMetaData().getServerSetupParameterValue("backupEndTime")));
				} else {
					startTime = "12:00 AM";
					endTime = "11:59 PM";
				}
			}

			try {
				// Each parse failure is reported once through display; the start message wins over
				// the end message because later messages are set only while display is still null.
				startCal.setTime(df.parse(day + " " + startTime));
			}catch(ParseException e) {
				LOG.error(e.getMessage(), e);
				display = "Unable to read Start Time: " + startTime;
			}
			try {
				endCal.setTime(df.parse(day + " " + endTime));
			}catch(ParseException e) {
				LOG.error(e.getMessage(), e);
				if (display == null) {
					display = "Unable to read End Time: " + endTime;
				}
			}
			// A start at or after the end is read as a window crossing midnight: for a window from
			// 20:00 to 06:00 on the chosen day, the start moves back to 20:00 on the previous day.
			if (startCal.after(endCal) || startCal.equals(endCal)) {
				startCal.add(Calendar.DATE, -1);
				if (display == null) {
					display = "Start Date is selected as previous day:" + (startCal.get(Calendar.MONTH) + 1) + "/"
							+ startCal.get(Calendar.DAY_OF_MONTH) + "/" + startCal.get(Calendar.YEAR)
							+ ", Since Entered Starttime >= EndTime...";
				}
			}
		}

		// Each element returned is later cast to TapeDriveUtilDataObj, and its status index is the
		// bar's Y position on the chart.
		List datasetObjList = BackupDriveInfoMetaData.generateDriveUtilChart(startCal.getTimeInMillis(),
				endCal.getTimeInMillis(), level, idstring);
		// This name is only a request to the chart; the name actually written is read back from
		// the rendered ChartImage below.
		String l_strImage = "DriveUtilcChart_" + ChartMetaData.nextChartTime() + ".png";
		String l_strOutputPath = PathUtils.getOutputPath();

		String headerText = "Tape Drive Util Chart";

		JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(7, l_strImage, l_strOutputPath);
		xyChart.includeLegend(false);
		xyChart.setChartTitle(headerText);
		xyChart.setRangeAxisLabel("Drive Status Duration");
		xyChart.setDomainAxisLabel("Tape Drives");
		xyChart.setPlotOrientation(PlotOrientation.VERTICAL);

		xyChart.setDataSource(datasetObjList);

		HashMap<String, TapeDriveUtilDataObj> l_strTooltip = new HashMap<String, TapeDriveUtilDataObj>();
		HashMap<String, String> l_driveSymbol = new HashMap<String, String>();
		// Two maps are built from the data: drive index to drive name for the axis labels, and a
		// lookup key to data object for tooltips and links. The key appends ".0" because the
		// dataset returns Y as a double, so index 3 starting at 1000 ms becomes "3.0##tt##1000",
		// matching the key the generators rebuild.
		for (int i = 0; i < datasetObjList.size(); i++) {
			TapeDriveUtilDataObj obj = (TapeDriveUtilDataObj) datasetObjList.get(i);
			l_driveSymbol.put(obj.getStatusIndex() + "", obj.getTapeDrive());
			l_strTooltip.put(obj.getStatusIndex() + ".0" + "##tt##" + obj.getStartTime().getStart().getTime(), obj);
		}

		// The anonymous generators below capture this copy, which is declared final so the inner
		// classes are allowed to reference it.
		final HashMap<String, TapeDriveUtilDataObj> l_hashTooltip = new HashMap<String, TapeDriveUtilDataObj>(
				l_strTooltip);
		// Create labels
		String[] l_strLabel = new String[l_driveSymbol.size()];
		Iterator iterator = l_driveSymbol.keySet().iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			l_strLabel[Integer.parseInt((String) obj)] = (String) l_driveSymbol.get(obj);
		}

		int noOfBars = l_strLabel.length;
		// Height grows by 30 pixels per drive on a 150 pixel base, so four drives give a 270 pixel
		// chart.
		int chartHeight = 150 + noOfBars * 30;
		if (chartHeight < 150) {
			chartHeight = 150;
		}
		xyChart.setChartSize(750, chartHeight);

		// A SymbolAxis shows the drive names in place of the numeric Y positions, with label i
		// placed at Y value i.
		SymbolAxis yAxis = new SymbolAxis("", l_strLabel);
		yAxis.setGridBandsVisible(false);
		yAxis.setTickLabelFont(new Font("Verdana", Font.ITALIC, 11));

		// These casts require the chart returned by ChartMetaData to use an XYPlot with an
		// XYBarRenderer.
		XYPlot plot = (XYPlot) xyChart.getPlot();
		plot.setRangeAxis(yAxis);
		XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
		// With Y intervals in use, each bar spans its dataset's start and end Y values, so every
		// drive occupies a band around its index.
		renderer.setUseYInterval(true);

		StandardXYToolTipGenerator generator = new StandardXYToolTipGenerator() {
			private static final long serialVersionUID = 1L;

			@Override
			public String generateToolTip(XYDataset dataset, int series, int item) {
				// The tooltip text is an overlib call; after the image map rewrite below it runs
				// as the area's mouse-over handler.
				TapeDriveUtilDataObj obj = (TapeDriveUtilDataObj) l_hashTooltip.get(""
						+ dataset.getYValue(series, item) + "##tt##" + (long) dataset.getXValue(series, item));
				return "return overlib('" + obj.getTapeDrive() + " is " + obj.getStatus() + " in "
						+ obj.getMediaServer() + "')";
			}
		};
		renderer.setBaseToolTipGenerator(generator);

		renderer.setURLGenerator(new StandardXYURLGenerator() {
			private static final long serialVersionUID = 1L;

			@Override
			public String generateURL(XYDataset dataset, int series, int item) {
				TapeDriveUtilDataObj obj = (TapeDriveUtilDataObj) l_hashTooltip.get(""
						+ dataset.getYValue(series, item) + "##tt##" + (long) dataset.getXValue(series, item));
				// Only busy bars link to moveItem with the drive and its jobs; single quotes in
				// the jobs text are replaced so the quoted JavaScript argument is not cut short.
				// Every other status gets a link that does nothing.
				if (obj.getStatus().equalsIgnoreCase("Busy")) {
					return "javascript:moveItem('" + obj.getTapeDrive() + "','"
							+ obj.getJobs().replaceAll("'", "tt") + "');";
				} else {
					return "javascript:void(0);";
				}

			}

		});

		renderer.setDrawBarOutline(false);
		renderer.setGradientPaintTransformer(new StandardGradientPaintTransformer(
				GradientPaintTransformType.CENTER_VERTICAL));
		renderer.setBaseItemLabelPaint(Color.white);
		renderer.setBaseItemLabelFont(new Font("Verdana", Font.BOLD, 11));
		// Each bar is labelled with its series name ("{0}"), drawn in white, centred on the bar.
		renderer.setBaseItemLabelGenerator(new StandardXYItemLabelGenerator("{0}",
				new SimpleDateFormat("dd/MMM  hh:mm"), new DecimalFormat("0")));
		renderer.setBasePositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.CENTER, TextAnchor.CENTER));
		renderer.setBaseNegativeItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.CENTER, TextAnchor.CENTER));
		renderer.setBaseItemLabelsVisible(true);

		GradientPaint gp0 = new GradientPaint(0.0f, 0.0f, ServerConstants.COLOR_DARK_GREEN, 0.0f, 0.0f, Color.green);
		GradientPaint gp1 = new GradientPaint(0.0f, 0.0f, ServerConstants.COLOR_DARK_RED, 0.0f, 0.0f, Color.red);

		// Series 0 is painted with a dark-to-bright green gradient and series 1 with a red one,
		// centred vertically by the transformer set above.
		renderer.setSeriesPaint(0, gp0);
		renderer.setSeriesPaint(1, gp1);

		plot.setBackgroundPaint(Color.white);
		plot.setDomainTickBandPaint(ServerConstants.COLOR_LIGHT_GREY);

		// The date axis picks a tick size from this set, from ten minutes to one month, so the
		// same code suits a single backup window and a week.
		TickUnits standardUnits = new TickUnits();
		standardUnits.add(new DateTickUnit(DateTickUnit.MINUTE, 10, new SimpleDateFormat("MMM dd hh:mma")));
		standardUnits.add(new DateTickUnit(DateTickUnit.HOUR, 1, new SimpleDateFormat("MMM dd hh:mma")));
		standardUnits.add(new DateTickUnit(DateTickUnit.HOUR, 2, new SimpleDateFormat("MMM dd hh:mma")));

		standardUnits.add(new DateTickUnit(DateTickUnit.DAY, 1, new SimpleDateFormat("MMM dd ''yy")));
		standardUnits.add(new DateTickUnit(DateTickUnit.DAY, 3, new SimpleDateFormat("MMM dd ''yy")));
		standardUnits.add(new DateTickUnit(DateTickUnit.DAY, 7, new SimpleDateFormat("MMM dd ''yy")));

		standardUnits.add(new DateTickUnit(DateTickUnit.MONTH, 1, new SimpleDateFormat("MMM ''yy")));

		// Read the chart font name from the database
		String chartFontName = "Verdana";

		// Access database
		ServerSetupDao serverSetupDao = (ServerSetupDao) SpringApplicationContext.getBean("serverSetupDao");
		// The stChartFont server setup row, when present, overrides the Verdana default for the
		// axis label font.
		ServerSetup ssChartFont = serverSetupDao.findById("stChartFont");
		// Check if attributes exist
		if (ssChartFont != null) {
			chartFontName = ssChartFont.getValue();
		}

		Font footerFont = new Font(chartFontName, Font.BOLD, 13);

		DateAxis axis = (DateAxis) xyChart.getDomainAxis();
		axis.setLabelFont(footerFont);
		axis.setTickMarkPosition(DateTickMarkPosition.START);
		axis.setVerticalTickLabels(true);
		// Equal start and end would give the axis a zero-width range, so the end is pushed five
		// hours out.
		if (startCal.getTimeInMillis() == endCal.getTimeInMillis()) {
			endCal.add(Calendar.HOUR, 5);
		}
		axis.setRange(startCal.getTime(), endCal.getTime());
		axis.setLabelFont(new Font("Verdana", Font.BOLD, 11));
		axis.setStandardTickUnits(standardUnits);

		// With data, a right-hand column legend is added; with none, the bar renderer is replaced
		// by one drawing neither lines nor shapes, a "No Data Available" message is shown and the
		// chart is fixed at 600 by 300.
		if (datasetObjList != null && datasetObjList.size() != 0) {
			LegendTitle legend = new LegendTitle(xyChart.getPlot(), new ColumnArrangement(), new ColumnArrangement());
			BlockContainer wrapper = new BlockContainer(new BorderArrangement());
			legend.setPosition(RectangleEdge.RIGHT);

			BlockContainer items = legend.getItemContainer();
			items.setPadding(2, 10, 5, 2);
			wrapper.add(items);
			legend.setWrapper(wrapper);
			legend.setHorizontalAlignment(HorizontalAlignment.CENTER);
			legend.setPadding(0, 20, 0, 0);
			legend.setItemFont(new Font("Verdana", Font.BOLD, 10));
			xyChart.addLegend(legend);
			xyChart.setInsets(2, 2, 2, 2);
		} else {
			XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer(false, false);
			xyChart.setRenderer(0, renderer2);
			xyChart.setPlotBackgroundPaint(Color.white);
			xyChart.setChartBackgroundPaint(Color.white);
			plot.setNoDataMessage("No Data Available");
			plot.setNoDataMessageFont(new Font("Dialog", Font.BOLD, 15));
			plot.setNoDataMessagePaint(COLOR_DARK_RED);
			xyChart.setChartSize(600, 300);
		}

		ChartImage chartImg = xyChart.renderChartImageMap();
		l_strImage = chartImg.getImgName();
		String imagemap = xyChart.generateImageMap();
		// The generated map carries the tooltip in title attributes; renaming them to onMouseOver,
		// turning &#39; back into quotes and replacing the empty alt with an nd() handler makes
		// the overlib popup open on hover and close on exit.
		imagemap = imagemap.replaceAll("title=", "onMouseOver=");
		imagemap = imagemap.replaceAll("&#39;", "'");
		imagemap = imagemap.replaceAll("alt=\"\"", "onMouseOut=\"return nd();\"");

		df = new SimpleDateFormat("h:mm a");

		String requestUrl = request.getRequestURL().toString();
		requestUrl = requestUrl + getRequestParams(request);
		// this is required in case request url comes with & character.. that
		// will make link url disjoint
		requestUrl = StringUtils.replaceStringIgnoreCase(requestUrl, "&", "%26");

		// populate email object
		Email email = new Email(request);
		email.setSubject("Tape Drive Util Chart");
		mav.addObject("email", email);
		mav.addObject("requestUrl", requestUrl);

		// add printer friendly and email links
		List titleBarLinks = new ArrayList();
		titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
		titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));
		request.setAttribute("titleBarLinks", titleBarLinks);
		// chartHeight is passed to the view with extra room for the surrounding page: a four-drive
		// daily chart gives 270 plus 195, or 465.
		if (isDaily.equals("y")) {
			chartHeight += 195;
		} else {
			chartHeight += 160;
		}
		
		mav.addObject("imagemap", imagemap);
		mav.addObject("utilchart", l_strImage);
		mav.addObject("daily", isDaily);
		mav.addObject("day", day);
		mav.addObject("idstring", idstring);
		mav.addObject("level", level);
		mav.addObject("chartHeight", new Integer(chartHeight));
		mav.addObject("Message", display);
		// Both times are shown from the final calendars, so a start moved to the previous day or
		// an end pushed out five hours is reflected here.
		mav.addObject("StartTime", df.format(startCal.getTime()));
		mav.addObject("EndTime", df.format(endCal.getTime()));
		return mav;
	}

	/**
	 * Writes tape drive details when drives are clicked
	 * 
	 */
	public ModelAndView getTapeDriveDetails(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, SQLException, JSONException {
		PrintWriter writer = response.getWriter();
		// The response is plain text containing whatever the details lookup returns for the drive
		// and its jobs.
		response.setContentType("text/txt");
		
		String tapeDriveName = request.getParameter("tapeDrive");
		String jobs = request.getParameter("jobs");

		// Any failure in the lookup is only logged, leaving the response empty, and the writer is
		// closed in every case.
		try {
			writer.print(BackupDriveInfoMetaData.getTapeDriveDetails(tapeDriveName, jobs));
		}catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}finally {
			if (writer != null) {
				writer.close();
			}
		}
		
		// Returning null tells Spring the response is already written, so no view is rendered.
		return null;
	}

	/**
	 * Builds a query string from all request parameters except captureFile, URL-encoding names and
	 * values. The separator is chosen from the count of parameters already appended, so a skipped
	 * captureFile never consumes the "?": parameters level, captureFile, day give
	 * "?level=...&day=...", and no parameters give an empty string.
	 */
	public String getRequestParams(HttpServletRequest request) {
		String requestUrl = "";
		Enumeration paramNames = request.getParameterNames();
		int index = 0;
		String paramName = "";
		String questionMark = "?";
		while (paramNames.hasMoreElements()) {
			paramName = (String) paramNames.nextElement();
			if (index > 0) {
				questionMark = "&";
			}
			if (!paramName.equals("captureFile")) {
				requestUrl = requestUrl + questionMark + StringUtils.encodeURL(paramName) + "="
						+ StringUtils.encodeURL(request.getParameter(paramName));
				index++;
			}

		}
		return requestUrl;
	}

}
