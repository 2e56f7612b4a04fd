/*
 * Splits a 16-bit value into its high and low bytes and joins them back, e.g. 0x1234 gives 0x12
 * and 0x34.
 */
package com.quamevio.dair.utils;

/**
 * 16位无符号数与字节的转换
 */
public class Conversion {

    public static short buildUint16(byte hi, byte lo) {
        return (short) ((hi << 8) | (lo & 0xff));
    }

    public static byte loUint16(short v) {
        return (byte) (v & 0xFF);
    }

    public static byte hiUint16(short v) {
        return (byte) ((v >> 8) & 0xFF);
    }
}
