/*
 * Renders select, checkbox, number and hidden input models through HtmlViews.render and compares
 * the exact markup, newlines included.
 */
package com.melnoto.presentation;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The form controls the report pages render from their models.
 */
public class HtmlViewsTest {

	@Test
	public void rendersASelectWithItsOptionsAndOnlyTheAttributesThatAreSet() {
		SelectModel select = new SelectModel("fieldToChart", "fieldToChart", "tabledata", "", "submitForm('');");
		select.addOption(new OptionModel("3", "CPU", false));
		select.addOption(new OptionModel("4", "Memory", true, "bold"));

		// The empty fourth argument yields no attribute; the option built with true and "bold"
		// gets class before selected, and the false one gets neither.
		assertEquals("<select id=\"fieldToChart\" name=\"fieldToChart\" class=\"tabledata\" onchange=\"submitForm('');\">\n"
				+ "<option value=\"3\">\nCPU</option>\n"
				+ "<option value=\"4\" class=\"bold\" selected=\"selected\">\nMemory</option>\n"
				+ "</select>\n", HtmlViews.render(select));
	}

	@Test
	public void rendersInputs() {
		// The two true flags come out as the bare attributes checked and disabled.
		assertEquals("<input type=\"checkbox\" id=\"c1\" name=\"device\" value=\"7\" checked disabled/>\n",
				HtmlViews.render(new CheckBoxModel("device", "7", "c1", " ", true, true)));
		assertEquals("<input type=\"number\" name=\"limit\" value=\"50\" style=\"width:4em\" maxlength=\"3\"/>\n",
				HtmlViews.render(new NumberInputModel("limit", 50, 3, "width:4em")));
		// A list renders each model in order; the empty value of "b" drops its value attribute.
		assertEquals("<input type=\"hidden\" name=\"a\" value=\"1\"/>\n<input type=\"hidden\" name=\"b\"/>\n",
				HtmlViews.render(Arrays.asList(new HiddenInputModel("a", 1), new HiddenInputModel("b", ""))));
	}
}
