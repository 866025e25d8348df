package com.melnoto.discover.standalone;

import java.util.List;

/**
 * SpecificNodesScope is a scope representation of specific ip addresses.
 *
 */
public class SpecificNodesScope extends Scope {

    private List ipAddressNodeList;

    /**
     * Constructor that initializes list of specific ip addresses
     */
    public SpecificNodesScope(List ipAddressNodeList) {
        // Set the Scope Id
        super("SpecificNodes");
        // The caller's list is stored by reference, and because the List is raw, the element type
        // is not checked here. Null is accepted.
        this.ipAddressNodeList = ipAddressNodeList;
    }

    /**
     *  Method used to obtain list of specific nodes
     */
    public final List getIpAddressNodeList() {
        return this.ipAddressNodeList;
    }

    /**
     *  Method used to set the list of specific nodes
     */
    public final void setIpAddressNodeList(List ipAddressNodeList) {
        this.ipAddressNodeList = ipAddressNodeList;
    }
}
