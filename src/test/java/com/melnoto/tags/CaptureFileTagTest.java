package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;

/**
 * The capture tag passes the page body through and, when capturing, mails it.
 */
public class CaptureFileTagTest {

	private String run(TagHarness page, boolean capture) throws Exception {
		CaptureFileTag tag = page.attach(new CaptureFileTag());
		tag.setCapture(capture);
		assertEquals(BodyTag.EVAL_BODY_BUFFERED, tag.doStartTag());
		StringBodyContent body = new StringBodyContent(page.pageContext.getOut());
		tag.setBodyContent(body);
		body.print("<html><head></head><body>Backup report</body></html>");
		assertEquals(Tag.SKIP_BODY, tag.doAfterBody());
		return page.output();
	}

	@Test
	public void withoutCaptureTheBodyReachesThePageUnchanged() throws Exception {
		TagHarness page = new TagHarness();
		assertEquals("<html><head></head><body>Backup report</body></html>", run(page, false));
		assertNull(page.request.getAttribute("emailSent"));
	}

	@Test
	public void aFailedSendKeepsThePageAndSaysSo() throws Exception {
		TagHarness page = new TagHarness();
		String html = run(page, true);
		assertEquals("emailNotSent", page.request.getAttribute("emailSent"));
		assertTrue(html.startsWith("<html><head></head><body>Backup report</body></html><script>alert('Your e-mail could not be sent."));
	}

	@Test
	public void replacementsKeepTheTextAroundTheFirstAndLastKey() {
		assertEquals("a1c", CaptureFileTag.processReplacements("a{X}b{X}c", Collections.singletonMap("{X}", "1")));
		assertEquals("plain", CaptureFileTag.processReplacements("plain", Collections.singletonMap("{X}", "1")));
	}
}
