/*
 * Drives user-defined field configuration through the udfState parameter. Each of listUDFs,
 * createUDF, saveUDF, deleteUDF and editUDF loads or changes fields through
 * UserDefinedFieldMetaData, sets request attributes, and forwards to a JSP or back to this
 * servlet. saveUDF branches again on UDFInternalState to add a new field or update an existing
 * one. A missing or unrecognised udfState matches no branch, and nothing is forwarded.
 */
package com.melnoto.servlets;

import com.melnoto.domain.UserDefinedFieldMetaData;
import com.melnoto.udf.UserDefinedField;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
   UserDefinedFieldConfigServlet
 */
public class UserDefinedFieldConfigServlet extends com.melnoto.servlets.AbstractProfilerServlet implements ServerConstants 
{
	private static final Log LOG = LogFactory.getLog("profiler");
	
	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException, java.sql.SQLException
	{
		// Ensures a session exists; the returned session is not used further in this method.
		request.getSession();
		
		String udfState = request.getParameter("udfState");
		
		// Stays -1 unless addUDF returns an id in the create path.
		int newUdfId = -1;
		
		if(LOG.isDebugEnabled()) LOG.debug("udfState " + udfState);
		
		// Listing loads every field into allUDFs for the list page.
		if(udfState != null && udfState.equals("listUDFs"))
		{
			java.util.List udfList = UserDefinedFieldMetaData.getUDFList();
			request.setAttribute("allUDFs", udfList);
			
			String url = "/jsp/UserDefinedFieldList.jsp";
			// Get a dispatcher object for the forward resource
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}
		else if(udfState != null && udfState.equals("createUDF"))
		{
			// Shows the create form with the available data types and echoes udfState as
			// createUDF, so the form page receives the mode as an attribute.
			java.util.List availDataTypes = UserDefinedFieldMetaData.getAvailDataTypes();
			request.setAttribute("availDataTypes", availDataTypes);
			request.setAttribute("udfState", udfState);
			
			String url = "/jsp/UserDefinedFields.jsp";
			// Get a dispatcher object for the forward resource
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}
		else if(udfState != null && udfState.equals("saveUDF"))
		{
			String udfInternalState = request.getParameter("UDFInternalState");
			String l_strFlag = request.getParameter("saveClicked");
			String url = "";
			
			// After a save click, the forward goes back into this servlet with listUDFs so the
			// list is rebuilt. Otherwise the target is /jsp/UserDefinedFieldConfigServlet.
			if(l_strFlag != null && l_strFlag.equals("true")) {
				url = "/UserDefinedFieldConfigServlet?udfState=listUDFs";
			} else {
				url = "/jsp/UserDefinedFieldConfigServlet";
			}
			
			// New fields are built with id -1, marked as exposed "yes", and use the display name
			// as their description.
			if(udfInternalState != null && udfInternalState.equals("createUDF"))
			{
				UserDefinedField udf = new UserDefinedField(-1,request.getParameter("udfName"), request.getParameter("displayName"), 
						request.getParameter("udfSectionName"), request.getParameter("udfSectionName"), request.getParameter("udfDataValue"));
				udf.setUdfAsExposed("yes");
				udf.setUdfAsDescription(request.getParameter("displayName"));
				
				try {
					// A DuplicateException from addUDF returns to the create form with the
					// exception message under the DuplicateException attribute and udfState reset
					// to createUDF.
					newUdfId = UserDefinedFieldMetaData.addUDF(udf);
				}
				catch(com.melnoto.utils.DuplicateException e) {
					request.setAttribute("DuplicateException", e.getMessage());
					request.setAttribute("udfState", "createUDF");
					url = "/jsp/UserDefinedFields.jsp";
					// Get a dispatcher object for the forward resource
					ServletContext context = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					rd.forward(request, response);
					return;
				}
				
				// The stored name is read back by the new id, and the page switches to editUDF
				// mode. It receives the full data type list and the types tied to this id, which
				// is passed as a string.
				String udfName = UserDefinedFieldMetaData.getUdfName(newUdfId);
				
				request.setAttribute("udfName", udfName);
				request.setAttribute("udfState", "editUDF");
				
				java.util.List allDataTypes = UserDefinedFieldMetaData.getAvailDataTypes();
				java.util.List selDataTypesList = UserDefinedFieldMetaData.getDataTypesForUDF(newUdfId+"");
				
				request.setAttribute("availFileTypes", allDataTypes);
				request.setAttribute("selFileTypes", selDataTypesList);
				request.setAttribute("udfId", newUdfId+"");
				
				// Get a dispatcher object for the forward resource
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				rd.forward(request, response);
				return;
			}
			else if(udfInternalState != null && udfInternalState.equals("editUDF"))
			{
				// The update is built from request parameters; udfId must parse as an integer.
				// Here the description comes from udfDescription, while create uses displayName.
				UserDefinedField changedUdf = new UserDefinedField();
				
				changedUdf.setUdfAsIndex(Integer.parseInt(request.getParameter("udfId")));
				changedUdf.setUdfAsName(request.getParameter("udfName"));
				changedUdf.setUdfAsDisplayName(request.getParameter("displayName"));
				changedUdf.setUdfAsDescription(request.getParameter("udfDescription"));
				changedUdf.setUdfAsDataType(request.getParameter("udfDataValue"));
				changedUdf.setUdfAsSectionName(request.getParameter("udfSectionName"));
				UserDefinedFieldMetaData.editUDF(changedUdf);
				
				// These attributes echo the submitted values, not a fresh read from storage.
				request.setAttribute("udfName", changedUdf.getUdfAsName());
				request.setAttribute("displayName", changedUdf.getUdfAsDisplayName());
				request.setAttribute("udfDescription", changedUdf.getUdfAsDescription());
				request.setAttribute("udfDataValue", changedUdf.getUdfAsDataType());
				request.setAttribute("udfSectionName", changedUdf.getUdfAsSectionName());
				request.setAttribute("udfState", "editUDF");
				
				java.util.List allDataTypes = UserDefinedFieldMetaData.getAvailDataTypes();
				request.setAttribute("availDataTypes", allDataTypes);

				// Get a dispatcher object for the forward resource
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				rd.forward(request, response);
				return;
			}
		}
		else if(udfState != null && udfState.equals("deleteUDF"))
		{
			// udfId is handed to deleteUDF as the raw parameter string.
			String deleteUdfId = request.getParameter("udfId");
			
			UserDefinedFieldMetaData.deleteUDF(deleteUdfId);
			
			// The list is set as allUDFs here, and the listUDFs forward then loads and sets it
			// again.
			java.util.List udfList = UserDefinedFieldMetaData.getUDFList();
			request.setAttribute("allUDFs", udfList);
			
			String url = "/UserDefinedFieldConfigServlet?udfState=listUDFs";
			// Get a dispatcher object for the forward resource
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}
		else if(udfState != null && udfState.equals("editUDF"))
		{
			String udfId 		 = request.getParameter("udfId");
			// Loads the field by numeric id and copies each property into a request attribute for
			// the edit form, with mode editUDF.
			UserDefinedField udf = UserDefinedFieldMetaData.getUDF(Integer.parseInt(udfId));
			java.util.List allDataTypes = UserDefinedFieldMetaData.getAvailDataTypes();
			
			request.setAttribute("udfId", udfId);
			request.setAttribute("udfName", udf.getUdfAsName());
			request.setAttribute("displayName", udf.getUdfAsDisplayName());
			request.setAttribute("udfDescription", udf.getUdfAsDescription());
			request.setAttribute("udfDataValue", udf.getUdfAsDataType());
			request.setAttribute("udfSectionName", udf.getUdfAsSectionName());
			request.setAttribute("udfState", "editUDF");
			request.setAttribute("availDataTypes", allDataTypes);
			
			
			
			String url = "/jsp/UserDefinedFields.jsp";
			// Get a dispatcher object for the forward resource
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}
	}
}
