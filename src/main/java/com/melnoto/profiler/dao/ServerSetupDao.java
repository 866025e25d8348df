package com.melnoto.profiler.dao;

import com.melnoto.profiler.domain.ServerSetup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Reads and writes the rows of the server_setup table.
 */
public class ServerSetupDao extends JdbcDaoSupport {

	private static final String SELECT = "SELECT ssIndex, ssName, ssValue, ssSection, ssDescription, ssInputType, ssDataType FROM server_setup";

	private static final RowMapper<ServerSetup> MAPPER = new RowMapper<ServerSetup>() {
		public ServerSetup mapRow(ResultSet rs, int rowNum) throws SQLException {
			ServerSetup ss = new ServerSetup();
			ss.setIndex(Integer.valueOf(rs.getInt("ssIndex")));
			ss.setName(rs.getString("ssName"));
			ss.setValue(rs.getString("ssValue"));
			ss.setSection(rs.getString("ssSection"));
			ss.setDescription(rs.getString("ssDescription"));
			ss.setInputType(rs.getString("ssInputType"));
			ss.setDataType(rs.getString("ssDataType"));
			return ss;
		}
	};

	/**
	 * @return the setting of this name, or null when there is none
	 */
	public ServerSetup findById(String name) {
		List<ServerSetup> found = getJdbcTemplate().query(SELECT + " WHERE ssName = ?", MAPPER, name);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * @return the settings shown on the server setup page (those with a section), in page order
	 */
	public List<ServerSetup> findAdministrationPageParameters() {
		return getJdbcTemplate().query(SELECT + " WHERE ssSection IS NOT NULL AND ssSection <> '' ORDER BY ssIndex", MAPPER);
	}

	/**
	 * Stores the value of a setting, adding the row when it is missing.
	 */
	public void saveValue(String name, String value) {
		if (getJdbcTemplate().update("UPDATE server_setup SET ssValue = ? WHERE ssName = ?", value, name) == 0) {
			getJdbcTemplate().update("INSERT INTO server_setup (ssName, ssValue) VALUES (?, ?)", name, value);
		}
	}
}
