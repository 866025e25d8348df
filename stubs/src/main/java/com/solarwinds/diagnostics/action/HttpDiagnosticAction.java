/*
 * Stand-in for the maker's diagnostics gathering library (not served by any package registry):
 * fetches a URI over HTTP and stores the answer in the container as host/path.
 */
package com.solarwinds.diagnostics.action;

import com.solarwinds.diagnostics.result.ZipFileDiagnosticContainer;

import java.io.IOException;
import java.net.URI;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public class HttpDiagnosticAction extends DiagnosticAction {

	private URI uri;

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public void perform(ZipFileDiagnosticContainer container) throws Exception {
		GetMethod get = new GetMethod(uri.toString());
		try {
			int status = new HttpClient().executeMethod(get);
			if (status != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + status + " from " + uri);
			}
			String path = uri.getPath() == null || uri.getPath().length() <= 1 ? "response" : uri.getPath().substring(1);
			container.add(uri.getHost() + "/" + path, get.getResponseBodyAsStream());
		} finally {
			get.releaseConnection();
		}
	}
}
