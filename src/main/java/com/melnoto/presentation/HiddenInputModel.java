/*
 * A hidden input with a name and a value, rendered by HtmlViews.
 */
package com.melnoto.presentation;

public class HiddenInputModel extends InputModel{
    public HiddenInputModel(String name, int value) {
        super(name, value);
    }

    public HiddenInputModel(String name, String value) {
        super(name, value);
    }

}
