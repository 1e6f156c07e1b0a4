/*
 * Collects the group chats marked as saved contacts from the group-chat cache for a contacts list.
 */
package com.snail.jj.block.contacts.presenter;

import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.contacts.ui.fragment.IMyGroupChatView;
import com.snail.jj.xmpp.bean.GroupChat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyGroupChatPresenter {

    private IMyGroupChatView myGroupChatView;

    public MyGroupChatPresenter() {

    }


    /**
     * Returns the cached group chats whose isSaveContact is "1"; an empty cache is loaded from the
     * database first.
     */
    public List<GroupChat> getAllGroupDatas() {

        Map<String, GroupChat> map = GroupChatCacheManager.getInstance().loadAndGetCache();
        // Returned as a new list, which is empty when the cache map is null.
        List<GroupChat> data = new ArrayList<>();
        if (map != null) {
            for (String key : map.keySet()) {
                // Putting the literal first means a null isSaveContact simply fails the test
                // instead of throwing.
                if ("1".equals(map.get(key).getIsSaveContact())) {
                    data.add(map.get(key));
                }
            }
        }
        return data;
    }
}
