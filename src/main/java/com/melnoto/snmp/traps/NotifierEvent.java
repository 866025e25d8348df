/*
 * Holds one trap event with the definition it is shown with, as a plain mutable bean whose setters
 * store their argument unchecked and whose getters return it as stored. Until set, the int fields
 * read 0, the flag reads false and the strings read null, so an unset severity or trap type looks
 * the same as a real 0.
 */
package com.melnoto.snmp.traps;

/**
 * A trap (event) with the definition it is shown with: name, severity, descriptions and
 * corrective action.
 */
public class NotifierEvent {

	private int trapEntryID;
	private String enterpriseOID;
	/**
	 * Generic type, specific type and enterprise OID together identify an SNMPv1 trap. With
	 * generic type 6 (enterprise specific, the value TrapEventsDBManager uses for the traps it
	 * raises), the specific type picks the trap within the enterprise.
	 */
	private int genericTrapType;
	private int specificTrapType;
	private boolean overrideSnmptrapsDef;
	/**
	 * TrapEventsDBManager.getSeverityString names 1 to 5 as Critical, Error, Warning, Information
	 * and Debug, and shows any other number, including the unset 0, as Unknown.
	 */
	private int severity;
	private String trapName;
	private String trapDescription;
	private String detailedTrapDescription;
	private String suggestedCorrAction;
	private String varBindingsText;

	public int getTrapEntryID() { return trapEntryID; }
	public void setTrapEntryID(int trapEntryID) { this.trapEntryID = trapEntryID; }
	public String getEnterpriseOID() { return enterpriseOID; }
	public void setEnterpriseOID(String enterpriseOID) { this.enterpriseOID = enterpriseOID; }
	public int getGenericTrapType() { return genericTrapType; }
	public void setGenericTrapType(int genericTrapType) { this.genericTrapType = genericTrapType; }
	public int getSpecificTrapType() { return specificTrapType; }
	public void setSpecificTrapType(int specificTrapType) { this.specificTrapType = specificTrapType; }
	public boolean isOverrideSnmptrapsDef() { return overrideSnmptrapsDef; }
	public void setOverrideSnmptrapsDef(boolean overrideSnmptrapsDef) { this.overrideSnmptrapsDef = overrideSnmptrapsDef; }
	public int getSeverity() { return severity; }
	public void setSeverity(int severity) { this.severity = severity; }
	public String getTrapName() { return trapName; }
	public void setTrapName(String trapName) { this.trapName = trapName; }
	public String getTrapDescription() { return trapDescription; }
	public void setTrapDescription(String trapDescription) { this.trapDescription = trapDescription; }
	public String getDetailedTrapDescription() { return detailedTrapDescription; }
	public void setDetailedTrapDescription(String detailedTrapDescription) { this.detailedTrapDescription = detailedTrapDescription; }
	public String getSuggestedCorrAction() { return suggestedCorrAction; }
	public void setSuggestedCorrAction(String suggestedCorrAction) { this.suggestedCorrAction = suggestedCorrAction; }
	public String getVarBindingsText() { return varBindingsText; }
	public void setVarBindingsText(String varBindingsText) { this.varBindingsText = varBindingsText; }
}
