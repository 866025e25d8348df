package com.melnoto.snmp.netapp.shares;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One assignment of a share to a host for a device at a given share level; equals compares all
 * four fields.
 */
public class NasSharesAssignment {

    private static final Log LOG = LogFactory.getLog("profiler");
    //shares attributes
    int deviceId = 0;
    int hostId = 0;
    int shareLevel = 0;
    String shareName = "";

    /**
     * Simple constructor
     * @param deviceId
     * @param hostId
     * @param shareName
     * @param shareLevel
     */
    public NasSharesAssignment(int deviceId, int hostId, String shareName, int shareLevel) {
        this.deviceId = deviceId;
        this.hostId = hostId;
        this.shareName = shareName;
        this.shareLevel = shareLevel;
    }

    /** Getter for property deviceId.
     * @return Value of property deviceId.
     */
    public int getDeviceId() {
        return deviceId;
    }

    /** Setter for property deviceId.
     * @param deviceId New value of property deviceId.
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /** Getter for property hostId.
     * @return Value of property hostId.
     */
    public int getHostId() {
        return hostId;
    }

    /** Setter for property hostId.
     * @param hostId New value of property hostId.
     */
    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    /** Getter for property shareLevel.
     * @return Value of property shareLevel.
     */
    public int getShareLevel() {
        return shareLevel;
    }

    /** Setter for property shareLevel.
     * @param shareLevel New value of property shareLevel.
     */
    public void setShareLevel(int shareLevel) {
        this.shareLevel = shareLevel;
    }

    /** Getter for property shareName.
     * @return Value of property shareName.
     */
    public String getShareName() {
        return shareName;
    }

    /** Setter for property shareName.
     * @param shareName New value of property shareName.
     */
    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    @Override
    public boolean equals(Object obj) {
        NasSharesAssignment other = null;

        if (!(obj instanceof NasSharesAssignment)) {
            return false;
        }

        try {
            other = (NasSharesAssignment) obj;
        } catch (Exception e) {
            NasSharesAssignment.LOG.error("Error in equals method in NasSharesAssignment ", e);
        }


        // Device, host and level must match exactly before the names are compared.
        if (this.deviceId != other.deviceId) {
            return false;
        }

        if (this.hostId != other.hostId) {
            return false;
        }

        if (this.shareLevel != other.shareLevel) {
            return false;
        }

        // Names match ignoring case, so "Data" equals "DATA"; a null name on this object never
        // matches, even when the other name is null too.
        if ((this.shareName != null) &&
                this.shareName.equalsIgnoreCase(other.shareName)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The name is left out because equals compares it ignoring case.
        return 31 * (31 * deviceId + hostId) + shareLevel;
    }

}
