/*
 * Shared constants for the media SDK: status and error codes, server URL types, capture sources,
 * send stream types, member statuses, an attribute key, the SDK version name, result strings and a
 * local client id marker. Most values are final. The three WebRTC audio processing switches are
 * plain static booleans, so any code can change them at run time for the whole process.
 */
package com.snail.MediaSdkApi;

public class ConstDef {
	/**
	 * Unlike the other error codes this one is positive, so a check for negative results will not
	 * catch it.
	 */
	public static final int ECODE_VERSION_UNSUPPORT = 10003;
	public static final int ECODE_NOT_CONNECTED     = -2;
	public static final int ECODE_BUSY     			= -1;   //已在连接,或登录中
	public static final int ECODE_PARAMS_ERROR 		= -10;  //调用参数错误
	public static final int ECODE_STREAM_NOTFOUND 	= -11;  //未找到流

	public static final int SNAIL_LOGIN_OK 			= 0;  	//成功
	public static final int ECODE_RUNNING  			= -3;
	public static final int ECODE_LOGIC    			= -4;  //内部错误，一般没必要关注
	public static final int ECODE_NOT_INITIALIZE  	= -50; //未初始化

	//===============服务类型=================================
	public static final int SERVER_URL_TYPE_INDEX = 1;//main index server
	public static final int SERVER_URL_TYPE_MCU   = 2;//media server--- mcu

	public static final int CAPTURE_TYPE_FRONT = 1;
	public static final int CAPTURE_TYPE_BACK  = 2;
	public static final int CAPTURE_TYPE_SCREEN  = 3;

	/**
	 * Not final and default true; a change applies to every later reader in the process.
	 */
	public static boolean isEnableWebRTCAEC = true;   //音频回声消除
	public static boolean isEnableWebRTCNS = true;    //音频降噪
	public static boolean isEnableWebRTCAGC = true;   //音频自动增益控制

	//发送码流类型
	public static final int SEND_TYPE_AUDIO = 1;	//语音
	/**
	 * The values work as bits: SEND_TYPE_VIDEO_AUDIO equals SEND_TYPE_AUDIO | SEND_TYPE_VIDEO (1 |
	 * 2 = 3), and SEND_TYPE_VIDEO1 uses a separate bit (4).
	 */
	public static final int SEND_TYPE_VIDEO = 2;	//前摄视频
	public static final int SEND_TYPE_VIDEO_AUDIO = 3;//语音+视频
	public static final int SEND_TYPE_VIDEO1 = 4;	//后摄视频

	//人员状态
	public static final int MENBER_STATUS_WAIT_JOIN = 0;
	public static final int MENBER_STATUS_ONLINE = 1;
	public static final int MENBER_STATUS_OFFLINE = 2;
	public static final int MENBER_STATUS_LEFT = 3;
	public static final int MENBER_STATUS_USER_REMOVED = 4;

	//==================属性定义=========================================================
	public static final String SYS_ATTR_KEY_SPEAKING = "ntf_speak";	//表示发言的属性值

    public static final String VERSION_NAME = "1.6.3.0";

	public static final String CODE_SUCCESS = "success";
	public static final String CODE_FAILED = "failed";

	public static final String LOAL_CSID = "LOCAL##_CLIENT_ID_001$$###";
}
