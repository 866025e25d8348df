/*
 * Fills fixed select and option HTML templates by plain text substitution of {#...} placeholders.
 * The short overloads pass "" for onchange or class, and the inserted text is not escaped.
 */
package com.melnoto.tags.reports;

import org.apache.commons.lang.StringUtils;

public class SelectElementTypeUtils {
	private static final String TEMPLATE_FOR_SELECT_ELEMENT = "<select id=\"{#id}\" name=\"{#name}\" onchange=\"{#onChangeEvent}\">{#options}</select>";
	private static final String TEMPLATE_FOR_OPTION_ELEMENT = "<option value=\"{#value}\" class=\"{#class}\" {#selected}>{#text}</option>";

	/**
	 * Throwing here also blocks creating an instance through reflection.
	 */
	private SelectElementTypeUtils() {
		throw new AssertionError("Call isn't allowed");
	}

	public static String replaceArgumentsForSelectElement(String id,
			String name, String options) {
		// An empty onchange still leaves the attribute present, as onchange="".
		return replaceArgumentsForSelectElement(id, name, "", options);
	}

	public static String replaceArgumentsForSelectElement(String id,
			String name, String onChangeEvent, String options) {
		// Placeholders are replaced in sequence, each into the previous result, so an id
		// containing the text "{#name}" would later be overwritten by the name. A null argument
		// leaves its placeholder in the output, because StringUtils.replace returns the text
		// unchanged for a null replacement.
		String replaceById = StringUtils.replace(TEMPLATE_FOR_SELECT_ELEMENT,
				"{#id}", id);
		String replaceByName = StringUtils.replace(replaceById, "{#name}", name);
		String replaceByOnChangeEvent = StringUtils.replace(replaceByName,
				"{#onChangeEvent}", onChangeEvent);
		return StringUtils.replace(replaceByOnChangeEvent, "{#options}", options);
	}

	public static String replaceArgumentsForOptionElement(String value,
			String selected, String text) {
		return replaceArgumentsForOptionElement(value, selected, text, "");
	}

	public static String replaceArgumentsForOptionElement(String value,
			String selected, String text, String clazz) {
		String replaceByValue = StringUtils.replace(TEMPLATE_FOR_OPTION_ELEMENT, "{#value}", value);
		String replaceByClass = StringUtils.replace(replaceByValue, "{#class}", clazz);
		String replaceBySelected = StringUtils.replace(replaceByClass, "{#selected}", selected);
		return StringUtils.replace(replaceBySelected, "{#text}", text);
	}
}
