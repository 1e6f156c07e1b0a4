/*
 * Application object that starts app-wide services and holds process-wide state, which other code
 * reads through the static getInstance. onCreate first sets up the HTTP client and the two
 * preference stores. It then sets up the lifecycle listener, crash handler, two cached server
 * fetches, the notification channel and push. The activity registry is filled by createActivity
 * and emptied by destroyActivity, with the newest entry last, and callers use it to find, walk or
 * finish open screens. Server data is cached in memory fields and reloaded from SpUtils when
 * memory is empty, and push-token and log uploads guard against repeating.
 */
package com.snail.jj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.snail.http.api.server.BBSService;
import com.snail.http.api.server.JJService;
import com.snail.http.api.server.OrgService;
import com.snail.http.api.server.OtherService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.base.ResultSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.jj.block.IActivityForceFinish;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.videoconference.VideoChattingActivity;
import com.snail.jj.block.contacts.ui.base.Messenger;
import com.snail.jj.block.oa.snail.bean.OAEmployee;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.block.snailbar.bean.BarMsg;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.logcrash.CrashHandler;
import com.snail.jj.net.product.bean.SerCodeEnBean;
import com.snail.jj.notification.NotificationHelper;
import com.snail.jj.service.UploadLogWorker;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.utils.VersionUtils;
import com.snail.jj.zxing.ActivityLifeCycleListener;
import com.tortetro.alive.Alive;
import com.brivirix.push.jpush.JPushUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class MyApplication extends Application implements androidx.work.Configuration.Provider {

    /**
     * Set in attachBaseContext, before onCreate runs, so getInstance returns null only until the
     * base context is attached.
     */
    private static MyApplication sIntance = null;

    private boolean hasLogin = false;                           // 是否登录了的标识;
    private boolean appNeedUpdate = false; // APP是否需要更新
    private ActivityLifeCycleListener activityLifeCycleListener; // Activity的生命周期监听
    /**
     * Registry of live activities in registration order: index 0 is the oldest and the last entry
     * is treated as the current screen; an activity already present is not added again.
     */
    private List<android.app.Activity> mActivityList = new ArrayList<android.app.Activity>(
            5);    // 保存运行着的页面对像
    private BarMsg mBarMsg = null;
    private boolean debuggable;

    private static final String TAG = "MyApplication";

    private List<OAEmployee> allEmps = null;

    private SerCodeEnBean mSerCodeEnBean = null;

    public static MyApplication getInstance() {
        return sIntance;
    }

    private boolean isUpPushToken;

    /**
     * The periodic log-upload request last enqueued by uploadLogWork; its tag holds the account
     * name, and that tag is how a repeat call is detected.
     */
    private PeriodicWorkRequest uploadLogRequest;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sIntance = MyApplication.this;

        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // can be loaded on older platform versions.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        debuggable = false;
        // These initialisations must stay above getProxyInfo and getSerInfoMsg, which issue
        // requests and read SpUtils.
        ClientFactory.init(this, false);

        // 初始化sp文件工具类
        SpUtils.getInstance().init(this);
        SpUserUtils.getInstance().init(this);

        sIntance = MyApplication.this;

        // 启用全局隐式跳转
        AppManager.enableImplicit();

        // Activity生命周期回调
        activityLifeCycleListener = new ActivityLifeCycleListener();
        // isForeground reads this listener, so calling isForeground before this point would
        // dereference null.
        registerActivityLifecycleCallbacks(activityLifeCycleListener);

        Messenger.getInstance().init();

        //crash处理
        CrashHandler.getInstance().initialize(this);

        getProxyInfo();

        getSerInfoMsg();

        // 创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id created here is the one registerAlive passes to setChannelId, so
            // registerAlive should run only after onCreate.
            NotificationHelper.getInstance().deleteOldChannel();
            NotificationHelper.getInstance().createNotificationChannel("jj_notification_default");
        }

        // 初始化推送服务
        JPushUtil.init(this, debuggable);
    }

    /**
     * 获取代理信息，每天最多请求一次
     */
    private void getProxyInfo() {
        // The stored time moves forward only in onSuccess, so a failed request keeps the old time
        // and is tried again on the next launch; skipping depends on CommonUtil.isSameData for the
        // stored and current milliseconds.
        long old = SpUtils.getInstance().getProxyTime();
        long now = System.currentTimeMillis();
        if (CommonUtil.isSameData(old, now)) {
            return;
        }
        JJService.getProxyInfo(new ResultStringSubscriber(MyApplication.this) {

            @Override
            public void onSuccess(String json) {
                // Stores now, the time captured before the request was sent, not the completion
                // time.
                SpUtils.getInstance().setProxyTime(now);
                SpUtils.getInstance().setProxyJson(json);
            }
        });
    }

    private void getSerInfoMsg() {
        long old = SpUtils.getInstance().getServerInfoTime();
        long now = System.currentTimeMillis();
        // Both conditions must hold to skip: a usable cached bean (getSerCode also reloads it from
        // SpUtils) and a stored time matching now. With no bean, as on first launch or after a
        // stored reply whose code is not 0, the request is sent whatever the time.
        if (getSerCode() != null && CommonUtil.isSameData(old, now)) {
            return;
        }
        OrgService.getSerInfoMsg(VersionUtils.getAppVersionName(),new ResultSubscriber<SerCodeEnBean>(this) {
            @Override
            public void onSuccess(SerCodeEnBean serCodeEnBean) {
                // Only replies with code 0 are kept; any other reply leaves the memory field,
                // stored JSON and stored time unchanged, so the next launch asks again.
                if(serCodeEnBean != null && serCodeEnBean.getCode() == 0) {
                    mSerCodeEnBean = serCodeEnBean;
                    SpUtils.getInstance().setServerInfoTime(System.currentTimeMillis());
                    SpUtils.getInstance().setServerInfoJson(new Gson().toJson(serCodeEnBean));
                }
            }
        });
    }


    /**
     * Registers the Alive component with a pending intent that opens the guide screen, the default
     * notification channel, the small icon, the app name and running text, with background music
     * and crash-restart UI enabled; debuggable sets its debug flag.
     */
    public void registerAlive() {
        Intent intent = new Intent();
        // Explicit launcher-style intent for the guide screen; FLAG_ACTIVITY_NEW_TASK is required
        // because it is started from outside any activity.
        intent.setClassName(MyApplication.getInstance().getPackageName(),"com.snail.jj.block.login.ui.GuideActivity");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // 初始化 alive
        Alive.getInstance()
                .setPendingIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .isDebug(debuggable)
                .setChannelId("jj_notification_default")
                .setSmallIcon(NotificationHelper.getInstance().getSmallIcon())
                .setTitle(getString(R.string.app_snail_name))
                .setContent(getString(R.string.notification_running))
                .setBackgroundMusicEnabled(true)
                .setCrashRestartUIEnabled(true)
                .register(this);
    }

    public void unregisterAlive() {
        Alive.getInstance().unregister(this);
    }

    public boolean isForeground() {
        return activityLifeCycleListener.isForeground();
    }


    public boolean isAppNeedUpdate() {
        return appNeedUpdate;
    }


    public BarMsg getBarPageMsg() {
        return mBarMsg;
    }

    public SerCodeEnBean getSerCode() {
        // Lazy load: when memory is empty, the JSON saved by getSerInfoMsg is parsed and kept only
        // if its code is 0; otherwise null is returned and the stored JSON is parsed again on
        // every later call.
        if(mSerCodeEnBean == null){
            String json = SpUtils.getInstance().getServerInfoJson();
            if(!TextUtils.isEmpty(json)) {
                SerCodeEnBean serCodeEnBean = new Gson().fromJson(json, SerCodeEnBean.class);
                if(serCodeEnBean != null && serCodeEnBean.getCode() == 0) {
                    mSerCodeEnBean = serCodeEnBean;
                }
            }
        }
        return mSerCodeEnBean;

    }

    public void getTidsLanguage() {
        // Fetches only when ThemeManager reports isSnailComp and no BarMsg is cached; a null reply
        // leaves mBarMsg null, so the next call fetches again.
        if (ThemeManager.getInstance().isSnailComp() && getBarPageMsg() == null) {
            BBSService.getCanteenData(new ResultSubscriber<BarMsg>(this) {

                @Override
                public void onSuccess(BarMsg barPageMsg) {
                    if (barPageMsg != null) {
                        mBarMsg = barPageMsg;
                    }
                }
            });
        }
    }

    @Override
    public void onTerminate() {
        Log.i(TAG, "MyApplication----onTerminate");
        super.onTerminate();
        unregisterAlive();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Glide trims to the level the system passes in; onLowMemory below clears Glide's memory
        // cache entirely instead.
        Glide.get(this).trimMemory(level);
    }

    @Override
    protected void finalize() throws Throwable {
        Log.i(TAG, "MyApplication----finalize");
        super.finalize();
    }

    /**
     * No manifest merger brings in WorkManager's start-up provider, so WorkManager initialises
     * itself on first use from this configuration. Work runs in the app's main process.
     */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    public boolean isDebuggable() {
        return debuggable;
    }


    public boolean isHasLogin() {
        return hasLogin;
    }


    public void finishAllActivity() {
        // Loops over a copy so that changes to mActivityList while activities are being finished
        // cannot disturb the loop; the copy is walked from newest to oldest.
        List<Activity> temp = new ArrayList<Activity>(5);
        temp.addAll(mActivityList);
        for (int index = temp.size() - 1; index >= 0; index--) {
            Activity activity = temp.get(index);
            // Three ways to close: IActivityForceFinish screens use their own forceFinishActivity,
            // a VideoChattingActivity is disconnected with true (destroyVideoMeetingActivity
            // passes false), and every other activity gets finish().
            if (activity instanceof IActivityForceFinish) {
                ((IActivityForceFinish)activity).forceFinishActivity();
            } else {
                if(activity instanceof VideoChattingActivity){
                    ((VideoChattingActivity)activity).disconnectAndExist(true);
                }else{
                    activity.finish();
                }
            }

        }

        temp.clear();
        // The registry is emptied at once rather than waiting for each activity to be passed to
        // destroyActivity.
        mActivityList.clear();
    }

    public void createActivity(Activity activity) {
        // contains uses equals, so registering the same activity twice leaves one entry in its
        // first position.
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    /**
     * 搜索Class对应的界面，没找到，返回null
     */
    public Activity searchActivity(Class handler) {
        // Matches by simple class name, not by Class, so same-named classes in different packages
        // also match; the scan runs newest first and returns the most recent match.
        for (int index = mActivityList.size() - 1; index >= 0; index--) {
            Activity activity = mActivityList.get(index);
            if (Objects.equals(activity.getClass().getSimpleName(), handler.getSimpleName())) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 搜索Class对应的全部界面
     */
    public List<Activity> searchActivityAll(Class handler){
        // Results come newest first because the loop walks backwards; when nothing matches, an
        // empty list is returned rather than null.
        List<Activity> list = new ArrayList<Activity>();
        for (int index = mActivityList.size() - 1; index >= 0; index--) {
            Activity activity = mActivityList.get(index);
            if (Objects.equals(activity.getClass().getSimpleName(), handler.getSimpleName())) {
                list.add(activity);
            }
        }
        return list;
    }

    public void destroyActivity(Activity activity) {
        if (mActivityList.contains(activity)) {
            mActivityList.remove(activity);
        }
    }

    /**
     * 主界面是否启动了了的？
     */
    public boolean isMainActivityStart() {
        for (Activity activity : mActivityList) {
            if (activity instanceof MainFragmentActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * The last registered activity counts as current; null when the registry is empty.
     */
    public Activity getCurrentActivity() {
        if (!mActivityList.isEmpty()) {
            int lastIndex = (mActivityList.size() - 1);
            return mActivityList.get(lastIndex);
        } else
        {
            return null;
        }
    }

    //得到缓存的activity
    public Activity isExitInCache(Class cls) {
        // Uses the same simple-name match as searchActivity but scans oldest first, so with two
        // instances this returns the earlier one.
        for (Activity activity : mActivityList) {
            if (Objects.equals(activity.getClass().getSimpleName(), cls.getSimpleName())) {
                return activity;
            }
        }
        return null;
    }

    public Activity getPreActivity(Activity curActivity) {
        if (!mActivityList.isEmpty()) {
            int lastIndex;
            // If the top entry has curActivity's class, the entry below it is returned; otherwise
            // the top entry itself is returned. With [Main, A, B], curActivity B gives index 1 (A)
            // and curActivity C gives index 2 (B). With only [B] and curActivity B, the index is
            // -1 and null is returned.
            if (Objects.equals(mActivityList.get(mActivityList.size() - 1).getClass(), curActivity.getClass())) {
                lastIndex = (mActivityList.size() - 2);
            } else {
                lastIndex = (mActivityList.size() - 1);
            }
            if (lastIndex < 0) {
                return null;
            }
            return mActivityList.get(lastIndex);
        } else
        {
            return null;
        }
    }

    /**
     * 关闭除主界面外的所有页面
     */
    public void gotoMainActivity() {
        // This method calls finish on each non-main screen but removes nothing from the registry
        // itself.
        for (Activity activity : mActivityList) {
            if (activity instanceof MainFragmentActivity) {
                continue;
            }
            activity.finish();
        }
    }

    public MainFragmentActivity getMainActivity() {
        for (Activity activity : mActivityList) {
            if (activity instanceof MainFragmentActivity) {
                return (MainFragmentActivity) activity;
            }
        }
        return null;
    }


    public void destroyVideoMeetingActivity(){
        // Acts only on the first VideoChattingActivity in registration order, passing false,
        // unlike finishAllActivity.
        for (Activity activity : mActivityList) {
            if (activity instanceof VideoChattingActivity) {
                ((VideoChattingActivity)activity).disconnectAndExist(false);
                break;
            }
        }
    }

    public void setHasLogin(boolean hasLogin) {
        this.hasLogin = hasLogin;
    }


    public void setAppNeedUpdate(boolean appNeedUpdate) {
        this.appNeedUpdate = appNeedUpdate;
    }

    /**
     * 配置改变时回调
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 低内存时回调
     */
    @Override
    public void onLowMemory() {
        Glide.get(this).clearMemory();

        super.onLowMemory();
    }

    public List<OAEmployee> getAllEmps() {
        return allEmps;
    }

    public void setAllEmps(List<OAEmployee> allEmps) {
        this.allEmps = allEmps;
    }

    public void resetUpPushToken() {
        isUpPushToken = false;
    }

    /**
     * 上传推送token
     */
    public void registerPushInfo(final String token) {
        // Uploads at most once until resetUpPushToken is called, because the flag is set only in
        // onSuccess. A failed upload, or one skipped for an empty token or a logged-out state, can
        // be retried by calling again.
        if (!TextUtils.isEmpty(token) && MyApplication.getInstance().isHasLogin() && !isUpPushToken) {
            OtherService.registerPushInfo(token, getPackageName(), new ResultStringSubscriber(MyApplication.this) {

                @Override
                public void onSuccess(String response) {
                    isUpPushToken = true;
                    String log = token + "--register push info request response is :" + response;
                    ChatClientManager.getInstance().trace("push/saveTokenInfo", log);
                }
            });
        }
    }

    /**
     * 上传日志
     * WorkManager 处理，周期重复执行
     */
    @SuppressLint("RestrictedApi")
    public synchronized void uploadLogWork() {

        // synchronized stops two callers from both passing this check and enqueuing twice. An
        // existing request tagged with the current account name means upload is already scheduled;
        // with a different account the method goes on to schedule a new request.
        if (uploadLogRequest != null && uploadLogRequest.getTags().contains(AccountUtils.getAccountName())) {
            // 说明已经有上传日志的任务了，不需要重复执行
            return;
        }

        // Any non-empty value stored under key_need_upload_log in the per-user store enables
        // upload; an empty or missing value schedules nothing.
        String need_upload_log = (String) SpUserUtils.getInstance().get("key_need_upload_log", "");

        if (TextUtils.isEmpty(need_upload_log)) {
            // 没有需要上传日志的标记
            return;
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .build();

        // Repeats every 2 hours, and because of the constraint above it runs only on an unmetered
        // network.
        uploadLogRequest = new PeriodicWorkRequest.Builder(UploadLogWorker.class, 2, TimeUnit.HOURS)
                .setConstraints(constraints)
                // 帐号作为唯一标识
                .addTag(AccountUtils.getAccountName())
                .build();

        // Plain enqueue, not unique work, so WorkManager does not merge repeats by itself; the tag
        // check at the top is what prevents them.
        WorkManager.getInstance(this).enqueue(uploadLogRequest);
    }

    /**
     * 取消上传日志
     */
    public void cancelUploadLogWork() {
        // Does nothing if uploadLogWork never built a request. The field keeps its value after
        // cancelling, so a later uploadLogWork for the same account returns at its first check.
        if (uploadLogRequest == null) {
            return;
        }
        // 取消后续任务
        WorkManager.getInstance(this).cancelWorkById(uploadLogRequest.getId());
    }

    /**
     * 启动Service，8.0及以上以前台Service方式启动
     */
    public void startServer(Intent intent) {
        // From Android 8.0 a service started in the background must be started with
        // startForegroundService and must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    public String toString() {
        return "com.snail.jj.MyApplication";
    }
}
