package com.melnoto.servlets;

import com.melnoto.dataaccess.ProfilerProperties;
import com.melnoto.domain.AbsTable;
import com.melnoto.domain.AgentTypeMetaData;
import com.melnoto.domain.ColumnInfo;
import com.melnoto.domain.EmailReport;
import com.melnoto.domain.EmailReportMetaData;
import com.melnoto.domain.IndexInfo;
import com.melnoto.domain.NVPair;
import com.melnoto.domain.ScrollArea;
import com.melnoto.domain.ScrollableQueryResults;
import com.melnoto.domain.ScrollableTable;
import com.melnoto.domain.TableInfo;
import com.melnoto.domain.TableMessage;
import com.melnoto.domain.reportScheduling.TimePeriodConstants;
import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.fileupload.FileUploadException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The servlet's own instance fields are unused; everything it works on is static, so a change made
 * by one admin's request is seen by every other session until the class is unloaded.
 */
public class DatabaseAdmin extends AbstractProfilerServlet implements ServerConstants, TimePeriodConstants {

	private static final long serialVersionUID = 1L;

	public static final List osList = new ArrayList(AgentTypeMetaData.getInstance().getAgentTypeNames(true));
	
	/**
	 * Filled together by getTables with the same TableInfo objects. The list gives display and
	 * sort order, and the map gives lookup by table name, so an update through either is visible
	 * through the other. getTables clears both in place rather than replacing them, which keeps
	 * the list reference held by the table-list scroll area valid.
	 */
	public static List tableInfoList = new ArrayList();
	public static Map  tableInfoMap  = new HashMap();
	
	/**
	 * Receives every rule violation found by the checks. It is replaced with a fresh list on
	 * refresh, so the messages scroll area must be repointed through MessagesTable.setMessageList
	 * each time.
	 */
	public static List statusMessages = new ArrayList();
	
	/**
	 * The table-list and messages areas are created lazily on the first request and then kept. The
	 * other three are rebuilt by createScrollArea and set to null by closeScrollArea;
	 * getScrollAreaById maps client IDs onto these fields.
	 */
	public static ScrollArea tableInfoScrollArea = null;
	public static ScrollArea messagesScrollArea = null;
	public static ScrollArea tableScrollArea = null;
	public static ScrollArea queryScrollArea = null;
	public static ScrollArea processListScrollArea = null;
	
	/**
	 * New log text is appended to the tail only. Reading the log moves the tail into the buffer,
	 * so a poller of getQueryLogTail receives each entry once while the full log still holds
	 * everything.
	 */
	public static String queryLogBuffer = "";
	public static String queryLogBufferTail = "";
	
	/**
	 * A non-null currentAction marks a long task in progress; the check-all and repair-all
	 * branches claim it under the class lock. numTasks and currTaskNumber give the percentage
	 * reported by getStatus.
	 */
	public static String currentAction = null;
	public static String currentActionDetail = null;
	public static int numTasks = 0;
	public static int currTaskNumber = 0;

	/**
	 * Created and loaded on the first request; request branches later overwrite many of its
	 * fields, and those changes persist for all users.
	 */
	public static Configuration config = null;
	
	/**
	 * Resolved as a class-path resource by Configuration.Load, not as a file-system path.
	 */
	public static String configPathname = "dbadmin.xml";
	
	/**
	 * Formatted totals written by getTables and read by the getDbSize and databaseProperties
	 * branches; they stay empty until a table list has been loaded.
	 */
	public static String dbSizeInMb     = "";
	public static String dataSizeInMb = "";
	public static String indexSizeInMb = "";
	
	/**
	 * Set by the cancelProcess branch. Inner loops only read it, so the outer phase code can still
	 * see it; checkCancelProcess reads and clears it, and the run's end clears it again.
	 */
	public static boolean bCancelProcess = false;
	
	/**
	 * Holds the rules read from the XML resource together with the option flags. The per-table
	 * getters look in tableConfigRules first and fall back to the global default when the table
	 * has no override for that setting.
	 */
	public class Configuration {
		
		public String  errorLogPathname = "";
		public int	   errorLogTailMaxLines = 5000;
		
		/**
		 * Defaults for every table without its own collation rule; a table-collation-constraints
		 * element overwrites all three, and an absent attribute becomes an empty string.
		 */
		public String tableDefaultCollationConstraint = null;
		public String tableDefaultCollationSeverity = "Error";
		public boolean tableDefaultCollationSynchronize = false;
		public boolean bCardinalityIgnoreEmptyTables = false;
		
		// Key table name, data TableConfig
		public Map tableConfigRules = new HashMap();
		
		/**
		 * Per-table overrides. A maxRows of -1 or a null string means unset, which makes the
		 * getters fall back to the global value.
		 */
		private class TableConfig {
			
			private String DRPRule = null;
			private int maxRows = -1;
			private String maxRowsSeverity = null;
			
			private String collationConstraint = null;
			private String collationSeverity = "Error";
			private boolean collationSynchronize = false;
	
		}
		
		/**
		 * An expected column shape keyed by column name. Attributes missing from the XML arrive as
		 * empty strings, and testColumnDataTypeRule skips any part whose string is null or empty.
		 */
		public class ColumnTypeConstraint {
			public ColumnInfo columnInfo = new ColumnInfo();
			public String severity = null;
		}
		
		/**
		 * Row limit for tables without their own limit; -1 disables the row check, because
		 * checkTableNumRows only tests when the limit is zero or more.
		 */
		private int maxRowsAllTables = -1;
		private String maxRowsSeverityAllTables = null;
		
		/**
		 * Keyed by column name alone, so one constraint applies to a same-named column in every
		 * table; a later type-constraint element for the same column replaces an earlier one.
		 */
		private Map typeConstraints = new HashMap();
		
		private String defaultRuleDRP = null;
		
		/**
		 * Row-count filter for the table list. The operator code is one of GT, GTE, LT, LTE or EQ.
		 * The count is kept as a string because it is quoted into SQL on the information-schema
		 * paths and parsed with Integer.parseInt on the SHOW TABLE STATUS paths.
		 */
		public String tableSelectCompareOp = "GT";
		public String tableSelectNumRows = "0";
		
		public String defaultEmailTo = "";
		public String defaultEmailFrom = "";
		public String defaultEmailSubject = "";
		public boolean emailSendTablelist = false;
		public boolean emailSendDBProps = false;
		public boolean emailSendSystemProps = false;
		public boolean emailSendProcessList = false;
		public boolean emailSendErrorFile = false;
		public boolean emailSendQueryLog = false;
		public boolean emailSendErrors = false;
		
		/**
		 * Defaults only; Load overwrites them from check-tables-options, and each checkTable or
		 * checkAllTables request overwrites them again from its parameters.
		 */
		public boolean flagCheckTables = true;
		public boolean flagCheckDRPEnabled = true;
		public boolean flagCheckTableCollation = true;
		public boolean flagCheckCardinality = true;
		public boolean flagCheckDataTypes = true;
		
		/**
		 * Each flag chooses between one bulk Information_Schema query covering all tables and one
		 * SHOW statement or query per table.
		 */
		public boolean getTablesUseInformationSchema = true;
		public boolean flagCheckDRPEnabledUseInformationSchema = true;
		public boolean flagCheckCardinalityUseInformationSchema = true;
		public boolean flagCheckDataTypesUseInformationSchema = true;
		
		public boolean flagRepairTables = true;
		public boolean flagAnalyzeTables = false;
		public boolean flagOptimizeTables = false;
		public boolean flagRepairCollation = false;

		/**
		 * The override applies only when the table's own limit is zero or more. Example: global
		 * limit 1000 and a table entry with max 5000 gives 5000 for that table and 1000 for all
		 * others.
		 */
		public int getMaxRows(String tableName) {
			TableConfig tc = (TableConfig)tableConfigRules.get(tableName);
			if (tc != null && tc.maxRows >= 0) {
				return tc.maxRows;
			}
			else {
				return maxRowsAllTables;
			}
		}
		
		/**
		 * Uses the same maxRows test as getMaxRows, so the severity returned always belongs to the
		 * limit that getMaxRows returns for the same table.
		 */
		public String getMaxRowsSeverity(String tableName) {
			TableConfig tc = (TableConfig)tableConfigRules.get(tableName);
			if (tc != null && tc.maxRows >= 0) {
				return tc.maxRowsSeverity;
			}
			else {
				return maxRowsSeverityAllTables;
			}
		}
		
		/**
		 * A table's rule wins when it is non-null; an empty rule attribute still counts as set and
		 * so hides the default rule for that table.
		 */
		public String getDRPRule(String tableName) {
			TableConfig tc = (TableConfig)tableConfigRules.get(tableName);
			if (tc != null && tc.DRPRule != null) {
				return tc.DRPRule;
			}
			else {
				return defaultRuleDRP;
			}
		}

		
		/**
		 * All three collation getters test collationConstraint, so a table's severity and
		 * synchronize settings only take effect when that table also names its own collation.
		 */
		public String getTableCollationConstraint(String tableName) {
			TableConfig tc = (TableConfig)tableConfigRules.get(tableName);
			if (tc != null && tc.collationConstraint != null) {
				return tc.collationConstraint;
			}
			else {
				return tableDefaultCollationConstraint;
			}
		}
		
		public String getTableCollationSeverity(String tableName) {
			TableConfig tc = (TableConfig)tableConfigRules.get(tableName);
			if (tc != null && tc.collationConstraint != null) {
				return tc.collationSeverity;
			}
			else {
				return tableDefaultCollationSeverity;
			}
		}
		
		public boolean getTableConstraintSynchronize(String tableName) {
			TableConfig tc = (TableConfig)tableConfigRules.get(tableName);
			if (tc != null && tc.collationConstraint != null) {
				return tc.collationSynchronize;
			}
			else {
				return tableDefaultCollationSynchronize;
			}
		}
		
		/**
		 * Returns null when no constraint names the column; callers treat null as nothing to
		 * check.
		 */
		public ColumnTypeConstraint getColumnTypeConstraint(String columnName) {
			return (ColumnTypeConstraint)typeConstraints.get(columnName);
		}
		
		// Return an existing TableConfig, or create a new one if it doesn't exist
		private TableConfig getOrCreateTableConfig(String tableName) {
			// Several XML elements naming the same table merge into one TableConfig, each element
			// setting only its own fields.
			TableConfig tc = (TableConfig)tableConfigRules.get(tableName);
			if (tc == null) {
				tc = new TableConfig();
				tableConfigRules.put(tableName, tc);
			}
			
			return tc;
		}
		
		/**
		 * Reads each known element group from the parsed document and stores it in this object. On
		 * a parser, SAX or I/O exception the stack trace is printed, fields set before the failure
		 * keep their values, the rest keep their defaults, and true is still returned.
		 */
		public boolean Load(String configPathname) {
			try {
			    InputSource is = new InputSource();
			    is.setByteStream(this.getClass().getClassLoader().getResourceAsStream(configPathname));
		  
				DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder        db   = dbf.newDocumentBuilder();
			 
				Document        doc         = db.parse(is);
				// Merges adjacent text nodes so the child walks below see one text node where the
				// source had several.
				doc.getDocumentElement().normalize();
				
				NodeList   nodeList;
				Node       node;
				Element    elem;
				String     tableName;
				
				// getElementsByTagName searches the whole document in document order, so these
				// elements may sit anywhere in the file. A missing rule attribute yields an empty
				// string, which testDRPRule treats as no rule.
				nodeList = doc.getElementsByTagName("drp-table");
				for (int i = 0; i < nodeList.getLength(); i++) {
					node = (Node)nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						elem = (Element)node;
						tableName = elem.getAttribute("name");
						TableConfig tc = getOrCreateTableConfig(tableName);
                        tc.DRPRule = elem.getAttribute("rule");
					}
				}

				
				// Only the first drp-tables element is read; its default-rule applies to every
				// table without a drp-table entry.
				nodeList = doc.getElementsByTagName("drp-tables");
				if (nodeList.getLength() > 0) {
					node =(Node)nodeList.item(0);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						elem = (Element)node;
						defaultRuleDRP = elem.getAttribute("default-rule");								
					}
				}


				// A name of "*" sets the global limit, any other name a per-table one. A missing
				// or non-numeric max makes Integer.parseInt throw NumberFormatException, which
				// none of the catch clauses below handle, so it leaves Load.
				nodeList = doc.getElementsByTagName("num-rows-constraint");
				for (int i = 0; i < nodeList.getLength(); i++) {
					node =nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						elem = (Element)node;
						int maxRows = Integer.parseInt(elem.getAttribute("max"));
						String severity = elem.getAttribute("severity");
						tableName = elem.getAttribute("name");
						
						if (tableName.equals("*")) {
							maxRowsAllTables = maxRows;
							maxRowsSeverityAllTables = severity;
						}
						else {						
							TableConfig tc = getOrCreateTableConfig(tableName);
							tc.maxRows = maxRows;
							tc.maxRowsSeverity = severity;
						}
					}
				}
				

				// Only the first element is read. A missing synchronize attribute gives false
				// through getBooleanParam, and a missing severity replaces the "Error" default
				// with an empty string.
				nodeList = doc.getElementsByTagName("table-collation-constraints");
				if (nodeList.getLength() > 0) {
					node = nodeList.item(0);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						elem = (Element)node;
						tableDefaultCollationConstraint = elem.getAttribute("default-collation");
						tableDefaultCollationSeverity   = elem.getAttribute("severity");
						tableDefaultCollationSynchronize = getBooleanParam(elem.getAttribute("synchronize"));
					}
				}


				// Per-table collation rules; each sets constraint, severity and synchronize
				// together, which matches the getters testing collationConstraint before using the
				// other two.
				nodeList = doc.getElementsByTagName("table-collation-constraint");
				for (int i = 0; i < nodeList.getLength(); i++) {
					node = (Node)nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						elem = (Element)node;
						tableName = elem.getAttribute("name");
						
						TableConfig tc = getOrCreateTableConfig(tableName);
						if (tc != null) {
							tc.collationConstraint = elem.getAttribute("collation");
							tc.collationSeverity = elem.getAttribute("severity");
							tc.collationSynchronize = getBooleanParam(elem.getAttribute("synchronize"));							
						}
					}
				}


				// If several elements appear, the last one decides; any value other than exactly
				// "true" turns the option off.
				nodeList = doc.getElementsByTagName("ignoreEmptyTables");
				for (int i = 0; i < nodeList.getLength(); i++) {
					node =nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						elem = (Element)node;
						String value = elem.getAttribute("value");
						this.bCardinalityIgnoreEmptyTables = value.equals("true") ? true : false;
					}
				}

				
				// Each element builds a new constraint whose attributes are stored as raw strings;
				// size and scale are parsed to numbers only when a column is tested.
				nodeList = doc.getElementsByTagName("type-constraint");
				for (int i = 0; i < nodeList.getLength(); i++) {
					node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						elem = (Element)node;
						ColumnTypeConstraint tc = new ColumnTypeConstraint();
						tc.columnInfo.columnName = elem.getAttribute("column");
						tc.columnInfo.dataType = elem.getAttribute("type");
						tc.columnInfo.precision= elem.getAttribute("size");
						tc.columnInfo.scale	= elem.getAttribute("scale");
						tc.columnInfo.isUnsigned = elem.getAttribute("unsigned");
						tc.severity = elem.getAttribute("severity");
						
						typeConstraints.put(tc.columnInfo.columnName, tc);
					}
				}

												
				// Only direct child property elements of the first email-settings element are
				// read; unknown property names are ignored, and boolean properties are true only
				// for the exact text "true".
				nodeList = doc.getElementsByTagName("email-settings");
				if (nodeList.getLength() > 0) {
					node = nodeList.item(0);
					for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) {					
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							elem = (Element)node;
							if (elem.getNodeName().equals("property")) {
								String propName = elem.getAttribute("name");
								String propValue = elem.getAttribute("value");
								
								if (propName.equals("default_email_to")) {
									defaultEmailTo = propValue;
								}
								else if (propName.equals("default_email_from")) {
									defaultEmailFrom = propValue;
								}
								else if (propName.equals("default_email_subject")) {
									defaultEmailSubject = propValue;
								}
								else if (propName.equals("default_send_tablelist")) {
									emailSendTablelist = propValue.equals("true") ? true : false;
								}
								else if (propName.equals("default_send_dbprops")) {
									emailSendDBProps = propValue.equals("true") ? true : false;
								}
								else if (propName.equals("default_send_systemprops")) {
									emailSendSystemProps = propValue.equals("true") ? true : false;
								}
								else if (propName.equals("default_send_processlist")) {
									emailSendProcessList = propValue.equals("true") ? true : false;
								}
								else if (propName.equals("default_send_errorfile")) {
									emailSendErrorFile = propValue.equals("true") ? true : false;
								}
								else if (propName.equals("default_send_querylog")) {
									emailSendQueryLog = propValue.equals("true") ? true : false;
								}
								else if (propName.equals("default_send_errors")) {
									emailSendErrors = propValue.equals("true") ? true : false;
								}
							}
						}									
					}
				}
				
												
				// Only error-log-tail-max-lines is recognised; a non-numeric value throws
				// NumberFormatException out of Load.
				nodeList = doc.getElementsByTagName("settings");
				if (nodeList.getLength() > 0) {
					node = nodeList.item(0);
					for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) {					
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							elem = (Element)node;
							if (elem.getNodeName().equals("property")) {
								String propName = elem.getAttribute("name");
								String propValue = elem.getAttribute("value");
								
								if (propName.equals("error-log-tail-max-lines")) {
									errorLogTailMaxLines = Integer.parseInt(propValue);
								}
							}
						}									
					}
				}
				
				
				nodeList = doc.getElementsByTagName("get-tables-settings");
				if (nodeList.getLength() > 0) {
					node = nodeList.item(0);
					for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) {					
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							elem = (Element)node;
							if (elem.getNodeName().equals("property")) {
								String propName = elem.getAttribute("name");
								String propValue = elem.getAttribute("value");
								
								if (propName.equals("use_information_schema")) {
									getTablesUseInformationSchema = propValue.equals("true") ? true : false;
								}
							}
						}									
					}
				}

				
				// Options use option elements rather than property elements; each flag becomes
				// true only for the exact value "true".
				nodeList = doc.getElementsByTagName("repair-tables-options");
				if (nodeList.getLength() > 0) {
					node = nodeList.item(0);
					for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) {					
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							elem = (Element)node;
							if (elem.getNodeName().equals("option")) {
								String propName = elem.getAttribute("name");
								String propValue = elem.getAttribute("value");
								
								if (propName.equals("repair-table")) {
									flagRepairTables = propValue.equals("true") ? true : false;
								}
								else if (propName.equals("analyze-table")) {
									flagAnalyzeTables = propValue.equals("true") ? true : false;
								}
								else if (propName.equals("optimize-table")) {
									flagOptimizeTables = propValue.equals("true") ? true : false;
								}
								else if (propName.equals("repair-table-collation")) {
									flagRepairCollation = propValue.equals("true") ? true : false;
								}								
							}
						}									
					}
				}
				

				nodeList = doc.getElementsByTagName("check-tables-options");
				if (nodeList.getLength() > 0) {
					node = nodeList.item(0);
					for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) {					
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							elem = (Element)node;
							if (elem.getNodeName().equals("option")) {
								String propName = elem.getAttribute("name");
								String propValue = elem.getAttribute("value");
								// Read for every option but stored only for drp-enabled,
								// cardinality and column-data-types; an absent attribute is an
								// empty string and so sets that flag to false.
								String useInfoSchema = elem.getAttribute("use_information_schema");
								
								if (propName.equals("check-table")) {
									flagCheckTables = propValue.equals("true") ? true : false;
								}
								else if (propName.equals("drp-enabled")) {
									flagCheckDRPEnabled = propValue.equals("true") ? true : false;									
									flagCheckDRPEnabledUseInformationSchema = useInfoSchema.equals("true") ? true : false;
								}
								else if (propName.equals("table-collation")) {
									flagCheckTableCollation = propValue.equals("true") ? true : false;
								}
								else if (propName.equals("cardinality")) {
									flagCheckCardinality = propValue.equals("true") ? true : false;
									flagCheckCardinalityUseInformationSchema = useInfoSchema.equals("true") ? true : false;
								}
								else if (propName.equals("column-data-types")) {
									flagCheckDataTypes = propValue.equals("true") ? true : false;
									flagCheckDataTypesUseInformationSchema = useInfoSchema.equals("true") ? true : false;
								}
							}
						}									
					}
				}

				
				
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
						
			return true;			
		}
		
	}
	/**
	 * Adapts the shared tableInfoList to the AbsTable interface used by ScrollArea. It keeps the
	 * same list reference, so its sorts reorder the static list that other code iterates.
	 */
	public class ScrollableTableInfoList implements AbsTable {
		
		public List tableInfoList = null;
		
		/**
		 * Position of the last search hit; -1 means the next findNext starts at row 0.
		 */
		private int		searchCurrRow = -1;
		private String	searchStr = "";
		
		/**
		 * Both formatters use the default locale with grouping. In an English locale, for
		 * instance, 1234.5 MB shows as "1,234.50" and 1234567 rows as "1,234,567".
		 */
		private NumberFormat nf = null;
		private NumberFormat nfNumRows = null;
		
		public ScrollableTableInfoList(List tableInfoList) 	{
			this.tableInfoList = tableInfoList;
			this.nf = NumberFormat.getInstance();			
			this.nf.setMaximumFractionDigits(2);
			this.nf.setMinimumFractionDigits(2);
			this.nf.setGroupingUsed(true);
			
			this.nfNumRows = NumberFormat.getInstance();
			this.nfNumRows.setMaximumFractionDigits(0);
			this.nfNumRows.setGroupingUsed(true);
		}
		
		 /**
		  * Nothing to prefetch, because the whole list is already in memory.
		  */
		 public void notifyRequestRows(int first, int count) {
		 }
		 
		 public String getColName(int col) {
			 switch (col) {
			 case 0:		return "Table Name"; 
			 case 1:		return "Rows";
			 case 2:		return "Data<br>Length (MB)";
			 case 3:		return "Index<br>Length (MB)";
			 case 4:		return "Table<br>Size (MB)";
			 case 5:		return "Status";
			 }
			
			return null;
		}

		/**
		 * Matches the header text exactly, including its <br> markup; an unknown name gives 0, so
		 * it silently selects the table-name column.
		 */
		public int getColByName(String columnName) {
			for (int i = 0; i < getNumCols(); i++) {
				if (columnName.equals(getColName(i))) {
					return i;
				}
			}
			return 0;
		}

		public int getNumCols() {
			return 6;
		}
		
		public int getNumRows() {
			return this.tableInfoList.size();
		}
		 
		/**
		 * Columns 0 to 5 are name, rows, data MB, index MB, total MB and status; any other column
		 * returns null.
		 */
		public String getValue(int row, int col) {
			TableInfo t = (TableInfo)this.tableInfoList.get(row);
			switch (col)
			{
			case 0:		return t.tableName;
			case 1:		return nfNumRows.format(t.numRows);
			case 2:		return nf.format(t.dataLengthMB);
			case 3:		return nf.format(t.indexLengthMB);
			case 4:		return nf.format(t.tableSizeMB);
			case 5:		return t.status;
			}
			
			return null;			
		}
		
		public int getColWidth(int col) {
			switch (col)
			{
			case 0:		return 330;
			case 1:		return 50;
			case 2:		return 48;
			case 3:		return 48;
			case 4:		return 48;
			case 5:		return 34;
			}
			
			return 100;			
		}
	
		public String getColAlign(int col) {
			if (col == 1 || col == 2 || col == 3 || col == 4) {
				return "right";
			}
			else if (col == 5) {
				return "center";
			}
			else {
				return "left";
			}
		}
		
		/**
		 * Both the name and the status cells call the page's tableDetails function with the table
		 * name placed inside single quotes.
		 */
		public String getCellLink(int row, int col) {
			String link = null;
			if (col == 0 || col == 5) {
				link = "javascript:tableDetails('" + getRowData(row) + "');";
			}
			return link;
		}
		
		/**
		 * Only the status column gets an image, chosen by TableMessage.getImage from the status
		 * text.
		 */
		public String getCellImage(int row, int col) {
			if (col == 5) {
				return TableMessage.getImage(getValue(row, col));
			}
			else {
				return null;
			}
		}
		
		public String getAltText(int row, int col) {
			return null;
		}
		
		public String getRowData(int row) {
			return getValue(row, 0);
		}
		
		/**
		 * Sort-key priority list: sortCol holds column indexes with the most recently sorted
		 * first, and sortDir at the same position holds that column's direction, 1 ascending, -1
		 * descending or 0 none. The start state is table name ascending.
		 */
		private int[] sortCol = {0, 1, 2, 3, 4, 5};
		private int[] sortDir = {1, 0, 0, 0, 0, 0}; 
		
		
		/**
		 * The argument is a priority position, not a column index; getScrollAreaSortOrder walks
		 * positions 0 to numCols-1 to rebuild the sort order.
		 */
		public int getSortCol(int sortOrder) {
			return sortCol[sortOrder];
		}

		public int getSortDirection(int sortOrder) {
			return sortDir[sortOrder];
		}

		/**
		 * Finds where a column sits in the priority list; an unknown column maps to position 0.
		 */
		private int getSortIndex(int columnIndex) {
			for (int i = 0; i < sortCol.length; i++) {
				if (sortCol[i] == columnIndex) {
					return i;
				}
			}
			return 0;
		}
		
		/**
		 * Sets the column's direction from "A", "D" or anything else (none), re-sorts the whole
		 * list on that one column, then moves the column to the front of the priority list.
		 * Collections.sort is stable, so rows with equal keys keep the order left by earlier
		 * sorts, which is what makes earlier columns act as tie-breakers.
		 */
		public void sortByColumn(final int columnIndex, String sortOrder) {
			int sortIndex = getSortIndex(columnIndex);
			
			if (sortOrder.equals("A")) {
				sortDir[sortIndex] = 1;
			}
			else if (sortOrder.equals("D")) {
				sortDir[sortIndex] = -1;
			}
			else {
				sortDir[sortIndex] = 0;
			}
			
			// With a direction of 0 neither branch runs, so the list keeps its current order and
			// only the priority list changes.
			if (sortDir[sortIndex] < 0) {
				Collections.sort(this.tableInfoList, new Comparator()	{
					public int compare(Object a, Object b) {
						TableInfo tableInfo1 = (TableInfo)a;
						TableInfo tableInfo2 = (TableInfo)b;

						switch (columnIndex) {
						case 0:
							return -tableInfo1.tableName.compareTo(tableInfo2.tableName);
						case 1:
							return -compareInts(tableInfo1.numRows, tableInfo2.numRows);
						case 2:
							return -compareInts(tableInfo1.dataLength, tableInfo2.dataLength);
						case 3:
							return -compareInts(tableInfo1.indexLength, tableInfo2.indexLength);
						case 4:
							return -compareInts(tableInfo1.tableSize, tableInfo2.tableSize);
						case 5:
							// Ranks statuses through getStatusPrecedence, so ascending puts Error,
							// then Warning, then Info, then everything else such as OK.
							return -compareInts(getStatusPrecedence(tableInfo1.status), getStatusPrecedence(tableInfo2.status));
						}
						
						return 0;
					}
				} );				
			}
			else if (sortDir[sortIndex] > 0) {
				Collections.sort(this.tableInfoList, new Comparator()	{
					public int compare(Object a, Object b) {
						TableInfo tableInfo1 = (TableInfo)a;
						TableInfo tableInfo2 = (TableInfo)b;


						switch (columnIndex) {
						case 0:
							return tableInfo1.tableName.compareTo(tableInfo2.tableName);
						case 1:
							return compareInts(tableInfo1.numRows, tableInfo2.numRows);
						case 2:
							return compareInts(tableInfo1.dataLength, tableInfo2.dataLength);
						case 3:
							return compareInts(tableInfo1.indexLength, tableInfo2.indexLength);
						case 4:
							return compareInts(tableInfo1.tableSize, tableInfo2.tableSize);
						case 5:
							return compareInts(getStatusPrecedence(tableInfo1.status), getStatusPrecedence(tableInfo2.status));
						}
						
						return 0;
					}
				} );				
			}
			
			// Rotates the column and its direction to position 0. Example: priority {0,1,2,3,4,5}
			// and sorting column 3 (position 3) gives {3,0,1,2,4,5}; sortDir is rotated the same
			// way so the pairs stay aligned.
			int a = sortCol[sortIndex];
			for (int i = sortIndex; i > 0; i--) {
				sortCol[i] = sortCol[i - 1];
			}
			sortCol[0] = a;
			
			a = sortDir[sortIndex];
			for (int i = sortIndex; i > 0; i--) {
				sortDir[i] = sortDir[i - 1];
			}
			sortDir[0] = a;
		
			// A new order invalidates the search position, so the next findNext restarts from the
			// top.
			searchCurrRow = -1;
		}
		
		/**
		 * Toggles the column. A direction of 0 is first treated as 1, so a column never sorted
		 * before, or set to none, is sorted descending on its first click; table name, starting
		 * ascending, also goes to descending, and the next click turns it ascending.
		 */
		public void sortByColumn(final int columnIndex) {
			int sortIndex = getSortIndex(columnIndex);
			
			if (sortDir[sortIndex] == 0) {
				sortDir[sortIndex] = 1;
			}
			
			sortDir[sortIndex] *= -1; 
			
			if (sortDir[sortIndex] < 0) {
				sortByColumn(columnIndex, "D");
			}
			else if (sortDir[sortIndex] > 0) {
				sortByColumn(columnIndex, "A");
			}
			else {
				sortByColumn(columnIndex, "N");
			}			
		}
		
		/**
		 * Expects "name|dir" pairs joined by commas, as written by getScrollAreaSortOrder. Pairs
		 * are applied last to first, so with the stable sort the first pair becomes the primary
		 * key. A pair without '|' throws ArrayIndexOutOfBoundsException.
		 */
		public void setSortOrder(String sortInfo) { // col1|dir1,col2|dir2,col3|dir3 
			String[] a = sortInfo.split("\\,");
			for (int i = a.length-1; i >= 0; i--) {
				String[] b = a[i].split("\\|");
				String colName = b[0];
				String sortOrder = b[1];
				final int colIndex = getColByName(colName);
				sortByColumn(colIndex, sortOrder);
			}
		}
		
		/**
		 * Searches table names for a prefix match, starting after the previous hit. When no
		 * further row matches it returns -1 and resets, so the next call starts over from row 0.
		 * An empty search string matches every row.
		 */
		public int findNext() {
			searchCurrRow++;
			while (searchCurrRow < getNumRows()) {
				String value = getRowData(searchCurrRow);
				if (value.startsWith(searchStr) || value.equals(searchStr)) {
					return searchCurrRow;
				}
				searchCurrRow++;
			}
			searchCurrRow = -1;
			return -1;
		}
		 
		public void setSearchString(String searchStr) {
			this.searchStr = searchStr;
			searchCurrRow = -1;
		}

		public String getStatus() {
			return null;
		}

	}
	
	/**
	 * Adapts statusMessages to AbsTable. Only column sorting is implemented; the search and
	 * sort-order methods return fixed values, so the getScrollAreaSortOrder branch reports
	 * "Severity|N" at every position for this table.
	 */
	public class MessagesTable implements AbsTable {
		private List messageList = null;		
		/**
		 * One direction per column, flipped after each sort; 1 or 0 sorts ascending and -1
		 * descending.
		 */
		private int[] sortDir = {1, 1, 1};
		
		public MessagesTable(List messageList) 	{
			this.messageList = messageList;
		}
		
		/**
		 * A new list starts unsorted, so all directions go back to ascending for the next click.
		 */
		public void setMessageList(List messageList) 	{
			this.messageList = messageList;
			sortDir[0] = 1;
			sortDir[1] = 1;
			sortDir[2] = 1;
		}

		 public String getAltText(int row, int col) {
			return null;
		}

		public String getCellImage(int row, int col) {
			if (col == 0) {
				return TableMessage.getImage(getValue(row, col));
			}
			else {
				return null;
			}
		}

		public String getCellLink(int row, int col) {
			String link = null;
			// Severity and table-name cells both link through getRowData, which returns the table
			// name in column 1.
			if (col == 1 || col == 0) {
				link = "javascript:tableDetails('" + getRowData(row) + "');";
			}
			return link;
		}

		public String getColName(int col) {
			 switch (col) {
			 case 0:		return "Severity"; 
			 case 1:		return "Table Name";
			 case 2:		return "Message";
			 }
			
			return null;
		}

		 public int getColWidth(int col) {
				switch (col)
				{
				case 0:		return 60;
				case 1:		return 260;
				case 2:		return 280;
				}
				
				return 0;			
		}

		public String getColAlign(int col) {
			if (col == 0) {
				return "center";
			}
			else {
				return "left";
			}
		}

		public int getNumCols() {
			return 3;
		}

		public int getNumRows() {
			return this.messageList.size();
		}

		public String getRowData(int row) {
			return getValue(row, 1);
		}

		public String getValue(int row, int col) {
			TableMessage m = (TableMessage)this.messageList.get(row);
			switch (col)
			{
			case 0:		return m.severity;
			case 1:		return m.tableName;
			case 2:		return m.messageText;
			}
			
			return null;		
		}

		public void notifyRequestRows(int first, int count) {
		}

		/**
		 * Sorts by the column's current direction and then flips it. Example: the first click on
		 * Message sorts ascending and sets -1, so the second click sorts descending and sets it
		 * back to 1.
		 */
		public void sortByColumn(final int columnIndex) {
			if (sortDir[columnIndex] < 0) {
				Collections.sort(this.messageList, new Comparator()	{
					public int compare(Object a, Object b) {
						TableMessage tableMessage1 = (TableMessage)a;
						TableMessage tableMessage2 = (TableMessage)b;
						
						switch (columnIndex) {
						case 0:
							return -compareInts(getStatusPrecedence(tableMessage1.severity), getStatusPrecedence(tableMessage2.severity));
						case 1:
							return -tableMessage1.tableName.compareTo(tableMessage2.tableName);
						case 2:
							return -tableMessage1.messageText.compareTo(tableMessage2.messageText);
						}
						
						return 0;
					}
				} );				
			}
			else {
				Collections.sort(this.messageList, new Comparator()	{
					public int compare(Object a, Object b) {
						TableMessage tableMessage1 = (TableMessage)a;
						TableMessage tableMessage2 = (TableMessage)b;

						switch (columnIndex) {
						case 0:
							return compareInts(getStatusPrecedence(tableMessage1.severity), getStatusPrecedence(tableMessage2.severity));
						case 1:
							return tableMessage1.tableName.compareTo(tableMessage2.tableName);
						case 2:
							return tableMessage1.messageText.compareTo(tableMessage2.messageText);
						}
						
						return 0;
					}
				} );				
			}
			
			sortDir[columnIndex] *= -1;
		}
		
		public int findNext() {
			return 0;
		}

		public void setSearchString(String searchStr) {
		}

		public int getSortCol(int sortOrder) {
			return 0;
		}

		public int getSortDirection(int sortOrder) {
			return 0;
		}

		public String getStatus() {
			return null;
		}

		public int getColByName(String columnName) {
			return 0;
		}

		public void sortByColumn(int columnIndex, String sortOrder) {
		}

		public void setSortOrder(String sortInfo) {			
		}

	
	}
	
	 /**
	  * Checks for an admin, creates the shared configuration and scroll areas on first use, then
	  * dispatches on the state parameter. Branches that answer the page script write text and
	  * return; the others set url and fall through to the forward at the end.
	  */
	 @Override
	 public void handleRequest(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException, SQLException, FileUploadException 
	{
		// Reads sessionCurrentUser from the session; getIsAdmin must equal 1, and any other value
		// forwards to the unauthorized page.
		HttpSession session = request.getSession();
		
		// First verify the user is an admin
		User currentUser = (User)session.getAttribute("sessionCurrentUser");
		 if (currentUser.getIsAdmin() != Integer.parseInt("1")) {
			 String url = "/jsp/UnauthorizedAccess.jsp";
			 ServletContext context = getServletContext();
			 RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}		 
		 
		 // The Configuration is assigned before Load runs, so even a failed load is not retried on
		 // later requests.
		 if (config == null) {
			 config = new Configuration();
			 config.Load(configPathname);
		 }
		 
		 // Holds the same list object as the static tableInfoList, so later getTables calls, which
		 // refill that list in place, show up without rebuilding the area.
		 if (tableInfoScrollArea == null) {
			 ScrollableTableInfoList scrollableTableInfoList = new ScrollableTableInfoList(tableInfoList);
			 tableInfoScrollArea = new ScrollArea("ID_TABLE_LIST", scrollableTableInfoList);
		 }

		 if (messagesScrollArea == null) {
			 MessagesTable messagesTable = new MessagesTable(statusMessages);
			 messagesScrollArea = new ScrollArea("ID_MESSAGES", messagesTable);
			 messagesScrollArea.cellpadding = 0;
		 }
		 
		 // The state value selects the branch below; LAUNCH is passed as the fallback, and any
		 // state not matched ends in the final branch that shows the table list.
		 String state = getStringParam(request.getParameter("state"), "LAUNCH");
				
		ProfilerProperties props = ProfilerProperties.getInstance();        
		String dbHost = props.getDBHost();
		String dbName = props.getDBName();
		// The configured name may carry connection parameters after '?', which must not reach SQL.
		// Example: "profiler?useSSL=false" becomes "profiler".
		if (dbName.indexOf("?") > -1) {
			dbName = dbName.substring(0, dbName.indexOf("?"));
		}
		
		String url = "";
        if (state.equals("getTables")) {
        	// The list is loaded only when empty; refreshTableList and updateTableSelectionOptions
        	// force a reload. The response body is empty.
        	if (tableInfoList.size() == 0) {
        		getTables(request, dbName);
        	}
        	return;
        }
        else if (state.equals("getDbSize")) {
        	PrintWriter w = response.getWriter();
        	String retVal = "<span><font size=1>DB: " + dbSizeInMb + " MB, Data: " + dataSizeInMb + " MB, Index: " + indexSizeInMb + " MB</font></span>";
        	w.print(retVal);
            w.flush();
			return;
        }
        else if (state.equals("tableDetails")) {
        	String tableName = request.getParameter("tableName");

        	request.setAttribute("tableName", tableName);
        	// Passing a null connection makes each helper open and close its own.
        	request.setAttribute("indexInfoList", getIndexInfoList(null, tableName));
        	request.setAttribute("columnInfoList", getColumnInfoList(null, tableName));
        	request.setAttribute("tableInfo", getTableInfo(tableName));
        	request.setAttribute("statusMessages", statusMessages);
        	
            url = "/jsp/DBAdminTableDetails.jsp?dbHost=" + dbHost + "&dbName=" + dbName;
        }
        else if (state.equals("databaseProperties")) {
    		request.setAttribute("dbSizeInMb", dbSizeInMb);
    		request.setAttribute("dataSizeInMb", dataSizeInMb);
    		request.setAttribute("indexSizeInMb", indexSizeInMb);
    		request.setAttribute("databasePropertyList", getDatabaseProperties());

            url = "/jsp/DBAdminDatabaseProperties.jsp?dbHost=" + dbHost + "&dbName=" + dbName;
        }
        else if (state.equals("showSystemProperties")) {
        	request.setAttribute("systemPropertyList", getSystemProperties());
            url = "/jsp/DBAdminSystemProperties.jsp?dbHost=" + dbHost + "&dbName=" + dbName;
        }
        else if (state.equals("getErrorLog")) {
        	// The error log path is only learned from the log_error variable read by
        	// getDatabaseProperties, so that method is called here for its side effect when the
        	// path is still empty.
        	if (config.errorLogPathname.length() == 0) {
        		getDatabaseProperties();
        	}
        	
        	request.setAttribute("fileContents", getFileContents(config.errorLogPathname));
        	request.setAttribute("title", "Error Log");
        	
        	String message = "NOTE: only the last ";
        	message += config.errorLogTailMaxLines;
        	message += " lines of the error log are being shown.";
        	request.setAttribute("message", message);
        	
            url = "/jsp/DBAdminShowFile.jsp";
        }
        else if (state.equals("getQueryLog")) {
        	// Moves unread tail entries into the buffer before showing it, so the page gets the
        	// whole log and later tail polls return only newer entries.
        	queryLogBuffer += queryLogBufferTail;
        	queryLogBufferTail = "";
        	
        	request.setAttribute("fileContents", queryLogBuffer);
        	request.setAttribute("title", "Query Log");
            url = "/jsp/DBAdminShowFile.jsp";
        }
        else if (state.equals("getQueryLogTail")) {
        	// Sends only the entries added since the last read, then folds them into the full
        	// buffer so each is delivered to a poller once.
        	PrintWriter w = response.getWriter();
        	w.print(queryLogBufferTail);
        	w.flush();
        	
        	queryLogBuffer += queryLogBufferTail;
        	queryLogBufferTail = "";
            return;
        }
        else if (state.equals("insertQueryLogComment")) {
        	insertQueryLogComment(request.getParameter("userName"), 
        			request.getParameter("comment"));
            return;
        }
        else if (state.equals("getCheckTablesOptions")) {
        	PrintWriter w = response.getWriter();
        	w.print("optionCheck=" + config.flagCheckTables);
        	w.print("&optionDRPEnabled=" + config.flagCheckDRPEnabled);
        	w.print("&optionCollation=" + config.flagCheckTableCollation);
        	w.print("&optionCardinality=" + config.flagCheckCardinality);
        	w.print("&optionDataType=" + config.flagCheckDataTypes);
        	w.flush();
			return;
        }
        else if (state.equals("checkTable")) {
        	
        	// Save options
        	config.flagCheckTables = getBooleanParam(request.getParameter("optionCheck"));
        	// getBooleanParam turns a missing parameter into false, so the request must send every
        	// option it wants kept on.
        	config.flagCheckDRPEnabled = getBooleanParam(request.getParameter("optionDRPEnabled"));
        	config.flagCheckTableCollation = getBooleanParam(request.getParameter("optionCollation"));
        	config.flagCheckCardinality = getBooleanParam(request.getParameter("optionCardinality"));
        	config.flagCheckDataTypes = getBooleanParam(request.getParameter("optionDataType"));
			
			String tableName = request.getParameter("tableName");
        	// The name must be in tableInfoMap; getTableInfo returns null for an unknown table.
        	TableInfo t = getTableInfo(tableName);
        	
	        Connection connection = null;
	        try { 
	        	connection = ((DataSource)SpringApplicationContext.getBean("dataSource")).getConnection();
	        	// Clears this table's old messages and counters first, so the status printed below
	        	// reflects only this run.
	        	resetTableMessages(t);
	        	checkTable(connection,  t, dbName);	        	
	        }
	        finally { 
	        	if (connection != null) connection.close(); 
	        }
	        
        	PrintWriter w = response.getWriter();
        	w.print(t.status);
        	w.flush();
			return;        	
        }
        else if (state.equals("checkAllTables")) {
        	
        	// Save options
        	config.flagCheckTables = getBooleanParam(request.getParameter("optionCheck"));
        	config.flagCheckDRPEnabled = getBooleanParam(request.getParameter("optionDRPEnabled"));
        	config.flagCheckTableCollation = getBooleanParam(request.getParameter("optionCollation"));
        	config.flagCheckCardinality = getBooleanParam(request.getParameter("optionCardinality"));
        	config.flagCheckDataTypes = getBooleanParam(request.getParameter("optionDataType"));
			
			boolean bStartCheck = false;
			// The class lock makes claiming currentAction atomic, so only one check-all or
			// repair-all starts at a time. A request that loses the race returns at once with an
			// empty body, and the one that wins runs the whole task on its own request thread.
			synchronized (DatabaseAdmin.class) {
				if (currentAction == null) {
					currentAction = "CHECK";
					bStartCheck = true;
				}
			}
			if (bStartCheck) {
				resetAllTableMessages();				
				// Progress total is one unit per table for each enabled check. Example: 40 tables
				// with all five checks on gives 200.
				numTasks = estimateNumCheckTasks();
				currTaskNumber = 0;
				checkAllTables(dbName);
				// Cleared after the run so a cancel that arrived during the last step cannot stop
				// the next task.
				bCancelProcess = false;
				currentAction = null;
				currentActionDetail = null;
			}
			return;
		}
        else if (state.equals("getRepairTablesOptions")) {
        	PrintWriter w = response.getWriter();
        	w.print("optionRepair=" + config.flagRepairTables);
        	w.print("&optionAnalyze=" + config.flagAnalyzeTables);
        	w.print("&optionOptimize=" + config.flagOptimizeTables);
        	w.print("&optionRepairCollation=" + config.flagRepairCollation);
        	w.flush();
			return;
        }
        else if (state.equals("repairTable")) {
        	
        	// Save options
        	config.flagRepairTables = getBooleanParam(request.getParameter("optionRepair"));
        	config.flagAnalyzeTables = getBooleanParam(request.getParameter("optionAnalyze"));
        	config.flagOptimizeTables = getBooleanParam(request.getParameter("optionOptimize"));
        	config.flagRepairCollation = getBooleanParam(request.getParameter("optionRepairCollation"));
			
			String tableName = request.getParameter("tableName");
        	TableInfo t = getTableInfo(tableName);
        	
	        Connection connection = null;
	        try { 
	        	connection = ((DataSource)SpringApplicationContext.getBean("dataSource")).getConnection();
	        	resetTableMessages(t);
	        	
	        	repairTable(connection, t, dbName);
	        	
	        	// Always check table immediately after repairing
	        	checkTable(connection,  t, dbName);	        	
	        }
	        finally { 
	        	if (connection != null) connection.close(); 
	        }
	        
        	PrintWriter w = response.getWriter();
        	w.print(t.status);
        	w.flush();
			return;        	
        }
        else if (state.equals("repairAllTables")) {
        	
        	// Save options
        	config.flagRepairTables = getBooleanParam(request.getParameter("optionRepair"));
        	config.flagAnalyzeTables = getBooleanParam(request.getParameter("optionAnalyze"));
        	config.flagOptimizeTables = getBooleanParam(request.getParameter("optionOptimize"));
        	config.flagRepairCollation = getBooleanParam(request.getParameter("optionRepairCollation"));
			
			boolean bStartRepair = false;
			synchronized (DatabaseAdmin.class) {
				if (currentAction == null) {
					currentAction = "REPAIR";
					bStartRepair = true;
				}
			}
			if (bStartRepair) {
				resetAllTableMessages();
				
				numTasks = estimateNumRepairTasks();
				// Counts repair steps plus check steps, because a completed repair is followed by
				// a full check in the same request.
				numTasks += estimateNumCheckTasks();
				currTaskNumber = 0;
				
				// repairAllTables returns false when cancelled, which skips the status refresh and
				// the follow-up check.
				if (repairAllTables(dbName) == true) {
					updateAllTableStatus(dbName);
					checkAllTables(dbName);
				}
				
				bCancelProcess = false;
				currentAction = null;
				currentActionDetail = null;
			}
			return;        	
        }
        else if (state.equals("getStatus")) {
        	PrintWriter w = response.getWriter();

			// Integer percentage. Example: 57 of 200 tasks done gives 5700 / 200 = 28; with no
			// tasks it reports 0 instead of dividing by zero.
			int percentComplete = numTasks > 0 ? ((currTaskNumber * 100) / numTasks) : 0; 
        	w.print("action=" + (currentAction == null ? "" : currentAction));
        	w.print("&detail=" + (currentActionDetail == null ? "" : currentActionDetail));
        	w.print("&percentComplete=" + percentComplete);
        	w.flush();
			return;
        }
        else if (state.equals("cancelProcess")) {     	
        	// The flag is set only while a task runs; the task's own loops read it between steps.
        	if (currentAction != null) {
        		bCancelProcess = true;
        	}
        	
        	return;
        }
        else if (state.equals("updateTableInfo")) {
			String tableName = request.getParameter("tableName");
        	// Re-reads one table's row from Information_Schema into its TableInfo and writes no
        	// response body.
        	updateTableInfo(null, getTableInfo(tableName), dbName);
        	return;
        }
		else if (state.equals("contextMenu")) {
			request.setAttribute("leftPos", request.getParameter("leftPos"));
			request.setAttribute("topPos", request.getParameter("topPos"));
			url = "/jsp/DBAdminMenu1.jsp";
		}
		else if (state.equals("applySettings")) {
			// Each missing parameter turns its flag off through getBooleanParam.
			config.getTablesUseInformationSchema = getBooleanParam(request.getParameter("tableSelectUseIS"));
			config.flagCheckDRPEnabledUseInformationSchema = getBooleanParam(request.getParameter("optionDRP_useis"));
			config.flagCheckCardinalityUseInformationSchema = getBooleanParam(request.getParameter("optionCardinality_useis"));
			config.flagCheckDataTypesUseInformationSchema = getBooleanParam(request.getParameter("optionDataType_useis"));			    	
        	return;
		}
        else if (state.equals("getSettings")) {
        	PrintWriter w = response.getWriter();
        	w.print("tableSelectUseIS=" + config.getTablesUseInformationSchema);
        	w.print("&optionDRP_useis=" + config.flagCheckDRPEnabledUseInformationSchema);
        	w.print("&optionCardinality_useis=" + config.flagCheckCardinalityUseInformationSchema);
        	w.print("&optionDataType_useis=" + config.flagCheckDataTypesUseInformationSchema);
        	w.flush();
			return;
        }      
        else if (state.equals("updateTableSelectionOptions")) {
        	// Stores the new filter, reloads the list under it and discards all status messages,
        	// since they belonged to the old list.
        	config.tableSelectCompareOp = request.getParameter("compareOp");
        	config.tableSelectNumRows = request.getParameter("numRows");
        	
	        getTables(request, dbName); 
	        // statusMessages is reassigned rather than cleared, so the messages table, which keeps
	        // its own reference, is pointed at the new list.
	        statusMessages = new ArrayList();
	        ((MessagesTable)messagesScrollArea.absTable).setMessageList(statusMessages);
	        return;        	
        }
		else if (state.equals("refreshTableList")) {
			getTables(request, dbName); 
	        statusMessages = new ArrayList();
	        ((MessagesTable)messagesScrollArea.absTable).setMessageList(statusMessages);
	        return;
		}
        else if (state.equals("getTableSelectionOptions")) {
        	String resp = "compareOp=" + config.tableSelectCompareOp + "&numRows=" + config.tableSelectNumRows;
        	PrintWriter w = response.getWriter();
        	w.print(resp);
        	w.flush();
        	return;
        }      
        else if(state.equals("closeScrollArea")) {
        	final String scrollAreaID = request.getParameter("scrollAreaID");
        	// Only the three transient areas can be closed; the table-list and messages IDs are
        	// ignored.
        	deleteScrollArea(scrollAreaID);        	
        }
        else if (state.equals("createScrollArea")) {
        	final String scrollAreaID = request.getParameter("scrollAreaID");
			String scrollAreaType = request.getParameter("type");
			
			ScrollArea scrollArea = null;
				
			// browseTable and queryTable build new row sources; processList runs the given query
			// like queryTable but skips the status case and the query log; any other type reuses
			// the existing area with that ID.
			if (scrollAreaType.equals("browseTable")) {
				final String tableName = request.getParameter("param");
				ScrollableTable scrollableTable = new ScrollableTable(tableName);
			 	tableScrollArea = new ScrollArea(scrollAreaID, scrollableTable);
			 	scrollArea = tableScrollArea;
			}
			else if (scrollAreaType.equals("queryTable")) {
			 	final String query = request.getParameter("param");
			 	ScrollableQueryResults scrollableQueryResults = new ScrollableQueryResults(query,  scrollAreaType);
			 	// A non-zero error code or a non-empty error message is sent back as "Error=" plus
			 	// the message, and no scroll area is created.
			 	if (scrollableQueryResults.getErrorCode() != 0 || scrollableQueryResults.getErrorMessage().length() > 0) {
		        	PrintWriter w = response.getWriter();
		        	w.print("Error=");
		        	w.print(scrollableQueryResults.getErrorMessage());
		        	w.flush();
		        	return;
				}
				else if (scrollableQueryResults.getNumRows() == 0 && scrollableQueryResults.getStatus() != null) {
		        	PrintWriter w = response.getWriter();
		        	w.print("Status=");
		        	w.print(scrollableQueryResults.getStatus());
		        	w.flush();
		        	return;
				}

				queryScrollArea = new ScrollArea(scrollAreaID, scrollableQueryResults);
				scrollArea = queryScrollArea;
				// Only queries that produced a grid are added to the query log.
				queryLogAddQuery(query);
			}
			else if (scrollAreaType.equals("processList")) {
			 	final String query = request.getParameter("param");
			 	ScrollableQueryResults scrollableQueryResults = new ScrollableQueryResults(query,  scrollAreaType);
			 	if (scrollableQueryResults.getErrorCode() != 0 || scrollableQueryResults.getErrorMessage().length() > 0) {
		        	PrintWriter w = response.getWriter();
		        	w.print("Error=");
		        	w.print(scrollableQueryResults.getErrorMessage());
		        	w.flush();
		        	return;
				}

				processListScrollArea = new ScrollArea(scrollAreaID, scrollableQueryResults);
				scrollArea = processListScrollArea;
			}
			else {
				scrollArea = getScrollAreaById(scrollAreaID);
			}
							
			if (scrollArea != null) {
				// Height and width must be integers, and every boolean parameter must be present,
				// since equals is called on its value. The reply is the area's row count.
				scrollArea.height = Integer.parseInt(request.getParameter("height"));
				scrollArea.width = Integer.parseInt(request.getParameter("width"));

				scrollArea.frameClass = request.getParameter("frameClass");
				scrollArea.headerClass = request.getParameter("headerClass");
				scrollArea.tableDataClass = request.getParameter("tableDataClass");
				
				scrollArea.bSortColumns = request.getParameter("bSortColumns").equals("true") ? true : false;
				scrollArea.bShowPageNav = request.getParameter("bShowPageNav").equals("true") ? true : false;
				scrollArea.bShowSearchBox = request.getParameter("bShowSearchBox").equals("true") ? true : false;
				scrollArea.bGotoPageNumber = request.getParameter("bGotoPageNumber").equals("true") ? true : false;
				scrollArea.bConvertTime = request.getParameter("bConvertTime").equals("true") ? true : false;
				
				PrintWriter w = response.getWriter();
	        	w.print(Integer.toString(scrollArea.absTable.getNumRows()));
	        	w.flush();			
			}
			
			return;    	
		}
		else if (state.equals("getScrollAreaInfo")) {
			final String scrollAreaID = request.getParameter("scrollAreaID");
			ScrollArea scrollArea = getScrollAreaById(scrollAreaID);
			
			PrintWriter w = response.getWriter();
        	// The ID must name a live area; getScrollAreaById returns null for an unknown or
        	// closed one.
        	w.print(Integer.toString(scrollArea.absTable.getNumRows()));
        	w.flush();			
			
			return;    	
		}
		else if (state.equals("getScrollFrame")) {
        	final String scrollAreaID = request.getParameter("scrollAreaID");
        	ScrollArea scrollArea = getScrollAreaById(scrollAreaID);
        	
           	request.setAttribute("scrollArea", scrollArea);
			url = "/jsp/EmitScrollFrame.jsp";
			
		}
		else if (state.equals("getScrollRows")) {
        	
        	request.setAttribute("pageNum", request.getParameter("pageNum"));
        	request.setAttribute("first", request.getParameter("first"));
			request.setAttribute("count", request.getParameter("count"));
			request.setAttribute("numPages", request.getParameter("numPages"));

			int first = Integer.parseInt(request.getParameter("first"));
			int count = Integer.parseInt(request.getParameter("count"));

			final String scrollAreaID = request.getParameter("scrollAreaID");
			ScrollArea scrollArea = getScrollAreaById(scrollAreaID);

			if (scrollArea != null) {
				// Lets the row source prepare the requested page before the JSP renders it; both
				// in-memory tables above ignore it.
				scrollArea.absTable.notifyRequestRows(first, count);

				request.setAttribute("scrollArea", scrollArea);
				url = "/jsp/EmitScrollArea.jsp";			
			}
        }
        else if (state.equals("sortScrollArea")) {
        	final String scrollAreaID = request.getParameter("scrollAreaID");
        	ScrollArea scrollArea = getScrollAreaById(scrollAreaID);
 			if (scrollArea != null) {
 				int columnIndex = Integer.parseInt(request.getParameter("column"));
 				scrollArea.absTable.sortByColumn(columnIndex);
 				return;
			}
        }
        else if (state.equals("getScrollAreaSortOrder")) {
        	final String scrollAreaID = request.getParameter("scrollAreaID");
        	ScrollArea scrollArea = getScrollAreaById(scrollAreaID);
 			// Builds "name|dir" pairs in priority order. Example for a fresh table list: "Table
 			// Name|A,Rows|N,Data<br>Length (MB)|N,Index<br>Length (MB)|N,Table<br>Size
 			// (MB)|N,Status|N".
 			if (scrollArea != null) {
	        	String s  = "";
	        	
				int numCols = scrollArea.absTable.getNumCols();
				for (int i = 0; i < numCols; i++) {						
					if (s.length() > 0) {
						s += ",";
					}
					
					int colIndex = scrollArea.absTable.getSortCol(i);
					int sortDir = scrollArea.absTable.getSortDirection(i);
					String columnName = scrollArea.absTable.getColName(colIndex);
					
					s += columnName;
					s += "|";
					s += (sortDir > 0) ? "A" : (sortDir < 0) ? "D" : "N";
				}
				PrintWriter w = response.getWriter();
	        	w.print(s);
	        	w.flush();
			}
 			return;
        }
        else if (state.equals("setScrollAreaSortOrder")) {
        	final String sortInfo = request.getParameter("sortInfo");
        	final String scrollAreaID = request.getParameter("scrollAreaID");
        	ScrollArea scrollArea = getScrollAreaById(scrollAreaID);
 			if (scrollArea != null) {
 				// Accepts the same format that getScrollAreaSortOrder produces, so the page can
 				// restore an order it saved.
 				scrollArea.absTable.setSortOrder(sortInfo);
			}
 			return;
        }
        else if (state.equals("scrollAreaSearch")) {
        	final String scrollAreaID = request.getParameter("scrollAreaID");
        	ScrollArea scrollArea = getScrollAreaById(scrollAreaID);
 			if (scrollArea != null) {
 				final String searchStr = request.getParameter("searchStr");
 				// Sets the search text and resets the search position; the scrollAreaFindNext
 				// branch then returns matching rows one at a time.
 				scrollArea.absTable.setSearchString(searchStr);
 				return;
			}
        }
        else if (state.equals("scrollAreaFindNext")) {
        	final String scrollAreaID = request.getParameter("scrollAreaID");
        	ScrollArea scrollArea = getScrollAreaById(scrollAreaID);
        	int nextRow = -1;
 			if (scrollArea != null) {
				// The reply is the row index of the next match, or -1 when there is none or the
				// area does not exist.
				nextRow = scrollArea.absTable.findNext();
			}
			PrintWriter w = response.getWriter();
        	w.print(Integer.toString(nextRow));
        	w.flush();
 			return;
        }
		else if (state.equals("getMailSettings")) {    
        	// Serialises the mail defaults as a query-string-like text for the page's form.
        	String mailSettings = "";
        	mailSettings += "emailTo=" + config.defaultEmailTo;
        	mailSettings += "&emailFrom=" + config.defaultEmailFrom;
        	mailSettings += "&emailSubject=" + config.defaultEmailSubject;
        	mailSettings += "&emailSendTableList=" + (config.emailSendTablelist ? "true" : "false");
        	mailSettings += "&emailSendDBProps=" + (config.emailSendDBProps ? "true" : "false");
        	mailSettings += "&emailSendSystemProps=" + (config.emailSendSystemProps ? "true" : "false");
        	mailSettings += "&emailSendProcessList=" + (config.emailSendProcessList ? "true" : "false");
        	mailSettings += "&emailSendErrorFile=" + (config.emailSendErrorFile ? "true" : "false");
        	mailSettings += "&emailSendQueryLog=" + (config.emailSendQueryLog ? "true" : "false");
        	mailSettings += "&emailSendErrors=" + (config.emailSendErrors ? "true" : "false");
        	PrintWriter w = response.getWriter();
        	w.print(mailSettings);
        	w.flush();
 			return;
		}
		else if (state.equals("generateMail")) {
			// generateMail also stores the request's choices in config, so they become the
			// defaults returned by getMailSettings.
			String message = generateMail(request);
			response.getWriter().print(message);
			response.getWriter().flush();
 			return;
        }
		else if (state.equals("sendSupportMail")) {
			String message = generateMail(request);
			String result = "Your mail has been sent";
			
			try {
				// The recipient and sender come from config after generateMail has overwritten
				// them from the request; the subject comes only from the XML default. Any
				// exception's message is returned as the reply text.
				EmailReport mailReport = new EmailReport(config.defaultEmailTo, 
						config.defaultEmailFrom, config.defaultEmailSubject, message, new ArrayList());
				
				if (EmailReportMetaData.sendMail(mailReport, PathUtils.getOutputPath()) == false) {
					result = "Could not send mail.  Please check the email configuration in Storage Manager.";
				}
			}
			catch (Exception e) {
				result = e.getMessage();
			}

			response.getWriter().print(result);
			response.getWriter().flush();
			return;
		}		
		else {
			// The fallback branch shows the table list page, with host and name in the URL.
			request.setAttribute("tableInfoScrollArea", tableInfoScrollArea);
			url = "/jsp/DatabaseList.jsp?dbHost=" + dbHost + "&dbName=" + dbName;
		}
        
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);	    
	 }
	 
	 /**
	  * Counts one progress unit per table for each enabled check, matching the currTaskNumber
	  * increments in the check methods. The row-limit check is not counted, and checkTableNumRows
	  * does not advance the counter either.
	  */
	 private int estimateNumCheckTasks() {
		 int numTasks = 0;
		 if (config.flagCheckTables) {
			 // one task for each table
			 numTasks += tableInfoList.size();  
		 }
		 if (config.flagCheckDRPEnabled) {
			 // one task for each table
			 numTasks += tableInfoList.size();
		 }
		 if (config.flagCheckTableCollation) {
			 // one task for each table
			 numTasks += tableInfoList.size(); 
		 }
		 if (config.flagCheckCardinality) {
			 // one task for each table
			 numTasks += tableInfoList.size(); 
		 }
		 if (config.flagCheckDataTypes) {
			 // one task for each table
			 numTasks += tableInfoList.size();
		 }
		 
		 return numTasks;
	 }
	 
	 /**
	  * Each of the four repair steps advances currTaskNumber once per table, so the total is
	  * tables times enabled steps.
	  */
	 private int estimateNumRepairTasks() {
		 int numTasks = 0;
		 if (config.flagRepairTables) {
			 // one task for each table
			 numTasks += tableInfoList.size(); 
		 }
		 if (config.flagAnalyzeTables) {
			 // one task for each table
			 numTasks += tableInfoList.size(); 
		 }
		 if (config.flagOptimizeTables) {
			 // one task for each table
			 numTasks += tableInfoList.size(); 
		 }
		 if (config.flagRepairCollation) {
			 // one task for each table
			 numTasks += tableInfoList.size(); 
		 }
		 
		 return numTasks;
		 
	 }
	 
	 /**
	  * True only for a non-null value equal to "true" in any letter case; null or anything else
	  * gives false.
	  */
	 private boolean getBooleanParam(String s) {
		 return (s != null && s.equalsIgnoreCase("true")) ? true : false;
	 }

	 /**
	  * Returns -1, 0 or 1 by comparing rather than subtracting, so extreme values cannot overflow
	  * into the wrong sign.
	  */
	 private int compareInts(int a, int b) {
		 return (a < b) ? -1 : (a > b) ? 1 : 0;
	 }
	 
	 /**
	  * Lower numbers are more severe: Error 1, Warning 2, Info 3, and every other text, OK
	  * included, 4.
	  */
	 private int getStatusPrecedence(String status) {
		 if (status.equals("Error")) {
			 return 1;
		 }
		 else if (status.equals("Warning")) {
			 return 2;
		 }
		 else if (status.equals("Info")) {
			 return 3;
		 }
		 else {
			 return 4;
		 }
	 }	 
	 
	 /**
	  * Maps the fixed client IDs onto the static area fields; an unknown ID gives null, and so
	  * does a transient area that is closed or not yet created.
	  */
	 private ScrollArea getScrollAreaById(String scrollAreaID) {
		 
			if (scrollAreaID.equals("ID_TABLE_LIST")) {
				return tableInfoScrollArea;
			}
			else if (scrollAreaID.equals("ID_TABLE_ROWS")) {
				return tableScrollArea;
			}
			else if (scrollAreaID.equals("ID_TABLE_QUERY")) {
				return queryScrollArea;
			}
			else if (scrollAreaID.equals("ID_MESSAGES")) {
				return messagesScrollArea;
			}
			else if (scrollAreaID.equals("ID_PROCESS_LIST")) {
				return processListScrollArea;
			}
			else {
				return null;
			}
	 }
	 
	 private void deleteScrollArea(String scrollAreaID) {
		 	if (scrollAreaID.equals("ID_TABLE_ROWS")) {
				tableScrollArea = null;
			}
			else if (scrollAreaID.equals("ID_TABLE_QUERY")) {
				queryScrollArea = null;
			}
			else if (scrollAreaID.equals("ID_PROCESS_LIST")) {
				processListScrollArea = null;
			}
	 }
	 
	 /**
	  * Both GET and POST run handleRequest, wrapping its SQL and upload exceptions in
	  * ServletException.
	  */
	 @Override
	 protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
 		try {
 			handleRequest(request, response);
 		}
 		catch (SQLException e) {
 			throw new ServletException(e);
 		}
 		catch (FileUploadException e) {
 			throw new ServletException(e);
 		}
 	}
	 
	 @Override
	 protected void doPost(HttpServletRequest request, HttpServletResponse response)
	 	throws ServletException, IOException {
 		try {
 			handleRequest(request, response);
 		}
 		catch (SQLException e) {
 			throw new ServletException(e);
 		}
 		catch (FileUploadException e) {
 			throw new ServletException(e);
 		}
	 }
	 
	 private String getFileContents(String pathname) {
		String s = "";
 		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(pathname)));
 			BufferedReader d = new BufferedReader(new InputStreamReader(bis))) {
 			String t;
 			
 			List lines = new ArrayList();
 			while ((t = d.readLine()) != null) {
 				lines.add(t);
 			}
 			
 			int index = 0;
 			if (lines.size() > config.errorLogTailMaxLines) {
 				index = lines.size() - config.errorLogTailMaxLines;
 			}
 			
 			for (; index < lines.size(); index++) {
 				s += lines.get(index);
 				s += "\r\n";
 			}
 		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	 }
	 
	 
	 /**
	  * Returns null for a name not loaded by the last getTables.
	  */
	 private TableInfo getTableInfo(String tableName) {
		 return (TableInfo)tableInfoMap.get(tableName);
	 }
		 

	 /**
	  * Runs the enabled checks as whole-list phases in this order: CHECK TABLE, row limits,
	  * collation, drp_cat_to_tab membership, column types, cardinality. A cancel is honoured
	  * between phases; when that happens the final status loop does not run, so table statuses
	  * keep their earlier values.
	  */
	 private void checkAllTables(String dbName) throws SQLException {
				
		 Connection connection = null;
	        
		currentAction = "CHECK";			 
			 
	     try { 
			 connection = ((DataSource)SpringApplicationContext.getBean("dataSource")).getConnection();
			 		 
			 if (config.flagCheckTables) {
				checkAllTablesCheck(connection, dbName);
			 }

			 // The phase loops only read bCancelProcess and return; this call sees the flag they
			 // left set, clears it and stops the run.
			 if (checkCancelProcess()) {
				 return;
			 }
			currentActionDetail = "checkTableNumRows";
			// The row-limit check always runs for every table, because no option flag controls it.
			for (int i = 0; i < tableInfoList.size(); i++) {
				TableInfo t = (TableInfo)tableInfoList.get(i);
				checkTableNumRows(connection, t);
			}

			 if (checkCancelProcess()) {
				 return;
			 }

			 if (config.flagCheckTableCollation) {
				 checkAllTablesCollation(connection, dbName);
			 }

			 if (checkCancelProcess()) {
				 return;
			 }

			 if (config.flagCheckDRPEnabled) {
				 checkAllTablesDRP(connection, dbName);
			 }
			 
			 if (checkCancelProcess()) {
				 return;
			 }

			 if (config.flagCheckDataTypes) {
				 checkAllTablesDataType(connection, dbName);
			 }
			 
			 if (checkCancelProcess()) {
				 return;
			 }
			 
			 if (config.flagCheckCardinality) {
				 checkAllTablesCardinality(connection, dbName);
			 }
				
			// Update table status
			for (int i = 0; i < tableInfoList.size(); i++) {
				// Status is derived only from the counters filled by this run: any error gives
				// Error, otherwise any warning gives Warning, otherwise OK.
				TableInfo t = (TableInfo)tableInfoList.get(i);
				
				if (t.numErrors > 0) {
					t.status = "Error";
				}
				else if (t.numWarnings > 0) {
					t.status = "Warning";
				}
				else {
					t.status = "OK";
				}
			}		
	     }
		 finally { 
		        if (connection != null) connection.close(); 
		 }    	
	 }
	 
	 /**
	  * Consumes the cancel request: returns true once and clears the flag.
	  */
	 boolean checkCancelProcess() {
		 if (bCancelProcess) {
			 bCancelProcess = false;
			 return true;
		 }
		 else {
			 return false;
		 }
	 }
	 
	 /**
	  * "include" requires the table to be listed in drp_cat_to_tab and "exclude" forbids it; any
	  * other rule, including an empty string or null, checks nothing. Violations are always
	  * reported as errors.
	  */
	 private void testDRPRule(TableInfo t) {
		String DRPRule = config.getDRPRule(t.tableName);			

		if (DRPRule != null) {
			if (DRPRule.equals("include") && t.isDRPEnabled == false) {
				statusMessages.add(new TableMessage(t.tableName, "", "", "DRP should be enabled", "Error"));
				t.numErrors++;
			}
			else if (DRPRule.equals("exclude") && t.isDRPEnabled == true) {
				statusMessages.add(new TableMessage(t.tableName, "", "", "DRP should not be enabled", "Error"));
				t.numErrors++;
			}
		}
	}

	 /**
	  * A type mismatch, compared ignoring case, is reported first; precision is compared only when
	  * the type matched, while scale and signedness are checked independently. Example: constraint
	  * "int" size "11" against "bigint(20)" reports only the type. Only the severities Warning and
	  * Error move a counter; other severity text adds a message without counting.
	  */
	 private void testColumnDataTypeRule(TableInfo t, ColumnInfo columnInfo) {
			Configuration.ColumnTypeConstraint typeConstraint = config.getColumnTypeConstraint(columnInfo.columnName);
			
			if (typeConstraint != null) {
				if (typeConstraint.columnInfo.dataType != null && 
						typeConstraint.columnInfo.dataType.length() > 0 && 
						typeConstraint.columnInfo.dataType.compareToIgnoreCase(columnInfo.dataType) != 0) {					
					statusMessages.add(new TableMessage(t.tableName, "", "", "Type of column " + columnInfo.columnName + " should be " + typeConstraint.columnInfo.dataType, 
							typeConstraint.severity));
					
					if (typeConstraint.severity.equals("Warning")) {
						t.numWarnings++;
					}
					else if (typeConstraint.severity.equals("Error")) {
						t.numErrors++;
					}
				}
				else if (typeConstraint.columnInfo.precision != null  && 
						typeConstraint.columnInfo.precision.length() > 0 &&	
						Integer.parseInt(typeConstraint.columnInfo.precision) != Integer.parseInt(columnInfo.precision)) {
					statusMessages.add(new TableMessage(t.tableName, "", "", "Size/precision of column " + columnInfo.columnName + " should be " + typeConstraint.columnInfo.precision, 
							typeConstraint.severity));
					
					if (typeConstraint.severity.equals("Warning")) {
						t.numWarnings++;
					}
					else if (typeConstraint.severity.equals("Error")) {
						t.numErrors++;
					}												
				}
				
				if (typeConstraint.columnInfo.scale != null  && 
						typeConstraint.columnInfo.scale.length() > 0 &&	
						Integer.parseInt(typeConstraint.columnInfo.scale) != Integer.parseInt(columnInfo.scale)) {
					statusMessages.add(new TableMessage(t.tableName, "", "", "Scale for column " + columnInfo.columnName + " should be " + typeConstraint.columnInfo.scale, 
							typeConstraint.severity));
					
					if (typeConstraint.severity.equals("Warning")) {
						t.numWarnings++;
					}
					else if (typeConstraint.severity.equals("Error")) {
						t.numErrors++;
					}												
				}
				
				// An empty or absent unsigned attribute skips this part; otherwise "true" and
				// "false" are compared with the column's flag set by parseSQLType.
				if (typeConstraint.columnInfo.isUnsigned != null  && 
						typeConstraint.columnInfo.isUnsigned.length() > 0) {
					
					if (typeConstraint.columnInfo.isUnsigned.equals("true") && columnInfo.isUnsigned.equals("false")) {
						statusMessages.add(new TableMessage(t.tableName, "", "", "Type should be signed for column " + columnInfo.columnName, 
								typeConstraint.severity));
						
						if (typeConstraint.severity.equals("Warning")) {
							t.numWarnings++;
						}
						else if (typeConstraint.severity.equals("Error")) {
							t.numErrors++;
						}														
					}
					else if (typeConstraint.columnInfo.isUnsigned.equals("false") && columnInfo.isUnsigned.equals("true")) {
						statusMessages.add(new TableMessage(t.tableName, "", "", "Type should not be signed for column " + columnInfo.columnName, 
								typeConstraint.severity));
						
						if (typeConstraint.severity.equals("Warning")) {
							t.numWarnings++;
						}
						else if (typeConstraint.severity.equals("Error")) {
							t.numErrors++;
						}														
					}
				}								
			}		
		}
					
	 /**
	  * Any index column with a null cardinality counts as an error against the table.
	  */
	 private void testCardinality(TableInfo t, IndexInfo indexInfo) {
		 if (indexInfo.cardinality == null) {
			 statusMessages.add(new TableMessage(t.tableName, "", "", "Cardinality of " + indexInfo.columnName + " should not be null", "Error"));
			 t.numErrors++;
		 }
	 }
	 
	 /**
	  * Counts the rows of drp_cat_to_tab that name this table; one or more means enabled. The name
	  * is passed as a bound parameter rather than joined into the SQL.
	  */
	 private void checkTableDRP(Connection connection, TableInfo t) throws SQLException {
			PreparedStatement statement = connection.prepareStatement(
					"select count(*) from `drp_cat_to_tab` where tableName = ?");
			statement.setString(1, t.tableName);
		    
			ResultSet results = statement.executeQuery();
			t.isDRPEnabled = results.next() && results.getInt(1) > 0;
			
			testDRPRule(t);		
			
			currTaskNumber++;
	}
	 
	 /**
	  * Reads the columns with SHOW COLUMNS and tests each against the column-name constraints.
	  */
	 private void checkTableDataType(Connection connection, TableInfo t) throws SQLException {
 		List columnInfoList = getColumnInfoList(connection, t.tableName);
		for (int q = 0; q < columnInfoList.size(); q++) {
			ColumnInfo columnInfo = (ColumnInfo)columnInfoList.get(q);
				testColumnDataTypeRule(t, columnInfo);
		}		
		
		currTaskNumber++;
	}
	 
	/**
	 * An empty SHOW INDEX result is reported as a warning. When bCardinalityIgnoreEmptyTables is
	 * on, tables with zero or fewer rows skip the cardinality test.
	 */
	private void checkTableCardinality(Connection connection, TableInfo t) throws SQLException {
	 
		List indexInfoList = getIndexInfoList(connection, t.tableName);
		
		 if (indexInfoList.size() == 0) {
			 statusMessages.add(new TableMessage(t.tableName, "", "", "No primary key defined", "Warning"));
			 t.numWarnings++;
		 }		
		 
		if (!(t.numRows <= 0 && config.bCardinalityIgnoreEmptyTables == true)) {
			for (int q = 0; q < indexInfoList.size(); q++) {
				IndexInfo indexInfo = (IndexInfo)indexInfoList.get(q);
				testCardinality(t, indexInfo);
			}
		}
		currTaskNumber++;
	}
	
	 /**
	  * Backticks inside the name are doubled so it stays one quoted identifier; for example a`b
	  * becomes `a``b`. Results go into the table's own messages list, not statusMessages, and do
	  * not change the error or warning counters.
	  */
	 private void checkTableCheck(Connection connection, TableInfo t) throws SQLException {
		 Statement statement = connection.createStatement();
			
		 String query = "check table `";
		 query += String.valueOf(t.tableName).replace("`", "``");
		 query += "`";
			
		 queryLogAddQuery(query);			 
		 ResultSet results = statement.executeQuery(query);
		 
		 while (results.next()) {
			 t.messages.add(new TableMessage(
					 				t.tableName, 
					 				results.getString("Op"),
					 				results.getString("Msg_type"),
					 				results.getString("Msg_text"),
					 				"OK"));
		 }
		 statement.close();
		 
        currTaskNumber++;
	}
	 
	 /**
	  * Compares the table's collation with the required one as exact strings; no rule means no
	  * check. A default-collation attribute left out of the XML gives an empty string, which
	  * differs from every real collation.
	  */
	 private void checkTableCollation(Connection connection, TableInfo t) throws SQLException {			
		 String tableCollationConstraint = config.getTableCollationConstraint(t.tableName);
		 
		 if (tableCollationConstraint != null && !t.collation.equals(tableCollationConstraint)) { 
			 String tableCollationSeverity = config.getTableCollationSeverity(t.tableName);
			 
			 statusMessages.add(new TableMessage(t.tableName, "", "", 
					 			"Table collation should be " + tableCollationConstraint, 
					 			tableCollationSeverity));
				 
			 if (tableCollationSeverity.equals("Warning")) {
				 t.numWarnings++;
			 }
			 else if (tableCollationSeverity.equals("Error")) {
				 t.numErrors++;
			 }
		 }
		 
		currTaskNumber++;
	}

	 /**
	  * Reports when the row count exceeds the limit. Example: limit 1000 and 1500 rows gives
	  * "Maximum rows (1000) exceeded". A limit below zero disables the check.
	  */
	 private void checkTableNumRows(Connection connection, TableInfo t) {
		 int maxRows = config.getMaxRows(t.tableName);
		 String maxRowsSeverity = config.getMaxRowsSeverity(t.tableName);

		 if (maxRows >= 0 && t.numRows > maxRows) {
			 statusMessages.add(new TableMessage(t.tableName, "", "", 
					 			"Maximum rows (" + maxRows + ") exceeded", 
					 			maxRowsSeverity));
				 
			 if (maxRowsSeverity.equals("Warning")) {
				 t.numWarnings++;
			 }
			 else if (maxRowsSeverity.equals("Error")) {
				 t.numErrors++;
			 }
		 }
	}

	 /**
	  * Runs the same checks as checkAllTables for one table, always with per-table statements, so
	  * the information-schema flags have no effect here. The status is then derived from the
	  * counters.
	  */
	 private void checkTable(Connection connection, TableInfo t, String dbName) throws SQLException {
		 if (config.flagCheckTables) {
			 checkTableCheck(connection, t);
		 }
	 
		checkTableNumRows(connection, t);

		 if (config.flagCheckTableCollation) {
			 checkTableCollation(connection, t);
		 }
	 
		if (config.flagCheckDRPEnabled) {
			checkTableDRP(connection, t);
		}
		 
		 if (config.flagCheckDataTypes) {
			 checkTableDataType(connection, t);
		 }
		 
		 if (config.flagCheckCardinality) {
			 checkTableCardinality(connection, t);
		 }
			
			if (t.numErrors > 0) {
				t.status = "Error";
			}
			else if (t.numWarnings > 0) {
				t.status = "Warning";
			}
			else {
				t.status = "OK";
			}
		}
	 
	/**
	 * The information-schema path gets all listed tables with one join query under the same row
	 * filter as the table list, then marks each table by membership in the result. The other path
	 * issues one count query per table through checkTableDRP, which advances the progress counter
	 * itself.
	 */
	private void checkAllTablesDRP(Connection connection, String dbName) throws SQLException {
		currentActionDetail = "checkDRPEnabled";
		
		if (config.flagCheckDRPEnabledUseInformationSchema == true) {
			Statement statement = connection.createStatement();
			
			String query = "select T.`Table_Name` from Information_Schema.`TABLES` T, `drp_cat_to_tab` DRP ";
			query += "WHERE T.`Table_Schema` = '" + dbName + "' ";
			query += "AND DRP.`tableName` = T.`Table_Name` ";
			query += "AND T.`Table_Rows` ";
			query += convertComparisonOp(config.tableSelectCompareOp);
			query += " '";
			// The filter count is quoted as a string literal, with backslashes and single quotes
			// doubled so the literal cannot end early.
			query += String.valueOf(config.tableSelectNumRows).replace("\\", "\\\\").replace("'", "''");
			query += "'";
									    
			ResultSet results = statement.executeQuery(query);
			
			Map drpEnabledTablesMap = new HashMap();
			while (results.next()) {
				drpEnabledTablesMap.put(results.getString(1), null);
			}
			
			for (int i = 0; i < tableInfoList.size(); i++) {
				TableInfo t = (TableInfo)tableInfoList.get(i);
				t.isDRPEnabled = drpEnabledTablesMap.containsKey(t.tableName);
				testDRPRule(t);
				
				if (bCancelProcess) return;
				currTaskNumber++;
			}
		}
		else {
			for (int i = 0; i < tableInfoList.size(); i++) {
				TableInfo t = (TableInfo)tableInfoList.get(i);				
					checkTableDRP(connection, t);
				if (bCancelProcess) return;
			}
		}
	}
	
	private void checkAllTablesCheck(Connection connection, String dbName) throws SQLException {
		currentActionDetail = "checkTableCheck";
		for (int i = 0; i < tableInfoList.size(); i++) {
			checkTableCheck(connection, (TableInfo)tableInfoList.get(i));
			if (bCancelProcess) return;
		}
	}
	
	private void checkAllTablesCollation(Connection connection, String dbName) throws SQLException {
		currentActionDetail = "checkTableCollation";
		for (int i = 0; i < tableInfoList.size(); i++) {
			checkTableCollation(connection, (TableInfo)tableInfoList.get(i));
			if (bCancelProcess) return;
		}
	}
	
	/**
	 * The information-schema path fetches the columns of every filtered table in one query, skips
	 * rows for tables not in the current list, and advances progress by the whole table count only
	 * after the last row. The other path issues SHOW COLUMNS per table.
	 */
	private void checkAllTablesDataType(Connection connection, String dbName) throws SQLException {
		currentActionDetail = "checkDataType";
		if (config.flagCheckDataTypesUseInformationSchema == true) {
			Statement statement = connection.createStatement();
			String query = "select T.TABLE_NAME, COLUMN_NAME, COLUMN_DEFAULT, IS_NULLABLE, COLUMN_TYPE, COLUMN_KEY, EXTRA ";
				   query += "FROM Information_Schema.`TABLES` T, Information_Schema.`COLUMNS` C ";
				   query += "WHERE T.`table_schema` = '" + dbName + "' ";
				   query += "AND C.table_schema = '" + dbName + "' ";
				   query += "AND C.table_name = T.table_name ";
				   query += "AND T.`Table_Rows` ";
				   query += convertComparisonOp(config.tableSelectCompareOp);
				   query += " '";
				   query += String.valueOf(config.tableSelectNumRows).replace("\\", "\\\\").replace("'", "''");
				   query += "'";
										    
			ResultSet results = statement.executeQuery(query);
			while (results.next()) {
				String tableName = results.getString("TABLE_NAME");
				TableInfo t = getTableInfo(tableName);
				if (t != null) {
					ColumnInfo columnInfo = new ColumnInfo();
					columnInfo.columnName = results.getString("COLUMN_NAME");
					columnInfo.canBeNull = results.getString("IS_NULLABLE");
					columnInfo.defaultValue = results.getString("COLUMN_DEFAULT");
					columnInfo.extra = results.getString("EXTRA");
					columnInfo.keyType = results.getString("COLUMN_KEY");
					
					columnInfo.typeExpr = results.getString("COLUMN_TYPE");
					// Splits COLUMN_TYPE into type, precision, scale and signedness so it can be
					// compared the same way as SHOW COLUMNS output.
					parseSQLType(columnInfo);
					
					testColumnDataTypeRule(t, columnInfo);
				}
				if (bCancelProcess) return;
			}
			currTaskNumber += tableInfoList.size();
		}
		else {
			for (int i = 0; i < tableInfoList.size(); i++) {
				TableInfo t = (TableInfo)tableInfoList.get(i);
				
				List columnInfoList = getColumnInfoList(connection, t.tableName);
				for (int q = 0; q < columnInfoList.size(); q++) {
					ColumnInfo columnInfo = (ColumnInfo)columnInfoList.get(q);
						testColumnDataTypeRule(t, columnInfo);
					if (bCancelProcess) return;
				}
				currTaskNumber++;
			}
		}
	}
	
	/**
	 * The information-schema path tests every index column of the filtered tables in one query.
	 * Unlike the per-table path below, it adds no missing-key warning and does not skip empty
	 * tables.
	 */
	private void checkAllTablesCardinality(Connection connection, String dbName) throws SQLException {
		currentActionDetail = "checkCardinality";
		if (config.flagCheckCardinalityUseInformationSchema == true) {
			Statement statement = connection.createStatement();
			String query = "select T.TABLE_NAME, ";
				   query += "S.NULLABLE, S.CARDINALITY, S.COLLATION, S.COLUMN_NAME, ";
				   query += "S.COMMENT, S.INDEX_TYPE, S.INDEX_NAME, ";
				   query += "S.NON_UNIQUE, S.PACKED, S.SEQ_IN_INDEX, S.SUB_PART ";
				   query += "FROM Information_Schema.`TABLES` T, Information_Schema.`STATISTICS` S ";
				   query += "WHERE T.`table_schema` = '" + dbName + "' ";
				   query += "AND S.table_schema = '" + dbName + "' ";
				   query += "AND S.table_name = T.table_name ";
				   query += "AND T.`Table_Rows` ";
				   query += convertComparisonOp(config.tableSelectCompareOp);
				   query += " '";
				   query += String.valueOf(config.tableSelectNumRows).replace("\\", "\\\\").replace("'", "''");
				   query += "'";
			ResultSet results = statement.executeQuery(query);
			while (results.next()) {
				String tableName = results.getString("TABLE_NAME");
				TableInfo t = getTableInfo(tableName);
				if (t != null) {
					IndexInfo indexInfo = new IndexInfo();
					indexInfo.canBeNull = results.getString("NULLABLE");
					indexInfo.cardinality = results.getString("CARDINALITY");
					indexInfo.collation = results.getString("COLLATION");
					indexInfo.columnName = results.getString("COLUMN_NAME");
					indexInfo.comment = results.getString("COMMENT");
					indexInfo.indexType = results.getString("INDEX_TYPE");
					indexInfo.keyName = results.getString("INDEX_NAME");
					indexInfo.nonUnique = results.getString("NON_UNIQUE");
					indexInfo.packed = results.getString("PACKED");
					indexInfo.seqInIndex = results.getString("SEQ_IN_INDEX");
					indexInfo.subPart = results.getString("SUB_PART");
					testCardinality(t, indexInfo);
				}
				if (bCancelProcess) return;
			}
			currTaskNumber += tableInfoList.size();
		}
		else {
			for (int i = 0; i < tableInfoList.size(); i++) {
				TableInfo t = (TableInfo)tableInfoList.get(i);
				
				List indexInfoList = getIndexInfoList(connection, t.tableName);
				
				 if (indexInfoList.size() == 0) {
					 statusMessages.add(new TableMessage(t.tableName, "", "", "No primary key defined", "Warning"));
					 t.numWarnings++;
				 }			 
				
				if (!(t.numRows <= 0 && config.bCardinalityIgnoreEmptyTables == true)) {
					for (int q = 0; q < indexInfoList.size(); q++) {
						IndexInfo indexInfo = (IndexInfo)indexInfoList.get(q);
						testCardinality(t, indexInfo);
					}
				}
				if (bCancelProcess) return;
				currTaskNumber++;
			}
		}
	}
	
	
	/**
	 * Results are stored in the table's messages and progress advances once per table, as for
	 * CHECK TABLE.
	 */
	private void repairTableRepair(Connection connection, TableInfo t) throws SQLException {
		Statement statement = connection.createStatement();
			
		String query = "repair table `";
	    query += String.valueOf(t.tableName).replace("`", "``");
	    query += "`";
		
		queryLogAddQuery(query);
	    ResultSet results = statement.executeQuery(query);
		while (results.next()) {
			t.messages.add(new TableMessage(
					t.tableName, 
					results.getString("Op"),
					results.getString("Msg_type"),
					results.getString("Msg_text"),
					"OK"));
		}

        currTaskNumber++;
	}
	
	private void repairTableAnalyze(Connection connection, TableInfo t) throws SQLException {
		Statement statement = connection.createStatement();
		
		String query = "analyze table `";
		query += String.valueOf(t.tableName).replace("`", "``");
		query += "`";
			
		queryLogAddQuery(query);
	    ResultSet results = statement.executeQuery(query);
		while (results.next()) {
			t.messages.add(new TableMessage(
					t.tableName, 
					results.getString("Op"),
					results.getString("Msg_type"),
					results.getString("Msg_text"),
					"OK"));
		}

        currTaskNumber++;
	}	

	private void repairTableOptimize(Connection connection, TableInfo t) throws SQLException {
		Statement statement = connection.createStatement();
			
		String query = "optimize table `";
		query += String.valueOf(t.tableName).replace("`", "``");
		query += "`";
		    
		// Unlike the other repair steps, the query is logged after it runs, so a statement that
		// throws leaves no log entry.
		ResultSet results = statement.executeQuery(query);
		queryLogAddQuery(query);
		while (results.next()) {
			t.messages.add(new TableMessage(
					t.tableName, 
					results.getString("Op"),
					results.getString("Msg_type"),
					results.getString("Msg_text"),
					"OK"));
		}

        currTaskNumber++;
	}
	
	/**
	 * Acts only when a required collation is set and differs. With synchronize on, it issues ALTER
	 * TABLE ... COLLATE, recording an SQL error as an error message; with it off, it adds a
	 * warning instead. t.collation is not changed here; the status refresh after the repair
	 * re-reads it.
	 */
	private void repairTableCollation(Connection connection, TableInfo t) throws SQLException {
		Statement statement = connection.createStatement();
			
		String tableCollationConstraint = config.getTableCollationConstraint(t.tableName);
		if (tableCollationConstraint != null && !t.collation.equals(tableCollationConstraint)) {
			if (config.getTableConstraintSynchronize(t.tableName)) {
			
				try {
					String query = "ALTER TABLE `" + String.valueOf(t.tableName).replace("`", "``") + "`";
					query += " COLLATE " + tableCollationConstraint;
					
					queryLogAddQuery(query);
					statement.execute(query);
				}
		        catch (SQLException e) {
		        	statusMessages.add(new TableMessage(t.tableName, "ALTER TABLE", "SQL Error", e.getMessage(), "Error"));
		        	t.numErrors++;
		        }					
			}
			else {
				statusMessages.add(new TableMessage(t.tableName, "", "", "Did not fix collation because synchronization is set to false", "Warning"));
	        	t.numWarnings++;				
			}
		}

        currTaskNumber++;
	}		
	
	/**
	 * Runs the enabled repair steps on one table, then re-reads its status so sizes, rows and
	 * collation reflect the changes before the check that follows.
	 */
	private void repairTable(Connection connection, TableInfo t, String dbName) throws SQLException {
		try {
			if (config.flagRepairTables) {
				repairTableRepair(connection, t);
			}
	
			if (config.flagAnalyzeTables) {
				repairTableAnalyze(connection, t);
			}
	
			if (config.flagOptimizeTables) {
				repairTableOptimize(connection, t);
			}
	
			if (config.flagRepairCollation) {
				repairTableCollation(connection, t);
			}

			
			updateTableStatus(connection, t, dbName);
		}
        catch (Throwable e) {
			throw e;
        }
	}
	 	
	/**
	 * Runs each enabled step across all tables before starting the next step. A cancel is checked
	 * after every table; it returns false so the caller skips the status refresh and the follow-up
	 * check. The connection is closed in every case.
	 */
	private boolean repairAllTables(String dbName) throws SQLException {
		boolean bReturnValue = true;
		
		Connection connection = null;
		currentAction = "REPAIR";
		
		try {
			connection = ((DataSource)SpringApplicationContext.getBean("dataSource")).getConnection();
			
			if (config.flagRepairTables) {
				currentActionDetail = "repairTableRepair";
				for (int i = 0; i < tableInfoList.size(); i++) {
					repairTableRepair(connection, (TableInfo)tableInfoList.get(i));
					if (checkCancelProcess()) {
						bReturnValue = false;
						return false;
					}
				}
			}

			if (config.flagAnalyzeTables) {
				currentActionDetail = "repairTableAnalyze";
				for (int i = 0; i < tableInfoList.size(); i++) {
					repairTableAnalyze(connection, (TableInfo)tableInfoList.get(i));
					if (checkCancelProcess()) {
						bReturnValue = false;
						return false;
					}
				}
			}	

			if (config.flagOptimizeTables) {
				currentActionDetail = "repairTableOptimize";
				for (int i = 0; i < tableInfoList.size(); i++) {
					repairTableOptimize(connection, (TableInfo)tableInfoList.get(i));
					if (checkCancelProcess()) {
						bReturnValue = false;
						return false;
					}
				}
			}	

			if (config.flagRepairCollation) {
				currentActionDetail = "repairTableCollation";
				for (int i = 0; i < tableInfoList.size(); i++) {
					repairTableCollation(connection, (TableInfo)tableInfoList.get(i));
					if (checkCancelProcess()) {
						bReturnValue = false;
						return false;
					}
				}		
			}
			
			return bReturnValue;
		}
        finally { 
	        if (connection != null) connection.close(); 
	    }
	 }
	 	
	private void updateTableStatus(Connection connection, TableInfo t, String dbName) throws SQLException {
		// Escapes the name for a LIKE pattern: backslashes doubled, quotes doubled, and _ and %
		// escaped so they match literally. Example: user_data becomes user\_data.
		String query = "SHOW TABLE STATUS IN " + dbName + " LIKE '" + String.valueOf(t.tableName).replace("\\", "\\\\").replace("'", "''").replace("_", "\\_").replace("%", "\\%") + "'";
		Statement statement = connection.createStatement();
		ResultSet results = statement.executeQuery(query);
		if (results.next()) {
			populateTableInfo(t, results, true);
		}
	}
	
	/**
	 * Re-reads SHOW TABLE STATUS and updates only tables already in the map that pass the row
	 * filter; tables created since the last load are not added.
	 */
	private void updateAllTableStatus(String dbName) throws SQLException {
	
		Connection connection = null;
		
		try {
			connection = ((DataSource)SpringApplicationContext.getBean("dataSource")).getConnection();
			
			String query = "SHOW TABLE STATUS IN " + dbName;
			
			Statement statement = connection.createStatement();
			ResultSet results = statement.executeQuery(query);
			
			// The filter count must parse as an integer here, otherwise NumberFormatException
			// stops the refresh.
			int selectNumRows = Integer.parseInt(config.tableSelectNumRows);
			
			while (results.next()) {
				int numRows = results.getInt("ROWS");
				
				if (evalComparisonOp(config.tableSelectCompareOp, numRows, selectNumRows)) {
					String tableName = results.getString("NAME");
					TableInfo t = getTableInfo(tableName);
					if (t != null) {
						populateTableInfo(t, results, true);
					}
				}
			}
		}
        finally { 
	        if (connection != null) connection.close(); 
	    }
	}
	 	
	 	 	 		
	/**
	 * Gives the table a new messages list, removes its entries from statusMessages and zeroes its
	 * counters. Example: entries [A, B, A] reset for A: index 0 is removed and i steps back so the
	 * shifted B is examined next, then the second A is removed, leaving [B].
	 */
	@SuppressWarnings("unchecked")
	private void resetTableMessages(TableInfo t) {		
		t.messages = new ArrayList();
		
		for (int i = 0; i < statusMessages.size(); i++) {
			TableMessage m = (TableMessage)statusMessages.get(i);
			if (m.tableName.equals(t.tableName)) {
				statusMessages.remove(i);
				i--;
			}
		}
		
		t.numErrors = 0;
		t.numWarnings = 0;
	}
	
	private void resetAllTableMessages() {		
		for (int i = 0; i < tableInfoList.size(); i++) {
			resetTableMessages((TableInfo)tableInfoList.get(i));
		}
	}
	
	/**
	 * Maps the filter codes to SQL operators; an unknown code gives an empty string.
	 */
	private String convertComparisonOp(String compareOp) {
		if (compareOp.equals("GT")) {
			return ">";
		}
		else if (compareOp.equals("GTE")) {
			return ">=";
		}
		else if (compareOp.equals("LT")) {
			return "<";			
		}
		else if (compareOp.equals("LTE")) {
			return "<=";
		}
		else if (compareOp.equals("EQ")) {
			return "=";
		}
		else {
			return "";
		}
	}
	
	/**
	 * Applies the same filter in Java for the SHOW TABLE STATUS paths; an unknown code selects no
	 * tables.
	 */
	private boolean evalComparisonOp(String compareOp, int lvalue, int rvalue) {
		if (compareOp.equals("GT")) {
			return lvalue > rvalue;
		}
		else if (compareOp.equals("GTE")) {
			return lvalue >= rvalue;
		}
		else if (compareOp.equals("LT")) {
			return lvalue < rvalue;
		}
		else if (compareOp.equals("LTE")) {
			return lvalue <= rvalue;
		}
		else if (compareOp.equals("EQ")) {
			return lvalue == rvalue;
		}
		else {
			return false;
		}
	}
	 
	 /**
	  * Rebuilds the table list under the row filter. The information-schema path filters in SQL
	  * and the other path filters rows in Java. Data and index sizes are summed in doubles as they
	  * are read, and the size strings are formatted after the connection closes.
	  */
	 private void getTables(HttpServletRequest request, String dbName) throws SQLException {
		currentAction = "GET_TABLES";
		
		// Cleared in place so the table-list scroll area, which holds the same list object, stays
		// valid.
		tableInfoList.clear();
		tableInfoMap.clear();
		dbSizeInMb = "";
		dataSizeInMb = "";
		indexSizeInMb = "";
		
		double totalIndexSizeInBytes = 0;
		double totalDataSizeInBytes = 0;
		Connection connection = null;

		try {
			connection = ((DataSource)SpringApplicationContext.getBean("dataSource")).getConnection();
			Statement statement = connection.createStatement();

			if (config.getTablesUseInformationSchema == true) {
				String query = "select * from Information_Schema.`TABLES` where table_schema = '" + dbName + "' ";
				query += "and `Table_Rows` ";
				query += convertComparisonOp(config.tableSelectCompareOp);
				query += " '";
				query += String.valueOf(config.tableSelectNumRows).replace("\\", "\\\\").replace("'", "''");
				query += "'";

				ResultSet results = statement.executeQuery(query);
				while (results.next()) {
					TableInfo t = new TableInfo();
					t.tableName = results.getString("TABLE_NAME");
					tableInfoList.add(t);
					tableInfoMap.put(t.tableName, t);

					populateTableInfo(t, results, false);

					totalDataSizeInBytes += t.dataLength;
					totalIndexSizeInBytes += t.indexLength;
				}
			}
			else {
				String query = "SHOW TABLE STATUS IN " + dbName;

				ResultSet results = statement.executeQuery(query);

				int selectNumRows = Integer.parseInt(config.tableSelectNumRows);

				while (results.next()) {
					int numRows = results.getInt("ROWS");

					if (evalComparisonOp(config.tableSelectCompareOp, numRows, selectNumRows)) {
						TableInfo t = new TableInfo();
						t.tableName = results.getString("NAME");
						tableInfoList.add(t);
						tableInfoMap.put(t.tableName, t);

						populateTableInfo(t, results, true);

						totalDataSizeInBytes += t.dataLength;
						totalIndexSizeInBytes += t.indexLength;
					}
				}			
			}		
		}
		finally { 
			if (connection != null) connection.close(); 
		}

		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		// Bytes become megabytes with at most two decimals. Example: 1,572,864 data bytes gives
		// "1.5", and with 524,288 index bytes the total 2,097,152 gives "2".
		dataSizeInMb = nf.format(((totalDataSizeInBytes / (1024.0 * 1024.0))));
		indexSizeInMb = nf.format(((totalIndexSizeInBytes / (1024.0 * 1024.0))));
		dbSizeInMb = nf.format(((totalDataSizeInBytes + totalIndexSizeInBytes) / (1024.0 * 1024.0)));

		currentAction = null;
		currentActionDetail = null;
	}

	/**
	 * Uses the caller's connection when given; otherwise opens a temporary one, and only that
	 * temporary connection is closed in finally.
	 */
	private void updateTableInfo(Connection connection, TableInfo t, String dbName) throws SQLException {
		Connection temp_connection = null;
		try {
			if (connection == null) {
				temp_connection = ((DataSource)SpringApplicationContext.getBean("dataSource")).getConnection();
				connection = temp_connection;
			}			
			String query = "select * from Information_Schema.`TABLES` ";
				query += "where table_schema = ? ";
				query += "and table_name = ?";
			PreparedStatement statement = connection.prepareStatement(query);
			statement.setString(1, dbName);
			statement.setString(2, t.tableName);
			ResultSet results = statement.executeQuery();
			if (results.next()) {
				populateTableInfo(t, results, false);
			}		
		}
		finally {
			if (temp_connection != null) temp_connection.close();
		}
	}
	
	
	/**
	 * Copies one result row into the TableInfo, and the flag picks between SHOW TABLE STATUS
	 * column names (Collation, Comment, Rows) and Information_Schema ones (Table_Collation,
	 * Table_Comment, Table_Rows). A null or non-numeric count raises NumberFormatException, which
	 * is caught, leaving the fields after it unchanged.
	 */
	private void populateTableInfo(TableInfo t, ResultSet results, boolean bShowTableStatus) {
		try {
			t.statusTimestamp = System.currentTimeMillis();
				
			t.engineType = results.getString("Engine");
			t.version = results.getString("Version");
			t.rowFormat = results.getString("Row_format");
			t.avgRowLength = results.getString("Avg_row_length");
			t.maxDataLength = results.getString("Max_data_length");
			t.dataFree = results.getString("Data_free");
			t.autoIncrement = results.getString("Auto_increment");
			t.createTime = results.getString("Create_time");
			t.updateTime = results.getString("Update_time");
			t.checkTime = results.getString("Check_time");
			
			if (bShowTableStatus) {
				t.collation = results.getString("Collation");
			}
			else {
				t.collation = results.getString("Table_Collation");
			}
			
			t.checksum = results.getString("Checksum");
			t.createOptions = results.getString("Create_options");
			
			if (bShowTableStatus) {
				t.comment = results.getString("Comment");
			}
			else {
				t.comment = results.getString("Table_Comment");
			}
			
			if (bShowTableStatus) {
				t.numRows = Integer.parseInt(results.getString("Rows"));
			}
			else {
				t.numRows = Integer.parseInt(results.getString("Table_Rows"));
			}
			t.dataLength = Integer.parseInt(results.getString("Data_length"));
			t.indexLength = Integer.parseInt(results.getString("Index_length"));
			t.tableSize = t.dataLength + t.indexLength; 

			// Example: a data length of 3,145,728 bytes gives 3.0 MB.
			t.dataLengthMB = t.dataLength / (1024.0 * 1024.0);
			t.indexLengthMB = t.indexLength / (1024.0 * 1024.0);
			t.tableSizeMB = t.tableSize / (1024.0 * 1024.0);

		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One IndexInfo per row of SHOW INDEX, that is one per column of each index; the connection is
	 * handled as in updateTableInfo.
	 */
	private List getIndexInfoList(Connection connection, String tableName) throws SQLException {
		List indexInfoList = new ArrayList();
		Connection temp_connection = null;
		try {
			if (connection == null) {
				temp_connection = ((DataSource)SpringApplicationContext.getBean("dataSource")).getConnection();
				connection = temp_connection;
			}			
			Statement statement = connection.createStatement();
			String query = "show index from `";
			query += String.valueOf(tableName).replace("`", "``");
			query += "`";
			ResultSet results = statement.executeQuery(query);
			while (results.next()) {
				IndexInfo d = new IndexInfo();
				d.tableName = results.getString("Table");
				d.nonUnique= results.getString("Non_unique");
				d.keyName  = results.getString("Key_name");
				d.seqInIndex = results.getString("Seq_in_index");
				d.columnName = results.getString("Column_name");
				d.collation  = results.getString("Collation");
				d.cardinality = results.getString("Cardinality");
				d.subPart   = results.getString("Sub_part");
				d.packed    = results.getString("Packed");
				d.canBeNull = results.getString("Null");
				d.indexType = results.getString("Index_type");
				d.comment   = results.getString("Comment");
				
				indexInfoList.add(d);
			}
		}
		finally {
			if (temp_connection != null) temp_connection.close();
		}
		return indexInfoList;
	}
	
	/**
	 * Splits a type expression at the parentheses. Example: "decimal(10,2) unsigned" gives type
	 * "decimal", precision "10", scale "2" and unsigned "true"; "varchar(255)" sets only
	 * precision; "text" sets neither.
	 */
	private void parseSQLType(ColumnInfo colInfo) {
		if (colInfo.typeExpr.endsWith("unsigned")) {
			colInfo.isUnsigned = "true";
		}
		
		String[] a = colInfo.typeExpr.split("\\(");
		colInfo.dataType = a[0];
		
		if (a.length > 1) {
			String[] b = a[1].split("\\)");
			String c[] = b[0].split(",");
			
			colInfo.precision = c[0];
			
			if (c.length > 1) {
				colInfo.scale = c[1];
			}
		}				
	}

	
	/**
	 * One ColumnInfo per row of SHOW COLUMNS. An SQL error message is written to the query log
	 * before it is rethrown.
	 */
	private List getColumnInfoList(Connection connection, String tableName) throws SQLException {
		List columnInfoList = new ArrayList();
		Connection temp_connection = null;
		try {
			if (connection == null) {
				temp_connection = ((DataSource)SpringApplicationContext.getBean("dataSource")).getConnection();
				connection = temp_connection;
			}			
			Statement statement = connection.createStatement();
			String query = "show columns from `";
			query += String.valueOf(tableName).replace("`", "``");
			query += "`";
			ResultSet results = statement.executeQuery(query);
			while (results.next()) {
				ColumnInfo c = new ColumnInfo();
				c.columnName = results.getString("Field");
				c.typeExpr = results.getString("Type");
				
				parseSQLType(c);
				
				c.canBeNull= results.getString("Null");
				c.keyType  = results.getString("Key");
				c.defaultValue = results.getString("Default");
				c.extra = results.getString("Extra");
				
				columnInfoList.add(c);
			}
		}
		catch (SQLException e) {
			queryLogAddQuery(e.getMessage());
			throw e;
		}
		finally {
			if (temp_connection != null) temp_connection.close();
		}
		return columnInfoList;
	}
	

	/**
	 * Lists the JVM system properties sorted by name ignoring case, with the default locale
	 * inserted as the first entry.
	 */
	private List getSystemProperties() {
		List propertyList = new ArrayList();	 	
	 	Properties p =  System.getProperties();

	 	Enumeration e = p.propertyNames();
	 	
	 	while (e.hasMoreElements()) {
	 		NVPair nvpair = new NVPair();
	 		nvpair.name = (String)e.nextElement();
	 		nvpair.value = p.getProperty(nvpair.name);
	 		
	 		propertyList.add(nvpair);
	 	}
	 	
	 	Collections.sort(propertyList, new Comparator()
		 {
			 public int compare(Object a, Object b)
			 {
				 NVPair pa = (NVPair)a;
				 NVPair pb = (NVPair)b;
				 
				 return pa.name.compareToIgnoreCase(pb.name);
			 }
		 }
		 );
		
		NVPair nvpair = new NVPair();
		nvpair.name = "default Locale";
		nvpair.value = Locale.getDefault().toString();
		propertyList.add(0, nvpair);
	 					
		return propertyList;
	}

	
	/**
	 * Returns every SHOW VARIABLES row and, as a side effect, stores the log_error value as the
	 * error log path used by the getErrorLog branch and by mail reports.
	 */
	private List getDatabaseProperties() throws SQLException {
		List propertyList = new ArrayList();	
		Connection connection = null;        
		
		try {
			connection = ((DataSource)SpringApplicationContext.getBean("dataSource")).getConnection();
			
			Statement statement = connection.createStatement();
			String query = "show variables";
			ResultSet results = statement.executeQuery(query);
			
			while (results.next()) {
				NVPair nvpair = new NVPair();
				nvpair.name = results.getString(1);
				nvpair.value = results.getString(2);
				
				if (nvpair.name.equals("log_error")) {
					config.errorLogPathname = nvpair.value;
				}
				
				propertyList.add(nvpair);
			}
		}
	    finally { 
	        if (connection != null) connection.close(); 
	    }
		
		return propertyList;
	}
	
	/**
	 * Appends a timestamped entry in yyyy-MM-dd-HH.mm.ss form, ended with ";" and CRLF, to the
	 * unread tail.
	 */
	private void queryLogAddQuery(String query) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
		
		queryLogBufferTail += formatter.format(Calendar.getInstance().getTime()) + ": ";
		queryLogBufferTail += query + ";\r\n";
	}

	/**
	 * Comment entries are surrounded by blank lines so they stand out among the query entries.
	 */
	private void insertQueryLogComment(String userName, String comment) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
		
		queryLogBufferTail += "\r\n* Comment from " + userName + " @ " + formatter.format(Calendar.getInstance().getTime()) + ": " + comment + "\r\n\r\n";
	}
	
	/**
	 * Writes the header row from the column names and then every row's values, all inserted as-is,
	 * so the header markup such as <br> renders as written.
	 */
	private String emitAbsTableHtml(AbsTable absTable) {
		String html = "<table>";
		
		int numCols = absTable.getNumCols();
		
		html += "<tr>";
		for (int col = 0; col < numCols; col++) {
			html += "<td>";
			html += absTable.getColName(col);
			html += "</td>";
		}
		html += "</tr>\r\n";
		
		for (int row = 0; row < absTable.getNumRows(); row++) {
			html += "<tr>";
			for (int col = 0; col < numCols; col++) {
				html += "<td>";
				html += absTable.getValue(row, col);
				html += "</td>";
			}
			html += "</tr>\r\n";
		}
		
		html += "</table>\r\n";
		
		return html;
	}
	
	/**
	 * Stores the request's address and section choices in config, then builds the HTML body in a
	 * fixed section order. Every emailSend parameter must be present, because equals is called on
	 * each value.
	 */
	private String generateMail(HttpServletRequest request) {
        	config.defaultEmailTo			= request.getParameter("emailTo");
        	config.defaultEmailFrom			= request.getParameter("emailFrom");
        	config.emailSendTablelist		= request.getParameter("emailSendTableList").equals("true") ? true : false;
        	config.emailSendDBProps			= request.getParameter("emailSendDBProps").equals("true") ? true : false;
        	config.emailSendSystemProps		= request.getParameter("emailSendSystemProps").equals("true") ? true : false;
        	config.emailSendProcessList		= request.getParameter("emailSendProcessList").equals("true") ? true : false;
        	config.emailSendErrorFile		= request.getParameter("emailSendErrorFile").equals("true") ? true : false;
        	config.emailSendQueryLog 		= request.getParameter("emailSendQueryLog").equals("true") ? true : false;
        	config.emailSendErrors			= request.getParameter("emailSendErrors").equals("true") ? true : false;
        	String comment					= request.getParameter("emailComment");
    	
        	String message = "";
        	
        	if (comment != null && comment.length() > 0) {
	    		message += "<p>Comments: ";
	    		message += comment;
	    	}
        	
        	if (config.emailSendTablelist) {
	    		message += "<p><b>Table List:</b></p>";
	    		// Uses the table-list area's current row order.
	    		message += emitAbsTableHtml(tableInfoScrollArea.absTable);
	    	}
	    	
        	if (config.emailSendDBProps) {
	    		message += "<p><b>Database Properties:</b></p>";    			
	    		message += "<table>";
	    		message += "<tr>";
	    		message += "<td>Name</td><td>Value</td>";
	    		message += "</tr>\r\n";
	    		
	    		try {
		    		// With this section on, the log_error path is stored here before the
		    		// error-file section below reads it.
		    		List propertyList = getDatabaseProperties();		    					
					for (int i = 0; i < propertyList.size(); i++) {
						message += "<tr>";
						NVPair nvPair = (NVPair)propertyList.get(i);
						message += "<td>" + nvPair.name + "</td>" + "<td>" + nvPair.value + "</td>\r\n";
						message += "</tr>\r\n";
					}
	    		}
	    		catch (SQLException e) {
					e.printStackTrace();
				}
				
				message += "</table>\r\n";
	    	}
	    	
	    	if (config.emailSendSystemProps) {
	    		message += "<p><b>System Properties:</b></p>";    			
	    		message += "<table>";
	    		message += "<tr>";
	    		message += "<td>Name</td><td>Value</td>";
	    		message += "</tr>\r\n";

	    		List propertyList = getSystemProperties();		    					
				for (int i = 0; i < propertyList.size(); i++) {
					message += "<tr>";
					NVPair nvPair = (NVPair)propertyList.get(i);
					message += "<td>" + nvPair.name + "</td>" + "<td>" + nvPair.value + "</td>\r\n";
					message += "</tr>\r\n";
				}
				
				message += "</table>\r\n";
	    	}
    			
        	if (config.emailSendProcessList) {
	    		message += "<p><b>Process List:</b></p>";    			
				// Runs show full processlist afresh rather than reusing the open process-list
				// area.
				ScrollableQueryResults scrollableQueryResults = new ScrollableQueryResults("show full processlist", "processList");
				message += emitAbsTableHtml(scrollableQueryResults);
	    	}
    			
        	if (config.emailSendErrorFile) {
	    		message += "<p><b>Error File:</b></p>";    			
	    		message += "<pre>";
				message += getFileContents(config.errorLogPathname);
				message += "</pre>\r\n";
	    	}

        	if (config.emailSendQueryLog) {
	    		message += "<p><b>Query Log:</b></p>";    			
	    		message += "<pre>";
	        	// Moves unread tail entries into the full buffer first, so the mail contains the
	        	// whole query log and later tail polls start after it.
	        	queryLogBuffer += queryLogBufferTail;
	        	queryLogBufferTail = "";
				message += queryLogBuffer;
				message += "</pre>\r\n";
	    	}
    			
        	if (config.emailSendErrors) {
	    		message += "<p><b>Errors and Warnings:</b></p>";    			
	    		message += "<table>";
	    		message += "<tr>";
	    		message += "<td>Name</td><td>Value</td>";
	    		message += "</tr>\r\n";
	    		
	    		// Copies every column of every message row, in the messages table's current sort
	    		// order.
	    		int numRows = messagesScrollArea.absTable.getNumRows();
	    		int numCols = messagesScrollArea.absTable.getNumCols();
	    		for (int row = 0; row < numRows; row++) {
					message += "<tr>";
					for (int col = 0; col < numCols; col++) {
						String s = messagesScrollArea.absTable.getValue(row, col);
						message += "<td>" + s + "</td>";
					}
					
					message += "</tr>\r\n";
				}
				
				message += "</table>\r\n";
	    	}
    			
    	return message;
	}

}
