package com.melnoto.domain.reporter.display.html;

/**
 * Text that a page writes out as markup, unescaped (page titles and the like).
 */
public class HtmlString {
	private final String html;

	public HtmlString(String html) {
		this.html = html;
	}

	public String getHtml() {
		return html;
	}

	public String toString() {
		return html;
	}
}
