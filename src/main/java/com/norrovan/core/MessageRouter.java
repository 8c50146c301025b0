/*
 * Executes a message; changeState calls route on every transition of a self-executing message.
 */
package com.norrovan.core;

public interface MessageRouter {
    void route(Message msg);
}
