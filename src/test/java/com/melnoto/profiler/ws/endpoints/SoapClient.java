/*
 * Wraps a payload in a SOAP 1.1 envelope and posts it to one MessageDispatcherServlet, created on
 * first use with the name ws on the shared servlet context. It returns the response body after
 * requiring status 200.
 */
package com.melnoto.profiler.ws.endpoints;

import static org.junit.Assert.assertEquals;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.ws.transport.http.MessageDispatcherServlet;

import com.melnoto.support.WebAppContext;

/**
 * Posts SOAP messages to the application's ws servlet (WEB-INF/ws-servlet.xml), as a client
 * posts them to /app/ws/.
 */
final class SoapClient {

	/**
	 * Kept across tests; post is synchronized so the servlet is created and initialised only once.
	 */
	private static MessageDispatcherServlet servlet;

	private SoapClient() {
	}

	/** @return the answer's SOAP envelope */
	static synchronized String post(String payload) throws Exception {
		if (servlet == null) {
			servlet = new MessageDispatcherServlet();
			servlet.init(new MockServletConfig(WebAppContext.servletContext(), "ws"));
		}
		// Context path, servlet path and path info together make up the request URI, split as a
		// container would split it.
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/ws/services");
		request.setContextPath("/app");
		request.setServletPath("/ws");
		request.setPathInfo("/services");
		request.setContentType("text/xml; charset=UTF-8");
		request.addHeader("SOAPAction", "\"\"");
		request.setContent(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ payload + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// Any answer other than 200, such as a SOAP fault, fails the calling test here.
		assertEquals(200, response.getStatus());
		return response.getContentAsString();
	}
}
