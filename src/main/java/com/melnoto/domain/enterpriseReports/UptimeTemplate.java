/*
 * Value holder for one uptime summary row. Each of the three constructors fills a different subset
 * of fields, and any field it leaves out keeps its default of 0, 0.0 or null. The fields have
 * package access, so same-package code can write them; other code only reads them through the
 * getters.
 */
package com.melnoto.domain.enterpriseReports;

public class UptimeTemplate {
    int deviceId;
    String name, summaryUnit, hostOS;
    long time, downTime, upTime;
    float upTimePercent;
    
    /**
     * Used for chart rows, with arguments in the same order as the chart query's columns.
     */
    public UptimeTemplate(int deviceId, long time, String name, String summaryUnit, String hostOS, long downTime, long upTime, float upTimePercent) {
        this.deviceId = deviceId;
        this.name = name;
        this.time = time;
        this.summaryUnit = summaryUnit;
        this.hostOS = hostOS;
        this.downTime = downTime;
        this.upTime = upTime;
        this.upTimePercent = upTimePercent;
    }
    
    /**
     * Sets only time and percentage; deviceId stays 0 and the strings stay null.
     */
    public UptimeTemplate(long time, float upTimePercent) {
        this.time = time;
        this.upTimePercent = upTimePercent;
    }
    
    /**
     * Used for table rows, where name holds the host name or the OS.
     */
    public UptimeTemplate(int deviceId, String name, float upTimePercent) {
        this.deviceId = deviceId;
        this.name = name;
        this.upTimePercent = upTimePercent;
    }
    
    public int getDeviceId() {
        return deviceId;
    }
    
    public String getName() {
        return name;
    }
    
    public long getTime() {
        return time;
    }
    
    public String getSummaryUnit() {
        return summaryUnit;
    }
    
    public String getHostOS() {
        return hostOS;
    }
    
    public long getDownTime() {
        return downTime;
    }
    
    public long getUpTime() {
        return upTime;
    }
    
    public float getUpTimePercent() {
        return upTimePercent;
    }
}
