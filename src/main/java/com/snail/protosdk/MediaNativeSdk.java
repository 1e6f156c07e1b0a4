/*
 * Connects a native media and signaling library to a WebRTC engine on Android. The constructor
 * creates a native instance whose handle m_inst is passed to the JNI calls, and Release destroys
 * it. App requests such as login, publish, attributes, participants and messages are forwarded to
 * native code. Native events come back through OnEventCallBack, which decodes them by numeric key
 * into typed objects for the static MediaEvents sink, and through OnEngineEvtCallBack, which
 * drives WebrtcEngineAndroid peers. The peer_observer callbacks (ICE, SDP result, stream add and
 * remove) return data to native code, while a main-thread runnable polls native code every second
 * and a background thread reports network status after a non-P2P login.
 */
package com.snail.protosdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.snail.MediaSdkApi.ConstDef;
import com.snail.MediaSdkApi.LoginResult;
import com.snail.MediaSdkApi.MediaEvents;
import com.snail.MediaSdkApi.PeerManeger;
import com.snail.MediaSdkApi.Render;
import com.snail.MediaSdkApi.TAppLogin;
import com.snail.MediaSdkApi.TRoomAttr;
import com.snail.MediaSdkApi.TUserAttr;
import com.snail.MediaSdkApi.WebrtcEngineAndroid;
import com.snail.MediaSdkApi.media_client;
import com.snail.MediaSdkApi.peer_observer;
import com.snail.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.HardwareVideoEncoderFactory;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.Size;
import org.webrtc.VideoCapturer;

public class MediaNativeSdk implements media_client, peer_observer {

    /**
     * Keys passed to JNI_GetIntValue and JNI_GetValue to select one field of a native event
     * handle; keys 1 to 15 cover the login, relogin, room, attribute, application-login and
     * message events decoded in OnEventCallBack.
     */
    protected final static int eKeyErrCode = 1;
    protected final static int eKeyClientID = 2;
    protected final static int eKeyClientKey = 3;
    protected final static int eKeyStatus = 4;
    protected final static int eKeyErrMsg = 5;
    protected final static int eKeyRoomKey = 6;
    protected final static int eKeyReLoginReson = 7;
    protected final static int eKeyMediaType = 8;

    protected final static int eKeyToken = 9;
    protected final static int eKeySize = 10;
    protected final static int eKeyData = 11;
    protected final static int eKeyRoomID = 12;
    protected final static int eKeyAppType = 13;
    protected final static int eKeyAppKey = 14;
    protected final static int eKeyParams = 15;

    /**
     * Key 20 carries the speaking volume; keys 201 to 215 select the string fields of engine
     * events read in OnEngineEvtCallBack, where numeric values such as the mline index or SDP type
     * also arrive as text and are parsed there.
     */
    protected final static int eKeyVolumeLevel = 20;
    protected final static int eKeyEngineStart = 201;
    protected final static int eKeyEngineMediaType = 202;
    protected final static int eKeyEngineCsid = 203;
    protected final static int eKeyEngineSelfid = 204;
    protected final static int eKeyEngineMline = 205;
    protected final static int eKeyEngineMlineIndex = 206;
    protected final static int eKeyEngineSdp = 207;

    protected final static int eKeyEngineSdpType = 208;
    protected final static int eKeyEngineBool = 209;
    protected final static int eKeyEngineStreamid = 210;
    protected final static int eKeyEngineTokenid = 211;
    protected final static int eKeyEnginePeerid = 212;
    protected final static int eKeyEnginePeerpar = 213;
    protected final static int eKeyEnginePeerParKey = 214;
    protected final static int eKeyEnginePeerparValues = 215;

    /**
     * Address type and address of a ntf_svr_addr event; only an address whose type is 2 is stored,
     * and it becomes the target of the debug UDP ping.
     */
    protected final static int eKeyAddrType = 98;
    protected final static int eKeyAddr = 99;

    private static final String TAG = "ProtoSdk_MediaSdk";
    private static final String SCREEN_KEY = "shared";
    private static final String P2PID = "###MEDIA_P2PID###";

    public final static int P2P_ENABLE = 1;
    public final static int P2P_COON_TIMEOUT_MS = 2;
    /**
     * Setting key passed to GetSetting when ntf_applogin arrives; the returned value becomes
     * m_reportid, which SnailReportInfo sends with every report.
     */
    public final static int reprter_id = 10;
    public final static int screen_is_vbr = 3;
    public final static int video_is_vbr = 4;
    public final static int screen_rate_watch = 5;
    public final static int video_rate_watch = 6;

    /**
     * While true, each net-status tick also pings and writes a readable RTT, loss and bandwidth
     * line to the log; the runnable clears it after 60 ticks, and a relogin caused by RTP timeout
     * sets it again.
     */
    private boolean m_bIsDebugWriteFile = false;

    /**
     * Static, so every instance notifies the sink set by the most recent constructor; while it is
     * null both event callbacks return without doing anything.
     */
    private static MediaEvents m_event_sink;
    private WebrtcEngineAndroid m_engine;
    /**
     * STUN (type 1) and TURN (type 2) server configs are filled from native code only in P2P mode;
     * outside P2P, OpenEngine receives freshly created, unfilled configs.
     */
    private IceServerCfg m_stunCfg;
    private IceServerCfg m_turnCfg;
    /**
     * Engine parameters taken at the first openEngine event. Non-null means the engine is
     * considered open, so later open events are ignored until CloseEngine clears the field.
     * setSupportedSizes and syncSize also read it to choose sizes and frame rates.
     */
    private TEngineParames m_tEngineParames = null;
    /**
     * Camera sizes from setSupportedSizes; m_bestSize is the chosen capture size that syncSize
     * reads later, so setSupportedSizes has to run before SwitchCaptureType.
     */
    private ArrayList<Size>   m_supportedSizes;
    private Size m_bestSize;
    /**
     * Native engine event ids that OnEngineEvtCallBack maps to engine actions or peer helpers.
     */
    static final int engine_event_openEngine = 205;
    static final int engine_event_CreateOffer = 202;
    static final int engine_event_CreatePeer = 206;
    static final int engine_event_SetRemoteDescp = 203;
    static final int engine_event_AddIceCandidate = 204;
    static final int engine_event_PauseSend = 209;
    static final int engine_event_DestroyPeer = 212;
    static final int engine_event_CloseEngine = 210;
    static final int engine_event_SetPeerPar = 211;
    static final int engine_event_SynStreams = 207;

    /**
     * Location of the noise-model file that loadTFLiteModel copies to external storage and hands
     * to WebRTC as the modelpath parameter.
     */
    private static String m_modelPath;

    /**
     * P2P mode flag. It is set from the login attributes, replaced by the engine parameters at
     * openEngine, and cleared when room attribute p2p is set to 0. It decides whether stream ids
     * reach native publish and pause, whether ICE servers are fetched, whether peers are cleaned
     * up on status change, and whether net-status polling runs.
     */
    private boolean bIsP2P = false;
    /**
     * Native instance handle from JNI_Constructor; 0 after Release, which stops polling, net
     * status and BestSize from calling into a freed instance.
     */
    private long m_inst = 0;
    /**
     * Native UDP ping handle. It is created after the first successful login and destroyed on
     * logout.
     */
    private long m_UdpPingHandle = 0;
    /**
     * UDP media server address received with ntf_svr_addr type 2; the debug ping starts only after
     * it is set.
     */
    private String m_mediaudpaddr;

    /**
     * Report id from setting reprter_id, read when ntf_applogin arrives; reports sent before that
     * use 0.
     */
    private int m_reportid = 0;

    /**
     * Handler on the netGetThread HandlerThread, created at the first successful non-P2P login;
     * logout quits its looper and sets it to null so a later login can start a new thread.
     */
    Handler m_getNet_handler;
    /**
     * Main-looper handler that drives JNI_Poll; Release removes its callbacks and sets it to null,
     * which also ends the runnable's rescheduling.
     */
    Handler m_poll_handler = new Handler(Looper.getMainLooper());

    /**
     * Reschedules itself every 1000 ms for as long as the handler exists; SetPeerClient posts the
     * first run 100 ms after construction.
     */
    Runnable m_poll_runnable = new Runnable() {
        @Override
        public void run() {
            if (0 != m_inst) {
                JNI_Poll(m_inst);
            }
            if (null != m_poll_handler) {
                m_poll_handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Runs on netGetThread about once per second: it fills a report from native code, notifies the
     * sink with ntf_report_net_status, and in debug mode adds ping and log output.
     */
    Runnable m_runnable_getNetStatus = new Runnable() {
        // Counts the ticks logged in debug mode; at 60, roughly one minute at 1 s spacing, debug
        // writing turns off and the count restarts, so a later RTP-timeout relogin gets another 60
        // ticks.
        private int nCount = 0;
        @Override
        public void run() {
            if (0 != m_inst) {
                NetStatusReport netstatsreport = new NetStatusReport();
                // JNI_GetNetStatus fills the report's loss, bandwidth and RTT fields, and its
                // return value is stored separately as the UDP round-trip time.
                netstatsreport.iUdpRtt = JNI_GetNetStatus(netstatsreport, m_inst);
                // 260: network status report
                m_event_sink.Notify(MediaEvents.ntf_report_net_status, netstatsreport);
                if (m_bIsDebugWriteFile) {
                    // Skipped until ntf_svr_addr has provided a non-empty address; the ping uses
                    // the handle created at login.
                    if (null != m_mediaudpaddr && !m_mediaudpaddr.isEmpty()) {
                        JNI_UdpPoll(m_UdpPingHandle);
                        JNI_UdpPing(m_mediaudpaddr, 0, m_UdpPingHandle);
                    }

                    // Reachability checks against two fixed hosts are logged on every debug tick.
                    LogUtils.LogWrite(ProtoSdkUtils.isPingSuccess(1, "203.0.113.10"));
                    LogUtils.LogWrite(ProtoSdkUtils.isPingSuccess(1, "baidu.com"));

                    String strLog = "下行丢包率: " + netstatsreport.iDownNetLossRate + "% " +
                            "总:" + netstatsreport.iDownTotalLossRate + "% " +
                            "流:" + netstatsreport.iDownSnum + "码率:" + netstatsreport.iDownBand + "KBps " + netstatsreport.iDownBandN + "KBps ";

                    String strLog2 = " 上行丢包率: " + netstatsreport.iUpNetLossRate + "% " +
                            "流:" + netstatsreport.iUpSnum + "码率:" + netstatsreport.iUpBand + "KBps " + netstatsreport.iUpBandN + "KBps ";

                    String strLog3 = "Rtt:" + netstatsreport.iRtt + "ms " +
                            "UdpRtt: " + netstatsreport.iUdpRtt + "ms";

                    // The line is written as RTT first, then upstream, then downstream; for
                    // example RTT 40 and UdpRtt 35 give a line starting "Rtt:40ms UdpRtt: 35ms".
                    strLog = strLog3 + strLog2 +strLog;
                    LogUtils.LogWrite(strLog);

                    nCount++;
                    if (nCount >= 60) {
                        m_bIsDebugWriteFile = false;
                        nCount = 0;
                    }
                }
            }

            // Stops rescheduling in P2P mode or once logout has set the handler to null.
            if (null != m_getNet_handler && !bIsP2P) {
                m_getNet_handler.postDelayed(this, 1000);
            }
        }
    };

    static {
        // Loads the protosdk native library when the class is first initialized, before any native
        // method of this class can run.
        Log.d("ProtoSdk_MediaSdk", "System.loadLibrary snailprotosdk");
        System.loadLibrary("protosdk");
    }

    @Override
    public void login(String strAccount, String strPwd, obj_tLoginAttr tAttr) {
        // The P2P flag is recorded before the native login starts, so events handled after it see
        // the login's mode.
        bIsP2P = tAttr.isB_p2pflag();
        JNI_Login(strAccount, strPwd, tAttr, m_inst);
    }

    @Override
    public String GetLogFilePathName() {
        return JNI_GetLogFilePathName(m_inst);
    }

    @Override
    public void enableVoiceTFLite(boolean isEnable) {
        // Maps the flag to "1" or "0" for the tflite WebRTC parameter.
        PeerConnection.SetParams("tflite", isEnable?"1":"0");
    }

    @Override
    public void enableAudioRec(boolean isEnable) {
        // debug-audio-pause is set to the inverse of isEnable, while isRec gets "1" or "0"
        // directly.
        if (isEnable) {
            PeerConnection.SetParams("debug-audio-pause", "false");
        } else {
            PeerConnection.SetParams("debug-audio-pause", "true");
        }
        PeerConnection.SetParams("isRec", isEnable?"1":"0");
    }

    /**
     * Order matters: the native instance is created first so m_inst is valid, then SetPeerClient
     * builds the engine and starts polling, and only then is the shared static sink replaced.
     */
    public MediaNativeSdk(boolean bIsDebugWriteFile, boolean bIsEnableRec, MediaEvents pipe) {
        String deviceInfo = PeerConnection.getRtcDeviceInfo();
        m_inst = JNI_Constructor(GetDeviceID(0), deviceInfo);

        SetPeerClient(bIsDebugWriteFile, bIsEnableRec);
        m_event_sink = pipe;
    }

    /**
     * Returns at once when the instance is already released, so a second Release or a finalize
     * after an explicit Release does nothing.
     */
    public void Release() {
        if (0 == m_inst) {
            return;
        }

        Log.d("sdkdebug", "Release" );
        if (null != m_engine)
        {
            // The engine is closed, exited and set to null before the native instance goes away,
            // so engine callbacks no longer reach this object.
            m_engine.CloseEngine();
            m_engine.ExitEngine();
            m_engine = null;
        }

        if (null != m_poll_handler) {
            m_poll_handler.removeCallbacksAndMessages(null);
            m_poll_handler = null;
        }

        // Destroyed only after the poll handler has been cleared, so no queued poll runs against
        // the freed handle.
        JNI_Destructor(m_inst);

        m_inst = 0;
    }

    @Override
    public void finalize() {
        Log.d("sdkdebug", "finalize" );
        // Garbage collection runs Release as a fallback when the owner never called it.
        Release();
    }

    /**
     * Process-wide setup. It initializes the WebRTC factory, advertises hardware H.264 when an
     * encoder is present, copies the model file, then initializes the native layer with the
     * context and path and sets the auth key.
     */
    public static void InitSDK(Context cxt, String path, String pwd) {

        PeerConnectionFactory.InitializationOptions options = PeerConnectionFactory.InitializationOptions.builder(cxt).setFieldTrials("")
                .setEnableInternalTracer(false)
                .createInitializationOptions();
        PeerConnectionFactory.initialize(options);


       // The encoder check controls both the encoder and the decoder deviceinfo entries.
       if(HardwareVideoEncoderFactory.bIsSupportH264HardEnc()){
            PeerConnection.SetParams("deviceinfo","h264enc:hw-pfid=42e01f");
            PeerConnection.SetParams("deviceinfo","h264dec:hw-pfid=42e01f");
       }

        // loadTFLiteModel reads PeerManeger.context rather than cxt, so that static context has to
        // be set before InitSDK.
        loadTFLiteModel();
        JNI_Init(cxt, path);
        JNI_SetAuthKey(pwd);
    }

    public static void CleanSDK() {
        // Counterpart of InitSDK; it tears down the native global state.
        Log.d("ProtoSdk_MediaSdk", "CleanSDK Begin");
        JNI_Clean();
        Log.d("ProtoSdk_MediaSdk", "CleanSDK End");
    }

    @Override
    public boolean InitCapture(int type, VideoCapturer in_capture, Render in_render) {
        Log.d(TAG, "SetLocalSourceRender");
        // Returns false and sets up nothing when the engine is absent.
        if (m_engine != null)
        {
            m_engine.InitCapture(type, in_capture, in_render);
            return true;
        }
        return false;
    }

    /**
     * Sends a key/value report tagged with m_reportid; it stays 0 until ntf_applogin has been
     * handled.
     */
    public void SnailReportInfo(String strkey, String strValue) {
        JNI_Report(m_reportid, strkey, strValue, m_inst);
    }

    @Override
    public  void NetEnableReport(boolean bIsEnable)
    {
        JNI_NetReport(bIsEnable, m_inst);
    }

    /**
     * Creates the engine with PeerManeger.context, stores the debug flag, prepares the audio
     * recording folder, writes the device id to the ping log file, and schedules the first poll.
     */
    private void SetPeerClient(boolean bIsDebugWriteFile, boolean bIsEnableRec) {
        m_engine = new WebrtcEngineAndroid(PeerManeger.context);
        m_bIsDebugWriteFile = bIsDebugWriteFile;
        enableDebugRec(bIsEnableRec);
        ProtoSdkUtils.writePingFile(ProtoSdkUtils.LOG_PATH, GetDeviceID(0));

        if (null != m_poll_handler) {
            m_poll_handler.postDelayed(m_poll_runnable, 100);
        }

    }

    @Override
    public int SendMSG(String clientid, int nDataSize, String key, String data) {
        return JNI_SendMSG(clientid, nDataSize, key, data, m_inst);
    }

    /**
     * When enabled, creates /debugAudio on external storage, or deletes each entry listed in it if
     * it already exists, and then points WebRTC at that folder.
     */
    private void enableDebugRec(boolean bIsEnable) {
        if (bIsEnable) {
            String sdcardPath = Environment.getExternalStorageDirectory() + "/debugAudio";
            File file = new File(sdcardPath);
            if (!file.exists()) {
                file.mkdir();
            } else {
                String[] audioFiles = file.list();
                for (int i = 0; i < audioFiles.length; i++) {
                    File debugAudioFile = new File(sdcardPath  + File.separator + audioFiles[i]);
                    debugAudioFile.delete();
                }
            }
            PeerConnection.SetParams("debug-audio-path", sdcardPath);
        }
    }

    /**
     * Copies the model asset to the external storage root and sets modelpath. An existing file
     * whose length differs from the asset is deleted first, and the asset is then written out
     * again on every call.
     */
    private static void loadTFLiteModel() {
        String sdcardPath = Environment.getExternalStorageDirectory() + "/";
        File file = new File(sdcardPath);
        if (!file.exists()) {
            file.mkdir();
        }

        String filePath = sdcardPath + "dpcrn_stateful_model.tflite";
        File modelFile = new File(filePath);
        try {
            AssetManager am = PeerManeger.context.getResources().getAssets();
            InputStream is = am.open("dpcrn_stateful_model.tflite");

            // is.available() is taken as the asset length, both for the size comparison and for
            // the single buffer that is read and written.
            int len  = is.available();
            if (modelFile.exists() && modelFile.length() != len) {
                modelFile.delete();
            }

            byte[] b = new byte[len];
            is.read(b);

            OutputStream os = new FileOutputStream(filePath);
            os.write(b);
            os.flush();
            os.close();
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Set even when copying threw, so WebRTC receives the path whether or not the file was
        // written.
        m_modelPath = filePath;
        PeerConnection.SetParams("modelpath", m_modelPath);
    }

    @Override
    public void SwitchCaptureType(int type, VideoCapturer in_capture) {
        Log.d(TAG, "SwitchCaptureType");

        syncSize(type);

        m_engine.SwitchCaptureType(type, in_capture);
    }

    @Override
    public void setURL(String strdata, int type) {
        Log.d(TAG, "SetURL");
        // Forwards a URL and its type to native code unchanged.
        JNI_SetURL(strdata, type, m_inst);
    }

    @Override
    public void logout() {

        if (null != m_getNet_handler) {
            m_getNet_handler.removeCallbacksAndMessages(null);
            m_getNet_handler.getLooper().quit();
            m_getNet_handler = null;
        }

        if (0 != m_UdpPingHandle) {
            JNI_DestroyPingHandle(m_UdpPingHandle);
            m_UdpPingHandle = 0;
        }


        JNI_Logout(m_inst);
    }

    @Override
    public int publish(boolean bIsPublish, int nMediaflg, String streamId) {

        if (bIsP2P) {
            JNI_Publish(bIsPublish, nMediaflg, streamId, m_inst);
        } else {
            JNI_Publish(bIsPublish, nMediaflg, "", m_inst);
        }
        return 1;
    }

    @Override
    public int pauseSend( boolean bIspause, int nMediaflg, String streamId)  {
        if (bIsP2P) {
            return JNI_PauseSend(bIspause, nMediaflg, streamId, m_inst);
        } else {
            return JNI_PauseSend(bIspause, nMediaflg, "", m_inst);
        }
    }

    @Override
    public boolean IsP2P() {
        // Reads the native instance's P2P state, which can differ from the locally kept bIsP2P
        // flag.
        return JNI_IsP2P(m_inst);
    }

    @Override
    public int GetSetting(int key) {
        return JNI_GetSetting(m_inst, key);
    }

    @Override
    public void setRenderer( String clientId, Render in_render, PeerManeger.ViewRendererEvents in_Events)   {
        m_engine.setRenderer(clientId, in_render, in_Events);
    }

    @Override
    public  boolean IsSupportOfflines(){
        return JNI_IsSupportOfflines(m_inst);
    }

    @Override
    public int setRoomAttr(String name, String value) {

        if (name.equalsIgnoreCase("p2p") && value.equalsIgnoreCase("0")) {
            bIsP2P = false;
        }

        return JNI_SetRoomAttr(name, value, m_inst);
    }

    @Override
    public int setUserAttr(String key, String name, String value) {
        return JNI_SetUserAttr(key, name, value, m_inst);
    }

    @Override
    public int setUserSysAttr(String key, String name, String value) {
        return JNI_SetUserSysAttr(key, name, value, m_inst);
    }

    @Override
    public int orderStreams(String key) {
        // Passes an empty string as the order type.
        return JNI_OrderSteam(key, "", m_inst);
    }

    @Override
    public int addParticipant(String key, String value, String addPart) {
        // Attribute and participant calls pass straight to native code and return its result
        // unchanged.
        return JNI_AddParticipants(key, value, addPart, m_inst);
    }

    @Override
    public int RemoveParticipant(String key) {
        return JNI_RemoveParticipant(key, m_inst);
    }

    @Override
    public int setParticipantAttr(String key, String name, String value) {
        return JNI_SetParticipantAttr(key, name, value, m_inst);
    }

    @Override
    public int commitParticipants() {
        return JNI_CommitParticipants(m_inst);
    }

    /**
     * Closes the engine but keeps the object for reuse; clearing m_tEngineParames lets the next
     * openEngine event open it again.
     */
    private void CloseEngine() {
        if (null != m_engine)
        {
            m_engine.CloseEngine();
        }
        if (null != m_tEngineParames) {
            m_tEngineParames = null;
        }
        Log.d("ProtoSdk_MediaSdk", "CloseEngine ");
    }

    /**
     * Fetches parameters every time but applies them only when none are stored. A second open
     * without CloseEngine in between returns without touching the engine, and on a first open the
     * P2P flag is replaced by the engine parameters.
     */
    private void openEngine() {
        TEngineParames tEngineParames = new TEngineParames();
        JNI_GetEnginePar(tEngineParames, m_inst);

        if(null == m_tEngineParames){
            m_tEngineParames = tEngineParames;
            bIsP2P = m_tEngineParames.isP2pflag();
        }
        else{
            return;
        }

        m_stunCfg = new IceServerCfg();
        m_turnCfg = new IceServerCfg();
        // ICE servers are requested only in P2P mode; types 1 and 2 fill the STUN and TURN
        // configs.
        if (bIsP2P){
            JNI_GetIceServerCfg(m_stunCfg, 1, m_inst);
            JNI_GetIceServerCfg(m_turnCfg, 2, m_inst);
        }



        m_engine.OpenEngine(m_tEngineParames, m_stunCfg, m_turnCfg);
    }

    /**
     * Called by native code with an event handle. The id is read first and the fields are read by
     * eKey constants; each known id builds a payload and notifies the sink with that same id. A
     * zero handle or a null sink returns early, and unknown ids are ignored.
     */
    public void OnEventCallBack(long evt) {
        if (0 == evt) {
            return;
        }

        int nEvt = JNI_GetEventId(evt);
        if (null == m_event_sink) {
            Log.d(TAG, "OnEventCallBack " + (m_event_sink == null));
            return;
        }

        // login response
        if (MediaEvents.resp_login == nEvt) {
            LoginResult loginRes = new LoginResult();
            int nErrCode = JNI_GetIntValue(evt, eKeyErrCode);

            // A nonzero error produces a LoginResult carrying that code and an empty client id; no
            // thread or ping handle is created.
            if (0 != nErrCode) {
                ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK resp_login ec : " + nErrCode);

                loginRes.setLoginRes(nErrCode, "");
                ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK Notify ========== resp_login ERR: ");
            } else {
                String strInfo = JNI_GetValue(evt, eKeyClientID);
                ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK Notify ========== resp_login Success: " + strInfo);
                loginRes.setLoginRes(0, strInfo);

                // Event objects 1 and 2 are native handles wrapped as the user sheet and the room
                // attributes of the login result.
                long userinfo = JNI_GetObj(evt, 1);
                long roominfo = JNI_GetObj(evt, 2);
                obj_user_sheet user_info = new obj_user_sheet(userinfo);
                obj_user_attrs room_info = new obj_user_attrs(roominfo);
                loginRes.setUserAttrs(user_info);
                loginRes.setRoomAttrs(room_info);
                // The net-status thread starts only outside P2P and only if none is running, so a
                // repeated successful login does not start a second thread.
                if (null == m_getNet_handler && !bIsP2P)
                {
                    HandlerThread thread = new HandlerThread("netGetThread");
                    thread.start();
                    m_getNet_handler = new Handler(thread.getLooper());
                    if (null != m_getNet_handler) {
                        m_getNet_handler.post(m_runnable_getNetStatus);
                    }
                }

                // The ping handle is created once and kept until logout destroys it.
                if (0 == m_UdpPingHandle) {
                    m_UdpPingHandle = JNI_CreateUDPPing(m_inst);
                }
            }

            m_event_sink.Notify(nEvt, loginRes);
        }
        // user status changed
        else if (MediaEvents.ntf_status_chaned == nEvt) {
            obj_user loginRes = new obj_user(evt);

            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK Notify ntf_status_chaned " + loginRes.getClientKey() + " " + loginRes.getStatus());

            // In P2P mode, a member whose status is anything but online has its P2P streams
            // removed from the engine before the app is notified.
            if (null != m_engine && bIsP2P) {
                if ( ConstDef.MENBER_STATUS_ONLINE != loginRes.getStatus() )
                m_engine.removepP2PStreams(loginRes.getClientKey());
            }

            m_event_sink.Notify(nEvt, loginRes);
        }
        // logout response
        else if (MediaEvents.resp_logout == nEvt) {
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK Notify ========== resp_logout");
            m_event_sink.Notify(nEvt, null);
        }
        // relogin waiting
        else if (MediaEvents.ntf_relogin_waiting == nEvt) {
            int nCode = JNI_GetIntValue(evt, eKeyReLoginReson);
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK Notify ========== ntf_relogin_waiting: " + nCode);
            m_event_sink.Notify(nEvt, nCode);
        }
        // room attributes changed
        else if (MediaEvents.ntf_setroom_attr == nEvt) {
            String strInfo = JNI_GetValue(evt, eKeyClientID);

            // Attribute values arrive as a native iterator that JNI_IteratorLoop converts into a
            // HashMap.
            long IterId = JNI_GetIterator(evt);
            HashMap hashInfo = JNI_IteratorLoop(IterId);
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK Notify ========== ntf_setroom_attr resHash: " + hashInfo.toString());

            TRoomAttr loginRes = new TRoomAttr(hashInfo);
            m_event_sink.Notify(nEvt, loginRes);
        }
        // user attributes changed
        else if (MediaEvents.ntf_setuser_attr == nEvt) {

            String strInfo = JNI_GetValue(evt, eKeyClientID);
            long IterId = JNI_GetIterator(evt);
            HashMap hashInfo = JNI_IteratorLoop(IterId);

            TUserAttr tUserAttr = new TUserAttr(hashInfo, strInfo);
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK Notify ========== ntf_setuser_attr: tUserAttr: " + tUserAttr.getStrClientId() + " values: " + tUserAttr.getVluses().toString());

            m_event_sink.Notify(nEvt, tUserAttr);
        }
        // relogin begin
        else if (MediaEvents.ntf_relogin_begin == nEvt) {
            int nCode = JNI_GetIntValue(evt, eKeyReLoginReson);
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK Notify ========== ntf_relogin_begin: " + nCode);
            // A relogin caused by RTP timeout turns debug net logging back on for up to 60 more
            // ticks.
            if (MediaEvents.relogin_reson_rtp_timeout == nCode) {
                m_bIsDebugWriteFile = true;
            }
            m_event_sink.Notify(nEvt, nCode);
        }
        // network lost
        else if (MediaEvents.ntf_asynlogined == nEvt || MediaEvents.ntf_netlost == nEvt) {
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK Notify ========== ntf_netlost  type: " + nEvt);
            m_event_sink.Notify(nEvt, null);
        }else if (MediaEvents.resp_setroom_attr == nEvt){
            int nErrCode = JNI_GetIntValue(evt, eKeyErrCode);
            // On error the sink gets a TRoomAttr with a null map and the error code; on success
            // the attributes are read from the event iterator.
            if (0 != nErrCode) {
                TRoomAttr loginRes = new TRoomAttr(null);
                loginRes.m_intErrcode = nErrCode;
                m_event_sink.Notify(nEvt, loginRes);
            }
            else{
                long IterId = JNI_GetIterator(evt);
                HashMap hashInfo = JNI_IteratorLoop(IterId);

                TRoomAttr loginRes = new TRoomAttr(hashInfo);
                m_event_sink.Notify(nEvt, loginRes);
            }

        }else if (MediaEvents.resp_setuser_attr == nEvt) {
            String strclientid = JNI_GetValue(evt, eKeyClientID);
            int nErrCode = JNI_GetIntValue(evt, eKeyErrCode);

            // On error only the client id and the error code are delivered; on success the
            // attribute map is also filled and the code, which is 0, is set.
            if (0 != nErrCode) {
                TUserAttr tUserAttr = new TUserAttr(null, strclientid);
                tUserAttr.m_intErrcode = nErrCode;

                m_event_sink.Notify(nEvt, tUserAttr);
            }
            else {
                long IterId = JNI_GetIterator(evt);
                HashMap hashInfo = JNI_IteratorLoop(IterId);

                TUserAttr tUserAttr = new TUserAttr(hashInfo, strclientid);
                tUserAttr.m_intErrcode = nErrCode;

                m_event_sink.Notify(nEvt, tUserAttr);
            }
        }else if(MediaEvents.ntf_recv_msg == nEvt){
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK Notify ========== ntf_recv_msg");
            // Fields of a received message are copied one by one from the event, with the size
            // read as an integer.
            object_recv_msg RecvInfo = new object_recv_msg();
            RecvInfo.strClientID = JNI_GetValue(evt, eKeyClientID);
            RecvInfo.strClientKey = JNI_GetValue(evt, eKeyClientKey);
            RecvInfo.strToken = JNI_GetValue(evt, eKeyToken);
            RecvInfo.strData = JNI_GetValue(evt, eKeyData);
            RecvInfo.nSize = JNI_GetIntValue(evt, eKeySize);

            m_event_sink.Notify(nEvt, RecvInfo);
        }else if(MediaEvents.ntf_speaking == nEvt) {
            String strclientid = JNI_GetValue(evt, eKeyClientID);
            String strVolume = JNI_GetValue(evt, eKeyVolumeLevel);
            // A missing or empty volume is logged and not delivered; otherwise it is parsed as a
            // decimal integer, and a non-numeric value would throw NumberFormatException.
            if (null == strVolume || strVolume.isEmpty()) {
                ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK Notify ========== ntf_speaking null");
            } else {
                object_speaking speaking = new object_speaking();
                speaking.strClientID = strclientid;
                speaking.iVolume = Integer.parseInt(strVolume);
                m_event_sink.Notify(nEvt, speaking);
            }
        }else if(MediaEvents.ntf_applogin == nEvt){
            String strAppType = JNI_GetValue(evt, eKeyAppType);

            // The report id is refreshed before the app-type check, so it is updated even when the
            // notification is skipped.
            m_reportid = GetSetting(reprter_id);
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK ntf_applogin ========== reprter_id " + m_reportid);

            String strAppKey = JNI_GetValue(evt, eKeyAppKey);
            String strRoomID = JNI_GetValue(evt, eKeyRoomID);
            String strSelfID = JNI_GetValue(evt, eKeyClientID);
            String strPar = JNI_GetValue(evt, eKeyParams);

            // Only events with a missing or empty app type reach the sink; any non-empty app type
            // returns here.
            if (null != strAppType && !strAppType.isEmpty()) {
                return;
            }
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK Notify ========== ntf_applogin  2222: " + strAppKey + " room "  + strRoomID + " " + strSelfID  + " par " + strPar);
            TAppLogin tAppLogin = new TAppLogin(strAppKey, strRoomID, strSelfID);
            m_event_sink.Notify(nEvt, tAppLogin);
        }else if (MediaEvents.ntf_svr_addr == nEvt) {
            int naddrtype = JNI_GetIntValue(evt, eKeyAddrType);
            // Only type 2 addresses are kept, and this event is never forwarded to the sink.
            if (2 == naddrtype) {
                String straddr = JNI_GetValue(evt, eKeyAddr);
                ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK Notify ========== ntf_svr_addr  addr: " + straddr);
                m_mediaudpaddr = straddr;
            }
        }
    }

    /**
     * Handles engine events from native code. Stream add and remove update both the engine and the
     * app, while the other ids call the matching private helper. Values come as strings and are
     * parsed here, so malformed numbers throw.
     */
    public void OnEngineEvtCallBack(long evt) {
        if (0 == evt) {
            return;
        }

        if (null == m_event_sink) {
            return;
        }

        int nEvt = JNI_GetEventId(evt);
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK OnEngineEvtCallBack type: " + nEvt);
        // remote stream added
        if (MediaEvents.ntf_add_stream == nEvt) {
                String strStreamid = JNI_GetValue(evt, eKeyEngineStreamid);
                String strTokenid = JNI_GetValue(evt, eKeyEngineTokenid);
                String strMeidaType = JNI_GetValue(evt, eKeyEngineMediaType);
                String strCsid = JNI_GetValue(evt, eKeyEngineCsid);
                String strPeerId = JNI_GetValue(evt, eKeyEnginePeerid);
                // Any media type other than "video", compared case-insensitively, is treated as
                // audio; the remove branch below applies the same rule.
                int nMediType = strMeidaType.equalsIgnoreCase("video")? obj_stream.STREAM_TYPE_VIDEO : obj_stream.STREAM_TYPE_AUDIO;
                m_engine.onAddStream(strStreamid, nMediType, strTokenid, strCsid, strPeerId);

                ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK onRemoteStreamAdd ntf_add_stream csid: " + strCsid  + " peerid " + strPeerId);

                obj_stream streamadd = new obj_stream(strCsid, nMediType);
                m_event_sink.Notify(MediaEvents.ntf_add_stream, streamadd);
        // remote stream removed
        }else if(MediaEvents.ntf_remove_stream == nEvt){
            String strStreamid = JNI_GetValue(evt, eKeyEngineStreamid);
            String strTokenid = JNI_GetValue(evt, eKeyEngineTokenid);
            String strMeidaType = JNI_GetValue(evt, eKeyEngineMediaType);
            String strCsid = JNI_GetValue(evt, eKeyEngineCsid);
            String strPeerId = JNI_GetValue(evt, eKeyEnginePeerid);
            int nMediType = obj_stream.STREAM_TYPE_AUDIO;
            if (strMeidaType.equalsIgnoreCase("video")){
                nMediType = obj_stream.STREAM_TYPE_VIDEO;
            }
            m_engine.onRemoveStream(strStreamid, nMediType, strTokenid, strCsid, strPeerId);
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "SDK onRemoteStreamRemove ntf_remove_stream csid: " + strCsid);

            obj_stream streamremove = new obj_stream(strCsid, nMediType);
            m_event_sink.Notify(MediaEvents.ntf_remove_stream, streamremove);
        }else if(engine_event_SynStreams == nEvt){
            String strSynMedia = JNI_GetValue(evt, eKeyEngineMediaType);
            String strLocalcsid = JNI_GetValue(evt, eKeyEngineCsid);
            String strpeerid =JNI_GetValue(evt, eKeyEnginePeerid);
            // The media field holds an offer and a remote value joined by a dash; for example
            // "3-1" gives offer 3 and remote 1. A value without a dash throws
            // ArrayIndexOutOfBoundsException.
            String[] strsplit = strSynMedia.split("-");
            int noffermedia = Integer.parseInt(strsplit[0]);
            int nremotemedia = Integer.parseInt(strsplit[1]);
            Log.d("ProtoSdk_MediaSdk","SynStreamTypes" + noffermedia + " " + nremotemedia + " selfid " + strLocalcsid + " peerid " + strpeerid);
            m_engine.SynStreams(noffermedia, nremotemedia, strLocalcsid, strpeerid);
        }else if(engine_event_SetPeerPar == nEvt){
            String strParkey = JNI_GetValue(evt, eKeyEnginePeerpar);
            String strPeerid = JNI_GetValue(evt, eKeyEnginePeerid);

            SetRemotePeerPar(strParkey, strPeerid);
        }else if(engine_event_openEngine == nEvt){
            openEngine();
        }else if(engine_event_AddIceCandidate == nEvt){
            String strCsid = JNI_GetValue(evt, eKeyEngineCsid);
            String strCandidate = JNI_GetValue(evt, eKeyEngineSdp);
            String strMid = JNI_GetValue(evt, eKeyEngineMline);
            // The m-line index arrives as decimal text.
            int nSdpMlineIndex = Integer.parseInt(JNI_GetValue(evt, eKeyEngineMlineIndex));

            AddIceCandidate( strMid, nSdpMlineIndex, strCandidate, strCsid);
        }else if(engine_event_CreateOffer == nEvt){
            String strCsid = JNI_GetValue(evt, eKeyEngineCsid);
            CreateOffer(strCsid);
        }else if(engine_event_CreatePeer == nEvt){
            String strCsid = JNI_GetValue(evt, eKeyEngineCsid);
            CreatePeer(strCsid);
        }else if(engine_event_DestroyPeer == nEvt){
            Log.d("ProtoSdk_MediaSdk", "engine_event_DestroyPeer Event Begin");
            String strCsid = JNI_GetValue(evt, eKeyEngineCsid);
            DestroyPeer(strCsid);
            Log.d("ProtoSdk_MediaSdk", "engine_event_DestroyPeer Event End");
        }else if(engine_event_CloseEngine == nEvt){
            Log.d("ProtoSdk_MediaSdk", "engine_event_CloseEngine Event Begin");
            CloseEngine();
            Log.d("ProtoSdk_MediaSdk", "engine_event_CloseEngine Event End");
        }else if(engine_event_SetRemoteDescp == nEvt){
            String strCsid = JNI_GetValue(evt, eKeyEngineCsid);
            String strSdp = JNI_GetValue(evt, eKeyEngineSdp);
            // SDP type codes are 0 offer, 1 pranswer and 2 answer, the same mapping that OnSucceed
            // uses in the other direction.
            int ntype = Integer.parseInt(JNI_GetValue(evt, eKeyEngineSdpType));
            SetRemoteDescription(ntype, strSdp, strCsid);
        }else if(engine_event_PauseSend == nEvt){
            String strCsid = JNI_GetValue(evt, eKeyEngineCsid);
            String strType = JNI_GetValue(evt, eKeyEngineMediaType);
            String strpause = JNI_GetValue(evt, eKeyEngineBool);
            int nMediaType = Integer.parseInt(strType);
            // Only the exact lowercase text "true" pauses; any other text resumes.
            boolean bIsPause = strpause.equals("true") ? true :false;
            PauseSend(nMediaType, bIsPause, strCsid);
        // engine parameter values set
        }else if(MediaEvents.engine_event_setEngineValues == nEvt){
            String strKey = JNI_GetValue(evt, eKeyEnginePeerParKey);
            String strVluse = JNI_GetValue(evt, eKeyEnginePeerparValues);
            // For the video key, the vbr flags are first parsed into engine bit modes; the string
            // given to SetParams is the same value.
            StringBuffer svideo_par = new StringBuffer(strVluse);
            Log.d("ProtoSdk_MediaSdk","engine_event_setEngineValues Before : " + strKey + " " + svideo_par.toString());
            if( strKey.equalsIgnoreCase("video")) {
                ParseAndSetBitMode(strVluse);
            }
            Log.d("ProtoSdk_MediaSdk", "engine_event_setEngineValues Change : " + (strKey + " " + svideo_par.toString()));
            PeerConnection.SetParams(strKey, ""+svideo_par);
            // After the parameter is applied, the full peer parameter string is read back and sent
            // to native code as local peer parameter type 0.
            String peerpar = PeerConnection.getPeerParams();
            JNI_SetLocalPeerPar(0, peerpar ,m_inst);
        }
    }

    /**
     * Candidates for an unknown csid are dropped without error.
     */
    private void AddIceCandidate(String sdpMid, int sdpMLineIndex, String sdp, String csid) {
        Log.d("ProtoSdk_MediaSdk", "AddIceCandidate csid. " + csid);
        if (null == m_engine.getPeer(csid))
            return;
        IceCandidate candidate = new IceCandidate(sdpMid, sdpMLineIndex, sdp);
        m_engine.getPeer(csid).addRemoteIceCandidate(candidate);
    }

    /**
     * Ignored when the peer is unknown or the type code is outside 0 to 2.
     */
    private void SetRemoteDescription(int type, String strSdp, String strkey) {
        Log.d("ProtoSdk_MediaSdk", "SetRemoteDescription" + type );
        SessionDescription description = null;
        if(null == m_engine.getPeer(strkey))
            return;
        if (type == 0) {
            description = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), strSdp);
        }
        else if (type == 2) {
            description = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), strSdp);
        }
        else if (type == 1) {
            description = new SessionDescription(SessionDescription.Type.fromCanonicalForm("pranswer"), strSdp);
        }
        else {
            return;
        }
        m_engine.getPeer(strkey).setRemoteDescription(description);
    }

    @Override
    public void enableBeauty(int beauty) {
        // Skipped when no engine exists.
        if (m_engine != null) {
            m_engine.enableBeauty(beauty);
        }
    }

    /**
     * Dropped silently for an unknown peer key.
     */
    private void SetRemotePeerPar(String strParKey, String key) {
        if(null == m_engine.getPeer(key))
            return;
        m_engine.getPeer(key).setRemotePeerPar(strParKey);
    }

    /**
     * Only known peers are logged and destroyed.
     */
    private void DestroyPeer(String key){
        if(null != m_engine.getPeer(key)) {
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "1111  SDK DestroyPeer Begin " + key );
            m_engine.DestroyPeer(key);
        }
    }

    /**
     * Logs the request before the engine check, so requests that arrive with no engine are still
     * recorded.
     */
    private void PauseSend(int nType, boolean bIsPause, String csid){
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "1111  SDK PauseSend Begin " + csid + " type " + nType + " bIsPause " + bIsPause );
        if(null == m_engine)
            return;
        m_engine.AVLocalPauseSend(bIsPause, nType, csid);
    }
    @Override
    public void startVideoSource() {

        // Capture start, stop, render pause and mute are all skipped silently when the engine is
        // absent.
        if(null == m_engine)
            return;
        m_engine.StartCapture();
    }

    @Override
    public void stopVideoSource() {
        if(null == m_engine)
            return;
        m_engine.StopCapture();
    }

    @Override
    public void PauseVideoRender(boolean bIspause) {
        if(null == m_engine)
            return;
        m_engine.pauseRenderer(bIspause);
    }

    @Override
    public void setMicrophoneMute(boolean bIsMute) {
        if(null == m_engine)
            return;
        m_engine.setMicrophoneMute(bIsMute);
    }

    public String GetDeviceID(int nType)
    {
        return ProtoSdkUtils.GetDeviceID(nType);
    }
    public String GetDeviceInfo(boolean bFormat){
        return ProtoSdkUtils.GetDeviceInfo(bFormat);
    }
    /**
     * Registers this object as the peer_observer, so the peer's ICE, SDP and stream callbacks
     * arrive in the methods below; the false flag is passed unchanged.
     */
    private void CreatePeer(String key) {
        Log.d("ProtoSdk_MediaSdk", "CreatePeer" + key);
        m_engine.CreatePeer(key, false, this);
    }

    private void CreateOffer(String key) {
        Log.d("ProtoSdk_MediaSdk", "CreateOffer" + key);
        if(null != m_engine.getPeer(key))
           m_engine.getPeer(key).createOffer();
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate, String key)
    {
        // Forwards a locally gathered candidate to native code with the peer key it belongs to.
        JNI_OnIceCandidate(candidate.sdpMid,candidate.sdpMLineIndex,candidate.sdp,key,m_inst);
    }
    @Override
    public void onFailed(int errcode, String strdesc, String peerid) {
        // Forwards an SDP failure for the given peer to native code.
        JNI_onSdpErr(strdesc, errcode, peerid, m_inst);
    }

    @Override
    public void OnSucceed(SessionDescription sdp, String key) {

        Log.d(TAG, "SDP OnSucceed " + sdp.type);
        int type;
        switch (sdp.type) {
            case OFFER: type = 0; break;
            case PRANSWER: type = 1; break;
            case ANSWER: type = 2; break;
            default: return;
        }
        JNI_SetSdpInfo(sdp.description, type, key, m_inst);
    }

    @Override
    public void OnAddStream(String streamid, int nMediatype, String token, String csid) {
        // Stream add and remove callbacks from the engine are forwarded to native code with the
        // client id of their peer.
        Log.d(TAG, "OnAddStream " + streamid + "   " + nMediatype + "   "+ token + "   " + csid);
        JNI_OnAddStream(streamid, nMediatype, token, csid, m_inst);
    }

    @Override
    public void OnRemoveStream(String streamid, int nMediatype, String token, String csid) {

        Log.d(TAG, "OnRemoveStream " + streamid + "   " + nMediatype + "   "+ token + "   " + csid);
        JNI_OnRemoveStream(streamid, nMediatype, token, csid, m_inst);
    }

    @Override
    public void setSupportedSizes(ArrayList<Size> list) {
        m_supportedSizes = list;
        if (null == m_supportedSizes){
            if (null == m_tEngineParames) {
                m_bestSize = new Size(720, 1280);
                BestSize(m_bestSize.width, m_bestSize.height,0, 0,25, 0);
            } else {
                m_bestSize = new Size(m_tEngineParames.getScreen_width(), m_tEngineParames.getScreen_height());
                int  m_fps = m_tEngineParames.getScreen_fps();
                // The true argument pairs with the screen small sizes used here, and the camera
                // branch pairs false with the video small sizes.
                if (m_tEngineParames.getIsEnableSmall(true)) {
                    BestSize(m_bestSize.width, m_bestSize.height, m_tEngineParames.getScreen_width_small(), m_tEngineParames.getScreen_height_small(), m_fps, m_fps);
                } else {
                    BestSize(m_bestSize.width, m_bestSize.height, 0, 0, m_fps, 0);
                }

            }
            return;
        }

        if (null == m_tEngineParames) {
            m_bestSize = CameraEnumerationAndroid.getClosestSupportedSize(m_supportedSizes,240, 320);
            // For camera sizes, height and width are swapped when reported; for example a closest
            // size of 640x480 is passed as 480 then 640. The defaults are 25 fps with no small
            // stream.
            BestSize(m_bestSize.height, m_bestSize.width,0, 0,25, 0);
        } else {
            m_bestSize = CameraEnumerationAndroid.getClosestSupportedSize(m_supportedSizes,m_tEngineParames.getVideo_width(), m_tEngineParames.getVideo_height());
            boolean bIsEnableSmall = m_tEngineParames.getIsEnableSmall(false);
            int fps = m_tEngineParames.getVideo_fps();
            if (bIsEnableSmall) {
                BestSize(m_bestSize.height, m_bestSize.width, m_tEngineParames.getVideo_width_small(), m_tEngineParames.getVideo_height_small(), fps, fps);
            } else {
                BestSize(m_bestSize.height, m_bestSize.width, 0, 0, fps, fps);
            }
        }
        // The filter size is set only on the camera path, with the same swapped order as BestSize.
        m_engine.setFilterSize(m_bestSize.height, m_bestSize.width);
    }

    /**
     * Does nothing after Release has zeroed the handle.
     */
    private void BestSize(int m_bestW, int m_bestH, int m_Small_nWidth, int m_Small_nHight, int m_fps,int nSmallFps) {
        if (0 != m_inst) {
            JNI_BestSize(m_bestW, m_bestH, m_Small_nWidth, m_Small_nHight, m_fps, nSmallFps, m_inst);
        }
    }

    /**
     * Sends the main size as height then width of m_bestSize, then the small size. The small size
     * is 0x0 when disabled, the parameter small size when enabled, or 112x120 for the camera path
     * without engine parameters.
     */
    private void syncSize(int type) {
        JNI_LocalSize(m_bestSize.height, m_bestSize.width, false, m_inst);

        // 3: screen capture
        if (type == ConstDef.CAPTURE_TYPE_SCREEN) {
            if (null == m_tEngineParames) {
                JNI_LocalSize(0, 0, true, m_inst);
            } else {
                if (m_tEngineParames.getIsEnableSmall(true)) {
                    JNI_LocalSize(m_tEngineParames.getScreen_width_small(), m_tEngineParames.getScreen_height_small(), true, m_inst);
                } else {
                    JNI_LocalSize(0, 0, true, m_inst);
                }
            }
        } else {

            if (null == m_tEngineParames) {
                JNI_LocalSize(112, 120, true, m_inst);
            } else {
                if (m_tEngineParames.getIsEnableSmall(false)) {
                    JNI_LocalSize(m_tEngineParames.getVideo_width_small(), m_tEngineParames.getVideo_height_small(), true, m_inst);
                } else {
                    JNI_LocalSize(0, 0, true, m_inst);
                }
            }

        }
    }

    /**
     * Splits on ']' into segments. A segment containing video_cap or screen_cap sets mode 1 if it
     * also contains vbr:1, and mode 2 otherwise; for example "[video_cap vbr:1][screen_cap vbr:0]"
     * gives video 1 and screen 2. Other segments are ignored, and later segments override earlier
     * ones.
     */
    private void ParseAndSetBitMode(String in_bitmode) {
        if(null == m_engine)
            return;
        String[] strArr = in_bitmode.split("]");
        for (String basicparam : strArr) {
            if (basicparam.contains("video_cap")) {
                if (basicparam.contains("vbr:1")){
                    m_engine.set_bitMode_video(1);
                }
                else{
                    m_engine.set_bitMode_video(2);
                }
            }
            else if (basicparam.contains("screen_cap")) {
                if (basicparam.contains("vbr:1")){
                    m_engine.set_bitMode_screen(1);
                }
                else{
                    m_engine.set_bitMode_screen(2);
                }
            }
        }
    }


    /**
     * Native entry points; the long inst or handle argument is the instance handle m_inst or the
     * UDP ping handle.
     */
    private native void JNI_BestSize(int m_bestW, int m_bestH, int m_Small_nWidth, int m_Small_nHight, int m_fps, int nSmallFps, long inst);

    private static native void JNI_Init(Object cxt, String path);
    private static native void JNI_SetAuthKey(String key);
    public static native String JNI_GetLogFilePathName(long inst);

    private native long JNI_Constructor(String deviceid, String deviceinfo);
    private native void JNI_Destructor(long inst);
    private native int JNI_Login(String strAppKey, String strAppPwd, obj_tLoginAttr tAttr, long inst);
    private static native void JNI_Clean();
    private native void JNI_SetURL(String strUrl, int nMediatype, long inst);
    private native int JNI_Publish(boolean bpublish, int nMedia, String key, long inst);
    private native void JNI_Logout(long inst);
    private native int JNI_PauseSend(boolean bpause, int nMedia, String key, long inst);
    public static native void JNI_Report(int t, String strkey, String strValue, long inst);
    private native boolean JNI_IsP2P(long inst);
    private native boolean JNI_IsSupportOfflines(long inst);
    private native int JNI_GetSetting(long inst, int type);
    private native void JNI_OnAddStream(String streamId, int mediaType, String token, String clientId, long inst);
    private native void JNI_OnRemoveStream(String streamId, int mediaType, String token, String clientId, long inst);
    private native void JNI_OnIceCandidate(String sdpMid, int sdpMLineIndex, String candidate, String clientId, long inst);
    private native void JNI_SetSdpInfo(String description, int nType, String describe, long inst);
    private native int JNI_SetRoomAttr(String strKey, String strVal, long inst);
    private native int JNI_SetUserAttr(String strUserId, String strAttrName, String strAttrVal, long inst);
    private native int JNI_SetUserSysAttr(String strUserId, String strAttrName, String strAttrVal, long inst);
    private native int JNI_AddParticipants(String clientid, String clientkey, String tokenid, long inst);
    private native int JNI_RemoveParticipant(String clientid, long inst);
    private native int JNI_SetParticipantAttr(String strKey, String strAttrKey, String strVal, long inst);
    private native int JNI_CommitParticipants(long inst);
    private native int JNI_OrderSteam(String strKey, String type, long inst);
    private native void JNI_LocalSize(int nLocalWidth, int nhight, boolean bIsSmall, long inst);
    private native void JNI_NetReport(boolean bIsEnableReport, long inst);
    private native void JNI_onSdpErr(String clientid, int nErrcode, String strErrinfo, long inst);

    private native int JNI_GetUserList(long inst, object_msg_sheet objData);
    public native void JNI_GetEnginePar(TEngineParames tEngineParames, long inst);
    private native void JNI_SetLocalPeerPar(int type, String value,long inst);

    /**
     * Static event accessors read fields from an event handle by eKey constant and need no
     * instance.
     */
    public static native long JNI_GetObj(long evt, int eKey);
    public static native int JNI_GetArraySize(long obj);
    public static native long JNI_GetArrayItem(long obj, int nIndex);
    public static native int JNI_GetEventId(long evt);
    public static native int JNI_GetIntValue(long evt, int eKey);
    public static native String JNI_GetValue(long evt, int eKey);
    public static native String JNI_GetValue(long evt, String skey);
    public static native long JNI_GetIterator(long evt);
    /**
     * Converts a native attribute iterator into a HashMap for the room and user attribute events.
     */
    public static native HashMap JNI_IteratorLoop(long IterId);
    public static native int JNI_SendMSG(String clientid, int nDataSize, String key, String data, long inst);
    private native void JNI_Poll(long inst);
    public native int JNI_GetNetStatus(NetStatusReport netstatsreport,long inst);
    public native void JNI_GetIceServerCfg(IceServerCfg iceitem, int nType, long inst);
    private static native long JNI_CreateUDPPing(long inst);
    private static native void JNI_UdpPoll(long handle);
    private static native void JNI_UdpPing(String addr, int type, long inst);
    private static native void JNI_DestroyPingHandle(long inst);
}
