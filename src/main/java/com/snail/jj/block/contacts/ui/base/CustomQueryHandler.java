/*
 * Runs queries off the main thread and hands their results back on it. startQuery packs the token
 * and arguments into a WorkerArgs and posts it to a worker handler on one HandlerThread shared by
 * every instance. The worker calls processQuery, stores the result in that same WorkerArgs, and
 * sends it with the same token back to the handler that started it. That handler runs on the main
 * looper and passes the result to onQueryComplete.
 */
package com.snail.jj.block.contacts.ui.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.snail.jj.utils.Logger;

import java.util.Map;

/**
 * Similar to AsyncQueryHandler: runs queries on a shared worker thread and
 * delivers the results back on the main thread.
 *
 */
public abstract class CustomQueryHandler extends Handler {
    private static final String TAG = "CustomQueryHandler";

    protected final static class WorkerArgs {
        public Handler handler;

        public String searchStr;

        public Object result;

        public Map<String, Object> otherParams;
    }

    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            WorkerArgs args = (WorkerArgs)msg.obj;

            int token = msg.what;

            args.result = processQuery(token, args.searchStr, args.otherParams);

            Message reply = args.handler.obtainMessage(token);
            reply.obj = args;

            Log.d(TAG, "WorkerHandler.handleMsg: reply.what=" + reply.what);
            reply.sendToTarget();
        }
    }

    private Handler mWorkerThreadHandler;

    /**
     * The first constructor call creates this looper under the class lock and nothing quits it, so
     * all instances queue their queries in order on the same thread.
     */
    private static Looper sLooper = null;

    public CustomQueryHandler() {
        super(Looper.getMainLooper());
        synchronized (CustomQueryHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("CustomQueryWorker");
                thread.start();

                sLooper = thread.getLooper();
            }
        }
        mWorkerThreadHandler = createHandler(sLooper);
    }

    /**
     * Subclasses may override this to supply another worker handler bound to the shared looper.
     */
    protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    public void startQuery(int token, String searchStr, Map<String, Object> otherParams) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        WorkerArgs args = new WorkerArgs();

        args.handler = this;
        args.searchStr = searchStr;
        args.otherParams = otherParams;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * This overload leaves otherParams null, and the token-only one also leaves searchStr null, so
     * processQuery must accept nulls.
     */
    public void startQuery(int token, String searchStr) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        WorkerArgs args = new WorkerArgs();

        args.handler = this;
        args.searchStr = searchStr;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    public void startQuery(int token) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        WorkerArgs args = new WorkerArgs();

        args.handler = this;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * This only removes queries still waiting in the worker queue; one already running still
     * replies and reaches onQueryComplete.
     */
    public final void cancelOperation(int token) {
        mWorkerThreadHandler.removeMessages(token);
    }

    @Override
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs)msg.obj;

        Logger.d(TAG, "CustomQueryHandler.handleMessage: msg.what=" + msg.what);

        onQueryComplete(msg.what, args.result);
    }

    protected abstract Object processQuery(int token, String searchStr,
            Map<String, Object> otherParams);

    protected void onQueryComplete(int token, Object result) {
    }
}
