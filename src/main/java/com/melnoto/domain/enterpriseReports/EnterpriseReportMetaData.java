/*
 * Turns rows of the reporter_ent_fields and reporter_ent_templates tables into report templates,
 * runs those templates as filtered SQL reports, and draws time-series charts from the same data.
 * getTemplate and the two getField lookups build EnterpriseFieldTemplate and
 * EnterpriseReportTemplate objects. executeReport builds a SELECT whose column aliases are field
 * ids, adds conditions from a filter Hashtable as positional parameters, then maps each result
 * column back to its field through getField. generateChart picks a query by template id, adds
 * similar filters and the time window from a TimePeriodTemplate, and renders the points with
 * JFreeChart to a PNG. Each database access builds a new JdbcTemplate over the Spring "dataSource"
 * bean.
 */
package com.melnoto.domain.enterpriseReports;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.dataaccess.DbNames;
import com.melnoto.dataaccess.ProfilerProperties;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.profiler.dao.ServerSetupDao;
import com.melnoto.profiler.domain.ServerSetup;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.ReplaceString;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;
import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * All members are static. Implementing the two constant interfaces is what lets unqualified names
 * such as COLOR_DARK_BLUE and COLOR_LIGHT_GREY resolve in generateChart.
 */
public class EnterpriseReportMetaData implements DbNames, ServerConstants {

	/**
	 * Shared logger under the "profiler" category; both query builders write their full SQL text
	 * to it at debug level.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Singleton properties read by executeReport to decide whether the generated SQL is attached
	 * to the returned results.
	 */
	private static ProfilerProperties profilerProperties = ProfilerProperties
			.getInstance();

	/**
	 * Runs two queries in sequence. The first loads every field row of the template, ordered by
	 * fieldOrder. The second loads the template row itself and hands it the field list. The fields
	 * are loaded whether or not the template row exists. The method returns null when no template
	 * row matches.
	 */
	public static EnterpriseReportTemplate getTemplate(int templateId) {
		EnterpriseReportTemplate temp = null;
		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));
		String query = "SELECT * FROM reporter_ent_fields "
				+ "WHERE TemplateId = " + templateId + " ORDER BY fieldOrder ASC";

		// Declared final so the anonymous mapper can append to it; its order is the fieldOrder
		// order from the query, which later decides the column order in executeReport.
		final List availableFields = new ArrayList();
		jdbcTemplate.query(query,
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						availableFields.add(new EnterpriseFieldTemplate(rs
								.getString("ActualName"), rs
								.getString("DisplayName"), rs
								.getInt("FieldId"), templateId, rs
								.getString("DataType"), rs.getString("align"),
								rs.getString("link"), rs.getInt("Selected"),
								rs.getString("linkField"), rs.getInt("fieldOrder"), 
								rs.getString("summaryOperation")));
						// The list that query returns is discarded; rows reach the caller only
						// through the side effect on availableFields above.
						return null;
					}
				});

		query = "SELECT * FROM reporter_ent_templates "
				+ "WHERE TemplateId = " + templateId;

		List results = jdbcTemplate.query(query,
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						String name = rs.getString("TemplateName");
						String icon = rs.getString("Icon");
						String tableName = rs.getString("TableName");
						String groupBy = rs.getString("GroupBy");
						String defaultOrderBy = rs.getString("DefaultOrderBy");
						String joinStatement = rs.getString("JoinStatement");
						String groupJoinStatement = rs
								.getString("GroupJoinStatement");
						String links = rs.getString("Links");
						String view = rs.getString("Views");
						String filters = rs.getString("Filters");
						String summaryUnit = rs.getString("SummaryUnit");

						EnterpriseReportTemplate temp = new EnterpriseReportTemplate(
								name, templateId, icon, tableName,
								availableFields, groupBy, defaultOrderBy,
								joinStatement, groupJoinStatement, links, null,
								view, filters, "All", summaryUnit);
						return temp;
					}
				});

		// Only the first matching template row is used; with none, temp stays null.
		if (results.iterator().hasNext()) {
			temp = (EnterpriseReportTemplate) results.iterator().next();
		}
		return temp;
	}

	/**
	 * Looks a field up by its id alone. Unlike the display-name variant, a miss returns a
	 * placeholder instead of null, so callers such as the column loop in executeReport always
	 * receive an object.
	 */
	public static EnterpriseFieldTemplate getField(int fieldId) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));
		String query = "SELECT * FROM reporter_ent_fields "
				+ "WHERE FieldId = " + fieldId;

		List results = jdbcTemplate.query(query,
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						EnterpriseFieldTemplate retVal = new EnterpriseFieldTemplate(
								rs.getString("ActualName"), rs
										.getString("DisplayName"),
								fieldId, rs.getInt("TemplateId"),
								rs.getString("DataType"), rs
										.getString("align"), rs
										.getString("link"), rs
										.getInt("Selected"), rs
										.getString("linkField"), rs.getInt("fieldOrder"),
										rs.getString("summaryOperation"));
						return retVal;
					}
				});

		if (results.iterator().hasNext()) {
			return (EnterpriseFieldTemplate) results.iterator().next();
		}

		// Placeholder with empty actual and display names that carries only the requested id.
		return new EnterpriseFieldTemplate("", "", fieldId);
	}

	/**
	 * Finds a field by display name within one template; the display name is bound as a parameter
	 * and the template id is inlined as a number. Returns the first match, or null when nothing
	 * matches.
	 */
	public static EnterpriseFieldTemplate getField(String displayName,
			int templateId) throws SQLException {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));
		String query = "SELECT * FROM reporter_ent_fields "
				+ "WHERE DisplayName = ?"
				+ " AND TemplateId = " + templateId;

		List results = jdbcTemplate.query(query, new Object[] { displayName },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						EnterpriseFieldTemplate retVal = new EnterpriseFieldTemplate(
								rs.getString("ActualName"), rs
										.getString("DisplayName"), rs
										.getInt("FieldId"), rs
										.getInt("TemplateId"), rs
										.getString("DataType"), rs
										.getString("align"), rs
										.getString("link"), rs
										.getInt("Selected"), rs
										.getString("linkField"), rs.getInt("fieldOrder"),
										rs.getString("summaryOperation"));
						return retVal;
					}
				});

		if (results.iterator().hasNext()) {
			return (EnterpriseFieldTemplate) results.iterator().next();
		}

		return null;
	}

	/**
	 * Builds one SELECT from the template and the filter map, runs it, and returns rows as lists
	 * of strings. A template join is added first. A devices join and a "Retire = 0" condition
	 * follow. Filter conditions come next, each contributing a "?" plus a value in params, then
	 * the template's own filters, GROUP BY and ORDER BY. Finally the rows may be re-sorted in
	 * memory by the template's order-by field.
	 */
	public static EnterpriseReportResults executeReport(
			EnterpriseReportTemplate template, Hashtable filters)
			throws SQLException {
		StringBuffer query = new StringBuffer("SELECT ");
		List availableFields = template.getAvailableFields();
		Iterator iter = availableFields.iterator();
		while (iter.hasNext()) {
			EnterpriseFieldTemplate field = (EnterpriseFieldTemplate) iter
					.next();
			// Each column is aliased to its numeric field id, e.g. ActualName "SUM(SizeBytes)" for
			// field 12 becomes "SUM(SizeBytes) as '12'"; the extractor below parses these labels
			// back into ids, so the alias must stay a bare integer.
			query.append(field.getActualName() + " as '" + field.getFieldId()
					+ "'");
			if (iter.hasNext()) {
				query.append(", ");
			}
		}

		query.append(" FROM " + template.getTableName());

		// Each condition is appended with the current prefix, and the prefix then becomes " AND ".
		// Because "Retire = 0" is always written first, every later condition starts with AND.
		String where = " WHERE ";
		List params = new ArrayList();

		// The keys checked below with a plain equals("") must be present and non-null. The ones
		// compared against null, namely sanDeviceId, qTreeName, relativePath, vFilerId,
		// dkFileSystemId and addToFS, may be missing, and the literal string "null" counts as
		// absent for them.
		String os = (String) filters.get("os");
		String groupId = (String) filters.get("groupId");
		String commonName = (String) filters.get("commonName");
		String deviceId = (String) filters.get("deviceId");
		String fileTypeName = (String) filters.get("fileTypeName");
		String fileSystemId = (String) filters.get("fileSystemId");
		String dirName = (String) filters.get("dirName");
		String fsName = (String) filters.get("fsName");
		String fileTypeGroup = (String) filters.get("fileTypeGroup");
		String vFilerId = (String) filters.get("vFilerId");
		String storageGroupName = (String) filters.get("storageGroupName");
		String storeName = (String) filters.get("storeName");
		String domainGroup = (String) filters.get("domainGroup");
		String domain = (String) filters.get("domain");
		String sanDeviceId = (String) filters.get("sanDeviceId");
		String qTreeName = (String) filters.get("qTreeName");
		String relativePath = (String) filters.get("relativePath");
		String dkFileSystemId = (String) filters.get("dkFileSystemId");
		String addToFS = (String) filters.get("addToFS");
		
		// The group-membership join with alias grp is added only for a specific group outside
		// templates 49 and 95. The grp.GroupId condition below is still written for those two ids,
		// so for them the grp alias has to come from the template's own join statement.
		String join = template.getJoinStatement();
		if ((!groupId.equals("")) && (!groupId.equals("All")) && 
				(template.getTemplateId() != 49) && (template.getTemplateId() != 95)) {
			join += " inner join devicetogroups grp on ent.DeviceId = grp.DeviceId ";
		}	
		if (!join.equals("")) 
			query.append(" " + join);

		//always join the devices table so that retired devices are excluded.
		if (query.toString().indexOf("inner join devices") == -1)
			query.append(" inner join devices d on ent.DeviceId = d.DeviceId ");
		// The devices join is added only when the query text so far lacks "inner join devices", so
		// a template join that already contains it must supply the Retire column itself.
		query.append(where + "Retire = 0");
		where = " AND ";
			
		if (!groupId.equals("") && !groupId.equals("All")) {
			query.append(where + "grp.GroupId = ?");
			params.add(groupId);
			where = " AND ";
		}

		if (!commonName.equals("")) {
			// Templates 105 to 107 take commonName from ent. Any template whose join mentions
			// sdvcn compares sdvcn.dkValue instead, and this check runs second, so it wins. For
			// example, template 106 without sdvcn yields "ent.commonName = ?".
			String userFieldName = "commonName";
			//if the following templates (NFS/CIFS/SAN) are run then commonname is on ent table
			//if user->commonName report is run the commoName is on sdvcn table.
			if(template.getTemplateId()>=105&&template.getTemplateId()<=107)
				userFieldName="ent."+userFieldName;
			
			if(template.getJoinStatement().indexOf("sdvcn")>-1) {
				userFieldName="sdvcn.dkValue";
			}
			query.append(where + " " + userFieldName + " = ?");
			params.add(commonName);
			where = " AND ";
		}

		if (!fileTypeGroup.equals("")) {
			query.append(where + " GroupName = ?");
			params.add(fileTypeGroup);
			where = " AND ";
		}

		// A SAN device filter blanks deviceId when the two ids are equal, which skips the device
		// block below. It also blanks os, which skips the os condition except in the NDMP/SMVI
		// branch. For example, sanDeviceId "17" with deviceId "17" leaves only "sanDeviceId = ?"
		// bound to 17.
		if (sanDeviceId!=null && !sanDeviceId.equals("null") && !sanDeviceId.equals("")) {
			if(deviceId !=null && sanDeviceId.equals(deviceId)) {
				deviceId="";
			}
			query.append(where + " sanDeviceId = ?");
			params.add(sanDeviceId);
			where = " AND ";
			os="";
		}
		
		if (qTreeName!=null && !qTreeName.equals("null") && !qTreeName.equals("")) {
			query.append(where + " qTreeName = ?");
			params.add(qTreeName);
			where = " AND ";
		}
		
		if (relativePath!=null && !relativePath.equals("null") && !relativePath.equals("")) {
			query.append(where + " relativePath = ?");
			// The value is passed through ReplaceString.replaceSpclHTMLChars before binding, so it
			// is compared in that converted form; fileSystemId and fsName below are treated the
			// same way.
			params.add(ReplaceString.replaceSpclHTMLChars(relativePath));
			where = " AND ";
		}
		
		// The device condition depends on the template id. Host detail reports and the NDMP/SMVI
		// reports expand to child devices. Templates 117 to 127 on a VFiler prefer vFilerId or the
		// children. Everything else prefers vFilerId over deviceId. Integer.parseInt throws on a
		// non-numeric deviceId in the branches that look up children.
		if (!deviceId.equals("")) {
			//host detail reports - special case
			if (((template.getTemplateId() >= 51) && (template
					.getTemplateId() <= 55)) || (template.getTemplateId() == 96)) {
				List vFilers = DeviceMetaData.getChildDevices(Integer
						.parseInt(deviceId));
				if ((vFilers != null) && (vFilers.size() > 0)) {
					// ReporterUtils.getDeviceFilter returns condition text that is inlined after
					// "ent." and adds no parameter, so params stays aligned with the placeholders.
					query.append(where + " ent."
							+ ReporterUtils.getDeviceFilter(vFilers));
				} else {
					query.append(where + " ent.DeviceId = ?");
					params.add(deviceId);
				}
			}  else if (((template.getTemplateId() == 117)||(template.getTemplateId() == 118)||(template.getTemplateId() == 119)||(template.getTemplateId() == 120)||
					(template.getTemplateId() == 121)||(template.getTemplateId() == 122)||(template.getTemplateId() == 123)||(template.getTemplateId() == 124)||(template.getTemplateId() == 125)||(template.getTemplateId() == 126)||
					(template.getTemplateId() == 127)) && (os!=null) && (os.equals("VFiler"))) {
				// if Data protection/Local Snapshot on vfiler/qtree pass in qtree deviceid else look at children
				if ((vFilerId != null) && !vFilerId.equals("null")&& !vFilerId.equals("")) {
					query.append(where + " ent.DeviceId = ?");
					params.add(vFilerId);
				} else {
					List vFilers = DeviceMetaData.getChildDevices(Integer
							.parseInt(deviceId));
					// A null child list is treated as empty, which falls back to the single-device
					// condition.
					if(vFilers==null) {
						vFilers=new ArrayList();
					}
					if ( vFilers.size() == 0 ) {
						query.append(where + " ent.DeviceId = ?");
						params.add(deviceId);
					} else {
						query.append(where + " ent."
								+ ReporterUtils.getDeviceFilter(vFilers));
					}
				}
			} else if( (template.getTemplateId()==138)||(template.getTemplateId()==139)||(template.getTemplateId()==137)||(template.getTemplateId()==265)) {
				// if NDMP reports or SMVI backup report
				List vFilers = DeviceMetaData.getChildDevices(Integer
						.parseInt(deviceId));
				if(vFilers==null) {
					vFilers=new ArrayList();
				}
				if ( vFilers.size() == 0 ) {
					query.append(where + " ent.DeviceId = ?");
					params.add(deviceId);
				} else {
					// The parent device is added to its own child list, so the filter covers both.
					// For example, deviceId "10" with children 11 and 12 builds the filter from
					// devices 11, 12 and 10.
					vFilers.add(new Device(Integer
							.parseInt(deviceId)));
					query.append(where + " ent."
							+ ReporterUtils.getDeviceFilter(vFilers));
				}
			} else {
				// look at vfilerId if present
				if ((vFilerId != null) && !vFilerId.equals("null")&& !vFilerId.equals("")) {
					query.append(where + " ent.DeviceId = ?");
					params.add(vFilerId);
				} else {
					query.append(where + " ent.DeviceId = ?");
					params.add(deviceId);
					// Clearing os here drops the os condition later; when vFilerId is used
					// instead, os is kept.
					os="";
				}
			}
			where = " AND ";
		}
		
		if(dkFileSystemId!=null && !dkFileSystemId.equals("null")&& !dkFileSystemId.equals("")){
			query.append( where + " ent.dkFileSystemId = ? ");
			params.add(dkFileSystemId);
			where = " AND ";
		}
		
		if(addToFS!=null && !addToFS.equals("null")&& !addToFS.equals("")){
			query.append( where + " ent.addToFS = ? ");
			params.add(addToFS);
			where = " AND ";
		}
		
		//NDMP and SMVI backup reports also include VFiler devices
		if ((template.getTemplateId()==138) || (template.getTemplateId()==139) || (template.getTemplateId()==137) ||(template.getTemplateId()==265)) {
			// Rows with os 'VFiler' always match in these reports alongside the requested os. The
			// os value is bound even when empty.
			query.append(where + " os IN (?,'VFiler')");
			params.add(os);
			where = " AND ";
		} else {
		// The os condition is skipped for templates 97 to 100 and 103. For templates 51 to 55 the
		// requested os is replaced by "VFiler" whatever was passed in.
		if (!os.equals("") && ((template.getTemplateId() < 97) || (template.getTemplateId() > 100)) && (template.getTemplateId() != 103)) {
			//host detail reports - special case
			if ((template.getTemplateId() >= 51) && (template
					.getTemplateId() <= 55)) {
				os = "VFiler";
			}
			query.append(where + " os = ?");
			params.add(os);
			where = " AND ";
		}}

		if (!fileTypeName.equals("")) {
		String fileTypeNameStr="FileTypeName";
			// When the template join contains sdvftn, the file type is matched through
			// sdvftn.dkValue instead of the FileTypeName column.
			if(template.getJoinStatement().indexOf("sdvftn")>-1) {
			fileTypeNameStr="sdvftn.dkValue";
		}
		query.append(where + " " + fileTypeNameStr + " = ?");
		params.add(fileTypeName);
		where = " AND ";
		}

		if (!fileSystemId.equals("")) {
			String fileSystemIdStr="ent.FileSystemId";
			if(template.getJoinStatement().indexOf("sdvfsid")>-1) {
				fileSystemIdStr="sdvfsid.dkValue";
			}
			query.append(where + " " + fileSystemIdStr + " = ?");
			params.add(ReplaceString.replaceSpclHTMLChars(fileSystemId));
			where = " AND ";
		}

		if (!fsName.equals("")) {
			//the joinStatement can join the nas table as " nas ",
			//the where part is changed accordingly
			if(template.getJoinStatement().indexOf(" nas ")>-1) {
				query.append(where + " fsName = ?"
									+ " AND (nas.addToFs = 1 OR nas.addToFs IS NULL) ");
			} else {
				query.append(where + " fsName = ?"
						+ " AND (addToFs = 1 OR addToFs IS NULL) ");
			}
			params.add(ReplaceString.replaceSpclHTMLChars(fsName));
			where = " AND ";
		}
		
		if (!dirName.equals("")) {
			query.append(where + " DirName = ?");
			params.add(dirName);
			where = " AND ";
		}

		if (!storageGroupName.equals("")) {
			query.append(where + " storageGroupName = ?");
			params.add(storageGroupName);
			where = " AND ";
		}

		if (!storeName.equals("")) {
			query.append(where + " storeName = ?");
			params.add(storeName);
			where = " AND ";
		}

		if (!domainGroup.equals("")) {
			query.append(where + " domainGroup = ?");
			params.add(domainGroup);
			where = " AND ";
		}

		if(!domain.equals("")){
			// The domain is compared against the sdvd alias, which the template's join statement
			// must define.
			query.append(where + " sdvd.dkValue = ?");
			params.add(domain);
			where = " AND ";
		}
		
		//Show only GroupName template name always except for AllDevices
		if(template.getTemplateId() == 4){
			query.append(where + " GroupName <> 'AllDevices'");
			where = " AND ";
		}

		if (!template.getSummaryUnit().equals("")) {
			// The summary unit is inlined as a quoted literal rather than bound, so it adds no
			// entry to params; the same holds for the template filters below.
			query.append(where + " SummaryUnit = '" + template.getSummaryUnit()
					+ "' ");
			where = " AND ";
		}

		List rptFilters = template.getFilters();
		if ((rptFilters != null) && (rptFilters.size() > 0)) {
			Iterator filterIter = rptFilters.iterator();
			while (filterIter.hasNext()) {
				// Each template filter is raw SQL appended as-is and ANDed with the rest.
				query.append(where + filterIter.next() + " ");
				where = " AND ";
			}
		}

		String groupBy = template.getGroupBy();
		if (!groupBy.equals("")) {
			query.append(" GROUP BY " + groupBy);
		}
		// ORDER BY is always appended, so every template needs a non-empty default order-by value.
		query.append(" ORDER BY " + template.getDefaultOrderBy());

		if (LOG.isDebugEnabled()) {
			LOG.debug(query.toString());
		}

		// Local to this call, and the extractor runs once per query, so the metadata branch fills
		// it exactly once before any row is read.
		final List columns = new ArrayList();
		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));

		// params.toArray() binds values strictly by position, so each params.add above has to stay
		// in the same order as the "?" it belongs to; one out-of-order insertion shifts every
		// later binding.
		EnterpriseReportResults results = (EnterpriseReportResults) jdbcTemplate
				.query(query.toString(), params.toArray(),
						new ResultSetExtractor() {
							public Object extractData(ResultSet results)
									throws SQLException, DataAccessException {
								EnterpriseReportResults reportResults = new EnterpriseReportResults();
								try {
									ResultSetMetaData meta = results
											.getMetaData();

									if (columns.isEmpty()) {
										for (int i = 1; i <= meta
												.getColumnCount(); i++) {
											String colLabel = meta
													.getColumnLabel(i);
											// Relies on the column label being the field-id alias
											// set above. Each column costs one extra getField
											// query, and a non-numeric label ends in the
											// RuntimeException below.
											int fieldId = Integer
													.parseInt(colLabel);
											EnterpriseFieldTemplate field = getField(fieldId);
											reportResults.setColumn(field);
											columns.add(field);
										}
									}

									while (results.next()) {
										List row = new ArrayList();
										for (int i = 1; i <= meta
												.getColumnCount(); i++) {
											EnterpriseFieldTemplate field = (EnterpriseFieldTemplate) columns
													.get(i - 1);
											String value = results.getString(i);
											// SQL nulls, and the literal text "null", become ""
											// for String and Time fields and "0" for any other
											// data type, so every cell holds a non-null string.
											if ((value == null)
													|| value.equals("null")) {
												if (field.getDataType()
														.equals("String")
														|| field
																.getDataType()
																.equals(
																		"Time")) {
													value = "";
												} else {
													value = "0";
												}
											}
											
											row.add(value);
										}
										reportResults.setRow(row);
									}
								} catch (Exception e) {
									LOG.error(e.getMessage(), e);
									// Any failure while reading columns or rows is logged and
									// rethrown unchecked, so callers see a RuntimeException rather
									// than the declared SQLException.
									throw new RuntimeException(
											"Error executing Enterprise Report.",
											e);
								}
								return reportResults;
							}
						});
		if (profilerProperties.showQueryInReportSource()) {
			results.setQuery(query.toString());
		} else {
			results.setQuery("");
		}

		// This sort runs in memory after the SQL ORDER BY, so when an order-by field is set it
		// decides the final row order.
		EnterpriseFieldTemplate orderByField = template
				.getOrderByField();
		String orderByDirection = template.getOrderByDirection();
		if (orderByField != null) {
			results.sortResults(orderByField, orderByDirection);
		}

		return results;
	}

	
	/**
	 * Builds one time series for a template and renders it to a PNG. Returns a map whose values
	 * are all strings: title, fileName, query, width and height. The groupBy argument, not the
	 * template's, supplies any GROUP BY. DisplayValue is used only as the title of template
	 * 1207551204.
	 */
	public static HashMap generateChart(EnterpriseReportTemplate template,
			String groupBy, Hashtable filters, TimePeriodTemplate tpTemp,
			String DisplayValue) throws SQLException, IOException {
		// The id is compared as a string in the branch chain, so ids are matched by their exact
		// decimal text.
		String templateId = "" + template.getTemplateId();
		String chartTitle = "";
		String os = (String) filters.get("os");
		String groupId = (String) filters.get("groupId");
		String commonName = (String) filters.get("commonName");
		String deviceId = (String) filters.get("deviceId");
		String hostName = "";
		String fileTypeName = (String) filters.get("fileTypeName");
		String fileSystemId = (String) filters.get("fileSystemId");
		String dirName = (String) filters.get("dirName");
		 // The lookup key is spelled "dkFileSystemid". Hashtable keys are case-sensitive, so
		 // callers must use that exact spelling; only the 1207551204 branch reads it.
		 String relativePath= (String) filters.get("dkFileSystemid");
		String summaryUnit = "";
		
		String yAxisTitle = "";
		boolean isPercentage = false;

		String where = " WHERE ";

		StringBuffer query = new StringBuffer();
		List params = new ArrayList();

		if (((templateId != null) && templateId.equals("1")) || templateId.equals("2")) {
			chartTitle = "Disk Usage for " + os;
			if (os.equals("All")) {
				chartTitle = "Disk Usage for All OS";
			}
			if (templateId.equals("2") && (deviceId != null)
					&& !deviceId.equals("")) {
				int devId = Integer.parseInt(deviceId);
				Device dev = DeviceMetaData.getDevice(devId);
				hostName = dev.getHostName();
				chartTitle = "Disk Usage for " + hostName;
			}
			// The first column truncates the millisecond Time to the start of its day and converts
			// it back to milliseconds, so all rows of one day share an x value. The SUM
			// expressions give one point per bucket only when the caller's groupBy groups on it.
			query
					.append("SELECT UNIX_TIMESTAMP(FROM_DAYS(TO_DAYS(FROM_UNIXTIME(Time/1000)))) * 1000, ((SUM(UsedMB)/SUM(TotalMB)) * 100)"
							+ " FROM ent_host_disk_usage ent");
			// The summary-unit fragment ends in AND because it is spliced between the current
			// prefix and the time condition, giving e.g. " AND SummaryUnit = 'Daily' AND  ent.Time
			// >= ...".
			summaryUnit = "SummaryUnit = 'Daily' AND ";
			yAxisTitle = "Percent Used";
			// Percent branches return values from 0 to 100 that are divided by 100 below and shown
			// on a 0 to 1 axis in percent format, so 45 is plotted as 0.45 and labelled 45%.
			isPercentage = true;

		} else if (((templateId != null) && templateId.equals("5")) || templateId.equals("38")) {
			chartTitle = "Disk Usage for " + commonName;
			query
					.append("SELECT UNIX_TIMESTAMP(FROM_DAYS(TO_DAYS(FROM_UNIXTIME(Time/1000)))) * 1000, (SUM(SizeBytes)/1024)/1024 FROM ent_user_file_analysis ent "
							+ template.getJoinStatement());
			yAxisTitle = "Used MB";

		} else if (((templateId != null) && templateId.equals("9"))) {
			chartTitle = "Disk Usage for " + commonName;
			query
					.append("SELECT Time, (SUM(SizeBytes)/1024)/1024 FROM ent_user_file_analysis ent "
							+ template.getJoinStatement());
			yAxisTitle = "Used MB";

		} else if (((templateId != null) && (templateId.equals("7") || templateId
				.equals("27")
				|| templateId.equals("45")
				|| templateId.equals("56")|| templateId.equals("1279307741")))) {
			chartTitle = "Disk Usage for " + fileTypeName;
			// This branch writes its own WHERE clause, so it switches where to AND for the
			// conditions that follow.
			query
					.append("SELECT ent.Time, (SUM(SizeBytes)/1024)/1024 FROM ent_user_file_analysis ent "
							+ template.getJoinStatement() + where 
							+ " (addToFs = 1 OR addToFs IS NULL)"
							);
			where = " AND ";
			yAxisTitle = "Used MB";

		} else if (((templateId != null) && (templateId.equals("46") || templateId.equals("50") || templateId.equals("96")))) {
			chartTitle = fileSystemId;
			query
					.append("SELECT Time, SizeBytes/1024/1024 FROM ent_nas_shares_usage ent "
							+ template.getJoinStatement());
			yAxisTitle = "Used MB";

		} else if (((templateId != null) && (templateId.equals("9")))) {
			chartTitle = fileSystemId;
			query
					.append("SELECT Time, (SUM(SizeBytes)/1024)/1024 FROM ent_user_file_analysis ent "
							+ template.getJoinStatement());
			yAxisTitle = "Used MB";

		} else if (((templateId != null) && (templateId.equals("94")))) {
			String groupName = "";
			if ((groupId != null) && !groupId.equals("")) {
				Group grp = GroupMetaData.loadGroup(Integer
						.parseInt(groupId));
				groupName = grp.getGroupName();
			}
			chartTitle = groupName;

			query
					.append("SELECT Time, (SUM(SizeBytes)/1024)/1024 FROM ent_nas_shares_usage ent "
							+ template.getJoinStatement());
			yAxisTitle = "Used MB";

		} else if (((templateId != null) && (templateId.equals("95")))) {
			chartTitle = fileSystemId;
			query
					.append("SELECT Time, SizeBytes/1024/1024 FROM ent_nas_shares_usage ent "
							+ template.getJoinStatement());
			yAxisTitle = "Used MB";

		} else if (((templateId != null) && (templateId.equals("48") || templateId
				.equals("4")))) {
			String groupName = "";
			if ((groupId != null) && !groupId.equals("")) {
				Group grp = GroupMetaData.loadGroup(Integer
						.parseInt(groupId));
				groupName = grp.getGroupName();
			}
			chartTitle = groupName;
			query
			.append("SELECT UNIX_TIMESTAMP(FROM_DAYS(TO_DAYS(FROM_UNIXTIME(Time/1000)))) * 1000, SUM(UsedMB)/SUM(TotalMB) * 100"
					+ " FROM ent_host_disk_usage ent "
					+ template.getJoinStatement());
			summaryUnit = "SummaryUnit = 'Daily' AND ";
			yAxisTitle = "% Used";
			isPercentage = true;

		} else if (((templateId != null) && templateId.equals("49"))) {
			chartTitle = "Disk Usage for " + fileSystemId;
			query
					.append("SELECT Time, SUM(UsedMB)/SUM(TotalMB) * 100" 
							+ " FROM ent_host_disk_usage ent ");
			summaryUnit = "SummaryUnit = 'Daily' AND ";
			yAxisTitle = "% Used";
			isPercentage = true;
		} 
		 else if (((templateId!=null) && templateId.equals("1207551204"))) {
				chartTitle = DisplayValue;
				// Carries its own WHERE clause and two bound values, device id and then the
				// dkFileSystemid filter, in the order of the placeholders.
				query
						.append("SELECT ent.Time, SizeBytes/1024/1024 FROM ent_nas_shares_usage ent ")
						.append("inner join devices d on ent.DeviceId = d.DeviceId ")
						.append("WHERE Retire = 0")
						.append(" AND  ent.DeviceId = ? AND dkFileSystemid = ? ");
				params.add(deviceId);
				params.add(relativePath);
				
				summaryUnit = "";
				yAxisTitle = "Size MB";
				isPercentage = false;
				where = " AND ";
			}

		// Unlike executeReport, this method adds no grp join of its own, so the group condition
		// depends on the template's join statement defining grp. An os of "All" is skipped here as
		// well as an empty one.
		if (!groupId.equals("") && !groupId.equals("All")) {
			query.append(where + "grp.GroupId = ?");
			params.add(groupId);
			where = " AND ";
		}

		if (!os.equals("") && !os.equals("All")) {
			query.append(where + " os = ?");
			params.add(os);
			where = " AND ";
		}

		if (!commonName.equals("")) {
			String userNameStr="ent.commonName";
			if(template.getJoinStatement().indexOf("sdvcn")>-1) {
				userNameStr="sdvcn.dkValue";
			}
			query.append(where + " " + userNameStr + " = ?");
			params.add(commonName);
			where = " AND ";
		}

		if (!deviceId.equals("")) {
			query.append(where + " ent.DeviceId = ?");
			params.add(deviceId);
			where = " AND ";
		}
		
		if (!fileTypeName.equals("")) {
			String fileTypeNameStr="FileTypeName";
			if(template.getJoinStatement().indexOf("sdvftn")>-1) {
				fileTypeNameStr="sdvftn.dkValue";
			}
			query.append(where + " " +fileTypeNameStr + " = ?");
			params.add(fileTypeName);
			where = " AND ";
		}

		if (!fileSystemId.equals("")) {
			String fileSystemIdStr="ent.FileSystemId";
			if(template.getJoinStatement().indexOf("sdvfsid")>-1) {
				fileSystemIdStr="sdvfsid.dkValue";
			}
			query.append(where + " " + fileSystemIdStr  + " = ?");
			params.add(ReplaceString.replaceSpclHTMLChars(fileSystemId));
			where = " AND ";
		}

		if (!dirName.equals("")) {
			query.append(where + " DirName = ?");
			params.add(dirName);
			where = " AND ";
		}
		//	Show only GroupName template name always
		if(template.getTemplateId() == 4){
			query.append(where + " GroupName <> 'AllDevices'");
			where = " AND ";
		}

		if (template.getTemplateId() == 94 || template.getTemplateId() == 95) {
			// For templates 94 and 95, the OS list for the role osRoleGeneralNas is inlined as a
			// quoted comma-separated list with no bound parameters.
			query.append(where + " OS IN ("
						+ com.melnoto.utils.StringUtils
								.commaSeparatedListWithQuotes(OsRoleMetaData.getOsListForRole("osRoleGeneralNas"))
						+ ")");
				where = " AND ";
		}
		
		String groupByField = "";
		// A null groupBy, the text "null" in any letter case, or an empty string all mean no GROUP
		// BY.
		if((groupBy != null) && (!groupBy.equalsIgnoreCase("null"))
				&& (groupBy.length() > 0)){
			
			groupByField = " GROUP BY  " + groupBy;
		}
		
		// The window includes the start time and excludes the end time; both numbers are inlined.
		// Points are ordered ascending by time, as the x axis needs.
		query.append(where + summaryUnit + " ent.Time >= "
				+ tpTemp.getStartTime() + " AND ent.Time < "
				+ tpTemp.getEndTime()+ groupByField
				+ " ORDER BY ent.Time ASC");
		

		if (LOG.isDebugEnabled()) {
			LOG.debug("About to Execute Query " + query.toString());
		}
		final List values = new ArrayList();
		final List times = new ArrayList();
		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));
		// Column 1 is read as epoch milliseconds and column 2 as the y value; the two lists stay
		// parallel, one entry per row.
		jdbcTemplate.query(query.toString(), params.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				times.add(Long.valueOf(rs.getLong(1)));
				values.add(new Float(rs.getFloat(2)));
				return null;
			}
		});

		Millisecond[] xValues = new Millisecond[times.size()];
		double[] yValues = new double[values.size()];
		// Despite its name, this flag turns false as soon as any row exists, so it marks an empty
		// result, not all-zero values. Three rows of 0.0 draw a flat line; zero rows get the
		// no-data image.
		boolean l_boolAllZeroes = true;
		double ymax = -Double.MAX_VALUE;
		double ymin = Double.MAX_VALUE;
		for (int i = 0; i < values.size(); i++) {
			if (isPercentage)
				yValues[i] = ((Float) values.get(i)).doubleValue() / 100f;
			else
				yValues[i] = ((Float) values.get(i)).doubleValue();
			if (yValues[i] > ymax)
				ymax = yValues[i];
			if (yValues[i] < ymin)
				ymin = yValues[i];
			xValues[i] = new Millisecond(new java.util.Date(((Long) times
					.get(i)).longValue()));

			if (l_boolAllZeroes) {
				l_boolAllZeroes = false;
			}
		}

		// The file name comes from ChartMetaData.nextChartTime and the file is written under
		// PathUtils.getOutputPath.
		String l_filename = "chart_" + (ChartMetaData.nextChartTime()) + ".png";
		JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(1, l_filename, PathUtils.getOutputPath());

		xyChart.includeLegend(false);

		xyChart.setChartTitle(chartTitle);

		xyChart.setRangeAxisLabel(yAxisTitle);

		xyChart.setPlotOrientation(PlotOrientation.VERTICAL);

		xyChart.setDataSource(xValues, yValues, Millisecond.class, "");

		xyChart.setChartSize(500,250);

		// Customize the chart by changing properties of the plot

		final XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer(
				true, true);
		renderer1.setSeriesPaint(0, COLOR_DARK_BLUE);

		xyChart.setRenderer(0, renderer1);

		xyChart.setChartBackgroundPaint(Color.white);
		xyChart.setPlotBackgroundPaint(Color.white);

		// Set the axis properties and legend visibility of the chart
		String chartFontName = "Verdana";
		// The chart font comes from the server setup entry stChartFont when present, otherwise
		// Verdana.
		ServerSetupDao serverSetupDao = (ServerSetupDao) SpringApplicationContext.getBean("serverSetupDao");
		ServerSetup ssChartFont = serverSetupDao.findById("stChartFont");
		if (ssChartFont != null) {
			chartFontName = ssChartFont.getValue();
		}

		Font footerFont = new Font(chartFontName, Font.BOLD, 13);

		NumberAxis RangeAxis = (NumberAxis) xyChart.getRangeAxis();
		RangeAxis.setLabelFont(footerFont);
		RangeAxis.setAxisLineVisible(true);
		// This second setLabelFont call replaces the bold 13 font set just above, so the range
		// label ends up bold 11; the domain axis below behaves the same way.
		RangeAxis.setLabelFont(new Font(chartFontName, Font.BOLD, 11));

		if (isPercentage) {
			// Fixed 0 to 1 range with 0.25 steps gives ticks labelled 0%, 25%, 50%, 75% and 100%.
			RangeAxis.setRange(0.0, 1.0);
			RangeAxis.setTickUnit(new NumberTickUnit(0.25));
			RangeAxis.setNumberFormatOverride(NumberFormat
					.getPercentInstance());
		}

		// Candidate tick sizes for the date axis, from 10 minutes up to 1 month. Day and month
		// formats print a literal apostrophe before the two-digit year.
		TickUnits standardUnits = new TickUnits();
		standardUnits.add(new DateTickUnit(DateTickUnit.MINUTE, 10,
				new java.text.SimpleDateFormat("hh:mma")));
		standardUnits.add(new DateTickUnit(DateTickUnit.HOUR, 1,
				new java.text.SimpleDateFormat("hh:mma")));
		standardUnits.add(new DateTickUnit(DateTickUnit.HOUR, 2,
				new java.text.SimpleDateFormat("hh:mma")));
		standardUnits.add(new DateTickUnit(DateTickUnit.DAY, 1,
				new java.text.SimpleDateFormat("MMM dd ''yy")));
		standardUnits.add(new DateTickUnit(DateTickUnit.DAY, 3,
				new java.text.SimpleDateFormat("MMM dd ''yy")));
		standardUnits.add(new DateTickUnit(DateTickUnit.DAY, 7,
				new java.text.SimpleDateFormat("MMM dd ''yy")));
		standardUnits.add(new DateTickUnit(DateTickUnit.MONTH, 1,
				new java.text.SimpleDateFormat("MMM ''yy")));

		DateAxis axis = (DateAxis) xyChart.getDomainAxis();
		axis.setLabelFont(footerFont);
		axis.setTickMarkPosition(DateTickMarkPosition.START);
		axis.setAxisLineVisible(true);
		axis.setVerticalTickLabels(true);
		// The axis always spans the requested period, even when data covers only part of it.
		axis.setRange(tpTemp.getStartTime(), tpTemp.getEndTime());
		axis.setLabelFont(new Font(chartFontName, Font.BOLD, 11));
		axis.setStandardTickUnits(standardUnits);
		axis.setAxisLineVisible(true);
		axis.setAxisLinePaint(Color.black);

		XYPlot plot = (XYPlot) xyChart.getPlot();

		if (l_boolAllZeroes) {
			// this is added so that when there are no data points, we don't
			// end up with another axis label we don't want.
			if(!isPercentage)
				RangeAxis.setRange(0.0, 10.0);
			java.awt.Image imgIcon = new ImageIcon(
					PathUtils.getRealPath() + "images/no_data_xy_big.jpg")
					.getImage();
			plot.setBackgroundImage(imgIcon);
			plot.setBackgroundImageAlignment(0);
		} else {
			Shape[] shapes = new Shape[1];
			// A circle 4 units across centered on each point; as the only shape in the supplier,
			// it is used for the series markers.
			shapes[0] = new Ellipse2D.Double(-2.0, -2.0, 4.0, 4.0);

			DrawingSupplier supplier = new DefaultDrawingSupplier(
					DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE,
					DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
					DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
					DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
					shapes);
			plot.setDrawingSupplier(supplier);

			plot.setRangeTickBandPaint(COLOR_LIGHT_GREY);

			if (ymin == ymax) {
				// A flat series gets a span of one unit around its value, e.g. all values 20 give
				// 19.5 to 20.5. This also replaces the 0 to 1 range of percentage charts.
				RangeAxis.setRange(ymin - .5, ymin + .5);
			}
		}

		xyChart.setInsets(2, 2, 2, 2);

		// Rendering writes the image file; width and height are read back from the rendered image,
		// not from the requested 500 by 250.
		ChartImage chartImg = xyChart.renderChart();
		HashMap map = new HashMap();
		map.put("title", chartTitle);
		map.put("fileName", chartImg.getImgName());
		map.put("query", query.toString());
		map.put("width", String.valueOf(chartImg.getWidth()));
		map.put("height", String.valueOf(chartImg.getHeight()));
		return map;
	}

	/*
	 * check if the templateid corresponds to one of the FA dashboard reports.
	 */
	public static boolean isFATargetDashBoardReport(int templateid) {
		// A fixed membership test on three ids; no database lookup is done.
		if ((templateid == 93 || templateid == 1232344800 || templateid == 158)) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces the ent_host_disk_usage_latest rows of one hard-coded device with one fixed sample
	 * row. The delete runs first, so repeated runs leave a single row for that device.
	 */
	public static void main(String[] args) {
		String query = "DELETE FROM ent_host_disk_usage_latest WHERE DeviceId = 1004150";
		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));
		jdbcTemplate.update(query);

		// The double-quoted string literals depend on a MySQL-style SQL dialect, matching the
		// MySQL date functions used in generateChart.
		query = "INSERT INTO ent_host_disk_usage_latest (DeviceId, os, FileSystemId, FreeMB, TotalMB, UsedMB, Time)"
			+ " values (1004150, \"Windows\", \"C:\", 2,212214,12342,1027612800000)";
		jdbcTemplate.update(query);
	}
}
