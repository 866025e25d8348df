/*
 * Drives the user defined field servlet through its udfState values as user 1 and checks each
 * forward. A create posts saveUDF with the createUDF internal state, then forwards back to the
 * servlet's list state. listUDFs shows the list page, and find searches its allUDFs for testRack.
 * An edit posts the id with the editUDF internal state, and a delete posts the id alone. tearDown
 * removes the testRack row by name in case a test stops before deleting it.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.UserDefinedFieldMetaData;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.udf.UserDefinedField;

/**
 * User defined fields: creating a field, refusing its name twice, editing and deleting it.
 */
public class UserDefinedFieldConfigServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM sp_device_setup WHERE dsName = 'testRack'");
	}

	/**
	 * forward is the URL every call must end on; checking it here lets each test just read
	 * attributes.
	 */
	private static MockHttpServletRequest run(String forward, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/UserDefinedFieldConfigServlet");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		UserDefinedFieldConfigServlet servlet = new UserDefinedFieldConfigServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		assertEquals(forward, response.getForwardedUrl());
		return request;
	}

	/**
	 * Returns the first field named testRack, or null when none is listed.
	 */
	private static UserDefinedField find(List fields) {
		for (Object f : fields)
			if ("testRack".equals(((UserDefinedField) f).getUdfAsName()))
				return (UserDefinedField) f;
		return null;
	}

	@Test
	public void createsEditsAndDeletesAField() throws Exception {
		// The create form offers String and int as data types.
		assertEquals("[String, int]", run("/jsp/UserDefinedFields.jsp", "udfState", "createUDF").getAttribute("availDataTypes").toString());
		String[] create = { "udfState", "saveUDF", "UDFInternalState", "createUDF", "saveClicked", "true", "udfName", "testRack",
				"displayName", "Rack", "udfSectionName", "Location", "udfDataValue", "String" };
		run("/UserDefinedFieldConfigServlet?udfState=listUDFs", create);
		UserDefinedField udf = find((List) run("/jsp/UserDefinedFieldList.jsp", "udfState", "listUDFs").getAttribute("allUDFs"));
		assertEquals("Rack", udf.getUdfAsDisplayName());
		// Posting the same create again keeps the user on the form with this duplicate message
		// instead of adding a second field.
		assertEquals("User Defined Field Name already Exists", run("/jsp/UserDefinedFields.jsp", create).getAttribute("DuplicateException"));

		String id = String.valueOf(udf.getUdfAsIndex());
		// The edit keeps the name but changes the display name, adds a description and switches
		// the type to int.
		run("/UserDefinedFieldConfigServlet?udfState=listUDFs", "udfState", "saveUDF", "UDFInternalState", "editUDF", "saveClicked", "true",
				"udfId", id, "udfName", "testRack", "displayName", "Rack position", "udfDescription", "where it stands",
				"udfSectionName", "Location", "udfDataValue", "int");
		MockHttpServletRequest edit = run("/jsp/UserDefinedFields.jsp", "udfState", "editUDF", "udfId", id);
		assertEquals("Rack position", edit.getAttribute("displayName"));
		// The edit form's attributes show the saved display name and type.
		assertEquals("int", edit.getAttribute("udfDataValue"));

		run("/UserDefinedFieldConfigServlet?udfState=listUDFs", "udfState", "deleteUDF", "udfId", id);
		// After the delete, find returns null because no listed field is named testRack.
		assertTrue(find((List) run("/jsp/UserDefinedFieldList.jsp", "udfState", "listUDFs").getAttribute("allUDFs")) == null);
	}

	@Test
	public void aFieldCreatedWithoutADisplayNameStoresNone() throws Exception {
		run("/UserDefinedFieldConfigServlet?udfState=listUDFs", "udfState", "saveUDF", "UDFInternalState", "createUDF", "saveClicked", "true",
				"udfName", "testRack", "udfSectionName", "Location", "udfDataValue", "String");
		UserDefinedField udf = find((List) run("/jsp/UserDefinedFieldList.jsp", "udfState", "listUDFs").getAttribute("allUDFs"));
		// With no displayName or udfDescription posted, both are stored as null, not as empty
		// text.
		assertNull(udf.getUdfAsDisplayName());
		assertNull(UserDefinedFieldMetaData.getUDF(udf.getUdfAsIndex()).getUdfAsDescription());
	}
}
