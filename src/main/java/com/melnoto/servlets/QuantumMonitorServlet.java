/*
 * Builds the device list for QuantumMonitor.jsp. It reads a numeric status filter and the sort
 * parameters orderFld and orderDir from the request, then loads devices through QuantumMetaData.
 * For a session user who is not an admin, it cuts the list down to the devices reachable through
 * that user's groups. The list is then reordered in place by sortListByIP, stored as the "devices"
 * request attribute and forwarded to the page together with the status. The same orderFld and
 * orderDir go both to the query and to the local sort, so the local sort decides the final order
 * whenever orderFld names one of its columns.
 */
package com.melnoto.servlets;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.QuantumMetaData;
import com.melnoto.domain.QuantumStatusTemplate;
import com.melnoto.security.User;

import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Work is done in handleRequest, the hook AbstractProfilerServlet calls; besides the serial
 * version constant the class holds no instance fields, so requests share no state here.
 */
public class QuantumMonitorServlet extends AbstractProfilerServlet implements ServerConstants
{
	private static final long	serialVersionUID	= 1L;
		
	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, Exception 
	{
		
		String selectedStatus = request.getParameter("status");
		
		int status = 0;
		// The status stays 0 when the parameter is missing, empty or the literal text "null"; any
		// other non-numeric text makes parseInt throw NumberFormatException out of handleRequest.
		if (selectedStatus != null && !selectedStatus.equals("null") && !selectedStatus.equals("")) {
			status = Integer.parseInt(selectedStatus);
		}

		String orderFld = request.getParameter("orderFld");
		String orderDir = request.getParameter("orderDir");
		// orderFld and orderDir may both be null here; they are passed unchanged to the query and
		// later to sortListByIP.
		List devices = QuantumMetaData.getAllQuantumDevices(status, orderFld, orderDir);

		HttpSession session = request.getSession();

		// The cast relies on a User having been stored in the session under "sessionCurrentUser"
		// before this request.
		User currentUser =
		(User) session.getAttribute("sessionCurrentUser");
		// Admins get the full list. For everyone else, the result of removeInvalidDevices is not
		// used, so filtering can only take effect through changes made to devices itself.
		if (!User.isAdmin(currentUser.getUserId()))
		{
			List groups = DeviceMetaData.getGroupsForUser(currentUser.getUserId());
			
			List validDevices = DeviceMetaData.getDevices(groups, false);

			QuantumMetaData.removeInvalidDevices(devices, validDevices);
		}
				
        // Sorting runs after the group filter, so only the devices the user may see are reordered;
        // an orderFld matching none of the names in sortListByIP leaves the query's order.
        sortListByIP(devices, orderFld, orderDir);
                		
		//set list of devices request attrib
		request.setAttribute("devices",  devices);
				
		// The status goes into the JSP query string as well as into the query, and showLink=true
		// is always added.
		String url = "/jsp/QuantumMonitor.jsp?status=" + status + "&showLink=true";

		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response); 

	}
	

    // sorts the device list in place by the column named in orderFld, swapping pairs as it goes
    private void sortListByIP(List deviceList, String orderFld, String order) {

    	// Each branch is the same exchange sort. For every position i, the element held there
    	// (QTemplate) is compared with each later element j, and the two are swapped when the test
    	// holds. With "ASC" the test is QTemplate < later, so larger values move forward: statuses
    	// [1,3,2] become [3,1,2] at i=0, j=1, then [3,2,1] at i=1, j=2. Any other order value,
    	// null included, takes the else branch and puts the smallest first.
    	if ("Status".equals(orderFld)) {
	    	for (int i = 0; i < deviceList.size(); i++) {
	
	    		QuantumStatusTemplate QTemplate = (QuantumStatusTemplate)deviceList.get(i);
	    		for (int j = (i + 1); j < deviceList.size(); j++){
	    			QuantumStatusTemplate QTemplateTemp = (QuantumStatusTemplate)deviceList.get(j);
	    			
	    			if("ASC".equals(order)) {
		    			if(QTemplate.getStatus() < QTemplateTemp.getStatus()){
		    			    // remove(i) followed by add(i, ...) leaves every other index where it
		    			    // was, so index j still holds QTemplateTemp when it is replaced: for
		    			    // [A,B,C] with i=0, j=2 the steps give [B,C], [C,B,C], [C,B], [C,B,A].
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    // Without this update, later j values would be compared with the
		                    // element that has just been moved out of position i.
		                    QTemplate = QTemplateTemp;  
		    			}
	    			} else {
		    			// Because the test is >=, equal statuses also swap, so devices with the
		    			// same status can trade places and the order of ties is not kept.
		    			if(QTemplate.getStatus() >= QTemplateTemp.getStatus()){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			}
	    		}
	    	}
    	}
    	
    	if ("IPAddress".equals(orderFld)) {
	    	for (int i = 0; i < deviceList.size(); i++) {
	
	    		QuantumStatusTemplate QTemplate = (QuantumStatusTemplate)deviceList.get(i);
	    		for (int j = (i + 1); j < deviceList.size(); j++){
	    			QuantumStatusTemplate QTemplateTemp = (QuantumStatusTemplate)deviceList.get(j);
	    			
	    			if("ASC".equals(order)) {
		    			if(QTemplate.getIpAddress().compareTo(QTemplateTemp.getIpAddress()) < 0){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			} else {
		    			if(QTemplate.getIpAddress().compareTo(QTemplateTemp.getIpAddress()) > 0){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			}
	    		}
	    	}
    	}
    	
    	if ("Model".equals(orderFld)) {
	    	for (int i = 0; i < deviceList.size(); i++) {
	
	    		QuantumStatusTemplate QTemplate = (QuantumStatusTemplate)deviceList.get(i);
	    		for (int j = (i + 1); j < deviceList.size(); j++){
	    			QuantumStatusTemplate QTemplateTemp = (QuantumStatusTemplate)deviceList.get(j);
	    			
	    			if("ASC".equals(order)) {
		    			// A null model on either side forces the swap whatever the other value is,
		    			// so nulls do not settle at one end: with i=0, ["X", null] becomes [null,
		    			// "X"] and [null, "X"] becomes ["X", null].
		    			if(QTemplate.getModel() == null ||
		    			        QTemplateTemp.getModel() == null || 
		    			        QTemplate.getModel().compareTo(QTemplateTemp.getModel()) < 0 ){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			} else {
	    			    if(QTemplate.getModel() == null ||
	                            QTemplateTemp.getModel() == null || 
	                            QTemplate.getModel().compareTo(QTemplateTemp.getModel()) > 0 ){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			}
	    		}
	    	}
    	}

    	if ("SystemStatus".equals(orderFld)) {
	    	for (int i = 0; i < deviceList.size(); i++) {
	
	    		QuantumStatusTemplate QTemplate = (QuantumStatusTemplate)deviceList.get(i);
	    		for (int j = (i + 1); j < deviceList.size(); j++){
	    			QuantumStatusTemplate QTemplateTemp = (QuantumStatusTemplate)deviceList.get(j);
	    			
	    			if("ASC".equals(order)) {
		    			// Same null rule as the Model branch, applied to the status text rather
		    			// than the numeric status the Status branch uses.
		    			if(QTemplate.getStatusString() == null ||
		    			        QTemplateTemp.getStatusString() == null || 
		    			        QTemplate.getStatusString().compareTo(QTemplateTemp.getStatusString()) < 0){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			} else {
	    			    if(QTemplate.getStatusString() == null ||
	                            QTemplateTemp.getStatusString() == null || 
	                            QTemplate.getStatusString().compareTo(QTemplateTemp.getStatusString()) > 0 ){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			}
	    		}
	    	}
    	}

    	if ("SerialNumber".equals(orderFld)) {
	    	for (int i = 0; i < deviceList.size(); i++) {
	
	    		QuantumStatusTemplate QTemplate = (QuantumStatusTemplate)deviceList.get(i);
	    		for (int j = (i + 1); j < deviceList.size(); j++){
	    			QuantumStatusTemplate QTemplateTemp = (QuantumStatusTemplate)deviceList.get(j);
	    			
	    			if("ASC".equals(order)) {
		    			// Serial numbers compare as text, so "100" is placed before "99" when
		    			// sorting smallest first; a null on either side forces the swap as in
		    			// Model.
		    			if(QTemplate.getSerialNumber() == null ||
		    			        QTemplateTemp.getSerialNumber() == null || 
		    			        QTemplate.getSerialNumber().compareTo(QTemplateTemp.getSerialNumber()) < 0){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			} else {
	    			    if(QTemplate.getSerialNumber() == null ||
	                            QTemplateTemp.getSerialNumber() == null || 
	                            QTemplate.getSerialNumber().compareTo(QTemplateTemp.getSerialNumber()) > 0 ){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			}
	    		}
	    	}
    	}

    	if ("HostOS".equals(orderFld)) {
	    	for (int i = 0; i < deviceList.size(); i++) {
	
	    		QuantumStatusTemplate QTemplate = (QuantumStatusTemplate)deviceList.get(i);
	    		for (int j = (i + 1); j < deviceList.size(); j++){
	    			QuantumStatusTemplate QTemplateTemp = (QuantumStatusTemplate)deviceList.get(j);
	    			
	    			if("ASC".equals(order)) {
		    			// Unlike Model, getOs is compared without a null check, so every element
		    			// needs a non-null OS for this column.
		    			if(QTemplate.getOs().compareTo(QTemplateTemp.getOs()) < 0){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			} else {
		    			if(QTemplate.getOs().compareTo(QTemplateTemp.getOs()) > 0){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			}
	    		}
	    	}
    	}
    	if ("Version".equals(orderFld)) {
	    	for (int i = 0; i < deviceList.size(); i++) {
	
	    		QuantumStatusTemplate QTemplate = (QuantumStatusTemplate)deviceList.get(i);
	    		for (int j = (i + 1); j < deviceList.size(); j++){
	    			QuantumStatusTemplate QTemplateTemp = (QuantumStatusTemplate)deviceList.get(j);
	    			
	    			if("ASC".equals(order)) {
		    			// Revisions compare as plain strings, so "10.1" is placed before "9.0"
		    			// when sorting smallest first; nulls force the swap as in Model.
		    			if(QTemplate.getSoftwareRevision() == null ||
		    			        QTemplateTemp.getSoftwareRevision() == null || 
		                        QTemplate.getSoftwareRevision().compareTo(QTemplateTemp.getSoftwareRevision()) < 0){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			} else {
	    			    if(QTemplate.getSoftwareRevision() == null ||
	                            QTemplateTemp.getSoftwareRevision() == null || 
	                            QTemplate.getSoftwareRevision().compareTo(QTemplateTemp.getSoftwareRevision()) > 0){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			}
	    		}
	    	}
    	}
    	if ("DeviceHostName".equals(orderFld)) {
	    	for (int i = 0; i < deviceList.size(); i++) {
	
	    		QuantumStatusTemplate QTemplate = (QuantumStatusTemplate)deviceList.get(i);
	    		for (int j = (i + 1); j < deviceList.size(); j++){
	    			QuantumStatusTemplate QTemplateTemp = (QuantumStatusTemplate)deviceList.get(j);
	    			
	    			if("ASC".equals(order)) {
		    			// Host names compare case-sensitively by character code, so a name
		    			// starting with an uppercase letter counts as less than any name starting
		    			// with a lowercase one; as with IPAddress and HostOS, every value must be
		    			// non-null.
		    			if(QTemplate.getHostName().compareTo(QTemplateTemp.getHostName()) < 0){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			} else {
		    			if(QTemplate.getHostName().compareTo(QTemplateTemp.getHostName()) > 0){
		    			    deviceList.remove(i);
		                    deviceList.add(i, QTemplateTemp);
		                    deviceList.remove(j);
		                    deviceList.add(j, QTemplate);
		                    QTemplate = QTemplateTemp;  
		    			}
	    			}
	    		}
	    	}
    	}
    }    
}
