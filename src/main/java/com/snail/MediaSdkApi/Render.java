/*
 * Draws decoded WebRTC video frames for one client id on a surface view. It reports the first
 * frame drawn to an event callback, logs the frame size now and then, and passes touches on when
 * enabled. InitRender binds the client id and callback and sets up EGL only on the first call.
 * UninitRender unbinds and clears the picture but keeps EGL; ReleaseOpenGL tears EGL down and lets
 * the next InitRender set it up again. The first-frame flag is shared by onFrame and the bind,
 * unbind, re-arm and release calls.
 */
package com.snail.MediaSdkApi;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.snail.protosdk.ProtoSdkUtils;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

public class Render extends SurfaceViewRenderer implements RenderActionApi{
    private final static String TAG = "Render";
    private String m_csid  = "";
    private PeerManeger.ViewRendererEvents m_evt = null;
    private boolean m_bInit = false;
    /**
     * True once the first frame since the last bind or re-arm has been handled; clearing it makes
     * the next drawn frame fire onFirstFrameRendered again.
     */
    private boolean m_bNotifyFirstFrame = false;
    private boolean m_bEnableTouchEvt = false;
    private RenderTouchEventApi mRenderTouchEventApi = null;
    private boolean bIsPauseRenderVideo = false;
    /**
     * Frame counter for the periodic size log: the first log comes on frame 102, then once every
     * 101 frames, because the counter is reset to 0 and then incremented in the same call.
     */
    private int n_count = 0;
    /**
     * Width and height are read only from the first frame, and only when a callback is bound; they
     * appear only in log lines.
     */
    private int w=0;
    private int h=0;
    /**
     * Only read and written through the protected accessors below; nothing in this class uses it.
     */
    private boolean m_bCache = false;
    protected boolean isM_bCache() {
        return m_bCache;
    }

    protected void setM_bCache(boolean m_bCache) {
        this.m_bCache = m_bCache;
    }

    public Render(Context context) {
        super(context);
    }

    public Render(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: "+event.getPointerCount());
        // Both the enable flag and a callback are needed; otherwise false is returned and the
        // touch is not consumed here.
        if (m_bEnableTouchEvt && null != mRenderTouchEventApi ){
            return mRenderTouchEventApi.onTouchIn(this, event);
        }
        return false;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // A paused view drops frames before any bookkeeping, so a pending first-frame notice waits
        // until rendering resumes.
        if(bIsPauseRenderVideo) {
            return;
        }
        if (!m_bNotifyFirstFrame) {
            if (null != m_evt) {
                m_evt.onFirstFrameRendered();
                ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI_Render onFrameing onFirstFrameRendered Begin clientId: "+m_csid);
                w = frame.getRotatedWidth();
                h = frame.getRotatedHeight();
            }else {
                ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI_Render onFrameing onFirstFrameRendered m_evt NULL ");
            }
            m_bNotifyFirstFrame = true;
        }
        if (n_count > 100){
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH,"UI_Render onFrameing: "+frame.getRotatedWidth()+"x"+frame.getRotatedHeight()+" "+m_csid);
            n_count = 0;
        }
        n_count++;
        // Only this call draws the frame; everything above is notification and logging.
        super.onFrame(frame);
    }

    protected void InitRender(EglBase mEglBase, String csid , PeerManeger.ViewRendererEvents a_event){
        // A null EGL base returns before the client id or callback change, so the old binding
        // stays in place.
        if (mEglBase == null){
            return;
        }
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH,"SDK  InitRender old m_csid: "+m_csid+" new csid: "+csid+" "+w+"X"+h);
        m_csid = csid;
        m_evt = a_event;
        m_bNotifyFirstFrame = false;
        // EGL is set up once per view; rebinding to another client id reuses the same context
        // until ReleaseOpenGL clears m_bInit.
        if (!m_bInit){
            init(mEglBase.getEglBaseContext(),null);
            m_bInit = true;
            setEnableHardwareScaler(true);
        }
    }

    /**
     * m_bInit is left set, so a later InitRender only rebinds and does not call init again.
     */
    protected void UninitRender(){
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH,"SDK UninitRender m_csid: "+m_csid+" "+w+"X"+h);
        clearImage();
        m_csid = "";
        m_evt = null;
        m_bNotifyFirstFrame = false;
    }
    protected String csid(){
        return  m_csid;
    }

    @Override
    public boolean SetTouchEventCB(RenderTouchEventApi renderapi) {
        mRenderTouchEventApi = renderapi;
        return true;
    }

    @Override
    public boolean EnableTouchEvent(boolean m_bEnableTouchEvt) {
        // Needs API level 24 or higher and a callback already set through SetTouchEventCB;
        // otherwise the flag is unchanged and false is returned.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&  mRenderTouchEventApi != null) {
            this.m_bEnableTouchEvt = m_bEnableTouchEvt;
            return true;
        }else {
            return false;
        }

    }

    @Override
    public void ResetLocation() {
        // Sets the view's scale back to 1 and its translation back to 0.
        setScaleX(1.0f);
        setScaleY(1.0f);
        setTranslationX(0.0f);
        setTranslationY(0.0f);
    }

    @Override
    public void setRenderFull(boolean bFull) {
    }

    @Override
    public void setVisibility(int visibility) {
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH,"UI_Render setVisibility visibility: "+visibility+" "+w+"X"+h + " csid "+m_csid);
        super.setVisibility(visibility);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH,"UI_Render surfaceCreated holder3333: "+surfaceHolder.getSurfaceFrame().width()+"X"+surfaceHolder.getSurfaceFrame().height()+m_csid);
        super.surfaceCreated(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH,"UI_Render surfaceDestroyed holder3333: "+surfaceHolder.getSurfaceFrame().width()+"X"+surfaceHolder.getSurfaceFrame().height()+m_csid);
        super.surfaceDestroyed(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH,"UI_Render surfaceChanged holder3333: "+holder.getSurfaceFrame().width()+"X"+holder.getSurfaceFrame().height()+m_csid+width+"X"+height);
        super.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void ReleaseOpenGL() {
        // The guard makes release run once per init; because the fields are cleared first, the log
        // line shows an empty client id.
        if (m_bInit){
            m_bInit = false;
            m_csid = "";
            m_evt = null;
            m_bNotifyFirstFrame = false;
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH,"UI_Render ReleaseOpenGL  m_csid: "+m_csid+" "+w+"X"+h);
            release();
        }
    }

    @Override
    public void needNtfFirstFrame() {
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI_Render onFrameing needNtfFirstFrame m_csid "+m_csid);
        // Re-arms the first-frame callback for the next frame drawn.
        m_bNotifyFirstFrame = false;
    }

    @Override
    public void pauseRendVideo(boolean bIsPause) {
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH,"UI_Render pauseRendVideo m_csid "+m_csid+"  "+bIsPause);
        // Read at the start of onFrame; while true, incoming frames are dropped, not queued.
        bIsPauseRenderVideo = bIsPause;
    }
    @Override
    public void clearLastFrame() {
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH,"UI_Render clearLastFrame m_csid "+m_csid);
        clearImage();
    }

}
