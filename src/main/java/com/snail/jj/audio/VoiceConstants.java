/*
 * Shared constants: a WebRTC server host and port, and two mode labels.
 */
package com.snail.jj.audio;

public class VoiceConstants {

    public static final String URL_WEB_RTC = "172.18.70.30:9002";//内网

    public static final String SDK = "sdk";
    public static final String WEBRTC = "webRtc";
}
