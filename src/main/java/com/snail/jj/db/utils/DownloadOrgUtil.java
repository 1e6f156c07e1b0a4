/*
 * Tracks the progress of an organization sync and, once the per-enterprise steps are done, pulls
 * the user's secondary data from the server. Callers call setEntyCount with the enterprise count
 * first, then call sendProgress, judgeIsSendProgress or ignoreException as each enterprise step
 * ends, and progress goes to the registered IDownloadCallback. When sectionCount reaches section,
 * six requests start. Five of them report back through setOtherSectionCount, and the fifth report
 * adds one more step that finishes the run. The counters are shared state guarded by the class
 * lock, and most requests save a sync timestamp in SpUserUtils that decides between full and
 * incremental handling.
 */
package com.snail.jj.db.utils;

import android.text.TextUtils;

import com.snail.http.api.server.JJService;
import com.snail.http.api.server.OrgService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.CacheThreadUtil;
import com.snail.jj.MyApplication;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.contacts.cache.FrequentCache;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.net.product.bean.AppSetBean;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.ChatTopNoDirtInfoBean;
import com.snail.jj.net.product.bean.FrequentBean;
import com.snail.jj.net.product.bean.GroupCollectInfoBean;
import com.snail.jj.net.product.bean.PrivacyInfoBean;
import com.snail.jj.net.product.bean.RemarksBean;
import com.snail.jj.net.ws.bean.entity.GreenOfficeGroupByPerId;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.xmpp.bean.StatisBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadOrgUtil {
    private static final String TAG = "DownloadOrgUtil";

    private static DownloadOrgUtil downloadOrgUtil;
    public static final String DEFAULT_TIME = "0000000000000";

    private final int MAX_PROGRESS = 100;
    /**
     * Counts only the five requests whose onCompleted calls setOtherSectionCount. getPrivacy is
     * started with them but is never counted, so it cannot hold up completion.
     */
    private final int MAX_OTHER_SECTION = 5; //常用人，联系人备注，全局设置，群收藏，消息置顶
    private final int MAX_MAIN_SECTION = 4;//企业信息
    /**
     * Number of per-enterprise steps to wait for. It stays at one enterprise's worth, 4, until
     * setEntyCount sets it to count * 4.
     */
    private int section = MAX_MAIN_SECTION;
    /**
     * The single extra step sent once all counted secondary requests finish. It is also one of the
     * two extra units in the progress denominator.
     */
    private final int otherSection = 1;
    /**
     * Steps finished so far. It is changed only under the class lock, or reset by setEntyCount.
     */
    private volatile int sectionCount;
    private int otherSectionCount;
    private IDownloadCallback downloadCallback;

    public static DownloadOrgUtil getInstance() {
        if (downloadOrgUtil == null) {
            synchronized (DownloadOrgUtil.class) {
                if (downloadOrgUtil == null) {
                    downloadOrgUtil = new DownloadOrgUtil();
                }
            }
        }
        return downloadOrgUtil;
    }

    public void registDownloadCallback(IDownloadCallback callback) {
        downloadCallback = callback;
    }

    /**
     * Adds three here and sendProgress adds one more, so a failed enterprise counts as its full
     * four steps at once.
     */
    public void ignoreException() {
        synchronized (DownloadOrgUtil.class) {
            sectionCount += 3;
            sendProgress();
        }
    }

    /**
     * Advances the step count and reports the percentage as sectionCount * 100 / (section + 2),
     * using integer division. With two enterprises, section is 8. Step 8 reports 800 / 10 = 80,
     * and the final step after the secondary requests reports 900 / 10 = 90, so this path never
     * reports 100. Calls from setOtherSectionCount re-enter the same class lock.
     */
    public void sendProgress() {
        synchronized (DownloadOrgUtil.class) {
            sectionCount++;
            if (downloadCallback != null) {
                downloadCallback.downloadProgress((sectionCount * MAX_PROGRESS) / (section + 1 + otherSection));
            }

            //企业信息同步完，初始化聊天用户信息
            if (sectionCount == section) {
                getPrivacy();
                queryFrequent();
                queryTopAndNoDist();
                getGroupCollect();
                getSystemSet();
                getAllRemarks();
            }
            //组织架构、常用人、联系人备注、全局设置、群组收藏、消息置顶免打扰 完成
            if (sectionCount >= section + otherSection) {
                SpUtils.getInstance().saveDbVersion(17);
                // downloadComplete clears the callback, so any later progress in this run is not
                // reported.
                downloadComplete();
                // A false status marks a first or forced sync, since startUpdateOrg resets it. In
                // that case the status is set, the open time and version 260 are saved only if
                // OrganizeUtils saw no download error, and getUserOrg is called again. Otherwise
                // the local cache is loaded.
                if (!SpUserUtils.getInstance().getOrgUpdateStatus()) {
                    //第一次同步企业通讯录成功
                    SpUserUtils.getInstance().setOrgUpdateStatus(true);
                    if (!OrganizeUtils.getInstance().isDownloadError()) {
                        //若未发生异常，则更新拉取组织架构的时间和组织架构版本号
                        SpUserUtils.getInstance().saveAppOpenTime(System.currentTimeMillis());
                        SpUserUtils.getInstance().saveAppVersion(260);
                    }
                    OrganizeUtils.getInstance().getUserOrg();
                } else {
                    CacheThreadUtil.getInstance().loadCache();
                }
            }
        }
    }

    /**
     * Counts one finished secondary request. The fifth count turns into a single sendProgress
     * call, which supplies the otherSection step.
     */
    private void setOtherSectionCount() {
        synchronized (DownloadOrgUtil.class) {
            otherSectionCount++;
            if (MAX_OTHER_SECTION == otherSectionCount) {
                sendProgress();
            }
        }
    }

    /**
     * 增量更新常用人，更新时间为0时全量更新
     */
    public void queryFrequent() {
        JJService.queryFrequent(new ResultSubscriber<FrequentBean>(MyApplication.getInstance()) {
            @Override
            public void onSuccess(FrequentBean frequentBean) {
                if (frequentBean.getCode() == 0) {
                    // A stored time of 0, as left by startUpdateOrg, means a full refresh, so the
                    // table is emptied before the server list is applied.
                    if (SpUserUtils.getInstance().getFrequenterTime() == 0) {
                        //全量更新的话，清除所有数据
                        MySqlFactory.getInstance().getFrequentDbManage().delete();
                    }
                    if (frequentBean.getData() == null) {
                        //没更新数据，只保存更新时间
                        SpUserUtils.getInstance().setFrequenterTime(System.currentTimeMillis());
                        return;
                    }
                    List<FrequentBean.DataBean> data = frequentBean.getData();
                    List<String> addFre = new ArrayList<>();
                    List<String> delFre = new ArrayList<>();
                    // Each entry with status Y, in any case, is added, and every other status is
                    // deleted. Ids are de-duplicated within each list. An id that appears with
                    // both statuses lands in both lists, and the insert runs before the delete.
                    for (FrequentBean.DataBean ent : data) {
                        if ("Y".equalsIgnoreCase(ent.getSStatus())) {
                            if (!addFre.contains(ent.getId().getSFrequenterUserId())) {
                                addFre.add(ent.getId().getSFrequenterUserId());
                            }

                        } else {
                            if (!delFre.contains(ent.getId().getSFrequenterUserId())) {
                                delFre.add(ent.getId().getSFrequenterUserId());
                            }
                        }

                    }
                    MySqlFactory.getInstance().getFrequentDbManage().bulkInsert(addFre);
                    MySqlFactory.getInstance().getFrequentDbManage().bulkDelete(delFre);
                    // The stored time is still the old one at this point, so this holds both for a
                    // full refresh at 0 and for any earlier sync time.
                    if (SpUserUtils.getInstance().getFrequenterTime() >= 0) {
                        FrequentCache.getInstance().update(addFre, delFre);
                    }
                    SpUserUtils.getInstance().setFrequenterTime(System.currentTimeMillis());
                }
            }

            // Counts this request toward the five that setOtherSectionCount waits for.
            @Override
            public void onCompleted() {
                super.onCompleted();
                setOtherSectionCount();
            }
        });
    }

    private void getSystemSet() {
        JJService.getAppSettings(new ResultSubscriber<AppSetBean>(MyApplication.getInstance()) {
            @Override
            public void onSuccess(AppSetBean appSetBean) {
                if (appSetBean != null && appSetBean.getCode() == 0) {
                    //更新结束，保存更新
                    List<AppSetBean.DataBean> data = appSetBean.getData();
                    if (data == null || data.isEmpty()) {
                        return;
                    }
                    // Only the first settings entry is applied. An empty or missing list leaves
                    // the stored settings untouched.
                    saveAppSetting(data.get(0));
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                setOtherSectionCount();
                // The settings time is saved in onCompleted, so it is updated even when the reply
                // carried no settings.
                SpUserUtils.getInstance().setAppSettingTime(System.currentTimeMillis());
            }
        });
    }

    private void saveAppSetting(AppSetBean.DataBean data) {
        if (data == null) return;
        // Each switch is true only for y or Y. Any other value, including null, stores false.
        SpUserUtils.getInstance().put("key_news_tip", "y".equalsIgnoreCase(data.getSNotify()), false);
        SpUserUtils.getInstance().put("key_show_news_detail", "y".equalsIgnoreCase(data.getSNotifyDetail()), false);
        SpUserUtils.getInstance().put("key_new_msg_is_sound", "y".equalsIgnoreCase(data.getSSound()), false);
        Logger.i(TAG, "getSDisturbType = " + data.getSDisturbType());
        // An empty disturb type is stored as 0.
        SpUserUtils.getInstance().put("key_message_disturb", TextUtils.isEmpty(data.getSDisturbType()) ? "0" : data.getSDisturbType(), true);
        SpUserUtils.getInstance().put("key_need_upload_log", data.getSNeedUploadLog(), true);
        MyApplication.getInstance().uploadLogWork();

        String sPrivacyType = data.getSPrivacyType();
        // The global privacy flag is also written by savePrivacy, and whichever reply is saved
        // last wins.
        SpUserUtils.getInstance().setPrivacy("1".equals(sPrivacyType));
    }

    private void getPrivacy() {
        OrgService.getPrivacy(new ResultSubscriber<PrivacyInfoBean>(MyApplication.getInstance()) {
            @Override
            public void onSuccess(PrivacyInfoBean infoBean) {
                if (BaseResultBean.RESULT_OK.equals(infoBean.getCode())) {
                    savePrivacy(infoBean);
                }
            }
        });
    }

    private void savePrivacy(PrivacyInfoBean infoBean) {
        // Writes the privacy reply on an io-scheduler thread. The mapped value is null and both
        // subscribers do nothing, so an error thrown while saving is dropped.
        Observable.just(infoBean)
                .map(new Func1<PrivacyInfoBean, Object>() {
                    @Override
                    public Object call(PrivacyInfoBean infoBean) {
                        PrivacyInfoBean.PrivacyDataBean privacyData = infoBean.getData();
                        if (privacyData != null) {
                            String privacy = privacyData.getSPrivacyType();
                            SpUserUtils.getInstance().setPrivacy("1".equals(privacy));
                            // Each enterprise gets three flags keyed by its id, each true only for
                            // the string 1. An empty list leaves the existing per-enterprise flags
                            // as they are.
                            List<PrivacyInfoBean.PrivacyBean> privacyEnts = privacyData.getLEntPrivacy();
                            if (privacyEnts != null && !privacyEnts.isEmpty()) {
                                for (PrivacyInfoBean.PrivacyBean privacyEnt : privacyEnts) {
                                    String entId = privacyEnt.getSEntId();
                                    boolean isCompPrivacy = "1".equals(privacyEnt.getSOpen());
                                    boolean isShowCompName = "1".equals(privacyEnt.getSShowEnt());
                                    boolean isShowDeptPost = "1".equals(privacyEnt.getSShowPost());

                                    SpUserUtils.getInstance().setCompPrivacy(entId, isCompPrivacy);
                                    SpUserUtils.getInstance().setCompNamePrivacy(entId, isShowCompName);
                                    SpUserUtils.getInstance().setCompPostPrivacy(entId, isShowDeptPost);
                                }
                            }
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //保存失败时忽略，避免未处理的错误导致崩溃
                    }
                });
    }

    private void getAllRemarks() {
        JJService.getAllRemarks(new ResultSubscriber<RemarksBean>(MyApplication.getInstance()) {
            @Override
            public void onSuccess(RemarksBean remarksBean) {
                if (remarksBean != null) {
                    if (BaseResultBean.RESULT_OK.equals(remarksBean.getCode())) {
                        //有备注的朋友列表
                        List<RemarksBean.UserRemarksBean> userRemarks = remarksBean.getUserRemarks();
                        saveRemarks2Db(userRemarks);
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                setOtherSectionCount();
                SpUserUtils.getInstance().setReamrkTime(System.currentTimeMillis());
            }
        });
    }

    /**
     * Builds one FriendsBean per remark for the friend table and sets the same remark on that
     * user's chat-list entry. Only entries that have both a latest message and a latest time are
     * passed to refreshStatisBeans. A null or empty list changes nothing.
     */
    private void saveRemarks2Db(List<RemarksBean.UserRemarksBean> userRemarks) {
        if (userRemarks == null || userRemarks.isEmpty()) return;
        ArrayList<FriendsBean> friendsBeen = new ArrayList<>();
        ArrayList<StatisBean> friendMergerBeans = new ArrayList<>();
        for (RemarksBean.UserRemarksBean remark : userRemarks) {
            FriendsBean friendsBean = new FriendsBean();
            friendsBean.setSUserId(remark.getRemarkUserId());
            friendsBean.setSRemark(remark.getRemark());
            friendsBeen.add(friendsBean);

            StatisBean statisBean = MessageListStatisCache.getInstance().getStatisInfo(remark.getRemarkUserId());
            if (!Objects.equals(remark.getRemark(), statisBean.getChatRemark())) {
                statisBean.setChatRemark(remark.getRemark());
            }
            if (!TextUtils.isEmpty(statisBean.getChatLastestMessage()) && !TextUtils.isEmpty(statisBean.getChatLastestTime())) {
                friendMergerBeans.add(statisBean);
            }
        }
        // The remark time is set in onCompleted of getAllRemarks, after this runs. After
        // startUpdateOrg resets it to 0, the in-memory friend cache is skipped and only the table
        // is updated.
        if (SpUserUtils.getInstance().getReamrkTime() > 0) {
            FriendCache.getInstance().updateRemark(friendsBeen);
        }
        MySqlFactory.getInstance().getFrisDbManager().bulkUpdate(friendsBeen);
        MessageListStatisCache.getInstance().refreshStatisBeans(friendMergerBeans);
    }

    private void queryTopAndNoDist() {
        JJService.getChatCfg(new ResultSubscriber<ChatTopNoDirtInfoBean>(MyApplication.getInstance()) {
            @Override
            public void onSuccess(ChatTopNoDirtInfoBean infoBean) {
                if (infoBean != null) {
                    if (BaseResultBean.RESULT_OK.equals(infoBean.getCode())) {
                        saveTopAndNoDist(infoBean.getData());
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                setOtherSectionCount();
            }
        });
    }

    /**
     * Each entry sets the top flag on its chat for y or Y. This timestamp is saved only after a
     * successful reply, unlike the settings and remark times.
     */
    private void saveTopAndNoDist(List<ChatTopNoDirtInfoBean.TopAndNoDistBean> data) {
        for (ChatTopNoDirtInfoBean.TopAndNoDistBean info : data) {
            MessageListStatisCache.getInstance().updateTop(info.getId().getSChatId(), "y".equalsIgnoreCase(info.getSTop()));
        }
        saveNoDisturb(data);
        SpUserUtils.getInstance().setChatTopAndDisturbTime(System.currentTimeMillis());
    }

    private void saveNoDisturb(List<ChatTopNoDirtInfoBean.TopAndNoDistBean> data) {
        List<StatisBean> listStatis = new ArrayList<>();
        for (ChatTopNoDirtInfoBean.TopAndNoDistBean dist : data) {
            StatisBean statisBean = MessageListStatisCache.getInstance().getStatisInfo(dist.getId().getSChatId());
            // Stores 1 only when the flag lowercases to y, and 0 otherwise. Every listed chat is
            // refreshed in one call.
            statisBean.setChatNodisturbing(Objects.equals("y", dist.getSFwdnd().toLowerCase()) ? 1 : 0);
            listStatis.add(statisBean);
        }
        if (!listStatis.isEmpty()) {
            MessageListStatisCache.getInstance().refreshStatisBeans(listStatis);
        }
    }

    private void getGroupCollect() {
        JJService.getGroupCollect(new ResultSubscriber<GroupCollectInfoBean>(MyApplication.getInstance()) {
            @Override
            public void onSuccess(GroupCollectInfoBean infoBean) {
                if (BaseResultBean.RESULT_OK.equals(infoBean.getCode())) {
                    // With a stored time above 0, the group cache is patched in memory. After a
                    // reset to 0, only the table is written.
                    if (SpUserUtils.getInstance().getGroupCollectTime() > 0) {
                        List<GreenOfficeGroupByPerId> collects = infoBean.getData();
                        GroupChatCacheManager.getInstance().update(collects);
                    }
                    saveGroupCollect(infoBean.getData());
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                setOtherSectionCount();
            }
        });
    }

    /**
     * Queued through doWriteAheadDb. The collect time is set inside the same runnable, after the
     * bulk write.
     */
    private void saveGroupCollect(final List<GreenOfficeGroupByPerId> data) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MySqlFactory.getInstance().getGroupChatDbManager().bulkInsertOrUpdate(data);
                SpUserUtils.getInstance().setGroupCollectTime(System.currentTimeMillis());
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    public void startDownload() {
        if (downloadCallback != null) {
            downloadCallback.downloadStart();
        }
    }

    public void downloadError(String message) {
        if (downloadCallback != null) {
            downloadCallback.downloadError(message);
        }
    }

    /**
     * Clears the callback after the completion notice, so a callback must be registered again
     * before the next run reports anything.
     */
    public void downloadComplete() {
        if (downloadCallback != null) {
            downloadCallback.downloadOrganComplete();
            downloadCallback = null;
        }
    }

    /**
     * @param count 企业个数
     */
    public void setEntyCount(int count) {
        // Resets both counters and sets section to count * 4, so call it before any step of a new
        // run is reported. With 3 enterprises, section is 12 and progress divides by 14.
        sectionCount = 0;
        otherSectionCount = 0;
        section = count * MAX_MAIN_SECTION;
        Logger.i(TAG, "-----section = " + section);
    }

    /**
     * 判断是否更新成功，若企业数据本地存在，但是OrganizeUtils无进度返回，则记录为更新成功
     *
     * @param entId 企业id
     */
    public void judgeIsSendProgress(String entId) {
        // Counts the step unless nothing is stored under entId and the org has already been synced
        // once. During a first or forced sync, the step is always counted.
        String coopful = (String) SpUserUtils.getInstance().get(entId, "");
        boolean status = SpUserUtils.getInstance().getOrgUpdateStatus();
        if (TextUtils.isEmpty(coopful) && status) return;
        sendProgress();
    }

    /**
     * startDownload and downloadError pass straight through to this callback. Progress and
     * completion come from sendProgress.
     */
    public interface IDownloadCallback {
        void downloadStart();

        void downloadOrganComplete();

        void downloadProgress(int progress);

        void downloadError(String error);
    }

}
