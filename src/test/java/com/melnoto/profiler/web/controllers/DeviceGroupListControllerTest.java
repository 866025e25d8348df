/*
 * Calls the group list controller with POSTed actions as user 1, reading either the model or the
 * raw response. Rows are found by the fixed group name 'test Group' and device 990961. The first
 * test chains save, duplicate save, edit and delete, and each later step uses the groupId the
 * first save created. The second test seeds a device and one LUN row, then looks for them in the
 * JSON the controller writes for the LUN filter.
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
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.profiler.domain.Groups;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The group list: adding a group, refusing a second one of the same name, editing and deleting;
 * the storage LUNs that a new group may take.
 */
public class DeviceGroupListControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	/**
	 * Running both before and after each test clears rows left behind by a failed run.
	 */
	@Before
	@After
	public void clean() {
		jdbc.update("DELETE FROM groups WHERE groupName = 'test Group'");
		jdbc.update("DELETE FROM lun_performance_current WHERE DeviceId = 990961");
		jdbc.update("DELETE FROM devices WHERE DeviceId = 990961");
	}

	/**
	 * Parameters come in name/value pairs; an odd count fails on the missing last value.
	 */
	private ModelAndView call(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/DeviceGroupList.do");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return ((Controller) WebAppContext.web().getBean("/DeviceGroupList.do")).handleRequest(request, new MockHttpServletResponse());
	}

	/**
	 * Scans the allDeviceGroups list in the model for the test group's name.
	 */
	private static boolean listed(ModelAndView mav) {
		for (Object g : (List) mav.getModel().get("allDeviceGroups"))
			if (((Groups) g).getGroupName().equals("test Group"))
				return true;
		return false;
	}

	@Test
	public void addsEditsAndDeletesAGroup() throws Exception {
		// This array is sent twice: the first call creates the group with GroupId -1, and the
		// second triggers the duplicate-name path.
		String[] save = { "actionName", "saveGroup", "GroupId", "-1", "groupName", "test Group", "description", "test", "chargeBack", "12", "GroupType", "None" };
		ModelAndView mav = call(save);
		assertEquals("DeviceGroupList", mav.getViewName());
		assertTrue(listed(mav));
		int groupId = jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = 'test Group'");

		// The duplicate save returns a redirect to the add form that carries the submitted fields
		// back, with the space in the name encoded as '+', followed by a duplicateException
		// parameter.
		String url = ((RedirectView) call(save).getView()).getUrl();
		assertTrue(url, url.startsWith("DeviceGroupList.do?actionName=addGroup&GroupId=-1&groupName=test+Group&duplicateException="));

		mav = call("actionName", "editGroup", "GroupId", String.valueOf(groupId));
		assertEquals("EditGroup", mav.getViewName());
		// The chargeBack parameter "12" is read back as Long 12.
		assertEquals(Long.valueOf(12), ((Groups) mav.getModel().get("currGroup")).getChargeBack());

		// The delete action renders the list again, and the group no longer appears in it.
		assertTrue(!listed(call("actionName", "deleteGroup", "GroupId", String.valueOf(groupId))));
	}

	@Test
	public void aNewGroupIsOfferedTheStorageLuns() throws Exception {
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, DeviceIPAddress, HostOS, Retire) VALUES (990961, 'test-lun-array', '127.0.9.61', 'Linux', 0)");
		jdbc.update("INSERT INTO lun_performance_current (DeviceId, lunId, lunName, Time) VALUES (990961, 7, 'test-lun', 1)");
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/DeviceGroupList.do");
		request.addParameter("actionName", "filterStorageLuns");
		request.addParameter("GroupId", "-1");
		request.addParameter("hostOs", "Linux");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		((Controller) WebAppContext.web().getBean("/DeviceGroupList.do")).handleRequest(request, response);
		// The body is JSON written straight to the response, and the LUN's id begins with the
		// device id and the lunId joined by commas.
		assertTrue(response.getContentAsString(), response.getContentAsString().contains("\"id\":\"990961,7,"));
	}
}
