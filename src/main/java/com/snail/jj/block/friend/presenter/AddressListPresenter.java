/*
 * Holds the multi-select state of the address-book screen: a selection flag, a list of chosen
 * EmpFriBean entries, and ids set from outside. add and both remove methods edit that list and
 * tell the view through notifySelect, while searchUser passes a word on to
 * AddFriendUtils.checkUserExist.
 */
package com.snail.jj.block.friend.presenter;

import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.friend.friendinterface.SearchFriendView;
import com.snail.jj.block.friend.util.AddFriendUtils;
import com.snail.jj.db.organi.test.EmpFriBean;

import java.util.ArrayList;

public class AddressListPresenter {
    private SearchFriendView searchFriendView;

    protected final int FLAG_HTTP_RESULT_OK = -100;
    protected final int FLAG_HTTP_RESULT_ERROR = -200;

    public AddressListPresenter(SearchFriendView searchFriendView) {
        this.searchFriendView = searchFriendView;
    }

    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Turning selection on always starts a fresh empty list and drops earlier choices; turning it
     * off keeps the list unchanged.
     */
    public void setSelect(boolean isSelect) {
        if (isSelect) {
            datas = new ArrayList<>();
        }
        this.isSelect = isSelect;
    }

    private ArrayList<String> selectIds;

    public ArrayList<String> getSelectIds() {
        return selectIds;
    }

    public void setSelectIds(ArrayList<String> selectIds) {
        this.selectIds = selectIds;
    }

    private ArrayList<EmpFriBean> datas;

    public ArrayList<EmpFriBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<EmpFriBean> datas) {
        this.datas = datas;
    }

    /**
     * datas must already be non-null, set by setSelect(true) or setDatas, before add or either
     * remove is called.
     */
    public void add(EmpFriBean bean) {
        datas.add(bean);
        searchFriendView.notifySelect();
    }

    /**
     * Matches by mobile number rather than object identity and removes only the first match;
     * breaking right after the removal stops the for-each loop from continuing over the changed
     * list.
     */
    public void remove(EmpFriBean bean) {
        for (EmpFriBean data : datas) {
            if (data.getSMobile().equals(bean.getSMobile())) {
                datas.remove(data);
                searchFriendView.notifySelect();
                break;
            }
        }
    }

    /**
     * i must be a valid index into datas.
     */
    public void remove(int i) {
        datas.remove(i);
        searchFriendView.notifySelect();
    }

    public void searchUser(String word) {
        // The view's context must be a BaseFragmentActivity for this cast to succeed.
        AddFriendUtils.checkUserExist((BaseFragmentActivity) searchFriendView.getContext(), word);
    }
}
