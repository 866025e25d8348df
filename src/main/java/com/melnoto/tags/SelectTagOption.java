package com.melnoto.tags;

/**
 * An option the SelectTag renders: the text shown and the value posted.
 */
public interface SelectTagOption {

	String getOption();

	String getValue();
}
