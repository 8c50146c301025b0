/*
 * ORMLite row of UserTable describing one user, readable from JSON with unknown properties
 * ignored; UserCache loads every row into memory keyed by userId.
 */
package com.norrovan.csp.customer.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户信息
 */
@JsonIgnoreProperties( ignoreUnknown = true )
@DatabaseTable( tableName = "UserTable" )
public class User {

    @DatabaseField
    public String  username;

    @DatabaseField
    public String  fullSpell;

    /**
     * Primary key, and the key under which UserCache stores the row.
     */
    @DatabaseField( id = true )
    public long    userId;

    @DatabaseField
    public String  name;

    @DatabaseField( defaultValue = "" )
    public String  mobile;

    @DatabaseField( defaultValue = "" )
    public String  email;

    @DatabaseField
    public String  headPicture;

    @DatabaseField
    public String  shortSpell;

    @DatabaseField
    public boolean superUser;
    
    /**
     * UserCache lists only users with visible set; getActiveUsers also requires status 1 and a
     * positive userId.
     */
    @DatabaseField
    public boolean visible;
    
    @DatabaseField
    public int status;

    @DatabaseField
    public int version;

    @DatabaseField
    public boolean isDeleted;
    
    @DatabaseField
    public long    createdDate;
    
    @DatabaseField
    public long    lastModifiedDate;

}
