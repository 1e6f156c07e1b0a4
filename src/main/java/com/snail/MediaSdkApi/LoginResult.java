/*
 * Holds the outcome of a login. setLoginRes stores the result code and the client's own csid
 * together. The user sheet and the room attributes are set separately, and the getters return null
 * until they are set.
 */
package com.snail.MediaSdkApi;

import com.snail.protosdk.obj_user_attrs;
import com.snail.protosdk.obj_user_sheet;

public class LoginResult {
    private String m_MyCsid;
    int nRes;
    obj_user_sheet m_tUserAttrs;
    obj_user_attrs m_tRoomAttrs;

    public int getLoginRes() {
        return nRes;
    }
    public void  setLoginRes(int nRes, String strCsId) {
        m_MyCsid = strCsId;
        this.nRes = nRes;
    }

    public void setUserAttrs(obj_user_sheet tAttr) {
        m_tUserAttrs = tAttr;
    }
    public void setRoomAttrs(obj_user_attrs tAttr) {
        m_tRoomAttrs = tAttr;
    }

    public obj_user_attrs getRoomAttrs() {
        return m_tRoomAttrs;
    }
    public obj_user_sheet getUserAttrs() {
        return m_tUserAttrs;
    }
    public String getMyCsid() {
        return m_MyCsid;
    }
}
