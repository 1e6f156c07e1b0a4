package com.dalleto.webrtc.ui.fragment.dialog.common;

import android.app.DialogFragment;

/**
 * Base of the library's dialog fragments; its view is filled through a ViewConvertListener.
 */
public abstract class BaseDialog extends DialogFragment {
}
