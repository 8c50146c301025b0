/*
 * Customer stored in the Customer table, inheriting its fields from OriginCustomerV3.
 */
package com.norrovan.csp.customer.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "Customer")
public class CustomerV3 extends OriginCustomerV3 implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * True only for ids from -1000 to -2 inclusive: -2 and -1000 qualify, -1 and -1001 do not.
     */
    public boolean isSimpleCustomer() {
        return this.id <= -2 && this.id >= -1000;
    }
}
