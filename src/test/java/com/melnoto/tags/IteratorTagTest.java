/*
 * Plays the JSP container's part for a body tag. It calls doStartTag, hands the tag a
 * StringBodyContent, calls doInitBody, then writes the body and calls doAfterBody until the tag
 * stops asking for another pass. Each pass reads the current element back from the page attribute
 * the tag was given by id.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;

/**
 * The iterator repeats its body once per element of the collection, with the element in the page
 * attribute named by id.
 */
public class IteratorTagTest {

	@Test
	public void repeatsTheBodyForEachElement() throws Exception {
		TagHarness page = new TagHarness();
		IteratorTag tag = page.attach(new IteratorTag());
		tag.setId("device");
		tag.setCollection(Arrays.asList("alpha", "beta", "gamma"));

		// The tag must ask for a buffered body before the test supplies one. Without that request,
		// the container sequence that follows would not apply.
		assertEquals(BodyTag.EVAL_BODY_BUFFERED, tag.doStartTag());
		// The buffer's enclosing writer is the page's own output, so whatever the tag writes out
		// of the buffer ends up in the response.
		StringBodyContent body = new StringBodyContent(page.pageContext.getOut());
		tag.setBodyContent(body);
		tag.doInitBody();
		int next;
		// Each pass prints the element the tag has just put in the "device" attribute. The loop
		// ends on the first result other than EVAL_BODY_BUFFERED.
		do {
			body.print("<li>" + page.pageContext.getAttribute("device") + "</li>");
			next = tag.doAfterBody();
		} while (next == BodyTag.EVAL_BODY_BUFFERED);

		assertEquals(Tag.SKIP_BODY, next);
		// The items reach the response only if the tag copies the buffered body to the page's
		// output. The test never writes there directly.
		assertEquals("<li>alpha</li><li>beta</li><li>gamma</li>", page.output());
	}

	@Test
	public void anEmptyCollectionSkipsTheBody() throws Exception {
		TagHarness page = new TagHarness();
		IteratorTag tag = page.attach(new IteratorTag());
		tag.setId("device");
		tag.setCollection(Collections.emptyList());
		// An empty collection skips the body outright, so no body content is set and nothing is
		// written.
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		assertEquals("", page.output());
	}
}
