package com.melnoto.domain.reporter.display.html;

/**
 * The form of an HTML report page.
 */
public class Form extends HtmlComponent {
}
