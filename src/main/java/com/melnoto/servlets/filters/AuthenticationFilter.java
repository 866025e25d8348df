package com.melnoto.servlets.filters;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Filter for security.
 * The filter redirects to the login page if the user is not authenticated and that page is not static content.
 * 
 * Example: 
 * 
 * <filter>
 * 	<filter-name>AuthenticationFilter</filter-name>
 * 	<filter-class>com.melnoto.servlets.filters.AuthenticationFilter</filter-class>
 * </filter>
 * 
 * <filter-mapping>
 * 	<filter-name>AuthenticationFilter</filter-name>
 * 	<url-pattern>/*</url-pattern>
 * </filter-mapping>
 */
public class AuthenticationFilter implements Filter {
    private static final Log LOG = LogFactory.getLog("profiler");

    private FilterConfig filterConfig = null;

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    public void destroy() {
        this.filterConfig = null;
    }

    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {
            
        // Retrieve url for this request
        String url = ((HttpServletRequest) request).getRequestURI();
        url = url.toLowerCase();
        
        // Static resources and service endpoints need to be available regardless of authentication status
        if(isStaticContentUrl(url) || isWebServicesUrl(url) || isExternalAuthenticationUrl(url) || isInformationServiceUrl(url)) {
            // Call the next filter in the chain
            chain.doFilter(request, response);
            return;
        }

        String redirectUrl = "/LoginServlet";
        HttpSession session = ((HttpServletRequest) request).getSession(false);
        if(session == null) {
            LOG.info("Session is null. Redirecting to " + redirectUrl);
            ServletContext context = filterConfig.getServletContext();
            context.getRequestDispatcher(redirectUrl).forward(request, response);
            
            return;
        }

        if(session.getAttribute("sessionCurrentUser") == null) {
            LOG.info("User is null. Redirecting to " + redirectUrl);
            ServletContext context = filterConfig.getServletContext();
            context.getRequestDispatcher(redirectUrl).forward(request, response);

            return;
        }

        // Call the next filter in the chain
        chain.doFilter(request, response);
    }

    /**
     * Determines whether the content is static and does not require authentication
     * 
     * @param url
     *      URI for page
     *      
     * @return
     *      True if the content is public and no authentication is required; false otherwise
     */
    boolean isStaticContentUrl(String url) {
    	url = url.replaceAll(";[^/]*", "");
    	String directoryTraversal = "/../";
    	String urlDecodeString;
		try {
			urlDecodeString = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.error("Error while decoding URL: ", e);

			urlDecodeString = url;
		}
    	return url.endsWith(".css") 
    	    || url.endsWith(".jpeg") || url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".gif") || url.endsWith(".ico") 
    	    || url.endsWith(".js") || url.endsWith("server.jsp") || url.endsWith("thincontainer.jsp")
    	    || url.endsWith(".swf")
    	    
    	    // Directory traversal handled based on finding "/../" in the URL
    	    || (url.contains("/images/") && !url.endsWith(".jsp") && !urlDecodeString.contains(directoryTraversal))							// Images
    	    || (url.contains("/publish/") && !url.endsWith(".jsp") && !urlDecodeString.contains(directoryTraversal))   // Flash applets and other publish content
    	    ;
    			
    }

    boolean isWebServicesUrl(String url) {
        return url.endsWith("/ws") || url.contains("/ws/");
    }

    boolean isExternalAuthenticationUrl(String url) {
        return url.contains("/externalauthenticationservlet");
    }
    
    boolean isInformationServiceUrl(String url) {
    	return url.contains("/services/");
    }
}
