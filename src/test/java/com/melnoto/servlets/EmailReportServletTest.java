/*
 * Drives the e-mail servlets against a local GreenMail SMTP server and a seeded subscriber, then
 * checks the forwarded page, the request attributes and the messages that arrive. Each test starts
 * from setUp, which writes a small HTML report into the output folder and points the mail.smtp
 * system properties at the local server; tearDown undoes the port, the server, the file and the
 * subscriber row. The service helper runs a servlet as user 1 and fails on any included error
 * page, and send builds the POST that asks for the report to be embedded. mailFromItsEmailLink
 * replays the forward a send makes when it names a page instead of a report file, runs that page's
 * controller and capturing tag, and returns the message mailed.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.web.servlet.mvc.Controller;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.melnoto.domain.Email;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.servlets.email.EmailHandlerServlet;
import com.melnoto.support.WebAppContext;
import com.melnoto.tags.CaptureFileTag;
import com.melnoto.tags.StringBodyContent;
import com.melnoto.utils.PathUtils;

/**
 * E-mailing a report from its page: the form offers the subscribers, and the report goes in the
 * message body when asked, through the handler servlet as through the report servlet.
 */
public class EmailReportServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * The sends name this report by its bare file name in reportLocation; its table row text
	 * test-disk-row is what the mail body checks look for.
	 */
	private final File report = new File(PathUtils.getOutputPath(), "testmail_1.html");
	private GreenMail smtp;
	/**
	 * Value of mail.smtp.port before the test, or null if it was unset, so tearDown can put it
	 * back.
	 */
	private String port;

	@Before
	public void setUp() throws Exception {
		// Deleting first keeps the insert from adding a duplicate subscriber when an earlier run
		// left the row behind.
		jdbc.update("DELETE FROM subscribers WHERE emailAddress = 'testboss@example.com'");
		jdbc.update("INSERT INTO subscribers (subscriberName, emailAddress, userId) VALUES ('test Boss', 'testboss@example.com', 1)");
		FileUtils.writeStringToFile(report, "<html><body><h2>Disk report</h2><table><tr><td>test-disk-row</td></tr></table></body></html>");
		// The server must be listening before any servlet sends, and the system properties below
		// must name its address and port 3728.
		smtp = new GreenMail(new ServerSetup(3728, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		port = System.getProperty("mail.smtp.port");
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "3728");
	}

	@After
	public void tearDown() {
		// A null saved port means the property did not exist, so it is cleared rather than set,
		// since System.setProperty rejects a null value.
		if (port == null) System.clearProperty("mail.smtp.port"); else System.setProperty("mail.smtp.port", port);
		smtp.stop();
		report.delete();
		jdbc.update("DELETE FROM subscribers WHERE emailAddress = 'testboss@example.com'");
	}

	/**
	 * Inits the servlet on the shared servlet context, puts user 1 in the session as
	 * sessionCurrentUser, and services the request; the request is changed in place, so callers
	 * read its attributes afterwards.
	 */
	private MockHttpServletResponse service(EmailHandlerServlet servlet, MockHttpServletRequest request) throws Exception {
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// The servlets report a failure by including the error page, as the WEB-INF test shows, so
		// a null include here means the request went through.
		assertNull(response.getIncludedUrl());
		return response;
	}

	private MockHttpServletRequest send(String path) {
		// emailState sendEmail asks for the mail to go out; reportLocation with embedReport true
		// asks for the report file's contents in the body. Callers replace any of these with
		// setParameter.
		MockHttpServletRequest send = new MockHttpServletRequest("POST", path);
		send.addParameter("emailState", "sendEmail");
		send.addParameter("selectedRecipients", "testboss@example.com");
		send.addParameter("senderEmail", "profiler@localhost");
		send.addParameter("emailSubject", "test disk report");
		send.addParameter("emailMessage", "Here it is.");
		send.addParameter("reportLocation", report.getName());
		send.addParameter("attachmentType", "html");
		send.addParameter("embedReport", "true");
		return send;
	}

	@Test
	public void mailsTheReportInTheMessageBody() throws Exception {
		MockHttpServletRequest show = new MockHttpServletRequest("GET", "/app/EmailReportServlet");
		show.addParameter("emailState", "showEmailPage");
		show.addParameter("reportLocation", report.getName());
		// showEmailPage only fills the form: it forwards to the e-mail page and lists the
		// subscriber addresses as availableRecipients.
		assertEquals("/jsp/EmailReport.jsp", service(new EmailReportServlet(), show).getForwardedUrl());
		assertTrue(((List) show.getAttribute("availableRecipients")).contains("testboss@example.com"));

		MockHttpServletRequest send = send("/app/EmailReportServlet");
		// EmailReportServlet passes through the helper typed as EmailHandlerServlet, so it is a
		// subclass of it; its send stays on the report page and sets emailSent to
		// emailSentSuccess.
		assertEquals("/jsp/EmailReport.jsp", service(new EmailReportServlet(), send).getForwardedUrl());
		assertEquals("emailSentSuccess", send.getAttribute("emailSent"));
		// A second send through the base handler servlet; with the first this makes two messages.
		service(new EmailHandlerServlet(), send("/app/EmailHandlerServlet"));
		// Waits up to five seconds for both messages, and each must carry the subject and the
		// embedded report row.
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		for (MimeMessage mail : smtp.getReceivedMessages()) {
			assertEquals("test disk report", mail.getSubject());
			assertTrue(GreenMailUtil.getBody(mail).contains("test-disk-row"));
		}
	}

	/**
	 * Send from the Email link of a page (its requestUrl, no reportLocation) requests the page with
	 * captureFile=true and the addresses; the page's view, enclosed in p:captureFile, mails it.
	 */
	private MimeMessage mailFromItsEmailLink(String requestUrl, String html) throws Exception {
		// With reportLocation empty but a requestUrl given, the handler forwards to that page
		// instead of mailing a file.
		MockHttpServletRequest send = send("/EmailHandlerServlet");
		send.setParameter("reportLocation", "");
		send.addParameter("requestUrl", requestUrl);
		// The forwarded URL must carry a query string, or the indexOf('?') of -1 below makes
		// substring throw.
		String url = service(new EmailHandlerServlet(), send).getForwardedUrl();
		// the page as the container serves the forward: the forward's parameters before those of the send
		MockHttpServletRequest page = new MockHttpServletRequest("POST", url.substring(0, url.indexOf('?')));
		// Each name=value pair is URL-decoded, and a pair without '=' would make substring throw.
		// Adding these before the send's own parameters lets getParameter return the forward's
		// value where a name appears in both.
		for (String param : url.substring(url.indexOf('?') + 1).split("&")) {
			page.addParameter(param.substring(0, param.indexOf('=')), URLDecoder.decode(param.substring(param.indexOf('=') + 1), "UTF-8"));
		}
		page.addParameters(send.getParameterMap());
		page.setSession(send.getSession());
		// The controller bean is looked up under the page path, such as /BackupDashboard.do, and
		// only its model is used; no view is rendered.
		Map model = ((Controller) WebAppContext.web().getBean(page.getRequestURI())).handleRequest(page, new MockHttpServletResponse()).getModel();
		// its view's <p:captureFile capture="${captureFile == 'true'}" email="${email}"> around the page
		MockPageContext pageContext = new MockPageContext(WebAppContext.servletContext(), page, new MockHttpServletResponse());
		CaptureFileTag tag = new CaptureFileTag();
		tag.setPageContext(pageContext);
		// As in the view, capture is on only when the model's captureFile is the string true.
		tag.setCapture("true".equals(model.get("captureFile")));
		tag.setEmail((Email) model.get("email"));
		tag.setBodyContent(new StringBodyContent(pageContext.getOut()));
		// The page HTML stands as the tag's body; doAfterBody is what mails it with the model's
		// Email.
		tag.getBodyContent().print(html);
		tag.doAfterBody();
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("testboss@example.com", mail.getAllRecipients()[0].toString());
		return mail;
	}

	@Test
	public void aPageSentFromItsEmailLinkMailsItself() throws Exception {
		MimeMessage mail = mailFromItsEmailLink("http://localhost:8080/HealthStatusOverview.do?actionName=showHealthStatusOverview",
				"<html><head></head><body>test health page</body></html>");
		assertEquals("test disk report", mail.getSubject());
		assertTrue(GreenMailUtil.getBody(mail).contains("test health page"));
	}

	/** The backup dashboard's requestUrl is a path, not a full URL. */
	@Test
	public void aPageWhoseRequestUrlIsAPathMailsItself() throws Exception {
		MimeMessage mail = mailFromItsEmailLink("/BackupDashboard.do?actionName=showDashboard", "<html><head></head><body>test dashboard</body></html>");
		// The subject expected here is the dashboard's own, not the emailSubject of the send.
		assertEquals("Backup Dashboard", mail.getSubject());
		assertTrue(GreenMailUtil.getBody(mail).contains("test dashboard"));
	}

	@Test
	public void aRequestUrlInsideWebInfIsNotForwarded() throws Exception {
		// Same send as the link tests but with a requestUrl under WEB-INF; the servlet is run by
		// hand because the service helper would fail on the included error page this test expects.
		MockHttpServletRequest send = send("/EmailHandlerServlet");
		send.setParameter("reportLocation", "");
		send.addParameter("requestUrl", "http://localhost:8080/WEB-INF/web.xml?a=b");
		EmailHandlerServlet servlet = new EmailHandlerServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		send.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(send, response);
		// Nothing may be forwarded, and the error page is included instead.
		assertNull(response.getForwardedUrl());
		assertEquals("/error.do", response.getIncludedUrl());
	}
}
