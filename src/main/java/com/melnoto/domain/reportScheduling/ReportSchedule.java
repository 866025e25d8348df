package com.melnoto.domain.reportScheduling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A report schedule: who owns it, its recipients, how results are delivered and its reports.
 */
public class ReportSchedule {

	private int scheduleId;
	private String name;
	private int userId;
	private String recipients = "";
	private int email;
	private int publish;
	private int fkFarepositoryId = -1;
	private boolean shareCifs;
	private long nextRunTime;
	private long currentRunTime;
	private boolean manualRun;
	private List scheduledReports = new ArrayList();

	public ReportSchedule(int scheduleId, String name, int userId, String recipients, int email, int publish,
			int fkFarepositoryId, boolean shareCifs, long nextRunTime, List scheduledReports) {
		this.scheduleId = scheduleId;
		this.name = name;
		this.userId = userId;
		this.recipients = recipients == null ? "" : recipients;
		this.email = email;
		this.publish = publish;
		this.fkFarepositoryId = fkFarepositoryId;
		this.shareCifs = shareCifs;
		this.nextRunTime = nextRunTime;
		this.scheduledReports = scheduledReports;
	}

	public int getScheduleId() {
		return scheduleId;
	}

	public String getName() {
		return name;
	}

	public int getUserId() {
		return userId;
	}

	/** Comma-separated email addresses. */
	public String getRecipients() {
		return recipients;
	}

	public List getRecipientsList() {
		List list = new ArrayList();
		for (String r : Arrays.asList(recipients.split(","))) {
			if (r.trim().length() > 0) {
				list.add(r.trim());
			}
		}
		return list;
	}

	public int getEmail() {
		return email;
	}

	public int getPublish() {
		return publish;
	}

	public int getFkFarepositoryId() {
		return fkFarepositoryId;
	}

	public boolean isShareCifs() {
		return shareCifs;
	}

	public long getNextRunTime() {
		return nextRunTime;
	}

	public long getCurrentRunTime() {
		return currentRunTime;
	}

	public void setCurrentRunTime(long currentRunTime) {
		this.currentRunTime = currentRunTime;
	}

	public boolean isManualRun() {
		return manualRun;
	}

	public void setManualRun(boolean manualRun) {
		this.manualRun = manualRun;
	}

	public List getScheduledReports() {
		return scheduledReports;
	}
}
