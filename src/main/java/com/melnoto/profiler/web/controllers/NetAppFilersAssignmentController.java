/*
 * Lets a user assign storage filers, found through an operations manager server, to proxy agent
 * hosts, for either NetApp (agent type 401) or IBM N Series (agent type 405) filers.
 * viewNetAppFilerAssignment gathers the operations manager servers, the filers under the chosen
 * server, and the candidate proxy hosts into one model. saveFilerAssignments reads the posted
 * "deviceId|hostId" pairs and drops those whose host is unchanged. It queues a reassign push item
 * for any filer leaving an assigned host, then passes the remaining pairs and a "DeviceId in
 * (...)" clause to NetAppMetaData.updateHostOs. getDFMDevice answers a plain-text lookup of a
 * filer's operations manager.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.AgentPushItem;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.NetAppMetaData;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.AgentTypeConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * 
 * This class controls NetApp filer assignment in entN by reading NetApp filer details from a
 * Operations Manager Filer.
 */

public class NetAppFilersAssignmentController extends MultiActionController implements
        ServerConstants
{
    private ModelAndView mav = null;
    private Map model = null;

    /**
     * Method to view NetApp Filer details and assign filers and volumes to host agents
     */
    public ModelAndView viewNetAppFilerAssignment(HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        // Optional; when absent, the first operations manager server found below is used instead.
        String selectedDFMDeviceIdStr = request.getParameter("selectedDFMDeviceID");
        // Required: a missing or non-numeric value makes parseInt throw before anything else runs.
        int agentTypeID = Integer.parseInt(request.getParameter("filerAgentTypeID"));
        // Only 401 yields the NetApp agent OS string; every other id, 405 included, yields the IBM
        // string.
        String filerOS = 401 == agentTypeID ? AgentTypeConstants.NETAPP_AGENT
                : "IBM System Storage N Series";
        String viewName = getViewName(agentTypeID);
        String opsManager = getOpsManager(agentTypeID);

        // retrieve the parameters
        String refreshTreeMenu = request.getParameter("refreshTreeMenu") == null ? "false"
                : request.getParameter("refreshTreeMenu");
        // get list of DFM servers
        List dfmServers = getDFMServers(opsManager);

        // Chosen in order: the posted id, else the first server in the list, else 0 when no server
        // exists.
        int dfmDeviceId = 0;
        if (selectedDFMDeviceIdStr != null)
        {
            dfmDeviceId = Integer.parseInt(selectedDFMDeviceIdStr);
        }
        else if ((dfmServers != null) && (!dfmServers.isEmpty()))
        {
            Device dfmDevice = (Device) dfmServers.get(0);
            dfmDeviceId = dfmDevice.getDeviceId();
        }

        request.getSession();

        String regExp = (String) request.getParameter("regExp");
        // Both a missing parameter and the literal text "null" mean no name filter.
        if (regExp == null || regExp.equals("null"))
        {
            regExp = "";
        }

        boolean caseSensitiveBoolean = false;
        String caseSensitive = (String) request.getParameter("caseSensitive");
        // Any value other than "true" (ignoring case), or none, gives a case-insensitive match.
        if (caseSensitive != null && caseSensitive.equalsIgnoreCase("true"))
        {
            caseSensitiveBoolean = true;
        }

        // get list of unassigned filers and assigned filers
        List availableNetApps = getAllNetAppDevices(dfmDeviceId, regExp, caseSensitiveBoolean,
                filerOS);

        // get list of Net App proxy Agents
        List availHosts = DeviceMetaData.getDevicesForOsList(OsRoleMetaData
                .getOsListForRole("osRoleNetAppProxyAgent"));
        String[] hostNames = DeviceMetaData.getDeviceHostNames();


        // The view reads these keys exactly as spelled, including "availablNetApps".
        Map model = new HashMap();
        model.put("DFMServers", dfmServers);
        model.put("availableHosts", availHosts);
        model.put("refresh", refreshTreeMenu);
        model.put("SelectedDevice", String.valueOf(dfmDeviceId));
        model.put("availablNetApps", availableNetApps);
        model.put("hostNames", hostNames);


        ModelAndView mav = new ModelAndView(viewName, "FilerAssignement", model);

        return mav;
    }
  

    /**
     * Method to save all changes to the filer assignment
     */

    public ModelAndView saveFilerAssignments(HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        Map model = new HashMap();

        // retrieve the parameters
        String selectedDFMDeviceIdStr = request.getParameter("selectedDFMDeviceID") == null ? "0"
                : request.getParameter("selectedDFMDeviceID");
        int agentTypeID = Integer.parseInt(request.getParameter("filerAgentTypeID"));
        String filerOS = 401 == agentTypeID ? AgentTypeConstants.NETAPP_AGENT
                : "IBM System Storage N Series";
        String viewName = getViewName(agentTypeID);

        int dfmDeviceId = Integer.parseInt(selectedDFMDeviceIdStr);

        // Each entry has the form "deviceId|hostId", naming the proxy host a filer should move to.
        String[] selectedNetAppsArr = request.getParameterValues("selectedNetApps");

        // Plain device ids; entries that do not parse as integers are skipped when the clause is
        // built.
        String[] availableNetAppsArr = request.getParameterValues("availableNetApps");

        String regExp = (String) request.getParameter("regExp");
        if (regExp == null || regExp.equals("null"))
        {
            regExp = "";
        }
        boolean caseSensitiveBoolean = false;
        String caseSensitive = (String) request.getParameter("caseSensitive");
        if (caseSensitive != null && caseSensitive.equalsIgnoreCase("true"))
        {
            caseSensitiveBoolean = true;
        }

        // Maps Integer device id to Integer host id; if a device is posted twice, the later pair
        // overwrites the earlier.
        HashMap selectedNetAppsMap = new HashMap();
        StringTokenizer st = null;
        int selectedDeviceId = 0;
        int allocatedHostId = 0;
        // populate the selectedNetAppsMap
        if (selectedNetAppsArr != null)
        {

            for (int i = 0; i < selectedNetAppsArr.length; i++)
            {
                st = new StringTokenizer(selectedNetAppsArr[i], "|");
                // For example "12|7" gives device 12 and host 7, while "12" or "12|7|3" throws,
                // aborting the save before any push item or update. StringTokenizer skips empty
                // tokens, so "12||7" still counts as two.
                if (st.countTokens() != 2)
                {
                    throw new ServletException("Error parsing selected share! Could not assign share!!");
                }
                selectedDeviceId = Integer.parseInt(st.nextToken());
                allocatedHostId = Integer.parseInt(st.nextToken());
                selectedNetAppsMap.put(new Integer(selectedDeviceId), new Integer(allocatedHostId));
            }
        }
        // remove devices from selectedNetAppsMap for which the allocated proxy host has not changed
        List availableNetApps = getAllNetAppDevices(dfmDeviceId, regExp, caseSensitiveBoolean,
                filerOS);
        // Walks the filers under the same server and filter the page showed. Example: filer 12 has
        // parent host 7. A posted "12|7" is removed as unchanged; "12|9" queues a push item for
        // host 7 and stays in the map. With parent 0 (unassigned), no push item is queued and the
        // pair stays.
        for (int i = 0; i < availableNetApps.size(); i++)
        {
            Device dev = (Device) availableNetApps.get(i);
            if (selectedNetAppsMap.containsKey(new Integer(dev.getDeviceId())))
            {
                if (dev.getParentDeviceId() == ((Integer) selectedNetAppsMap.get(new Integer(dev
                        .getDeviceId()))).intValue())
                {
                    selectedNetAppsMap.remove(new Integer(dev.getDeviceId()));
                }
                else if (dev.getParentDeviceId() > 0
                        && dev.getParentDeviceId() != ((Integer) selectedNetAppsMap
                                .get(new Integer(dev.getDeviceId()))).intValue())
                {
                    // Queue a reassign push item for the current parent host of the filer
                    AgentPushItem api = new AgentPushItem(dev.getParentDeviceId(),
                            System.currentTimeMillis(), "ReAssigning " + dev.getHostName(), 0l, 0,
                            106, dev.getDeviceId(), "ReAssigning");
                    // Push items are inserted here, one per moved filer, before updateHostOs runs,
                    // so they are already stored if that update later throws.
                    AgentSetupMetaData.insertPushItem(api);
                }

            }
        }

        // create an sql query of the availableNetApps for updating the Devices
        StringBuffer availableNetAppsSqlQuery = new StringBuffer("DeviceId in (");

        if (availableNetAppsArr != null)
        {
            for (int i = 0; i < availableNetAppsArr.length; i++)
            {
                // only numeric device ids go into the query
                try
                {
                    // Parsing and re-appending the integer means only its decimal form, not the
                    // raw posted text, enters the clause.
                    availableNetAppsSqlQuery.append(Integer.parseInt(availableNetAppsArr[i].trim()))
                            .append(",");
                }
                catch (NumberFormatException e)
                {
                    // skip values that are not device ids
                }
            }
        }
        availableNetAppsSqlQuery.append("0)");
        // save allocations
        NetAppMetaData.updateHostOs(selectedNetAppsMap, availableNetAppsSqlQuery.toString(),
                dfmDeviceId, agentTypeID,filerOS);

        // Reached only when no step above threw.
        model.put("success", "true");

        ModelAndView mav = new ModelAndView(viewName, "SaveFilerAssignement", model);
        return mav;
    }

    /**
     * Any opsManager other than the NetApp name (compared ignoring case) selects the IBM N Series
     * operations manager OS.
     */
    private List getDFMServers(String opsManager) throws Exception
    {
        List agentsList = new ArrayList();
        if ("NetApp Operations Manager".equalsIgnoreCase(opsManager))
            agentsList.add("NetApp Operations Manager");
        else
            agentsList.add("IBM N Series Operations Manager");

        List availDFMServers = DeviceMetaData.getDevicesForOsList(agentsList);
        return availDFMServers;
    }

    private List getAllNetAppDevices(int dfmDeviceId, String regExp, boolean caseSensitive,
            String filerOs) throws Exception
    {
        List availableNetApps = NetAppMetaData.getAllNetAppDevices(dfmDeviceId, regExp,
                caseSensitive, filerOs);
        return availableNetApps;
    }
    
    
    /**
     * Writes the operations manager string for the filer given by netAppDeviceId as plain text. A
     * missing or non-numeric id throws NumberFormatException. Returning null tells the framework
     * the response is already written.
     */
    public ModelAndView getDFMDevice(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		
		String netAppDeviceID = request.getParameter("netAppDeviceId");
		
		String opsManager = NetAppMetaData.getDFMDevice(Integer.parseInt(netAppDeviceID));

		response.getWriter().write(opsManager);
		
		response.setContentType("text/txt");
        response.setHeader("cache-Control", "no-cache");
		
		return null;
		
	}

    
    
    /**
     * 405 selects the IBM N Series operations manager; every other id selects NetApp.
     */
    private String getOpsManager(int agentTypeID){
    	String opsManager="NetApp Operations Manager";
    	 
    	  if (agentTypeID==405){
    		  opsManager="IBM N Series Operations Manager";
    	  }
    	  return opsManager;
    }
    
    /**
     * 405 selects the IBM N Series view; every other id selects the NetApp view.
     */
    private String getViewName(int agentTypeID){
    	 String viewName ="NetAppFilerAssignment";
         if (agentTypeID==405){
        	 viewName ="IBMNSeriesFilerAssignment";
         }
    	
    	return viewName;
    }
}
