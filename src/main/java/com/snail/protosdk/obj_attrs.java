/*
 * Wraps a native attribute handle; size reads its element count through JNI.
 */
package com.snail.protosdk;

public class obj_attrs {
    private long m_inst;

    public obj_attrs(long pthis) {
        this.m_inst = pthis;
    }

    public int size() {
        return MediaNativeSdk.JNI_GetArraySize(m_inst);
    }
}
