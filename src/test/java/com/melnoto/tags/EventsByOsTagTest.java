/*
 * Builds four events in memory, two of them on Linux and one each on AIX and Windows. It renders
 * the tag, checks each OS's count in the visible text, and expects the event popups in the page
 * attribute "divBuffer3".
 */
package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.melnoto.domain.EventTemplate;
import com.melnoto.support.WebAppContext;

/**
 * The events counted per OS, with a popup of each OS's events.
 */
public class EventsByOsTagTest {

	@Test
	public void countsTheEventsOfEachOs() throws Exception {
		List events = new ArrayList();
		events.add(new EventTemplate("1", "test-a", "test disk failing", 60000, 1000, 2, 0, "Linux", 1));
		events.add(new EventTemplate("2", "test-b", "test fan", 60000, 1000, 1, 0, "AIX", 2));
		events.add(new EventTemplate("3", "test-c", "test slow", 60000, 1000, 1, 0, "Linux", 3));
		events.add(new EventTemplate("4", "test-d", "test patch", 60000, 1000, 1, 0, "Windows", 4));
		TagHarness page = new TagHarness();
		EventsByOsTag tag = page.attach(new EventsByOsTag());
		tag.setEvents(events);
		tag.doStartTag();
		// Tags become spaces and whitespace runs collapse, so each OS name sits next to its count.
		String html = page.output().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
		assertTrue(html, html.contains("AIX 1"));
		// The two Linux events are counted together on one row.
		assertTrue(html, html.contains("Linux 2"));
		assertTrue(html, html.contains("Windows 1"));
		String popups = page.pageContext.getAttribute("divBuffer3").toString();
		assertTrue(popups, popups.contains("test disk failing") && popups.contains("test fan"));
		// each host links to its events, listed by the mapped event monitor
		assertTrue(popups, popups.contains("<a href=\"EventMonitor.do?actionName=main&deviceId=1\">test-a</a>"));
		// containsBean checks that the path the host link relies on is registered in the web
		// application context.
		assertTrue(WebAppContext.web().containsBean("/EventMonitor.do"));
	}
}
