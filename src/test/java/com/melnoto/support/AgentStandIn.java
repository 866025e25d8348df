package com.melnoto.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.xmlrpc.XmlRpcServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The agent of a monitored device, on 127.0.0.1 at a free port: XML-RPC handlers at /RPC2 and
 * fixed answers at other paths. Keeps the request line and body of every call it gets.
 */
public class AgentStandIn {

	private final HttpServer server;
	private final XmlRpcServer xmlRpc = new XmlRpcServer();
	private final Map<String, String> pages = new ConcurrentHashMap<String, String>();
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public AgentStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Serves the public methods of handler as name.method. */
	public void handle(String name, Object handler) {
		xmlRpc.addHandler(name, handler);
	}

	/** Answers requests for the path (without query) with the body. */
	public void page(String path, String body) {
		pages.put(path, body);
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		byte[] body = read(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.length);
		byte[] reply;
		int status = 200;
		if (path.equals("/RPC2")) {
			reply = xmlRpc.execute(new java.io.ByteArrayInputStream(body));
		} else if (pages.containsKey(path)) {
			reply = pages.get(path).getBytes("UTF-8");
		} else {
			status = 404;
			reply = new byte[0];
		}
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
