/*
 * Stores an SVG and a legend from one POST into a shared mock session, reads the ids the store
 * calls leave as request attributes, and withdraws both with a second request on that session. A
 * second withdraw returns null for each, and a whitespace-only svg parameter leaves neither an id
 * nor a session attribute.
 */
package com.melnoto.profiler.web.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * A chart's SVG and legend posted by the page are kept in the session under an id and handed out
 * once.
 */
public class SvgDepositoryUtilsTest {

	@Test
	public void storesTheSvgUpToItsEndTagAndHandsItOutOnce() {
		MockHttpSession session = new MockHttpSession();
		MockHttpServletRequest post = new MockHttpServletRequest();
		post.setSession(session);
		// The text after the closing svg tag is expected to be dropped on store.
		post.addParameter("svg", "<svg><g/></svg>trailing");
		post.addParameter("legend", "{\"series\":[]}");
		SvgDepositoryUtils.storeSvg(post);
		LegendDepositoryUtils.storeJson(post);

		MockHttpServletRequest get = new MockHttpServletRequest();
		get.setSession(session);
		// The ids come back as attributes of the post request, not in a response.
		get.addParameter("svgId", (String) post.getAttribute("svgId"));
		get.addParameter("legendId", (String) post.getAttribute("legendId"));
		assertEquals("<svg><g/></svg>", SvgDepositoryUtils.withdrawSvg(get));
		assertEquals("{\"series\":[]}", LegendDepositoryUtils.withdrawJson(get));
		assertNull(SvgDepositoryUtils.withdrawSvg(get));
		assertNull(LegendDepositoryUtils.withdrawJson(get));
	}

	@Test
	public void aBlankPostStoresNothing() {
		MockHttpServletRequest post = new MockHttpServletRequest();
		// A single space counts as blank input.
		post.addParameter("svg", " ");
		SvgDepositoryUtils.storeSvg(post);
		assertNull(post.getAttribute("svgId"));
		assertNull(post.getSession().getAttribute("svgDepositorySessionAttr"));
	}
}
