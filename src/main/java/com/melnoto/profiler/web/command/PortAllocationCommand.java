/*
 * Pairs one Groups object with a list named cus, and both public fields start null.
 */
package com.melnoto.profiler.web.command;

import com.melnoto.profiler.domain.Groups;

import java.util.List;

public class PortAllocationCommand {
	
	public Groups group;
	public List cus;
	
	public Groups getGroup() {
		return group;
	}
	public void setGroup(Groups group) {
		this.group = group;
	}
	public List getCus() {
		return cus;
	}
	public void setCus(List cus) {
		this.cus = cus;
	}
	
	
			
}
