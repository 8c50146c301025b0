/*
 * Serializable id and label pair, both fixed at construction.
 */
package com.norrovan.csp.customer.data;

import java.io.Serializable;

public class RemindType implements Serializable
{
    private static final long serialVersionUID = 1L;

    public long id;
	public String label;

    /**
     * Keeps both values exactly as given.
     */
    public RemindType(long id,String label)
    {
        this.id = id;
        this.label = label;
    }
}
