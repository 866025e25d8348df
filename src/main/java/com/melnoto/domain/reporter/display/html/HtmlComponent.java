package com.melnoto.domain.reporter.display.html;

/**
 * A part of an HTML report page (header, form, page links).
 */
public class HtmlComponent {
}
