/*
 * Stand-in for the Tencent X5 document reader core. The served tbssdk jar has no reader of its
 * own (it would fetch the X5 core at run time, which can't be done here), and in this build the
 * TbsReaderView constructor always throws. Installed as a Robolectric shadow
 * (robolectric.properties), it lets the view be built as an empty frame; preOpen answers that no
 * reader can open the file, so callers take their "cannot open" path.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(className = "com.tencent.smtt.sdk.TbsReaderView", isInAndroidSdk = false)
public class ShadowTbsReaderView extends ShadowViewGroup {

    @Implementation
    protected void __constructor__(Context context, TbsReaderView.ReaderCallback callback) {
    }

    @Implementation
    protected boolean preOpen(String fileType, boolean showLoading) {
        return false;
    }

    @Implementation
    protected void openFile(Bundle bundle) {
    }

    @Implementation
    protected void onStop() {
    }
}
