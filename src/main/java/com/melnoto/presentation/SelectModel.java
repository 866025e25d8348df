/*
 * Holds the attributes and the ordered options of one select element for HtmlViews to render. The
 * attributes are fixed when the model is built, and options are added afterwards with addOption.
 */
package com.melnoto.presentation;

import java.util.ArrayList;
import java.util.List;

public class SelectModel {
    private String id;
    private String name;
    private String cssClass;
    private String cssStyle;
    private String onChange;
    private String multiple;
    private String size;
    private List<OptionModel> options = new ArrayList<OptionModel>();

    /**
     * This constructor leaves multiple and size null, so neither attribute is rendered.
     */
    public SelectModel(String id, String name, String cssClass, String cssStyle, String onChange) {
        this.id = id;
        this.name = name;
        this.cssClass = cssClass;
        this.cssStyle = cssStyle;
        this.onChange = onChange;
    }

    /**
     * multiple and size are passed as strings and rendered only when they are not blank.
     */
    public SelectModel(String id, String name, String cssClass, String cssStyle, String onChange, String multiple, String size) {
        this.id = id;
        this.name = name;
        this.multiple = multiple;
        this.cssClass = cssClass;
        this.cssStyle = cssStyle;
        this.onChange = onChange;
        this.size = size;
    }

    public void addOption(OptionModel optionModel) {
        options.add(optionModel);
    }

    /**
     * Returns the list field itself, so changes made through it affect later rendering.
     */
    public List<OptionModel> getOptions() {
        return options;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCssClass() {
        return cssClass;
    }

    public String getCssStyle() {
        return cssStyle;
    }

    public String getOnChange() {
        return onChange;
    }

    public String getMultiple() {
        return multiple;
    }

    public String getSize() {
        return size;
    }

}
