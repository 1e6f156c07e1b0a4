/*
 * Pairs a chtaJid with a volume level for one speaker; the constructor sets both, and
 * NotifyListener.onCurrentSpeaking receives these inside a map.
 */
package com.dalleto.webrtc.service.sdk.bean;

public class SpeakerBean {


    private String chtaJid;
    private int volume;

    private long timestamp;

    public SpeakerBean(String chtaJid, int volume) {
        this.chtaJid = chtaJid;
        this.volume = volume;
    }

    public String getChtaJid() {
        return chtaJid;
    }

    public void setChtaJid(String chtaJid) {
        this.chtaJid = chtaJid;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
