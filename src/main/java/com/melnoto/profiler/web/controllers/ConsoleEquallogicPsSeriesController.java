/*
 * Builds the console page for one storage group device, identified by the DeviceId parameter.
 * handleRequestInternal gathers host status from ReporterMetaData. It also fetches asset,
 * configuration, usage, pool, top-volume and network data from the injected
 * EquallogicPsSeriesManager. It then renders latency and operations-per-second charts over one
 * time period and puts everything into the ConsoleEquallogicPsSeries view.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.chart.ChartMetaData;
import com.melnoto.domain.EqlGroupUsageTemplate;
import com.melnoto.domain.EqlNetworkInfoTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.profiler.domain.EqlStorageGroupAsset;
import com.melnoto.profiler.domain.EqlStorageGroupStatusConfig;
import com.melnoto.profiler.managers.EquallogicPsSeriesManager;
import com.melnoto.utils.PathUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class ConsoleEquallogicPsSeriesController extends AbstractController 
{
    private EquallogicPsSeriesManager equallogicPsSeriesManager;

    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        // DeviceId is required: a missing or non-numeric value makes Integer.parseInt throw
        // NumberFormatException before any data is loaded.
        String deviceId = request.getParameter("DeviceId");
        String[] hostStatus = new String[6];
        hostStatus = ReporterMetaData.getHostStatusInfo(Integer.parseInt(deviceId));
        
        String eventLimit = request.getParameter("eventLimit");
        // eventLimit defaults to "50" when it is absent, empty or the literal text "null". It is
        // passed to the view as a string and is not parsed here.
        if ((eventLimit == null) || (eventLimit.equals("null")) || (eventLimit.equals(""))) eventLimit="50";

        EqlStorageGroupAsset consoleStatusGroupAssetInfo = equallogicPsSeriesManager.getConsoleStatusGroupAssetInfo(new Integer(deviceId));
        equallogicPsSeriesManager.getTotalMembersFromDevices(Integer.parseInt(deviceId));
        EqlStorageGroupStatusConfig consoleStatusGroupConfigInfo = equallogicPsSeriesManager.getConsoleStatusGroupConfigInfo(new Integer(deviceId));
        EqlGroupUsageTemplate consoleGroupUsageInfo = equallogicPsSeriesManager.getGroupUsageInfo(new Integer(deviceId));
        List poolList = equallogicPsSeriesManager.getStoragePoolsList(new Integer(deviceId));
        List test = equallogicPsSeriesManager.getTopTenVolumesList(new Integer(deviceId));
        // Both charts share the window of TimePeriodMetaData period 1, which also bounds the
        // network data fetched on the next line.
        TimePeriodTemplate timePeriod = TimePeriodMetaData.getTimePeriod(1);
        EqlNetworkInfoTemplate networkInfo = equallogicPsSeriesManager.getNetworkInfo(new Integer(deviceId), timePeriod);
        
    	// Each chart's file name is its prefix plus ChartMetaData.nextChartTime(), under
    	// PathUtils.getOutputPath(). The returned path goes to the view.
    	String totalLatencyImagePath = ChartMetaData.generatePerformanceChart(networkInfo.getLatencyValues(), networkInfo.getTimeValues(), false, timePeriod.getStartTime(), timePeriod.getEndTime(), "total_latency"+ChartMetaData.nextChartTime(), PathUtils.getOutputPath());
        
    	String totalOpsPerSecImagePath = ChartMetaData.generatePerformanceChart(networkInfo.getTotalOpsPerSecValues(), networkInfo.getTimeValues(), false, timePeriod.getStartTime(), timePeriod.getEndTime(), "total_ops_per_sec"+ChartMetaData.nextChartTime(), PathUtils.getOutputPath());
        
        ModelAndView mav = new ModelAndView("ConsoleEquallogicPsSeries");
        mav.addObject("DeviceId", deviceId);
        mav.addObject("currentTimeMillis", new Long(System.currentTimeMillis()));
        mav.addObject("hostStatus", hostStatus);
        mav.addObject("eventLimit", eventLimit);
        mav.addObject("consoleStatusGroupAssetInfo", consoleStatusGroupAssetInfo);
        mav.addObject("consoleStatusGroupConfigInfo", consoleStatusGroupConfigInfo);
        mav.addObject("consoleGroupUsageInfo", consoleGroupUsageInfo);
        mav.addObject("poolList", poolList);
        // The list of top-ten volumes reaches the view under the name volumeList.
        mav.addObject("volumeList",test);
        
        mav.addObject("totalLatencyImagePath",totalLatencyImagePath);
        mav.addObject("totalOpsPerSecImagePath",totalOpsPerSecImagePath);
        
        return mav;
    }
    
    public EquallogicPsSeriesManager getEquallogicPsSeriesManager() 
    {
        return equallogicPsSeriesManager;
    }
    
    /**
     * Set by injection; handleRequestInternal uses this manager on every request.
     */
    public void setEquallogicPsSeriesManager(EquallogicPsSeriesManager equallogicPsSeriesManager) 
    {
        this.equallogicPsSeriesManager = equallogicPsSeriesManager;
    }

}
