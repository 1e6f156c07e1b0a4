/*
 * Carries room attributes as a string map plus an error code. The map passed to the constructor is
 * kept by reference, so addKeyValue changes the caller's map.
 */
package com.snail.MediaSdkApi;

import java.util.HashMap;

/**
 * 房间属性
 * **/

public class TRoomAttr {
    public int m_intErrcode = 0;
    HashMap<String,String> m_values;

    public TRoomAttr(HashMap<String,String> a_values){
        m_values = a_values;
    }

    /**
     * add Key value
     */
    public void addKeyValue(String strk,String strv){
        // A map given as null makes this throw NullPointerException.
        m_values.put(strk,strv);
    }

    /**
     * get all attr
     */
    public HashMap<String, String> getVluses(){
        return m_values;
    }
}
