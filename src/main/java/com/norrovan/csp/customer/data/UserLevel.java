/*
 * ORMLite row of the UserLevel table, keyed by userId, giving a user's numeric level, a role text
 * and a parentId; UserCache loads all rows keyed by userId.
 */
package com.norrovan.csp.customer.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@JsonIgnoreProperties( ignoreUnknown = true )
@DatabaseTable( tableName = "UserLevel" )
public class UserLevel implements Serializable {
    /**
     * userLevel numbers run from 0 to 3; the column defaults to 0, which equals USER_LEVEL_NORMAL.
     */
    public static final int USER_LEVEL_NORMAL = 0;
    public static final int USER_LEVEL_ADMIN = 1;
    public static final int USER_LEVEL_MANAGER = 2;
    public static final int USER_LEVEL_SALESMAN = 3;
    
    public static final int USER_ROLE_ADMIN = 0;
    public static final int USER_ROLE_MANAGER = 1;
    public static final int USER_ROLE_SALESMAN = 2;
    
    @DatabaseField(id = true)
    public long userId;
    
    @DatabaseField(defaultValue = "0")
    public int userLevel;
    
    @DatabaseField
    public String userRole;
    
    /**
     * A plain column, not the key; userId above is the primary key.
     */
    @DatabaseField
    public long id;
    
    @DatabaseField(defaultValue = "0")
    public long parentId;
    
    private static final long serialVersionUID = 1L;
}
