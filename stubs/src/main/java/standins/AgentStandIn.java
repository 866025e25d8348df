/*
 * Stand-in for the agent of a monitored device (a host the program talks to, not rebuilt): on
 * 127.0.0.1, XML-RPC handlers at /RPC2 (xmlrpc's own server engine) and pages at other paths
 * (GET, or POST as for /upload). Keeps the request line and body size of every call it gets.
 * Tests give it their own handlers and pages; main(port) starts it with the agent's answers to
 * what the program calls (Modules and the pages in main).
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AgentStandIn {

	private final HttpServer server;
	private final XmlRpcServer xmlRpc = new XmlRpcServer();
	private final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** On a free port. */
	public AgentStandIn() throws IOException {
		this(0);
	}

	public AgentStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		// each exchange on a thread of its own: a caller that stalls mid-request keeps only its own
		server.setExecutor(runnable -> new Thread(runnable).start());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Serves the public methods of handler as name.method ("$default": every other method). */
	public void handle(String name, Object handler) {
		xmlRpc.addHandler(name, handler);
	}

	/** Answers requests for the path (without query; "/*.info" for every module's log) with the body. */
	public void page(String path, String body) {
		page(path, body.getBytes(StandardCharsets.UTF_8));
	}

	public void page(String path, byte[] body) {
		pages.put(path, body);
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		byte[] body = read(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.length);
		String page = pages.containsKey(path) ? path : path.replaceFirst("^/\\w+\\.info$", "/*.info");
		byte[] reply;
		int status = 200;
		if (path.equals("/RPC2")) {
			reply = xmlRpc.execute(new java.io.ByteArrayInputStream(body));
		} else if (pages.containsKey(page)) {
			reply = pages.get(page);
		} else {
			status = 404;
			reply = new byte[0];
		}
		exchange.getResponseHeaders().set("Core-Version", "stand-in");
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

	/** The agent modules' answers to the XML-RPC methods the program calls, by method name. */
	public static class Modules implements XmlRpcHandler {
		public Object execute(String method, Vector params) throws Exception {
			switch (method.substring(method.lastIndexOf('.') + 1)) {
			case "retriveAgentStatus":
				return "core,1.0,Running,na," + System.currentTimeMillis() + ",stand-in,1";
			case "Upgrade":
			case "setConfigurationOptions":
			case "setPolicy":
			case "performFileAction":
				return Boolean.TRUE;
			case "refreshData":
				return "Refreshed";
			case "connect":
				return table("success", "connected");
			case "discover":
				return new Vector(Arrays.asList(table("name", "Stand-in array", "type", "ARRAY", "serialnumber", "SN0001", "Identifier", "standin-1")));
			case "enumerateInstances":
				return new Vector(Arrays.asList("There are no instances of " + params.get(6) + " in " + params.get(3) + "."));
			case "checkStorageData":
			case "checkPerformanceData":
				return new Vector(Arrays.asList(1));
			case "validateConfig":
				return new Vector(Arrays.asList("Configuration is valid."));
			}
			throw new Exception("No method " + method);
		}

		private static Hashtable table(String... pairs) {
			Hashtable table = new Hashtable();
			for (int i = 0; i < pairs.length; i += 2)
				table.put(pairs[i], pairs[i + 1]);
			return table;
		}
	}

	/** Starts an agent on 127.0.0.1 at the port args[0]. */
	public static void main(String[] args) throws IOException {
		AgentStandIn agent = new AgentStandIn(Integer.parseInt(args[0]));
		agent.handle("$default", new Modules());
		agent.page("/", "agent");
		agent.page("/upload", "stored");
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(data);
		zip.putNextEntry(new ZipEntry("Fatal.log"));
		zip.close();
		agent.page("/kernel.data", data.toByteArray());
		agent.page("/*.info", "Module started\n");
		agent.page("/systemic/mod.sys.backup.Backup_1.0/data/bexWaitingJobs.html", "<table></table>\n");
		System.out.println("Agent stand-in on 127.0.0.1:" + agent.port());
	}
}
