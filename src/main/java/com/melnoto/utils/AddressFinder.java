/*
 * Lists this host's addresses by asking the JDK for its network interfaces on every call and
 * walking each one. getAllIPs gathers every non-loopback address, and getAllMACs gathers the
 * hardware address of each interface that reports one. If the interfaces cannot be listed, the
 * error is logged and both methods return empty lists instead of throwing.
 */
package com.melnoto.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Finds the network addresses of this server (shown with the licence details).
 */
public class AddressFinder {
	private static final Log LOG = LogFactory.getLog("profiler");

	private static List interfaces() {
		try {
			return Collections.list(NetworkInterface.getNetworkInterfaces());
		} catch (SocketException e) {
			LOG.error("Cannot list the network interfaces", e);
			return new ArrayList();
		}
	}

	/**
	 * @return the IP addresses of all interfaces but the loopback one
	 */
	public static List getAllIPs() {
		List ips = new ArrayList();
		for (Iterator it = interfaces().iterator(); it.hasNext();) {
			for (Iterator ai = Collections.list(((NetworkInterface) it.next()).getInetAddresses()).iterator(); ai.hasNext();) {
				InetAddress address = (InetAddress) ai.next();
				if (!address.isLoopbackAddress()) {
					ips.add(address.getHostAddress());
				}
			}
		}
		return ips;
	}

	/**
	 * @return the MAC addresses of all interfaces that have one, as AA-BB-CC-DD-EE-FF
	 */
	public static List getAllMACs() {
		List macs = new ArrayList();
		for (Iterator it = interfaces().iterator(); it.hasNext();) {
			NetworkInterface ni = (NetworkInterface) it.next();
			try {
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mac.length; i++) {
					// Each byte is hexed alone and upper-cased, so the bytes 0x0a and 0x1b give
					// "0A-1B", and every byte is two digits.
					sb.append(i > 0 ? "-" : "").append(ByteUtils.createHexString(new byte[] { mac[i] }).toUpperCase());
				}
				// Two interfaces reporting the same hardware address add it only once.
				if (!macs.contains(sb.toString())) {
					macs.add(sb.toString());
				}
			} catch (SocketException e) {
				LOG.error("Cannot read the MAC address of " + ni.getName(), e);
			}
		}
		return macs;
	}
}
