/*
 * Runs a tabular enterprise report and prepares its page. Many optional filter parameters are read
 * with empty-string defaults into a Hashtable, and target-related entries are added. Four parallel
 * lists describe the active filters as breadcrumb entries; they combine entries carried over from
 * the request with the current filters, skipping any field already listed. The template is loaded,
 * an optional sort field and direction are applied, and the report runs against the filters. The
 * title, email, title bar links and tab menu are then set either for a "FAT-" target or for a
 * device, depending on category and os, before forwarding to EnterpriseReport.jsp.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.enterpriseReports.EnterpriseFieldTemplate;
import com.melnoto.domain.enterpriseReports.EnterpriseReportMetaData;
import com.melnoto.domain.enterpriseReports.EnterpriseReportResults;
import com.melnoto.domain.enterpriseReports.EnterpriseReportTemplate;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.security.User;
import com.melnoto.utils.AgentTypeConstants;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnterpriseReportServlet extends AbstractProfilerServlet implements ServerConstants
{    
    private static final long serialVersionUID = -8572039330156285547L;
    
    private static final Log LOG = LogFactory.getLog("profiler");
    
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException, SQLException, Exception
    {    	
    	// NumberUtils.toInt returns 0 for a null or unparseable value, so a missing
    	// selectedTabLink becomes 0 and is autoboxed to Integer.
    	Integer selectedOrderOfTabMenuLink = NumberUtils.toInt(request.getParameter("selectedTabLink"));
        // Defaults to "1" when absent; Integer.parseInt on templateId later throws if the value is
        // not numeric.
        String templateId = request.getParameter("templateId");
        if (templateId == null)
            templateId = "1";      
        
        String os = "";
        if (request.getParameter("os") != null)
            os = request.getParameter("os");
        
        String groupId = "";
        if (request.getParameter("groupId") != null)
            groupId = request.getParameter("groupId");
        
        // entDeviceId takes precedence over DeviceId. If neither parameter is sent, deviceId stays
        // an empty string.
        String deviceId = "";
        if (request.getParameter("entDeviceId") != null)
            deviceId = request.getParameter("entDeviceId");
        else if(request.getParameter("DeviceId") != null)
        	deviceId = request.getParameter("DeviceId");
        
        String commonName = "";
        if (request.getParameter("commonName") != null)
            commonName = request.getParameter("commonName");
        
        String fileTypeName = "";
        if (request.getParameter("fileTypeName") != null)
            fileTypeName = request.getParameter("fileTypeName");
        
        String fileSystemId = "";
        if (request.getParameter("fileSystemId") != null)
            fileSystemId = request.getParameter("fileSystemId");
        
        String dirName = "";
        if (request.getParameter("dirName") != null)
            dirName = request.getParameter("dirName");

        String fsName = "";
        if (request.getParameter("fsName") != null)
            fsName = request.getParameter("fsName");

        String fileTypeGroup = "";
        if (request.getParameter("fileTypeGroup") != null)
            fileTypeGroup = request.getParameter("fileTypeGroup");

        String vFilerId = "";
        if (request.getParameter("vFilerId") != null)
            vFilerId = request.getParameter("vFilerId");

        String storageGroupName = "";
        if (request.getParameter("storageGroupName") != null)
            storageGroupName = request.getParameter("storageGroupName");

        String storeName = "";
        if (request.getParameter("storeName") != null)
            storeName = request.getParameter("storeName");

        String domainGroup = "";
        if (request.getParameter("domainGroup") != null)
            domainGroup = request.getParameter("domainGroup");

        String domain = "";
        if (request.getParameter("domain") != null)
            domain = request.getParameter("domain");

        String sanDeviceId = "";
        if (request.getParameter("sanDeviceId") != null)
            sanDeviceId = request.getParameter("sanDeviceId");

        String qTreeName = "";
        if (request.getParameter("qTreeName") != null)
            qTreeName = request.getParameter("qTreeName");

        String relativePath = "";
        if (request.getParameter("relativePath") != null)
            relativePath = request.getParameter("relativePath");

        // targetName and targetType are read through inherited helpers with "" and 100 passed as
        // fallbacks. With 100, targetType is non-zero unless the request sends 0.
        String targetName = getStringParam(request.getParameter("targetName"), "");
        int targetType = getIntParam(request.getParameter("targetType"), 100);

        Hashtable filters = new Hashtable();
        filters.put("os", os);
        filters.put("groupId", groupId);
        filters.put("deviceId", deviceId);
        filters.put("commonName", commonName);
        filters.put("fileTypeName", fileTypeName);
        filters.put("fileSystemId", fileSystemId);
        filters.put("dirName", dirName);
        filters.put("fsName",fsName);
        filters.put("fileTypeGroup", fileTypeGroup); 
        filters.put("vFilerId", vFilerId);
        filters.put("storageGroupName",storageGroupName);
        filters.put("storeName", storeName);
        filters.put("domainGroup", domainGroup);
        filters.put("domain", domain);
        filters.put("sanDeviceId", sanDeviceId);
        filters.put("qTreeName", qTreeName);
        filters.put("relativePath", relativePath);


        // dkFileSystemId stays empty unless os starts with "FAT-", in which case it is looked up
        // from targetName.
        String dkFileSystemId = "";

        if(os != null && os.startsWith("FAT-")){
            dkFileSystemId = ReporterMetaData.findDKFileSystemIdForTarget(targetName);
        }
        // "addToFS" is set to "1" only when the template is flagged by isFATargetDashBoardReport
        // and os does not start with "FAT-"; otherwise the key is absent.
        if(EnterpriseReportMetaData.isFATargetDashBoardReport(Integer.parseInt(templateId))
                && (os == null || (os != null &&  !os.startsWith("FAT-")))){
        		filters.put("addToFS",String.valueOf(1));
        }
        // These three keys are always present. targetType is stored as a String, like every other
        // filter value.
        filters.put("dkFileSystemId", dkFileSystemId);
        filters.put("targetName", targetName);
        filters.put("targetType", String.valueOf(targetType));
        request.setAttribute("filters", filters);
        
        // Index i in all four lists describes one breadcrumb: display text, field key, value and
        // template id. Every add below touches all four lists together so their lengths stay
        // equal.
        List viewStrings = new ArrayList();
        List viewStringFields = new ArrayList();
        List viewStringValues = new ArrayList();
        List viewStringTemplateIds = new ArrayList();
        
        // Reads viewString0, viewString1 and so on until the first missing or empty one. With
        // viewString0 and viewString2 sent but not viewString1, only index 0 is read. The field,
        // value and template id entries can be null if those parameters are absent.
        for (int i = 0; request.getParameter("viewString"+i) != null && !request.getParameter("viewString"+i).equals(""); i++)
        {
            viewStrings.add(request.getParameter("viewString"+i));
            viewStringFields.add(request.getParameter("viewStringField"+i));
            viewStringValues.add(request.getParameter("viewStringValue"+i));
            viewStringTemplateIds.add(request.getParameter("viewStringTemplateId"+i));
        }
        
        // A current filter is appended only when the carried-over lists do not already name its
        // field, so each field appears at most once. The literal "null" is treated the same as an
        // empty value.
        if (os != null && !os.equals("null") && !os.equals("") && !viewStringFields.contains("os"))
        {
            viewStrings.add(os);
            viewStringFields.add("os");
            viewStringValues.add(os);
            viewStringTemplateIds.add(templateId);
        }
                
        // "All" also counts as no group. The group is loaded before the contains check, so it is
        // loaded even when "groupId" is already listed. The crumb shows the group name but keeps
        // the numeric id as its value.
        if (!groupId.equals("null") && !groupId.equals("") &&  !groupId.equals("All"))
        {
            Group grp = GroupMetaData.loadGroup(Integer.parseInt(groupId));
        	if (!viewStringFields.contains("groupId")) 
            {
                viewStrings.add(grp.getGroupName());
                viewStringFields.add("groupId");
                viewStringValues.add(grp.getGroupId() + "");
                viewStringTemplateIds.add(templateId);
            }
        }
        
        if (commonName != null && !commonName.equals("null") && !commonName.equals("") && !viewStringFields.contains("commonName"))
        {
            viewStrings.add(commonName);
            viewStringFields.add("commonName");
            viewStringValues.add(commonName);
            viewStringTemplateIds.add(templateId);
        }
        
        // dev stays null when no deviceId is given. It is passed later to the device title and tab
        // menu helpers. The crumb shows the host name and keeps the numeric device ID as its
        // value.
        Device dev = null;
        if (!deviceId.equals("null") && !deviceId.equals(""))
        {
            dev = DeviceMetaData.getDevice(Integer.parseInt(deviceId));
            if (!viewStringFields.contains("deviceId")) 
            {
                viewStrings.add(dev.getHostName());
                viewStringFields.add("deviceId");
                viewStringValues.add(dev.getDeviceID() + "");
                viewStringTemplateIds.add(templateId);
            }
        }
        
        // fsName, vFilerId and relativePath are only added to filters; none of them gets a
        // breadcrumb entry.
        if (!fileTypeName.equals("null") && !fileTypeName.equals("") && !viewStringFields.contains("fileTypeName"))
        {
            viewStrings.add(fileTypeName);
            viewStringFields.add("fileTypeName");
            viewStringValues.add(fileTypeName);
            viewStringTemplateIds.add(templateId);
        }
        
        if (!fileSystemId.equals("null") && !fileSystemId.equals("") && !viewStringFields.contains("fileSystemId"))
        {
            viewStrings.add(fileSystemId);
            viewStringFields.add("fileSystemId");
            viewStringValues.add(fileSystemId);
            viewStringTemplateIds.add(templateId);
        }
        
        if (!dirName.equals("null") && !dirName.equals("") && !viewStringFields.contains("dirName"))
        {
            viewStrings.add(dirName);
            viewStringFields.add("dirName");
            viewStringValues.add(dirName);
            viewStringTemplateIds.add(templateId);
        }
        
        if (!fileTypeGroup.equals("null") && !fileTypeGroup.equals("") && !viewStringFields.contains("fileTypeGroup")){
            viewStrings.add(fileTypeGroup);
            viewStringFields.add("fileTypeGroup");
            viewStringValues.add(fileTypeGroup);
            viewStringTemplateIds.add(templateId);
        }
        
        if (!storageGroupName.equals("null") && !storageGroupName.equals("") && !viewStringFields.contains("storageGroupName")){
            viewStrings.add(storageGroupName);
            viewStringFields.add("storageGroupName");
            viewStringValues.add(storageGroupName);
            viewStringTemplateIds.add(templateId);
        }
        
        if (!storeName.equals("null") && !storeName.equals("") && !viewStringFields.contains("storeName")){
            viewStrings.add(storeName);
            viewStringFields.add("storeName");
            viewStringValues.add(storeName);
            viewStringTemplateIds.add(templateId);
        }
        
        if (!domainGroup.equals("null") && !domainGroup.equals("") && !viewStringFields.contains("domainGroup")){
            viewStrings.add(domainGroup);
            viewStringFields.add("domainGroup");
            viewStringValues.add(domainGroup);
            viewStringTemplateIds.add(templateId);
        }
        
        if (!domain.equals("null") && !domain.equals("") && !viewStringFields.contains("domain")){
            viewStrings.add(domain);
            viewStringFields.add("domain");
            viewStringValues.add(domain);
            viewStringTemplateIds.add(templateId);
        }
        
        if (!sanDeviceId.equals("null") && !sanDeviceId.equals("") && !viewStringFields.contains("sanDeviceId")){
            viewStrings.add(sanDeviceId);
            viewStringFields.add("sanDeviceId");
            viewStringValues.add(sanDeviceId);
            viewStringTemplateIds.add(templateId);
        }
        
        if (!qTreeName.equals("null") && !qTreeName.equals("") && !viewStringFields.contains("qTreeName")){
            viewStrings.add(qTreeName);
            viewStringFields.add("qTreeName");
            viewStringValues.add(qTreeName);
            viewStringTemplateIds.add(templateId);
        }
        
        // sortField carries a numeric field id, and sortDirection is applied to the template
        // exactly as sent.
        String sortField = request.getParameter("sortField");
        String sortDirection = request.getParameter("sortDirection");
        
        request.setAttribute("viewStrings", viewStrings);
        request.setAttribute("viewStringFields", viewStringFields);
        request.setAttribute("viewStringValues", viewStringValues);
        request.setAttribute("viewStringTemplateIds", viewStringTemplateIds);
        
        HttpSession session = request.getSession();
        User user = (User)session.getAttribute("sessionCurrentUser");
        
        // The session user is dereferenced here, so a session attribute is needed for this call to
        // succeed.
        List groups = GroupMetaData.getGroupsForUser(user.getUserId());
        request.setAttribute("groups", groups);
        
        EnterpriseReportTemplate template = EnterpriseReportMetaData.getTemplate(Integer.parseInt(templateId));
         
        // Stays empty when there is no usable sort field. Otherwise it becomes a query string
        // appended to the JSP path at the end.
        String newSortFieldId = "";
        if (sortField != null && !sortField.equals("null") && !sortField.equals(""))
        {
            // A field id can belong to a different template than the one being shown. For example,
            // if field 57 belongs to template 3 while template 5 is requested, the field is looked
            // up again by its display name in template 5. If that lookup returns null, no sort is
            // applied and newSortFieldId stays empty.
            EnterpriseFieldTemplate field = EnterpriseReportMetaData.getField(Integer.parseInt(sortField));
            if (field.getTemplateId() != template.getTemplateId())
            {                                
                field = EnterpriseReportMetaData.getField(field.getDisplayName(), template.getTemplateId());
            }            
            if (field != null)
            {
                newSortFieldId = "?sortField=" + field.getFieldId();            
                template.setOrderByField(field);
            }
        }
        
        // The direction is applied whether or not a sort field was resolved.
        if (sortDirection != null && !sortDirection.equals("null") && !sortDirection.equals(""))
        {
            template.setOrderByDirection(sortDirection);
        }
        
        // The report runs only after the sort field and direction are set on the template, so
        // those steps must stay before this call.
        EnterpriseReportResults results = EnterpriseReportMetaData.executeReport(template, filters);
        
        request.setAttribute("results", results);
        request.setAttribute("template", template);
        
        
        //put the title bar, email link and breadcrumb trail in order
        
        String category = request.getParameter("category");
 
		// The vFiler os value is mapped to the NetApp agent value only after filters and
		// breadcrumbs are built. Only the title and tab menu logic below sees the mapped value.
		if(os.equals(AgentTypeConstants.NETAPP_VFILER)) {
			os = AgentTypeConstants.NETAPP_AGENT;
		}
		
        // Without a category the page gets only a generic title; no email, title bar links or tab
        // menu attributes are set.
        if (category == null || category.equals(""))
        {
        	request.setAttribute("pageTitle", new HtmlString("Enterprise Report"));
        }
        else
        {
        	if(os != null && os.startsWith("FAT-")){

                // Re-reads the same targetName parameter with the same fallback, for use in the
                // email subject and tab menu.
                String tgtName = getStringParam(request.getParameter("targetName"), "");

                Email mail = new Email(request);
                mail.setSubject(template.getTemplateName() +" report" + " for " + tgtName);
                request.setAttribute("email", mail);

                // requestUrl is read from a request attribute rather than a parameter, so it must
                // be set earlier in the same request for the email link.
                String requestUrl = (String)request.getAttribute("requestUrl");
                List titleBarLinks = new ArrayList();
                titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
                titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, mail.getSubject()));

                request.setAttribute("titleBarLinks", titleBarLinks);

                // The title shows targetName as the base path unless targetType is non-zero and a
                // dkFileSystemId was found. In that case the stored base path for the target is
                // looked up instead.
                String basePath = targetName;
                
                if(targetType != 0 && !dkFileSystemId.equals("")) {
                    basePath = ReporterMetaData.findBasePathForTarget(dkFileSystemId, targetType);
                }

                // This branch parses deviceId directly, so it requires a numeric deviceId; an
                // empty one throws NumberFormatException.
                Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceId));

                // targetName and basePath are HTML-escaped before being embedded in the markup.
                // The result is wrapped in HtmlString for the JSP.
                request.setAttribute("pageTitle",new HtmlString( StringEscapeUtils.escapeHtml(targetName) + " ("+StringEscapeUtils.escapeHtml(basePath)+") <br/><span class=\"titlepagelitexsm\">Device : " +device.getHostName() + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;OS: " + device.getOs() +"</span>"));
                
                request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForFileAnalysisTarget(request.getContextPath(), os, request.getParameter("category"), user, tgtName, targetType, Integer.parseInt(deviceId), selectedOrderOfTabMenuLink));
                
            } else {

                Email email = new Email(request);
                email.setSubject(template.getTemplateName());
                request.setAttribute("email", email);

                // Template id 110 takes its title device from sanDeviceId instead of deviceId,
                // which replaces the dev loaded earlier.
                long tempId = Long.parseLong(templateId);
                if (tempId == 110L)
                {
                	LOG.info("actual deviceId : " + deviceId + " and sanDeviceId is : " + sanDeviceId);
                	dev = DeviceMetaData.getDevice(Integer.parseInt(sanDeviceId));
                }
                
                // dev may be null here when no deviceId was sent and the template is not 110. Each
                // of these four helpers receives it as is.
                request.setAttribute("pageTitle", HtmlUtils.getTitleForDevice(request.getContextPath(), dev));
                request.setAttribute("titleBarLinks", HtmlUtils.getTitleBarLinksForDevice(request, dev, user, email));
                request.setAttribute("titleIcon", HtmlUtils.getTitleIconForDevice(request.getContextPath(), dev, request.getLocale()));
                request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForDevice(request.getContextPath(), category, dev, user, selectedOrderOfTabMenuLink));
            }
        }
       
        // forward keeps the request, so results, template, filters and the breadcrumb lists reach
        // the JSP as attributes.
        String url = "/jsp/EnterpriseReport.jsp" + newSortFieldId;
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
    }
}
