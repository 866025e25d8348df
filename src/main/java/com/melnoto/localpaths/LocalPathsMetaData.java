package com.melnoto.localpaths;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.spring.SpringApplicationContext;

import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Performs all data access operations related to the local paths such as assignments, etc
 */
public class LocalPathsMetaData implements DbNames 
{
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	* Takes a list of LocalPathAssignment objects and updates them in the db.
	**/
	public static void updateLocalPathAssignments(List localPathAssignmentList) 
	{
		LocalPathAssignment localPathAssignment = null;
		// The data source is looked up by the bean name "dataSource" in the Spring context on
		// every call.
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource)SpringApplicationContext.getBean("dataSource"));
		String update = null;
		Iterator iter = localPathAssignmentList.iterator();
		while(iter.hasNext()) 
		{
			localPathAssignment = (LocalPathAssignment)(iter.next());
			// build the sql to execute
			update =
				"update ent_fa_local_paths_assignment" +
				" set level = ?, " +
				"selected = ? where " +
				"deviceID = ? and " +
				"name = ?";
			if(LOG.isDebugEnabled()) LOG.debug("About to execute -> " + update);
			// Each assignment runs as its own update statement. A row with no matching device ID
			// and name changes nothing, and the affected-row count is not checked.
			jdbcTemplate.update(update, new Object[] {
				Integer.valueOf(localPathAssignment.getLevel()),
				Boolean.valueOf(localPathAssignment.isSelected()),
				Integer.valueOf(localPathAssignment.getDeviceID()),
				localPathAssignment.getName()});
		}
	}
}
