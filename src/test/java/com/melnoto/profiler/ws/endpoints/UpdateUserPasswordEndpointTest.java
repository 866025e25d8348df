/*
 * Replaces any testsoap user with one whose password is x, posts an updatePassword request for it
 * through SoapClient, and compares the stored password with SecurityMetaData.md5 of the new
 * password.
 */
package com.melnoto.profiler.ws.endpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The password web service stores the named user's new password as its MD5 hash.
 */
public class UpdateUserPasswordEndpointTest {

	@Test
	public void updatesThePasswordOfTheNamedUser() throws Exception {
		JdbcTemplate jdbc = WebAppContext.jdbc();
		// Deleting first means a row left by an earlier run does not break the insert.
		jdbc.update("DELETE FROM users WHERE loginName = 'testsoap'");
		jdbc.update("INSERT INTO users (loginName, userName, password) VALUES ('testsoap', 'Soap', 'x')");
		String answer = SoapClient.post("<ns:updatePassword xmlns:ns=\"http://user/xsd/\"><ns:username>testsoap</ns:username>"
				+ "<ns:password>fresh</ns:password></ns:updatePassword>");
		assertTrue(answer, answer.contains("updatePasswordResponse"));
		assertEquals(SecurityMetaData.md5("fresh"), jdbc.queryForObject("SELECT password FROM users WHERE loginName = 'testsoap'", String.class));
	}
}
