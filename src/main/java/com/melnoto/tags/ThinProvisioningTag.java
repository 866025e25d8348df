/*
 * Renders a horizontal stacked bar chart of thin provisioning as a JSP tag. doStartTag picks one
 * SQL query by the filter attribute: NetApp aggregates when filter is null, VMware datastores at
 * different scopes otherwise. It maps each row into three CategoryDataObj entries (used, free,
 * overcommitted) plus a "@n%" label per bar, then sets up a JFreeChart renderer, axes and legend
 * around them. The chart is rendered to a PNG, and an img tag, optionally wrapped in a link, is
 * written to the page. The setters must run before doStartTag, and the row mapper passes its
 * results back through instance fields such as dataPresent and lableMap.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.CategoryLabelGenerator;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.chart.jfree.datasetobj.CategoryDataObj;
import com.melnoto.profiler.dao.ServerSetupDao;
import com.melnoto.profiler.domain.ServerSetup;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.PathUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.block.LabelBlock;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.StandardGradientPaintTransformer;
import org.jfree.ui.TextAnchor;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * This Class prepares the stack chart which shows the Thin provisioning
 * of the various aggregates under a Device. The data set for the
 * database query is Used Space,Free Space and Overcommited.
 */

public class ThinProvisioningTag extends TagSupport {
	/**
	 * Concatenated straight into every query as a number; under the VMware VM filter it is matched
	 * against virtualmachineid rather than a relationship's fromid.
	 */
	private int deviceId;
	/**
	 * Used only to make the generated chart file name distinct per template.
	 */
	private int templateId;
	/**
	 * Null selects the NetApp aggregate query; otherwise a case-insensitive match against the
	 * agent type constants or fixed strings selects a datastore query.
	 */
	private String filter;
	/**
	 * Scratch field overwritten for each row in mapRow, so after the query it holds only the last
	 * row's value.
	 */
	String aggregateName = null;
	String thinProvisioningRatio = null;
	String hostname = null;
	String freeDisplayName = null;
	String usedDisplayName = null;
	String overCommitDisplayName = null;
	HashMap lableMap = new HashMap();
	/**
	 * Free, used and overcommitted amounts of the row being mapped, in GB as computed by the SQL.
	 */
	double freeSpace = 0.0;
	double usedSpace = 0.0;
	double overCommitted = 0.0;
	private static final Log LOG = LogFactory.getLog("profiler");
	List results = new ArrayList();
	/**
	 * Set the device id in the device table.
	 * 
	 * @param deviceId
	 *            device id in the device table.
	 */
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Set the template id
	 * 
	 * @param id
	 *            the template id
	 */
	public void setTemplateId(int id) {
		this.templateId = id;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * This Method prepares the Query for the given filter. After
	 * getting the Data Object, it sets the various chart properties.
	 */
	public int doStartTag() throws JspException {
		// Obtained fresh on each doStartTag call and used only for the single query below.
		JdbcTemplate jdbcTemplate = SpringApplicationContext
				.createJdbcTemplate();

		// Stays empty if filter is non-null but matches none of the branches below.
		String queryString = "";

		LOG.info("Inside Tag class : filter is : " + filter
				+ " and deviceId is : " + deviceId);

		if (null == filter) {
			// Per aggregate, used is the sum of each volume's TotalMB minus FreeMB, floored at 0,
			// and free is the aggregate total minus that sum. Overcommitted is how far the volume
			// totals exceed the aggregate, floored at 0, and the percentage is the volume totals
			// over the aggregate total. Example: aggregate 1000 MB with volumes 600/100 free and
			// 800/300 free gives used 1000, free 0, overcommitted 400 (all divided by 1024) and
			// 140%.
			queryString = " SELECT b.fileSystemId as AggregateName,  sum(if(d.TotalMB-d.FreeMB < 0,0,d.TotalMB-d.FreeMB))/1024 as UsedGBWithinVolumes,(b.totalMB-sum(if(d.TotalMB-d.FreeMB < 0,0,d.TotalMB-d.FreeMB)))/1024 as FreespaceinAggregate,  if((SUM(d.TotalMB)-b.totalMB)>0,(SUM(d.TotalMB)-b.totalMB),0)/1024 as Overcommitted,  (SUM(d.TotalMB)/b.TotalMB)*100 as ThinProvisioningPercentage  " +
                    "FROM ent_host_disk_usage_current b " +
                    "inner join devices a on b.deviceId = a.deviceId and instr(b.filesystemid,'/.snapshot')=0 "+
                    "inner join netapp_volumes_to_aggregates_current c on b.deviceId = c.deviceId AND  b.fileSystemId =c.aggregateName and  volumestate !='offline' and instr(c.fileSystemId,'/.snapshot')=0 "+
                    "inner join ent_host_disk_usage_current d on  c.deviceId = d.deviceId AND c.fileSystemId = d.fileSystemId and d.spType = 'FS' "+
                    "WHERE  a.DeviceId = "+deviceId+
					" AND b.spType = 'Aggregate'"+
                    " AND a.retire=0  GROUP BY a.DeviceId, b.fileSystemId, b.Time";
		} else {
			//Description for  below query : From Vmware_Relationship for mapping of Device and Type 7 (datastore) Fetch the Data Store Names and other detials From
			//Vmware_Datastore_Current 
			if (filter.equalsIgnoreCase(AgentTypeConstants.VMWARE_ESX_AGENT)) {
				// The inner join on vmware_datastore_file_info with isThin = 1 keeps only
				// datastores holding at least one thin file, and distinct removes duplicates from
				// the joins. Here Overcommitted is used capacity plus uncommitted bytes, so it is
				// the total provisioned amount, not the excess.
				queryString = " select distinct ds.datastoreid,Name as AggregateName,"
						+ "ds.Freespace_in_bytes/(1024*1024*1024) as FreespaceinAggregate,"
						+ "ds.usedSpace_in_Bytes/(1024*1024*1024) as UsedGBWithinVolumes, "
						+ "((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))/(1024*1024*1024) as Overcommitted,"
						+ "(((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))*100)/ds.capacity_in_bytes  as ThinProvisioningPercentage "
						+ "from `vmware_datastore_current` ds  "
						+ "inner join `vmware_relationships` vmr on ds.`dataStoreId` = vmr.`toId` and vmr.type = 7 "
						+ "inner join (select distinct datastoreid from `vmware_datastore_file_info` vmfs where isThin = 1)vmfs on vmfs.datastoreid = ds.datastoreid where vmr.`fromid` = "
						+ deviceId + "  order by ThinProvisioningPercentage desc ";

				//Description for  below query : From Vmware_Relationship for mapping of Device and Type 1(container) Fetch the Data Store Names and other detials From
				//Vmware_Datastore_Current 
			} else if (filter
					.equalsIgnoreCase(AgentTypeConstants.VMWARE_VC_AGENT)) {
				// Same column set as the ESX query, reached through a second relationship hop of
				// type 1 whose fromid is the device id.
				queryString = " select distinct ds.datastoreid,Name as AggregateName,"
						+ "ds.Freespace_in_bytes/(1024*1024*1024) as FreespaceinAggregate,"
						+ "ds.usedSpace_in_Bytes/(1024*1024*1024) as UsedGBWithinVolumes, "
						+ "((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))/(1024*1024*1024) as Overcommitted,"
						+ "(((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))*100)/ds.capacity_in_bytes  as ThinProvisioningPercentage "
						+ "from `vmware_datastore_current` ds  "
						+ "inner join `vmware_relationships` vmr on ds.`dataStoreId` = vmr.`toId` and vmr.type = 7 "
						+ "inner join `vmware_relationships` vmr1 on vmr.fromid  = vmr1.`toId`and vmr1.type = 1 "
						+ "inner join (select distinct datastoreid from `vmware_datastore_file_info` vmfs where isThin = 1)vmfs on vmfs.datastoreid = ds.datastoreid where vmr1.`fromid` = "
						+ deviceId + "  order by ThinProvisioningPercentage desc ";
			} else if (filter
					.equalsIgnoreCase("Virtualization Dashboard")) {
				// Has no device filter, so every datastore that has thin files is listed.
				queryString = " select distinct ds.datastoreid,Name as AggregateName,"
						+ "ds.Freespace_in_bytes/(1024*1024*1024) as FreespaceinAggregate,"
						+ "ds.usedSpace_in_Bytes/(1024*1024*1024) as UsedGBWithinVolumes, "
						+ "((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))/(1024*1024*1024) as Overcommitted,"
						+ "(((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))*100)/ds.capacity_in_bytes  as ThinProvisioningPercentage "
						+ "from `vmware_datastore_current` ds  "
						+ "inner join (select distinct datastoreid from `vmware_datastore_file_info` vmfs where isThin = 1)vmfs on vmfs.datastoreid = ds.datastoreid order by ThinProvisioningPercentage desc ";
			} else if (filter.equalsIgnoreCase(AgentTypeConstants.VMWARE_DC)) {
				// Same as the container query except that the second relationship hop uses type 3.
				queryString = " select distinct ds.datastoreid,Name as AggregateName,"
						+ "ds.Freespace_in_bytes/(1024*1024*1024) as FreespaceinAggregate,"
						+ "ds.usedSpace_in_Bytes/(1024*1024*1024) as UsedGBWithinVolumes, "
						+ "((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))/(1024*1024*1024) as Overcommitted,"
						+ "(((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))*100)/ds.capacity_in_bytes  as ThinProvisioningPercentage "
						+ "from `vmware_datastore_current` ds  "
						+ "inner join `vmware_relationships` vmr on ds.`dataStoreId` = vmr.`toId` and vmr.type = 7 "
						+ "inner join `vmware_relationships` vmr1 on vmr.fromid  = vmr1.`toId`and vmr1.type = 3 "
						+ "inner join (select distinct datastoreid from `vmware_datastore_file_info` vmfs where isThin = 1)vmfs on vmfs.datastoreid = ds.datastoreid where vmr1.`fromid` = "
						+ deviceId + "  order by ThinProvisioningPercentage desc ";
			} else if (filter.equalsIgnoreCase(AgentTypeConstants.VMWARE_CS)) {
				// Same as the container query except that the second relationship hop uses type
				// 12.
				queryString = " select distinct ds.datastoreid,Name as AggregateName,"
						+ "ds.Freespace_in_bytes/(1024*1024*1024) as FreespaceinAggregate,"
						+ "ds.usedSpace_in_Bytes/(1024*1024*1024) as UsedGBWithinVolumes, "
						+ "((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))/(1024*1024*1024) as Overcommitted,"
						+ "(((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))*100)/ds.capacity_in_bytes  as ThinProvisioningPercentage "
						+ "from `vmware_datastore_current` ds  "
						+ "inner join `vmware_relationships` vmr on ds.`dataStoreId` = vmr.`toId` and vmr.type = 7 "
						+ "inner join `vmware_relationships` vmr1 on vmr.fromid  = vmr1.`toId`and vmr1.type = 12 "
						+ "inner join (select distinct datastoreid from `vmware_datastore_file_info` vmfs where isThin = 1)vmfs on vmfs.datastoreid = ds.datastoreid where vmr1.`fromid` = "
						+ deviceId + "  order by ThinProvisioningPercentage desc ";
			} else if (filter.equalsIgnoreCase(AgentTypeConstants.VMWARE_VM)) {
				// Restricts thin files to those of the one virtual machine given by deviceId, and
				// has no distinct on the outer select.
				queryString = " select ds.datastoreid,Name as AggregateName,"
						+ "ds.Freespace_in_bytes/(1024*1024*1024) as FreespaceinAggregate,"
						+ "ds.usedSpace_in_Bytes/(1024*1024*1024) as UsedGBWithinVolumes, "
						+ "((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))/(1024*1024*1024) as Overcommitted,"
						+ "(((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))*100)/ds.capacity_in_bytes  as ThinProvisioningPercentage "
						+ "from `vmware_datastore_current` ds  "
						+ "inner join (select distinct datastoreid from `vmware_datastore_file_info` vmfs where isThin = 1 and virtualmachineid = "
						+ deviceId + ")vmfs on vmfs.datastoreid = ds.datastoreid "
						+ " order by ThinProvisioningPercentage desc ";
			} else if (filter.equalsIgnoreCase("ESX Group")) {
				// Same as the container query except that the second relationship hop uses type
				// 21.
				queryString = " select distinct ds.datastoreid,Name as AggregateName,"
						+ "ds.Freespace_in_bytes/(1024*1024*1024) as FreespaceinAggregate,"
						+ "ds.usedSpace_in_Bytes/(1024*1024*1024) as UsedGBWithinVolumes, "
						+ "((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))/(1024*1024*1024) as Overcommitted,"
						+ "(((ds.capacity_in_bytes - ds.freespace_in_bytes)+ifnull(uncommited_in_bytes,0))*100)/ds.capacity_in_bytes  as ThinProvisioningPercentage "
						+ "from `vmware_datastore_current` ds  "
						+ "inner join `vmware_relationships` vmr on ds.`dataStoreId` = vmr.`toId` and vmr.type = 7 "
						+ "inner join `vmware_relationships` vmr1 on vmr.fromid  = vmr1.`toId`and vmr1.type = 21 "
						+ "inner join (select distinct datastoreid from `vmware_datastore_file_info` vmfs where isThin = 1)vmfs on vmfs.datastoreid = ds.datastoreid where vmr1.`fromid` = "
						+ deviceId + "  order by ThinProvisioningPercentage desc ";
			}
			LOG.info("After iterating through the for ESX , query is : "
					+ queryString);
		}

		// Filled by the row mapper with three entries per row, in the order used, free,
		// overcommitted; the chart height and series paints below rely on that count and order.
		List categoryDataSource = new ArrayList();
		// Formats each ratio with exactly two decimals in the default locale, for example 153.456
		// becomes "153.46" in an English locale.
		NumberFormat ratioFormat = NumberFormat.getInstance();
		ratioFormat.setMaximumFractionDigits(2);
		ratioFormat.setMinimumFractionDigits(2);
		// Reset before the query so that only a returned row can set it back to true.
		dataPresent = false;

		// The mapper's return values are discarded; it works only by side effects on
		// categoryDataSource, lableMap and the fields.
		jdbcTemplate.query(queryString, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				// set the base flag
				dataPresent = true;

				// A SQL NULL in a numeric column reads as 0.0 through getDouble.
				usedSpace = rs.getDouble("UsedGBWithinVolumes");
				aggregateName = rs.getString("AggregateName");
				overCommitted = rs.getDouble("Overcommitted");
				freeSpace = rs.getDouble("FreespaceinAggregate");
				// Read as a string so that a SQL NULL, from a zero capacity or an empty sum, can
				// be detected below instead of silently becoming 0.
				thinProvisioningRatio = rs.getString("ThinProvisioningPercentage");

				// NetApp rows already carry the excess in Overcommitted, so it is added as is.
				if (null == filter) {
					categoryDataSource.add(new CategoryDataObj(usedSpace,
							"Used GB Within Volumes", aggregateName));
					categoryDataSource.add(new CategoryDataObj(freeSpace,
							"Free space in Aggregate GB", aggregateName));
					categoryDataSource.add(new CategoryDataObj(overCommitted,
							"Overcommitted GB", aggregateName));
				} else {
					categoryDataSource.add(new CategoryDataObj(usedSpace,
							"Used Space GB", aggregateName));
					categoryDataSource.add(new CategoryDataObj(freeSpace,
							"Free space GB", aggregateName));
					// The VMware column is the total provisioned amount, so only the part beyond
					// used plus free is stacked. Example: used 300, free 200, Overcommitted 700
					// gives a 200 GB segment; with 400 it gives 0.
					if (overCommitted > usedSpace + freeSpace) {
						categoryDataSource.add(new CategoryDataObj(
								overCommitted - (usedSpace + freeSpace),
								"Overcommitted GB", aggregateName));
					} else {
						// A zero entry is still added so that every bar keeps exactly three series
						// and the division by 3 below stays exact.
						categoryDataSource.add(new CategoryDataObj(0.0,
								"Overcommitted GB", aggregateName));
					}
				}
				// Guards against both a Java null and the literal text "null".
				if (thinProvisioningRatio != null
						&& !thinProvisioningRatio.equalsIgnoreCase("null")) {
					lableMap
							.put(
									aggregateName,
									"@"
											+ ratioFormat
													.format(Double
															.parseDouble(thinProvisioningRatio))
									+ "%");
				} else {
					// Bars without a computable ratio still get a label.
					lableMap.put(aggregateName, "@0%");
				}

				// A placeholder return, since the result list from query is not used.
				return new Object();
			}
		});

		// Provisional file name; it is replaced below by the name the rendered chart image
		// reports.
		String path = ChartMetaData.nextChartTime() + "_" + templateId
				+ "_stackChart.png";
		// get an instance of chart
		JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(
				5, path, PathUtils.getOutputPath());
		// The default legend is off because a custom LegendTitle with an extra caption is added
		// further down.
		xyChart.includeLegend(false);
		// set the horizontal orientation of Chart
		xyChart.setPlotOrientation(PlotOrientation.HORIZONTAL);
		// set the data source
		xyChart.setDataSource(categoryDataSource);
		// the height of the Chart (Width is constant); three series per bar
		int noOfBars=categoryDataSource.size() / 3;
		// Grows with the number of bars: 4 datastores give 12 entries, 4 bars and 60 + 4 * 30 =
		// 180 pixels.
		int chartHeight = 60 + noOfBars * 30;
		// set the height and width of the chart
		xyChart.setChartSize(width, chartHeight);
		// set the chart title
		xyChart.setChartTitle("Thin Provisioning");
		// Only the axis labels differ between the NetApp and VMware views.
		if (null == filter) {
			xyChart.setDomainAxisLabel("Aggregate Names");
			xyChart.setRangeAxisLabel("Space in GB");
		} else {
			xyChart.setDomainAxisLabel("Datastore Names");
			xyChart.setRangeAxisLabel("Space in GB");
		}

		// Create renderer for the Stacked Bar Chart
		StackedBarRenderer renderer = new StackedBarRenderer();

		// Every series gets a gray outline at index 0, 1 and 2, matching the three series per bar.
		renderer.setDrawBarOutline(true);
		renderer.setOutlinePaint(Color.gray);
		renderer.setSeriesOutlinePaint(0, Color.gray);
		
		renderer.setSeriesOutlinePaint(1, Color.gray);
		renderer.setSeriesOutlinePaint(2, Color.gray);
		
		// Thin strokes keep the outlines light on narrow bars.
		renderer.setStroke(new BasicStroke(0.3f));
		renderer
				.setGradientPaintTransformer(new StandardGradientPaintTransformer(
						GradientPaintTransformType.CENTER_VERTICAL));
		// Caps each bar at half of its category slot so that few bars do not become very thick.
		renderer.setOutlineStroke(new BasicStroke(0.5f));
		// Set the Maximum bar of the Bar chart
		renderer.setMaximumBarWidth(0.5);
		
		// Each gradient has both end points at (0,0); the CENTER_VERTICAL transformer set above
		// recomputes the points for each bar when it is painted.
		GradientPaint gp0 = new GradientPaint(0.0f, 0.0f,
				ServerConstants.COLOR_DARK_GREEN, 0.0f, 0.0f, Color.green);
		GradientPaint gp1 = new GradientPaint(0.0f, 0.0f,
				ServerConstants.COLOR_MEDIUM_GREY, 0.0f, 0.0f, Color.darkGray);
		GradientPaint gp2 = new GradientPaint(0.0f, 0.0f,
				ServerConstants.COLOR_YELLOW_ORANGE, 0.0f, 0.0f, Color.orange);

		// Indexes follow the order entries are added per row: 0 used (green), 1 free (grey), 2
		// overcommitted (orange).
		renderer.setSeriesPaint(0, gp0);
		renderer.setSeriesPaint(1, gp1);
		renderer.setSeriesPaint(2, gp2);

		// Display values.
		renderer.setBaseItemLabelsVisible(false);
		// Labels come from lableMap, so each bar shows its "@ratio%" text rather than a raw value.
		renderer.setItemLabelGenerator(new CategoryLabelGenerator.LabelGeneratorHashMap(lableMap,
				false));
		renderer.setItemLabelsVisible(true);
		// custom position of item label according to category.
		renderer.setItemLabelFont(new Font("Verdana", Font.BOLD, 10));
		// Fallback position just outside the bar's end, used by JFreeChart when the label does not
		// fit inside.
		ItemLabelPosition p1 = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE3,
				TextAnchor.CENTER_LEFT, TextAnchor.CENTER, 0.0);
		// Preferred position inside the bar's end, right-aligned.
		ItemLabelPosition p2 = new ItemLabelPosition(ItemLabelAnchor.INSIDE3,
				TextAnchor.CENTER_RIGHT, TextAnchor.CENTER, 0.0);

		renderer.setPositiveItemLabelPosition(p2);
		renderer.setPositiveItemLabelPositionFallback(p1);
		
		// Sets the Renderer to the Plot of XY Chart.
		((CategoryPlot) xyChart.getPlot()).setRenderer(renderer);
		
		// Resize the category axis to display the category values.	
		CategoryAxis domainAxis = new CategoryAxis();
		// Lets long datastore or aggregate names wrap onto up to three lines instead of being cut
		// short.
		domainAxis.setMaximumCategoryLabelLines(3);
        ((CategoryPlot) xyChart.getPlot()).setDomainAxis(domainAxis);
        
		// Set the colors
		xyChart.setChartBackgroundPaint(Color.white);
		// White chart and plot backgrounds match the white padding around the image.
		xyChart.setPlotBackgroundPaint(Color.white);

		// Retrieving chart font from server_setup table
		String chartFontName = "Verdana";
		// Font name comes from the server_setup entry "stChartFont", with Verdana as the default
		// when the entry is absent.
		ServerSetupDao serverSetupDao = (ServerSetupDao) SpringApplicationContext
				.getBean("serverSetupDao");
		ServerSetup ssChartFont = serverSetupDao.findById("stChartFont");
		if (ssChartFont != null) {
			chartFontName = ssChartFont.getValue();
		}

		// Prepare the Axis font
		Font footerFont = new Font(chartFontName, Font.BOLD, 13);
		// Uses the default locale's grouping and decimals for the tick values.
		NumberFormat rangeNumberFormat = NumberFormat.getInstance();
		NumberAxis RangeAxis = (NumberAxis) xyChart.getRangeAxis();
		RangeAxis.setLabelFont(footerFont);
		RangeAxis.setNumberFormatOverride(rangeNumberFormat);
		// To change the visibility and color of Axis lines
		RangeAxis.setAxisLineVisible(true);
		RangeAxis.setAxisLinePaint(Color.black);

		// To set the font of Range axis.
		RangeAxis.setLabelFont(new Font("Verdana", Font.BOLD, 11));

		// Adds ten percent headroom above the top tick so that labels placed outside the bars fit.
		// Example: bounds 0 to 500 give an interval of 50 and a new upper bound of 550. A zero
		// range is left unchanged.
		double interval = (RangeAxis.getUpperBound() - RangeAxis
				.getLowerBound()) / 10;
		if (interval > 0) {
			RangeAxis.setUpperBound(interval + RangeAxis.getUpperBound());
		}
		// Built from the plot so that it lists the three series with their paints.
		LegendTitle legend = new LegendTitle(xyChart.getPlot());
		legend.setItemFont(new Font("Verdana", Font.BOLD, 10));
		// BorderArrangement places the caption at the bottom and the legend items in the center of
		// the same wrapper.
		BlockContainer wrapper = new BlockContainer(new BorderArrangement());
		// Caption explaining that the "@" labels on the bars are thin provisioning percentages.
		LabelBlock title2 = new LabelBlock("@ Thin Provisioning %",
				new Font("Verdana", Font.BOLD, 10));
		title2.setPadding(3.0, 0.0, 0.0, 0.0);
		wrapper.add(title2, RectangleEdge.BOTTOM);
		// Fixed size, because the legend sits to the right of a chart whose height changes with
		// the number of bars.
		legend.setWidth(42);
		legend.setHeight(200);
		BlockContainer items = legend.getItemContainer();
		items.setPadding(2.0, 10.0, 5.0, 2.0);
		wrapper.add(items);
		legend.setWrapper(wrapper);
		legend.setPosition(RectangleEdge.RIGHT);
		legend.setHorizontalAlignment(HorizontalAlignment.CENTER);
		legend.setPadding(0, 20, 0, 0);
		xyChart.addLegend(legend);

		// Rendering happens even when no rows came back; the no-data image then replaces the
		// output below.
		ChartImage chartImg = xyChart.renderChart();
		// The image name reported by the chart is used in the src, not the name built earlier.
		path = chartImg.getImgName();
		FileOutputStream outStream = null;
		String img = "";
		String altAttr;

		// The alt field is turned into a complete attribute string, which only the linked image
		// uses.
		if (this.alt != null) {
			altAttr = " alt=\"" + this.alt + "\" ";
		} else {
			altAttr = " alt=\"\" ";
		}

		// A link wraps the image when one was set; target defaults to "text".
		if (this.link != null) {
			img = "<a href=\""
					+ this.link
					+ "\" target=\""
					+ this.target
					+ "\"><img src=\""
					+ ((HttpServletRequest) this.pageContext.getRequest())
							.getContextPath()
					+ "/output/"
					+ path
					+ "\" height=\""
					+ chartHeight
					+ "\" width=\""
					+ this.width
					+ "\" border=\"0\" "
					+ altAttr
					+ "></a>";
		} else {
			// Without a link the alt attribute is empty regardless of alt.
			img = "<img src=\""
					+ ((HttpServletRequest) this.pageContext.getRequest())
							.getContextPath() + "/output/" + path
					+ "\" height=\"" + chartHeight + "\" width=\""
					+ this.width + "\" border=\"0\" alt=\"\">";
		}
		// Checked last so that it overrides both the linked and the plain image with a fixed 200
		// by 200 placeholder.
		if (!dataPresent) {
			img = "<img src=\" "
					+ ((HttpServletRequest) this.pageContext.getRequest())
							.getContextPath() + "/images/graph_no_data.jpg"
					+ "\" height=\"" + 200 + "\" width=\"" + 200
					+ "\" border=\"0\" alt=\"\">";

		}

		try {
			// Writes the markup directly; the tag has no body to evaluate.
			JspWriter out = this.pageContext.getOut();
			out.write(img);
		} catch (IOException e) {
			// Wraps the I/O failure so that the JSP engine receives a JspException.
			throw new JspTagException("JspWriter not there: " + e);
		}

		// The tag's body is never processed.
		return this.SKIP_BODY;

	}

	public int doEndTag() throws JspException {
		// The rest of the page is always evaluated after the tag.
		return this.EVAL_PAGE;
	}

	/**
	 * The height of the image.
	 */
	private int height = 200;

	/**
	 * The width of the image.
	 */
	private int width = 800;

	/**
	 * The target for the Launch this Report link.
	 */
	private String target = "text";

	/**
	 * Sets the href attribute of the link tag associated with the image.
	 * 
	 * @param s
	 *            The href attribute.
	 */
	public void setLink(String s) {
		// Any non-null value switches doStartTag to the linked image markup.
		this.link = s;
	}

	/**
	 * Sets the target attribute of the link tag associated with the image.
	 * 
	 * @param t
	 *            The target attribute.
	 */
	public void setTarget(String t) {
		// Placed verbatim in the anchor's target attribute.
		this.target = t;
	}

	/**
	 * Sets the alt attribute of the img tag associated with the image.
	 * 
	 * @param s
	 *            The alt attribute.
	 */
	public void setAlt(String s) {
		// Placed verbatim inside the alt attribute of the linked image.
		this.alt = s;
	}

	/**
	 * A flag indicating if Data is present.
	 */
	private boolean dataPresent = true;

	/**
	 * The href attribute of the link.
	 */
	private String link;
	/**
	 * The alt tag of the img.
	 */
	private String alt;

}
