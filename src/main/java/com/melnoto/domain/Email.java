package com.melnoto.domain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * An e-mail a page offers to send: addresses, subject, HTML message and attached files. Also the
 * command object of the refer-a-friend form.
 */
public class Email {

	private String toAddress;
	private String fromAddress;
	private String subject;
	private String message = "";
	private List<File> attachments = new ArrayList<File>();

	public Email() {
	}

	/**
	 * Takes the addresses, subject and message posted with the request, where present.
	 */
	public Email(HttpServletRequest request) {
		toAddress = request.getParameter("toAddress");
		fromAddress = request.getParameter("fromAddress");
		subject = request.getParameter("emailSubject");
		if (request.getParameter("emailMessage") != null)
			message = request.getParameter("emailMessage");
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void appendToMessage(String text) {
		message = (message == null ? "" : message) + text;
	}

	public List<File> getAttachments() {
		return attachments;
	}

	public void addAttachment(File attachment) {
		attachments.add(attachment);
	}
}
