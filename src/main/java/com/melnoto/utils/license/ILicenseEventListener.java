package com.melnoto.utils.license;

import com.solarwinds.licensing.gen3.api.ILicense;

/**
 * Told when the licence store updates or deletes a licence by itself.
 */
public interface ILicenseEventListener {

	void licenseUpdated(ILicense license);

	void licenseDeleted(ILicense license);
}
