/*
 * Serves the ESX host assignment screen and its data requests. One action builds the view with a
 * list of virtual center filters. Another pages through matching ESX hosts and writes them as
 * JSON. A third writes the proxy agents for ESX, and a fourth assigns selected hosts to an agent.
 * Each action reads request parameters and delegates lookups and updates to one of the two
 * injected managers. The JSON actions write the response body themselves and return null, so
 * Spring renders no view.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.managers.DiscoveryResultsManager;
import com.melnoto.profiler.managers.VCAssignmentManager;
import com.melnoto.profiler.managers.support.PageableSearchResult;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.AgentTypeConstants;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONStringer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class ESXAssignmentController extends MultiActionController  implements ServerConstants
{
	private static final Log LOG = LogFactory.getLog("profiler");
	/**
	 * Must be injected before listAssignments, getEsxHosts or assignToAgent run; each of them
	 * calls it without a null check.
	 */
	private VCAssignmentManager vcAssignmentManager;
	/**
	 * Must be injected before getAgents runs.
	 */
	private DiscoveryResultsManager discoveryResultsManager;
	
	public VCAssignmentManager getVcAssignmentManager() {
		return vcAssignmentManager;
	}
	public void setVcAssignmentManager(VCAssignmentManager vcAssignmentManager) {
		this.vcAssignmentManager = vcAssignmentManager;
	}
	
	

	public DiscoveryResultsManager getDiscoveryResultsManager() {
		return discoveryResultsManager;
	}
	public void setDiscoveryResultsManager(
			DiscoveryResultsManager discoveryResultsManager) {
		this.discoveryResultsManager = discoveryResultsManager;
	}



	/**
	 * Builds the filter list for the view with two synthetic entries first: id 0 for standalone
	 * hosts plus hosts under a virtual center, and id -1 for standalone only. These are followed
	 * by the devices the manager returns for the virtual center agent type. getEsxHosts uses 0 as
	 * its own default for virtualCenterId, the same id as the first entry.
	 */
	public ModelAndView listAssignments(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("ESXAssignment");
		List allVCDevices = new ArrayList();
		Device allVCs = new Device();
		allVCs.setDeviceId(new Integer(0));
		allVCs.setDeviceHostName("Standalone and Virtual Center");
		allVCDevices.add(allVCs);
		
		Device standAloneOnly = new Device();
		standAloneOnly.setDeviceId(new Integer(-1));
		standAloneOnly.setDeviceHostName("Standalone Only");
		allVCDevices.add(standAloneOnly);
		
		allVCDevices.addAll(vcAssignmentManager.getDevicesForOs(AgentTypeConstants.VMWARE_VC_AGENT));
		
		mav.addObject("vcList", allVCDevices);
		
		return mav;
		
	}
	
	/**
	 * Parses paging, sorting and filter parameters, asks the manager for one page and writes it as
	 * JSON. The defaults are vcId 0, startIndex 0, 15 rows per page and ascending order. A
	 * non-numeric virtualCenterId, startIndex or rowsPerPage makes Integer.parseInt throw
	 * NumberFormatException before any lookup.
	 */
	public ModelAndView getEsxHosts(HttpServletRequest req, HttpServletResponse res)
			throws Exception
	{
		int vcId = 0;
		if (req.getParameter("virtualCenterId") != null && req.getParameter("virtualCenterId").length() > 0)
		{
			vcId = Integer.parseInt(req.getParameter("virtualCenterId"));
		}
		
		String regEx = req.getParameter("regEx");
		boolean caseSensitive = false;
		// Only the text true, in any letter case, turns case-sensitive matching on; any other
		// value or a missing one leaves it off.
		if (req.getParameter("caseSensitive") != null && req.getParameter("caseSensitive").length() > 0 
				&& req.getParameter("caseSensitive").equalsIgnoreCase("true"))
		{
			caseSensitive = true;
		}
		
		int startIndex = 0;
		if (req.getParameter("startIndex")!=null
				&& req.getParameter("startIndex").length()>0) 
		{
			startIndex = Integer.parseInt(req.getParameter("startIndex"));
		}
		
		int rowsPerPage = 15;
		if (req.getParameter("rowsPerPage")!=null
				&& req.getParameter("rowsPerPage").length()>0) 
		{
			rowsPerPage = Integer.parseInt(req.getParameter("rowsPerPage"));
		}
		
		String dirParam =req.getParameter("dir");
		// 0 = ascending, 1 = descending
		int dir = 0;
		// Any dir value other than desc, including a missing one, keeps ascending order.
		if ("desc".equalsIgnoreCase(dirParam)) 
		{				
			dir = 1;				
		}
		
		// sortBy and regEx are passed to the manager as given and may be null.
		String sortBy = req.getParameter("sort");
		
		PageableSearchResult searchResult = null;
		try
		{
			searchResult = vcAssignmentManager.findEsxHosts(startIndex, rowsPerPage, sortBy, dir, vcId, caseSensitive, regEx);
		}
		catch(Exception e)
		{
			// Logged and rethrown so the failure still reaches the caller; nothing has been
			// written to the response at this point.
			LOG.error("Exception retrieving ESX Hosts", e);
			throw e;
		}
		
		PrintWriter writer = res.getWriter();
		res.setContentType("text/txt");
		try{
		writer.print(generateEsxJsonString(searchResult, startIndex));
		writer.flush();
		}finally
			{
			 // Closing in finally ends the response even if building the JSON throws.
			 writer.close();
			}
		// A null ModelAndView tells Spring the response is already handled.
		return null;
	}
	
	public ModelAndView getAgents(HttpServletRequest request, 
            HttpServletResponse response)throws Exception
    {
		// Writes a single key, agentsList, holding the proxy agents the discovery manager reports
		// for ESX, serialized by json-lib.
		List agentsList = discoveryResultsManager.getProxyAgents("ESX");
		Map map = new HashMap();
		
		map.put("agentsList",agentsList);
		
		JSONObject jsonObject = JSONObject.fromObject(map);
		PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");  
        try{
        	writer.print(jsonObject.toString());
            writer.flush();
        }finally{    	
        	writer.close();
        }                
		return null;
    } 
	
	public ModelAndView assignToAgent(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		// Every value of the repeated id parameter is a host to assign.
		String[] esxHostids = request.getParameterValues("id");
		// A missing or empty agentId leaves 0, which is still passed on to the manager.
		int agentDeviceId = 0;
		if (request.getParameter("agentId")!=null
				&& request.getParameter("agentId").length()>0) 
		{
			agentDeviceId = Integer.parseInt((String)request.getParameter("agentId"));
		}
		// With no id parameters the manager is not called. Either way nothing is written, so the
		// response body stays empty.
		if (esxHostids != null)
		{
			vcAssignmentManager.assignESXHosts(esxHostids, agentDeviceId);
		}
		
		return null;
		
	}
	
	/**
	 * Builds the page JSON: recordsReturned is this page's size, totalRecords the count over all
	 * pages, startIndex echoes the request, and resultList holds one object per row. Each row must
	 * be an Object array ordered as ESX host, virtual center, poller, VM count, running VM count,
	 * or the casts fail.
	 */
	private String generateEsxJsonString(PageableSearchResult searchResult, int startIndex){
		
		JSONStringer jsonString = new JSONStringer();
		// Uses the default locale with no fraction digits, so the percentage is rounded to a whole
		// number.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(0);
		
		jsonString.object();
		jsonString.key("recordsReturned").value(searchResult.getResults().size());
		jsonString.key("totalRecords").value(searchResult.getTotalRecords());
		jsonString.key("startIndex").value(startIndex);
		jsonString.key("resultList");
		jsonString.array();
		for(Iterator iter = searchResult.getResults().iterator(); iter.hasNext();)
		{
			Object[] row = (Object[])iter.next();
			Device esxHost = (Device)row[0];
			Device virtualCenter = (Device)row[1];
			Device poller = (Device)row[2];
			Long vmCount = (Long)row[3];
			Long vmRunningCount = (Long)row[4];
			// A host with no virtual center shows N/A, and one with no poller shows Not Assigned.
			String vcName = "N/A";
			if (virtualCenter != null)
			{
				vcName = virtualCenter.getDeviceHostName();
			}
			String pollerName = "Not Assigned";
			if (poller != null)
			{
				pollerName = poller.getDeviceHostName();
			}
			jsonString.object();
			jsonString.key("esxId").value(esxHost.getDeviceId());
			jsonString.key("esxName").value(esxHost.getDeviceHostName());
			jsonString.key("ipAddress").value(esxHost.getDeviceIpAddress());
			jsonString.key("pollerName").value(pollerName);
			jsonString.key("vcName").value(vcName);
			float pct = 0;
			int running = 0;
			int total = 0;
			// Missing counts are treated as 0.
			if (vmRunningCount != null)
			{
				running = vmRunningCount.intValue();
			}
			if (vmCount != null)
			{
				total = vmCount.intValue();
			}
			// Avoids division by zero; with no VMs the value is 0/0(0%).
			if (total > 0)
			{
				pct = ((float)running / (float)total ) * 100;
			}
			// For example, running 2 of total 3 gives 66.67, which formats as 67, so the value is
			// 2/3(67%).
			jsonString.key("vmCount").value(running+"/"+total+"("+nf.format(pct)+"%)");
			jsonString.endObject();
		}
		jsonString.endArray();
		jsonString.endObject();
		return jsonString.toString();
	}
}
