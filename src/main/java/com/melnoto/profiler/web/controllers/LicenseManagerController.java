/*
 * Serves the license pages and license actions of the profiler web UI. One action builds the
 * license page model, and others activate, deactivate or manually install a license, reclaim
 * integration licenses, and record dismissal of license messages. Every license change goes
 * through the LicenseUtils singleton. After a successful activation, deactivation or install, the
 * action asks the SRM verb invoker to update licenses and then drops a kernel-reset file in the
 * agent directory. Replies are small JSON maps written by sendJSONResponse, holding an "errors"
 * entry on failure and a "displayName" entry when a license was returned. The managers and the
 * verb invoker are supplied through the setters.
 */
package com.melnoto.profiler.web.controllers;

import com.solarwinds.common.swis.client.JsonHttpCallException;
import com.solarwinds.licensing.gen3.api.InvalidFeatureException;
import com.solarwinds.licensing.gen3.api.LocalStoreException;
import com.solarwinds.stm.orion.integration.OrionIntegrationManager;
import com.melnoto.profiler.managers.LicenseDisplayManager;
import com.melnoto.profiler.managers.LicenseManager;
import com.melnoto.profiler.managers.OrionIntegrationConfigManager;
import com.melnoto.profiler.web.support.OrionSRMVerbInvoker;
import com.melnoto.profiler.web.support.exceptions.OrionSRMVerbInvocationException;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.ServerInfo;
import com.melnoto.utils.license.LicenseException;
import com.melnoto.utils.license.LicenseInfo;
import com.melnoto.utils.license.LicenseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONStringer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * MultiActionController dispatches each request to one of the public (request, response) methods.
 * The methods that return void write the whole reply themselves, so no view is rendered for them.
 */
public class LicenseManagerController extends MultiActionController implements
        ServerConstants {

    /**
     * Logs to the shared "profiler" category, the same logger name used by the other controllers
     * in this package.
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Content type used by most JSON replies here.
     */
    private final String CONTENTTYPE_TXT = "text/txt";

    /**
     * Content type used only by the manual-activation and expiration-message replies.
     */
    private final String CONTENTTYPE_HTML = "text/html";

    private LicenseDisplayManager _licenseDisplayManager;

    private OrionSRMVerbInvoker orionSRMVerbInvoker;

    private OrionIntegrationConfigManager configManager;

    private OrionIntegrationManager orionIntegrationManager;

    private LicenseManager licenseManager;

    public OrionSRMVerbInvoker getOrionSRMVerbInvoker() {
        return orionSRMVerbInvoker;
    }

    public void setOrionSRMVerbInvoker(OrionSRMVerbInvoker orionSRMVerbInvoker) {
        this.orionSRMVerbInvoker = orionSRMVerbInvoker;
    }

    /**
     * Requests a collector restart by creating an empty kernel-reset file under the agent path.
     * createNewFile returns false when the file already exists, and that result is ignored, so a
     * pending trigger is simply left in place. An IOException is only logged, so the calling
     * action still reports success.
     */
    private void triggerCollectorRestart() {
        File file = new File(PathUtils.getAgentPath(), "kernel-reset");
        try {
            file.createNewFile();
        } catch (IOException exception) {
            LOG.error(
                    "Failed to create restart trigger: "
                            + exception.getMessage(), exception);
        }
    }

    /**
     * Serializes the object with json-lib and writes it as the whole response body, so an empty
     * map is sent as {}. The writer is closed in the finally block, which ends the response even
     * if printing fails.
     */
    private void sendJSONResponse(Object object, String contentType,
            HttpServletResponse response) throws IOException {
        JSONObject jsonObject = JSONObject.fromObject(object);
        PrintWriter writer = response.getWriter();
        response.setContentType(contentType);
        try {
            writer.print(jsonObject.toString());
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * @return the orionIntegrationManager
     */
    public OrionIntegrationManager getOrionIntegrationManager() {
        return orionIntegrationManager;
    }

    /**
     * @param orionIntegrationManager
     *            the orionIntegrationManager to set
     */
    public void setOrionIntegrationManager(
            OrionIntegrationManager orionIntegrationManager) {
        this.orionIntegrationManager = orionIntegrationManager;
    }

    /**
     * @return the configManager
     */
    public OrionIntegrationConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * @param configManager
     *            the configManager to set
     */
    public void setConfigManager(OrionIntegrationConfigManager configManager) {
        this.configManager = configManager;
    }

    public LicenseDisplayManager getLicenseDisplayManager() {
        return _licenseDisplayManager;
    }

    public void setLicenseDisplayManager(
            LicenseDisplayManager licenseDisplayManager) {
        _licenseDisplayManager = licenseDisplayManager;
    }

    /**
     * Builds the "LicenseManager" page. Each entry of the license information map is added as a
     * model attribute, together with the machine id. License-store errors are only logged, so the
     * page still renders with whatever was added before the failure. Admin users get a second
     * block of attributes: dismissal state, product version, integration mode and, in integration
     * mode, disk counts.
     */
    public ModelAndView showLicenseManager(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, SQLException {
        LicenseUtils licUtils = LicenseUtils.getInstance();
        ModelAndView mav = new ModelAndView("LicenseManager");
        Map<String, List<LicenseInfo>> myModel = null;

        try {
            myModel = licUtils.getLicenseInformation();
            mav.addAllObjects(myModel);
            mav.addObject("uniqueMachineId", licUtils.getUniqueMachineId());
        } catch (InvalidFeatureException exception) {
            LOG.error(exception.getClass().getSimpleName() + ": "
                    + exception.getLocalizedMessage());
        } catch (LocalStoreException exception) {
            LOG.error(exception.getClass().getSimpleName() + ": "
                    + exception.getLocalizedMessage());
        } catch (LicenseException exception) {
            LOG.error(exception.getClass().getSimpleName() + ": "
                    + exception.getLocalizedMessage());
        }
        HttpSession session = request.getSession();
        // The logged-in user is read from the "sessionCurrentUser" session attribute. An admin is
        // marked by getIsAdmin() returning 1.
        User user = (User) session.getAttribute("sessionCurrentUser");

        if (user.getIsAdmin() == 1) {

            Map<String, List<LicenseInfo>> licInfo = null;
            boolean evalMsgDismissed = false;
            boolean expMsgDismissed = false;

            try {
                // The license information is read again here for the admin block. The "evaluation"
                // list and the "showExpiredWarning" list decide whether each of the two banners
                // has been dismissed.
                licInfo = licUtils.getLicenseInformation();
                evalMsgDismissed = licUtils.isEvalMessageDismissed(licInfo
                        .get("evaluation"));
                expMsgDismissed = licUtils.isExpMessageDismissed(licInfo
                        .get("showExpiredWarning"));

            } catch (LocalStoreException exception) {
                LOG.error(exception.getClass().getSimpleName() + ": "
                        + exception.getLocalizedMessage());
            } catch (InvalidFeatureException exception) {
                LOG.error(exception.getClass().getSimpleName() + ": "
                        + exception.getLocalizedMessage());
            }
            List<LicenseInfo> commercial = licInfo
                    .get("commercial");
            // The dismiss button needs at least one commercial license and at least one banner
            // still showing. For example, one commercial license with the eval message dismissed
            // but the expiration message not dismissed gives true, while no commercial licenses
            // always gives false.
            boolean showDismissButton = false;
            if (commercial.size() > 0) {
                if (!evalMsgDismissed || !expMsgDismissed) {
                    showDismissButton = true;
                }
            }

            mav.addObject("licenseInfo", licInfo);
            mav.addObject("productVersion", ServerInfo.getProductVersion());
            mav.addObject("showDismissButton", showDismissButton);
            mav.addObject("isIntegrated",
                    configManager.isOrionIntegrationMode());

            if (configManager.isOrionIntegrationMode()) {

                // SRM, STM Disk count and shared disk count want to
                // display as separate values
                Map<String, Integer> diskCountsMap = licenseManager
                        .getDiskCountsForSrmStmAndSharedArrays();
                mav.addObject("srmDiskCount",
                        diskCountsMap.get("SRM_DiskCount"));
                mav.addObject("stmDiskCount",
                        diskCountsMap.get("STM_DiskCount"));
                mav.addObject("sharedDiskCount",
                        diskCountsMap.get("Shared_DiskCount"));
                mav.addObject("licenseAllocationReport",
                        licenseManager.getLicenseAllocationReport());
                // True only when the combined STM and SRM disk total is above zero.
                mav.addObject("hasStorageArrays", licenseManager
                        .getTotalDiskCountFromSTMAndSRM() > 0);

            }
        }
        return mav;
    }

    /**
     * Activates a license key online from form fields and replies with a JSON status. A blank key
     * skips activation entirely. Otherwise the module name (defaulting to STM), the build time and
     * the contact details go to LicenseUtils. On success, the license verb update and the
     * collector restart follow. ParseException and LicenseException become an "Activation failed:
     * " message.
     */
    public void activateLicense(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        String errorMessage = null;
        Map<String, String> status = new HashMap<String, String>();
        LicenseInfo licenseInfo = null;

        // Each of these request parameters must be present, because trim() is called on the value
        // getParameter returns.
        String moduleName = request.getParameter("moduleName").trim();
        String firstName = request.getParameter("firstName").trim();
        String lastName = request.getParameter("lastName").trim();
        // The name is trimmed again after joining, so a first name "Ann" with an empty last name
        // yields "Ann" rather than "Ann ".
        String name = (firstName + " " + lastName).trim();
        String email = request.getParameter("email").trim();
        String phoneNumber = request.getParameter("phoneNum").trim();
        String key = request.getParameter("licKey").trim();

        // Is the key empty?
        if (key.isEmpty()) {
            errorMessage = "Activation failed: License key is invalid";
            LOG.error("key is null for activation");
            // Is the key non-empty?
        } else {
            try {
                long buildTime = ServerInfo.getProductBuildTimeInMillis();
                LOG.info("First Name:" + firstName + " Last Name:" + lastName
                        + " Email:" + email + " Phone Number:" + phoneNumber
                        + " Module Name:" + moduleName + " Build Time:"
                        + buildTime);

                // Is the moduleName null?
                if (moduleName == null) {
                    LOG.error("moduleName has a null value from the HttpServletRequest objectl; defaulting to a value of \"STM\"");
                    moduleName = "STM";
                    // Is the moduleName an empty String?
                } else if (moduleName.isEmpty()) {
                    // A blank or whitespace-only module field trims to an empty string and falls
                    // back to STM.
                    LOG.error("moduleName has an empty String value from the HttpServletRequest object; defaulting to a value of \"STM\"");
                    moduleName = "STM";
                }

                licenseInfo = LicenseUtils.getInstance().activateLicense(key,
                        moduleName, buildTime, name, "", email, phoneNumber);
                LOG.info("License activation completed");

                // Runs only after activateLicense returned without throwing. A verb failure is
                // logged inside invokeUpdateLicenseVerb and does not turn the reply into an error.
                invokeUpdateLicenseVerb();

                triggerCollectorRestart();
            } catch (ParseException exception) {
                LOG.error(exception);
                errorMessage = "Activation failed: " + exception.getMessage();
            } catch (LicenseException exception) {
                LOG.error(exception);
                errorMessage = "Activation failed: " + exception.getMessage();
            }
        }

        // A failure gives {"errors":"Activation failed: ..."}, while a success gives
        // {"displayName":...}. If activateLicense returns null, the reply is {}.
        if (errorMessage != null) {
            status.put("errors", errorMessage);
        }
        if (licenseInfo != null) {
            status.put("displayName", licenseInfo.getDisplayName());
        }
        sendJSONResponse(status, CONTENTTYPE_TXT, response);
    }

    /**
     * Deactivates the license of the named module. The key is only checked for emptiness; the
     * module name alone is passed to deactivateLicense. On success it follows the same verb-update
     * and restart sequence as activation, and the reply has the same JSON shape.
     */
    public void deactivateLicense(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        String errorMessage = null;
        Map<String, String> status = new HashMap<String, String>();
        String moduleName = request.getParameter("moduleName").trim();
        String key = request.getParameter("licKey").trim();

        LicenseInfo licenseInfo = null;
        if (key.isEmpty()) {
            errorMessage = "Deactivation failed: License key is invalid";
            LOG.error("key is null for deactivation");
        } else {
            try {
                licenseInfo = LicenseUtils.getInstance().deactivateLicense(
                        moduleName);

                invokeUpdateLicenseVerb();

                triggerCollectorRestart();

                LOG.info("License deactivation completed");
            } catch (LicenseException exception) {
                LOG.error(exception);
                errorMessage = "Deactivation failed: " + exception.getMessage();
            }
        }
        if (errorMessage != null) {
            status.put("errors", errorMessage);
        }
        if (licenseInfo != null) {
            status.put("displayName", licenseInfo.getDisplayName());
        }
        sendJSONResponse(status, CONTENTTYPE_TXT, response);
    }

    /**
     * Asks the SRM side to refresh its license data. An OrionSRMVerbInvocationException is logged
     * and swallowed, so callers always continue to the restart step.
     */
    private void invokeUpdateLicenseVerb() {
        try {
            orionSRMVerbInvoker.updateLicense();
        } catch (OrionSRMVerbInvocationException e) {
            LOG.error("UpdateLicense invocation failed", e);
        }
    }

    /**
     * Ends the integration in two steps. The remote RemoveSTMIntegration verb runs first, and if
     * it throws, the local removeOrionIntegration is skipped. Every failure message starts with
     * the localized reclaim prefix and adds text chosen by the exception type.
     */
    public void reclaimLicenses(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        StringBuilder errorMessage = null;
        Map<String, String> status = new HashMap<String, String>();

        try {
            invokeRemoveSTMIntegrationVerb();
            orionIntegrationManager.removeOrionIntegration();
        } catch (ConnectException ce) {
            // A refused connection adds the localized connection-refused text after the prefix.
            errorMessage = new StringBuilder();
            MessageSourceAccessor messageSource = getMessageSourceAccessor();
            errorMessage.append(messageSource
                    .getMessage("license.manager.reclaim.licenses.failed.prefix"));
            errorMessage
                    .append(messageSource
                            .getMessage("license.manager.reclaim.licenses.failed.connect.refused"));

            LOG.error(errorMessage.toString(), ce);
        } catch (JsonHttpCallException jhce) {
            errorMessage = new StringBuilder();
            MessageSourceAccessor messageSource = getMessageSourceAccessor();
            errorMessage.append(messageSource
                    .getMessage("license.manager.reclaim.licenses.failed.prefix"));

            // Only HTTP 404 and 403 add specific text. Any other status code leaves the message as
            // the prefix alone.
            if (jhce.getStatusCode() == HttpServletResponse.SC_NOT_FOUND) {
                errorMessage
                        .append(messageSource
                                .getMessage("license.manager.reclaim.licenses.failed.http.status.404"));
            } else if (jhce.getStatusCode() == HttpServletResponse.SC_FORBIDDEN) {
                errorMessage
                        .append(messageSource
                                .getMessage("license.manager.reclaim.licenses.failed.http.status.403"));
            }
            LOG.error(errorMessage.toString(), jhce);
        } catch (UnknownHostException uhe) {
            errorMessage = new StringBuilder();
            MessageSourceAccessor messageSource = getMessageSourceAccessor();
            // Gives the prefix, the unknown-host text, " - ", the exception message and a final
            // period.
            errorMessage
                    .append(messageSource
                            .getMessage("license.manager.reclaim.licenses.failed.prefix"))
                    .append(messageSource
                            .getMessage("license.manager.reclaim.licenses.failed.unknown.host"))
                    .append(" - ").append(uhe.getMessage()).append(".");
            LOG.error(errorMessage.toString(), uhe);
        } catch (Exception e) {
            // Any other exception appends its raw message after the prefix. A null message is
            // appended as "null".
            errorMessage = new StringBuilder();
            MessageSourceAccessor messageSource = getMessageSourceAccessor();
            errorMessage.append(messageSource
                    .getMessage("license.manager.reclaim.licenses.failed.prefix"));
            errorMessage.append(e.getMessage());

            LOG.error(errorMessage.toString(), e);
        }

        if (errorMessage != null) {
            status.put("errors", errorMessage.toString());
        }

        sendJSONResponse(status, CONTENTTYPE_TXT, response);
    }

    /**
     * Reclaim all the Orion licenses but do not notify Orion of this action.
     * <p>
     * The supplied {@code HttpServletRequest} is not used in this method.
     * <p>
     * The supplied {@code HttpServletResponse} is used to send a JSON reply to
     * the requestor.
     * 
     * @param request
     *            the {@code HttpServletRequest}
     * @param response
     *            the {@code HttpServletResponse}
     */
    public void reclaimLicensesAndDoNotNotifyOrion(
            HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        StringBuilder errorMessage = null;
        Map<String, String> status = new HashMap<String, String>();

        try {
            // Only the local integration record is removed; the remote verb is never invoked, so
            // there is just one failure path.
            orionIntegrationManager.removeOrionIntegration();
        } catch (Exception e) {
            errorMessage = new StringBuilder();

            MessageSourceAccessor messageSource = getMessageSourceAccessor();

            errorMessage.append(messageSource
                    .getMessage("license.manager.reclaim.licenses.failed.prefix"));

            errorMessage.append(e.getMessage());

            final String theErrorMessage = errorMessage.toString();
            LOG.error(theErrorMessage, e);
        }

        if (errorMessage != null) {
            status.put("errors", errorMessage.toString());
        }

        sendJSONResponse(status, CONTENTTYPE_TXT, response);
    }

    /**
     * Calls the remote removal verb, logs any failure, and rethrows the same exception.
     * reclaimLicenses can then pick its message by the exception type, and the failure is logged a
     * second time there.
     */
    private void invokeRemoveSTMIntegrationVerb() throws Exception {

        try {
            orionSRMVerbInvoker.removeIntegration();
        } catch (Exception e) {
            LOG.error("SWIS verb RemoveSTMIntegration invocation failed", e);
            throw e;
        }
    }

    /**
     * Installs a license from an uploaded key file. The request must be multipart, because it is
     * cast directly, and the file part is named "keyFile". The bytes are written to license.key in
     * the process working directory, installed from there, and the file is then deleted. The reply
     * uses the HTML content type.
     */
    public void manualActivateLicense(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        Map<String, String> map = new HashMap<String, String>();
        String errorMessage = null;
        LicenseInfo licenseInfo = null;

        MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
        MultipartFile multipartFile = multipartRequest.getFile("keyFile");
        File licenseFile = new File("license.key");
        try {
            OutputStream out = new FileOutputStream(licenseFile);
            out.write(multipartFile.getBytes());
            out.close();
        } catch (IOException exception) {
            LOG.error(exception);
            errorMessage = "Activation failed: " + exception.getMessage();
        }
        try {
            licenseInfo = LicenseUtils.getInstance().installLicense(
                    licenseFile);
            LOG.info("Manual license activation completed");

            invokeUpdateLicenseVerb();

            triggerCollectorRestart();
        } catch (LicenseException exception) {
            LOG.error(exception);
            errorMessage = "Activation failed: " + exception.getMessage();
        }
        // Runs after both a successful install and a LicenseException, so the temporary key file
        // is removed in either case.
        licenseFile.delete();

        if (errorMessage != null) {
            map.put("errors", errorMessage);
        }
        if (licenseInfo != null) {
            map.put("displayName", licenseInfo.getDisplayName());
        }
        sendJSONResponse(map, CONTENTTYPE_HTML, response);
    }

    /**
     * Turns off the expiration warning for the product named by the required "productKey"
     * parameter, then replies with an empty JSON object.
     */
    public void removeExpirationMessage(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        Map<String, String> map = new HashMap<String, String>();

        String productKey = request.getParameter("productKey").trim();
        LicenseUtils.getInstance().setDisplayExpirationWarning(productKey,
                false);

        sendJSONResponse(map, CONTENTTYPE_HTML, response);
    }

    /**
     * Records in the license message store that the evaluation messages were dismissed. An
     * InvalidFeatureException is only logged, so the reply is always {"result":"success"}.
     */
    public void dismissEvalMessage(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        try {
            LicenseUtils.getInstance().updateLicenseMessagesStore();
            LOG.info("Dismissed the eval messages");
        } catch (InvalidFeatureException exception) {
            LOG.error(exception);
        }

        JSONStringer jsonString = new JSONStringer();
        jsonString.object().key("result").value("success");
        jsonString.endObject();
        PrintWriter writer = response.getWriter();
        response.setContentType(CONTENTTYPE_TXT);
        try {
            writer.print(jsonString.toString());
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * Records a remind-me-later dismissal for the product named by the required "productKey"
     * parameter, then replies with an empty JSON object.
     */
    public void remindMeLater(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        Map<String, String> map = new HashMap<String, String>();
        String productKey = request.getParameter("productKey").trim();
        LicenseUtils.getInstance().setRemindMeLastDismissed(productKey);

        sendJSONResponse(map, CONTENTTYPE_TXT, response);
    }

    /**
     * @param licenseManager
     *            the licenseManager to set
     */
    public void setLicenseManager(LicenseManager licenseManager) {

        this.licenseManager = licenseManager;
    }

    /**
     * @return the licenseManager
     */
    public LicenseManager getLicenseManager() {
        return this.licenseManager;
    }
}
