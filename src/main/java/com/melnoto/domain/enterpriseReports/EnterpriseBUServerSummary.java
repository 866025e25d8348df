/*
 * Holds backup totals for one server device: the amount backed up, the duration and throughput of
 * successful work, and client counts split into unique, successful, failed, inactive and missed.
 * Values are fixed at construction, and getSuccessPercentage is the only value derived from them.
 */
package com.melnoto.domain.enterpriseReports;

public class EnterpriseBUServerSummary {
    String name;
    int deviceId;
    double backedupAmount;
    long successfulDuration;
    float throughput;
    int uniqueClients;
    int successfulClients;
    int failedClients;
    int inActiveClients;
    int missedClients;

    public EnterpriseBUServerSummary(String name, int deviceId, 
    								 double backedupAmount, long successfulDuration, float throughput,
    								 int uniqueClients, int successfulClients, int failedClients,int inActiveClients, int missedClients) {
        this.name  			  = name;
        this.deviceId		  = deviceId;
        this.backedupAmount   = backedupAmount;
        this.successfulDuration  = successfulDuration;
        this.throughput         = throughput;
        this.uniqueClients      = uniqueClients;
        this.successfulClients  = successfulClients;
        this.failedClients      = failedClients;
        this.inActiveClients    = inActiveClients;
        this.missedClients      = missedClients;
    }

    public String getName() {
        return name;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public double getBackedUpAmount() {
    	return backedupAmount;
    }

    public float getThroughput() {
    	return throughput;
    }

    /**
     * Counts only successful, failed and missed clients; unique and inactive clients are left out.
     * With 8 successful, 1 failed and 1 missed, it gives 8 / 10 * 100 = 80.
     */
    public float getSuccessPercentage() {
        if(failedClients > 0 || successfulClients > 0 || missedClients > 0) {
            return( (float) successfulClients / (float) (successfulClients+failedClients+missedClients) ) * 100;
        }
        else {
            // When all three counts are zero, it returns 0 instead of dividing by zero.
            return 0;
        }
    }

    public long getSuccessfulDuration() {
        return successfulDuration;
    }

    public int getUniqueClients() {
        return uniqueClients;
    }

     public int getSuccessfulClients() {
        return successfulClients;
    }

    public int getFailedClients() {
        return failedClients;
    }

    public int getInActiveClients() {
        return inActiveClients;
    }

    public int getMissedClients() {
        return missedClients;
    }
}
