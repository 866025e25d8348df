/*
 * Builds the model for the ConsoleHpPolyServe view of one device, named by the DeviceId request
 * parameter. handleRequestInternal reads the host status, then asks the injected
 * HpPolyServeManager for volume usage, the top volume list, and totals for volumes, dynamic
 * volumes and disks, and puts each result in the model under a fixed key. For each volume in the
 * top list it also fetches trending dates, so the view can look them up by file system id. The
 * manager must be set through sethpPolyServeManager before any request arrives, since every lookup
 * goes through it.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.HpPolyServeVolumeUsageTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.profiler.domain.EntHostDiskUsageCurrent;
import com.melnoto.profiler.managers.HpPolyServeManager;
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
 * Handles the request for the HP PolyServe console page.
 */
public class ConsoleHpPolyServeController extends AbstractController {
    
    /**
     * Injected collaborator; it stays null until the setter runs, and then the first manager call
     * in the handler throws.
     */
    private HpPolyServeManager hpPolyServeManager;

    /* (non-Javadoc)
     * @see org.springframework.web.servlet.mvc.AbstractController#handleRequestInternal(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected ModelAndView handleRequestInternal (HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Parsed as an integer below, so a missing or non-numeric DeviceId makes parseInt throw
        // NumberFormatException before any model is built.
        String deviceId = request.getParameter("DeviceId");
        String[] hostStatus = new String[6];
        hostStatus = ReporterMetaData.getHostStatusInfo(Integer.parseInt(deviceId));
        TimePeriodMetaData.getTimePeriod(1);


        // Volume Usage
        HpPolyServeVolumeUsageTemplate hpPolyServeVolumeUsageTemplate = hpPolyServeManager.getVolumeUsage(new Integer(deviceId));
        
        //Top 10 Volume Info
        List ehducList = hpPolyServeManager.getTopTenVolumesList(new Integer(deviceId));
        // Keyed by file system id; if two entries share an id, the later entry's dates replace the
        // earlier ones, because HashMap.put overwrites.
        Map ehducDatesMap = new HashMap();
        Iterator ehducIter = ehducList.iterator();
        while (ehducIter.hasNext()){
            EntHostDiskUsageCurrent ehduc = (EntHostDiskUsageCurrent) ehducIter.next();
            ehducDatesMap.put(ehduc.getId().getFileSystemId(), TrendingUtils.getTrendingDates(ehduc.getId().getDeviceId(), ehduc.getId().getFileSystemId()));
        }
        
        // Total Volumes Fragments
        String[] totalVolList = hpPolyServeManager.getTotalVolumesInfo(new Integer(deviceId)); 
        
        // Total Dynamic Volumes Fragments
        String[] totalDynVolList = hpPolyServeManager.getTotalDynVolumesInfo(new Integer(deviceId));
        
        // Disks Info
        String[] totalDisks = hpPolyServeManager.getTotalDisksInfo(new Integer(deviceId));

        
        // The view name selects the page, and the keys added below are what that page reads, so
        // renaming a key needs a matching change there.
        ModelAndView mav = new ModelAndView ("ConsoleHpPolyServe");
        mav.addObject("DeviceId", deviceId);
        mav.addObject("currentTimeMillis", new Long (System.currentTimeMillis()));
        mav.addObject("hostStatus", hostStatus);
        mav.addObject("volumeUsage", hpPolyServeVolumeUsageTemplate);
        mav.addObject("ehducList", ehducList);
        mav.addObject("ehducDatesMap", ehducDatesMap);
        mav.addObject("totalVolList", totalVolList);
        mav.addObject("totalDynVolList", totalDynVolList);
        mav.addObject("totalDisks", totalDisks);
        return mav;
    }

    /**
     * @return Returns the hpPolyServeManager.
     */
    public HpPolyServeManager gethpPolyServeManager() {
        return hpPolyServeManager;
    }
    /**
     * @param hpPolyServeManager The hpPolyServeManager to set.
     */
    public void sethpPolyServeManager(HpPolyServeManager hpPolyServeManager) {
        this.hpPolyServeManager = hpPolyServeManager;
    }
}
