/*
 * Names the network kinds: Wi-Fi, mobile, none and unknown.
 */
package com.dalleto.webrtc.ui.receiver;

public enum NetworkType {
    NETWORK_WIFI, NETWORK_MOBILE, NETWORK_NO, NETWORK_UNKNOWN
}
