package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * E-mailing a report: the page offers the user's addresses as senders and the subscribers as
 * recipients; the report goes as an attachment; a failed send shows the filled form again.
 */
public class EmailPageServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * The attachment arrives as testreport.html, without the _1 this file has on disk.
	 */
	private final File report = new File(PathUtils.getOutputPath(), "testreport_1.html");
	private GreenMail smtp;
	private String port;

	@Before
	public void setUp() throws Exception {
		// Deleting first keeps rows left by an interrupted run from doubling the subscribers.
		jdbc.update("DELETE FROM subscribers WHERE emailAddress IN ('mailer@example.com', 'reader@example.com')");
		jdbc.update("INSERT INTO subscribers (subscriberName, emailAddress, userId) VALUES ('Mailer', 'mailer@example.com', 1), ('Reader', 'reader@example.com', 1)");
		FileUtils.writeStringToFile(report, "<html><body><a href=\"x\">Report</a> rows</body></html>");
		smtp = new GreenMail(new ServerSetup(3726, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// Keeps the earlier port so tearDown can restore it; null means it was unset, and then it
		// is cleared again.
		port = System.getProperty("mail.smtp.port");
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "3726");
	}

	@After
	public void tearDown() {
		if (port == null) System.clearProperty("mail.smtp.port"); else System.setProperty("mail.smtp.port", port);
		smtp.stop();
		report.delete();
		jdbc.update("DELETE FROM subscribers WHERE emailAddress IN ('mailer@example.com', 'reader@example.com')");
	}

	private MockHttpServletResponse service(MockHttpServletRequest request) throws Exception {
		EmailPageServlet servlet = new EmailPageServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		return response;
	}

	/**
	 * Builds a fresh send request for each call. reportLocation holds only the file name, not a
	 * path.
	 */
	private MockHttpServletRequest send() {
		MockHttpServletRequest send = new MockHttpServletRequest("POST", "/app/EmailPageServlet");
		send.addParameter("emailState", "sendEmail");
		send.addParameter("selectedRecipients", "reader@example.com");
		send.addParameter("senderEmail", "mailer@example.com");
		send.addParameter("emailSubject", "Weekly report");
		send.addParameter("emailMessage", "See the report.");
		send.addParameter("reportLocation", report.getName());
		return send;
	}

	@Test
	public void mailsTheReportAsAnAttachment() throws Exception {
		MockHttpServletRequest show = new MockHttpServletRequest("GET", "/app/EmailPageServlet");
		show.addParameter("emailState", "showEmailPage");
		show.addParameter("reportLocation", report.getName());
		assertEquals("/jsp/EmailPage.jsp", service(show).getForwardedUrl());
		assertTrue(((List) show.getAttribute("senderEmailList")).contains("mailer@example.com"));
		assertTrue(((List) show.getAttribute("availableRecipients")).contains("reader@example.com"));

		MockHttpServletRequest send = send();
		assertEquals("/jsp/EmailReport.jsp", service(send).getForwardedUrl());
		assertEquals("emailSentSuccess", send.getAttribute("emailSent"));
		// Waits up to 5000 ms for one message to arrive before reading it.
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("Weekly report", mail.getSubject());
		assertEquals("reader@example.com", mail.getAllRecipients()[0].toString());
		// Body part 1, the second part of the message, is the report attachment.
		assertEquals("testreport.html", ((MimeMultipart) mail.getContent()).getBodyPart(1).getFileName());
	}

	@Test
	public void mailsAnHtmlReportWhoseImagesAreNotEmbedded() throws Exception {
		MockHttpServletRequest send = send();
		send.addParameter("attachmentType", "html");
		try {
			assertEquals("/jsp/EmailReport.jsp", service(send).getForwardedUrl());
			assertEquals("emailSentSuccess", send.getAttribute("emailSent"));
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
		} finally {
			// The finally block removes the files this send leaves in the output folder, even when
			// an assertion fails.
			new File(PathUtils.getOutputPath(), "testreport_1_EMAIL.html").delete();
			new File(PathUtils.getOutputPath(), "testreport_1_EMAIL.htmlTEMP").delete(); // the copy mailed
		}
	}

	@Test
	public void aFailedSendShowsTheFilledForm() throws Exception {
		System.setProperty("mail.smtp.port", "1"); // nothing listens there
		MockHttpServletRequest send = send();
		assertEquals("/jsp/EmailReport.jsp", service(send).getForwardedUrl());
		assertEquals("emailNotSent", send.getAttribute("emailSent"));
		// After a failed send, the chosen recipient comes back as a list and is left out of the
		// available ones. The message text is kept, so the form shows what was entered.
		assertEquals(Arrays.asList("reader@example.com"), send.getAttribute("selectedRecipients"));
		assertTrue(!((List) send.getAttribute("availableRecipients")).contains("reader@example.com"));
		assertEquals("See the report.", send.getAttribute("emailMessage"));
	}
}
