/*
 * Keeps one shared, lazily created holder for the signed-in account's employee record and its
 * workspace list, loaded from a local cache and database. getmEmployee loads on first use, and
 * getmWorkPlaces queries the database again on every call. emptyUserInfo clears the employee and
 * drops the shared instance, so the next getInstance builds a fresh one.
 */
package com.snail.jj.block.login.bean;

import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.net.ws.bean.entity.GetGreenOfficeWorkPlace;
import com.snail.jj.utils.AccountUtils;

import java.util.List;

public class UserInfo {

    private static UserInfo sInstance = null;

    private EmpFriBean mEmployee;

    private List<GetGreenOfficeWorkPlace> mWorkPlaces;

    public EmpFriBean getmEmployee() {
        // If no cached record matches the account name, initUserInfo leaves this null, so each
        // call retries the lookup and may still return null.
        if (null == mEmployee) {
            initUserInfo();
        }
        return mEmployee;
    }

    public List<GetGreenOfficeWorkPlace> getmWorkPlaces() {
        setmWorkPlaces();
        return mWorkPlaces;
    }

    private void setmWorkPlaces(List<GetGreenOfficeWorkPlace> mWorkPlaces) {
        this.mWorkPlaces = mWorkPlaces;
    }

    /**
     * A null query result keeps the previous list, so callers get the last successful result, or
     * null if no query has succeeded yet.
     */
    private void setmWorkPlaces() {
        List<GetGreenOfficeWorkPlace> list = MySqlFactory.getInstance().getMyWorkspaceDbManager().queryAllMyWorkspaces();
        if (list != null) {
            setmWorkPlaces(list);
        }
    }

    public void setmEmployee(EmpFriBean bean) {
        mEmployee = bean;
    }

    /**
     * Creates the shared instance on the first call and returns that same one until emptyUserInfo
     * clears it.
     */
    public static UserInfo getInstance() {
        if (null == sInstance) {
            sInstance = new UserInfo();
        }
        return sInstance;
    }

    public void initUserInfo() {
        // Only the first record matching the account name is used, and a null or empty result
        // leaves the current employee unchanged.
        List<EmpFriBean> list = FriEntCache.getInstance().getFriEmpMsgById(AccountUtils.getAccountName());
        if (null != list && !list.isEmpty()) {
            setmEmployee(list.get(0));
        }
        setmWorkPlaces();
    }

    public void emptyUserInfo() {
        setmEmployee(null);
        // Callers still holding the old instance keep its workspace list, because only the
        // employee field is cleared.
        sInstance = null;
    }
}
