/*
 * One enum option: stored name, display label and active flag.
 */
package com.norrovan.app.services.metadata;

public class EnumValue {
    public String name;
    public String label;
    public boolean isActive;
}
