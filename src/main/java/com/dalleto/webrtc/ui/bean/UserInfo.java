/*
 * Serializable user record holding id, token, name, icon URL, description and chat id. It can be
 * rebuilt from an Android Parcel in a fixed field order, compares and hashes on five fields that
 * leave out chatId, and prints itself as JSON through Gson.
 */
package com.dalleto.webrtc.ui.bean;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Objects;

public class UserInfo implements Serializable {

    //用户ID
    private String userId;
    //App Token
    private String token = "";
    //用户名称
    private String userName;
    //头像Icon
    private String userIconUrl;
    //用户描述信息
    private String userDescription;

    private String chatId;

    /**
     * Reads chatId, userId, token, userName, userIconUrl, userDescription in that order; the
     * writer must use the same order or values land in the wrong fields.
     */
    public UserInfo(Parcel in) {
        chatId = in.readString();
        userId = in.readString();
        token = in.readString();
        userName = in.readString();
        userIconUrl = in.readString();
        userDescription = in.readString();
    }

    /**
     * chatId stays null here; use the five-argument constructor to set it.
     */
    public UserInfo(String userId, String userName, String userIconUrl, String userDescription) {
        this.userId = userId;
        this.userName = userName;
        this.userIconUrl = userIconUrl;
        this.userDescription = userDescription;
    }

    public UserInfo(String userId, String userName, String userIconUrl, String userDescription, String chatId) {
        this.userId = userId;
        this.userName = userName;
        this.userIconUrl = userIconUrl;
        this.userDescription = userDescription;
        this.chatId = chatId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running total by 31 and adds the next field's hash, with null
        // hashing to 0; if userId hashes to 5 and the other four hash to 0, the result is 5 × 31^4
        // = 4617605, and overflow simply wraps.
        int result = 0;
        result = 31 * result + Objects.hashCode(this.userId);
        result = 31 * result + Objects.hashCode(this.token);
        result = 31 * result + Objects.hashCode(this.userName);
        result = 31 * result + Objects.hashCode(this.userIconUrl);
        result = 31 * result + Objects.hashCode(this.userDescription);
        return result;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // instanceof also admits subclasses, so a subclass instance with the same five fields
        // compares equal.
        if (obj == null || !(obj instanceof UserInfo)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        final UserInfo other = (UserInfo) obj;
        // Uses the same five fields as hashCode, any of which may be null, so two objects that
        // differ only in chatId are equal.
        return Objects.equals(other.userId, this.userId)
                && Objects.equals(other.token, this.token)
                && Objects.equals(other.userName, this.userName)
                && Objects.equals(other.userIconUrl, this.userIconUrl)
                && Objects.equals(other.userDescription, this.userDescription);
    }

    @NonNull
    @Override
    public String toString() {
        return objectToString();
    }

    private String objectToString() {
        // A new Gson is built on each call and writes all non-transient fields, chatId and token
        // included, so the text shows data that equals ignores.
        return new Gson().toJson(this);
    }
}
