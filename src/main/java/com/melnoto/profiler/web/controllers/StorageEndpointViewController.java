/*
 * Resolves a storage endpoint named by request parameters to an array id, an array name and a
 * reference id of the form "arrayId|endpoint|protocol", checks that the session user may see that
 * array, and renders the result in the "ThinContainer" view. Four parameter sets are tried in
 * order (array device plus endpoint id, initiator plus target, virtual center path, NFS server IP
 * plus id), and the first complete set decides the branch. Every lookup miss, unknown parameter
 * set or permission refusal returns the "StorageEndpointViewError" view built by createErrorView
 * instead.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.correlate.correlator.device.strg.dev2arr.VirtualDeviceToStrgArrayCorrelator;
import com.melnoto.domain.ArrayEndpoint;
import com.melnoto.domain.CorelationMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.security.User;

import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class StorageEndpointViewController extends MultiActionController {
	// The logger
	private static final Log LOG = LogFactory.getLog("profiler");

	private static String CN = StorageEndpointViewController.class.getName();

	/**
	 * Shared exit for every failure path; the message is shown to the user as "errorMsg".
	 */
	private ModelAndView createErrorView(String errorMessage) {
		ModelAndView mav = new ModelAndView("StorageEndpointViewError");
		mav.addObject("errorMsg", errorMessage);
		return mav;
	}
	
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String ciRefId = null;
		String ciRefName = null;
		String arrayId = null;
		String arrayName = null;
		String protocol = null;

		if ((request.getParameter("deviceid") != null) && (
				request.getParameter("id") != null)) {
			// deviceid: id of the storage array
			// id: id of the endpoint, WWN or NFS server name
			String deviceId = request.getParameter("deviceid");
			String id = request.getParameter("id");			
			// A non-numeric deviceid makes parseInt throw out of the method instead of producing
			// an error view.
			Device device = DeviceMetaData.getDevice(Integer.parseInt(deviceId));
			if (device == null) {
				return createErrorView("No matching device for this target was found");
			}
			// The endpoint id is translated for this device before it goes into ciRefId, while
			// ciRefName keeps the id exactly as the request gave it.
			String translatedId = CorelationMetaData.translateEndPointId(device, id);
			if (request.getParameter("protocol") != null) {
				protocol = request.getParameter("protocol");
			} else {
				protocol = "SAN";
			}
			arrayId = deviceId;
			arrayName = device.getHostName();
			// For example deviceid=12, a translated id "ep1" and no protocol parameter give
			// "12|ep1|SAN".
			ciRefId = deviceId + "|" + translatedId + "|" + protocol;
			ciRefName = id;
		} else if ((request.getParameter("initiator") != null) && 
			(request.getParameter("id") != null) &&
			(request.getParameter("targetdevice") != null)) {
			// initiator: id of the initiator
			// id: id of the target
			// targetdevice: name of the target device
			String initiator = request.getParameter("initiator");
			String id = request.getParameter("id");
			String targetDevice = request.getParameter("targetdevice");
			List<ArrayEndpoint> result = CorelationMetaData.findArrayEndpointByInitiatorAndId(initiator,
					targetDevice, id);
			// Only the first matching endpoint is used when several are returned.
			if (result.isEmpty()) {
				return createErrorView("No matching targets found");
			}
			ArrayEndpoint endpoint = (ArrayEndpoint) result.get(0);
			arrayId = endpoint.getArrayId();
			arrayName = endpoint.getArrayName();
			// Endpoints found through an initiator or a virtual path are always tagged "SAN".
			ciRefId = endpoint.getArrayId() + "|" + endpoint.getEndpointName() + "|" +
				"SAN";
			ciRefName = endpoint.getEndpointName();
		} else if ((request.getParameter("virtualcenter") != null) && 
				(request.getParameter("datacenter") != null) &&
				(request.getParameter("host") != null) &&
				(request.getParameter("datastore") != null)) {
			// virtualcenter: name of the virtualcenter
			// datacenter: name of the datacenter
			// host: name of the host
			// datastore: name of the datastore
			String vc = request.getParameter("virtualcenter");
			String dc = request.getParameter("datacenter");
			String host = request.getParameter("host");
			String ds = request.getParameter("datastore");
			// All four path parts are required; as above, only the first endpoint found is shown.
			List<ArrayEndpoint> result = CorelationMetaData.findArrayEndpointsByVirtualPath(vc, dc, host, ds);
			if (result.isEmpty()) {				
				return createErrorView("No matching targets found");				
			}
			ArrayEndpoint endpoint = (ArrayEndpoint) result.get(0);
			arrayId = endpoint.getArrayId();
			arrayName = endpoint.getArrayName();
			ciRefId = endpoint.getArrayId() + "|" + endpoint.getEndpointName() + "|" +
				"SAN";
			ciRefName = endpoint.getEndpointName();
		} else if ((request.getParameter("ip") != null)
				&& (request.getParameter("id") != null)) {
			String ip = request.getParameter("ip");
			String id = request.getParameter("id");
			// find the netapp by IP address
			int deviceId = VirtualDeviceToStrgArrayCorrelator.findNetAppDeviceByIPAddress(ip);
			LOG.info("DeviceId from findNetAppDeviceByIPAddress is : " + deviceId);
			Device device = DeviceMetaData.getDevice(deviceId);
			// A negative id from the IP lookup is treated as no match, even if a device lookup
			// with it returned something.
			if ((device == null) || (deviceId < 0)) {
				LOG.info("No matching targets found with IP : " + ip + " and with ID : " + id);
				return createErrorView("No matching targets found");			
			}
			arrayId = Integer.toString(device.getDeviceId());
			arrayName = device.getHostName();
			// Here the id goes into the reference untranslated and the protocol is fixed to "NFS".
			ciRefId = deviceId + "|" + id + "|" + "NFS";
			ciRefName = id;
		} else {
			// Reached when no parameter set is complete.
			return createErrorView("Invalid parameter list provided");
		}	
		
		// Finally display
		User currentUser = (User) request.getSession()
				.getAttribute("sessionCurrentUser");
		
		// arrayId is a string in every branch, so it is parsed here; in the endpoint branches it
		// comes from getArrayId.
		if (!DeviceMetaData.isUserAuthorizedForDevice(currentUser.getUserId(), Integer.parseInt(arrayId))) {
				return createErrorView("User '" + currentUser.getLoginName() + "' does not have permissions to view this Device.");
		}
			ModelAndView mav = new ModelAndView("ThinContainer");
			mav.addObject("ciRefId", ciRefId);
			mav.addObject("ciRefName", ciRefName);
			mav.addObject("ciSubtitleLabel", arrayName);
			// The whole path is encoded, so arrayId 12 becomes
			// "%2FConsoleHostFrameServlet%3FDeviceId%3D12" in the model.
			mav.addObject("ciSubtitleUrl", URLEncoder.encode("/" +
			"ConsoleHostFrameServlet" + "?" + "DeviceId" + "="
			+ arrayId, "UTF-8"));
			mav.addObject("ciRefType", "StorageEndpoint");

			return mav;
	}
}
