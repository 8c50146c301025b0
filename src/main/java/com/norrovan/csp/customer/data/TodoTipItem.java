package com.norrovan.csp.customer.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 待做事项
 */
@JsonIgnoreProperties( ignoreUnknown = true )
@DatabaseTable( tableName = "TodoTips" )
public class TodoTipItem implements Serializable {

    @DatabaseField( id = true )
    public long    id;
    
    /**
     * Stored ordering value for the tip; kept as its own column.
     */
    @DatabaseField
    public long    sortBy;
    
    @DatabaseField
    public String  todoTips;
    
    private static final long serialVersionUID = 1L;

}
