/*
 * Serves the backup dashboard page and the JSON rows behind its per-day popups. showDashboard
 * works out which groups the session user may see and loads an eight-day client summary for them
 * through BackupMetaData. It also builds a JavaScript popupTable function whose DataSource calls
 * back into getActivityForGroup or getActivityForClient on this controller. isGroupAllowed is the
 * shared access check: showDashboard uses it to filter requested group ids, and
 * getActivityForGroup uses it to refuse a single group. Every handler reads the user from the
 * session attribute sessionCurrentUser, and showDashboard expects it to be set.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.reporter.data.DataObject;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.LegendSection;
import com.melnoto.domain.reporter.display.html.LegendSectionItem;
import com.melnoto.domain.reporter.display.yui.datatable.DatatableField;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class BackupDashboardController extends MultiActionController implements ServerConstants
{
	/**
	 * Logger
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

    public BackupDashboardController()
    {
    }
    
    public ModelAndView showDashboard(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException
    {
    	ModelAndView mav = new ModelAndView("BackupDashboard");
    	
        String dashboardLevel = request.getParameter("dashboardLevel");
        // Any value other than exactly "client", including a missing one, selects the group-level
        // view.
        if ((dashboardLevel == null) || (!dashboardLevel.equals("client")))
        {
        	dashboardLevel = "clientGroup";
        }

        HttpSession session = request.getSession();
		User user = (User)session.getAttribute("sessionCurrentUser");
		
		// The summary always covers this many days; the value is fixed here rather than read from
		// the request.
		int days=8; //TODO: should be a parameter maybe
		
		LOG.info("Inside Backup Dhashborad ******************");
		
		// Rebuilds the full request URL for the email link: the first parameter follows "?", later
		// ones follow "&", and each value is URL-encoded, e.g.
		// /BackupDashboard.do?dashboardLevel=client&GroupId=5.
		String requestUrl = request.getRequestURI();
		Enumeration paramNames = request.getParameterNames();
		int index = 0;
		String paramName = "";
		String questionMark = "?";
		while (paramNames.hasMoreElements())
		{
			paramName = (String)paramNames.nextElement();
			if (index > 0) { questionMark = "&"; }
			requestUrl += (questionMark+paramName+"="+StringUtils.encodeURL(request.getParameter(paramName)));
			index++;
		}
		Email email = new Email(request);
		email.setSubject("Backup Dashboard");

		mav.addObject("email",email);
		mav.addObject("requestUrl",requestUrl);
		
		String captureFile = request.getParameter("captureFile");
		if ((captureFile == null) || (!captureFile.equals("true"))) { captureFile = "false;"; }
		mav.addObject("captureFile",captureFile);

		// The printer and email links go on a request attribute rather than the model, so the
		// title bar reads them from the request.
		List titleBarLinks = new ArrayList();
		titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
		titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));
		request.setAttribute("titleBarLinks", titleBarLinks);
        
        DataObject dataObject = null;

        // The id list always starts with the placeholder "0", so it is never empty when handed to
        // getClientDailySummary.
        String groupIds = "0";
        String groupIdStr = request.getParameter("GroupId");
        // With an explicit GroupId, each requested id must pass isGroupAllowed. For example,
        // GroupId=" 12, ,7" is normalised to "12,7" and yields "0,12,7" if both ids are allowed.
        // Ids that fail the check are dropped silently rather than rejected.
        if (groupIdStr != null)
        {
        	String[] requested = toGroupIdList(groupIdStr).split(",");
        	List allowed = GroupMetaData.getGroupsForUserForBackupDashBoard(user.getUserId());
        	for (int i = 0; i < requested.length; i++)
        	{
        		// toGroupIdList returns "" when the parameter holds only blanks or commas, and
        		// "".split(",") yields one empty element, which this length check skips.
        		if ((requested[i].length() > 0) && isGroupAllowed(user, allowed, requested[i]))
        		{
        			groupIds = groupIds + "," + requested[i];
        		}
        	}
        }
        else
        {
        	// Without GroupId, the list takes every group the user may see on the backup
        	// dashboard.
        	List groups = GroupMetaData.getGroupsForUserForBackupDashBoard(user.getUserId());
        	Iterator grpIter = groups.iterator();
        	int count = 0;
        	while (grpIter.hasNext())
        	{
        		if (count > 0)
        		{
        			groupIds = groupIds + ",";
        		}
        		groupIds = groupIds + ((Group)grpIter.next()).getGroupId();
        		count++;
        	}
        	// Root admins also get group 1 added, matching the special case that isGroupAllowed
        	// grants them.
        	if (user.isRootAdmin())
        	{
        		if ((groupIds != null) && (groupIds.length() > 0))
        		{
        			groupIds = groupIds + ",1";
        		}
        		else
        		{
        			groupIds = groupIds + "1";
        		}
        	}
        	
        }

        String groupName = request.getParameter("groupName");
        if (groupName == null) { groupName = ""; }
        mav.addObject("groupName",groupName);

        
		// This list sets the order of both the DataTable column definitions and the DataSource
		// response schema built below, because both loops walk the same list.
		List fields = new ArrayList();
        String action;
        String idString;
		if (dashboardLevel.equals("clientGroup"))
        {
        	// At group level an extra Client column comes first, and formatUrl renders its value
        	// as a link to the row's ClickUrl. Popups query getActivityForGroup with a groupId.
        	dataObject = BackupMetaData.getClientDailySummary("clientGroup", days, groupIds, request.getContextPath());
        	DatatableField clientField = new DatatableField("client", "Client");
        	clientField.setFormatter("this.formatUrl");
        	fields.add(clientField);
			action = "getActivityForGroup";
			idString = "groupId";
        }
        else
        {
        	// At client level there is no Client column, and popups query getActivityForClient
        	// with a clientDevId.
        	dataObject = BackupMetaData.getClientDailySummary("client", days, groupIds, request.getContextPath());
			action = "getActivityForClient";
			idString = "clientDevId";
        }

		fields.add(new DatatableField("group", "Group"));
		fields.add(new DatatableField("status","Status"));
		// Hidden fields stay in the response schema so the script can read them. ClickUrl feeds
		// formatUrl, and sortStartTime and sortEndTime compare the two *Long fields instead of the
		// display strings.
		DatatableField clientUrlField = new DatatableField("ClickUrl","ClickUrl");
		clientUrlField.setDisplay(false);
		fields.add(clientUrlField);
		DatatableField startTimeLongField = new DatatableField("startTimeLong","startTimeLong");
		startTimeLongField.setDisplay(false);
		fields.add(startTimeLongField);
		DatatableField startTimeStringField = new DatatableField("startTimeString","Start Time");
		startTimeStringField.addSortOption("sortFunction:sortStartTime");
		fields.add(startTimeStringField);
		DatatableField endTimeLongField = new DatatableField("endTimeLong","endTimeLong");
		endTimeLongField.setDisplay(false);
		fields.add(endTimeLongField);
		DatatableField endTimeStringField = new DatatableField("endTimeString","End Time");
		endTimeStringField.addSortOption("sortFunction:sortEndTime");
		fields.add(endTimeStringField);
		// Amounts are parsed as numbers and printed by formatAmount with two decimals and comma
		// thousands, e.g. 1234.5 shows as 1,234.50.
		DatatableField amountField = new DatatableField("amountMb","Amount MB");
		amountField.setParser("YAHOO.util.DataSource.parseNumber");
		amountField.setFormatter("this.formatAmount");
		amountField.setClassName("alignRight");
		fields.add(amountField);
		
		// popupTable(divName, id, day) is emitted as page script. Each call builds a DataTable in
		// divName whose rows this controller serves for the given id and day.
		StringBuffer jsSb = new StringBuffer();
		
		jsSb.append("function popupTable(divName, id, day)\n");
		jsSb.append("{\n");
		jsSb.append("this.formatUrl = function(elCell, oRecord, oColumn, sData) {\n");
		jsSb.append("elCell.innerHTML = \"<a href='\" + oRecord.getData(\"ClickUrl\") + \"'>\" + sData + \"</a>\";\n");
		jsSb.append("};\n");
		
		jsSb.append("this.formatAmount = function(el, oRecord, oColumn, oData) {\n");
		jsSb.append("el.innerHTML = YAHOO.util.Number.format(oData, {\n");
		jsSb.append("prefix:\"\",\n");
		jsSb.append("decimalPlaces:2,\n");
		jsSb.append("decimalSeparator:\".\",\n");
		jsSb.append("thousandsSeparator:\",\"\n");
		jsSb.append("});\n");
		jsSb.append("};\n");

		// Both sort functions put a missing record after a present one, then compare the hidden
		// long columns. For example, startTimeLong 1000 sorts before 2000 in ascending order,
		// however the strings read.
		jsSb.append("var sortStartTime = function(a, b, desc) {\n");
		jsSb.append("// Deal with empty values\n");
		jsSb.append("if(!YAHOO.lang.isValue(a)) {\n");
		jsSb.append("return (!YAHOO.lang.isValue(b)) ? 0 : 1;\n");
		jsSb.append("}\n");
		jsSb.append("else if(!YAHOO.lang.isValue(b)) {\n");
		jsSb.append("return -1;\n");
		jsSb.append("}\n");
		jsSb.append("// First compare by Column2\n");
		jsSb.append("var comp = YAHOO.util.Sort.compare;\n");
		jsSb.append("return comp(a.getData(\"startTimeLong\"), b.getData(\"startTimeLong\"), desc);\n");
		jsSb.append("};\n");
		
		jsSb.append("var sortEndTime = function(a, b, desc) {\n");
		jsSb.append("// Deal with empty values\n");
		jsSb.append("if(!YAHOO.lang.isValue(a)) {\n");
		jsSb.append("return (!YAHOO.lang.isValue(b)) ? 0 : 1;\n");
		jsSb.append("}\n");
		jsSb.append("else if(!YAHOO.lang.isValue(b)) {\n");
		jsSb.append("return -1;\n");
		jsSb.append("}\n");
		jsSb.append("// First compare by Column2\n");
		jsSb.append("var comp = YAHOO.util.Sort.compare;\n");
		jsSb.append("return comp(a.getData(\"endTimeLong\"), b.getData(\"endTimeLong\"), desc);\n");
		jsSb.append("};\n");
		
		// Definitions are joined with commas, and an empty definition string gets no comma after
		// it.
		jsSb.append("var myColumnDefs = [\n");
		Iterator iter = fields.iterator();
		while (iter.hasNext())
		{
			String str = ((DatatableField)iter.next()).getColumnDefString();
			jsSb.append(str);
			if (iter.hasNext() && !(str.equals("")))
			{
				jsSb.append(",\n");
			}
		}
		jsSb.append("];\n");

		// For example, at group level with id 5 and day 2, the DataSource requests
		// <context>/BackupDashboard.do?actionName=getActivityForGroup&groupId=5&day=2&.
		jsSb.append("this.myDataSource = new YAHOO.util.DataSource(\""+request.getContextPath()+"/BackupDashboard.do?actionName="+action+"&"+idString+"=\" + id + \"&day=\" + day + \"&\");\n");
		jsSb.append("this.myDataSource.responseType = YAHOO.util.DataSource.TYPE_JSON;\n");
		jsSb.append("this.myDataSource.responseSchema = {\n");
		// The DataSource reads its rows from the ResultSet.Result path of the JSON response.
		jsSb.append("resultsList: \"ResultSet.Result\",\n");
		jsSb.append("fields: [");
		Iterator iterSchema = fields.iterator();
		while (iterSchema.hasNext())
		{
			String str = ((DatatableField)iterSchema.next()).getResponseSchemaString();
			jsSb.append(str);
			if (iterSchema.hasNext() && !(str.equals("")))
			{
				jsSb.append(",\n");
			}
		}
		jsSb.append("]\n");
		jsSb.append("};\n");
		jsSb.append("this.myDataTable = new YAHOO.widget.DataTable(divName,myColumnDefs, this.myDataSource);\n");
		jsSb.append("}\n");
		
		dataObject.setJavaScript(jsSb.toString());
		mav.addObject("dataObject",dataObject);

		// The legend explains the three status dot images used for client activity.
		List legendList = new ArrayList();
		LegendSection section = new LegendSection("Status");
		section.addSectionItem(new LegendSectionItem("rt_normal_dot.gif","All client activity successful or in progress"));
		section.addSectionItem(new LegendSectionItem("rt_error_dot.gif","At least one failure"));
		section.addSectionItem(new LegendSectionItem("rt_unknown_dot.gif","No client activity"));
		legendList.add(section);
		mav.addObject("legendList",legendList);
		
		return mav;
    }

    /**
     * Normalises a comma-separated id list by trimming each part, skipping blanks and re-printing
     * each through Integer.parseInt, so " 07 ,3" becomes "7,3". A non-numeric part throws
     * NumberFormatException and ends the request.
     */
    private static String toGroupIdList(String value)
    {
        StringBuffer sb = new StringBuffer();
        String[] parts = value.split(",");
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i].trim();
            if (part.length() == 0) { continue; }
            if (sb.length() > 0) { sb.append(","); }
            sb.append(Integer.parseInt(part));
        }
        return sb.toString();
    }

    /**
     * Grants group id "1" to root admins. Otherwise the id must match, as a decimal string, one of
     * the given groups or the user's sub-groups, which are fetched from GroupMetaData on every
     * call.
     */
    private static boolean isGroupAllowed(User user, List groups, String groupId)
    {
        if (user.isRootAdmin() && "1".equals(groupId)) { return true; }
        // the dashboard's rows are also the backup client groups under the user's groups
        List allowed = new ArrayList(groups);
        allowed.addAll(GroupMetaData.getSubGroupsForUser(user.getUserId()));
        Iterator grpIter = allowed.iterator();
        while (grpIter.hasNext())
        {
            if (String.valueOf(((Group)grpIter.next()).getGroupId()).equals(groupId)) { return true; }
        }
        return false;
    }

    /**
     * Writes the JSON rows for one group and day straight to the response and returns null, so no
     * view is rendered. A missing or non-numeric groupId or day throws NumberFormatException.
     */
    public ModelAndView getActivityForGroup(HttpServletRequest request, HttpServletResponse response) 
        throws ServletException, IOException, SQLException, JSONException
    {
        User user = (User)request.getSession().getAttribute("sessionCurrentUser");
        int groupId = Integer.parseInt(request.getParameter("groupId"));
        // A missing session user, or a group outside the user's groups and sub-groups, gets 403
        // before anything is written.
        if ((user == null) || !isGroupAllowed(user, GroupMetaData.getGroupsForUserForBackupDashBoard(user.getUserId()), String.valueOf(groupId)))
        {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return null;
        }
        PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");

        try
        {
        	writer.print(BackupMetaData.getClientActivityForDay("clientGroup", groupId, Integer.parseInt(request.getParameter("day")), request.getContextPath()));
        }
        finally
        {
        	// Closing the writer in finally ends the response even if the query throws.
        	writer.close();
        }
        return null;
    }

    /**
     * Same flow as getActivityForGroup, but for one client device, which must appear among the
     * user's sub-groups.
     */
    public ModelAndView getActivityForClient(HttpServletRequest request, HttpServletResponse response) 
        throws ServletException, IOException, SQLException, JSONException
    {
        User user = (User)request.getSession().getAttribute("sessionCurrentUser");
        int clientDevId = Integer.parseInt(request.getParameter("clientDevId"));
        // The device id is passed as a one-element list. An empty result means the user has no
        // access to it and gets 403.
        if ((user == null) || GroupMetaData.getSubGroupsForUser(Collections.singletonList(new Integer(clientDevId)), user.getUserId()).isEmpty())
        {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return null;
        }
        PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");

        try
        {
        	writer.print(BackupMetaData.getClientActivityForDay("client", clientDevId, Integer.parseInt(request.getParameter("day")), request.getContextPath()));
        }
        finally
        {
        	writer.close();
        }
        return null;
    }

}
