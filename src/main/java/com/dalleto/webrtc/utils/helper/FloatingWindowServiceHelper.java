/*
 * Starts FloatingWindowService with the given data as the "data" extra, and later stops it through
 * the activity remembered from that start call. One instance is created when the class loads.
 */
package com.dalleto.webrtc.utils.helper;

import android.app.Activity;
import android.content.Intent;

import com.dalleto.webrtc.service.FloatingWindowService;

public class FloatingWindowServiceHelper {
    private Activity mContext;

    private static final FloatingWindowServiceHelper ourInstance = new FloatingWindowServiceHelper();

    public static FloatingWindowServiceHelper getInstance() {
        return ourInstance;
    }

    private FloatingWindowServiceHelper() {
    }

    /**
     * 加载悬浮窗
     */
    public void loadFlaotingWindow(Activity context, FloatingWindowService.AdpterData data) {
        // Each call overwrites the stored activity that disposed later uses to stop the service.
        mContext = context;
        Intent intent = new Intent(mContext, FloatingWindowService.class);
        intent.putExtra("data", data);
        context.startService(intent);
    }

    public Activity getContext() {
        return mContext;
    }

    public void disposed() {
        // Does nothing before the first load. mContext is never cleared, so later calls send a
        // stop again.
        if (mContext == null)
            return;
        Intent intent = new Intent(mContext, FloatingWindowService.class);
        mContext.stopService(intent);
    }

}
