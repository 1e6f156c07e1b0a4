/*
 * Keeps one process-wide IM connection state and drives the login and reconnect cycle on top of
 * ChatClientManager. login() picks the server address, marks the state as connecting, starts the
 * client login and arms a 5-second timeout. The outcome comes back through postConnectionSuccessed
 * or postConnectionFailed, which hop to the main thread. connectionFailed then decides whether to
 * stop, send the user to the login page, fall back to a pop or direct address, or queue another
 * attempt through mReConnectRunnable. Each state change is reported to the registered listeners on
 * the main thread.
 */
package com.snail.jj.chatsdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.login.bean.UserInfo;
import com.snail.jj.block.login.util.LoginModeUtils;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.net.pop.PopManagerHelper;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.XmppBroadcastReceiver;
import com.snail.jj.xmpp.XmppTools;
import com.tortetro.jjchatsdk.ChatProxy;

import java.util.ArrayList;
import java.util.List;

public class ChatLoginManager implements XmppBroadcastReceiver.EventHandler {

    public static final String TAG = "ChatLoginManager";
    public static final String NETWORK_ERROR = "network_error";
    public static final String RECONNECTING = "reconnection";
    public static final String LOGOUT = "logout";
    private static volatile ChatLoginManager instance;
    // -1 未连接，0 已连接，1 连接中
    private volatile int mConnectedState = Constants.XmppConst.DISCONNECTED;
    /**
     * Cleared by the first login without a gray address; later attempts then reuse whatever AppUrl
     * holds, including a direct address set by connectionFailed.
     */
    private volatile boolean isFirstLaunch = true;
    /**
     * Timeouts, reconnects and listener notifications are all posted here, so they run one after
     * another on the main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * 重连时间设置
     */
    private final int RECONNECT_MIN_TIME = 5 * 1000;
    private final int RECONNECT_MAX_TIME = 7 * 60 * 1000;
    private int reconnectTime = RECONNECT_MIN_TIME;
    /**
     * Expected as "host:port". When non-empty, login uses it as the server and connectionFailed
     * skips the pop/direct fallback. Read from preferences in the constructor and cleared by
     * logoutByUser.
     */
    private String sGrayIpPort;
    private List<XmppBroadcastReceiver.IConnectionStatusCallback> mCallBackList;
    private Runnable mReConnectRunnable;
    // 定义超时任务
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // connectionSuccessed does not cancel this task, so this check stops a late timeout
            // from overriding a connection that already succeeded.
            if (mConnectedState == Constants.XmppConst.CONNECTED) {
                return;
            }
            Logger.i(TAG, "IM@ Login Timeout Runnable " + mTimeoutRunnable);
            // Reports the timeout code, which connectionFailed treats like a shutdown and answers
            // with the pop or direct-address fallback.
            postConnectionFailed(String.valueOf(ChatProxy.ENetStatusTimeout)); // 设置连接状态为未连接
            StringBuilder builder = new StringBuilder();
            builder.append("IM Login Timeout Runnable");
            ChatClientManager.getInstance().trace("IM-login-timeout", builder.toString());
        }
    };

    private ChatLoginManager() {
        // Every retry goes through this one instance, so removeCallbacks(mReConnectRunnable) can
        // cancel any pending retry.
        mReConnectRunnable = new Runnable() {
            @Override
            public void run() {
                // A connection may have succeeded between scheduling and running, in which case no
                // new login starts.
                if (mConnectedState == Constants.XmppConst.CONNECTED) {
                    return;
                }
                Logger.i(TAG, "IM@ mReConnectRunnable, connectedState = " + mConnectedState);
                getInstance().login(); // 重连
            }
        };

        sGrayIpPort = SpUserUtils.getInstance().getGrayIpPort();
        Log.i(TAG, "IM@ start connect IM+========= sGrayIpPort111111 = " + sGrayIpPort);
        mCallBackList = new ArrayList<>();
    }

    /**
     * Double-checked locking; it relies on instance being volatile so other threads never see a
     * half-built object.
     */
    public static ChatLoginManager getInstance() {
        if (null == instance) {
            synchronized (ChatLoginManager.class) {
                if (null == instance) {
                    instance = new ChatLoginManager();
                }
            }
        }
        return instance;
    }

    public String getsGrayIpPort() {
        return sGrayIpPort;
    }

    public void setsGrayIpPort(String sGrayIpPort) {
        this.sGrayIpPort = sGrayIpPort;
    }

    public synchronized void addListener(XmppBroadcastReceiver.IConnectionStatusCallback listener) {
        // Duplicates are ignored, so a listener is notified at most once per event.
        if (!mCallBackList.contains(listener)) {
            mCallBackList.add(listener);
        }
    }

    public synchronized void clearListener() {
        mCallBackList.clear();
    }

    public synchronized void removeListener(XmppBroadcastReceiver.IConnectionStatusCallback listener) {
        if (mCallBackList.contains(listener)) {
            mCallBackList.remove(listener);
        }
    }

    /**
     * The state and reason are captured when the call is made, not when the posted task runs.
     */
    private void performCallback(final int connectedState, final String reason) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                int l = mCallBackList.size();
                Logger.i("ME", "performCallback, state= " + connectedState + ", reason = " + reason + ", size = " + l);
                // Walks from the last index down, so a listener that removes itself during its
                // callback does not shift entries still to be visited.
                for (int i = l - 1; i >= 0; i--) {
                    mCallBackList.get(i).connectionStatusChanged(connectedState, reason);
                }
            }
        });
    }

    /**
     * 登录IM
     */
    private void login() {
        // With no account name or token, it returns without any callback or retry. This ends the
        // reconnect loop after logoutByUser empties the token.
        String userName = AccountUtils.getAccountName();
        // 未登录过不需要重连
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(SpUserUtils.getInstance().getToken())) {
            return;
        }

        // 首先检查网络连接是否正常
        if (!NetUtil.isNetworkAvailable(MyApplication.getInstance().getCurrentActivity())) {
            connectionFailed(NETWORK_ERROR);
        } else {
            // 开始登录
            postConnecting();

            Log.i(TAG, "IM@ start connect IM+========= sGrayIpPort = " + sGrayIpPort);
            //如果有灰度
            if (!TextUtils.isEmpty(sGrayIpPort)) {
                try {
                    // "abc:5222" gives two parts, so host "abc" and port 5222 are used. A value
                    // with no colon leaves AppUrl unchanged. "abc:x" throws in parseInt and falls
                    // back to the saved best address.
                    String[] split = sGrayIpPort.split(":");
                    if (split != null && 2 == split.length) {
                        AppUrl.HOST_IM_REAL = split[0];
                        AppUrl.PORT_IM_REAL = Integer.parseInt(split[1]);
                        Logger.i(TAG, "IM@ GrayIpPort=" + sGrayIpPort);
                        Log.d(TAG, "IM@ gray test ,go to connect gray server ");
                    }
                } catch (Exception e) {
                    AppUrl.HOST_IM_REAL = SpUserUtils.getInstance().getBestIp();
                    AppUrl.PORT_IM_REAL = SpUserUtils.getInstance().getBestPort();
                }
            } else {
                //第一次连接
                if (isFirstLaunch) {
                    //连接上次锁定的ip
                    AppUrl.HOST_IM_REAL = SpUserUtils.getInstance().getBestIp();
                    AppUrl.PORT_IM_REAL = SpUserUtils.getInstance().getBestPort();
                    // The saved best address is loaded only once, so a fallback address chosen
                    // after a failure is not overwritten on the next retry.
                    isFirstLaunch = false;
                }
            }

            String imHost = AppUrl.HOST_IM_REAL;
            int imPort = AppUrl.PORT_IM_REAL;
            Logger.i(TAG, "IM@ --ip = " + imHost + "--port = " + imPort);

            // A result of 0 means the attempt was started and the real outcome comes later. Any
            // other value is reported at once as the failure reason.
            int loginState = ChatClientManager.getInstance().
                    login(userName, SpUserUtils.getInstance().getToken(), AppUrl.HOST_IM_REAL, AppUrl.PORT_IM_REAL);
            StringBuilder builder = new StringBuilder("IM@ login start --login result ");
            builder.append(loginState)
                    .append("--ip = ")
                    .append(AppUrl.HOST_IM_REAL)
                    .append("--port = ")
                    .append(AppUrl.PORT_IM_REAL);
            Logger.i(TAG, builder.toString());
            ChatClientManager.getInstance().trace(builder.toString());
            if (loginState == 0) {
                // Clears any earlier timeout so at most one is pending per attempt.
                mMainHandler.removeCallbacks(mTimeoutRunnable);
                if (mConnectedState == Constants.XmppConst.CONNECTED) {
                    // 已经连接上了
                } else {
                    // 5s超时
                    mMainHandler.postDelayed(mTimeoutRunnable, 5000L);
                }
            } else {
                // The numeric result becomes the reason string. For example, 16 becomes "16",
                // which connectionFailed handles with a logout and no retry.
                postConnectionFailed(String.valueOf(loginState));
            }
        }
    }

    /**
     * 连接失败处理
     */
    public void postConnectionFailed(final String reason) {
        // Moves handling to the main thread, since failure reports can come from other threads.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionFailed(reason);
            }
        });
    }

    private void goLoginPage() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs from the application context, so the login page needs
                // FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK and finishAllActivity leave it as the only
                // screen.
                ToastUtil.getInstance().showToastBottom(MyApplication.getInstance(), R.string.login_service_err);
                AccountUtils.savePassword("");
                Intent login = new Intent(MyApplication.getInstance(), LoginModeUtils.getLoginPage());
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MyApplication.getInstance().startActivity(login);
                MyApplication.getInstance().finishAllActivity();
            }
        });
    }

    private void connectionFailed(String reason) {
        // The state is set before listeners are notified, so they see it as disconnected.
        mConnectedState = Constants.XmppConst.DISCONNECTED;
        performCallback(mConnectedState, reason); // 通知界面

        // 记录失败日志信息
        StringBuilder builder = new StringBuilder();
        builder.append("login failed reason: ").append(reason);
        builder.append("--ip = ").append(AppUrl.HOST_IM_REAL)
                .append("--port = ").append(AppUrl.PORT_IM_REAL);
        Log.i(TAG, "IM@ " + builder.toString());
        ChatClientManager.getInstance().trace("IM-login-fail", builder.toString());

        // For these two reason codes the IM session is torn down and no retry is queued. The user
        // is logged out and sent to the login page only if no login conflict or user logout is
        // already recorded.
        if ("16".equals(reason) || "17".equals(reason)) {
            Logger.i(TAG, "IM@ connectionFailed reason:" + reason);
            logout();
            if (!AccountUtils.isLoginConflict() && !AccountUtils.isLogoutByUser()) {
                XmppTools.getInstance().chatLogout();
                logoutByUser();
                goLoginPage();
            }
            // 移除该事件
            mMainHandler.removeCallbacks(mReConnectRunnable);
        } else if (TextUtils.equals(reason, LOGOUT) || AccountUtils.isLoginConflict()) {
            // An explicit logout or a login conflict stops retries without changing the address.
            mMainHandler.removeCallbacks(mReConnectRunnable);
        } else {
            // When offline, it retries after RECONNECT_MIN_TIME (5000 ms). That retry is only
            // queued if the main activity has started.
            if (!NetUtil.isNetworkAvailable(MyApplication.getInstance().getCurrentActivity())) {
                postReconnect(RECONNECT_MIN_TIME);
            } else {
                // Only without a gray address and only for shutdown or timeout. It starts pop if
                // pop is set up, otherwise it switches to the direct host on port 9876 and retries
                // at once. initPop runs in both cases.
                if (TextUtils.isEmpty(sGrayIpPort) && (String.valueOf(ChatProxy.ENetStatusShutDown).equals(reason) ||
                        String.valueOf(ChatProxy.ENetStatusTimeout).equals(reason))) {
                    if (PopManagerHelper.getInstance().isXmppPopSetted()) {
                        PopManagerHelper.getInstance().startPop();
                    } else { //连接直连地址
                        AppUrl.HOST_IM_REAL = AppUrl.getHostImDirect();
                        AppUrl.PORT_IM_REAL = 9876;
                        postReconnect();
                    }
                    //执行一次pop初始化
                    PopManagerHelper.getInstance().initPop();
                } else {
                    // Any other reason retries immediately with the same address.
                    postReconnect();
                }
            }
        }
    }

    private void postReconnect() {
        postReconnect(0);
    }

    public void postReconnect(final int delayMillis) {
        Logger.i(TAG, "IM@ postReconnect delay=" + delayMillis);
        // Cancels a queued retry first, so there is at most one pending.
        mMainHandler.removeCallbacks(mReConnectRunnable);
        // If the main activity has not started, nothing is queued and no RECONNECTING callback is
        // sent.
        if (MyApplication.getInstance().isMainActivityStart()) {
            performCallback(mConnectedState, RECONNECTING);
            mMainHandler.postDelayed(mReConnectRunnable, delayMillis);
        }
    }

    public void setDisConnectedState() {
        // Changes only the state and sends no listener callback.
        mConnectedState = Constants.XmppConst.DISCONNECTED;
    }

    public int getConnectedState() {
        return mConnectedState;
    }

    public boolean isIMConnected() {
        return mConnectedState == Constants.XmppConst.CONNECTED;
    }

    public void postConnectionSuccessed() {
        // Posts to the main thread so the state change and callback are in order with the other
        // posted events.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionSuccessed();
            }
        });
    }

    /**
     * 登录IM成功
     */
    private void connectionSuccessed() {
        Logger.i(TAG, "IM@ postConnecting connectionSucceed");
        mConnectedState = Constants.XmppConst.CONNECTED;
        // Saves the address that worked, so login can load it as the first address next time.
        SpUserUtils.getInstance().saveBestIp(AppUrl.HOST_IM_REAL);
        SpUserUtils.getInstance().saveBestPort(AppUrl.PORT_IM_REAL);

        performCallback(mConnectedState, ""); // 通知界面
    }

    public void postConnecting() {
        Logger.i(TAG, "IM@ postConnecting " + mConnectedState);
        // Set at once on the calling thread, but connecting() reads mConnectedState only when the
        // post runs, so it may report a later state.
        mConnectedState = Constants.XmppConst.CONNECTING;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                connecting();
            }
        });
    }

    private void connecting() {
        performCallback(mConnectedState, "");
    }

    @Override
    public void onNetChange() {
        // When the network drops, it is handled as a NETWORK_ERROR failure. When the network comes
        // back, it reconnects at once.
        boolean isNetAvailable = NetUtil.isNetworkAvailable(MyApplication.getInstance().getCurrentActivity());
        Logger.i(TAG, "IM@ onNetChange 网络现在" + isNetAvailable);
        if (!isNetAvailable) {
            connectionFailed(NETWORK_ERROR);
        } else {
            //网络可用时立即重连
            postReconnect(0);
        }
    }

    public void isConnectedTimein() {
        // Cancels both the pending timeout and any queued retry without changing the state.
        mMainHandler.removeCallbacks(mTimeoutRunnable);
        mMainHandler.removeCallbacks(mReConnectRunnable);
    }

    /**
     * Returns true whenever a gray address is set. If it is already in use nothing happens,
     * otherwise the session is dropped and a reconnect queued so login picks the gray address.
     * Returns false when no gray address is set.
     */
    public boolean reLoginByGray() {
        if (!TextUtils.isEmpty(sGrayIpPort)) {
            //如果当前登录的地址已经是灰度过的，则不进行灰度
            try {
                String[] split = sGrayIpPort.split(":");
                if (split != null && 2 == split.length) {
                    String hostIMReal = split[0];
                    int portIMReal = Integer.parseInt(split[1]);
                    if (AppUrl.HOST_IM_REAL.equals(hostIMReal) && AppUrl.PORT_IM_REAL == portIMReal) {
                        Logger.i(TAG, "IM@ reLoginByGray---当前登录的服务器地址已经是灰度");
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.i(TAG, "IM@ reLoginByGray");
            XmppTools.getInstance().chatLogout();
            setDisConnectedState();
            isConnectedTimein();
            postReconnect(0);
            return true;
        }
        return false;
    }

    /**
     * 关闭IM的连接和清理IM的缓存
     */
    public void logout() {
        Logger.i(TAG, "IM@ IM 退出登录，清理缓存");
        // Only closes the IM session. Listeners, the state and queued retries are left as they
        // are.
        XmppTools.getInstance().logout();
    }

    /**
     * 关闭IM的链接和用户登录信息和IM缓存
     */
    public void logoutByUser() {
        sGrayIpPort = null;
        // Listeners are removed here, so screens must register again after the next login.
        clearListener();
        mMainHandler.removeCallbacks(mReConnectRunnable);
        setDisConnectedState();

        MySqlFactory.getInstance().getChatManager().updateVoiceStatus();

        MyApplication.getInstance().setHasLogin(false);
        UserInfo.getInstance().emptyUserInfo();
        MessageListStatisCache.getInstance().clear();
        // With this flag set, later "16"/"17" failures skip the login-page redirect.
        AccountUtils.saveLogoutByUser(true);
        XmppTools.getInstance().setVoiceInvite(null);
        // An empty token makes login() return early, so no further IM login attempt is made until
        // it is set again.
        com.snail.jj.utils.SpUserUtils.getInstance().setToken("");
    }
}
