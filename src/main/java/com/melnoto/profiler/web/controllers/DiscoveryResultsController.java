/*
 * Serves the discovery results pages and their JSON data. The page actions return a view with
 * device counts from DiscoveryResultsManager, while getDiscoveredNodesResults, getAgents and
 * createDevice write a JSON object straight to the response and return null. createDevice turns
 * selected discovered nodes into devices under an agent and checks storage licenses by node agent
 * type. Arrays that already have a device are handed to ArrayAssignmentManager for reassignment.
 * The managers and the SRM verb invoker are injected through setters.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.profiler.domain.DiscoveryNodes;
import com.melnoto.profiler.managers.ArrayAssignmentManager;
import com.melnoto.profiler.managers.DiscoveryResultsManager;
import com.melnoto.profiler.managers.OrionIntegrationConfigManager;
import com.melnoto.profiler.managers.UserManager;
import com.melnoto.profiler.web.support.OrionSRMVerbInvoker;
import com.melnoto.profiler.web.support.exceptions.OrionSRMVerbInvocationException;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.license.LicenseInfo;
import com.melnoto.utils.license.LicenseUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class DiscoveryResultsController extends MultiActionController implements ServerConstants{
	

	private static final Log LOG = LogFactory.getLog("profiler");
	
	private UserManager userManager;
	private DiscoveryResultsManager discoveryResultsManager;
	private ArrayAssignmentManager arrayAssignmentManager;
	private OrionSRMVerbInvoker orionSRMVerbInvoker;	
	private OrionIntegrationConfigManager orionIntegrationConfigManager;
	
	
	public UserManager getUserManager() {
		return userManager;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	public DiscoveryResultsManager getDiscoveryResultsManager() {
		return discoveryResultsManager;
	}

	public void setDiscoveryResultsManager(
			DiscoveryResultsManager discoveryResultsManager) {
		this.discoveryResultsManager = discoveryResultsManager;
	}

	public ArrayAssignmentManager getArrayAssignmentManager() {
		return arrayAssignmentManager;
	}

	public void setArrayAssignmentManager(
			ArrayAssignmentManager arrayAssignmentManager) {
		this.arrayAssignmentManager = arrayAssignmentManager;
	}
	
	public OrionSRMVerbInvoker getOrionSRMVerbInvoker() {
		return orionSRMVerbInvoker;
	}

	public void setOrionSRMVerbInvoker(OrionSRMVerbInvoker orionSRMVerbInvoker) {
		this.orionSRMVerbInvoker = orionSRMVerbInvoker;
	}

	public OrionIntegrationConfigManager getOrionIntegrationConfigManager() {
		return orionIntegrationConfigManager;
	}

	public void setOrionIntegrationConfigManager(OrionIntegrationConfigManager orionIntegrationConfigManager) {
		this.orionIntegrationConfigManager = orionIntegrationConfigManager;
	}

	public ModelAndView discoveryResultsDevices(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("DiscoveryResultsDevices");		
		// getDevicesCount supplies counts by index, 0 for VMware objects, 1 for arrays and 2 for
		// switches, as read below; if it throws, the zero-filled array is kept so the page still
		// renders with zeros.
		long[] devicesCount = new long[3];
		try {
			devicesCount = discoveryResultsManager.getDevicesCount();
		} catch (Exception e) {
			LOG.error(e);
		}
		mav.addObject("vmWareObjectCount", new Long(devicesCount[0]));
		mav.addObject("arraysObjectCount", new Long(devicesCount[1]));
		mav.addObject("switchesObjectCount", new Long(devicesCount[2]));
		
		return mav;
	}
	
	public ModelAndView discoveryResultsVcenter(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("DiscoveryResultsVCenter");		
		// Only index 0 is read, so a one-element fallback is enough when the manager call fails.
		long[] devicesCount = new long[1];
		try {
			devicesCount = discoveryResultsManager.getDevicesCount();
		} catch (Exception e) {
			LOG.error(e);
		}
		mav.addObject("vmWareObjectCount", new Long(devicesCount[0]));
		
		return mav;
	}
	
	public ModelAndView discoveryResultsESX(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("DiscoveryResultsESX");		
		long[] devicesCount = new long[1];
		try {
			devicesCount = discoveryResultsManager.getDevicesCount();
		} catch (Exception e) {
			LOG.error(e);
		}
		mav.addObject("vmWareObjectCount", new Long(devicesCount[0]));
		
		return mav;
	}
	
	
	public ModelAndView discoveryResultsArrays(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("DiscoveryResultsArrays");
		String providerIPAddress = request.getParameter("providerIp");
		
		// Only the array count at index 1 is used, and providerIp is passed to the view as given,
		// possibly null.
		long[] devicesCount = new long[3];
		try {
			devicesCount = discoveryResultsManager.getDevicesCount();
		} catch (Exception e) {
			LOG.error(e);
		}
		
		mav.addObject("arraysObjectCount", new Long(devicesCount[1]));		
		mav.addObject("providerIp", providerIPAddress);
		return mav;
	}

	public ModelAndView discoveryResultsSwitches(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("DiscoveryResultsSwitches");
		return mav;
	}
	
	public ModelAndView getDiscoveredNodesResults(HttpServletRequest req, HttpServletResponse res) throws Exception {

		LOG.info("starting getDiscoveredNodesResults(): ");
		Map map = new HashMap();
		// get the node type to retrieve
		String nodeType = req.getParameter("type");
		// Both type and providerIp may be null when absent and are passed to the manager as they
		// are to filter the node list.
		String providerIPAddress = req.getParameter("providerIp");
		
		// select the nodes based on the filter
		List discoveredNodesList = discoveryResultsManager.getNodes(nodeType,
				providerIPAddress);

		map.put("resultList", discoveredNodesList);
		
		// convert to json
		JSONObject jsonObject = JSONObject.fromObject(map);
		// isIntegrated is added after the conversion so it sits beside resultList at the top level
		// of the JSON.
		jsonObject.put("isIntegrated", orionIntegrationConfigManager.isOrionIntegrationMode());
		
		// add licensed and used disk counts of the storage module
		List<LicenseInfo> license = (List<LicenseInfo>) LicenseUtils.getInstance().getLicenseInformation().get("commercial");
		// Only the first commercial license entry whose module name is STM, ignoring case, adds
		// licensedDisks and usedDisks; with no such entry neither key is sent.
		for(LicenseInfo info : license) {
			if(!info.getModuleName().equalsIgnoreCase("STM")){
				continue;
			}
			long licensedDiskCount = info.getMaximumElementCount();

			jsonObject.put("licensedDisks", licensedDiskCount);
			long usedDisks = DeviceMetaData
					.getStrgArrayDevicesDiskCount();
			jsonObject.put("usedDisks", usedDisks);
			break;
		}
		 
		if (LOG.isDebugEnabled()) {
			LOG.debug("JSON object: " + jsonObject.toString());
		}

		PrintWriter writer = res.getWriter();
		res.setContentType("text/txt");
		
		try {
			writer.print(jsonObject.toString());
			writer.flush();

		} finally {
			// The writer is closed in finally so the response ends even if printing fails; the
			// null return tells Spring that no view is rendered.
			writer.close();
		}

		return null;
	}
	


	public ModelAndView getAgents(HttpServletRequest request,
			HttpServletResponse response) throws Exception{
			String type = request.getParameter("type");
			Map map = new HashMap();
			List agentsList= new ArrayList();
			try{
				// If the lookup fails the list stays empty and an errors entry is added, so the
				// client always receives agentsList.
				agentsList = discoveryResultsManager.getProxyAgents(type);
			} catch(Exception e){
				LOG.error(e);
				map.put("errors", "Unable to get proxyAgents");
			}
			map.put("agentsList", agentsList);
			JSONObject jsonObject = JSONObject.fromObject(map);
			PrintWriter writer = response.getWriter();
			response.setContentType("text/txt");
			try {
				writer.print(jsonObject.toString());
				writer.flush();

			} finally {
				writer.close();
			}
			return null;
	}
	


	/**
	 * Reclassifies the selected discovered nodes into devices under the given agent.
	 */ 
    public ModelAndView createDevice( HttpServletRequest request, HttpServletResponse response ) throws Exception { 
        // ids names the discovered nodes to convert and agent names the parent device; with no ids
        // nothing is created and the reply holds empty lists.
        String[] ids = request.getParameterValues("id");
        String parentDeviceId = request.getParameter("agent");
        
        List errors = new ArrayList();
        List messages = new ArrayList();
        List isLicensed = new ArrayList();

        if (ids != null) {
        	
        	try {
				// Arrays that already map to a device are collected here and reassigned together
				// after the loop.
				List<String> deviceIdsForReassignment = new ArrayList<String>();
				for (int i = 0; i < ids.length; i++) {
					LOG.debug(" In createDevice() for node with nodeId: " + ids[i]);
					DiscoveryNodes node = discoveryResultsManager.getDiscoveryNodeById(ids[i]);
                    int nodeAgentTypeId = node.getAgentTypeId();
                    // storage array agent types
                    if(nodeAgentTypeId == 401 ||
                            nodeAgentTypeId == 405 ||
                            nodeAgentTypeId == 1601 ||
                            nodeAgentTypeId == 2401) {
						boolean strgArrayLicenses = false;
						// A node already available in Orion counts as licensed; otherwise the
						// storage license check is given the current storage array disk count.
						if (node.getAvailableInOrion() == 1) {
							strgArrayLicenses = true;
						} else {
							int strgArrayDevicesDiskCount = DeviceMetaData .getStrgArrayDevicesDiskCount();
							strgArrayLicenses = LicenseUtils.getInstance().
									isStorageLicensed(strgArrayDevicesDiskCount);
						}
						if (strgArrayLicenses) {
                            // A negative id means no device exists yet for this node, so one is
                            // created and the SRM license is refreshed, and a failed refresh is
                            // only logged. In this branch the discovery node is not deleted.
                            int deviceId = discoveryResultsManager.findDeviceIdForDiscoveredNode(node);
                            if (deviceId < 0) {
                                discoveryResultsManager.createDevice(node,
                                        parentDeviceId);
                                try {
                                    orionSRMVerbInvoker.refreshLicense();
                                } catch (OrionSRMVerbInvocationException e) {
                                    LOG.error("RefreshLicense invocation failed", e);
                                }

                                String config = node.getConfigParams();
                                long diskCount = 0;
                                if (config != null) {
                                    Map configMap = discoveryResultsManager.createNodeConfigMap(config);
                                    if (configMap.get("diskCount") != null) {
                                        diskCount = Long.valueOf((String) configMap.get("diskCount"));
                                    }
                                }
                            }else{
                                LOG.info("Array is already assigned to an Agent. Hence trying to reassign to new Agent for device ID: " + deviceId);
                                deviceIdsForReassignment.add(Integer.toString(deviceId));
                            }
                        }else{
                            LOG.info("createDevice() license not available for Storage Arrays");
                            // One Not Licensed entry is added for each refused node, so the client
                            // can count them.
                            isLicensed.add("Not Licensed");
                        }

                    }else if( nodeAgentTypeId == 2102 ||
                            nodeAgentTypeId == 2101  ){

                        // These two agent types need only a general storage license, checked with
                        // the argument -1L instead of a disk count.
                        boolean strgLicenseValid = LicenseUtils.getInstance()
						.isStorageLicensed(-1L);

                        if(!strgLicenseValid){
                            isLicensed.add("Not Licensed");
                        }else{
                            discoveryResultsManager.createDevice(node, parentDeviceId);
                            discoveryResultsManager.deleteDiscoveryNode(ids[i]);
                        }
                    }else{
                        // Every other agent type is created with no license check, and its
                        // discovery node is then deleted.
                        discoveryResultsManager.createDevice(node, parentDeviceId);
                        discoveryResultsManager.deleteDiscoveryNode(ids[i]);
                    }
				}

				// Reassignment runs only when some arrays were collected, and the agent value must
				// then parse as an integer.
				if (deviceIdsForReassignment.size()>0){
					arrayAssignmentManager.assignArrays(
							deviceIdsForReassignment.toArray(new String[0]),
							Integer.parseInt(parentDeviceId));
				}
				
			} catch (DuplicateException e) {
	            // Either exception ends the loop: nodes before the failing one stay processed and
	            // the rest are skipped, and one message goes into errors.
	            LOG.error("Duplicate Exception thrown " + e);
	            errors.add("Duplicate entry for device!");
	    	} catch (Exception e) {
	            LOG.error("Exception creating device", e);
	            errors.add("Failed creating device");
	        }
        }
        
		Map map = new HashMap();
		map.put("errors", errors);
		map.put("messages", messages);
		map.put("isLicensed", isLicensed);
		/* Default object counts */
		map.put("vmWareObjectCount", new Long(0));
		map.put("arraysObjectCount", new Long(0));
		
		JSONObject jsonObject = JSONObject.fromObject(map);
		
		if(LOG.isDebugEnabled()){
			LOG.debug("JSON object: " + jsonObject.toString(3));
		}
		// The reply is sent whether or not creation succeeded, and the client reads errors and
		// isLicensed to tell the outcome.
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");

		writer.print(jsonObject.toString());
		writer.flush();
		
		return null;

	}
	

}
