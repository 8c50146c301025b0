/*
 * Key and label pair with a selection flag; both strings default to empty.
 */
package com.norrovan.csp.customer.data;

public class EnumItem {
    public String key = "";
    public String label = "";
    public boolean selected = false;

}
