/*
 * Holds the columns and rows of an enterprise report, sorts the rows by one column and computes a
 * summary line. Columns are EnterpriseFieldTemplate objects, and each row is a list of string
 * values in the same positions as the columns. Rows start in a TreeMap keyed by insertion number.
 * sortResults replaces that map with one keyed by UniqueString, UniqueDouble or UniqueLong
 * wrappers, and getSummary walks whichever map is current.
 */
package com.melnoto.domain.enterpriseReports;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnterpriseReportResults {
	private static final Log LOG = LogFactory.getLog("profiler");

    List columns = new ArrayList();
    /**
     * Integer keys make getRows return rows in the order they were added, until sortResults
     * replaces the map.
     */
    SortedMap rows = new TreeMap();
    String query;
    EnterpriseFieldTemplate orderByField;
	String direction;

    public EnterpriseReportResults() {
    }

    public void setColumn(EnterpriseFieldTemplate field) {
        columns.add(field);
    }

    public List getColumns() {
        return columns;
    }

    public void setRow(List row) {
        // The key is the current row count, giving 0, 1, 2 and so on for successive rows.
        rows.put(new Integer(rows.size()),row);
    }

    public Collection getRows() {
        return rows.values();
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

	public void sortResults(EnterpriseFieldTemplate field, String direction) {
		this.orderByField = field;
		this.direction	= direction;
		String dataType = field.getDataType();
        // The sort column is found by field ID. With no match, sortIndex stays 0 and the first
        // column is used; with several matches, the last one wins.
        int sortIndex = 0;
        Iterator iter = columns.iterator();
        int index = 0;
        while(iter.hasNext()) {
            EnterpriseFieldTemplate curField = (EnterpriseFieldTemplate) iter.next();
            if(curField.getFieldId() == field.getFieldId())
                sortIndex = index;

            index++;
        }

		SortedMap map;
		// Only the exact text "DESC" sorts descending; any other direction, including "desc",
		// sorts ascending.
		if(direction.equals("DESC")) {
			map = new TreeMap(Collections.reverseOrder());
		}
		else {
			map = new TreeMap();
		}

        Iterator rowIter = rows.values().iterator();
        index = 0;
        while(rowIter.hasNext()) {
            List row = (List) rowIter.next();
            String value = (String) row.get(sortIndex);
            // Each value is wrapped in a Unique class whose compareTo never returns 0, so equal
            // values get separate keys instead of overwriting each other. With equal values, the
            // later row ends up first in either direction. Int and Float values are parsed as
            // Double and Time values as Long. Any other data type adds no entry for the row.
            if(dataType.equals("String")) {
                map.put(new UniqueString(value), row);
            }
            else if(dataType.equals("Int")) {
                map.put(new UniqueDouble(new Double(value)), row);
            }
            else if(dataType.equals("Float")) {
                map.put(new UniqueDouble(new Double(value)), row);
            }
            else if(dataType.equals("Time")) {
                map.put(new UniqueLong(new Long(value)), row);
            }
        }

        rows = map;
		return;
    }


    public List getSummary() {
        List summary = new ArrayList();
        // An empty result gives null, not an empty list.
        if(rows == null || rows.size() == 0)
            return null;

        Iterator iter = columns.iterator();
        // summary gets one string per column in column order, and index is that column's position
        // in each row.
        int index = 0;
        while(iter.hasNext()) {
            EnterpriseFieldTemplate curField = (EnterpriseFieldTemplate) iter.next();
            String summaryOperation = curField.getSummaryOperation();
            // String columns are always counted as distinct values, whatever summary operation
            // they name.
            if(curField.getDataType().equals("String"))
              summaryOperation = "countUnique";
              
            if(summaryOperation.equals("count")) {
                summary.add(rows.size()+"");
            }
            else if(summaryOperation.equals("countUnique")) {
                List uniqueStrings = new ArrayList();
                Iterator rowIter = rows.values().iterator();
                while(rowIter.hasNext()) {
                    List row = (List) rowIter.next();
                    String value = (String) row.get(index);

                    // Matching is exact and case-sensitive, so "Host" and "host" count as two
                    // values.
                    if(!uniqueStrings.contains(value)) {
                        uniqueStrings.add(value);
                    }
                }
                summary.add(uniqueStrings.size()+"");
            }
            else if(summaryOperation.equals("sum")) {
                // Int and Float columns are both summed as double, so an Int total of 12 prints as
                // "12.0".
                if(curField.getDataType().equals("Int")) {
                    double sum = 0;
                    Iterator rowIter = rows.values().iterator();
                    while(rowIter.hasNext()) {
                        List row = (List) rowIter.next();
                        String value = (String) row.get(index);
                        sum = sum + Double.parseDouble(value);
                    }
                    summary.add(sum+"");
                }
                else if(curField.getDataType().equals("Float")) {
                    double sum = 0;
                    Iterator rowIter = rows.values().iterator();
                    while(rowIter.hasNext()) {
                        List row = (List) rowIter.next();
                        String value = (String) row.get(index);
                        sum = sum + Double.parseDouble(value);
                    }
                    summary.add(sum+"");
                }
                else {
					if (LOG.isDebugEnabled()) { 
					LOG.debug("curField.getDataType() " + curField.getDataType() + " is not valid!");
					}
					// A sum on any other data type is logged at debug level and reported as "0".
					summary.add("0");
				}
            }
            else if(summaryOperation.equals("calculatedPercent")) {
                double sum1 = 0, sum2 = 0;
                int index1 = 0, index2 = 0;
                // actualName holds two column names joined by '/', and the second name ends at the
                // first space, so a space must follow it. For "backedupAmount/numClients int", idx
                // is 14, giving "backedupAmount" and "numClients".
                String actualName = curField.getActualName();
                //example backedupAmount/numClients int
                int idx = actualName.indexOf('/');
                // if more than one / was found, split at the second one
                if(actualName.lastIndexOf("/") > actualName.indexOf("/")) {
                    // For "a/b/c d", idx moves from 1 to 3, so the names become "a/b" and "c".
                    int firstIdx = actualName.indexOf("/");
                    String shortField = actualName.substring(firstIdx+1, actualName.length());
                    idx = idx+shortField.indexOf("/")+1;
                }
                String fieldName1 = actualName.substring(0,idx);
                String fieldName2 = actualName.substring(idx+1,actualName.indexOf(' '));
                Iterator iterator = columns.iterator();
                int count = 0;
                while(iterator.hasNext()) {
                    EnterpriseFieldTemplate tmp = (EnterpriseFieldTemplate) iterator.next();
                    // A name with no matching column keeps index 0, the first column. Because of
                    // the else-if, one column can match only the first name.
                    if(fieldName1.equals(tmp.getActualName())) {
                        index1 = count;
                    }
                    else if(fieldName2.equals(tmp.getActualName())) {
                        index2 = count;
                    }
                    count++;
                }

                Iterator rowIter = rows.values().iterator();
                while(rowIter.hasNext()) {
                    List row = (List) rowIter.next();
                    String value1 = (String) row.get(index1);
                    sum1 = sum1 + Double.parseDouble(value1);

                    String value2 = (String) row.get(index2);
                    sum2 = sum2 + Double.parseDouble(value2);
                }
                // Gives the ratio of the two column totals as a percentage: totals of 50 and 200
                // give "25.0". A zero second total gives "0".
                if(sum2 != 0) {
                    summary.add(sum1/sum2*100+"");
                }
                else {
                    summary.add("0");
                }
            }
            else if(summaryOperation.equals("avg")) {
                double sum = 0;
                Iterator rowIter = rows.values().iterator();
                while(rowIter.hasNext()) {
                    List row = (List) rowIter.next();
                    String value = (String) row.get(index);
                    sum = sum + Double.parseDouble(value);
                }
                // The row count is at least 1 here, because an empty result returned earlier.
                summary.add(sum/rows.size()+"");
            }
            else {
                // Any other operation adds an empty string, so later columns keep their positions.
                summary.add("");
            }

            index++;
        }

        return summary;
    }
}
