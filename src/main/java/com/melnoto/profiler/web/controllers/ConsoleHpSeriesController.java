/*
 * Builds the model for the ConsoleHpSeries view of one device. handleRequestInternal reads host
 * status and an event limit from the request. It asks the injected HpSeriesManager for cluster and
 * group asset info, the top volumes, and network figures over one time period. It renders two
 * charts from those figures. The charts are written as images under PathUtils.getOutputPath(), and
 * only their returned paths go into the model, alongside the asset objects and volume list.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.chart.ChartMetaData;
import com.melnoto.domain.HpNetworkInfoTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.profiler.domain.HpClusterAsset;
import com.melnoto.profiler.domain.HpGroupInfoAsset;
import com.melnoto.profiler.managers.HpSeriesManager;
import com.melnoto.utils.PathUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * Handles the request for the HP series console page.
 */
public class ConsoleHpSeriesController extends AbstractController {
    
    /**
     * Set through sethpSeriesManager; every data lookup in the handler depends on it.
     */
    private HpSeriesManager hpSeriesManager;

    /* (non-Javadoc)
     * @see org.springframework.web.servlet.mvc.AbstractController#handleRequestInternal(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected ModelAndView handleRequestInternal (HttpServletRequest request, HttpServletResponse response) throws Exception {
        String deviceId = request.getParameter("DeviceId");
        String[] hostStatus = new String[6];
        hostStatus = ReporterMetaData.getHostStatusInfo(Integer.parseInt(deviceId));
        // Code passed to TimePeriodMetaData.getTimePeriod; the same period bounds the network
        // query and the start and end times of both charts.
        int chartDuration = 1;
        String eventLimit = request.getParameter("eventLimit");
        // Falls back to "50" when the parameter is absent, empty, or the literal text "null"; any
        // other text, numeric or not, reaches the view unchanged.
        if(eventLimit == null || eventLimit.equals("null") || eventLimit.equals("")){
            eventLimit = "50";
        }


        // Cluster Asset Info
        HpClusterAsset consoleStatusClusterAssetInfo;
        consoleStatusClusterAssetInfo = hpSeriesManager.getConsoleStatusClusterAssetInfo(new Integer(deviceId));
        
        // Group Asset Info
        HpGroupInfoAsset consoleStatusGroupAssetInfo;
        consoleStatusGroupAssetInfo = hpSeriesManager.getConsoleStatusGroupAssetInfo(new Integer(deviceId));
        
        // Volumes Info
        List volumeList = hpSeriesManager.getTopTenVolumesList(new Integer(deviceId));
        
        // Network Total Latency & Total Ops Per Sec
        TimePeriodTemplate duration = TimePeriodMetaData.getTimePeriod(chartDuration);
        HpNetworkInfoTemplate networkInfo = hpSeriesManager.getNetworkInfo(new Integer(deviceId), duration);
        // The latency and ops-per-second charts share the same time values; each image name is a
        // prefix joined to ChartMetaData.nextChartTime(), which is called again for each chart.
        String totalLatencyImagePath = ChartMetaData.generatePerformanceChart(networkInfo.getLatencyValues(), networkInfo.getTimeValues(), false, 
                duration.getStartTime(), duration.getEndTime(), "total_latency" + ChartMetaData.nextChartTime(), PathUtils.getOutputPath());

        String totalOpsPerSecImagePath = ChartMetaData.generatePerformanceChart(networkInfo.getTotalOpsPerSecValues(), networkInfo.getTimeValues(), false, 
                duration.getStartTime(), duration.getEndTime(), "total_ops_per_sec" + ChartMetaData.nextChartTime(), PathUtils.getOutputPath());

        
        // Only the image paths reach the view; the values held in networkInfo are not put in the
        // model.
        ModelAndView mav = new ModelAndView ("ConsoleHpSeries");
        mav.addObject("DeviceId", deviceId);
        mav.addObject("currentTimeMillis", new Long (System.currentTimeMillis()));
        mav.addObject("hostStatus", hostStatus);
        mav.addObject("eventLimit", eventLimit);
        mav.addObject("consoleStatusClusterAssetInfo", consoleStatusClusterAssetInfo);
        mav.addObject("consoleStatusGroupAssetInfo", consoleStatusGroupAssetInfo);
        mav.addObject("volumeList", volumeList);
        mav.addObject("totalLatencyImagePath", totalLatencyImagePath);
        mav.addObject("totalOpsPerSecImagePath", totalOpsPerSecImagePath);
        return mav;
    }

    /**
     * @return Returns the hpSeriesManager.
     */
    public HpSeriesManager gethpSeriesManager() {
        return hpSeriesManager;
    }
    /**
     * @param hpSeriesManager The hpSeriesManager to set.
     */
    public void sethpSeriesManager(HpSeriesManager hpSeriesManager) {
        this.hpSeriesManager = hpSeriesManager;
    }
}
