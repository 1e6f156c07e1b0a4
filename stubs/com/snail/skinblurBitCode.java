/*
 * Stand-in for the bitcode class the RenderScript compiler makes from skinblur.rs (the kernel source is not
 * in the project): a placeholder bitcode header; the RenderScript stand-in runs the kernel as a copy.
 */
package com.snail;

public class skinblurBitCode {
    private static final byte[] BITCODE = {(byte) 0xde, (byte) 0xc0, 0x17, 0x0b};

    public static byte[] getBitCode32() {
        return BITCODE.clone();
    }

    public static byte[] getBitCode64() {
        return BITCODE.clone();
    }
}
