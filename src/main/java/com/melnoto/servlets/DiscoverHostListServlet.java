/*
 * Handles the discoverHosts request. It reads hosts from the AutoDiscovery.xml file in the tmp
 * folder under the real path. Any host whose IP address equals that of a device loaded for the
 * current user is dropped, and the remaining hosts are forwarded to DiscoverHostList.jsp. The
 * user's admin flag and id decide which devices are loaded for the comparison.
 */
package com.melnoto.servlets;

import com.melnoto.domain.AutoDiscoveryParser;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.DiscoveredHost;
import com.melnoto.security.User;
import com.melnoto.utils.PathUtils;

import java.io.File;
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
import javax.servlet.http.HttpSession;

public class DiscoverHostListServlet extends AbstractProfilerServlet implements ServerConstants {

	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {

		HttpSession session = request.getSession(true);
		User currentUser = (User) session.getAttribute("sessionCurrentUser");
		String deviceState = request.getParameter("deviceState");
		// Any other or missing deviceState makes this method return without forwarding or writing
		// a response.
		if(deviceState!=null && deviceState.equals("discoverHosts")) {
			String filePath= PathUtils.getRealPath()+"tmp"+File.separator + "AutoDiscovery.xml";
			AutoDiscoveryParser discover = new AutoDiscoveryParser();
			List allDevices= DeviceMetaData.loadDevices(currentUser.getIsAdmin(),currentUser.getUserId());
			List discoveredHost=discover.parseXml(filePath);
			List updateDiscoveredHosts= new ArrayList();
			Iterator discoverDevs=discoveredHost.iterator();
			boolean found=false;
			while(discoverDevs.hasNext()){
				// Reset for each discovered host. The inner loop sets it when any loaded device
				// has the same IP string; equals is used, so the strings must match exactly.
				found=false;
				DiscoveredHost disDevice=(DiscoveredHost)discoverDevs.next();
				Iterator allDevs=allDevices.iterator();
				while(allDevs.hasNext()){
					Device device=(Device)allDevs.next();
					if(!found && device.getDeviceIPAdress().equals(disDevice.getIpAddresss())){
						found=true;
					}
				}
				if(!found){
					updateDiscoveredHosts.add(disDevice);
				}
			}
			// With no loaded devices nothing can match, so the parsed list itself is exposed;
			// otherwise only the unmatched hosts are.
			if(allDevices.size() == 0){
			   request.setAttribute("AllDiscoveredHosts", discoveredHost);
			}else{
				request.setAttribute("AllDiscoveredHosts", updateDiscoveredHosts);
			}
				
			// Copied from parameter to attribute only when present, so the JSP can read it.
			String duplicateException = request.getParameter("DuplicateException");
			if(duplicateException!=null){
				request.setAttribute("DuplicateException",duplicateException);
			}
			String url="/jsp/DiscoverHostList.jsp";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
		}
	}
}
