/*
 * Seeds two unassigned file types in group 1, then drives /FileType.do through four requests: a
 * GET for the new-group form, a POST that creates a group, an edit POST that changes its members,
 * and a POST with a taken name. The helper handle builds each request with the session user and
 * name, value pairs. Each step reads the assignments back from file_type_assignment and builds on
 * the previous one, so the steps must run in this order.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.validation.BindingResult;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.profiler.web.command.FileTypeCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * A file type group made from unassigned file types; a taken name is refused on the form.
 */
public class FileTypeControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void fileTypes() {
		clean();
		// Group 1 holds the unassigned types here. The Atest prefix keeps these rows apart from
		// the file types of other tests and lets clean remove them by LIKE.
		jdbc.update("INSERT INTO file_type_assignment (GroupId, fileType) VALUES (1, 'Atestone'), (1, 'Atesttwo')");
	}

	@After
	public void clean() {
		jdbc.update("DELETE FROM file_type_assignment WHERE fileType LIKE 'Atest%'");
		jdbc.update("DELETE FROM file_type_groups WHERE GroupName LIKE 'test-%'");
	}

	private static ModelAndView handle(String method, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/FileType.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return ((Controller) WebAppContext.web().getBean("/FileType.do")).handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void makesAGroupOfFileTypes() throws Exception {
		ModelAndView form = handle("GET");
		assertEquals("FileType", form.getViewName());
		FileTypeCommand cmd = (FileTypeCommand) form.getModel().get("fileType");
		assertTrue(cmd.getAvailFileTypes().contains("Atestone"));
		// A group id of -1 marks the form as one for a new group.
		assertEquals(-1, cmd.getFileTypeGroups().getGroupId().intValue());

		ModelAndView saved = handle("POST", "fileTypeGroups.groupName", "test-types", "selFileTypesList", "Atestone");
		// A successful save redirects to the group list's main page instead of returning a view
		// name.
		assertEquals("FileTypeGroupsList.do?actionName=showMainPage", ((RedirectView) saved.getView()).getUrl());
		int groupId = jdbc.queryForInt("SELECT GroupId FROM file_type_groups WHERE GroupName = 'test-types'");
		assertEquals(groupId, jdbc.queryForInt("SELECT GroupId FROM file_type_assignment WHERE fileType = 'Atestone'"));
		// The type left out of the selection stays in group 1.
		assertEquals(1, jdbc.queryForInt("SELECT GroupId FROM file_type_assignment WHERE fileType = 'Atesttwo'"));

		// editing moves the members; a second group of the same name is refused
		handle("POST", "GroupId", String.valueOf(groupId), "fileTypeGroups.groupName", "test-types", "selFileTypesList", "Atesttwo");
		// Ordering by name puts Atestone first, so index 0 is the type dropped from the group and
		// index 1 is the type added to it.
		List<Integer> groups = jdbc.queryForList("SELECT GroupId FROM file_type_assignment WHERE fileType LIKE 'Atest%' ORDER BY fileType", Integer.class);
		assertEquals(1, groups.get(0).intValue());
		assertEquals(groupId, groups.get(1).intValue());
		// The letter case differs from test-types, so the refusal shows that the name check
		// ignores case; the error is carried on the msg field.
		ModelAndView refused = handle("POST", "fileTypeGroups.groupName", "Test-TYPES");
		assertEquals("FileType", refused.getViewName());
		assertEquals("Group Name already Exists", ((BindingResult) refused.getModel().get(BindingResult.MODEL_KEY_PREFIX + "fileType"))
				.getFieldError("msg").getDefaultMessage());
	}
}
