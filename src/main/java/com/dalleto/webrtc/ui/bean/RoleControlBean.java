/*
 * Plain holder for one entry of a member's control menu: the member it targets, its type, its text
 * and two flags. It has no logic, and its fields start at Java defaults: null, 0 and false.
 */
package com.dalleto.webrtc.ui.bean;

/** One entry of a member's control menu: type 0 microphone, 1 camera, other = message. */
public class RoleControlBean {
    private String userId;
    private int type;
    private String description;
    /**
     * selected and status are independent flags; nothing here keeps them in step.
     */
    private boolean selected;
    private boolean status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
