/*
 * Wraps a native media SDK for the UI layer: it sets up logging and the SDK, builds WebRTC video
 * capturers and forwards login, publish, render and attribute calls to a media_client. The static
 * InitManager must run before any constructor, because the constructor registers a network
 * receiver and a headset manager on the static context that InitManager stores. Most instance
 * methods return early when sdkInterface is null and otherwise log and forward the call. After
 * Release nulls sdkInterface, those calls do nothing and return false, -1 or an empty string.
 * StartLocalCapture and switchCameraCapture create a screen capturer or a front or back camera
 * capturer, report the camera's frame sizes to the SDK, and record the active source in
 * m_CaptureType.
 */
package com.snail.MediaSdkApi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;

import com.snail.audiomgr.RtcAudioMgrApi;
import com.snail.audiomgr.SnailRtcHeadSetManager;
import com.snail.protosdk.MediaNativeSdk;
import com.snail.protosdk.ProtoSdkUtils;
import com.snail.protosdk.obj_tLoginAttr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.Size;
import org.webrtc.VideoCapturer;

public class PeerManeger {
    private static final String TAG = "ProtoSdk_M";
    // 界面层处理时的参考Context
    public static Context context;
    private boolean m_bPingDebug = false;
    private boolean m_bRecAudio = false;
    /**
     * Stays -1 until a capturer has been created successfully. switchCameraCapture compares
     * against it to reject a switch to the same source and to detect a front/back swap.
     */
    private int m_CaptureType = -1;
    private String m_strClientId;
    private media_client sdkInterface;
    /**
     * Holds the MediaProjection permission result for createScreenCapturer. StartLocalCapture and
     * switchCameraCapture store it before they create a capturer, because the screen capturer
     * reads it from here rather than from a parameter.
     */
    private static Intent mediaProjectionPermissionResultData;
    RtcAudioMgrApi m_Audiomgr;

    /**
     * Reused across logins. Its flags are overwritten only when Login receives a non-null obj, so
     * a later Login with null sends the flags from the previous call, or the defaults if there was
     * none.
     */
    obj_tLoginAttr m_obj = new obj_tLoginAttr();
    SnailNetWorkStateReceiver netWorkStateReceiver;

    private CameraEvents m_camera_event;

    public interface ViewRendererEvents {
        void onFirstFrameRendered();
    }

    public interface CameraEvents extends CameraVideoCapturer.CameraEventsHandler  {
    }

    /**
     * Requires InitManager to have run already, because InitInternal registers its receiver and
     * headset manager on the static context.
     */
    public PeerManeger(boolean pingDebug, boolean recAudio,MediaEvents events, CameraEvents cameraEvent){
        m_bPingDebug = pingDebug;
        m_bRecAudio = recAudio;
        m_camera_event = cameraEvent;
        sdkInterface = new MediaNativeSdk(m_bPingDebug,m_bRecAudio,events);
        InitInternal();
    }

    /**
     * Picks the folder for logs and SDK data. A non-empty app label gives external storage plus
     * the label, so a label "Demo" gives "<external>/Demo". An empty label gives the app's private
     * data directory. Any exception gives external storage plus "rtc_sdk".
     */
    private static String getWorkfolder(Context context) {
        try {
            String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            if (name == null || name.isEmpty()) {
                return context.getApplicationInfo().dataDir;
            } else {
                return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + name;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "rtc_sdk";
        }
    }

    /**
     * 初始化配置
     * @param context
     * @param license
     */
    public static void InitManager(Context context,String license){
        PeerManeger.context = context;
        // The work folder is set first because the log path is built from it and the log write
        // that follows needs both.
        ProtoSdkUtils.g_szWorkFolder = getWorkfolder(context);
        ProtoSdkUtils.LOG_PATH = ProtoSdkUtils.g_szWorkFolder + File.separator +"ProtoSdk.log";
        String curVer = "1.6.3.0 ";
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI InitManager SdkVer: " + curVer+ ProtoSdkUtils.g_szWorkFolder);

        // The native SDK is initialised last, with the same work folder that the Java-side logging
        // uses.
        MediaNativeSdk.InitSDK(context,ProtoSdkUtils.g_szWorkFolder,license);
    }
    /**
     * 对象回收
     */
    public static void ReleaseManager(){
        MediaNativeSdk.CleanSDK();
    }
    /**
     * 释放内部对象
     */
    public void Release(){
        // The null check lets Release and finalize both run without releasing the native object
        // twice. Every guarded method then becomes a no-op.
        if (sdkInterface != null) {
            ((MediaNativeSdk) sdkInterface).finalize();
            sdkInterface = null;
        }
    }
    /**
     * Lets garbage collection release the native SDK object if Release was never called.
     */
    @Override
    public void finalize(){
        Release();
    }
    private void InitInternal(){
        // Forwards network availability changes to the SDK, but only while sdkInterface has not
        // been released.
        netWorkStateReceiver = new SnailNetWorkStateReceiver(new SnailNetWorkStateReceiver.NetObser() {
            @Override
            public void NetEbanle(boolean enble) {
                if (sdkInterface != null){
                    sdkInterface.NetEnableReport(enble);
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (netWorkStateReceiver != null){
            // Registered on the static context. Logout unregisters it and sets the field to null.
            context.registerReceiver(netWorkStateReceiver, filter);
        }
        m_Audiomgr = new SnailRtcHeadSetManager( context);
    }

    public RtcAudioMgrApi getAudoMgr(){
        return m_Audiomgr;
    }
    /**
     * 启动本地视频采集
     * @param renderApi
     * @param nCaptureType
     * @param intent
     * @param renderEvent
     * @return
     */
    public boolean StartLocalCapture(RenderActionApi renderApi, int nCaptureType, Intent intent, PeerManeger.ViewRendererEvents renderEvent){
        // A null renderApi also fails this check, so starting capture always needs a Render
        // instance.
        if (!(renderApi instanceof Render)) {
            return false;
        }

        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI StartLocalCapture Begin nCaptureType: " + nCaptureType);
        // Stored before createVideoCapturer, because a screen capturer reads the permission intent
        // from this static field.
        mediaProjectionPermissionResultData = intent;
        VideoCapturer capturer = createVideoCapturer(nCaptureType);
        if (null == capturer) {
            return false;
        }
        m_CaptureType = nCaptureType;
        boolean succ = sdkInterface.InitCapture(nCaptureType, capturer, (Render)renderApi);
        if (!succ) {
            return false;
        }
        if (renderApi != null) {
            // Binds the renderer under the fixed key that setRender also uses for the local
            // client, so the preview shows this device's own capture.
            setRender("LOCAL##_CLIENT_ID_001$$###", renderApi, renderEvent);
        }
        return true;
    }

    public void SetURL(String url,int nMode ){
        if (sdkInterface == null) {
            return;
        }
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI SetURL Begin url: " + url +"type: "+nMode);
        sdkInterface.setURL(url,nMode);
    }

    public void enableVoiceTFLite(boolean enableTF){
        if (sdkInterface == null) {
            return;
        }

        sdkInterface.enableVoiceTFLite(enableTF);
    }
    public void enableAudioRec(boolean enableTF){
        if (sdkInterface == null) {
            return;
        }

        sdkInterface.enableAudioRec(enableTF);
    }

    public String GetLogFilePathName(){
        if (sdkInterface == null) {
            return "";
        }
        return sdkInterface.GetLogFilePathName();
    }

    /**
     * 登录服务器
     * @param clientkey
     * @param roomkey
     * @param obj 商业配置项，目前主要针对单人模式的配置
     */
    public void Login(String clientkey, String roomkey, TLoginAttr obj){
        if (sdkInterface == null) {
            return;
        }

        // Kept so that setRender can recognise this client's own id and map it to the local
        // renderer key.
        m_strClientId = clientkey;
        // Only these six flags are copied into the reused login object; the caller's object itself
        // is not passed to the SDK.
        if (obj != null){
            m_obj.setB_notifyflag(obj.isB_notifyflag());
            m_obj.setB_orderflag(obj.isB_orderflag());
            m_obj.setB_p2pflag(obj.isB_p2pflag());
            m_obj.setB_supportOfflines(obj.isB_supportOfflines());
            m_obj.setB_relogin(obj.isB_relogin());
            m_obj.setB_supportVideo(obj.isB_supportVideo());
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI Login Begin clientkey: " + clientkey+"roomkey: " + roomkey+ " isB_notifyflag: "+obj.isB_notifyflag()
            + " isB_relogin: " + obj.isB_relogin()+ " isB_orderflag: " + obj.isB_orderflag()+ " isB_p2pflag: " +obj.isB_p2pflag() + " isB_supportOfflines: " +obj.isB_supportOfflines());
        }

        sdkInterface.login(clientkey, roomkey, m_obj);
    }
    /**
     * 开启美颜功能
     * @param level 美颜等级
     */
    public void enableBeauty(int level){
        if (sdkInterface == null) {
            return;
        }

        sdkInterface.enableBeauty(level);
    }
    /**
     * 登出服务器
     */
    public void Logout() {
        if (sdkInterface == null) {
            return;
        }

        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI Logout Begin");
        // The video source is stopped before logout. The receiver field is nulled after it is
        // unregistered, so a second Logout skips unregistering.
        sdkInterface.stopVideoSource();
        sdkInterface.logout();
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI Logout End");
        if (context !=null) {
            if (netWorkStateReceiver != null) {
                context.unregisterReceiver(netWorkStateReceiver);
                netWorkStateReceiver = null;
            }
        }
    }

    /**
     * 发布本地流，开启推流使用
     * @param supportAudio 是否发布音频
     * @param supportVideo 是否发布视频
     * @param subject_id 服务器订阅号
     */
    public void AVSend(boolean supportAudio, int supportVideo, String subject_id) {
        if (sdkInterface == null) {
            return;
        }

        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI AVSend Begin :" + supportAudio + " "+ supportVideo + " "
        + subject_id);
        sdkInterface.publish(supportAudio, supportVideo, subject_id);
    }

    /**
     * 暂停推流逻辑
     * @param pauseVideo 是否暂停视频流
     * @param needKeyFrame 开启视频索要关键帧
     * @param subject_id 指定要处理的流的id，如果为空则默认采集流
     */
    public void AVPauseSend(boolean pauseVideo,int needKeyFrame,String subject_id) {
        if (sdkInterface == null) {
            return;
        }
        sdkInterface.pauseSend(pauseVideo,needKeyFrame,subject_id);
    }
    /**
     * 暂停音视频数据的采集及编码
     * @param bPause true为暂停采集，false为继续采集
     */
    public void PauseCapture(boolean bPause) {
        if (sdkInterface == null) {
            return;
        }
        // Pausing stops the video source and resuming starts it again; no capturer is created or
        // released here.
        if (bPause){
            sdkInterface.stopVideoSource();
        }else {
            sdkInterface.startVideoSource();
        }
    }

    /**
     * !  设置采集的音频是否静音
     * @param bMute 是否静音, true为静音, false为取消静音
     * */
    public void SetMicrophoneMute(boolean bMute){
        if (sdkInterface == null) {
            return;
        }
        sdkInterface.setMicrophoneMute(bMute);
    }

    /**
     * 是否暂停本地或远端视频数据的渲染
     * @param bPause 暂停标志位
     */
    public void PauseRendVideo(boolean bPause) {
        if (sdkInterface == null) {
            return;
        }
        sdkInterface.PauseVideoRender(bPause);
    }
    /**
     * 发送文本消息
     * @param remoteid ：接收端ID，如果为""，给房间中所有用户都发一份
     * @param streamid ：分辨率对应的流ID，如果为-1， 不需要此参数
     * @param jsonMsg ：JSON格式的文本消息内容
     * @param instanceId ：为后台多房间预留，默认应该为""
     */
    public void SendMSG(String remoteid,int streamid,String jsonMsg, String instanceId){
        if (sdkInterface == null) {
            return;
        }

        sdkInterface.SendMSG(remoteid,streamid,jsonMsg,instanceId);
    }

    /**
     * 对端是否支持P2P，必须在登录成功后才有效
     * @return
     */
    public boolean GetIsSurpportP2P() {
        if (sdkInterface == null) {
            return false;
        }

        // Any positive value of the P2P setting means P2P is supported; zero or a negative value
        // means it is not.
        return (sdkInterface.GetSetting(MediaNativeSdk.P2P_ENABLE) >0)?true:false;
    }
    /**
     * P2P连接超时时间,必须在登录成功后才有效
     * @return
     */
    public int GetP2PConnectTimeOutMs() {
        if (sdkInterface == null) {
            return -1;
        }
        return sdkInterface.GetSetting(MediaNativeSdk.P2P_COON_TIMEOUT_MS);
    }
    /**
     * 设置渲染器
     * @param csid
     * @param renderApi
     * @param renderEvent
     */
    public void setRender(String csid ,RenderActionApi renderApi, PeerManeger.ViewRendererEvents renderEvent){
        if (sdkInterface == null) {
            return;
        }
        if (!(renderApi instanceof Render)) {
            return;
        }
        // The renderer is first detached from whatever stream it showed, then bound to the
        // requested stream.
        removeRender(renderApi);
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI setRender Begin csid: " + csid +" renderID: "+ renderApi.toString());
        // csid must be non-null. An empty id, or this client's own login id, is mapped to the
        // local renderer key; any other id is treated as a remote stream.
        if (csid.isEmpty() || csid.equals(m_strClientId)){
            sdkInterface.setRenderer("LOCAL##_CLIENT_ID_001$$###", (Render) renderApi, renderEvent);
        }else {
            sdkInterface.setRenderer(csid, (Render) renderApi, renderEvent);
        }
    }

    /**
     * 移除渲染器
     * @param renderApi
     */
    public void removeRender(RenderActionApi renderApi){
        if (sdkInterface == null) {
            return;
        }
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI removeRender  begin :");
        // An empty stream id with a null event is how a renderer is detached. The cast assumes
        // renderApi is a Render.
        sdkInterface.setRenderer("", (Render) renderApi,null);
    }

    /**
     * 获取当前采集源
     * return int
     */
    public int getCurrentCapture(){
        return m_CaptureType;
    }

    /**
     * 获取指定视频采集
     * @param nCaptureType 采集源不同取值：1 前置摄像头，2 后置摄像头，3 屏幕采集
     * @param intent  如果指定采集源为屏幕采集，需要传入MediaProjection权限界面的回调结果
     * return boolean
     */
    public boolean switchCameraCapture(int nCaptureType,Intent intent){
        if (sdkInterface == null) {
            return false;
        }
        // && binds tighter than ||, so the call is rejected for screen capture without an intent,
        // or when the requested source is already active. For example, if the current source is 2
        // and 2 is requested, it returns false.
        if (nCaptureType == ConstDef.CAPTURE_TYPE_SCREEN && intent == null || nCaptureType == m_CaptureType) {
            //屏幕采集没有权限不执行
            ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI switchCameraCapture return nCaptureType: " + nCaptureType);
            return false;
        }

        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI switchCameraCapture Begin  nCaptureType: " + nCaptureType);
        mediaProjectionPermissionResultData = intent;
        // Swapping between front and back passes a null capturer so the SDK can switch cameras
        // within its current capture path. Any change to or from screen capture builds a new
        // capturer.
        if (nCaptureType == ConstDef.CAPTURE_TYPE_FRONT && ConstDef.CAPTURE_TYPE_BACK == m_CaptureType || nCaptureType == ConstDef.CAPTURE_TYPE_BACK && ConstDef.CAPTURE_TYPE_FRONT == m_CaptureType){
            //使用同一种采集流程切换
            sdkInterface.SwitchCaptureType(nCaptureType,null);
        }else {
            //切换采集流程
            VideoCapturer capturer = createVideoCapturer(nCaptureType);
            if (null == capturer) {
                return false;
            }
            sdkInterface.SwitchCaptureType(nCaptureType,capturer);
        }
        
        // Updated only after the switch is handed to the SDK; the early returns leave the previous
        // source recorded.
        m_CaptureType = nCaptureType;
        return true;
    }

    /**
     * 是否支持P2P连接
     * return boolean
     */
    public boolean IsP2P() {
        if (sdkInterface == null) {
            return false;
        }

        return sdkInterface.IsP2P();
    }
    /**
     * 是否支持离线消息
     * return boolean
     */
    public boolean IsSupportOfflines() {
        if (sdkInterface == null) {
            return false;
        }
        return sdkInterface.IsSupportOfflines();
    }

    /**
     * 设置房间属性
     * @param key
     * @param val
     */
    public int SetRoomAttr(String key,String val) {
        if (sdkInterface == null) {
            return -1;
        }
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI SetRoomAttr  key: " + key+ " value: "+val);
        return  sdkInterface.setRoomAttr(key,val);
    }

    /**
     * 设置参会者属性
     * @param clientkey
     * @param key
     * @param val
     */
    public int SetUserAttr(String clientkey,String key,String val) {
        if (sdkInterface == null) {
            return -1;
        }

        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI SetUserAttr key: " + key+ " value: "+val+" csid: "+clientkey);
        return sdkInterface.setUserAttr(clientkey,key,val);
    }

    /**
     * 设置服务器属性，该系统属性用于服务器，业务层不可修改，否则可能会影响数据互通
     * @param clientkey
     * @param key
     * @param val
     */
    public int SetUserSysAttr(String clientkey,String key,String val) {
        if (sdkInterface == null) {
            return -1;
        }
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI SetUserSysAttr key: " + key+ " value: "+val+" csid: "+clientkey);

        return sdkInterface.setUserSysAttr(clientkey,key,val);
    }

    /**
     * 订阅流
     * @param orders json格式字符串，里面记录若干流订阅信息
     */
    public int OrderSteam(String orders){
        if (sdkInterface == null) {
            return -1;
        }
        // A null orders string is sent to the SDK as an empty string.
        if (orders == null){
            orders = "";
        }
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI OrderSteam  orders: " + orders);
        return sdkInterface.orderStreams(orders);
    }

    /**
     * 添加多路待订阅的流
     * @param roomkey 房间key
     * @param clientkey 客户端的id
     * @param orders json格式字符串，里面记录若干流订阅信息
     */
    public int AddParticipants(String roomkey,String clientkey,String orders) {
        if (sdkInterface == null) {
            return -1;
        }
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI AddParticipants  clientkey: " + roomkey+ " attname: "+clientkey+" val: "+orders);
        return sdkInterface.addParticipant(roomkey,clientkey,orders);
    }

    /**
     * 移除多路待订阅的流
     * @param clientkey 房间key
     */
    public int RemoveParticipant(String clientkey) {
        if (sdkInterface == null) {
            return -1;
        }
        return sdkInterface.RemoveParticipant(clientkey);
    }


    /**
     *根据关键字段设置对应的设备信息
     * @param clientkey：服务器给的每个用户的id
     * @param attname：属性名称 ，比如：SNAIL_ATTR_VIDEO，SNAIL_ATTR_AUDIO 等
     * @param val：对应属性的值
     */
    public int SetParticipantAttr(String clientkey,String attname,String val) {
        if (sdkInterface == null) {
            return -1;
        }
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI SetParticipantAttr  clientkey: " + clientkey+ " attname: "+attname+" val: "+val);
        return sdkInterface.setParticipantAttr(clientkey,attname,val);
    }

    /**
     * 提交多路待订阅的流
     */
    public int CommitParticipants() {
        if (sdkInterface == null) {
            return -1;
        }
        ProtoSdkUtils.writeFile(ProtoSdkUtils.LOG_PATH, "UI CommitParticipants");
        return sdkInterface.commitParticipants();
    }
    /**
     * 获取当前采集
     * @param type
     * @return
     */
    private VideoCapturer createVideoCapturer(int type) {

        VideoCapturer videoCapturer = null;
        // Screen capture uses the stored projection intent. Every other type goes to the Camera1
        // enumerator, created with texture capture off.
        if (ConstDef.CAPTURE_TYPE_SCREEN == type){
            videoCapturer = createScreenCapturer();
        }else {
            Camera1Enumerator camera1Enumerator = new Camera1Enumerator(false);
            videoCapturer = createCameraCapturer(camera1Enumerator,type);
        }
        return videoCapturer;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private VideoCapturer createScreenCapturer() {
        //屏幕采集源也有分辨率，统一采用原生宽高
        sdkInterface.setSupportedSizes(null);
        // The projection stop callback is empty, so a stopped projection is not reported to this
        // class.
        return new ScreenCapturerAndroid(
                mediaProjectionPermissionResultData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
            }
        });
    }

    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator,int type) {
        // Returns the first camera of the requested facing whose capturer can be created. Any type
        // other than front takes the branch for cameras that are not front-facing. Returns null if
        // no camera matches.
        final String[] deviceNames = enumerator.getDeviceNames();
        // First, try to find front facing camera
        if (ConstDef.CAPTURE_TYPE_FRONT == type) {
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, m_camera_event);
                    if (videoCapturer != null) {

                        // Each supported format adds its width and height, so two formats with the
                        // same size and different frame rates add that size twice.
                        List<CameraEnumerationAndroid.CaptureFormat> formatArray = enumerator.getSupportedFormats(deviceName);
                        ArrayList<Size> supportedSizes = new ArrayList<>();
                        for (CameraEnumerationAndroid.CaptureFormat format : formatArray) {
                            supportedSizes.add(new Size(format.width, format.height));
                        }
                        // An empty format list leaves the SDK's previous size list in place.
                        if (supportedSizes.size() >0){
                            sdkInterface.setSupportedSizes(supportedSizes);
                        }
                        return videoCapturer;
                    }
                }
            }
        } else {
            // Otherwise, try to find back facing camera
            for (String deviceName : deviceNames) {
                if (!enumerator.isFrontFacing(deviceName)) {
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, m_camera_event);
                    if (videoCapturer != null) {
                        List<CameraEnumerationAndroid.CaptureFormat> formatArray = enumerator.getSupportedFormats(deviceName);
                        ArrayList<Size> supportedSizes = new ArrayList<>();
                        for (CameraEnumerationAndroid.CaptureFormat format : formatArray) {
                            supportedSizes.add(new Size(format.width, format.height));
                        }
                        if (supportedSizes.size() >0){
                            sdkInterface.setSupportedSizes(supportedSizes);
                        }
                        return videoCapturer;
                    }
                }
            }
        }

        return null;
    }
}
