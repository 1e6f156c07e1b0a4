/*
 * Generic confirm and cancel callback, where onSure and onCancel may carry different payload
 * types.
 */
package com.dalleto.webrtc.ui.listener.callback;

public interface OnClickSureListener<T, E> {
    void onSure(T content);

    void onCancel(E content);
}
