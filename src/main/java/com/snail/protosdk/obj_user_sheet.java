/*
 * Indexed list of users behind a native handle; getItem wraps the native item handle at index in a
 * new obj_user on every call.
 */
package com.snail.protosdk;

public class obj_user_sheet {
    public final static int obj_type_users = 1;
    public final static int obj_type_atrrs = 2;
    private long m_inst;

    public obj_user_sheet(long pthis){
        this.m_inst = pthis;
    }

    public  obj_user getItem(int index){
        return new obj_user(MediaNativeSdk.JNI_GetArrayItem(m_inst, index));
    }

    public int size(){
        return MediaNativeSdk.JNI_GetArraySize(m_inst);
    }
}
