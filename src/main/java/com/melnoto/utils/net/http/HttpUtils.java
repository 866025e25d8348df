/*
 * Each public call builds a fresh HttpClient through createClient, with the URI's user info as
 * preemptive basic credentials and one timeout for both connecting and reading. It sends the
 * request to the URI with the user info stripped by target, and execute turns any I/O failure into
 * an HttpException. Every path, failing ones included, releases the connection in a finally block.
 * isAlive waits 10 seconds, postFile 30 seconds, and executeMethod uses the timeout carried by the
 * HttpGetMethod.
 */
package com.melnoto.utils.net.http;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HTTP calls to the web servers of agents.
 */
public class HttpUtils {
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Preemptive authentication at AuthScope.ANY sends the Authorization header on the first
	 * request instead of waiting for a 401 challenge. User info is split at the first colon:
	 * "bob:a:b" gives user "bob" and password "a:b", and "bob" alone gives an empty password.
	 */
	private static HttpClient createClient(URI uri, int timeout) {
		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
		client.getHttpConnectionManager().getParams().setSoTimeout(timeout);
		String userInfo = uri.getUserInfo();
		if (userInfo != null) {
			int idx = userInfo.indexOf(':');
			client.getParams().setAuthenticationPreemptive(true);
			client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(
					idx < 0 ? userInfo : userInfo.substring(0, idx), idx < 0 ? "" : userInfo.substring(idx + 1)));
		}
		return client;
	}

	private static String target(URI uri) {
		return uri.getUserInfo() == null ? uri.toString() : uri.toString().replace(uri.getRawUserInfo() + "@", "");
	}

	/**
	 * Returns the status code unchecked; each caller decides which statuses count as failure.
	 */
	private static int execute(HttpClient client, HttpMethod method, URI uri) throws HttpException {
		try {
			return client.executeMethod(method);
		} catch (IOException e) {
			throw new HttpException("Cannot reach " + target(uri) + ": " + e.getMessage(), e);
		}
	}

	/**
	 * True when the server at uri answers; HttpException when it cannot be reached.
	 */
	public static boolean isAlive(URI uri) throws HttpException {
		GetMethod get = new GetMethod(target(uri));
		try {
			// The status is ignored, so a 404 or 500 still counts as alive; only an unreachable
			// server throws.
			execute(createClient(uri, 10000), get, uri);
			return true;
		} finally {
			get.releaseConnection();
		}
	}

	/**
	 * Uploads a file to uri as a multipart form post.
	 */
	public static void postFile(URI uri, File file) throws HttpException {
		PostMethod post = new PostMethod(target(uri));
		try {
			post.setRequestEntity(new MultipartRequestEntity(new Part[] { new FilePart(file.getName(), file) }, post.getParams()));
			// Any status other than 200, even 201 or 204, is reported as a failed upload.
			int status = execute(createClient(uri, 30000), post, uri);
			if (status != HttpStatus.SC_OK) {
				throw new HttpException("Upload of " + file.getName() + " to " + target(uri) + " failed: HTTP " + status);
			}
			LOG.debug("Posted " + file + " to " + target(uri));
		} catch (java.io.FileNotFoundException e) {
			throw new HttpException("No file " + file, e);
		} finally {
			post.releaseConnection();
		}
	}

	/**
	 * Runs a GET and returns the server's answer.
	 */
	public static HttpResponse executeMethod(HttpGetMethod method) throws HttpException {
		URI uri = method.getURI();
		GetMethod get = new GetMethod(target(uri));
		try {
			execute(createClient(uri, method.getConnectionTimeout()), get, uri);
			// HttpResponse reads the status, headers and body before the finally block releases
			// the connection. Any status is returned as it is, so the caller must check it.
			return new HttpResponse(get);
		} finally {
			get.releaseConnection();
		}
	}
}
