/*
 * Serializable wrapper around one list of EntyBean, set by constructor or setter and held by
 * reference, not copied; the no-argument constructor leaves it null.
 */
package com.snail.jj.net.product.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class EntInfoBean implements Serializable {
    private ArrayList<EntyBean> entInfo;

    public EntInfoBean(){
    }
    public EntInfoBean(ArrayList<EntyBean> entInfo){
        this.entInfo = entInfo;
    }

    public  ArrayList<EntyBean> getEntInfo() {
        return entInfo;
    }
    public  void setEntInfo(ArrayList<EntyBean> entInfo) {
        this.entInfo = entInfo;
    }
}
