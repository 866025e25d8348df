package com.melnoto.profiler.web.command;

import com.melnoto.profiler.domain.SpAgentSetupSection;

/**
 * Form bean for one agent setup section; edit is true when the section exists already.
 */
public class AgentSectionCommand {

	private SpAgentSetupSection spAgentSetupSection;
	private boolean edit;

	public SpAgentSetupSection getSpAgentSetupSection() {
		return spAgentSetupSection;
	}

	public void setSpAgentSetupSection(SpAgentSetupSection spAgentSetupSection) {
		this.spAgentSetupSection = spAgentSetupSection;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
