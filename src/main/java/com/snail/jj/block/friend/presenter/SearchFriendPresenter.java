/*
 * Searches the device's phone contacts for a typed number through a CustomQueryHandler and hands
 * the matches to SearchFriendView. Queries are two parts joined by SPLIT; the second part is the
 * text matched against numbers. The contact list is loaded from AddressListUtil on the first
 * search and kept for later ones. Each search cancels any pending one under the same token, and
 * onQueryComplete passes the result to the view.
 */
package com.snail.jj.block.friend.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.contacts.ui.base.CustomQueryHandler;
import com.snail.jj.block.friend.bean.PhoneInfoBean;
import com.snail.jj.block.friend.friendinterface.SearchFriendView;
import com.snail.jj.block.friend.util.AddFriendUtils;
import com.snail.jj.block.friend.util.AddressListUtil;
import com.snail.jj.db.cache.FriendCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchFriendPresenter {
    /**
     * Refilled from AddressListUtil only while it is null or empty, so an empty address book is
     * read again on every search.
     */
    private List<PhoneInfoBean> phoneList = new ArrayList<>();
    private FriendQueryHandler friendQueryHandler = new FriendQueryHandler();
    private static final int SEARCH_FRIEND_TOKEN = 1;
    private  SearchFriendView searchFriendView;
    public static final String SPLIT = ",";

    public SearchFriendPresenter(SearchFriendView searchFriendView) {
        this.searchFriendView = searchFriendView;
    }

    public void search(String word) {
        // Both calls use SEARCH_FRIEND_TOKEN, so any pending search is cancelled before the new
        // word is queued.
        friendQueryHandler.cancelOperation(SEARCH_FRIEND_TOKEN);
        friendQueryHandler.startQuery(SEARCH_FRIEND_TOKEN, word);
    }

    public void updateUI(List<PhoneInfoBean> list) {
        searchFriendView.updateData(list);
    }

    public void searchUser(String word) {
        // Limit -1 keeps empty trailing parts, so "86," still yields two elements; the parts are
        // joined without the comma, e.g. "86,138" becomes "86138", and a word without a comma has
        // no ids[1].
        String[] ids = word.split(SPLIT, -1);
        AddFriendUtils.checkUserExist((BaseFragmentActivity) searchFriendView.getContext(), ids[0] + ids[1]);
    }

    private class FriendQueryHandler extends CustomQueryHandler {

        @Override
        protected Object processQuery(int token, String query, Map<String, Object> ext) {
            if (token == SEARCH_FRIEND_TOKEN) {
                // An empty query returns null, and onQueryComplete still passes that null on to
                // updateData.
                if (TextUtils.isEmpty(query)) {
                    return null;
                }
                if (phoneList == null || phoneList.size() == 0) {
                    phoneList = AddressListUtil.getPhoneNumberInfo((Activity) searchFriendView.getContext());
                }
                List<PhoneInfoBean> list = new ArrayList<>();
                String[] ids = query.split(SPLIT, -1);
                for (PhoneInfoBean bean : phoneList) {
                    String number = bean.getNumber();
                    // Keeps any contact whose number contains the second part; the cached
                    // PhoneInfoBean objects are updated in place with friend status and match
                    // keyword.
                    if (number.contains(ids[1])) {
                        bean.setFriend(FriendCache.getInstance().judgeIsFriendByPhone(number));
                        bean.setMatchKeywords(ids[1]);
                        list.add(bean);
                    }
                }
                // With no match, one new entry is built from ids[1] and the joined ids[0]+ids[1],
                // e.g. "86,138" gives an entry from "138" and "86138".
                if (list.isEmpty()) {
                    PhoneInfoBean bean = new PhoneInfoBean(ids[1], ids[0] + ids[1]);
                    bean.setMatchKeywords(ids[1]);
                    list.add(bean);
                }
                return list;
            }
            return null;

        }

        @Override
        protected void onQueryComplete(int token, Object result) {
            super.onQueryComplete(token, result);
            if (token == SEARCH_FRIEND_TOKEN) {
                // Unchecked cast; result is a list of PhoneInfoBean, or null for an empty query.
                updateUI((List<PhoneInfoBean>) result);
            }
        }
    }
}
