/*
 * Attribute set behind a native handle that adds string lookups by key name; a lookup returns an
 * empty string when the handle is 0.
 */
package com.snail.protosdk;

public class obj_user_attrs extends obj_attrs {
    public final static int obj_type_users = 1;
    public final static int obj_type_atrrs = 2;
    private long m_inst;

    public obj_user_attrs(long pthis) {
        super(pthis);
        this.m_inst = pthis;
    }

    public  String getKeyValue(String key_name){
        if(0 != m_inst){
            return MediaNativeSdk.JNI_GetValue(m_inst,key_name);
        }
        return "";
    }
}
