/*
 * Stand-in for the maker's local licence store and activation server. It always refuses: it holds
 * no licence, and every install, activation or deactivation fails.
 */
package com.solarwinds.licensing.gen3.api;

import java.util.ArrayList;
import java.util.List;

public final class LicenseStore {

	private LicenseStore() {
	}

	/** The licences installed on this server: none. */
	public static List<ILicense> getLicenses() throws LocalStoreException, InvalidFeatureException {
		return new ArrayList<ILicense>();
	}

	/** Activation and installation are refused. */
	public static ILicense activate(String key) throws LocalStoreException {
		throw new LocalStoreException("The licence server refused the activation");
	}

	/** Deactivation is refused. */
	public static ILicense deactivate(String moduleName) throws LocalStoreException {
		throw new LocalStoreException("The licence server refused the deactivation");
	}

	/** The id of this machine that a licence is bound to: derived from its host name. */
	public static String getUniqueMachineId() throws java.net.UnknownHostException {
		return java.util.UUID.nameUUIDFromBytes(java.net.InetAddress.getLocalHost().getHostName().getBytes()).toString();
	}
}
