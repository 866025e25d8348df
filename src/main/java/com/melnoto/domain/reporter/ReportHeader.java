package com.melnoto.domain.reporter;

import com.melnoto.domain.reporter.display.html.HtmlComponent;

/**
 * The header part of an HTML report.
 */
public class ReportHeader extends HtmlComponent {
}
