/*
 * Renders the file analysis summary for one target, identified by targetName and DeviceId with an
 * optional targetType, and answers the page's data requests. viewFileAnalysisTargetConsole gets
 * age-category records, last-scan details, 30-day history and group names from the injected
 * FileAnalysisManager. It turns the first record into four six-slot lists and formatted totals,
 * then passes everything to the FileAnalysisTarget view through request attributes and a model
 * map. getTopTenFileTypes, getTopTenUsers and getFileRulesDetails instead write a JSON object
 * straight to the response and return null, logging any failure rather than rethrowing it. The
 * parameter, number and query-string helpers keep no state, and fileAnalysisManager must be
 * injected before any handler runs.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.profiler.domain.EntFileAgeCatCurrent;
import com.melnoto.profiler.managers.FileAnalysisManager;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.StringUtils;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * File Analysis Target level Summary
 */
public class FileAnalysisTargetController extends MultiActionController implements ServerConstants{
	
	/**
	 * Uses the "profiler" log category, the same one FileTypeController logs to.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Prefix that marks this controller's lines within that shared category.
	 */
	private String CLASS_NAME_PREFIX = "FileAnalysisTargetController : ";

	private ModelAndView mav = null;
	
	/**
	 * Injected through setFileAnalysisManager; each of the four handlers dereferences it, so it
	 * must be set before requests arrive.
	 */
	private FileAnalysisManager fileAnalysisManager;
	
	/**
	 * Builds the target console page. targetName is required, since it is dereferenced at once.
	 * DeviceId and targetType are trimmed and parsed, and a non-numeric value throws
	 * NumberFormatException out of the handler instead of falling back as in the JSON handlers.
	 * targetType 100 means "not given" and may be replaced below by the device or the status
	 * record.
	 */
	public ModelAndView viewFileAnalysisTargetConsole(HttpServletRequest request, HttpServletResponse response) {
		String targetName = request.getParameter("targetName");
		String deviceIdStr = request.getParameter("DeviceId");
		String targetTypeStr = request.getParameter("targetType");
		// The regex matches two backslash characters and replaces them with one, so a value sent
		// as server\\share (two backslashes) is looked up as server\share.
		if(targetName.indexOf("\\\\")!=-1) {
			targetName = targetName.replaceAll("\\\\\\\\", "\\\\");
		}
		int deviceId = 0;
		int targetType = 100;
		List resourceDetails = null;
		String resourceName = "";
		String proxyName = "";
		int proxyDeviceId = 0;
		String lastScanTime = "";
		long totalFileCount = 0, totalSize = 0;
		Long dirCount = null;
		List accessCount = new ArrayList();
		List accessCat = new ArrayList();
		List modCount = new ArrayList();
		List modCat = new ArrayList();
		Map groupNamesMap = null;
		List targetStatusDetails = null;
		List historyDetails = null;
		LOG.info(CLASS_NAME_PREFIX + " targetName is : "+targetName + " , deviceId is : "+deviceId+", targetType is : "+targetType);
		Map model = new HashMap();
		if(deviceIdStr!=null) {
			deviceId = Integer.parseInt(deviceIdStr.trim());
		}
		if(targetTypeStr!=null) {
			targetType = Integer.parseInt(targetTypeStr.trim());
		}
		// The id found here is used only later, to resolve the base path for non-zero target
		// types; an empty id leaves the base path as targetName.
		String dkFileSystemId = ReporterMetaData.findDKFileSystemIdForTarget(targetName);
		groupNamesMap = fileAnalysisManager.groupDetailsOfTarget(deviceId, targetName);
		Device device = DeviceMetaData.getDevice(deviceId);
		// A VMware VM device is always treated as type 1 (local share), overriding the request
		// value; the device must exist, as its OS is read directly.
		if(AgentTypeConstants.VMWARE_VM.equalsIgnoreCase(device.getOs())) {
			targetType = 1;
		}

		targetStatusDetails = fileAnalysisManager.fileAgeCatDetailsOfTarget(deviceId, targetName);
		// Only the first record is read, because the loop breaks after it. With a null or empty
		// list the four lists stay empty and all totals remain 0.
		if (targetStatusDetails != null && targetStatusDetails.size()>0 && !targetStatusDetails.isEmpty())
		{
			// only the first record is used
			for (Iterator statusIter = targetStatusDetails.iterator(); statusIter.hasNext();) {
	        	EntFileAgeCatCurrent entFileAgeCatCurrent = (EntFileAgeCatCurrent)statusIter.next();
	        	// The record's type applies only when neither the request nor the VMware rule has
	        	// set one.
	        	if (targetType == 100) {
	        		targetType = entFileAgeCatCurrent.getTargetType();
	        	}
	        	// Each of the four lists receives six Double values in slots 0 to 5, with a null
	        	// column read as 0.
	        	int i = 0;
	        	long accessCount1 = entFileAgeCatCurrent.getAccessCount1()!=null?entFileAgeCatCurrent.getAccessCount1().longValue():0;
	        	long accessCount2 = entFileAgeCatCurrent.getAccessCount2()!=null?entFileAgeCatCurrent.getAccessCount2().longValue():0;
	        	long accessCount3 = entFileAgeCatCurrent.getAccessCount3()!=null?entFileAgeCatCurrent.getAccessCount3().longValue():0;
	        	long accessCount4 = entFileAgeCatCurrent.getAccessCount4()!=null?entFileAgeCatCurrent.getAccessCount4().longValue():0;
	        	long accessCount5 = entFileAgeCatCurrent.getAccessCount5()!=null?entFileAgeCatCurrent.getAccessCount5().longValue():0;
	        	long accessCount6 = entFileAgeCatCurrent.getAccessCount6()!=null?entFileAgeCatCurrent.getAccessCount6().longValue():0;
	        	accessCount.add(i, new Double(accessCount1));
	        	i++;
	        	accessCount.add(i, new Double(accessCount2));
	        	i++;
	        	accessCount.add(i, new Double(accessCount3));
	        	i++;
	        	accessCount.add(i, new Double(accessCount4));
	        	i++;
	        	accessCount.add(i, new Double(accessCount5));
	        	i++;
	        	accessCount.add(i, new Double(accessCount6));
	        	long accessCat1 = entFileAgeCatCurrent.getAccessCat1()!=null?entFileAgeCatCurrent.getAccessCat1().longValue():0;
	        	long accessCat2 = entFileAgeCatCurrent.getAccessCat2()!=null?entFileAgeCatCurrent.getAccessCat2().longValue():0;
	        	long accessCat3 = entFileAgeCatCurrent.getAccessCat3()!=null?entFileAgeCatCurrent.getAccessCat3().longValue():0;
	        	long accessCat4 = entFileAgeCatCurrent.getAccessCat4()!=null?entFileAgeCatCurrent.getAccessCat4().longValue():0;
	        	long accessCat5 = entFileAgeCatCurrent.getAccessCat5()!=null?entFileAgeCatCurrent.getAccessCat5().longValue():0;
	        	long accessCat6 = entFileAgeCatCurrent.getAccessCat6()!=null?entFileAgeCatCurrent.getAccessCat6().longValue():0;
	        	i=0;
	        	accessCat.add(i, new Double(accessCat1));
	        	i++;
	        	accessCat.add(i, new Double(accessCat2));
	        	i++;
	        	accessCat.add(i, new Double(accessCat3));
	        	i++;
	        	accessCat.add(i, new Double(accessCat4));
	        	i++;
	        	accessCat.add(i, new Double(accessCat5));
	        	i++;
	        	accessCat.add(i, new Double(accessCat6));
	        	i=0;
	        	modCount.add(i, entFileAgeCatCurrent.getModCount1()!=null? new Double(entFileAgeCatCurrent.getModCount1().longValue()):new Double(0));
	        	i++;
	        	modCount.add(i, entFileAgeCatCurrent.getModCount2()!=null? new Double(entFileAgeCatCurrent.getModCount2().longValue()):new Double(0));
	        	i++;
	        	modCount.add(i, entFileAgeCatCurrent.getModCount3()!=null? new Double(entFileAgeCatCurrent.getModCount3().longValue()):new Double(0));
	        	i++;
	        	modCount.add(i, entFileAgeCatCurrent.getModCount4()!=null? new Double(entFileAgeCatCurrent.getModCount4().longValue()):new Double(0));
	        	i++;
	        	modCount.add(i, entFileAgeCatCurrent.getModCount5()!=null? new Double(entFileAgeCatCurrent.getModCount5().longValue()):new Double(0));
	        	i++;
	        	modCount.add(i, entFileAgeCatCurrent.getModCount6()!=null? new Double(entFileAgeCatCurrent.getModCount6().longValue()):new Double(0));
	        	i=0;
	        	modCat.add(i, entFileAgeCatCurrent.getModCat1()!=null?new Double(entFileAgeCatCurrent.getModCat1().longValue()):new Double(0));
	        	i++;
	        	modCat.add(i, entFileAgeCatCurrent.getModCat2()!=null?new Double(entFileAgeCatCurrent.getModCat2().longValue()):new Double(0));
	        	i++;
	        	modCat.add(i, entFileAgeCatCurrent.getModCat3()!=null?new Double(entFileAgeCatCurrent.getModCat3().longValue()):new Double(0));
	        	i++;
	        	modCat.add(i, entFileAgeCatCurrent.getModCat4()!=null?new Double(entFileAgeCatCurrent.getModCat4().longValue()):new Double(0));
	        	i++;
	        	modCat.add(i, entFileAgeCatCurrent.getModCat5()!=null?new Double(entFileAgeCatCurrent.getModCat5().longValue()):new Double(0));
	        	i++;
	        	modCat.add(i, entFileAgeCatCurrent.getModCat6()!=null?new Double(entFileAgeCatCurrent.getModCat6().longValue()):new Double(0));


	        	// Sums the six access counts and the six access-category values. For example,
	        	// counts 10, 20, 0, 5, 0, 1 give 36 files. The mod lists are passed through
	        	// without being summed.
	        	totalFileCount = accessCount1 + accessCount2 + accessCount3 + accessCount4 + accessCount5 + accessCount6;
	        	totalSize = accessCat1 + accessCat2 + accessCat3 + accessCat4 + accessCat5 + accessCat6;
	        	dirCount = entFileAgeCatCurrent.getDirCount();
	        	break;
			}
		}
		

		// The counts only get locale grouping, while the size goes through unit scaling, which
		// treats totalSize as megabytes.
		String fileCount = formatNumber(totalFileCount, false);
		String size = formatNumber(totalSize, true);
		String directoryCount = (dirCount != null ? formatNumber(dirCount.longValue(), false) : "0");
		LOG.debug(CLASS_NAME_PREFIX + " fileCount is : "+fileCount + " , size is : "+size+", directoryCount is : "+directoryCount);

		HttpSession session = request.getSession(true);		
		User currentUser = (User) session.getAttribute("sessionCurrentUser");
		// Builds one label per cut-off plus an open-ended last one. "30,90,180" yields "0 - 30
		// days ", "30 - 90 days ", "90 - 180 days " and " > 180 days ", so displayName always has
		// one more entry than there are cut-offs. An empty setting gives the single label " >
		// days ".
		String categoriesStr = ServerSetupMetaData.getSSPValue("stFileAgeCategories"); 
		StringTokenizer st = new StringTokenizer(categoriesStr,",");
		int fileAgeCatLength = st.countTokens();
		String lastCat = "0 - ";
		String currentCat = "";
		String[] displayName = new String[fileAgeCatLength+1];
		int i=0;
		while (st.hasMoreTokens()) {
			currentCat = st.nextToken();
			displayName[i++]=lastCat+currentCat+ " days ";
			lastCat = currentCat + " - ";
		}
		displayName[i]=" > "+currentCat+" days ";
		
		// targetType is final by this point. Elements 0, 1 and 2 are read as last scan time, proxy
		// name and proxy device id. With no rows, both strings show "N/A" and proxyDeviceId stays
		// 0.
		resourceDetails = fileAnalysisManager.lastScanDetailsOfTarget(deviceId, targetName,targetType);
    	if (resourceDetails != null && resourceDetails.size()>0 && !resourceDetails.isEmpty()) 
    	{
    		lastScanTime = (String)(resourceDetails.get(0));
    		proxyName = (String)(resourceDetails.get(1));
	    	proxyDeviceId = ((Integer)resourceDetails.get(2)).intValue();
    	} else {
    		lastScanTime = "N/A";
    		proxyName = "N/A";
    	}
		resourceName = device.getHostName();
		// Types 1 and 3 use the per-target history query with the type; every other type,
		// including the default 100, uses the file-system history.
		if(targetType != 3 && targetType != 1) {
			historyDetails = fileAnalysisManager.thirtyDaysHistoryForFileSystem(deviceId, targetName);  
		} else {
			historyDetails = fileAnalysisManager.thirtyDaysHistoryForTarget(deviceId, targetType,targetName);
		}
		Email email = new Email(request);
    	email.setSubject("File Analysis Target Console "); 	
    	request.setAttribute("email", email);
    	// Rebuilds the current URL with its query string for the email link. Each & becomes %26,
    	// so the page's own parameters stay inside that one URL value instead of being read as
    	// separate parameters of the link.
    	String requestUrl = request.getRequestURL().toString();
        String requestParams = getRequestParams(request);
        requestUrl = requestUrl + requestParams;
        requestUrl = StringUtils.replaceStringIgnoreCase(requestUrl,"&","%26" );
        requestUrl = StringUtils.normalizeString(requestUrl);
        List titleBarLinks = new ArrayList();
        titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
        titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(),requestUrl, email.getSubject()));
        String os = "";
        // Only types 0, 1 and 3 get a label; any other type passes an empty os string to the tab
        // menu.
        if(targetType == 0) {
        	os = "FAT-Local FS";
        } else if(targetType == 1) {
        	os = "FAT-Local Share";
        } else if(targetType == 3) {
        	os = "FAT-Remote Share";
        }
        String basePath = targetName;
        if(targetType != 0 && !dkFileSystemId.equals("")) {
        	basePath = ReporterMetaData.findBasePathForTarget(dkFileSystemId,targetType);
        }
        request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForFileAnalysisTarget(request.getContextPath(), os, "Console", currentUser, targetName, targetType, deviceId));
    	// The target name, base path, host name and OS are HTML-escaped, while the br, span and
    	// nbsp markup is kept as written.
    	request.setAttribute("pageTitle",new HtmlString(escapeHtml(targetName) +" ( "+escapeHtml(basePath)+" ) <br/><span class=\"titlepagelitexsm\">" + "Device : "  + escapeHtml(device.getHostName()) + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "OS: " + escapeHtml(device.getOs())+"</span>"));
    	request.setAttribute("titleBarLinks", titleBarLinks);
    	request.setAttribute("titleBarLinks", titleBarLinks);
		
		// Lists, labels and ids go on the request as attributes; the scan time, formatted totals
		// and raw records go into the model map instead.
		request.setAttribute("accessCount", accessCount);
		request.setAttribute("accessCat", accessCat);
		request.setAttribute("modCount", modCount);
		request.setAttribute("modCat", modCat);
		request.setAttribute("displayName", displayName);
		request.setAttribute("targetType", new Integer(targetType));
		request.setAttribute("targetName", targetName);
		request.setAttribute("DeviceId", new Integer(deviceId));
		request.setAttribute("proxyDeviceId", new Integer(proxyDeviceId));
		request.setAttribute("groupNamesMap", groupNamesMap);
		request.setAttribute("proxyName", proxyName);
		request.setAttribute("resourceName", resourceName);
		model.put("lastScanTime",lastScanTime);
		model.put("dirCount",directoryCount);
		model.put("totalFileCount",fileCount);
		model.put("totalSize",size);
		model.put("targetStatusDetails", targetStatusDetails);
		model.put("historyDetails", historyDetails);

		// This Spring constructor stores the whole map as one model object named
		// FileAnalysisTarget, so the view reaches lastScanTime and the other map entries through
		// that object, not as top-level names.
		ModelAndView mav = new ModelAndView("FileAnalysisTarget","FileAnalysisTarget",model);
		LOG.debug(CLASS_NAME_PREFIX + " after setting the contents to model");
		return mav;
	}
	
	/**
	 * Writes {"topTenFileTypes": [...], "totalRecords": n} as JSON. A missing or non-numeric
	 * parameter falls back to device 0, an empty name, or type 100. Returning null tells Spring
	 * the response is already handled; if the manager call or the write fails, the error is only
	 * logged and the body may be empty.
	 */
	public ModelAndView getTopTenFileTypes(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		LOG.debug(CLASS_NAME_PREFIX + "In getTopTenFileTypes in controller");
		int deviceId =getIntParam(request.getParameter("DeviceId"), 0);
		String targetName = getStringParam(request.getParameter("targetName"), "");
		int targetType = getIntParam(request.getParameter("targetType"), 100);
		List resultsList = null;
		try
		{
			resultsList = fileAnalysisManager.topTenFileTypesInfo(deviceId, targetType,targetName);
			int totalRecords = resultsList.size();
			Map model = new HashMap();
	        model.put("topTenFileTypes", resultsList);
	        model.put("totalRecords", new Integer(totalRecords));
	        
	        JSONObject jsonObject =JSONObject.fromObject(model);
	
	        PrintWriter writer = response.getWriter();
	        response.setContentType("text/txt");
	        response.setHeader("cache-Control", "no-cache");
	        writer.print(jsonObject.toString());
	        writer.flush();
	        writer.close();
		
		} catch (Exception e) 
		{
			LOG.info(CLASS_NAME_PREFIX + "Exception is : ",e);
		}
		
		LOG.debug(CLASS_NAME_PREFIX + "End of getTopTenFileTypes in controller");
		return null;
	}
	
	/**
	 * Follows the same JSON contract as getTopTenFileTypes, with the list under topTenUsers, and
	 * logs failures at error level.
	 */
	public ModelAndView getTopTenUsers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		LOG.debug(CLASS_NAME_PREFIX + "In getTopTenUsers in controller");
		int deviceId =getIntParam(request.getParameter("DeviceId"), 0);
		String targetName = getStringParam(request.getParameter("targetName"), "");
		int targetType = getIntParam(request.getParameter("targetType"), 100);
		List resultsList = null;
		Map model = new HashMap();
		try
		{
			resultsList = fileAnalysisManager.topTenUsersInfo(deviceId, targetType, targetName);
			int totalRecords = resultsList.size();
			model.put("topTenUsers", resultsList);
			model.put("totalRecords", new Integer(totalRecords));
	       
			JSONObject jsonObject =JSONObject.fromObject(model);
	
			PrintWriter writer = response.getWriter();
			response.setContentType("text/txt");
			response.setHeader("cache-Control", "no-cache");
			writer.print(jsonObject.toString());
			writer.flush();
			writer.close();
		} catch (Exception e) {
			LOG.error(CLASS_NAME_PREFIX + " getTopTenUsers exception : ",e);
		}
		LOG.debug("End of getTopTenUsers in controller");
		return null;
	}
	
	/**
	 * Follows the same contract again, with the rule summary under fileRulesDetails.
	 */
	public ModelAndView getFileRulesDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
		int deviceId =getIntParam(request.getParameter("DeviceId"), 0);
		String targetName = getStringParam(request.getParameter("targetName"), "");
		int targetType = getIntParam(request.getParameter("targetType"), 100);
		List resultsList = null;
		try
		{
			LOG.debug(CLASS_NAME_PREFIX + "In getFileRulesDetails in controller");
			resultsList = fileAnalysisManager.fileRuleSummaryForTarget(deviceId, targetType, targetName);
			int totalRecords = resultsList.size();
			Map model = new HashMap();
			model.put("fileRulesDetails", resultsList);
			model.put("totalRecords", new Integer(totalRecords));
			JSONObject jsonObject =JSONObject.fromObject(model);
			PrintWriter writer = response.getWriter();
			response.setContentType("text/txt");
			response.setHeader("cache-Control", "no-cache");
			writer.print(jsonObject.toString());
			writer.flush();
			writer.close();
		} catch (Exception e) {
			LOG.error(CLASS_NAME_PREFIX + "getFileRulesDetails : ", e);
		}
		return null;
	}
	/**
	 * Null passes through as null; otherwise this uses Spring's HtmlUtils, not the project class
	 * of the same name imported above, to turn characters such as < > & into entities.
	 */
	private String escapeHtml(String value) {
		return value == null ? null : org.springframework.web.util.HtmlUtils.htmlEscape(value);
	}

	/**
	 * Without units, returns the locale's grouped form, for example 1234567 as "1,234,567" in an
	 * English locale. With units, the value is read as megabytes, converted to bytes, divided by
	 * the largest power of 1024 it reaches, and printed with two decimals: 1536 MB becomes
	 * 1610612736 bytes, which gives "1.50 GB".
	 */
	private String formatNumber(long number, boolean includeUnits){
		NumberFormat nf = NumberFormat.getInstance();
		String formattedString = nf.format(number);
		String sizeUnits ="";
		
		long divisor = 1;
		float modifiedNumber = 0;
		if (includeUnits) {
			// the size value is in MB; convert to bytes before picking a unit
			number = number * (1024 * 1024);
			if(number >= 1125899906842624l){
				sizeUnits = "PB";
				divisor = 1125899906842624l;
			} else if(number >=  1099511627776l){
				sizeUnits = "TB";
				divisor = 1099511627776l;
			} else if(number >= 1073741824){
				sizeUnits = "GB";
				divisor = 1073741824;
			} else if(number >= 1048576){
				sizeUnits = "MB";
				divisor = 1048576;
			} else if(number >= 1024){
				sizeUnits = "KB";
				divisor = 1024;
			}
			// An input of 0 passes no threshold, so divisor stays 1, modifiedNumber stays 0, and
			// the result is "0.00 " with an empty unit.
			if(divisor > 1){
				modifiedNumber = (float)number/divisor;
			}
			DecimalFormat df = new DecimalFormat("0.00");
	       	String totalSize = df.format(modifiedNumber);
	       	formattedString = totalSize + " " + sizeUnits;
		}
		return formattedString;
	
	}
	/**
	 * Any value that Integer.parseInt rejects yields the default, including null, "", "abc", and "
	 * 5", because surrounding spaces are not trimmed.
	 */
	public int getIntParam(String paramValue, int defaultValue) {
			int value = defaultValue;
			try {
				value = Integer.parseInt(paramValue);
			} catch (NumberFormatException ex) {
				value = defaultValue;
			}
			return value;
	}

	
	/**
	 * null, the text "null" in any case, and "" give the default; a whitespace-only string is
	 * returned as is.
	 */
	public String getStringParam(String paramValue, String defaultValue) {
		return (paramValue != null && !paramValue.equalsIgnoreCase("null") && !paramValue.equals("")) ? paramValue
				: defaultValue;
	}
	/**
     * Builds a query string from the request parameters, skipping captureFile.
     */
    public String getRequestParams(HttpServletRequest request) {
        String requestUrl = "";
        
        // Parameters a=1, captureFile=x and b=2 produce "?a=1&b=2"; the order follows the
        // request's getParameterNames enumeration.
        Enumeration paramNames = request.getParameterNames();
        int index = 0;
        String paramName = "";
        String questionMark = "?";
        // Only kept parameters advance index, so skipping captureFile as the first name still
        // starts the string with "?". Only the first value of a repeated name is used.
        while (paramNames.hasMoreElements()) {
            paramName = (String) paramNames.nextElement();
            if (index > 0) {
                questionMark = "&";
            }
            if(!paramName.equals("captureFile")) {
            	requestUrl += questionMark + paramName + "=" + StringUtils.encodeURL(request.getParameter(paramName));
            	index++;
            }
        }
        return requestUrl;
    }
	
	public FileAnalysisManager getFileAnalysisManager() {
		return fileAnalysisManager;
	}

	public void setFileAnalysisManager(FileAnalysisManager fileAnalysisManager) {
		this.fileAnalysisManager = fileAnalysisManager;
	}
}
