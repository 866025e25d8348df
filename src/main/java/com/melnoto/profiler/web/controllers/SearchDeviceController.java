/*
 * Backs a paged device search table. search builds the SearchTemplate the results page uses: a
 * data URL pointing at getDevices, the fields each row carries, the initial sort field and three
 * column definitions with localized labels. getDevices turns the query into a wildcard pattern,
 * asks DeviceManager for one page of devices for the session user, marks each device that has a
 * host console, and writes the page and paging values as JSON straight to the response.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.OsRolesManager;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.managers.DeviceManager;
import com.melnoto.profiler.managers.support.PageableSearchResult;
import com.melnoto.profiler.web.support.SearchTemplate;
import com.melnoto.profiler.web.support.YuiTableColumn;
import com.melnoto.security.User;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.RecoverableDataAccessException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class SearchDeviceController extends MultiActionController {
	
	private static final Log LOG = LogFactory.getLog("profiler");
	
	private DeviceManager deviceManager = null;
	
	public ModelAndView search(HttpServletRequest request, HttpServletResponse response){
		
			LOG.info("building search template");
			
			SearchTemplate template = new SearchTemplate();
			
			// The URL ends with & so further parameters can follow directly.
			template.setUrl(request.getContextPath() + "/SearchDevices.do?actionName=getDevices&");
			
			template.setInitialRequestSortField("deviceHostName");
			
			// deviceId and hasConsole travel with each row but have no column of their own.
			List responseFields = new ArrayList();
			responseFields.add("deviceId");
			responseFields.add("deviceIpAddress");
			responseFields.add("deviceHostName");
			responseFields.add("hostOs");
			responseFields.add("hasConsole");
			
			template.setResponseFields(responseFields);
			
			List columns = new ArrayList();
			YuiTableColumn column = new YuiTableColumn();
			column.setKey("deviceIpAddress");
			column.setLabel(getMessageSourceAccessor().getMessage("search.devices.table.header.resourceIdentifier"));
			column.setSortable(true);
			column.setMinWidth(300);
			column.setFormatter("formatDeviceConsoleLink");
			columns.add(column);
			
			column = new YuiTableColumn();
			column.setKey("deviceHostName");
			column.setLabel(getMessageSourceAccessor().getMessage("search.devices.table.header.name"));
			column.setSortable(true);
			column.setMinWidth(300);
			column.setFormatter("formatDeviceConsoleLink");
			columns.add(column);
			
			column = new YuiTableColumn();
			column.setKey("hostOs");
			column.setLabel(getMessageSourceAccessor().getMessage("search.devices.table.header.os"));
			column.setSortable(true);
			columns.add(column);
			
			template.setColumnDefs(columns);
			
			ModelAndView mav = new ModelAndView("SearchResults");		
			mav.addObject("title","search.devices");
			mav.addObject("searchTermLabel","search.devices.label");
			mav.addObject("searchTemplate",template);
			
			return mav;
	}
	
	public ModelAndView getDevices(HttpServletRequest request,
			HttpServletResponse response) {
		
		LOG.info("In getDevices()");
		
		// startIndex and results are required; a missing or non-numeric value throws
		// NumberFormatException before the try block, so it is not wrapped like the errors below.
		int startIndex = Integer.parseInt(request.getParameter("startIndex"));
		int rowsPerPage = Integer.parseInt(request.getParameter("results"));
		String sortBy = request.getParameter("sort");
		String sortDir = request.getParameter("dir");
		String rawQuery = request.getParameter("query");		
		if (LOG.isDebugEnabled()) {
			LOG.debug("Raw query: [" + rawQuery + "]");
		}
		// The raw term is wrapped in % and every * becomes %, e.g. web*01 gives %web%01%; an empty
		// but present query still gives %% and runs the search, while a missing one gives an empty
		// string and skips it.
		String query = (rawQuery == null) ? "" : "%" + rawQuery.replaceAll("\\*","%") + "%";
		if (LOG.isInfoEnabled()) {
			LOG.info("Sort By: " + sortBy);	
			LOG.info("Query term: [" + query + "]");
		}
		
		try {		
			// An empty PageableSearchResult is the answer when no search runs.
			PageableSearchResult result = new PageableSearchResult();
			if(query != null && query.length() > 0){
				
				// The session user is passed to the manager as is, including null when no user is
				// stored.
				User user = (User)request.getSession().getAttribute("sessionCurrentUser");
				
				result = deviceManager.findByIpAddressOrHostName(user, startIndex, rowsPerPage, sortBy, sortDir, query);
				
				// Populate the has Console property by determining if the host console role is
				// linked to the device's OS.
				Iterator iter = result.getResults().iterator();
				Device d = null;
				
				OsRolesManager osRolesManager = OsRolesManager.INSTANCE;				
				
				while (iter.hasNext()) {					
					d = (Device)iter.next();
					
					// hasConsole is true only when the role list for the device's OS contains
					// osRoleGuiHasHostConsole.
					List roles = osRolesManager.getRoleListForOs(d.getHostOs());
					d.setHasConsole(roles.contains("osRoleGuiHasHostConsole"));
				}
				
			}
			
			if (LOG.isInfoEnabled()) {				
				LOG.info("Records returned: " + result.getResults().size());
				LOG.info("Total results: " + result.getTotalRecords());
			}
			Map map = new HashMap();
			map.put("recordsReturned", new Integer(result.getResults().size()));
			map.put("totalRecords", new Long(result.getTotalRecords()));
			map.put("startIndex", new Integer(startIndex));
			// When the request has no sort or dir, the response reports [0].deviceHostName and
			// asc.
			map.put("sort", (sortBy != null) ? sortBy : "[0].deviceHostName" );
			map.put("dir", (sortDir != null) ? sortDir : "asc");
			map.put("resultList", result.getResults());
			
			JSONObject jsonObject = JSONObject.fromObject(map);
			if (LOG.isDebugEnabled()) {
				LOG.debug("JSON object: " + jsonObject.toString());
			}
			PrintWriter writer = response.getWriter();
			response.setContentType("text/txt");
			try {
				writer.print(jsonObject.toString());
				writer.flush();
			} finally {
				writer.close();
			}
			
		} catch (Exception je) {
			LOG.error(je.getMessage(), je);
			// Any failure, including building or writing the JSON, is logged and rethrown as
			// RecoverableDataAccessException with the same message and cause.
			throw new RecoverableDataAccessException(je.getMessage(), je);
		}
		
		// Null tells Spring that no view is rendered, since the JSON has already been written.
		return null;
	}
	
	public DeviceManager getDeviceManager() {
		return deviceManager;
	}

	public void setDeviceManager(DeviceManager deviceMgr) {
		this.deviceManager = deviceMgr;
	}
}
