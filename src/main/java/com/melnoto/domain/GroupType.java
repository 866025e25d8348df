/*
 * Holds one group type key with a selected count and an available count, and turns the key into a
 * readable label. The constructor sets all three values and the setters replace them later.
 * getTypeName passes the stored key to the static getNameForType lookup. Serializable lets
 * instances be written out with standard Java serialization.
 */
package com.melnoto.domain;

import java.io.Serializable;

public class GroupType implements Serializable{

	/**
	 * The constructor takes selected before available, which is the reverse of the field order, so
	 * callers must pass the counts in that order.
	 */
	public GroupType(String type, int selected, int available) {
		this.type = type;
		this.selected = selected;
		this.available = available;
	}

	private String type = null;
	private int available;
	private int selected;

	
	
	public String getType() {
		return type;
	}

	/**
	 * Delegates to getNameForType with the current key, so a null type here throws
	 * NullPointerException.
	 */
	public String getTypeName() {
		return getNameForType(type);
	}
	
	
	   /**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	   /**
	 * @return the available
	 */
	public int getAvailable() {
		return available;
	}

	   /**
	 * @param available the available to set
	 */
	public void setAvailable(int available) {
		this.available = available;
	}

	/**
	 * @return the selected
	 */
	public int getSelected() {
		return selected;
	}

	/**
	 * @param selected
	 *            the selected to set
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}
	
	/**
	 * Compares the key against a fixed chain of keys with exact, case-sensitive equals and returns
	 * the first matching label. For example, "osRoleGroupTypeLun" gives "Storage - LUN", and any
	 * unmatched key gives "N/A". The key must be non-null because equals is called on it.
	 */
	public static String getNameForType(String type) {
		if ( type.equals("osRoleGroupTypeHostGroups") ) {
			return "Servers and NAS";
		} else if ( type.equals("osRoleGroupTypeSubGroups") ) { 
			return "SubGroup";
		} else if ( type.equals("osRoleGroupTypeBackupServers") ) { 
			return "Backup Server";
		} else if ( type.equals("osRoleGroupTypeBackupClients") ) { 
			return "Backup Client";
		} else if ( type.equals("osRoleGroupTypeFileSystem") ) { 
			return "Storage - Volume";
		} else if ( type.equals("osRoleGroupTypeShares") ) { 
			return "Storage - Share";
		} else if ( type.equals("osRoleGroupTypeSanSwithPorts") ) { 
			return "SAN Switch Ports";
		} else if ( type.equals("osRoleGroupTypeDatabases") ) { 
			return "Database";
		} else if ( type.equals("osRoleGroupTypeEmail") ) { 
			return "Email";
		} else if ( type.equals("osRoleGroupTypeSanGroups") ) { 
			return "SAN";
		} else if ( type.equals("osRoleGroupTypeFcPortGroups") ) { 
			return "SAN Switch Port";
		} else if ( type.equals("osRoleGroupTypeUsers") ) { 
			return "User";
		} else if ( type.equals("osRoleGroupTypeQtree") ) { 
			return "Storage - Qtree";
		} else if ( type.equals("osRoleGroupTypeLun") ) { 
			return "Storage - LUN";
		} else if ( type.equals("osRoleGeneralVmwareGroups") ) { 
			return "VMware VM";
		} else if ( type.equals("osRoleGeneralVmwareESXGroups") ) { 
			return "VMware ESX";
		} else if ( type.equals("osRoleGroupTypeQuantum") ) { 
			return "Quantum";
		} else {
			return "N/A";
		}
	}
}
