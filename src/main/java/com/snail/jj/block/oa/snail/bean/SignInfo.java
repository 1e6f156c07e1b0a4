/*
 * Holds the result of a training sign-in: an int state, a name, a head count, a user name, a
 * message, and two employee lists for signed-in and not-signed-in people. The setters keep the
 * list reference they are given, so a caller that still holds that list sees later changes through
 * the getters. Nothing here validates or defaults any field.
 */
package com.snail.jj.block.oa.snail.bean;

import java.util.List;

/** 培训签到结果 */
public class SignInfo {

    private int state;
    private String name;
    /**
     * The head count is kept as text, not a number, so it can't be used in arithmetic without
     * parsing it first.
     */
    private String numPeople;
    private String userName;
    private String message;
    /**
     * Stays null until set, and an empty list is a different value from null.
     */
    private List<OAEmployee> yesSignIn;
    private List<OAEmployee> noSignIn;

    public SignInfo() {
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumPeople() {
        return numPeople;
    }

    public void setNumPeople(String numPeople) {
        this.numPeople = numPeople;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<OAEmployee> getYesSignIn() {
        return yesSignIn;
    }

    public void setYesSignIn(List<OAEmployee> yesSignIn) {
        this.yesSignIn = yesSignIn;
    }

    public List<OAEmployee> getNoSignIn() {
        return noSignIn;
    }

    public void setNoSignIn(List<OAEmployee> noSignIn) {
        this.noSignIn = noSignIn;
    }
}
