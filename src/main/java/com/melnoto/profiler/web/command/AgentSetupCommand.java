package com.melnoto.profiler.web.command;

import com.melnoto.profiler.domain.SpAgentSetup;

import java.util.List;

/**
 * Form bean for one agent setup and its related lists. Every field is null until set, and edit
 * defaults to false. The lists are raw types, so nothing checks their element types.
 */
public class AgentSetupCommand {

	private SpAgentSetup spAgentSetup;
	private List spAgentSetupToAgentTypes;
	private List spAgentValuesList;
	private List spAgentDefaultValues;
	private boolean edit;

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	/**
	 * @return the spAgentValuesList
	 */
	public List getSpAgentValuesList() {
		return spAgentValuesList;
	}

	/**
	 * @param spAgentValuesList
	 *            the spAgentValuesList to set
	 */
	public void setSpAgentValuesList(List spAgentValuesList) {
		// Stores the caller's list itself, so later changes to it show through the getter.
		this.spAgentValuesList = spAgentValuesList;
	}

	/**
	 * @return the spAgentSetupToAgentTypes
	 */
	public List getSpAgentSetupToAgentTypes() {
		return spAgentSetupToAgentTypes;
	}

	/**
	 * @param spAgentSetupToAgentTypes
	 *            the spAgentSetupToAgentTypes to set
	 */
	public void setSpAgentSetupToAgentTypes(List spAgentSetupToAgentTypes) {
		this.spAgentSetupToAgentTypes = spAgentSetupToAgentTypes;
	}

	/**
	 * @return the spAgentSetup
	 */
	public SpAgentSetup getSpAgentSetup() {
		return spAgentSetup;
	}

	/**
	 * @param spAgentSetup
	 *            the spAgentSetup to set
	 */
	public void setSpAgentSetup(SpAgentSetup spAgentSetup) {
		this.spAgentSetup = spAgentSetup;
	}

	/**
	 * @return the spAgentDefaultValues
	 */
	public List getSpAgentDefaultValues() {
		return spAgentDefaultValues;
	}

	/**
	 * @param spAgentDefaultValues
	 *            the spAgentDefaultValues to set
	 */
	public void setSpAgentDefaultValues(List spAgentDefaultValues) {
		this.spAgentDefaultValues = spAgentDefaultValues;
	}

}
