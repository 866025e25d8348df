/*
 * Calls the filterByVmDevice action of /VMShares.do for ESX host 990994 and reads its JSON. It
 * reuses the ESX, virtual machine and proxy rows that VmSharesAssignmentControllerTest sets up and
 * removes. filter() passes its name/value pairs on to ClusterAssignmentControllerTest.call.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The virtual machines of an ESX host whose share discovery is not assigned yet, as JSON.
 */
public class VMSharesControllerTest {

	@Before
	public void data() {
		VmSharesAssignmentControllerTest.vmAndProxy();
	}

	@After
	public void clean() {
		VmSharesAssignmentControllerTest.cleanVm();
	}

	private static JSONObject filter(String... params) throws Exception {
		return JSONObject.fromObject(ClusterAssignmentControllerTest.call("/VMShares.do", "filterByVmDevice", params).getContentAsString());
	}

	@Test
	public void listsTheVirtualMachinesOfAHost() throws Exception {
		JSONObject json = filter("esxIndex", "990994");
		assertEquals(1, json.getJSONArray("vmList").size());
		// Each value joins id, host name and address with |, the form the assignment post takes
		// with a proxy id added.
		assertEquals("990995|test-vm|127.9.9.95", json.getJSONArray("vmList").getJSONObject(0).getString("value"));
		assertEquals("test-vm (127.9.9.95)", json.getJSONArray("vmList").getJSONObject(0).getString("label"));
		assertTrue(json.getJSONArray("availableHosts").toString().contains("test-proxy"));
		// With caseSensitive true, ^Test misses test-vm; without it the match ignores case and
		// finds the machine.
		assertEquals(0, filter("esxIndex", "990994", "regExp", "^Test", "caseSensitive", "true").getJSONArray("vmList").size());
		assertEquals(1, filter("esxIndex", "990994", "regExp", "^Test").getJSONArray("vmList").size());
	}
}
