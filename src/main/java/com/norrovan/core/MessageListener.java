/*
 * Single callback used for the creation, update and after-update hooks of a message.
 */
package com.norrovan.core;

public interface MessageListener {
    void process(Message msg);
}
