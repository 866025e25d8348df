/*
 * Carries one message about an operation on a table and maps its severity text to an icon file
 * name.
 */
package com.melnoto.domain;

public class TableMessage {
	public String tableName;
	public String operationName;
	public String messageType;
	public String messageText;
	public String severity;
	
	public TableMessage(String tableName, String operationName, String messageType, String messageText, String severity) {
		this.tableName = tableName;
		this.operationName = operationName;
		this.messageType = messageType;
		this.messageText = messageText;
		this.severity = severity;
	}


    /**
     * Matching is exact and case-sensitive. "OK", "Error" and "Warning" each get their own image,
     * while any other text, such as "warning", gets the unknown dot. A null severity throws
     * NullPointerException.
     */
    public static String getImage(String severity) {
        String imageName = "rt_unknown_dot.gif";

        if (severity.equals("OK"))
            imageName = "check.png";
        else if (severity.equals("Error"))
            imageName = "rt_error_dot.gif";
        else if (severity.equals("Warning"))
            imageName = "rt_warning_up.gif";

        return imageName;
    }

    public String getImage() {
        return getImage(severity);
    }
}
