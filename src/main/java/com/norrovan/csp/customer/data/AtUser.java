/*
 * Immutable serializable pair of a user's display name and id, both fixed at construction.
 */
package com.norrovan.csp.customer.data;

import java.io.Serializable;

public class AtUser implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String name;
    public final String id;

    public AtUser(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
