package com.melnoto.profiler.web.command;

import com.melnoto.domain.dto.StorageLunInfo;
import com.melnoto.profiler.domain.Groups;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Form bean for editing a group and its members: devices, users, subgroups, file systems, shares
 * and LUNs. Setters store the given reference and getters return it unchanged, so a caller's later
 * changes to a list, map or array show through.
 */
public class GroupsCategoryCommand {

    /**
     * Public, unlike the other fields, so it can be read or replaced directly without the setter.
     */
    public Groups currGroup;
    private List allDevices;
    /**
     * Each *List field of type List starts as an empty ArrayList, so its getter is non-null until
     * a setter replaces it. The matching plain List fields start as null.
     */
    private List allDevicesList = new ArrayList();
    private List selectedDevice;
    /**
     * Selections are held as String arrays. They stay null until set, and nothing here checks them
     * against the available lists.
     */
    private String[] selectedDeviceList;
    private List allUsers;
    private List allUsersList = new ArrayList();
    private List selectedUsers;
    private String[] selectedUsersList;
    private List availSubGroups;
    private List availSubGroupsList = new ArrayList();
    private List selSubgroups;
    private String[] selSubgroupsList;
    private String groupType;

    /**
     * File system ids and shares are held as raw Maps alongside List and String[] counterparts.
     * Nothing here keeps the map, the list and the array in step.
     */
    private Map allFileSystemId;
    private List allFileSystemIdList = new ArrayList();
    private Map selectedFileSystemId;
    private String[] selectedFileSystemIdList;
    private Map availShares;
    private List availSharesList = new ArrayList();
    private Map selShares;
    private String[] selSharesList;
    private String regExp;
    /**
     * Booleans default to false when unset.
     */
    private boolean binary;
    private boolean hasSuperGroups;
    private String displayName;
    private boolean caseSensitive;
    private List vmRelationships;
    /**
     * Explicit false matches the default a boolean field already has.
     */
    private boolean optimize = false;
    /**
     * Typed lists of StorageLunInfo. They are null until set, with no empty default.
     */
    private List<StorageLunInfo> availableLunList;
    private List<StorageLunInfo> selectedLunList;
    /**
     * Maps a string key to a list of strings. It is null until set.
     */
    private Map<String, List<String>> deviceMap;
        
    /**
     * @return the vmRelationships
     */
    public List getVmRelationships() {
        return vmRelationships;
    }

    /**
     * @param vmRelationships the vmRelationships to set
     */
    public void setVmRelationships(List vmRelationships) {
        this.vmRelationships = vmRelationships;
    }

    /**
     * @return the currGroup
     */
    public Groups getCurrGroup() {
        return currGroup;
    }

    /**
     * @param currGroup the currGroup to set
     */
    public void setCurrGroup(Groups currGroup) {
        this.currGroup = currGroup;
    }

    /**
     * @return the allDevices
     */
    public List getAllDevices() {
        return allDevices;
    }

    /**
     * @param allDevices the allDevices to set
     */
    public void setAllDevices(List allDevices) {
        this.allDevices = allDevices;
    }

    /**
     * @return the allDevicesList
     */
    public List getAllDevicesList() {
        return allDevicesList;
    }

    /**
     * @param allDevicesList the allDevicesList to set
     */
    public void setAllDevicesList(List allDevicesList) {
        this.allDevicesList = allDevicesList;
    }

    /**
     * @return the selectedDevice
     */
    public List getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * @param selectedDevice the selectedDevice to set
     */
    public void setSelectedDevice(List selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    /**
     * @return the selectedDeviceList
     */
    public String[] getSelectedDeviceList() {
        return selectedDeviceList;
    }

    /**
     * @param selectedDeviceList the selectedDeviceList to set
     */
    public void setSelectedDeviceList(String[] selectedDeviceList) {
        this.selectedDeviceList = selectedDeviceList;
    }

    /**
     * @return the allUsers
     */
    public List getAllUsers() {
        return allUsers;
    }

    /**
     * @param allUsers the allUsers to set
     */
    public void setAllUsers(List allUsers) {
        this.allUsers = allUsers;
    }

    /**
     * @return the allUsersList
     */
    public List getAllUsersList() {
        return allUsersList;
    }

    /**
     * @param allUsersList the allUsersList to set
     */
    public void setAllUsersList(List allUsersList) {
        this.allUsersList = allUsersList;
    }

    /**
     * @return the selectedUsers
     */
    public List getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * @param selectedUsers the selectedUsers to set
     */
    public void setSelectedUsers(List selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    /**
     * @return the selectedUsersList
     */
    public String[] getSelectedUsersList() {
        return selectedUsersList;
    }

    /**
     * @param selectedUsersList the selectedUsersList to set
     */
    public void setSelectedUsersList(String[] selectedUsersList) {
        this.selectedUsersList = selectedUsersList;
    }

    /**
     * @return the availSubGroups
     */
    public List getAvailSubGroups() {
        return availSubGroups;
    }

    /**
     * @param availSubGroups the availSubGroups to set
     */
    public void setAvailSubGroups(List availSubGroups) {
        this.availSubGroups = availSubGroups;
    }

    /**
     * @return the availSubGroupsList
     */
    public List getAvailSubGroupsList() {
        return availSubGroupsList;
    }

    /**
     * @param availSubGroupsList the availSubGroupsList to set
     */
    public void setAvailSubGroupsList(List availSubGroupsList) {
        this.availSubGroupsList = availSubGroupsList;
    }

    /**
     * @return the selSubgroups
     */
    public List getSelSubgroups() {
        return selSubgroups;
    }

    /**
     * @param selSubgroups the selSubgroups to set
     */
    public void setSelSubgroups(List selSubgroups) {
        this.selSubgroups = selSubgroups;
    }

    /**
     * @return the selSubgroupsList
     */
    public String[] getSelSubgroupsList() {
        return selSubgroupsList;
    }

    /**
     * @param selSubgroupsList the selSubgroupsList to set
     */
    public void setSelSubgroupsList(String[] selSubgroupsList) {
        this.selSubgroupsList = selSubgroupsList;
    }

    /**
     * @return the groupType
     */
    public String getGroupType() {
        return groupType;
    }

    /**
     * @param groupType the groupType to set
     */
    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * @return the allFileSystemId
     */
    public Map getAllFileSystemId() {
        return allFileSystemId;
    }

    /**
     * @param allFileSystemId the allFileSystemId to set
     */
    public void setAllFileSystemId(Map allFileSystemId) {
        this.allFileSystemId = allFileSystemId;
    }

    /**
     * @return the allFileSystemIdList
     */
    public List getAllFileSystemIdList() {
        return allFileSystemIdList;
    }

    /**
     * @param allFileSystemIdList the allFileSystemIdList to set
     */
    public void setAllFileSystemIdList(List allFileSystemIdList) {
        this.allFileSystemIdList = allFileSystemIdList;
    }

    /**
     * @return the selectedFileSystemId
     */
    public Map getSelectedFileSystemId() {
        return selectedFileSystemId;
    }

    /**
     * @param selectedFileSystemId the selectedFileSystemId to set
     */
    public void setSelectedFileSystemId(Map selectedFileSystemId) {
        this.selectedFileSystemId = selectedFileSystemId;
    }

    /**
     * @return the hasSuperGroups
     */
    public boolean isHasSuperGroups() {
        return hasSuperGroups;
    }

    /**
     * @param hasSuperGroups the hasSuperGroups to set
     */
    public void setHasSuperGroups(boolean hasSuperGroups) {
        this.hasSuperGroups = hasSuperGroups;
    }

    /**
     * @return the selectedFileSystemIdList
     */
    public String[] getSelectedFileSystemIdList() {
        return selectedFileSystemIdList;
    }

    /**
     * @param selectedFileSystemIdList the selectedFileSystemIdList to set
     */
    public void setSelectedFileSystemIdList(String[] selectedFileSystemIdList) {
        this.selectedFileSystemIdList = selectedFileSystemIdList;
    }

    /**
     * @return the availSharesList
     */
    public List getAvailSharesList() {
        return availSharesList;
    }

    /**
     * @param availSharesList the availSharesList to set
     */
    public void setAvailSharesList(List availSharesList) {
        this.availSharesList = availSharesList;
    }

    /**
     * @return the selSharesList
     */
    public String[] getSelSharesList() {
        return selSharesList;
    }

    /**
     * @param selSharesList the selSharesList to set
     */
    public void setSelSharesList(String[] selSharesList) {
        this.selSharesList = selSharesList;
    }

    /**
     * @return the regExp
     */
    public String getRegExp() {
        return regExp;
    }

    /**
     * @param regExp the regExp to set
     */
    public void setRegExp(String regExp) {
        this.regExp = regExp;
    }

    /**
     * @return the binary
     */
    public boolean isBinary() {
        return binary;
    }

    /**
     * @param binary the binary to set
     */
    public void setBinary(boolean binary) {
        this.binary = binary;
    }

    /**
     * @return the availShares
     */
    public Map getAvailShares() {
        return availShares;
    }

    /**
     * @param availShares the availShares to set
     */
    public void setAvailShares(Map availShares) {
        this.availShares = availShares;
    }

    /**
     * @return the selShares
     */
    public Map getSelShares() {
        return selShares;
    }

    /**
     * @param selShares the selShares to set
     */
    public void setSelShares(Map selShares) {
        this.selShares = selShares;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param displayName the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the caseSensitive
     */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * @param caseSensitive the caseSensitive to set
     */
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * set optimize
     * @param optimize the optimize to set
     */
	public void setOptimize(boolean optimize) {
		this.optimize = optimize;
	}

	/**
	 * @return the optimize
	 */
	public boolean isOptimize() {
		return optimize;
	}

	public void setAvailableLunList(List<StorageLunInfo> availableLunList) {
		this.availableLunList = availableLunList;
	}

	public List<StorageLunInfo> getAvailableLunList() {
		return availableLunList;
	}

	public void setSelectedLunList(List<StorageLunInfo> selectedLunList) {
		this.selectedLunList = selectedLunList;
	}

	public List<StorageLunInfo> getSelectedLunList() {
		return selectedLunList;
	}

	public void setDeviceMap(Map<String, List<String>> deviceMap) {
		this.deviceMap = deviceMap;
	}

	public Map<String, List<String>> getDeviceMap() {
		return deviceMap;
	}

}
