package com.melnoto.dnspoller.domain;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Pings a host with the operating system's ping command.
 */
public class PingOs {

	private static final Log LOG = LogFactory.getLog("profiler");

	private String host;

	public PingOs(String host) {
		this.host = host;
	}

	/**
	 * Sends one echo request; the ping fails when the command exits non-zero or cannot run.
	 */
	public PingResults ping() {
		boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
		String[] cmd = windows ? new String[] {"ping", "-n", "1", "-w", "2000", host}
				: new String[] {"ping", "-c", "1", "-W", "2", host};
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = p.getInputStream();
			try {
				IOUtils.copy(in, out);
			} finally {
				in.close();
			}
			int rc = p.waitFor();
			return new PingResults(host, rc != 0, out.toString());
		} catch (Exception e) {
			LOG.warn("Ping of " + host + " failed: " + e.getMessage());
			return new PingResults(host, true, e.getMessage());
		}
	}
}
