/*
 * Builds the title text, title icon and title-bar icon links of a console page for a device or a
 * group, as HtmlString and HtmlLink values. Title-bar links start with a printer link. An e-mail
 * link is added only when an Email is given and the request carries a requestUrl attribute. For
 * devices, a settings link is added for root administrators. Overloads taking the profiler Device
 * look the device up by id through DeviceMetaData and hand it on. Text from the device or group is
 * HTML-escaped before it goes into markup.
 */
package com.melnoto.domain.reporter.display.html;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.Group;
import com.melnoto.security.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Title, title icon and title bar links of the console and report pages.
 */
public class HtmlUtils {

	private static final String IMAGES = "/images/";

	/**
	 * Null becomes an empty string, so a missing subject or URL gives an empty query value; the
	 * JVM always supports UTF-8, so the catch only rethrows as unchecked.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static HtmlLink getPrinterLink(String contextPath) {
		return new HtmlLink("javascript:window.print();", "Printer Friendly", contextPath + IMAGES + "printer.png", null);
	}

	/**
	 * Link to the e-mail form for the page at requestUrl, with the subject filled in.
	 */
	public static HtmlLink getEmailLink(String contextPath, String requestUrl, String subject) {
		// Both the page URL and the subject are URL-encoded, so a requestUrl with its own ? and &
		// stays a single parameter value.
		return new HtmlLink(contextPath + "/EmailHandlerServlet?emailState=showEmailPage&requestUrl=" + encode(requestUrl)
				+ "&emailSubject=" + encode(subject), "Email", contextPath + IMAGES + "mail.png", null);
	}

	private static List<HtmlLink> commonLinks(HttpServletRequest request, Email email) {
		List<HtmlLink> links = new ArrayList<HtmlLink>();
		links.add(getPrinterLink(request.getContextPath()));
		String requestUrl = (String) request.getAttribute("requestUrl");
		// Both are needed: the Email supplies the subject and requestUrl the page to send; without
		// either, only the printer link remains.
		if (email != null && requestUrl != null) {
			links.add(getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));
		}
		return links;
	}

	/**
	 * Print and e-mail links (e-mail when the request carries its requestUrl) and, for
	 * administrators, the device's settings page.
	 */
	public static List<HtmlLink> getTitleBarLinksForDevice(HttpServletRequest request, Device device, User user, Email email) {
		List<HtmlLink> links = commonLinks(request, email);
		// Only root administrators get the settings link, and it opens in a new window (_blank).
		if (user != null && user.isRootAdmin()) {
			links.add(new HtmlLink(request.getContextPath() + "/DeviceEditServlet?deviceState=editDevice&DeviceId=" + device.getDeviceId(), "Device Settings",
					request.getContextPath() + IMAGES + "edit.png", "_blank"));
		}
		return links;
	}

	public static List<HtmlLink> getTitleBarLinksForDevice(HttpServletRequest request, com.melnoto.profiler.domain.Device device, User user,
			Email email) {
		return getTitleBarLinksForDevice(request, DeviceMetaData.getDevice(device.getDeviceId()), user, email);
	}

	public static List<HtmlLink> getTitleBarLinksForGroup(HttpServletRequest request, Group group, Email email) {
		return commonLinks(request, email);
	}

	public static HtmlString getTitleForDevice(String contextPath, Device device) {
		return new HtmlString(StringEscapeUtils.escapeHtml(device.getHostName()) + " <span class=\"titlepagelitexsm\">("
				+ StringEscapeUtils.escapeHtml(device.getDeviceIPAdress()) + ")&nbsp;&nbsp;OS: " + StringEscapeUtils.escapeHtml(device.getOs())
				+ "</span>");
	}

	public static HtmlString getTitleForGroup(String contextPath, Group group) {
		return new HtmlString(StringEscapeUtils.escapeHtml(group.getGroupName()) + " Console");
	}

	/**
	 * The device icon, images/device.png, with the device's OS (or "unknown") as its alt text.
	 */
	public static HtmlString getTitleIconForDevice(String contextPath, Device device, Locale locale) {
		String os = device.getOs() == null ? "unknown" : device.getOs();
		return new HtmlString("<img src=\"" + contextPath + IMAGES + "device.png\" border=\"0\" alt=\"" + StringEscapeUtils.escapeHtml(os) + "\"/>");
	}

	public static HtmlString getTitleIconForDevice(String contextPath, com.melnoto.profiler.domain.Device device, Locale locale) {
		return getTitleIconForDevice(contextPath, DeviceMetaData.getDevice(device.getDeviceId()), locale);
	}
}
