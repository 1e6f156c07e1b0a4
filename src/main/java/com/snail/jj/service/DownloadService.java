/*
 * Runs file downloads by routing commands to one DownloadManager created in onCreate. Commands
 * arrive as started intents built by getIntent, whose integer "type" extra selects refresh, pause,
 * delete, resume or add in onStartCommand, or as calls on the bound AIDL stub, which delegates
 * directly. Screens enter through startDownload, which checks the download database for the URL
 * and either adds it at once or asks the user first. Destroying the service or removing its task
 * pauses every download.
 */
package com.snail.jj.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.snail.jj.IDownloadService;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.oa.snail.ui.DownloadActivity;
import com.snail.jj.db.download.DownloadDB;
import com.snail.jj.download.DownloadManager;
import com.snail.jj.download.DownloadTask;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.OADownloadEvent;
import com.snail.jj.notification.NotificationHelper;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.ToastUtil;

import java.util.List;

public class DownloadService extends Service {

    /**
     * Created in onCreate; onStartCommand, the binder and onDestroy all assume it is set.
     */
    private DownloadManager mDownloadManager;

    /**
     * Builds an action-based intent, and setPackage limits it to this app, as Android requires for
     * service intents that are not explicit. Only the first optional baseUrl is kept, under
     * "base_key"; a null name leaves the "name" extra absent.
     */
    public static Intent getIntent(int what, String url, String name, String... baseUrl) {
        Intent service = new Intent("com.snail.service.ACTION_DOWNLOAD_SERVICE");
        service.putExtra("type", what);
        service.putExtra("url", url);
        if (name != null) {
            service.putExtra("name", name);
        }

        if (baseUrl != null && baseUrl.length > 0) {
            service.putExtra("base_key", baseUrl[0]);
        }
        service.setPackage(MyApplication.getInstance().getPackageName());
        return service;
    }

    /**
     * Each stored status for the URL is checked, and any value of zero or more counts as in
     * progress. For example, [-1, 0] shows the downloading prompt, [-1] shows the
     * already-downloaded prompt, and an empty list starts the add at once with a toast.
     */
    public static void startDownload(Context context, final String url, final String name) {
        DownloadDB downloadDB = new DownloadDB(context);
        List<Integer> statusList = downloadDB.findDownloadStatus(url);
        boolean isDownloading = false; //是否在下载中
        if (!statusList.isEmpty()) {
            for (int status : statusList) {
                if (status >= 0) {
                    isDownloading = true;
                    break;
                }
            }
            if (isDownloading) {
                //弹出已在下载中的提示框
                DialogManager.getInstance().showDownloadDialog(context, context.getString(R.string.tip_downloading), new DialogManager.OnDownloadDialogListener() {
                    // The delete intent goes out before the add because case 6 ignores a URL the
                    // manager still holds as a task; the bus event is posted between the two.
                    @Override
                    public void onYesClick() {
                        //删除当前任务后重新下载
                        context.startService(getIntent(4, url, name));
                        BusProvider.getInstance().post(new OADownloadEvent(false));
                        context.startService(getIntent(6, url, name));
                        ToastUtil.getInstance().showToastBottom(context, R.string.file_downloading);
                    }

                    @Override
                    public void onCheckClick() {
                        DownloadActivity.startActivity(context, url);
                    }

                    @Override
                    public void onNoClick() {
                    }
                });
            } else {
                //弹出已下载过的提示框
                DialogManager.getInstance().showDownloadDialog(context, context.getString(R.string.tip_downloaded), new DialogManager.OnDownloadDialogListener() {
                    @Override
                    public void onYesClick() {
                        //进行当前下载
                        context.startService(getIntent(6, url, name));
                        ToastUtil.getInstance().showToastBottom(context, R.string.file_downloading);
                    }

                    @Override
                    public void onCheckClick() {
                        DownloadActivity.startActivity(context, url);
                    }

                    @Override
                    public void onNoClick() {
                    }
                });
            }
        } else {
            //进行当前下载
            context.startService(getIntent(6, url, name));
            ToastUtil.getInstance().showToastBottom(context, R.string.file_downloading);
        }
    }

    /**
     * Stub returned from onBind, with every method forwarding to the shared manager. addTask
     * passes a null base key and skips the hasTask and paused-task checks that case 6 applies.
     */
    private class DownloadServiceImpl extends IDownloadService.Stub {
        @Override
        public void startManage() throws RemoteException {
            mDownloadManager.startManage();
        }

        @Override
        public void addTask(String url, String name) throws RemoteException {
            mDownloadManager.addTask(url, name, null);
        }

        @Override
        public void pauseTask(String url) throws RemoteException {
            mDownloadManager.pauseTask(url);
        }

        @Override
        public void deleteTask(String url, String name) throws RemoteException {
            mDownloadManager.deleteTask(url, name);
        }

        @Override
        public void continueTask(String url) throws RemoteException {
            mDownloadManager.continueTask(url);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadServiceImpl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadManager = new DownloadManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("DownloadService", "start DownloadService ！");
        // From API 26, a service launched with startForegroundService must call startForeground
        // soon after. Entering and leaving the foreground at once meets that requirement without
        // leaving the notification up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, NotificationHelper.getInstance().getQuietNotification());
            stopForeground(true);
        }
        // Only intents carrying the download action are handled; anything else goes straight to
        // the super return.
        if (null != intent && intent.getAction().equals("com.snail.service.ACTION_DOWNLOAD_SERVICE")) {
            int what = intent.getIntExtra("type", -1);
            String url;
            String name;
            String baseKey;
            switch (what) {
                case 2: // 更新列表
                    // On first use, type 2 starts the manager; otherwise it asks the manager to
                    // re-broadcast all tasks already added.
                    if (!mDownloadManager.isRunning()) {
                        mDownloadManager.startManage();
                    } else {
                        mDownloadManager.reBroadcastAddAllTask();
                    }
                    break;

                case 3: // 暂停
                    url = intent.getStringExtra("url");
                    // An empty or missing URL drops the command; the same check guards delete and
                    // resume.
                    if (!TextUtils.isEmpty(url)) {
                        mDownloadManager.pauseTask(url);
                    }
                    break;

                case 7: // 全部暂停
                    mDownloadManager.pauseAllTask();
                    break;

                case 4: // 删除
                    url = intent.getStringExtra("url");
                    name = intent.getStringExtra("name");
                    if (!TextUtils.isEmpty(url)) {
                        mDownloadManager.deleteTask(url, name);
                    }
                    break;

                case 5: // 继续
                    url = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(url)) {
                        mDownloadManager.continueTask(url);
                    }
                    break;
                case 6: // 添加下载
                    url = intent.getStringExtra("url");
                    name = intent.getStringExtra("name");
                    baseKey = intent.getStringExtra("base_key");
                    // The add is ignored when the URL is empty or already has a task. With a base
                    // key, a paused task matching the URL and key is resumed instead, and the
                    // break leaves the switch so no second task is created. Otherwise a new task
                    // is added with the key, which may be null.
                    if (!TextUtils.isEmpty(url) && !mDownloadManager.hasTask(url)) {
                        if (!TextUtils.isEmpty(baseKey)) {
                            DownloadTask task = mDownloadManager.getPauseTask(url, baseKey);
                            if (task != null) {
                                mDownloadManager.continueTask(task);
                                break;
                            }
                        }
                        mDownloadManager.addTask(url, name, baseKey);
                    }
                    break;
                default:
                    break;
            }
        }
        // Defers to Service's default return value, which is START_STICKY for apps targeting API 5
        // or later.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.i("DownloadService", "-------onDestroy");
        super.onDestroy();
        // Every task is paused when the service is destroyed; onTaskRemoved does the same when the
        // user removes the app's task from recents.
        mDownloadManager.pauseAllTask();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.i("DownloadService", "-------onTaskRemoved");
        mDownloadManager.pauseAllTask();
        super.onTaskRemoved(rootIntent);
    }
}
