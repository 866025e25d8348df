package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.VCMetaData;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.profiler.domain.ServerSetup;
import com.melnoto.profiler.managers.ServerSetupManager;
import com.melnoto.profiler.web.command.ServerSetupCommand;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.CryptUtils;
import com.melnoto.utils.ServerLogUtils;
import com.melnoto.utils.TimeUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.mvc.SimpleFormController;

/**
 * This class is used to show and save the server setup parameters.
 */
public class ServerSetupController extends SimpleFormController 
		implements ServerConstants {

	private static final Log LOG = LogFactory.getLog("profiler");
	private static final String STATUS_DISABLED = "disabled";
	private static final String STATUS_SELECTED = "selected";
	private static final String STATUS_NONE = "";
	private static final String SECTION_FILE_ANALYSIS = "File Analysis";
	private ServerSetupManager ssManager;

	
	public ServerSetupManager getServerSetupManager()
	{
		return ssManager;
	}
	
	public void setServerSetupManager(ServerSetupManager ssManager)
	{
		this.ssManager = ssManager;
	}
	
	/**
	 * Refresh data(Method overridden from super class)
	 */
	@Override
	protected Object formBackingObject(HttpServletRequest request) 
			throws Exception {
		LOG.info("get form backing data");
		ServerSetupCommand ssCmd = null;
		String selectedSection = null; //currently selected section name of the screen
		
		//fetch currently selected section name
		if (request.getParameter("sectionName")!=null)
		{
			selectedSection = request.getParameter("sectionName");
		}
		
		//get all ProfilerServerSetupParams from the data base 
		Map sspSectionMap = ssManager.findAdministrationPageParameters();
		
		if (sspSectionMap != null) {
			
			//preserve sequence of the sections in the sectionStatusMap
			Map sectionStatusMap = new LinkedHashMap();
			String prevFileAgeCatVal = null;
			List sspFileAnalysisList = null;
			
			//set default values for status variables
			String curSection = null;
			String sectionStatus = null;
			boolean restricted = false;
			
			//by default enabled & enriched
			boolean enableFileDownloadLink = true;
			boolean showDisabledHoverText = true;
	  	    
            restricted = false;
			if(restricted)
			{
				enableFileDownloadLink = false;
			}
			
			//set status for all sections
			Iterator iter = sspSectionMap.entrySet().iterator();
			while(iter.hasNext()) {
				 curSection = (String)(((Map.Entry)iter.next()).getKey());
				 
				 //if no section was selected, then display first section as selected section
				 if(selectedSection == null) selectedSection = curSection;
				 
				 if(curSection.equals(selectedSection)) 
					 sectionStatus =  STATUS_SELECTED;
				 else sectionStatus = STATUS_NONE;
				 sectionStatusMap.put(curSection, sectionStatus);
			}
			
			sspFileAnalysisList = (List)sspSectionMap.get(SECTION_FILE_ANALYSIS);
			if (sspFileAnalysisList != null)
			{
				for (Iterator iterator = sspFileAnalysisList.iterator(); iterator.hasNext();)
				{
					ServerSetup ss = (ServerSetup)iterator.next();
					// index of the file age categories parameter
					if (ss.getIndex().intValue()==106)
					{
						prevFileAgeCatVal = ss.getValue();
						break;
					}
				}
			}
			
			ssCmd = new ServerSetupCommand();
			ssCmd.setServerSetupParams(sspSectionMap);
			ssCmd.setSectionsStatusMap(sectionStatusMap);
			ssCmd.setPreviousFileAgeCatVal(prevFileAgeCatVal);
			ssCmd.setSelectedSectionName(selectedSection);
			ssCmd.setEnableFileDownloadLink(enableFileDownloadLink);
			ssCmd.setShowDisabledHoverText(showDisabledHoverText);
			
		}
		
		return ssCmd;
	}

	/**
	 * Called when form is submitted (Method overridden from super class)
	 */
	@Override
	protected void doSubmitAction(Object command) throws Exception {
		LOG.info("process form submission");
		ServerSetupCommand ssCmd = (ServerSetupCommand)command;
		
		if(ssCmd != null && ssCmd.getServerSetupParams() != null)
		{
			Map paramsMap = ssCmd.getServerSetupParams();
			for(Iterator paramsIterator = paramsMap.entrySet().iterator();paramsIterator.hasNext();)
			{
				List sspList = (List)((Map.Entry)paramsIterator.next()).getValue();
				for(Iterator iter = sspList.iterator();iter.hasNext();)
				{
					ServerSetup ss = (ServerSetup)iter.next();
					
					if(LOG.isDebugEnabled())
					{
						LOG.debug("ServerSetup submitted: " + ss.toString());
					}
					
					if (ss.getName().equals("stFileAgeCategories")){
						//Push the changed categories to the agents
						String previousFileAgeVal=ssCmd.getPreviousFileAgeCatVal();
						String fileAgeCategory = ss.getValue();
						if (!previousFileAgeVal.equals(fileAgeCategory)) {
							List devices=DeviceMetaData.getRMAgents();
							AgentSetupMetaData.insertDevicesIntoPushList(devices);						
						} 
					} else if (ss.getName().equals("vmAgeCategories")){
						//Recalculate the VM age category data if the categories changed
						String previousFileAgeVal=ssManager.getSSPValue("vmAgeCategories");
						String fileAgeCategory = ss.getValue();
						if (!previousFileAgeVal.equals(fileAgeCategory)) {
							// stored first: the recomputation reads the new categories
							ssManager.updateSSPValue(ss);
							VCMetaData.updateVMAgeCategoryData("vmAgeCategories");						
						} 
					}else if (ss.getName().equals("vmAgeCategoriesByLastAccessTime")){
						//Recalculate the VM age category data if the categories changed
						String previousFileAgeVal=ServerSetupMetaData.getSSPValue("vmAgeCategoriesByLastAccessTime");
						String fileAgeCategory = ss.getValue();
						if (!previousFileAgeVal.equals(fileAgeCategory)) {
							// stored first: the recomputation reads the new categories
							ssManager.updateSSPValue(ss);
							VCMetaData.updateVMAgeCategoryData("vmAgeCategoriesByLastAccessTime");						
						} 
					}else if (ss.getName().equals("stDateFormat")){
						int newDateFormat=0;
						String newDateFormatStr = ss.getValue();
						try {
							newDateFormat=Integer.parseInt(newDateFormatStr);
						} catch (Exception e) {
							newDateFormat=0;
						}
						TimeUtils.setDateFormat(newDateFormat);
					} else if (ss.getName().equals("stCharset")){
						ReporterMetaData.setReportCharset(ss.getValue());
					} else if (ss.getName().equals("percentUsageColorCoding")){
						ReporterUtils.setColorCoding(ss.getValue(), "percentUsageColorCoding");
					} else if (ss.getName().equals("percentChangeIncreaseThresholdColorCoding")){
						ReporterUtils.setColorCoding(ss.getValue(), "percentChangeIncreaseThresholdColorCoding");
					} else if (ss.getName().equals("hostMonitorFilter")){
						try {
							ReporterUtils.setHostMonitorFilter(Integer.parseInt(ss.getValue().trim()));
						} catch (NumberFormatException e) {
							LOG.warn("Invalid host monitor filter value: " + ss.getValue());
						}
					} else if (ss.getName().equals("stWebServerLogLevel")){
						ServerLogUtils.setLoggingLevel(ss.getValue());
					} else if (ss.getName().equals("percentChangeDecreaseThresholdColorCoding")){
						ReporterUtils.setColorCoding(ss.getValue(), "percentChangeDecreaseThresholdColorCoding");
					}
					
					//encrypt a newly entered, non blank password
					if (ss.getInputType().equalsIgnoreCase("password")
							&& !ss.getValue().equalsIgnoreCase("*************************")
							&& ss.getValue().length()!=0)
					{
						ss.setValue(CryptUtils.encrypt(ss.getValue()));
					}
					//don't update a masked value, it is the same value as in the database
					if (!ss.getValue().equalsIgnoreCase("*************************"))
					{
						ssManager.updateSSPValue(ss);
					}
				} 				
			}			
		}
	}
}
