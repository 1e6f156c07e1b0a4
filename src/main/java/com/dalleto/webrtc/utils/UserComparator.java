/*
 * Ranks PeerConnectionBean entries for sorting: online with video first, then online without
 * video, broken network, refused, waiting or unknown, and left last.
 */
package com.dalleto.webrtc.utils;

import com.dalleto.webrtc.ui.bean.PeerConnectionBean;

import java.util.Comparator;

/**
 *  用于排序的比较器
 */

public class UserComparator implements Comparator<PeerConnectionBean> {
    @Override
    public int compare(PeerConnectionBean o1, PeerConnectionBean o2) {

        int o1Statu = getStatu(o1);
        int o2Statu = getStatu(o2);

        // Sorts ascending by rank, so rank 0 comes first. Equal ranks return 0 and keep their
        // relative order in a stable sort.
        if (o1Statu > o2Statu) {
            return 1;
        } else if(o1Statu < o2Statu) {
            return -1;
        }

        return 0;
    }

    private int getStatu(PeerConnectionBean o1) {

        int statu = 4;

        // An unknown state keeps the initial 4, the same as wait_join, while a null state makes
        // the string switch throw NullPointerException.
        switch (o1.getOnlineState()) {
            case "user_online":
                statu = 0;
                break;
            case "user_net_broken":
                statu = 1;
                break;
            case "user_refuse":
                statu = 2;
                break;
            case "user_left":
                statu = 3;
                break;
            case "wait_join":
                statu = 4;
                break;
        }

        // Remaps to final ranks: online with "v" in its media 0, online without 1, broken network
        // 2, refused 3, waiting or unknown 4, and left 5, so left users sort after waiting ones.
        switch (statu) {
            case 0://user_online
                if(!o1.getMediaState().contains("v")) {
                    statu = 1;
                }
                break;
            case 1://user_net_broken
                statu = 2;
                break;
            case 2://user_refuse
                statu = 3;
                break;
            case 3://user_left
                statu = 5;
                break;
            default:
                statu = 4;
        }

        return statu;
    }
}
