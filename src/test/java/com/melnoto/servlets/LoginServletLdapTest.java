/*
 * Runs LoginServlet against a real LDAP listener from the UnboundID in-memory server.
 * startDirectory builds a directory with one person entry, points the server_setup LDAP rows at
 * its port and turns LDAP on. stopDirectory switches LDAP off, restores the setup rows, deletes
 * the user and shuts the listener down. The login helper posts a checkLogin request and keeps the
 * forward target on the request, so each test inspects one object. A correct directory password
 * must create a users row and a session user; a wrong one must leave neither.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.security.User;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.CryptUtils;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * With LDAP enabled, a user logs in with the directory's password (an in-memory LDAP server stands
 * in for the directory): the first login creates the user; a wrong password fails.
 */
public class LoginServletLdapTest {

	private InMemoryDirectoryServer ldap;
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	/**
	 * Rewrites one existing server_setup row chosen by name; a name with no row updates nothing.
	 */
	private void set(String name, String value) {
		jdbc.update("UPDATE server_setup SET ssValue = ? WHERE ssName = ?", value, name);
	}

	@Before
	public void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// The manager bind uses cn=manager with this password, the same one stored in the setup
		// table below in the form CryptUtils.encrypt produces.
		config.addAdditionalBindCredentials("cn=manager", "managerpw");
		// Port 0 lets the listener take any free port, and getListenPort later reads the port
		// actually bound, so the URL written to the setup table matches it.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		ldap = new InMemoryDirectoryServer(config);
		// Entries are added parent first, because the person entry under ou=people cannot be added
		// before its parents exist.
		ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: top", "objectClass: organizationalUnit", "ou: people");
		ldap.add("dn: uid=testldap,ou=people,dc=example,dc=com", "objectClass: top", "objectClass: person", "objectClass: organizationalPerson",
				"objectClass: inetOrgPerson", "uid: testldap", "cn: Ldap User", "sn: User", "userPassword: ldappw");
		// Listening starts before the URL is written because, with port 0, the bound port is known
		// only once the listener is up.
		ldap.startListening();
		// Removes a testldap row left by an earlier run, so the login goes through the path that
		// creates the user.
		jdbc.update("DELETE FROM users WHERE loginName = 'testldap'");
		set("ldapServerURL", "ldap://127.0.0.1:" + ldap.getListenPort() + "/dc=example,dc=com");
		set("ldapServerManagerDN", "cn=manager");
		set("ldapServerManagerPassword", CryptUtils.encrypt("managerpw"));
		set("ldapEnable", "true");
	}

	@After
	public void stopDirectory() {
		set("ldapEnable", "false");
		set("ldapServerURL", "ldap://localhost:10389/dc=example,dc=com");
		set("ldapServerManagerPassword", "");
		// The user created by a successful login is deleted here so the next test starts without
		// it.
		jdbc.update("DELETE FROM users WHERE loginName = 'testldap'");
		// Passing true also closes open connections, not just the listener.
		ldap.shutDown(true);
	}

	private MockHttpServletRequest login(String password) throws Exception {
		LoginServlet servlet = new LoginServlet();
		// Each call builds and initialises its own servlet with the shared servlet context.
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/LoginServlet");
		request.addParameter("loginState", "checkLogin");
		request.addParameter("loginName", "testldap");
		request.addParameter("password", password);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// Storing the forward target on the request lets callers read both it and the session from
		// one return value.
		request.setAttribute("forwardedUrl", response.getForwardedUrl());
		return request;
	}

	@Test
	public void aDirectoryUserLogsInAndIsCreated() throws Exception {
		MockHttpServletRequest request = login("ldappw");
		assertEquals("/TreeMenuFrameServlet", request.getAttribute("forwardedUrl"));
		User user = (User) request.getSession().getAttribute("sessionCurrentUser");
		assertEquals("testldap", user.getLoginName());
		// The row created on first login must not hold the MD5 of the literal LDAP, compared using
		// SecurityMetaData.md5.
		assertFalse(SecurityMetaData.md5("LDAP").equals(jdbc.queryForObject("SELECT password FROM users WHERE loginName = 'testldap'", String.class)));
	}

	@Test
	public void aWrongDirectoryPasswordFails() throws Exception {
		MockHttpServletRequest request = login("wrong");
		assertTrue(((String) request.getAttribute("forwardedUrl")).endsWith("/Login.jsp"));
		// The error message is only checked by its prefix; the text after it is not fixed here.
		assertTrue(((String) request.getAttribute("ErrorMessage")).startsWith("Login Failed."));
		assertNull(request.getSession().getAttribute("sessionCurrentUser"));
		// A count of 0 shows that a failed directory login does not create the user row.
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM users WHERE loginName = 'testldap'"));
	}
}
