/*
 * Renders AgentSetupTag through TagHarness with the SMI-S parameter list. It checks the HTML
 * written to the page and the description text gathered in a separate StringBuffer. The second
 * test puts a parameter that cannot be filtered ahead of the real list and checks that the rest of
 * the list still renders.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.AgentSetupParameter;
import com.melnoto.domain.Device;

/**
 * The fields of a section's agent settings, with their labels and section heading.
 */
public class AgentSetupTagTest {

	@Test
	public void writesAFieldForEachParameterOfTheSection() throws Exception {
		TagHarness page = new TagHarness();
		AgentSetupTag tag = page.attach(new AgentSetupTag());
		StringBuffer descriptions = new StringBuffer();
		tag.setAgentSetupList(AgentSetupMetaData.getAgentParametersList("SMI-S"));
		// Descriptions are written to this buffer, not to the page output.
		tag.setDescriptionSb(descriptions);
		// With showSectionName set, the section name is written in its own cell, found below as
		// "SMI-S</td>".
		tag.setShowSectionName(true);
		tag.doStartTag();
		String html = page.output();
		assertTrue(html.contains("SMI-S</td>"));
		// Each field is named "param_" plus the parameter number; 3106 is written with the value
		// 5988.
		assertTrue(html.contains("name=\"param_3106\" value=\"5988\""));
		assertTrue(html.contains("Provider HTTP port</label>"));
		// Parameter 3104 is written as a password input.
		assertTrue(html.contains("type=\"password\"") && html.contains("name=\"param_3104\""));
		assertTrue(html.contains("id=\"dontDisplay_0\""));
		assertTrue(descriptions.toString().contains("HTTP port of the provider"));
	}

	/** Parameter 106 of an agent older than 4.8 keeps the first three fields of its value; this value has one. */
	@Test
	public void aParameterThatFailsToFilterLeavesTheOthersOnThePage() throws Exception {
		TagHarness page = new TagHarness();
		AgentSetupTag tag = page.attach(new AgentSetupTag());
		AgentSetupParameter description = (AgentSetupParameter) AgentSetupMetaData.getAgentParametersList("SMI-S").get(0);
		// The first SMI-S parameter is turned into parameter 106 with the one-field value "x" and
		// put ahead of the full list.
		description.setAsIndex(106);
		description.setAsValue("x");
		List parameters = new ArrayList();
		parameters.add(description);
		parameters.addAll(AgentSetupMetaData.getAgentParametersList("SMI-S"));
		Device device = new Device();
		// Version 4.0 is below 4.8, so parameter 106 is filtered and the filtering fails on "x".
		device.setAgentVersion("4.0");
		tag.setDevice(device);
		tag.setShowResourceInformation(false);
		tag.setAgentSetupList(parameters);
		tag.setDescriptionSb(new StringBuffer());
		tag.doStartTag();
		assertTrue(page.output().contains("name=\"param_3106\" value=\"5988\""));
	}
}
