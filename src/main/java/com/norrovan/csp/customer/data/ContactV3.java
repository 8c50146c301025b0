/*
 * Maps all fields and parsing of OriginContactV3 to the Contact table, separate from the parent's
 * OriginContact table.
 */
package com.norrovan.csp.customer.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "Contact")
public class ContactV3 extends OriginContactV3 implements Serializable {
    private static final long serialVersionUID = 1L;
}
