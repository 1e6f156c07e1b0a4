/*
 * Immutable event asking the form list of the given type to refresh.
 */
package com.snail.jj.event;

/**
 * 表单列表刷新，type 为列表类型
 */
public class DataRefreshEvt {
    private final int type;

    public DataRefreshEvt(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
