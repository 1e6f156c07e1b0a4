package com.snail.MediaSdkApi;

/**
 * Login credentials for a room. The no-argument constructor leaves all three fields null.
 */
public class TAppLogin {
    private String strAppKey;
    private String strRoomid;
    private String strToken;

    public String getStrRoomid() {
        return strRoomid;
    }

    public TAppLogin(){}

    /**
     * 初始化
     * @param key 应用开发者key
     * @param roomid 房间id
     * @param token token
     */
    public TAppLogin(String key,String roomid,String token) {
        strAppKey = key;
        strRoomid = roomid;
        strToken = token;
    }

    /**
     * get token
     */
    protected String getStrToken(){
        // Key and token getters are protected, so only this package or subclasses read them; the
        // room id getter is public.
        return strToken;
    }

    /**
     * get key
     */
    protected String getStrAppKey(){
        return strAppKey;
    }

    /**
     * if support rongyun
     */
    public boolean IsRongYun(){
        // Always false, so a branch on it never takes the true path.
        return false;
    }

}
