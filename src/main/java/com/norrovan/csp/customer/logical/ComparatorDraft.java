/*
 * Orders arbitrary objects by their "lastModifiedDate" value: each object is serialized to JSON,
 * read back as a Map, and the two strings are compared in ascending order.
 */
package com.norrovan.csp.customer.logical;

import com.norrovan.csp.customer.utils.Utils;

import java.util.Comparator;
import java.util.Map;

public class ComparatorDraft implements Comparator {

    public int compare(Object arg0, Object arg1) {  

        Map mapObj0 = Utils.fromJson(Utils.toJson(arg0), Map.class);
        Map mapObj1 = Utils.fromJson(Utils.toJson(arg1), Map.class);
        
        String date1 = Utils.getString(mapObj0,"lastModifiedDate");  
        String date2 = Utils.getString(mapObj1,"lastModifiedDate");  

        // The comparison uses string order, not numeric order, so "9" sorts after "10".
        return date1.compareTo(date2);  
    }  
}
