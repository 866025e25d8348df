package com.melnoto.utils;

import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Sends mail through the SMTP server named by the system properties mail.smtp.host and
 * mail.smtp.port (default localhost:25).
 */
public class MailSender extends JavaMailSenderImpl {

	public MailSender() {
		setHost(System.getProperty("mail.smtp.host", "localhost"));
		setPort(Integer.parseInt(System.getProperty("mail.smtp.port", "25")));
	}

	public void send(String[] to, String from, String subject, String text) {
		SimpleMailMessage message = new SimpleMailMessage();
		message.setTo(to);
		message.setFrom(from);
		message.setSubject(subject);
		message.setText(text);
		send(message);
	}
}
