/*
 * Holds the state of one checkbox for HtmlViews.render(CheckBoxModel); the name and value are kept
 * in InputModel.
 */
package com.melnoto.presentation;

public class CheckBoxModel extends InputModel {
    private boolean checked;
    private String cssClass; // class
    private String id;
    private boolean disabled;

    /**
     * With this constructor, disabled stays false, so no disabled attribute is rendered.
     */
    public CheckBoxModel(String name, String value, String id, String cssClass, boolean checked) {
        super(name, value);
        this.id = id;
        this.cssClass = cssClass;
        this.checked = checked;
    }

    public CheckBoxModel(String name, String value, String id, String cssClass, boolean checked, boolean disabled) {
        this(name, value, id, cssClass, checked);
        this.disabled = disabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getCssClass() {
        return cssClass;
    }

    public String getId() {
        return id;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
