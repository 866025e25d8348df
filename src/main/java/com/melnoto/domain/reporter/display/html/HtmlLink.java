package com.melnoto.domain.reporter.display.html;

/**
 * An icon link of a page's title bar (print, e-mail, device pages).
 */
public class HtmlLink {
	private final String url;
	private final String label;
	private final String image;
	private final String target;

	public HtmlLink(String url, String label, String image, String target) {
		this.url = url;
		this.label = label;
		this.image = image;
		this.target = target;
	}

	public String getUrl() {
		return url;
	}

	public String getLabel() {
		return label;
	}

	public String getImage() {
		return image;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * The link as an anchor around its icon, the label as tooltip.
	 */
	public String getHtml() {
		return "<a href=\"" + url + "\"" + (target == null ? "" : " target=\"" + target + "\"") + " title=\"" + label + "\">"
				+ (image == null ? label : "<img src=\"" + image + "\" border=\"0\" alt=\"" + label + "\"/>") + "</a>";
	}

	public String toString() {
		return getHtml();
	}
}
