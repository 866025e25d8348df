/*
 * Calls SWIS verbs on the Orion.SRM.STMIntegration entity. Each public action loads the
 * integration config with id "Orion" and builds a Swis client from its host, its login name and
 * its password. The password is decrypted with the shared key from the dk-values manager. The verb
 * is then invoked with an empty argument array. Both managers come in through setters and must be
 * set before any action runs. Without a config, each action throws
 * OrionSRMVerbInvocationException. As a license event listener, the class runs UpdateLicense when
 * a license is updated and throws UnsupportedOperationException when a license is deleted.
 */
package com.melnoto.profiler.web.support;

import com.solarwinds.common.auth.tools.DESedeEncryptionUtil;
import com.solarwinds.common.swis.client.Swis;
import com.solarwinds.licensing.gen3.api.ILicense;
import com.melnoto.profiler.domain.OrionIntegrationConfig;
import com.melnoto.profiler.managers.OrionIntegrationConfigManager;
import com.melnoto.profiler.managers.OrionIntegrationDkValuesManager;
import com.melnoto.profiler.web.support.exceptions.OrionSRMVerbInvocationException;
import com.melnoto.utils.license.ILicenseEventListener;

import java.net.MalformedURLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrionSRMVerbInvoker implements ILicenseEventListener {
	private static final Log LOG = LogFactory.getLog("profiler");

	private static final String UPDATE_LICENSE_VERB = "UpdateLicense";
	private static final String REMOVE_STM_INTEGRATION_VERB = "RemoveSTMIntegration";
	private static final String REFRESH_LICENSE_VERB = "RefreshLicense";
	private static final String ORION_SRM_STM_INTEGRATION_ENTITY = "Orion.SRM.STMIntegration";

	private OrionIntegrationConfigManager configManager;
	private OrionIntegrationDkValuesManager orionIntegrationDkValuesManager;

	public OrionIntegrationConfigManager getConfigManager() {
		return configManager;
	}

	public void setConfigManager(OrionIntegrationConfigManager configManager) {
		this.configManager = configManager;
	}

	/**
	 * Sequence: config lookup, then client construction, then the verb. A failure at any step ends
	 * as OrionSRMVerbInvocationException.
	 */
	public void updateLicense() throws OrionSRMVerbInvocationException {
		OrionIntegrationConfig config = configManager
				.findById("Orion");
		if (config != null) {
			Swis swis = configureSwis(config);
			invokeUpdateLicense(swis);
		} else {
			throw new OrionSRMVerbInvocationException(
					"No Orion integration configured");
		}
	}

	/**
	 * Any failure of the call is wrapped with the verb and entity names and keeps the original
	 * cause.
	 */
	void invokeUpdateLicense(Swis swis) throws OrionSRMVerbInvocationException {
		try {
			swis.invoke(ORION_SRM_STM_INTEGRATION_ENTITY, UPDATE_LICENSE_VERB, new Object[0]);
			LOG.debug("Invocation result of verb " + UPDATE_LICENSE_VERB
					+ " in entity " + ORION_SRM_STM_INTEGRATION_ENTITY
					+ " is successful.");
		} catch (Exception e) {
			throw new OrionSRMVerbInvocationException("Invocation of "
					+ UPDATE_LICENSE_VERB + " in entity "
					+ ORION_SRM_STM_INTEGRATION_ENTITY + " is failed", e);
		}
	}

	/**
	 * Declared to throw Exception because invokeRemoveSTMIntegration passes the SWIS failure
	 * through as it is.
	 */
	public void removeIntegration() throws Exception {
		OrionIntegrationConfig config = configManager
				.findById("Orion");
		if (config != null) {
			Swis swis = configureSwis(config);
			invokeRemoveSTMIntegration(swis);
		} else {
			throw new OrionSRMVerbInvocationException(
					"No Orion integration configured");
		}
	}

	void invokeRemoveSTMIntegration(Swis swis) throws Exception {
		try {
			swis.invoke(ORION_SRM_STM_INTEGRATION_ENTITY,
					REMOVE_STM_INTEGRATION_VERB, new Object[0]);
			LOG.debug("Invocation of verb " + REMOVE_STM_INTEGRATION_VERB
					+ " in entity " + ORION_SRM_STM_INTEGRATION_ENTITY
					+ " is successful.");
		} catch (Exception e) {
			// Rethrown unchanged, so callers receive the original exception type rather than
			// OrionSRMVerbInvocationException.
			throw e;
		}
	}

	/**
	 * Same flow as updateLicense, but it sends RefreshLicense.
	 */
	public void refreshLicense() throws OrionSRMVerbInvocationException {
		OrionIntegrationConfig config = configManager
				.findById("Orion");
		if (config != null) {
			Swis swis = configureSwis(config);
			invokeRefreshLicense(swis);
		} else {
			throw new OrionSRMVerbInvocationException(
					"No Orion integration configured");
		}
	}

	void invokeRefreshLicense(Swis swis)
			throws OrionSRMVerbInvocationException {
		try {
			swis.invoke(ORION_SRM_STM_INTEGRATION_ENTITY, REFRESH_LICENSE_VERB, new Object[0]);
			LOG.debug("Invocation result of verb " + REFRESH_LICENSE_VERB
					+ " in entity " + ORION_SRM_STM_INTEGRATION_ENTITY
					+ " is successful.");
		} catch (Exception e) {
			throw new OrionSRMVerbInvocationException("Invocation of "
					+ REFRESH_LICENSE_VERB + " in entity "
					+ ORION_SRM_STM_INTEGRATION_ENTITY + " is failed", e);
		}
	}

	/**
	 * Every failure becomes OrionSRMVerbInvocationException with the message "Connection to SWIS
	 * failed" and the original cause. This covers a malformed URL, a failed decryption and an
	 * unset dk-values manager.
	 */
	Swis configureSwis(OrionIntegrationConfig config)
			throws OrionSRMVerbInvocationException {
		try {
			return new Swis(config.getOrionHostnameOrSwisUrl(), config
					.getOrionLoginName(), new DESedeEncryptionUtil(
					orionIntegrationDkValuesManager.getSharedEncryptionKey())
					.decrypt(config.getOrionPassword()));
		} catch (MalformedURLException e) {
			throw new OrionSRMVerbInvocationException("Connection to SWIS failed", e);
		} catch (Exception e) {
			throw new OrionSRMVerbInvocationException("Connection to SWIS failed", e);
		}
	}

	/**
	 * Called on automatic license updates. Any failure is only logged, so license processing
	 * carries on.
	 */
	public void licenseUpdated(ILicense license) {
		try {
			updateLicense();
		} catch (OrionSRMVerbInvocationException e) {
			LOG.error("UpdateLicense invocation failed after Gen 3 automatic license update occurred", e);
		}
	}

	/**
	 * This listener does not handle deletions, and any call to it throws.
	 */
	public void licenseDeleted(ILicense license) {
		throw new UnsupportedOperationException("licenseDeleted method shouldn't be invoked");
	}

	public OrionIntegrationDkValuesManager getOrionIntegrationDkValuesManager() {
		return orionIntegrationDkValuesManager;
	}

	public void setOrionIntegrationDkValuesManager(
			OrionIntegrationDkValuesManager orionIntegrationDkValuesManager) {
		this.orionIntegrationDkValuesManager = orionIntegrationDkValuesManager;
	}
}
