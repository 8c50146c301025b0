/*
 * Reminder setting, stored by ORMLite in the ContactReminder table and read from JSON, keyed by an
 * enum key within an enum group.
 */
package com.norrovan.csp.customer.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "ContactReminder")
public class ContactReminder implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Assigned by the database on insert rather than by the code.
     */
    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField
    public boolean isActive;
    @DatabaseField
    public String reminderValue;
    @DatabaseField
    public String enumKey;
    @DatabaseField
    public String enumGroupKey;

    /**
     * Display labels, not stored in the table.
     */
    public String enumLabel;
    public String enumGroupLabel;

}
