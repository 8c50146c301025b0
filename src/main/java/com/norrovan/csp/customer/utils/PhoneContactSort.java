/*
 * Orders PhoneContact objects by their sortKey strings, in String's case-sensitive natural order.
 */
package com.norrovan.csp.customer.utils;

import com.norrovan.csp.customer.entity.PhoneContact;

import java.util.Comparator;

public class PhoneContactSort implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        return compareByName((PhoneContact) arg0, (PhoneContact) arg1);
    }

    public int compareByName(PhoneContact o1, PhoneContact o2) {
        // A null sortKey on either side throws NullPointerException.
        return o1.sortKey.compareTo(o2.sortKey);
    }
}
