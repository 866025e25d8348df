/*
 * Pairs a host's IP address and agent type id with a map of configuration entries, and writes all
 * three out in toString. The constructor copies the given map into a new HashMap, so later changes
 * to the caller's map do not show here. setConfig and getConfig, by contrast, store and hand out
 * the map itself.
 */
package com.melnoto.domain;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * IP address paired with a map of key, values
 */
public class DiscoveredHostInfo {
    private String ipAddress;
    /** @see {@link AgentTypeConstants} */
    private int agentTypeId;
    private Map config;

    public DiscoveredHostInfo(String ipAddress, int agentTypeId, Map config) {
        this.ipAddress = ipAddress;
        this.agentTypeId = agentTypeId;
        this.config = new HashMap();
        // putAll throws NullPointerException on a null map, so the constructor needs a non-null
        // config.
        this.config.putAll(config);
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddresss(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Map getConfig() {
        return config;
    }

    public void setConfig(Map config) {
        this.config = config;
    }

    public final int getAgentTypeId() {
        return agentTypeId;
    }

    public final void setAgentTypeId(int agentTypeId) {
        this.agentTypeId = agentTypeId;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Node info {");
        buf.append("IP Address: ").append(ipAddress);
        buf.append(" AgentTypeId: ").append(agentTypeId);
        // config can be null only after setConfig(null). Each entry is written as ",key:value"
        // with no space, e.g. "Node info {IP Address: h AgentTypeId: 3,port:22}".
        if(config != null) {
            for(Iterator iterator = config.entrySet().iterator(); iterator.hasNext();) {
                java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
                buf.append((new StringBuilder(",")).append(entry.getKey()).toString()).append(":").append(entry.getValue());
            }

        }
        buf.append("}");

        return buf.toString();
    }
}
