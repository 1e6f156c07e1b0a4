/*
 * Base for fragments that queues work on one Handler, shows short toasts and builds a SurfaceView
 * by reflection. Both runOnUiThreadCurrent overloads post through the shared runningHandle, and
 * removeMessageAndRunnables drops whatever is still pending there.
 */
package com.dalleto.webrtc.ui.base.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public abstract class BaseFragment extends Fragment {
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the fragment, and every posted Runnable runs on that thread.
     */
    protected final Handler runningHandle = new Handler();

    /**
     * 在当前线程执行
     *
     * @param runOnUiThreadRunnable
     */
    public void runOnUiThreadCurrent(Runnable runOnUiThreadRunnable) {
        runOnUiThreadCurrent(runOnUiThreadRunnable, 0);
    }

    /**
     * 在当前线程执行
     *
     * @param runOnUiThreadRunnable
     * @param delayMillis
     */
    public void runOnUiThreadCurrent(Runnable runOnUiThreadRunnable, long delayMillis) {
        if (runningHandle != null) {
            runningHandle.postDelayed(runOnUiThreadRunnable, delayMillis);
        }
    }

    /**
     * 清空所有操作
     */
    public void removeMessageAndRunnables() {
        // A null token removes every pending callback and message on runningHandle, including
        // those posted by subclasses.
        runningHandle.removeCallbacksAndMessages(null);
    }

    public void showToastTips(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    protected SurfaceView createRender(Context context, Class clazz) {
        SurfaceView remoteRender = null;
        try {
            // The class needs a public constructor taking a Context; reflection failures print a
            // trace and return null, while a non-SurfaceView result throws ClassCastException.
            remoteRender = (SurfaceView) clazz.getConstructor(Context.class).newInstance(context);
        } catch (NoSuchMethodException | IllegalAccessException | java.lang.InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return remoteRender;
    }

    protected abstract void initView();
}
