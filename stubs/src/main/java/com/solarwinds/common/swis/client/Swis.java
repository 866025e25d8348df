/*
 * Stand-in for the maker's SWIS client (not served by any package registry): invokes verbs of
 * the information service of an Orion server as JSON over HTTP with basic authentication.
 */
package com.solarwinds.common.swis.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import net.sf.json.JSONArray;
import net.sf.json.JSONSerializer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

public class Swis {

	private final String baseUrl;
	private final HttpClient client = new HttpClient();

	/**
	 * @param hostnameOrSwisUrl the service's JSON URL, or a host name for https on it
	 */
	public Swis(String hostnameOrSwisUrl, String username, String password) throws MalformedURLException {
		String url = hostnameOrSwisUrl.indexOf("://") > -1 ? hostnameOrSwisUrl : "https://" + hostnameOrSwisUrl;
		new URL(url);
		baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
		client.getParams().setAuthenticationPreemptive(true);
	}

	/**
	 * Invokes the verb of the entity with the arguments.
	 * 
	 * @return the parsed JSON answer (a JSON object or array, or the answer's text), null when empty
	 * @throws JsonHttpCallException when the server answers with an error status
	 */
	public Object invoke(String entity, String verb, Object[] args) throws IOException, JsonHttpCallException {
		PostMethod post = new PostMethod(baseUrl + "/Invoke/" + entity + "/" + verb);
		try {
			post.setRequestEntity(new StringRequestEntity(JSONArray.fromObject(args).toString(), "application/json", "UTF-8"));
			int status = client.executeMethod(post);
			String body = post.getResponseBodyAsString();
			if (status < 200 || status >= 300) {
				throw new JsonHttpCallException(status, body);
			}
			if (body == null || body.trim().length() == 0) {
				return null;
			}
			body = body.trim();
			return body.startsWith("{") || body.startsWith("[") ? JSONSerializer.toJSON(body) : body;
		} finally {
			post.releaseConnection();
		}
	}
}
