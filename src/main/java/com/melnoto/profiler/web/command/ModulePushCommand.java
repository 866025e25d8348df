/*
 * Bundles the state of a module push form: all and selected modules, all and selected agents, a
 * push name, a filter string with a list of filter values, two grouping choices, a module list and
 * a list of agents. No field is initialized, so each reads null until set. Each accessor passes
 * the stored reference straight through without copying or checking it.
 */
package com.melnoto.profiler.web.command;

import java.util.List;

public class ModulePushCommand{
	
	private List agentSetupAllModules;	

	private String pushName;
	
	/**
	 * Kept apart from agentSetupAllModules, and nothing here checks that the selected entries
	 * belong to the full list.
	 */
	private List agentSetupSelModules;
	
	private List agentSetupAllAgents;	

	private List agentSetupSelAgents;
	
	private List filterList;	

	/**
	 * selGrpBy and grpDevicesBy are separate strings, and setting one leaves the other unchanged.
	 */
	private String selGrpBy;
	
	private String filter;
	
	private List moduleList;
	
	private List allRmAgents;
	
	private String grpDevicesBy;

	public List getModuleList() {
		return moduleList;
	}

	public void setModuleList(List moduleList) {
		this.moduleList = moduleList;
	}

	public List getAllRmAgents() {
		return allRmAgents;
	}

	public void setAllRmAgents(List allRmAgents) {
		this.allRmAgents = allRmAgents;
	}

	public List getAgentSetupAllModules() {
		return agentSetupAllModules;
	}

	public void setAgentSetupAllModules(List agentSetupAllModules) {
		this.agentSetupAllModules = agentSetupAllModules;
	}

	public List getAgentSetupSelModules() {
		return agentSetupSelModules;
	}

	public void setAgentSetupSelModules(List agentSetupSelModules) {
		this.agentSetupSelModules = agentSetupSelModules;
	}

	public List getAgentSetupAllAgents() {
		return agentSetupAllAgents;
	}

	public void setAgentSetupAllAgents(List agentSetupAllAgents) {
		this.agentSetupAllAgents = agentSetupAllAgents;
	}

	public List getFilterList() {
		return filterList;
	}

	public void setFilterList(List filterList) {
		this.filterList = filterList;
	}

	public String getSelGrpBy() {
		return selGrpBy;
	}

	public void setSelGrpBy(String selGrpBy) {
		this.selGrpBy = selGrpBy;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public List getAgentSetupSelAgents() {
		return agentSetupSelAgents;
	}

	public void setAgentSetupSelAgents(List agentSetupSelAgents) {
		this.agentSetupSelAgents = agentSetupSelAgents;
	}

	public String getPushName() {
		return pushName;
	}

	public void setPushName(String pushName) {
		this.pushName = pushName;
	}

	public String getGrpDevicesBy() {
		return grpDevicesBy;
	}

	public void setGrpDevicesBy(String grpDevicesBy) {
		this.grpDevicesBy = grpDevicesBy;
	}
	
	
	
	
}
