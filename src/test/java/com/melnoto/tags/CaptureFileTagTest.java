/*
 * Tests the capture tag through its body lifecycle. run expects a buffered body on start and hands
 * the tag a StringBodyContent over the page writer. It prints a fixed page into that body, expects
 * doAfterBody to skip further evaluation, and returns what reached the page. With capture off, the
 * body passes through unchanged and no emailSent attribute is set. With capture on, the test
 * expects the send to fail: the page keeps the body, an alert script follows it, and emailSent is
 * "emailNotSent". The static helpers processHtml and processReplacements are checked directly.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The capture tag passes the page body through and, when capturing, mails it.
 */
public class CaptureFileTagTest {

	private String run(TagHarness page, boolean capture) throws Exception {
		CaptureFileTag tag = page.attach(new CaptureFileTag());
		tag.setCapture(capture);
		// A buffered body lets the tag hold the whole page text before anything reaches the
		// output.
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

	/**
	 * The pages with an Email link enclose their whole html in the tag, so that the mail's style,
	 * put after the captured head, lands in it.
	 */
	@Test
	public void thePagesCaptureTheirHead() throws Exception {
		// Each listed JSP must open captureFile with an EL capture expression before <html> and
		// close it after </html>.
		for (String jsp : new String[] { "HealthStatusOverview", "ConsoleLunGroup", "ConsoleMain", "TapeDriveUtil", "TapeDriveUtilChart",
				"FileAnalysisTarget", "ConsoleVMGroup", "ConsoleVMGroupMain", "BackupDashboard", "LUNRankingArrayPerfViews", "SANStorageAllocation",
				"EnterpriseReport", "DuplicateFiles", "Report" }) {
			String page = FileUtils.readFileToString(new File("src/main/webapp/jsp/" + jsp + ".jsp"));
			int open = page.indexOf("<p:captureFile capture=\"${");
			// indexOf gives -1 when text is missing. open > -1 catches a missing opening tag, and
			// a missing closing tag makes the last comparison false.
			assertTrue(jsp, open > -1 && open < page.indexOf("<html>") && page.indexOf("</html>") < page.indexOf("</p:captureFile>"));
			assertTrue(jsp + " shows its Email link", page.contains("items=\"${titleBarLinks}\""));
		}
		// processHtml puts four <br> before the html and places a style block directly after the
		// "<head>" line.
		String mail = CaptureFileTag.processHtml("<html>\n<head><title>test</title></head><body>x</body></html>", new ArrayList<File>());
		assertTrue(mail, mail.startsWith("<br><br><br><br><html>\n<head>\n<style type=\"text/css\">"));
	}

	@Test
	public void replacementsKeepTheTextAroundTheFirstAndLastKey() {
		// Replacing {X} with 1 in "a{X}b{X}c" gives "a1c": the text between the first and last key
		// is dropped along with the keys. Input without the key comes back unchanged.
		assertEquals("a1c", CaptureFileTag.processReplacements("a{X}b{X}c", Collections.singletonMap("{X}", "1")));
		assertEquals("plain", CaptureFileTag.processReplacements("plain", Collections.singletonMap("{X}", "1")));
	}
}
