/*
 * Callback interface with two no-argument notifications, onStart and onDisconnected, neither
 * returning a value.
 */
package com.dalleto.webrtc.service.sdk.service.listener;

public interface ServiceListener {

    void onStart();
    void onDisconnected();

}
