/*
 * Carries login option flags: video support, relogin, order, notify, offline support and
 * peer-to-peer. The fields are public, and each getter and setter only reads or writes its field,
 * so direct access and accessors are equivalent.
 */
package com.snail.protosdk;

public class obj_tLoginAttr {
    public boolean b_supportVideo;
    public boolean b_relogin;
    public boolean b_orderflag;
    public boolean b_notifyflag;
    public boolean b_supportOfflines;
    public boolean b_p2pflag;

    public boolean isB_relogin() {
        return b_relogin;
    }

    public void setB_relogin(boolean b_relogin) {
        this.b_relogin = b_relogin;
    }

    public boolean isB_orderflag() {
        return b_orderflag;
    }

    public void setB_orderflag(boolean b_orderflag) {
        this.b_orderflag = b_orderflag;
    }

    public boolean isB_notifyflag() {
        return b_notifyflag;
    }

    public void setB_notifyflag(boolean b_notifyflag) {
        this.b_notifyflag = b_notifyflag;
    }

    public boolean isB_supportOfflines() {
        return b_supportOfflines;
    }

    public void setB_supportOfflines(boolean b_supportOfflines) {
        this.b_supportOfflines = b_supportOfflines;
    }

    public boolean isB_supportVideo() {
        return b_supportVideo;
    }

    public void setB_supportVideo(boolean b_supportVideo) {
        this.b_supportVideo = b_supportVideo;
    }

    public boolean isB_p2pflag() {
        return b_p2pflag;
    }

    public void setB_p2pflag(boolean b_p2pflag) {
        this.b_p2pflag = b_p2pflag;
    }
}
