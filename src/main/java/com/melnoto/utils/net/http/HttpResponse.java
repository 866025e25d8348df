package com.melnoto.utils.net.http;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;

/**
 * A server's answer to an executed request: status code, headers and body, read when it is
 * created so the connection can be released.
 */
public class HttpResponse {

	private int statusCode;

	private Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	private String body;

	public HttpResponse(HttpMethod method) throws HttpException {
		statusCode = method.getStatusCode();
		for (Header header : method.getResponseHeaders())
			headers.put(header.getName(), header.getValue());
		try {
			body = method.getResponseBodyAsString();
		} catch (IOException e) {
			throw new HttpException("Cannot read the response: " + e.getMessage(), e);
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * The value of the header (name matched ignoring case), null when the response has none.
	 */
	public String getResponseHeader(String name) {
		return headers.get(name);
	}

	public String getResponseBody() {
		return body;
	}
}
