/*
 * Wraps a native array handle and reads its element count through JNI.
 */
package com.snail.protosdk;

public class ObjectArray {
    private long m_inst;

    public ObjectArray(long pthis){
        this.m_inst = pthis;
    }

    public int size() {
        return MediaNativeSdk.JNI_GetArraySize(m_inst);
    }
}
