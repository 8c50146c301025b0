/*
 * Fallback the bus posts when no annotated method matches.
 */
package com.norrovan.core;

public interface UISignalHandler {

    void handleUISignal(UISignal uiSignal);
}
