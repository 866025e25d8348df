/*
 * Handles one device-configuration request, choosing its branch by the "state" parameter. The
 * configDevice state includes the agent setup page for the device's parameter list. The saveDevice
 * state saves the posted param_<n> fields and copies VC connection values to the VC's child
 * devices. It then queues agent push items and includes the next view. The confirmConfig state
 * runs an XML-RPC check through the device's parent agent and writes the outcome as JSON, and
 * confirmOutput includes the page that shows it. The device id and its policy id are worked out
 * once up front and shared by the save branch.
 */
package com.melnoto.servlets;

import com.melnoto.domain.AgentPushItem;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.AgentSetupParameter;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Policy;
import com.melnoto.domain.PolicyMetaData;
import com.melnoto.domain.VCMetaData;
import com.melnoto.utils.CryptUtils;
import com.melnoto.utils.net.XmlRpcUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no instance fields besides static constants, so all per-request data lives in local
 * variables of handleRequest.
 */
public class DeviceConfigServlet extends AbstractProfilerServlet implements ServerConstants{
	private static final Log LOG = LogFactory.getLog("profiler");
	private static final long serialVersionUID = 8929466837044457191L;

	/**
	 * A null or unrecognised state falls through every branch, and nothing is written to the
	 * response.
	 */
	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, SQLException {
		
		String state = request.getParameter("state");
		String deviceIdStr = request.getParameter("DeviceId");
		String selectedGroupBy = request.getParameter("selectedGrpBy");
		String filter=request.getParameter("filter");
		// Stays -1 when DeviceId is missing, empty or the literal "null"; any other non-numeric
		// value makes parseInt throw.
		int deviceId=-1;
		
		String closeOnCancel = request.getParameter("closeOnCancel");
		// Normalised to exactly "true" or "false", because it is appended raw to URLs and parsed
		// with new Boolean in the save branch.
		if(closeOnCancel == null || !closeOnCancel.equals("true"))
			closeOnCancel="false";
		
		String fromLanding = request.getParameter("fromLanding");
		// The attribute is only set when the flag is true; otherwise it is absent rather than
		// false.
		if(fromLanding!=null && fromLanding.equalsIgnoreCase("true")){
			request.setAttribute("fromLanding", new Boolean(true));
		}
		
		/*
		 * Get the policyID for the device for importing parameters value from policy table as default value
		 */
		int policyId = -1000;
		// policyId keeps -1000 when there is no device or the device has no policy; otherwise it
		// takes that policy's id.
		if(deviceIdStr == null || deviceIdStr.equals("") || deviceIdStr.equals("null"))
			deviceId = -1;
		else {
			deviceId = Integer.parseInt(deviceIdStr);
			Policy policy = PolicyMetaData.getPolicyForDeviceId(deviceId);
			if(policy == null || policy.equals("null") || policy.equals(""))
				policyId = -1000;
			else {
				policyId = policy.getPolicyId();
				LOG.debug("policyId ID IS : "+policyId);
			}
		}
		
		// Loads every parameter ("All") for the device and echoes the navigation parameters as
		// attributes, so the included JSP can build its links back.
		if (state != null && state.equals("configDevice")) {
			List AgentSetupList = AgentSetupMetaData.getAgentParametersListForDevice(deviceId, "All");
			request.setAttribute("agentSetupList", AgentSetupList);
			request.setAttribute("stage", request.getParameter("stage"));
			request.setAttribute("selectedGrpBy", selectedGroupBy);
			request.setAttribute("filter",filter);
			request.setAttribute("DeviceId", deviceIdStr);
			request.setAttribute("showResourceInfo", "true");
			request.setAttribute("resourceName", "Device");
			String url = "/jsp/AgentSetup.jsp?closeOnCancel="+closeOnCancel;
			if(LOG.isDebugEnabled())
				LOG.debug("forwarding to: "+url);
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.include(request, response);
		}
		else if (state != null && state.equals("saveDevice")) {
			// deviceParamIds is built from the same "All" list that configDevice shows, so only
			// parameters that list holds for this device are accepted.
			List allParams = new ArrayList();
			Enumeration allParamNames = request.getParameterNames();
			AgentSetupParameter asp1 = null, asp2=null;
			 boolean tsmOracleClientsFlag = false, autoTsmAssociation=false;
			 String pageFrom = "AllDevices";
			List<Integer> deviceParamIds = new ArrayList<Integer>();
			for (Object p : AgentSetupMetaData.getAgentParametersListForDevice(deviceId, "All"))
				deviceParamIds.add(((AgentSetupParameter) p).getAsIndex());
			if(request.getParameter("pageFrom")!=null)
				pageFrom = request.getParameter("pageFrom"); 

			while (allParamNames.hasMoreElements()) {
				String paramValue = null;
				String paramName = (String) allParamNames.nextElement();
				// Every request parameter name goes through the conversion before the "param"
				// prefix check, so names such as "state" or "filter" give 0 and log a warning.
				int paramId = convertParamStringToId(paramName);
				if(paramName.startsWith("param")){
					paramValue = request.getParameter(paramName);
									
					if(LOG.isDebugEnabled() && !paramName.equals("param_3104")) LOG.debug("paramName ="+ paramName+":value="+paramValue);
				}
				else
					continue;
				// saveDevice needs a numeric DeviceId, since deviceIdStr is parsed again here and
				// at each step below.
				AgentSetupParameter ssp = AgentSetupMetaData.getAgentSetupParameterForDevice(Integer.parseInt(deviceIdStr),paramId);
				// no parameter for the page's other fields (param_N_available, param_rN_weekly), nor one
				// that is not the device's own (its page shows only those)
				if(ssp == null || !deviceParamIds.contains(paramId))
					continue;
				
				// The stored record is re-stamped with the request's index, policy and device; an
				// encrypted parameter is encrypted only when its value differs (ignoring case)
				// from the stored device value, so an unchanged value is saved as sent.
				ssp.setAsIndex(paramId);
				ssp.setPolicyId(policyId);
				ssp.setDeviceId(Integer.parseInt(deviceIdStr));

				/*
				 * Encrypt these parameters.
				 */
				if(ssp.isAsEncrypted())
					if(!ssp.getDeviceValue().equalsIgnoreCase(paramValue))
						paramValue = CryptUtils.encrypt(paramValue);
				
				// These flags and the asp1/asp2 references are only acted on after the loop,
				// because parameter names arrive in no fixed order, so 2117 may be read after 2123
				// or 2124.
				if(paramId == 2117 && paramValue.equalsIgnoreCase("false"))
					tsmOracleClientsFlag = true;
				
				if(paramId == 2123 && (paramValue.equalsIgnoreCase("false") || paramValue.equalsIgnoreCase("ttnull")))
					autoTsmAssociation=true;
				
				// asp1 and asp2 are the same objects already added to allParams, so resetting them
				// after the loop changes what gets saved.
				if(paramId == 2123)
					asp1 = ssp;
				
				if(paramId == 2124)
					asp2 = ssp;
				
				/*
				 * Empty values of these parameters are stored as the special "ttnull" string.
				 */
				if(paramId == 2412||paramId == 2913 || paramId == 2302 || paramId == 2303 || paramId == 2304 || paramId == 2407
						|| paramId == 2408 || paramId == 2409 || paramId == 2410 || paramId == 2411 || paramId == 2908 || paramId == 2909
						|| paramId == 2911 || paramId == 2912)
				{
					// Only for the listed ids: for example, param_2302 posted as "" is saved as
					// "ttnull", while any other id keeps "".
					if(paramValue.equals(""))
					{
						paramValue = "ttnull";
					}
				}

				// The device value and the setup value always end up equal for each saved
				// parameter.
				ssp.setDeviceValue(paramValue);
				ssp.setAsValue(paramValue);
				allParams.add(ssp);
			}
			
			// 2117 set to "false" clears both 2123 and 2124; 2123 set to "false" or "ttnull"
			// clears only 2124.
			if(tsmOracleClientsFlag)
			{
				if(null!=asp1){
					asp1.setAsValue("ttnull");
					asp1.setDeviceValue("ttnull");
				}
				if(null!=asp2){
					asp2.setAsValue("ttnull");
					asp2.setDeviceValue("ttnull");
				}
				
			}
			if(autoTsmAssociation && null!=asp2){
				asp2.setAsValue("ttnull");
				asp2.setDeviceValue("ttnull");
			}
			// pushId is -1000 for devices with the osRoleMiscSubagentPushId role; otherwise it is
			// the device's policy id, or -1 when it has none.
			int pushId = -1;
			Device dev = DeviceMetaData.getDevice(deviceId);
			if(dev.isRole("osRoleMiscSubagentPushId")){
				pushId = -1000;
			} 
			else {
				Policy policy = PolicyMetaData.getPolicyForDeviceId(dev.getDeviceId());
				if (policy!=null) pushId = policy.getPolicyId(); 
			}
				
			// The save happens before the VC branch reads parameters 8113, 8114 and 8115 back for
			// this device and policy.
			AgentSetupMetaData.updateAgentSetupParametersbyDevice(deviceId, allParams);
			
			/*
			 * Update the child VMs and hosts when the VC parameters change.
			 */
			List<Integer>childDeviceIdList = null;
			List<Integer> agentDeviceIdList = null;
			if ("VMware VC".equalsIgnoreCase(dev.getOs())){
				
				List<AgentSetupParameter> childDeviceConnectionParamsList= new ArrayList<AgentSetupParameter>();
				int rowsAffected = -1;
				// For each child, the same parameter objects are re-stamped with the child's id.
				// An update is tried first, and an insert runs only when no row changed, so the
				// objects end up carrying the last child's id.
				List<AgentSetupParameter>vcConnectionParamsList = AgentSetupMetaData.getAgentSetupParameterWithDeviceIdPolicyIdParamId(deviceId, policyId, "8113, 8114, 8115");
				
				childDeviceIdList = VCMetaData.getChildDevicesForVC(deviceId);
				// Only set in this VC branch; the push step below re-checks the same OS test
				// before reading it.
				agentDeviceIdList = VCMetaData.getAgentDeviceIdForVCAndChildDevices(childDeviceIdList,deviceId);
				
                
                 for (int childDeviceId:childDeviceIdList)
                 {
                	 childDeviceConnectionParamsList= new ArrayList<AgentSetupParameter>();
							for(AgentSetupParameter asp : vcConnectionParamsList){
							asp.setDeviceId(childDeviceId);
							childDeviceConnectionParamsList.add(asp);
							
							}
						rowsAffected = AgentSetupMetaData.updateAgentSetupParametersList(childDeviceConnectionParamsList, policyId);
						if(rowsAffected == 0)
							AgentSetupMetaData.insertAgentSetupParameterValues(childDeviceConnectionParamsList);
				}
				
		    }
			
			/*
			 * Update the ESX connection parameters.
			 */
			else if("VMware ESX".equalsIgnoreCase(dev.getOs())){
				// The ESX connection parameters are read with device id -1, then updated, or
				// inserted when the update touches no row.
				List<AgentSetupParameter>esxConnectionParamsList = AgentSetupMetaData.getAgentSetupParameterWithDeviceIdPolicyIdParamId(-1, policyId,"8113, 8114, 8115");
				int rowsAffected = AgentSetupMetaData.updateAgentSetupParametersList(esxConnectionParamsList, policyId);
				if(rowsAffected == 0)
					AgentSetupMetaData.insertAgentSetupParameterValues(esxConnectionParamsList);
			}
			
            if ("VMware VC".equalsIgnoreCase(dev.getOs())){
                
				// Queues one push item per agent device found for the VC and its children, each
				// tagged with pushId.
				for (int agentDeviceId:agentDeviceIdList)
				{
					LOG.info("agentDeviceId " +agentDeviceId);
					//Once the vc parameters are updated , update the Agent changes
					AgentPushItem api = new AgentPushItem(agentDeviceId, System.currentTimeMillis(), agentDeviceId+"", 0L, 0,102,pushId,"Monkey Wrench");
					AgentSetupMetaData.insertPushItem(api);
					LOG.info("Agent Push for VC completed. AgentDeviceId: " + agentDeviceId);
				}
            }
            else
            { 
            // Push the agent changes for the device, except for standalone VMs
			AgentPushItem api = new AgentPushItem(deviceId, System.currentTimeMillis(), deviceId+"", 0L, 0,102,pushId,"Monkey Wrench");
			// The push item is built for every OS, but it is only queued when the OS is not
			// "VMware VM".
			if(!dev.getOs().equalsIgnoreCase("VMware VM"))
			{
			AgentSetupMetaData.insertPushItem(api);
			LOG.info("Agent Push Completed for DeviceId " + deviceId);
			}
			}
			// GettingStarted (matched ignoring case) goes back to its main action; any other
			// pageFrom returns to the device list in cancelDevice state. The list URL carries the
			// encoded group-by and filter, a timestamp and closeOnCancel, and the target page
			// writes the response through include.
			String url = "/DeviceListServlet";
			if(pageFrom.equalsIgnoreCase("GettingStarted"))
				url = "/GettingStarted.do?actionName=main";
			else{
				request.setAttribute("closeWindow", new Boolean(closeOnCancel));
				url =(new StringBuilder().append("/DeviceListServlet?deviceState=cancelDevice").append("&"))
				.append("selectedGrpBy").append("=").append(encodeQueryValue(selectedGroupBy)).append("&")
				.append("currentTime").append("=").append(System.currentTimeMillis()).append("&")
				.append("filter").append("=").append(encodeQueryValue(filter)).append("&")
				.append("closeOnCancel").append("=").append(closeOnCancel).toString();
			}
				
			if(LOG.isDebugEnabled()) LOG.debug("forwarding to: "+url);
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.include(request, response);
		}
		else if (state != null && state.equals("confirmConfig"))
		{
			// SMIS is tested first, so a device with both roles uses the SMIS list. Positions in
			// params follow the parameter list order: 1 and 2 (port and scheme) change on the
			// HTTPS retry, 3 on the namespace retry, and 5 and 6 are checked below.
			Device dev = DeviceMetaData.getDevice(deviceId);	
			String[] paramList=null;
			String remoteClass = null;
			Map map = new HashMap();

			List results = null;
			StringBuffer buffer = new StringBuffer();

			// parameters passed to the remote call
			Vector params = new Vector();		 
			
			// determine which parameters need to be supplied along with the remote class endpoint			
			if (dev.isRole("osRoleCollectionTypeSmis"))
			{
                paramList = ServerConstants.AGENT_SETUP_SMIS_PARAM_LIST;
				remoteClass = "mod.sys.smis.Smis.enumerateInstances";
			}
			else if (dev.isRole("osRoleCollectionTypeSnmp"))
			{
				paramList = ServerConstants.AGENT_SETUP_SNMP_PARAM_LIST;
				remoteClass = "mod.sys.poll.Poller.validateConfig";
			}
			
			// go get the parameters from the request and put them in a vector to pass along to the remote class
			for (int i = 0; i < paramList.length; i++)
			{ 
				if(LOG.isDebugEnabled() && !paramList[i].equals("confirmCredential")) LOG.debug("Adding parameter " + paramList[i] + "--->" + request.getParameter(paramList[i]));
				
				params.add(request.getParameter(paramList[i]));
			} 
			
			// encrypt the password if it hasn't been already
			if (dev.isRole("osRoleCollectionTypeSmis")) {
				// Element 5 is compared with the stored value of parameter 3104 and encrypted only
				// when it differs; an empty element 6 becomes "cim_computersystem", and the OS
				// name is added last.
				if(!params.get(5).equals(AgentSetupMetaData.getAgentSetupParameterForDevice(deviceId, 3104).getAsValue())){
					params.set(5,CryptUtils.encrypt((params.get(5).toString())));
				}
				if(params.get(6).equals("")) {params.set(6, "cim_computersystem");}
				params.add(dev.getOs());
			}
		
			try 
			{
				// The call goes to the /RPC2 path of the parent device of this subagent.
				URI uri = DeviceMetaData.getDeviceURI(DeviceMetaData.getParentDeviceForSubAgent(deviceId),"/RPC2");
				if(LOG.isDebugEnabled()) LOG.debug("Executing RPC call at "+uri);
				results = (List) XmlRpcUtils.execute(uri,remoteClass,params);
				
				 // if did not get a connection for SMIS, then try HTTPS.
				if(dev.isRole("osRoleCollectionTypeSmis"))
				{
					// One retry over HTTPS with the port from confirmHTTPSPort. LSI clone arrays
					// that report "0 instances found." are tried once more in namespace
					// /root/lsiarray13. If CIM_System is missing there, results is cleared so only
					// the fixed message is shown; if instances are found, cimNamespaceUpdate is
					// returned so the page can pick up the new namespace.
					if(results.get(0).equals("Unable to connect"))
					{					
						params.setElementAt(request.getParameter("confirmHTTPSPort"), 1);
						params.setElementAt("https", 2);
						results = (List) XmlRpcUtils.execute(uri,remoteClass,params);
					}
					
					if(dev.isRole("osRoleGeneralStorageArrayLsiClones")) {
						if (results.get(0).equals("0 instances found.")) {
							params.setElementAt("/root/lsiarray13", 3);
							results = (List) XmlRpcUtils.execute(uri,remoteClass,params);
							if(results.get(0).toString().trim().equals("CIM_System not found in namespace: root/lsiarray13"))
							{
								buffer.append("0 instances found.");
								results = null;
							}								
							else if(!results.get(0).equals("0 instances found.")) {
								buffer.append("Namespace updated on configuration page, please save the current configuration.<br><br>");
								map.put("cimNamespaceUpdate", "/root/lsiarray13");
							}
						}
					}
				}
			} 
			catch (Exception e)
			{
				// Any exception from the URI lookup or the calls ends here; results keeps whatever
				// the last completed call returned and is still printed below.
				buffer.append("IO Exception connecting to agent, check that the agent is running.");
			}
			
			if(results != null)
			{
				// "Unable to connect" is replaced by a fixed message; otherwise each result
				// element is written followed by <br>.
				if(results.get(0).equals("Unable to connect"))
				{
					buffer.append("Issues connecting with the provider, check that the provider is running and the ports are correct.");
				}
				else
				{			
					for (int i = 0; i < results.size(); i++)
					{
						buffer.append(results.get(i));
						buffer.append("<br>");
					}
				}			
			}

			// The JSON always holds confirmOutput and, after a namespace retry that found
			// instances, cimNamespaceUpdate.
			map.put("confirmOutput", buffer.toString());
			
			// convert to Json
			JSONObject jsonObject = JSONObject.fromObject(map);
						
			// write the converted JSON to the response
			PrintWriter writer = response.getWriter();
	
			// set return headers
			response.setContentType("text/txt");
		
			try 
			{
			    writer.print(jsonObject.toString());
			    writer.flush();
			} finally {
			    // The writer is closed even if printing fails.
			    writer.close();
			}
			
		}
		else if(state != null && state.equals("confirmOutput"))
		{
			// Only includes the output page; the page itself reads nothing from this branch.
			String url = "/jsp/TestProviderOutput.jsp";
			if(LOG.isDebugEnabled()) LOG.debug("forwarding to: "+url);
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.include(request, response);		
		}
	}

	/**
	 * String.valueOf turns a null value into the text "null" before encoding, so encode never
	 * receives null.
	 */
	private static String encodeQueryValue(String value) throws IOException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * convert the parameterString to number 
	 * Example: param_1117 will be converted to 1117
	 * Names without a numeric suffix are converted to 0.
	 * @param paramStr
	 * @return number from param parameter
	 */
	private int convertParamStringToId(String paramStr){
		// substring(6) drops the "param_" prefix. "param_r3_weekly" fails to parse and gives 0,
		// and a name shorter than six characters, such as "state", throws in substring; both are
		// caught and logged.
		int paramId =0;
		String l_strTempParam = paramStr;
		if(paramStr == null || paramStr.equals("null") || paramStr.equals("")) return paramId;
		try{
		paramStr = paramStr.substring(6);
		paramId = Integer.parseInt(paramStr);
		}
		catch(Exception e)
		{
			LOG.warn("Skipping Parameter :" + l_strTempParam + " in DeviceConfigServlet.convertParamStringToId()");
		}
		return  paramId;
	}
}
