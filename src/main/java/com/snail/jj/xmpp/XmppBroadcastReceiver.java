/*
 * Reacts to system broadcasts by restarting the chat connection. When the screen turns on while
 * the user is logged in but IM is not connected, or when connectivity changes while logged in, it
 * asks the login manager to handle a network change one second later. The service-finalize action
 * schedules a reconnect after five seconds. The file also holds the callback interfaces that the
 * chat classes pass around.
 */
package com.snail.jj.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.bean.MessageBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 接收信息回调
 */
public class XmppBroadcastReceiver extends BroadcastReceiver {
    private String TAG = XmppBroadcastReceiver.class.getSimpleName();
    /**
     * Bound to the main looper, so the delayed onNetChange calls run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.i(TAG, "XmppBroadcastReceiver onReceive intent=" + action);
        // Screen-on reconnects only when IM is down, while the connectivity branch below posts
        // onNetChange on every such broadcast while logged in, whether connected or not.
        if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
            // 如果用户登录了
            if (MyApplication.getInstance().isHasLogin()) {
                // 回到前台的时候，如果 IM 没有连接，要连接
                if (!ChatLoginManager.getInstance().isIMConnected()) {
                    // The call is posted 1000 ms later rather than made inside onReceive.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChatLoginManager.getInstance().onNetChange();
                        }
                    }, 1000);
                }
            }
        } else if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 如果用户登录了
            if (MyApplication.getInstance().isHasLogin()) {
                // 网络变化时，通知 IM 重新连接
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChatLoginManager.getInstance().onNetChange();
                    }
                }, 1000);
            }
        } else if (intent.getAction().equals(Constants.IntentAction.ACTION_XMPP_SERVICE_FINALIZE)) {
            Logger.i(TAG, "XmppService -------- restart!!!!!!");
            ChatLoginManager.getInstance().postReconnect(5 * 1000);
        }
    }

    public long getTime() {
        // The pattern yields 14 digits (year, month, day, hour, minute, second), which are parsed
        // as one long value.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
        Date date = new Date();
        return Long.valueOf(format.format(date));
    }

    public interface SendMsgCallback {
        void sendCallBack(MessageBean message);
    }

    public interface ReceiveMsgCallback {
        void receiveCallback(MessageBean message);
    }

    public interface LeaveGroupListener {
        /**
         * leaveSuccess gets a status code and leaveFail the stage at which leaving stopped, both
         * with the chat jid.
         */
        void leaveSuccess(String chatJid, int status);

        void leaveFail(String chatJid, int leaveStage);
    }

    public interface MarkReadListener {
        void onMessageMarkRead(String messageId);
    }

    public interface IConnectionStatusCallback {
        void connectionStatusChanged(int connectionStatus, String reason);
    }

    public interface EventHandler {
        void onNetChange();
    }

    public interface GroupUserPresenceCallback {
        void pushGroupUserPresence(MessageBean messageBean);
    }

    public interface BackPressHandler {
        void activityOnResume();

        void activityOnPause();
    }
}
