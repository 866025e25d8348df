/*
 * A sort key for a String that keeps duplicates apart: each instance takes its id from a shared
 * static counter, and equals compares only ids.
 */
package com.melnoto.domain.enterpriseReports;

public class UniqueString implements Comparable {
    static int counter = 0;
    String value;
    int id;

    public UniqueString(String value) {
        this.id	  = counter++;
        this.value = value;
    }

    public boolean equals(Object uniqueString) {
        if(this.id == ((UniqueString)uniqueString).id) {
            return true;
        }
        return false;
    }

    public int compareTo(Object uniqueString) {
        String uniqueValue = ((UniqueString)uniqueString).getValue();
        // The comparison ignores case. When two values match ignoring case, such as "abc" and
        // "ABC", it returns -1 so both keys stay; otherwise the case-insensitive order decides.
        if(value.compareToIgnoreCase(uniqueValue) == 0)
            return -1;
        else
            return value.compareToIgnoreCase(uniqueValue);
    }

    public String getValue() {
        return value;
    }
}
