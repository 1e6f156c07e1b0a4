/*
 * Adds one int day count, zero until set, to whatever BaseResultBean carries.
 */
package com.snail.jj.net.product.bean;

public class MsgSaveDays extends BaseResultBean{
    private int SaveDays;

    public int getSaveDays() {
        return SaveDays;
    }

    public void setSaveDays(int saveDays) {
        SaveDays = saveDays;
    }
}
