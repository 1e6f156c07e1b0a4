/*
 * Downloads the signed-in user's organization data and stores it in the local database, then
 * starts a download for each enterprise. getUserOrg requests the data, and a handler on the main
 * looper receives the result and calls saveOrganUser. That method hands three write tasks
 * (enterprises, friends, friend enterprises) to the database writer. Each task raises a shared
 * counter, and the task that brings it to 3 sends FLAG_THREAD_COMPLETE, which makes the handler
 * call getOrganize. The remaining public methods turn server beans into database beans for the
 * per-enterprise download and for syncing a single user.
 */
package com.snail.jj.db.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.snail.http.api.server.JJService;
import com.snail.http.api.server.OrgService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.chatsdk.ThreadPoolManager;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.cache.FriendEntCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.db.organi.test.FriendEntEmpBean;
import com.snail.jj.db.organi.test.FriendEntsBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.DepartmentBean;
import com.snail.jj.net.product.bean.EmpDeptBean;
import com.snail.jj.net.product.bean.EmployeeBean;
import com.snail.jj.net.product.bean.EntyBean;
import com.snail.jj.net.product.bean.FriendOrganUserBean;
import com.snail.jj.net.product.bean.OrganUserBean;
import com.snail.jj.net.product.bean.SearchUserBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A lazily created singleton, so the counter, the error flag and the handler are shared by every
 * caller in the process.
 */
public class OrganizeUtils {
    private final String TAG = OrganizeUtils.class.getSimpleName();
    /**
     * Holds the single instance, which getInstance creates on its first call.
     */
    private static OrganizeUtils downLoadUtils;

    /**
     * These "what" codes are routed by the handler. The negative codes describe the HTTP outcome,
     * and 100 means all three save tasks have finished.
     */
    private final int FLAG_HTTP_RESULT_OK = -100;
    private final int FLAG_HTTP_RESULT_ERROR = -200;
    private final int FLAG_HEEP_CANCEL_PROGRESS = -300;
    private final int FLAG_THREAD_COMPLETE = 100;

    /**
     * Bound to the main looper, so saveOrganUser and getOrganize run on the main thread even when
     * they are triggered from network or database callbacks.
     */
    private Handler handler;

    // 下载组织架构失败标记
    private boolean downloadError;
    private ExecutorService singleTask;

    // 完成线程计数
    private int threadCompleteCount;

    /**
     * Double-checked creation: the lock on the class is taken only while the instance is still
     * null.
     */
    public static OrganizeUtils getInstance() {
        if (downLoadUtils == null) {
            synchronized (OrganizeUtils.class) {
                if (downLoadUtils == null) {
                    downLoadUtils = new OrganizeUtils();
                }
            }
        }
        return downLoadUtils;
    }

    /**
     * Sets the flag that the download has failed. Only getUserOrg clears it again, at the start of
     * the next download.
     */
    public void setDownloadError() {
        downloadError = true;
    }

    public boolean isDownloadError() {
        return downloadError;
    }

    /**
     * 保存下载下来的组织机构
     *
     * @param bean bean
     */
    private void saveOrganUser(OrganUserBean bean) {

        // The counter must be reset before the three tasks are scheduled, because each task adds 1
        // and only the value 3 lets the download continue.
        threadCompleteCount = 0;
        // 保存集团信息
        saveCompanyInfo(bean.getUserEnts());

        // 保存好友信息
        saveFriends(bean.getFriends());

        // 保存集团好友信息
        saveFriendCompanyInfo(bean.getEntFriends());

        // The server time is stored as soon as the tasks are queued, not after they finish.
        SpUserUtils.getInstance().setOrgOperateTime(bean.getTime());

    }

    /**
     * 保存集团好友信息
     *
     * @param entFriends entfriends
     */
    private void saveFriendCompanyInfo(final List<OrganUserBean.FriendEntBean> entFriends) {
        // Runs later through doWriteAheadDb and is the third of the tasks that feed
        // recordThreadCount.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // On a full load (update status false) the whole friend-enterprise table is
                // cleared first, so only the entries in this response remain.
                if (!SpUserUtils.getInstance().getOrgUpdateStatus()) {
                    MySqlFactory.getInstance().getFriendEntsDbManager().delete();
                }
                List<OrganUserBean.FriendEntBean> entList = new ArrayList<OrganUserBean.FriendEntBean>();
                // A null list is treated as empty, so the table may only be cleared and the
                // counter still advances.
                for (OrganUserBean.FriendEntBean bean : entFriends != null ? entFriends : new ArrayList<OrganUserBean.FriendEntBean>()) {
                    // An invalid entry is not kept. Its friend-enterprise row is deleted, and so
                    // is the employee table named by its id.
                    if (bean.isValid()) {
                        entList.add(bean);
                    } else {
                        MySqlFactory.getInstance().getFriendEntsDbManager().delete(bean.getEntFriendId());
                        MySqlFactory.getInstance().getEmpsDbManager().dropTable(bean.getEntFriendId());
                    }
                }

                // Only the ids of the valid entries are written. In update mode the cache is then
                // reloaded from the database.
                ArrayList<FriendEntsBean> list = toFriendEntyList(entList);
                MySqlFactory.getInstance().getFriendEntsDbManager().bulkReplace(list);
                if (SpUserUtils.getInstance().getOrgUpdateStatus()) {
                    FriendEntCache.getInstance().loadCache();
                }
                // Must run on every path through this task; otherwise the counter stops at 2 and
                // getOrganize is never reached.
                recordThreadCount();
            }
        };

        // 批量更新
        MySqlFactory.getInstance().doWriteAheadDb(run);
    }

    /**
     * 保存好友信息
     *
     * @param list list
     */
    private void saveFriends(List<OrganUserBean.FriendsBean> list) {
        // The conversion runs on the calling thread, the main thread through the handler. Only the
        // database write and the cache update are deferred.
        final ArrayList<FriendsBean> friendList = toFriendList(list);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Friends are bulk-updated without clearing the table first, unlike the two
                // enterprise tasks.
                MySqlFactory.getInstance().getFrisDbManager().bulkUpdate(friendList);
                // The in-memory friend cache is refreshed only in update mode. A full load leaves
                // it to be rebuilt elsewhere.
                if (SpUserUtils.getInstance().getOrgUpdateStatus()) {
                    FriendCache.getInstance().update(friendList);
                }

                // 记录当前线程的完成状态
                recordThreadCount();
            }
        };

        // 批量更新
        MySqlFactory.getInstance().doWriteAheadDb(run);
    }


    /**
     * Called once by each of the three save tasks. The lock on the class makes the increment and
     * the check one step, so exactly one task sees the value 3 even if the tasks finish on
     * different threads.
     */
    private void recordThreadCount() {
        synchronized (OrganizeUtils.class) {
            threadCompleteCount += 1;
            // Only the third completion sends the message. For example, the counts run 1, 2, 3,
            // and only the last sends FLAG_THREAD_COMPLETE.
            if (threadCompleteCount == 3) {
                handler.sendEmptyMessage(FLAG_THREAD_COMPLETE);
            }
        }
    }

    /**
     * 保存集团信息
     */
    private void saveCompanyInfo(List<OrganUserBean.UserEntsBean> list) {
        // An empty or null list becomes an empty list, and on a full load that leaves the
        // enterprise table empty.
        final ArrayList<EntsBean> entyList = toEntyList(list);

        Runnable run = new Runnable() {
            @Override
            public void run() {
                // On a full load the table is wiped before the replace. In update mode the rows
                // stay and EntCache is updated from the new list before the write.
                if (!SpUserUtils.getInstance().getOrgUpdateStatus()) {
                    MySqlFactory.getInstance().getEntsDbManager().delete();
                } else {
                    // 如果只是更新 那么 ents 集团内的所有cacha都需要更新一次
                    EntCache.getInstance().updateCompanyInfo(entyList);
                }
                // Replaces the rows with the converted enterprises; it runs in both modes.
                MySqlFactory.getInstance().getEntsDbManager().bulkReplace(entyList);

                // 记录当前的线程的完成状态
                recordThreadCount();
            }
        };

        // 批量更新
        MySqlFactory.getInstance().doWriteAheadDb(run);
    }

    /**
     * Returns null for null input, and callers skip null results.
     */
    public FriendsBean toFriends(OrganUserBean.FriendsBean bean) {
        FriendsBean friend = null;
        if (bean != null) {
            friend = new FriendsBean();
            friend.setSUserId(bean.getSUserId());
            friend.setSNickname(bean.getSNickname());
            friend.setSName(bean.getSName());
            friend.setSMobile(bean.getSMobile());
            friend.setCMail(bean.getSPrivateMail());
            friend.setCSign(bean.getSSignature());
            friend.setSAvatar(bean.getSAvatar());
            friend.setSAvatarMd5(bean.getSAvatarMd5());
            // The stored remark is always set to Constants.CHAT_GROUP_AT_SPACE, whatever remark
            // the server sent. The server remark is used only for the pinyin below.
            friend.setSRemark(Constants.CHAT_GROUP_AT_SPACE);
            // An empty status is left unset rather than lowercased.
            if (!TextUtils.isEmpty(bean.getSStatus())) {
                friend.setSStatus(bean.getSStatus().toLowerCase());
            }
            friend.setSSex(bean.getSSex());
            friend.setSBirthday(bean.getSBirthday());
            friend.setSConstellation(bean.getSConstellation());
            friend.setSZodiac(bean.getSZodiac());
            friend.setSNativePlace(bean.getSNativePlace());
            friend.setSNowAddress(bean.getSNowAddress());
            friend.setSCompany(bean.getSCompany());
            friend.setSLastCompany(bean.getSLastCompany());
            friend.setEntInfo(bean.getEntInfo());
            friend.setSPrivacyType(bean.getSPrivacyType());

            // Search letters come from the remark when it is present, otherwise from the name. For
            // example, remark "A" and name "B" give pinyin built from "A".
            String name = TextUtils.isEmpty(bean.getSRemark()) ? bean.getSName() : bean.getSRemark();
            friend.setCAllLetters(PinyinUtil.getPinYin(name));
            friend.setCFirstLetters(PinyinUtil.getPinYinHeadChar(name));

            // The other side's friend status is lowercased into the friend flag and is left unset
            // when empty.
            if (!TextUtils.isEmpty(bean.getSAnotherStatus())) {
                friend.setCIsFriend(bean.getSAnotherStatus().toLowerCase());
            }
        }

        return friend;
    }

    /**
     * Null or empty input gives an empty list; null conversions are dropped.
     */
    private ArrayList<FriendsBean> toFriendList(List<OrganUserBean.FriendsBean> list) {
        ArrayList<FriendsBean> fList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (OrganUserBean.FriendsBean bean : list) {
                FriendsBean friend = toFriends(bean);

                if (friend != null) {
                    fList.add(friend);
                }
            }
        }
        return fList;
    }

    /**
     * The status is lowercased and written to both status fields of the enterprise bean.
     */
    private EntsBean toEnty(OrganUserBean.UserEntsBean bean) {
        EntsBean chaEntBean = null;
        if (bean != null) {
            chaEntBean = new EntsBean();
            chaEntBean.setSEntId(bean.getSEntId());
            chaEntBean.setSEntName(bean.getSEntName());
            chaEntBean.setSAddress(bean.getSAddress());
            chaEntBean.setSEntsSStatus(bean.getSStatus().toLowerCase());
            chaEntBean.setSExitTime(bean.getSExitTime());
            chaEntBean.setSJoinTime(bean.getSJoinTime());
            chaEntBean.setSstatus(bean.getSStatus().toLowerCase());
            chaEntBean.setSUserId(bean.getSUserId());
            chaEntBean.setSBusiness(bean.getSBusiness());
            chaEntBean.setSConnectPerson(bean.getSConnectPerson());
            chaEntBean.setSConnectPhone(bean.getSConnectPhone());
            chaEntBean.setSCreater(bean.getSCreater());
            chaEntBean.setSEntCode(bean.getSEntCode());
            chaEntBean.setSEntNumber(bean.getSEntNumber());
            // The boolean private flag is stored as the text "true" or "false".
            chaEntBean.setIsPrivate(bean.isIsPrivate() + "");
            // Full and initial-letter pinyin of the enterprise name are stored for contact search.
            chaEntBean.setCAllLetters(PinyinUtil.getPinYin(bean.getSEntName()));
            chaEntBean.setCFirstLetters(PinyinUtil.getPinYinHeadChar(bean.getSEntName()));
        }
        return chaEntBean;
    }

    /**
     * Only the friend-enterprise id is carried over; the other fields of the bean are not stored.
     */
    private FriendEntsBean toFriendEnty(OrganUserBean.FriendEntBean bean) {
        if (bean == null) {
            return null;
        }
        FriendEntsBean friendEntsBean = new FriendEntsBean();
        friendEntsBean.setEntFriendId(bean.getEntFriendId());
        return friendEntsBean;
    }

    /**
     * The same null and empty handling as toFriendList, applied to enterprises.
     */
    private ArrayList<EntsBean> toEntyList(List<OrganUserBean.UserEntsBean> list) {
        ArrayList<EntsBean> entyList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (OrganUserBean.UserEntsBean bean : list) {
                EntsBean ent = toEnty(bean);
                if (ent != null) {
                    entyList.add(ent);
                }
            }
        }
        return entyList;
    }

    /**
     * Used after invalid entries have been filtered out, so it only converts the ids.
     */
    private ArrayList<FriendEntsBean> toFriendEntyList(List<OrganUserBean.FriendEntBean> list) {
        ArrayList<FriendEntsBean> entyList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (OrganUserBean.FriendEntBean bean : list) {
                FriendEntsBean ent = toFriendEnty(bean);
                if (ent != null) {
                    entyList.add(ent);
                }
            }
        }
        return entyList;
    }


    /**
     * Private, so the instance can only come from getInstance.
     */
    private OrganizeUtils() {
        // Routes the three message codes. FLAG_HTTP_RESULT_OK starts the save,
        // FLAG_HTTP_RESULT_ERROR shows a toast, and FLAG_THREAD_COMPLETE starts the per-enterprise
        // downloads.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case FLAG_HTTP_RESULT_OK:
                        // 获取结果，然后拿去保存
                        OrganUserBean organUserBean = (OrganUserBean) msg.obj;
                        saveOrganUser(organUserBean);
                        break;

                    case FLAG_HTTP_RESULT_ERROR:
                        ToastUtil.getInstance().showToastBottom(MyApplication.getInstance(), "下载公司数据错误");
                        break;

                    case FLAG_THREAD_COMPLETE:
                        // Checked again because the counter is shared. If saveOrganUser resets it
                        // to 0 before this message is handled, the pending message does nothing.
                        if (threadCompleteCount == 3) {
                            // 发送广播
                            if (!SpUserUtils.getInstance().getOrgUpdateStatus()) {
                                // The save-complete broadcast is sent only after a full load, not
                                // after an update.
                                ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_SAVE_COMPANY_FRIEND_COMPLETE);
                            }
                            // Downloading people per enterprise relies on the enterprise tables
                            // that the three tasks have just written.
                            getOrganize();
                        }
                        break;
                }
            }
        };

        // Creates the single-thread executor that the constructor keeps in singleTask.
        this.singleTask = Executors.newSingleThreadExecutor();
    }

    /**
     * Entry point of the download. Start it from the main thread or another thread with a
     * looper-backed context, since the result comes back through the main handler.
     */
    public void getUserOrg() {
        // 清除错误状态
        downloadError = false;

        // Filled with the error code and text on the failure paths below.
        final Message msg = Message.obtain();

        // The network callbacks only post messages, so all saving and sequencing happens on the
        // main thread.
        ResultSubscriber<OrganUserBean> subscriber = new ResultSubscriber<OrganUserBean>(MyApplication.getInstance().getApplicationContext()) {
            @Override
            public void onSuccess(OrganUserBean bean) {
                if (bean != null) {
                    // Only a response with code 0 is saved. Any other code takes the same path as
                    // a missing response.
                    if (bean.getCode() == 0) {
                        Message msgOk = Message.obtain();
                        msgOk.what = FLAG_HTTP_RESULT_OK;
                        msgOk.obj = bean;
                        // Returns at once, so the failure handling below does not also fire.
                        handler.sendMessage(msgOk);
                        return;
                    } else {
                        msg.what = FLAG_HTTP_RESULT_ERROR;
                        msg.obj = bean.getCodeInfo();
                    }
                } else {
                    msg.what = FLAG_HTTP_RESULT_ERROR;
                    msg.obj = ErrorUtil.ERROR_404;
                }

                // On failure the counter is forced to 3, so the handler still calls getOrganize
                // and downloads people for whatever enterprises are already in the database.
                threadCompleteCount = 3;
                handler.sendEmptyMessage(FLAG_THREAD_COMPLETE);
            }

            // Network errors take the same path: no save, counter forced to 3, then the
            // per-enterprise download.
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                msg.what = FLAG_HTTP_RESULT_ERROR;
                msg.obj = e.getMessage();

                // Same as the failure path above.
                threadCompleteCount = 3;
                handler.sendEmptyMessage(FLAG_THREAD_COMPLETE);
            }
        };

        // 获取组织架构信息
        OrgService.getOrganizeUser(subscriber);
    }

    /**
     * Reads both enterprise tables from the database, not the response, so it works on the failure
     * path as well.
     */
    private void getOrganize() {
        // 获取集团信息
        List<EntsBean> entys = MySqlFactory.getInstance().getEntsDbManager().queryAllEntInfo();
        // Friend enterprises are counted together with the user's own enterprises.
        List<FriendEntsBean> friendEnts = MySqlFactory.getInstance().getFriendEntsDbManager().queryAllEntInfo();

        // For example, 2 enterprises and 1 friend enterprise give a count of 3 and start 3
        // download threads.
        if (entys.size() > 0 || friendEnts.size() > 0) {
            int entyCount = entys.size() + friendEnts.size();
            Logger.i(TAG, "-----ents size = " + entyCount);

            // The total is set before any thread starts, so DownloadOrgUtil knows how many
            // completions to expect.
            DownloadOrgUtil.getInstance().setEntyCount(entyCount);
            // Own enterprises are downloaded with isFriend false and friend enterprises with
            // isFriend true, each by its own id.
            for (EntsBean ent : entys) {
                // 根据集团返回所有的人员
                getOrganizeEntsById(false, ent.getSEntId());
            }

            for (FriendEntsBean ent : friendEnts) {
                // 根据集团返回所有的人员
                getOrganizeEntsById(true, ent.getEntFriendId());
            }
        }else {
            // 如果没有集团,则忽略掉这个错误
            // 这样保证后面的流程正常进行
            DownloadOrgUtil.getInstance().setEntyCount(1);
            // With no enterprises the count is set to 1 and ignoreException is called, so that one
            // expected completion is accounted for and the later steps can still finish.
            DownloadOrgUtil.getInstance().ignoreException();
        }
    }

    /**
     * Synchronized so that thread creation and submission are serialized. The download itself runs
     * on ThreadPoolManager's pool.
     */
    public synchronized void getOrganizeEntsById(boolean isFriend, String entId) {
        OrganizeDownloadThread thread = new OrganizeDownloadThread(entId, isFriend);
        ThreadPoolManager.getInstance().executeMutil(thread);
    }

    /**
     * The status is lowercased. The enterprise id copied here is replaced by the caller in
     * toDeptsBeanList.
     */
    private DeptsBean toDepsBean(DepartmentBean bean) {
        DeptsBean dept = null;

        if (bean != null) {
            dept = new DeptsBean();
            dept.setSDeptId(bean.getSDeptId());
            dept.setSDeptName(bean.getSDeptName());
            dept.setSStruct(bean.getSStruct());
            dept.setSStatus(bean.getSStatus().toLowerCase());
            dept.setSDeptCode(bean.getSDeptCode());
            dept.setSEmpId(bean.getSEmpId());
            dept.setSLabelIndex(bean.getSLabelIndex());
            dept.setSParentId(bean.getSParentId());
            dept.setNOrder(bean.getNOrder());
            dept.setSLeaderId(bean.getSLeaderId());
            dept.setSEntId(bean.getSEntId());
        }
        return dept;
    }

    public ArrayList<DeptsBean> toDeptsBeanList(List<DepartmentBean> list, String entId) {
        ArrayList<DeptsBean> deptList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (DepartmentBean bean : list) {
                DeptsBean dept = toDepsBean(bean);
                if (dept != null) {
                    // The enterprise id passed in wins over the id inside each department bean.
                    dept.setSEntId(entId);
                    deptList.add(dept);
                }
            }
        }

        return deptList;
    }

    /**
     * Maps every employee field and lowercases the status.
     */
    private EmpsBean toEmpsBean(EmployeeBean bean) {
        EmpsBean emp = null;

        if (bean != null) {
            emp = new EmpsBean();
            emp.setSEmpId(bean.getSEmpId());
            emp.setSEmpName(bean.getSEmpName());
            emp.setSEmpNo(bean.getSEmpNo());
            emp.setSEmpPost(bean.getSEmpPost());
            emp.setSStatus(bean.getSStatus().toLowerCase());
            emp.setSPhone(bean.getSPhone());
            emp.setSPhoneExt(bean.getSPhoneExt());
            emp.setSSex(bean.getSSex());
            emp.setSBirthday(bean.getSBirthday());
            emp.setSAddress(bean.getSAddress());
            emp.setSUserid(bean.getSUserId());
            emp.setSAvatar(bean.getSAvatar());
            emp.setSAvatarmd5(bean.getSAvatarMd5());
            emp.setSEmpMail(bean.getSEmpMail());
            emp.setSShowName(bean.getSShowName());
            emp.setSLeader(bean.getSLeader());
            emp.setEmpExtends(bean.getEmpExtends());

            // Search letters come from the show name when it is set, otherwise from the employee
            // name.
            String name = TextUtils.isEmpty(emp.getSShowName()) ? emp.getSEmpName() : emp.getSShowName();
            emp.setCAllLetters(PinyinUtil.getPinYin(name));
            emp.setCFirstLetters(PinyinUtil.getPinYinHeadChar(name));
        }

        return emp;
    }

    /**
     * Only the id, name, lowercased status, user id and pinyin of the friend-enterprise employee
     * are stored.
     */
    private FriendEntEmpBean toFriendEntEmpsBean(String entfriendId, FriendOrganUserBean.FriendEntEmpBean bean) {
        FriendEntEmpBean emp = null;

        if (bean != null) {
            emp = new FriendEntEmpBean();
            emp.setEntId(entfriendId);
            String name = bean.getEmpName();
            emp.setEmpName(name);
            emp.setStatus(bean.getStatus().toLowerCase());
            emp.setUserId(bean.getUserId());
            emp.setCAllLetters(PinyinUtil.getPinYin(name));
            emp.setCFirstLetters(PinyinUtil.getPinYinHeadChar(name));
        }

        return emp;
    }

    /**
     * The entId argument, not a field of the bean, becomes the stored enterprise id.
     */
    public EntsBean toEntBean(EntyBean ent, String entId) {
        EntsBean ents = null;

        if (ent != null) {
            ents = new EntsBean();
            ents.setSEntId(entId);
            ents.setSEntName(ent.getSEntName());
            ents.setSAddress(ent.getSAddress());
            ents.setSstatus(ent.getSStatus().toLowerCase());
            ents.setPublicCodes(ent.getPublicCodes());
            ents.setEmpTemplates(ent.getEmpTemplates());
            ents.setCustomType(ent.getCustomType());
            ents.setCAllLetters(PinyinUtil.getPinYin(ent.getSEntName()));
            ents.setCFirstLetters(PinyinUtil.getPinYinHeadChar(ent.getSEntName()));
        }

        return ents;
    }

    /**
     * Drops employees that have no user id or no employee id, and, depending on the mode,
     * employees whose status is "n".
     */
    public ArrayList<EmpsBean> toEmpList(List<EmployeeBean> list, String entId) {
        ArrayList<EmpsBean> empList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (EmployeeBean bean : list) {
                // 没有userId或者empId 说明不是正常的人 不应该显示
                if (TextUtils.isEmpty(bean.getSUserId())||  TextUtils.isEmpty(bean.getSEmpId())) {
                    // Such entries are skipped before conversion.
                    continue;
                }

                // 不是更新或者该集团没有记录时 状态是n不显示
                if (!SpUserUtils.getInstance().getOrgUpdateStatus() || TextUtils.isEmpty((String) SpUserUtils.getInstance().get(entId,""))) {
                    // Status "n" (any case) is dropped on a full load, or when SpUserUtils has no
                    // value stored under this entId. It is kept only in update mode for an
                    // enterprise that already has a stored value.
                    if (bean.getSStatus().equalsIgnoreCase("n")) {
                        continue;
                    }
                }

                EmpsBean emp = toEmpsBean(bean);
                if (emp != null) {
                    // Every kept employee is tagged with the enterprise id passed in.
                    emp.setSEntId(entId);
                    empList.add(emp);
                }
            }
        }

        return empList;
    }

    /**
     * Null list items are skipped, and each result carries the friend-enterprise id passed in.
     */
    public ArrayList<FriendEntEmpBean> toFriendEntEmpList(String entfriendId, List<FriendOrganUserBean.FriendEntEmpBean> list) {
        ArrayList<FriendEntEmpBean> empList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (FriendOrganUserBean.FriendEntEmpBean bean : list) {
                FriendEntEmpBean emp = toFriendEntEmpsBean(entfriendId, bean);
                if (emp != null) {
                    empList.add(emp);
                }
            }
        }
        return empList;
    }

    /**
     * Builds a partial employee bean holding only the id, department, order and status from one
     * employee-department link.
     */
    private EmpsBean empDeptToEmpsBean(EmpDeptBean bean) {
        EmpsBean emp = null;

        if (bean != null) {
            emp = new EmpsBean();
            emp.setSEmpId(bean.getSEmpId());
            emp.setSDeptId(bean.getSDeptId());
            emp.setNOrder(bean.getNOrder());
            // The status is copied as received, without lowercasing, unlike toEmpsBean.
            emp.setSStatus(bean.getSStatus());
            // Only the main link sets mainDeptId, so a link that is not main leaves it empty.
            if(bean.isIsMain()) {
                emp.setSMainDeptId(bean.getSDeptId());
            }
        }

        return emp;
    }

    /**
     * Uses the same "n" rule as toEmpList: "n" links are kept only in update mode for an
     * enterprise with a stored value in SpUserUtils, and are skipped otherwise.
     */
    public ArrayList<EmpsBean> empDeptListToEmpList(List<EmpDeptBean> list, String entId) {
        ArrayList<EmpsBean> empList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (EmpDeptBean bean : list) {
                if (bean.getSStatus().equalsIgnoreCase("n")) {
                    // The empty branch is the keep case; the else branch skips the link.
                    if (SpUserUtils.getInstance().getOrgUpdateStatus() && !TextUtils.isEmpty((String) SpUserUtils.getInstance().get(entId,""))) {
                    }
                    else {
                        continue;
                    }
                }
                EmpsBean emp = empDeptToEmpsBean(bean);
                if (emp != null) {
                    emp.setSEntId(entId);
                }
                // Added after the null check, so the list takes whatever empDeptToEmpsBean
                // returns.
                empList.add(emp);
            }
        }

        return empList;
    }

    /**
     * Merges rows that share an employee id into one bean, so a person in several departments
     * appears once.
     */
    public ArrayList<EmpsBean> dealMoreDEpt(ArrayList<EmpsBean> empsBeans) {
        ArrayList<EmpsBean> mergedBeans = new ArrayList<>();
        boolean isContain = false;
        // Compares against every merged bean so far, so the cost grows with the square of the row
        // count.
        for (EmpsBean bean : empsBeans) {
            isContain = false;
            for (EmpsBean mergedBean : mergedBeans) {
                // The first row for an employee becomes the merged bean and is changed in place;
                // later rows only add to it.
                if(mergedBean.getSEmpId().equals(bean.getSEmpId())){
                    isContain = true;
                    // Department ids are joined with "、" in input order. For example, rows (e1,
                    // d1) and (e1, d2) give one bean for e1 with department "d1、d2".
                    mergedBean.setSDeptId(mergedBean.getSDeptId().concat("、").concat(bean.getSDeptId()));
                    // A later row with a main department overwrites the stored one, so the last
                    // main link wins.
                    if(!TextUtils.isEmpty(bean.getSMainDeptId())){
                        mergedBean.setSMainDeptId(bean.getSMainDeptId());
                    }
                    break;
                }
            }

            // The first row for each employee keeps its input position, so the output order
            // follows first occurrences.
            if(!isContain){
                mergedBeans.add(bean);
            }
        }

        return mergedBeans;
    }

    /**
     * Callback for synUser, called once the query finishes.
     */
    public interface QueryUserInfoResult {
        void onQueryResult();
    }

    /**
     * 对单个用户更新
     */
    public void synUser(String uid, final QueryUserInfoResult listener) {

        // An empty uid returns at once, and the listener is not called.
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        ResultSubscriber<SearchUserBean> subscriber = new ResultSubscriber<SearchUserBean>(MyApplication.getInstance()) {
            @Override
            public void onSuccess(SearchUserBean searchUserBean) {
                // Saves only when the response code equals RESULT_OK; otherwise nothing is written
                // and no broadcast is sent.
                if (searchUserBean != null && BaseResultBean.RESULT_OK.equals(searchUserBean.getCode())) {
                    OrganUserBean.FriendsBean user = searchUserBean.getUserInfo();

                    FriendsBean friendBean = toFriends(user);
                    if (friendBean != null) {
                        // After toFriends, the status is set to an empty string before the friend
                        // row is updated.
                        friendBean.setSStatus("");
                        // 保存到数据库
                        MySqlFactory.getInstance().getFrisDbManager().updateFriends(friendBean);
                        // 同步完成则发送成功刷新通知
                        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_CHAT_LIST_DATA_CHANGED);
                    }
                }
            }

            // The listener is called from onCompleted rather than onSuccess, so it runs whether or
            // not a user was saved.
            @Override
            public void onCompleted() {
                super.onCompleted();
                if (listener != null) {
                    listener.onQueryResult();
                }
            }


        };

        // The query result comes back through the subscriber above.
        JJService.queryUser(uid, subscriber);
    }
}
