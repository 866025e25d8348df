package com.melnoto.discover.standalone;

/**
 * IpAddressNode is a simple domain that represents all elements
 * within a scope.
 *
 */
public class IpAddressNode {

    private String ipAddress;

    /**
     * Constructor that initializes the ip address object 
     */
    public IpAddressNode(String ipAddress) {
        // The address is stored exactly as given, with no parsing or validation, and null is
        // accepted.
        this.ipAddress = ipAddress;
    }

    /**
     * Getter method to retrieve the ipAddress
     */
    public final String getIpAddress() { return this.ipAddress; }

    /**
     * Setter method used to set the ipAddress
     */
    public final void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
