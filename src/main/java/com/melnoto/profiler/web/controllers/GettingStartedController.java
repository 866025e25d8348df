/*
 * Builds the model for the getting-started page from per-role device counts, unassigned VMware
 * device counts, license checks and the integration-mode flag, and separately forwards help
 * requests to a view named by a request parameter. The managers are injected through setters; main
 * calls deviceManager and configManager, so both must be set before it runs, while help calls no
 * manager. LicenseUtils and DeviceMetaData are reached through static calls rather than through
 * fields, so their state is not owned by this controller.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.profiler.managers.DeviceManager;
import com.melnoto.profiler.managers.LicenseDisplayManager;
import com.melnoto.profiler.managers.OrionIntegrationConfigManager;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.RtuTypesConstants;
import com.melnoto.utils.license.LicenseUtils;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * <p>Controller for the getting started page and its help views</p>
 **/
public class GettingStartedController extends MultiActionController implements ServerConstants {

    private static final Log LOG = LogFactory.getLog("profiler");

    private LicenseDisplayManager licenseDisplayManager;

    private DeviceManager deviceManager;

    /**
     * Source of the integration-mode flag that main puts into the model as isOrionIntegrated.
     */
    private OrionIntegrationConfigManager configManager;

    public LicenseDisplayManager getLicenseDisplayManager() {
    	return licenseDisplayManager;
    }


    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void setDeviceManager(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    public void setLicenseDisplayManager(LicenseDisplayManager licenseDisplayManager) {
    	this.licenseDisplayManager = licenseDisplayManager;
    }

    public OrionIntegrationConfigManager getConfigManager() {
    	return this.configManager;
    }

    public void setConfigManager(OrionIntegrationConfigManager configManager) {
    	this.configManager = configManager;
    }

    public ModelAndView main(HttpServletRequest req, HttpServletResponse res)

        throws Exception {

        if (LOG.isInfoEnabled()) {
        	LOG.info("show getting started page");
        }

        ModelAndView mav = new ModelAndView("GettingStarted");


        Map rtuMap = null;

        // Copying into a TreeMap makes the view iterate the entries in sorted key order; the keys
        // must therefore be mutually comparable, or the copy throws.
        rtuMap = new TreeMap<>(RtuTypesConstants.getLicenseDisplayMap());
        mav.addObject("rtuMap", rtuMap);

        //Getting Servers Count
        long usedServersCount = deviceManager.countDevicesByRole("osRoleGettingStartedServers");

        //Getting Apps Count
        long usedAppsCount =  deviceManager.countDevicesByRole("osRoleGettingStartedApps");

        //Getting VM  Count
        long usedVmCount = deviceManager.countDevicesByRole("osRoleGettingStartedVm");
        
        //Getting BACKUP  Count
        long usedBackupCount = deviceManager.countDevicesByRole("osRoleGettingStartedBackups");
        
        //Getting Fc Count
        long usedFcCount = deviceManager.countDevicesByRole("osRoleGettingStartedFc");

        long usedStorageCount = deviceManager.countDevicesByRole("osRoleGettingStartedStorageArrays");


        // Index 1 holds the unassigned ESX count and index 0 the unassigned cluster count, as the
        // model keys below show. Only the ESX count is taken off the VM total: for example, 12
        // devices in the VM role with 3 unassigned ESX devices leave usedVmCount at 9.
        int [] unAssignedDevice = deviceManager.countByUnassignedVMwareDevice();
        //subtract the unassignedESXDevice from the total VMCount value
        usedVmCount = usedVmCount - unAssignedDevice[1];

        if(LOG.isInfoEnabled()){
            LOG.info("used Vm Count = " + usedVmCount);
            LOG.info("used Apps Count = " + usedAppsCount);
            LOG.info("used Servers Count = " + usedServersCount);
            LOG.info("used Backup Count = " + usedBackupCount);
            LOG.info("used FC Count = " + usedFcCount);
            LOG.info("used Storage Count = " + usedStorageCount);
        }

        LicenseUtils licenseUtils = LicenseUtils.getInstance();
        // Storage licensing is judged against the disk count of storage-array devices, not against
        // usedStorageCount.
        int usedStorageDiskCount = DeviceMetaData.getStrgArrayDevicesDiskCount();
        boolean storageLicensed = licenseUtils.isStorageLicensed(usedStorageDiskCount);
        
//      Check if ORION Mode is enabled
        boolean isOrionIntegrated = configManager.isOrionIntegrationMode();
        // This second check passes -1L instead of a disk count, and its result reaches the view
        // separately, as storageValid, beside storageLicensed.
        boolean storageValid = licenseUtils.isStorageLicensed(-1L);
        boolean backupLicenseOne = licenseUtils.isBackupTierLicensed("BU1");
        boolean backupLicenseTwo = licenseUtils.isBackupTierLicensed("BU2");
        boolean serverValid = licenseUtils.isServerLicensed();
        boolean isBackupEnabled = licenseUtils.isBackupLicensePresent();
        boolean isVirtualEnabled = licenseUtils.isVirtualizationLicensePresent();
        
        // flag telling the view whether an HP P4000 cluster is configured
        boolean hpP4000ClusterConfigued = DeviceMetaData.isHPP400ClusterConfigured();
        // This flag goes into a request attribute rather than into the model, so the view must
        // read it from the request under this exact key spelling.
        req.setAttribute("HpP4000ClusterConfigued", 
        				 hpP4000ClusterConfigued);
        mav.addObject("usedServersCount",new Long(usedServersCount));
        mav.addObject("usedStorageCount",new Long(usedStorageCount));
        mav.addObject("usedVmCount",new Long(usedVmCount));
        mav.addObject("usedBackupCount",new Long(usedBackupCount));
        
        mav.addObject("usedAppsCount",new Long(usedAppsCount));
        mav.addObject("usedFcCount",new Long(usedFcCount));
        mav.addObject("storageLicensed",Boolean.valueOf(storageLicensed));
        mav.addObject("storageValid",Boolean.valueOf(storageValid));
        mav.addObject("backupLicenseOne",Boolean.valueOf(backupLicenseOne));
        mav.addObject("backupLicenseTwo",Boolean.valueOf(backupLicenseTwo));
        mav.addObject("serverValid",Boolean.valueOf(serverValid));
        mav.addObject("isVirtualEnabled",Boolean.valueOf(isVirtualEnabled));
        mav.addObject("isBackupEnabled", Boolean.valueOf(isBackupEnabled));

        //adding the unassigned ESX device count
        mav.addObject("unAssignedESXDevice", new Integer(unAssignedDevice[1]));
        mav.addObject("unAssignedClusterDevice", new Integer(unAssignedDevice[0]));

//      Added ORION Mode enable/disable flag to set attribute
        mav.addObject("isOrionIntegrated",isOrionIntegrated);

        // A refreshTree request parameter wins, even when it is empty; the session attribute
        // "refresh" is read only when the parameter is absent. That session value must be a
        // String, or the cast throws ClassCastException.
        String refreshTree = req.getParameter("refreshTree");
        if(refreshTree == null){
            refreshTree = (String)req.getSession().getAttribute("refresh");
        }
        mav.addObject("refreshTree", refreshTree);
        // The whole model is written to the log only at debug level, since it may be large.
        if (LOG.isDebugEnabled()) {
                LOG.debug("forwarding to view: " + mav.getViewName() + "; model=" + mav
                        .getModel());
        }
        return mav;
    }

    /**
     * forwards to the help view named by the os parameter
     */
    public ModelAndView help(HttpServletRequest request, HttpServletResponse response) {
        // A missing os parameter ends the request with 404; returning null tells Spring that no
        // view is to be rendered.
        if (request.getParameter("os") == null) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        // Spaces become hyphens and slashes are then removed, so "Red Hat/Linux" becomes
        // "Red-HatLinux" and that string is used directly as the view name.
        String os = request.getParameter("os").replaceAll(" ", "-");
        os = os.replaceAll("/", "");
        // Names that still contain a colon, a backslash or ".." after that cleanup are refused
        // with 404 instead of being resolved as a view.
        if (os.indexOf(':') >= 0 || os.indexOf('\\') >= 0 || os.contains("..")) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        if(LOG.isInfoEnabled()){
            LOG.info("Forward to view: " + os);
        }

        ModelAndView mav = new ModelAndView(os);
        // Tells the help view that it was opened from this page.
        mav.addObject("fromLanding", new Boolean(true));
        return mav;
    }

}
