/*
 * Turns the presentation models into HTML fragments returned as strings. Each render overload
 * writes its opening tag, adds attributes through renderAttribute and ends each element with a
 * newline. Rendering a select nests the option rendering, and the list overload joins hidden
 * inputs together.
 */
package com.melnoto.presentation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HtmlViews {
    /**
     * Maps a model property name to the HTML attribute it becomes; only names present here can be
     * rendered.
     */
    private static Map<String, String> mapJavaBensToHtmlAttributes = new HashMap<String, String>();

    static {
        mapJavaBensToHtmlAttributes.put("id", "id");
        mapJavaBensToHtmlAttributes.put("name", "name");
        mapJavaBensToHtmlAttributes.put("cssClass", "class");
        mapJavaBensToHtmlAttributes.put("cssStyle", "style");
        mapJavaBensToHtmlAttributes.put("onChange", "onchange");
        mapJavaBensToHtmlAttributes.put("size", "size");
        mapJavaBensToHtmlAttributes.put("value", "value");
        mapJavaBensToHtmlAttributes.put("selected", "selected");
        mapJavaBensToHtmlAttributes.put("multiple", "multiple");
        mapJavaBensToHtmlAttributes.put("maxLength", "maxlength");
    }

    /**
     * Appends nothing for a name not in the map or for a null, empty or whitespace-only value. For
     * example, ("cssClass", "wide") appends class="wide" with a leading space, and ("onChange",
     * "go()") appends onchange="go()".
     */
    static void renderAttribute(String name, String value, StringBuilder sb) {
        if (mapJavaBensToHtmlAttributes.containsKey(name) && StringUtils.isNotBlank(value)) {
            sb.append(" " + mapJavaBensToHtmlAttributes.get(name) + "=\"" + value + "\"");
        }
    }

    public static String render(SelectModel model) {
        StringBuilder sb = new StringBuilder();
        sb.append("<select");
        renderAttribute("id", model.getId(), sb);
        renderAttribute("name", model.getName(), sb);
        // multiple and size are null when SelectModel's five-argument constructor was used, so
        // both attributes are then left out.
        renderAttribute("multiple", model.getMultiple(), sb);
        renderAttribute("size", model.getSize(), sb);
        renderAttribute("cssClass", model.getCssClass(), sb);
        renderAttribute("cssStyle", model.getCssStyle(), sb);
        renderAttribute("onChange", model.getOnChange(), sb);
        sb.append(">\n");
        // Options are rendered in the order they were added to the model.
        for (OptionModel optionModel : model.getOptions()) {
            sb.append(render(optionModel));
        }
        sb.append("</select>\n");
        return sb.toString();
    }

    public static String render(OptionModel model) {
        StringBuilder sb = new StringBuilder();
        sb.append("<option");
        renderAttribute("value", model.getValue(), sb);
        renderAttribute("cssClass", model.getCssClass(), sb);
        // Going through renderAttribute gives a checked option selected="selected".
        if (model.isChecked()) {
            renderAttribute("selected", "selected", sb);
        }
        sb.append(">\n");
        sb.append(model.getLabel());
        sb.append("</option>\n");
        return sb.toString();
    }

    public static String render(HiddenInputModel model) {
        StringBuilder sb = new StringBuilder();
        sb.append("<input type=\"hidden\"");
        renderAttribute("name", model.getName(), sb);
        renderAttribute("value", model.getValue(), sb);
        sb.append("/>\n");
        return sb.toString();
    }

    public static String render(NumberInputModel model) {
        StringBuilder sb = new StringBuilder();
        sb.append("<input type=\"number\"");
        renderAttribute("name", model.getName(), sb);
        renderAttribute("value", model.getValue(), sb);
        renderAttribute("cssStyle", model.getCssStyle(), sb);
        // NumberInputModel always stores maxLength as a number string, which is never blank, so
        // this attribute is always written.
        renderAttribute("maxLength", model.getMaxLength(), sb);
        sb.append("/>\n");
        return sb.toString();
    }

    public static String render(CheckBoxModel model) {
        StringBuilder sb = new StringBuilder();
        sb.append("<input type=\"checkbox\"");
        renderAttribute("id", model.getId(), sb);
        renderAttribute("name", model.getName(), sb);
        renderAttribute("value", model.getValue(), sb);
        renderAttribute("cssClass", model.getCssClass(), sb);
        // checked and disabled are written directly as bare boolean attributes and are not looked
        // up in the map.
        if (model.isChecked()) {
            sb.append(" checked");
        }
        if(model.isDisabled()) {
            sb.append(" disabled");
        }
        sb.append("/>\n");
        return sb.toString();
    }

    /**
     * Joins the markup of each hidden input; an empty list gives an empty string.
     */
    public static String render(List<HiddenInputModel> control) {
        StringBuilder sb = new StringBuilder();
        for (HiddenInputModel model : control) {
            sb.append(render(model));
        }
        return sb.toString();
    }
}
