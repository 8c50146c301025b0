/*
 * Abstract key-value store that subclasses back with readValue and writeValue. It adds change
 * events through PropertyChangeSupport, using the key as the property name.
 */
package com.norrovan.csp.widgets.flexform;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class FormModel {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    protected abstract Object readValue(String theKey);

    protected abstract void writeValue(String theKey, Object theValue);

    public final Object getValue(final String key) {
        return readValue(key);
    }

    /**
     * Writes and notifies only when the value differs by equals, so setting "x" over "x" does
     * nothing. writeValue alone never notifies.
     */
    public final void setValue(final String key, final Object value) {
        final Object curValue = readValue(key);

        if (!valuesEqual(curValue, value)) {
            writeValue(key, value);
            changeSupport.firePropertyChange(key, curValue, value);
        }
    }

    /**
     * Two nulls count as equal.
     */
    private static boolean valuesEqual(final Object curValue, final Object value) {
        return curValue == value || (curValue != null && curValue.equals(value));
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
