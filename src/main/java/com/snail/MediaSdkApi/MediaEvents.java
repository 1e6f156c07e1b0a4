/*
 * Event codes that are passed as the type argument of Notify. Fields in an interface are
 * implicitly public static final, so these are constants. They fall into three groups: resp_ codes
 * for responses, relogin reason codes, and ntf_ notifications.
 */
package com.snail.MediaSdkApi;

public interface MediaEvents {
	static int MSG_ERR_CODE_OK = 0;

	//登录最终结果
	static int ntf_applogin = 64;


    static int resp_login = 1;
    static int resp_setroom_attr  = 2; //设置房间属性
    static int resp_setuser_attr  = 3; //设置用户属性
    static int resp_add_participants  = 4;  //推流鉴权
    static int resp_publish_media   = 5;

    static int resp_logout = 6;
    static int resp_remove_participants = 7;

    /**
     * Reason codes form their own group: relogin_rtc_engine_error has the value 50, the same as
     * ntf_netlost, so a reason cannot be matched against notification types by value.
     */
    static int relogin_reson_undefined =0;
    static int relogin_reson_sdp_error  =  1;
    static int relogin_reson_logic_error  =  2;
    static int relogin_reson_p2p_to_many  = 3;
    static int relogin_reson_rtp_timeout  = 4;
    static int relogin_netbroken        = 20;

    static int relogin_rtc_engine_error = 50;

    static int ntf_notify_from=40;  //java 层notify 通知调试
    static int ntf_speaking=41;

    //网络相关
    static int ntf_relogin_waiting = 48;
    static int ntf_relogin_begin = 49;
    static int ntf_netlost = 50;
    static int ntf_asynlogined = 51;
    static int ntf_status_chaned = 52;

    static int ntf_setroom_attr = 60;
    static int ntf_setuser_attr = 61;
    static int ntf_recv_msg=63;  //文本消息 或自定义消息
    static int ntf_engine_error = 65;

    static int ntf_show_log = 100;
    static int ntf_svr_addr = 99;

    static int ntf_add_stream = 250;
    static int ntf_remove_stream = 251;
    static int engine_event_setEngineValues = 252;  //sdk 初始化完后的配置数据

    static int SDK_INITED_OK = 302; //webrtc ok, network inited

    static int ntf_peer_closed = 300;//对端关闭，对方挂断了
    static int ntf_peer_connected = 301;//对端连接上，对方接听了

    static int ntf_report_net_status = 260;//上报网络状态
    

	/**
	 * obj is untyped, so the receiver reads it according to type.
	 */
	public void Notify(int type, Object obj);

}
