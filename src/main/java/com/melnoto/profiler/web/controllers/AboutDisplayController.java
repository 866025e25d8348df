/*
 * Builds the model for the "About" view from three sources: a build identifier read from the
 * "serverProperties" bean, a server version and a version-time map from the injected
 * GeneralManager, and a database server version from SQLUtils. When either version lookup throws
 * DataAccessException, the error is logged and "N/A" is used instead, so the page still renders.
 * The manager setters must have run before displayLicense is dispatched, because displayLicense
 * calls generalManager directly.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.managers.GeneralManager;
import com.melnoto.profiler.managers.LicenseDisplayManager;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.SQLUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Web controller for the dialog that displays license information
 */
public class AboutDisplayController extends MultiActionController
    implements ServerConstants
{
    /**
     * Logger
     */
    private static final Log LOG = LogFactory.getLog ("profiler");

    private LicenseDisplayManager licenseDisplayManager;
    
    private GeneralManager generalManager;

    /**
     *   get licenseDisplayManager
     */
    public LicenseDisplayManager getLicenseDisplayManager ()
    {
        return licenseDisplayManager;
    }
    
    public GeneralManager getGeneralManager() {
        return generalManager;
    }

    
    public void setGeneralManager(GeneralManager generalManager) {
        this.generalManager = generalManager;
    }    

    /**
     *   set licenseDisplayManager
     */
    public void setLicenseDisplayManager (LicenseDisplayManager maskingManager)
    {
        this.licenseDisplayManager = maskingManager;
    }

    /**
     * Action method to Get data for Licence dialog display
     */
    public ModelAndView displayLicense (HttpServletRequest request,
                                        HttpServletResponse response)
        throws IOException
    {
        // These are the values shown when a lookup fails. vendor keeps "N/A" and errMessage stays
        // null, since nothing below reassigns them.
        String databaseServerVersion = "N/A";
        String vendor                = "N/A";
        String errMessage            = null;
        String dbVersion             = "N/A";
        String version               = "";
        StringBuffer versionInfo = new StringBuffer();
        if (LOG.isInfoEnabled ())
            LOG.info ("Inside AboutDisplayController:displayLicense");

        ModelAndView mav = new ModelAndView ("About");

        // The build identifier is appended only when the property exists and is non-empty. For
        // build.identifier=123 the model's buildNumber is " (build: 123)"; otherwise it is an
        // empty string.
        Properties serverProps = (Properties) getApplicationContext().getBean("serverProperties");
        if (serverProps != null) {
            String buildNumber = serverProps.getProperty("build.identifier");
            if (buildNumber != null && !buildNumber.equals("")) {
                versionInfo.append(" (build: " + buildNumber + ")");
            }
        }
        try {
            dbVersion = generalManager.getServerVersion();
        } catch (DataAccessException sqlExc) {
            LOG.error(sqlExc);
            dbVersion = "N/A";
        }

        // getVersionTime is called outside any try, so an exception from it leaves this action,
        // unlike the two version lookups, which fall back to "N/A".
        Map patchHistoryInfoList = generalManager.getVersionTime();
        
        // An empty map gets a single "N/A" entry mapped to 0, so the view receives at least one
        // entry to list.
        if(patchHistoryInfoList.isEmpty()) {
            patchHistoryInfoList.put("N/A", new Long(0));
        } 
        
        try {
            databaseServerVersion = SQLUtils.getDBServerVersionNumber();
        } catch ( DataAccessException sqlExc ) {
            LOG.error (sqlExc);
            databaseServerVersion = "N/A";
        }
        
        if(ServerConstants.BUILD_NUMBER.length() > 0) {
            version = " (build:" + ServerConstants.BUILD_NUMBER + ")";
        } 

        mav.addObject ("dbVersion", dbVersion);
        mav.addObject ("patchHistoryInfoList", patchHistoryInfoList);
        mav.addObject ("dbServerVersion", databaseServerVersion);
        mav.addObject ("errMessage", errMessage);
        mav.addObject ("vendor", vendor);
        mav.addObject("buildNumber", versionInfo.toString());
        if (LOG.isInfoEnabled ())
            LOG.info ("forwarding to AbouteDisplay jsp");

        return mav;
    }
}
