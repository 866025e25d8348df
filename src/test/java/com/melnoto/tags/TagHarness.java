package com.melnoto.tags;

import java.io.File;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletContextEvent;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.io.FileUtils;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * A page of the webapp (context path /app) that a tag runs in, and a scratch webapp folder whose
 * output/ folder receives the chart images while a test runs.
 */
class TagHarness {

	final MockHttpServletRequest request = new MockHttpServletRequest(WebAppContext.servletContext());
	final MockHttpServletResponse response = new MockHttpServletResponse();
	final MockPageContext pageContext;

	TagHarness() {
		request.setContextPath("/app");
		pageContext = new MockPageContext(WebAppContext.servletContext(), request, response);
	}

	<T extends Tag> T attach(T tag) {
		tag.setPageContext(pageContext);
		return tag;
	}

	String output() throws UnsupportedEncodingException {
		return response.getContentAsString();
	}

	/** Points PathUtils at a new scratch webapp folder and returns its output folder. */
	static File useScratchWebapp() throws Exception {
		File dir = File.createTempFile("webapp", "");
		dir.delete();
		dir.mkdirs();
		new PathUtils().contextInitialized(new ServletContextEvent(
				new MockServletContext("file:" + dir.getAbsolutePath(), new FileSystemResourceLoader())));
		return new File(PathUtils.getOutputPath());
	}

	/** Deletes the scratch webapp folder of this output folder and points PathUtils back at src/main/webapp. */
	static void restoreWebapp(File output) throws Exception {
		FileUtils.deleteDirectory(output.getParentFile());
		new PathUtils().contextInitialized(new ServletContextEvent(WebAppContext.servletContext()));
	}
}
