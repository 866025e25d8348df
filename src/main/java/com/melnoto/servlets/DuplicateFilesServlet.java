/*
 * Builds the duplicate-files report for a device or a file-analysis target and forwards to
 * DuplicateFiles.jsp. A filter fragment is first assembled from the os and category parameters.
 * Then either a per-file listing, when fileName is given, or a duplicate summary is fetched for
 * the chosen devices. When a deviceId is given, title, email, title bar and tab menu attributes
 * are added by one of two branches: os values starting with FAT- are handled as file-analysis
 * targets, and all others as plain devices. Sort and device or target parameters are appended to
 * the forward URL.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.enterpriseReports.DuplicateFilesMetaData;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.security.User;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class DuplicateFilesServlet extends AbstractProfilerServlet implements ServerConstants {

private static final String LOG_SOURCE = "DuplicateFilesServlet";

	
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, Exception {
		
		// NumberUtils.toInt gives 0 for a missing or non-numeric value, so the tab menu then
		// receives 0.
		Integer selectedOrderOfTabMenuLink = NumberUtils.toInt(request.getParameter("selectedTabLink"));
		String fileName = request.getParameter("fileName");
		String deviceId = request.getParameter("deviceId");
		String sortField = request.getParameter("sortField");
		String sortDirection = request.getParameter("sortDirection");
		HttpSession session = request.getSession(true);
		User currentUser = (User) session.getAttribute("sessionCurrentUser");
		List summaries = new ArrayList();
		List devices = null;
		String os = request.getParameter("os");
		String category = request.getParameter("category");
		// filter and AND build a condition string, and AND stays blank until a first condition
		// exists. Example: os Windows and category Local Shares give " addtoFS = 1  AND
		// targetType=1".
		String filter = " ";
		String AND = " ";
		// A null os or any non-FAT os restricts rows to addtoFS = 1, while FAT- values start with
		// an empty filter.
		if(os == null || (os != null && !os.startsWith("FAT-"))) {
			filter = " addtoFS = 1 ";
			AND = " AND ";
		}	
		if (category != null){
			if (category.equalsIgnoreCase("Local Shares")){
				filter += AND + "targetType=1" ;
				AND = " AND ";
			}else if (category.equalsIgnoreCase("Files")) {
				// NAS-role os values, ONStor VSVR and FAT-Remote Share get targetType 3, FAT-Local
				// Share gets 1, and everything else gets 0. FAT-Remote Share is caught here, so
				// only FAT-Local Share reaches the next branch.
				if(OsRoleMetaData.isOsInRole(os, "osRoleGeneralNas") ||
						"ONStor VSVR".equalsIgnoreCase(os) ||
						os != null && "FAT-Remote Share".equalsIgnoreCase(os)) {
					filter += AND + "targetType=3" ;
					AND = " AND ";
				} else if( os != null && 
						("FAT-Local Share".equalsIgnoreCase(os) ||
						"FAT-Remote Share".equalsIgnoreCase(os))) {
					filter += AND + "targetType=1" ;
					AND = " AND ";
				} else {
					filter += AND + "targetType=0" ;
					AND = " AND ";
				}
			}
		}
		
		// Stays empty unless the summary branch finds a file-system id for a FAT- target; the
		// title code later needs it to look up the base path.
		String dkFileSystemId = "";

		// File Was selected Print out summary information about this file
		if (fileName != null && !fileName.equals("null") && !fileName.equals("")) {
			if (sortField == null || sortField.equals("null") || sortField.equals("")) {
				// The default per-file sort is by size, largest first. An explicit sortField keeps
				// whatever sortDirection was passed, which may be null.
				sortField = "sizeBytes";
				sortDirection = "DESC";
			}
			if (deviceId != null && !deviceId.equals("") && !deviceId.equals("null")) {
				devices = new ArrayList();
				devices.add(DeviceMetaData.getDevice(Integer.parseInt(deviceId)));
				// For os VFiler, the single device is replaced by that device's child devices.
				if(os != null && os.equals("VFiler")) {
					devices = DeviceMetaData.getChildDevices(Integer.parseInt(deviceId));
				}
			}
			else {
				devices = DeviceMetaData.getDevicesForUser(currentUser.getUserId());
			}
			// Turns each <<DOT>> token back into a dot; for example, report<<DOT>>doc becomes
			// report.doc.
			fileName =StringUtils.replace(fileName,"<<DOT>>", ".");
			summaries = DuplicateFilesMetaData.getDuplicateFiles(devices, fileName, sortField, sortDirection,filter);
			
		}
		
		// No File was Selected print out the summary.
		else {
			if (sortField == null || sortField.equals("null") || sortField.equals("")) {
				// The default summary sort is by duplicate count, highest first.
				sortField = "dupCount";
				sortDirection = "DESC";
			}
			if(os != null && os.startsWith("FAT-")) {
				String targetName = getStringParam(request.getParameter("targetName"), "");
				// A FAT- target name maps to a file-system id. When that id is non-empty and not
				// "null", it narrows the summary filter.
				dkFileSystemId = ReporterMetaData.findDKFileSystemIdForTarget(targetName);
				if(dkFileSystemId != null
						&& !dkFileSystemId.equals("null")
						&& !dkFileSystemId.equals(""))	{
					filter += AND + "dkFileSystemId = " + dkFileSystemId + " ";
					AND = " AND ";
				}
			}

			if (deviceId != null && !deviceId.equals("") && !deviceId.equals("null")) {
				devices = new ArrayList();
				devices.add(DeviceMetaData.getDevice(Integer.parseInt(deviceId)));
				// As in the per-file branch, a vFiler os swaps the device for its children.
				if(os != null && os.equals(AgentTypeConstants.NETAPP_VFILER)) {
					devices = DeviceMetaData.getChildDevices(Integer.parseInt(deviceId));
				}
			}
			else {
				devices = DeviceMetaData.getDevicesForUser(currentUser.getUserId());
			}
			summaries = DuplicateFilesMetaData.getDuplicateFilesSummary(devices, sortField, sortDirection,filter);
		}
		request.setAttribute("devices", devices);
		request.setAttribute("summaries", summaries);
		request.setAttribute("fileName", fileName);
		String targetString = "";
		// From here on, deviceId is used as a URL fragment. It is blank when absent and becomes
		// &DeviceId=n for plain devices, while FAT- targets keep it bare and carry it inside
		// targetString.
		if (deviceId == null || deviceId.equals("null") || deviceId.equals("")) {
			deviceId = "";
		} else {
			if(os != null && os.startsWith("FAT-")) {
				String targetName = getStringParam(request.getParameter("targetName"), "");
				int targetType = getIntParam(request.getParameter("targetType"), 100); // default when no target type is given
				// Example: targetName share1, targetType 1 and deviceId 7 give
				// &targetName=share1&targetType=1&DeviceId=7.
				targetString = "&targetName=" + targetName + "&targetType=" + String.valueOf(targetType) + "&" + "DeviceId" + "=" + deviceId;

				Email mail = new Email(request);
				mail.setSubject("Duplicate Files for " + targetName);
				request.setAttribute("email", mail);
				String requestUrl = (String) request.getAttribute("requestUrl");
				List titleBarLinks = new ArrayList();
				titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
				titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, mail.getSubject()));
				request.setAttribute("titleBarLinks", titleBarLinks);
				String basePath = targetName;
				// basePath falls back to the target name unless targetType is non-zero and the
				// summary branch found a file-system id.
				if (targetType != 0 && !dkFileSystemId.equals("")) {
					basePath = ReporterMetaData.findBasePathForTarget(dkFileSystemId, targetType);
				} 
	
				Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceId));
				// Target name and base path are HTML-escaped before being wrapped with a line
				// break and a small span that holds the device host and os.
				request.setAttribute("pageTitle", new HtmlString(
						StringEscapeUtils.escapeHtml(targetName) + " (" + StringEscapeUtils.escapeHtml(basePath) + ") " + 
						"<br/><span class=\"titlepagelitexsm\">" + 
						"Device : " + device.getHostName() +
						"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + 
						"OS: " + device.getOs() + "</span>"));
				request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForFileAnalysisTarget(
						request.getContextPath(), os, request.getParameter("category"), currentUser, 
						targetName, targetType, Integer.parseInt(deviceId),selectedOrderOfTabMenuLink));
			} else {
				Device dev = DeviceMetaData.getDevice(Integer.parseInt(deviceId));
				// deviceId now holds the URL fragment instead of the number, so the getDevice call
				// above must run first.
				deviceId = "&DeviceId=" + deviceId;
				Email email = new Email(request);
		        email.setSubject("Duplicate Files for " + dev.getHostName() + " - " + dev.getDeviceIPAdress() + " - " + TimeUtils.convertToShortDateTime(System.currentTimeMillis()));
				request.setAttribute("email", email);
	            request.setAttribute("pageTitle", HtmlUtils.getTitleForDevice(request.getContextPath(), dev));
		        request.setAttribute("titleBarLinks", HtmlUtils.getTitleBarLinksForDevice(request, dev, currentUser, email));
		        request.setAttribute("titleIcon", HtmlUtils.getTitleIconForDevice(request.getContextPath(), dev, request.getLocale()));
	            request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForDevice(request.getContextPath(), category, dev, currentUser,selectedOrderOfTabMenuLink));
			}
		}
		// Example: sortField dupCount, sortDirection DESC and plain device 5 give
		// /jsp/DuplicateFiles.jsp?sortField=dupCount&sortDirection=DESC&DeviceId=5.
		String url="/jsp/DuplicateFiles.jsp?sortField="+sortField+"&sortDirection="+sortDirection+deviceId+targetString;
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	}
}
