/*
 * Serves the pieces of the external monitor frame set, chosen by the "state" parameter. "frame"
 * (also the default when state is missing) and "top" forward straight to their JSPs. "monitor"
 * gathers a backup client summary, the refresh time and NetApp file system status, then forwards
 * to the summary page. Any other state value forwards nothing and returns with an empty response.
 */
package com.melnoto.servlets;

import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.BackupServerSummaryTemplate;
import com.melnoto.domain.Device;
import com.melnoto.domain.ExternalMetaData;
import com.melnoto.domain.FileSystemMetaData;
import com.melnoto.utils.MonitorRefreshTime;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExternalFrameServlet extends AbstractExternalServlet implements ServerConstants {

	private static final String fileName = "ExternalFrameServlet.java";
	

	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, Exception {
		String state = request.getParameter("state");
		
		if (state == null)
			state = "frame";
		
		
		if ( (state != null) && state.equals("frame") ) {
			String url = "/jsp/ExternalFrame.jsp";
			
			ServletContext context = getServletContext();
			
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);	
			return;
		}
		
		else if ( (state != null) && state.equals("top") ) {
			String url = "/jsp/ExternalTop.jsp";
			
			ServletContext context = getServletContext();
			
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);	
			return;
		}
		
		
		else if ( (state != null) && state.equals("monitor") ) {
			
			List<BackupServerSummaryTemplate> cls = new ArrayList<BackupServerSummaryTemplate>();
			
			
			List devices = ExternalMetaData.getAllDevices();
			
			// Appending an empty string turns the refresh time into text for the page, whatever
			// its type.
			String lastTime = MonitorRefreshTime.getRefreshTime("external_monitor_refresh_time")+"";
			
			boolean hasBackup = false;
			// Scans the whole list rather than stopping at the first match. hasBackup ends true if
			// any device has the general backup role.
			Iterator devIter = devices.iterator();
			while(devIter.hasNext()){
				Device dev = (Device)devIter.next();
				if(dev.isRole("osRoleGeneralBackup"))
					hasBackup = true;
			}
			BackupServerSummaryTemplate buTemp = null;
			// When no device has that role, the summary is skipped and the "clients" attribute is
			// null, so the JSP must handle a missing summary.
			if(hasBackup)
				buTemp = BackupMetaData.getClientSummary(devices, BackupMetaData.getCycleStartTime(System.currentTimeMillis()));
			
			int[] netAppFSStatus = FileSystemMetaData.getNetAppFileSystemsStatus();
			
			request.setAttribute("clients", buTemp);
			request.setAttribute("lastTime", lastTime);
			request.setAttribute("netAppFSStatus", netAppFSStatus);
			
			
			String url = "/jsp/External.jsp";
			
			ServletContext context = getServletContext();
			
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);	
			return;
		}
	}
}
