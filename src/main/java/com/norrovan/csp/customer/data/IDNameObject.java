/*
 * Id and name pair; the no-argument constructor leaves id at -1.
 */
package com.norrovan.csp.customer.data;

public class IDNameObject {
    public IDNameObject() {

    }

    public IDNameObject(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long id = -1;
    public String name;
}
