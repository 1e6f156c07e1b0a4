/*
 * Offers three ways to run work from one lazily created instance. A one-thread executor runs tasks
 * one at a time in submission order. A fixed eight-thread executor queues at most 1024 waiting
 * tasks. Runnables can also be posted to the main looper, with or without a delay.
 */
package com.snail.jj.chatsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 */
public class ThreadPoolManager {

    private static volatile ThreadPoolManager singleton;
    private ThreadPoolExecutor singleThreadPool;
    private Handler mainThread = new Handler(Looper.getMainLooper());

    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 60;
    private ThreadPoolExecutor mutilThreadPool;
    private LinkedBlockingQueue<Runnable> multiQueue;

    private ThreadPoolManager() {
        LinkedBlockingQueue<Runnable> singleQueue = new LinkedBlockingQueue<>();
        singleThreadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, singleQueue);
        // With core and maximum size both 8, the pool never grows past 8 threads. Once 1024 tasks
        // are waiting, execute rejects new ones, and ThreadPoolExecutor's default policy throws
        // RejectedExecutionException.
        multiQueue = new LinkedBlockingQueue<>(1024);
        mutilThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, multiQueue);
    }

    public static ThreadPoolManager getInstance() {
        if (singleton == null) {
            synchronized (ThreadPoolManager.class) {
                if (singleton == null) {
                    singleton = new ThreadPoolManager();
                }
            }
        }
        return singleton;
    }

    public void executeSingle(Runnable runnable) {
        singleThreadPool.execute(runnable);
    }

    public void executeMutil(Runnable runnable) {
        mutilThreadPool.execute(runnable);
    }

    public void executeMainThread(Runnable runnable) {
        mainThread.post(runnable);
    }

    public void executeMainThreadDelay(Runnable runnable, long delay) {
        mainThread.postDelayed(runnable, delay);
    }

}
