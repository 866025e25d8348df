/*
 * Builds escaped URL strings with Commons HttpClient method objects: initHttpMethod wraps a path
 * in a method of the chosen verb, then createUrl attaches the query parameters with non-empty
 * values and reads back the escaped URI. Each per-verb helper just pairs these two calls. A
 * URIException is logged and becomes an empty string rather than propagating, so callers must
 * treat "" as failure.
 */
package com.melnoto.utils.webutils;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.OptionsMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UrlBuilder {

    /**
     * Logs under the fixed category "profiler", not under this class's name.
     */
    private static final Log LOG = LogFactory.getLog("profiler");



    /**
     * Selects which HttpClient method class initHttpMethod builds; the enum is package-private, so
     * callers outside this package go through the per-verb helpers.
     */
    enum HttpMethods {
        GET,
        POST,
        PUT,
        HEAD,
        OPTIONS
    }

    private UrlBuilder(){
        throw new AssertionError("Call isn't allowed");
    }

    public static String createUrl(HttpMethod method,List<NameValuePair> queryParameters){
        if(method == null){
            throw new NullPointerException("http method is null");
        }
        // Parameters whose value is null or empty are dropped, so q=books plus page="" yields the
        // query q=books; a null or empty list leaves the method's existing query string untouched.
        if(CollectionUtils.isNotEmpty(queryParameters)){
            List<NameValuePair> notNullParameters = new LinkedList<NameValuePair>();
            for(NameValuePair parameter : queryParameters){
                if(StringUtils.isNotEmpty(parameter.getValue())){
                    notNullParameters.add(parameter);
                }
            }
            method.setQueryString(notNullParameters.toArray(new NameValuePair[notNullParameters.size()]));
        }
        try {
            URI uri = method.getURI();
            return uri.getEscapedURI();
        } catch (URIException e) {
            LOG.error("UrlBuilder.createUrl", e);
            return "";
        }
    }


    public static String createGetMethodUrl(String uriPath,List<NameValuePair> queryParameters){
        return createUrl(initHttpMethod(HttpMethods.GET,uriPath),queryParameters);
    }

    public static String createPostMethodUrl(String uriPath,List<NameValuePair> queryParameters){
        return createUrl(initHttpMethod(HttpMethods.POST,uriPath),queryParameters);
    }

    public static String createPutMethodUrl(String uriPath,List<NameValuePair> queryParameters){
        return createUrl(initHttpMethod(HttpMethods.PUT,uriPath),queryParameters);
    }

    public static String createHeadMethodUrl(String uriPath,List<NameValuePair> queryParameters){
        return createUrl(initHttpMethod(HttpMethods.HEAD,uriPath),queryParameters);
    }

    public static String createOptionsMethodUrl(String uriPath,List<NameValuePair> queryParameters){
        return createUrl(initHttpMethod(HttpMethods.OPTIONS,uriPath),queryParameters);
    }


    public static HttpMethod initHttpMethod(HttpMethods method,String uriPath){
        // Every constant not matched above, GET included, falls through to GetMethod; a null
        // argument throws NullPointerException at the switch.
        switch (method){
            case POST: return new PostMethod(uriPath);
            case PUT: return new PutMethod(uriPath);
            case HEAD: return new HeadMethod(uriPath);
            case OPTIONS: return new OptionsMethod(uriPath);
            default: return new GetMethod(uriPath);
        }
    }
}
