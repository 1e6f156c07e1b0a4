/*
 * Maps an office app id to a screen inside the app and opens it. isSnailOAEvent switches over the
 * eight APP_ constants: seven of them launch an activity through open with the right-in
 * transition, two of those building a WebViewActivity intent in webPage with a URL, a localized
 * title and a page type, while the sign-in id starts the scanner through a static
 * MipcaActivityCapture call instead. Any other id, or a null id or context, returns false and
 * opens nothing, leaving the caller to show the app another way.
 */
package com.snail.jj.event;

import android.content.Context;
import android.content.Intent;

import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.oa.snail.ui.Canteen.CTMainActivity;
import com.snail.jj.block.oa.snail.ui.MipcaActivityCapture;
import com.snail.jj.block.oa.snail.ui.NoticeActivity;
import com.snail.jj.block.oa.snail.ui.SelfAttendance.SAMainActivity;
import com.snail.jj.block.oa.snail.ui.SelfQueryCard.SQCMainActivity;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.block.snailbar.SnailBarActivity;

/**
 * 办公应用的点击分发：应用 id 对应应用内自带的页面时打开该页面并返回 true，
 * 否则返回 false，由调用方按第三方网页应用打开
 */
public class OAPowerEvent {

    /**
     * Ids matched in isSnailOAEvent; any string outside these makes it return false.
     */
    public static final String APP_CANTEEN = "app_canteen";
    public static final String APP_ATTENDANCE = "app_attendance";
    public static final String APP_CARD = "app_card";
    public static final String APP_NOTICE = "app_notice";
    public static final String APP_BBS = "app_bbs";
    public static final String APP_SIGN_IN = "app_sign_in";
    public static final String APP_TIRO_AREA = "app_tiro_area";
    public static final String APP_HUMAN_RESOURCE = "app_human_resource";

    private OAPowerEvent() {
    }

    public static boolean isSnailOAEvent(String appId, Context ctx) {
        // The null check comes first because a switch on a null String throws
        // NullPointerException.
        if (appId == null || ctx == null) {
            return false;
        }
        switch (appId) {
            case APP_CANTEEN:
                open(ctx, new Intent(ctx, CTMainActivity.class));
                return true;
            case APP_ATTENDANCE:
                open(ctx, new Intent(ctx, SAMainActivity.class));
                return true;
            case APP_CARD:
                open(ctx, new Intent(ctx, SQCMainActivity.class));
                return true;
            case APP_NOTICE:
                open(ctx, new Intent(ctx, NoticeActivity.class));
                return true;
            case APP_BBS:
                open(ctx, new Intent(ctx, SnailBarActivity.class));
                return true;
            case APP_SIGN_IN:
                // Sign-in does not use ctx; the scanner is started by a static helper with the OA
                // scan type.
                MipcaActivityCapture.gotoCaptureActivity(MipcaActivityCapture.TYPE_SCAN_OA);
                return true;
            case APP_TIRO_AREA:
                open(ctx, webPage(ctx, AppUrl.TIRO_AREA, R.string.tiro_area_title, WebViewActivity.TIRO_AREA));
                return true;
            case APP_HUMAN_RESOURCE:
                open(ctx, webPage(ctx, AppUrl.HUMAN_RESOURCE, R.string.human_resource_title, WebViewActivity.HUMAN_RESOURCE));
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds a web page intent; title is a string resource id resolved through ctx, so an invalid
     * id makes getString throw.
     */
    private static Intent webPage(Context ctx, String url, int title, int type) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", ctx.getString(title));
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Single launch point, so every activity opened here gets the same right-in transition.
     */
    private static void open(Context ctx, Intent intent) {
        ActivityTrans.startActivityRightIn(ctx, intent);
    }
}
