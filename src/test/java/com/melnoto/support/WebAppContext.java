/*
 * Builds one MockServletContext and the root application context the first time either is asked
 * for, and the child web context the first time web() is called. Later calls return the same
 * objects. jdbc() makes sure the root context has started before asking SpringApplicationContext
 * for a template.
 */
package com.melnoto.support;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.melnoto.spring.SpringApplicationContext;

/**
 * The application's real Spring contexts from WEB-INF, loaded once over a MockServletContext
 * rooted at src/main/webapp, as the container would start them.
 */
public final class WebAppContext {

	/**
	 * These fields are only written inside the synchronized methods.
	 */
	private static MockServletContext servletContext;
	private static XmlWebApplicationContext root;
	private static XmlWebApplicationContext web;

	private WebAppContext() {
	}

	public static synchronized MockServletContext servletContext() {
		if (servletContext == null) {
			// The webapp path is relative to the working directory, so tests must run from the
			// project root.
			servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
			root = new XmlWebApplicationContext();
			root.setServletContext(servletContext);
			root.setConfigLocation("/WEB-INF/applicationContext.xml");
			root.refresh();
			// The root context is registered under the standard attribute so that servlets
			// initialised with this servlet context can find it.
			servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
		}
		return servletContext;
	}

	/** The DispatcherServlet's context of WEB-INF/profiler-servlet.xml. */
	public static synchronized WebApplicationContext web() {
		if (web == null) {
			// The web context needs root as its parent, so root is created first if needed.
			servletContext();
			web = new XmlWebApplicationContext();
			web.setParent(root);
			web.setServletContext(servletContext);
			web.setConfigLocation("/WEB-INF/profiler-servlet.xml");
			web.refresh();
		}
		return web;
	}

	public static JdbcTemplate jdbc() {
		// Called only so that the root context is started first.
		servletContext();
		return SpringApplicationContext.createJdbcTemplate();
	}
}
