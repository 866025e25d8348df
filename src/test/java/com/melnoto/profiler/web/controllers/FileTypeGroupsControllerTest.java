/*
 * Drives /FileTypeGroupsList.do through four steps: adding a file type with a new group, adding
 * the same pair again, filtering the available types, and deleting the group. The helper call
 * stores the response text in body and returns the model and view, so body must be read right
 * after the call it belongs to. There is no @Before, so the test calls clean itself before it
 * starts.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.Group;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The list of file type groups: adding a file type with a new group, filtering, deleting.
 */
public class FileTypeGroupsControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void clean() {
		jdbc.update("DELETE FROM file_type_assignment WHERE fileType LIKE 'Btest%'");
		jdbc.update("DELETE FROM file_type_groups WHERE GroupName LIKE 'test-%'");
	}

	/**
	 * Holds the response text of the latest call; each call overwrites it.
	 */
	private String body;

	private ModelAndView call(String action, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/FileTypeGroupsList.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("actionName", action);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		ModelAndView mav = ((Controller) WebAppContext.web().getBean("/FileTypeGroupsList.do")).handleRequest(request, response);
		body = response.getContentAsString();
		return mav;
	}

	@Test
	public void addsAFileTypeInANewGroupAndDeletesTheGroup() throws Exception {
		clean();
		// GroupId -1 asks for a new group with the name given in groupName.
		call("addFileType", "addFileType", "Btestnew", "groupName", "test-newgroup", "GroupId", "-1");
		JSONObject added = JSONObject.fromObject(body);
		assertEquals("test-newgroup", added.getJSONObject("fileTypeGroup").getString("groupName"));
		assertEquals("^Btestnew", added.getString("regExp"));
		assertTrue(added.getJSONArray("availfileTypes").contains("Btestnew"));
		// The same file type and group name a second time; the reply then carries a non-empty
		// message and a groupExists key.
		call("addFileType", "addFileType", "Btestnew", "groupName", "test-newgroup", "GroupId", "-1");
		JSONObject again = JSONObject.fromObject(body);
		assertTrue(again.getString("newFileTypeMessage").length() > 0);
		assertTrue(again.has("groupExists"));

		// The case-sensitive filter on the Btest prefix is expected to return only the new type,
		// so no other Btest types may be present.
		ModelAndView span = call("filterFileTypes", "regExp", "^Btest", "caseSensitive", "true");
		assertEquals("availFileTypesSpan", span.getViewName());
		assertEquals("[Btestnew]", span.getModel().get("availfileTypes").toString());

		int groupId = jdbc.queryForInt("SELECT GroupId FROM file_type_groups WHERE GroupName = 'test-newgroup'");
		// Deleting returns the full list view, whose allFTGroups must no longer hold the deleted
		// id.
		ModelAndView list = call("deleteFileTypeGrp", "GroupId", String.valueOf(groupId));
		assertEquals("FileTypeGroupsList", list.getViewName());
		for (Object g : (List<?>) list.getModel().get("allFTGroups"))
			assertTrue(((Group) g).getGroupId() != groupId);
	}
}
