/*
 * Builds the console page for a host group or a single device and hands it to the servlet or JSP
 * that matches what was asked for. GroupId, DeviceId, osRole and storageGroup decide the path. A
 * bare device request first goes to the host frame servlet. A group request either forwards to a
 * group page, narrows itself to one device, or falls through to the generic console. A device
 * request is matched against OS names and roles in a fixed order, and the first match wins. All
 * data reaches the JSPs as request attributes, and the session supplies the current user and a
 * per-user snapshot preference. Each path that does not throw ends in one forward followed by a
 * return.
 */
package com.melnoto.servlets;

import com.melnoto.chart.GenericPieChartableObject;
import com.melnoto.collector.domain.CollectionListMetadata;
import com.melnoto.domain.BackupClientTrendTemplate;
import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.CelerraMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.DiskUsageMetaData;
import com.melnoto.domain.DiskUsageTemplate;
import com.melnoto.domain.EMCMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.EventSummaryMetaData;
import com.melnoto.domain.EventSummaryTemplate;
import com.melnoto.domain.ExchangeMetaData;
import com.melnoto.domain.ExchangeUsageTemplate;
import com.melnoto.domain.FibreChannelMetaData;
import com.melnoto.domain.FileSystemMetaData;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.NetAppInfoTemplate;
import com.melnoto.domain.NetAppLunInfoTemplate;
import com.melnoto.domain.NetAppMetaData;
import com.melnoto.domain.PerformanceTemplate;
import com.melnoto.domain.SANGroupInfoTemplate;
import com.melnoto.domain.SANStorageMetaData;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.VCMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.profiler.domain.DeviceCollectionStatus;
import com.melnoto.profiler.managers.CollectionStatusManager;
import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Has no instance fields, only static constants, so everything one request needs lives in locals,
 * request attributes and the session.
 */
public class ConsoleServlet extends AbstractProfilerServlet implements ServerConstants{
	/**
	 * Logs under the shared "profiler" category rather than a per-class logger name.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");
	private static final long serialVersionUID = -3631856573767014408L;

	/**
	 * Makes decisions in a strict order: the frame redirect, then group handling, which can set
	 * deviceIdStr, then device dispatch, then the common tail. Moving a block changes which page a
	 * request reaches.
	 */
	@Override
	public void handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, SQLException, Exception {
		LOG.debug("In ConsoleServlet...");
		
		// With GroupId only, this is a group console. With DeviceId, with or without GroupId, it
		// is a device console. With neither, the method skips to the generic tail with a null
		// device list.
		String groupIdStr = request.getParameter("GroupId");
		String deviceIdStr = request.getParameter("DeviceId");
				
		// Missing values, empty text and the literal text "null" all count as unset here. They are
		// replaced by "50". The value is later passed to Integer.parseInt for group events, so
		// non-numeric input throws at that point.
		String eventLimit   = request.getParameter("eventLimit");
		if(eventLimit == null || eventLimit.equals("null") || eventLimit.equals(""))
			eventLimit  = "50";
		request.setAttribute("eventLimit",eventLimit      );

		// Defaults to "false" so later equals calls never see null. Only the exact text "true"
		// turns on the storage group paths.
		String storageGroup = request.getParameter("storageGroup");
		if(storageGroup == null) {
			storageGroup = "false";
		}
		// "osRoleAll" makes the first test in the group classification loop true for every device,
		// so an unfiltered group always counts as a host group.
		String osRole = "osRoleAll";
		String frameFlag = null;
		if(request.getParameter("osRole") != null) osRole = request.getParameter("osRole");
		// A device request without frameFlag is sent to the host frame servlet. The presence of
		// frameFlag, with any value, skips this step so the console content itself is built below.
		if(deviceIdStr != null){
			frameFlag = request.getParameter("frameFlag");
			if(frameFlag == null){
				// Stays true unless a ping is requested for a general Quantum device. In that case
				// the request is not forwarded to the frame and carries on into the device section
				// below, which repeats the ping.
				boolean forwardFlag = true;
				// Any value of the ping parameter, even empty, triggers the ping. Only its
				// presence is checked.
				String toPing = request.getParameter("ping");
				if(toPing != null) {			
				// Integer.parseInt throws NumberFormatException on a non-numeric DeviceId. A
				// missing device just skips the ping.
				Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceIdStr));
				if(device != null){
					if(device.isRole("osRoleGeneralQuantum")){
						forwardFlag = false;
					}
					LOG.info("Pinging host ID:" + device.getDeviceID() + ". IP:" + device.getDeviceIPAdress() + ". NAME:" + device.getHostName());
					// A result of zero or more is logged as up and a negative one as down. The
					// outcome is only logged and never stored on the request.
					long pingResult = device.ping(true);
					if(pingResult >= 0){
						LOG.info("Host ID:" + device.getDeviceID() + " is UP!");
					}else{
						LOG.info("Host ID:" + device.getDeviceID() + " is DOWN!");
					}
				}
				}
				String url = "/ConsoleHostFrameServlet";
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				// With no ping parameter, forwardFlag is still true and every device goes to the
				// frame servlet, Quantum ones included.
				if(forwardFlag){
					rd.forward(request,response);
					return;
				}
			}
		}
		
		// Set for every request that was not forwarded above, so the shared page layout sees the
		// Console category.
		request.setAttribute("category","Console");
                List                    devices = null;
                // getSession(true) creates a session when none exists. The device and backup
                // sections dereference currentUser, so those paths need the sessionCurrentUser
                // attribute to be present.
                HttpSession session             = request.getSession(true);
                User currentUser                = (User)session.getAttribute("sessionCurrentUser");
		// Set by the classification loop below and used to choose between the backup summary
		// forward, narrowing to one device, and the group console.
		boolean goToGroups = false;
		boolean goToBackupGroups = false;
		boolean goToSanGroups = false;
            
                // Group handling runs only when no DeviceId is given. group.getGroupName() is
                // called straight away, so loadGroup has to return a group for this id.
                if(groupIdStr  != null && deviceIdStr == null){     
                  Group group = GroupMetaData.loadGroup(Integer.parseInt(groupIdStr));
			// The email subject names the group and carries the current time in short form, giving
			// each console email a distinct subject.
			Email email = new Email(request);
			email.setSubject("Console for " + group.getGroupName() + " - " + TimeUtils.convertToShortDateTime(System.currentTimeMillis()));
			request.setAttribute("email",email);
			request.setAttribute("pageTitle", HtmlUtils.getTitleForGroup(request.getContextPath(), group));
			request.setAttribute("titleBarLinks", HtmlUtils.getTitleBarLinksForGroup(request, group, email));
			
			// Backup client groups use the sub-group's devices and are handled entirely by the
			// backup client group servlet.
			if(osRole.equals("osRoleGeneralBackupClient")){
				devices = DeviceMetaData.getDevicesforSubGroup(Integer.parseInt(groupIdStr));
				request.setAttribute("devices",devices);
				request.setAttribute("groupName", group.getGroupName());
				
				String url = "/ConsoleBackupClientGroupServlet";
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;
				
			}else if(osRole.equals("osRoleGeneralVmwareESXGroups")){
				 devices = DeviceMetaData.getDevicesForGroup(Integer.parseInt(groupIdStr), "osRoleGeneralVmwareESXGroups");
				request.setAttribute("devices",devices);
				request.setAttribute("groupName", group.getGroupName());
				
				String cpuORram    = request.getParameter("cpuORram");
				// Sanitising runs before the defaults are applied, so a missing parameter reaches
				// replaceSpclSQLChars as null first. After that, null becomes "CPU" or "DS".
				cpuORram    = ReplaceString.replaceSpclSQLChars(cpuORram);
				String dsORvmdk    = request.getParameter("dsORvmdk");
				dsORvmdk    = ReplaceString.replaceSpclSQLChars(dsORvmdk);
				if(cpuORram==null) cpuORram = "CPU";
				if(dsORvmdk==null) dsORvmdk = "DS";
				Map assetInfo = VCMetaData.getAssetInfo(Integer.parseInt(groupIdStr),"ESX Group");
				// Both top lists are sorted descending and capped at 10 entries. The metric is
				// picked by the cpuORram and dsORvmdk values, and the filter text is the same for
				// both.
				List top10UsageCPU = VCMetaData.getUsageBy(Integer.parseInt(groupIdStr),cpuORram,"DESC",10,"type = 21");
				List top10UsageDataStore = VCMetaData.getUsageBy(Integer.parseInt(groupIdStr),dsORvmdk,"DESC",10,"type = 21");
				
				// The JSP reads these attribute names, which differ from the local names: for
				// example, assetInfo is published as "allFAReps".
				request.setAttribute("allFAReps",assetInfo);
				request.setAttribute("top10CPU",top10UsageCPU);
				request.setAttribute("top10DataStore",top10UsageDataStore);
				
				// Reads the same session attribute as currentUser above.
				User user = (User)session.getAttribute("sessionCurrentUser");
				request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForGroup(request.getContextPath(), "VMware ESX Group", "Console", user, group));
				request.setAttribute("pageTitle", new HtmlString(group.getGroupName() + " Console "));
		
				String url = "/jsp/ConsoleVMwareESXGroup.jsp";
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;
			}else if(osRole.equals("osRoleGeneralSan")){
				devices = FileSystemMetaData.getFileSystemsForSanGroup(Integer.parseInt(groupIdStr));
				request.setAttribute("groupName", group.getGroupName());
				}
			else if(storageGroup != null && storageGroup.equals("true")){
				devices = FileSystemMetaData.getFileSystemsForGroup(Integer.parseInt(groupIdStr));
				request.setAttribute("groupName", group.getGroupName());
                                request.setAttribute("enableLinks","false");
                                request.setAttribute("showEvents","false");
								request.setAttribute("showAsset","false");
			}	
			else
			{
				
				// The host group path loads every device in the group and removes those without
				// osRole. It uses Iterator.remove, so the returned list must allow removal.
				request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForGroup(request.getContextPath(), "Host Group", "Console", currentUser, group));
				devices = DeviceMetaData.getDevices(Integer.parseInt(groupIdStr));
				for(Iterator itr = devices.iterator(); itr.hasNext();){
                    Device d = (Device)itr.next();
                    if(!d.isRole(osRole))
                            itr.remove();
                    }
                }
			// A null list from any of the lookups above is reported as a group that no longer
			// exists.
			if (devices == null){
				throw new Exception("Group " + groupIdStr + " no longer exists!");
			}
			// Sets the flag of the first matching test for each device. Under osRoleAll every
			// device sets goToGroups. For a specific role, the flag for that role is set when a
			// device holds it. For example, osRole "osRoleGeneralBackup" with one backup server
			// sets only goToBackupGroups. An empty list sets no flag.
			for(Iterator it = devices.iterator(); it.hasNext();){
                                Device d = (Device) it.next();
			
			   if((d.isRole("osRoleGeneralHost")&& osRole.equals("osRoleGeneralHost")) || osRole.equals("osRoleAll")){
					goToGroups = true;
			   }
			   else if((d.isRole("osRoleGeneralBackup")&& osRole.equals("osRoleGeneralBackup")) || osRole.equals("osRoleAll")){
					goToBackupGroups = true;
			   }
			   else if((d.isRole("osRoleGeneralSan")&& osRole.equals("osRoleGeneralSan")) || osRole.equals("osRoleAll")){
					goToSanGroups = true;
			   }
			   else if(osRole.equals("osRoleGeneralApplication")){
					goToGroups = true;
			   }
			}
			// When no flag was set, the request is narrowed to one device holding osRole. The last
			// such device in list order wins. For example, a database role group with devices 7
			// and 9 continues as the device console for 9. With no match, deviceIdStr stays null.
			if(!goToGroups && !goToBackupGroups && !goToSanGroups){               
				for(Iterator dIter = devices.iterator(); dIter.hasNext();){
					Device d = (Device)dIter.next();
					if(d.isRole(osRole)){
						deviceIdStr = "" + d.getDeviceID();
					}
				}
	                }
			// Backup groups are summarised by the enterprise backup servlet only when neither host
			// nor SAN flags are set.
			if(goToBackupGroups && !goToGroups && !goToSanGroups){
				request.setAttribute("devices",devices);
				request.setAttribute("groupName", group.getGroupName());
				
				// The query string in the dispatcher path is added to the forwarded request's
				// parameters, so the target sees view set to "Server Types".
				String url = "/EnterpriseBackupSummaryServlet?view=Server Types";
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;		
			}
		}
		
		
		// Reached for device requests that passed the frame step, and for group requests that were
		// narrowed to one device above. In the second case the group's email, title and links are
		// replaced by the device's.
		if(deviceIdStr != null){
			Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceIdStr));
			if (device == null){
				throw new Exception("Device no longer exists!");
			}
			
			// Gives the device console its own email. The subject combines host name, IP address
			// and the current short date-time.
			Email email = new Email(request); 
			email.setSubject("Console for " + device.getHostName() + " - " + device.getDeviceIPAdress() + " - " + TimeUtils.convertToShortDateTime(System.currentTimeMillis())); 
			request.setAttribute("email", email); 

			request.setAttribute("pageTitle", HtmlUtils.getTitleForDevice(request.getContextPath(), device));
			request.setAttribute("titleBarLinks", HtmlUtils.getTitleBarLinksForDevice(request, device, currentUser, email));
			request.setAttribute("titleIcon", HtmlUtils.getTitleIconForDevice(request.getContextPath(), device, request.getLocale()));
			
			request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForDevice(request.getContextPath(), "Console", device, currentUser));
			
			// Only users whose admin flag equals 1 see the collection diagnosis banner. The status
			// manager is fetched from the Spring context by bean name on every request.
			if(currentUser.getIsAdmin()==1){
				CollectionStatusManager collectionStatusManager = (CollectionStatusManager) SpringApplicationContext.getBean("collectionStatusManager");
				
				DeviceCollectionStatus deviceCollectionStatus = collectionStatusManager.getOverallCollectionStatusForDevice(device.getDeviceId());
				// Status -1 shows the rule's error message. Status 0 shows a banner only when the
				// message matches "Device has not collected yet." exactly. Every other status
				// shows no banner.
				if(deviceCollectionStatus.getStatus().intValue() == -1){

					//show matched rule specific message on top of the page.
					String titleBarDiagnoseErrorMsg = deviceCollectionStatus.getStatusMsg();
					request.setAttribute("titleBarDiagnoseErrorMsg", titleBarDiagnoseErrorMsg);
					
				} else if((deviceCollectionStatus.getStatus().intValue() == 0) && (deviceCollectionStatus.getStatusMsg().equals("Device has not collected yet."))){
					String titleBarDiagnoseNotCollectedMsg = deviceCollectionStatus.getStatusMsg();
					request.setAttribute("titleBarDiagnoseNotCollectedMsg", titleBarDiagnoseNotCollectedMsg);
				}
			}
			
			// Same ping-and-log step as in the frame section. A pinged Quantum device that skipped
			// the frame is pinged again here.
			String toPing = request.getParameter("ping");
			
			if(device != null && toPing != null){
				LOG.info("Pinging host ID:" + device.getDeviceID() + ". IP:" + device.getDeviceIPAdress() + ". NAME:" + device.getHostName());
				long pingResult = device.ping(true);
				if(pingResult >= 0){
					LOG.info("Host ID:" + device.getDeviceID() + " is UP!");
				}else{
					LOG.info("Host ID:" + device.getDeviceID() + " is DOWN!");
				}
			}
			// The collection list is rebuilt only when the refreshing parameter is absent. Any
			// value, even empty, skips it.
			String refreshing = request.getParameter("refreshing");
                        if(refreshing == null)
			CollectionListMetadata.populateCollectionList(device, 0);
			request.setAttribute("hostname", device.getHostName());
			// For Quantum devices the parent device's collection list is also populated when the
			// parent exists. This step does not check the refreshing parameter.
			if(device.getOs().startsWith("Quantum")){
				Device parentDev = DeviceMetaData.getDevice(device.getParentDeviceId());
				if(parentDev != null)
					CollectionListMetadata.populateCollectionList(parentDev, 0);
			}

		    // Fixed Quantum models each forward to RunReportServlet with their own status
		    // template. The model names are compared ignoring case and are tested before any role,
		    // so a listed model never reaches the role checks below.
		    if((device.getOs()).equalsIgnoreCase("Quantum PX720")){
				String url = "/RunReportServlet?runReportState=4&DeviceId=" + deviceIdStr
				+ "&templateId=619&category=Status";
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url );
				rd.forward(request,response);
				return;
			}
			if((device.getOs()).equalsIgnoreCase("Quantum PX500")){
		    	String url = "/RunReportServlet?runReportState=4&DeviceId=" + deviceIdStr
						+ "&templateId=640&category=Status";
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url );
				rd.forward(request,response);
				return;
			}
			if((device.getOs()).equalsIgnoreCase("Quantum SC50")){
		    	String url = "/RunReportServlet?runReportState=4&DeviceId=" + deviceIdStr
						+ "&templateId=1192525974&category=Status";
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url );
				rd.forward(request,response);
				return;
			}if(device.isRole("osRoleGeneralQuantumSmis")){
			    long tempId = 1176231054;
		    	if((device.getOs()).equalsIgnoreCase("Quantum Scalar i2000")){
		    		tempId = 1178817250;

		    	}
		    	String url = "/RunReportServlet?runReportState=4&DeviceId=" + deviceIdStr
						+ "&templateId="+tempId+"&category=Status";
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url );
				rd.forward(request,response);
				return;
			}			
		    
			// These three DXi models share ConsoleQuantumDXi.jsp. Four series cover the time
			// period with id 1: used space in GB (bytes divided by 1024 cubed), dedup percent,
			// total sent in MB (bytes divided by 1024 squared), and average MB sent per second.
			if(device.getOs().equalsIgnoreCase("Quantum DXi7500") ||
					device.getOs().equalsIgnoreCase("Quantum DXi2500")||
					device.getOs().equalsIgnoreCase("Quantum DXi6500")){
				TimePeriodTemplate timePeriod = TimePeriodMetaData.getTimePeriod(1);
				String query = "SELECT UsedSpaceInBytes/(1024*1024*1024), Time FROM qntm_status_perf_dxi WHERE DeviceId = "+device.getDeviceId()+" AND Time >= "+timePeriod.getStartTime()+" AND Time <= "+timePeriod.getEndTime()+" AND ElementType = 'Storage' ORDER BY Time ASC";
				PerformanceTemplate usedCapacityInGB = ReporterMetaData.getPerformanceTemplate(device,query, timePeriod);
				query = "SELECT DedupPercent, Time FROM qntm_status_perf_dxi WHERE DeviceId = "+device.getDeviceId()+" AND Time >= "+timePeriod.getStartTime()+" AND Time <= "+timePeriod.getEndTime()+" AND ElementType = 'Storage' ORDER BY Time ASC";
				PerformanceTemplate dedupPercent = ReporterMetaData.getPerformanceTemplate(device,query, timePeriod);
				query = "SELECT TotalSentInBytes/(1024*1024), Time FROM qntm_status_perf_dxi WHERE DeviceId = "+device.getDeviceId()+" AND Time >= "+timePeriod.getStartTime()+" AND Time <= "+timePeriod.getEndTime()+" AND ElementType = 'Replication' ORDER BY Time ASC";
				PerformanceTemplate totalMBSent = ReporterMetaData.getPerformanceTemplate(device,query, timePeriod);
				query = "SELECT AverageMBSentPerSecond, Time FROM qntm_status_perf_dxi a WHERE DeviceId = "+device.getDeviceId()+" AND Time >= "+timePeriod.getStartTime()+" AND Time <= "+timePeriod.getEndTime()+" AND ElementType = 'Replication' ORDER BY Time ASC";
				PerformanceTemplate averageMBSentPerSecond = ReporterMetaData.getPerformanceTemplate(device,query, timePeriod);

				request.setAttribute("usedCapacityInGB",usedCapacityInGB );
				request.setAttribute("dedupPercent",dedupPercent );
				request.setAttribute("totalMBSent",totalMBSent );
				request.setAttribute("averageMBSentPerSecond",averageMBSentPerSecond );

				String url = "/jsp/ConsoleQuantumDXi.jsp?DeviceId=" + deviceIdStr ;
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;

			}

			// These two DXi models read used capacity from the library table with no element type
			// filter. They chart total MB received in place of dedup percent.
			if(device.getOs().equalsIgnoreCase("Quantum DXi5500") ||
					device.getOs().equalsIgnoreCase("Quantum DXi3500")){
				TimePeriodTemplate timePeriod = TimePeriodMetaData.getTimePeriod(1);
				String query = "SELECT UsedInBytes/(1024*1024*1024), Time FROM qntm_status_library_dx WHERE DeviceId = "+device.getDeviceId()+" AND Time >= "+timePeriod.getStartTime()+" AND Time <= "+timePeriod.getEndTime()+" ORDER BY Time ASC";
				PerformanceTemplate usedCapacityInGB = ReporterMetaData.getPerformanceTemplate(device,query, timePeriod);
				query = "SELECT TotalReceivedInBytes/(1024*1024), Time FROM qntm_status_perf_dxi WHERE DeviceId = "+device.getDeviceId()+" AND Time >= "+timePeriod.getStartTime()+" AND Time <= "+timePeriod.getEndTime()+" AND ElementType = 'Replication' ORDER BY Time ASC";
				PerformanceTemplate totalMBReceived = ReporterMetaData.getPerformanceTemplate(device,query, timePeriod);
				query = "SELECT TotalSentInBytes/(1024*1024), Time FROM qntm_status_perf_dxi WHERE DeviceId = "+device.getDeviceId()+" AND Time >= "+timePeriod.getStartTime()+" AND Time <= "+timePeriod.getEndTime()+" AND ElementType = 'Replication' ORDER BY Time ASC";
				PerformanceTemplate totalMBSent = ReporterMetaData.getPerformanceTemplate(device,query, timePeriod);
				query = "SELECT AverageMBSentPerSecond, Time FROM qntm_status_perf_dxi a WHERE DeviceId = "+device.getDeviceId()+" AND Time >= "+timePeriod.getStartTime()+" AND Time <= "+timePeriod.getEndTime()+" AND ElementType = 'Replication' ORDER BY Time ASC";
				PerformanceTemplate averageMBSentPerSecond = ReporterMetaData.getPerformanceTemplate(device,query, timePeriod);

				request.setAttribute("usedCapacityInGB",usedCapacityInGB );
				request.setAttribute("totalMBReceived",totalMBReceived );
				request.setAttribute("totalMBSent",totalMBSent );
				request.setAttribute("averageMBSentPerSecond",averageMBSentPerSecond );

				String url = "/jsp/ConsoleQuantumDX.jsp?DeviceId=" + deviceIdStr ;
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;

			}
			
			// Uses the same four series as the DXi group above. It is tested after the model
			// names, so a listed DXi model that also holds this role goes to its model page.
			if(device.isRole("osRoleGeneralQuantumiLayer")){
				TimePeriodTemplate timePeriod = TimePeriodMetaData.getTimePeriod(1);
				String query = "SELECT UsedSpaceInBytes/(1024*1024*1024), Time FROM qntm_status_perf_dxi WHERE DeviceId = "+device.getDeviceId()+" AND Time >= "+timePeriod.getStartTime()+" AND Time <= "+timePeriod.getEndTime()+" AND ElementType = 'Storage' ORDER BY Time ASC";
				PerformanceTemplate usedCapacityInGB = ReporterMetaData.getPerformanceTemplate(device,query, timePeriod);
				query = "SELECT DedupPercent, Time FROM qntm_status_perf_dxi WHERE DeviceId = "+device.getDeviceId()+" AND Time >= "+timePeriod.getStartTime()+" AND Time <= "+timePeriod.getEndTime()+" AND ElementType = 'Storage' ORDER BY Time ASC";
				PerformanceTemplate dedupPercent = ReporterMetaData.getPerformanceTemplate(device,query, timePeriod);
				query = "SELECT TotalSentInBytes/(1024*1024), Time FROM qntm_status_perf_dxi WHERE DeviceId = "+device.getDeviceId()+" AND Time >= "+timePeriod.getStartTime()+" AND Time <= "+timePeriod.getEndTime()+" AND ElementType = 'Replication' ORDER BY Time ASC";
				PerformanceTemplate totalMBSent = ReporterMetaData.getPerformanceTemplate(device,query, timePeriod);
				query = "SELECT AverageMBSentPerSecond, Time FROM qntm_status_perf_dxi a WHERE DeviceId = "+device.getDeviceId()+" AND Time >= "+timePeriod.getStartTime()+" AND Time <= "+timePeriod.getEndTime()+" AND ElementType = 'Replication' ORDER BY Time ASC";
				PerformanceTemplate averageMBSentPerSecond = ReporterMetaData.getPerformanceTemplate(device,query, timePeriod);

				request.setAttribute("usedCapacityInGB",usedCapacityInGB );
				request.setAttribute("dedupPercent",dedupPercent );
				request.setAttribute("totalMBSent",totalMBSent );
				request.setAttribute("averageMBSentPerSecond",averageMBSentPerSecond );
			
				String url = "/jsp/ConsoleQuantumILayer.jsp?DeviceId=" + deviceIdStr ;
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;
				
			}
			
			// This OS name, compared ignoring case, goes to the event monitoring action and never
			// reaches the device list logic.
			if(device.getOs().equalsIgnoreCase(AgentTypeConstants.SNMPAGENT )){
				//divert to the event monitoring screen
				
				String url = "/EventMonitor.do?actionName=main&deviceId=" + deviceIdStr ;
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;
				
			}

			// These three OS names are compared case-sensitively. Each forwards with only the
			// device itself as an attribute.
			if(device.getOs().equals("FalconStor")){
				request.setAttribute("device", device);	
				String url = "/jsp/ConsoleFalconstor.jsp?DeviceId=" + deviceIdStr ;
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;
			}
			
			if(device.getOs().equals("VMware VC")){
				request.setAttribute("device", device);
				String url = "/jsp/ConsoleVirtualCenter.jsp?DeviceId=" + deviceIdStr ;
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;
			}

			if(device.getOs().equals("VMware ESX")){
				request.setAttribute("device", device);
				String url = "/jsp/ConsoleVMWareESX.jsp?DeviceId=" + deviceIdStr ;
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;
			}			

			// Any group list is replaced with a fresh list. Branches below add only this device,
			// so the tail's checks see a one-device list.
			devices = new Vector();
			// Roles and OS names from here on are tested in else-if order. A device matching
			// several is sent to the first, so backup servers win over every later role.
			if(device.isRole("osRoleGeneralBackup")){
				devices.add(device);		
				request.setAttribute("devices",devices);

				String url = "/ConsoleBackupServerServlet?DeviceId=" + deviceIdStr ;
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;

			} else if(device.isRole("osRoleGeneralStorageArray")){
				// Both storage array series are hourly summaries in the 'Hourly' summary table for
				// the same period. KB per second is divided by 1024 to chart MB per second.
				Map assetValues = SANStorageMetaData.getStorageArrayAssetInfo(device.getDeviceId());
				
				TimePeriodTemplate timePeriod = TimePeriodMetaData.getTimePeriod(1);
				String query =	"SELECT TotalIOsPerSec, Time" +
								" FROM tt_cim_block_storage_statistical_data_sum" +
								" WHERE DeviceId = " + device.getDeviceId() +
								" AND Time >= " + timePeriod.getStartTime() +
								" AND Time <= " + timePeriod.getEndTime() +
								" AND ElementType = 2" +
								" AND SummaryUnit = 'Hourly'" +
								" ORDER BY Time ASC";
				PerformanceTemplate totalIosPerSec = ReporterMetaData.getPerformanceTemplate(device, query, timePeriod);
					
				query =	"SELECT KBytesTransferredPerSec/1024, Time" +
						" FROM tt_cim_block_storage_statistical_data_sum" +
						" WHERE DeviceId = " + device.getDeviceId() +
						" AND Time >= " + timePeriod.getStartTime() +
						" AND Time <= " + timePeriod.getEndTime() +
						" AND elementType = 2" +
						" AND SummaryUnit = 'Hourly'" +
						" ORDER BY Time ASC";
				PerformanceTemplate kbPerSec = ReporterMetaData.getPerformanceTemplate(device, query, timePeriod);
					
				request.setAttribute("assetValues",assetValues );
				request.setAttribute("totalIosPerSec", totalIosPerSec);
				request.setAttribute("kbPerSec", kbPerSec);
				request.setAttribute("titleIcon", HtmlUtils.getTitleIconForDevice(request.getContextPath(), device, request.getLocale()));
				
				String url = "/jsp/ConsoleStorageArray.jsp?DeviceId=" + deviceIdStr ;
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;
			} else if(device.getOs().equals(AgentTypeConstants.XIOTECH_AGENT)){
				String url = "/jsp/ConsoleXiotech.jsp?DeviceId=" + deviceIdStr ;
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;
			} else if(device.getOs().equals(AgentTypeConstants.GENERIC_SAN_AGENT)){
				devices = new ArrayList();
				devices.add(device);
				
				// A null SAN group list is replaced with an empty one, so the sum and the JSP
				// never see null.
				List SanGroupList = DiskUsageMetaData.getSANGroupInfo( devices );
				if(SanGroupList == null)
				{
					SanGroupList = new ArrayList();
				}
	
				Iterator sanIter = SanGroupList.iterator();
			
				double totalAllocatedGb = 0;
				double totalUnallocatedGb = 0;
				
				while(sanIter.hasNext())
				{
					SANGroupInfoTemplate SANGroup = (SANGroupInfoTemplate)sanIter.next();
					// Allocated capacity is the sum of each SAN group's MB divided by 1024. For
					// example, 512000 MB plus 102400 MB gives 600 GB.
					totalAllocatedGb += SANGroup.getTotalMB() / 1024d;
				}//end while(sanGroup)
						// The device parameters hold its total capacity in GB.
						try
						{
							// Any parse failure, including a null or non-numeric parameter string,
							// counts as zero capacity. For example, capacity "1000" with 600
							// allocated leaves 400 unallocated. Capacity "abc" gives 0 - 600,
							// which is clamped to 0.
							totalUnallocatedGb = Double.parseDouble(device.getParameters());
						}
						catch(Exception e)
						{
							totalUnallocatedGb = 0.0;
						}
						
						// Remove the Total Allocated Gb from the Capacity, to get Unallocated GB.
						totalUnallocatedGb -= totalAllocatedGb;
						
						// If unallocated capacity is less than 0, show 0.
						if(totalUnallocatedGb < 0)
							totalUnallocatedGb = 0;
						
						// One row per pie slice, each with a single value: row 0 is allocated and
						// row 1 is unallocated, matching the order of the labels and colours.
						double[][] data = new double[2][1];
						data[0][0] = totalAllocatedGb;
						data[1][0] = totalUnallocatedGb;
						
						// Format the Series labels so that they are only rounded to 1 decimal place.
						NumberFormat df = DecimalFormat.getInstance();
						df.setMaximumFractionDigits(1);
						df.setMinimumFractionDigits(1);
						String[] series = new String[] { df.format(totalAllocatedGb) + " Allocated GB", df.format(totalUnallocatedGb) + " Unallocated GB"};
						String[] colors = new String[] {"RED","GREEN"};
						GenericPieChartableObject chartObj = new GenericPieChartableObject(series,colors,data,"Total Capacity");
						request.setAttribute("chartObj",chartObj);		
								
						request.setAttribute("sanGroupList", SanGroupList);
						String url = "/jsp/ConsoleGenericSAN.jsp?DeviceId=" + deviceIdStr ;
						ServletContext context  = getServletContext();
						RequestDispatcher rd = context.getRequestDispatcher(url);
						if(LOG.isDebugEnabled())
							LOG.debug("Forwarding to: " + url);
						rd.forward(request,response);
						return;
			} else if(device.isRole("osRoleGeneralXiotechMagnitude")){
				String url = "/jsp/ConsoleXiotech.jsp?DeviceId=" + deviceIdStr ;
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;
			}
			else if(device.getOs().equals(AgentTypeConstants.GENERIC_NAS_AGENT)){
				String url = "/EnterpriseReportServlet?templateId=46&deviceId=" + deviceIdStr  + "&os="+AgentTypeConstants.GENERIC_NAS_AGENT+"&category=Shares&category=Shares&target=_self";
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				rd.forward(request,response);
				return;
			}
			else if(device.getOs().equals(AgentTypeConstants.EMC_VIRTUAL_DATA_MOVER)){
				String url = "/EnterpriseReportServlet?templateId=46&deviceId=" + deviceIdStr  + "&os="+AgentTypeConstants.EMC_VIRTUAL_DATA_MOVER+"&category=Shares&category=Shares&target=_self";
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				rd.forward(request,response);
				return;
			}
			else if(device.getOs().equals(AgentTypeConstants.FIBRE_ALLIANCE_AGENT)){
				devices.add(device); 
				request.setAttribute("devices",devices);
				List fcCus = FibreChannelMetaData.getFibreChannelCUs(device.getDeviceID()); 
				request.setAttribute("cus",fcCus);
				request.setAttribute("device", device);
				request.setAttribute("infoTemplate", FibreChannelMetaData.getFibreChannelStatusInfo(device.getDeviceID()));

				String url = "/jsp/ConsoleFC.jsp?DeviceId=" + deviceIdStr ;
				LOG.debug("url = " + url);
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;
			}
			else if(device.getOs().equals(AgentTypeConstants.CISCO_MDS_AGENT)){
				devices.add(device); 
				request.setAttribute("devices",devices);
				List cus = FibreChannelMetaData.getCiscoCUs(device.getDeviceID()); 
				request.setAttribute("cus",cus);
				request.setAttribute("device", device);
				request.setAttribute("infoTemplate", FibreChannelMetaData.getFibreChannelStatusInfo(device.getDeviceID()));
				List vSans= FibreChannelMetaData.getVSans(device.getDeviceID());
				request.setAttribute("vSans",vSans);
				String url = "/jsp/ConsoleCisco.jsp?DeviceId=" + deviceIdStr ;
				ServletContext context  = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if(LOG.isDebugEnabled())
					LOG.debug("Forwarding to: " + url);
				rd.forward(request,response);
				return;
				}
				else if(device.getOs().equals("ONStor")){
					devices.add(device);
					request.setAttribute("devices",devices); 
					String url = "/ConsoleOnstor.do?DeviceId=" + deviceIdStr
					+ "&" + "os" + "=" + device.getOs();
					ServletContext context  = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					if(LOG.isDebugEnabled())
						LOG.debug("Forwarding to: " + url);
					rd.forward(request,response);
					return;
				}
				else if(device.getOs().equals("EMC Isilon")){
					devices.add(device);
					request.setAttribute("devices",devices); 
					String url = "/ConsoleIsilon.do?DeviceId=" + deviceIdStr
					+ "&" + "os" + "=" + device.getOs();
					ServletContext context  = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					if(LOG.isDebugEnabled())
						LOG.debug("Forwarding to: " + url);
					rd.forward(request,response);
					return;
				}
				else if(device.getOs().equals("EqualLogic PS Series")){
					devices.add(device);
					request.setAttribute("devices",devices); 
					
					List SanGroupList = DiskUsageMetaData.getSANGroupInfo( devices );
					
					if(SanGroupList == null)
					{
						SanGroupList = new ArrayList();
					}				
					request.setAttribute("sanGroupList", SanGroupList);
					
					String url = "/ConsoleEquallogicPsSeries.do?DeviceId=" + deviceIdStr
					+ "&" + "os" + "=" + device.getOs();
					ServletContext context  = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					if(LOG.isDebugEnabled())
						LOG.debug("Forwarding to: " + url);
					rd.forward(request,response);
					return;
				}
				else if(device.getOs().equals("Network Switch")){
					devices.add(device);
					request.setAttribute("devices",devices); 
					String url = "/ConsoleNetworkSwitch.do?DeviceId=" + deviceIdStr
					+ "&" + "os" + "=" + device.getOs();
					ServletContext context  = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					if(LOG.isDebugEnabled())
						LOG.debug("Forwarding to: " + url);
					rd.forward(request,response);
					return;
				}
				else if(device.getOs().equals("HP P4000 Series")){
					devices.add(device);
					request.setAttribute("devices",devices); 
					
					List SanGroupList = DiskUsageMetaData.getSANGroupInfo( devices );
																				
					if(SanGroupList == null)
					{
							SanGroupList = new ArrayList();
					}				

					request.setAttribute("sanGroupList", SanGroupList);
					String url = "/ConsoleHpSeries.do?DeviceId=" + deviceIdStr
					+ "&" + "os" + "=" + device.getOs();
					ServletContext context  = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					if(LOG.isDebugEnabled())
						LOG.debug("Forwarding to: " + url);
					rd.forward(request,response);
					return;
				}
				else if(device.getOs().equals("HP P4000 Series Node")){
					//divert them to the asset report
					String url = "/RunReportServlet?runReportState=4&DeviceId=" + device.getParameters()
					+ "&templateId=" + 1249072385
					+ "&category=Asset" 
					+ "&" + "showTabMenu" + "=true";
					ServletContext context  = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					if(LOG.isDebugEnabled())
						LOG.info("Forwarding to: " + url);
					rd.forward(request,response);
					return;
				}
				else if(device.getOs().equals("HP PolyServe")){
					devices.add(device);
					request.setAttribute("devices",devices); 
					String url = "/ConsoleHpPolyServe.do?DeviceId=" + deviceIdStr
					+ "&" + "os" + "=" + device.getOs();
					ServletContext context  = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					if(LOG.isDebugEnabled())
						LOG.debug("Forwarding to: " + url);
					rd.forward(request,response);
					return;
				}
				else{
				if (device == null){
					throw new Exception("Device no longer exists!");
				}
				// Devices whose OS is exactly "SNMP" have the top ten table turned off by this
				// flag.
				if (device.getOs().equals("SNMP")){
					request.setAttribute("showTopTen","false");
				}
				devices.add(device); 

				DiskUsageTemplate usage = DiskUsageMetaData.getDiskUsage(devices);
				request.setAttribute("diskUsage",usage);

				// Database hosts are handed to the database console servlet with state "host".
				// Their disk usage attribute is already set.
				if(device.isRole("osRoleGeneralDatabase")){
					String url = "/ConsoleDBServlet?DeviceId=" + device.getDeviceID()
					+ "&state=" + "host";
					ServletContext context  = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					rd.forward(request, response);
					return;
				} 
				else if(device.isRole("osRoleGeneralEmail")){
					ExchangeUsageTemplate exchangeUsage = ExchangeMetaData.getExchangeUsage(device.getDeviceId());
					List topStores = ExchangeMetaData.getTopExchangeStores(device.getDeviceId());
					List topUsers = ExchangeMetaData.getTopExchangeUsers(device.getDeviceId());

					request.setAttribute("exchangeUsage", exchangeUsage);
					request.setAttribute("topStores", topStores);
					request.setAttribute("topUsers", topUsers);
					request.setAttribute("device",device);

					String url = "/jsp/ConsoleExchange.jsp" ;
					ServletContext context  = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					rd.forward( request, response );
					return;
				}
				else if(device.getOs().equals(AgentTypeConstants.EMC_CELERRA_AGENT)){
					List dataMovers = EMCMetaData.getDataMovers(devices );
					request.setAttribute("consoleDataMovers", dataMovers);
					List virtualDataMovers = EMCMetaData.getAllVirtualDataMovers(devices);
					request.setAttribute("consoleVirtualDataMovers", virtualDataMovers);
					String url = "/jsp/ConsoleCelerra.jsp" ;
					ServletContext context  = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					rd.forward( request, response );
					return;
				}
				else if(device.getOs().equals(AgentTypeConstants.EMC_DATA_MOVER)){
					// A data mover shows its top 10 file systems and only the virtual data movers
					// belonging to this device id.
					List displayFS =  CelerraMetaData.getTopDataMoverFS(10, device.getDeviceId());
					request.setAttribute("consoleNetAppTopFs", displayFS);
					List virtualDataMovers = EMCMetaData.getVirtualDataMovers(devices, device.getDeviceId());
					request.setAttribute("consoleVirtualDataMovers", virtualDataMovers);
					
					String startTcpDump = request.getParameter("startTcpDump");
					String tcpDumpMessage = "";
					// A dump is started only when startTcpDump equals "true" ignoring case. A
					// false return and an IOException give different messages. Other exceptions
					// propagate. Without the parameter the message stays empty.
					if(startTcpDump != null && startTcpDump.equalsIgnoreCase("true")){
						try {
							if(CelerraMetaData.addDataMoverToTcpDump(device)){
								tcpDumpMessage = "Dump will stop in 15 seconds. . . . <br>Check report in 10 minutes.";
							}else{
								tcpDumpMessage = "Unable to fulfill request. Please try again later.";
							}
						} catch (IOException e) {
							tcpDumpMessage = "Error fulfilling request";
						}
					}
					request.setAttribute("tcpDumpMessage", tcpDumpMessage);
					
					String url = "/jsp/ConsoleDataMover.jsp" ;
					ServletContext context  = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					rd.forward( request, response );
					return;
				}
				else if(device.isRole("osRoleGeneralNetappOrClone")){
					// Set to true unconditionally, so LUN and iGroup info are always loaded and
					// the JSP always sees the SAN licence as present.
					boolean isSanLicense = true;
					request.setAttribute("isSanLicensed", new Boolean(isSanLicense));

					//Get lun and iGroup info for this filer - SAN Lic only
					if(isSanLicense){
						NetAppLunInfoTemplate netAppLunInfo = NetAppMetaData.getNetAppLUNsInfoForDevice(device.getDeviceId());
						
						List netIGroupTypeInfoList = NetAppMetaData.getNetAppIGroupTypeInfoForDevice(device.getDeviceId()); 
						request.setAttribute("LunInfo", netAppLunInfo);
						request.setAttribute("IGroupInfo", netIGroupTypeInfoList);
					}
					
					
					//populate info for netapp devices.
					String getSnapStr   = request.getParameter("consoleNetAppShowSnapshots");
					String includeSnapShots = null;
					// The snapshot choice is kept in the session under a key that includes the
					// user name, so each user on a shared session keeps a separate setting.
					if((session.getAttribute("consoleNetAppShowSnapshots" + currentUser.getUserName())) != null){
						includeSnapShots = (String)session.getAttribute("consoleNetAppShowSnapshots" + currentUser.getUserName());
					}
					
					// A usable parameter wins. Otherwise the stored session value is used, and
					// when there is none the server setup value "naSnapShot" is used. For example,
					// a parameter of "" with a stored "true" skips both fallbacks, so "" is stored
					// and read as false.
					if(((getSnapStr == null) || getSnapStr.equals("null") || getSnapStr.equals("")) && includeSnapShots == null){
						getSnapStr = ServerSetupMetaData.getSSPValue("naSnapShot");
					}
					if(getSnapStr == null && includeSnapShots != null)
						getSnapStr = includeSnapShots;
					session.setAttribute("consoleNetAppShowSnapshots" + currentUser.getUserName(), getSnapStr);
					
					// new Boolean is true only for "true" ignoring case. Null and any other text
					// give false.
					Boolean getSnapshots = new Boolean(getSnapStr);
					NetAppInfoTemplate netAppInfo = NetAppMetaData.getNetAppInfo(device.getDeviceId());
					request.setAttribute("consoleNetAppInfo",netAppInfo );
					List displayFS = NetAppMetaData.getNetAppFS(10, devices, getSnapshots, false);
					request.setAttribute("consoleNetAppTopFs",displayFS );
					List VFilerUsageList;
					// vFiler file systems are listed for child devices only when netAppInfo
					// reports the vFiler licence, which needs getNetAppInfo to return an object.
					if(netAppInfo.isVFilerLicensed()){
						List vFilerDevices = DeviceMetaData.getChildDevices(device.getDeviceId());
						VFilerUsageList = NetAppMetaData.getNetAppVFilerFS(10, vFilerDevices, getSnapshots, true) ;
					}else{
						VFilerUsageList = new ArrayList();
					}
					request.setAttribute("consoleNetAppVFilers", VFilerUsageList);
					
					//show san group info in console for netapp device
					List SanGroupList = DiskUsageMetaData.getSANGroupInfo( devices );
					
					if(SanGroupList == null)
					{
						SanGroupList = new ArrayList();
					}				
					request.setAttribute("sanGroupList", SanGroupList);
					
			
					String url = "/jsp/ConsoleNetApp.jsp"; 
					
					// IBM N Series filers use their own JSP but receive exactly the same
					// attributes as NetApp filers.
					if (device.getOs().equals("IBM System Storage N Series"))
					{
						url = "/jsp/ConsoleIBMNSeries.jsp";
					}
					
					ServletContext context  = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					rd.forward( request, response );
					return;
				}
			}
		}
			
		List topTenFs = new ArrayList();
		// Top file systems are loaded only for a chosen device with a non-empty list. Group
		// consoles always get an empty list.
		if(devices != null && devices.size() > 0 && deviceIdStr != null){
			topTenFs = DiskUsageMetaData.getTopTenFileSystems(Integer.parseInt(deviceIdStr));
		}
		request.setAttribute("topTen",topTenFs );
		
		//Get Backup info
		request.setAttribute("devices",devices );
		boolean showBUSummary = false;
		// The backup summary needs the user's backup flag equal to 1 and is skipped for storage
		// and SAN groups. Backup trends are loaded only when the device list contains clients.
		if(currentUser.getBackup() == 1 && !storageGroup.equals("true") && !osRole.equals("osRoleGeneralSan"))
		{
			showBUSummary = BackupMetaData.checkDevicesForClients(devices);
			if(showBUSummary)
			{
				//get todays backup start time
				Integer bkUpStTime = (Integer)new ServerSetupMetaData().getServerSetupParameterValue("backupStartTime");
				int backupWindowStartTime = bkUpStTime.intValue();
				long currentTime = System.currentTimeMillis();
				long backupStartLong = TimeUtils.convertFromMilitaryTime(backupWindowStartTime);
				if(backupStartLong > currentTime)
					backupStartLong -= 86400000L;


				BackupClientTrendTemplate todayBuTemp = BackupMetaData.getClientTrendSummary(devices, backupStartLong,"Clients");
				// The comparison window starts exactly seven days (604800000 ms) before today's
				// window.
				BackupClientTrendTemplate lastWeekBuTemp = BackupMetaData.getClientTrendSummary(devices, backupStartLong - 604800000L, "Clients");
				request.setAttribute("todayBuTemp", todayBuTemp);
				request.setAttribute("lastWeekBuTemp", lastWeekBuTemp);
			}	
		}
                                
		// Storage groups get share, qtree and LUN summaries for the whole group. GroupId must be
		// numeric here.
		if(storageGroup.equals("true") && groupIdStr != null){
			List shareSummaries = NetAppMetaData.getShareSummariesForGroup(Integer.parseInt(groupIdStr), -1);
			request.setAttribute("shareSummaries", shareSummaries);
			List qtreeSummaries = NetAppMetaData.getQtreeSummariesForGroup(Integer.parseInt(groupIdStr), -1);
			request.setAttribute("qtreeSummaries", qtreeSummaries);
			List lunSummaries = NetAppMetaData.getLUNSummariesForGroup(Integer.parseInt(groupIdStr), -1);
			request.setAttribute("lunSummaries", lunSummaries);
		}
		
		// The group's events of every severity, as the events table of the group console reads
		// them, for its events by OS table.
		if(groupIdStr != null && deviceIdStr == null && !storageGroup.equals("true") && !osRole.equals("osRoleGeneralSan")){
			EventSummaryTemplate eventSummary = EventSummaryMetaData.getEventSummary(devices, true, Integer.parseInt(eventLimit), false);
			// Events are concatenated by severity, critical first and debug last, so the list is
			// grouped by severity rather than by time. eventLimit is parsed here.
			List events = new ArrayList(eventSummary.getCriticalEvents());
			events.addAll(eventSummary.getErrorEvents());
			events.addAll(eventSummary.getWarningEvents());
			events.addAll(eventSummary.getInfoEvents());
			events.addAll(eventSummary.getDebugEvents());
			request.setAttribute("events", events);
		}

		// The page defaults to the group console, with a flag saying whether backup clients were
		// found. A device id switches to ConsoleHost.jsp. The SAN role, tested last, overrides
		// both.
		String url = "/jsp/Console.jsp?hasBuClients=" + showBUSummary;
		if(deviceIdStr != null){
			url = "/jsp/ConsoleHost.jsp";
		}
		if(osRole.equals("osRoleGeneralSan"))
		{
			url = "/jsp/ConsoleSAN.jsp";
			
			// The SAN console requires GroupId, since Integer.parseInt rejects null. The port
			// statistics use the single-argument group device lookup, not the role-filtered one
			// used for ESX groups.
			List sanPortList = FibreChannelMetaData.getSanPortStatsList(DeviceMetaData.getDevicesForGroup(Integer.parseInt(groupIdStr)));
			request.setAttribute("sanPortList", sanPortList);
			
		}
		// The forward goes to whichever page survived the overrides above. There is no return
		// after it because this is the method's last statement.
		ServletContext context  = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		if(LOG.isDebugEnabled())
			LOG.debug("Forwarding to: " + url);
		rd.forward(request,response);
		
	}
}
