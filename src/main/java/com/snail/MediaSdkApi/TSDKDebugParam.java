/*
 * Public debug switches for the SDK, both off by default.
 */
package com.snail.MediaSdkApi;

public class TSDKDebugParam {
    /*是否显示ping质量
     *默认值为false*/
    public boolean m_bPingDebug = false;
    /*收语音(包括视频流语音),并且采集语音，写入到文件中
     *默认为false*/
    public boolean m_bRecAudio = false;
}
