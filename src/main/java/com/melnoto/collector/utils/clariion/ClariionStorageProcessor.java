package com.melnoto.collector.utils.clariion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class represents the Clariion Storage Processor. Its properties are
 * populated by ClariionConfigMainParser
 *
 *
 */
public class ClariionStorageProcessor {

	public String agent_rev;

	public String ident;

	public String microcode_version;

	public String prom_rev;

	public String read_cache_state;

	public String write_cache_state;

	public String serial_num;

	public String signature;

	public long free_memory;

	public long phys_memory;

	public long raid3_mem_size;

	public long read_cache;

	public long write_cache;

	public long sys_buffer;

	public int num_ports;

	/**
	 * Starts empty and is public, so addPortToList only returns false if the list has been
	 * replaced with null.
	 */
	public List clarPortList = new ArrayList();

	/**
	 * num_ports is copied as last set, not recounted from clarPortList. For example, after
	 * setClarPortList with 2 ports and one addPortToList, the list holds 3 but num_ports is still
	 * 2.
	 */
	public void getDBInsertFields(Map insertFields){
		insertFields.put("agent_rev", agent_rev);
		insertFields.put("ident", ident);
		insertFields.put("microcode_version", microcode_version);
		insertFields.put("prom_rev", prom_rev);
		insertFields.put("read_cache_state", read_cache_state);
		insertFields.put("write_cache_state", write_cache_state);
		insertFields.put("serial_num", serial_num);
		// Memory sizes are long; any negative value makes the insert builder throw
		// IllegalStateException.
		insertFields.put("free_memory", new Long(free_memory));
		insertFields.put("phys_memory", new Long(phys_memory));
		insertFields.put("raid3_mem_size", new Long(raid3_mem_size));
		insertFields.put("read_cache", new Long(read_cache));
		insertFields.put("write_cache", new Long(write_cache));
		insertFields.put("signature", signature);
		insertFields.put("sys_buffer", new Long(sys_buffer));
		insertFields.put("num_ports", new Integer(num_ports));
	}

	/**
	 * Adds a Clariion port to the port list
	 *
	 * @param port the port to add
	 * @return true if the list exists and the port was added
	 */
	public boolean addPortToList(ClariionPort port) {
		if (clarPortList != null) {
			clarPortList.add(port);
			return true;
		}
		return false;
	}

	public List getClarPortList() {
		return clarPortList;
	}
	public void setClarPortList(List clarPortList) {
		this.clarPortList = clarPortList;
		// A null list throws NullPointerException here, after the field has already been set to
		// null.
		num_ports = clarPortList.size();
	}

	public String getAgent_rev() {
		return agent_rev;
	}
	public void setAgent_rev(String agentRev) {
		agent_rev = agentRev;
	}

	public String getIdent() {
		return ident;
	}
	public void setIdent(String ident) {
		this.ident = ident;
	}

	public String getMicrocode_version() {
		return microcode_version;
	}
	public void setMicrocode_version(String microcodeVersion) {
		microcode_version = microcodeVersion;
	}

	public String getProm_rev() {
		return prom_rev;
	}
	public void setProm_rev(String promRev) {
		prom_rev = promRev;
	}

	public String getRead_cache_state() {
		return read_cache_state;
	}
	public void setRead_cache_state(String readCacheState) {
		read_cache_state = readCacheState;
	}

	public String getWrite_cache_state() {
		return write_cache_state;
	}
	public void setWrite_cache_state(String writeCacheState) {
		write_cache_state = writeCacheState;
	}

	public String getSerial_num() {
		return serial_num;
	}
	public void setSerial_num(String serialNum) {
		serial_num = serialNum;
	}

	public long getFree_memory() {
		return free_memory;
	}
	public void setFree_memory(long freeMemory) {
		free_memory = freeMemory;
	}

	public long getPhys_memory() {
		return phys_memory;
	}
	public void setPhys_memory(long physMemory) {
		phys_memory = physMemory;
	}

	public long getRaid3_mem_size() {
		return raid3_mem_size;
	}
	public void setRaid3_mem_size(long raid3MemSize) {
		raid3_mem_size = raid3MemSize;
	}

	public long getRead_cache() {
		return read_cache;
	}
	public void setRead_cache(long readCache) {
		read_cache = readCache;
	}

	public long getWrite_cache() {
		return write_cache;
	}
	public void setWrite_cache(long writeCache) {
		write_cache = writeCache;
	}

	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getSys_buffer() {
		return sys_buffer;
	}
	public void setSys_buffer(long sysBuffer) {
		sys_buffer = sysBuffer;
	}

	public int getNum_ports() {
		return num_ports;
	}
	public void setNum_ports(int numPorts) {
		num_ports = numPorts;
	}


}
