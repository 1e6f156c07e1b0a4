/*
 * Serializable holder for a numeric code, its text, an avatar string and its SAvatarMD5 value,
 * each stored and returned as set with no checks.
 */
package com.snail.jj.net.product.bean;

import java.io.Serializable;

/**
 * <p>FileName:HeadResultBean</p>
 * <p>Description:上传头像服务器返回值bean类</p>
 */
public class HeadResultBean implements Serializable{
    /**
     * Primitive int, so it reads 0 if never set, while codeInfo and the avatar fields start null.
     */
    private int code;
    private String codeInfo;
    private String SAvatar;
    private String SAvatarMD5;

    public String getCodeInfo() {
        return codeInfo;
    }

    public void setCodeInfo(String codeInfo) {
        this.codeInfo = codeInfo;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getSAvatar() {
        return SAvatar;
    }

    public void setSAvatar(String SAvatar) {
        this.SAvatar = SAvatar;
    }

    public String getSAvatarMD5() {
        return SAvatarMD5;
    }

    public void setSAvatarMD5(String SAvatarMD5) {
        this.SAvatarMD5 = SAvatarMD5;
    }
}
