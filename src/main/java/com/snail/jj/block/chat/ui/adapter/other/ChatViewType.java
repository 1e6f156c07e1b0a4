package com.snail.jj.block.chat.ui.adapter.other;

/**
 * 描述: 聊天界面对应的类型数据
 */
public enum ChatViewType {
    /**
     * getItemViewType returns ordinals, so inserting or reordering constants changes the numbers
     * it returns.
     */
    TYPE_SCHEDULE,//日程
    TYPE_RESERVATION_MEETING, //预定会议

    TYPE_BROADCAST_SYS_NOTIFY,

    TYPE_BROADCAST,//系统广播

    TYPE_READ_MSG,//消息已读

    TYPE_SERVICE_SERVICE,//服务号消息


    TYPE_VOICE_MEETING_IN,//语音会议邀请
    TYPE_VOICE_MEETING_OUT,//语音会议邀请

    TYPE_VIDEO_MEETING_IN,//视频会议邀请
    TYPE_VIDEO_MEETING_OUT,//视频会议

    TYPE_TEXT_URL_IN,//文本消息（包含链接）
    TYPE_TEXT_URL_OUT,//文本消息（包含链接）

    TYPE_TEXT_IN,//文本消息
    TYPE_TEXT_OUT,//文本消息

    TYPE_NEWS_IN,
    TYPE_NEWS_OUT,

    TYPE_VOICE_IN,//语音
    TYPE_VOICE_OUT,//语音

    TYPE_MEDIA_PIC_IN,//图片
    TYPE_MEDIA_PIC_OUT,//图片

    TYPE_MEDIA_VIDEO_IN,//视频
    TYPE_MEDIA_VIDEO_OUT,//视频

    TYPE_MEDIA_FILE_IN, //文件
    TYPE_MEDIA_FILE_OUT, //文件
}
