/*
 * Opens the /Refer.do form as user 1, then posts a send whose mail cannot be delivered. It checks
 * that the same form view comes back with one global error and the entered fields kept. For the
 * post, the mail.smtp.port system property points at a port with no listener, and it is restored
 * afterwards.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.validation.BindingResult;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.Email;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Refer a friend: the form comes filled with the product's message; a failed send returns to it.
 */
public class ReferControllerTest {

	/**
	 * One controller bean per test instance, looked up in the web context by its mapping name.
	 */
	private final Controller controller = (Controller) WebAppContext.web().getBean("/Refer.do");

	private ModelAndView handle(MockHttpServletRequest request) throws Exception {
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return controller.handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void formIsFilledAndAFailedSendComesBackWithTheError() throws Exception {
		ModelAndView form = handle(new MockHttpServletRequest("GET", "/Refer.do"));
		assertEquals("Refer", form.getViewName());
		Email email = (Email) form.getModel().get("email");
		assertEquals("Melnoto Profiler", email.getSubject());
		assertTrue(email.getMessage().startsWith("I am using Profiler"));

		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/Refer.do");
		post.addParameter("toAddress", "friend@example.com");
		post.addParameter("fromAddress", "admin@example.com");
		post.addParameter("subject", "Try it");
		post.addParameter("message", "Hello");
		// Keeps the old value so the finally block can put it back. A null means the property was
		// unset, so it is cleared instead.
		String port = System.getProperty("mail.smtp.port");
		System.setProperty("mail.smtp.port", "1"); // nothing listens there
		try {
			ModelAndView result = handle(post);
			assertEquals("Refer", result.getViewName());
			BindingResult errors = (BindingResult) result.getModel().get(BindingResult.MODEL_KEY_PREFIX + "email");
			// The failed send shows up as exactly one global error on the email binding, not as a
			// field error.
			assertEquals(1, errors.getGlobalErrorCount());
			// The posted recipient is still in the returned model, so the form comes back filled.
			assertEquals("friend@example.com", ((Email) result.getModel().get("email")).getToAddress());
		} finally {
			if (port == null) System.clearProperty("mail.smtp.port"); else System.setProperty("mail.smtp.port", port);
		}
	}
}
