/*
 * Result bean that adds to BaseResultBean a list of GreenOfficeGroupByPerId entries, stored and
 * returned by reference and null until setData is called.
 */
package com.snail.jj.net.product.bean;

import com.snail.jj.net.ws.bean.entity.GreenOfficeGroupByPerId;

import java.util.List;

/**
 * <p>FileName:GroupCollectInfoBean</p>
 * <p>Description:群的简单信息</p>
 */
public class GroupCollectInfoBean extends BaseResultBean{

    private List<GreenOfficeGroupByPerId> data;

    public List<GreenOfficeGroupByPerId> getData() {
        return data;
    }

    public void setData(List<GreenOfficeGroupByPerId> data) {
        this.data = data;
    }
}
