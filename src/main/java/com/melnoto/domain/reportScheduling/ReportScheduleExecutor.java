/*
 * Runs a report schedule as a java.util.TimerTask. run() walks the schedule's run times, executing
 * those inside a 20-minute window (or older missed ones when the property allows) and handing a
 * still-future time to a new executor whose startTimer() schedules it on its own Timer.
 * executeSchedule() generates each scheduled report through ReporterMetaData and builds the filter
 * fragments it needs from the selected hosts, groups and quick options. It then packages the
 * output as links, an inline HTML body or attachments, emailing per report or once at the end when
 * reports are combined. updateImageSource and writeFile serve the attachment path by rewriting
 * cid: image sources and saving that copy.
 */
package com.melnoto.domain.reportScheduling;

import com.melnoto.dataaccess.ProfilerProperties;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.EmailReport;
import com.melnoto.domain.EmailReportMetaData;
import com.melnoto.domain.FARepMetaData;
import com.melnoto.domain.FARepository;
import com.melnoto.domain.Field;
import com.melnoto.domain.FieldMetaData;
import com.melnoto.domain.FileSystemMetaData;
import com.melnoto.domain.FilterTemplate;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.ReportTemplates;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.StorageLunsGroupMetaData;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.FileUtils;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance wraps one ReportSchedule, whose current and next run times it reads and advances.
 */
public class ReportScheduleExecutor extends TimerTask {
    /**
     * All schedule activity is logged under the shared "profiler" log name.
     */
    private static final Log LOG = LogFactory.getLog("profiler");
    private ReportSchedule reportSchedule;
    /**
     * Set only by startTimer(); it stays null for executors that were never scheduled, so the
     * cancel calls in run() and executeSchedule() do nothing for them.
     */
    Timer timer;
    public ReportScheduleExecutor(ReportSchedule reportSchedule) {
        this.reportSchedule = reportSchedule;
    }
    public void run() {
        LOG.info("In ReportScheduleExecutor.run() for ScheduleId: " + reportSchedule.getScheduleId());
        // When this property is on, past run times older than the window are executed instead of
        // skipped.
        boolean executeMissedSchedules = ProfilerProperties.getInstance().isExecuteMissedSchedulesOnStartup();
        long currentRunTime = reportSchedule.getCurrentRunTime();
        // Width of the window on both sides of now, 1,200,000 ms = 20 minutes: run times up to 20
        // minutes ahead are handled here, and past times are executed only if no older than 20
        // minutes unless missed schedules are enabled.
        long time = 1200000;//20 minutes
        // Walks run times in order until one lies beyond the window. Example with now = T: a run
        // at T-5min is executed, one at T+10min is handed to a timer, and reaching T+30min ends
        // the loop. The loop only ends once getNextRunTime() returns a time past the window.
        while (currentRunTime < System.currentTimeMillis() + time) {
            boolean updateRunTime = true;
            // Schedules without recipients are not run, but their run time is still advanced
            // below.
            if (reportSchedule.getRecipients().length() > 0) {// only run if some recipients exist
                if (currentRunTime > (System.currentTimeMillis() - time) || executeMissedSchedules) {
                    // A due time still in the future is delegated to a fresh executor that waits
                    // on its own Timer; the stored run time is left alone here because
                    // startTimer() persists the next run time itself.
                    if (currentRunTime > System.currentTimeMillis()) {
                        ReportScheduleExecutor executor = new ReportScheduleExecutor(reportSchedule);
                        executor.startTimer();
                        updateRunTime = false;
                    } else {
                        executeSchedule();
                    }
                }
            }
            // Advances to the following occurrence; when not delegated, the new time is saved both
            // on the object and through ReportScheduleMetaData.
            currentRunTime = reportSchedule.getNextRunTime();
            if (updateRunTime) {
                reportSchedule.setCurrentRunTime(currentRunTime);
                ReportScheduleMetaData.updateScheduleRunTime(reportSchedule.getScheduleId(), currentRunTime);
            }
        }
        // A timer-started executor cancels its Timer when done; with java.util.Timer the running
        // task still finishes and no further tasks run on that timer.
        if (timer != null) {
            timer.cancel();
        }
    }
    /**
     * executeSchedule
     * This method is called to immediately run and email the current report run time.
     */
    public void executeSchedule() {

		// title and subject are rebuilt per report; subject holds HTML, with eol as the line
		// break.
		String title = "";
		StringBuffer subject = new StringBuffer();
		String eol = "<br>";
		// check setting for combine
		boolean combineEmails = true;
		// Email setting 2 sends one email per scheduled report; any other value collects every
		// report into a single email sent after the loop.
		if (reportSchedule.getEmail() == 2) {
			// dont combine emails
			combineEmails = false;
		}
		// In combined mode this one EmailReport is shared across iterations; otherwise it is
		// replaced for each report.
		EmailReport emailReport = null;		
		String emailFrom = "";
		boolean emailSent = false;
		// Counts reports started, including skipped ones; in combined body mode every report after
		// the first loses its opening HTML.
		int scheduleCounter = 0;
		
		// Clean any left over attachments files.(if the user selects publish
		// option & currently referring the same schedule)
		if (reportSchedule.getPublish() == 2) {
			// Publish mode 2 keeps a per-schedule attachments_<scheduleId> folder under the output
			// path; it is emptied and recreated here before HTML copies are written into it. The
			// zip beside it is deleted only when the folder existed.
			String attachmentsPath = PathUtils.getOutputPath()
					+ "attachments" + "_" + reportSchedule.getScheduleId();
			File attachmentsDirectory = new File(attachmentsPath);
			File attachmentsZipFile = new File(attachmentsPath.concat(".zip"));
			if (attachmentsDirectory.exists()) {
				FileUtils.removeDirectory(attachmentsDirectory);
				if (attachmentsZipFile.exists()) {
					attachmentsZipFile.delete();
				}
			}
			attachmentsDirectory.mkdir();
		}
		
		// Set once the server stylesheet has been inlined, so a combined body email carries one
		// style block.
		boolean cssAdded = false;
		// Each scheduled report runs in its own try block: a failure is logged and the loop moves
		// on to the next report.
		Iterator scheduledReportIter = reportSchedule.getScheduledReports().iterator();
		while (scheduledReportIter.hasNext()) {
			scheduleCounter++;
			ScheduledReport scheduledReport = (ScheduledReport) scheduledReportIter.next();
			int reportId = scheduledReport.getReportId();
			// Joiner placed before each filter fragment; it becomes " AND " once a fragment
			// exists, so the first fragment has no leading AND.
			String and = "";
			try {
				ServerSetupMetaData serverSetup = new ServerSetupMetaData();
				emailFrom = (String) serverSetup.getServerSetupParameterValue("stEmailFrom");

				// The combined email is created on the first report with an empty message that
				// later steps append to or replace.
				if (combineEmails && emailReport == null) {
					emailReport = new EmailReport(reportSchedule.getRecipients(), emailFrom, reportSchedule.getName(), "",
							new ArrayList());
				}
				
				String rptFile;
				// These report ids bypass the generic path and call dedicated generators; the ids
				// are matched exactly as written.
				if ((reportId == -5001) || (reportId == -1205821998) || 
								(reportId <= -5002 && reportId >= -5006)) {
					if ((reportId == -5001) || (reportId == -1205822715)) {
						Report report = ReporterUtils.getReport(reportId);
						report.setScheduledReportId(scheduledReport.getScheduledReportId());
						report.setScheduleId(reportSchedule.getScheduleId());
						report.setSchedule(reportSchedule);

						// Only the first selected host id is passed, or "-1" when none was
						// selected.
						String selectedHostStr = "-1";
						List selectedHosts = scheduledReport.getSelectedHosts();
						if (selectedHosts != null && selectedHosts.size() > 0) {
							selectedHostStr = (String) selectedHosts.get(0);
						}
						rptFile = ReporterMetaData.generateNASShareSummaryReport(selectedHostStr, report, PathUtils.getContextPath());
						title = "NAS Shares Summary";
						if (reportId == -1212001053) {
							title = "Local Shares Summary";
						}
					} else {
						Report report = ReporterUtils.getReport(reportId);
						report.setScheduledReportId(scheduledReport.getScheduledReportId());
						report.setScheduleId(reportSchedule.getScheduleId());
						report.setSchedule(reportSchedule);

						// Devices come from the explicit host list when it has no "-1", else from
						// the selected group, else from every device of the schedule's owner.
						List devices = new ArrayList();
						List selectedHosts = scheduledReport.getSelectedHosts();
						String selectedGroup = scheduledReport.getSelectedGroup();

						if (selectedHosts != null && selectedHosts.size() > 0 && !selectedHosts.contains("-1")) {
							Iterator iter = selectedHosts.iterator();
							while (iter.hasNext()) {
								String devId = (String) iter.next();
								devices.add(DeviceMetaData.getDevice(Integer.parseInt(devId)));
							}

						} else if ((selectedGroup != null && !selectedGroup.equals("")) && !selectedGroup.equals("-1")) {
							devices = DeviceMetaData.getDevicesForGroup(Integer.parseInt(selectedGroup));

						} else {
							devices = DeviceMetaData.getDevicesForUser(reportSchedule.getUserId());
						}

						report.setDevices(devices);
						rptFile = ReporterMetaData.generateUsageHistoryReport(report, null, null, 0, PathUtils.getContextPath());
						title = report.getReportName();
					}
				} else if (reportId == -5000) {
					Report report = ReporterUtils.getReport(reportId);
					report.setScheduledReportId(scheduledReport.getScheduledReportId());
					report.setScheduleId(reportSchedule.getScheduleId());
					report.setSchedule(reportSchedule);
					
					// get the current time period.
					long runTime = reportSchedule.getCurrentRunTime();
					// A manual run reports on the period around now instead of the stored run
					// time.
					if (reportSchedule.isManualRun()) { // if manual, then just get current time
						runTime = System.currentTimeMillis();
					}
					TimePeriodTemplate tpTemp = TimePeriodMetaData.getTimePeriod(scheduledReport.getTimePeriodIndex(), runTime, scheduledReport.getTimeZone().getTimeZone() );

					rptFile = ReporterMetaData.generateDNSReport(tpTemp,report, PathUtils.getContextPath());
					title = "DNS Overall Summary";
				} else { // normal report
					Report report = ReporterUtils.getReport(reportId);
					// A report whose definition no longer exists has all its scheduled entries
					// deleted and is skipped.
					if (report == null) {
						LOG.info("Attempted to run schedule for reportId: " + reportId + " which is no longer available!!! Schedule has been deleted!");
						ReportScheduleMetaData.deleteAllScheduledReportsForReport(reportId);
						continue;
					}
					report.setScheduledReportId(scheduledReport.getScheduledReportId());
					report.setScheduleId(reportSchedule.getScheduleId());
					report.setSchedule(reportSchedule);
					ReportTemplate reportTemplate = report.getTemplate();
					title = report.getReportName();
					// subject collects the HTML header lines of the email; in combined mode it
					// keeps growing across reports.
					subject.append("Report Name: " + scheduledReport.getScheduledReportName() + eol);
					subject.append("Report Type: " + reportTemplate.getName() + eol);
					subject.append("Schedule Name: " + reportSchedule.getName() + eol);
					User user = SecurityMetaData.getUserInfo(reportSchedule.getUserId());
					if(user != null) {
						subject.append("Scheduled By: " + user.getUserName() + eol);
					}
					// add report type to title
					title += (" (" + reportTemplate.getName() + ")");

					// get the current time period.
					long runTime = reportSchedule.getCurrentRunTime();
					if (reportSchedule.isManualRun()) { // if manual, then just get current time
						runTime = System.currentTimeMillis();
					}

					TimePeriodTemplate tpTemp = TimePeriodMetaData.getTimePeriod(scheduledReport.getTimePeriodIndex(), runTime, scheduledReport.getTimeZone().getTimeZone());

					// Index -2 is labelled as the current range, -1 gets no time lines, and any
					// other index prints the resolved start and end.
					if (scheduledReport.getTimePeriodIndex() == -2) {
						subject.append("Time Zone: " + scheduledReport.getTimeZone().getTekDisplayName() + eol);
						subject.append("Time Range: Current"+ eol);
					} else if (scheduledReport.getTimePeriodIndex() != -1) {
						subject.append("Time Zone: " + scheduledReport.getTimeZone().getTekDisplayName() + eol);
						subject.append("Time Range: " + tpTemp.getStartTimeAsShortString() + " to " + tpTemp.getEndTimeAsShortString() + eol);
					}

					// Device selection depends on the template's device type: explicit hosts win
					// unless the type is 5 or the list holds "-1"; type 7 takes all the owner's
					// devices; otherwise a selected group is resolved by type, and with no group
					// the type decides again.
					List devices = new ArrayList();
					List selectedHosts = scheduledReport.getSelectedHosts();
					String selectedGroup = scheduledReport.getSelectedGroup();
					Group grp = null;
					if (reportTemplate.getDeviceType() != 5 && selectedHosts != null
									&& selectedHosts.size() > 0 && !selectedHosts.contains("-1")) {
						Iterator iter = selectedHosts.iterator();
						while (iter.hasNext()) {
							String devId = (String) iter.next();
							devices.add(new Device(Integer.parseInt(devId)));
						}

					} else if (reportTemplate.getDeviceType() == 7) {
						devices = DeviceMetaData.getDevicesForUser(reportSchedule.getUserId());
					} else if (reportTemplate.getDeviceType() != 5 && selectedGroup != null
									&& !selectedGroup.equals("") && !selectedGroup.equals("-1")) {
						if (reportTemplate.getDeviceType() == 2) {
							devices = DeviceMetaData.getDevicesforSubGroup(Integer.parseInt(selectedGroup));
						} else if (reportTemplate.getDeviceType() == 0 
										|| reportTemplate.getTemplateId() == 1390460609) {
							// This null is replaced by an empty list before use, below.
							devices = null;
						} else if (reportTemplate.getDeviceType() == 4) {
							Group group = GroupMetaData.loadGroup(Integer.parseInt(selectedGroup));
							devices = DeviceMetaData.getValidDevicesForGroup(group.getGroupName(), AgentTypeConstants.NETAPP_VFILER);
						} else if (reportTemplate.getDeviceType() == 1
										&& reportTemplate.getTemplateId() == 1388474012) {
							Group group = GroupMetaData.loadGroup(Integer.parseInt(selectedGroup));
							devices = DeviceMetaData.getDevicesForGroup(group.getGroupId(), "osRoleGeneralStorageLunGroup");
						} else {
							
							// Templates 407 and 459 also filter on the group id directly, each
							// with its own table alias.
							if(reportTemplate.getTemplateId()==407) {
								
								FilterTemplate filter = new FilterTemplate(and+" grp.groupId = "+Integer.parseInt(selectedGroup)+" ");
								report.addFilter(filter);
								and = " AND ";
								
							} else if(reportTemplate.getTemplateId()==459) {

								FilterTemplate filter = new FilterTemplate(and+" g.groupId = "+Integer.parseInt(selectedGroup)+" ");
								report.addFilter(filter);
								and = " AND ";
							}
							devices = DeviceMetaData.getDevicesForGroup(Integer.parseInt(selectedGroup));
						}
					} else if (reportTemplate.getDeviceType() == 0) {
						devices = null;
					} else if (reportTemplate.getDeviceType() == 5) {
						// Type 5 keeps the group itself; its id becomes an ftg.groupId filter
						// instead of a device list. selectedGroup must parse as an int here.
						grp = GroupMetaData.loadGroup(Integer.parseInt(selectedGroup));
					} else if (reportTemplate.getDeviceType() == 4) {
						// With no explicit selection, type 4 expands the owner's devices to their
						// child devices.
						devices = DeviceMetaData.getDevicesForUser(reportSchedule.getUserId());
						devices = DeviceMetaData.getChildDevicesForDevices(devices);
					} else if (reportTemplate.getDeviceType() == 1
									&& reportTemplate.getTemplateId() == 1388474012) {
						// For this template with a group other than "-1", devices stays the empty
						// list created above.
						if ("-1".equals(selectedGroup)) {
							List storageGroups = GroupMetaData.getUserDefinedLunGroups(reportSchedule.getUserId());
							devices = DeviceMetaData.getDevicesForGroup(storageGroups, "osRoleGeneralStorageLunGroup");
						}
					} else {
						// get all devices for user
						devices = DeviceMetaData.getDevicesForUser(reportSchedule.getUserId());
					}

					// Type 0 and template 1390460609 never filter by device, so devices becomes
					// empty; this also replaces the null set earlier before size() is called.
					if (reportTemplate.getDeviceType() == 0 
									|| reportTemplate.getTemplateId() == 1390460609) {
						devices = new ArrayList();
					}
					report.setDevices(devices);

					// start with " (org.NODEID IN( ) "
					StringBuffer sb = new StringBuffer();
					// Builds the device IN list, e.g. devices 3, 7 and 9 with device string
					// org.NODEID give " (org.NODEID IN(3,7,9)) ". An empty list gives IN (-1)
					// instead, except for type 5, which leaves sb empty.
					if (devices.size() > 0) {
						sb.append(" (" + reportTemplate.getDeviceString() + " IN(");
						Iterator iter = devices.iterator();
						boolean pastFirst = false;
						while (iter.hasNext()) {
							Device dev = (Device) iter.next();
							if (pastFirst) {
								sb.append("," + dev.getDeviceID());
							} else {
								sb.append(dev.getDeviceID());
								pastFirst = true;
							}
						}
						sb.append(")) ");
					} else if (devices.size() == 0 && reportTemplate.getDeviceType() != 5) {
						sb = new StringBuffer(" (" + reportTemplate.getDeviceString() + " IN (-1)) ");
					}

					// Filters already on the report, such as the group filters of templates 407
					// and 459, mean the next fragment needs a leading AND.
					List filters = report.getFilters();
					if (filters != null && filters.size() > 0) {
						and = " AND ";
					}
					// The device fragment is added only when one was built and the template uses
					// device filtering.
					if (reportTemplate.getDeviceType() != 0
							&& reportTemplate.getTemplateId() != 1390460609
									&& sb.toString().length() > 0) {
						FilterTemplate filter = new FilterTemplate(and + sb.toString() + " ");
						report.addFilter(filter);
						and = " AND ";
					}
					
					// Type 5 filters on storage group ids: the chosen group, or else every group
					// of the owner, LUN groups or file system groups depending on the template; no
					// groups gives ftg.groupId = -1. Example: groups 4 and 8 give " ftg.groupId IN
					// (4,8 )".
					if (reportTemplate.getDeviceType() == 5
									&& grp != null) {
						FilterTemplate filter = new FilterTemplate(and + " ftg.groupId = " + grp.getGroupId() + " ");
						report.addFilter(filter);
						and = " AND ";

					} else if (reportTemplate.getDeviceType() == 5) {
						List storageGroups = new ArrayList();
						if (ReportTemplates.isLUNInfobyStorageGroup(reportTemplate.getTemplateId())) {
							storageGroups = StorageLunsGroupMetaData.getStorageLunsGroupsForUser(reportSchedule.getUserId());
						} else {
							storageGroups = FileSystemMetaData.getFileSystemsGroupsForUser(reportSchedule.getUserId());
						}
						if (storageGroups == null || storageGroups.size() == 0) {
							FilterTemplate filter = new FilterTemplate(and + " ftg.groupId = -1 ");
							report.addFilter(filter);
							and = " AND ";
						} else {
						StringBuffer sgSb = new StringBuffer(" ftg.groupId IN (");
						Iterator sgIter = storageGroups.iterator();
						while (sgIter.hasNext()) {
							Group strgGrp = (Group) sgIter.next();
							sgSb.append(strgGrp.getGroupId() + "");
							if (sgIter.hasNext()) {
								sgSb.append(",");
							}
						}
						sgSb.append(" )");

						FilterTemplate filter = new FilterTemplate(and + sgSb.toString());
						report.addFilter(filter);
						and = " AND ";
						}

					} else if ((reportTemplate.getDeviceType() == 0 
									|| reportTemplate.getTemplateId() == 1390460609) 
									&& "Storage LUN Group".equals(report.getOs())) {
						// Storage LUN Group reports without device filtering instead rewrite the
						// template's table name and join for the chosen group, or for all the
						// owner's LUN groups on "-1", using the period's start and end. The " 1 =
						// 1 " filter is always true.
						filters = report.getFilters();
						if (filters != null && filters.size() > 0) {
							and = " AND ";
						}
						if (!selectedGroup.equals("-1")) {
							grp = GroupMetaData.getGroupById(Integer.parseInt(selectedGroup));
							if (grp != null) {
								reportTemplate.updateFiltersInTableName(String.valueOf(grp.getGroupId()), String.valueOf(tpTemp.getStartTime()),
										String.valueOf(tpTemp.getEndTime()), scheduledReport.getData());
								reportTemplate.updateGroupFilterInJoinStatement(String.valueOf(grp.getGroupId()));
							}
						} else {
							List storageGroups = GroupMetaData.getUserDefinedLunGroups(reportSchedule.getUserId());
							reportTemplate.updateFiltersInTableName(storageGroups, String.valueOf(tpTemp.getStartTime()), String.valueOf(tpTemp.getEndTime()), scheduledReport.getData());
							reportTemplate.updateGroupFilterInJoinStatement(storageGroups);
						}
						report.addFilter(new FilterTemplate(" 1 = 1 "));
					}

					// Type 7 filters on the domainGroup name unless "All Groups" is chosen;
					// backslashes and single quotes get a backslash prefix before quoting, e.g.
					// O'Hara becomes 'O\'Hara'.
					if (reportTemplate.getDeviceType() == 7 && selectedGroup != null && !selectedGroup.equals("All Groups")) {
                        FilterTemplate filter;
                        filter = new FilterTemplate(and+" domainGroup = '"+selectedGroup.replace("\\", "\\\\").replace("'", "\\'")+"' ");
                        report.addFilter(filter);
                        and = " AND ";
					}

					// Schedule settings override the report definition: time zone, resolved
					// period, charted fields, format, data, row limit and display name.
					report.setTimeZone(scheduledReport.getTimeZone());
					report.setStartTime(tpTemp.getStartTime());
					report.setEndTime(tpTemp.getEndTime());
					report.setTimePeriodIndex(tpTemp.getIndex());
					report.setFieldIdsToChart(scheduledReport.getFieldsToChart());
					report.setFormat(scheduledReport.getFormat());
					report.setData(scheduledReport.getData());
					report.setNumRows(scheduledReport.getMaxRows());
					report.setScheduleId(reportSchedule.getScheduleId());
					report.setReportName(scheduledReport.getScheduledReportName());
					
					// Quick options map a field id to the values to keep, each entry giving one IN
					// clause. Example: field custName with values A and B'C gives " AND (custName
					// IN  ('A','B\'C')) ".
					Hashtable quickReportOptions = scheduledReport.getQuickReportOptions();
					if(quickReportOptions!=null) {
						Set keys = quickReportOptions.keySet();
						Iterator keyIter = keys.iterator();
						while(keyIter.hasNext()) {
							Integer fieldId = (Integer)keyIter.next();
							List valuesList = (List)quickReportOptions.get(fieldId);
							
							Field field = FieldMetaData.getField(reportTemplate.getTemplateId(), fieldId);
							String fieldName = field.getActualName();
							// Recomputed for each option: AND only when some filter already exists
							// on the report.
							and ="";
						if(report.getFilters()!=null && report.getFilters().size()>0) {
                            and = "AND";
                        }
						// Rule names are matched by id: the field becomes b.ruleId and each
						// escaped value is replaced by the id RulesMetaData returns for it.
						if(fieldName.equals("ruleName")) {
						    fieldName = "b.ruleId";
						}
						StringBuffer filterSb = new StringBuffer(" "+and+" ("+fieldName+" IN  (");
						Iterator valuesIter = valuesList.iterator();
						
						while(valuesIter.hasNext()) {
							String value = (String)valuesIter.next();
							value = ReplaceString.replaceString(value);
							// A null after ReplaceString is treated as an empty value, giving ''.
							if(value==null) {
                                value="";
                            }
						    int len = value.length();
						    StringBuffer sb2 = new StringBuffer();
							// Prefixes each single quote and backslash with a backslash, e.g.
							// a\b'c becomes a\\b\'c.
							for (int k=0; k<len; k++) {
								char c = value.charAt(k);
								if (c == '\'') {
									sb2.append("\\'");
								} else if (c == '\\') {
									sb2.append("\\\\");
								} else {
									sb2.append(c);
								}
							}
							value = sb2.toString();
						    if(fieldName.equals("b.ruleId")) {
                                value = ""+RulesMetaData.getRuleIdForRuleName(value);
                            }
							// Commas go between values only, none after the last.
							if(valuesIter.hasNext()) {
								filterSb.append("'"+value+"',");
							} else {
								filterSb.append("'"+value+"'");
							}
						}
						FilterTemplate filter = null;
						filter = new FilterTemplate(filterSb.toString()+")) ");	
						report.addFilter(filter);
						}
					}

					// user may be null here when the owner's record was not found.
					rptFile = ReporterMetaData.executeReport(report, user, true, PathUtils.getContextPath());
				}

				// Publish modes: 3 puts the report into the email body, 2 attaches files, and any
				// other value sends links.
				if (reportSchedule.getPublish() != 2 
								&& reportSchedule.getPublish() != 3) {
					// create a http link for the report file
					String serverName = ServerSetupMetaData.getSSPValue("serverName");
					String serverPort = ServerSetupMetaData.getSSPValue("serverPort");
					String link = "";
					String path = "";
					ReportSchedule schedule = ReportScheduleMetaData.getSchedule(scheduledReport.getScheduleId());
					// With a file repository configured, a UNC path is built from its address, the
					// CIFS share name or the export name, and its folder.
					if (schedule.getFkFarepositoryId() != -1) {
						boolean isCifs = schedule.isShareCifs();
						FARepository farep = FARepMetaData.getFARepository(schedule.getFkFarepositoryId());
						if (isCifs) {
							path = "\\\\" + farep.getIpAddress() + "\\" + farep.getShareName() + "\\" + farep.getPath() + "\\";
						} else {
							path = "\\\\" + farep.getIpAddress() + "\\" + farep.getExportName() + "\\" + farep.getPath() + "\\";
						}
						link = path + rptFile;
					}
					if (!scheduledReport.getSendChartsOnly()) {
						link = serverName + ":" + serverPort;
						if(path.trim()!="") {
							link = path + rptFile;
						} else {
							link = "http://" + link + "/publish/" + rptFile;
						}
						link = "<a href=\"" + link + "\">" + link + "</a>";
					}

					// get all chart files
					int chartCounter = 1;
					String chartName;
					// Chart files share the report file's base name. Example: rep_EMAIL.html gives
					// rep_EMAIL, then rep, so files starting rep_chart_ are linked. rptFile is
					// expected to contain .html or .csv.
					if (rptFile.endsWith(".html")) {
						chartName = rptFile.substring(0, rptFile.indexOf(".html"));
					} else {
						chartName = rptFile.substring(0, rptFile.indexOf(".csv"));
					}
					if(chartName.endsWith("_EMAIL")) {
						chartName = rptFile.substring(0, rptFile.indexOf("_EMAIL"));
					}
					// Charts are listed from the repository folder when a path was built,
					// otherwise from the publish folder, and each gets a link under path.
					File outputDir = null;
					if(path.trim()!="") {
						outputDir = new File(path);
					} else {
						outputDir = new File(PathUtils.getPublishPath());
						path = "http://" + serverName + ":" + serverPort + "/publish/";
					}
					if (outputDir.isDirectory()) {
						String[] filenames = outputDir.list();
						for (int x = 0; x < filenames.length; x++) {
							if (filenames[x].startsWith(chartName + "_chart_")) {
								File chart = new File(PathUtils.getOutputPath() + filenames[x]);
								LOG.debug("Chart is: " + chart);
								String chartLink = path + chart.getName() ;
								link += eol + "<a href=\"" + chartLink + "\">" + chartLink + "</a>";
							}
						}
					}

					// A separate email gets this report's header lines plus links and subject is
					// reset; in combined mode the links are appended to the shared text.
					if (!combineEmails) {
						emailReport = new EmailReport(reportSchedule.getRecipients(), emailFrom, reportSchedule.getName() + " - " + title, subject
										.toString()
										+ eol + link, new ArrayList());
						subject = new StringBuffer();
					} else {
						subject.append(eol + link + eol + eol);
					}
				} else {
					// In body and attachment modes a separate email starts with the header lines
					// only; content is appended or attached below.
					if (!combineEmails) {
						emailReport = new EmailReport(reportSchedule.getRecipients(), emailFrom, reportSchedule.getName() + " - " + title, subject
										.toString(), new ArrayList());
						subject = new StringBuffer();
					} else {
						subject.append(eol);
					}
					boolean addClosingHtml = false;

					if (reportSchedule.getPublish() == 3) { // publish = body
						// read in file
						StringBuffer sb = new StringBuffer();
						
						if (!scheduledReport.getSendChartsOnly()) {
							// Reads the generated HTML with line breaks dropped, then strips
							// page-only parts: the first "Printer Friendly" text, hidden spans,
							// and everything from the fixedtable div to the last closing div.
							BufferedReader reader = new BufferedReader(new FileReader(PathUtils.getOutputPath() + rptFile));
							for (String line = reader.readLine(); line != null; line = reader.readLine()) {
								sb.append(line);
							}
							reader.close();

							// remove printer-friendly text, hidden spans and divs
							int idx = sb.indexOf("Printer Friendly");
							if (idx > -1) {
								sb.replace(idx, idx + ("Printer Friendly").length(), "");
							}
							// Each hidden span opener is removed together with the first </span>
							// that is directly followed by a quote and >.
							idx = sb.indexOf("<span style=\"visibility: hidden\">");
							while (idx > -1) {
								sb.replace(idx, idx + ("<span style=\"visibility: hidden\">").length(), "");
								idx = sb.indexOf("</span>\">");
								if (idx > -1) {
									sb.replace(idx, idx + ("</span>").length(), "");
								}
								idx = sb.indexOf("<span style=\"visibility: hidden\">");
							}
							idx = sb.indexOf("<div id=\"fixedtable\"");
							if (idx > -1) {
								sb.replace(idx, (sb.lastIndexOf("</div>") + "</div>".length()), "");
							}
							// In combined mode each report's closing body and html tags are
							// removed and added once after the charts; from the second report on,
							// the text from <html> through scale()"> is cut so one document head
							// remains.
							if (combineEmails) {
								idx = sb.indexOf("</body></html>");
								if (idx > -1) {
									sb.replace(idx, idx + ("</body></html>").length(), "");
								}
								addClosingHtml = true;
								if (scheduleCounter > 1) {
									idx = sb.indexOf("<html>");
									if (idx > -1) {
										sb.replace(idx, (sb.indexOf("scale()\">") + "scale()\">".length()), "");
									}
								}
							}

							// convert sb to a string and remove all hyperlinks
							String htmlFile = sb.toString();
							List images = new ArrayList();
							List imagesToRemove = new ArrayList();
							imagesToRemove.add("printer.png");
							imagesToRemove.add("mail.png");
							imagesToRemove.add("close.png");

							// findImages fills images from the HTML, given the printer, mail and
							// close icons to remove; the links are then stripped from the body.
							htmlFile = FileUtils.findImages(htmlFile, images, false, imagesToRemove);
							htmlFile = StringUtils.removeHTMLLinksFromString(htmlFile, false);

							// The server stylesheet is inlined right after <head>, or at the very
							// start when no head tag exists; if server.css is missing, cssAdded
							// stays false and the next report tries again.
							if (combineEmails && !cssAdded) {// add css section
								int headIndex = 0;
								if (StringUtils.indexOfIgnoreCase(htmlFile, "<head>", 0) > -1) {
									headIndex = StringUtils.indexOfIgnoreCase(htmlFile, "<head>", 0) + "<head>".length();
								}

								String firstHalf = htmlFile.substring(0, headIndex);
								String secondHalf = htmlFile.substring(headIndex);

								File cssFile = new File(PathUtils.getRealPath() + ServerConstants.JSP_DIR + "server.css");
								if (cssFile.exists()) {
									htmlFile = firstHalf + "\n<style type=\"text/css\">\n" + FileUtils.readStringFromFile(cssFile) + "\n</style>\n"
											+ secondHalf;
									cssAdded = true;
								}
							}

							// add all images to email report
							Iterator imgIter = images.iterator();
							String imgName = "";
							while (imgIter.hasNext()) {
								imgName = (String) imgIter.next();
								if(imgName.indexOf("/")>-1) {
									int i = imgName.lastIndexOf("/");
									imgName = imgName.substring(i+1,imgName.length());
								}
								File chart = new File(PathUtils.getOutputPath() + imgName);
								if(!chart.exists()) {
									chart = new File(PathUtils.getRealPath()+ServerConstants.IMAGES_DIR + imgName);
								}
								if (!chart.exists()) {
									chart = new File(PathUtils.getPublishPath() + imgName);
								}
								emailReport.addImageFile(chart);
							}
							emailReport.appendToMessage("<br><br><br><br>" + htmlFile);

						}

						// get all chart files
						int chartCounter = 1;
						String chartName;
						if (rptFile.endsWith(".html")) {
							chartName = rptFile.substring(0, rptFile.indexOf(".html"));
						} else {
							chartName = rptFile.substring(0, rptFile.indexOf(".csv"));
						}
						// Charts follow the report as cid: images named after the chart file,
						// which is attached under that name.
						File outputDir = new File(PathUtils.getOutputPath());
						if (outputDir.isDirectory()) {
							String[] filenames = outputDir.list();
							for (int x = 0; x < filenames.length; x++) {
								if (filenames[x].startsWith(chartName + "_chart_")) {
									File chart = new File(PathUtils.getOutputPath() + filenames[x]);
									emailReport.addImageFile(chart);
									emailReport.appendToMessage("<br><img src=\"cid:" + chart.getName() + "\" border=\"0\" ><br><br>");
								}
							}
						}

						// Closes the document once, after the charts, when the report's own
						// closing tags were removed.
						if (addClosingHtml) {
							emailReport.appendToMessage("</body></html>");
						}

					} else {
						// publish = attachment
						StringBuffer sb = new StringBuffer();
						BufferedReader br = null;
						if (!scheduledReport.getSendChartsOnly()) {
							if (rptFile.endsWith(".html")) {
								try {
									br = new BufferedReader(new FileReader(PathUtils.getOutputPath() + rptFile));
									for (String line = br.readLine(); line != null; line = br.readLine()) {
										sb.append(line);
									}
								} finally {
									if (br != null) {
										br.close();
									}
								}

								// get rid of floating divs
								sb = StringUtils.removeFloatingDivFromHtml(sb);
								rptFile = rptFile.substring(0, rptFile.indexOf(".html"));
								rptFile = rptFile + "_EMAIL.html";
								
								BufferedWriter out = null;
								try {
									out = new BufferedWriter(new FileWriter(new File(PathUtils.getOutputPath() + rptFile)));
									out.write(sb.toString());
								} finally {
									if (out != null) {
										out.close();
									}
								}
							} else if(rptFile.endsWith(".csv")) {
								File file = new File(PathUtils.getOutputPath()+rptFile);
								rptFile = rptFile.substring(0, rptFile.indexOf(".csv") );
								rptFile = rptFile + "_EMAIL.csv";
								file.renameTo(new File(PathUtils.getOutputPath()+rptFile));
							}
							if(rptFile.endsWith(".csv")) {
								emailReport.addReportFile(rptFile);
							}
						}
						// get all chart files
						int chartCounter = 1;
						// htmlFile stays empty for CSV output, so only HTML output collects
						// images.
						String htmlFile = "";
						List images = new ArrayList();
						String chartName;
						if (rptFile.endsWith(".html")) {
							chartName = rptFile.substring(0, rptFile.indexOf(".html"));
							List imagesToRemove = new ArrayList();
							imagesToRemove.add("printer.png");
							imagesToRemove.add("mail.png");
							imagesToRemove.add("close.png");
							htmlFile = sb.toString();
							htmlFile = FileUtils.findImages(htmlFile, images, false, imagesToRemove);
						} else {
							chartName = rptFile.substring(0, rptFile.indexOf(".csv"));
						}
						if(chartName.endsWith("_EMAIL")) {
							// remove "_EMAIL"
							chartName = rptFile.substring(0, rptFile.indexOf("_EMAIL"));
						}

						// Publish mode 2 also saves the HTML, with cid: sources turned into plain
						// file names, into the attachments folder as <chartName>.html.
						if(reportSchedule.getPublish() == 2 && rptFile.endsWith(".html")) {
							String destinationFile = PathUtils.getOutputPath()+"attachments" + "_" + reportSchedule.getScheduleId()
									+ File.separator + chartName.concat(".html"); 
							writeFile(updateImageSource(htmlFile),destinationFile);
						}								
						
						// add all images to email report
						Iterator iter = images.iterator();
						String imgName = "";
						while (iter.hasNext()) {
							imgName = (String) iter.next();
							if(imgName.indexOf("/")>-1) {
								int i = imgName.lastIndexOf("/");
								imgName = imgName.substring(i+1,imgName.length());
							}
							File imageFile = new File(PathUtils.getOutputPath() + imgName);
							emailReport.addImageFile(imageFile);
						}

						// Every chart file of this report in the output folder is attached as
						// well.
						File outputDir = new File(PathUtils.getOutputPath());
						if (outputDir.isDirectory()) {
							String[] filenames = outputDir.list();
							for (int x = 0; x < filenames.length; x++) {
								if (filenames[x].startsWith(chartName + "_chart_")) {
									File chart = new File(PathUtils.getOutputPath() + filenames[x]);
									emailReport.addImageFile(chart);
								}
							}
						}
					}
				}

				// Separate mode sends right after each report.
				if (reportSchedule.getRecipients().length() > 0 && !combineEmails) { //email sent to recipient
					LOG.info("Emailing Report ScheduleId " + reportSchedule.getScheduleId());
					emailSent = EmailReportMetaData.sendMail(emailReport, PathUtils.getOutputPath(), reportSchedule);
				}
				if (!combineEmails && !emailSent) {
					LOG.info("Report ScheduleId " + reportSchedule.getScheduleId() + " Failed!!!");
				}
			} catch (Exception e) {
				LOG.error("Report ScheduleId " + reportSchedule.getScheduleId() + " Failed!!!", e);
			} finally {
				// Cancels this executor's timer after every report, successful or not; the current
				// run continues.
				if (timer != null) {
					timer.cancel();
				}
			}
		}
		
		// Combined mode sends one email after all reports, only when one was created. In link and
		// attachment modes the collected subject text becomes the whole message; in body mode the
		// appended HTML is kept.
		if (reportSchedule.getRecipients().length() > 0 && combineEmails && emailReport != null) {
			if (reportSchedule.getPublish() != 3) {
				emailReport.setMessage(subject.toString());
			}				
			try {
				LOG.info("Emailing Report ScheduleId " + reportSchedule.getScheduleId());				
				emailSent = EmailReportMetaData.sendMail(emailReport, PathUtils.getOutputPath(), reportSchedule);
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}
		}
		
		// A combined failure is logged only when there was an email to send.
		if (combineEmails && !emailSent) {
			if (emailReport != null) {
				LOG.info("Report ScheduleId " + reportSchedule.getScheduleId() + " Failed!!!");
			}
		}
	}

	/**
	 * Schedules this task once on a new Timer after currentRunTime minus now, clamped to 0 so an
	 * overdue time runs at once; e.g. a run time 90,000 ms ahead waits 90 seconds. The next run
	 * time is persisted immediately, before the task fires.
	 */
	public void startTimer() {
        LOG.info("Starting timer for Schedule ID: " + reportSchedule.getScheduleId());
        long time = System.currentTimeMillis();
        time = reportSchedule.getCurrentRunTime() - time;
        if (time < 0) {
            time = 0;
        }
        timer = new Timer();
        timer.schedule(this, time);
        //update the nextRunTime
        ReportScheduleMetaData.updateScheduleRunTime( reportSchedule.getScheduleId(), reportSchedule.getNextRunTime() );
    }
	
    /**
     * updateImageSource
     * This method should take in a html content and change the html content,
     * after it is published related to images attached to email.
     * 
     * @param content
     */
	public static String updateImageSource(String content) {
		StringBuffer sb = new StringBuffer(content);
		int currentIndex = content.indexOf("<img", 0);
		String img = "";
		String src = "";
		while (currentIndex > -1) {
			// Tags are found in the unchanged content, so replacements in sb do not shift the
			// scan.
			img = content.substring(currentIndex, (content.indexOf(">", currentIndex) + 1));
			int srcIndex = img.indexOf("src=\"", 0);
			if(srcIndex > -1) {
				src = img.substring(srcIndex + 5, img.indexOf("\"", srcIndex + 5));
				// Only the first match in sb is replaced; a src repeated in later tags is then
				// found at its next copy, since the earlier one no longer contains cid:.
				int idx = sb.toString().indexOf(src, 0);
				if (idx > -1) {
					String imgName = src.replace("cid:", "");
					sb = sb.replace(idx, idx + (src.length()), imgName);
					idx = sb.toString().indexOf(src, idx + 4 + imgName.length());
				}
			}
			currentIndex++;
			currentIndex = content.indexOf("<img", currentIndex);
		}
		return sb.toString();
	}
	
	/**
	 * writeFile
	 * This method is called generates and writes the content to a file
	 */
	public static void writeFile(String content, String fileName) {
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(new File(fileName)));
			out.write(content);
		} catch (IOException e) {
			LOG.error(" Exception : writeFile ", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LOG.error(" Exception : writeFile ", e);
				}
			}
		}
	}
}
