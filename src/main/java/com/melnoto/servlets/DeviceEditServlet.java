/*
 * Serves the device add/edit popup: the deviceState parameter selects a create, edit or save flow,
 * and each flow fills request attributes and ends in one forward followed by return. Create checks
 * a license chosen by agent type id, then loads the blank setup parameter list. Edit loads a
 * stored device and its parameters. Save copies request fields into the setup parameters,
 * validates them, may probe a provider over HTTP, persists them and queues agent push items when
 * the parent agent changes. Validation and duplicate errors return to the same edit page through
 * the "DuplicateException" attribute.
 */
package com.melnoto.servlets;

import com.melnoto.domain.AgentPushItem;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.AgentType;
import com.melnoto.domain.AgentTypeMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.device.DeviceEditMetaData;
import com.melnoto.domain.device.DeviceSetupParameter;
import com.melnoto.profiler.managers.OrionIntegrationConfigManager;
import com.melnoto.profiler.managers.TrapsManager;
import com.melnoto.profiler.web.support.OrionSRMVerbInvoker;
import com.melnoto.profiler.web.support.exceptions.OrionSRMVerbInvocationException;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.CryptUtils;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.StringUtils;
import com.melnoto.utils.TreeRefreshTime;
import com.melnoto.utils.license.LicenseUtils;
import com.melnoto.utils.net.http.HttpGetMethod;
import com.melnoto.utils.net.http.HttpResponse;
import com.melnoto.utils.net.http.HttpUtils;

import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet whose only entry point is handleRequest, inherited from AbstractProfilerServlet; its two
 * collaborator fields are looked up by bean name from the Spring context.
 */
public class DeviceEditServlet extends AbstractProfilerServlet
implements ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");

	private static final long serialVersionUID = 1L;

	/**
	 * Both beans are fetched when the servlet instance is constructed, so the Spring context must
	 * already exist then; every request served by this instance shares them.
	 */
	OrionSRMVerbInvoker orionSRMVerbInvoker = (OrionSRMVerbInvoker) SpringApplicationContext
			.getBean("orionSRMVerbInvoker");
	
	OrionIntegrationConfigManager orionIntegrationConfigManager = (OrionIntegrationConfigManager) SpringApplicationContext
			.getBean("orionIntegrationConfigManager");

	public DeviceEditServlet() {
		super();
	}

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException, SQLException {

	
		// Set before any branch, so every page this servlet forwards to receives refresh=true.
		request.setAttribute("refresh","true");
		//default
		String url = "/jsp/DevicesEdit.jsp";
		// Matched case-insensitively against createDevice, createDeviceContinue, editDevice and
		// saveDevice; no forward happens when it is absent.
		String deviceState = request.getParameter("deviceState");
		String closeOnCancel = request.getParameter ("closeOnCancel");
		// Normalised to exactly "true" or "false" for the check at the end of save; equals is
		// case-sensitive, so "TRUE" becomes "false".
		if (closeOnCancel == null || !closeOnCancel.equals ("true")) {
			closeOnCancel = "false";
		}
		
		String closeOnSaveStr =	request.getParameter ("closeOnSave");
		boolean closeOnSave = true;
		
		// As with closeOnCancel, only the exact lowercase "true" turns closing after save on.
		if (closeOnSaveStr == null || !closeOnSaveStr.equals ("true")) {
			closeOnSave = false;
		}
		
		// Defaults to Manual when AddDeviceType is absent; only read for SMI-S role agents in the
		// create flow.
		String deviceAdditionType = "Manual";
		
		if (request.getParameter("AddDeviceType") != null) {
			deviceAdditionType = request.getParameter("AddDeviceType");
		}
		
		String fromLanding = request.getParameter ("fromLanding");
		// Compared case-insensitively, and the attribute is set only when true, so the page sees
		// null rather than false otherwise.
		if(fromLanding != null && fromLanding.equalsIgnoreCase ("true")) {
			request.setAttribute ("fromLanding", new Boolean(true));
		}
		
		if (deviceState != null) {
			if ((deviceState.equalsIgnoreCase("createDevice")) ||
					(deviceState.equalsIgnoreCase("createDeviceContinue"))) {
				boolean licensed = false;
				String agentType = request.getParameter("selLicensedAgent");

				// A missing or non-numeric selLicensedAgent makes parseInt throw
				// NumberFormatException, which leaves handleRequest.
				int agentTypeId = Integer.parseInt(agentType);
				AgentType agentTypeObj = AgentTypeMetaData
				  	.getInstance().getAgentTypeByTypeId(agentTypeId);
				
				// the license check depends on the agent type

				LicenseUtils licensUtils = LicenseUtils.getInstance();
				// The license check is chosen by agent type id. This first group skips licensing
				// in integration mode and otherwise checks the storage license against the current
				// disk count; later groups check backup tiers BU1 and BU2, storage with -1L, or
				// the server license, and any other id counts as licensed.
				if ((agentTypeId == 401)||
						(agentTypeId == 403)||
						(agentTypeId == 405)||
						(agentTypeId == 1101)||
						(agentTypeId == 1301)||
						(agentTypeId == 1601)||
						(agentTypeId == 2201)||
						(agentTypeId == 2901)||
						(agentTypeId == 2401)||
						(agentTypeId == 2701) ||
						(agentTypeId == 1001) ||
						(agentTypeId == 1003) ||
						(agentTypeId == 1701) ||
						(agentTypeId == 1702) ||
						(agentTypeId == 1703) ||
						(agentTypeId == 1704) ||
						(agentTypeId == 2901)) {
					
					if (orionIntegrationConfigManager.isOrionIntegrationMode()) {
						licensed = true;
					}else {
						// The disk count already used by storage-array devices is passed to
						// isStorageLicensed.
						int usedStorageDiskCount = DeviceMetaData.getStrgArrayDevicesDiskCount ();
						licensed = licensUtils.isStorageLicensed (usedStorageDiskCount);
					}
				} else if ((agentTypeId == 202) || (agentTypeId == 206) || (agentTypeId == 210)) {
					licensed = licensUtils.isBackupTierLicensed ("BU1");
				} else if ((agentTypeId == 201) || (agentTypeId == 203) ||
			    		(agentTypeId == 204) || (agentTypeId == 205)) {
					licensed = licensUtils.isBackupTierLicensed ("BU2");
				} else if ((agentTypeId == 2101) || (agentTypeId == 2102) || (agentTypeId == 105) || (agentTypeId == 112) ||
						(agentTypeId == 601) || (agentTypeId == 602) || (agentTypeId == 603) ||
						(agentTypeId == 1201) || (agentTypeId == 1202) ||
						(agentTypeId == AgentTypeConstants.NETAPP_OPERATIONS_MANAGER_ID) ||
						(agentTypeId == AgentTypeConstants.IBM_OPERATIONS_MANAGER_ID)) {
					// This group passes -1L instead of the current disk count used for the first
					// group.
					licensed = licensUtils.isStorageLicensed (-1L);
			    } else if ((agentTypeId == 103) || (agentTypeId == 102) || (agentTypeId == 110) || (agentTypeId == 111) || (agentTypeId == 108)) {
			    	licensed = licensUtils.isServerLicensed ();
				} else {
					// for other agents
					licensed = true;
				}
				
				// An unlicensed agent sends the user to the getting-started page; return stops the
				// flow so the default forward at the end never runs.
				if (!licensed) {
					url = "/GettingStarted.do?actionName=main";					
					if(LOG.isDebugEnabled()) LOG.debug("forwarding to: " + url);			    
				    ServletContext context = getServletContext();
		            RequestDispatcher rd = context.getRequestDispatcher(url);
		            rd.forward(request, response);
				    return;
				}
				
				String agentName = agentTypeObj.getAgentName();
				request.setAttribute("agentName", agentName);
				// Only plain createDevice diverts agents in the SMI-S collection role, while
				// createDeviceContinue goes on to the setup list. Example: AddDeviceType
				// "Discovery" leads to targeted discovery, with the agent name URL-encoded as
				// UTF-8.
				if (deviceState.equalsIgnoreCase("createDevice") && OsRoleMetaData.isOsInRole(agentName, "osRoleCollectionTypeSmis")) {
					// SMI-S agents are added through the provider page or through targeted discovery
					if (deviceAdditionType.equalsIgnoreCase("Manual")) {
						url = "/jsp/ProviderInfo.jsp";
					} else {
						url = "/TargetedDiscovery.do?actionName=main&SMISArrayName=" + java.net.URLEncoder.encode(agentName, "UTF-8");
					}
					
					if(LOG.isDebugEnabled()) LOG.debug("forwarding to: " + url);			    
				    ServletContext context = getServletContext();
				    RequestDispatcher rd = context.getRequestDispatcher(url);
				    rd.forward(request, response);
				    return;
				}
				
				 // Device id -1 asks for the setup values of a device not yet stored; save uses
				 // the same -1 to tell that the device is new.
				 List dspList = DeviceEditMetaData.getDeviceSetupValues(agentTypeId,-1);
				request.setAttribute("agentSetupList",dspList);
				request.setAttribute("agentName",agentTypeObj.getAgentName());
				request.setAttribute("selLicensedAgent",agentType);
			}
			// A separate if rather than else-if, but deviceState can match only one of these
			// names.
			if(deviceState.equalsIgnoreCase("editDevice"))
			{
				String device = request.getParameter("DeviceId");
				
				int deviceId = Integer.parseInt(device);
				Device dev = DeviceMetaData.getDevice(deviceId);
				// The agent type id comes from the stored device's OS name, not from a request
				// parameter.
				int agentTypeId = AgentTypeConstants.aNametoId(dev.getOs());	

				List dspList = DeviceEditMetaData.getDeviceSetupValues(agentTypeId,deviceId);
				
				request.setAttribute("agentSetupList",dspList);
				
				// Stored as a string so the page sees the same type that the create branch passes
				// from the raw parameter.
				request.setAttribute("selLicensedAgent",""+agentTypeId);
				request.setAttribute("deviceHostNames",dev.getHostName());
				request.setAttribute("ipAddress",dev.getDeviceIPAdress());
				request.setAttribute("hostOs",dev.getOs());
				// Only for this OS does the page get the data mover IP choices and the selected
				// primary IP, which is read from the device's parameter string and left empty when
				// there is no primaryIp key.
				if (dev.getOs().equals("EMC Data Mover") ){
					List dataMoverIP = DeviceMetaData.getDataMoverIPList(deviceId);
					request.setAttribute("dataMoverIPList",dataMoverIP);
					String selectedDataMoverIP = "";
					if (dev != null)
					{
						request.setAttribute("device", dev);

						Map keyValues = DeviceMetaData.getNASParams(dev.getParameters());
						
						if (keyValues.containsKey("primaryIp")) {
							selectedDataMoverIP = (String) keyValues.get("primaryIp");
						}
					}
					request.setAttribute("selecteddataMoverIPList",selectedDataMoverIP);
				}
			}
			
			if(deviceState.equalsIgnoreCase("saveDevice"))
			{
				// The refresh time is stamped first, so it changes even when validation later
				// fails.
				TreeRefreshTime.setRefreshTime(System.currentTimeMillis());
				String agentType = request.getParameter("selLicensedAgent");
				int agentTypeId = Integer.parseInt(agentType);
				String device = request.getParameter("DeviceId");
				int deviceId = Integer.parseInt(device);

				// For this OS the chosen primary IP is written straight away, before the other
				// parameters are validated.
				Device devTest = DeviceMetaData.getDevice(deviceId);
				if (devTest != null && devTest.getOs().equals("EMC Data Mover")){
					String primaryIp = request.getParameter("dataMoverIPList");
					DeviceMetaData.updateDeviceParams(deviceId,primaryIp);
				}
				// Stored values, or blank ones for -1, are loaded first; the loop then replaces
				// each exposed parameter's value with the request field "param_<index>".
				List dspList = DeviceEditMetaData.getDeviceSetupValues(agentTypeId,deviceId);
				AgentType agentTypeObj = AgentTypeMetaData
				  	.getInstance().getAgentTypeByTypeId(agentTypeId);
				String validation = "";
				boolean timeZoneAlter = false;
				DeviceSetupParameter ipaddressDsp  = null;
				DeviceSetupParameter portDsp = null;
				DeviceSetupParameter sslEnabledDsp = null;
				DeviceSetupParameter passwordDsp = null;
				// Holds the index-401 parameter when its submitted value is the literal "null"; it
				// is removed from the list before saving, so its stored value is left untouched.
				DeviceSetupParameter dsp1 = null;
				// The loop remembers the four parameters needed by the provider probe by index.
				// For each exposed one it encrypts the value when needed, rebuilds special input
				// types, stores the result and appends any validation messages.
				for(int i=0; i<dspList.size(); i++)
				{
					DeviceSetupParameter dsp = (DeviceSetupParameter)dspList.get(i);
					int index = dsp.getAsIndex();
					boolean exposed = (dsp.getAsExposed().equalsIgnoreCase("yes")?true:false);
					
					if(index == 401 )
					{
						String paramValue = request.getParameter("param_"+index);
						if(paramValue.equalsIgnoreCase("null"))
						{
							dsp1 = dsp;
							timeZoneAlter = true;
						}
					}
					else if (index == 101) {
                        ipaddressDsp = dsp;
                    }
                    else if (index == 103) {
                        portDsp = dsp;
                    }
                    else if (index == 1273526168) {
                        sslEnabledDsp = dsp;
                    }
                    else if (index == 1273510748) {
                        passwordDsp = dsp;
                    }
					
					if(exposed)
					{
						String userValue = request.getParameter("param_"+index);
						
						// A non-empty value is encrypted before it is stored. An empty one is an
						// error, except for the parameter at index 1273510748, which may be left
						// blank.
						if (dsp.isAsEncrypted())
						{
							if (userValue != null && userValue.length() >= 1)
							{
								userValue = CryptUtils.encrypt(userValue);
							} else {
								if (dsp.getAsIndex() != 1273510748) {
									validation += "Please enter the value for " +dsp.getAsDisplayName() + " <br> ";
								}
							}
						}
						// For iService inputs, getActualValue adds extra request fields to the
						// submitted value.
						if (dsp.getAsInputType()!=null && dsp.getAsInputType().equalsIgnoreCase("iService")) 
							userValue = getActualValue(dsp, request, userValue);
						
						if (dsp.getAsInputType()!=null && dsp.getAsInputType().equalsIgnoreCase("fczoningcheckbox")) {
							// The submitted value is replaced by the parameter's own index, so
							// getActualValue builds the zoning value from param_703 and the zoning
							// credentials only when that index is 703.
							userValue = getActualValue(dsp, request, "" + dsp.getAsIndex ());
						}
						// validate sees the final value, so it checks the encrypted or composed
						// string, not the raw input.
						dsp.setActualValue(userValue);		
						validation += validate(dsp);
					}
				}
                
                // DAS Provider information check
                if (validation.length() == 0 &&
                    OsRoleMetaData.isOsInRole(agentTypeObj.getAgentName(), "osRoleGeneralDas")) {
                    // Runs only when no validation messages exist and the agent is in the
                    // osRoleGeneralDas role. The Core-Version response header is added to dspList
                    // as a parameter at index 114, level 101, so it is saved with the rest. Any
                    // exception becomes the HTML-escaped validation message, which sends the user
                    // back to the edit page.
                    try {
                        String sslEnabled = sslEnabledDsp.getActualValue();
                        String password = passwordDsp.getActualValue();
                        // The loop above encrypted the password, so it is decrypted again before
                        // it goes into the URL.
                        if (passwordDsp.isAsEncrypted()) {
                            password = CryptUtils.decrypt(password);
                        }
                        String ipaddress = ipaddressDsp.getActualValue();
                        String port = portDsp.getActualValue();
                        StringBuilder urlStr = new StringBuilder();
                        (("1".equals(sslEnabled)) ?
                            urlStr.append("https://admin:" + password + "@") :
                            urlStr.append("http://")).
                            append(ipaddress).
                            append(":").
                            append(port).
                            append("/");
                        URI uri = new URI(urlStr.toString());
                        HttpGetMethod getMethod = new HttpGetMethod(uri);
                        getMethod.setConnectionTimeout(5000);
                        HttpResponse httpResponse = HttpUtils.executeMethod(getMethod);
                        String version = httpResponse.getResponseHeader("Core-Version");
                        DeviceSetupParameter versionDsp = new DeviceSetupParameter();
                        versionDsp.setDeviceId(deviceId);
                        versionDsp.setAsName("agentVersion");
                        versionDsp.setAsLevel(Integer.parseInt("101"));
                        versionDsp.setAsIndex(114);
                        versionDsp.setActualValue(version);
                        dspList.add(versionDsp);
                    }
                    catch (Exception e) {
                        // The cause's message is preferred, with toString as the fallback when no
                        // message exists, so the user never sees an empty error.
                        String msg = (e.getCause() == null) ? e.getMessage() : e.getCause().getMessage();
                        validation = escapeHtml((msg == null) ? e.toString() : msg);
                    }
                }
				// On validation errors the page shows the user's edited list, not a reloaded one,
				// under the same attribute that duplicate errors use.
				if(validation.length() >0)
				{
					request.setAttribute("DuplicateException",validation);
					request.setAttribute("agentSetupList",dspList);
					request.setAttribute("selLicensedAgent",agentType);
					request.setAttribute("agentName",agentTypeObj.getAgentName());
					// For an existing device, the host name and IP shown come from the stored
					// device, not from the submitted values.
					if(deviceId > 0)
					{
						Device dev = DeviceMetaData.getDevice(deviceId);
						request.setAttribute("deviceHostNames",dev.getHostName());
						request.setAttribute("ipAddress",dev.getDeviceIPAdress());
					}
					url = "/jsp/DevicesEdit.jsp";
					if(LOG.isDebugEnabled()) LOG.debug("forwarding to: " + url);
					ServletContext context = getServletContext();
		            RequestDispatcher rd = context.getRequestDispatcher(url);
		            rd.forward(request, response);
		            return;
		            
				}
				
				try
				{
					Device dev = null;
					Device parent_newdev = null;
					
					// The parent is read before the update, so the old parent can be compared with
					// the new one afterwards.
					parent_newdev = DeviceMetaData.getParentDeviceForSubAgent(deviceId);
					
					if (timeZoneAlter) {
                        dspList.remove(dsp1);
                    }
					// The device is reloaded from the returned id, and that id is used for every
					// later step.
					int newDeviceId = DeviceEditMetaData.updateDeviceValues(dspList,agentTypeId,deviceId);
					dev = DeviceMetaData.getDevice(newDeviceId);
					DeviceEditMetaData.enableSANByDefaultLicense(dev.getDeviceId(), agentTypeId);
					TrapsManager trapsManager = (TrapsManager) SpringApplicationContext
							.getBean("trapsManager");
					LOG.info("updating hostname for traps");
					// Trap records for this device id get the device's current host name after
					// every successful save.
					trapsManager.updateDeviceHostname(dev.getDeviceId(), dev
							.getHostName());
					// Only existing devices of the listed agent types or roles reach the push
					// logic. Any exception inside it is only logged, and the save still goes on to
					// the device list.
					if((deviceId != -1)	&&
					   ((agentTypeId == 1003) ||
						(agentTypeId == 1701) ||
				       (agentTypeId == 1703) ||
					   (agentTypeId == 1704) ||
					   (agentTypeId == 1702) ||
					   (agentTypeId == 401) ||
					   (agentTypeId == 405) ||
					   (agentTypeId == 1505) ||
					   (agentTypeId == 1508) ||
					   (agentTypeId == 2101) ||
					   (agentTypeId == 2102) ||
					   (agentTypeId == 1505) ||
					   (agentTypeId == 115) ||
					   (agentTypeId == 2001) ||
					   (agentTypeId == 403) ||
					   (agentTypeId == 1501) ||
					   (agentTypeId == 601) ||
					   (agentTypeId == 602) ||
					   (agentTypeId == 2201) || 
					   (agentTypeId == 603) || 
					   (agentTypeId == 2401) || 
					   (agentTypeId == 2601) || 
					   (agentTypeId == 2701) ||
					   (agentTypeId == 409) ||
					   (dev.isRole("osRoleGeneralQuantumSmis")) ||
					   (dev.isRole("osRoleGeneralStorageArray")) ||
					   (agentTypeId == 1201) ||
					   ((agentTypeId == 1202) &&
							!(dev.getOs().equals(AgentTypeConstants.EMC_AGENT))))){
											
						try
						{
							doAgentPush (dev);

							// 0 stands for no previous parent when compared with the parent id
							// after the save.
							int inParDevID = 0;
							if (parent_newdev != null){
								inParDevID = parent_newdev.getDeviceId();
							}
							// From here on parent_newdev refers to the parent after the save.
							parent_newdev = DeviceMetaData.getDevice(dev.getParentDeviceId());
							
							if(dev.getParentDeviceId() != inParDevID){
								if (inParDevID > 0)
								{				
									AgentPushItem api = new AgentPushItem(inParDevID,System.currentTimeMillis(), "Deleted",0,0,106, dev.getDeviceId(),"ReAssigning");
									AgentSetupMetaData.insertPushItem(api);	
								}
								if(dev.getParentDeviceId() > 0)
								{
									AgentPushItem api = new AgentPushItem(dev.getDeviceId(),System.currentTimeMillis(), dev.getDeviceIPAdress(),0,0,102, dev.getDeviceId(),"Configuration");
									AgentSetupMetaData.insertPushItem(api);	
								}
								// Example: old parent 0 and a new parent device found means the
								// first assignment, so the user is forwarded to the configuration
								// page instead of the device list.
								if ((inParDevID == 0) && (parent_newdev != null ))
								{
									url = "/DeviceConfigServlet?stage=create&state=configDevice&DeviceId="+dev.getDeviceId();
									if(LOG.isDebugEnabled()) LOG.debug("forwarding to: " + url);
									ServletContext context = getServletContext();
					                RequestDispatcher rd = context.getRequestDispatcher(url);
					                rd.forward(request, response);
					                return;
								}
							}else{
								// With the parent unchanged, these OS names queue a Deleted item,
								// code 106, for the current parent.
								if((dev.getOs().equals(AgentTypeConstants.NETAPP_AGENT)||dev.getOs().equals("IBM System Storage N Series")||dev.getOs().equals("ONStor")||dev.getOs().equals("EMC Isilon")))
								{
									AgentPushItem api = new AgentPushItem(dev.getParentDeviceId(),System.currentTimeMillis(), "Deleted",0,0,106, dev.getDeviceId(),"Configuration");
									AgentSetupMetaData.insertPushItem(api);	
								}
							}
						}
						catch(NumberFormatException e)
						{
							LOG.warn("Parent_Device_Id is passing as null"+e.getMessage());
						}
						catch(Exception e)
						{
							LOG.warn("Exception in changin subagent "+e.getMessage());
						}
					}
					if(deviceId == -1)
					{
					    dev.getOs();
						// A new device gets its parameter values inserted; for the listed types
						// the license is refreshed next, and a failure there is only logged.
						AgentSetupMetaData.insertParameterValuesForNewDevice(dev);
						if(agentTypeId == 401 || 
						   agentTypeId == 405 ||
						   agentTypeId == 1601 || 
						   agentTypeId == 2401 ||
						   agentTypeId == 2901){
							
							try {
								orionSRMVerbInvoker.refreshLicense();
							} catch (OrionSRMVerbInvocationException e) {
								LOG.error("RefreshLicense invocation failed", e);
							}
						}
						
						// new devices showing a host config link go on to the configuration page
						if (dev.isRole ("osRoleGuiShowHostConfigLink")
								|| dev.isRole ("osRoleGuiShowSubHostConfigLink")
								&& dev.getParentDeviceId() > 0) {
							// Reached when the device has osRoleGuiShowHostConfigLink, or has
							// osRoleGuiShowSubHostConfigLink and a parent id above 0, since &&
							// binds before ||.
							url = "/DeviceConfigServlet?stage=create&state=configDevice&DeviceId="+dev.getDeviceId();
							if(LOG.isDebugEnabled()) LOG.debug("forwarding to: " + url);
							ServletContext context = getServletContext();
			                RequestDispatcher rd = context.getRequestDispatcher(url);
			                rd.forward(request, response);
			                return;
						}				
				    } 
					
				}
				catch(DuplicateException e)
				{
					// Unlike the validation path, the list is reloaded from storage, so the user's
					// submitted values are replaced.
					dspList = DeviceEditMetaData.getDeviceSetupValues(agentTypeId,deviceId);
					request.setAttribute("DuplicateException",e.getMessage());
					request.setAttribute("agentSetupList",dspList);
					request.setAttribute("selLicensedAgent",agentType);
					request.setAttribute("agentName",agentTypeObj.getAgentName());
					if(deviceId > 0)
					{
						Device dev = DeviceMetaData.getDevice(deviceId);
						request.setAttribute("deviceHostNames",dev.getHostName());
						request.setAttribute("ipAddress",dev.getDeviceIPAdress());
					}
					url = "/jsp/DevicesEdit.jsp";
					if(LOG.isDebugEnabled()) LOG.debug("forwarding to: " + url);
					ServletContext context = getServletContext();
		            RequestDispatcher rd = context.getRequestDispatcher(url);
		            rd.forward(request, response);
		            return;
				}
					
				catch(Exception e)
				{
					// Any other failure is logged with its stack trace and rethrown to the caller.
					LOG.error(e.getMessage(), e);
					throw e;
				}
				
				// After a successful save the target is the device list; an existing device adds
				// deviceState=refresh.
				if(deviceId == -1)
					url = "/DeviceListServlet";
				else
					url = "/DeviceListServlet?deviceState=refresh";
				// The popup stays open only when both flags are off. Example: closeOnCancel
				// "false" with closeOnSave true still sets closeWindow.
				if (closeOnCancel.equals ("false") && !closeOnSave) {
					// do nothing.
				} else {
					if(LOG.isDebugEnabled()) LOG.debug("closing popup");
					request.setAttribute ("closeWindow", new Boolean(true));
				}
				
				
				
			}
			// Shared forward for create (the default edit page), edit and a successful save.
			if(LOG.isDebugEnabled()) LOG.debug("forwarding to: " + url);
			
		    ServletContext context = getServletContext();
		    RequestDispatcher rd = context.getRequestDispatcher(url);		    
		    rd.forward(request, response);
			return;
		}
	}
    
	/**
	 * Returns HTML-formatted messages for one parameter, or an empty string when it is valid. Only
	 * "text" inputs are type-checked. A missing value (null, the literal "null" or empty) is an
	 * error only when allowNull is "0"; otherwise the data type decides the rule. String and path
	 * each pass a character set to StringUtils.validateInput, and path's set has no $, / or \. An
	 * email is checked only when non-empty, and an int must parse.
	 */
	private String validate(DeviceSetupParameter dsp) {
		StringBuffer sb = new StringBuffer();
		if ("text".equals(dsp.getAsInputType()))
		{
			// a missing value is an error only when the parameter does not allow null
			if (((dsp.getActualValue() == null) || 
				dsp.getActualValue().equalsIgnoreCase("null") || dsp.getActualValue().length()==0) &&
				"0".equalsIgnoreCase(dsp.getAsAllowNull()))
			{
				sb.append("Please enter the value for " +dsp.getAsDisplayName() + " <br> ");
			}  else if ((dsp.getActualValue() != null) && dsp.getAsDataType().equalsIgnoreCase("String")) {
				if( StringUtils.validateInput( dsp.getActualValue(),"$^/\\;*?%&\"@#<>'," ) )
				{}else
					sb.append("Characters / \\ ; * ? $ % < > & \" ' and , cannot be used in ").append(dsp.getAsDisplayName()).append(" <br>");
			}else if ((dsp.getActualValue() != null) && dsp.getAsDataType().equalsIgnoreCase("path")) {
				if( StringUtils.validateInput( dsp.getActualValue(),"^;*?%&\"@#<>'," ) )
				{}else
					sb.append("Characters ; * ? % < > & \" ' and , cannot be used in ").append(dsp.getAsDisplayName()).append(" <br>");
			} else if ((dsp.getActualValue() != null) && (!dsp.getActualValue().equalsIgnoreCase("null")) && dsp.getActualValue().length()!=0 && dsp.getAsDataType().equalsIgnoreCase("email")) {
				if( StringUtils.validateEMail( dsp.getActualValue() ) )
				{}else
					sb.append("Please enter a valid e-Mail address in ").append(dsp.getAsDisplayName()).append(" <br>");
			} else if ((dsp.getActualValue() != null) && dsp.getAsDataType().equalsIgnoreCase("int")) {
				 try
				 {
					 Integer.parseInt(dsp.getActualValue());
				 }
				 catch(NumberFormatException e)
				 {
					 sb.append("Please enter a valid number in ").append(dsp.getAsDisplayName()).append(" <br> ");
				 }
			}
		}
		// Applies to every input type: value "0" at index 125 is rejected with a message asking
		// for a valid parent agent.
		if(dsp.getAsIndex() == 125 && dsp.getActualValue().equals("0"))
		{
			sb.append("Please Select a Valid Parent Agent for ").append(dsp.getAsDisplayName()).append(" <br> ");
		}
		return sb.toString();
	}
	
	/*
	 * Builds the stored value of iService and FC zoning parameters from their extra request fields.
	 */
	private String getActualValue(DeviceSetupParameter dsp, HttpServletRequest request, String indexValue) {
		// 1452 becomes "1452,<user>,<encrypted password>" and 1451 becomes "1451,<url>"; 703
		// becomes "<param_703>:;<user>:;<encrypted password>". A missing field becomes "ttnull",
		// and any other value is returned unchanged. Example: 1451 with no iService_url gives
		// "1451,ttnull".
		if (indexValue!=null){
			if(indexValue.equalsIgnoreCase("1452")) {
				String userName = request.getParameter("iService_User");
				String password = request.getParameter("iService_Password");
				if (password!=null) {
					password = CryptUtils.encrypt(password);
				}
				
				indexValue = indexValue + "," + ((userName!=null)?userName:"ttnull") + "," + ((password!=null)?password:"ttnull");
			} else if (indexValue.equalsIgnoreCase("1451")) {
				String url = request.getParameter("iService_url");
				indexValue = indexValue + "," + ((url!=null)?url:"ttnull");	
			} else if (indexValue.equalsIgnoreCase("703")){
			
				String zoning= request.getParameter("param_703");

				String userName = request.getParameter ("zoningUserName");
				String password = request.getParameter ("zoningPassword");
				
				if (password!=null) {					
					password = CryptUtils.encrypt(password);
				}
				indexValue = zoning + ":;"
							 + ((userName!=null)? userName:"ttnull")
							 + ":;" + ((password!=null)?password:"ttnull");
			}
		}
		return indexValue;
	}
	
	/**
	 * Replaces the five HTML-significant characters with entities so exception text can be placed
	 * in the page; null stays null. Example: "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Queues a Configuration push item, code 102, addressed to the parent device, only when the
	 * host OS name equals FIBRE_ALLIANCE_AGENT; otherwise it does nothing.
	 */
	private void doAgentPush(Device device){	
		// If Fibre Alliance agent then push configuration file
		if (AgentTypeConstants.FIBRE_ALLIANCE_AGENT.equals(device.getHostOsName())) {
			
			AgentPushItem api = new AgentPushItem(device.getParentDeviceId(),System.currentTimeMillis(), device.getDeviceIPAdress(),
					0, 0, 102, device.getDeviceId(),"Configuration");
			AgentSetupMetaData.insertPushItem(api);
		}
	}
}
