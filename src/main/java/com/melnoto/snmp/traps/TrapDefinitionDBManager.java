/*
 * Stores, updates and reads SNMP trap definitions kept in snmptraps (defaults),
 * user_defined_snmptraps (per-rule copies) and trapsinfo (received events), all through a fresh
 * JdbcTemplate built from the "dataSource" bean. saveTrapDefinition and updateEventsDescription
 * both branch on the event's isOverrideSnmptrapsDef flag and on a choice integer, where only 0 and
 * 1 lead to a statement. In both, the rule is the value of the 'ruleID' varbinding stored in
 * trapsvarbindings for the event's trapEntryID. getEnterpriseEntryID turns an enterprise OID into
 * the numeric key used by saveTrapDefinition and setTrapAttributes. setTrapAttributes copies the
 * stored definition back into an event, and getAllTraps lists every default trap as a text line.
 */
package com.melnoto.snmp.traps;

import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class TrapDefinitionDBManager implements TrapConstants {

    private static final Log LOG = LogFactory.getLog("profiler");

    // deletes the the user define traps defintion and may create a new one
    public static void saveTrapDefinition(NotifierEvent def, int trapDefOverrideActionChoiceInt) {
        // get fields
        int trapEntryId = def.getTrapEntryID();

        String entOID = def.getEnterpriseOID();
        int genTrapType = def.getGenericTrapType();
        int spTrapType = def.getSpecificTrapType();
        int severity = def.getSeverity();
        String trapName = def.getTrapName();

        String trapDesc = def.getTrapDescription();
        String trapDetDesc = def.getDetailedTrapDescription();
        String suggCorrAction = def.getSuggestedCorrAction();

        // Returns 0 when no trapsenterprise row has this OID, and the statements below then match
        // enterpriseEntryID=0.
        int enterpriseEntryId = getEnterpriseEntryID(entOID);

        JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
        String sqlString = null;
        // Add value of the varBinding with name "ruleID" to sqlString

        if (def.isOverrideSnmptrapsDef()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("isOverrideSnmptrapsDef -> TRUE");
            }
            // -1 stays only when no 'ruleID' varbinding is found, and in that case neither branch
            // below runs any write.
            int ruleId = -1;

            // Choice 0 with the flag set removes the per-rule copy for this rule and then writes
            // the new values into the default snmptraps row, so the trap goes back to the default
            // definition.
            if (trapDefOverrideActionChoiceInt == 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("trapDefOverrideActionChoiceInt -> OVERRIDE_DEFAULT_TRAP_DEFINITION");
                }

             sqlString = "select varbindingValue from trapsvarbindings where trapEntryID = " + def.getTrapEntryID() + " and varBindingName = 'ruleID'";


             List results = jdbcTemplate.query( sqlString, new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // getInt yields 0 for an SQL NULL value. If several rows match, only the first
                    // is used below.
                    return new Integer (rs.getInt("varbindingValue"));
                }} );

                // The query has already run by this point; the log only records its text.
                if (LOG.isDebugEnabled()) LOG.debug("About to execute query:" + sqlString);
                if (results.size() > 0){
                  ruleId = (Integer)results.get(0);
                    // Delete from user_defined_snmptraps table
                  sqlString = "DELETE FROM user_defined_snmptraps WHERE enterpriseEntryID=" + enterpriseEntryId + " AND " + "genTrapType" + "=" + genTrapType + " AND " + "spTrapType" + "=" + spTrapType + " AND " + "ruleId = " + ruleId;
                  if (LOG.isDebugEnabled())
                    LOG.debug("About to execute update:" + sqlString);
                  // The deleted-row count is only logged; zero deleted rows does not stop the
                  // update of snmptraps.
                  int res = jdbcTemplate.update(sqlString);
                  if (LOG.isDebugEnabled())
                    LOG.debug("Updated " + res + " records!");

                    // Update the snmptraps table
    				sqlString =    "UPDATE snmptraps SET "
    							+ "severity=" + severity + ", "
    							+ "description" + "=?, "
    							+ "detailedDesc" + "=?, "
    							+ "suggCorrectiveAction" + "=?"
    							+ " WHERE " + "enterpriseEntryID" + "=" + enterpriseEntryId
    							+ " AND " + "genTrapType" + "=" + genTrapType
    							+ " AND " + "spTrapType" + "=" + spTrapType;
    				if (LOG.isDebugEnabled())
                        LOG.debug("About to execute update:" + sqlString);
                      // Severity is part of the SQL text; the three placeholders bind description,
                      // detailedDesc and suggCorrectiveAction in that order.
                      res = jdbcTemplate.update(sqlString, new Object[] { trapDesc, trapDetDesc, suggCorrAction });
                      if (LOG.isDebugEnabled())
                        LOG.debug("Updated " + res + " records!");
                }
            }
            else if (trapDefOverrideActionChoiceInt == 1) {
                // Choice 1 with the flag set edits the existing per-rule row in place; if that row
                // does not exist, the update changes nothing and nothing is inserted.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("trapDefOverrideActionChoiceInt -> OVERRIDE_TRAP_DEFINITION_BASED_ON_RULEID");
                }

                sqlString = "select varbindingValue from trapsvarbindings where trapEntryID = " + def.getTrapEntryID() + " and varBindingName = 'ruleID'";

                List results = jdbcTemplate.query( sqlString, new RowMapper() {
                   public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                       return new Integer (rs.getInt("varbindingValue"));
                   }} );

                if (LOG.isDebugEnabled()) LOG.debug("About to execute query:" + sqlString);
                if (results.size() > 0){
                  ruleId = (Integer)results.get(0);
    		      // Update the user_defined_snmptraps table
    	            sqlString =    "UPDATE user_defined_snmptraps SET "
    							+ "severity=" + severity + ", "
    							+ "description" + "=?, "
    							+ "detailedDesc" + "=?, "
    							+ "suggCorrectiveAction" + "=?"
    							+ " WHERE " + "enterpriseEntryID" + "=" + enterpriseEntryId
    							+ " AND " + "genTrapType" + "=" + genTrapType
    							+ " AND " + "spTrapType" + "=" + spTrapType
    							+ " AND " + "ruleId = " + ruleId;
    					if (LOG.isDebugEnabled())
                            LOG.debug("About to execute update:" + sqlString);
                          int res = jdbcTemplate.update(sqlString, new Object[] { trapDesc, trapDetDesc, suggCorrAction });
                          if (LOG.isDebugEnabled())
                            LOG.debug("Updated " + res + " records!");
              }
            }
        } // end if(def.isOverrideSnmptrapsDef())
        else {
            // OverrideSnmptrapsDef set to false
            if (LOG.isDebugEnabled()) {
                LOG.debug("isOverrideSnmptrapsDef -> FALSE");
            }

            // Choice 0 with the flag clear needs no rule lookup and changes only the default
            // snmptraps row.
            if (trapDefOverrideActionChoiceInt == 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("trapDefOverrideActionChoiceInt -> OVERRIDE_DEFAULT_TRAP_DEFINITION");
                }

                    // Update the snmptraps table
    				sqlString =    "UPDATE snmptraps SET "
    							+ "severity=" + severity + ", "
    							+ "description" + "=?, "
    							+ "detailedDesc" + "=?, "
    							+ "suggCorrectiveAction" + "=?"
    							+ " WHERE " + "enterpriseEntryID" + "=" + enterpriseEntryId
    							+ " AND " + "genTrapType" + "=" + genTrapType
    							+ " AND " + "spTrapType" + "=" + spTrapType;
    				if (LOG.isDebugEnabled())
                    LOG.debug("About to execute update:" + sqlString);
                  int res = jdbcTemplate.update(sqlString, new Object[] { trapDesc, trapDetDesc, suggCorrAction });
                  if (LOG.isDebugEnabled())
                    LOG.debug("Updated " + res + " records!");
            }
            else if (trapDefOverrideActionChoiceInt == 1) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("trapDefOverrideActionChoiceInt -> OVERRIDE_TRAP_DEFINITION_BASED_ON_RULEID");
                }
                // Choice 1 with the flag clear creates a per-rule copy of the default definition,
                // keyed by the default row's trapId and the rule id.
                int ruleId = -1;

                sqlString = "select varbindingValue from trapsvarbindings where trapEntryID = " + trapEntryId + " and varBindingName = 'ruleID'";

                if (LOG.isDebugEnabled())
                    LOG.debug("About to execute query:" + sqlString);
                List results = jdbcTemplate.query( sqlString, new RowMapper() {
                   public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                       return new Integer (rs.getInt("varbindingValue"));
                   }} );

                if (results.size() > 0){
                  ruleId = (Integer)results.get(0);

              	  // Only the first trapId is used; when no default row matches, no copy is
              	  // inserted.
              	  sqlString = "select trapId from snmptraps where genTrapType = " + genTrapType + " and spTrapType = " + spTrapType + " and enterpriseEntryID = " + enterpriseEntryId;
                  if (LOG.isDebugEnabled())
                      LOG.debug("About to execute query:" + sqlString);
                      List trapIdList = jdbcTemplate.query( sqlString, new RowMapper() {
                      public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                          return new Integer (rs.getInt("trapId"));
                      }} );
                  if(trapIdList.size() > 0){
                      int trapId = (Integer)trapIdList.get(0);

                      // Unlike the updates, this statement also binds trapName. The four
                      // placeholders take trapName, description, detailedDesc and
                      // suggCorrectiveAction in order. For trapId 12, ruleId 5, types 6 and 3 and
                      // entry 4 the values read "12,5,6,3,4,?,severity,?,?,?".
                      sqlString =    "INSERT INTO user_defined_snmptraps (" + "trapID" + "," + "ruleId" + ","
    							+ "genTrapType" + ","
    							+ "spTrapType" + ","
    							+ "enterpriseEntryID" + ","
    							+ "trapName" + ","
    							+ "severity" + ","
    							+ "description" + ","
    							+ "detailedDesc" + ","
    							+ "suggCorrectiveAction"
    							+ ") values("
    							+ trapId + "," + ruleId
    							+ "," + genTrapType + "," + spTrapType + "," + enterpriseEntryId
    							+ ",?," + severity
    							+ ",?"
    							+ ",?"
    							+ ",?)";

                      // Logged at info level whatever the debug setting.
                      LOG.info("About to execute insert:" + sqlString);
                      int res = jdbcTemplate.update(sqlString, new Object[] { trapName, trapDesc, trapDetDesc, suggCorrAction });
                      if (LOG.isDebugEnabled())
                        LOG.debug("Updated " + res + " records!");
                  }
                }

            }
        }
    } // saveTrapDefinition

    /**
     * Copies the new severity and texts onto stored trapsinfo events with the same enterprise OID
     * and trap types. The flag and the choice decide which events change and how
     * overrideSnmptrapsDef ends up on them. A choice other than 0 or 1 leaves updateStmt null.
     */
    public static void updateEventsDescription(NotifierEvent def, int trapDefOverrideActionChoiceInt) {
        // get fields
        String entOID = def.getEnterpriseOID();
        int genTrapType = def.getGenericTrapType();
        int spTrapType = def.getSpecificTrapType();
        int severity = def.getSeverity();

        String trapDesc = def.getTrapDescription();
        String trapDetDesc = def.getDetailedTrapDescription();
        String suggCorrAction = def.getSuggestedCorrAction();
        int trapEntryId = def.getTrapEntryID();
        String updateStmt = null;

        // every statement below binds the descriptions and then the enterprise OID as its parameters
        if (def.isOverrideSnmptrapsDef()) {
            // Matches events carrying the same rule value, or not overridden, and clears their
            // override flag, so they follow the default definition again.
            if (trapDefOverrideActionChoiceInt == 0) {

                updateStmt = "UPDATE trapsinfo SET "
                    + "severity=" + severity + ", "
                    + "description" + "=?, "
                    + "detailedDesc" + "=?, "
                    + "suggCorrectiveAction" + "=?, "
                    + "overrideSnmptrapsDef" + " = false"
                    + " WHERE " + "enterpriseOID" + "=?"
                    + " AND " + "genTrapType" + "=" + genTrapType
                    + " AND " + "spTrapType" + "=" + spTrapType
                    + " AND ((" + "trapEntryId" + " IN (select trapEntryId from trapsvarbindings where varBindingName = 'ruleId'"
                    + " AND " + "varBindingValue" + " = (select varbindingValue from trapsvarbindings where trapEntryID = "
                    + trapEntryId + " AND varBindingName = 'ruleID')))"
                    + " OR (" + "overrideSnmptrapsDef" + "= false))";
            }
            else if (trapDefOverrideActionChoiceInt == 1) {

                // Changes only events whose rule value equals this event's, and keeps their
                // override flag as it is.
                updateStmt = "UPDATE trapsinfo SET "
                    + "severity=" + severity + ", "
                    + "description" + "=?, "
                    + "detailedDesc" + "=?, "
                    + "suggCorrectiveAction" + "=?"
                    + " WHERE " + "enterpriseOID" + "=?"
                    + " AND " + "genTrapType" + "=" + genTrapType
                    + " AND " + "spTrapType" + "=" + spTrapType
                    + " AND " + "trapEntryId" + " IN (select trapEntryId from trapsvarbindings where varBindingName = 'ruleId'"
                    + " AND " + "varBindingValue" + " = (select varbindingValue from trapsvarbindings where trapEntryID = "
                    + trapEntryId + " AND varBindingName = 'ruleID')" + ")";
            }
        }
        else {
            // OverrideSnmptrapsDef set to false

            if (trapDefOverrideActionChoiceInt == 0) {

                // Changes only events that are not overridden; events tied to a rule keep their
                // own texts.
                updateStmt = "UPDATE trapsinfo SET "
                    + "severity=" + severity + ", "
                    + "description" + "=?, "
                    + "detailedDesc" + "=?, "
                    + "suggCorrectiveAction" + "=?"
                    + " WHERE " + "enterpriseOID" + "=?"
                    + " AND " + "genTrapType" + "=" + genTrapType
                    + " AND " + "spTrapType" + "=" + spTrapType
                    + " AND " + "overrideSnmptrapsDef" + "= false";
            }
            else if (trapDefOverrideActionChoiceInt == 1) {

                // Changes events with the same rule value and sets their override flag, so
                // setTrapAttributes then reads them from user_defined_snmptraps.
                updateStmt = "UPDATE trapsinfo SET "
                    + "severity=" + severity + ", "
                    + "description" + "=?, "
                    + "detailedDesc" + "=?, "
                    + "suggCorrectiveAction" + "=?, "
                    + "overrideSnmptrapsDef" + " = true"
                    + " WHERE " + "enterpriseOID" + "=?"
                    + " AND " + "genTrapType" + "=" + genTrapType
                    + " AND " + "spTrapType" + "=" + spTrapType
                    + " AND " + "trapEntryId" + " IN (select trapEntryId from trapsvarbindings where varBindingName = 'ruleId'"
                    + " AND " + "varBindingValue" + " = (select varbindingValue from trapsvarbindings where trapEntryID = "
                    + trapEntryId + " AND varBindingName = 'ruleID'))";
            }
        }
        if (LOG.isDebugEnabled())
            LOG.debug("About to execute query:" + updateStmt);
        JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
        // In each statement the enterpriseOID placeholder follows the three SET placeholders, so
        // entOID is bound fourth.
        int res = jdbcTemplate.update(updateStmt, new Object[] { trapDesc, trapDetDesc, suggCorrAction, entOID });
        if (LOG.isDebugEnabled())
            LOG.debug("Updated " + res + " records!");
    } // updateEventsDescription

    /**
     * Joins each default trap to its enterprise and formats a line such as "SNMP Trap( Generic:6
     * Specific:1  Ent OID:<oid> )". Returns null, not an empty Vector, when there are no rows.
     */
    public static Vector getAllTraps() {
        String sqlString = "SELECT " + "trapsenterprise" + ".*, " + "snmptraps" + ".* FROM " + "trapsenterprise" + "," + "snmptraps"
                        + " WHERE " + "trapsenterprise" + ".enterpriseEntryID = " + "snmptraps" + ".enterpriseEntryID";

        JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
        List list = jdbcTemplate.query( sqlString, new RowMapper() {
           public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
               String trapDef = "SNMP Trap( Generic:" + rs.getInt("genTrapType") + "  Specific:" + rs.getInt("spTrapType") + "  Ent OID:" + rs.getString( "enterpriseOID" ) + " )";
               return trapDef;
           }} );

           return list.size() > 0? new Vector (list):null;
    }

    private static int getEnterpriseEntryID(String entOID) {
        int entryID = 0;

        String stmtString = "SELECT * FROM " + "trapsenterprise" + " WHERE " + "enterpriseOID" + "=?";

        JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
        // The OID is bound as a parameter.
        List results = jdbcTemplate.query( stmtString, new Object[] { entOID }, new RowMapper() {
               public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                   return new Integer (rs.getInt("enterpriseEntryID"));
                   }} );

      if (results.size() > 0) {
          // When several rows share the OID, the last one returned is used; with none, 0 is
          // returned.
          entryID =  (Integer)results.get(results.size() - 1);
      }
      return entryID;
    }


    /*-----------------------------------------------------------------------------

     $Scope	: Sets the attributes of a NotifierEvent instance

     $Parameter(s)	:	NotifierEvent instance

     $Return	:	NotifierEvent instance

     ------------------------------------------------------------------------------*/
    public static NotifierEvent setTrapAttributes (NotifierEvent trap) {
        // Looks up the enterprise key first because the trap tables store the key, not the OID.
        int entry = getEnterpriseEntryID(trap.getEnterpriseOID());
        if (LOG.isDebugEnabled()) {
            LOG.debug("overrideSnmptrapsDef -> " + trap.isOverrideSnmptrapsDef());
        }

        String stmtString = null;

        // With the flag set, the definition comes from the per-rule copy whose ruleId equals the
        // event's 'ruleID' varbinding; otherwise it comes from the default snmptraps row. Either
        // way, trapsinfo is joined on trapID to supply the varBindings text.
        if (trap.isOverrideSnmptrapsDef()) {

            stmtString = "SELECT a.*,b.varBindings FROM user_defined_snmptraps a,trapsinfo b WHERE a.enterpriseEntryID="
                        + entry + " AND "
                        + "a." + "genTrapType" + "=" + trap.getGenericTrapType() + " AND "
                        + "a." + "spTrapType" + "=" + trap.getSpecificTrapType()
                        + " AND " + "b." + "trapEntryId" + "=" + trap.getTrapEntryID()
                        + " AND " + "a." + "trapID" + "=b." + "trapID"
                        + " AND " + "a.ruleId = " + "(select varbindingValue from trapsvarbindings where trapEntryID = "
                        + trap.getTrapEntryID() + " and varBindingName = 'ruleID')";
        }
        else {
            stmtString = "SELECT a.*,b.varBindings FROM snmptraps a,trapsinfo b WHERE a.enterpriseEntryID="
                        + entry + " AND "
                        + "a." + "genTrapType" + "=" + trap.getGenericTrapType() + " AND "
                        + "a." + "spTrapType" + "=" + trap.getSpecificTrapType()
                        + " AND " + "b." + "trapEntryId" + "=" + trap.getTrapEntryID()
                        + " AND " + "a." + "trapID" + "=b." + "trapID";
        }

    JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
    // The row mapper writes straight into the passed event and returns null. With several rows the
    // last one's values remain; with none the event is left unchanged.
    jdbcTemplate.query( stmtString, new RowMapper() {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            trap.setSeverity(rs.getInt("severity"));
            trap.setTrapName(rs.getString("trapName"));
            trap.setTrapDescription(rs.getString("description"));
            trap.setDetailedTrapDescription(rs.getString("detailedDesc"));
            trap.setSuggestedCorrAction(rs.getString("suggCorrectiveAction"));
            // varBindings is the one column taken from trapsinfo rather than from the trap table.
            trap.setVarBindingsText(rs.getString("varBindings"));

            return null;
        }} );

    // The same instance that was passed in is returned.
    return trap;
    }


}
