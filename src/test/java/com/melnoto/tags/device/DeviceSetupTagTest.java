/*
 * Renders DeviceSetupTag subclasses against a mock page context and reads the mock response.
 * render must set the page context, the parameter and the description buffer before doStartTag.
 * The test first renders one parameter from the stored setup values as a text field, then gives it
 * two options and renders it as a select box.
 */
package com.melnoto.tags.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

import com.melnoto.domain.device.DeviceEditMetaData;
import com.melnoto.domain.device.DeviceSetupParameter;
import com.melnoto.support.WebAppContext;

/**
 * A row of the resource form: the label with its description and the field of the parameter's
 * input type, holding the agent type's default value.
 */
public class DeviceSetupTagTest {

	/**
	 * Each call makes its own response, so the returned HTML holds only this render.
	 */
	private String render(DeviceSetupTag tag, DeviceSetupParameter dsp, StringBuffer descriptions) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		tag.setPageContext(new MockPageContext(WebAppContext.servletContext(), new MockHttpServletRequest(), response));
		tag.setDeviceSetupParameter(dsp);
		tag.setDescriptionSb(descriptions);
		tag.doStartTag();
		return response.getContentAsString();
	}

	@Test
	public void writesTheFieldOfEachInputType() throws Exception {
		// The returned context is discarded. The call is made before the metadata lookup below.
		WebAppContext.servletContext();
		// The list is read for the arguments 301 and -1, and index 3 is its fourth entry.
		List dsps = DeviceEditMetaData.getDeviceSetupValues(301, -1);
		DeviceSetupParameter port = (DeviceSetupParameter) dsps.get(3);
		assertEquals(105, port.getAsIndex());
		// The same buffer is passed to both renders, so descriptions gather across them.
		StringBuffer descriptions = new StringBuffer();
		String html = render(new TextTag(), port, descriptions);
		assertTrue(html.contains("SNMP port</label>"));
		// The field name is "param_" followed by the parameter's index, 105. Its value is the
		// default, 161.
		assertTrue(html.contains("<input type=\"text\" size=\"40\" name=\"param_105\" value=\"161\""));
		assertTrue(descriptions.toString().contains("Port of the SNMP service"));

		// Names and values are pipe-separated, giving two options. The actual value 1161 is the
		// one expected to be selected.
		port.setAsDefaultNames("161|1161");
		port.setAsDefaultValues("161|1161");
		port.setActualValue("1161");
		html = render(new SelectBoxTag(), port, descriptions);
		assertTrue(html.contains("<select id=\"param_105\" name=\"param_105\""));
		// (?s) lets . match line breaks, so the option may sit on any line of the output.
		assertTrue(html.matches("(?s).*<option[^>]*value=\"1161\"[^>]*selected.*"));
	}
}
