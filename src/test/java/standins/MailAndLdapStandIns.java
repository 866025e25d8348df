/*
 * Starts the stand-ins for the mail and directory servers the program talks to, for runs:
 * GreenMail's SMTP server on 127.0.0.1 at mail.smtp.port (default 3025), and
 * UnboundID's in-memory LDAP server on 127.0.0.1 at the port args[0] (default 10389), base
 * dc=example,dc=com, manager cn=manager (password managerpw), user uid=ldapuser,ou=people
 * (password ldappass). Both libraries are test-scoped, hence this class is under src/test/java.
 */
package standins;

import java.net.InetAddress;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class MailAndLdapStandIns {

	public static void main(String[] args) throws Exception {
		int smtpPort = Integer.parseInt(System.getProperty("mail.smtp.port", "3025"));
		new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)).start();

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=manager", "managerpw");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"),
				args.length > 0 ? Integer.parseInt(args[0]) : 10389, null));
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: top", "objectClass: organizationalUnit", "ou: people");
		ldap.add("dn: uid=ldapuser,ou=people,dc=example,dc=com", "objectClass: top", "objectClass: person", "objectClass: organizationalPerson",
				"objectClass: inetOrgPerson", "uid: ldapuser", "cn: Ldap User", "sn: User", "userPassword: ldappass");
		ldap.startListening();
		System.out.println("SMTP stand-in on 127.0.0.1:" + smtpPort + ", LDAP stand-in at ldap://127.0.0.1:" + ldap.getListenPort() + "/dc=example,dc=com");
	}
}
