package com.melnoto.utils.net;

import java.io.IOException;
import java.net.URI;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

/**
 * Calls methods of the XML-RPC server of an agent.
 */
public class XmlRpcUtils {
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Calls method with params on the XML-RPC server at uri; user and password in the URI's
	 * user info go as basic authentication. An agent that cannot be reached gives an
	 * XmlRpcException of this package whose cause is the I/O failure (a ConnectException when
	 * nothing listens).
	 */
	public static Object execute(URI uri, String method, Vector params) throws XmlRpcException, IOException {
		String userInfo = uri.getUserInfo();
		URI target = uri;
		if (userInfo != null) {
			target = URI.create(uri.toString().replace(uri.getRawUserInfo() + "@", ""));
		}
		XmlRpcClient client = new XmlRpcClient(target.toURL());
		if (userInfo != null) {
			int idx = userInfo.indexOf(':');
			client.setBasicAuthentication(idx < 0 ? userInfo : userInfo.substring(0, idx), idx < 0 ? "" : userInfo.substring(idx + 1));
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("XML-RPC " + method + " at " + target);
		}
		try {
			return client.execute(method, params);
		} catch (IOException e) {
			throw new com.melnoto.utils.net.XmlRpcException(0, "Unable to reach " + target + ": " + e.getMessage(), e);
		}
	}
}
