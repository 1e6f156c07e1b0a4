/*
 * Forces a full organization resync. It shows a loading overlay, clears every sync timestamp and
 * the update status, then asks OrganizeUtils for the user's organization. It registers as a
 * cache-update listener, and onCacheUpdate pushes the overlay to 100, removes it and unregisters.
 */
package com.snail.jj.db.utils;

import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.login.ui.OrgLoadView;
import com.snail.jj.chatsdk.ThreadPoolManager;
import com.snail.jj.listener.CacheUpdateManager;
import com.snail.jj.listener.OnCacheUpdateListener;
import com.snail.jj.utils.SpUserUtils;

public class OrgUpdateManager implements OnCacheUpdateListener {
    private static OrgUpdateManager instance;
    private OrgLoadView orgLoadView;

    public static OrgUpdateManager getInstance() {
        if (instance == null) {
            synchronized (OrgUpdateManager.class) {
                if (instance == null) {
                    instance = new OrgUpdateManager();
                }
            }
        }
        return instance;
    }

    //强制通讯录更新
    public void startActionUpdateNow() {
        CacheUpdateManager.getInstance().addListener(this);
        startUpdateOrg();
    }

    /**
     * Takes the same steps as startActionUpdateNow.
     */
    public void startActionCheckUpdate() {
        CacheUpdateManager.getInstance().addListener(this);
        startUpdateOrg();
    }

    //是否需要检测更新
    public boolean isUpdateOrg() {
        Long openTime = SpUserUtils.getInstance().getAppOpenTime();
        int dbVersion = SpUserUtils.getInstance().getAppVersion();
        long currentTime = System.currentTimeMillis();
        //距上次打开超过7天或版本过旧时更新
        boolean ret = (currentTime - openTime) > 604800000L || 260 > dbVersion;
        // Saving the time here means a second call right after returns false, unless the stored
        // version is below 260.
        SpUserUtils.getInstance().saveAppOpenTime(currentTime);
        return ret;
    }

    private void startUpdateOrg() {
        String operateTime = SpUserUtils.getInstance().getOrgOperateTime();
        String tips = null;
        // The tip text is shown only when an operate time was stored, and that time is cleared
        // just below.
        if (!TextUtils.isEmpty(operateTime)) {
            tips = MyApplication.getInstance().getResources().getString(R.string.system_setup_update_address_list_tip);
        }
        showDialog(tips);
        SpUserUtils.getInstance().setOrgOperateTime("");
        // Zeroing these times makes DownloadOrgUtil treat the follow-up requests as a full
        // refresh. The frequent table is emptied, and the remark and group caches are not patched.
        SpUserUtils.getInstance().setGroupCollectTime(0L);
        SpUserUtils.getInstance().setChatTopAndDisturbTime(0L);
        SpUserUtils.getInstance().setFrequenterTime(0L);
        SpUserUtils.getInstance().setAppSettingTime(0L);
        SpUserUtils.getInstance().setReamrkTime(0L);
        // A false status sends DownloadOrgUtil into its first-sync branch when the run completes.
        SpUserUtils.getInstance().setOrgUpdateStatus(false);
        OrganizeUtils.getInstance().getUserOrg();
    }

    private void showDialog(final String tips) {
        // The overlay is built later on the main thread, so orgLoadView can still be null right
        // after this returns, and enableBackPressed may briefly return true.
        ThreadPoolManager.getInstance().executeMainThread(new Runnable() {
            @Override
            public void run() {
                orgLoadView = new OrgLoadView(MyApplication.getInstance().getCurrentActivity(), tips);
            }
        });
    }

    public void dismissDialog() {
        ThreadPoolManager.getInstance().executeMainThread(new Runnable() {
            @Override
            public void run() {
                if (orgLoadView != null) {
                    orgLoadView.removeView();
                    orgLoadView = null;
                }
            }
        });
    }

    //更新遮罩未显示时才允许返回
    public boolean enableBackPressed() {
        return orgLoadView == null;
    }

    @Override
    public void onCacheUpdate() {
        if (orgLoadView != null) {
            // Sets the overlay to 100 before removing it, since the DownloadOrgUtil progress
            // formula stops below 100.
            orgLoadView.downloadProgress(100);
        }
        dismissDialog();
        CacheUpdateManager.getInstance().removeListener(this);
    }
}
