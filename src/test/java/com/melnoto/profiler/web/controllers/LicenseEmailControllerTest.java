package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.melnoto.profiler.web.command.LicenseEmailCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.support.WebAppContext;

/**
 * The licence request e-mail goes to the licensing address with this server's addresses; then the
 * licence page (LicenseDisplay.do) shows again.
 */
public class LicenseEmailControllerTest {

	private final Controller controller = (Controller) WebAppContext.web().getBean("/LicenseEmail.do");
	private GreenMail smtp;
	/**
	 * Holds the value of mail.smtp.port from before the test, or null, so stopSmtp can restore or
	 * clear it.
	 */
	private String port;

	@Before
	public void startSmtp() {
		// The same port 3725 is written to mail.smtp.port just below, so the two numbers must
		// change together.
		smtp = new GreenMail(new ServerSetup(3725, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		port = System.getProperty("mail.smtp.port");
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "3725");
	}

	@After
	public void stopSmtp() {
		// Puts back the earlier port, or clears the property when there was none before.
		if (port == null) System.clearProperty("mail.smtp.port"); else System.setProperty("mail.smtp.port", port);
		smtp.stop();
	}

	private ModelAndView handle(MockHttpServletRequest request) throws Exception {
		// Every request is made as user 1.
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return controller.handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void mailsTheLicenceRequestToTheLicensingAddress() throws Exception {
		ModelAndView form = handle(new MockHttpServletRequest("GET", "/LicenseEmail.do"));
		assertEquals("LicenseEmail", form.getViewName());
		LicenseEmailCommand command = (LicenseEmailCommand) form.getModel().get("licenseEmail");
		// The form starts with the licensing address as its only recipient, and the sender is
		// prefilled with a non-empty value.
		assertEquals(Arrays.asList(ServerConstants.LICENSE_EMAIL), command.getSelectedRecipients());
		assertTrue(command.getSenderEmail().length() > 0);

		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/LicenseEmail.do");
		post.addParameter("selectedRecipientsList", ServerConstants.LICENSE_EMAIL);
		post.addParameter("senderEmail", "admin@example.com");
		post.addParameter("customerName", "ACME");
		// serverMigration=true makes the subject read as a Server Migration request, as the
		// subject check below shows.
		post.addParameter("serverMigration", "true");
		post.addParameter("emailMessage", "Please send a licence.");
		ModelAndView sent = handle(post);
		// The controller answers with a RedirectView, so the target is read from getView rather
		// than from getViewName.
		assertEquals("LicenseDisplay.do?actionName=displayLicense", ((RedirectView) sent.getView()).getUrl());

		// Waits up to 5000 ms for one message; false means nothing arrived in time.
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("Profiler 1.0 Server Migration License Request for ACME", mail.getSubject());
		assertEquals(ServerConstants.LICENSE_EMAIL, mail.getAllRecipients()[0].toString());
		// The body is read as text from the message stream and must contain the submitted message.
		assertTrue(org.apache.commons.io.IOUtils.toString(mail.getInputStream()).contains("Please send a licence."));

		MockHttpServletRequest display = new MockHttpServletRequest("GET", "/LicenseDisplay.do");
		display.addParameter("actionName", "displayLicense");
		display.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		// The redirect is not followed here, so its target controller is called directly with the
		// same actionName.
		assertEquals("LicenseManager", ((Controller) WebAppContext.web().getBean("/LicenseDisplay.do"))
				.handleRequest(display, new MockHttpServletResponse()).getViewName());
	}
}
