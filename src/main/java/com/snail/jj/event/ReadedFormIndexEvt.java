/*
 * Immutable event giving the list position of a form that has been read.
 */
package com.snail.jj.event;

/**
 * 列表中第 index 个表单已读
 */
public class ReadedFormIndexEvt {
    private final int index;

    public ReadedFormIndexEvt(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
