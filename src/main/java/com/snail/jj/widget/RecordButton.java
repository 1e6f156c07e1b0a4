/*
 * Implements a press-and-hold voice recording button. Pressing starts an MP3 recording into a file
 * named after the start time inside the save directory, and shows a popup with a countdown.
 * Dragging up past a threshold switches to cancel mode, and releasing sends, cancels or discards a
 * too-short clip. MyHandler runs a once-per-second countdown on the button's fields through a weak
 * reference, and it finishes the recording itself when the count reaches zero. Touch handling and
 * the handler share the flags isFinished, isCanceled and isCountDown. setSavePath must be called
 * first, and results reach the caller through OnRecordListener.
 */
package com.snail.jj.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.snail.jj.PermissionHelper;
import com.snail.jj.R;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.utils.CustomDialog;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 语音聊天录音的按钮
 */
@SuppressLint("NewApi")
public class RecordButton extends Button implements MediaRecorder.OnErrorListener {

    /**
     * 录音文件的存放目录
     */
    private String mFileParentPath = null;

    /**
     * 完整的文件路径
     */
    private String mFilePath = null;

    /**
     * 录音开始时间, 也用作文件名
     */
    private long startTime;

    /**
     * 取消按钮
     */
    private ImageView mIvCancel;


    /**
     * 按到取消按钮区域,每次为true,都会更新UI为"松开取消"的UI
     */
    private boolean isCanceled;

    /**
     * 录音结束, 不在更新UI界面
     */
    private boolean isFinished;

    /**
     * 是否正在倒计时读秒
     */
    private boolean isCountDown;

    /**
     * 显示录音计数器器
     */
    private TextView mTvCountDown;

    /**
     * 录音提示文字
     */
    private TextView mTvTalk;

    /**
     * 是否像取消的区域滑动
     */
    private final float ACTION_MOVE_MAX = 100;

    /**
     * 转盘
     */
    private NumberCircleProgressBar mProgressBar;

    /**
     * 摁下的View 的Y 坐标
     */
    private float actionDownY = 0;

    /**
     * 录音的时间
     */
    private int recordTime;

    /**
     * 倒计时多少秒
     */
    private int countDownTime;

    /**
     * 最大计时时间为60s
     */
    private final int MAX_COUNT_DOWN_TIME = 60;

    /**
     * Time of the last ACTION_DOWN that was accepted. It is only updated when a press is not
     * rejected, so the 800 ms window is measured from the last accepted press.
     */
    private long lastClickTime;

    /**
     * Created in init on the thread that builds the view, and used for both the countdown loop and
     * the toast messages.
     */
    private Handler mHandler;

    /**
     * handler 消息类型
     */
    private static final int IS_ALMOST_REACH_MAX_TIME = 1;
    private static final int IS_ALREADY_REACH_MAX_TIME = 2;
    /**
     * Message that reschedules itself every second while recording; stopRecording removes any
     * pending copy.
     */
    private static final int FLAG_LOOP = 3;

    /**
     * 最短的录音时间
     */
    private static final int MIN_INTERVAL_TIME = 1000;


    /**
     * 两次点击按钮之间的间隔时间
     */
    private static final int QUICK_TOUCH_TIME = 800;

    /**
     * Non-null only between a successful start and stopRecording, which nulls it so that repeated
     * stops do nothing.
     */
    private MP3Recorder recorder;

    /**
     * 录音框显示窗口
     */
    private PopupWindow mRecordWindow;

    /**
     * 回调的实例
     */
    private OnRecordListener finishedListener;

    /**
     * 设置生成文件的存放目录, 未设置时不响应触摸事件
     * @param savePath
     */
    public void setSavePath(String savePath) {
        // While this is null, onTouchEvent returns false, so the button ignores every gesture.
        this.mFileParentPath = savePath;
    }

    public void setOnFinishedRecordListener(OnRecordListener listener) {
        finishedListener = listener;
    }

    /**
     * 监听PopupWindow 消失, 停止录音
     */
    PopupWindow.OnDismissListener onDismiss = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Every dismissal path stops the recorder. finishRecord and cancelRecord stop it
            // before dismissing, so this second call finds recorder null and only clears the
            // countdown again.
            stopRecording();
        }
    };

    /**
     * Returns true when this call comes within 800 ms of the last accepted press. For example, a
     * press 500 ms after the last one is rejected and leaves lastClickTime unchanged. A zero or
     * negative difference, such as a clock moved backwards, counts as a normal press.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < QUICK_TOUCH_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public RecordButton(Context context) {
        super(context);
        init();
    }
	
    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RecordButton(Context context,  AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mHandler = new MyHandler(this);
    }

    /**
     * 录音的UI处理
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The context is cast to Activity, so the button must be hosted directly in an Activity.
        // Returning false here or below means Android delivers no further events of this gesture
        // to the button.
        if (!(PermissionHelper.checkPermission((Activity) getContext(),PermissionHelper.PermissionType.RECORD_AUDIO, null))) {
            return false;
        }
        if (null == mFileParentPath) {
            return false;
        }

        int acTion = event.getAction();
        switch (acTion) {
            case MotionEvent.ACTION_DOWN:

                // Returning false on ACTION_DOWN also drops the MOVE and UP events of this
                // gesture, so a rejected press never reaches finishRecord.
                if (isFastDoubleClick()) {
                    return false;
                }

                Logger.i("record", "------------------");

                setText(R.string.record_releasing);
                setBackgroundResource(R.drawable.chat_detail_input_talk_btn);

                if (hasSdcard()) {
                    isFinished = false;
                    isCanceled = false;
                    // Stores the press height that the upward-drag threshold in ACTION_MOVE is
                    // measured against.
                    actionDownY = event.getY();
                    initDialogAndStartRecord();

                } else {
                    ToastUtil.getInstance().showToastBottom(getContext(), R.string.system_err_no_card);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (isFinished || !hasSdcard()) {
                    break;
                }
                // 滑出界面 显示“取消发送”
                if ((actionDownY - event.getY()) > ACTION_MOVE_MAX) {
                    if (!isCanceled) {
                        isCanceled = true;
                        mTvTalk.setText(R.string.chat_detail_talk_up);
                        mIvCancel.setVisibility(View.VISIBLE);
                        mTvCountDown.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // 滑回录音界面
                    if (isCanceled) {
                        isCanceled = false;
                        mTvTalk.setText(R.string.chat_detail_talk_move);
                        mIvCancel.setVisibility(View.INVISIBLE);
                        // The countdown is only shown again while the loop is still running, so a
                        // stopped recording does not show a stale number.
                        if (isCountDown && mTvCountDown.getVisibility() != View.VISIBLE) {
                            mTvCountDown.setVisibility(View.VISIBLE);
                        }
                    }


                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setText(R.string.record_pressing);
                setBackgroundResource(R.drawable.chat_detail_input_talk_btn_no);

                if (hasSdcard()) {
                    // When isFinished is already true, because the 60-second limit ended the
                    // recording or starting failed, release only restores the button's look.
                    if (isCanceled && !isFinished) {
                        // 取消录音
                        cancelRecord();
                    } else {
                        if (!isFinished) {
                            // 结束录音
                            finishRecord();
                        }
                    }
                }
                break;
            default:
                break;

        }

        return true;
    }

    private void initDialogAndStartRecord() {

        if (finishedListener != null) {
            finishedListener.onStartRecord();
        }

        // 重置倒计时
        countDownTime = MAX_COUNT_DOWN_TIME;

        // 语音框
        initTalkDialog();

        // startTime must be set before startRecording, because the file name is built from it.
        startTime = System.currentTimeMillis();

        if (startRecording()) {
            isCountDown = true;
            mHandler.sendEmptyMessage(FLAG_LOOP);
        } else {

            isFinished = true;
            //停止录音
            stopRecording();

            // The failure dialog is shown 300 ms later, after the popup just opened is dismissed;
            // that dismissal calls stopRecording once more, which is harmless.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecordWindow.dismiss();
                    DialogManager.getInstance().forgetPwdServer(getContext(), R.string.record_init_title, R.string.record_init_error);
                }
            }, 300);


        }
    }

    private void initTalkDialog() {
        View view;
        // A new popup and new view references are created on every press, so the countdown and
        // cancel widgets always belong to the current window.
        mRecordWindow = CustomDialog.getInstance()
                .initPopWindow(getContext(), R.layout.chat_detail_talk_dialog, false);
        view = mRecordWindow.getContentView();

        mIvCancel = (ImageView) view.findViewById(R.id.iv_cancel);
        mTvTalk = (TextView) view.findViewById(R.id.tv_talk);
        mTvCountDown = (TextView) view.findViewById(R.id.tv_count_down);
        mProgressBar = (NumberCircleProgressBar) view.findViewById(R.id.numbercircleprogress_bar);

        mRecordWindow.setOnDismissListener(onDismiss);
        mRecordWindow.showAtLocation(RecordButton.this, Gravity.CENTER, 0, 0);
    }

    /**
     * 结束录音，录音过短时删除文件并提示
     */
    private void finishRecord() {
        try {
            long intervalTime = System.currentTimeMillis() - startTime;
            // Clips shorter than 1000 ms get a duration of 0; longer ones are floored to whole
            // seconds, so 2500 ms gives 2. The value is assigned before stopRecording, so a
            // write-complete callback triggered by stopping reads this duration.
            recordTime = (int) ((intervalTime < MIN_INTERVAL_TIME) ? 0 : intervalTime / 1000);
            stopRecording();
            mRecordWindow.dismiss();

            File file = new File(mFilePath);
            if (intervalTime < MIN_INTERVAL_TIME) {
                // Shows the too-short toast through the handler. Because recordTime is 0, the
                // write-complete callback does not report this file.
                mHandler.sendEmptyMessage(MyHandler.INTERVAL);
                file.delete();
                return;
            } else {
                Logger.i("record", "finishRecord, Size=" + file.length());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消录音，删除录音文件
     */
    private void cancelRecord() {
        // recordTime is still 0 from startRecording here, so the write-complete callback does not
        // report the cancelled file to the listener.
        stopRecording();
        mRecordWindow.dismiss();
        ToastUtil.getInstance().showToastBottom(getContext(), R.string.record_cancel);



        // 将录音文件删除
        File file = new File(mFilePath);
        file.delete();
    }

    private boolean startRecording() {

        if (!check_recformat()) {
            return false;
        }
        recordTime = 0;
        // mFilePath and mFile name the same path, so the file that is deleted or reported is the
        // one the recorder writes.
        mFilePath = mFileParentPath + "/" + startTime + ".mp3";

        File mFile = new File(mFileParentPath, startTime + ".mp3");

        MP3Recorder.OnFileWriteCompleteListener listener = new MP3Recorder.OnFileWriteCompleteListener() {
            @Override
            public void onFileWriteComplete() {
                // Reports the file only when finishRecord has set a duration of at least one
                // second, which excludes cancelled and too-short recordings.
                if (finishedListener != null && recordTime > 0) {
                    finishedListener.onFinishedRecord(mFilePath, recordTime);
                }
            }
        };

        recorder = new MP3Recorder(mFile, listener);

        Logger.i("record", "mFilePath=" + mFilePath);

        Logger.i("record", "");
        try {
            recorder.start();
            Logger.i("record", "开始录音");
        } catch (Exception e) {
            Logger.e("record", "录音出错:" + e.toString());
            // The recorder is stopped and dropped so that a later stopRecording does nothing.
            recorder.stop();
            recorder = null;
            return false;
        }
        return true;
    }

    /**
     * 检测设备是否有可用的录音配置, 找到一个能正确初始化的 AudioRecord 组合即返回true
     */

    public boolean check_recformat() {
        // 尝试的源数组
        int[] s_tab = new int[]{MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.MIC,
                MediaRecorder.AudioSource.DEFAULT};
        // 尝试的采样频率数组
        int[] sample_rate_tab = new int[]{48000, 32000, 16000, 44100, 22050, 11025, 8000};
        // 尝试的声道数组
        short[] channels_tab = new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO};

        // Only probes the device; none of the values of the working combination are stored or
        // passed to the recorder. It tries 4 sources × 7 rates × 2 channel layouts, 56
        // combinations in the listed order, and returns on the first one that initializes.
        boolean f_ok = false;
        // 三重循环 来判断哪个组合可以匹配成功
        for (int s : s_tab) {
            for (int samplerate : sample_rate_tab) {
                for (short channels : channels_tab) {

                    try {
                        // 获取录音缓冲尺寸
                        int buffersize = AudioRecord.getMinBufferSize(samplerate, channels,
                                AudioFormat.ENCODING_PCM_16BIT);

                        // 如果录音缓冲尺寸大于0的话，尝试获取AudioRecod 若能正确获取，则是可用配置
                        if (buffersize < 0) {
                            // getMinBufferSize returns a negative error code for settings the
                            // device does not support.
                            continue;
                        }

                        AudioRecord r = new AudioRecord(s, samplerate, channels,
                                AudioFormat.ENCODING_PCM_16BIT, buffersize);

                        if (r.getState() == AudioRecord.STATE_INITIALIZED) {
                            f_ok = true;
                        }
                        // Every probe recorder is released, whether or not it initialized, before
                        // the next combination is tried or the method returns.
                        r.release();
                        if (f_ok) {
                            return true;
                        }

                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 检查SdCard是否存在
     *
     * @return
     */
    private static boolean hasSdcard() {
        // Recording is only allowed while external storage is mounted, and every touch phase
        // checks this again.
        String statue = Environment.getExternalStorageState();
        if (statue.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void stopRecording() {
        try {
            if (recorder != null) {
                recorder.stop();
                recorder = null;
            }
        } catch (Exception e) {
            Logger.i("record", "recorder stop Error");
        } finally {
            // The finally block stops the countdown loop even if the recorder throws while
            // stopping.
            if (mHandler != null) {
                mHandler.removeMessages(FLAG_LOOP);
            }
            isCountDown = false;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Only stops the recorder; the popup and flags are left to the touch and handler paths.
        Logger.i("record", "MediaRecorder onError");
        // 录音发生错误, 停止录音
        stopRecording();
    }

    /**
     * 录音开始与结束的回调
     *
     */
    public interface OnRecordListener {

        /**
         * Called on every accepted press, before the recording starts, and also when starting then
         * fails.
         */
        void onStartRecord();

        /**
         * 录音结束回调
         * 
         * @param filePath
         *            语音文件的路径
         * @param time
         *            语音文件的时长
         */
        void onFinishedRecord(String filePath, int time);
    }

    /**
     * 录音按钮计时 handler
     */
    private static class MyHandler extends Handler {
        /**
         * Serves as a message code for the too-short toast; its value does not collide with 1, 2
         * or 3.
         */
        private static final int INTERVAL = 1000;
        private WeakReference<RecordButton> reference;

        public MyHandler(RecordButton recordButton) {
            // A weak reference lets the button be garbage-collected while messages are still
            // queued; the null check below then drops them.
            reference = new WeakReference<>(recordButton);
        }

        @Override
        public void handleMessage(Message msg) {
            // Reads button fields directly, so every message must run after initTalkDialog has
            // created the popup widgets.
            super.handleMessage(msg);
            RecordButton button = reference.get();
            if (button == null) {
                return;
            }

            switch (msg.what) {
                case FLAG_LOOP:
                    // 倒计时更新
                    button.mTvCountDown.setText(String.valueOf(button.countDownTime));

                    // The count stays hidden while the cancel icon is showing.
                    if (button.mTvCountDown.getVisibility() != View.VISIBLE &&
                            button.mIvCancel.getVisibility() != View.VISIBLE) {
                        button.mTvCountDown.setVisibility(View.VISIBLE);
                    }

                    // 更新progress
                    button.mProgressBar.setProgress(button.MAX_COUNT_DOWN_TIME - button.countDownTime);

                    // The count starts at 60 and drops by one each second. The tick that shows 0
                    // sets the progress to 60 and ends the recording, about 60 seconds after the
                    // press.
                    if (button.countDownTime == 0) {
                        //倒计时结束, 自动结束录音
                        sendEmptyMessage(IS_ALMOST_REACH_MAX_TIME);
                    } else {
                        // 继续循环
                        button.countDownTime--;
                        Message loopMessage = obtainMessage(FLAG_LOOP);
                        sendMessageDelayed(loopMessage, 1000);
                    }

                    break;

                case IS_ALMOST_REACH_MAX_TIME:
                    // Setting isFinished first makes a later finger release skip finishRecord, so
                    // the clip is finished only once.
                    if (!button.isFinished) {
                        // 录音结束
                        button.isFinished = true;
                        button.finishRecord();
                        ToastUtil.getInstance().showToastBottom(button.getContext(), R.string.record_auto_send);
                    }

                    break;

                case IS_ALREADY_REACH_MAX_TIME:

                    ToastUtil.getInstance().showToastBottom(button.getContext(), R.string.record_too_long);
                    break;

                case MyHandler.INTERVAL:
                    ToastUtil.getInstance().showToastBottom(button.getContext(), R.string.record_too_short);
                    break;

                default:
                    break;
            }

        }
    }



}
