/*
 * A sort key for an Integer that keeps duplicates apart: each instance takes its id from a shared
 * static counter, and equals compares only ids.
 */
package com.melnoto.domain.enterpriseReports;

public class UniqueInteger implements Comparable {
    static int counter = 0;
    Integer value;
    int id;

    public UniqueInteger(Integer value) {
        this.id	  = counter++;
        this.value = value;
    }

    public boolean equals(Object uniqueInteger) {
        if(this.id == ((UniqueInteger)uniqueInteger).id) {
            return true;
        }
        return false;
    }

    public int compareTo(Object uniqueInteger) {
        Integer uniqueValue = ((UniqueInteger)uniqueInteger).getValue();
        // Compares the unboxed int values. Equal values give -1, so no two keys ever compare as
        // equal.
        if(value.intValue() <= uniqueValue.intValue())
            return -1;
        else
            return 1;
    }

    public Integer getValue() {
        return value;
    }
}
