/*
 * In-memory list row for a contact reminder, adding a title, a position and a selection flag that
 * starts false.
 */
package com.norrovan.csp.customer.data;

public class ContactReminderItem {
    public long id;

    public boolean isActive;
    public String reminderValue;
    public String enumKey;
    public String enumGroupKey;
    public String title;
    public int position;

    public String enumLabel;
    public String enumGroupLabel;

    public boolean selected = false;

}
