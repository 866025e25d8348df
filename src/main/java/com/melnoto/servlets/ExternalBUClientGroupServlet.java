/*
 * Builds a backup summary for all clients over one backup window, shifted back by the "cycle"
 * number of days, and forwards it to ExternalBUClientGroup.jsp. Sort and filter parameters get
 * defaults and are stored as request attributes alongside the client id list. The window comes
 * from the server setup start and end times and is adjusted to the most recent window that has
 * begun. The summaries and the window bounds are then handed to the JSP.
 */
package com.melnoto.servlets;

import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.enterpriseReports.EnterpriseBUSummaryMetaData;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExternalBUClientGroupServlet extends AbstractExternalServlet implements ServerConstants
{
	private static final String LOG_SOURCE = "ExternalBUClientGroupServlet";

    /*
     * Parameters: cycle- Number of Days back. 
     * 		       sortField - field to sort by.
     *             sortDirection - Direction to sort by.
     *             filter - Type of backup to filter on.
     */
    public void handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException, SQLException, Exception
    {
        String cycle = request.getParameter("cycle");
     
        if( cycle == null ) 
        	cycle = "0";        
         
        // A missing cycle means the current window, while a non-numeric one makes parseInt throw
        // out of handleRequest.
        int cycleInt = Integer.parseInt( cycle );
        
        //Get All Client IDs
        List devices = EnterpriseBUSummaryMetaData.getAllClientIds();
        
        request.setAttribute("devices", devices );
        
        String sortField = request.getParameter( "sortField" );
        String sortDirection = request.getParameter( "sortDirection" );
        
        // Missing or "none" values default to ascending order by clientStartTime.
        if ( sortField == null || sortField.equals( "none" ) ) {
        	sortField = "clientStartTime";
        }
        if ( sortDirection == null || sortDirection.equals( "none" ) ) {
        	sortDirection = "ASC"; 
        }
        
        request.setAttribute("sortField" , sortField );
        request.setAttribute("sortDirection" , sortDirection );
        
        // Set the Filter parameter (by type of backup selected).
        String filter = request.getParameter("filter");
        // A missing, empty or "null" filter becomes "0".
        if (filter == null || filter.equals("") || filter.equals("null")) {
        	filter = "0";
        }
        request.setAttribute("filter", filter);
       
        // Get Backup Start and End Time
        
        Integer bkUpStTime = (Integer)new ServerSetupMetaData().getServerSetupParameterValue("backupStartTime");
        
        Integer bkUpEndTime = (Integer)new ServerSetupMetaData().getServerSetupParameterValue("backupEndTime");
        
        int backupWindowStartTime = bkUpStTime.intValue();
        int backupWindowEndTime = bkUpEndTime.intValue();
        
        long currentTime = System.currentTimeMillis();
        long backupStartLong = TimeUtils.convertFromMilitaryTime(backupWindowStartTime);
        long backupEndLong = TimeUtils.convertFromMilitaryTime(backupWindowEndTime);
        
        // A window that crosses midnight, such as a start of 2200 and an end of 0600, gets its end
        // moved one day later.
        if (backupEndLong < backupStartLong) {
            backupEndLong = backupEndLong + 86400000L;
        }
        
        // If today's start has not arrived yet, both ends move back a day, so the window is the
        // latest one that has started.
        if (backupStartLong > currentTime) {
            backupStartLong -= 86400000L;
            backupEndLong -= 86400000L;
        }
        // Equal start and end times are treated as a full 24-hour window.
        if (backupStartLong == backupEndLong) {
            backupEndLong += 86400000L;
        }
        
        // Back Up the Start and End Times by number of days specified by 'cycle'.
        backupStartLong -= (cycleInt * 86400000L );
        // For example, cycle 2 moves both bounds back 172800000 ms.
        backupEndLong -= (cycleInt * 86400000L);
        
        
        //GET List of Client Summary Info
        String url = "";
        
        List clients = null;
        
        // The query always covers exactly one day from the window start, while the JSP URL
        // receives the computed end.
        clients = BackupMetaData.getBackupClientSummariesForClients( devices, backupStartLong, backupStartLong + 86400000L, sortField, sortDirection, filter, "All" );
        request.setAttribute("clients" , clients );
        
        // Forward to jsp with start and end times.
        url = "/jsp/ExternalBUClientGroup.jsp?startTime=" + backupStartLong + "&endTime=" + backupEndLong;
        
        ServletContext context = getServletContext();
        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);

    }
    
}
