/*
 * Builds the model for the ConsoleNetworkSwitch view of one device. handleRequestInternal loads
 * system info from the injected NetworkSwitchManager and host status from ReporterMetaData. It
 * fetches network throughput and packet rates over one time period and turns them into two chart
 * images; only their paths go into the model. An event limit read from the request, defaulting to
 * 50, is passed through for the view.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.chart.ChartMetaData;
import com.melnoto.domain.NetworkSwitchNetworkInfoTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.profiler.domain.Mib2System;
import com.melnoto.profiler.managers.NetworkSwitchManager;
import com.melnoto.utils.PathUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * Handles the request for the network switch console page.
 */
public class ConsoleNetworkSwitchController extends AbstractController {
    
    /**
     * Set through setNetworkSwitchManager; both manager calls in the handler rely on it.
     */
    private NetworkSwitchManager networkSwitchManager;

    /* (non-Javadoc)
     * @see org.springframework.web.servlet.mvc.AbstractController#handleRequestInternal(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected ModelAndView handleRequestInternal (HttpServletRequest request, HttpServletResponse response) throws Exception {
        String deviceId = request.getParameter("DeviceId");

        // First use of DeviceId; new Integer throws NumberFormatException if the parameter is
        // missing or not numeric, before any chart is drawn.
        Mib2System consoleStatusInfo = networkSwitchManager.getConsoleStatusInfo(new Integer(deviceId));

        // Host's Up Time 
        String[] hostStatus = new String[6];
        hostStatus = ReporterMetaData.getHostStatusInfo(Integer.parseInt(deviceId));

        
        // Network Mb per sec and Network Packets per sec
        TimePeriodTemplate duration = TimePeriodMetaData.getTimePeriod(1);
        NetworkSwitchNetworkInfoTemplate networkInfo = networkSwitchManager.getNetworkInfo(new Integer(deviceId), duration);
        // Both charts share the time values and period bounds; each file name is a prefix joined
        // to ChartMetaData.nextChartTime(), called once per chart.
        String networkMbPerSecImagePath = ChartMetaData.generatePerformanceChart(networkInfo.getNetworkMbPerSecValues(), networkInfo.getTimeValues(), false, 
                duration.getStartTime(), duration.getEndTime(), "network_mb_per_sec" + ChartMetaData.nextChartTime(), PathUtils.getOutputPath());

        String networkPacketsPerSecImagePath = ChartMetaData.generatePerformanceChart(networkInfo.getNetworkPacketsPerSecValues(), networkInfo.getTimeValues(), false, 
                duration.getStartTime(), duration.getEndTime(), "network_pkts_per_sec" + ChartMetaData.nextChartTime(), PathUtils.getOutputPath());

        
        // Event Count
        String eventLimit = request.getParameter("eventLimit");
        // Absent, empty or literal "null" becomes "50"; other text passes through untouched.
        if(eventLimit == null || eventLimit.equals("null") || eventLimit.equals("")){
            eventLimit = "50";
        }
        
        // The keys set below are what the ConsoleNetworkSwitch page reads.
        ModelAndView mav = new ModelAndView ("ConsoleNetworkSwitch");
        mav.addObject("DeviceId", deviceId);
        mav.addObject("currentTimeMillis", new Long (System.currentTimeMillis()));
        mav.addObject("hostStatus", hostStatus);
        mav.addObject("networkMbPerSecImagePath", networkMbPerSecImagePath);
        mav.addObject("networkPacketsPerSecImagePath", networkPacketsPerSecImagePath);
        mav.addObject("consoleStatusInfo", consoleStatusInfo);
        mav.addObject("eventLimit", eventLimit);
        return mav;
    }

    public NetworkSwitchManager getNetworkSwitchManager() {
        return networkSwitchManager;
    }

    public void setNetworkSwitchManager(NetworkSwitchManager networkSwitchManager) {
        this.networkSwitchManager = networkSwitchManager;
    }

}
