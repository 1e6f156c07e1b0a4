/*
 * Applies the result of a group info query delivered as an Intent. Code 1 stores the reported
 * owner, name and members in the database. Code 11 sets data1 to "1" on the cached group and
 * persists it, the same marker ChatOperateIntentService writes when the current user is removed by
 * someone else. Any other code is ignored.
 */
package com.snail.jj.chatsdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatQueryIntentService extends IntentService {

    private static final String ACTION_QUERY_GROUP_INFO = "com.snail.jj.chatsdk.action.QUERY_GROUP_INFO";
    private static final String EXTRA_CODE = "com.snail.jj.chatsdk.extra.CODE";
    private static final String EXTRA_GROUP_ID = "com.snail.jj.chatsdk.extra.GROUP_ID";
    private static final String EXTRA_GROUP_OWNER = "com.snail.jj.chatsdk.extra.GROUP_OWNER";
    private static final String EXTRA_GROUP_NAME = "com.snail.jj.chatsdk.extra.GROUP_NAME";
    private static final String EXTRA_GROUP_USERS = "com.snail.jj.chatsdk.extra.GROUP_USERS";

    public ChatQueryIntentService() {
        super("ChatQueryIntentService");
    }

    /**
     * Starts this service to handle the result of a group info query.
     */
    public static void queryGroupInfoIntent(Context context, int code, String groupId, String groupOwner,
                                            String groupName, String[] groupMembers) {
        // groupMembers may be null for codes other than 1, since only code 1 reads it.
        Intent intent = new Intent(context, ChatQueryIntentService.class);
        intent.setAction(ACTION_QUERY_GROUP_INFO);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_GROUP_OWNER, groupOwner);
        intent.putExtra(EXTRA_GROUP_NAME, groupName);
        intent.putExtra(EXTRA_GROUP_USERS, groupMembers);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            int code = intent.getIntExtra(EXTRA_CODE, 0);
            String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
            // The only action handled is ACTION_QUERY_GROUP_INFO; any other action falls to the
            // default case and does nothing.
            switch (action) {
                case ACTION_QUERY_GROUP_INFO:
                    switch (code) {
                        // groupMembers must be non-null here, because Collections.addAll throws on
                        // a null array.
                        case 1:
                            String groupOwner = intent.getStringExtra(EXTRA_GROUP_OWNER);
                            String groupName = intent.getStringExtra(EXTRA_GROUP_NAME);
                            String[] groupMembers = intent.getStringArrayExtra(EXTRA_GROUP_USERS);
                            List<String> membersList = new ArrayList<>();
                            Collections.addAll(membersList, groupMembers);
                            XmppTools.getInstance().saveGroupInfo2DB(groupOwner, groupId, membersList,
                                    groupName);
                            break;
                        case 11:
                            // Nothing is stored when the group is not cached. The cache entry is
                            // updated before the database row, so readers of the cache see the
                            // change first.
                            GroupChat groupChat11 = GroupChatCacheManager.getInstance().get(groupId);
                            if(null != groupChat11){
                                //set the status to 1, indicating that the group is no more
                                groupChat11.setData1("1");
                                GroupChatCacheManager.getInstance().set(groupId,groupChat11);
                                MySqlFactory.getInstance().getGroupChatDbManager().
                                        updateByJid(groupChat11);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
