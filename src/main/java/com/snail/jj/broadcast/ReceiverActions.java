/*
 * Collects the broadcast action names used across the app and helpers that send them through the
 * application context. Most actions are the package name followed directly by a suffix, so a
 * package "a.b" gives "a.bACTION_IGNORE_UPDATE". Sender and receiver must agree on the extra keys:
 * the single-value overloads use the action string itself as the key, while the group helpers use
 * fixed "key_" names.
 */
package com.snail.jj.broadcast;

import android.content.Intent;

import com.snail.jj.MyApplication;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.xmpp.bean.MessageBean;

public class ReceiverActions {

    /**
     * Read once when the class is first loaded, so MyApplication.getInstance() must already return
     * the application by then; every prefixed constant below depends on it.
     */
    public static final String PACKAGE_NAME = MyApplication.getInstance().getPackageName();

    //表情忽略状态 修改
    public static final String ACTION_IGNORE_UPDATE = PACKAGE_NAME + "ACTION_IGNORE_UPDATE";
    //好友上线状态改变
    public static final String ACTION_ONLINE_UPDATE = PACKAGE_NAME + "ACTION_ONLINE_UPDATE";
    //发送了消息，刷新消息收发界面
    public static final String ACTION_MSG_RECEIVE_SEND = PACKAGE_NAME + "ACTION_MSG_RECEIVE_SEND";
    //创建群聊状态
    public static final String ACTION_GROUP_CREATE = PACKAGE_NAME + "ACTION_GROUP_CREATE";
    //修改群名称
    public static final String ACTION_GROUP_NAME_UPDATE = PACKAGE_NAME + "ACTION_GROUP_NAME_UPDATE";
    //删除群成员
    public static final String ACTION_GROUP_MEMBER_DEL = PACKAGE_NAME + "ACTION_GROUP_MEMBER_DEL";
    //增加群成员
    public static final String ACTION_GROUP_MEMBER_ADD = PACKAGE_NAME + "ACTION_GROUP_MEMBER_ADD";
    //移交群主
    public static final String ACTION_GROUP_PASS_OWNER = PACKAGE_NAME + "ACTION_GROUP_PASS_OWNER";
    //当前在线设备数由2变1
    public static final String ACTION_ONLINE_TO_OFF = PACKAGE_NAME + "ACTION_ONLINE_TO_OFF";
    //xmpp链接断开
    public static final String ACTION_SERVICE_DISCONNECT = PACKAGE_NAME + "ACTION_SERVICE_DISCONNECT";
    //消息阅读
    public static final String ACTION_MSG_READED = PACKAGE_NAME + "ACTION_MSG_READED";
    //消息阅读发送
    public static final String ACTION_MSG_READED_SEND = PACKAGE_NAME + "ACTION_MSG_READED_SEND";
    /**
     * The constants from here down follow the same package-prefix rule, so their exact values
     * change with the application's package.
     */
    public static final String ACTION_VC_INVITE = PACKAGE_NAME + "ACTION_VC_INVITE";
    //头像发生变化
    public static final String ACTION_IMG_CHANGED = PACKAGE_NAME + "ACTION_IMG_CHANGED";
    public static final String ACTION_COMPANY_INVITE = PACKAGE_NAME + "ACTION_COMPANY_INVITE";
    public static final String ACTION_CHAT_CANCEL_DIALOG = PACKAGE_NAME + "ACTION_CHAT_CANCEL_DIALOG";
    public static final String ACTION_VC_MEETING_RESTART = PACKAGE_NAME + "ACTION_VC_MEETING_RESTART";
    //常用

    public static final String ACTION_OA_FREQUENT = PACKAGE_NAME + "ACTION_OA_FREQUENT";

    //服务器语音过期
    public static final String ACTION_VOICE_ROOM_EXPIRED = PACKAGE_NAME + "com.snail.broadcast.ACTION_VOICE_ROOM_EXPIRED";
    //播放下一条语音
    public static final String ACTION_PLAY_NEXT = PACKAGE_NAME + "chat.VOICE_PLAY";
    //db升级
    public static final String ACTION_SQL_UPGRADE = PACKAGE_NAME + "sqlite.ACTION_SQL_UPGRADE";
    //语音聊天群成员更新
    public static final String ACTION_VOICE_MEMBER_UPDATE = "com.snail.broadcast.ACTION_VOICE_MEMBER_UPDATE";

    /**
     * Sends a bare action with no extras and no package restriction.
     */
    public static void sendBroadcast(String action) {
        MyApplication.getInstance().sendBroadcast(new Intent(action));
    }

    /**
     * The action doubles as the extra key. For example, sendBroadcast(ACTION_ONLINE_UPDATE, 2)
     * puts int 2 under the key ACTION_ONLINE_UPDATE, and receivers must read it with that same
     * key.
     */
    public static void sendBroadcast(String action, int code) {
        Intent intent = new Intent(action);
        intent.putExtra(action, code);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Same keying as the int overload: the string value is stored under the action name.
     */
    public static void sendBroadcast(String action, String serial) {
        Intent intent = new Intent(action);
        intent.putExtra(action, serial);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * The only single-value overload that sets the package, so this broadcast reaches receivers in
     * this app only; the bean is stored under the action name.
     */
    public static void sendBroadcast(String action, MessageBean serial) {
        Intent intent = new Intent(action);
        intent.setPackage(PACKAGE_NAME);
        intent.putExtra(action, serial);
        MyApplication.getInstance().sendBroadcast(intent);
    }


    /**
     * Stores the bean under the action name, with no package set.
     */
    public static void sendBroadcast(String action, ChatExtendBean serial) {
        Intent intent = new Intent(action);
        intent.putExtra(action, serial);
        MyApplication.getInstance().sendBroadcast(intent);
    }


    /**
     * Passes a prepared intent through unchanged, so the caller decides the extras and any
     * package.
     */
    public static void sendBroadcast(Intent intent) {
        MyApplication.getInstance().sendBroadcast(intent);
    }


    /**
     * 增加群成员
     */

    public static void addGroupMemberBroadcast(int code, String groupId, String[] members) {
        // Limited to this app's package. Listeners read key_code, key_group_id and the member
        // array from key_group_members.
        Intent broadcast = new Intent(ReceiverActions.ACTION_GROUP_MEMBER_ADD);
        broadcast.setPackage(PACKAGE_NAME);
        broadcast.putExtra("key_code", code);
        broadcast.putExtra("key_group_id", groupId);
        broadcast.putExtra("key_group_members", members);
        MyApplication.getInstance().sendBroadcast(broadcast);

    }



    public static void delGroupMemberBroadcast(int code, String groupId, String[] members, String ower, String operator) {

        // Uses the same keys as the add broadcast, plus key_group_owner and key_group_operator,
        // and is also limited to this app's package.
        Intent broadcast = new Intent(ReceiverActions.ACTION_GROUP_MEMBER_DEL);
        broadcast.setPackage(PACKAGE_NAME);
        broadcast.putExtra("key_code", code);
        broadcast.putExtra("key_group_id", groupId);
        broadcast.putExtra("key_group_members", members);
        broadcast.putExtra("key_group_owner", ower);
        broadcast.putExtra("key_group_operator", operator);
        MyApplication.getInstance().sendBroadcast(broadcast);
    }




    public static void modGroupNameBroadcast(int code, String groupId, String groupName, boolean changed) {

        // Sent without a package restriction. key_group_name_change carries the changed flag next
        // to the new name.
        Intent broadcast = new Intent(ReceiverActions.ACTION_GROUP_NAME_UPDATE);
        broadcast.putExtra("key_code", code);
        broadcast.putExtra("key_code", code);
        broadcast.putExtra("key_group_id", groupId);
        broadcast.putExtra("key_group_name", groupName);
        broadcast.putExtra("key_group_name_change", changed);
        MyApplication.getInstance().sendBroadcast(broadcast);
    }

    /**
     * 移交权限 广播
     * - groupId 群ID
     */
    public static void passGroupBroadcast(int code, String groupId) {

        // Carries only the code and group id and sets no package, so receivers must look up the
        // new owner elsewhere.
        Intent broadcast = new Intent(ReceiverActions.ACTION_GROUP_PASS_OWNER);
        broadcast.putExtra("key_code", code);
        broadcast.putExtra("key_group_id", groupId);
        MyApplication.getInstance().sendBroadcast(broadcast);
    }

}
