// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;

/** Screen capture without pixels: frames would come on a capture thread; one blank frame is handed on there. */
public class ScreenCapturerAndroid implements VideoCapturer {
    private final Intent permissionData;
    private final MediaProjection.Callback callback;
    private CapturerObserver observer;
    private HandlerThread thread;
    private boolean capturing;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.permissionData = mediaProjectionPermissionResultData;
        this.callback = mediaProjectionCallback;
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver capturerObserver) {
        if (permissionData == null) throw new IllegalStateException("screen capture needs the projection permission result");
        observer = capturerObserver;
    }

    /**
     * WebRTC calls onCapturerStarted during this call and draws frames through a virtual display;
     * this stub posts both that call and one blank frame to its own thread.
     */
    @Override
    public void startCapture(int width, int height, int framerate) {
        if (capturing) return;
        capturing = true;
        thread = new HandlerThread("ScreenCapture");
        thread.start();
        final CapturerObserver o = observer;
        new Handler(thread.getLooper()).post(() -> {
            o.onCapturerStarted(true);
            o.onFrameCaptured(new VideoFrame(new VideoFrame.BlankBuffer(width, height), 0, System.nanoTime()));
        });
    }

    @Override
    public void stopCapture() {
        if (!capturing) return;
        capturing = false;
        if (thread != null) thread.quitSafely();
        thread = null;
        if (observer != null) observer.onCapturerStopped();
    }

    /**
     * Empty here; WebRTC rebuilds its virtual display at the new size.
     */
    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {}

    @Override
    public void dispose() {
        stopCapture();
        if (callback != null) callback.onStop();
    }

    @Override
    public boolean isScreencast() { return true; }
}
