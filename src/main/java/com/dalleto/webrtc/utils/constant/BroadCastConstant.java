package com.dalleto.webrtc.utils.constant;

public class BroadCastConstant {
    /** Name shown for a member whose details are not known. */
    public static final String STRANGER = "陌生人";
}
