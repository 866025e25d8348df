package com.melnoto.utils.net.http;

import java.net.URI;

/**
 * A GET request to run with HttpUtils.executeMethod: its URI (user info in it goes as basic
 * authentication) and connection timeout.
 */
public class HttpGetMethod {

	private URI uri;

	private int connectionTimeout = 10000;

	public HttpGetMethod(URI uri) {
		this.uri = uri;
	}

	public URI getURI() {
		return uri;
	}

	/** In milliseconds; 10 seconds unless set. */
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
}
