/*
 * Creates, edits, saves, deletes and cancels process entries, chosen by the processState
 * parameter. createProcess and editProcess show the entry form with its values as request
 * attributes. saveProcess stores the form and uses processInternalState to tell a new entry from
 * an edit. Delete and cancel return to the list. Each branch that shows the list first reloads all
 * processes into "allProcess". A processState outside these values, or a save with another
 * internal state, forwards nowhere.
 */
package com.melnoto.servlets;

import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.Process;
import com.melnoto.domain.ProcessMetaData;
import com.melnoto.utils.DuplicateException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessesServlet extends AbstractProfilerServlet implements
		ServerConstants {

	public void handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException,
			SQLException {
		String processState = request.getParameter("processState");
		if (processState != null && processState.equals("createProcess")) {

			// The form's OS choices are the OS list for the "osRoleGeneralHasProcesses" role.
			List allProcessOs = OsRoleMetaData
					.getOsListForRole("osRoleGeneralHasProcesses");
			request.setAttribute("AllProcessOs", allProcessOs);

			request.setAttribute("processState", "createProcess");
			String url = "/jsp/Processes.jsp";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}

		else if (processState != null && processState.equals("saveProcess")) {
			// The form sends back the mode it was opened in, so a save knows whether to add a new
			// entry or update an existing one.
			String internalState = request.getParameter("processInternalState");
			if (internalState != null && internalState.equals("createProcess")) {
				String processOs = request.getParameter("processOs");
				String processName = request.getParameter("processName");
				String processDesc = request.getParameter("processDesc");
				Process pro = new Process(processOs, processName, processDesc);
				try {
					ProcessMetaData.addProcess(pro);
					List allProcess = ProcessMetaData.loadProcess();
					request.setAttribute("allProcess", allProcess);
					request.setAttribute("processState", "createProcess");
					String url = "/jsp/ProcessList.jsp";
					ServletContext context = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					rd.forward(request, response);
					return;
				} catch (DuplicateException e) {

					request.setAttribute("DuplicateException", e.getMessage());
					request.setAttribute("processState", "createProcess");
					request.setAttribute("processDesc", processDesc);
					request.setAttribute("SelProcessOs", processOs);
					List allProcessOs = OsRoleMetaData
							.getOsListForRole("osRoleGeneralHasProcesses");
					request.setAttribute("AllProcessOs", allProcessOs);
					String url = "/jsp/Processes.jsp";
					ServletContext context = getServletContext();
					RequestDispatcher rd = context.getRequestDispatcher(url);
					rd.forward(request, response);
					return;

				}
			} else if (internalState != null
					&& internalState.equals("editProcess")) {
				// An edit changes only the description. The stored process keeps its OS and name.
				int processId = Integer.parseInt(request
						.getParameter("processId"));
				Process pro = ProcessMetaData.getProcess(processId);
				String processDesc = request.getParameter("processDesc");
				pro.setDescription(processDesc);
				ProcessMetaData.saveEditProcess(pro);
				List allProcess = ProcessMetaData.loadProcess();
				request.setAttribute("allProcess", allProcess);
				request.setAttribute("processState", "editProcess");
				String url = "/jsp/ProcessList.jsp";
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				rd.forward(request, response);
				return;
			}

		} else if (processState != null && processState.equals("editProcess")) {
			int processId = Integer.parseInt(request.getParameter("processId"));
			Process pro = ProcessMetaData.getProcess(processId);
			// The id is stored as a String so the form can post it back as processId. The name is
			// set under two attributes for the form.
			request.setAttribute("processId", String.valueOf(processId));
			request.setAttribute("processName", pro.getProcessName());
			request.setAttribute("processDesc", pro.getDescription());
			request.setAttribute("processState", "editProcess");
			request.setAttribute("SelProcessOs", pro.getOs());
			request.setAttribute("selProcessName", pro.getProcessName());

			String url = "/jsp/Processes.jsp";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}

		else if (processState != null && processState.equals("deleteProcess")) {
			int processId = Integer.parseInt(request.getParameter("processId"));
			// The list is reloaded after the delete, so it reflects the stored state.
			ProcessMetaData.deleteProcess(processId);
			List allProcess = ProcessMetaData.loadProcess();
			request.setAttribute("allProcess", allProcess);
			String url = "/jsp/ProcessList.jsp";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		} else if (processState != null && processState.equals("cancelProcess")) {
			List allProcess = ProcessMetaData.loadProcess();
			request.setAttribute("allProcess", allProcess);
			String url = "/jsp/ProcessList.jsp";
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;

		}

	}

}
