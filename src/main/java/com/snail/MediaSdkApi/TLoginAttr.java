/*
 * Holds boolean login options, each behind a getter and setter. Java starts every boolean field as
 * false, so any option not set stays off; the class does no checking and has no other state.
 */
package com.snail.MediaSdkApi;

/**
 * 登陆属性
 * **/

public class TLoginAttr {
    private boolean b_notifyflag;//默认为false
    private boolean b_orderflag;//默认为false
    private boolean b_supportOfflines;//默认为false
    /*是否重新登录*/
    private boolean b_relogin;//默认为false

    //是否优先P2P
    private boolean b_p2pflag;

    /**
     * Like the other flags it has no explicit default and starts false.
     */
    private boolean b_supportVideo;

    public boolean isB_supportVideo() {
        return b_supportVideo;
    }

    public void setB_supportVideo(boolean b_supportVideo) {
        this.b_supportVideo = b_supportVideo;
    }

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

    /**
     * Returns the P2P preference exactly as it was last set, or false if it was never set.
     */
    public boolean isB_p2pflag() {
        return b_p2pflag;
    }

    public void setB_p2pflag(boolean b_p2pflag) {
        this.b_p2pflag = b_p2pflag;
    }

}
