/*
 * Holds a single title string that is read and written through its getter and setter.
 */
package com.snail.jj.block.oa.snail.bean;

/** 广播 */
public class Broadcast {

    private String title;

    public Broadcast() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
