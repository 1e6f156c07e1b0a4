package com.dalleto.webrtc.service.sdk.service;

/**
 * The media server settings the SDK set-up reads: address, auth key, server type ("INDEX" or
 * "MCU"), a fixed room number ("AUTO" = the caller's room) and the noise model switches. Values
 * chosen in the settings popup hold until the app ends; "DEFAULT" stands for the built-in value.
 */
public class WebRTCConfigHelper {
    public static final String DEFAULT = "DEFAULT";
    private static final String DEFAULT_ADDRESS = "media.app.example:24002";
    private static final String DEFAULT_TYPE = "MCU";
    private static final String DEFAULT_ROOM_NUMBER = "AUTO";

    private static volatile WebRTCConfigHelper instance;

    private String webrtc_address = DEFAULT;
    private String webrtc_auth_key = DEFAULT;
    private String webrtc_type = DEFAULT;
    private String webrtc_room_number = DEFAULT_ROOM_NUMBER;
    private boolean webrtc_model_noise;
    private boolean webrtc_model_record;

    public static WebRTCConfigHelper getInstance() {
        if (instance == null) {
            synchronized (WebRTCConfigHelper.class) {
                if (instance == null) {
                    instance = new WebRTCConfigHelper();
                }
            }
        }
        return instance;
    }

    private static boolean isDefault(String value) {
        return value == null || DEFAULT.equals(value);
    }

    public String getWebrtc_address() {
        return isDefault(webrtc_address) ? DEFAULT_ADDRESS : webrtc_address;
    }

    public void setWebrtc_address(String webrtc_address) {
        this.webrtc_address = webrtc_address;
    }

    /** The stored key, passed on as it is ("DEFAULT" included, as the settings list holds it); none is built in. */
    public String getWebrtc_auth_key() {
        return webrtc_auth_key == null ? "" : webrtc_auth_key;
    }

    public void setWebrtc_auth_key(String webrtc_auth_key) {
        this.webrtc_auth_key = webrtc_auth_key;
    }

    public String getWebrtc_type() {
        return isDefault(webrtc_type) ? DEFAULT_TYPE : webrtc_type;
    }

    public void setWebrtc_type(String webrtc_type) {
        this.webrtc_type = webrtc_type;
    }

    public String getWebrtc_room_number() {
        return isDefault(webrtc_room_number) ? DEFAULT_ROOM_NUMBER : webrtc_room_number;
    }

    public void setWebrtc_room_number(String webrtc_room_number) {
        this.webrtc_room_number = webrtc_room_number;
    }

    public boolean isWebrtc_model_noise() {
        return webrtc_model_noise;
    }

    public void setWebrtc_model_noise(boolean webrtc_model_noise) {
        this.webrtc_model_noise = webrtc_model_noise;
    }

    public boolean isWebrtc_model_record() {
        return webrtc_model_record;
    }

    public void setWebrtc_model_record(boolean webrtc_model_record) {
        this.webrtc_model_record = webrtc_model_record;
    }
}
