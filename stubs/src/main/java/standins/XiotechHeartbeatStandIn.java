/*
 * Stand-in for the Xiotech heartbeat server (a host the program talks to, not rebuilt): on
 * 127.0.0.1, it answers /heartbeat/newId with the next id and /heartbeat/config and
 * /heartbeat/mode with OK, records every request (path and query), and refuses them all while
 * refuse is set. The program calls it at XiotechMonitorItem.HEARTBEAT_PORT of the site's address.
 */
package standins;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import com.melnoto.domain.xiotechMonitor.XiotechMonitorItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class XiotechHeartbeatStandIn implements HttpHandler {

	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	public volatile boolean refuse;
	private final AtomicLong nextId;
	private final HttpServer server;

	public XiotechHeartbeatStandIn(int port, long firstId) throws IOException {
		nextId = new AtomicLong(firstId);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/heartbeat/", this);
		server.start();
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		received.add(path + "?" + exchange.getRequestURI().getRawQuery());
		String answer = refuse ? "busy" : path.equals("/heartbeat/newId") ? String.valueOf(nextId.getAndIncrement())
				: path.equals("/heartbeat/config") || path.equals("/heartbeat/mode") ? "OK" : "unknown request";
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(refuse ? 500 : answer.equals("unknown request") ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public void stop() {
		server.stop(0);
	}

	/** Starts a heartbeat server on 127.0.0.1 at the port args[0] (default the one the program calls), ids from 1. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : XiotechMonitorItem.HEARTBEAT_PORT;
		new XiotechHeartbeatStandIn(port, 1);
		System.out.println("Xiotech heartbeat stand-in on 127.0.0.1:" + port);
	}
}
