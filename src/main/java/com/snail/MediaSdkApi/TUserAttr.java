/*
 * Holds one client's id, an error code and a string attribute map.
 */
package com.snail.MediaSdkApi;

import java.util.HashMap;

/**
 * 用户属性
 * **/
public class TUserAttr {
    public int m_intErrcode = 0;
    /**
     * The single constructor always replaces this initial map with its argument, which is kept by
     * reference; a null argument makes addKeyValue throw.
     */
    HashMap<String,String> m_values = new HashMap<String, String>();
    String m_strClientId;
    public TUserAttr(HashMap<String,String> a_values,String a_strClientId)
    {
        m_values = a_values;
        m_strClientId = a_strClientId;
    }

    public void addKeyValue(String strk,String strv){
        m_values.put(strk,strv);
    }

    public String getStrClientId(){
        return  m_strClientId;
    }

    public HashMap<String, String> getVluses(){
        return  m_values;
    }
}
