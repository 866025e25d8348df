/*
 * Carries server setup form state: a parameter map, a per-section status map, a previous file age
 * category value, the selected section name and two display flags. The maps are raw and
 * package-private, and the accessors pass the same map objects through. Edits made to a returned
 * map therefore change this command directly.
 */
package com.melnoto.profiler.web.command;

import java.util.Map;

public class ServerSetupCommand {

	Map serverSetupParams;
	Map sectionsStatusMap;
	String previousFileAgeCatVal;
	String selectedSectionName;
	
	/**
	 * Both flags are primitive booleans and read false until a setter turns them on.
	 */
	boolean enableFileDownloadLink;
	boolean showDisabledHoverText;

	public Map getServerSetupParams() {
		return serverSetupParams;
	}

	public void setServerSetupParams(Map serverSetupParams) {
		this.serverSetupParams = serverSetupParams;
	}

	public Map getSectionsStatusMap() {
		return sectionsStatusMap;
	}

	public void setSectionsStatusMap(Map sectionsStatusMap) {
		this.sectionsStatusMap = sectionsStatusMap;
	}

	public String getPreviousFileAgeCatVal() {
		return previousFileAgeCatVal;
	}

	public void setPreviousFileAgeCatVal(String previousFileAgeCatVal) {
		this.previousFileAgeCatVal = previousFileAgeCatVal;
	}

	public String getSelectedSectionName() {
		return selectedSectionName;
	}

	public void setSelectedSectionName(String selectedSectionName) {
		this.selectedSectionName = selectedSectionName;
	}

	public boolean isEnableFileDownloadLink() {
		return enableFileDownloadLink;
	}

	public void setEnableFileDownloadLink(boolean enableFileDownloadLink) {
		this.enableFileDownloadLink = enableFileDownloadLink;
	}

	public void setShowDisabledHoverText(boolean showDisabledHoverText) {
		this.showDisabledHoverText = showDisabledHoverText;
	}

	public boolean isShowDisabledHoverText() {
		return showDisabledHoverText;
	}

	
}
