/*
 * Builds a group chat's member list from the cache: getMemberNames puts the admin id first and
 * then the other ids, and getGroupMembers turns each id into the first cached contact record for
 * it.
 */
package com.snail.jj.xmpp;

import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.xmpp.bean.GroupChat;

import java.util.ArrayList;

public class GroupUtil {
    /**
     * 获取群员Id，群主排在首位
     */
    public static ArrayList<String> getMemberNames(String groupId) {
        GroupChat gc = GroupChatCacheManager.getInstance().get(groupId);
        ArrayList<String> arrayList = new ArrayList<>();
        // A group missing from the cache gives an empty list, not null.
        if (null == gc) {
            return arrayList;
        }
        String group = gc.getMembersId();
        String ad = gc.getAdminId();
        String strs[] = group.split("、");
        arrayList.add(ad);
        for (int j = 0; j < strs.length; j++) {
            // The admin is skipped inside the member string so it appears once, at index zero;
            // e.g. members "a、b、c" with admin "b" give [b, a, c].
            if (!ad.equals(strs[j])) {
                arrayList.add(strs[j]);
            }
        }
        return arrayList;
    }

    public static ArrayList<EmpFriBean> getGroupMembers(String groupId) {
        ArrayList<String> memStrList = getMemberNames(groupId);
        ArrayList<EmpFriBean> empFriBeanList = new ArrayList<>();
        for (int i = 0; i < memStrList.size(); i++) {
            ArrayList<EmpFriBean> empFriBeans = FriEntCache.getInstance().getFriEmpMsgById(memStrList.get(i));
            // Ids with no cached record are dropped, so this list can be shorter than the id list.
            if (null != empFriBeans && !empFriBeans.isEmpty()) {
                empFriBeanList.add(empFriBeans.get(0));
            }
        }
        return empFriBeanList;
    }
}
