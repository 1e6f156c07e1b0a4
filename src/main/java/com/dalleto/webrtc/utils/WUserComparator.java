/*
 * Ranks WUser entries by status for sorting: online with video first, then online without video,
 * broken network, other statuses, and status 3 last.
 */
package com.dalleto.webrtc.utils;

import com.dalleto.webrtc.ui.bean.WUser;

import java.util.Comparator;

/**
 *  用于排序的比较器
 */

public class WUserComparator implements Comparator<WUser> {
    @Override
    public int compare(WUser o1, WUser o2) {

        int o1Statu = getStatu(o1);
        int o2Statu = getStatu(o2);

        if (o1Statu > o2Statu) {
            return 1;
        } else if(o1Statu < o2Statu) {
            return -1;
        }

        return 0;
    }

    private int getStatu(WUser o1) {

        int statu;

        switch (o1.getStatus()) {
            case 1:
                // A null media string throws NullPointerException here. Statuses 0, 4 and unknown
                // values share rank 4, and no status gets rank 3.
                if(o1.getMedias().contains("v")) {
                    statu = 0;// 在线，有图像数据
                } else statu = 1; // 在线，无图像数据
                break;
            case 2:
                statu = 2;// 网络不通
                break;
            case 3:
                statu = 5;// 已离开
                break;
            default:
                statu = 4;// 正在加载中
        }

        return statu;
    }
}
