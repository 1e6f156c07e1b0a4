/*
 * Describes one user either through a native handle or from Java-side values. With a nonzero
 * handle, id, key and status come from JNI lookups by key; with a zero handle, getClientId and
 * getClientKey both return the id set by setM_id, and getStatus returns the value set by
 * setM_status.
 */
package com.snail.protosdk;

public class obj_user {
    private int m_status=0;

    public void setM_status(int m_status) {
        this.m_status = m_status;
    }

    private String m_id;
    private long m_inst;

    public obj_user(long pthis){
        this.m_inst = pthis;
    }

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public String getClientKey(){
        if(0 == m_inst){
            return m_id;
        }
        return GetKey(MediaNativeSdk.eKeyClientKey);
    }

    public String getClientId(){
        if(0 == m_inst){
            return m_id;
        }
        return GetKey(MediaNativeSdk.eKeyClientID);
    }

    public int getStatus(){
        if(0 == m_inst){
            return m_status;
        }
        return GetIntKey(MediaNativeSdk.eKeyStatus);
    }

    public int GetIntKey(int key_){
        if(0 == m_inst){
            return 0;
        }
        return MediaNativeSdk.JNI_GetIntValue(m_inst, key_);
    }

    public String GetKey(int key_){
        if(0 == m_inst){
            return "";
        }
        return MediaNativeSdk.JNI_GetValue(m_inst, key_);
    }

    public String GetKey(String key_){
        return MediaNativeSdk.JNI_GetValue(m_inst, key_);
    }
}
