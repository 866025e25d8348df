/*
 * Renders the device list page and routes the device actions that start from it, all keyed on the
 * deviceState parameter. It first puts licensing and integration flags on the request. Create and
 * edit requests are forwarded to DeviceEditServlet and return at once. Delete, changeActive and
 * refresh change the device or keep the filter, then fall through to the rendering path. That path
 * loads the current user's devices with the requested grouping and filter, retries with the None
 * filter when nothing matches, and builds a sorted, distinct operating-system list before
 * forwarding everything to DeviceList.jsp.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.DeviceToGroups;
import com.melnoto.profiler.managers.OrionIntegrationConfigManager;
import com.melnoto.profiler.web.support.OrionSRMVerbInvoker;
import com.melnoto.profiler.web.support.exceptions.OrionSRMVerbInvocationException;
import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.license.LicenseUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceListServlet
extends AbstractProfilerServlet
implements ServerConstants
{
    private static final Log LOG = LogFactory.getLog("profiler");
   
    /**
     * Both collaborators are looked up from the Spring context when the servlet instance is
     * created, so every request handled by this instance uses the same two beans.
     */
    OrionSRMVerbInvoker orionSRMVerbInvoker = (OrionSRMVerbInvoker)SpringApplicationContext.getBean("orionSRMVerbInvoker");
    OrionIntegrationConfigManager orionIntegrationConfigManager = (OrionIntegrationConfigManager) SpringApplicationContext
    .getBean("orionIntegrationConfigManager");
    
    
    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException, SQLException
    {
        // A new session is created if none exists, but the rendering path reads the current user
        // from it and dereferences that user, so the page needs an existing session that holds
        // sessionCurrentUser.
        HttpSession session = request.getSession(true);
        
        request.setAttribute("refresh", "true");
        String strState = request.getParameter("deviceState");
        
        if(LOG.isDebugEnabled())
        	LOG.debug("deviceState: "+strState);
        
        // pageName tells the JSP which servlet produced the page.
        String strURI = "DeviceListServlet";
        
        
        
        request.setAttribute("pageName", strURI);
        User currentUser = (User)session.getAttribute("sessionCurrentUser");
        List licAgents = com.melnoto.domain.DeviceMetaData.getAllAgents();
        request.setAttribute("licensedAgents", licAgents);
        LicenseUtils licenseUtils = LicenseUtils.getInstance();
        // The integration-mode flag is read on every request, so the JSP sees the current
        // configuration rather than a cached value.
        boolean isOrionIntegrated = orionIntegrationConfigManager.isOrionIntegrationMode();
        request.setAttribute("isOrionIntegrated", isOrionIntegrated);
        
        // Storage licensing is checked twice: once against the disk count of storage array devices
        // and once with -1L instead of a count; the JSP receives each result under its own
        // attribute name.
        boolean strgArrayLicenses = licenseUtils.isStorageLicensed(DeviceMetaData.getStrgArrayDevicesDiskCount());
        request.setAttribute("storageArrayLicenses", strgArrayLicenses);
        
        boolean strgLicenseValid = licenseUtils.isStorageLicensed(-1L);
        request.setAttribute("storageLicenseValid", strgLicenseValid);
        
        // The two backup tiers are checked separately by their codes, so either, both or neither
        // flag can be true.
        boolean backupLicenseTypeOne = licenseUtils.isBackupTierLicensed("BU1");
        request.setAttribute("backupLicenseTypeOne", backupLicenseTypeOne);
     
        boolean backupLicenseTypeTwo = licenseUtils.isBackupTierLicensed("BU2");
        request.setAttribute("backupLicenseTypeTwo", backupLicenseTypeTwo);
       
        boolean serverLicense = licenseUtils.isServerLicensed();
        request.setAttribute("serverLicenseValid", serverLicense);
        
        boolean hpP4000ClusterConfigued = DeviceMetaData.isHPP400ClusterConfigured();
        request.setAttribute("HpP4000ClusterConfigued",hpP4000ClusterConfigued);
        
        // Create requests, including the continue variant, go to DeviceEditServlet with the
        // request unchanged, and the method returns, so none of the list loading below runs.
        if (strState != null && (strState.equals("createDevice") || strState.equals("createDeviceContinue")))
        {
            if(LOG.isDebugEnabled())
            	LOG.debug("CREATE_DEVICE");

            String strURL = "/DeviceEditServlet";
            if(LOG.isDebugEnabled())
            	LOG.debug("forwarding to: "+strURL);
            ServletContext objServletContext = getServletContext();
            RequestDispatcher objDispatcher = objServletContext.getRequestDispatcher(strURL);
            objDispatcher.forward(request, response);
            return;
        } 
        else if (strState != null && strState.equals("editDevice"))
        {
            if(LOG.isDebugEnabled())
            	LOG.debug("EDIT_DEVICE");

            String closeOnCancel = request.getParameter("closeOnCancel");
            String closeOnSave = request.getParameter("closeOnSave");
            
            // The edit forward carries both close flags as query parameters; an absent parameter
            // is appended as the text null by string concatenation.
            String strURL = "/DeviceEditServlet?closeOnCancel="+closeOnCancel+"&closeOnSave="+closeOnSave;
                        
            if(LOG.isDebugEnabled())
            	LOG.debug("forwarding to: "+strURL);
            ServletContext objServletContext = getServletContext();
            RequestDispatcher objDispatcher = objServletContext.getRequestDispatcher(strURL);
            objDispatcher.forward(request, response);
            return;
        }
        else if (strState != null && strState.equals("deleteDevice"))
        {
            if(LOG.isDebugEnabled())
            	LOG.debug("DELETE_DEVICE");

            // DeviceId must be a numeric parameter; a missing or non-numeric value makes parseInt
            // throw before anything is deleted.
            int nDeviceId = Integer.parseInt(request.getParameter("DeviceId"));
            // The agent type is read before the delete so that it is still known for the license
            // check that follows.
            int nAgentTypeId = DeviceMetaData.getAgentTypeId(nDeviceId);
            DeviceMetaData.deleteDevice(nDeviceId);
            // A license refresh is requested only for these agent type ids; if it fails, the error
            // is logged and the list is still rendered.
            if (nAgentTypeId == 401 || nAgentTypeId == 405 || nAgentTypeId == 1601 || nAgentTypeId == 2401 || nAgentTypeId == 2901) {
                try {
                    orionSRMVerbInvoker.refreshLicense();
                } catch (OrionSRMVerbInvocationException e) {
                    LOG.error("RefreshLicense invocation failed", e);
                }
            }
            // Unlike create and edit, this branch falls through to the rendering path below, as do
            // changeActive and refresh, each carrying the filter the request came with.
            request.setAttribute("refresh", "true");
            request.setAttribute("deviceState", "deleteDevice");
            String strFilter = request.getParameter("filter");
            request.setAttribute("filter", strFilter);
        }
        else if (strState != null && strState.equals("changeActive"))
        {
            if(LOG.isDebugEnabled())
            	LOG.debug("CHANGE_ACTIVE");

            int nDeviceId = Integer.parseInt(request.getParameter("DeviceId"));
              DeviceMetaData.updateActive(nDeviceId);
              String strFilter = request.getParameter("filter");
              request.setAttribute("filter", strFilter);
        }
        else if (strState  != null && strState.equals("refresh")){            
            String strFilter = request.getParameter("filter");
            request.setAttribute("filter", strFilter);
        }
        
        // The defaults are sorting by device name with an empty filter. Both are replaced only
        // when selectedGrpBy is sent and filter is present and is not the text null in any case;
        // the filter then goes through replaceSpclSQLChars before it reaches the query.
        String sortBy = "Device Name";
        String filter = "";
        if (request.getParameter("selectedGrpBy") != null)
        {
            if(request.getParameter("filter") != null && !request.getParameter("filter").equalsIgnoreCase("null")){
            sortBy = request.getParameter("selectedGrpBy").trim();
            filter = request.getParameter("filter");
            filter = ReplaceString.replaceSpclSQLChars(filter);
            }
        }
      
        request.setAttribute("selectedGrpBy", sortBy);
        // Devices are loaded for the current user with the chosen grouping and filter; the filter
        // attribute is overwritten below with the value actually used.
        List alldevices = DeviceMetaData.loadDevicesForDeviceListPage(currentUser,sortBy,filter);
        
        //when filter returns empty set of devices, get the full list
        if((alldevices == null || alldevices.size() == 0) && !filter.equalsIgnoreCase("None")) {
            // For example, a filter of "" or any group value that matches nothing is retried as
            // None. A filter that is already None is not retried, so the list can still be empty
            // or null.
            filter = "None";
            alldevices = DeviceMetaData.loadDevicesForDeviceListPage(currentUser,sortBy,filter);
        }
        request.setAttribute("filter", filter);
        request.setAttribute("allDevices", alldevices);
        
      
        // The OS choices come from the user's device-to-group rows rather than from the filtered
        // device list above, so they do not shrink when a filter is applied.
        List filterList = DeviceMetaData.loadDevicesGroups("", currentUser.getIsAdmin(), currentUser.getUserId());
        List osList = new ArrayList();
        
        for (Iterator iter = filterList.iterator(); iter.hasNext();)
        {
            DeviceToGroups element = (DeviceToGroups) iter.next();
            Device currentDevice = (Device)element.getObj2();

            String os = currentDevice.getOs();
            // The contains check keeps each OS value once; the list is then sorted without regard
            // to case before it is given to the JSP.
            if(!osList.contains(os)){
                osList.add(os);
            }
        }

        
        Collections.sort(osList, String.CASE_INSENSITIVE_ORDER);

        request.setAttribute("FilterList", osList);
        
        String strURL = "/jsp/DeviceList.jsp";
        if(LOG.isDebugEnabled())
        	LOG.debug("forwarding to: "+strURL);
        ServletContext objServletContext = getServletContext();
        RequestDispatcher objDispatcher = objServletContext.getRequestDispatcher(strURL);
        objDispatcher.forward(request, response);
    }
    
    
}
