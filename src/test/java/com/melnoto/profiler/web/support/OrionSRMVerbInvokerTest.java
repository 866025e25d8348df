/*
 * Checks OrionSRMVerbInvoker, taken from the Spring context, against the orion object, which
 * records each request as its path followed by its Authorization header and answers with a status
 * the test can set. orion.configure sets up the integration login; tearDown deletes the Orion
 * integration row and stops the orion server, so each test starts without an integration.
 */
package com.melnoto.profiler.web.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.commons.codec.binary.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melnoto.profiler.web.support.exceptions.OrionSRMVerbInvocationException;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.support.WebAppContext;

import standins.OrionStandIn;

/**
 * The SRM verbs are invoked on the integrated Orion server with its login and decrypted password;
 * without an integration, or when Orion refuses, the invocation fails.
 */
public class OrionSRMVerbInvokerTest {

	private OrionStandIn orion;
	private OrionSRMVerbInvoker invoker;

	@Before
	public void setUp() throws Exception {
		orion = new OrionStandIn();
		// Called only for its effect of setting up the shared web application before the bean is
		// looked up.
		WebAppContext.servletContext();
		invoker = (OrionSRMVerbInvoker) SpringApplicationContext.getBean("orionSRMVerbInvoker");
	}

	@After
	public void tearDown() {
		WebAppContext.jdbc().update("DELETE FROM orion_integration_config WHERE id = 'Orion'");
		orion.stop();
	}

	@Test
	public void invokesTheVerbsWithTheDecryptedLogin() throws Exception {
		orion.configure("orionadmin", "pa55");
		invoker.updateLicense();
		invoker.refreshLicense();
		// The expected header is HTTP Basic authentication of login:password in Base64, which
		// shows the invoker sends the decrypted password.
		String auth = "Basic " + new String(Base64.encodeBase64("orionadmin:pa55".getBytes()));
		// Calls are recorded in order, so UpdateLicense is expected first and RefreshLicense
		// second.
		assertEquals("/swis/v3/Json/Invoke/Orion.SRM.STMIntegration/UpdateLicense " + auth, orion.calls.get(0));
		assertEquals("/swis/v3/Json/Invoke/Orion.SRM.STMIntegration/RefreshLicense " + auth, orion.calls.get(1));
	}

	@Test
	public void failsWithoutAnIntegrationOrWhenOrionRefuses() throws Exception {
		WebAppContext.jdbc().update("DELETE FROM orion_integration_config WHERE id = 'Orion'");
		try {
			invoker.updateLicense();
			fail();
		} catch (OrionSRMVerbInvocationException e) {
			assertEquals("No Orion integration configured", e.getMessage());
		}
		orion.configure("orionadmin", "pa55");
		// With a 403 answer the invoker throws its own exception, whose cause's message starts
		// with the HTTP status.
		orion.status = 403;
		try {
			invoker.refreshLicense();
			fail();
		} catch (OrionSRMVerbInvocationException e) {
			assertTrue(e.getCause().getMessage().startsWith("HTTP 403"));
		}
	}
}
