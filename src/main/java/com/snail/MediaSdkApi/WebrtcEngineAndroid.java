/*
 * Builds a WebRTC media engine for Android on top of the library's PeerConnectionFactory. It owns
 * one local video capturer with a main and an optional sub VideoSource, a map of peers keyed by
 * peer id, and the remote video tracks and Render sinks keyed by csid. Remote tracks arrive
 * through onAddStream. A Render set through setRenderer before its track exists is marked cached
 * and attached when the track arrives. OpenEngine and InitCapture may come in either order,
 * because video sources are built as soon as both a factory and a capturer exist. CloseEngine
 * drops the peers, sources and factory, and ExitEngine then frees the capturer, the texture
 * helpers, the filter and the EGL context.
 */
package com.snail.MediaSdkApi;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import com.snail.BeautyFilter.BaseSoftVideoFilter;
import com.snail.BeautyFilter.SkinBlurFilterSoft;
import com.snail.protosdk.EngineApi;
import com.snail.protosdk.IceServerCfg;
import com.snail.protosdk.ProtoSdkUtils;
import com.snail.protosdk.TEngineParames;
import com.snail.protosdk.obj_stream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Session;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.H264Utils;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class WebrtcEngineAndroid implements EngineApi {
    private static final String TAG = "WebrtcEngineAndroid";
    public static final String MAINSOURCE = "mainsources";
    public static final String SUBSOURCE = "subsources";
    /**
     * Set only by setHeng; when true, the screen capture format is requested with height and width
     * swapped.
     */
    private boolean m_bIsHeng = false;

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Non-null from the first OpenEngine until CloseEngine; OpenEngine and CreatePeer use it as
     * the engine-opened flag.
     */
    private TEngineParames m_tEngineParames;
    private IceServerCfg   m_stunCfg;
    private IceServerCfg   m_turnCfg;

    @Nullable
    private PeerConnectionFactory m_factory;
    @Nullable
    private VideoCapturer m_videoCapturer;//正在使用的Capture
    /**
     * ConstDef capture type of m_videoCapturer; it picks the screen or camera path in
     * StartCapture, setHeng and SwitchCaptureType.
     */
    private int m_videoCapType;
    private HashMap<String,WebrtcPeerAndroid> m_peers = new HashMap<>();
    /**
     * Holds at most two entries, under the keys MAINSOURCE and SUBSOURCE, filled by
     * createVideoSources.
     */
    private HashMap<String,VideoSource> m_videoSources = new HashMap<>();

    @Nullable
    private SurfaceTextureHelper m_surfaceTextureHelper;//相机准备的贴图
    @Nullable
    private SurfaceTextureHelper m_surfaceScreenTextureHelper;//屏幕采集准备的贴图
    private BaseSoftVideoFilter m_myFilter;

    /**
     * True while no capture is running; StartCapture and StopCapture check it, so repeated calls
     * do nothing.
     */
    private boolean m_videoCapturerStopped = true;
    private final Context  m_appContext;
    private AudioDeviceModule      m_adm;

    private MediaConstraints        audioConstraints = new MediaConstraints();

    /**
     * Receives every captured frame and passes it to the local Render and to the capturer
     * observers registered per source key.
     */
    private ProxyVideoSink	m_cap_proxy = new ProxyVideoSink();    //主窗口渲染view

    @Nullable
    private AudioTrack m_localAudioTrack = null;
    /**
     * Keyed by remote csid; a render can sit here before its track exists, flagged with
     * setM_bCache(true).
     */
    private ConcurrentHashMap<String,Render> m_remoteRenders = new ConcurrentHashMap<>(); //远端视频显示
    private HashMap<String,VideoTrack> m_sVtreams = new HashMap<>(); //远端视频流
    /**
     * csid to peer id; RemoveAllStream uses it to find every csid that belongs to a closing peer.
     */
    private HashMap<String,String>     m_Csid2Peerid = new HashMap<>();

    /**
     * Local id taken from the engine params; used as the audio track id and matched by IsLocal.
     */
    private String m_csid = "";

    /**
     * Set after the factory is built; CloseEngine returns at once while it is false.
     */
    private boolean m_bIsInited = false;
    /**
     * Kept so the mute state can be applied to an audio device module that is created later.
     */
    private boolean m_bMuteMicrophone = false;

    @Nullable
    private AudioSource m_audioSource;

    private int m_video_bitMode = 1;//0代表低，1代表高
    private int m_screen_bitMode = 1;//0代表低，1代表高

    private int m_filterw = 240;
    private int m_filterh = 320;

    /**
     * Shared EGL context for the hardware codec factories, the texture helpers and every Render;
     * ExitEngine releases it and sets it to null, so no capture or engine setup may run after
     * ExitEngine.
     */
    private EglBase m_rootEglBase = EglBase.create();


    /**
     * Only stored here; SwitchCaptureType passes it to H264Utils.setBitMode when it switches to
     * camera capture.
     */
    public void set_bitMode_video(int bitMode){
        Log.d(TAG,"set_bitMode_video  "+bitMode);
        m_video_bitMode = bitMode;
    }
    public void set_bitMode_screen(int bitMode){
        Log.d(TAG,"set_bitMode_screen  "+bitMode);
        m_screen_bitMode = bitMode;
    }

    public WebrtcEngineAndroid(Context context) {
        m_appContext      = context;
    }

    @Override
    public void OpenEngine(TEngineParames _tEngineParames, IceServerCfg istunCfg, IceServerCfg iturnCfg) {
        if (m_tEngineParames == null) {
            m_tEngineParames = _tEngineParames;
            m_csid =  m_tEngineParames.getStrCsid();
            final PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            options.disableEncryption = !m_tEngineParames.isEnable_srtp();
            createPeerConnectionFactory(options);
        }
        m_stunCfg = istunCfg;
        m_turnCfg = iturnCfg;
    }


    /*
    *csid:发送id
    * peerid：PC id
    * id:流ID
    * */
    public void onAddStream(String id,int tType,String tInfo,String csid,String peerid){
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "onAddStream Begin: "+id+ " peerid "+peerid);
        Log.d(TAG, "onAddStream id "+id+ " csid "+csid+ " peerid "+peerid);
        if(tType!=obj_stream.STREAM_TYPE_VIDEO)
            return;
        WebrtcPeerAndroid peer = getPeer(peerid);
        if (peer != null) {
            //远端多流·
            VideoTrack tVtrack = peer.getVTrack(id);
            m_sVtreams.put(csid,tVtrack);
            m_Csid2Peerid.put(csid,peerid);
            tVtrack.setEnabled(true);
            if (m_remoteRenders.containsKey(csid)) {
                Render tRend = m_remoteRenders.get(csid);
                if(tRend.isM_bCache())
                {
                    tRend.setM_bCache(false); //addsink的时候清除sink中缓存的渲染帧数据
                    tVtrack.addSink(tRend);
                }
            }
        }
    }


    /**
     * Forgets the track and its peer mapping but keeps the render, marking it cached so that the
     * next onAddStream for the same csid attaches it again.
     */
    public void onRemoveStream(String id,int tType,String tInfo,String csid,String peerid){
        if(tType!=obj_stream.STREAM_TYPE_VIDEO)
            return;
        Log.d(TAG, "onRemoveStream id " + id);
        WebrtcPeerAndroid peer = getPeer(peerid);
        if (peer != null) {
            m_sVtreams.remove(csid);
            m_Csid2Peerid.remove(csid);
            Render tRend = m_remoteRenders.get(csid);
            if (tRend != null) {
                tRend.setM_bCache(true);
            }
        }
    }


    /**
     * Acts only on screen capture with a live capturer, and setting the same value again does
     * nothing. For example, a 720x1280 screen config in landscape asks the capturer for 1280x720
     * at the same fps.
     */
    public void setHeng(boolean bIsHeng) {
        if(m_videoCapType == ConstDef.CAPTURE_TYPE_SCREEN) {
            if(m_videoCapturer == null)
                return;
            if (bIsHeng == m_bIsHeng) {
                return;
            }
            m_bIsHeng = bIsHeng;
            Log.d("setHeng ", "m_bIsHeng: " + m_bIsHeng);
            if (m_bIsHeng) {
                m_videoCapturer.changeCaptureFormat(m_tEngineParames.getScreen_height(),m_tEngineParames.getScreen_width(), m_tEngineParames.getScreen_fps());
            } else {
                m_videoCapturer.changeCaptureFormat(m_tEngineParames.getScreen_width(),m_tEngineParames.getScreen_height(), m_tEngineParames.getScreen_fps());
            }
        }
    }

    /**
     * Drops only the track; the csid's peer mapping and any render stay.
     */
    public void removepP2PStreams(String csid) {
        if(m_sVtreams != null){
            m_sVtreams.remove(csid);
        }
    }

    @Override
    public void CloseEngine() {
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "clearLocalSource Begin");
            if(!m_bIsInited)
                return;
        m_cap_proxy.clearObserver();
        if(m_peers != null) {
            Set<String> keys = m_peers.keySet();
            for (String key : keys) {
                WebrtcPeerAndroid peer = m_peers.get(key);
                peer.closePeer();
                RemoveAllStream(key);
            }
            m_peers.clear();
        }

        for (String key : m_videoSources.keySet()) {
            VideoSource videoSource = m_videoSources.get(key);
            if (videoSource != null) {
                videoSource.dispose();
            }
        }
        m_videoSources.clear();

        m_localAudioTrack = null;
        if (m_audioSource != null) {
            m_audioSource.dispose();
            m_audioSource = null;
        }

            Log.d(TAG, "Closing peer connection factory.");
            if (m_factory != null) {
                m_factory.dispose();
                m_factory = null;
            }

            m_tEngineParames = null;
            m_remoteRenders.clear();
            m_sVtreams.clear();
            m_Csid2Peerid.clear();
            m_bIsInited = false;

            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "clearLocalSource End");
    }

    /**
     * Frees what CloseEngine leaves. The EGL base goes last because the local render, the texture
     * helpers and the capturer all use its context. The stopped flag is reset so that a later
     * InitCapture and StartCapture start again.
     */
    public void ExitEngine() {
        if(m_myFilter != null){
            m_myFilter.enableBeauty(false);
            m_myFilter.onDestroy();
            m_myFilter = null;
        }

        if( m_cap_proxy != null && m_cap_proxy.getRenderer() != null)
        {
            m_cap_proxy.getRenderer().UninitRender();
            Log.d(TAG, "Closing Local UninitRender.");
            m_cap_proxy.getRenderer().ReleaseOpenGL();
            Log.d(TAG, "Closing Local ReleaseOpenGL.");
        }


        if(m_surfaceTextureHelper != null ){
            Log.d(TAG, "Closing  m_surfaceTextureHelper.");
            m_surfaceTextureHelper.dispose();
            m_surfaceTextureHelper = null;
        }

        if(m_surfaceScreenTextureHelper != null ){
            Log.d(TAG, "Closing  m_surfaceScreenTextureHelper.");
            m_surfaceScreenTextureHelper.dispose();
            m_surfaceScreenTextureHelper = null;
        }

        Log.d(TAG, "clearLocalSource Stopping capture Start0. "+(m_videoCapturer == null));
        if (m_videoCapturer != null) {
            Log.d(TAG, "clearLocalSource Stopping capture Start1.");
            m_videoCapturerStopped = true;
            m_videoCapturer.dispose();
            m_videoCapturer = null;
            Log.d(TAG, "clearLocalSource Stopping capture End.");
        }

        if(m_rootEglBase != null){
            Log.d(TAG, "releaseSurface m_rootEglBase.");
            m_rootEglBase.release();
            m_rootEglBase = null;
        }

    }


    @Override
    public  void CreatePeer(String key,boolean _initiator,peer_observer _observer){
        if (m_tEngineParames == null) {
            Log.e(TAG, "Creating peer connection without tEngineParames.");
            return;
        }
        WebrtcPeerAndroid peer = new WebrtcPeerAndroid(key,this,m_factory,_observer);
        Log.e(TAG, "Creating peer connection id "+key);
        peer.createPeerConnection(m_tEngineParames,m_turnCfg,m_stunCfg);
        m_peers.put(key, peer);
    }


    @Override
    public void DestroyPeer(String key)
    {
        if(getPeer(key) != null){
            getPeer(key).closePeer();
            RemoveAllStream(key);
            m_peers.remove(key);
        }
    }


    /**
     * Returns the screen or the camera bit mode, 0 low or 1 high, for the chosen capture kind.
     */
    private int getBitModeb(boolean isScreen)
    {
        return  (isScreen) ? m_screen_bitMode : m_video_bitMode;
    }

    /**
     * Called only from OpenEngine once m_tEngineParames is set. Without p2pflag it uses EGL-backed
     * default codec factories; with p2pflag it uses software codecs.
     */
    private void createPeerConnectionFactory(PeerConnectionFactory.Options options) {

        VideoEncoderFactory encoderFactory ;
        VideoDecoderFactory decoderFactory;

        if(!m_tEngineParames.p2pflag){
            encoderFactory = new DefaultVideoEncoderFactory(m_rootEglBase.getEglBaseContext(), true,false,1200);
            decoderFactory = new DefaultVideoDecoderFactory(m_rootEglBase.getEglBaseContext());
        }
        else {
            encoderFactory  = new SoftwareVideoEncoderFactory();
            decoderFactory  = new SoftwareVideoDecoderFactory();
        }

        m_adm = createJavaAudioDevice();
        m_factory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(m_adm)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
        Log.d(TAG, "Peer connection factory created.");

        m_bIsInited = true;
        //在初始化音频设备后马上设置静音状态
        m_adm.setMicrophoneMute(m_bMuteMicrophone);
        // 如果先创建摄像头 视频源为空  因此在图像源要在factory创建后创建
        if(m_factory != null && m_videoCapturer != null){
            createVideoSources(m_videoCapturer);
        }
    }

    /**
     * Only streamid is unused beyond the log. An unknown peer does nothing in either mode.
     * m_tEngineParames must be non-null, so this must not be called before OpenEngine or after
     * CloseEngine.
     */
    public void SynStreams(int _sendtypes, int _stoptypes,String streamid,String peerid)
    {
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SynStreams Begin sendtypes: "+_sendtypes +"stoptypes: "+_stoptypes +" id "+streamid + "peerid"+peerid);
        if( m_tEngineParames.p2pflag && !m_peers.containsKey(peerid) )
            return;
        WebrtcPeerAndroid tPeer = m_peers.get(peerid);
        if (tPeer != null)
        {
            tPeer.SynStreams(_sendtypes,_stoptypes);
        }
    }


    public void AVLocalPauseSend(boolean _enable,int _types,String peerid)
    {
        // An empty peerid means every peer; peerid must not be null.
        if(peerid.isEmpty()) {
            if (m_peers != null && !m_peers.isEmpty()) {
                for (String Seqid : m_peers.keySet()) {
                    WebrtcPeerAndroid peer = m_peers.get(Seqid);
                    peer.PauseSend(_enable, _types);
                }
            }
            return;
        }

        WebrtcPeerAndroid peer = m_peers.get(peerid);
        if (peer != null) {
            peer.PauseSend(_enable, _types);
        }
    }


	@Nullable
	public WebrtcPeerAndroid getPeer(String peerid) {
		if (m_peers.containsKey(peerid)) {
			return m_peers.get(peerid);
		}
		return null;
	}


    /**
     * Creates both texture helpers once, then replaces the capturer. A different capturer is
     * stopped and disposed first, and the same instance is only initialised again. The proxy gets
     * 25 fps and the mirror flag, which is set only for the front camera. Capture starts at once,
     * and sources are built now if the factory exists, or later by createPeerConnectionFactory.
     */
    public void InitCapture(int nCaptureType, VideoCapturer tCapturer, Render render){
        if(m_surfaceTextureHelper == null){
            m_surfaceTextureHelper = SurfaceTextureHelper.create(
                    "CaptureVideoThread", m_rootEglBase.getEglBaseContext());
        }

        if(m_surfaceScreenTextureHelper == null){
            m_surfaceScreenTextureHelper = SurfaceTextureHelper.create(
                    "CaptureScreenThread", m_rootEglBase.getEglBaseContext());
        }

        if(m_videoCapturer != null && m_videoCapturer != tCapturer) {
            StopCapture();
            m_videoCapturer.dispose();
        }
        m_videoCapturer = tCapturer;
        m_videoCapType = nCaptureType;
        m_cap_proxy.setParams(25,nCaptureType);
        m_cap_proxy.setRender(render);
        if(m_cap_proxy.getRenderer() != null){//设置镜像
            m_cap_proxy.getRenderer().setMirror(nCaptureType == ConstDef.CAPTURE_TYPE_FRONT);
        }
        H264Utils.setbIsScreen(nCaptureType==ConstDef.CAPTURE_TYPE_SCREEN);

        m_videoCapturer.initialize(m_surfaceTextureHelper, m_appContext, m_cap_proxy);
        if(nCaptureType == ConstDef.CAPTURE_TYPE_SCREEN){
            setLocalPeerPar("video[t:video_screen]");
        }
        else{
            setLocalPeerPar("video[t:video_cap]");
        }
        StartCapture();

        if(m_factory !=null){
            createVideoSources(m_videoCapturer);
        }
    }

    public void setLocalPeerPar( String peerpar) {
        // Prefixed with "local:", so "video[t:video_cap]" becomes "local:video[t:video_cap]". It
        // goes only to the first key the HashMap iterator yields, so with several peers the
        // receiving peer is not fixed.
        String str = "local:"+peerpar;
        Log.d(TAG,"setLocalPeerPar par. " + str);
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "setLocalPeerPar Begin: "+str);
        if(m_peers != null && !m_peers.isEmpty()) {
            Iterator<String> iter = m_peers.keySet().iterator();
            if (iter.hasNext()) {
                String seqId = iter.next();
                WebrtcPeerAndroid peer = m_peers.get(seqId);
                if (peer != null) {
                    peer.setLocalPeerPar(str);
                }
            }
        }
    }

    /**
     * This removes mapping entries through the iterator so the map can shrink while it is walked.
     * Matching renders are uninitialised but stay in m_remoteRenders, and their tracks are
     * dropped from m_sVtreams.
     */
    private void RemoveAllStream(String peerid)
    {
        // A null peer id matches nothing and returns at once.
        if(peerid ==null)
            return;
        Iterator<String> iter = m_Csid2Peerid.keySet().iterator();
        while (iter.hasNext()){ //移除
            String tkey = iter.next();
            if ( m_Csid2Peerid.get(tkey).equals(peerid)){
                if(m_remoteRenders.containsKey(tkey))
                {
                    m_remoteRenders.get(tkey).UninitRender();
                    Log.d(TAG, "Closing Remote UninitRender."+tkey);
                    m_remoteRenders.get(tkey).ReleaseOpenGL();
                    Log.d(TAG, "Closing Remote ReleaseOpenGL."+tkey);
                }
                m_sVtreams.remove(tkey);
                iter.remove();
            }
        }

    }

    //视频源切换，还需要更为细节的调整
    public void SwitchCaptureType(int nCaptureType, VideoCapturer tCapturer){
        // A switch from camera to camera keeps the capturer and the sources. switchCamera toggles
        // to the other camera whatever nCaptureType asks, and the cast needs a
        // CameraVideoCapturer. Any switch to or from the screen rebuilds everything: stop and
        // dispose the capturer, dispose the sources, initialise the new capturer on the helper for
        // its kind, start it, rebuild the sources, and update every peer's track.
        if(m_videoCapType != ConstDef.CAPTURE_TYPE_SCREEN && nCaptureType != ConstDef.CAPTURE_TYPE_SCREEN){
            m_videoCapType = nCaptureType;
            ((CameraVideoCapturer)m_videoCapturer).switchCamera(null);

            if(m_cap_proxy != null && m_cap_proxy.getRenderer() != null) {
                m_cap_proxy.getRenderer().setMirror(nCaptureType==ConstDef.CAPTURE_TYPE_FRONT);
            }
        }
        else{
            if(m_videoCapturer != null) { StopCapture(); }
            if(m_videoCapturer != null) { m_videoCapturer.dispose();m_videoCapturer = null; }
            H264Utils.setbIsScreen(nCaptureType==ConstDef.CAPTURE_TYPE_SCREEN);
            // The mode follows the target kind; switching to the screen applies m_screen_bitMode.
            H264Utils.setBitMode(getBitModeb(nCaptureType==ConstDef.CAPTURE_TYPE_SCREEN));
            for (String key : m_videoSources.keySet()) {
                VideoSource videoSource = m_videoSources.get(key);
                if (videoSource != null) {
                    videoSource.dispose();
                }
            }
            // Capture is already stopped above, so no frames reach the disposed sources before
            // their observers are cleared.
            m_cap_proxy.clearObserver();
            m_videoSources.clear();

            m_videoCapturer = tCapturer;
            m_videoCapType = nCaptureType;
            m_cap_proxy.setParams(25,nCaptureType);
            if(m_cap_proxy.getRenderer() != null) {
                m_cap_proxy.getRenderer().setMirror(nCaptureType == ConstDef.CAPTURE_TYPE_FRONT);
            }
            if(nCaptureType == ConstDef.CAPTURE_TYPE_SCREEN) {
                setLocalPeerPar("video[t:video_screen]");
            }
            else{
                setLocalPeerPar("video[t:video_cap]");
            }
            if(nCaptureType == ConstDef.CAPTURE_TYPE_SCREEN){
                if(m_surfaceScreenTextureHelper == null){
                    m_surfaceScreenTextureHelper = SurfaceTextureHelper.create("CaptureScreenThread", m_rootEglBase.getEglBaseContext());
                }
                m_videoCapturer.initialize(m_surfaceScreenTextureHelper, m_appContext, m_cap_proxy);
            }
            else{
                if(m_surfaceTextureHelper == null){
                    m_surfaceTextureHelper = SurfaceTextureHelper.create("CaptureVideoThread", m_rootEglBase.getEglBaseContext());
                }
                m_videoCapturer.initialize(m_surfaceTextureHelper, m_appContext, m_cap_proxy);
            }

            StartCapture();
            // Peers are updated only after the new sources exist; without a factory, neither
            // sources nor peer tracks change.
            if(m_factory != null) {

                createVideoSources(m_videoCapturer);
                for (String key : m_peers.keySet()) {
                    WebrtcPeerAndroid peer = getPeer(key);
                    boolean isScreen = nCaptureType==ConstDef.CAPTURE_TYPE_SCREEN ;
                    peer.updateTrack(isScreen);
                }

            }
        }
    }


    /**
     * Used at the next camera StartCapture, when the filter is initialised with this size.
     */
    public void setFilterSize(int width,int height)
    {
        m_filterw = width;
        m_filterh = height;
    }
    /**
     * Does nothing while running or with no capturer. Screen capture uses the params size and fps,
     * or 720x1280 at 20 fps with no params. Camera capture on API 24 and later creates the
     * skin-blur filter once, hands it to Camera1Session and enables it, then initialises it with
     * m_filterw x m_filterh on every start. The camera default is 240x320 at 25 fps.
     */
    public void StartCapture() {
        if (!m_videoCapturerStopped) {
            return;
        }

        if(m_videoCapturer != null)
        {
            boolean isSceen = m_videoCapType==ConstDef.CAPTURE_TYPE_SCREEN;
            if(isSceen) {
                if(m_tEngineParames == null){
                    m_videoCapturer.startCapture(720, 1280, 20);
                }
                else{
                    m_videoCapturer.startCapture(m_tEngineParames.getScreen_width(), m_tEngineParames.getScreen_height(),m_tEngineParames.getScreen_fps());
                }
            }
            else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (m_myFilter == null) {
                        m_myFilter = new SkinBlurFilterSoft(m_appContext);
                        Camera1Session.setBeauty(m_myFilter);

                        m_myFilter.enableBeauty(true);
                    }
                    if (m_myFilter != null) {
                        m_myFilter.onInit(m_filterw, m_filterh);
                    }
                }

                if(m_tEngineParames == null){
                    m_videoCapturer.startCapture(240, 320, 25);
                }
                else{
                    m_videoCapturer.startCapture(m_tEngineParames.getVideo_width(), m_tEngineParames.getVideo_height(),m_tEngineParames.getVideo_fps());
                }


            }
            m_videoCapturerStopped = false;
        }
    }

    public void StopCapture() {
        if (m_videoCapturerStopped) {
            return;
        }
        // Any exception from stopCapture is swallowed, and the flag is still set to stopped.
        try {
            m_videoCapturer.stopCapture();
        } catch (Exception e) {
        }
        m_videoCapturerStopped = true;
    }



    public void setMicrophoneMute(boolean bMute)
    {
        //状态没有变化时直接返回
        if (bMute == m_bMuteMicrophone) {
            return;
        }
        m_bMuteMicrophone = bMute;
        //如果音频设备已经创建，则直接设置mute状态
        if (m_adm != null)
        {
            m_adm.setMicrophoneMute(m_bMuteMicrophone);
        }

    }

    @Nullable
    private AudioTrack createAudioTrack() {
        m_audioSource = m_factory.createAudioSource(audioConstraints);
        m_localAudioTrack = m_factory.createAudioTrack(m_csid, m_audioSource);
        m_localAudioTrack.setEnabled(true);
        return m_localAudioTrack;
    }

    //摄像头图像源中的关键类，通过此处建立capture与videosource的联系，
    @Nullable
    private void createVideoSources(VideoCapturer tCapturer) {
        VideoSource mainsource = m_factory.createVideoSource(m_videoCapturer.isScreencast());
        m_videoSources.put(MAINSOURCE,mainsource);//绑定主流视频源
        if(m_videoCapturer.isScreencast()){
            mainsource.setAdaptParams(1,0);
        }
        else{
            mainsource.setAdaptParams(1,m_tEngineParames == null ? 25 : m_tEngineParames.getVideo_fps());
        }

        m_cap_proxy.setObserver(MAINSOURCE,mainsource.getCapturerObserver(), this);

        boolean bEnableSmallCap = m_tEngineParames.getIsEnableSmall(false);
        boolean bEnableSmallSceen = m_tEngineParames.getIsEnableSmall(true);

        //创建辅流视频源
        if(bEnableSmallCap || bEnableSmallSceen)
        {
            VideoSource tSubsource = m_factory.createVideoSource(m_videoCapturer.isScreencast());
            m_videoSources.put(SUBSOURCE,tSubsource); //绑定辅流视频源
            //如果采集的是屏幕，则屏幕支持小流则发送小流
            //如果采集的是摄像头，则摄像头支持小流则发送小流
            if((m_videoCapturer.isScreencast() && bEnableSmallSceen) ||
                    (!m_videoCapturer.isScreencast() && bEnableSmallCap) ){
                m_cap_proxy.setObserver(SUBSOURCE,tSubsource.getCapturerObserver(), this);
                if(m_videoCapturer.isScreencast()){
                    tSubsource.setAdaptParams(m_tEngineParames.getScale(true),0);
                }
                else{
                    tSubsource.setAdaptParams(m_tEngineParames.getScale(false),m_tEngineParames == null ? 25 : m_tEngineParames.getVideo_fps());
                }
            }
        }

    }

    /**
     * Level 0 disables the filter; any other level becomes the blur radius. It has no effect
     * before the first camera StartCapture creates the filter.
     */
    public void enableBeauty(int leve) {
        if(m_myFilter != null){
            if(leve == 0){
                m_myFilter.enableBeauty(false);
            }
            else{
                m_myFilter.setRadius(leve);
                m_myFilter.enableBeauty(true);
            }
        }
    }

    @Override
    public VideoSource getVSource(String key) {//视频源只有两个，主流和辅流
        return m_videoSources.containsKey(key) ? m_videoSources.get(key) : null;
    }
    @Override
    public AudioSource getASource() {
        if(m_audioSource == null)
        {
            createAudioTrack();
        }
        return m_audioSource;
    }


    private boolean IsLocal(String csid)
    {
        // True for the fixed literal id or for the engine's own csid.
        return (csid.equals("LOCAL##_CLIENT_ID_001$$###") || csid.equals(m_csid));
    }

    //暂停或恢复远端视频渲染
    public void pauseRenderer(boolean bPause)
    {
        // Pausing calls pauseVideo on each remote render, and resuming calls disableFpsReduction;
        // local video is untouched.
        if(bPause) {
            for (String key : m_remoteRenders.keySet()) {
                m_remoteRenders.get(key).pauseVideo();
            }
        }
        else{
            for (String key : m_remoteRenders.keySet()) {
                m_remoteRenders.get(key).disableFpsReduction();
            }
        }
    }

    public void setRenderer(String csid, Render render, PeerManeger.ViewRendererEvents viewRendererEvents){
        VideoTrack tVideoTrack = null;
        // First the given render is detached from the csid it shows now: for local, it is
        // uninitialised and removed from the proxy; for remote, it is taken off its track and out
        // of m_remoteRenders. A render already showing the requested csid returns at once.
        if (render != null ) {
            {
                ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, " setRenderer  Begin ID:  "+ csid+"  renderID:  "+ render.csid());
                if(render.csid().equals(csid)){
                    ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "return setRenderer ID equal   "+ csid );
                    return;
                }

                if (!render.csid().isEmpty()) {
                    if (IsLocal(render.csid())) {
                        //本地视频
                        render.UninitRender();
                        m_cap_proxy.setRender(null);
                        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "setRenderer m_cap_proxy set null ");
                    } else if (m_remoteRenders.containsKey(render.csid())) {
                        if(m_sVtreams.containsKey(render.csid())) {
                            m_sVtreams.get(render.csid()).removeSink(render);
                        }
                        m_remoteRenders.remove(render.csid());
                        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "setRenderer remove  csid "+  render.csid());
                        render.UninitRender();
                    }
                }
            }
        }

        // An empty csid only detaches, as above.
        if( csid.isEmpty())
            return;
        // For local video, the proxy's current render is uninitialised and replaced; a null render
        // leaves the old one set on the proxy.
        if (IsLocal(csid)) {
            Render tRender = m_cap_proxy.getRenderer();
            if(tRender != null)
            {
                //如果原来有,先移除
                tRender.UninitRender();
                ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "setRenderer IsLocal UninitRender csid "+ csid );
            }

            if(render != null){
                ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK setRenderer m_cap_proxy setRender "+render.toString());
                render.InitRender(m_rootEglBase, csid, viewRendererEvents);
                m_cap_proxy.setRender(render);
            }
        } else {
            // Any render that held this csid before is taken off the track and released, so a null
            // render simply clears the csid.
            Render prevRender = m_remoteRenders.get(csid);
            if (prevRender != null) { //本来存在
                if(m_sVtreams.containsKey(csid)) {
                    tVideoTrack = m_sVtreams.get(csid);
                    tVideoTrack.removeSink(prevRender);
                }
                m_remoteRenders.remove(csid);
                ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK setRenderer m_remoteRenders remove "+csid);
                prevRender.UninitRender();
            } else {
                if(m_sVtreams.containsKey(csid)){
                    tVideoTrack = m_sVtreams.get(csid); //当前已经存在了视频流，可以直接addsink，否则就需要缓存状态
                }
            }

            // A known track gets the new render as a sink at once.
            if(tVideoTrack != null && render != null ){
                tVideoTrack.addSink(render);
                ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK setRenderer m_remoteVideoTracks addSink "+csid);
                render.InitRender(m_rootEglBase, csid, viewRendererEvents);
                m_remoteRenders.put(csid, render);
            }
            // With no track yet, the render is initialised and cached, and onAddStream attaches it
            // when the stream arrives.
            if(tVideoTrack == null && render != null){
                render.InitRender(m_rootEglBase, csid, viewRendererEvents);
                render.setM_bCache(true);
                m_remoteRenders.put(csid, render);
            }
        }
    }

    /**
     * Uses the builder's default settings; createPeerConnectionFactory calls this once per
     * factory.
     */
    AudioDeviceModule createJavaAudioDevice() {
        return JavaAudioDeviceModule.builder(m_appContext).createAudioDeviceModule();
    }

}
