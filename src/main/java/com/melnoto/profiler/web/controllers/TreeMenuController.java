/*
 * Builds the navigation tree for the logged-in user: this Spring controller reads the session
 * user, loads that user's groups and devices, and assembles a list of TreeMenuItem folders whose
 * presence depends on the user's area flags, admin level and installed licenses.
 * handleRequestInternal drives the build and calls the add… helpers and loadVCTree, each of which
 * returns or appends one folder. While folders are built, device and group console links are also
 * recorded by display text in linksToDeviceConsoles. That map is replaced at the start of each
 * request and stored in the session at the end. The request method is synchronized because the
 * helpers write into that shared instance field.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.FileSystemMetaData;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.StorageLunsGroupMetaData;
import com.melnoto.domain.TreeMenuItem;
import com.melnoto.domain.VCMetaData;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.StringUtils;
import com.melnoto.utils.WebUserUtils;
import com.melnoto.utils.license.LicenseUtils;
import com.melnoto.utils.webutils.RequestUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class TreeMenuController extends AbstractController implements ServerConstants 
	{
	private static final Log LOG = LogFactory.getLog("profiler");
	
	/**
	 * Maps a menu item's display text to its console link for the request being built; the helpers
	 * fill it, and handleRequestInternal publishes it to the session. Keys are display texts, so a
	 * host in two groups, or a storage group named like a host, keeps only the link written last.
	 */
	private Map<String, String> linksToDeviceConsoles = new HashMap<String, String>();
	
	/**
	 * Assembles the top-level menu in a fixed order: user entry, home, health overview (admins
	 * only), Monitors, Reports, then the backup, application, email, hosts, SAN, storage and LUN
	 * folders, virtualization, and finally Settings or the group-admin Administration folder. The
	 * session attribute "sessionCurrentUser" must hold a User, because its id and flags drive
	 * every later step.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception
		{
		LOG.info("Creating tree menu items");
		// A fresh map per request, so links from an earlier user or an earlier build never leak
		// into this session.
		linksToDeviceConsoles = new HashMap<String, String>();
		boolean groupsPresent = false;
		boolean storageGroupsPresent = false;
		boolean lunGroupsPresent = false;
		boolean disableMenu = false;
		
		MessageSourceAccessor messageSource = getMessageSourceAccessor();

		boolean showDisabledPopupText = true;

		User currentUser = (User) RequestUtils.getSessionAttribute(request,
				"sessionCurrentUser");
		List<TreeMenuItem> treeMenu = new ArrayList<TreeMenuItem>();

		int currentUserId = currentUser.getUserId();

		// With disableMenu false, the user, home and admin-only health entries always open the
		// list.
		if (!disableMenu)
			{
			treeMenu.add(new TreeMenuItem(currentUser.getUserName() + " ("
					+ currentUser.getLoginName() + ")",
					"UserInfo.do?actionName=showMainPage" + "&UserId="
							+ currentUser.getUserId()));

			treeMenu.add(new TreeMenuItem(messageSource
					.getMessage("tree.menu.home"), request.getContextPath()
					+ WebUserUtils.getStartupScreen(currentUser)));

			if (User.isAdmin(currentUserId))
				{
				treeMenu.add(new TreeMenuItem(messageSource
						.getMessage("tree.menu.STMHealthOverview"),
						request.getContextPath()
								+ "/HealthStatusOverview.do?actionName=showHealthStatusOverview"
								+ "&UserId=" + currentUserId));
				}
			}

		List<Group> groups;
		// Root admins see every group plus the "Unassigned" group when it exists; other users see
		// only the groups assigned to them.
		if (currentUser.isRootAdmin())
			{
			groups = GroupMetaData.loadGroups();
			Group unassigned = GroupMetaData.getGroup("Unassigned");
			if (unassigned != null)
				{
				groups.add(unassigned);
				}
			} else
			{
			groups = DeviceMetaData.getGroupsForUser(currentUserId);
			}

		// Sorting happens after "Unassigned" is appended, so it lands alphabetically rather than
		// last; for example "backup", "Unassigned" and "Web" sort as backup, Unassigned, Web,
		// because case is ignored.
		Collections.sort(groups, new Comparator<Group>()
			{
			public int compare(Group groupA, Group groupB)
				{
				return groupA.getGroupName().compareToIgnoreCase(
						groupB.getGroupName());
				}
			});

		// One device list for all the group folders; addGroupsToMenu filters it per group and per
		// role, so the database is not queried once per folder.
		List<Device> devList = DeviceMetaData.getDevices(groups, false);

		TreeMenuItem hostsGroupMen = null;
		if (currentUser.getHost() == 1)
			{
			hostsGroupMen = addGroupsToMenu(currentUser, "osRoleGeneralHost",
					groups, devList, messageSource
							.getMessage("tree.menu.grps.server.and.nas"),
					messageSource);
			// addGroupsToMenu returns null when nothing matched, so the extra filer entry is only
			// attached to a folder that is actually shown.
			if (hostsGroupMen != null)
				{
				hostsGroupMen.addItem(new TreeMenuItem(messageSource
						.getMessage("tree.menu.netapp.smartfilersrm"),
						"SmartFilerSRM.do?actionName=viewSnapDiffConsole"));
				}
			}

		TreeMenuItem backupGroupMen = null;
		// The backup folder needs both the backup license and the user's backup flag.
		if (LicenseUtils.getInstance().isBackupLicensePresent()
				&& currentUser.getBackup() == 1)
			{
			backupGroupMen = addGroupsToMenu(currentUser, "osRoleGeneralBackup",
					groups, devList, messageSource
							.getMessage("tree.menu.grps.backup"), messageSource);
			}

		TreeMenuItem sanGroupMen = null;
		if (currentUser.getSan() == 1)
			{
			sanGroupMen = addGroupsToMenu(currentUser, "osRoleGeneralSan",
					groups, devList, messageSource
							.getMessage("tree.menu.grps.san"), messageSource);
			}

		TreeMenuItem appGroupMen = null;
		if (currentUser.getApp() == 1)
			{
			appGroupMen = addGroupsToMenu(currentUser, "osRoleGeneralDatabase",
					groups, devList, messageSource.getMessage("tree.menu.grps.application"),
					messageSource);
			}
		
		TreeMenuItem emailGroupMen = null;
		if (currentUser.getApp() == 1)
			{
			emailGroupMen = addGroupsToMenu(currentUser, "osRoleGeneralEmail",
					groups, devList, messageSource.getMessage("tree.menu.grps.email"),
					messageSource);
			}
		
		TreeMenuItem storageGroupMen = null;
		if (currentUser.getStorageGroups() == 1)
			{
			storageGroupMen = addStorageGroupsToMenu(currentUser,
					messageSource);
			}

		TreeMenuItem lunGroupMen = null;
		if (currentUser.getLUNGroups() == 1)
			{
			lunGroupMen = addLUNGroupsToMenu(currentUser, messageSource,
					messageSource.getMessage("tree.menu.grps.lun.grps"));
			}

		// These flags repeat the null checks on the folders, so each folder is added further down
		// only when the user's flag is set and its helper returned a folder.
		if (currentUser.getHost() == 1 && hostsGroupMen != null)
			{
			groupsPresent = true;
			}
		
		if (currentUser.getStorageGroups() == 1 && storageGroupMen != null)
			{
			storageGroupsPresent = true;
			}

		if (currentUser.getLUNGroups() == 1 && lunGroupMen != null)
			{
			lunGroupsPresent = true;
			}

		// Monitors is always added; each monitor entry below appears only when the data it watches
		// exists for this user.
		TreeMenuItem monitorsMenu = new TreeMenuItem(messageSource
				.getMessage("tree.menu.monitors"), "", true);
		monitorsMenu.addItem(new TreeMenuItem(messageSource
				.getMessage("tree.menu.main.console"),
				"MainConsole.do?actionName=showConsole", true, null,
				disableMenu));

		// Event and server monitors need at least one visible group; the server monitor also needs
		// the virtualization or host flag.
		if (groups != null && groups.size() > 0)
			{
			monitorsMenu.addItem(new TreeMenuItem(messageSource
					.getMessage("tree.menu.event.monitor"),
					"EventMonitor.do?actionName=main", true, null, disableMenu));
			}
		if (((currentUser.getVirtualizationCenter() == 1) || currentUser
				.getHost() == 1)
				&& groups != null
				&& groups.size() > 0)
			{
			monitorsMenu.addItem(new TreeMenuItem(messageSource
					.getMessage("tree.menu.server.monitor"),
					"ServerMonitor.do?actionName=main", true, null, disableMenu));
			}
		// Reuses the folder results as presence tests: the backup monitor follows the backup
		// folder, and the snapshot dashboard follows the hosts folder.
		if (backupGroupMen != null)
			{
			monitorsMenu.addItem(new TreeMenuItem(messageSource
					.getMessage("tree.menu.backup.monitor"),
					"BackupMonitorServlet?state=frame", true, null, disableMenu));
			}
		if (hostsGroupMen != null)
			{
			monitorsMenu.addItem(new TreeMenuItem(messageSource
					.getMessage("tree.menu.netapp.snapdashboard"),
					"netAppSnapDashBoard.do?actionName=viewSnapDashBoard"));
			}
		
		
		// The DNS monitor appears when the user has any DNS devices; the null check covers a
		// missing list.
		List dnsDevices = DeviceMetaData.getAllDNSDevices(currentUserId);
		if(dnsDevices!=null && dnsDevices.size()>0){
			monitorsMenu.addItem(new TreeMenuItem(messageSource.getMessage("tree.menu.dns.monitor"),
					"jsp/DNSMonitorFrame.jsp", true,null,disableMenu));
		}
		
		//Services monitor.
		List serviceDevices = DeviceMetaData.getDevicesForUserAndOs(currentUserId,
		AgentTypeConstants.SERVICES_DEV_AGENT);	
		// serviceDevices is dereferenced without a null check, so getDevicesForUserAndOs is relied
		// on to return a list.
		if(currentUser.getApp()==1  && serviceDevices.size()>0){
			monitorsMenu.addItem(new TreeMenuItem(messageSource.getMessage("tree.menu.service.monitor"),
			"ServicesMonitorServlet?state=servicesMonitorFrame", true,null, disableMenu));
		}
		treeMenu.add(monitorsMenu);

		// Reports are offered only to users who can see at least one group.
		if (groups != null && groups.size() > 0)
			{
			addReports(treeMenu, currentUser, messageSource);
			}
		if (backupGroupMen != null)
			{
			treeMenu.add(backupGroupMen);
			}
		if (appGroupMen != null)
			{
			treeMenu.add(appGroupMen);
			}
		if (emailGroupMen != null)
			{
			treeMenu.add(emailGroupMen);
			}
		if (groupsPresent)
			{
			treeMenu.add(hostsGroupMen);
			}
		if (sanGroupMen != null)
			{
			treeMenu.add(sanGroupMen);
			}
		if (storageGroupsPresent)
			{
			treeMenu.add(storageGroupMen);
			}
		if (lunGroupsPresent)
			{
			treeMenu.add(lunGroupMen);
			}

		// Virtualization needs both the license and the user's flag; loadVCTree appends its folder
		// to treeMenu itself, and only when the folder is non-empty.
		if (LicenseUtils.getInstance().isVirtualizationLicensePresent()
				&& currentUser.getVirtualizationCenter() == 1)
			{
			loadVCTree(treeMenu, groups, currentUser, devList, messageSource);
			}

		// Root administrators get the Settings folder.
		if (currentUser.isRootAdmin())
			{
			addConfigurationToMenu(treeMenu, messageSource);
			}

		// An admin level of 3 gets the group-level Administration folder; a root admin whose level
		// is also 3 would receive both folders.
		if (currentUser.getIsAdmin() == 3)
			{
			addGroupAdminConfigurationToMenu(treeMenu, messageSource);
			}

		LOG.info("menu list built");

		// Published after every helper has run, so the session sees the complete map of console
		// links for this menu.
		request.getSession().setAttribute("linksToDeviceConsoles",
				linksToDeviceConsoles);

		// The view renders treeMenuList; showDisabledPopupText is always true here.
		ModelAndView mav = new ModelAndView("TreeMenuCode");
		mav.addObject("treeMenuList", treeMenu);
		mav.addObject("showDisabledPopupText", showDisabledPopupText);

		return mav;
		}

	/**
	 * Root admins get one collapsed Settings entry with no children, since its link leads straight
	 * to the settings page.
	 */
	private void addConfigurationToMenu(List<TreeMenuItem> treeMenu,
			MessageSourceAccessor messageSource)
		{
		boolean expand = false;
		TreeMenuItem menu = new TreeMenuItem(messageSource
				.getMessage("tree.menu.administration"), "Settings.do", expand);
		treeMenu.add(menu);		
		}

	/**
	 * Group admins get an expanded Administration folder holding Groups, Resources and Users, a
	 * narrower set than the root Settings page.
	 */
	private void addGroupAdminConfigurationToMenu(List<TreeMenuItem> treeMenu,
			MessageSourceAccessor messageSource)
		{
		TreeMenuItem menu = new TreeMenuItem(messageSource
				.getMessage("tree.menu.administration"), "", true);
		treeMenu.add(menu);

		menu.addItem(new TreeMenuItem(messageSource.getMessage("tree.menu.groups"),
				"DeviceGroupList.do?actionName=showMainPage"));

		menu.addItem(new TreeMenuItem(messageSource.getMessage("tree.menu.resources"),
				"DeviceListServlet"));

		menu.addItem(new TreeMenuItem(messageSource.getMessage("tree.menu.users"),
				"UserList.do?actionName=showMainPage"));
		}

	/**
	 * Appends the Reports folder; reportListState 0, 1 and 2 choose the personal, shared and quick
	 * report lists on the same ReportList action.
	 */
	private void addReports(List<TreeMenuItem> treeMenu, User currentUser,
			MessageSourceAccessor messageSource)
		{
		TreeMenuItem menu = new TreeMenuItem(messageSource
				.getMessage("tree.menu.reports"), "", false);
		menu.setDisabled(false);
		treeMenu.add(menu);

		menu.addItem(new TreeMenuItem(messageSource
				.getMessage("tree.menu.my.reports"),
				"ReportList.do?actionName=listReports&reportListState=0"));

		menu.addItem(new TreeMenuItem(messageSource
				.getMessage("tree.menu.shared.reports"),
				"ReportList.do?actionName=listReports&reportListState=1"));

		menu.addItem(new TreeMenuItem(messageSource
				.getMessage("tree.menu.quick.reports"),
				"ReportList.do?actionName=listReports&reportListState=2"));

		menu.addItem(new TreeMenuItem(messageSource
				.getMessage("tree.menu.report.schedules"),
				"ScheduleReportServlet?scheduleState=listAllSchedules"
						+ "&schedulePath=schedulePathSchedule"));

		// Management reports follow the user's flag, and enterprise reports additionally require a
		// root admin.
		if (currentUser.getManagementReports() == 1)
			{
			menu.addItem(new TreeMenuItem(messageSource
					.getMessage("tree.menu.management.reports"),
					"ManagementConsoleServlet?mrep=-1&category=Summary"));
			if (currentUser.isRootAdmin())
				{
				menu.addItem(new TreeMenuItem(messageSource
						.getMessage("tree.menu.enterprise.reports"),
						"jsp/EnterpriseStart.jsp"));
				}
			}
		}

	/**
	 * Builds one role folder, such as hosts, backup, SAN, database, email or VMware groups, from
	 * the sorted groups and the shared device list. Each group becomes a child node, and each
	 * device whose OS belongs to groupType and is not a backup client becomes a leaf under it.
	 * Returns null unless something marked groupsPresent, so callers treat null as "hide this
	 * folder".
	 */
	private TreeMenuItem addGroupsToMenu(User currentUser, String groupType,
			List<Group> groups, List<Device> devList, String folderLabel,
			MessageSourceAccessor messageSource) throws SQLException
		{
		boolean groupsPresent = false;
		TreeMenuItem groupMenu = null;

		if (groups != null && groups.size() > 0)
			{
			// The folder's own link depends on the role: backup and VMware groups open a summary
			// page, and the other roles give a plain folder with an empty link.
			if (groupType.equals("osRoleGeneralBackup"))
				{
				groupMenu = new TreeMenuItem(folderLabel,
						"EnterpriseBackupSummaryServlet?view=Server Types",
						false);
				} else if (groupType.equals("osRoleGeneralVmwareGroups"))
				{
				groupMenu = new TreeMenuItem(folderLabel,
						"VMGroup.do?actionName=loadGroupConsole", false);
				} else
				{
				groupMenu = new TreeMenuItem(folderLabel, "", false);
				}
			groupMenu.setDisabled(false);
			boolean devicesPresent = false;
			// For SAN, user membership in port groups alone can make the folder visible, even when
			// no SAN device matches any group.
			if (groupType.equals("osRoleGeneralSan"))
				{
				groupsPresent = GroupMetaData.isUserInPortGroups(currentUser
						.getUserId());
				groupMenu.addItem(new TreeMenuItem(messageSource
						.getMessage("tree.menu.grps.port.groups"),
						"PortGroupSummaryServlet?userId="
								+ currentUser.getUserId()));
				}

			if (groupType.equals("osRoleGeneralBackup"))
				{
				List<Device> devices = DeviceMetaData.getDevicesForUser(currentUser
						.getUserId());

				for (Device d : devices)
					{
					if (d.isRole("osRoleGeneralBackup")
							&& !d.getOs().equals(
									AgentTypeConstants.BACKUP_CLIENT_AGENT))
						{
						devicesPresent = true;
						}
					}
				}

			boolean serversPresent = false;
			TreeMenuItem servers = null;
			// Backup groups are not placed directly in the folder; they are collected under a
			// Server Groups subfolder, which is attached later only if a device matched.
			if (groupType.equals("osRoleGeneralBackup"))
				{
				servers = new TreeMenuItem(messageSource
						.getMessage("tree.menu.grps.server.groups"),
						"EnterpriseBackupSummaryServlet?view=Server Groups",
						false);
				}
			for (Group currentGroup : groups)
				{
				// Reset for each group, so only devices in the current group decide whether that
				// group node is shown.
				devicesPresent = false;

				TreeMenuItem menu = null;
				// Each role gives the group node a different console link; email groups get no
				// link, and VMware groups use the two-argument constructor.
				if (groupType.equals("osRoleGeneralBackup"))
					{
					menu = new TreeMenuItem(currentGroup.getGroupName(),
							"EnterpriseBackupSummaryServlet?view=Servers"
									+ "&groupId=" + currentGroup.getGroupId(),
							false);
					} else if (groupType.equals("osRoleGeneralDatabase"))
					{
					menu = new TreeMenuItem(currentGroup.getGroupName(),
							"ConsoleDBServlet?GroupId="
									+ currentGroup.getGroupId() + "&" + "groupName" + "=" + StringUtils.encodeURL(currentGroup.getGroupName()) + "&" + "state" + "=" + "group", false);
					} else if (groupType.equals("osRoleGeneralEmail"))
					{
						menu = new TreeMenuItem(currentGroup.getGroupName(),
								"", false);
					}

					else if (groupType.equals("osRoleGeneralVmwareGroups"))
						{
						menu = new TreeMenuItem(currentGroup.getGroupName(),
								"VMGroup.do?actionName=loadConsole&GroupId="
										+ currentGroup.getGroupId() + "&"
										+ "groupName" + "="
										+ StringUtils.encodeURL(currentGroup.getGroupName()) + "&"
										+ "osRole" + "="
										+ "osRoleGeneralVmwareGroups");
						} else
					{
					menu = new TreeMenuItem(currentGroup.getGroupName(),
							"ConsoleServlet?GroupId="
									+ currentGroup.getGroupId() + "&"
									+ "groupName" + "="
									+ StringUtils.encodeURL(currentGroup.getGroupName()) + "&"
									+ "osRole" + "=" + groupType,
							false);
					}
				for (Device dev : devList)
					{
					// A device belongs to this group when its getRMAgentPort value equals the
					// group id; every group scans the whole devList.
					if (dev.getRMAgentPort() == currentGroup.getGroupId())
						{
						int deviceId = dev.getDeviceID();
						String hostName = dev.getHostName();
						String os = dev.getOs();

						// Role membership comes from OsRoleMetaData, and backup client agents are
						// always excluded here; they get their own folder from
						// addBackupClientGroupsToMenu.
						if (OsRoleMetaData.isOsInRole(os, groupType)
								&& !os.equals(
										AgentTypeConstants.BACKUP_CLIENT_AGENT))
							{
							devicesPresent = true;
							groupsPresent = true;
							serversPresent = true;
							TreeMenuItem deviceItem = null;
							// Backup devices open ConsoleServlet in frame mode, and other roles
							// except VMware groups open ConsoleHostFrameServlet. A VMware match
							// adds no leaf but still sets the flags, so the group node appears
							// without children.
							if (groupType.equals("osRoleGeneralBackup")
									&& !os
											.equals(AgentTypeConstants.BACKUP_CLIENT_AGENT))
								{
								deviceItem = new TreeMenuItem(hostName,
										"ConsoleServlet?DeviceId=" + deviceId
												+ "&GroupId"
												+ "="
												+ currentGroup.getGroupId()
												+ "&"
												+ "osRole"
												+ "="
												+ groupType
												+ "&"
												+ "frameFlag"
												+ "=true");

								menu.addItem(deviceItem);
								// Each device leaf's link is recorded by host name for the session
								// map.
								linksToDeviceConsoles
										.put(deviceItem.getText(), deviceItem
												.getLink());
								} else if (!os
										.equals(AgentTypeConstants.BACKUP_CLIENT_AGENT)
										&& !groupType
												.equals("osRoleGeneralVmwareGroups"))
								{
								deviceItem = new TreeMenuItem(hostName,
										"ConsoleHostFrameServlet" + "?"
												+ "DeviceId" + "=" + deviceId
												+ "&" + "GroupId" + "="
												+ currentGroup.getGroupId()
												+ "&" + "osRole"
												+ "=" + groupType);

								menu.addItem(deviceItem);
								linksToDeviceConsoles
										.put(deviceItem.getText(), deviceItem
												.getLink());
								}

							}
						}
					}

				// Empty groups are skipped; for example, a group whose only devices are backup
				// clients gets no node in any role folder.
				if (devicesPresent)
					{
					if (groupType.equals("osRoleGeneralBackup"))
						{
						if (servers != null)
							{
							servers.addItem(menu);
							}
						} else
						{
						groupMenu.addItem(menu);
						}
					}
				}

			// The backup folder ends with the server groups (if any server matched), client
			// groups, the dashboard and, when NetBackup devices exist, the policy auditor and tape
			// drive entries.
			if (groupType.equals("osRoleGeneralBackup"))
				{
				if (serversPresent)
					{
					groupMenu.addItem(servers);
					}
				TreeMenuItem backupClientGroupMen = addBackupClientGroupsToMenu(
						currentUser, messageSource);
				if (backupClientGroupMen != null)
					{
					groupMenu.addItem(backupClientGroupMen);
					// Client groups alone are enough to show the backup folder.
					groupsPresent = true;
					}

				groupMenu.addItem(new TreeMenuItem(messageSource
						.getMessage("tree.menu.backup.dashboard"),
						"BackupDashboard.do?actionName=showDashboard&dashboardLevel=clientGroup"));
				
				// NetBackup policy auditor and tape drive utilization.
			 	List nbuDevices = DeviceMetaData.getDevicesForUserAndOs(currentUser.getUserId(),
			 									AgentTypeConstants.NETBACKUP_BACKUP_AGENT);
				
				// getBackup() is checked again here because this helper does not assume the caller
				// already tested it.
				if (currentUser.getBackup()==1 && nbuDevices.size()>0){
					groupMenu.addItem(new TreeMenuItem(messageSource
							.getMessage("tree.menu.backup.netbackup.policy.auditor"),
							"BackupPolicyAuditorManagementServlet?BpaConsoleState=1"));
				
					groupMenu.addItem(new TreeMenuItem(messageSource
							.getMessage("tree.menu.tape.drive.utilization"),
							"TapeDriveUtil.do?actionName=showMainPage"));
				}
				}
			}
		// A built but unmatched folder is discarded; for example, a host folder with groups but no
		// host devices returns null and is hidden.
		return groupsPresent ? groupMenu : null;
		}

	/**
	 * Builds the storage folder from the user's file-system groups, sorted case-insensitively.
	 * Returns null when there are none, so the caller leaves the folder out. Each group becomes a
	 * leaf whose ConsoleServlet link carries storageGroup=true, and that link is also recorded in
	 * the session map.
	 */
	private TreeMenuItem addStorageGroupsToMenu(User currentUser,
			MessageSourceAccessor messageSource) throws SQLException
		{
		int currentUserId = currentUser.getUserId();

		List<Group> storageGroups = FileSystemMetaData
				.getFileSystemsGroupsForUser(currentUserId);

		if (storageGroups == null || storageGroups.size() == 0)
			{
			return null;
			}
		Collections.sort(storageGroups, new Comparator<Group>()
			{
			public int compare(Group groupA, Group groupB)
				{
				return groupA.getGroupName().compareToIgnoreCase(
						groupB.getGroupName());
				}
			});
		TreeMenuItem storageGroupMenu = new TreeMenuItem(messageSource
				.getMessage("tree.menu.grps.storage"), "", false);
		storageGroupMenu.setDisabled(false);
		for (Group currentGroup : storageGroups)
			{
			TreeMenuItem deviceItem = new TreeMenuItem(currentGroup
					.getGroupName(), "ConsoleServlet?GroupId="
					+ currentGroup.getGroupId() + "&" + "storageGroup" + "="
					+ "true");
			storageGroupMenu.addItem(deviceItem);
			linksToDeviceConsoles.put(deviceItem.getText(), deviceItem
					.getLink());
			}
		return storageGroupMenu;
		}

	/**
	 * Builds the LUN folder: a summary entry first, then one console leaf per LUN group sorted by
	 * name, each recorded in the session map. Returns null for a null or empty list, so the folder
	 * is hidden.
	 */
	private TreeMenuItem addLUNGroupsToMenu(User currentUser,
			MessageSourceAccessor messageSource, String folderLabel)
			throws SQLException
		{
		int currentUserId = currentUser.getUserId();

		List<Group> lunGroups = StorageLunsGroupMetaData
				.getStorageLunsGroupsForUser(currentUserId);

		if (lunGroups == null || lunGroups.size() == 0)
			{
			return null;
			}
		Collections.sort(lunGroups, new Comparator<Group>()
			{
			public int compare(Group groupA, Group groupB)
				{
				return groupA.getGroupName().compareToIgnoreCase(
						groupB.getGroupName());
				}
			});
		TreeMenuItem lunGroupMenu = new TreeMenuItem(folderLabel, "", false);
		lunGroupMenu
				.addItem(new TreeMenuItem(messageSource
						.getMessage("tree.menu.grps.lun.grp.summary"),
						"LUNGroup.do?actionName=loadGroupConsole"));
		lunGroupMenu.setDisabled(false);
		for (Group currentGroup : lunGroups)
			{
			TreeMenuItem deviceItem = new TreeMenuItem(currentGroup
					.getGroupName(), "LUNGroup.do?actionName=loadConsole"
					+ "&GroupId=" + currentGroup.getGroupId() + "&"
					+ "lunGroup" + "=" + "true", false);
			lunGroupMenu.addItem(deviceItem);
			linksToDeviceConsoles.put(deviceItem.getText(), deviceItem
					.getLink());
			}
		return lunGroupMenu;
		}

	/**
	 * Builds the Client Groups folder for backup from the user's groups and their sub-groups. A
	 * group with sub-groups becomes a node with one child per sub-group; a group without them
	 * becomes a leaf. Returns null when the user has no such groups, and addGroupsToMenu then
	 * leaves the entry out.
	 */
	private TreeMenuItem addBackupClientGroupsToMenu(User currentUser,
			MessageSourceAccessor messageSource) throws SQLException
		{
		TreeMenuItem groupMenu = null;
		List groups = GroupMetaData.getSubGroupsForUser(currentUser.getUserId());

		if (groups != null && groups.size() > 0)
			{
			groupMenu = new TreeMenuItem(messageSource
					.getMessage("tree.menu.grps.clients"),
					"EnterpriseBackupSummaryServlet?view=Client Groups", false);
			Group currentGroup;
			Iterator groupIter = groups.iterator();
			while (groupIter.hasNext())
				{
				currentGroup = (Group) groupIter.next();
				List subGroups = currentGroup.getSubGroups();
				// getSubGroups() is dereferenced directly, so every group returned must carry a
				// list, even an empty one.
				if (subGroups.size() > 0)
					{
					TreeMenuItem menu = new TreeMenuItem(currentGroup
							.getGroupName(),
							"ConsoleBackupClientGroupServlet?GroupId="
									+ currentGroup.getGroupId() + "&"
									+ "groupName" + "="
									+ StringUtils.encodeURL(currentGroup.getGroupName()) + "&type="
									+ AgentTypeConstants.BACKUP_CLIENT_AGENT,
							false);

					Iterator subIter = subGroups.iterator();
					Group currentSubGroup;
					while (subIter.hasNext())
						{
						currentSubGroup = (Group) subIter.next();

						menu
								.addItem(new TreeMenuItem(
										currentSubGroup.getGroupName(),
										"ConsoleBackupClientGroupServlet?GroupId="
												+ currentSubGroup.getGroupId()
												+ "&"
												+ "groupName"
												+ "="
												+ StringUtils.encodeURL(currentGroup.getGroupName())
												+ "&type="
												+ AgentTypeConstants.BACKUP_CLIENT_AGENT));
						}
					groupMenu.addItem(menu);
					} else
					{
					groupMenu.addItem(new TreeMenuItem(currentGroup
							.getGroupName(),
							"ConsoleBackupClientGroupServlet?GroupId="
									+ currentGroup.getGroupId() + "&"
									+ "groupName" + "="
									+ StringUtils.encodeURL(currentGroup.getGroupName()) + "&type="
									+ AgentTypeConstants.BACKUP_CLIENT_AGENT));
					}
				}
			return groupMenu;
			}
		return null;
		}

	/**
	 * Builds the Virtualization Center folder. The hierarchy read from VCMetaData.getTree() is
	 * shown only to root admins; VM groups, ESX groups and the standalone and planning entries
	 * follow. Any exception is logged and drops the whole folder, because vcList is added to
	 * treeMenu only as the last step inside the try.
	 */
	private void loadVCTree(List<TreeMenuItem> treeMenu, List<Group> groups,
			User user, List<Device> devList, MessageSourceAccessor messageSource)
		{
		try
			{
			TreeMenuItem vcList = null;
			vcList = new TreeMenuItem(messageSource
					.getMessage("tree.menu.virtualization.center"), "", false);
			// The tree map holds several lookup tables under string keys; each table maps a parent
			// id string to a list of child id strings.
			Map map = VCMetaData.getTree();
			TreeMenuItem dashBoard = null;

			if (user.isRootAdmin())
				{
				dashBoard = new TreeMenuItem(messageSource
						.getMessage("tree.menu.virtualization.center.dashboard"),
						"VCConsoleServlet?state=vmware", false);
				vcList.addItem(dashBoard);

				vcList.setDisabled(false);
				// Ids from the tree map are parsed to int and used directly as indexes into this
				// host-name array, so each id must fall within its bounds.
				String[] hostName = DeviceMetaData.getDeviceHostNames();
				HashMap VCMap = (HashMap) map.get("2");

				if (VCMap != null)
					{
					// Each key of table "2" is a top-level node, and its list gives the
					// second-level nodes beneath it.
					for (Iterator VCIterator = VCMap.keySet().iterator(); VCIterator
							.hasNext();)
						{
						String VCID = (String) VCIterator.next();
						TreeMenuItem vc = new TreeMenuItem(
								hostName[Integer.parseInt(VCID)],
								"ConsoleHostFrameServlet?DeviceId=" + VCID
										+ "&" + "GroupId"
										+ "=4&type=unknown", false);
						List DCList = (List) VCMap.get(VCID);

						if (DCList != null)
							{
							for (Iterator DCIterator = DCList.iterator(); DCIterator
									.hasNext();)
								{
								String DCID = (String) DCIterator.next();

								TreeMenuItem dc = new TreeMenuItem(
										hostName[Integer.parseInt(DCID)],
										"ConsoleHostFrameServlet?DeviceId="
												+ DCID + "&" + "GroupId"
												+ "=4&type=unknown", false);
								// Missing tables are replaced by an empty map, so a missing table
								// or key yields a null list instead of an exception.
								List ESXList = (List) (((HashMap) (map
										.get("3") != null ? map.get("3")
										: new HashMap())).get(DCID));

								List ClusterList = (List) (((HashMap) (map
										.get("11") != null ? map.get("11")
										: new HashMap())).get(DCID));
								// Cluster nodes are built before the loose ESX loop on purpose:
								// each ESX placed under a cluster is removed from ESXList, so it
								// is not listed again directly under the second-level node.
								if (ClusterList != null)
									{
									for (Iterator ESXIterator = ClusterList
											.iterator(); ESXIterator.hasNext();)
										{
										String ESXID = (String) (ESXIterator
												.next());

										TreeMenuItem Cluster = new TreeMenuItem(
												hostName[Integer
														.parseInt(ESXID)],
												"ConsoleHostFrameServlet?DeviceId="
														+ ESXID
														+ "&"
														+ "GroupId"
														+ "=4&type=unknown",
												false);

										// Table "12" gives the ESX ids inside one cluster, keyed
										// by the cluster id.
										List ClusterESXList = (List) (((HashMap) (map
												.get("12") != null ? map
												.get("12") : new HashMap()))
												.get(ESXID));
										if (ClusterESXList != null)
											{
											for (Iterator ClusESXIterator = ClusterESXList
													.iterator(); ClusESXIterator
													.hasNext();)
												{
												String ClusterESXID = (String) ClusESXIterator
														.next();
												TreeMenuItem esx = new TreeMenuItem(
														hostName[Integer
																.parseInt(ClusterESXID)],
														"ConsoleHostFrameServlet?DeviceId="
																+ ClusterESXID
																+ "&"
																+ "GroupId"
																+ "=4&type=unknown",
														false);
												Cluster.addItem(esx);
												if (ESXList != null)
													{
													ESXList.remove(ClusterESXID);
													}
												}
											}
										dc.addItem(Cluster);
										}
									}
								// Only the ESX ids left after the cluster pass remain; for
								// example, if ESXList held ids 5, 6 and 7 and one cluster held 6,
								// this loop adds just 5 and 7.
								if (ESXList != null)
									{
									for (Iterator ESXIterator = ESXList
											.iterator(); ESXIterator.hasNext();)
										{
										String ESXID = (String) (ESXIterator
												.next());

										TreeMenuItem esx = new TreeMenuItem(
												hostName[Integer
														.parseInt(ESXID)],
												"ConsoleHostFrameServlet?DeviceId="
														+ ESXID
														+ "&"
														+ "GroupId"
														+ "=4&type=unknown");

										dc.addItem(esx);
										}
									}
								vc.addItem(dc);
								}
							}
						vcList.addItem(vc);
						}
					}
				}

			// VM groups go through the shared group builder, which adds group nodes without device
			// leaves for this role.
			TreeMenuItem vmGroups = addGroupsToMenu(user,
					"osRoleGeneralVmwareGroups", groups, devList, messageSource
							.getMessage("tree.menu.vm.groups"), messageSource);
			if (vmGroups != null)
				{
				vcList.addItem(vmGroups);
				}

			boolean addGroup = false;
			//Add ESX Groups
			TreeMenuItem esxGroups = new TreeMenuItem(messageSource
					.getMessage("tree.menu.esx.groups"), "", false);
			// A user group counts as an ESX group when its id, as a string, is a key of table
			// "21"; a null table adds no groups.
			HashMap ESXGroups = (HashMap) map.get("21");
			for (int i = 0; i < groups.size(); i++)
				{
				Group grp = (Group) groups.get(i);
				if (ESXGroups != null
						&& ESXGroups.containsKey("" + grp.getGroupId()))
					{
					TreeMenuItem group = new TreeMenuItem(grp.getGroupName(),
							"ConsoleServlet?GroupId=" + grp.getGroupId()
									+ "&groupName=" + StringUtils.encodeURL(grp.getGroupName())
									+ "&osRole="
									+ "osRoleGeneralVmwareESXGroups");
					esxGroups.addItem(group);
					addGroup = true;
					}
				}
			// The ESX Groups folder is added only when at least one group matched, so no empty
			// folder is shown.
			if (addGroup)
				{
				vcList.addItem(esxGroups);
				}

			TreeMenuItem capacityPlanner = new TreeMenuItem(messageSource
					.getMessage("tree.menu.capacity.planning"), "", false);
			TreeMenuItem loadEstimate = new TreeMenuItem(messageSource
					.getMessage("tree.menu.load.simulator"),
					"jsp/VCapacityPlannerFrame.jsp?field="
							+ "scenariobuilder", false);
			TreeMenuItem simulator = new TreeMenuItem(messageSource
					.getMessage("tree.menu.p2v.simulator"),
					"jsp/VCapacityPlannerFrame.jsp?field="
							+ "senariobuilder", false);
			capacityPlanner.addItem(loadEstimate);
			capacityPlanner.addItem(simulator);

			// The capacity-planning entries are always built but attached only for root admins.
			if (user.isRootAdmin())
				{
				vcList.addItem(capacityPlanner);
				}

			TreeMenuItem unassignedesx = new TreeMenuItem(messageSource
					.getMessage("tree.menu.standalone.esx"), "", false);
			List unassignedList = VCMetaData.getUnassignedESX();
			// Standalone ESX hosts are listed by device id and host name; like the capacity
			// planner, the folder is attached only for root admins.
			if (unassignedList.size() > 0)
				{
				for (int i = 0; unassignedList != null
						&& i < unassignedList.size(); i++)
					{
					Device HostName = (Device) unassignedList.get(i);

					TreeMenuItem esx = new TreeMenuItem(HostName.getHostName(),
							"ConsoleHostFrameServlet?DeviceId="
									+ HostName.getDeviceId() + "&" + "GroupId"
									+ "=4&type=unknown", false);
					unassignedesx.addItem(esx);
					}
				if (user.isRootAdmin())
					{
					vcList.addItem(unassignedesx);
					}
				}
			// Users who get no entries at all, for example a non-root user with no VM or ESX
			// groups, get no Virtualization folder.
			if (vcList.getItems().size() > 0)
				{
				treeMenu.add(vcList);
				}
			} catch (Exception e)
			{
			LOG.error("Failed to build virtualization tree", e);
			}
		}

	}
