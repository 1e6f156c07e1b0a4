/*
 * Copies the eight body fields of a MessageBean (type, content, sizes, thumb, date, read id,
 * message id and url) into a read-only holder, without the routing, status and display fields such
 * as chatjid, sendjid and chiName.
 */
package com.snail.jj.xmpp.bean;

public class MsgBodyBean {
    private String type;
    private String content;
    private String typeex;
    private String thumb;
    private String date;
    private String readedmsgid;
    private String messageid;
    private String url;

    public MsgBodyBean() {
    }

    /**
     * Content comes through getContent, so null becomes ""; the other fields are copied as they
     * are, null included.
     */
    public MsgBodyBean(MessageBean messageBean) {
        this.type = messageBean.getType();
        this.content = messageBean.getContent();
        this.typeex = messageBean.getTypeex();
        this.thumb = messageBean.getThumb();
        this.date = messageBean.getDate();
        this.readedmsgid = messageBean.getReadedMsgId();
        this.messageid = messageBean.getMessageId();
        this.url = messageBean.getUrl();
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getTypeex() {
        return typeex;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDate() {
        return date;
    }

    public String getReadedmsgid() {
        return readedmsgid;
    }

    public String getMessageid() {
        return messageid;
    }

    public String getUrl() {
        return url;
    }
}
