/*
 * Flat summary of a customer for list display, including version, last-modified date and a deleted
 * flag; it has no logic.
 */
package com.norrovan.csp.customer.data;

public class CustomerListItem {

    public long id;
    public String name;
    public String phone;
    public String category;
    public String industry;
    public String address;
    public long owner;
    public long createdDate;
    public String simpleSpell;
    public long version;
    public long lastModifiedDate;
    public boolean deleted;
}
