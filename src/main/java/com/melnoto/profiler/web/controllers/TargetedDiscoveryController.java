/*
 * Serves the page and JSON calls that discover storage arrays through a provider at an address the
 * user enters. main builds the device-info view from agent-setup defaults. testConnection and
 * discover turn the command into a config table and send it over XML-RPC to the collector device's
 * /RPC2 endpoint. They then map the reply, or the error code that stands for it, to a localized
 * JSON message, and discover also replaces the nodes stored for that address. getDeviceConfig
 * returns credentials either from agent-setup defaults or from the stored discovery configuration.
 * The two managers are injected through setters, and the message source is fetched from the Spring
 * context when the controller is built.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.dataaccess.ProfilerProperties;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.model.StorageArray;
import com.melnoto.profiler.domain.DiscoveryConfigurations;
import com.melnoto.profiler.managers.LicenseManager;
import com.melnoto.profiler.managers.TargetedDiscoveryManager;
import com.melnoto.profiler.web.command.TargetedDiscoveryCommand;
import com.melnoto.profiler.web.support.SelectOption;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.CryptUtils;
import com.melnoto.utils.JSONUtil;
import com.melnoto.utils.StringUtils;
import com.melnoto.utils.net.XmlRpcUtils;

import java.net.ConnectException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.springframework.web.util.HtmlUtils;

/**
 * As a MultiActionController, requests are dispatched by name to the public handler methods, and a
 * handler's third parameter is a command object bound from the request parameters.
 */
public class TargetedDiscoveryController extends MultiActionController implements ServerConstants
{

	/** Spring Message Source instance */
	private ResourceBundleMessageSource messageSource = (ResourceBundleMessageSource)SpringApplicationContext.getBean("messageSource");
    /**
     * JSON key for the array of diagnostic strings that some failure responses send alongside the
     * main error text.
     */
    private String DIAGS_MESSAGES = "diagsMessages";
	
	// Manager to do the actual work
	private TargetedDiscoveryManager discoveryManager;
	
	// Manager for querying licenses
	private LicenseManager licenseManager;
	
	/**
	 * URLs keyed by names such as TROUBLE_SHOOTING_URL_PROVIDER_RESTART; it is set through
	 * setLinks and read when building the diagnostic anchors in deviceConnectionError.
	 */
	private Map<String, String> links;
	
    public Map<String, String> getLinks()
    {
        return links;
    }
    
    public void setLinks(Map<String, String> links)
    {
        this.links = links;
    }

	/**
	 * Shared "profiler" logger that the XML-RPC call and the error helpers use when they catch
	 * exceptions.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Renders the device-info view for the array type named by the SMISArrayName parameter: a
	 * provider-IP dropdown, help template id, field descriptions and default credentials.
	 */
	public ModelAndView main(HttpServletRequest request,
		HttpServletResponse response, TargetedDiscoveryCommand command)
	throws Exception
	{

		ModelAndView mav = new ModelAndView("TargetDiscoveryDeviceInfo");
		
		String deviceType = request.getParameter("SMISArrayName");

        String deviceCode = StringUtils.getDeviceCode(deviceType);
        
        //Get the help template id for the device type
        int deviceHelpTemplateId = discoveryManager.getDeviceHelpTemplateId(deviceType);

        // Get all the configured provider ips as select options
		List<SelectOption> providerIPList = new ArrayList<SelectOption>();
        // getSmisParams returns the connection settings as well as the agent-setup user name,
        // decrypted password and field descriptions; only the last five are put into the model
        // below.
        Map<String, String> config = getSmisParams(deviceType);
        List<String> configIps = discoveryManager.getAllConfigIpByDeviceType(deviceType);
        // Each configured IP becomes an option whose label and value are the same string, so the
        // form posts back the address exactly as stored.
        for(int i=0;i<configIps.size();i++)
        {
        	String option = configIps.get(i);
        	SelectOption so = new SelectOption();
        	so.setLabel(option);
        	so.setValue(option);
        	providerIPList.add(so);
        }
        
        mav.addObject("providerIPList", providerIPList);
        mav.addObject("deviceCode", deviceCode);
        mav.addObject("templateId", deviceHelpTemplateId);
        mav.addObject("Username_Description", config.get("Username_Description"));
        mav.addObject("Password_Description", config.get("Password_Description"));
        mav.addObject("IPAddress_Description", config.get("IPAddress_Description"));
        mav.addObject("userName", config.get("userName"));
        mav.addObject("password", config.get("password"));

		return mav;

	}

	/**
	 * Writes one JSON reply for a "connect" call. The reply is either a Map from the provider, or
	 * a String code produced by getXMLRPCResult when the call throws.
	 */
	public void testConnection(HttpServletRequest request,
		HttpServletResponse response, TargetedDiscoveryCommand command)
	throws Exception
	{

		Hashtable<String, Object> config = getDiscoveryConfig(command);

		Object result = getXMLRPCResult(config, command.getAgentTypeId(), "connect");

		// Example: a Map with ERROR "9005" goes to namespaceError, and a Map with neither SUCCESS
		// nor ERROR goes to deviceConnectionError.
		if (result instanceof Map)
		{
			Map resultMap = (Map)result;
			if (((Map)result).get(JSONUtil.SUCCESS) != null)
			{
				Map<String, Object> jsonResponse = new HashMap<String, Object>();
				jsonResponse.put(JSONUtil.SUCCESS,messageSource.getMessage("targetdiscovery.testconnection.success", null,request.getLocale()));
				JSONUtil.writeResponse(response, jsonResponse);
			} else if (resultMap.get(JSONUtil.ERROR) != null)
			{
				if (resultMap.get(JSONUtil.ERROR).equals("9004"))
				{
					invalidCredentials(request, response);
				} else if (resultMap.get(JSONUtil.ERROR).equals("9005"))
				{
					namespaceError(request, response);
				} else
				{
					deviceConnectionError(request, response, command);
				}
			} else
			{
				deviceConnectionError(request, response, command);
			}
		} else
		{
			// Any non-Map result is read as a code string: "9006" goes to smisModuleOffline,
			// "9003" to connectionFailed, and any other, such as "9100", to the generic error.
			if (((String)result).equals("9006"))
			{
				smisModuleOffline(request, response);
			} else if (((String)result).equals("9003"))
			{
				connectionFailed(request, response);
			} else
			{
				deviceConnectionError(request, response, command);
			}
		}

	}

	/**
	 * Builds the generic failure reply with four diagnostics in a fixed order. The second and
	 * third each contain an anchor opened by getLinkStart inside the message text and closed by
	 * appending getLinkEnd(true).
	 */
	private void deviceConnectionError(HttpServletRequest request,
	HttpServletResponse response,
	TargetedDiscoveryCommand command)
	throws Exception
	{

		Map<String,Object> jsonResponse = new HashMap<String,Object>();

		String link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_PROVIDER_RESTART"));
		String restartSMISProvider = messageSource.getMessage("targetdiscovery.testconnection.fail.diagmessage3",new String[]{link} ,request.getLocale());
		restartSMISProvider = restartSMISProvider + getLinkEnd(true);

		// The ports shown in the message are the agent-setup values for the command's device type,
		// not values entered by the user.
		Map<String, String> smisParams = getSmisParams(command.getDeviceType());

		Device collector = DeviceMetaData.getDevice(DeviceMetaData.getCollectorDeviceId());

		String serverIp = collector.getDeviceIPAdress();
		// The message is rendered as HTML, so the user-supplied address is escaped
		String providerIp = HtmlUtils.htmlEscape(command.getIpAddress());
		String httpPort = smisParams.get("HTTP_PORT");
		String httpsPort = smisParams.get("HTTPS_PORT");
		link = getLinkStart(links.get("TROUBLE_SHOOTING_URL_AGENT_PROVIDER_CONNECTION"));

		// Argument order must match the message's placeholders: server IP, provider IP, HTTP port,
		// HTTPS port, then the opening anchor.
		String serverProviderIssue = messageSource.getMessage("targetdiscovery.testconnection.fail.diagmessage2",new String[]{serverIp,providerIp,httpPort,httpsPort,link},request.getLocale());
		serverProviderIssue = serverProviderIssue + getLinkEnd(true);

		jsonResponse.put(JSONUtil.ERROR,messageSource.getMessage("targetdiscovery.testconnection.fail", null, request.getLocale()));
		String diags[] = {messageSource.getMessage("targetdiscovery.testconnection.fail.diagmessage1", null, request.getLocale()),
				serverProviderIssue,
				restartSMISProvider,
				messageSource.getMessage("targetdiscovery.testconnection.fail.diagmessage4", null, request.getLocale())};

		jsonResponse.put(DIAGS_MESSAGES, diags);

		JSONUtil.writeResponse(response, jsonResponse);
	}

	/**
	 * Runs the "discover" call and, on success, replaces the stored configuration and nodes for
	 * the address. Errors are reported through the same helpers that testConnection uses.
	 */
	public void discover(HttpServletRequest request,
		HttpServletResponse response, TargetedDiscoveryCommand command)
	throws Exception
	{

		Hashtable<String, Object> config = getDiscoveryConfig(command);

		Object result = getXMLRPCResult(config, command.getAgentTypeId(), "discover");

		Map<String, Object> jsonResponse = new HashMap<String, Object>();
		StringBuffer errorMessage = new StringBuffer();
		String link= "";

		// A non-empty Vector is a list of node maps, or an error carried in its first element; any
		// other result falls to the code-string branch below.
		if (result != null && result instanceof Vector && ((Vector)result).size() > 0)
		{
			// Insert Array into DB

			Vector<Map<String, Object>> nodes = (Vector<Map<String, Object>>)result;

			// Only the first element is checked for an error key; when it has none, every element
			// is treated as a node.
			if (nodes.get(0).get(JSONUtil.ERROR) != null)
			{
				String error = (String)nodes.get(0).get(JSONUtil.ERROR);
				if (error.equals("9002"))
				{
					String deviceType = command.getDeviceType();
		            String deviceCode = StringUtils.getDeviceCode(deviceType);
					// The help link comes from a message keyed by device code plus
					// ".provider.help.link". It is appended to the online help URL as "href=SMIS"
					// + linkName + ".htm".
					String linkName = messageSource.getMessage(deviceCode+".provider.help.link", null, request.getLocale());
					String helpURL = ProfilerProperties.getInstance().getOnlineHelpURL()
		               + "href=SMIS" + linkName + ".htm";
					link = getLinkStart(helpURL);
					jsonResponse.put(JSONUtil.ERROR, messageSource.getMessage("targetdiscovery.discover.noarrays", null, request.getLocale()));
					errorMessage.append(messageSource.getMessage("targetdiscovery.discover.noarrays.diagmessage1", new String[]{link}, request.getLocale()));
					errorMessage.append(getLinkEnd(true));
					String[] diags = {errorMessage.toString()};
					jsonResponse.put(DIAGS_MESSAGES,diags);
					JSONUtil.writeResponse(response, jsonResponse);
				} else if (error.equals("9004"))
				{
					invalidCredentials(request, response);
				} else if (error.equals("9005"))
				{
					namespaceError(request, response);
				} else
				{
					deviceConnectionError(request, response, command);
				}
			} else
			{

				// Delete any existing nodes for this IP to prevent duplicates
				discoveryManager.deleteAllNodesForIp(command.getIpAddress());
				// Saves the address, type, user name, encrypted password and the params table.
				// getDiscoveryConfig sets params only for agent type 1601, so for other types this
				// argument is null.
				discoveryManager.insertDiscoveryConfig(command.getIpAddress(), command.getDeviceType(), command.getUserName(), CryptUtils.encrypt(command.getPassword()),(Map<String,String>)config.get("params"));
				
				Map<String, StorageArray> licensedArraysInSrmMap = licenseManager.getLicensedArraysInSRM();

				for (Map<String, Object> node : nodes)
				{					
					// Example: serialnumber "ABC" and Identifier "01" give the key "ABC01", stored
					// as 1 when licensed and 0 otherwise. Each node must carry both fields, or
					// toString throws.
					Integer availableInSRM = licensedArraysInSrmMap.containsKey(node.get("serialnumber").toString() + node.get("Identifier").toString()) ? 1 : 0;
					// name and type are removed from the node before it is passed, so the map
					// given as the node's attributes holds only the remaining fields.
					discoveryManager.insertNode((String)node.remove("name"),
					command.getIpAddress(),
					command.getAgentTypeId(),
					(String)node.remove("type"), node, availableInSRM);
					
				}
				jsonResponse.put(JSONUtil.SUCCESS, "success");
				JSONUtil.writeResponse(response, jsonResponse);

			}
		} else
		{
			// Here the result is read as a code string and sent through the same three-way mapping
			// as in testConnection.
			if (((String)result).equals("9006"))
			{
				smisModuleOffline(request, response);
			} else if (((String)result).equals("9003"))
			{
				connectionFailed(request, response);
			} else
			{
				deviceConnectionError(request, response, command);
			}
		}

	}

	/**
	 * With no ipAddress parameter, returns the agent-setup defaults for the os parameter.
	 * Otherwise it returns the stored configuration for that address, decrypting the password
	 * saved by discover.
	 */
	public void getDeviceConfig(HttpServletRequest request,
		HttpServletResponse response)
	throws Exception
	{

		String ipAddress = request.getParameter("ipAddress");
		String os = request.getParameter("os");


		if (ipAddress == null)
		{
			// Return the defaults from agent setup
			Map<String, String> smisParams = getSmisParams(os);
			Map<String, Object> jsonResponse = new HashMap<String, Object>();
			jsonResponse.put("userName", smisParams.get("userName"));
			jsonResponse.put("password", smisParams.get("password"));
			jsonResponse.put("type", os);

			JSONUtil.writeResponse(response, jsonResponse);
		} else
		{

			// get from DB
			DiscoveryConfigurations config = discoveryManager.getDiscoveryConfig(ipAddress);

			Map<String, Object> jsonResponse = new HashMap<String, Object>();
			jsonResponse.put("userName", config.getUserName());
			jsonResponse.put("password", CryptUtils.decrypt(config.getPassword()));
			jsonResponse.put("type", config.getType());

			JSONUtil.writeResponse(response, jsonResponse);
		}

	}


	/**
	 * Returns the handler's reply, or a String code when the call throws. The remote method name
	 * is the discovery class plus "." plus method, for example "mod.sys.smis.Smis.connect".
	 */
	private Object getXMLRPCResult(Hashtable<String, Object> config, int agentTypeId, String method)
	throws Exception
	{

		// Find collector to find which machine it is running on
		Device collector = DeviceMetaData.getDevice(DeviceMetaData.getCollectorDeviceId());

		// Get the URI of the collector
		URI uri = DeviceMetaData.getDeviceURI(collector, "/RPC2");

		// The call carries a single positional argument, the config Hashtable.
		Vector params = new Vector();
		try
		{
			params.add(config);

			return XmlRpcUtils.execute(uri, getDiscoveryClass(agentTypeId) + "." + method, new Vector(params));
		} catch (Exception e)
		{

			LOG.error("Exception while executing XML-RPC call",e);

			// A failure message naming the Smis handler as having no default handler becomes
			// "9006", which callers report through smisModuleOffline.
			if (e.getMessage() != null &&
			e.getMessage().contains("mod.sys.smis.Smis") &&
			e.getMessage().contains("no default handler registered"))
			{
				return "9006";
			}

			// A connection refusal wrapped as the cause becomes "9003". Every other failure
			// becomes "9100", which callers send to deviceConnectionError.
			if (e.getCause() instanceof ConnectException)
			{
				return "9003";
			}

			return "9100";
		}
	}

	/**
	 * Builds the XML-RPC argument from the command. User name, address and password are trimmed,
	 * so none of them may be null, and the password is encrypted before it leaves.
	 */
	private Hashtable<String, Object> getDiscoveryConfig(TargetedDiscoveryCommand command)
	{

		Hashtable<String, Object> config = new Hashtable<String, Object>();

		config.put("userName", command.getUserName().trim());
		config.put("ipAddress", command.getIpAddress().trim());
		config.put("password", CryptUtils.encrypt(command.getPassword().trim()));
		config.put("type", command.getDeviceType());

		if (command.getAgentTypeId() == 1601)
		{
			config.put("params", getSmisDiscoveryConfigParams(command.getDeviceType()));
		}

		return config;

	}

	private Map<String, String> getSmisDiscoveryConfigParams(String arrayOs)
	{
		// Hashtable rejects null values, so each lookup here, and the added puts in getSmisParams,
		// must yield a value or put throws NullPointerException.
		Map<String, String> params = new Hashtable<String, String>();
		params.put("cimNamespace", AgentSetupMetaData.getOSSpecificValue(3102, arrayOs));
		params.put("HTTP_PORT", AgentSetupMetaData.getOSSpecificValue(3106, arrayOs));
		params.put("HTTPS_PORT", AgentSetupMetaData.getOSSpecificValue(3107, arrayOs));
		return params;
	}

	private Map<String, String> getSmisParams(String arrayOs)
	{

		// A new table is built on each call, so adding the credential and description keys here
		// leaves no shared state behind.
		Map<String, String> params = getSmisDiscoveryConfigParams(arrayOs);

		params.put("userName", AgentSetupMetaData.getOSSpecificValue(3103, arrayOs));
		String password = AgentSetupMetaData.getOSSpecificValue(3104, arrayOs);
		// Only a non-empty stored password is decrypted; an empty string is passed through as it
		// is.
		if(password != null && !password.equals(""))
		{
			password = CryptUtils.decrypt(password);
		}
		params.put("password", password);
		params.put("Username_Description", AgentSetupMetaData.getOSSpecificDescription(3103, arrayOs));
		params.put("Password_Description", AgentSetupMetaData.getOSSpecificDescription(3104, arrayOs));
		params.put("IPAddress_Description", AgentSetupMetaData.getOSSpecificDescription(3105, arrayOs));
		return params;

	}

	/**
	 * Like the other single-purpose error writers below, this one catches and logs a failed write
	 * instead of throwing, so the caller's handler still returns normally.
	 */
	private void connectionFailed(HttpServletRequest request,
		HttpServletResponse response)
	{

		Map<String, Object> jsonResponse = new HashMap<String, Object>();
		try
		{
			jsonResponse.put(JSONUtil.ERROR, messageSource.getMessage("targetdiscovery.discover.connection.fail", null, request.getLocale()));
			JSONUtil.writeResponse(response, jsonResponse);
		} catch (Exception e)
		{
			LOG.error("Exception writing JSON response",e);

		}

	}

	/**
	 * Writes an unknown-error reply with one diagnostic message under DIAGS_MESSAGES.
	 */
	private void unknownError(HttpServletRequest request,
		HttpServletResponse response)
	{

		Map<String, Object> jsonResponse = new HashMap<String, Object>();
		try
		{
			String[] diags = {messageSource.getMessage("targetdiscovery.discover.error.unknown.diagmessage1", null, request.getLocale())};
			jsonResponse.put(JSONUtil.ERROR, messageSource.getMessage("targetdiscovery.discover.error.unknown", null, request.getLocale()));
			jsonResponse.put(DIAGS_MESSAGES, diags);

			JSONUtil.writeResponse(response, jsonResponse);

		} catch (Exception e)
		{
			LOG.error("Exception writing JSON response",e);
		}

	}

	/**
	 * Writes the reply for code "9006", which getXMLRPCResult returns when the Smis handler is not
	 * registered.
	 */
	private void smisModuleOffline(HttpServletRequest request,
		HttpServletResponse response)
	{

		Map<String, Object> jsonResponse = new HashMap<String, Object>();
		try
		{
			jsonResponse.put(JSONUtil.ERROR, messageSource.getMessage("targetdiscovery.discover.error.smismoduleoffline", null, request.getLocale()));
			JSONUtil.writeResponse(response, jsonResponse);

		} catch (Exception e)
		{
			LOG.error("Exception writing JSON response",e);
		}

	}

	/**
	 * Writes the reply for provider error "9004", used by both testConnection and discover.
	 */
	private void invalidCredentials(HttpServletRequest request,
		HttpServletResponse response)
	{

		Map<String, Object> jsonResponse = new HashMap<String, Object>();
		try
		{
			jsonResponse.put(JSONUtil.ERROR, messageSource.getMessage("targetdiscovery.discover.error.invalidcredentials", null, request.getLocale()));
			JSONUtil.writeResponse(response, jsonResponse);
		} catch (Exception e)
		{
			LOG.error("Exception writing JSON response",e);
		}

	}

	/**
	 * Writes the reply for provider error "9005", adding one diagnostic message to explain the
	 * namespace failure.
	 */
	private void namespaceError(HttpServletRequest request,
		HttpServletResponse response)
	{

		Map<String, Object> jsonResponse = new HashMap<String, Object>();
		try
		{
			String[] diags = {messageSource.getMessage("targetdiscovery.discover.error.namespaceerror.diagmessage1", null, request.getLocale())};
			jsonResponse.put(JSONUtil.ERROR, messageSource.getMessage("targetdiscovery.discover.error.namespaceerror", null, request.getLocale()));
			jsonResponse.put(DIAGS_MESSAGES, diags);

			JSONUtil.writeResponse(response, jsonResponse);

		} catch (Exception e)
		{
			LOG.error("Exception writing JSON response",e);
		}

	}

	
	/**
	 * Maps an agent type to the XML-RPC handler name: 1601 gives the Smis handler, and any other
	 * id gives null.
	 */
	private String getDiscoveryClass(int agentTypeId)
	{
		if (agentTypeId == 1601)
		{
			return "mod.sys.smis.Smis";
		}

		return null;
	}

	
	public TargetedDiscoveryManager getDiscoveryManager()
	{
		return discoveryManager;
	}

	public void setDiscoveryManager(TargetedDiscoveryManager discoveryManager)
	{
		this.discoveryManager = discoveryManager;
	}

	public LicenseManager getLicenseManager()
	{
		return licenseManager;
	}

	public void setLicenseManager(LicenseManager licenseManager)
	{
		this.licenseManager = licenseManager;
	}

	/**
	 * Opens a diagnostic anchor with the URL inserted verbatim. The caller places the link text
	 * after it and closes it with getLinkEnd.
	 */
	private String getLinkStart(String url)
	{
		return "<a class=\"diagnoselinks\" target=\"blank\" href=\"" + url + "\">";
	}

	/**
	 * Returns the closing tag only when isLink is true; each call in this controller passes true.
	 */
	private String getLinkEnd(boolean isLink)
	{
		return isLink ? "</a>" : "";
	}
	
}
