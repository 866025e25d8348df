/*
 * Builds the external status page by scanning every device for the general backup role. Only if at
 * least one device has that role does it ask BackupMetaData for a client summary of all devices,
 * measured from the start of the current backup cycle. The summary is stored as the "clients"
 * request attribute before the request is forwarded to /jsp/Enter. When no backup device exists
 * that attribute is null, so the page must cope with a missing summary.
 */
package com.melnoto.servlets;

import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.BackupServerSummaryTemplate;
import com.melnoto.domain.Device;
import com.melnoto.domain.ExternalMetaData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExternalStatusServlet extends AbstractExternalServlet implements ServerConstants{
    
        private static final String fileName = "ExternalStatusServlet.java";
        
        public ExternalStatusServlet(){
            super();
        }
        
        public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, Exception {
            List    displayList;
            
            displayList = new ArrayList();
            
            boolean hasBackup = false;
            
            List devices = ExternalMetaData.getAllDevices();            
            Iterator devIter = devices.iterator();
            // The loop does not stop at the first match, because it only needs to know whether any
            // device holds the backup role.
            while(devIter.hasNext()){
                Device dev = (Device) devIter.next();
                if (dev.isRole("osRoleGeneralBackup")) {
                    hasBackup = true;
                }
            }
            
            BackupServerSummaryTemplate buTemp = null;
            if (hasBackup) {
                // get a list of all backup clients
                buTemp = BackupMetaData.getClientSummary(devices, BackupMetaData.getCycleStartTime(System.currentTimeMillis()));
            }
            request.setAttribute("clients", buTemp);
            
            String url = "/jsp/Enter";
            ServletContext context  = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
        }
    
    
}
