/*
 * Interface of the media client. It covers login and logout, setting the media server address,
 * video capture and rendering, publishing and ordering streams, room, user and participant
 * attributes, messages, and switches for audio, beauty, pausing and network state. Several methods
 * return int status codes whose meaning is not defined here.
 */
package com.snail.MediaSdkApi;

import com.snail.protosdk.obj_tLoginAttr;

import java.util.ArrayList;

import org.webrtc.Size;
import org.webrtc.VideoCapturer;

public interface media_client {

    //登陆接口
    /* @参数 userid      用户id
     * @参数 token       token
     * @参数 a_attr      登陆属性对象 */
    public void login(String userid, String token, obj_tLoginAttr a_attr);

    /**
     * Ends the session started by login.
     */
    public void logout();

    //设置媒体服务地址
    public void setURL(String headPonit, int a_subCount);

    /**
     * Returns an int setting for the given session type.
     */
    public int GetSetting(int a_sessionType);

    public boolean IsSupportOfflines();

    public boolean IsP2P();

    //开始视频采集(关闭)
    public void startVideoSource();
    public void stopVideoSource();

    public void enableAudioRec(boolean  a_bEnable);

    /**
     * 发布音视频
     *
     * @param a_bPublish true 发布，false 取消
     * @param a_emPlayType    取流方式
     * @param strStreamID 媒体服务相关参数
     */
    public int publish(boolean a_bPublish
            , int a_emPlayType
            , String strStreamID);

    /**
     * 初始化采集
     * @param interval 采集的时间间隔
     */

    public boolean InitCapture(int interval, VideoCapturer a_cap, Render a_local_render);

    /**
     * 切换采集方式
     */

    public void SwitchCaptureType(int bCarem, VideoCapturer cap);

    /**
     * 设置渲染
     * **/

    public void setRenderer(String a_strPeerId, Render r, PeerManeger.ViewRendererEvents evt);

    // a_bMute 是否禁止发送语音
    public void setMicrophoneMute(boolean a_bMute);

    /**
     * Sets one key/value pair on the room.
     */
    public int setRoomAttr(String key,String value);
    /**
     * Set one key/value pair on the given client; user attributes and user system attributes are
     * separate calls.
     */
    public int setUserAttr(String toClientId,String key,String value);
    public int setUserSysAttr(String toClientId,String key,String value);
    /**
     * Sets one key/value pair on a participant.
     */
    public int setParticipantAttr(String participantID,String key,String val);

    public String GetLogFilePathName();

    //发消息
    public int SendMSG( String clinetID,int type,String strText,String  fileName);


    /**
     * Adds a participant by id with info and business strings.
     */
    public int addParticipant(String strid,String strInfo,String strBuss);

    public int RemoveParticipant(String strid);

    /**
     * Takes no arguments, so it acts on the participants already added or removed through the two
     * calls above.
     */
    public int commitParticipants();

    public  void enableVoiceTFLite(boolean a_bEnable);

    public void enableBeauty(int a_level);

    /**
     * Pauses or resumes video rendering.
     */
    public void PauseVideoRender(boolean a_bPause);

    public void setSupportedSizes(ArrayList<Size> supportedSizes);

    /**
     * Audio is a boolean but video is an int, and both apply to the named stream.
     */
    public int pauseSend(boolean a_bAudio, int a_bVideo, String a_strStreamID);

    public int orderStreams(String a_strClientID);

    /**
     * Its boolean argument has the same shape as the network receiver's NetObser.NetEbanle.
     */
    public void NetEnableReport(boolean a_bEable);
}
