/*
 * Prepares a device's real-time console page and forwards it to a JSP. It reads the DeviceId
 * parameter, looks up the device and takes the current user from the session. From these it sets
 * request attributes for the page title, title icon, a prefilled email, title bar links and the
 * tab menu with "Console" selected. For admin users it also looks up the device's overall
 * collection status and can expose one of two diagnostic messages before forwarding.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.profiler.domain.DeviceCollectionStatus;
import com.melnoto.profiler.managers.CollectionStatusManager;
import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsoleRealTimeHostServlet extends AbstractProfilerServlet implements ServerConstants
{
	private static final Log LOG=LogFactory.getLog("profiler");
 
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, Exception
    {
 		// DeviceId must be present and numeric: Integer.parseInt throws NumberFormatException on
 		// null or non-numeric text, before any attribute is set.
 		Device device=DeviceMetaData.getDevice(Integer.parseInt(request.getParameter("DeviceId")));
 		// getSession(true) creates a new session when none exists.
 		HttpSession session=request.getSession(true);
 		User user=(User)session.getAttribute("sessionCurrentUser");
 		request.setAttribute("pageTitle",HtmlUtils.getTitleForDevice(request.getContextPath(),device));
 		request.setAttribute("titleIcon",HtmlUtils.getTitleIconForDevice(request.getContextPath(),device,request.getLocale()));
		Email email=new Email(request);
		email.setSubject("Console for "+device.getHostName()+" - "+device.getDeviceIPAdress()+" - "+TimeUtils.convertToShortDateTime(System.currentTimeMillis()));
		request.setAttribute("email",email);
 		request.setAttribute("titleBarLinks",HtmlUtils.getTitleBarLinksForDevice(request,device,user,email));
 		request.setAttribute("tabMenu",TabMenuMetaData.getTabMenuForDevice(request.getContextPath(),"Console",device,user));
        // Only an admin flag of exactly 1 runs the collection status lookup; any other value skips
        // it, and neither diagnostic attribute is set.
        if (user.getIsAdmin() == 1)
        {
            // The manager is fetched by bean name from the Spring application context on each
            // admin request.
            CollectionStatusManager collectionStatusManager=(CollectionStatusManager)SpringApplicationContext.getBean("collectionStatusManager");
            DeviceCollectionStatus deviceCollectionStatus = collectionStatusManager.getOverallCollectionStatusForDevice(device.getDeviceId());
            // Status -1 exposes its message as an error. Status 0 exposes it only when the text
            // matches "Device has not collected yet." exactly and case-sensitively. Any other
            // combination sets neither attribute, so the JSP sees at most one of the two.
            if (deviceCollectionStatus.getStatus().intValue() == -1)
            {
                String titleBarDiagnoseErrorMsg = deviceCollectionStatus.getStatusMsg();
                request.setAttribute("titleBarDiagnoseErrorMsg", titleBarDiagnoseErrorMsg);
            }
            else
            if (deviceCollectionStatus.getStatus().intValue() == 0 && deviceCollectionStatus.getStatusMsg().equals("Device has not collected yet."))
            {
                String titleBarDiagnoseNotCollectedMsg = deviceCollectionStatus.getStatusMsg();
                request.setAttribute("titleBarDiagnoseNotCollectedMsg", titleBarDiagnoseNotCollectedMsg);
            }
        }
        // All attributes are set before this forward, so the JSP can read them.
        String url="/jsp/ConsoleRealTimeHost.jsp";
 		ServletContext context=getServletContext();
 		RequestDispatcher rd=context.getRequestDispatcher(url);
  		if(LOG.isDebugEnabled())
 		{
 			LOG.debug("Forwarding to: "+url);
 		}
 		rd.forward(request, response);
 		  				
    }

}
