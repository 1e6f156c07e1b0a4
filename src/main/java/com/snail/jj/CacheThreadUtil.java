/*
 * Reloads every in-memory cache in one fixed sequence. loadCache marks a run as started and queues
 * load() on the thread pool. load() fills the caches, clears the run flags under the object's
 * lock, sends two cache broadcasts, and then either starts one pending reload or passes the
 * listener a single main-thread callback. mLoading, mReloadPending, mDirect and mListener are
 * shared between callers and the worker and are only read or written inside synchronized code.
 */
package com.snail.jj;

import com.snail.jj.block.contacts.cache.FrequentCache;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.chatsdk.ThreadPoolManager;
import com.snail.jj.db.cache.DeptCache;
import com.snail.jj.db.cache.EmpCache;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.cache.EntManagerCache;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.cache.FriOperateCache;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.cache.FriendEntCache;
import com.snail.jj.db.cache.FriendEntEmpCache;
import com.snail.jj.db.cache.ServerNumCache;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;

/**
 * 登录后加载内存缓存（企业、部门、人员、好友、服务号、常用联系人、主题），完成后通知监听者并发送缓存更新广播。
 * 加载在后台单线程中进行，每次都重新读库（组织架构同步后不经 reset 直接调用）；加载中再次请求时，本次结束后再加载一遍。
 * direct 为 true 时，联系人缓存一就绪就通知监听者，其余（扩展信息、常用联系人、主题）随后加载。
 */
public class CacheThreadUtil {

    private static final String TAG = "CacheThreadUtil";
    /** ContactOrganizationFragment.CACH_FINISHED_ACTION */
    private static final String ACTION_CACHE_FINISHED = "cach_finished_action";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile CacheThreadUtil instance;

    private CacheLoadCompleteListener mListener;
    private boolean mLoading = false;
    /**
     * Set when loadCache is called during a run. Any number of such calls collapse into a single
     * extra run.
     */
    private boolean mReloadPending = false;
    private boolean mDirect = false;

    public interface CacheLoadCompleteListener {
        void cacheLoadComplete();
    }

    public static CacheThreadUtil getInstance() {
        if (instance == null) {
            synchronized (CacheThreadUtil.class) {
                if (instance == null) {
                    instance = new CacheThreadUtil();
                }
            }
        }
        return instance;
    }

    private CacheThreadUtil() {
    }

    public synchronized void setCacheLoadCompleteListener(CacheLoadCompleteListener listener) {
        mListener = listener;
    }

    public synchronized void setDirect(boolean direct) {
        mDirect = direct;
    }

    public synchronized void reset() {
        // 之后的加载从非 direct 开始，由 setDirect 再设
        mDirect = false;
    }

    public synchronized void loadCache() {
        if (mLoading) {
            // Example: three calls while a run is active give exactly one more run, started from
            // the end of load().
            mReloadPending = true;
            return;
        }
        mLoading = true;
        ThreadPoolManager.getInstance().executeSingle(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    private void load() {
        long start = System.currentTimeMillis();
        boolean direct;
        boolean notified = false;
        synchronized (this) {
            // Read and cleared at the start of the run, so a setDirect made after this point only
            // affects the next run.
            direct = mDirect;
            mDirect = false;
        }
        try {
            EntCache.getInstance().loadCache();
            EntManagerCache.getInstance().loadCache();
            DeptCache.getInstance().loadCache();
            EmpCache.getInstance().loadCache();
            FriendCache.getInstance().loadCache();
            FriendEntCache.getInstance().loadCache();
            FriendEntEmpCache.getInstance().loadCache();
            ServerNumCache.getInstance().loadCache();
            FriOperateCache.getInstance().loadCache();
            FriEntCache.getInstance().init();
            // In direct mode the listener fires once the contact caches and FriEntCache.init are
            // done, before the slower extension, frequent-contact and theme loads.
            if (direct) {
                notifyComplete();
                notified = true;
            }
            FriEntCache.getInstance().loadExtents();
            FrequentCache.getInstance().loadFrequentEmpCache();
            ThemeManager.getInstance().loadCache();
        } catch (Exception e) {
            Logger.e(TAG, "loadCache error", e);
        }
        Logger.i(TAG, "-----------loadCache time = " + (System.currentTimeMillis() - start));
        boolean again;
        synchronized (this) {
            // Cleared only after all loading, so loadCache calls made during the run set
            // mReloadPending instead of starting a parallel run.
            mLoading = false;
            again = mReloadPending;
            mReloadPending = false;
        }
        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_CACHE_UPDATE);
        ReceiverActions.sendBroadcast(ACTION_CACHE_FINISHED);
        // When a rerun is pending, a listener not yet notified waits for the rerun's completion
        // instead.
        if (again) {
            loadCache();
        } else if (!notified) {
            notifyComplete();
        }
    }

    /**
     * 监听者只通知一次，在主线程回调
     */
    private void notifyComplete() {
        final CacheLoadCompleteListener listener;
        synchronized (this) {
            listener = mListener;
            // Cleared so each registered listener is called at most once; a new run needs a new
            // setCacheLoadCompleteListener to notify again.
            mListener = null;
        }
        if (listener != null) {
            ThreadPoolManager.getInstance().executeMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.cacheLoadComplete();
                }
            });
        }
    }
}
