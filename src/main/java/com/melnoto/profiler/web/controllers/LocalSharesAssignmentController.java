/*
 * Runs the form that assigns local shares of a host. formBackingObject fills a command with the
 * hosts whose OS role allows local shares, the chosen host id, and that host's available and
 * selected share lists. onSubmit writes both lists back and queues a "Local Shares" agent push
 * item for the host. It then redirects to the same form for that host, which runs
 * formBackingObject again.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.AgentPushItem;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.managers.GroupsManager;
import com.melnoto.profiler.managers.LocalSharesAssignmentManager;
import com.melnoto.profiler.managers.ModulePushManager;
import com.melnoto.profiler.web.command.LocalSharesAssignmentCommand;
import com.melnoto.servlets.ServerConstants;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class LocalSharesAssignmentController extends SimpleFormController
        implements ServerConstants {

    /**
     * Logs to the shared "profiler" category.
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Type code passed to updateShareAssignments with the available-shares list (0).
     */
    private static final int AVAILABLE_SHARES_PARAM_TYPE = 0;

    /**
     * Type code passed to updateShareAssignments with the selected-shares list (1).
     */
    private static final int SELECTED_SHARES_PARAM_TYPE = 1;

    private LocalSharesAssignmentManager localSharesAssignmentManager;

    private GroupsManager groupsManager;

    private ModulePushManager modulePushManager;

    /**
     * @return Returns the modulePushManager.
     */
    public ModulePushManager getModulePushManager() {
        return modulePushManager;
    }

    /**
     * @param modulePushManager
     *            The modulePushManager to set.
     */
    public void setModulePushManager(ModulePushManager modulePushManager) {
        this.modulePushManager = modulePushManager;
    }

    public LocalSharesAssignmentManager getLocalSharesAssignmentManager() {
        return localSharesAssignmentManager;
    }

    public GroupsManager getGroupsManager() {
        return groupsManager;
    }

    public void setGroupsManager(GroupsManager groupsManager) {
        this.groupsManager = groupsManager;
    }

    public void setLocalSharesAssignmentManager(
            LocalSharesAssignmentManager localSharesAssignmentManager) {
        this.localSharesAssignmentManager = localSharesAssignmentManager;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.web.servlet.mvc.SimpleFormController#formBackingObject
     * (javax.servlet.http.HttpServletRequest)
     */
    protected Object formBackingObject(HttpServletRequest request)
            throws Exception {
        // Picks the host id in order: the request parameter if it is non-empty, otherwise the
        // first available host, otherwise 0. For example, " 12" is trimmed to 12, while an empty
        // parameter with hosts [device 7, ...] gives 7.
        LocalSharesAssignmentCommand lsCmd = new LocalSharesAssignmentCommand();

        // Get the list of availableHosts (hostnames)
        List availableHosts = localSharesAssignmentManager
                .getDevicesForOsList("osRoleCanHaveLocalShares");

        // Get the selected host id
        String selectedHostDeviceId = (String) request
                .getParameter("selectedHostDeviceID");
        int deviceId = 0;

        if (selectedHostDeviceId != null && !(selectedHostDeviceId.equals(""))) {
            deviceId = Integer.parseInt(selectedHostDeviceId.trim());
        } else {

            if (availableHosts.size() > 0) {
                Device dev = (Device) availableHosts.get(0);
                deviceId = dev.getDeviceId();
            }
        }

        if (LOG.isInfoEnabled()) {
            LOG.info("Selected host device id: " + deviceId);
        }

        // Now get the available shares and selected shares
        List availLocalShares = localSharesAssignmentManager.getLocalShares(
                deviceId, false);
        List selectedLocalShares = localSharesAssignmentManager.getLocalShares(
                deviceId, true);

        if (LOG.isDebugEnabled()) {
            LOG.debug("deviceId: " + deviceId + ", num available shares: "
                    + availLocalShares.size() + ", num selected shares: "
                    + selectedLocalShares.size());
        }

        lsCmd.setAvailableHosts(availableHosts);
        lsCmd.setAvailableShares(availLocalShares);
        lsCmd.setSelectedShares(selectedLocalShares);
        lsCmd.setSelectedHostDeviceId(deviceId);

        return lsCmd;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.web.servlet.mvc.SimpleFormController#onSubmit(javax
     * .servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
     * java.lang.Object, org.springframework.validation.BindException)
     */
    protected ModelAndView onSubmit(HttpServletRequest request,
            HttpServletResponse response, Object command, BindException errors)
            throws Exception {

        LocalSharesAssignmentCommand lsCmd = (LocalSharesAssignmentCommand) command;

        // A null command ends the request on a view named "LocalSharesAssignment.do" without
        // saving anything.
        if (lsCmd == null) {
            LOG.error("lsCmd object is null");
            return new ModelAndView("LocalSharesAssignment.do");

        }

        // First, the available shares
        localSharesAssignmentManager.updateShareAssignments(
                AVAILABLE_SHARES_PARAM_TYPE, lsCmd.getSelectedHostDeviceId(),
                lsCmd.getAvailableSharesList());

        // Now, the selected shares
        localSharesAssignmentManager.updateShareAssignments(
                SELECTED_SHARES_PARAM_TYPE, lsCmd.getSelectedHostDeviceId(),
                lsCmd.getSelectedSharesList());

        // Push the local shares flow
        AgentPushItem api = new AgentPushItem(lsCmd.getSelectedHostDeviceId(),
                System.currentTimeMillis(), "Local Shares", 0L, 0,
                107,
                0, "Local Shares");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Adding to pushList: " + api);
        }
        modulePushManager.insertPushItem(api);

        // Redirects with the host id in the query string, so the reloaded form shows the same
        // host.
        return new ModelAndView(new RedirectView("LocalSharesAssignment.do?selectedHostDeviceID="+lsCmd.getSelectedHostDeviceId()));
    }
}
