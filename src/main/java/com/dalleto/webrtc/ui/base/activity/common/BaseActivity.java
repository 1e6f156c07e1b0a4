/*
 * Provides shared UI plumbing for screens: a progress dialog, one tracked AlertDialog, toasts, a
 * centred confirm pop-up, fragment show and hide, screen-capture requests, and a Handler for
 * messages and delayed tasks. The Handler is bound to the thread that constructs the activity,
 * which is the main thread for normally launched screens. Messages sent through requireMessage and
 * the sendMessage methods come back in handleMessageInternal while the screen is not finishing.
 * nextOnCreate inflates layoutXml as the content view. onDestroy runs the parent teardown, then
 * clears pending handler work, cancels the dialog and toast, and finally calls onDestroySource for
 * subclass cleanup.
 */
package com.dalleto.webrtc.ui.base.activity.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.ui.listener.callback.OnClickSureListener;
import com.dalleto.webrtc.utils.manager.PopWindowManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 基础业务处理，作为全局的基本Ui操作处理
 */

public abstract class BaseActivity extends MediaControlActivity {

    /**
     * The most recent toast from logAndToast, kept so that the next toast can cancel it and
     * onDestroy can clear it.
     */
    protected Toast toast;
    /*进度框默认持有*/
    private Dialog progressDialog;
    /**
     * Set to true when showProgress opens the dialog, and back to false in dismissProgress.
     */
    protected boolean isNeedDissmisProgress;

    /**
     * Created with the activity and set to null in onDestroy. After that, delayed posts from
     * runOnUiThreadCurrent are dropped, and requireMessage and sendMessage must not be called.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandle = new MyHandler(this);

    /**
     * The single dialog this class tracks. Each show method dismisses the previous one first, and
     * the button handlers null this field so that isWindowDialogExist stays accurate.
     */
    private AlertDialog alertDialog;

    protected abstract int layoutXml();

    protected abstract void initView();

    /**
     * Called on the handler's thread for each message, but only while the activity is still
     * referenced and not finishing.
     */
    protected abstract void handleMessageInternal(Message message);


    /**
     * Returns true, so network monitoring stays on unless a subclass overrides this.
     */
    @Override
    protected boolean isNetworkMonitor() {
        return true;
    }

    /**
     * Parent setup runs first, then the subclass layout becomes the content view.
     */
    @Override
    protected void nextOnCreate(@Nullable Bundle savedInstanceState) {
        super.nextOnCreate(savedInstanceState);
        setContentView(layoutXml());
    }

    @Override
    protected boolean isLockShow() {
        return true;
    }

    @Override
    protected boolean isKeepScreenLight() {
        return true;
    }

    @Override
    protected int addWindowAttrsExtends() {
        return -1;
    }

    /**
     * Parent teardown comes first, then pending messages, the dialog and the toast are cleared,
     * and subclass resources are released last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterHandler();
        cancelDialog();
        cancelToast();
        onDestroySource();
    }

    public void fixedFinish() {
        this.finish();
    }

    /**
     * 主播操作确认弹窗
     *
     * @param title
     * @param listener
     */
    protected void controlAnchorMove(String title, OnClickSureListener listener) {
        // Closes whatever the shared PopWindowManager is already showing, so that only this pop-up
        // is on screen.
        PopWindowManager.getInstance(this).dismiss();
        View view = LayoutInflater.from(this).inflate(R.layout.home_achor_move_pop, null);
        Button confirm = view.findViewById(R.id.sure);
        Button cancel = view.findViewById(R.id.cancel);
        TextView tv_title = view.findViewById(R.id.lianmai_request_content);
        // An empty or null title keeps the layout's default text.
        if (!TextUtils.isEmpty(title))
            tv_title.setText(title);
        // Both buttons close the pop-up before notifying the listener, which may be null.
        confirm.setOnClickListener(view1 -> {
            PopWindowManager.getInstance(this).dismiss();
            if (listener != null)
                listener.onSure("确定");
        });
        cancel.setOnClickListener(view1 -> {
            PopWindowManager.getInstance(this).dismiss();
            if (listener != null)
                listener.onCancel("取消");
        });
        PopWindowManager popWindowManager = PopWindowManager.getInstance(this);
        popWindowManager.applyView(view)
                .applyDimens(getResources().getDimensionPixelOffset(R.dimen.lianmai_request_width), getResources().getDimensionPixelOffset(R.dimen.lianmai_request_height))
                .setBackDrawable(R.drawable.pop_window_grey_drawable)
                .setOutsideTouchable(true)
                .showAsCenter();
    }

    /**
     * The dialog is built once and reused. Because it cannot be cancelled by the back key or an
     * outside touch, it stays up until dismissProgress is called.
     */
    public void showProgress() {
        if (null == progressDialog) {
            progressDialog = new Dialog(this, R.style.dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setContentView(R.layout.layout_dialog);
        }
        // Repeated calls while the dialog is shown do nothing.
        if (!progressDialog.isShowing()) {
            isNeedDissmisProgress = true;
            progressDialog.show();
        }
    }

    /**
     * Does nothing if showProgress never ran; the dialog object is kept for reuse.
     */
    public void dismissProgress() {
        if (null != progressDialog) {
            isNeedDissmisProgress = false;
            progressDialog.dismiss();
        }
    }

    /**
     * 重试网络加载，显示进度框
     */
    protected void retryNetworkLoading() {
        showProgress();
    }

    /**
     * 开始屏幕捕获
     *
     * @param requestCode
     */
    @TargetApi(21)
    protected void startScreenCapture(int requestCode) {
        // Opens the system consent screen; the decision comes back through onActivityResult under
        // requestCode.
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getApplication().getSystemService(
                        Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), requestCode);
    }

    /**
     * 切换fragment显示或隐藏
     *
     * @param target
     * @param show
     */
    protected void toggleFragment(Fragment target, boolean show) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        toggleFragmentState(transaction, target, show);
        // Skips the commit on a destroyed activity. Allowing state loss keeps a commit after
        // onSaveInstanceState from throwing.
        if (!isDestroyed()) {
            transaction.commitAllowingStateLoss();
        }
    }

    protected void toggleFragmentState(FragmentTransaction transaction, Fragment target, boolean show) {
        // A null transaction or fragment leaves everything unchanged.
        if (null == transaction) return;
        if (null == target) return;
        if (show) {
            transaction.show(target);
        } else {
            transaction.hide(target);
        }
    }

    private void unregisterHandler() {
        // Drops all pending messages and runnables before releasing the handler, so nothing queued
        // reaches handleMessageInternal after destruction.
        if (null != mHandle) {
            mHandle.removeCallbacksAndMessages(null);
            mHandle = null;
        }
    }

    @TargetApi(17)
    protected DisplayMetrics getDisplayMetrics() {
        // getRealMetrics includes the system bars, so the height can exceed the usable window
        // height when a navigation bar is shown.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getRealMetrics(metrics);
        return metrics;
    }

    /**
     * 在当前线程(主线程 子线程)进行 立即任务操作
     *
     * @param runnable
     */
    public void runOnUiThreadCurrent(Runnable runnable) {
        runOnUiThreadCurrent(runnable, 0);
    }

    /**
     * 在当前线程(主线程 子线程)进行 延迟执行处理
     *
     * @param runnable
     * @param between
     */
    public void runOnUiThreadCurrent(Runnable runnable, long between) {

        // On the main thread, a delay of zero or less runs the task immediately and synchronously,
        // while a positive delay posts it. From any other thread the task is always posted, even
        // with a delay of 0. For example, between = 0 from a worker runs later on the handler's
        // thread, not the caller's.
        if (isMainThread()) {
            if (between > 0) {
                if (mHandle != null)
                    mHandle.postDelayed(runnable, between);
            } else {
                runnable.run();
            }
        } else {
            // Off the main thread, the task is silently dropped once the handler is gone or the
            // main thread has ended.
            if (mHandle != null && isMainThreadLive())
                mHandle.postDelayed(runnable, between);
        }
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private boolean isMainThreadLive() {
        return Looper.getMainLooper().getThread().isAlive();
    }

    /**
     * 请求Message
     *
     * @param message
     * @return
     */
    public Message requireMessage(int message) {
        // The message is bound to mHandle, so sending it delivers it to handleMessageInternal.
        return mHandle.obtainMessage(message);
    }

    /**
     * 发送消息
     *
     * @param message
     */
    public void sendMessage(Message message) {
        mHandle.sendMessageDelayed(message, 0);
    }


    public void sendMessage(int what, String str) {
        Message message = requireMessage(what);
        message.obj = str;
        mHandle.sendMessageDelayed(message, 0);
    }


    public void sendMessage(int what, String str, boolean dissmiss) {
        Message message = requireMessage(what);
        message.obj = str;
        // arg1 carries the flag: 1 for true, 0 for false.
        message.arg1 = dissmiss ? 1 : 0;
        mHandle.sendMessageDelayed(message, 0);
    }

    public void sendMessageDelayed(Message message, long delay) {
        mHandle.sendMessageDelayed(message, delay);
    }


    /**
     * 提供给子类调用,显示提示信息
     *
     * @param message
     */
    protected void showSureWindow(String message, OnSureListener listener) {
        // Closes and clears any tracked dialog first, so a new dialog replaces it.
        dismissDialog();
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getText(R.string.webrtc_dialog_title))
                    .setMessage(message)
                    .setCancelable(false)
                    .setNeutralButton(getString(R.string.webrtc_sure), (dialogInterface, button) -> {
                        // Each button dismisses the dialog, clears the field, then reports true
                        // for sure or false for cancel.
                        alertDialog.dismiss();
                        alertDialog = null;
                        if (listener != null)
                            listener.onChange(true);
                    })
                    .setNegativeButton(getString(R.string.webrtc_cancel), (dialogInterface, button) -> {
                        alertDialog.dismiss();
                        alertDialog = null;
                        if (listener != null)
                            listener.onChange(false);
                    })
                    .create();
            if (alertDialog != null) {
                alertDialog.show();
            }
        }
    }

    protected void showTips(String title, String message) {
        // Has no buttons and is not cancelable, so it stays up until dismissDialog, another show
        // call or onDestroy closes it.
        dismissDialog();
        alertDialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .create();
        if (alertDialog != null)
            alertDialog.show();
    }

    protected void showTips(String message) {
        dismissDialog();
        alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .create();
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * 需要 finish
     *
     * @param message
     * @param listener
     * @param finish
     */
    protected void showSureDialog(String message, OnSureListener listener, boolean finish) {
        // Has a single OK button. When finish is true, the listener runs before the activity
        // finishes.
        dismissDialog();
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getText(R.string.webrtc_dialog_title))
                    .setMessage(message)
                    .setCancelable(false)
                    .setNeutralButton(R.string.ok, (dialogInterface, button) -> {
                        // Returns early if the field was already cleared, so a late click triggers
                        // no second callback.
                        if (alertDialog == null) return;
                        alertDialog.cancel();
                        alertDialog = null;
                        if (listener != null)
                            listener.onChange(true);
                        if (finish) {
                            finish();
                        }
                    })
                    .create();
            if (alertDialog != null) {
                alertDialog.show();
            }
        }

    }

    /**
     * Reflects only the tracked field; a dialog closed by its own buttons or by dismissDialog
     * reports false.
     */
    public boolean isWindowDialogExist() {
        return alertDialog != null;
    }

    public void dismissDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    protected void logAndToast(String msg) {
        // Cancels the previous toast so that rapid messages replace each other instead of queuing.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void cancelDialog() {
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
    }

    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * 清理子类持有的其他资源
     */
    public abstract void onDestroySource();

    /**
     * onHandle returns BREAK to stop; COUNtINUS or any other value moves on to the next entry.
     */
    public interface ListHandler<T> {
        /*继续*/
        int COUNtINUS = 1;
        /*断点*/
        int BREAK = 2;

        int onHandle(Object key, T t);
    }

    /**
     * Accepts a List, visited by index with an Integer key, or a Map, visited over its keySet.
     * Null, empty or other types do nothing. For example, with a list [a, b, c] whose handler
     * returns BREAK for index 1, a and b are visited but c is not.
     */
    protected void handleList(Object object, ListHandler listener) {
        if (object == null || listener == null) return;
        if (object instanceof List) {
            List list = (List) object;
            if (list.size() <= 0) return;
            for (int index = 0; index < list.size(); index++) {
                int code = listener.onHandle(index, list.get(index));
                if (code == ListHandler.COUNtINUS) {
                } else if (code == ListHandler.BREAK) {
                    break;
                }
            }
        }
        if (object instanceof Map) {
            Map map = (Map) object;
            if (map.size() <= 0) return;
            for (Object key : map.keySet()) {
                int code = listener.onHandle(key, map.get(key));
                if (code == ListHandler.COUNtINUS) {
                } else if (code == ListHandler.BREAK) {
                    break;
                }
            }
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed activity in
     * memory.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<BaseActivity> weakReference;

        public MyHandler(BaseActivity baseActivity) {
            this.weakReference = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity baseActivity = weakReference.get();
            // Skips delivery when the activity has been collected or is finishing.
            if (null != baseActivity && !baseActivity.isFinishing()) {
                baseActivity.handleMessageInternal(msg);
            }
        }
    }

    public interface OnSureListener {
        void onChange(boolean isSure);
    }


}
