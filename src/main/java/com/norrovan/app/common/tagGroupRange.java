/*
 * Bit-flag group ranges; AllRange sets the low eight bits, covering both Internal and External.
 */
package com.norrovan.app.common;

class tagGroupRange
{
    // 对内
    public static final int Internal = 0x00000001;
    public static final int External = 0x00000002;
    public static final int AllRange = 0x000000FF;
}
