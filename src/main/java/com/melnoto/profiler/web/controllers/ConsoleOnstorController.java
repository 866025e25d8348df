/*
 * Builds the model for the ConsoleOnstor view of one device. handleRequestInternal reads host
 * status, then uses the injected OnstorManager for CPU and network figures over one time period,
 * which it renders as chart images. It also fetches product info, the vsvr device list, volume
 * usage and the top volumes. For each top volume it fetches trending dates keyed by file system
 * id. The os and eventLimit request parameters go to the view, the latter defaulting to 50.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.chart.ChartMetaData;
import com.melnoto.domain.OnstorCpuInfoTemplate;
import com.melnoto.domain.OnstorNetworkInfoTemplate;
import com.melnoto.domain.OnstorVolumeUsageTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.profiler.domain.EntHostDiskUsageCurrent;
import com.melnoto.profiler.domain.OnstorProdInfoAsset;
import com.melnoto.profiler.managers.OnstorManager;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.TrendingUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * Handles the request for the Onstor console page.
 */
public class ConsoleOnstorController extends AbstractController {
    
    /**
     * Set through setOnstorManager; every data lookup below goes through it.
     */
    private OnstorManager onstorManager;

    /* (non-Javadoc)
     * @see org.springframework.web.servlet.mvc.AbstractController#handleRequestInternal(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected ModelAndView handleRequestInternal (HttpServletRequest request, HttpServletResponse response) throws Exception {
        String deviceId = request.getParameter("DeviceId");
        // Passed to the model as is; it is null when the parameter is absent, and no check is made
        // here.
        String os = request.getParameter("os");
        // Host's Up Time 
        String[] hostStatus = new String[6];
        hostStatus = ReporterMetaData.getHostStatusInfo(Integer.parseInt(deviceId));
        // This one period bounds both manager queries and both charts; the CPU chart passes true
        // where the network chart passes false.
        TimePeriodTemplate duration = TimePeriodMetaData.getTimePeriod(1);

        // Cpu Info
        OnstorCpuInfoTemplate cpuInfo = onstorManager.getCpuInfo(new Integer(deviceId), duration);
        String cpuImagePath = ChartMetaData.generatePerformanceChart(cpuInfo.getCpuValues(), cpuInfo.getTimeValues(), 
                true, duration.getStartTime(), duration.getEndTime(), "cpu_" + ChartMetaData.nextChartTime(), PathUtils.getOutputPath());
        
        // Network Info
        OnstorNetworkInfoTemplate networkInfo = onstorManager.getNetworkInfo(new Integer(deviceId), duration);
        String networkImagePath = ChartMetaData.generatePerformanceChart(networkInfo.getNetworkValues(), networkInfo.getTimeValues(), 
                false, duration.getStartTime(), duration.getEndTime(), "network_" + ChartMetaData.nextChartTime(), PathUtils.getOutputPath());

        // Event Count
        String eventLimit = request.getParameter("eventLimit");
        // Missing, empty or literal "null" becomes "50".
        if(eventLimit == null || eventLimit.equals("null") || eventLimit.equals("")){
            eventLimit = "50";
        }
        
        OnstorProdInfoAsset consoleStatusInfo = onstorManager.getConsoleStatusInfo(new Integer(deviceId));

        List vsvrInfoList = onstorManager.getVsvrDeviceInfo(new Integer(deviceId));

        OnstorVolumeUsageTemplate onsVolumeUsageTemplate = onstorManager.getVolumeUsage(new Integer(deviceId));
        
        //Top 10 Volumes group
        List ehducList = onstorManager.getTopTenVolumesList(new Integer(deviceId));
        // Maps file system id to trending dates, as in the other console views; a repeated id
        // keeps only the dates of its last entry.
        Map ehducDatesMap = new HashMap();
        Iterator ehducIter = ehducList.iterator();
        while (ehducIter.hasNext()){
            EntHostDiskUsageCurrent ehduc = (EntHostDiskUsageCurrent) ehducIter.next();
            ehducDatesMap.put(ehduc.getId().getFileSystemId(), TrendingUtils.getTrendingDates(ehduc.getId().getDeviceId(), ehduc.getId().getFileSystemId()));
        }

        
        // The keys below are what the ConsoleOnstor page reads; the map and the list it indexes go
        // in together so the page can pair them.
        ModelAndView mav = new ModelAndView ("ConsoleOnstor");
        mav.addObject("currentTimeMillis", new Long (System.currentTimeMillis()));
        mav.addObject("DeviceId", deviceId);
        mav.addObject("os", os);
        mav.addObject("hostStatus", hostStatus);
        mav.addObject("cpuImagePath", cpuImagePath);
        mav.addObject("networkImagePath", networkImagePath);
        mav.addObject("eventLimit", eventLimit);
        mav.addObject("consoleStatusInfo", consoleStatusInfo);
        mav.addObject("vsvrInfoList", vsvrInfoList);
        mav.addObject("volumeUsage", onsVolumeUsageTemplate);
        mav.addObject("ehducList", ehducList);
        mav.addObject("ehducDatesMap", ehducDatesMap);
       
        return mav;
    }

    public OnstorManager getOnstorManager() {
        return onstorManager;
    }

    public void setOnstorManager(OnstorManager onstorManager) {
        this.onstorManager = onstorManager;
    }

}
