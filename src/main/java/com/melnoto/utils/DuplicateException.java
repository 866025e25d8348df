package com.melnoto.utils;

/**
 * Thrown when a record that must be unique (user, group, rule, script, ...) already exists.
 */
public class DuplicateException extends Exception {

	private static final long serialVersionUID = 1L;

	public DuplicateException(String message) {
		super(message);
	}
}
