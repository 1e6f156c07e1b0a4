/*
 * Keeps an in-memory cache of group chats by chat id, filled from the group chat database on
 * demand. get falls back to a database lookup on a miss. loadAndGetCache bulk-loads the groups for
 * the current account's JID when the cache is null or empty. update copies contact-saved flags
 * onto entries already in the cache.
 */
package com.snail.jj.block.chat.helper;

import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.net.ws.bean.entity.GreenOfficeGroupByPerId;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.xmpp.bean.GroupChat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChatCacheManager {

    private Map<String, GroupChat> cache = null;

    private static volatile GroupChatCacheManager ourInstance;

    private GroupChatCacheManager() {
        cache = new HashMap<>();
    }

    public static GroupChatCacheManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new GroupChatCacheManager();
        }
        return ourInstance;
    }

    public Map<String, GroupChat> getCache() {
        return cache;
    }

    public Map<String, GroupChat> loadAndGetCache() {
        if (cache == null || cache.isEmpty()) {
            String accountJid = AccountUtils.getAccountJid();
            // Replaces the map with the one the database returns for this JID; later calls reuse
            // it until it becomes empty again.
            cache = MySqlFactory.getInstance().getGroupChatDbManager().loadGroupChatCache(accountJid);
        }
        return cache;
    }

    public GroupChat get(String groupId) {
        if (cache != null) {
            GroupChat groupChat = cache.get(groupId);
            // A miss, or a cached name containing Constants.STRANGER, triggers a database query. A
            // found row replaces the cache entry, while no row makes the method return null even
            // if a cached entry existed.
            if (groupChat == null || groupChat.getName().contains(Constants.STRANGER)) {
                groupChat = MySqlFactory.getInstance().getGroupChatDbManager().queryGroupChatByChatId(groupId);
                if (groupChat != null) {
                    cache.put(groupId, groupChat);
                }
            }
            return groupChat;
        }
        return null;
    }

    public void set(String groupId, GroupChat groupChat) {
        if (cache == null) {
            cache = new HashMap<>(5);
        }
        cache.put(groupId, groupChat);
    }

    public void remove(String groupId) {
        if (cache != null) {
            cache.remove(groupId);
        }
    }

    public void update(List<GreenOfficeGroupByPerId> enclosureCollect) {
        if (enclosureCollect != null && !enclosureCollect.isEmpty()) {
            if (cache != null) {
                for (GreenOfficeGroupByPerId entity : enclosureCollect) {
                    String chatId = entity.groupId;
                    GroupChat groupChat = cache.get(chatId);
                    if (groupChat == null) {
                        continue;
                    }
                    // Only groups already in the cache change: status "y" in any case sets "1",
                    // and any other value sets "0".
                    groupChat.setIsSaveContact(
                            "y".equalsIgnoreCase(entity.status) ? "1" : "0"
                    );
                }
            }
        }
    }
}
