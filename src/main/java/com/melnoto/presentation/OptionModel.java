/*
 * Holds the value, label, selection state and optional CSS class of one select option, all set at
 * construction.
 */
package com.melnoto.presentation;

public class OptionModel {
    private String value;
    private String label;
    private boolean checked;
    private String cssClass;

    /**
     * This constructor leaves cssClass null, so HtmlViews leaves out the class attribute.
     */
    public OptionModel(String value, String label, boolean checked) {
        this.value = value;
        this.label = label;
        this.checked = checked;
    }

    public OptionModel(String value, String label, boolean checked, String cssClass) {
        this.value = value;
        this.label = label;
        this.checked = checked;
        this.cssClass = cssClass;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * When true, HtmlViews renders the option as selected.
     */
    public boolean isChecked() {
        return checked;
    }

    public String getCssClass() {
        return cssClass;
    }


}
