/*
 * Serves a device-diagnostics web UI through Spring multi-action handlers that write their own
 * responses. getDiagnostics starts an asynchronous gatherer that writes a temporary zip. getStatus
 * is polled afterwards and reads the same servlet-context attributes to report running, success
 * with a download path, or an error stack trace as JSON. performMultiStepDiagonstics runs one
 * named check through getStatusBySection, whose provider checks make XML-RPC calls through
 * getProviderResponse, and answers with XML carrying HTML advice inside CDATA. performDiagonstics
 * picks fixed advice by device OS string, and retrieveDeviceType reports which check panels apply
 * to a device.
 */
package com.melnoto.profiler.web.controllers;

import com.solarwinds.diagnostics.DiagnosticException;
import com.solarwinds.diagnostics.DiagnosticGatherer;
import com.solarwinds.diagnostics.action.DiagnosticAction;
import com.solarwinds.diagnostics.action.HttpDiagnosticAction;
import com.solarwinds.diagnostics.result.ZipFileDiagnosticContainer;
import com.melnoto.dataaccess.ProfilerProperties;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.HealthStatusMetadata;
import com.melnoto.domain.module.AgentStatusMetaData;
import com.melnoto.profiler.managers.DiagnosticManager;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.StringUtils;
import com.melnoto.utils.license.LicenseException;
import com.melnoto.utils.license.LicenseUtils;
import com.melnoto.utils.net.XmlRpcUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.springframework.web.util.HtmlUtils;

/**
 * Controller class used for diagnosing device setups. Checks are partly
 * delegated to the {@link DiagnosticManager}; formatting of the results is
 * done here.
 * 
 */
public class DiagnosticController extends MultiActionController {

	/**
	 * Supplies the collector device id and the collector and agent status checks used by
	 * getStatusBySection, plus the collector id for the Agent failure message; it must be set
	 * before those handlers run.
	 */
	private DiagnosticManager diagnosticManager;

	/**
	 * Troubleshooting URLs looked up by fixed keys such as TROUBLE_SHOOTING_URL_BASE. Several
	 * callers append a "#section" anchor to the base URL, and getLinkStart places the result
	 * straight into an href.
	 */
	private Map<String, String> links;

	public DiagnosticManager getDiagnosticManager() {
		return diagnosticManager;
	}

	public void setDiagnosticManager(DiagnosticManager diagnosticManager) {
		this.diagnosticManager = diagnosticManager;
	}

	public Map<String, String> getLinks() {
		return links;
	}

	public void setLinks(Map<String, String> links) {
		this.links = links;
	}

	/**
	 * Logs to the shared "profiler" logger rather than to a per-class logger.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");
	/**
	 * Prefix put in front of log messages to name the calling method.
	 */
	private static final String CN = "DiagnosticController";

	/**
	 * Returns the remote network-connected agent action for the device,
	 * pointed at the device URI.
	 * 
	 * @return remote action or <code>null</code> if the device is a SQL Server
	 *         or EMC Celerra device
	 * @throws URISyntaxException
	 */
	private DiagnosticAction getRemoteAgentAction(int deviceId) throws URISyntaxException {
		// Takes the template action from the application context and overwrites its URI below, so
		// the bean's configured URI only supplies the path, query and fragment.
		final HttpDiagnosticAction remoteAgentAction = (HttpDiagnosticAction) getApplicationContext().getBean(
				"defaultAgentAction");
		URI tempURI = remoteAgentAction.getUri();
		// Keeps everything after the authority of the template URI; a template with path /diag and
		// query x=1 yields "/diag?x=1", which is then attached to the device's own address.
		String pathQueryFrag = tempURI.getPath() + (tempURI.getQuery() == null ? "" : ("?" + tempURI.getQuery()))
				+ (tempURI.getFragment() == null ? "" : tempURI.getFragment());
		Device device = DeviceMetaData.getDevice(deviceId);
		// The two agent types tested here get no remote action, and getDiagnostics then gathers
		// without one.
		if (device.getOs().equals(AgentTypeConstants.SQLSERVERAGENT)
				|| device.getOs().equals(AgentTypeConstants.EMC_CELERRA_AGENT)) { // ignore
			// sqlserver
			// and
			// celerra
			return null;
		}
		// Resolves the device's address and appends the suffix, so the action targets the device
		// itself rather than the template host.
		URI uri = DeviceMetaData.getDeviceURI(device, pathQueryFrag);
		remoteAgentAction.setUri(uri);
		// Clears the ignoring-errors flag on each call, whatever the bean was configured with.
		remoteAgentAction.setIgnoringErrors(false);
		return remoteAgentAction;
	}

	/**
	 * This is an asynch call, that executes the diagnostics in parallel thread
	 * and sets various error statuses into the servlet context. <BR>
	 * <BR>
	 * The following are set:
	 * <UL>
	 * <LI>Diagnostic Gatherer - "diagnosticGatherer" - the running gatherer</LI>
	 * <LI>Diagnostic Gatherer Exception - "diagnosticError" - exception in
	 * context attribute</LI>
	 * </UL>
	 * 
	 * 
	 * @param request
	 *            The request that includes the deviceId parameter.
	 * 
	 * @param response
	 * 
	 * @throws Exception
	 */
	public void getDiagnostics(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Diagnostic state lives on the servlet context reached through the session, and getStatus
		// must reach the same context to see this run.
		final ServletContext context = request.getSession().getServletContext();
		// A missing or non-numeric deviceId throws NumberFormatException here, before any context
		// attribute changes.
		final int deviceId = Integer.parseInt(request.getParameter("deviceId"));
		LOG.info("Diagnostic retrieval request made for device '" + deviceId + "'");

		// The gatherer comes from the application context; its actions and container are filled in
		// on the worker thread before it runs.
		final DiagnosticGatherer diagnosticGatherer = (DiagnosticGatherer) getApplicationContext().getBean(
				"diagnosticGatherer");
		// Clears the previous run's error so getStatus does not report an old failure for this
		// run.
		context.removeAttribute("diagnosticError");
		// Marks the run pending before the thread starts. Without this marker, a getStatus call
		// arriving before the gatherer reports isRunning would see a finished, error-free state
		// and try to read a container that is not yet set.
		context.setAttribute("diagnosticPending", diagnosticGatherer);
		// getStatus reads the gatherer from this attribute, both for progress text and for the
		// finished zip.
		context.setAttribute("diagnosticGatherer", diagnosticGatherer);
		// SimpleAsyncTaskExecutor starts a new thread per task, named with the
		// "diagnosticGatherer-" prefix. This handler therefore returns at once with an empty
		// response, and the client polls getStatus.
		new SimpleAsyncTaskExecutor("diagnosticGatherer-").execute(new Runnable() {
			@Override
			public void run() {
				try {

					// Device lookup and URI building happen on the worker thread, so a failure
					// here surfaces as diagnosticError and not as an HTTP error.
					DiagnosticAction remoteAction = getRemoteAgentAction(deviceId);
					if (remoteAction != null) {
						// Appends to the gatherer's existing action list only when the device type
						// has a remote action.
						diagnosticGatherer.getActions().add(remoteAction);
					}

					// The zip goes under PathUtils.getOutputPath(); getStatus later builds the
					// download path from this file's parent directory name and its file name.
					File zipFile = File.createTempFile("diagnostics", ".zip", new File(PathUtils.getOutputPath()));
					// temp file name keeps each zip unique
					ZipFileDiagnosticContainer diagnosticContainer = new ZipFileDiagnosticContainer(zipFile);
					// The container must be set before run() so the gatherer has a destination for
					// the action output.
					diagnosticGatherer.setContainer(diagnosticContainer);
					diagnosticGatherer.run();

				} catch (DiagnosticException e) {
					// Action errors and any other failure are both stored under diagnosticError,
					// so getStatus reports either kind the same way.
					LOG.error("Encountered error executing diagnostic actions", e);
					context.setAttribute("diagnosticError", e);
				} catch (Exception e) {
					LOG.error("Encountered error gathering diagnostics", e);
					context.setAttribute("diagnosticError", e);
				} finally {
					// Removes the pending marker only if it still refers to this gatherer. This
					// way an older run that finishes late does not clear the marker of a newer
					// request that replaced it.
					if (context.getAttribute("diagnosticPending") == diagnosticGatherer) {
						context.removeAttribute("diagnosticPending");
					}
				}
			}
		});

	}

	/**
	 * Reports the state of the diagnostic run as JSON with the keys "response" and "data". It
	 * expects getDiagnostics to have stored a gatherer in the servlet context first.
	 */
	public void getStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {
		final ServletContext context = request.getSession().getServletContext();
		DiagnosticGatherer diagnosticGatherer = (DiagnosticGatherer) context.getAttribute("diagnosticGatherer");
		Exception error = (Exception) context.getAttribute("diagnosticError");

		// A run counts as running while the gatherer says so, or while the pending marker still
		// points at it; the marker covers the gap between the request and the thread's start.
		boolean running = diagnosticGatherer.isRunning()
				|| context.getAttribute("diagnosticPending") == diagnosticGatherer;
		LOG.info("Diagnostic status requested for session, is diagnostic gatherer running: " + running + " error: "
				+ error);

		Map<String, String> statusMap = new HashMap<String, String>();

		// There are three states. Finished without error gives "success" with a download path,
		// finished with an error gives "error" with the stack trace, and anything still running
		// gives "running" with progress text.
		if (error == null && !running) {

			File root = diagnosticGatherer.getContainer().getRoot();
			// Builds a web path from the context path plus the zip's parent directory and file
			// name. For context path /profiler and root /data/out/diagnostics42.zip, data is
			// /profiler/out/diagnostics42.zip.
			String path = request.getContextPath() + "/" + root.getParentFile().getName() + "/" + root.getName();
			statusMap.put("response", "success");
			statusMap.put("data", path);

		} else if (error != null && !running) {

			StringWriter stringWriter = new StringWriter();
			// Returns the full stack trace, not just the message, as the data text.
			error.printStackTrace(new PrintWriter(stringWriter));
			stringWriter.close();
			statusMap.put("response", "error");
			statusMap.put("data", stringWriter.toString());

		} else {

			statusMap.put("response", "running");
			// The current action's description is the progress text; empty before the first action starts.
			DiagnosticAction currentAction = diagnosticGatherer.getCurrentAction();
			statusMap.put("data", currentAction == null ? "" : currentAction.getDescription());

		}

		// Serializes the map; before the first action starts this gives
		// {"response":"running","data":""}.
		JSONObject jsonObject = JSONObject.fromObject(statusMap);
		Writer writer = response.getWriter();
		// The body is JSON text but is sent with content type "text/txt".
		response.setContentType("text/txt");
		try {
			IOUtils.write(jsonObject.toString(), writer);
		} finally {
			// The writer is closed even if writing fails, and any error from closing it is
			// discarded.
			IOUtils.closeQuietly(writer);
		}
	}

	/**
	 * Action used to perform various diagnostics on remote devices and print
	 * the result.
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void performMultiStepDiagonstics(HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		// Every localized text in this handler is resolved for Locale.US from the messageSource
		// bean.
		ResourceBundleMessageSource messageSource = (ResourceBundleMessageSource) SpringApplicationContext
				.getBean("messageSource");

		StringBuffer output = new StringBuffer();
		StringBuffer errorMessage = new StringBuffer();
		// This handler reads "DeviceId" with a capital D, unlike getDiagnostics. A missing or
		// non-numeric value throws before any output is written.
		String deviceIdStr = request.getParameter("DeviceId");
		Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceIdStr));
		boolean status = false;
		String section = request.getParameter("section");

		LOG.info(CN + ".performMultiStepDiagonstics() Performing diagnostics for: " + section);
		// Runs only the check named by section. A section name matching no branch in
		// getStatusBySection counts as failed.
		status = getStatusBySection(section, deviceIdStr);
		LOG.info(CN + ".performMultiStepDiagonstics() " + section + " - status: " + (status ? "Success" : "Failed"));
		// The response is built in a buffer and written in one go at the end, so an exception
		// before then leaves no partial XML.
		output.append(XML_RESPONSE_HEADER);
		output.append("<result>");
		// link holds the opening anchor for the next message. The message text after its
		// placeholder becomes the link text until getListStyleEnd(true) closes it.
		String link = "";

		if (status) {
			output.append("<status>Success</status>");
			// On success, only the Agent section can still carry advice, and only for the three
			// device families tested below. Every other success ends with an empty errormessage
			// element.
			if (section.equalsIgnoreCase("Agent")) {
				if (device.getOs().equals(AgentTypeConstants.NETAPP_AGENT)
						|| device.getOs().equals("IBM System Storage N Series")) {
					errorMessage.append(getUnorderdedListStart());
					// Recent collection faults for the device are HTML-escaped before being
					// inlined. Null means there are none, and this family then shows a generic
					// check item instead.
					String statusMsg = escapeFaultMessage(HealthStatusMetadata.getRecentCollectionFaultsForDevice(Integer
							.parseInt(deviceIdStr)));
					if (statusMsg != null) {
						errorMessage.append(getListStyleStart());
						errorMessage.append(statusMsg);
						errorMessage.append(getListStyleEnd(true));
					} else {
						errorMessage.append(getListStyleStart());
						errorMessage.append(messageSource.getMessage("diagnose.agent.netapp.error.message.check.ip", null,
								Locale.US));
						errorMessage.append(getListStyleEnd(false));
					}
					errorMessage.append(getListStyleStart());
					// Each following item passes the anchor as a message argument and is closed
					// with getListStyleEnd(true).
					link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_NETAPP_ENABLE_HTTP"));
					errorMessage.append(messageSource.getMessage("diagnose.agent.netapp.error.message.enable.http",
							new String[] { link }, Locale.US));
					errorMessage.append(getListStyleEnd(true));
					errorMessage.append(getListStyleStart());
					link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_NETAPP_PERMISSIONS"));
					errorMessage.append(messageSource.getMessage("diagnose.agent.netapp.error.message.check.permissions",
							new String[] { link }, Locale.US));
					errorMessage.append(getListStyleEnd(true));
					errorMessage.append(getListStyleStart());
					// The general troubleshooting link is the base URL plus a section anchor
					// specific to the device family.
					link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#NetApp");
					errorMessage.append(messageSource.getMessage(
							"diagnose.support.error.message.general.troubleshooting", new String[] { link }, Locale.US));
					errorMessage.append(getListStyleEnd(true));
					errorMessage.append(getUnorderdedListEnd());
				} else if (device.getOs().equals("HP P4000 Series")) {

					errorMessage.append(getUnorderdedListStart());
					String statusMsg = escapeFaultMessage(HealthStatusMetadata.getRecentCollectionFaultsForDevice(Integer
							.parseInt(deviceIdStr)));
					// For this family the fault text is added when present, but the generic check
					// item below is added in every case.
					if (statusMsg != null) {
						errorMessage.append(getListStyleStart());
						errorMessage.append(statusMsg);
						errorMessage.append(getListStyleEnd(true));
					}
					errorMessage.append(getListStyleStart());
					errorMessage.append(messageSource.getMessage(
							"diagnose.agent.lefthand.error.message.check.snmp", null, Locale.US));
					errorMessage.append(getListStyleEnd(false));
					errorMessage.append(getListStyleStart());
					link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#HP_4000");
					errorMessage.append(messageSource.getMessage(
							"diagnose.support.error.message.general.troubleshooting", new String[] { link }, Locale.US));
					errorMessage.append(getListStyleEnd(true));
					errorMessage.append(getUnorderdedListEnd());
				} else if (device.getOs().equals("EqualLogic PS Series")) {

					// This family follows the same pattern as the first one: the fault text or a
					// generic check item, then fixed items and the troubleshooting link.
					errorMessage.append(getUnorderdedListStart());
					String statusMsg = escapeFaultMessage(HealthStatusMetadata.getRecentCollectionFaultsForDevice(Integer
							.parseInt(deviceIdStr)));
					if (statusMsg != null) {
						errorMessage.append(getListStyleStart());
						errorMessage.append(statusMsg);
						errorMessage.append(getListStyleEnd(true));
					} else {
						errorMessage.append(getListStyleStart());
						errorMessage.append(messageSource.getMessage(
								"diagnose.agent.equallogic.error.message.check.snmp", null, Locale.US));
						errorMessage.append(getListStyleEnd(false));
					}

					errorMessage.append(getListStyleStart());
					errorMessage.append(messageSource.getMessage(
							"diagnose.agent.equallogic.error.message.check.acl", null, Locale.US));
					errorMessage.append(getListStyleEnd(false));
					errorMessage.append(getListStyleStart());
					link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#EqualLogic");
					errorMessage.append(messageSource.getMessage(
							"diagnose.support.error.message.general.troubleshooting", new String[] { link }, Locale.US));
					errorMessage.append(getListStyleEnd(true));
					errorMessage.append(getUnorderdedListEnd());

				}
			}

			// Separates "nothing to say", shown as a self-closing tag, from advice text. Advice is
			// wrapped in CDATA so its HTML is not parsed as XML.
			if (errorMessage.length() == 0) {
				output.append(XML_EMPTY_ERRORMSG);
			} else {
				output.append(XML_ERRORMSG + errorMessage + XML_ERRORMSG_CLOSE);
			}
		} else {
			// Each recognized section below gets a red heading, an advice list, and then the
			// shared support message.
			output.append("<status>Failed</status>");

			if (section.equalsIgnoreCase("Collector")) {

				// The heading from getErrorMsgStart/getErrorMsgEnd comes before the list so the
				// failure statement shows above the advice.
				errorMessage.append(getErrorMsgStart());
				errorMessage.append(messageSource.getMessage("diagnose.collector.error.message", null, Locale.US));
				errorMessage.append(getErrorMsgEnd());
				errorMessage.append(getUnorderdedListStart());
				errorMessage.append(getListStyleStart());
				link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_RESTART_COLLECTOR"));
				errorMessage.append(messageSource.getMessage("diagnose.collector.error.message.restart",
						new String[] { link }, Locale.US));
				errorMessage.append(getListStyleEnd(true));
				errorMessage.append(getUnorderdedListEnd());

			} else if (section.equalsIgnoreCase("License")) {
				errorMessage.append(getErrorMsgStart());
				errorMessage.append(messageSource.getMessage("diagnose.license.error.message", null, Locale.US));
				errorMessage.append(getErrorMsgEnd());
				errorMessage.append(getUnorderdedListStart());
				errorMessage.append(getListStyleStart());
				// The License advice links to an in-application page and not to an entry of the
				// links map.
				link = getLinkStart("LicenseManager.do?actionName=showLicenseManager");
				errorMessage.append(messageSource.getMessage("diagnose.license.error.message.check",
						new String[] { link }, Locale.US));
				errorMessage.append(getListStyleEnd(true));
				errorMessage.append(getUnorderdedListEnd());
			} else if (section.equalsIgnoreCase("Agent")) {
				// Looks up the collector and the device's parent agent to put both IP addresses
				// into the message as its first two arguments, with the link as the third.
				Device collectorDevice = DeviceMetaData.getDevice(diagnosticManager.getCollectorDeviceId());
				Device agentDevice = DeviceMetaData.getDevice(device.getParentDeviceId());
				errorMessage.append(getErrorMsgStart());
				errorMessage.append(messageSource.getMessage("diagnose.agent.error.message", null, Locale.US));
				errorMessage.append(getErrorMsgEnd());
				errorMessage.append(getUnorderdedListStart());
				errorMessage.append(getListStyleStart());
				link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_SERVER_AGENT_CONNECTION"));

				errorMessage.append(messageSource.getMessage("diagnose.agent.error.message.check", new String[] {
						collectorDevice.getDeviceIPAdress(), agentDevice.getDeviceIPAdress(), link }, Locale.US));
				errorMessage.append(getListStyleEnd(true));
				errorMessage.append(getUnorderdedListEnd());
			} else if (section.equalsIgnoreCase("Provider")) {
				// The provider message needs the agent IP plus the provider IP and ports. They
				// come from agent setup parameters read with the same numeric ids that
				// getProviderResponse uses.
				Device agentDevice = DeviceMetaData.getDevice(device.getParentDeviceId());
				String providerIP = AgentSetupMetaData.getAgentSetupParameterForDevice(Integer.parseInt(deviceIdStr),
						3105).getAsValue();
				String providerPortHTTP = AgentSetupMetaData.getAgentSetupParameterForDevice(
						Integer.parseInt(deviceIdStr), 3106).getAsValue();
				String providerPortHTTPS = AgentSetupMetaData.getAgentSetupParameterForDevice(
						Integer.parseInt(deviceIdStr), 3107).getAsValue();
				String statusMsg = escapeFaultMessage(HealthStatusMetadata.getRecentCollectionFaultsForDevice(Integer
						.parseInt(deviceIdStr)));
				errorMessage.append(getErrorMsgStart());
				errorMessage.append(messageSource.getMessage("diagnose.provider.error.message", null, Locale.US));
				errorMessage.append(getErrorMsgEnd());
				if (statusMsg != null) {

					// A fault mentioning "username" is shown alone. Other fault texts and the
					// no-fault case also get the connection-check item.
					if (statusMsg.indexOf("username") != -1) {
						errorMessage.append(getUnorderdedListStart());
						errorMessage.append(getListStyleStart());
						errorMessage.append(statusMsg);
						errorMessage.append(getListStyleEnd(true));
					} else {
						errorMessage.append(getUnorderdedListStart());
						errorMessage.append(getListStyleStart());
						errorMessage.append(statusMsg);
						errorMessage.append(getListStyleEnd(true));
						errorMessage.append(getListStyleStart());
						link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_AGENT_PROVIDER_CONNECTION"));
						errorMessage.append(messageSource.getMessage("diagnose.provider.error.message.check",
								new String[] { agentDevice.getDeviceIPAdress(), providerIP, providerPortHTTP,
										providerPortHTTPS, link }, Locale.US));
						errorMessage.append(getListStyleEnd(true));
					}
				} else {
					errorMessage.append(getUnorderdedListStart());
					errorMessage.append(getListStyleStart());
					link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_AGENT_PROVIDER_CONNECTION"));
					errorMessage.append(messageSource.getMessage("diagnose.provider.error.message.check", new String[] {
							agentDevice.getDeviceIPAdress(), providerIP, providerPortHTTP, providerPortHTTPS, link },
							Locale.US));
					errorMessage.append(getListStyleEnd(true));
				}
				// The restart advice and the device-specific help link are added after the
				// connection items in every Provider failure.
				errorMessage.append(getListStyleStart());
				link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_PROVIDER_RESTART"));
				errorMessage.append(messageSource.getMessage("diagnose.provider.error.message.restart",
						new String[] { link }, Locale.US));
				errorMessage.append(getListStyleEnd(true));
				addProviderPageHelpLink(messageSource, device, errorMessage);
				errorMessage.append(getUnorderdedListEnd());

			} else if (section.equalsIgnoreCase("Provider Configuration")) {
				// Configuration failure advice: an optional item for one OS value, then the
				// configure item and the help link.
				errorMessage.append(getErrorMsgStart());
				errorMessage.append(messageSource.getMessage("diagnose.provider.configuration.error.message", null,
						Locale.US));
				errorMessage.append(getErrorMsgEnd());
				errorMessage.append(getUnorderdedListStart());
				// Only this OS value gets an extra item, whose link points into online help
				// through ProfilerProperties plus a links entry.
				if (device.getOs().equals("Storage Array EMC VNX/CLARiiON")) {
					errorMessage.append(getListStyleStart());
					link = getLinkStart(ProfilerProperties.getInstance().getOnlineHelpURL() + "href="
							+ links.get("TROUBLE_SHOOTING_URL_EMC_ADD_ARRAY"));
					errorMessage.append(messageSource.getMessage("diagnose.provider.configuration.error.message.add",
							new String[] { link }, Locale.US));
					errorMessage.append(getListStyleEnd(true));
				}

				errorMessage.append(getListStyleStart());
				link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_CONFIG_STM_SMIS"));
				errorMessage
						.append(messageSource.getMessage("diagnose.provider.configuration.error.message.configure",
								new String[] { link }, Locale.US));
				errorMessage.append(getListStyleEnd(true));
				addProviderPageHelpLink(messageSource, device, errorMessage);
				errorMessage.append(getUnorderdedListEnd());

			} else if (section.equalsIgnoreCase("Provider Storage Data")) {
				// The storage data advice reuses the restart message key of the performance
				// section, with the same restart link.
				errorMessage.append(getErrorMsgStart());
				errorMessage.append(messageSource.getMessage("diagnose.provider.storage.error.message", null, Locale.US));
				errorMessage.append(getErrorMsgEnd());
				errorMessage.append(getUnorderdedListStart());
				errorMessage.append(getListStyleStart());
				link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_PROVIDER_RESTART"));
				errorMessage.append(messageSource.getMessage("diagnose.provider.performance.error.message.restart",
						new String[] { link }, Locale.US));
				errorMessage.append(getListStyleEnd(true));
				addProviderPageHelpLink(messageSource, device, errorMessage);
				errorMessage.append(getUnorderdedListEnd());
			} else if (section.equalsIgnoreCase("Provider Performance Data")) {
				errorMessage.append(getErrorMsgStart());
				errorMessage.append(messageSource
						.getMessage("diagnose.provider.performance.error.message", null, Locale.US));
				errorMessage.append(getErrorMsgEnd());
				errorMessage.append(getUnorderdedListStart());
				errorMessage.append(getListStyleStart());
				link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_PROVIDER_RESTART"));
				errorMessage.append(messageSource.getMessage("diagnose.provider.performance.error.message.restart",
						new String[] { link }, Locale.US));
				errorMessage.append(getListStyleEnd(true));
				// Two OS groups get extra performance advice; other devices get only the restart
				// item and the help link.
				if (device.getOs().equals("Storage Array EMC VNX/CLARiiON")) {
					errorMessage.append(getListStyleStart());
					link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_EMC_STAT_LOGGING"));
					errorMessage
							.append(messageSource.getMessage("diagnose.provider.performance.error.message.emc.stat.log",
									new String[] { link }, Locale.US));
					errorMessage.append(getListStyleEnd(true));
				} else if (device.getOs().equals("Storage Array HDS") || device.getOs().equals("Storage Array HP XP")) {
					// This message is appended outside any list item and followed by a line break,
					// before the list items that come next.
					errorMessage.append(messageSource.getMessage("diagnose.provider.performance.error.message.hds",
							null, Locale.US));
					errorMessage.append("<br/>");
					errorMessage.append(getListStyleStart());
					link = getLinkStart(ProfilerProperties.getInstance().getOnlineHelpURL() + "href="
							+ links.get("TROUBLE_SHOOTING_URL_HDS_PERF_CONFIC"));
					errorMessage.append(messageSource.getMessage(
							"diagnose.provider.performance.error.message.hds.dmagent", new String[] { link }, Locale.US));
					errorMessage.append(getListStyleEnd(true));
					errorMessage.append(getListStyleStart());
					link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_HDS_RESTART_PROVIDER"));
					errorMessage
							.append(messageSource.getMessage(
									"diagnose.provider.performance.error.message.hds.dmagent.restart",
									new String[] { link }, Locale.US));
					errorMessage.append(getListStyleEnd(true));
				}
				addProviderPageHelpLink(messageSource, device, errorMessage);
				errorMessage.append(getUnorderdedListEnd());
			}

			// Common closing message...
			int devIdForLink = device.getDeviceId();
			if (device.getParentDeviceId() > 0) {
				devIdForLink = device.getParentDeviceId();
			}

			errorMessage.append(messageSource.getMessage("diagnose.support.error.message", new String[] { String
					.valueOf("'" + devIdForLink + "'") }, Locale.US));
			// Failure output is always wrapped in CDATA, even when no section branch matched,
			// because the support message is always appended.
			output.append(XML_ERRORMSG + errorMessage + XML_ERRORMSG_CLOSE);
		}

		// Closes the root element before the XML is written with content type text/xml.
		output.append("</result>");
		PrintWriter writer = response.getWriter();
		response.setContentType("text/xml");
		writer.print(output.toString());
		writer.flush();
		// Closing the writer ends the response, so nothing more can be written.
		writer.close();

	}

	/**
	 * All the check logic for the sections of the collapsable panel.
	 * 
	 * @param section
	 * @return
	 */
	private Boolean getStatusBySection(String section, String deviceIdStr) {
		// Starts as false, so a section that is unknown, throws, or does not confirm success
		// reports failure. Exceptions from the checks are logged inside each branch.
		boolean status = false;
		if (section.equalsIgnoreCase("Collector")) {
			LOG.info(CN + ".getStatusBySection() Checking Collector.");
			int collectorDevId = diagnosticManager.getCollectorDeviceId();
			// An id of 0 means there is no collector device, which fails without calling the
			// manager.
			if (collectorDevId != 0) {
				try {
					// Forces a fresh status read before asking the manager, so the answer reflects
					// the collector's current state.
					AgentStatusMetaData.refreshAgentStatusNow(collectorDevId);
					status = diagnosticManager.getCollectorStatus(collectorDevId);
				} catch (Exception e) {
					LOG.error(CN + ".getStatusBySection() Having issue in checking Collector:" + e.getMessage(), e);
				}
			}
		} else if (section.equalsIgnoreCase("License")) {
			LOG.info(CN + ".getStatusBySection() Checking License.");
			Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceIdStr));
			try {
				// Storage must be licensed; if the licensed disk count is
				// exceeded, the device still passes once it has collected.
				if (LicenseUtils.getInstance().isStorageLicensed(-1L)) {
					// Passes the disk count of storage array devices; a count within the license
					// passes at once.
					if (!LicenseUtils.getInstance().isStorageExceeded(DeviceMetaData.getStrgArrayDevicesDiskCount())) {
						status = true;
					} else if (device.getLastCollectTime() > 0L) {
						status = true;
					}
				}
			} catch (LicenseException e) {
				// A LicenseException is logged and leaves status false.
				LOG.info(CN + ".getStatusBySection() Having issue in checking license: " + e, e);
			}

		} else if (section.equalsIgnoreCase("Agent")) {
			LOG.info("Checking Agent.");
			Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceIdStr));
			try {
				// first ensure we get an updated status
				int agentDeviceId = device.getParentDeviceId();
				AgentStatusMetaData.refreshAgentStatusNow(device.getParentDeviceId());
				status = diagnosticManager.getAgentStatus(String.valueOf(agentDeviceId));

			} catch (Exception e) {
				LOG.info(CN + ".getStatusBySection() Having issue in checking agent: " + e, e);
			}
		} else if (section.equalsIgnoreCase("Provider")) {
			LOG.info(CN + ".getStatusBySection() Checking Provider.");
			// Check to ensure we are getting proper connection...
			try {
				// Enumerates the computer-system class on the provider through the agent. The
				// connection counts as good only if the first returned item contains one of the
				// two marker phrases below.
				List results = getProviderResponse(deviceIdStr, "cim_computersystem");
				if (results.size() >= 1) {
					// Either phrase shows the provider answered with an enumeration result, empty
					// or filled. Any other first item, such as a connection error text, leaves
					// status false.
					if ((results.get(0).toString().indexOf("There are no instances") != -1)
							|| (results.get(0).toString().indexOf("Values in bold") != -1)) {

						status = true;
					}
				}
			} catch (Exception e) {
				LOG.info(CN + ".getStatusBySection() Having issue in checking provider: " + e, e);
			}
		} else if (section.equalsIgnoreCase("Provider Configuration")) {
			LOG.info(CN + ".getStatusBySection() Checking Provider Configuration.");
			// Check that the provider reports the configured identifier
			try {
				List results = getProviderResponse(deviceIdStr, "cim_computersystem");
				// Reads the configured identifier; a null or empty identifier fails the check
				// without scanning the results.
				String identifier = AgentSetupMetaData.getAgentSetupParameterForDevice(Integer.parseInt(deviceIdStr),
						3108).getAsValue();
				if (identifier != null && !identifier.isEmpty()) {
					for (int i = 0; i < results.size(); i++) {
						// Matching is a case-insensitive substring test on each item's string
						// form, and the first match ends the scan.
						if (results.get(i).toString().toUpperCase().contains(identifier.toUpperCase())) {

							status = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				LOG.info(CN + ".getStatusBySection() Having issue in checking Provider Configuration: " + e, e);
			}
		} else if (section.equalsIgnoreCase("Provider Storage Data")) {
			LOG.info(CN + ".getStatusBySection() Checking Provider Storage Data.");
			// Check to ensure we are getting proper connection...
			try {
				// Uses a dedicated remote method instead of plain enumeration. getProviderResponse
				// then adds the device OS and identifier as extra parameters.
				List results = getProviderResponse(deviceIdStr, "cim_storagepool",
						"mod.sys.smis.Smis.checkStorageData");
				int count = 0;
				if (results != null && !results.isEmpty()) {
					// The first result is read as an Integer count, and only a count above zero
					// passes. A non-Integer first element throws ClassCastException, which the
					// catch below logs.
					count = (Integer) results.get(0);
					if (count > 0) {
						status = true;
					}
				}
			} catch (Exception e) {
				LOG.info(CN + ".getStatusBySection() Having issue in checking Provider Storage Data: " + e, e);
			}
		} else if (section.equalsIgnoreCase("Provider Performance Data")) {
			LOG.info(CN + ".getStatusBySection() Checking Provider Performance Data.");
			// Check to ensure we are getting proper connection...
			try {
				List results = getProviderResponse(deviceIdStr, "cim_blockstoragestatisticaldata",
						"mod.sys.smis.Smis.checkPerformanceData");
				int count = 0;
				if (results != null && !results.isEmpty()) {
					// Same rule as the storage data check: a positive Integer count in the first
					// element passes.
					count = (Integer) results.get(0);
					if (count > 0) {
						status = true;
					}
				}
			} catch (Exception e) {
				LOG.info(CN + ".getStatusBySection() Having issue in checking Provider Performance Data: " + e, e);
			}
		}
		// The primitive result is boxed into the declared Boolean and unboxed again by the caller.
		return status;
	}

	/**
	 * Build and return the list of data for the remote call.
	 * 
	 * @param deviceIdStr
	 *            The managed device ID
	 * @param className
	 *            The class to pass to the Smis enumeration call.
	 * @return The list of enumeration data returned from the provider.
	 * 
	 */
	private List getProviderResponse(String deviceIdStr, String className) {
		// Plain instance enumeration is the remote method used when a caller passes only a class
		// name.
		String remoteClass = "mod.sys.smis.Smis.enumerateInstances";
		return getProviderResponse(deviceIdStr, className, remoteClass);
	}

	/**
	 * Build and return the list of data for the remote call.
	 * 
	 * @param deviceIdStr
	 *            The managed device ID
	 * @param className
	 *            The class to pass.
	 * @param remoteClass
	 *            The agent call to make.
	 * @return The returned List from the call, or <code>null</code> on error.
	 */
	private List getProviderResponse(String deviceIdStr, String className, String remoteClass) {
		// Reads six agent setup parameters of this device by numeric id;
		// performMultiStepDiagonstics reads the address and ports with the same ids.
		String providerIP = AgentSetupMetaData.getAgentSetupParameterForDevice(Integer.parseInt(deviceIdStr),
				3105).getAsValue();
		String providerPortHTTP = AgentSetupMetaData.getAgentSetupParameterForDevice(Integer.parseInt(deviceIdStr),
				3106).getAsValue();
		String providerPortHTTPS = AgentSetupMetaData.getAgentSetupParameterForDevice(Integer.parseInt(deviceIdStr),
				3107).getAsValue();
		String namespace = AgentSetupMetaData.getAgentSetupParameterForDevice(Integer.parseInt(deviceIdStr),
				3102).getAsValue();
		String userName = AgentSetupMetaData.getAgentSetupParameterForDevice(Integer.parseInt(deviceIdStr),
				3103).getAsValue();
		String password = AgentSetupMetaData.getAgentSetupParameterForDevice(Integer.parseInt(deviceIdStr),
				3104).getAsValue();

		// The remote call takes positional parameters, so the order here is the contract: address,
		// port, protocol, namespace, user, password, class name, then the extra arguments.
		Vector params = new Vector();
		List results = null;
		params.add(providerIP);
		params.add(providerPortHTTP);
		// The first attempt always uses HTTP with the HTTP port; the retry below swaps both
		// values.
		params.add("HTTP");// protocol

		params.add(namespace);
		params.add(userName);
		params.add(password);
		params.add(className);
		// Only the two check methods receive the device OS and the identifier as the eighth and
		// ninth parameters. Every other method receives a single empty string as the eighth.
		if (remoteClass.equals("mod.sys.smis.Smis.checkStorageData")
				|| remoteClass.equals("mod.sys.smis.Smis.checkPerformanceData")) {
			Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceIdStr));
			// Add the device OS and the provider identifier
			params.add(device.getOs());
			String identifier = AgentSetupMetaData.getAgentSetupParameterForDevice(Integer.parseInt(deviceIdStr),
					3108).getAsValue();
			params.add(identifier);
		} else {
			params.add("");
		}
		try {
			// The RPC endpoint is the "/RPC2" path on the parent device of this sub-agent, not on
			// the managed device itself.
			URI uri = DeviceMetaData.getDeviceURI(DeviceMetaData.getParentDeviceForSubAgent(Integer
					.parseInt(deviceIdStr)), "/RPC2");
			if (LOG.isDebugEnabled()) {
				LOG.debug("Executing RPC call at " + uri);
			}
			// The response is cast to List, and each element is logged at info level.
			results = (List) XmlRpcUtils.execute(uri, remoteClass, params);
			Iterator iterator = results.iterator();
			while (iterator.hasNext()) {
				LOG.info("Provider Connection Results ::::::  " + iterator.next());
			}
			// retry over HTTPS when the HTTP connection fails
			if (results.get(0).equals("Unable to connect")) {
				// Index 1 holds the port and index 2 the protocol. The same vector is reused with
				// the HTTPS port and "https", and the call is sent once more.
				params.setElementAt(providerPortHTTPS, 1);
				params.setElementAt("https", 2);
				results = (List) XmlRpcUtils.execute(uri, remoteClass, params);
			}

		} catch (Exception e) {
			// Any failure is logged and swallowed. results keeps its last assigned value: null if
			// the first call failed, or the first call's list if the retry or the check of its
			// first item failed.
			LOG.error("IO Exception connecting to agent, check that the agent is running." + e, e);
		}

		return results;
	}

	/**
	 * Return the diagnostics for the device(s).
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void performDiagonstics(HttpServletRequest request, HttpServletResponse response) throws IOException {
		LOG.info(CN + ".performDiagonstics() started...");
		ResourceBundleMessageSource messageSource = (ResourceBundleMessageSource) SpringApplicationContext
				.getBean("messageSource");

		StringBuffer output = new StringBuffer();
		StringBuffer errorMessage = new StringBuffer();
		String deviceIdStr = request.getParameter("DeviceId");
		// Reads "DeviceId" as performMultiStepDiagonstics does; a parse error throws before any
		// output.
		Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceIdStr));
		LOG.info(CN + ".performDiagonstics() started for device: " + device.getOs() + " (deviceId: " + deviceIdStr
				+ ")");
		output.append(XML_RESPONSE_HEADER);
		output.append("<result>");
		String link = "";
		// Chooses one advice block by exact match on the device OS string. The first matching
		// branch wins, and an OS matching no branch leaves the message empty.
		if (device.getOs().equals(AgentTypeConstants.AIXAGENT)) {
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.error.message.check.agent", null,
					Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			// The agent-based OS types share the same first two items, check the agent and restart
			// it with a link, and differ in the later items and the section anchor.
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_RESTART_AGENT"));
			errorMessage.append(messageSource.getMessage("diagnose.collection.error.message.restart",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#AIX");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.HPUXAGENT)) {
			// Same advice as the previous block, differing only in the troubleshooting anchor.
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.error.message.check.agent", null,
					Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_RESTART_AGENT"));
			errorMessage.append(messageSource.getMessage("diagnose.collection.error.message.restart",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#HP_UX");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.ARCSERVE_BACKUP_AGENT)
				|| device.getOs().equals(AgentTypeConstants.BACKUPEXEC_BACKUP_AGENT)
				|| device.getOs().equals(AgentTypeConstants.BACKUPEXPRESS_BACKUP_AGENT)
				|| device.getOs().equals(AgentTypeConstants.LEGATO_BACKUP_AGENT)
				|| device.getOs().equals(AgentTypeConstants.NETBACKUP_BACKUP_AGENT)) {

			// All five backup agent types tested above share this one block of advice.
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.bkpgeneral.error.message.check.date",
					null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.bkpgeneral.error.message.check.path",
					null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#Backup");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());

		} else if (device.getOs().equals(AgentTypeConstants.COMMVAULT_GALAXY_BACKUP_AGENT)) {
			// This backup type gets path and database checks instead of the date check used by the
			// shared backup block.
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage(
					"diagnose.collection.commvaultgalaxy.error.message.check.path", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.commvaultgalaxy.error.message.check.db",
					null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#CommVault");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.EMC_CELERRA_AGENT)) {
			// Three plain items without links, then the troubleshooting link.
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.emccelerra.error.message.check.cred",
					null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage(
					"diagnose.collection.emccelerra.error.message.restart.poller", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage(
					"diagnose.collection.emccelerra.error.message.check.fa.cred", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#EMC_Celerra");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.XIOTECH_EMPRISE_7000)
				|| device.getOs().equals("Magnitude 3D 3000")
				|| device.getOs().equals(AgentTypeConstants.XIOTECH_MAG3D_3100)
				|| device.getOs().equals(AgentTypeConstants.XIOTECH_MAG3D_4000)) {
			// The four OS values of this family share one block, whose first item links to agent
			// restart.
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_RESTART_AGENT"));
			errorMessage.append(messageSource.getMessage("diagnose.collection.error.message.restart.device.agent",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getListStyleStart());
			errorMessage
					.append(messageSource.getMessage("diagnose.collection.xiotech.error.message.check.ip", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#Xiotech");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.EMAIL_EXCHANGE_2003_AGENT)
				|| device.getOs().equals(AgentTypeConstants.EMAIL_EXCHANGE_2007_AGENT)) {
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage(
					"diagnose.collection.exchange.error.message.version.not.supported", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			// This help link points into online help, with a fixed page name appended after
			// "href=".
			link = getLinkStart(ProfilerProperties.getInstance().getOnlineHelpURL() + "href=STMAGGettingStarted.htm");
			errorMessage.append(messageSource
					.getMessage("diagnose.collection.exchange.error.message.check.help", new String[] { link },
							Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#Exchange");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.FIBRE_ALLIANCE_AGENT)
				|| device.getOs().equals(AgentTypeConstants.CISCO_MDS_AGENT)) {

			// Families that record collection faults show the escaped fault text in place of the
			// generic first item when a fault exists.
			String statusMsg = escapeFaultMessage(HealthStatusMetadata.getRecentCollectionFaultsForDevice(device
					.getDeviceId()));
			errorMessage.append(getUnorderdedListStart());
			if (statusMsg != null) {
				errorMessage.append(getListStyleStart());
				errorMessage.append(statusMsg);
				errorMessage.append(getListStyleEnd(false));
			} else {
				errorMessage.append(getListStyleStart());
				errorMessage.append(messageSource
						.getMessage("diagnose.collection.fcswitch.error.message.check.snmp", null, Locale.US));
				errorMessage.append(getListStyleEnd(false));
			}
			errorMessage.append(getListStyleStart());
			errorMessage
					.append(messageSource.getMessage("diagnose.collection.fcswitch.error.message.check.acl", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.fcswitch.error.message.check.snmpv3",
					null, Locale.US));
			errorMessage.append(getListStyleEnd(false));

			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#FibreChannel");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.LINUXAGENT)) {
			// Adds one extra plain item after the shared agent check and restart items.
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.error.message.check.agent", null,
					Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_RESTART_AGENT"));
			errorMessage.append(messageSource.getMessage("diagnose.collection.error.message.restart",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getListStyleStart());

			errorMessage.append(messageSource
					.getMessage("diagnose.collection.linux.error.message.xlib", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#Linux");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.SQLSERVERAGENT)) {
			// Four items: three plain checks and the troubleshooting link.
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource
					.getMessage("diagnose.collection.mssql.error.message.check.cred", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.mssql.error.message.check.port", null,
					Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage(
					"diagnose.collection.mssql.error.message.check.restart.poller", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#MS_SQL");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.GENERIC_NAS_AGENT)) {
			// Two plain items about service users, then the troubleshooting link.
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage(
					"diagnose.collection.nas.error.message.maint.service.user", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage(
					"diagnose.collection.nas.error.message.collect.service.user", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#NAS");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals("ONStor")) {
			// Same fault-or-generic pattern as the switch block, with a single troubleshooting
			// link afterwards.
			errorMessage.append(getUnorderdedListStart());
			String statusMsg = escapeFaultMessage(HealthStatusMetadata.getRecentCollectionFaultsForDevice(device
					.getDeviceId()));
			if (statusMsg != null) {
				errorMessage.append(getListStyleStart());
				errorMessage.append(statusMsg);
				errorMessage.append(getListStyleEnd(false));
			} else {
				errorMessage.append(getListStyleStart());
				errorMessage.append(messageSource.getMessage("diagnose.collection.onstor.error.message.check.snmp",
						null, Locale.US));
				errorMessage.append(getListStyleEnd(false));
			}
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#ONStor");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals("EMC Isilon")) {
			// Same fault-or-generic pattern, with its own message key and anchor.
			errorMessage.append(getUnorderdedListStart());
			String statusMsg = escapeFaultMessage(HealthStatusMetadata.getRecentCollectionFaultsForDevice(device
					.getDeviceId()));
			if (statusMsg != null) {
				errorMessage.append(getListStyleStart());
				errorMessage.append(statusMsg);
				errorMessage.append(getListStyleEnd(false));
			} else {
				errorMessage.append(getListStyleStart());
				errorMessage.append(messageSource.getMessage("diagnose.collection.emcisilon.error.message.check.snmp",
						null, Locale.US));
				errorMessage.append(getListStyleEnd(false));
			}
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#EMC_Isilon");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.ORACLEAGENT)) {
			// Three plain checks, then the troubleshooting link.
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.oracle.error.message.check.ora.jar", null,
					Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.oracle.error.message.check.ini", null,
					Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage(
					"diagnose.collection.oracle.error.message.restart.poller", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#Oracle");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.SUNAGENT)) {
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.error.message.check.agent", null,
					Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_RESTART_AGENT"));
			errorMessage.append(messageSource.getMessage("diagnose.collection.error.message.restart",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#Solaris");
			// This OS gets an extra linked item that uses the same section anchor as the final
			// troubleshooting item.
			errorMessage.append(messageSource.getMessage("diagnose.collection.solaris.error.message.zfs",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#Solaris");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.TSM_AGENT)) {
			// Adds the shared backup date and path checks, with an extra item between them.
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.bkpgeneral.error.message.check.date",
					null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource
					.getMessage("diagnose.collection.tsm.error.message.check.dsm", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.bkpgeneral.error.message.check.path",
					null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#TSM");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.VMWARE_ESX_AGENT)) {
			// Fault text or a credential check first, then a fixed permissions item and the
			// troubleshooting link.
			errorMessage.append(getUnorderdedListStart());
			String statusMsg = escapeFaultMessage(HealthStatusMetadata.getRecentCollectionFaultsForDevice(device
					.getDeviceId()));
			if (statusMsg != null) {
				errorMessage.append(getListStyleStart());
				errorMessage.append(statusMsg);
				errorMessage.append(getListStyleEnd(false));
			} else {

				errorMessage.append(getListStyleStart());
				errorMessage.append(messageSource.getMessage("diagnose.collection.vmwareesx.error.message.check.cred",
						null, Locale.US));
				errorMessage.append(getListStyleEnd(false));
			}
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage(
					"diagnose.collection.vmwareesx.error.message.check.permissions", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#VMware");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.VMWARE_VC_AGENT)) {
			// Like the previous block, plus an item linking to an in-application page.
			errorMessage.append(getUnorderdedListStart());
			String statusMsg = escapeFaultMessage(HealthStatusMetadata.getRecentCollectionFaultsForDevice(device
					.getDeviceId()));
			if (statusMsg != null) {
				errorMessage.append(getListStyleStart());
				errorMessage.append(statusMsg);
				errorMessage.append(getListStyleEnd(false));
			} else {
				errorMessage.append(getListStyleStart());
				errorMessage.append(messageSource.getMessage("diagnose.collection.vmwarevc.error.message.check.cred",
						null, Locale.US));
				errorMessage.append(getListStyleEnd(false));
			}
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage(
					"diagnose.collection.vmwarevc.error.message.check.permissions", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			// This item links to an in-application page rather than to an entry of the links map.
			link = getLinkStart("GettingStarted.do?actionName=main");
			errorMessage.append(messageSource.getMessage(
					"diagnose.collection.vmwarevc.error.message.check.add.esx", new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#VMware_VC");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		} else if (device.getOs().equals(AgentTypeConstants.WINDOWSAGENT)) {
			// Adds one plain item after the shared agent check and restart items.
			errorMessage.append(getUnorderdedListStart());
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage("diagnose.collection.error.message.check.agent", null,
					Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_RESTART_AGENT"));
			errorMessage.append(messageSource.getMessage("diagnose.collection.error.message.restart",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getListStyleStart());
			errorMessage.append(messageSource.getMessage(
					"diagnose.collection.windows.error.message.disable.wmi", null, Locale.US));
			errorMessage.append(getListStyleEnd(false));
			errorMessage.append(getListStyleStart());
			link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_BASE") + "#Windows");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
			errorMessage.append(getUnorderdedListEnd());
		}

		// Unlike the multi-step handler, this always emits a CDATA element, which is empty when no
		// OS branch matched.
		output.append(XML_ERRORMSG + errorMessage + XML_ERRORMSG_CLOSE);
		output.append("</result>");
		PrintWriter writer = response.getWriter();
		response.setContentType("text/xml");
		writer.print(output.toString());
		writer.flush();
		writer.close();

	}

	/**
	 * Reports two flags and the OS string so the client can choose which check panels to show.
	 */
	public void retrieveDeviceType(HttpServletRequest request, HttpServletResponse response) throws IOException {
		LOG.info(CN + ".retriveDeviceType:() Started retriving deviceType");
		StringBuffer output = new StringBuffer();
		String deviceIdStr = request.getParameter("DeviceId");
		Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceIdStr));
		boolean isSMISDevice = false;
		boolean isStorageDevice = false;

		// The general storage array role marks a device both as storage and as reached through a
		// provider.
		if (device.isRole("osRoleGeneralStorageArray")) {
			isStorageDevice = true;
			isSMISDevice = true;
		}
		// storage devices that are not reached through an SMIS provider
		if (device.getOs().equals("EqualLogic PS Series") || device.getOs().equals("HP P4000 Series")
				|| device.getOs().equals(AgentTypeConstants.NETAPP_AGENT)
				|| device.getOs().equals("IBM System Storage N Series")) {
			// These four OS values count as storage but keep isSMISDevice as the role check left
			// it.
			isStorageDevice = true;
		}
		output.append(XML_RESPONSE_HEADER);
		output.append("<result>");
		output.append("<isSMISDevice>" + isSMISDevice + "</isSMISDevice>");
		output.append("<isStorageDevice>" + isStorageDevice + "</isStorageDevice>");
		// The OS string is inserted as element text as it stands.
		output.append("<DeviceHostOsName>" + device.getOs() + "</DeviceHostOsName>");

		output.append("</result>");
		LOG.info(CN + ".retriveDeviceType:() deviceId: " + deviceIdStr + ", DeviceHostOsName: " + device.getOs()
				+ ", isSMISDevice: " + isSMISDevice + ", isStorageDevice: " + isStorageDevice);
		PrintWriter writer = response.getWriter();
		response.setContentType("text/xml");
		writer.print(output.toString());
		writer.flush();
		writer.close();
	}

	/**
	 * Adds the provider help link based on the device.
	 * 
	 * @param messageSource
	 *            The messageSource
	 * @param device
	 *            The managed device
	 * @param errorMessage
	 *            The error dialog body.
	 */
	private void addProviderPageHelpLink(ResourceBundleMessageSource messageSource, Device device,
			StringBuffer errorMessage) {
		// Builds a message key from the device code derived from the OS string; the message found
		// for that key supplies the code used in the help page name.
		String deviceCode = messageSource.getMessage(StringUtils.getDeviceCode(device.getOs()) + ".provider.help.link",
				null, Locale.US);
		if (deviceCode != null) {
			errorMessage.append(getListStyleStart());
			// For a device code X, the link is the online help URL followed by "href=SMISX.htm".
			String link = getLinkStart(ProfilerProperties.getInstance().getOnlineHelpURL() + "href=SMIS"
					+ deviceCode + ".htm");
			errorMessage.append(messageSource.getMessage("diagnose.support.error.message.general.troubleshooting",
					new String[] { link }, Locale.US));
			errorMessage.append(getListStyleEnd(true));
		}
	}

	/** XML EMPTY TAG FOR ERROR MESSAGE */
	private final static String XML_EMPTY_ERRORMSG = "<errormessage/>";

	/** XML START TAG FOR ERROR MESSAGE */
	private final static String XML_ERRORMSG = "<errormessage><![CDATA[";

	/** XML CLOSE TAG FOR ERROR MESSAGE */
	private final static String XML_ERRORMSG_CLOSE = "]]></errormessage>";

	/** XML HEADER FOR XML RESPONSE */
	private final static String XML_RESPONSE_HEADER = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";

	/**
	 * @return <ul>
	 */
	private String getUnorderdedListStart() {
		return "<ul>";
	}

	/**
	 * 
	 * @return </ul>
	 */
	private String getUnorderdedListEnd() {
		return "</ul>";
	}

	/**
	 * @return &lt;li style="font-family: Arial, Helvetica, sans-serif;
	 *         font-size: 12px;">
	 */
	private String getListStyleStart() {
		return "<li style=\"font-family: Arial, Helvetica, sans-serif; font-size: 12px;\">";
	}

	/**
	 * Used with getListStyleStart
	 * 
	 * @param isLink
	 *            <code>true</code> if contains a link.
	 * @return </li>
	 */
	private String getListStyleEnd(boolean isLink) {
		// With isLink true it also closes the anchor opened by getLinkStart inside the message
		// text. Pass false for items without a link so the closing tags match the opening ones.
		return ((isLink) ? "</a></li>" : "</li>");
	}

	/**
	 * Return the start of the link.
	 * 
	 * @param url
	 *            The URL for href
	 * @return ANCHOR HTML
	 * @see #getListStyleEnd(boolean)
	 */
	private String getLinkStart(String url) {
		// Every link opens with target "blank" and carries the diagnoselinks class. The anchor is
		// left open for the message text that follows.
		return "<a class=\"diagnoselinks\" target=\"blank\" href=\"" + url + "\">";
	}

	/**
	 * @return FONT HTML Start
	 */
	private String getErrorMsgStart() {
		return "<font color=\"red\">";
	}

	/**
	 * @return FONT HTML END
	 */
	private String getErrorMsgEnd() {
		// The line break after the heading separates it from the advice list that follows.
		return "</font><br/>";
	}

	/**
	 * @param message
	 *            collection fault text, may be <code>null</code>
	 * @return the text with HTML characters escaped, or <code>null</code>
	 */
	private String escapeFaultMessage(String message) {
		// Null stays null so callers can test whether any fault text exists. Otherwise characters
		// such as < and & become entities before the text is put into HTML.
		return (message == null) ? null : HtmlUtils.htmlEscape(message);
	}

}
