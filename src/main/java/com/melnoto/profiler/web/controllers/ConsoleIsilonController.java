/*
 * Builds the model for the ConsoleIsilon view of one cluster device. Unlike the other console
 * handlers, it assembles a four-slot host status itself from rows returned by the injected
 * IsilonManager: time since last collection, cluster name, GUID and health. It then loads cluster
 * usage and converts it to gigabytes. It renders CPU, inbound and outbound throughput charts over
 * one time period and puts the image paths, not the values, in the model. Some manager calls take
 * the device id as text and others as an Integer.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.chart.ChartMetaData;
import com.melnoto.domain.IsilonCPUInfoTemplate;
import com.melnoto.domain.IsilonClusterUsageTemplate;
import com.melnoto.domain.IsilonThroughPutTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.IsilonClusterStatus;
import com.melnoto.profiler.managers.IsilonManager;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.TimeUtils;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * Handles the request for the Isilon console page.
 */
public class ConsoleIsilonController extends AbstractController {
    
    private IsilonManager isilonManager;

    /* (non-Javadoc)
     * @see org.springframework.web.servlet.mvc.AbstractController#handleRequestInternal(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected ModelAndView handleRequestInternal (HttpServletRequest request, HttpServletResponse response) throws Exception {
        String deviceId = request.getParameter("DeviceId");
        ModelAndView mav = new ModelAndView ("ConsoleIsilon");
        // Slots: 0 is the elapsed time since last collection, 1 the cluster name, 2 the cluster
        // GUID, 3 the health. With no status rows all four stay null.
        String[] hostStatus = new String[4];
        
        List clusterStatusList = isilonManager.getIsilonClusterStatus(deviceId);
        // Each row is an Object[] pairing a cluster status at index 0 with its device at index 1;
        // with several rows, each pass overwrites the slots, so the last row wins.
        Iterator it = clusterStatusList.iterator();
        while(it.hasNext()){
            Object[] obj = (Object[]) it.next();
            IsilonClusterStatus clusterStatus = (IsilonClusterStatus) obj[0];
            
            Device device = (Device) obj[1];
            long now = System.currentTimeMillis();
            long lastCollectTime = device.getLastCollectTime();
            // A last collect time of 0 leaves slot 0 null. Example: now 10,000 and last 7,000 pass
            // 3,000 ms to getTimeStringShort; a last time ahead of now, giving a negative gap, is
            // shown as 0.
            if(lastCollectTime != 0){
                if((now - lastCollectTime) >= 0){
                    hostStatus[0] = TimeUtils.getTimeStringShort(now - lastCollectTime);
                }else{
                    hostStatus[0] = TimeUtils.getTimeStringShort(0L);
                }
            }
            hostStatus[1] = clusterStatus.getId().getClusterName();
            hostStatus[2] = clusterStatus.getClusterGUID();
            hostStatus[3] = clusterStatus.getClusterHealth();
        }
        
        // Cluster Usage
        IsilonClusterUsageTemplate isilonClusterUsageTemplate = isilonManager.getClusterUsage(new Integer(deviceId));
        //Convert the capacity, used, available capacity to GBytes
        isilonClusterUsageTemplate.convertToGb();
        
        // Event Info
        String eventLimit = request.getParameter("eventLimit");
        // Absent, empty or literal "null" becomes "50"; any other text passes through as is.
        if(eventLimit == null || eventLimit.equals("null") || eventLimit.equals("")){
            eventLimit = "50";
        }
            
        //CPU Info
        TimePeriodTemplate duration = TimePeriodMetaData.getTimePeriod(1);
        // The one period fetched above bounds the CPU query and both throughput queries, and all
        // three charts.
        IsilonCPUInfoTemplate isilonCPUInfoTemplate = isilonManager.getCPUBusy(deviceId, duration);

        String cpuImagePath = ChartMetaData.generatePerformanceChart(isilonCPUInfoTemplate.getCpuValues(), isilonCPUInfoTemplate.getTimeValues(), 
                true, duration.getStartTime(), duration.getEndTime(), "cpu_" + ChartMetaData.nextChartTime(), PathUtils.getOutputPath());
        
        //Throughput In
        IsilonThroughPutTemplate isilonThroughPutMBSecIn = isilonManager.getThroughPutMBPerSecIn(deviceId, duration);

        String throughPutSecInImagePath = ChartMetaData.generatePerformanceChart(isilonThroughPutMBSecIn.getThroughPutValues(), isilonThroughPutMBSecIn.getTimeValues(), 
                false, duration.getStartTime(), duration.getEndTime(), "throughputIn_" + ChartMetaData.nextChartTime(), PathUtils.getOutputPath());

        //Throughput Out
        IsilonThroughPutTemplate isilonThroughPutMBSecOut = isilonManager.getThroughPutMBPerSecOut(deviceId, duration);

        String throughPutSecOutImagePath = ChartMetaData.generatePerformanceChart(isilonThroughPutMBSecOut.getThroughPutValues(), isilonThroughPutMBSecOut.getTimeValues(), 
                false, duration.getStartTime(), duration.getEndTime(), "throughputOut_" + ChartMetaData.nextChartTime(), PathUtils.getOutputPath());

        // currentTimeMillis is read again here, separately from the value used for the elapsed
        // time above.
        mav.addObject("DeviceId", deviceId);
        mav.addObject("currentTimeMillis", new Long (System.currentTimeMillis()));
        mav.addObject("hostStatus", hostStatus);
        mav.addObject("clusterUsage", isilonClusterUsageTemplate);
        mav.addObject("eventLimit", eventLimit);
        mav.addObject("cpuImagePath", cpuImagePath);
        mav.addObject("throughPutSecInImagePath", throughPutSecInImagePath);
        mav.addObject("throughPutSecOutImagePath", throughPutSecOutImagePath);
        return mav;
    }

    public IsilonManager getIsilonManager() {
        return isilonManager;
    }

    public void setIsilonManager(IsilonManager isilonManager) {
        this.isilonManager = isilonManager;
    }

}
