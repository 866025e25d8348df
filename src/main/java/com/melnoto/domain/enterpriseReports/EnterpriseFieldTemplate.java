/*
 * Describes one report column: its actual name, display name and ID, plus optional layout and
 * summary settings such as data type, alignment, link, order and summary operation.
 * EnterpriseReportResults uses the data type and summary operation when it sorts rows and builds
 * the summary line.
 */
package com.melnoto.domain.enterpriseReports;

public class EnterpriseFieldTemplate {
    String actualName;
    String displayName;
    int id;
    int templateId;
    String dataType;
    String align;
    String link;
    String linkField;
    /**
     * Stored as an int flag: isSelected treats any nonzero value as selected, while setSelected
     * writes only 1 or 0.
     */
    int selected;
    int fieldOrder;
    String summaryOperation;

    /**
     * Only the names and ID are set here; every other field keeps its default of null or 0, so the
     * column starts unselected.
     */
    public EnterpriseFieldTemplate(String actualName, String displayName, int id) {
        this.actualName  = actualName;
        this.displayName = displayName;
        this.id = id;
    }

    /**
     * linkField comes after selected in the argument list, not next to link.
     */
    public EnterpriseFieldTemplate(String actualName, String displayName, int id, int templateId, String dataType, String align, String link, int selected, String linkField, int fieldOrder, String summaryOperation) {
        this.actualName  = actualName;
        this.displayName = displayName;
        this.id = id;
        this.templateId = templateId;
        this.dataType = dataType;
        this.align = align;
        this.link = link;
        this.linkField = linkField;
        this.selected = selected;
        this.fieldOrder = fieldOrder;
        this.summaryOperation = summaryOperation;
    }

    public String getActualName() {
        return actualName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getFieldId() {
        return id;
    }

    public String getDataType() {
        return dataType;
    }

    public String getAlign() {
        return align;
    }

    public String getLink() {
        return link;
    }

    public int getTemplateId() {
        return templateId;
    }

    public boolean isSelected() {
        if(selected == 0)
            return false;
        else
            return true;
    }

    public void setSelected(boolean selected) {
        if(selected) {
            this.selected = 1;
        }
        else {
            this.selected = 0;
        }
    }

    public int getFieldOrder() {
    	return fieldOrder;
    }

    public String getLinkField() {
        return linkField;
    }

    public String getSummaryOperation() {
        return summaryOperation;
    }
}
