/*
 * Holds a reminder message as five mutable fields (sender, receiver, an int type, a key and a
 * title), each with a getter/setter pair that stores values unchecked. Fields stay null, or 0 for
 * type, until set.
 */
package com.snail.jj.block.oa.snail.bean;

/** RTX 提醒消息 */
public class RtxMessage {

    private String sender;
    private String receiver;
    /**
     * No constants for the type values are defined here, so callers must agree on them.
     */
    private int type;
    private String key;
    private String title;

    public RtxMessage() {
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
