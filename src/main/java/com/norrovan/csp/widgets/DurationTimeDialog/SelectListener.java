/*
 * Receives a chosen duration in seconds together with its display caption.
 */
package com.norrovan.csp.widgets.DurationTimeDialog;

public interface SelectListener {
    public void onSelect(long time, String caption);
}
