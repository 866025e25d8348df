/*
 * Saves the NAS shares a user picked as preselected, then lists the shares of one NAS device and
 * its child devices. A "saveShares" request first clears the device named by
 * selectedNasDeviceForSave and its children for the chosen share type, then marks each submitted
 * share. Every request then picks the device group from selectedNasDevice, or else from the first
 * NAS device with shares. It filters that group's shares by regExp, case flag and share type, and
 * forwards them to NasShares.jsp.
 */
package com.melnoto.servlets;

import com.melnoto.domain.AgentConfigMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet for locating and displaying available NAS Server shares.
 * 
 * Lists the available shares of a NAS device and its child devices and
 * stores the shares selected by the user as preselected.
 */
public class NasSharesServlet extends AbstractProfilerServlet implements
		ServerConstants {

	private static final Log LOG = LogFactory.getLog("profiler");
	private static final long serialVersionUID = 1L;

	@Override
	public void handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException,
			SQLException {
		String state = request.getParameter("state");
		if (state == null) {
			state = "chooseShares";
		}

		if (state != null && state.equals("saveShares")) {

			String[] remoteShares = request.getParameterValues("selShares");

			String selectedNasDeviceForSave = request
					.getParameter("selectedNasDeviceForSave");

			String shareTypeForSave = request.getParameter("shareTypeForSave");

			// A missing, empty or literal "null" type falls back to "All", and shareType below
			// follows the same rule.
			if (shareTypeForSave == null || shareTypeForSave.equals("null")
					|| shareTypeForSave.equals("")) {

				shareTypeForSave = "All";
			}

			List nasDevicesList = new ArrayList();

			if (selectedNasDeviceForSave != null
					&& !selectedNasDeviceForSave.equals("null")
					&& !selectedNasDeviceForSave.equals("")) {

				Device d = DeviceMetaData.getDevice(Integer
						.parseInt(selectedNasDeviceForSave));

				nasDevicesList.add(d);

				nasDevicesList.addAll(DeviceMetaData
						.getChildDevices(Integer
								.parseInt(selectedNasDeviceForSave)));

				// The group is cleared for the share type before the loop below marks any
				// submitted share, so the marking applies after the clear.
				AgentConfigMetaData.clearNasSharesForDevices(nasDevicesList,
						shareTypeForSave);
			}

			if (remoteShares != null && remoteShares.length > 0) {
				for (int k = 0; k < remoteShares.length; k++) {
					String share = remoteShares[k];
					int devId = 0;
					// Each value is split on "|": the first token is the device id, and the next
					// three tokens go in order to setNasShareAsPreselected, so for "7|a|b|c" the
					// device is 7. A first token that isn't a number is logged and leaves devId at
					// 0, which skips the share.
					StringTokenizer st = new StringTokenizer(share, "|");
					if (st.hasMoreElements()) {
						try {
							devId = Integer.parseInt((String) st.nextElement());
						} catch (Exception e) {
							LOG.error(e.getMessage());
							devId = 0;
						}

						if (devId > 0) {

							AgentConfigMetaData.setNasShareAsPreselected(devId,
									(String) st.nextElement(),
									(String) st.nextElement(),
									(String) st.nextElement());
						}
					}
				}
			}
		}

		// get shareType
		String shareType = request.getParameter("shareType");

		if (shareType == null || shareType.equals("null")
				|| shareType.equals("")) {
			shareType = "All";
		}

		// get selectedNasDevices
		String selectedNasDeviceIdStr = request.getParameter("selectedNasDevice");

		List nasDevices = new ArrayList();
		List allNasDevices = AgentConfigMetaData.getNasDevicesWithShares();

		// A given id is used with its children. Otherwise the first NAS device with shares and its
		// children are used, and that id is recorded for the page. With no such devices a single
		// Device(-1) is queried and the id becomes "-1".
		if (selectedNasDeviceIdStr != null
				&& !selectedNasDeviceIdStr.equals("null")
				&& !selectedNasDeviceIdStr.equals("")) {
			nasDevices.add(new Device(Integer.parseInt(selectedNasDeviceIdStr)));

			nasDevices.addAll(DeviceMetaData.getChildDevices(Integer
					.parseInt(selectedNasDeviceIdStr)));
		} else if (allNasDevices.size() > 0) {
			nasDevices.add(allNasDevices.get(0));
			nasDevices.addAll(DeviceMetaData
					.getChildDevices(((Device) allNasDevices.get(0))
							.getDeviceId()));
			selectedNasDeviceIdStr = "" + ((Device) allNasDevices.get(0)).getDeviceId();
		} else {
			nasDevices.add(new Device(-1));
			selectedNasDeviceIdStr = "-1";
		}

		// get regExp
		String regExp = request.getParameter("regExp");

		if (regExp == null || regExp.equals("null")) {
			regExp = "";
		}

		// get caseSensitive
		boolean caseSensitiveBoolean = false;
		String caseSensitive = request.getParameter("caseSensitive");

		// Any value, even an empty one, turns case-sensitive matching on; only an absent parameter
		// keeps it off.
		if (caseSensitive != null) {
			caseSensitiveBoolean = true;
		}

		List shares = AgentConfigMetaData.getNasSharesForDevices(nasDevices,
				regExp, caseSensitiveBoolean, shareType);

		request.setAttribute("availableShares", shares);
		request.setAttribute("nasDevices", allNasDevices);
		// The resolved id goes in the query string, so the page knows which device was chosen,
		// including the fallback choices made above.
		String url = "/jsp/NasShares.jsp?selectedNasDevice="+selectedNasDeviceIdStr;
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	}
}
