/*
 * Runs the app's self-update from a server-supplied UpdateInfo. updateCheck first looks for an
 * earlier download recorded under key_app_update_id and installs it directly if the file is a real
 * .apk, carries this app's package name and signatures, and is not reported by
 * Utils.isAppMustUpdate as older than the server version. Otherwise the record and file are
 * discarded and AppDownLoadManage starts a new download. Progress and failure callbacks are posted
 * through a main-looper Handler, so IUpdateDialogView methods always run on the UI thread. If any
 * step throws, the download URL is handed to an ACTION_VIEW intent instead.
 */
package com.snail.jj.block.login.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.login.bean.UpdateInfo;
import com.snail.jj.block.login.download.AppDownLoadManage;
import com.snail.jj.block.login.ui.IUpdateDialogView;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateDialogPresenter {
    private final String TAG = getClass().getSimpleName();

    /**
     * Holds one progress report, created fresh for each message so queued messages never share
     * mutable fields; the three values reach onSetProgressTotal unchanged.
     */
    public class UpdateItem {
        public int flag;
        public int value;
        public int total;
    }

    /**
     * Message.what codes dispatched by the handler's switch.
     */
    private final int UPDATE_MAIN_VIEW = 1;
    private final int UPDATE_FAIL_MAIN_VIEW = 2;
    private final int UPDATE_UNKNOWN = 3;

    /**
     * downLoadNewApp sets this to true only once a download actually starts, not when the network
     * check fails.
     */
    private boolean mMustUpdateApp = false;

    public boolean ismMustUpdateApp() {
        return mMustUpdateApp;
    }

    public void setmMustUpdateApp(boolean mustUpdateApp) {
        this.mMustUpdateApp = mustUpdateApp;
    }

    private IUpdateDialogView mUpdateDialogView;
    private Handler mHandler;

    public UpdateDialogPresenter(IUpdateDialogView view) {
        mUpdateDialogView = view;
        // Bound to the main looper, so download callbacks arriving on any thread are replayed on
        // the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPDATE_MAIN_VIEW:
                        UpdateItem item = (UpdateItem) msg.obj;
                        mUpdateDialogView.onSetProgressTotal(item.flag, item.value, item.total);
                        break;
                    case UPDATE_FAIL_MAIN_VIEW:
                        mUpdateDialogView.onUpdateFail();
                        break;
                }
            }
        };
    }

    private void doUpdate(UpdateInfo updateBean) throws Exception {
        // The default of -1 means no earlier download was recorded; any non-negative value is a
        // download id from a previous attempt.
        long id = (long) SpUtils.getInstance().get("key_app_update_id", -1L);
        if (id >= 0) {
            String path = Utils.getDownLoadPathFromDownLoadId(id);
            // A stale record, with an empty path, a non-.apk name or no regular file on disk, is
            // dropped before downloading again.
            if (TextUtils.isEmpty(path) || !path.endsWith(".apk") || !new File(path).isFile() || !new
                    File(path).exists()) {
                Logger.i(TAG, "doUpdate, path = " + path);
                SpUtils.getInstance().remove("key_app_update_id", true);
                downLoadNewApp(updateBean);
                return;
            }

            // A package with different signatures or too old a version is useless, so both the
            // stored id and the file are removed before the new download.
            if (!isSignedLikeThisApp(path)
                    || Utils.isAppMustUpdate(Utils.getApkVersion(path), updateBean.getSVersionNo() + "")) {
                SpUtils.getInstance().remove("key_app_update_id", true);
                Utils.removeDownFileFromDownLoadId(id);
                downLoadNewApp(updateBean);
            } else {
                // The already downloaded package is current enough, install it directly
                Utils.installAPK(path, mUpdateDialogView.getContext());
            }
        } else {
            Logger.i(TAG, "doUpdate, id < 0");
            downLoadNewApp(updateBean);
        }
    }

    /**
     * The package name must match, and both signature arrays must be non-null and non-empty, or
     * the result is false. getPackageInfo throws NameNotFoundException on a failed lookup; that
     * propagates to updateCheck's browser fallback.
     */
    private boolean isSignedLikeThisApp(String path) throws Exception {
        Context context = mUpdateDialogView.getContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (own.signatures == null || own.signatures.length == 0) {
            return false;
        }
        // Compared as sets, so order and duplicates are ignored: archive [A, B] against own [B, A]
        // gives true.
        return new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(own.signatures)));
    }

    public void updateCheck(UpdateInfo updateBean) {
        // A null bean is ignored silently, with no download and no browser fallback.
        if (updateBean == null) {
            return;
        }
        try {
            doUpdate(updateBean);
        } catch (Exception e) {
            // Any exception from doUpdate, including a failed signature lookup, falls back to
            // opening the URL externally.
            checkDownloadState(true, updateBean.getSFileUrl());
        }
    }

    private void downLoadNewApp(UpdateInfo updateBean) {
        // Without a network, the user only gets a toast; the button stays enabled and the
        // must-update flag is left unchanged.
        if (!NetUtil.isNetworkAvailable(mUpdateDialogView.getContext())) {
            ToastUtil.getInstance().showToastBottom(mUpdateDialogView.getContext(), MyApplication.getInstance()
                    .getString(R.string.network_error));
            return;
        }
        setmMustUpdateApp(true);
        mUpdateDialogView.updateBtnEnable(false);
        // Reports 0 of 100 at once, so the view shows progress before the first real callback.
        sendProcess(1, 0, 100);
        // The receiver and listener are set before downFileFromUrl, so callbacks from the new
        // download reach this presenter.
        AppDownLoadManage.getInstance().registerReceiver(mUpdateDialogView.getContext());
        AppDownLoadManage.getInstance().setmLoadListener(new AppDownLoadManage.AppDownLoadListener() {
            @Override
            public void onUpdate(int flag, int value, int total) {
                Logger.v("ME", flag + "------" + value + "---------" + total);
                sendProcess(flag, value, total);
            }

            @Override
            public void onFail() {
                Logger.i("ME", "UpdateDialog OnFail");
                Message message = mHandler.obtainMessage(UPDATE_FAIL_MAIN_VIEW);
                mHandler.sendMessage(message);
            }
        });
        AppDownLoadManage.getInstance().downFileFromUrl(mUpdateDialogView.getContext(), updateBean.getSFileUrl());
    }

    private void checkDownloadState(boolean tryBrowser, String sFileUrl) {
        // The only caller passes true, so the URL is always opened with ACTION_VIEW here.
        if (tryBrowser) {
            // 试着让浏览器下载
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sFileUrl));
            mUpdateDialogView.getContext().startActivity(intent);
        }
    }

    private void sendProcess(int flag, int value, int total) {
        UpdateItem item = new UpdateItem();
        item.flag = flag;
        item.total = total;
        item.value = value;
        Message message = mHandler.obtainMessage(UPDATE_MAIN_VIEW);
        message.obj = item;
        mHandler.sendMessage(message);
    }
}
