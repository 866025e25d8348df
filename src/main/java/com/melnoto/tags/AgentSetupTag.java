/*
 * Renders a JSP custom tag that writes an HTML table of agent setup parameters for one device,
 * followed by an inline script with form checks and list data. doStartTag first filters and
 * adjusts the supplied parameter list by agent version and by dependent on/off values. It then
 * optionally writes a resource information header and walks the list, grouping parameters that
 * share a display row into one table row. Each input's markup comes from getHTML, which relies on
 * generateSelectOptions, generateSelectOptionsOnList and generateDisplayName. addDiv writes label
 * popups into the caller's descriptionSb, while two instance buffers collect script text that is
 * written once and then cleared; the emitted markup calls page functions such as newpop, dofilter,
 * moveAll and onChangeFrequency on a form named saveAgentConfig.
 */
package com.melnoto.tags;

import com.melnoto.domain.AgentSetupParameter;
import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.Device;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.StringUtils;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Tag handler configured through its bean setters; agentSetupList is read and its elements are
 * modified in place while rendering, so the caller's parameter objects keep any value or exposure
 * changes made here.
 */
public class AgentSetupTag extends TagSupport {
	private static final long serialVersionUID = 1L;
	/**
	 * Logs to the category named "profiler" rather than to a category named after this class.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");
	/**
	 * Combined with the section name lowercased and with spaces turned into dots, so a section
	 * "General Settings" is looked up as "agent.setup.section.general.settings", with the raw
	 * section name as the fallback label.
	 */
	private static final String SECTION_KEY_PREFIX = "agent.setup.section.";
	/**
	 * Combined with the numeric parameter index, for example "agent.setup.param.409"; addDiv falls
	 * back to the display name when that key has no message.
	 */
	private static final String PARAM_KEY_PREFIX = "agent.setup.param.";
	
	/**
	 * Raw list of AgentSetupParameter; it must be set before doStartTag, because the first loop
	 * iterates it without a null check.
	 */
	private List agentSetupList;
	/**
	 * Collects one validation snippet per rendered row; the snippets become the body of
	 * autoCheckValues and are cleared after writing, so a reused tag instance starts empty.
	 */
	private StringBuffer autoJavaScript = new StringBuffer();
	/**
	 * Holds the output of generateJavaScriptLoadProcess until it is written, and is cleared along
	 * with autoJavaScript afterwards.
	 */
	private StringBuffer loadJavaScript = new StringBuffer();
	/**
	 * Caller-owned buffer that receives every popup description div from addDiv; doStartTag never
	 * writes it out, so the page has to print it separately, and it has to be set whenever at
	 * least one row is rendered.
	 */
	private StringBuffer descriptionSb;
	/**
	 * When true, a heading row is emitted each time the section of the walked parameters changes.
	 */
	private boolean showSectionName = false;
	/**
	 * Together with a non-null device, enables the resource information header at the top of the
	 * table.
	 */
	private boolean showResourceInformation = true;
	/**
	 * Device whose agent version, role and addresses drive filtering and some defaults; many paths
	 * accept null, but the extra TSM association row dereferences it directly.
	 */
	private Device device;
	
	public void setAgentSetupList(List _agentSetupList) {
		this.agentSetupList = _agentSetupList;
	}
	
	public List getAgentSetupList() {
		return agentSetupList;
	}
	
	public void setShowSectionName(boolean showSectionName) {
		this.showSectionName = showSectionName;
	}
	
	public boolean getShowSectionName() {
		return showSectionName;
	}
	
	public void setDevice(Device device) {
		this.device = device;
	}
	
	public Device getDevice() {
		return device;
	}
	 
	public StringBuffer getDescriptionSb() {
		return descriptionSb;
	}
	 
	public void setDescriptionSb(StringBuffer descriptionSb) {
		this.descriptionSb = descriptionSb;
	}
	
	public boolean isShowResourceInformation() {
		return showResourceInformation;
	}
	
	public void setShowResourceInformation(boolean showResourceInformation) {
		this.showResourceInformation = showResourceInformation;
	}
	
	@SuppressWarnings("unchecked")
	public int doStartTag() throws JspTagException {
		ResourceBundleMessageSource messageSource = (ResourceBundleMessageSource) SpringApplicationContext.getBean("messageSource");
		// Keys are parameter indexes as strings and values are the default names of "list" inputs;
		// generateJavaScriptLoadProcess turns each entry into a m_allProcess_<index> array that
		// the filter links use.
		HashMap l_hashMapAvl = new HashMap();
		// hideTag numbers hidden parameter rows as dontDisplay_0, dontDisplay_1 and so on, and
		// sectionTag numbers hidden section headings as sectionNameHidden_0 and onward, giving
		// page script distinct ids to toggle.
		int hideTag = 0;
		int sectionTag = 0;
		StringBuffer sb = new StringBuffer();
		List newAgentSetupList = new ArrayList();
		// State carried across iterations of the filter loop: flag turns on once index 2117 is
		// "true" and is never reset, autoTSMflag records whether index 2123 is "true", and
		// autoTSMvalue keeps the raw 2123 value for the TSM association row. Because the values
		// are set as the list is walked, 2117 must come before 2123, and 2123 before 2124, for the
		// exposure changes to apply.
		boolean autoTSMflag = false;
		String autoTSMvalue = "";
		boolean flag = false;
			for (Iterator iter1 = agentSetupList.iterator(); iter1.hasNext();) {
				AgentSetupParameter asp = (AgentSetupParameter) iter1.next();
				// a parameter that fails to filter is shown as it is, and the rest still follow
				try {
				// For index 106 on an agent with no version or a version below 4.8, only the first
				// three ":" items of the first "|" group are kept; "a:b:c:d|e:f:g:h" becomes
				// "a:b:c:". A first group with fewer than three items throws before setAsValue, so
				// the value stays unchanged and the catch below still lets the parameter through.
				if ((asp.getAsIndex()) == 106 && device != null) {
					String version = device.getAgentVersion();
					if (version == null || "".equals(version) || (StringUtils.compareVersions(version, "4.8") < 0) ) {
						String[] sections = asp.getAsValue().split("\\Q|\\E");
						String[] firstSection = sections[0].split("\\Q:\\E");
						asp.setAsValue(firstSection[0]+":"+firstSection[1]+":"+firstSection[2]+":");
					}
				}
				
				// Index 101 is kept only for a device with a known version below 4.12; it is
				// dropped when there is no device, when the version is empty, or when it is 4.12
				// or later. "-SNAPSHOT" is removed before comparing, so "4.11-SNAPSHOT" compares
				// as "4.11" and stays.
				if ( (asp.getAsIndex()) == 101 ) {
					if ( device == null ) continue;
					String version = device.getAgentVersion();
					if ( version == null || "".equals(version) || (StringUtils.compareVersions(version.replaceAll("-SNAPSHOT", ""), "4.12") >= 0)) {
						continue;
					}
				}
				
				// Indexes 104 and 107 follow the opposite rule: they are dropped only for a known
				// version below 4.12, and they stay when there is no device or the version is
				// unknown.
				if ( (( asp.getAsIndex() == 104 ) || (asp.getAsIndex() == 107 )) && device != null ) {
					String version = device.getAgentVersion();
					if ( version != null && !"".equals(version) && (StringUtils.compareVersions(version.replaceAll("-SNAPSHOT", ""), "4.12") < 0) ) {
						continue;
					}
				}
				
				
				if ((asp.getAsIndex()) == 2117 && asp.getAsValue().equalsIgnoreCase("true")) {
					flag = true;
				}
				// Index 2123 is forced visible whenever 2117 was "true" earlier in the list,
				// whatever its own exposure setting.
				if ((asp.getAsIndex()) == 2123 && flag) {
					asp.setAsExposed("yes");
					if (asp.getAsValue().equalsIgnoreCase("true")) {
						autoTSMflag = true;
					}
					autoTSMvalue = asp.getAsValue();
				}
				// Index 2124 becomes visible only when both 2117 and 2123 were "true".
				if ((asp.getAsIndex()) == 2124 && flag && autoTSMflag) {
					asp.setAsExposed("yes");
				}
				} catch( Exception e ) {
					LOG.error( e.getMessage() , e );
				}
				// Reached after the catch as well, so only the continue statements above remove a
				// parameter from the rendered list.
				newAgentSetupList.add(asp);
			}
		
		// A ListIterator is used because the grouping step below reads ahead to measure a display
		// row and then steps back to its first element.
		ListIterator iter = newAgentSetupList.listIterator();
		// Last section that got a heading; comparing against it means a heading appears only when
		// the section changes between consecutive rendered rows.
		String currentSection = "";
		// The header rows use Locale.US labels and escape the host name, address, OS and agent
		// version before inserting them.
		if (device != null && isShowResourceInformation() ) {
			String showAll = messageSource.getMessage("agent.setup.section.resource.showall", null,Locale.US);
			sb.append("<tr>\r");
			String resourceInfoLabel = messageSource.getMessage("agent.setup.section.resource.info", null,Locale.US);
			sb.append("<td class=\"tabledataemph\" align=\"left\" colspan=\"2\">");
			sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" summary=\"\">");
			sb.append("<tr>");
			sb.append("<td class=\"tabledataemph\" nowrap>").append(resourceInfoLabel).append(":</td>");
			sb.append("<td class=\"clear\"></td>");
			// The span id showHideButton gives showHideInformation a handle to the button text,
			// which starts as the "show all" label.
			sb.append("<td><a class=\"buttonRight\" href=\"#\" onclick=\"this.blur(); showHideInformation(); return false;\"><span id=\"showHideButton\">"+showAll+"</span></a></td>");
			sb.append("</td></table></tr>\r");
			
			String resourceNameLabel = messageSource.getMessage("agent.setup.section.resource.info.resource.name", null,Locale.US);
			sb.append("<tr>\r");
			sb.append("<td class=\"tabledata\" align=\"right\" nowrap><b>"+resourceNameLabel+":</b>&nbsp;</td>\r");
			sb.append("<td class=\"tabledata\" nowrap>"+escapeHtml(device.getHostName())+"</td></tr>");
			// Storage array devices get no address row. For the Xiotech Magnitude role, except
			// when the OS is XIOTECH_MAG3D, the label switches to serial number while the value
			// still comes from getDeviceIPAdress.
			if(!device.isRole("osRoleGeneralStorageArray")) {
				String ipLabel =  messageSource.getMessage("agent.setup.section.resource.info.ip", null,Locale.US);
				if (device.isRole("osRoleGeneralXiotechMagnitude") && 
						!device.getOs().equals(AgentTypeConstants.XIOTECH_MAG3D)) {
					ipLabel =  messageSource.getMessage("agent.setup.section.resource.info.serial.number", null,Locale.US);
				}
				sb.append("<tr>\r");
				sb.append("<td class=\"tabledata\" align=\"right\" nowrap><b>"+ipLabel+":</b>&nbsp;</td>\r");
				sb.append("<td class=\"tabledata\" nowrap>"+escapeHtml(device.getDeviceIPAdress())+"</td></tr>");
			}
			String osLabel = messageSource.getMessage("agent.setup.section.resource.info.os", null,Locale.US);
			sb.append("<tr>\r");
			sb.append("<td class=\"tabledata\" align=\"right\" nowrap><b>"+osLabel+":</b>&nbsp;</td>\r");
			sb.append("<td class=\"tabledata\" nowrap>"+escapeHtml(device.getOs())+"</td></tr>");
			// The agent version row is shown only for a non-empty version.
			if( device.getAgentVersion() != null && !device.getAgentVersion().equalsIgnoreCase("") ) {
				String agentVerLabel = messageSource.getMessage("agent.setup.section.resource.info.agent.version", null,Locale.US);
				sb.append("<tr>\r");
				sb.append("<td class=\"tabledata\" align=\"right\" nowrap><b>"+agentVerLabel+":</b>&nbsp;</td>\r");
				sb.append("<td class=\"tabledata\" nowrap>"+escapeHtml(device.getAgentVersion())+"</td></tr>");
			}
			String lastCollect = messageSource.getMessage("agent.setup.section.resource.info.last.collect", null,Locale.US);
			sb.append("<tr>\r");
			sb.append("<td class=\"tabledata\" align=\"right\" nowrap><b>"+lastCollect+":</b>&nbsp;</td>\r");
			// The last collection time is formatted by TimeUtils.convertToDateTime and inserted
			// without escaping.
			sb.append("<td class=\"tabledata\" nowrap>"+TimeUtils.convertToDateTime(device.getLastCollectTime())+"</td></tr>");
		}
		
		//for checking section name in a list 
		Iterator it = newAgentSetupList.iterator();
		// Sections that contain at least one exposed parameter. A name is added only when it
		// differs from the previous exposed parameter's section, so adjacent repeats collapse,
		// while a section that comes back after another one is added again, which contains() does
		// not care about.
		ArrayList sectionNameList = new ArrayList();
		String sectionName = "";
		while( it.hasNext() ) {
			AgentSetupParameter asp = (AgentSetupParameter) it.next();
			if( asp.getAsExposed().equalsIgnoreCase("yes") ) {
				if( !asp.getAsSection().equalsIgnoreCase(sectionName) ) {
					sectionNameList.add( asp.getAsSection() );
					sectionName = asp.getAsSection();
				}
			}
		}
		//section name check block ends
		while( iter.hasNext() ) {
			// Each pass of this loop renders one display row, which may hold several consecutive
			// parameters with the same display row number.
			AgentSetupParameter asp = (AgentSetupParameter) iter.next();
			int cols = 1;
			int index = 1;
			// The whole row is shown or hidden according to the first parameter of the group, even
			// if later members differ.
			boolean exposed = asp.getAsExposed().equalsIgnoreCase("yes");
			int currentDisplayRow = asp.getAsDisplayRow();
			// Read-ahead that counts the group. With A and B on row 1 followed by C on row 2,
			// reading B gives index 2 and cols 2, and reading C gives index 3 with cols unchanged,
			// and the loop ends. index counts every element read, the first one included.
			while( iter.hasNext() && asp.getAsDisplayRow() == currentDisplayRow) {
				asp = (AgentSetupParameter) iter.next();
				++index;
				if (asp.getAsDisplayRow() == currentDisplayRow){
					++cols;
				}
			}
			// Stepping back index times leaves the cursor just before the group's first element,
			// so the next() below returns it again; with a single last element, index is 1 and the
			// same element is returned.
			for (int x = 0; x < index; ++x) {
				iter.previous();
			}
			asp = (AgentSetupParameter) iter.next();
			if( exposed ) {
				String clickHere = messageSource.getMessage("policy.console.clickhere", null, Locale.US);
				String tsmUpdate = messageSource.getMessage("policy.console.tsmupdate", null, Locale.US);
				
				// Only the exact "list" type gets the A to Z and regex filter rows placed above it
				// and an entry in the map for the generated arrays; "list_wo_regex" renders the
				// two lists without them.
				if( asp.getAsInputType().equalsIgnoreCase("list") ) {
					sb.append(generateRegExpSearchfiedls(asp));
					l_hashMapAvl.put(""+asp.getAsIndex(), asp.getAsDefaultNames());
				}
				
				
				// Heading colspan is 1+cols, one label column plus one per grouped parameter.
				if( !(asp.getAsSection()).equals(currentSection) && showSectionName ) {
					currentSection = asp.getAsSection();
					String sectionLabel = messageSource.getMessage(SECTION_KEY_PREFIX + currentSection.toLowerCase().replace(' ', '.'), 
							null, currentSection, null);
					sb.append( "<tr>\r" );
					sb.append( "<td class=\"tabledataemph\" colspan=\"" + (1+cols) + "\" nowrap >" + sectionLabel + "</td>\r" );
					sb.append( "</tr>\r" );
				}
				// When 2117 is "true" and 2123 was read as "false", an extra TSM association row
				// is inserted before the 2117 row. If 2123 never appeared, autoTSMvalue stays ""
				// and no extra row is added.
				if ((asp.getAsIndex()) == 2117 && asp.getAsValue().equalsIgnoreCase("true") ) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Inside the if condition of 2117 : " + autoTSMflag + " and autoTSMvalue value is :" + autoTSMvalue);
					}
					if (!autoTSMflag && autoTSMvalue.equalsIgnoreCase("false")){
						if (LOG.isDebugEnabled()) {
							LOG.debug("Inside the TSM association : Manual");
						}
						// Synthetic parameter built only to reuse addDiv; index -2117 gives its
						// label and popup the id TSMAssociation_-2117.
						AgentSetupParameter asp1 = new AgentSetupParameter();
						asp1.setAsName("TSMAssociation");
						asp1.setAsIndex(-2117);
						asp1.setAsDisplayName("TSM Association");
						asp1.setAsDescription("Map the DBNodes with FS Nodes");
						sb.append("<tr>\r");
						sb.append("<td class=\"tabledatanobg\" align=\"right\" nowrap>");
						addDiv(asp1,sb,descriptionSb,messageSource, exposed);
						sb.append(":&nbsp;</td>\r");
						// Uses device without a null check. When backup nodes exist, a button
						// opens BackupAssociationServlet in a 750x750 popup with state=refresh and
						// the device id; otherwise the tsmupdate message is shown.
						if ( BackupMetaData.isNodeAvialable(device.getDeviceID())){
							sb.append(new StringBuilder().append("<td><input type=\"button\" name=\"tsmassos\" value=\"").append( clickHere).append("\" onClick=\"javascript:var test = parent.window.open('").append( ((HttpServletRequest)this.pageContext.getRequest()).getContextPath()).append("/").append("BackupAssociationServlet").append("?").append("state").append("=").append("refresh").append("&").append("DeviceId").append("=").append(device.getDeviceID()).append("','htmlhelp', 'width=750,height=750,scrollbars=yes,toolbar=no,resizable=yes');\" >").toString() );	
						}else{
							sb.append("<td class=\"tabledataemph\" align=\"left\" nowrap>"+tsmUpdate+"");
						}							
						sb.append("</td></tr>\r");
					}	
				}
				sb.append( "<tr>\r" );
				sb.append("<td class=\"tabledatanobg\" align=\"right\" nowrap>");
				addDiv(asp,sb,descriptionSb,messageSource, exposed);
				sb.append(":&nbsp;</td>\r");
				sb.append("<td class=\"tabledatanobg\" nowrap> \r");
				// Every parameter of the group goes into the same cell, each followed by its units
				// and a space when units are non-empty. The iterator advances only between
				// members, so afterwards it sits on the group's last element and the next outer
				// pass starts at the following row.
				for (int i = 0; i < cols; ++i) {
					sb.append(getHTML(asp, messageSource)).append(asp.getAsUnits() == null ? "" : asp.getAsUnits());
					boolean good = ((asp.getAsUnits() != null) && (!asp.getAsUnits().equals("")));
					if ((good)) {
						sb.append("&nbsp;");
					}
					if ((i < (cols - 1)) && (iter.hasNext())) {
						asp = (AgentSetupParameter) iter.next();
					}
				}
				sb.append("</td></tr>");
				// asp is the last parameter of the row at this point, so the validation script is
				// generated for that member.
				autoJavaScript.append(generateJavaScriptAutoValues(asp));

				if( asp.getAsIndex() == 601 ) {
				}
			} else {
				// A hidden parameter in a section with no exposed parameters gets a hidden heading
				// with a numbered id. If its section does have exposed parameters, the next branch
				// emits a visible heading instead.
				if (!(asp.getAsSection()).equals(currentSection) && showSectionName && !(sectionNameList.contains(asp.getAsSection()))) {
					currentSection = asp.getAsSection();
					String sectionLabel = messageSource.getMessage(SECTION_KEY_PREFIX + currentSection.toLowerCase().replace(' ', '.'), 
							null, currentSection, null);
					sb.append( "<tr style=\"visibility: hidden; display: none;\" id=\"sectionNameHidden_"+sectionTag+"\">\r" );
					sb.append( "<td class=\"tabledataemph\" colspan=\"" + (1+cols) + "\" nowrap >" + sectionLabel + "</td>\r" );
					sb.append( "</tr>\r" );
					++sectionTag;
				} else {
					if (!(asp.getAsSection()).equals(currentSection) && showSectionName && (sectionNameList.contains(asp.getAsSection()))) {
						currentSection = asp.getAsSection();
						String sectionLabel = messageSource.getMessage(SECTION_KEY_PREFIX + currentSection.toLowerCase().replace(' ', '.'), 
								null, currentSection, null);
						sb.append( "<tr>\r" );
						sb.append( "<td class=\"tabledataemph\" colspan=\"" + (1+cols) + "\" nowrap >" + sectionLabel + "</td>\r" );
					}
				}
				// Hidden rows carry numbered ids dontDisplay_N and an addDiv label with the "**"
				// prefix, and they are still part of the form, so their inputs are submitted with
				// the rest.
				sb.append("<tr style=\"visibility: hidden; display: none;\" id=\"dontDisplay_"+hideTag+"");
				sb.append("\">\r");
				sb.append("<td class=\"tabledatanobg\" align=\"right\" nowrap>");
				addDiv(asp,sb,descriptionSb,messageSource, exposed);
				sb.append(":&nbsp;</td>\r");
				sb.append("<td class=\"tabledatanobg\" nowrap> \r");
				for (int i = 0; i < cols; ++i) {
					sb.append(getHTML(asp, messageSource)).append(asp.getAsUnits() == null ? "" : asp.getAsUnits());
					boolean good = ((asp.getAsUnits() != null) && (!asp.getAsUnits().equals("")));
					if ((good)) {
						sb.append("&nbsp;");
					}
					if ((i < (cols - 1)) && (iter.hasNext())) {
						asp = (AgentSetupParameter) iter.next();
					}
				}
				sb.append("</td></tr>");
				autoJavaScript.append(generateJavaScriptAutoValues(asp));
				++hideTag;
			}
		}		
		// Built only after all rows so that every list parameter registered in l_hashMapAvl gets
		// an array.
		loadJavaScript.append(generateJavaScriptLoadProcess(l_hashMapAvl));
		try {
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
			// The collected checks run in order inside autoCheckValues; each one returns false on
			// failure, so the function stops at the first bad field and returns true only when all
			// pass.
			out.write("<script>\r function autoCheckValues() {\r" + autoJavaScript + "return true;\r} \r " );
			out.write("\r"+loadJavaScript+"\r</script>");
			// Clearing the buffers after a successful write keeps the next use of this tag
			// instance from repeating the earlier script.
			loadJavaScript.delete(0,loadJavaScript.length());
			autoJavaScript.delete(0, autoJavaScript.length());
		} catch (IOException e) {
			LOG.error( e.getMessage() , e );
			throw new JspTagException(e.getMessage());
		}
		// The tag body is never evaluated; all output comes from the attributes.
		return Tag.SKIP_BODY;
	}
	
	/**
	 * Chooses the markup by input type, matched case-insensitively: text, select, list or
	 * list_wo_regex, password, a "|" joined multi-item type, frequency, checkbox, and anything
	 * else as a read-only label. Fields are named param_<index> so the form posts one value per
	 * parameter. A trailing space is added unless a multi-item group was drawn.
	 */
	private String getHTML(AgentSetupParameter asp, ResourceBundleMessageSource messageSource) {
		boolean appendNbsp = true;
		StringBuffer sb = new StringBuffer();
		if (asp.getAsInputType().equalsIgnoreCase("text")) {
			// Index 409 also gets a hidden input named param_409 holding the stored value, next to
			// the visible text box of the same name.
			if ((asp.getAsIndex()) == 409) {
				sb.append( "<input type=\"hidden\" name=\"param_" + asp.getAsIndex() + "\" value=\"" + escapeHtml(asp.getAsValue()) + "\"/>\r");
			}
			
			// "ttnull" is shown as an empty box; generateJavaScriptAutoValues writes "ttnull" back
			// into empty fields 450, 650 and 751 before submit.
			if ( "ttnull".equals(asp.getAsValue()) ) {
				sb.append(" <label for=\"param_" + asp.getAsIndex() + "\" style=\"display: none;\"> ");
				sb.append(asp.getAsDefaultNames());
				sb.append(" </label> ");
				sb.append("<input type=\"text\" id=\"param_" + asp.getAsIndex() + "\" size=\"40\" name=\"").append("param_" + asp.getAsIndex()).append("\" value=\"" + "").append("\""+ "\" >" + asp.getAsDefaultNames());
			} else if ((asp.getAsIndex()) == 8102 && "".equalsIgnoreCase(asp.getAsValue()) && device != null ) {
				sb.append(" <label for=\"param_" + asp.getAsIndex() + "\" style=\"display: none;\"> ");
				sb.append(asp.getAsDefaultNames());
				sb.append(" </label> ");
				sb.append("<input type=\"text\" id=\"param_" + asp.getAsIndex() + "\" size=\"40\" name=\"").append("param_" + asp.getAsIndex()).append("\" value=\"" + "https://").append(escapeHtml(device.getDeviceIPAdress())).append("/sdk/").append("\" > ").append(asp.getAsDefaultNames());
			} else {
				sb.append(" <label for=\"param_" + asp.getAsIndex() + "\" style=\"display: none;\"> ");
				sb.append(asp.getAsDefaultNames());
				sb.append(" </label> ");
				sb.append("<input type=\"text\" id=\"param_" + asp.getAsIndex() + "\" size=\"40\" name=\"").append("param_" + asp.getAsIndex()).append("\" value=\"").append(escapeHtml(asp.getAsValue())).append("\" > ").append(asp.getAsDefaultNames());
			}
		} else if (asp.getAsInputType().equalsIgnoreCase("select")) {
			
			String disabled = " ";
			// For the Quantum SMIS role, indexes 3110 and 3112 are shown disabled. A disabled
			// control is not submitted by the browser, so the hidden input carries the value, and
			// 3110 is set to "0" first, which also changes the parameter object.
			if ( device != null && device.isRole("osRoleGeneralQuantumSmis") && ((asp.getAsIndex() == 3110) || (asp.getAsIndex() == 3112)) ) {
				disabled = " disabled";
				if ( asp.getAsIndex() == 3110 ) asp.setAsValue("0");	
				sb.append( "<input type=\"hidden\" name=\"param_" + asp.getAsIndex() + "\" value=\"" + escapeHtml(asp.getAsValue()) + "\" id=\"dropDownInput\" />\r");
			}
			
			
			// Only indexes 1110 and 11003 attach the parameter's JavaScript as an onChange
			// handler.
			if ( !((asp.getAsIndex() == 1110) || (asp.getAsIndex() == 11003)) ) {
				sb.append(" <label for=\"param_" + asp.getAsIndex() + "\" style=\"display: none;\"> ");
				sb.append("");
				sb.append(" </label> ");
				sb.append("<select id=\"param_" + asp.getAsIndex() + "\" name=\"").append("param_" + asp.getAsIndex()).append("\" "+disabled+" >\r");
			} else {
				sb.append(" <label for=\"param_" + asp.getAsIndex() + "\" style=\"display: none;\"> ");
				sb.append("");
				sb.append(" </label> ");
				sb.append("<select id=\"param_" + asp.getAsIndex() + "\" name=\"").append("param_" + asp.getAsIndex()).append("\" "+disabled+" onChange= \"" + asp.getAsJavascript() + "\" >\r");
			}
			sb.append( generateSelectOptions(asp) );
			sb.append("</select>\r");
		} else if (asp.getAsInputType().equalsIgnoreCase("list") || asp.getAsInputType().equalsIgnoreCase("list_wo_regex") ) {
			sb.append("</td></tr>");
			sb.append("<tr><td class=\"tabledatanobg\" align=\"right\" nowrap></td>");
			sb.append("<td>");
			sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" summary=\"\">");
			sb.append("<tr>");
			String availableStr = messageSource.getMessage("thresholdrule.available", null,Locale.US);
			String selectedStr = messageSource.getMessage("thresholdrule.selected", null,Locale.US);
			String moveSelectedLabel = messageSource.getMessage("list.move.select", null,Locale.US);
			String moveAvailableLabel = messageSource.getMessage("list.move.available", null,Locale.US);
			String moveSelectedLabelAll = messageSource.getMessage("list.move.selectall", null,Locale.US);
			String moveAvailableLabelAll = messageSource.getMessage("list.move.availableall", null,Locale.US);
			
			sb.append("<td class=\"tabledatanobg\">" + availableStr + "</td>");
			sb.append("<td class=\"tabledatanobg\" width=\"10\">&nbsp;</td>");
			sb.append("<td class=\"tabledatanobg\" width=\"10\">&nbsp;</td>");
			sb.append("<td class=\"tabledatanobg\" width=\"10\">&nbsp;</td>");
			// Index 406 labels the right-hand list "Excluded" instead of the localized "selected"
			// text.
			if (asp.getAsIndex() == 406) {
				sb.append("<td class=\"tabledatanobg\"> Excluded </td>");
			} else {
				sb.append("<td class=\"tabledatanobg\">" + selectedStr + "</td>");
			}
			sb.append("</tr>");
			sb.append("<tr>");
			sb.append("<td class=\"tabledatanobg\" >");
			sb.append("<div style=\"overflow:auto; overflow-y:hidden; width:210;\" >");
			sb.append("<label for=\"availableList\" style=\"display: none;\">" + availableStr + "</label>");
			sb.append("<select name=\"").append("param_" + asp.getAsIndex() + "_available").append("\" multiple size=\"14\" id=\"availableList\" ");
			sb.append("class=\"tabledatanobg\" >\r");			
			// The blank padded option sets a minimum width for the list box and submits as an
			// empty value.
			sb.append("<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>");
			sb.append( generateSelectOptionsOnList(asp, true) );
			sb.append("</select>\r");
			sb.append("</div>");
			sb.append("</td>");
			sb.append("<td align=\"center\" class=\"tabledatanobg\"><img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/spacer.gif\" width=\"1\" height=\"4\" alt=\"\"></td>");
			sb.append("<td class=\"tabledatanobg\" align=\"center\" nowrap>");
			sb.append("<table border=\"0\" summary=\"\">");
			sb.append("<tr>");
			sb.append("<td class=\"tabledatnobg\" align=\"center\" valign=\"top\">");
			sb.append("<a href=\"javascript:");
			sb.append("moveAll(document.").append( "saveAgentConfig" ).append(".").append("param_" + asp.getAsIndex() + "_selected" ).append(",").append("document.").append( "saveAgentConfig" ).append(".").append("param_" + asp.getAsIndex() + "_available" ).append(");");
			sb.append("setAsValueHiddenParameter(document.").append( "saveAgentConfig" ).append(".").append("param_" + asp.getAsIndex() + "_selected,document.").append("saveAgentConfig").append(".param_" + asp.getAsIndex() ).append(")");
			sb.append("\"><img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/button_move_right_all.png\" width=\"24\" height=\"18\" border=\"0\" alt=\"" + moveSelectedLabelAll + "\" ></a></td>\n");
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("<tr>");
			sb.append("<td class=\"tabledatnobg\" align=\"center\" valign=\"bottom\">");
			sb.append("<a href=\"javascript:");
			sb.append("moveListData(document.").append( "saveAgentConfig" ).append(".").append("param_" + asp.getAsIndex() + "_available" ).append(",").append("document.").append("saveAgentConfig").append(".").append("param_" + asp.getAsIndex() + "_selected" ).append(");");
			sb.append("setAsValueHiddenParameter(document.").append( "saveAgentConfig" ).append(".").append("param_" + asp.getAsIndex() + "_selected,document.").append("saveAgentConfig").append(".param_" + asp.getAsIndex() ).append(")");
			sb.append("\"><img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/button_move_right.png\" width=\"24\" height=\"18\" border=\"0\" alt=\"" + moveSelectedLabel + "\" ></a>");
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("<tr>");
			sb.append("<td class=\"tabledatnobg\" align=\"center\" valign=\"top\">");
			sb.append("<a href=\"javascript:");
			sb.append("moveListData(document.").append( "saveAgentConfig" ).append(".").append("param_" + asp.getAsIndex() + "_selected" ).append(",").append("document.").append("saveAgentConfig").append(".").append("param_" + asp.getAsIndex() + "_available" ).append(");");
			sb.append("setAsValueHiddenParameter(document.").append( "saveAgentConfig" ).append(".").append("param_" + asp.getAsIndex() + "_selected,document.").append("saveAgentConfig").append(".param_" + asp.getAsIndex() ).append(")");
			sb.append("\"><img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/button_move_left.png\" width=\"24\" height=\"18\" border=\"0\" alt=\"" + moveAvailableLabel + "\" ></a></td>\n");
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("<tr>");
			sb.append("<td class=\"tabledatnobg\" align=\"center\" valign=\"bottom\">");
			sb.append("<a href=\"javascript:");
			sb.append("moveAll(document.").append( "saveAgentConfig" ).append(".").append("param_" + asp.getAsIndex() + "_available" ).append(",").append("document.").append( "saveAgentConfig" ).append(".").append("param_" + asp.getAsIndex() + "_selected" ).append(");");
			sb.append("setAsValueHiddenParameter(document.").append( "saveAgentConfig" ).append(".").append("param_" + asp.getAsIndex() + "_selected,document.").append("saveAgentConfig").append(".param_" + asp.getAsIndex() ).append(")");
			sb.append("\"><img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/button_move_left_all.png\" width=\"24\" height=\"18\" border=\"0\" alt=\"" + moveAvailableLabelAll + "\" ></a>");
			sb.append("</td>");
			sb.append("</tr>");
			sb.append("</table>");
			sb.append("</td>");
			sb.append("<td class=\"tabledatanobg\"><img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/spacer.gif\" width=\"1\" height=\"4\" alt=\"\" ></td>");
			sb.append("<td class=\"tabledatnobg\">");
			sb.append("<div style=\"overflow: auto; overflow-y:hidden;  width:210;\">");
			sb.append("<label for=\"selectedList\" style=\"display: none;\">" + selectedStr + "</label>");
			sb.append("<select name=\"").append("param_" + asp.getAsIndex() + "_selected").append("\" multiple size=\"14\" id=\"selectedList\" ");
			sb.append("class=\"tabledatanobg\">\r");
			sb.append("<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>");
			sb.append( generateSelectOptionsOnList(asp, false)  );
			sb.append("</select>\r");
			sb.append("</div>");
			sb.append("</td>");
			sb.append("<td>&nbsp;</td>");
			sb.append("</tr>");
			sb.append("</table>");
			sb.append("</td>");
			sb.append("</tr>");
			// The hidden field starts with the escaped stored value, so an unchanged list submits
			// what was already saved.
			sb.append("<input type=\"hidden\" value=\"" + escapeHtml(asp.getAsValue()) + "\" name=\"").append("param_").append(asp.getAsIndex()).append("\">");
			sb.append("</td>");
		} else if (asp.getAsInputType().equalsIgnoreCase("password")) {
			String passwordStr = messageSource.getMessage("policy.console.password", null, Locale.US);
			sb.append("<label for=\"param_" + asp.getAsIndex() + "\" style=\"display: none;\">" + passwordStr + "</label>");
			sb.append("<input type=\"password\" size=\"40\" id=\"param_" + asp.getAsIndex() + "\" name=\"").append("param_" + asp.getAsIndex()).append("\" value=\"").append(escapeHtml(asp.getAsValue())).append("\"> ").append(asp.getAsDefaultNames());
		} else if (asp.getAsInputType().indexOf("|")>0) {
			// Input types joined by "|" describe a group of values stored together;
			// groups are separated by "|" in the value and their items by ":".
			int separatorIndex = asp.getAsDescription().indexOf("|");
			String itemDescriptions = asp.getAsDescription().substring(separatorIndex+"|".length());
			separatorIndex = asp.getAsDisplayName().indexOf("|");
			String mainDisplayName = asp.getAsDisplayName().substring(0,separatorIndex);
			String itemDisplayNames = asp.getAsDisplayName().substring(separatorIndex+"|".length());
			sb.append( "<input type=\"hidden\" id=\"multiItemHidden\" name=\"param_" ).append(asp.getAsIndex()).append("\"/>");
			// addMultiItem receives item names, input types, descriptions, default values and both
			// separators, so page script can build new groups that match the stored format.
			sb.append(new StringBuilder().append("<a class=\"buttonDark\" href=\"#\" onclick=\"this.blur(); addMultiItem('").append( itemDisplayNames).append("','").append( asp.getAsInputType()).append("','").append( itemDescriptions).append("','").append(asp.getAsDefaultValues()).append("','").append("|").append("','").append(":").append("'); return false;\"><span>Add ").append( mainDisplayName).append("</span></a>").toString());
			String[] displays = itemDisplayNames.split("\\Q|\\E");
			String[] descriptions = itemDescriptions.split("\\Q|\\E");
			String[] inputs = asp.getAsInputType().split("\\Q|\\E");
			// An empty value still splits into one group holding one empty item, so at least one
			// group with a Remove link is always drawn.
			String[] sections = asp.getAsValue().split("\\Q|\\E");
			for ( int sectionIndex = 0; sectionIndex < sections.length; ++sectionIndex ) {
				sb.append("<tr id=\"setupRow_").append(sectionIndex).append("\">").append("<td/>").append("<td>").append("<table class=\"tabledatabbg\" summary=\"\">");
				String[] values = sections[sectionIndex].split("\\Q:\\E");
				for ( int valueIndex = 0; valueIndex < values.length; ++valueIndex ) {
					sb.append("<tr id=\"sectionRow_").append(sectionIndex).append("_").append(valueIndex).append("\">").append("<td class=\"tabledatanobg\" align=\"right\">").append("<label id=\"sectionLabel_").append(sectionIndex).append("_").append(valueIndex).append("\" onclick=\"newpop('sectionLabel_").append(sectionIndex).append("_").append(valueIndex).append("'); return false;\" onmouseover=\"this.style.color='#CC6600'\" onmouseout=\"this.style.color='';this.style.cursor='pointer'\" style=\"cursor:pointer;\">").append( displays[valueIndex]).append(":").append("</label>")
						.append("<div id=\"sectionLabel_").append(sectionIndex).append("_").append(valueIndex).append("div\" style=\"visibility: hidden; position: absolute; background-color: #cccccc\">")
							.append("<table cellspacing=\"1\" cellpadding=\"0\" border=\"0\" align=\"left\" style=\"background-color: #445CA2;\" summary=\"\">")
							.append("<tr>")
								.append("<td>")
									.append("<table cellspacing=\"0\" cellpadding=\"1\" border=\"0\" summary=\"\">")
									.append("<tr>").append("<td class=\"tabledata\">")
										.append( descriptions[valueIndex]).append("</td>")
									.append("</tr>")
									.append("</table>")
								.append("</td>")
							.append("</tr>")
							.append("</table>")
						.append("</div>")
						.append("</td>")
					.append("<td>")
						.append("<input id=\"sectionInput_").append(sectionIndex).append("_").append(valueIndex).append("\" value=\"").append( escapeHtml(values[valueIndex])).append("\" type=\"").append(inputs[valueIndex]).append("\"/>")
					.append("</td>")
					.append("</tr>");
				}
				sb.append("<tr>")
					.append("<td/>")
					.append("<td>")
						.append("<a id=\"setupRemove_").append(sectionIndex).append("\" onclick=\"this.blur(); removeMultiItem('").append(sectionIndex).append("','1'); return false;").append("\" class=\"buttonDarkSmall\" href=\"#\">").append("<span>Remove</span>").append("</a>")
					.append("</td>")
					.append("</tr>").append("</table>");
				// Groups are full table rows, so the trailing space that would follow them is
				// skipped.
				appendNbsp = false;
			}
		} else if (asp.getAsInputType().equalsIgnoreCase("frequency") ) {
			sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" summary=\"\">"); 
			String weeklyOptions[] = { 
					messageSource.getMessage("frequency.weekly.monday", null, Locale.US),
					messageSource.getMessage("frequency.weekly.tuesday", null, Locale.US),
					messageSource.getMessage("frequency.weekly.wednesday", null, Locale.US),
					messageSource.getMessage("frequency.weekly.thursday", null, Locale.US),
					messageSource.getMessage("frequency.weekly.friday", null, Locale.US),
					messageSource.getMessage("frequency.weekly.saturday", null, Locale.US),
					messageSource.getMessage("frequency.weekly.sunday", null, Locale.US) };	
			
			String val = asp.getAsValue();
			// The last "|" field names the mode. Weekly preselects the second field and monthly
			// the first, so "15|monthly" selects day 15; a weekly value with fewer than two fields
			// would throw here.
			String[] multiVals = val.split("\\|");
			String neverChecked = "" ;
			String dailyChecked = "" ;
			String weeklyChecked = "" ;
			String monthlyChecked = "" ;
			String selectedOption = "" ;
			if( val.endsWith("never")) {
				neverChecked = "checked";
			}else if(val.endsWith("daily")) {
				dailyChecked = "checked";
			}else if(val.endsWith("weekly")) {
				weeklyChecked = "checked";
				selectedOption = multiVals[1];
			}else if(val.endsWith("monthly")) {
				monthlyChecked = "checked";
				selectedOption = multiVals[0];
			}
			String neverLabel = messageSource.getMessage("frequency.never", null, Locale.US);
			sb.append("<tr><td class=\"tabledatanobg\" colspan=\"2\">");
			sb.append("<label for=\"").append("rparam_r"+asp.getAsIndex()).append("\" style=\"display: none;\">"+neverLabel+"</label>");
			// All four radios share the name and id rparam_r<index>, so only one mode can be
			// chosen; onChangeFrequency receives the radios, the hidden param_<index> field and
			// the radio name.
			sb.append("<input type=\"radio\" name=\"").append("rparam_r"+asp.getAsIndex()).append("\" id=\"").append("rparam_r"+asp.getAsIndex()).append("\" value=\"").append( "never").append("\" ").append( neverChecked );
			sb.append( " onClick=\"onChangeFrequency(document.saveAgentConfig.rparam_r"+asp.getAsIndex()+",document.saveAgentConfig.param_"+asp.getAsIndex()+",'rparam_r"+asp.getAsIndex()+"' );\">"+neverLabel+"<br>");
			sb.append( "</td></tr>" );
			
			
			String dailyLabel = messageSource.getMessage("frequency.daily", null, Locale.US);
			sb.append( "<tr><td class=\"tabledatanobg\" colspan=\"2\">&nbsp;</td></tr>" );
			sb.append( "<tr><td class=\"tabledatanobg\" colspan=\"2\">");
			sb.append("<label for=\"").append("rparam_r"+asp.getAsIndex()).append("\" style=\"display: none;\">"+dailyLabel+"</label>");
			sb.append("<input type=\"radio\" name=\"").append("rparam_r"+asp.getAsIndex()).append("\" id=\"").append("rparam_r"+asp.getAsIndex()).append("\" value=\"").append( "daily").append("\" ").append( dailyChecked );		
			sb.append( " onClick=\"onChangeFrequency(document.saveAgentConfig.rparam_r"+asp.getAsIndex()+",document.saveAgentConfig.param_"+asp.getAsIndex()+",'rparam_r"+asp.getAsIndex()+"' );\">"+dailyLabel+"<br>" );					
			sb.append( "</td></tr>" );
			
			
			String weeklyLabel = messageSource.getMessage("frequency.weekly", null, Locale.US);
			sb.append( "<tr><td class=\"tabledatanobg\" colspan=\"2\">&nbsp;</td></tr>" );
			sb.append( "<tr><td class=\"tabledatanobg\">" );
			sb.append("<label for=\"").append("rparam_r"+asp.getAsIndex()).append("\" style=\"display: none;\">"+weeklyLabel+"</label>");
			sb.append("<input type=\"radio\" name=\"").append("rparam_r"+asp.getAsIndex()).append("\" id=\"").append("rparam_r"+asp.getAsIndex()).append("\" value=\"").append( "weekly").append("\" ");
			sb.append( weeklyChecked );
			sb.append( " onClick=\"onChangeFrequency(document.saveAgentConfig.rparam_r"+asp.getAsIndex()+",document.saveAgentConfig.param_"+asp.getAsIndex()+",'rparam_r"+asp.getAsIndex()+"' );\">"+weeklyLabel+"<br>" );					
			sb.append( "</td>");
			
			String dayLabel = messageSource.getMessage("frequency.day", null, Locale.US);
			sb.append("<td class=\"tabledatanobg\">&nbsp;</td>" );
			sb.append("<td class=\"tabledatanobg\" align=\"left\">"+dayLabel+":" );
			sb.append("<label for=\"rparam_r"+asp.getAsIndex() + "_weekly"+"\" style=\"display: none;\">"+dayLabel+"</label>");
			// The day list starts disabled unless weekly is the stored mode; option values are the
			// localized day names, matched against the stored day without regard to case.
			sb.append("<select name=\"").append("param_r"+asp.getAsIndex() + "_weekly").append("\" id=\"rparam_r"+asp.getAsIndex() + "_weekly"+"\" "+( weeklyChecked.equals("")?" disabled ":"" )+" ");			
			sb.append(" onChange=\"onChangeFrequency(document.saveAgentConfig.rparam_r"+asp.getAsIndex()+",document.saveAgentConfig.param_"+asp.getAsIndex()+",'rparam_r"+asp.getAsIndex()+"');\">");			
			for( int i = 0; i < weeklyOptions.length; ++i ) {
				sb.append("<option value=\""+weeklyOptions[i]+"\" ");
				if( selectedOption.equalsIgnoreCase(weeklyOptions[i]) ) {
					sb.append(" selected ");
				}
				sb.append(">"+weeklyOptions[i]+"</option>" );
			}
			sb.append("</select></td></tr>");
			
			
			
			String monthlyLabel = messageSource.getMessage("frequency.monthly", null, Locale.US);
			sb.append( "<tr><td class=\"tabledatanobg\" colspan=\"2\">&nbsp;</td></tr>" );
			sb.append( "<tr><td class=\"tabledatanobg\">" );
			sb.append("<label for=\"").append("rparam_r"+asp.getAsIndex()).append("\" style=\"display: none;\">"+monthlyLabel+"</label>");
			sb.append("<input type=\"radio\" name=\"").append("rparam_r"+asp.getAsIndex()).append("\" id=\"").append("rparam_r"+asp.getAsIndex()).append("\" value=\"").append( "monthly").append("\" ").append( monthlyChecked );
			sb.append( " onClick=\"onChangeFrequency(document.saveAgentConfig.rparam_r"+asp.getAsIndex()+",document.saveAgentConfig.param_"+asp.getAsIndex()+",'rparam_r"+asp.getAsIndex()+"');\">"+monthlyLabel+"<br>" );					
			sb.append("</td>" );			
			sb.append("<td class=\"tabledatanobg\">&nbsp;</td>" );
			sb.append("<td class=\"tabledatanobg\" align=\"left\">"+dayLabel+":" );
			sb.append("<label for=\"rparam_r"+asp.getAsIndex() + "_monthly"+"\" style=\"display: none;\">"+dayLabel+"</label>");
			sb.append("<select name=\"").append("rparam_r"+asp.getAsIndex() + "_monthly").append("\" id=\"rparam_r"+asp.getAsIndex() + "_monthly"+"\" "+( monthlyChecked.equals("")?" disabled ":"" )+" ");			
			sb.append(" onChange=\"onChangeFrequency(document.saveAgentConfig.rparam_r"+asp.getAsIndex()+",document.saveAgentConfig.param_"+asp.getAsIndex()+",'rparam_r"+asp.getAsIndex()+"' );\">");
			// days 1 to 28, then 32 as "Last day"
			String option = "";
			// Setting i to 32 on the pass for 29 means the next increment makes 33, which ends the
			// loop, giving 29 options in total.
			for( int i = 1; i <= 29; ++i ) {
				if( i==29 ) i=32;
				option = String.valueOf(i);
				sb.append("<option value=\""+option+"\"" );
				if( option.equalsIgnoreCase(selectedOption) ) {
					sb.append( " selected ");
				}
				if( i==32) {
					sb.append( ">Last day</option>" );
				} else {
					sb.append( ">"+option+"</option>" );
				}
			}
			
			sb.append("</select>");
			sb.append("</td></tr>");
			sb.append("<tr><td class=\"tabledatanobg\">");
			// The hidden field keeps the full stored value, so the form submits the previous
			// setting until onChangeFrequency rewrites it.
			sb.append("<input type=\"hidden\" value=\""+escapeHtml(asp.getAsValue())+"\" name=\"").append("param_").append( asp.getAsIndex() ).append("\" id=\""+"param_" + asp.getAsIndex()+"\">");
			sb.append("</td></tr>");								
			sb.append("</table></td></tr>");
			sb.append("<tr><td class=\"tabledatanobg\">&nbsp;</td></tr>");
			sb.append("<tr><td class=\"tabledatanobg\">&nbsp;</td><td class=\"tabledatanobg\">");
			sb.append("</td></tr>");
			sb.append("<tr><td class=\"tabledatanobg\" colspan=\"2\">&nbsp;</td></tr>" );						
		} else if(asp.getAsInputType().equalsIgnoreCase("checkbox")) {
			// The checkbox has only an id and no name, so it is not submitted itself; its onClick
			// runs the parameter's JavaScript, which can update other fields.
			sb.append("<input type=\"checkbox\" id=\"param_").append( asp.getAsIndex() + "_check").append("\"" );
			sb.append(" onClick=\"javascript:"+asp.getAsJavascript()+";\" />");
		} else {
			// Unknown input types render as a plain label showing the default names, or N/A when
			// those are blank.
			sb.append(" <label for=\"param_" + asp.getAsIndex() + "\"> ");
			if ( asp.getAsDefaultNames() != null && asp.getAsDefaultNames().trim().length() > 0 )
				sb.append(asp.getAsDefaultNames());
			else
				sb.append("N/A");
			sb.append(" </label> ");
		}
		sb.append( appendNbsp ? "&nbsp;" : "");
		return sb.toString();
	}
	
	
	
	/**
	 * With a_boolIsAvailableField true, returns options for the default names minus the selected
	 * ones, compared without regard to case; with false, returns options for the selected values.
	 * Values are split on "|" unless the index is 406 or 650 and the value has no "|" after its
	 * first character, in which case commas are used, so 406 with "a,b" gives two entries and 406
	 * with "a|b" also gives two.
	 */
	private String generateSelectOptionsOnList(AgentSetupParameter asp, boolean a_boolIsAvailableField) {
		// A null parameter or field becomes a single space, which splits into one blank entry that
		// the filter below drops.
		String asValue = asp == null || asp.getAsValue() == null ? " " : asp.getAsValue().trim();
		String asDefaultNames = asp == null || asp.getAsDefaultNames() == null ? " " : asp.getAsDefaultNames().trim();
		try{
			StringBuffer sb = new StringBuffer();
			String[] l_strArrayAll = null;
			if( a_boolIsAvailableField) {
				l_strArrayAll = asDefaultNames.split("\\|");
				String[] l_strArraySelected = null;
				if( asValue.indexOf("|") >0 || asp.getAsIndex() != 406 && asp.getAsIndex() != 650 ) {
					l_strArraySelected = asValue.split("\\|");
				}else if( asp.getAsIndex() == 406 || asp.getAsIndex() == 650) {
					l_strArraySelected = asValue.split(",");
				}
				
				// Matched names are blanked rather than removed, leaving the array length
				// unchanged; the blank entries are skipped when options are written.
				for( int i = 0; l_strArrayAll != null && i < l_strArrayAll.length; ++i ) {
					for( int j = 0; l_strArraySelected != null && j < l_strArraySelected.length; ++j ) {
						if( l_strArrayAll[i].equalsIgnoreCase(l_strArraySelected[j])) {
							l_strArrayAll[i] = "";
						}
					}
				}
			} else {
				if( asValue.indexOf("|") >0 || asp.getAsIndex() != 406 && asp.getAsIndex() != 650 ) {
					l_strArrayAll = asValue.split("\\|");
				}else if( asp.getAsIndex() == 406 || asp.getAsIndex() == 650) {
					l_strArrayAll = asValue.split(",");
				}
			}
			
			//sort
			if( l_strArrayAll != null && l_strArrayAll.length > 0 ) {
				// Natural String order is case-sensitive, so names starting with an uppercase
				// letter sort before lowercase ones.
				Arrays.sort( l_strArrayAll );
				for( int i = 0 ; i < l_strArrayAll.length; ++i ) {					
					// skip blank and placeholder entries
					if( l_strArrayAll[i] != null && !l_strArrayAll[i].trim().equals("") && !l_strArrayAll[i].trim().equals("null") && !l_strArrayAll[i].trim().equals("ttnull") ) {
						sb.append( "<option ");
						sb.append( " value=\"" ).append(escapeHtml(l_strArrayAll[i])).append("\" ");
						sb.append( " title=\"" ).append(escapeHtml(l_strArrayAll[i])).append("\" ");
						sb.append( ">");
						// Index 751 shows a shortened name from generateDisplayName while the
						// value and title keep the full entry.
						if ( asp.getAsIndex() != 751 ) {
							sb.append(escapeHtml(l_strArrayAll[i]));
						} else {
							sb.append( escapeHtml(generateDisplayName( l_strArrayAll[i] )) );
						}
						sb.append( "</option>\r" );
					}					
				}
			}			
			return sb.toString();
		} catch(Exception e) {
			LOG.error( e.getMessage() , e );
		}
		
		return null;
	}	
	
	/**
	 * Pairs comma-separated names with comma-separated values by position and stops at the shorter
	 * list. StringTokenizer skips empty tokens, so "a,,b" counts as two entries and would shift
	 * the pairing. The option whose trimmed value equals the stored value exactly is selected;
	 * names "Low,High", values "1,2" and value "2" select High.
	 */
	private String generateSelectOptions(AgentSetupParameter asp) {
		StringBuffer sb = new StringBuffer();
		StringTokenizer stNames = new StringTokenizer(asp.getAsDefaultNames(), ",");
		StringTokenizer stValues = new StringTokenizer(asp.getAsDefaultValues(), ",");
		String aspValue = asp.getAsValue();
		while (stNames.hasMoreTokens() && stValues.hasMoreTokens()) {
			String oName = stNames.nextToken().trim();
			String oValue = stValues.nextToken().trim();
			sb.append("<option value=\"").append(oValue).append("\" ");
			if (oValue.equals(aspValue)) {
				sb.append(" selected ");
			}
			sb.append(">");
			sb.append(oName);
			sb.append("</option>\r");
		}
		return sb.toString();
	}
	
	/**
	 * Emits checks only for input type exactly "text", compared case-sensitively here, unlike the
	 * case-insensitive tests in getHTML. Each check focuses the field and returns false, ending
	 * autoCheckValues at the first failure.
	 */
	private String generateJavaScriptAutoValues(AgentSetupParameter asp) {
		StringBuffer sb = new StringBuffer();
		ResourceBundleMessageSource messageSource = (ResourceBundleMessageSource) SpringApplicationContext.getBean("messageSource");
		String entera = messageSource.getMessage("rules.console.ruleName", null,Locale.US);
		if (asp.getAsInputType().equals("text")) {
			// Empty fields 450, 650 and 751 are filled with "ttnull" before the other checks run,
			// so a later non-empty String check passes for them.
			if( asp.getAsIndex()==450 || asp.getAsIndex()==650 || asp.getAsIndex()==751 ) {
				sb.append("if (document.").append("saveAgentConfig").append(".").append("param_" + asp.getAsIndex()).append(".value==\"\") \r");
				sb.append("{\r");
				sb.append("\t\tdocument.").append("saveAgentConfig").append(".").append("param_" + asp.getAsIndex()).append(".value='ttnull'\r");
				sb.append("}\r");
			}
			if ((asp.getAsIndex()) == 409) {
				sb.append("if (checkFAC() == false) \r");
				sb.append("{\r");
				sb.append("    document.").append("saveAgentConfig").append(".").append("param_" + asp.getAsIndex()).append(".focus(); \r");
				sb.append("    return false;\r");
				sb.append("}\r");
			}
			// String data must be non-empty; the alert text is the localized rule name prompt
			// followed by the display name.
			if (asp.getAsDataType().equals("String")) {
				sb.append("if (document.saveAgentConfig.").append("param_" + asp.getAsIndex()).append(".value == \"\")\r");
				sb.append("{\r");
				sb.append("    alert (\"").append(entera + asp.getAsDisplayName()).append("\");\r");
				sb.append("    document.").append("saveAgentConfig").append(".").append("param_" + asp.getAsIndex()).append(".focus(); \r");
				sb.append("    return false;\r");
				sb.append("}\r");
			}
			// Path data is checked by the page function validate; the alert lists the characters
			// it treats as forbidden.
			if (asp.getAsDataType().equals("path")) {
				String jsVariableName = "js_" + asp.getAsIndex();
				String characters = messageSource.getMessage("policy.console.characters", null,Locale.US);
				sb.append( "var " ).append(jsVariableName).append(" = document.").append("saveAgentConfig").append(".param_" + asp.getAsIndex() + ".value ;\r");
				sb.append("if ( validate(").append(jsVariableName).append(") == false )");
				sb.append("{\r");
				sb.append("    alert (\"").append(characters + " ; * ? % < > & \\\" ' and , cannot be used in ").append(asp.getAsDisplayName()).append(" \");\r");
				sb.append("    document.").append("saveAgentConfig").append(".").append("param_" + asp.getAsIndex()).append(".focus(); \r");
				sb.append("    return false;\r");
				sb.append("}\r");
			}
			
			
			// ip and int are mutually exclusive branches. The int check rejects non-numbers,
			// values at or below zero and anything with a decimal point: "3" passes while "0" and
			// "2.5" fail, and "" fails because "" <= 0 is true in JavaScript.
			if (asp.getAsDataType().equals("ip")) {
				String jsVariableName = "js_" + asp.getAsIndex();
				String validIp = messageSource.getMessage("policy.console.entervalid", null,Locale.US);
				String ipAdd = messageSource.getMessage("esxhost.console.ipaddress", null,Locale.US);
				String in = messageSource.getMessage("policy.console.in", null,Locale.US);
				sb.append( "var " ).append(jsVariableName).append(" = document.").append("saveAgentConfig").append(".param_" + asp.getAsIndex() + ".value ;\r");
				sb.append("if ( validateIP(").append(jsVariableName).append(") == false )");
				sb.append("{\r");
				sb.append("    alert (\"").append(validIp +ipAdd+in+ asp.getAsDisplayName()).append(" \");\r");
				sb.append("    document.").append("saveAgentConfig").append(".").append("param_" + asp.getAsIndex()).append(".focus(); \r");
				sb.append("    return false;\r");
				sb.append("}\r");
			}else if (asp.getAsDataType().equals("int")) {
				String jsVariableName = "js_" + asp.getAsIndex();
				String validIp = messageSource.getMessage("policy.console.entervalid", null,Locale.US);
				String number = messageSource.getMessage("policy.console.number", null,Locale.US);
				String in = messageSource.getMessage("policy.console.in", null,Locale.US);
				sb.append( "var " ).append(jsVariableName).append(" = document.").append("saveAgentConfig").append(".param_" + asp.getAsIndex() + ".value ;\r");
				sb.append("if ( isNaN(").append(jsVariableName).append(") || (").append(jsVariableName).append(" <= 0) || ( ").append(jsVariableName).append(".indexOf(\".\") != -1 ))\r");
				sb.append("{\r");
				sb.append("    alert (\"").append(validIp +number+in+ asp.getAsDisplayName()).append(" \");\r");
				sb.append("    document.").append("saveAgentConfig").append(".").append("param_" + asp.getAsIndex()).append(".focus(); \r");
				sb.append("    return false;\r");
				sb.append("}\r");
			}
		}		
		return sb.toString();
	}
	
	@SuppressWarnings("unchecked")
	private String generateJavaScriptLoadProcess(HashMap a_hashMapAvl) {
		StringBuffer l_strBuffer = new StringBuffer();
		
		Iterator l_iter = a_hashMapAvl.keySet().iterator();
		while( l_iter.hasNext() ) {
			Object l_objKey = l_iter.next();
			l_strBuffer.append("var m_allProcess_").append(l_objKey).append(" = new Array();");			
		}
		
		l_iter = a_hashMapAvl.keySet().iterator();
		l_strBuffer.append("\rfunction loadProcess() {\r");
		while( l_iter.hasNext() ) {
			Object l_objKey = l_iter.next();
			Object l_objValue = a_hashMapAvl.get( l_objKey );
			l_strBuffer.append("\r");
			String[] l_strAllProcess = l_objValue==null?null: ((String)l_objValue).indexOf('|')>0 ? ((String)l_objValue).split("\\|"): ((String)l_objValue).split(",");
			for( int i = 0; l_strAllProcess != null && i < l_strAllProcess.length; ++i ) {				
				if( l_strAllProcess[i] != null && !l_strAllProcess[i].trim().equals("") ) {
				}
				l_strAllProcess[i] = com.melnoto.snmp.utils.StringUtils.replaceSpclSQLChars(l_strAllProcess[i]);
				l_strBuffer.append("\r m_allProcess_"+l_objKey+".push(\""+l_strAllProcess[i]+"\");");
			}			
		}
		l_strBuffer.append("\r} ");
		l_strBuffer.append("\r  loadProcess();");
		l_strBuffer.append("\r " );		
		return l_strBuffer.toString();
	}
	
	
	/**
	 * Builds three rows above a list parameter: an "All" link, links for A to Z, and a regex box
	 * with Filter and Clear buttons. Each control sets regExp<index> and calls dofilter with the
	 * source array and both select boxes; for index 5 the trailing arguments are
	 * m_allProcess_5,document.saveAgentConfig.param_5_available,document.saveAgentConfig.param_5_selected.
	 */
	private String generateRegExpSearchfiedls( AgentSetupParameter asp ) {
		StringBuffer sb = new StringBuffer();
		String l_strArrayListItemParams = "m_allProcess_"+asp.getAsIndex()+
				",document."+
				"saveAgentConfig"+
				".param_"+asp.getAsIndex()+"_available";		
		l_strArrayListItemParams = l_strArrayListItemParams+",document."+"saveAgentConfig"+".param_"+asp.getAsIndex()+"_selected"; 				
		
		String l_strRegEx = "document.saveAgentConfig.regExp"+asp.getAsIndex()+".value";
		ResourceBundleMessageSource messageSource = (ResourceBundleMessageSource) SpringApplicationContext.getBean("messageSource");
		String filterBy =  messageSource.getMessage("groups.console.filterByRegExp", null, Locale.US);
		String filterItems = messageSource.getMessage("groups.console.filter", null, Locale.US);
		String  all = messageSource.getMessage("moduleupgradeagent.console.all", null, Locale.US);
		sb.append("<tr valign=top>");
		sb.append("<td >&nbsp;</td>");
		sb.append("<td class=tabledatanobg nowrap>");
			sb.append("<table cellspacing=\"1\" cellpadding=\"1\" border=\"0\" width=\"100%\" summary=\"\">");
			sb.append("<tr valign=top> ");	
			sb.append(new StringBuilder().append("<td class=tabledatanobg nowrap valign=center>").append(filterItems).append(" <a title=\"Show all items\" href=\"javascript:document.").append("saveAgentConfig").append(".").append("regExp").append(asp.getAsIndex()).append(".value='';dofilter('',").append(l_strArrayListItemParams).append(")\">").append(all).append("</a>&nbsp;&nbsp;</td>").toString());
			sb.append("</tr>");
			sb.append("</table>");
		sb.append("</td>");
		sb.append("</tr>");
		
		sb.append("<tr>");
		sb.append("<td >&nbsp;</td>");
		sb.append("<td align=\"center\">");
		sb.append("<table cellspacing=\"2\" cellpadding=\"2\" border=\"0\" summary=\"\"><tr>");
		sb.append("<td class=tabledatanobg nowrap>");
		// Letter links pass "^X" as the pattern, so dofilter receives an anchored pattern for
		// names starting with that letter.
		for( char l_char = 'A'; l_char<='Z'; ++l_char ) {
			sb.append(new StringBuilder().append("<a title=\"Show items starting with ").append(l_char).append("\" href=\"javascript:document.").append("saveAgentConfig").append(".").append("regExp").append(asp.getAsIndex()).append(".value='^").append(l_char).append("';dofilter('^").append(l_char).append("',").append(l_strArrayListItemParams).append(")\">").append(l_char).append("</a>&nbsp;&nbsp;").toString());			
		}
		sb.append("</td></tr>");
		sb.append("</table></td></tr>");
		
		
		sb.append("<tr valign=top>");
		sb.append("<td >&nbsp;</td>");		
		sb.append("<td class=tabledatanobg nowrap>");
			sb.append("<table cellspacing=\"1\" cellpadding=\"1\" border=\"0\" width=\"100%\" summary=\"\">");
				sb.append("<tr>");
				sb.append("<td class=tabledatanobg nowrap>"+filterBy+"&nbsp;</td>");
				sb.append(new StringBuilder().append("<td class=\"tabledatanobg\" nowrap> <label for=regExp").append(asp.getAsIndex()).append(" style=\"display: none;\"></label> <input name=").append("regExp").append(asp.getAsIndex()).append(" id=").append("regExp").append(asp.getAsIndex()).append(" value=\"\">  &nbsp;<input onClick=\"dofilter(").append(l_strRegEx).append(",").append(l_strArrayListItemParams).append(")\" type=button value=Filter name=button>").toString());
				sb.append(new StringBuilder().append("<input onClick=\"document.saveAgentConfig.regExp").append(asp.getAsIndex()).append(".value='';dofilter(''").append(",").append(l_strArrayListItemParams).append(");\" type=button value=Clear name=button2>").toString());
				sb.append("</td></tr></table></td></tr>");
		return sb.toString();
	}
	
	/**
	 * Names shorter than 34 characters are returned unchanged. Longer ones keep the text up to and
	 * including the first backslash, then "...", then the last segment with its leading backslash,
	 * after dropping one trailing backslash. "D:\data\long\folder\name\here\app.exe" is 37
	 * characters and becomes "D:\...\app.exe".
	 */
	private String generateDisplayName( String a_strProcessName ) {
		if( a_strProcessName.length() < 34 ) {
			return a_strProcessName;
		}
		a_strProcessName = com.melnoto.snmp.utils.StringUtils.replaceSpclSQLChars(a_strProcessName);
		//"C:\Program\123\123\123\123\123\123\123\123\123\calc.exe"
		
		try {
			String displayStr = a_strProcessName.substring(0, a_strProcessName.indexOf('\\')+1)+"...";
			String processName = null;
			if( a_strProcessName.lastIndexOf("\\") == a_strProcessName.length() - 1 ) {
				String temp = a_strProcessName.substring(0, a_strProcessName.length() - 1);
				processName = temp.substring( temp.lastIndexOf('\\') );
			} else {
				// Without any backslash lastIndexOf gives -1 and substring(-1) throws; the catch
				// then returns the name after replaceSpclSQLChars without shortening.
				processName = a_strProcessName.substring(  a_strProcessName.lastIndexOf('\\') );
			}
			return displayStr + processName;
		}catch( StringIndexOutOfBoundsException ae) { return a_strProcessName; }
	}
	
	/**
	 * Writes the clickable label into sb and its popup into sbdiv; both use the id asName_asIndex,
	 * with "div" added for the popup, which is the pairing newpop relies on. Hidden parameters get
	 * a blue label prefixed with "**". Only the text before the first "|" of the display name and
	 * description is used, except that 2417 and 2418 show the full description as a link that
	 * calls help().
	 */
	private void addDiv(AgentSetupParameter asp, StringBuffer sb, StringBuffer sbdiv, ResourceBundleMessageSource messageSource, boolean asExposed) {
		if (asExposed) {
			sb.append("<label id=\"").append(asp.getAsName()).append("_").append(asp.getAsIndex()).append("\"  onMouseOver=\"this.style.color='CC6600'\" onMouseOut=\"this.style.color=''\"  style=\"cursor:pointer\" onClick=\"newpop('").append(asp.getAsName()).append("_").append(asp.getAsIndex()).append("');return false;\">");
		} else {
			sb.append("<label id=\"").append(asp.getAsName()).append("_").append(asp.getAsIndex()).append("\"  onMouseOver=\"this.style.color='CC6600'\" onMouseOut=\"this.style.color='blue'\"  style=\"cursor:pointer;color:blue\" onClick=\"newpop('").append(asp.getAsName()).append("_").append(asp.getAsIndex()).append("');return false;\">");
		}
		
		String mainDisplayName = asp.getAsDisplayName();
		int separatorIndex = mainDisplayName.indexOf("|");
		if (separatorIndex >= 0) {
			mainDisplayName = mainDisplayName.substring(0,separatorIndex);
		}
		// The localized label under agent.setup.param.<index> wins, and the trimmed display name
		// is used when the key has no message.
		String paramNameLabel = messageSource.getMessage(PARAM_KEY_PREFIX + asp.getAsIndex(), null,
				mainDisplayName,Locale.US);
		
		if (asExposed) {
			sb.append(paramNameLabel).append("</label>");
		} else {
			sb.append("**"+paramNameLabel).append("</label>");
		}
		
		String mainDescription = asp.getAsDescription();
		separatorIndex = mainDescription.indexOf("|");
		if (separatorIndex >= 0) {
			mainDescription = mainDescription.substring(0,separatorIndex);
		}
		
		sbdiv.append("<div id=\"").append(asp.getAsName()).append("_").append(asp.getAsIndex()).append("div\" style=\"VISIBILITY: hidden; POSITION: absolute; BACKGROUND-COLOR: #cccccc\" align=\"left\">\n").
		append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"0\" bgcolor=\"#000000\" align=\"left\" summary=\"\">\n").
		append("<tr>\n<td>");
		if(asp.getAsIndex()==2417  || asp.getAsIndex()==2418  ) {
			sbdiv.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"1\" summary=\"\"><tr><td class=\"tabledata\">&nbsp;<a href=\"#\" STYLE=\"text-decoration:none\" onClick=\"help(); return false;\">"+asp.getAsDescription()+"&nbsp;&nbsp;</a></td></tr></table></td>\n</tr>");
		} else {
			sbdiv.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"1\" summary=\"\"><tr><td class=\"tabledata\">&nbsp;"+mainDescription+"&nbsp;&nbsp;</td></tr></table></td>\n</tr>");
		}
		sbdiv.append("</table>\n</div>\n");
	}
	
	/**
	 * Returns the length of the longest "|" separated default name, with a minimum of 15; names
	 * "cpu|memory" give 15, and a 20-character name gives 20. A null parameter or null names count
	 * as a single space and give 15.
	 */
	public int getBoxWidth(AgentSetupParameter dsp) {
		int boxWidth = 15;
		String asDefaultNames = dsp == null || dsp.getAsDefaultNames() == null ? " " : dsp.getAsDefaultNames().trim();
		String[] l_strArrayNameAll = asDefaultNames.split("\\|");
		if ( l_strArrayNameAll != null ) {
			for ( int i = 0; i < l_strArrayNameAll.length; ++i ) {
				if ( l_strArrayNameAll[i].length() > boxWidth ) {
					boxWidth = l_strArrayNameAll[i].length();
				}
			}
		}
		return boxWidth;
	}
	
	
	public int doEndTag() throws JspTagException {
		// Lets the rest of the page render after the tag.
		return Tag.EVAL_PAGE;
	}
	
	/**
	 * String.valueOf turns null into the text "null". Only the five markup characters are
	 * replaced, so `a<b & "c"` becomes `a&lt;b &amp; &quot;c&quot;`.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
