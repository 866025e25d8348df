package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.TreeMenuItem;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

public class TreeMenuControllerTest {

	@Test
	public void adminGetsTheTreeMenu() throws Exception {
		Controller controller = (Controller) WebAppContext.web().getBean("/TreeMenu.do");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/TreeMenu.do");
		request.setContextPath("/app");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		ModelAndView mav = controller.handleRequest(request, new MockHttpServletResponse());
		assertEquals("TreeMenuCode", mav.getViewName());
		List<TreeMenuItem> menu = (List<TreeMenuItem>) mav.getModel().get("treeMenuList");
		for (TreeMenuItem i : menu) print(i, "");
	}

	static void print(TreeMenuItem i, String ind) {
		System.out.println(ind + i.getText() + " -> " + i.getLink());
		for (Object o : i.getItems()) print((TreeMenuItem) o, ind + "  ");
	}
}
