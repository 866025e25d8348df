package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melnoto.domain.AgentSetupMetaData;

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
		tag.setDescriptionSb(descriptions);
		tag.setShowSectionName(true);
		tag.doStartTag();
		String html = page.output();
		assertTrue(html.contains("SMI-S</td>"));
		assertTrue(html.contains("name=\"param_3106\" value=\"5988\""));
		assertTrue(html.contains("Provider HTTP port</label>"));
		assertTrue(html.contains("type=\"password\"") && html.contains("name=\"param_3104\""));
		assertTrue(html.contains("id=\"dontDisplay_0\""));
		assertTrue(descriptions.toString().contains("HTTP port of the provider"));
	}
}
