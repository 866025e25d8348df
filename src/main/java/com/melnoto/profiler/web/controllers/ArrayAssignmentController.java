/*
 * Serves the array-to-poller assignment screen. listAssignments renders the ArrayAssignment view
 * with a virtualization-license flag. getArrays turns paging, sort and filter request parameters
 * into an ArrayAssignmentManager query and writes the resulting page as JSON text. getAgents
 * writes the proxy agents from DiscoveryResultsManager as JSON. assignToAgent hands the selected
 * array ids and one agent id to the manager. Both managers arrive through setters and must be set
 * before any handler runs; the JSON and assignment handlers write to the response themselves and
 * return null so no view is rendered.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.managers.ArrayAssignmentManager;
import com.melnoto.profiler.managers.DiscoveryResultsManager;
import com.melnoto.profiler.managers.support.PageableSearchResult;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.license.LicenseUtils;

import java.io.PrintWriter;
import java.text.NumberFormat;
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

public class ArrayAssignmentController extends MultiActionController implements ServerConstants
{
    private static final Log LOG = LogFactory.getLog( "profiler" );
    private ArrayAssignmentManager arrayAssignmentManager;
    private DiscoveryResultsManager discoveryResultsManager;

    public ArrayAssignmentController()
    {
        super();
    }

    public ArrayAssignmentManager getArrayAssignmentManager()
    {
        return arrayAssignmentManager;
    }

    public void setArrayAssignmentManager(ArrayAssignmentManager arrayAssignmentManager)
    {
        this.arrayAssignmentManager = arrayAssignmentManager;
    }

    public DiscoveryResultsManager getDiscoveryResultsManager()
    {
        return discoveryResultsManager;
    }

    public void setDiscoveryResultsManager(
            DiscoveryResultsManager discoveryResultsManager)
    {
        this.discoveryResultsManager = discoveryResultsManager;
    }

    public ModelAndView listAssignments( HttpServletRequest req, HttpServletResponse res ) throws Exception
    {
        ModelAndView mav;
        mav = new ModelAndView("ArrayAssignment");
        // The license is checked on every request, so the view's isVirtualEnabled flag follows the
        // current license state.
        boolean isVirtualEnabled = LicenseUtils.getInstance().isVirtualizationLicensed();
        mav.addObject("isVirtualEnabled", isVirtualEnabled);
        return mav;
    }

    public ModelAndView getArrays( HttpServletRequest req, HttpServletResponse res ) throws Exception
    {
        String regEx = req.getParameter("regEx");
        boolean caseSensitive = false;
        
        // Only a value equal to "true" (any case) turns case sensitivity on; a missing, empty or
        // other value leaves the search case-insensitive.
        if(req.getParameter("caseSensitive") != null && req.getParameter("caseSensitive").length() > 0) {
        	if(req.getParameter("caseSensitive").equalsIgnoreCase("true"))
        		caseSensitive = true;
        }
        
        int startIndex = 0;
        
        if(req.getParameter("startIndex") != null && req.getParameter("startIndex").length() > 0) {
        	// Integer.parseInt throws NumberFormatException on non-numeric text, which propagates
        	// out of the handler; there is no range check, so the value reaches the manager as
        	// given.
        	startIndex = Integer.parseInt(req.getParameter("startIndex"));
        }
        
        // A missing or empty rowsPerPage gives pages of 15 rows.
        int rowsPerPage = 15;
        
        if(req.getParameter("rowsPerPage") != null && req.getParameter("rowsPerPage").length() > 0) {
        	rowsPerPage = Integer.parseInt(req.getParameter("rowsPerPage"));
        }
        
        String dirParam = req.getParameter("dir");
        // 0 = ascending, 1 = descending
        int dir = 0;
        
        // Only "desc" (any case) selects descending; "asc", a missing value or anything else stays
        // ascending (0).
        if("desc".equalsIgnoreCase(dirParam)) {
        	dir = 1;
        }
        
        // sortBy and regEx may be null and are passed to the manager unchanged.
        String sortBy = req.getParameter("sort");
        
        PageableSearchResult searchResult = null;
        
        // A lookup failure is logged and rethrown.
        try {
        	searchResult = arrayAssignmentManager.findArrays(startIndex, rowsPerPage, sortBy, dir, caseSensitive, regEx);
        } catch(Exception e) {
        	LOG.error("Exception retrieving arrays", e);
        	throw e;
        }
        
		// Writing the body directly and returning null tells Spring that the response is complete
		// and no view should be resolved.
		PrintWriter writer = res.getWriter();
		res.setContentType("text/txt");
		
		try {
			writer.print(generateArrayJsonString(searchResult, startIndex));
			writer.flush();
		} finally {
			// Closing in finally releases the response writer even if building the JSON throws.
			writer.close();
		}
        
        return null;
    }

    public ModelAndView getAgents( HttpServletRequest request, HttpServletResponse response ) throws Exception
    {
        // The list is wrapped in a map so the output is an object of the form {"agentsList":[...]}
        // rather than a bare array.
        List agentsList = discoveryResultsManager.getProxyAgents("ARRAY");
        Map map = new HashMap();
        map.put("agentsList",agentsList);
        JSONObject jsonObject = JSONObject.fromObject(map);
        PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");
        try
        {
            writer.print(jsonObject.toString());
            writer.flush();
        }
        finally
        {
            writer.close();
        }
        return null;
    }
    
    public ModelAndView assignToAgent(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Several "id" parameters may be sent at once; with none, no assignment is made and an
        // empty response is returned.
        String[] arrayIds = request.getParameterValues("id");
        int agentDeviceId = 0;
        
        if(request.getParameter("agentId") != null && request.getParameter("agentId").length() > 0) {
    		// A missing or empty agentId leaves agentDeviceId at 0, which is still passed to the
    		// manager.
    		agentDeviceId = Integer.parseInt(request.getParameter("agentId"));
        }
        
        if(arrayIds != null) {
        	arrayAssignmentManager.assignArrays(arrayIds, agentDeviceId);
        }
        
        return null;
    }
    
    /**
     * Generates a JSON representation of a page of arrays with their assigned pollers
     * @param searchResult Page of array search results
     * @param startIndex Index of the first record returned
     * @return String of the JSON representation of the page of arrays
     */
    private String generateArrayJsonString(PageableSearchResult searchResult,
    		int startIndex)
    {
        JSONStringer jsonString = new JSONStringer();
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(0);

        // Produces one object, for example
        // {"recordsReturned":2,"totalRecords":40,"startIndex":15,"resultList":[{...},{...}]},
        // where recordsReturned counts this page and totalRecords counts every match.
        jsonString.object();
        
        // Number of records returned
        jsonString.key("recordsReturned")
            .value(searchResult.getResults().size());
        
        // Total number of records matching the search criteria
        jsonString.key("totalRecords")
            .value(searchResult.getTotalRecords());
        
        // Index of the first record returned
        jsonString.key("startIndex")
        	.value(startIndex);
        
        jsonString.key("resultList");
        jsonString.array();
        
        Iterator iter = searchResult.getResults().iterator();
        
        while(iter.hasNext()) {
        	// Each result row must be an Object[] holding the array Device, its poller Device
        	// (null when unassigned) and an identifier String; any other shape fails with
        	// ClassCastException.
        	Object[] row = (Object[])iter.next();
        	Device array = (Device)row[0];
        	Device poller = (Device)row[1];
        	String arrayIdentifier = (String)row[2];
        	
        	String pollerName = "Not Assigned";
        	
        	if(poller != null) {
        		pollerName = poller.getDeviceHostName();
        	}
        	
        	// An identifier that is null or empty falls back to the array's IP address, so the
        	// arrayIdentifier field always carries some value for the row.
        	if(arrayIdentifier == null || arrayIdentifier.length() == 0) {
        		arrayIdentifier = array.getDeviceIpAddress();
        	}
            
            jsonString.object();
            
            // Array Id
            jsonString.key("arrayId")
                .value(array.getDeviceId());
            
            // Array Name
            jsonString.key("arrayName")
                .value(array.getDeviceHostName());
            
            // Poller Name
            jsonString.key("pollerName")
                .value(pollerName);
            
            // Array Type
            jsonString.key("arrayType")
                .value(array.getHostOs());
            
            // Array Identifier
            jsonString.key("arrayIdentifier")
                .value(arrayIdentifier);
            
            // Every object() and array() call must be matched by its end call in order;
            // JSONStringer throws on an unbalanced sequence.
            jsonString.endObject();
        }

        jsonString.endArray();
        jsonString.endObject();

        return jsonString.toString();
    }
}
