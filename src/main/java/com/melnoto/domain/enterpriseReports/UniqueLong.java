/*
 * A sort key for a Long that keeps duplicates apart: each instance takes its id from a shared
 * static counter, and equals compares only ids.
 */
package com.melnoto.domain.enterpriseReports;

public class UniqueLong implements Comparable {
    static int counter = 0;
    Long value;
    int id;

    public UniqueLong(Long value) {
        this.id	  = counter++;
        this.value = value;
    }

    public boolean equals(Object uniqueLong) {
        if(this.id == ((UniqueLong)uniqueLong).id) {
            return true;
        }
        return false;
    }

    public int compareTo(Object uniqueLong) {
        Long uniqueValue = ((UniqueLong)uniqueLong).getValue();
        // Equal values give -1, so compareTo never returns 0 and every key stays in a TreeMap.
        if(value <= uniqueValue)
            return -1;
        else
            return 1;
    }

    public Long getValue() {
        return value;
    }
}
