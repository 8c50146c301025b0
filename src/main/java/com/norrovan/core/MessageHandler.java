/*
 * Callbacks for a message's responder, called in order; a false result from prehandleMessage skips
 * the other two.
 */
package com.norrovan.core;

public interface MessageHandler {
    boolean prehandleMessage(Message msg);
    void handleMessage(Message msg);
    void posthandleMessage(Message msg);
}
