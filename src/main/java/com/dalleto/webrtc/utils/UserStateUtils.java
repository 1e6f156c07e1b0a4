/*
 * Maps a WUser's numeric status to the state strings that UserComparator ranks, to a localized tip
 * text, and to a management status number. Statuses 0, 1, 2 and 4 have their own cases, and every
 * other value, 3 included, is treated as left. The three methods share this case split, so a new
 * status value needs a case in each of them.
 */
package com.dalleto.webrtc.utils;

import android.content.Context;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.ui.bean.WUser;

public class UserStateUtils {

    /**
     * Status 3, or any unlisted value including negative ones, maps to "user_left", so status 9
     * gives "user_left".
     */
    public static String onlineState(WUser joinedUser) {
        String onlineState;
        switch (joinedUser.getStatus()) {
            case 1:
                onlineState = "user_online";
                break;
            case 2:
                onlineState = "user_net_broken";
                break;
            case 4:
                onlineState = "user_refuse";
                break;
            case 0:
                onlineState = "wait_join";
                break;
            default:
                onlineState = "user_left";
        }

        return onlineState;
    }
    public static String userTips(Context context, WUser item) {
        String tip;
        String medias = item.getMedias();
        // A null media string is treated as empty, so an online user without media gets the
        // closed-image tip instead of failing on contains.
        if(medias == null) {
            medias = "";
        }

        switch (item.getStatus()) {
            case 1:
                // Video is detected by the letter "v" anywhere in the media string, the same test
                // both comparators use.
                if(medias.contains("v")) {
                    tip = context.getString(R.string.webrtc_login_success);
                } else {
                    tip = context.getString(R.string.webrtc_close_image);
                }
                break;
            case 2:
                tip = context.getString(R.string.webrtc_login_disconnected);
                break;
            case 4:
                tip = context.getString(R.string.webrtc_login_refresh);
                break;
            case 0:
                tip = context.getString(R.string.webrtc_login_waiting);
                break;
            default:
                tip = context.getString(R.string.webrtc_login_leave);
        }

        return tip;
    }

    /**
     * Returns the status unchanged for 0, 1, 2 and 4 and folds every other value to 3: status 7
     * gives 3, and status 3 also gives 3.
     */
    public static int userManagerStatus(WUser joinedUser) {
        int statu;
        switch (joinedUser.getStatus()) {
            case 0:
                statu = 0;
                break;
            case 1:
                statu = 1;
                break;
            case 2:
                statu = 2;
                break;
            case 4:
                statu = 4;
                break;
            default:
                statu = 3;
        }

        return statu;
    }
}
