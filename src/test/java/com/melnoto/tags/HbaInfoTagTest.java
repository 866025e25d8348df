/*
 * Inserts one adapter with four ports, each in a different state, for a fixed device id, and
 * renders the HBA tag for it. The test checks the adapter label, the manufacturer and model text,
 * and one spacer image per state in order. @Before calls clean first, and clean deletes port rows
 * before adapter rows. A device id without adapters must produce no output.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * One row per host bus adapter of the device, with a coloured cell per port state.
 */
public class HbaInfoTagTest {

	private static final int HOST = 991281;
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void adapters() {
		clean();
		jdbc.update("INSERT INTO hba_attributes (DeviceId, hbaWWN, Time, Manufacturer, Model) VALUES (?, '20:00:00:00:c9:12:00:01', 1, 'Emulex', 'LP11002')", HOST);
		// Four ports in the states ONLINE, LINKDOWN, OFFLINE and BYPASSED, inserted in that order.
		jdbc.update("INSERT INTO hba_port_attributes (DeviceId, hbaWWN, PortWWN, Time, PortState) VALUES (?, '20:00:00:00:c9:12:00:01', 'p1', 1, 'ONLINE'), "
				+ "(?, '20:00:00:00:c9:12:00:01', 'p2', 1, 'LINKDOWN'), (?, '20:00:00:00:c9:12:00:01', 'p3', 1, 'OFFLINE'), (?, '20:00:00:00:c9:12:00:01', 'p4', 1, 'BYPASSED')",
				HOST, HOST, HOST, HOST);
	}

	@After
	public void clean() {
		jdbc.update("DELETE FROM hba_port_attributes WHERE DeviceId = ?", HOST);
		jdbc.update("DELETE FROM hba_attributes WHERE DeviceId = ?", HOST);
	}

	private static String draw(int deviceId) throws Exception {
		TagHarness page = new TagHarness();
		HbaInfoTag tag = page.attach(new HbaInfoTag());
		tag.setDeviceId(deviceId);
		tag.doStartTag();
		return page.output();
	}

	@Test
	public void showsTheAdaptersAndTheirPortStates() throws Exception {
		String html = draw(HOST);
		assertTrue(html, html.contains("HBA: </td>") && html.contains("Emulex LP11002"));
		// (?s) lets . match line breaks. The pattern needs the spacers in the order green, red,
		// grey, yellow, the same order as the inserted ports.
		assertTrue(html, html.matches("(?s).*spacer_green.*spacer_red.*spacer_grey.*spacer_yellow.*"));
		// HOST + 1 has no rows in either table here, and for such a device the tag writes an empty
		// string.
		assertEquals("", draw(HOST + 1));
	}
}
