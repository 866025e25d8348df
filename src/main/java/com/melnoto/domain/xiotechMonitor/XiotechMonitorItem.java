package com.melnoto.domain.xiotechMonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * An item (site, device, contact, department) registered with the Xiotech heartbeat server. The
 * server is asked over HTTP, on HEARTBEAT_PORT of its address, for the item's id (newId) and is
 * sent the item's settings (config) and the mode changes of devices (mode).
 */
public abstract class XiotechMonitorItem {

	public static final int HEARTBEAT_PORT = 8283;

	protected long xiotechId;

	public long getXiotechId() {
		return xiotechId;
	}

	public void setXiotechId(long xiotechId) {
		this.xiotechId = xiotechId;
	}

	/**
	 * @return the item type the heartbeat server knows this item by
	 */
	protected abstract String getItemType();

	/**
	 * Sends the item's settings to the heartbeat server.
	 */
	public abstract void configItem() throws XiotechMonitorException, HeartbeatServerDownException, IncompleteConfigException;

	/**
	 * Asks the heartbeat server at the address for a new id for this item.
	 */
	public long getIdFromHeartBeatServer(String ipAddress) throws XiotechMonitorException, HeartbeatServerDownException,
			IncompleteConfigException {
		String reply = send(ipAddress, "newId", new String[] {"type", getItemType()});
		try {
			return Long.parseLong(reply.trim());
		} catch (NumberFormatException e) {
			throw new XiotechMonitorException("The heartbeat server returned no id: " + reply);
		}
	}

	/**
	 * Sends the settings (name/value pairs) of this item to the heartbeat server at the address.
	 */
	protected void sendConfig(String ipAddress, String[] settings) throws XiotechMonitorException, HeartbeatServerDownException,
			IncompleteConfigException {
		if (xiotechId <= 0) {
			throw new IncompleteConfigException("The " + getItemType() + " has no id from the heartbeat server.");
		}
		String[] params = new String[settings.length + 4];
		params[0] = "type";
		params[1] = getItemType();
		params[2] = "id";
		params[3] = String.valueOf(xiotechId);
		System.arraycopy(settings, 0, params, 4, settings.length);
		send(ipAddress, "config", params);
	}

	/**
	 * Calls the heartbeat server at the address with the name/value pairs.
	 *
	 * @return the body of its reply
	 */
	static String send(String ipAddress, String action, String[] params) throws XiotechMonitorException,
			HeartbeatServerDownException, IncompleteConfigException {
		if (ipAddress == null || ipAddress.trim().length() == 0) {
			throw new IncompleteConfigException("No heartbeat server address is configured.");
		}
		StringBuffer url = new StringBuffer("http://" + ipAddress.trim() + ":" + HEARTBEAT_PORT + "/heartbeat/" + action);
		try {
			for (int i = 0; i + 1 < params.length; i += 2) {
				url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		HttpURLConnection connection;
		int status;
		try {
			connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			status = connection.getResponseCode();
		} catch (IOException e) {
			throw new HeartbeatServerDownException("The heartbeat server at " + ipAddress + " cannot be reached: " + e.getMessage(), e);
		}
		try {
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw new XiotechMonitorException("The heartbeat server refused the " + action + " request: " + body.toString("UTF-8"));
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new HeartbeatServerDownException("The heartbeat server at " + ipAddress + " did not answer: " + e.getMessage(), e);
		} finally {
			connection.disconnect();
		}
	}
}
