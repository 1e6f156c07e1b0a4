/*
 * Builds the contact list shown while inviting people into a voice call: at most one group, named
 * after the group chat for the call's jid, holding the employees whose ids were given. initDatas
 * stores the ids and jid and calls updateViews, which assembles the group on a new thread and
 * posts it with what = 1 to a main-looper handler that passes it to the view.
 */
package com.snail.jj.block.contacts.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.contacts.entity.ContactGroup;
import com.snail.jj.block.contacts.ui.fragment.IContactView;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.xmpp.bean.GroupChat;

import java.util.ArrayList;
import java.util.List;

/**
 * 通信录联系人P层
 */

public class ContactPresenter {
    private static final String TAG = "ContactPresenter";
    private static final int CONTACT_QUERY_TOKEN = 0;
    private IContactView mContactView = null;

    private boolean visibleCooperate;
    private String formEntId;
    //语音通话displayJid
    private String voiceChatJid;
    private ArrayList<String> voiceEmpIds = new ArrayList<>();

    public ContactPresenter(IContactView view, boolean visable, String id) {
        mContactView = view;
        formEntId = id;
        visibleCooperate = visable;
    }

    /**
     * 初始化展示数据
     *
     * @param ids 邀请加入聊天的员工id
     * @param jid 语音邀请加入的dispalyjid
     */

    public void initDatas(ArrayList<String> ids, String jid) {
        // A null ids list keeps the ids and jid from the last call, so the view is rebuilt from
        // the earlier invitation.
        if (ids != null) {
            voiceEmpIds.clear();
            voiceEmpIds.addAll(ids);
            voiceChatJid = jid;
        }
        updateViews();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                List data = (List) msg.obj;
                // Null data is ignored; an empty list clears what the view showed before.
                if (data != null) {
                    mContactView.setAdapterDataSet(data);
                }
            }
        }
    };

    /**
     * 在后台线程组装语音会议成员分组后交给主线程展示
     */
    private void updateViews() {

        // The ids are copied before the thread starts, so a later initDatas call cannot change the
        // list while the thread reads it.
        final ArrayList<String> empIds = new ArrayList<>(voiceEmpIds);
        new Thread(new Runnable() {
            @Override
            public void run() {

                List contactGroupTmp = new ArrayList<>();

                contactGroupTmp.clear();
                //语音视频创建过程中邀请成员添加
                if (empIds != null && !empIds.isEmpty() && empIds.size() > 0) {
                    // Only reached with at least one id; with none, no group is built and an empty
                    // list is posted.
                    ContactGroup contactGroup = new ContactGroup();
                    contactGroup.setGroupName(getChatName());
                    contactGroup.setmType(3);
                    List contactMembersTmp = new ArrayList<>();

                    for (int j = 0, size = empIds.size(); j < size; j++) {
                        // Each id contributes only its first record; ids with no record are
                        // skipped, so the group can hold fewer members than ids.
                        ArrayList<EmpFriBean> member = FriEntCache.getInstance().getFriEmpMsgById(empIds.get(j));
                        if (member != null && !member.isEmpty()) {
                            contactMembersTmp.add(member.get(0));
                        }
                    }
                    contactGroup.getEmployees().addAll(contactMembersTmp);
                    contactGroupTmp.add(contactGroup);
                }
                Message message = new Message();
                message.what = 1;
                message.obj = contactGroupTmp;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 获取displayJid对应的群聊名称
     *
     * @return 群聊名称，找不到群聊时为默认的语音会议名称
     */
    private String getChatName() {
        String chatName = MyApplication.getInstance().getString(R.string.voice_meeting);
        // voiceChatJid is read from the field at the time the worker thread calls this, unlike the
        // ids, which are copied beforehand.
        GroupChat groupChat = GroupChatCacheManager.getInstance().get(voiceChatJid);
        if (groupChat != null) {
            chatName = groupChat.getName();
        }
        return chatName;
    }

}
