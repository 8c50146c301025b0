/*
 * A single action with no arguments and no result, run by calling execute.
 */
package com.norrovan.csp.customer.task;

public interface Task
{
    void execute();
}
