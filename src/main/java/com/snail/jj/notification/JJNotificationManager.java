/*
 * A lazily created singleton that decides whether an incoming message should raise a notification
 * and passes it on to notifyClient. It also cancels the notification for one tag and forgets all
 * stored ids.
 */
package com.snail.jj.notification;

import com.snail.jj.MyApplication;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.xmpp.XmppTools;

public class JJNotificationManager extends BaseNotification {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static JJNotificationManager instance;

    public static JJNotificationManager getInstance(){
        if (instance == null){
            synchronized (JJNotificationManager.class){
                if (instance == null){
                    instance = new JJNotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Checks run in this order: nothing while the app is in the foreground, nothing when
     * key_news_tip is off, and nothing for a muted chat unless the message holds the own mention
     * or the all-members mention. xmppJid selects the chat and its name, while fromJid becomes the
     * notification tag.
     */
    public void notifyNewMessage(String xmppJid, String message, String fromJid, boolean isNoDisturbing) {
        if (MyApplication.getInstance().isForeground()) {
            return;
        }
        boolean isNotify = (boolean) SpUserUtils.getInstance().get("key_news_tip", true);     // 是否允许消息提醒
        Logger.i("ME", "isNotify=" + isNotify);
        if (!isNotify) {
            return;
        }
        boolean isAtme = false;
        String groupAt = getGroupAt();
        if (message != null && ((groupAt != null && message.contains(groupAt)) || message.contains(groupAtAll))) {
            isAtme = true;
        }
        if (MessageListStatisCache.getInstance().isNoDistrubing(xmppJid) && !isAtme) {//免打扰
            Logger.i("ME","免打扰");
            return;
        }
        String userName = "";
        // The title name is the stored group name for group chats and the contact name otherwise.
        if (XmppTools.getInstance().isGroupChat(xmppJid)) {
            userName = MySqlFactory.getInstance().getGroupChatDbManager().queryGroupname(xmppJid);
        } else {
            userName = XmppTools.getInstance().getNameByJid(xmppJid);
        }
        // Exceptions thrown while building or posting are printed and swallowed, so the caller's
        // message handling continues.
        try {
            notifyClient(xmppJid, userName, message, isNoDisturbing, fromJid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the id up under the same tag notifyClient used. Nothing happens if no id is stored for
     * that tag.
     */
    public void removeNotification(String fromJid) {
        Integer id = notificationIdMap.get(fromJid);
        if (id != null) {
            mNotificationManager.cancel(fromJid, id);
        }
    }

    /**
     * Only forgets ids; notifications already shown stay. Afterwards, muted messages for those
     * tags post nothing until a new id is taken.
     */
    public void clear(){
        notificationIdMap.clear();
    }

}
