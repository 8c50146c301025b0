/*
 * Lets an object receive a parsed JSON value through one setter.
 */
package com.norrovan.core;

public interface JSONSmartWrapper {
    public void setJSONObject(Object jo);
}
