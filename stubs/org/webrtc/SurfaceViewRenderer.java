// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** A real SurfaceView that draws nothing: frames are not shown. */
public class SurfaceViewRenderer extends SurfaceView implements SurfaceHolder.Callback, VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private boolean firstFrame = true;

    public SurfaceViewRenderer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Ignores the EGL context, which the library's renderer draws with.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        rendererEvents = events;
        firstFrame = true;
    }

    public void release() { rendererEvents = null; }

    public void clearImage() { firstFrame = true; }

    public void setMirror(boolean mirror) {}

    public void setEnableHardwareScaler(boolean enabled) {}

    public void pauseVideo() {}

    public void disableFpsReduction() {}

    @Override
    public void onFrame(VideoFrame frame) {
        // Only the first frame is reported; the library also reports each later change of size or
        // rotation.
        if (firstFrame && rendererEvents != null) {
            rendererEvents.onFirstFrameRendered();
            rendererEvents.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
        }
        firstFrame = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}
}
