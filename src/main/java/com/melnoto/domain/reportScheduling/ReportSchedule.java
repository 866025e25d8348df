package com.melnoto.domain.reportScheduling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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
	private String frequency;
	private long currentRunTime;
	private boolean manualRun;
	private List scheduledReports = new ArrayList();

	/**
	 * @param currentRunTime the run time this schedule stands at (0 for a new schedule: runs follow from now)
	 * @param frequency Daily|Weekly|Monthly-days-HH:MM, days being days of the week (1 Sunday to 7 Saturday)
	 *        or, for Monthly, the day of the month
	 */
	public ReportSchedule(int scheduleId, int userId, String name, long currentRunTime, String frequency, String recipients,
			int publish, int email, List scheduledReports, int fkFarepositoryId, boolean shareCifs) {
		this.scheduleId = scheduleId;
		this.name = name;
		this.userId = userId;
		this.currentRunTime = currentRunTime;
		this.frequency = frequency;
		this.recipients = recipients == null ? "" : recipients;
		this.email = email;
		this.publish = publish;
		this.fkFarepositoryId = fkFarepositoryId;
		this.shareCifs = shareCifs;
		this.scheduledReports = scheduledReports;
	}

	public String getFrequency() {
		return frequency;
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

	/** The first run of the frequency after the current run time (after now when there is none yet). */
	public long getNextRunTime() {
		String[] parts = frequency.split("-");
		String[] hourMinute = parts[2].split(":");
		List days = new ArrayList();
		for (String d : parts[1].split(",")) {
			if (d.trim().length() > 0) {
				days.add(Integer.valueOf(d.trim()));
			}
		}
		long after = currentRunTime > 0 ? currentRunTime : System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(after);
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0].trim()));
		cal.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1].trim()));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		boolean monthly = "Monthly".equals(parts[0]);
		for (int i = 0; i < 366 * 2; i++) {
			int day = monthly ? cal.get(Calendar.DAY_OF_MONTH) : cal.get(Calendar.DAY_OF_WEEK);
			if (cal.getTimeInMillis() > after && days.contains(day)) {
				return cal.getTimeInMillis();
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return Long.MAX_VALUE;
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
