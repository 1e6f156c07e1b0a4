/*
 * Declares a callback that receives a dialog's ViewHolder together with its BaseDialog, so
 * implementers can bind that dialog's views.
 */
package com.dalleto.webrtc.ui.fragment.dialog.common.callback;

import com.dalleto.webrtc.ui.fragment.dialog.ViewHolder;
import com.dalleto.webrtc.ui.fragment.dialog.common.BaseDialog;

public interface ViewConvertListener {
    void convertView(ViewHolder holder, BaseDialog dialog);
}
