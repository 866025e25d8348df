/*
 * Multi-action Spring controller serving two console pages of LUN ranking data: loadConsole for
 * one group chosen by the GroupId request parameter, and loadGroupConsole across groups. Both
 * handlers follow the same path: build an EmailableReportModel with chart image and legend
 * replacements, set request attributes for the email and printer links, check that the session
 * user has devices and redirect if not, then add four top-ten lists and a JSON capacity object to
 * the model. getRequestParams rebuilds the query string for the emailed link, and prepareDataList
 * turns the manager's raw rows into view objects carrying one metric value each.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.Email;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.dto.LUNRankingTopTenViews;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.presentation.renderers.ChartImageOfflineRenderer;
import com.melnoto.presentation.renderers.ChartLegendOfflineRenderer;
import com.melnoto.presentation.reports.models.EmailableReportModel;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.LUNTopTenViews;
import com.melnoto.profiler.managers.LUNGroupManager;
import com.melnoto.profiler.managers.UserManager;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.StringUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONSerializer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.springframework.web.servlet.view.RedirectView;

public class LUNGroupController extends MultiActionController

										implements ServerConstants {

	private static final Log LOG = LogFactory.getLog("profiler");

	private LUNGroupManager lunGroupManager;

	private UserManager userManager;

	public LUNGroupManager getLunGroupManager() {

		return lunGroupManager;

	}

	public void setLunGroupManager(LUNGroupManager lunGroupManager) {

		this.lunGroupManager = lunGroupManager;

	}

	/**

	 * @return the userManager

	 */

	public UserManager getUserManager() {

		return userManager;

	}

	/**

	 * @param userManager

	 *            the userManager to set

	 */

	public void setUserManager(UserManager userManager) {

		this.userManager = userManager;

	}

	/**
	 * Handles the single-group console; the model it returns is rendered by the "ConsoleLunGroup"
	 * view unless a redirect is returned first.
	 */
	public ModelAndView loadConsole(HttpServletRequest request,

			HttpServletResponse response) throws Exception {

		if (LOG.isInfoEnabled()) {

			LOG.info("Inside LUNGroupController:loadConsole");

		}

		EmailableReportModel mav = new EmailableReportModel(

		"ConsoleLunGroup");

		mav.getReplacements().put(mav.getHighChartsReplaceTag(), ChartImageOfflineRenderer.renderToHtml(request));

        mav.getReplacements().put(mav.getLegendReplaceTag(), ChartLegendOfflineRenderer.renderToHtml(request));

        

		// Parsed below with Integer.parseInt, so a missing or non-numeric GroupId throws
		// NumberFormatException before any page is built.
		String groupIdStr = request.getParameter("GroupId");

		

		request.setAttribute("category", "Console");

		HttpSession session = request.getSession(true);

		Group group = GroupMetaData.loadGroup(Integer.parseInt(groupIdStr));

		User user = (User) session.getAttribute("sessionCurrentUser");

		Email email = new Email(request);

		email.setSubject(group.getGroupName() + " Console");

		request.setAttribute("email", email);

		// get full url of current request

		String requestUrl = request.getRequestURL().toString();

		// The current query string is appended so the emailed link reopens the same page, then
		// every ampersand becomes %26 so the whole URL can travel as one value inside the email
		// link. Example: .../x.do?GroupId=5&svgId=c becomes .../x.do?GroupId=5%26svgId=c.
		requestUrl = requestUrl + getRequestParams(request);

		requestUrl = StringUtils.replaceStringIgnoreCase(requestUrl, "&",

				"%26");

		// create title bar links javascript

		List titleBarLinks = new ArrayList();

		titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));

		titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(),

				requestUrl, email.getSubject()));

		request.setAttribute("titleBarLinks", titleBarLinks);

		request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForGroup(request.getContextPath(), "Storage LUN Group", "Console", user, group));

		request.setAttribute("pageTitle",new HtmlString(group.getGroupName()+ " Console"));

		mav.setEmail(email);

		// captureFile and svgId are passed to the model as given, null when the parameter is
		// absent.
		String captureFile = request.getParameter("captureFile");

		mav.setCaptureFile(captureFile);

		String svgId = request.getParameter("svgId");

		mav.setSvgId(svgId);

		String contextPath = request.getContextPath();

		mav.setContextPath(contextPath);

		

		com.melnoto.profiler.domain.User currentUser = userManager

				.getUserInfo(user.getUserId());

		// check if user has any permitted devices, if not redirect user to

		// user start page

		List devices = null;

		// Both branches fetch devices the same way; only the redirect for a null or empty device
		// list differs: an admin flag of 1 goes to the getting started page, any other value to
		// the user startup help page.
		if (currentUser.getIsAdmin() == 1) {

			devices = userManager.getDevicesForUser(currentUser);

			if (devices == null || devices.size() == 0) {

				return new ModelAndView(new RedirectView(

						"GettingStarted.do?actionName=main"));

			}

		} else {

			devices = userManager.getDevicesForUser(currentUser);

			if (devices == null || devices.size() == 0) {

				return new ModelAndView(new RedirectView(

						"help/userstartup.jsp"));

			}

		}

		

		// Device ids are stored as strings by concatenation with an empty string, so id 42 becomes
		// "42".
		List userDeviceIds = new ArrayList(devices.size());

		for (Object device : devices) {

			userDeviceIds.add("" + ((Device)device).getDeviceId());

		}

		mav.addObject("userDeviceIds", userDeviceIds);

		

		// The summary map holds only the current domain user, under the key "user".
		Map lunGroupSummary = new HashMap();

		lunGroupSummary.put("user", currentUser);

		mav.addObject("lunGroupSummary", lunGroupSummary);

		

		// Each metric name is used twice, as the manager's ordering key and as prepareDataList's
		// selector, so the two strings must match or the rows carry no value.
		List averageTotalIOPerSecList = lunGroupManager.getLUNTopTenViews("avgTotalIOPerSec", groupIdStr);

		mav.addObject("averageTotalIOPerSecList",

				prepareDataList(averageTotalIOPerSecList, "avgTotalIOPerSec"));

		

		List avgLatencyMsList = lunGroupManager.getLUNTopTenViews("avgLatencyMs", groupIdStr);

		mav.addObject("avgLatencyMsList", prepareDataList(avgLatencyMsList, "avgLatencyMs"));

		

		List avgReadIOPerSecList = lunGroupManager.getLUNTopTenViews("avgReadIOPerSec", groupIdStr);

		mav.addObject("avgReadIOPerSecList", prepareDataList(avgReadIOPerSecList, "avgReadIOPerSec"));

		

		List avgWriteIOPerSecList = lunGroupManager.getLUNTopTenViews("avgWriteIOPerSec", groupIdStr);

		mav.addObject("avgWriteIOPerSecList", prepareDataList(avgWriteIOPerSecList, "avgWriteIOPerSec"));
		
		// The capacity result is converted with JSONSerializer.toJSON before it goes into the
		// model, unlike the lists above, which are added as Java objects.
		mav.addObject("lunGroupCapacity", JSONSerializer.toJSON(lunGroupManager.getLUNGroupCapacity(groupIdStr)));
		

		return mav;

	}

	/**
	 * Same steps as loadConsole without a selected group: no GroupId parsing, no tab menu or page
	 * title, a fixed email subject, and top-ten lists fetched through the manager's one-argument
	 * overload.
	 */
	public ModelAndView loadGroupConsole(HttpServletRequest request,

			HttpServletResponse response) throws Exception {

		EmailableReportModel mav = new EmailableReportModel(

				"ConsoleLunGroupsSummary");
		
		mav.getReplacements().put(mav.getHighChartsReplaceTag(), ChartImageOfflineRenderer.renderToHtml(request));

        mav.getReplacements().put(mav.getLegendReplaceTag(), ChartLegendOfflineRenderer.renderToHtml(request));
        

		request.setAttribute("category", "Console");

		HttpSession session = request.getSession(true);

		User user = (User) session.getAttribute("sessionCurrentUser");

		Email email = new Email(request);

		email.setSubject("LUN Groups Summary");

		request.setAttribute("email", email);

		// get full url of current request

		String requestUrl = request.getRequestURL().toString();

		requestUrl = requestUrl + getRequestParams(request);

		requestUrl = StringUtils.replaceStringIgnoreCase(requestUrl, "&",

				"%26");

		// create title bar links javascript

		List titleBarLinks = new ArrayList();

		titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));

		titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(),

				requestUrl, email.getSubject()));

		request.setAttribute("titleBarLinks", titleBarLinks);

		mav.setEmail(email);

		String captureFile = request.getParameter("captureFile");

		mav.setCaptureFile(captureFile);

		String svgId = request.getParameter("svgId");

		mav.setSvgId(svgId);

		String contextPath = request.getContextPath();

		mav.setContextPath(contextPath);

		com.melnoto.profiler.domain.User currentUser = userManager

				.getUserInfo(user.getUserId());

		// check if user has any permitted devices, if not redirect user to

		// user start page

		List devices = null;

		if (currentUser.getIsAdmin() == 1) {

			devices = userManager.getDevicesForUser(currentUser);

			if (devices == null || devices.size() == 0) {

				return new ModelAndView(new RedirectView(

						"GettingStarted.do?actionName=main"));

			}

		} else {

			devices = userManager.getDevicesForUser(currentUser);

			if (devices == null || devices.size() == 0) {

				return new ModelAndView(new RedirectView(

						"help/userstartup.jsp"));

			}

		}

		List userDeviceIds = new ArrayList(devices.size());

		for (Object device : devices) {

			userDeviceIds.add("" + ((Device)device).getDeviceId());

		}

		mav.addObject("userDeviceIds", userDeviceIds);

		

		Map lunGroupSummary = new HashMap();

		lunGroupSummary.put("user", currentUser);

		mav.addObject("lunGroupSummary", lunGroupSummary);

		

		List averageTotalIOPerSecList = lunGroupManager.getLUNTopTenViews("avgTotalIOPerSec");

		mav.addObject("averageTotalIOPerSecList",

				prepareDataList(averageTotalIOPerSecList, "avgTotalIOPerSec"));

		

		List avgLatencyMsList = lunGroupManager.getLUNTopTenViews("avgLatencyMs");

		mav.addObject("avgLatencyMsList", prepareDataList(avgLatencyMsList, "avgLatencyMs"));

		

		List avgReadIOPerSecList = lunGroupManager.getLUNTopTenViews("avgReadIOPerSec");

		mav.addObject("avgReadIOPerSecList", prepareDataList(avgReadIOPerSecList, "avgReadIOPerSec"));

		

		List avgWriteIOPerSecList = lunGroupManager.getLUNTopTenViews("avgWriteIOPerSec");

		mav.addObject("avgWriteIOPerSecList", prepareDataList(avgWriteIOPerSecList, "avgWriteIOPerSec"));
		
		// Passes "-1" as the group id string where loadConsole passes the requested id.
		mav.addObject("lunGroupCapacity", JSONSerializer.toJSON(lunGroupManager.getLUNGroupCapacity("-1")));

		return mav;

	}

	/*

	 * return concatenated request parameters into a string

	 */

	public String getRequestParams(HttpServletRequest request) {

		// Builds "?name=value&name=value" from every request parameter except captureFile,
		// URL-encoding each value; getParameter keeps only the first value of a repeated
		// parameter. Example: GroupId=5, captureFile=f, svgId=c gives "?GroupId=5&svgId=c". With
		// no parameters the result is an empty string.
		String requestUrl = "";

		Enumeration paramNames = request.getParameterNames();

		int index = 0;

		String paramName = "";

		String questionMark = "?";

		while (paramNames.hasMoreElements()) {

			paramName = (String) paramNames.nextElement();

			// index counts only parameters actually appended, so the separator stays "?" until one
			// is written, even when captureFile is enumerated first.
			if (index > 0) {

				questionMark = "&";

			}

			// remove excess captureFile parameter

			if (!paramName.equals("captureFile")) {

				requestUrl = requestUrl + questionMark + paramName + "="

						+ StringUtils.encodeURL(request.getParameter(paramName));

				index++;

			}

		}

		return requestUrl;

	}



	/**

	 * prepare the data that were passed from the controller to chart on the

	 * view.

	 */

	@SuppressWarnings("unchecked")

	public List prepareDataList(List dataList, String orderBy) {

		// Each element of dataList must be an Object[] whose first entry is a LUNTopTenViews and
		// second a Device, or the casts below throw ClassCastException; one view is produced per
		// row, in input order.
		List list = new ArrayList();

		LUNRankingTopTenViews view = null;

		Iterator iterator = dataList.iterator();

		while (iterator.hasNext()) {

			view = new LUNRankingTopTenViews();

			Object[] obj = (Object[]) iterator.next();

			LUNTopTenViews lunTopTenViews = (LUNTopTenViews) obj[0];

			Device device = (Device) obj[1];

			view.setDeviceId(lunTopTenViews.getId().getDeviceId());

			view.setElementName(lunTopTenViews.getId().getElementName());

			view.setDeviceName(device.getDeviceHostName());

			// orderBy selects which metric becomes the view's value, as a string; if it matches
			// none of the four names or the chosen metric is null, the view is still added with no
			// value set.
			if ("avgTotalIOPerSec".equals(orderBy) && lunTopTenViews.getAvgTotalIOPerSec() != null) {

				view.setValue(lunTopTenViews.getAvgTotalIOPerSec().toString());

			} else if ("avgLatencyMs".equals(orderBy) && lunTopTenViews.getAvgLatencyMs() != null) {

				view.setValue(lunTopTenViews.getAvgLatencyMs().toString());	

			} else if ("avgReadIOPerSec".equals(orderBy) && lunTopTenViews.getAvgReadIOPerSec() != null) {

				view.setValue(lunTopTenViews.getAvgReadIOPerSec().toString());

			} else if ("avgWriteIOPerSec".equals(orderBy) && lunTopTenViews.getAvgWriteIOPerSec() != null) {

				view.setValue(lunTopTenViews.getAvgWriteIOPerSec().toString());

			}

			list.add(view);

		}

		return list;



	}

}
