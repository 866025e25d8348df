/*
 * Holds the listeners for one product key and forwards each licenseUpdated or licenseDeleted call
 * to every listener in registration order.
 */
package com.melnoto.utils.license;

import com.solarwinds.licensing.gen3.api.ILicense;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the updates and deletions of a product's licence to the listeners registered for it.
 */
public class LicenseUpdateHandler {

	private final String productKey;
	/**
	 * The copy-on-write list lets listeners be added or removed while a notification loop runs;
	 * each loop sees the list as it was when it started.
	 */
	private final List<ILicenseEventListener> listeners = new CopyOnWriteArrayList<ILicenseEventListener>();

	public LicenseUpdateHandler(String productKey) {
		this.productKey = productKey;
	}

	public String getProductKey() {
		return productKey;
	}

	public void addLicenseEventListener(ILicenseEventListener listener) {
		listeners.add(listener);
	}

	public void removeLicenseEventListener(ILicenseEventListener listener) {
		listeners.remove(listener);
	}

	public void licenseUpdated(ILicense license) {
		for (ILicenseEventListener l : listeners)
			l.licenseUpdated(license);
	}

	public void licenseDeleted(ILicense license) {
		for (ILicenseEventListener l : listeners)
			l.licenseDeleted(license);
	}
}
