/*
 * Stand-in for an Orion server (a host the program talks to, not rebuilt): on 127.0.0.1, its
 * information service answers the SWIS verbs the program invokes (Orion.SRM.STMIntegration
 * UpdateLicense, RefreshLicense, RemoveSTMIntegration) with the status it is given, and records
 * the paths and authorization headers it was called with. configure() stores the integration
 * with it as the Orion server does when it integrates (password encrypted with the shared key).
 */
package standins;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.melnoto.dataaccess.ProfilerProperties;
import com.melnoto.profiler.managers.OrionIntegrationDkValuesManager;
import com.melnoto.spring.SpringApplicationContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class OrionStandIn implements HttpHandler {

	private static final String SERVICE = "/swis/v3/Json";

	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public volatile int status = 200;
	private final HttpServer server;

	/** On a free port. */
	public OrionStandIn() throws IOException {
		this(0);
	}

	public OrionStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		calls.add(path + " " + exchange.getRequestHeaders().getFirst("Authorization"));
		boolean verb = path.matches(SERVICE + "/Invoke/Orion\\.SRM\\.STMIntegration/(UpdateLicense|RefreshLicense|RemoveSTMIntegration)");
		byte[] body = "{}".getBytes("UTF-8");
		exchange.sendResponseHeaders(verb ? status : 404, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + SERVICE;
	}

	/** Stores the integration with this server in the database of the program's Spring context. */
	public void configure(String login, String password) throws Exception {
		String key = new OrionIntegrationDkValuesManager().getSharedEncryptionKey();
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(Base64.decodeBase64(key.getBytes()))));
		String encrypted = new String(Base64.encodeBase64(cipher.doFinal(password.getBytes("UTF-8"))));
		JdbcTemplate jdbc = SpringApplicationContext.createJdbcTemplate();
		jdbc.update("DELETE FROM orion_integration_config WHERE id = 'Orion'");
		jdbc.update("INSERT INTO orion_integration_config (id, orionHostnameOrSwisUrl, orionLoginName, orionPassword) VALUES ('Orion', ?, ?, ?)",
				url(), login, encrypted);
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Starts an Orion server on 127.0.0.1 at the port args[0]; with a login and password (args[1],
	 * args[2]) it stores the integration with it in the database that the program's settings name.
	 */
	public static void main(String[] args) throws Exception {
		OrionStandIn orion = new OrionStandIn(Integer.parseInt(args[0]));
		if (args.length > 2) {
			ProfilerProperties settings = ProfilerProperties.getInstance();
			GenericApplicationContext context = new GenericApplicationContext();
			context.getBeanFactory().registerSingleton("dataSource",
					new DriverManagerDataSource(settings.getProperty("db.url"), settings.getProperty("db.user"), settings.getProperty("db.password")));
			context.refresh();
			new SpringApplicationContext().setApplicationContext(context);
			orion.configure(args[1], args[2]);
		}
		System.out.println("Orion stand-in at " + orion.url());
	}
}
