/*
 * A sort key for a Double that keeps duplicates apart: each instance takes its id from a shared
 * static counter, and equals compares only ids.
 */
package com.melnoto.domain.enterpriseReports;

public class UniqueDouble implements Comparable {
    static int counter = 0;
    Double value;
    int id;

    public UniqueDouble(Double value) {
        this.id	  = counter++;
        this.value = value;
    }

    public boolean equals(Object uniqueDouble) {
        if(this.id == ((UniqueDouble)uniqueDouble).id) {
            return true;
        }
        return false;
    }

    public int compareTo(Object uniqueDouble) {
        Double uniqueValue = ((UniqueDouble)uniqueDouble).getValue();
        // Equal values give -1, so compareTo never returns 0 and a TreeMap never treats two keys
        // as the same.
        if(value <= uniqueValue)
            return -1;
        else
            return 1;
    }

    public Double getValue() {
        return value;
    }
}
