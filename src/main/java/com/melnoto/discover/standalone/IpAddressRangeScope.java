package com.melnoto.discover.standalone;

import java.util.List;

/**
 * IpAddressRangeScope holds a list of IP address ranges 
 *
 */
public class IpAddressRangeScope extends Scope {

    private List ipAddressRangeList;

    /**
     * Constructor that accepts a list of IP address ranges
     */
    public IpAddressRangeScope(List ipAddressRangeList) {
        // Set the Scope Id
        super("ipAddressRanges");
        // The caller's list is stored by reference, not copied, so later changes to it show
        // through the getter. Null is accepted.
        this.ipAddressRangeList = ipAddressRangeList;
    }

    /**
     * Getter method to obtain the ipAddressRangeList
     */
    public final List getIpAddressRangeList() { return this.ipAddressRangeList; }

    /**
     * Setter method to set the ipAddressRangeList
     */
    public final void setIpAddressRangeList(List ipAddressRangeList) {
        this.ipAddressRangeList = ipAddressRangeList;
    }
}
