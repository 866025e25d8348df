/*
 * Each test fills an ordered field map with getDBInsertFields and passes it to
 * buildSQLInsertStatement along with a model class name and Parser's class name. The statement
 * takes its column order from the map. The checks show ints and longs written bare, strings
 * quoted, and a negative size rejected.
 */
package com.melnoto.collector.utils.clariion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The insert statements of the collected CLARiiON array, storage processors and ports, typed by
 * the fields of the classes that hold them.
 */
public class ClariionDbUtilsTest {

	/** The parser's base class holds the device id. */
	static class BaseParser {
		/**
		 * Its name matches the deviceId key put into the array's insert map.
		 */
		int deviceId;
	}

	/** The parser holds the array id and the collection time. */
	static class Parser extends BaseParser {
		/**
		 * ClarId and time match insert-map keys; in the SQL, time is written bare and ClarId
		 * quoted.
		 */
		String ClarId;
		long time;
	}

	/**
	 * Takes key, value pairs; LinkedHashMap keeps them in insertion order, which becomes the
	 * column order. An odd count runs past the array end.
	 */
	private static Map fields(Object... keysAndValues) {
		Map fields = new LinkedHashMap();
		for (int i = 0; i < keysAndValues.length; i += 2)
			fields.put(keysAndValues[i], keysAndValues[i + 1]);
		return fields;
	}

	@Test
	public void buildsTheInsertsOfTheArrayAndItsPorts() throws Exception {
		ClariionArray array = new ClariionArray();
		array.setClarId("APM00012");
		array.model_num = "CX3-40";
		array.uid = "it's";
		array.cache_page_size = 8;
		array.num_disks = 45;
		// deviceId and time go in first, and getDBInsertFields appends the array's fields after
		// them, so the columns start deviceId,time,ClarId.
		Map insert = fields("deviceId", new Integer(12), "time", new Long(1700000000000L));
		array.getDBInsertFields(insert);
		String sql = new ClariionDbUtils().buildSQLInsertStatement(ClariionConstants.CLARIION_ARRAY_CLASS_NAME, Parser.class.getName(), "test", "clar_array", insert);
		assertTrue(sql, sql.startsWith("insert into clar_array (deviceId,time,ClarId,model_num,model_type,uid,cache_page_size,"));
		// The unset model_type comes out as the quoted text 'null', and the apostrophe in "it's"
		// is doubled to 'it''s'.
		assertTrue(sql, sql.contains(") values (12,1700000000000,'APM00012','CX3-40','null','it''s',8,"));
		assertTrue(sql, sql.contains(",45,"));

		ClariionPort port = new ClariionPort();
		port.setPort(3);
		port.setSwitch_present(1);
		port.setSp_ident("A");
		insert = fields("ClarId", "APM00012");
		port.getDBInsertFields(insert);
		// The unset int sp_source_id is written as 0, and unset strings as 'null'.
		assertEquals("insert into clar_port (ClarId,port,uid,link_status,port_status,switch_uid,sp_source_id,switch_present,sp_ident) values ('APM00012',3,'null','null','null','null',0,1,'A')",
				new ClariionDbUtils().buildSQLInsertStatement(ClariionConstants.CLARIION_PORT_CLASS_NAME, Parser.class.getName(), "test", "clar_port", insert));
	}

	@Test
	public void refusesNegativeSizes() throws Exception {
		ClariionStorageProcessor sp = new ClariionStorageProcessor();
		sp.free_memory = -1;
		Map insert = new LinkedHashMap();
		sp.getDBInsertFields(insert);
		try {
			new ClariionDbUtils().buildSQLInsertStatement(ClariionConstants.CLARIION_SP_CLASS_NAME, Parser.class.getName(), "test", "clar_sp", insert);
			fail("negative memory");
		} catch (IllegalStateException expected) {
			// The message names both the value and the field.
			assertEquals("Negative value -1 for free_memory", expected.getMessage());
		}
	}
}
