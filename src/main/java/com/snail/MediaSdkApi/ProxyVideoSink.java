/*
 * Sits between a video capturer and the consumers of its frames: an optional local Render and any
 * number of CapturerObservers keyed by stream id. Each frame first passes a FrameRateCTRL set up
 * by setParams. A skipped frame is held, and for screen capture it is replayed after 40 ms to the
 * "mainsources" observer on the capture thread's handler, so the latest image still goes out
 * between passing frames. Frames that pass go to the renderer and to every observer. During
 * landscape screen capture, wide frames are sent with a 90-degree rotation.
 */
package com.snail.MediaSdkApi;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;

import com.snail.protosdk.FrameRateCTRL;
import com.snail.protosdk.ProtoSdkUtils;

import java.util.HashMap;

import org.webrtc.CapturerObserver;
import org.webrtc.VideoFrame;

public class ProxyVideoSink implements CapturerObserver {
    WebrtcEngineAndroid m_engine;
    private Render m_render = null;
    private int nTargetFps = 20;
    private HashMap<String,CapturerObserver> m_CapObservers =new HashMap<String,CapturerObserver>();
    /**
     * Holds a frame whose buffer was retained separately. It is released when a newer skipped
     * frame replaces it, when it is replayed, or when a passing frame arrives.
     */
    VideoFrame m_lastFrame = null;
    /**
     * Created lazily on the first screen frame that passes, from the looper of the capture thread.
     */
    private Handler sink_handler = null;
    private int mCap = -1;
    private FrameRateCTRL m_frameRateCTRL = new FrameRateCTRL();

    public Render getRenderer() {
        return m_render;
    }

    public void setRender(Render render) {
        this.m_render = render;
    }

    public void setParams(int nFps,int type){
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK CapturerObserver setParams fps: "+ nFps +" type: "+type);

        // The capture type chosen here decides whether replays are scheduled and whether the
        // landscape rotation applies.
        mCap = type;
        boolean mscreen = false;
        if (ConstDef.CAPTURE_TYPE_SCREEN == type){
            mscreen = true;
        }
        m_frameRateCTRL.reset(nFps,mscreen);
    }

    /**
     * Putting an existing stream id replaces its observer. The engine reference is overwritten on
     * every call.
     */
    public void setObserver(String streamid,CapturerObserver observer,WebrtcEngineAndroid engine){
        m_engine = engine;
        this.m_CapObservers.put(streamid,observer);
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK CapturerObserver setObserver StreamId: "+streamid);
    }
    public void clearObserver(){
        m_CapObservers.clear();
        if (sink_handler != null){
            // Pending replays are cancelled and the handler is dropped, so the next screen frame
            // creates a new one.
            sink_handler.removeCallbacksAndMessages(null);
            sink_handler = null;
        }
    }

    private void RenderThradDelayRun(long delayMs){
        // Replays are scheduled only for screen capture, and only once a handler exists.
        if (sink_handler != null && mCap == ConstDef.CAPTURE_TYPE_SCREEN){
            sink_handler.postDelayed(this::dealLastFrame,delayMs);
        }
    }

    public void dealLastFrame(){
        if (m_lastFrame != null){

            // Replays go only to the observer stored under "mainsources", not to the other stream
            // ids or the renderer.
            CapturerObserver observer = m_CapObservers.get("mainsources");
            observer.onFrameCaptured(m_lastFrame);
            m_lastFrame.release();
            m_lastFrame = null;
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {

        // Converts nanoseconds to milliseconds for the rate check; for example, 1,500,000,000 ns
        // becomes 1500 ms.
        long capturetime = frame.getTimestampNs()/1000000;

        boolean bSkip  = !m_frameRateCTRL.pass(capturetime);

        if (bSkip) {
            // Drops the previously held frame and its pending replay, so at most one held frame
            // and one replay exist at a time.
            if (m_lastFrame != null){
                m_lastFrame.release();
                m_lastFrame = null;
                if (sink_handler != null){
                    sink_handler.removeCallbacksAndMessages(null);
                }
            }
            // The retain keeps the buffer alive after the capturer releases this frame; the held
            // frame's later release balances it.
            frame.getBuffer().retain();
            m_lastFrame = new VideoFrame(frame.getBuffer(),frame.getRotation(),frame.getTimestampNs());
            RenderThradDelayRun(40);
            return;
        }

        if (m_lastFrame != null){
            m_lastFrame.release();
            m_lastFrame = null;
        }

        if (sink_handler == null && mCap == ConstDef.CAPTURE_TYPE_SCREEN){
            // For screen capture this cast requires frames to arrive on a HandlerThread, whose
            // looper then runs the replays.
            HandlerThread sink_thread = (HandlerThread) Thread.currentThread();
            sink_handler = new Handler(sink_thread.getLooper());
        }

        if (m_render != null) {
            m_render.onFrame(frame);
        }
        //1竖屏  2横屏
        if (m_CapObservers != null && !m_CapObservers.isEmpty()) {
            //屏幕共享横屏时，统一90度旋转传输出去
            if (mCap == ConstDef.CAPTURE_TYPE_SCREEN) {
                // Reads the orientation from the static context that InitManager sets; the engine
                // is told whether the device is in landscape.
                int rotation = PeerManeger.context.getResources().getConfiguration().orientation;
                if (rotation == Configuration.ORIENTATION_LANDSCAPE){
                    m_engine.setHeng(true);
                    //横屏
                    if (frame.getRotatedWidth() > frame.getRotatedHeight()) {
                        frame.getBuffer().retain();
                        VideoFrame resultFrame = new VideoFrame(frame.getBuffer(),90,frame.getTimestampNs());
                        for (String streamid : m_CapObservers.keySet()) {
                            CapturerObserver observer = m_CapObservers.get(streamid);
                            observer.onFrameCaptured(resultFrame);
                        }
                        resultFrame.release();
                        return;
                    }
                }else if ((rotation == Configuration.ORIENTATION_PORTRAIT)){
                    m_engine.setHeng(false);
                }

            }
            // Reached for camera capture, portrait screens and landscape frames that are not wider
            // than tall; every observer gets the unchanged frame.
            if (m_CapObservers != null && !m_CapObservers.isEmpty()) {
                for (String streamid : m_CapObservers.keySet()) {
                    CapturerObserver observer = m_CapObservers.get(streamid);
                    observer.onFrameCaptured(frame);
                }
            }
        }
    }

    @Override
    public void onCapturerStarted(boolean b) {

    }

    @Override
    public void onCapturerStopped() {

    }
}
