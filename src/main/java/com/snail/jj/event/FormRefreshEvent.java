/*
 * Immutable notice that forms of the given type were handled and need refreshing.
 */
package com.snail.jj.event;

/**
 * 表单已处理，需要刷新
 */
public class FormRefreshEvent {
    public final int type;

    public FormRefreshEvent(int type) {
        this.type = type;
    }

}
