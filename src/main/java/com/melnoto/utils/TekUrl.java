/*
 * Appends name=value pairs to a path, choosing '?' for the first parameter and '&' after it;
 * values are UTF-8 URL-encoded, names are appended as given.
 */
package com.melnoto.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a URL from a path and query parameters (values URL-encoded).
 */
public class TekUrl {

	private final StringBuffer url;
	private boolean hasParams;

	public TekUrl(String path) {
		url = new StringBuffer(path);
		// A path that already holds '?' has a query, so the first added parameter starts with '&'.
		hasParams = path.indexOf('?') >= 0;
	}

	public void addParam(String name, Object value) {
		try {
			url.append(hasParams ? '&' : '?').append(name).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		hasParams = true;
	}

	public void addParam(String name, int value) {
		addParam(name, Integer.valueOf(value));
	}

	public String getUrl() {
		return url.toString();
	}
}
