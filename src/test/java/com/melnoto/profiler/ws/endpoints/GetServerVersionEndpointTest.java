/*
 * Reads the newest version from db_version and posts a getServerVersion request through
 * SoapClient, expecting the reply to carry that value as an element's text.
 */
package com.melnoto.profiler.ws.endpoints;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melnoto.support.WebAppContext;

/**
 * The version web service answers the newest version of the database schema.
 */
public class GetServerVersionEndpointTest {

	@Test
	public void answersTheServerVersion() throws Exception {
		String version = WebAppContext.jdbc().queryForObject("SELECT version FROM db_version ORDER BY versionTime DESC LIMIT 1", String.class);
		String answer = SoapClient.post("<ns:getServerVersion xmlns:ns=\"http://general/xsd/\"/>");
		// Matching between > and </ ties the version to element text rather than to any substring
		// of the envelope.
		assertTrue(answer, answer.contains("getServerVersionResponse") && answer.contains(">" + version + "</"));
	}
}
