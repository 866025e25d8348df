package com.melnoto.profiler.web.support;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.profiler.managers.OrionIntegrationDkValuesManager;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.support.WebAppContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A plain Orion server on this machine for the tests: answers every SWIS call with the status it
 * is given and records the paths and authorization headers it was called with. configure() stores
 * the integration with it as the Orion settings page does (password encrypted with the shared key).
 */
public class OrionStandIn implements HttpHandler {

	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public volatile int status = 200;
	private final HttpServer server;

	public OrionStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public void handle(HttpExchange exchange) throws IOException {
		calls.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
		byte[] body = "{}".getBytes("UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/SolarWinds/InformationService/v3/Json";
	}

	public void configure(String login, String password) throws Exception {
		WebAppContext.servletContext();
		String key = ((OrionIntegrationDkValuesManager) SpringApplicationContext.getBean("orionIntegrationDkValuesManager")).getSharedEncryptionKey();
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(Base64.decodeBase64(key.getBytes()))));
		String encrypted = new String(Base64.encodeBase64(cipher.doFinal(password.getBytes("UTF-8"))));
		JdbcTemplate jdbc = WebAppContext.jdbc();
		jdbc.update("DELETE FROM orion_integration_config WHERE id = 'Orion'");
		jdbc.update("INSERT INTO orion_integration_config (id, orionHostnameOrSwisUrl, orionLoginName, orionPassword) VALUES ('Orion', ?, ?, ?)",
				url(), login, encrypted);
	}

	public void stop() {
		server.stop(0);
	}
}
