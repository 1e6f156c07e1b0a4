package com.snail.jj.chatsdk;

import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.xmpp.bean.MessageBean;
import com.tortetro.jjchatsdk.TOffMsgItem;

import java.util.List;

/**
 * 接收消息的处理接口
 */
interface MessageReceiverHelper {
    /**
     * 从服务端获取到的消息是否为一条在线消息
     *
     * @return
     */
    boolean isOnlineMessage(TOffMsgItem[] items);

    /**
     * 收到的消息是否有错误
     *
     * @return
     */
    boolean checkError(TOffMsgItem item);

    /**
     * 更新当前单聊用户的在线状态
     *
     * @param userName
     */
    void setUserOnline(String userName);

    /**
     * 是否离开消息
     *
     * @param msgContent
     * @return
     */
    boolean isLeave(String msgContent);

    /**
     * 是否系统消息
     *
     * @return
     */
    boolean isServiceMessage(String msgType);

    /**
     * 消息内容，重新装载
     * 消息体内容不同，定义成接口API
     *
     * @param msgContent
     */
    ChatExtendBean formatMsgContent(String msgContent);

    /**
     * 处理好友请求
     *
     * @param chatExtendBean
     * @param one
     * @return
     */
    boolean operateMsgFriend(ChatExtendBean chatExtendBean, TOffMsgItem one);


    /**
     * 处理公司组织请求
     *
     * @param chatExtendBean
     * @param one
     * @return
     */
    boolean operateMsgCompany(ChatExtendBean chatExtendBean, TOffMsgItem one);


    /**
     * 处理设置置顶或取消置顶
     *
     * @param chatExtendBean
     * @param one
     * @return
     */
    boolean operateMsgStick(ChatExtendBean chatExtendBean, TOffMsgItem one);


    /**
     * 处理消息发送方撤回时间请求
     *
     * @param sendIsSelf
     * @param chatExtendBean
     * @param item4msgType
     * @param message
     * @return
     */
    boolean operateMsgCancel(boolean sendIsSelf, ChatExtendBean chatExtendBean
            , TOffMsgItem item4msgType, MessageBean message);


    /**
     * 处理消息阅后即焚请求
     *
     * @param sendIsSelf
     * @param snapIsRead
     * @param item4msgType
     * @param message
     * @return
     */
    boolean operateMsgSnap(boolean sendIsSelf, ChatExtendBean snapIsRead
            , TOffMsgItem item4msgType, MessageBean message);


    /**
     * 处理上传的文件是否需要下载
     *
     * @param obj
     * @param msgOrigin
     * @return
     */
    boolean operateMsgDownload(ChatExtendBean obj, String msgOrigin);


    /**
     * 处理pc发送在线文件
     *
     * @param obj
     * @param mBean
     * @return
     */
    boolean operateMsgPcOnlineFileSend(ChatExtendBean obj, MessageBean mBean);


    /**
     * 处理语音电话/视频电话/会议创建相关操作
     *
     * @param chatExtendBean
     * @param msgBean
     * @return
     */
    boolean operateMsgVoiceMeet(ChatExtendBean chatExtendBean, MessageBean msgBean);

    /**
     * 保存至数据库
     *
     * @param messageList
     * @return
     */
    List<String> saveMessage2DB(List<MessageBean> messageList);


    /**
     * 消息反馈，
     *
     * @param offlineMessage
     * @param items
     */
    void messageAck(boolean offlineMessage, TOffMsgItem[] items);
}
