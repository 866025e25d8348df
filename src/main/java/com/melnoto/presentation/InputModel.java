package com.melnoto.presentation;

/**
 * Name and value of a form input that HtmlViews renders.
 */
public abstract class InputModel {
    private final String name;
    private final String value;

    protected InputModel(String name, String value) {
        this.name = name;
        this.value = value;
    }

    protected InputModel(String name, int value) {
        this(name, String.valueOf(value));
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
