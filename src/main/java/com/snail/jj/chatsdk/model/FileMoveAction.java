/*
 * Integer codes for the manual actions in a file transfer, 0 through 8, each a distinct value;
 * codes 0 and 1 pass between client and server to report and return the external IP and port, and
 * the rest pass between the two transfer ends to list, offer, accept, refuse, cancel, stream or
 * fail a file.
 */
package com.snail.jj.chatsdk.model;

/**
 * 文件传输的人为干预动作定义
 *
 */

public class FileMoveAction {

    /**
     * TransManager向服务器请求外网ip和port
     */
    public static final int FILEMOVE_ACTION_REPORT_IP_PORT = 0; //上报 客户端->服务器
    public static final int FILEMOVE_ACTION_QUERY_IP_PORT = 1;  //返回 服务器->客户端
    /**
     * TransManager告诉对端本地需要传输的文件列表
     */
    public static final int FILEMOVE_ACTION_TRANS_FILE_LIST = 2;
    /**
     * TransManager请求对端接收本地传输的某个文件
     */
    public static final int FILEMOVE_ACTION_TRANS_FILE_CMD_REQ = 3;
    /**
     * TransWorker接受对端的某个文件传输请求
     */
    public static final int FILEMOVE_ACTION_TRANS_FILE_CMD_ACCEPT = 4;
    /**
     * TransWorker拒绝对端的某个文件传输请求
     */
    public static final int FILEMOVE_ACTION_TRANS_FILE_CMD_REFUSE = 5;
    /**
     * TransManager/TransWorker告诉对端停止传输
     */
    public static final int FILEMOVE_ACTION_TRANS_FILE_CMD_CANCEL = 6;
    /**
     * 网络数据包清单转换为文件数据包清单
     */
    public static final int FILEMOVE_ACTION_TRANS_FILE_STREAM = 7;
    /**
     * 对端告诉本端传输失败，请稍后重试。
     */
    public static final int FILEMOVE_ACTION_TRANS_FAIL = 8;
}
