/*
 * Walks a script through three controllers as user 1. /ScriptUpload.do shows the form, refuses a
 * .exe upload, and stores a .sh upload as a file in the upload folder plus a sys_scripts row. The
 * same controller loads that row back for editing. /Script.do rewrites the file's text, and
 * /ScriptList.do deletes the row and the file. PathUtils is started from the servlet context
 * before the first request. Cleanup removes the row, the file and then its folder.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.profiler.web.command.ScriptUploadCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * Uploading a script: the file goes into the upload folder and the script into the list, then
 * its file is edited (Script.do) and the script deleted from the list (ScriptList.do).
 */
public class ScriptUploadControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * The path is relative to the working directory, so it points at the uploaded file only when
	 * the test runs from the project root.
	 */
	private final File file = new File("src/main/webapp/upload/test-cleanup.sh");

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM sys_scripts WHERE scriptName = 'test cleanup'");
		file.delete();
		// File.delete on a directory succeeds only if it is empty, so a folder still holding other
		// files stays.
		file.getParentFile().delete();
	}

	private static ModelAndView run(String bean, MockHttpServletRequest request) throws Exception {
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return ((Controller) WebAppContext.web().getBean(bean)).handleRequest(request, new MockHttpServletResponse());
	}

	/**
	 * Builds a multipart post whose file part holds "echo clean\r\n". The same name goes into the
	 * file part and into scriptelement.fileName.
	 */
	private static MockMultipartHttpServletRequest upload(String fileName) {
		MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest();
		request.setRequestURI("/ScriptUpload.do");
		request.addFile(new MockMultipartFile("file", fileName, "text/plain", "echo clean\r\n".getBytes()));
		request.addParameter("scriptelement.scriptName", "test cleanup");
		request.addParameter("scriptelement.description", "removes old files");
		request.addParameter("scriptelement.fileName", fileName);
		return request;
	}

	@Test
	public void uploadsEditsAndDeletesAScript() throws Exception {
		// No servlet container runs here, so the context start-up of PathUtils is fired by hand
		// before any request.
		new PathUtils().contextInitialized(new ServletContextEvent(WebAppContext.servletContext()));
		assertEquals("ScriptUpload", run("/ScriptUpload.do", new MockHttpServletRequest("GET", "/ScriptUpload.do")).getViewName());
		ModelAndView refused = run("/ScriptUpload.do", upload("test-cleanup.exe"));
		// A .exe name is refused with a redirect back to the form that carries the error message.
		assertTrue(((RedirectView) refused.getView()).getUrl().startsWith("ScriptUpload.do?errorMessage=Selected Script is Invalid"));

		ModelAndView uploaded = run("/ScriptUpload.do", upload("test-cleanup.sh"));
		assertEquals("ScriptList.do?actionName=showMainPage", ((RedirectView) uploaded.getView()).getUrl());
		// The bytes are stored unchanged, including the CRLF ending.
		assertEquals("echo clean\r\n", FileCopyUtils.copyToString(new java.io.FileReader(file)));
		// The new id is read back by name and file name, and the edit, save and delete steps below
		// use it.
		int scriptId = jdbc.queryForInt("SELECT scriptId FROM sys_scripts WHERE scriptName = 'test cleanup' AND fileName = 'test-cleanup.sh'");

		MockHttpServletRequest edit = new MockHttpServletRequest("GET", "/ScriptUpload.do");
		edit.addParameter("scriptId", String.valueOf(scriptId));
		// A GET with scriptId fills the command from the stored row.
		assertEquals("removes old files", ((ScriptUploadCommand) run("/ScriptUpload.do", edit).getModel().get("scriptUpload")).getScriptelement().getDescription());

		MockHttpServletRequest save = new MockHttpServletRequest("POST", "/Script.do");
		// Script.do takes the id as lowercase scriptid, and its file parameter carries the new
		// text, not an upload.
		save.addParameter("scriptid", String.valueOf(scriptId));
		save.addParameter("file", "echo cleaned");
		assertEquals("ScriptList.do?actionName=showMainPage", ((RedirectView) run("/Script.do", save).getView()).getUrl());
		assertEquals("echo cleaned", FileCopyUtils.copyToString(new java.io.FileReader(file)));

		MockHttpServletRequest delete = new MockHttpServletRequest("GET", "/ScriptList.do");
		delete.addParameter("actionName", "deleteScript");
		delete.addParameter("scriptid", String.valueOf(scriptId));
		assertEquals("ScriptList", run("/ScriptList.do", delete).getViewName());
		// Deleting from the list removes the file on disk as well as the database row.
		assertTrue(!file.exists());
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM sys_scripts WHERE scriptId = ?", scriptId));
	}
}
