/*
 * Serves the enterprise status page in two modes, chosen by the "state" parameter. Without it,
 * admin users get license information and message flags set as request attributes, and every user
 * is forwarded to EnterpriseStatus.jsp. With state "dismiss", the license message store is updated
 * and a JSON success object is written directly to the response. Any other state value produces no
 * output.
 */
package com.melnoto.servlets;

import com.melnoto.security.User;
import com.melnoto.utils.license.LicenseInfo;
import com.melnoto.utils.license.LicenseUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.util.JSONStringer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnterpriseStatusServlet extends AbstractProfilerServlet implements ServerConstants
{    
    private static final Log LOG = LogFactory.getLog("profiler");
    /**
     * Derived as 15 × 86,400,000 ms per day, which gives 1,296,000,000 ms.
     */
    private static final long MS_FIFTEEN_DAYS = 1296000000L;
    
    
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, Exception
    {
    	HttpSession session = request.getSession();
        User user = (User)session.getAttribute("sessionCurrentUser");
    	
    	String state = request.getParameter("state");
        // Only users whose getIsAdmin() returns 1 get the license attributes; other users are
        // forwarded to the same JSP without them.
        if (state == null) {
        	//retreive the license information and
        	//send that to the request object so that
        	//frontend becomes easy with jsp layer
        	if(user.getIsAdmin() == 1){
 	           LicenseUtils licUtils = LicenseUtils.getInstance();
 	           Map licInfo = null;
 	           boolean dismissEvalMsg = false;
 	           boolean dismissExpMsg = false;
 	           boolean maintWarning = false;
 	           // If any step throws, the exception is only logged, and the four attributes keep
 	           // whatever values were set before the failure. For example, if the "commercial"
 	           // list is missing, licInfo and both dismiss flags are already set while
 	           // maintWarning stays false.
 	           try {
 	        	   licInfo = licUtils.getLicenseInformation();
 		           dismissEvalMsg = licUtils.isEvalMessageDismissed((List)licInfo.get("evaluation"));
 		           dismissExpMsg = licUtils.isExpMessageDismissed((List)licInfo.get("showExpiredWarning"));
 		           // The loop stops at the first commercial license that asks for the remind-later
 		           // message.
 		           for(Iterator iterator = ((List)licInfo.get("commercial")).iterator(); iterator.hasNext();) {
 		        	   LicenseInfo lic = (LicenseInfo)iterator.next();
 		        	   if(lic.isShowRemindLaterMessage()){
 		        		  maintWarning = true;
 		        		  break;
 		        	   }
 		           }
 	           } catch(Exception e){
 	        	   LOG.error(e);
 	           }
 	           request.setAttribute("licenseInfo", licInfo);
 	           request.setAttribute("dismissEvalMsg", dismissEvalMsg);
 	           request.setAttribute("dismissExpiredMsg", dismissExpMsg);
 	           request.setAttribute("maintWarning", maintWarning);
 	        }
        	
            String url = "/jsp/EnterpriseStatus.jsp";
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
        } else {
        	// Only "dismiss" is handled; any other state leaves the response body empty.
        	if(state.equals("dismiss")){
        		
	       		try {
	       			// A failure here is only logged, and the response below still reports success.
	       			LicenseUtils.getInstance().updateLicenseMessagesStore();
	       			LOG.info("Dismissed the eval messages");
	       		} catch(Exception e)
	       		{
	       			LOG.error(e);
	            }
	       		
	       		// Produces the body {"result":"success"}.
	       		JSONStringer jsonString = new JSONStringer();
	       		jsonString.object().key("result").value("success");
	       		jsonString.endObject();
	       		
	       		PrintWriter writer = response.getWriter();
	       		response.setContentType("text/txt");
	       		try {
	       			writer.print(jsonString.toString());
	       			writer.flush();
	       		} finally {
	       				// The writer is closed in finally, so it is released even if print or
	       				// flush throws.
	       				writer.close();
	            }
	       		
        	}
        }
    }
    
   
}
