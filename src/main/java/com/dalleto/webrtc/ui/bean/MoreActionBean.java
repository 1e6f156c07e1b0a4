/*
 * Holds one menu entry's type, title, order and icon. The constructor sets all four at once, and
 * each can be changed later through its setter.
 */
package com.dalleto.webrtc.ui.bean;

/** An entry of the control bar's "more" menu. */
public class MoreActionBean {
    private int type;
    private String title;
    /**
     * Only stored; the class does no sorting by it.
     */
    private int order;
    /**
     * An int passed through as given; the class does not check it.
     */
    private int icon;

    public MoreActionBean(int type, String title, int order, int icon) {
        this.type = type;
        this.title = title;
        this.order = order;
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
