package com.snail.jj.block.chat.videoconference.bean;

/** The body of a meeting notice sent as a chat message. */
public class VideoMessageBean {
    private String content;
    private Object attachment;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Object getAttachment() {
        return attachment;
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }
}
