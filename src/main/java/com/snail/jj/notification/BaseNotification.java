/*
 * Shows chat-message notifications from the application context. notifyClient picks a notification
 * id. setNotification then builds the tap target and the Notification through NotificationHelper,
 * and showBadge updates the launcher badge. Ids are remembered per tag in notificationIdMap, so a
 * later muted message can reuse a notification already shown and a subclass can cancel it.
 * mNotification is shared state: setNotification writes it and notifyClient posts it, so for one
 * message the two must run in that order.
 */
package com.snail.jj.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.OfficeFormUnCheckCountCache;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.xmpp.XmppTools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BaseNotification extends ContextWrapper {
    final String TAG = BaseNotification.class.getSimpleName();
    private static final int MAX_TICKER_MSG_LEN = 50;
    /**
     * Stays null until the account's own entry is found in the contact cache.
     */
    protected String groupAt;
    protected String groupAtAll;
    private Notification mNotification;
    protected NotificationManager mNotificationManager;

    /**
     * Maps each tag (the sender key passed by the caller) to the notification id last posted for
     * it.
     */
    protected Map<String, Integer> notificationIdMap = new HashMap<>();

    public BaseNotification() {
        super(MyApplication.getInstance());
        mNotificationManager = (NotificationManager) MyApplication
                .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        groupAtAll = "@" + MyApplication.getInstance().getString(R.string.all_member) + " " + Constants.CHAT_GROUP_AT_SPACE;
    }

    /**
     * The own mention prefix; with groupAtAll it lets a muted chat still notify. Read at each
     * message, since the singleton is built at the first activity start, before any login.
     */
    protected String getGroupAt() {
        // Uses the first cached entry for the account name. If none is found, it returns the
        // previous value, which may still be null.
        ArrayList<EmpFriBean> employees = FriEntCache.getInstance().getFriEmpMsgById(AccountUtils.getAccountName());
        if (null != employees && !employees.isEmpty()) {
            groupAt = "@" + employees.get(0).getOthersName() + " " + Constants.CHAT_GROUP_AT_SPACE;
        }
        return groupAt;
    }

    protected void notifyClient(String fromJid, String fromUserName, String message, boolean isNoDisturbing, String tag) {
        Logger.i(TAG, "notifyClient");
        int notifyId;
        // A muted message never takes a new id. It only refreshes a notification already shown for
        // this tag; otherwise notifyId is -1 and nothing is posted. An unmuted message takes a
        // fresh id from NotificationHelper's counter, so each one gets its own entry.
        if (isNoDisturbing) {
            Integer id = notificationIdMap.get(tag);
            if (id != null) {
                notifyId = id;
            } else {
                notifyId = -1;
            }
        } else {
            notifyId = NotificationHelper.getInstance().getNotifyId();
        }
        if (notifyId == -1) {
            return;
        }

        setNotification(notifyId, fromJid, fromUserName, message, isNoDisturbing);

        if(mNotificationManager == null){
            mNotificationManager = (NotificationManager) MyApplication
                    .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // The id is stored before posting, so removeNotification can cancel it by the same tag and
        // id.
        notificationIdMap.put(tag, notifyId);

        // A notification with the same tag and id pair replaces the one already shown.
        mNotificationManager.notify(tag, notifyId, mNotification);
    }

    private void setNotification(int noticeId, String fromJid, String fromUserName, String message, boolean isNoDisturbing) {
        Logger.i(TAG, "fromJid = " + fromJid + ", fromUserName = " + fromUserName + ", message = " + message);
        Intent chatIntent ;
        boolean isShownews;
        // Muted messages always hide their details. Otherwise the key_show_news_detail setting,
        // default true, decides.
        if (isNoDisturbing) {
            isShownews = false;
        } else {
            isShownews = (Boolean) SpUserUtils.getInstance().get("key_show_news_detail", true);  //是否显示新消息详情
        }
        String tickerMsg;
        String title = MyApplication.getInstance().getString(R.string.app_snail_name);
        if (isShownews) {
            tickerMsg = message;
            // Ticker trace. "hi\nthere" cuts at the newline to "hi [...]". A 60-character single
            // line is cut to its first 50 characters plus " [...]". A short single line is kept
            // whole. A message whose first character is a newline is not cut. The title and ":"
            // are then prefixed.
            int newlinePos = message.indexOf('\n');
            if (newlinePos < 0) newlinePos = 0;
            if (newlinePos > MAX_TICKER_MSG_LEN || message.length() > MAX_TICKER_MSG_LEN)
                newlinePos = MAX_TICKER_MSG_LEN;
            if (newlinePos > 0) {
                tickerMsg = tickerMsg.substring(0, newlinePos) + " [...]";
            }
            tickerMsg = title + ":" + tickerMsg;
            Uri uri = Uri.parse(fromJid);
            chatIntent = ChatDetailPresenter.goToChatDetail(fromJid);
            // With the chat JID as its data, the intent differs per chat for PendingIntent
            // matching, so different chats get separate pending intents even with request code 0.
            chatIntent.setData(uri);
            chatIntent.putExtra("key_chat_unread_count", MessageListStatisCache.getInstance().getUnReadCount(fromJid));
        } else {
            tickerMsg = message;
            int[] noDisturbCount = XmppTools.getInstance().noDisturbCount();
            int unReadCount = MessageListStatisCache.getInstance().getAllUnReadList().size();
            // When the chats with unread messages minus noDisturbCount[0] are exactly 1, a tap
            // opens that chat; otherwise it opens the main screen.
            if (unReadCount - noDisturbCount[0] == 1) {
                Uri uri = Uri.parse(fromJid);
                chatIntent = ChatDetailPresenter.goToChatDetail(fromJid);
                chatIntent.setData(uri);
                chatIntent.putExtra("key_chat_unread_count", MessageListStatisCache.getInstance().getUnReadCount(fromJid));
            } else {
                chatIntent = MainFragmentActivity.getMainFragmentIntent(MyApplication.getInstance(), 0);
            }
        }
        Logger.i(TAG, "title=" + title + ",ticker=" + tickerMsg);

        // FLAG_UPDATE_CURRENT replaces the extras, such as the unread count, of an earlier
        // matching pending intent with these.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The disturb mode is passed through unchanged. NotificationHelper treats "1" as always
        // quiet and "2" as quiet at night.
        String disturbSetting = (String) SpUserUtils.getInstance().get("key_message_disturb", "0");  //新消息免打扰设置
        boolean hasSound = (boolean) SpUserUtils.getInstance().get("key_warning_tone", true);
        boolean hasVibration = (boolean) SpUserUtils.getInstance().get("key_vibration_tip", true);
        // Unread chat messages plus unread office forms. The same count feeds both the
        // notification and the badge.
        int count = MessageListStatisCache.getInstance().getAllUnReadCount() + OfficeFormUnCheckCountCache.getFormUnReadCount();
        mNotification = NotificationHelper.getInstance().getNotification(count, tickerMsg, title, message, pendingIntent,
                disturbSetting, hasSound, hasVibration);
        // The muted flag for the badge is read again from the cache for fromJid, not taken from
        // the isNoDisturbing argument.
        showBadge(count, mNotification, noticeId, MessageListStatisCache.getInstance().isNoDistrubing(fromJid));
    }


    /**
     * On Xiaomi devices the count is set by reflection on the notification's extraNotification
     * object, and only when noticeId is 2 or the chat is muted. For example, id 2 sets the count,
     * id 5 when muted sets 0, and id 5 when unmuted sets nothing. Reflection failures are printed
     * and ignored. Other devices get the count through ShortcutBadger.
     */
    private void showBadge(int unReadCount, Notification notification, int noticeId, boolean isNoDisturbing) {
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (noticeId == 2 || isNoDisturbing) {
                try {
                    Object miuiNotification = notification.getClass()
                            .getDeclaredField("extraNotification").get(notification);
                    Method method = miuiNotification.getClass()
                            .getDeclaredMethod("setMessageCount", int.class);
                    if (noticeId == 2 || !isNoDisturbing) {
                        method.invoke(miuiNotification, unReadCount);
                    } else {
                        method.invoke(miuiNotification, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ShortcutBadger.applyCount(MyApplication.getInstance().getApplicationContext(), unReadCount);
        }
    }
}
