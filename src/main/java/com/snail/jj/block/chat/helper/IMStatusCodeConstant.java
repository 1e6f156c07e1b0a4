/*
 * Numeric result codes for IM operations, each an int constant with a Chinese description in its
 * doc comment. 0x01 means success, and 0x02–0x15 cover account, group, permission, network and
 * message results. 0x20–0x25 cover connecting, authorising, sending and receiving, and 0x30–0x42
 * cover data, session, memory, thread, packing, connection and file errors. 0xFF is a general
 * system error. The values are written in hex, so RET_INCOMPLETEINFO is 10 and RET_SYSERROR is
 * 255.
 */
package com.snail.jj.block.chat.helper;

/**
 * The codes are not contiguous: 0x16–0x1F and 0x26–0x2F are not defined, and RET_MSG_TOO_MUCH
 * (0x31) is declared after 0x32. RET_FILE_W_OPEN_FAIL and RET_NOCONNECT both equal 0x40, so a
 * received 0x40 cannot tell them apart, and the two cannot both be case labels in one switch.
 * RET_NOGROUP (0x03) and RET_GROUPNOTEXIST (0x09) carry the same description with different
 * values.
 */
public class IMStatusCodeConstant {
    /**
     * 成功
     */
    public static final int RET_SUCCESS = 0x01;

    /**
     * 用户不存在
     */
    public static final int RET_USERNOTEXIST = 0x02;

    /**
     * 群不存在
     */
    public static final int RET_NOGROUP = 0x03;

    /**
     * 请重新登陆
     */
    public static final int RET_RELOGIN = 0x04;

    /**
     * 非法参数
     */
    public static final int RET_IllegalRequest = 0x05;

    /**
     * 超时时间太大
     */
    public static final int RET_TIMESPANED = 0x06;

    /**
     * 未知操作
     */
    public static final int RET_UNKOWNACTION = 0x07;

    /**
     * 群已经存在
     */
    public static final int RET_GROUPEXIST = 0x08;

    /**
     * 群不存在
     */
    public static final int RET_GROUPNOTEXIST = 0x09;

    /**
     * 信息不完整
     */
    public static final int RET_INCOMPLETEINFO = 0x0A;

    /**
     * 没有权限
     */
    public static final int RET_NOPERMITION = 0x0B;

    /**
     * 群内无人在线
     */
    public static final int RET_GROUPEMPTY = 0x0C;

    /**
     * 虚假用户，用户对象不存在
     */
    public static final int RET_FAKEUSER = 0x0D;

    /**
     * 消息离线
     */
    public static final int RET_MSGOFFLINED = 0x0E;

    /**
     * 消息信息内容错误
     */
    public static final int RET_MSGINFOERROR = 0x0F;

    /**
     * 登录过期
     */
    public static final int RET_MSGLOGIN_400 = 0x10;

    /**
     * 对方未登入
     */
    public static final int RET_MSGLOGIN_ERROR = 0x11;

    /**
     * 用户被禁言
     */
    public static final int RET_USER_SHUTUP = 0x12;

    /**
     * 用户不在线
     */
    public static final int RET_USER_OFFLINE = 0x13;

    /**
     * 网络请求错误
     */
    public static final int RET_NET_ERROR = 0x14;

    /**
     * 离线消息为空
     */
    public static final int RET_OFFMSG_EMPTY = 0x15;

    /**
     * 连接失败
     */
    public static final int RET_CONNECTFAIL = 0x20;

    /**
     * 授权失败
     */
    public static final int RET_AUTHFAIL = 0x21;

    /**
     * 参数错误
     */
    public static final int RET_PARAMERROR = 0x22;

    /**
     * 发送错误
     */
    public static final int RET_SENDERROR = 0x23;

    /**
     * 发包超时
     */
    public static final int RET_TIMEOUT = 0x24;

    /**
     * 接受出错
     */
    public static final int RET_RECVERROR = 0x25;

    /**
     * 数据错误
     */
    public static final int RET_DATAERROR = 0x30;

    /**
     * 重复登录
     */
    public static final int RET_LOGIN_INPROGESS = 0x32;

    /**
     * 消息大小已经超限
     */
    public static final int RET_MSG_TOO_MUCH = 0x31;


    /**
     * session key 过期，请重新认证
     */
    public static final int RET_SESSIONKEY_OUTOFDATE = 0x33;

    /**
     * 内存溢出
     */
    public static final int RET_OUTOF_MEMORY = 0x34;

    /**
     * 开启线程失败，请重新尝试
     */
    public static final int RET_START_THREAD_FAIL = 0x35;

    /**
     * 打包数据出错
     */
    public static final int RET_PACKERROR = 0x36;

    /**
     * 解包过程中发现错误
     */
    public static final int RET_UNPACKERROR = 0x37;

    /**
     * select 出错
     */
    public static final int RET_FD_SELECT_ERR = 0x38;

    /**
     * 读文件错误
     */
    public static final int RET_FILE_R_OPEN_FAIL = 0x39;

    /**
     * 写文件错误
     */
    public static final int RET_FILE_W_OPEN_FAIL = 0x40;

    /**
     * 文件传送中，请稍候重试
     */
    public static final int RET_FILE_SEND_INPROGESS = 0x41;

    /**
     * 文件接受中，请稍候重试
     */
    public static final int RET_FILE_RECV_INPROGESS = 0x42;

    /**
     * 未连接
     */
    public static final int RET_NOCONNECT = 0x40;


    /**
     * 系统错误
     */
    public static final int RET_SYSERROR = 0xFF;

}
