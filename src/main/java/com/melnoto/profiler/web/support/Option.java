package com.melnoto.profiler.web.support;

/**
 * This interface represent option in select dropdown.
 */
public interface Option {
    /**
     * @return value of option in dropdown option tag
     */
    String getValue();

    /**
     * @return label is displayed in dropdown
     */
    String getLabel();
}
