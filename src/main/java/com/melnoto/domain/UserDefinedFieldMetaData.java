package com.melnoto.domain;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.udf.UserDefinedField;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Data access for User Defined Field metadata.
 */
public class UserDefinedFieldMetaData implements DbNames,
     DeviceGroupConstants, ServerConstants {

  /**
   * Commons Logging instance.
   */
  private static final Log LOG =
     LogFactory.getLog("profiler");


  /**This method adds a new User Defined Field 
   * @param udf UserDefinedField
   * @throws DuplicateException if the field already exists
   */
  public static synchronized int addUDF(final UserDefinedField udf,
               final String[] selDataTypes) throws DuplicateException {
      // "Unassigned" is reserved in any letter case and is reported through DuplicateException. A
      // null name fails here with NullPointerException before anything is queried.
      if(udf.getUdfAsName().equalsIgnoreCase("Unassigned")){
        throw new DuplicateException("Please select another Field Name.");        
      }
      JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
    String sqlString = "";
    int udfId = -1;    
    
    // make sure this is not a field name already. If it is, throw
    sqlString = "SELECT dsName FROM sp_device_setup WHERE dsName = ?";
   
    if (LOG.isDebugEnabled()) {
      LOG.debug("About to execute query : " + sqlString);
    }


    List results = jdbcTemplate.queryForList(sqlString,
        new Object[] {udf.getUdfAsName()}, String.class);

      if (!results.isEmpty()) {
          // The lookup matches dsName exactly, but only the first returned row is compared, and it
          // is compared ignoring case. Any row equal to the requested name ignoring case is
          // rejected.
          String udfName_entry = (String) results.get(0);
          if (udfName_entry.equalsIgnoreCase(udf.getUdfAsName())) {
              // field type name already exists. Throw proper exception
              throw (new DuplicateException(
                  "User Defined Field Name already Exists"));
          }
      }



    // The new index is one above the current maximum. With rows up to dsIndex 7 this gives 8. On
    // an empty table getUdfIndex returns 1, so the first field gets 2. Both addUDF overloads are
    // synchronized on the class, so two adds in this process cannot read the same maximum.
    int newIndex = getUdfIndex() + 1 ;

    sqlString = "INSERT INTO sp_device_setup(dsIndex , dsName , dsDisplayName , "
        + "dsSectionIndex , dsSectionName , dsDataType , dsInputType , "
        + "dsOptionValues , dsOptionNames , dsAllowNull , dsExposed , "
        + "dsJavascript , dsDescription , dsLevel , dsEncrypted , dsValueType"
        + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    if (LOG.isDebugEnabled()) {
      LOG.debug("About to execute query " + sqlString);
    }

    // values are bound as text; an optional attribute that is not set is stored as null
    jdbcTemplate.update(sqlString, new Object[] {
        String.valueOf(newIndex),
        String.valueOf(udf.getUdfAsName()),
        udf.getUdfAsDisplayName(),
        udf.getUdfAsSectionIndex(),
        udf.getUdfAsSectionName(),
        String.valueOf(udf.getUdfAsDataType()),
        String.valueOf(udf.getUdfAsInputType()),
        udf.getUdfAsOptionValues(),
        udf.getUdfAsOptionNames(),
        String.valueOf(udf.getUdfAsUnits()),
        String.valueOf(udf.getUdfAsExposed()),
        udf.getUdfAsJavascript(),
        udf.getUdfAsDescription(),
        String.valueOf(udf.getUdfAsLevel()),
        String.valueOf(udf.getUdfAsEncrypted()),
        String.valueOf(udf.getUdfAsValueType())});

    sqlString = "SELECT dsIndex FROM sp_device_setup WHERE dsName = ?";
    if (LOG.isDebugEnabled()) {
      LOG.debug("About to execute query " + sqlString);
    }

    // The index is read back by name rather than taken from newIndex. If no row is found, the
    // method returns -1.
    results = jdbcTemplate.queryForList(sqlString,
        new Object[] {udf.getUdfAsName()}, Integer.class);

    if (!results.isEmpty()) {
    	udfId = (Integer) results.get(0);
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("Field Added");
    }
    
    
    return udfId;
  }

    
    /**This method adds a new User Defined Field , this doesnt associate the UDF to a group
     * @param udf UserDefinedField
     * @throws DuplicateException if the field already exists
     */
    public static synchronized int addUDF(final UserDefinedField udf) throws DuplicateException {
        // "Unassigned" is reserved in any letter case. A null name throws NullPointerException at
        // this point.
        if(udf.getUdfAsName().equalsIgnoreCase("Unassigned")){
          throw new DuplicateException("Please select another Field Name.");        
        }
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
      String sqlString = "";
      int udfId = -1;    
      
      // make sure this is not a field name already. If it is, throw
      sqlString = "SELECT dsName FROM sp_device_setup WHERE dsName = ?";
     
      if (LOG.isDebugEnabled()) {
        LOG.debug("About to execute query : " + sqlString);
      }


      List results = jdbcTemplate.queryForList(sqlString,
          new Object[] {udf.getUdfAsName()}, String.class);

        if (!results.isEmpty()) {
            // Only the first returned row is checked, and it is compared ignoring case, as in the
            // other overload.
            String udfName_entry = (String) results.get(0);
            if (udfName_entry.equalsIgnoreCase(udf.getUdfAsName())) {
                // field type name already exists. Throw proper exception
                throw (new DuplicateException(
                    "User Defined Field Name already Exists"));
            }
        }



      // Same numbering as the other overload: maximum dsIndex plus one, or 2 on an empty table. It
      // shares the class lock with that overload.
      int newIndex = getUdfIndex() + 1 ;

      sqlString = "INSERT INTO sp_device_setup(dsIndex , dsName , dsDisplayName , "
          + "dsSectionIndex , dsSectionName , dsDataType , dsInputType , "
          + "dsOptionValues , dsOptionNames , dsAllowNull , dsExposed , "
          + "dsJavascript , dsDescription , dsLevel , dsEncrypted , dsValueType"
          + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

      if (LOG.isDebugEnabled()) {
        LOG.debug("About to execute query " + sqlString);
      }

      // values are bound as text; an optional attribute that is not set is stored as null
      jdbcTemplate.update(sqlString, new Object[] {
          String.valueOf(newIndex),
          String.valueOf(udf.getUdfAsName()),
          udf.getUdfAsDisplayName(),
          udf.getUdfAsSectionIndex(),
          udf.getUdfAsSectionName(),
          String.valueOf(udf.getUdfAsDataType()),
          String.valueOf(udf.getUdfAsInputType()),
          udf.getUdfAsOptionValues(),
          udf.getUdfAsOptionNames(),
          String.valueOf(udf.getUdfAsUnits()),
          String.valueOf(udf.getUdfAsExposed()),
          udf.getUdfAsJavascript(),
          udf.getUdfAsDescription(),
          String.valueOf(udf.getUdfAsLevel()),
          String.valueOf(udf.getUdfAsEncrypted()),
          String.valueOf(udf.getUdfAsValueType())});

      sqlString = "SELECT dsIndex FROM sp_device_setup WHERE dsName = ?";
      if (LOG.isDebugEnabled()) {
        LOG.debug("About to execute query " + sqlString);
      }

      // Reads the stored index back by name. The method returns -1 if the row is not found.
      results = jdbcTemplate.queryForList(sqlString,
          new Object[] {udf.getUdfAsName()}, Integer.class);

      if (!results.isEmpty()) {
          udfId = (Integer) results.get(0);
      }

      if (LOG.isDebugEnabled()) {
        LOG.debug("Field Added");
      }
      
      
      return udfId;
    }
    
    

  /**
   * This method returns the User Defined Field
   * 
   * @param udfId int
   * @return UserDefinedField
   */
  public static UserDefinedField getUDF(final int udfId) {
    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
    String sqlString = "";

    // udfId is an int, so only digits are concatenated into the statement.
    sqlString = "SELECT *  FROM sp_device_setup WHERE dsIndex = " + udfId + ";";

    if (LOG.isDebugEnabled()) {
      LOG.debug("About to execute query " + sqlString.toString());
    }

    // Inner class used by RowMapper to populate UserDefinedField
    List results = jdbcTemplate.query(sqlString, new RowMapper() {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
          UserDefinedField udf = new UserDefinedField();

          // The index comes from the argument, not from column 1. Columns 2 to 16 are read by
          // position, so they depend on the table's column order.
          udf.setUdfAsIndex(udfId);
          udf.setUdfAsName(rs.getString(2));
          udf.setUdfAsDisplayName(rs.getString(3));
          udf.setUdfAsSectionIndex(rs.getString(4));
          udf.setUdfAsSectionName(rs.getString(5));
            udf.setUdfAsDataType(rs.getString(6));
            
            udf.setUdfAsInputType(rs.getString(7));
            udf.setUdfAsOptionValues(rs.getString(8));

            udf.setUdfAsOptionNames(rs.getString(9));
            udf.setUdfAsUnits(rs.getString(10));
            udf.setUdfAsExposed(rs.getString(11));
            udf.setUdfAsJavascript(rs.getString(12));
            udf.setUdfAsDescription(rs.getString(13));
            udf.setUdfAsLevel(rs.getString(14));
            udf.setUdfAsEncrypted(rs.getString(15));
            udf.setUdfAsValueType(rs.getString(16));
            
          return udf;
        }
      }
      );

    // Returns null when no row has this index. Only the first row is used.
    UserDefinedField udf = null;
    if (!results.isEmpty()) {
      udf = (UserDefinedField) results.get(0);
    }

    return udf;
  }

  /**
   * Commits all the changed values of UDF to DB.
   * @param udf - UDF to edit
   */
  public static void editUDF(final UserDefinedField udf) {
    // Only name, display name, description, section index, section name and data type are changed.
    // All other columns keep their stored values.
    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
    String sqlString = "";

    sqlString = new StringBuilder()
      .append("UPDATE ")
      .append("sp_device_setup")
      .append(" SET ")
      .append("dsName")
      .append(" = ?")
      .append(", ")
      .append("dsDisplayName")
      .append(" = ?")
      .append(", ")
      .append("dsDescription")
      .append(" = ?")
      .append(", ")
      .append("dsSectionIndex")
      .append(" = ?")
      .append(", ")
      .append("dsSectionName")
      .append(" = ?")
      .append(", ")
      .append("dsDataType")
      .append(" = ?")
      .append(" WHERE ")
      .append("dsIndex")
      .append(" = ?")
      .append(";")
      .toString();

    if (LOG.isDebugEnabled()) {
      LOG.debug("About to execute query " + sqlString);
    }

    // values are bound as text; an optional attribute that is not set is stored as null
    jdbcTemplate.update(sqlString, new Object[] {
        String.valueOf(udf.getUdfAsName()),
        udf.getUdfAsDisplayName(),
        udf.getUdfAsDescription(),
        udf.getUdfAsSectionIndex(),
        udf.getUdfAsSectionName(),
        String.valueOf(udf.getUdfAsDataType()),
        String.valueOf(udf.getUdfAsIndex())});
  }

  /**
   * This function will physically delete the selected udf.
   * @param deleteUdfId UDF ID to delete
   */
  public static void deleteUDF(final String deleteUdfId) {
    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
    String sqlString = "";

    // DELETING PHYSICALLY
    sqlString = "DELETE FROM sp_device_setup WHERE dsIndex = ?";

    if (LOG.isDebugEnabled()) {
      LOG.debug("About to execute query " + sqlString);
    }

    // The id is bound exactly as given. An id that matches no row deletes nothing and raises no
    // error.
    jdbcTemplate.update(sqlString, new Object[] {deleteUdfId});
  }

  /**
   * Returns the group to whom this file type belongs to. Defaults to 1
   * 
   * @param fileTypeName - File type name
   * @return int as GroupId
   */
  public static int getGroupForFT(final String fileTypeName) {
      
      // Every name that does not end in "DUMMY METHODS" gets group 1 without touching the
      // database. A null name throws NullPointerException.
      if(!fileTypeName.endsWith("DUMMY METHODS")){
          return 1;
      }
    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
    int groupId = 0;
    String sqlString = "select GroupId from file_type_assignment"
    + " where fileType = '" 
    + StringUtils.changeQuote(fileTypeName) + "'";
    if (LOG.isDebugEnabled()) {
      LOG.debug("About to execute query " + sqlString);
    }

    List results = jdbcTemplate.queryForList(sqlString, Integer.class);

    // If several rows match, the last one wins. If none match, the result is 0.
    for (Iterator iter = results.iterator(); iter.hasNext();) {
      groupId = ((Integer) iter.next()).intValue();
    }

    return groupId;
  }


  /**
   * Returns the name of the User Defined Field with the given index.
   * 
   * @param udfId int
   * @return String name of the User Defined Field, or null if none exists
   */
  public static String getUdfName(final int udfId) {
    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
      String udfName = null;

    String sqlString = "SELECT dsName" +
      " FROM sp_device_setup" +
      " WHERE dsIndex = " + udfId;
    
    if (LOG.isDebugEnabled()) {
        LOG.debug("About to execute query " + sqlString.toString());
      }

      List results = jdbcTemplate.queryForList(sqlString, String.class);

    // The last matching row wins. If no row has this index, the result stays null.
    for (Iterator iter = results.iterator(); iter.hasNext();) {
    	udfName = (String)iter.next();
    }

    return udfName;
  }

  /**
   * Returns a list of User Defined Fields. This function is mainly called by
   * Java Server Pages
   * 
   * @return List List of all UserDefinedFields
   */
  public static List getUDFList() {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Geting a list of User Defined Fields");
    }
    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();

    // Only rows whose dsExposed is exactly 'yes' are listed.
    String sqlString = "SELECT *" +
    "     FROM sp_device_setup" +
    "    WHERE dsExposed = 'yes';";

    if (LOG.isDebugEnabled()) {
      LOG.debug("About to execute query " + sqlString);
    }

    //The following nested class is used to fill the udf array using spring
    List udfList = jdbcTemplate.query(sqlString, new RowMapper() {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
          // Column 1 holds the index and column 13 the description. The other values come from
          // columns 2 to 6.
          int udfId = rs.getInt(1);
          String udfName = rs.getString(2);
          String udfDisplayName = rs.getString(3);
          String udfSectionIndex = rs.getString(4);
          String udfSectionName = rs.getString(5);
            String udfDataType = rs.getString(6);
            String udfDescription = rs.getString(13);

          UserDefinedField udf = new UserDefinedField(udfId, udfName,
             udfDisplayName, udfSectionIndex, udfSectionName, udfDataType);
            udf.setUdfAsDescription(udfDescription);
          return udf;
        }
      }
      );

    // now sort the UDF list by UDF names
    Collections.sort(udfList, new Comparator() {
        @Override
        public int compare(Object first, Object second) {
          UserDefinedField udfA = (UserDefinedField) first;
          UserDefinedField udfB = (UserDefinedField) second;

          String udfNameA = udfA.getUdfAsName(); 
          String udfNameB = udfB.getUdfAsName(); 

          // Names are sorted ignoring case, so "abc" and "ABC" compare equal. A null name throws
          // NullPointerException during the sort.
          return (udfNameA.compareToIgnoreCase(udfNameB));
        }  
      }
      );

    return udfList;
  }
  
  /**
   * Returns a list of possible data types to add for a user defined field
   * The data is taken from ServerConstants
   * 
   * @return List List of available data types
   */
  public static List getAvailDataTypes( ) {
    // The constant list itself is returned; no copy is made here.
    return ServerConstants.UDF_DATA_TYPES_LIST;
       
  }

  /**
   * Returns maximum udfIndex in DB, or 1 if there is none.
   * 
   * @return int maxudfIndex
   */
  public static int getUdfIndex() {
      int maxIndexInt = 1;
    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
    String sqlString = "SELECT MAX(dsIndex" + 
    ") FROM sp_device_setup;";

    if (LOG.isDebugEnabled()) {
      LOG.debug("About to execute query " + sqlString);
    }

    // MAX yields a single row that holds null on an empty table. In that case the default of 1
    // stays.
    List results = jdbcTemplate.queryForList(sqlString, Integer.class);

    Integer tmpMaxIndexInt; 

    for (Iterator iter = results.iterator(); iter.hasNext();) {
    	tmpMaxIndexInt = (Integer) iter.next();
      if ( tmpMaxIndexInt != null ) {
    	  maxIndexInt = tmpMaxIndexInt;
      }
    }

    return maxIndexInt;
  }

    
    /**
     * Returns the file types assigned to the given group.
     * @param udfId group id
     * @return List The file types of the group
     */
    public static List getDataTypesForUDF(final String udfId) {
      JdbcTemplate jdbcTemplate = SpringApplicationContext
         .createJdbcTemplate();
      // The argument is matched against GroupId, not against any field index.
      String sqlString = "select fileType from file_type_assignment "
          +"where GroupId=?";
      
      if (LOG.isDebugEnabled()) {
        LOG.debug("About to execute query " + sqlString);
      }
    
      List dataTypes = jdbcTemplate.queryForList(sqlString,
          new Object[] {udfId}, String.class);
    
      return dataTypes;
    }
}
