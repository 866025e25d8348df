/*
 * A number input with a maximum length and an inline style, rendered by HtmlViews.
 */
package com.melnoto.presentation;

public class NumberInputModel extends InputModel{
    private String maxLength;
    private String cssStyle;

    public NumberInputModel(String name, int value, int maxLength, String cssStyle) {
        super(name, value);
        // Stored as text so that HtmlViews can render it; for example, 4 becomes "4".
        this.maxLength = ""+maxLength;
        this.cssStyle = cssStyle;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public String getCssStyle() {
        return cssStyle;
    }
}
