package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * The agent types (table agent_types): the operating systems and devices an agent can monitor.
 */
public class AgentTypeMetaData {

	private static final AgentTypeMetaData INSTANCE = new AgentTypeMetaData();

	private AgentTypeMetaData() {
	}

	public static AgentTypeMetaData getInstance() {
		return INSTANCE;
	}

	/**
	 * The names of all agent types, ordered by name when sorted, else by type id.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getAgentTypeNames(boolean sorted) {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT AgentName FROM agent_types ORDER BY " + (sorted ? "AgentName" : "AgentTypeId"), String.class);
	}

	/**
	 * The agent type with the id, null when there is none.
	 */
	public AgentType getAgentTypeByTypeId(int agentTypeId) {
		List types = SpringApplicationContext.createJdbcTemplate().query("SELECT AgentTypeId, AgentName FROM agent_types WHERE AgentTypeId = ?",
				new Object[] { agentTypeId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new AgentType(rs.getInt(1), rs.getString(2));
					}
				});
		return types.isEmpty() ? null : (AgentType) types.get(0);
	}
}
