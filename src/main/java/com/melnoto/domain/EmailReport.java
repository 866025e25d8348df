/*
 * Carries one report mail: recipients in one comma-separated string, the sender, the subject and
 * an HTML message, plus the paths of the report files to attach and the image files the message
 * embeds. Only the message and the two lists can change after construction.
 */
package com.melnoto.domain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A report mail: recipients (comma separated), sender, subject, HTML message, the report files to
 * attach and the images the message embeds.
 */
public class EmailReport {

	private String toAddress;
	private String sender;
	private String subject;
	private String message;
	private List<String> reportFiles;
	private List<File> imageFiles = new ArrayList<File>();

	@SuppressWarnings("unchecked")
	public EmailReport(String toAddress, String sender, String subject, String message, List reportFiles) {
		this.toAddress = toAddress;
		this.sender = sender;
		this.subject = subject;
		this.message = message;
		// Keeps the caller's raw list itself, unchecked, so addReportFile writes into it; with a
		// null list addReportFile throws a NullPointerException.
		this.reportFiles = reportFiles;
	}

	public String getToAddress() {
		return toAddress;
	}

	public String getSender() {
		return sender;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void appendToMessage(String text) {
		// A null message counts as empty, so appending "x" to it gives "x" and not "nullx".
		message = (message == null ? "" : message) + text;
	}

	public List<String> getReportFiles() {
		return reportFiles;
	}

	public void addReportFile(String reportFile) {
		reportFiles.add(reportFile);
	}

	/**
	 * Returns the stored list itself; it starts empty and grows only through addImageFile.
	 */
	public List<File> getImagefiles() {
		return imageFiles;
	}

	public void addImageFile(File image) {
		imageFiles.add(image);
	}
}
