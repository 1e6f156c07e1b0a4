/*
 * Keeps one overlay view in the WindowManager that shows a meeting member's video stream or a hint
 * view, lets the user drag it and snap it to a side of the screen, and opens the meeting activity
 * on a short tap. init must run first to capture the context, screen size and LayoutParams. show
 * then builds and adds the view, hide releases its renderer and detaches it, and dispose clears
 * the state so that init can run again. The context given to init is cast to MainCallBack in show
 * and hide. It supplies the SDK state and member data used to move renderers between the overlay
 * and each member's own view.
 */
package com.dalleto.webrtc.utils.helper;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.listener.callback.MainCallBack;
import com.snail.MediaSdkApi.Render;
import com.snail.MediaSdkApi.RenderActionApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @desc DESC 饿汉单例模式 保证每个API只返回相同的实例
 */
public class FloatWindowHelper {

    private final String TAG = FloatWindowHelper.class.getSimpleName();
    private Context mContext;
    private WindowManager mWm;
    private WindowManager.LayoutParams mParams;
    private View mFloatView;

    /**
     * Set in init from ViewConfiguration. Moves smaller than this count as part of a tap, not a
     * drag.
     */
    private int touchSlop;
    private float mDownX, mDownY;
    /**
     * -1 means no saved dock position. Both values are set at the end of the snap animation,
     * reapplied by init and reset to -1 by dispose.
     */
    private int preX = -1;
    private int preY = -1;
    // 当前视频流的id
    private String currentUserId;

    // 加入会议中人员id
    private List<String> userIds = new ArrayList<>();

    // 按下的时间，用于判断是否为点击
    private long currentMS;

    // 手机屏幕宽高
    private int screenWidth;
    /**
     * Set in init to the display height minus the status bar height.
     */
    private int screenHeight;

    // 防止识别为移动的dx 和 dy
    private int dx;
    private int dy;

    /**
     * Taken only on the first init that finds it null. Nothing below resets it.
     */
    private Intent data;
    /**
     * isOpenWindow chooses between window and container sizes and between video and blinking-hint
     * content. isScreen holds the inverse of the last isScreenShared passed to show and picks one
     * of the two window heights.
     */
    private boolean isOpenWindow;
    private boolean isScreen;

    private FloatWindowHelper() {
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Static, so they survive dispose. When the joined path is empty, a tap falls back to a fixed
     * VideoCombineActivity class name.
     */
    private static String mPackagePath = "";
    private static String mActivitySimpleName = "";
    private static Class destActivity;

    /**
     * 设置当前activity包名称路径，  com.dalleto.webrtc.activity
     *
     * @param packageName
     */
    public static void setPackagePath(String packageName) {
        // The trailing dot lets the simple name be appended directly. For example,
        // "com.dalleto.webrtc.activity" becomes "com.dalleto.webrtc.activity." and joins to
        // "com.dalleto.webrtc.activity.VideoPeopleFourActivity".
        mPackagePath = packageName + ".";
    }

    /**
     * 设置当前activity， 如：VideoPeopleFourActivity
     *
     * @param _activity
     */
    public static void setActivitySimpleName(Class _activity) {
        // Stores the class and its simple name in one expression. A null class throws
        // NullPointerException from getSimpleName.
        mActivitySimpleName = ((FloatWindowHelper.destActivity = _activity)).getSimpleName();
    }

    /**
     * 获取当前activity的 包名+当前activity
     *
     * @return
     */
    public static String getActivityContxtPath() {
        // If setPackagePath was never called, only the simple name is returned.
        return mPackagePath + mActivitySimpleName;
    }


    /**
     * Created when the class loads. Every caller shares this one instance and its fields.
     */
    private static final FloatWindowHelper ourInstance = new FloatWindowHelper();

    public static FloatWindowHelper getInstance() {
        return ourInstance;
    }

    /**
     * 初始化，获取context，同时获得手机宽高
     *
     * @param context 上下文对象
     */
    public FloatWindowHelper init(Context context, Intent _data, boolean _isOpenWindow) {
        // Returns early once a context is stored. Later calls keep the first context, sizes and
        // mode and ignore a new _isOpenWindow until dispose clears mContext.
        if (mContext != null) {
            return this;
        }
        mContext = context;
        this.isOpenWindow = _isOpenWindow;
        touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        //获取手机宽高
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        // getStatusBarHeight reads mContext, so mContext must be assigned before this line.
        screenHeight = displayMetrics.heightPixels - getStatusBarHeight();
        if (this.data == null)
            this.data = _data;
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        /*
        设置 LayoutParams(全局变量）相关参数
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        mParams.packageName = context.getPackageName();
        mParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        mParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // These two flags pass touches outside the small window, and key input, to the windows
        // underneath.
        mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.format = PixelFormat.TRANSLUCENT;
        // 布局内容大小适配
        mParams.width = mContext.getResources().getDimensionPixelOffset(isOpenWindow ? R.dimen.video_desktop_window_width : R.dimen.video_desktop_container_width);
        mParams.height = mContext.getResources().getDimensionPixelOffset(isOpenWindow ? R.dimen.video_desktop_window_height : R.dimen.video_desktop_container_height);
        // 恢复上次悬浮窗停靠的位置
        if (preX != -1)
            mParams.x = preX;
        if (preY != -1)
            mParams.y = preY;
        return this;
    }

    /**
     * Counts show calls that repeat the current user id.
     */
    private int count = 0;

    /**
     * 显示视频悬浮窗
     */
    @SuppressLint("ClickableViewAccessibility")
    public FloatWindowHelper show(String userId, boolean isScreenShared) {
        // Repeated calls with the same id alternate. With currentUserId A, show(A) raises count to
        // 1 and rebuilds, the next show(A) reaches 2, resets to 0 and returns unchanged, and the
        // one after that rebuilds again. A different id resets count.
        if (Objects.equals(userId, currentUserId)) {
            count++;
            if (count == 2) {
                count = 0;
                return this;
            }
        } else {
            count = 0;
        }
        // The previous id is kept so that its stream can be handed back to that member's own
        // renderer after the overlay's renderer is released.
        final String _userId = this.currentUserId;
        this.currentUserId = userId;
        isScreen = !isScreenShared;
        if (!userIds.contains(userId))
            userIds.add(userId);
        // Without init, the id is still recorded but no window is built.
        if (mContext != null) {
            MainCallBack listener = ((MainCallBack) mContext);
            // 判断是否已经存在视频流，存在则释放，同时将上一个视频流数据还原
            if (mFloatView != null && mFloatView.getParent() != null) {
                mWm.removeViewImmediate(mFloatView);
                SurfaceView remotePreview = mFloatView.findViewById(R.id.desktopWindow);
                // A Render view exists only when sdkState() is the string "false". It is
                // unregistered and its OpenGL released. In window mode, the previous member's own
                // renderer is then registered again, if that member is still found.
                if (remotePreview != null && remotePreview.getVisibility() == View.VISIBLE && listener.sdkState().equals("false")) {
                    WebRTCServiceHelper.getInstance().removeRender(remotePreview);
                    ((Render) remotePreview).ReleaseOpenGL();
                    if (isOpenWindow && listener.getMemberDatas().searchUserBean(_userId) != null) {
                        WebRTCServiceHelper.getInstance().addRender(_userId, (SurfaceView) listener.getMemberDatas().searchUserBean(_userId).getCurRender());
                    }
                }
            }

            // 创建新的
            mFloatView = View.inflate(mContext, R.layout.video_desktop_floating_window, null);
            ImageView floatop = mFloatView.findViewById(R.id.tips);
            LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // When sdkState() is not "false", no Render is added, so the window shows only the
            // hint or the screen-share text.
            SurfaceView remotePreview = listener.sdkState().equals("false") ? new Render(mContext) : null;
            if (remotePreview != null) {
                remotePreview.setId(R.id.desktopWindow);
                ((LinearLayout) mFloatView.findViewById(R.id.root)).addView(remotePreview, 0, LayoutParams);
            }
            TextView screen_show = mFloatView.findViewById(R.id.screen_show);
            // There are three content cases. Container mode shows the hint image, fading from 0.1
            // to full opacity every 2 s without end. Window mode with isScreenShared binds the
            // live stream of userId. Window mode without it shows the screen_show text.
            if (!isOpenWindow) {
                if (remotePreview != null)
                    remotePreview.setVisibility(View.GONE);
                floatop.setVisibility(View.VISIBLE);
                AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
                animation.setDuration(2000);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.RESTART);
                floatop.setAnimation(animation);
                animation.start();
            } else {
                if (isScreenShared) {
                    if (isOpenWindow) {
                        screen_show.setVisibility(View.GONE);
                        floatop.setVisibility(View.GONE);
                        if (remotePreview != null) {
                            remotePreview.setVisibility(View.VISIBLE);
                            WebRTCServiceHelper.getInstance().addRender(userId, (SurfaceView) remotePreview);
                        }
                    }
                } else {
                    if (remotePreview != null)
                        remotePreview.setVisibility(View.GONE);
                    screen_show.setVisibility(View.VISIBLE);
                    floatop.setVisibility(View.GONE);
                }
            }
            // Sizes are recomputed on each show because isScreen may have changed. In window mode,
            // isScreen true picks video_desktop_window_height, and false picks
            // video_desktop_window_height2.
            mParams.width = mContext.getResources().getDimensionPixelOffset(isOpenWindow ? R.dimen.video_desktop_window_width : R.dimen.video_desktop_container_width);
            mParams.height = mContext.getResources().getDimensionPixelOffset(
                    isOpenWindow ? (isScreen ? R.dimen.video_desktop_window_height : R.dimen.video_desktop_window_height2) : R.dimen.video_desktop_container_height);

            // mParams still carries x and y from init or from the last drag or snap, so the new
            // view appears where the old one was.
            mWm.addView(mFloatView, mParams);
            /*
             * 设置悬浮窗的移动事件
             */
            mFloatView.setOnTouchListener((v, event) -> {
                Rect frame = new Rect();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        /*
                         * 手指按下的位置记录,作为移动和点击的判断基准
                         */
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        currentMS = System.currentTimeMillis();
                        // 停止数据传输
                        refreshFrameRender(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float mTouchCurrentX = event.getRawX();
                        float mTouchCurrentY = event.getRawY();
                        v.getHitRect(frame);
                        // The delta is measured from the latest anchor and rounded by adding 0.5
                        // before truncation. For example, a move of 7.6 px becomes 8.
                        dx = (int) (mTouchCurrentX - mDownX + 0.5f);
                        dy = (int) (mTouchCurrentY - mDownY + 0.5f);
                        /*
                         * 判断是否为拖动操作
                         */
                        if (Math.abs(dx) >= touchSlop ||
                                Math.abs(dy) >= touchSlop) {
                            // Once either axis reaches touchSlop, the window shifts by the delta
                            // and the anchor moves to the current point, so later deltas are
                            // incremental. Smaller moves keep adding up against the old anchor.
                            mParams.x += dx;
                            mParams.y += dy;
                            mFloatView.setBackgroundResource(R.drawable.re_circle_drawable);
                            mWm.updateViewLayout(mFloatView, mParams);
                            Log.d(TAG, "悬浮窗的位置: mParams.x:" + mParams.x + "  mParams.y:" + mParams.y);
                            mDownX = mTouchCurrentX;
                            mDownY = mTouchCurrentY;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        // 重新启动数据传输
                        refreshFrameRender(false);

                        // 判断是否为拖动地点击操作
                        long ms = System.currentTimeMillis() - currentMS;
                        // A tap needs less than 100 ms since down, with dx and dy below touchSlop.
                        // dx and dy hold the last computed delta and stay 0 when no move event
                        // came.
                        if (ms < 100 && dy < touchSlop && dx < touchSlop) {
                            // 进入videoMetting
                            Intent intent = new Intent();
                            // The target is getActivityContxtPath, or VideoCombineActivity when
                            // that path is empty.
                            intent.setClassName(mContext.getPackageName(), TextUtils.isEmpty(FloatWindowHelper.getActivityContxtPath()) ? "com.dalleto.webrtc.activity.VideoCombineActivity" : FloatWindowHelper.getActivityContxtPath());
                            // If this app's task is on top, the activity starts directly.
                            // Otherwise the code first tries to bring the task forward, and if
                            // that fails it launches through a PendingIntent.
                            if (!isApplicationInBackground(mContext)) {
                                intent.setAction("com.dalleto.webrtc.video.metting");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.getApplicationContext().startActivity(intent);
                            } else {
                                if (ActivityOperateHelper.runningForegroundToApp(mContext)) {
                                    intent.setAction("com.dalleto.webrtc.video.metting");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.getApplicationContext().startActivity(intent);
                                    Log.d(TAG, "--------------启动到前台--------------");
                                } else {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Uses request code 0 and no PendingIntent flags.
                                    PendingIntent pending = PendingIntent.getActivity(mContext, 0, intent, 0);
                                    try {
                                        pending.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Returning here skips the snap animation and the dx and dy reset
                            // below.
                            return true;
                        }
                        int moveToX = 0; // 左右的动画

                        // Releasing at or left of the centre animates toward -screenWidth/2,
                        // otherwise toward +screenWidth/2. For example, with a width of 1080, a
                        // release at raw x 300 targets -540.
                        float center = screenWidth / 2.0f;
                        if (event.getRawX() <= center) {
                            moveToX = -screenWidth / 2;
                            startScroll(v, (int) event.getRawX(), moveToX);
                        } else {
                            moveToX = screenWidth / 2;
                            startScroll(v, (int) event.getRawX(), moveToX);
                        }


                        // Cleared so the next gesture's tap check does not see deltas from this
                        // drag.
                        dx = dy = 0;
                        break;
                }
                // Returning false leaves the event unconsumed.
                return false;
            });
        }
        return this;
    }

    /**
     * 通过layoutParama 设置x ，y 轴移动，每次进度都会追加到layoutParama
     */
    private void startScroll(View view, int start, int end) {
        // Animates mParams.x over 300 ms from start - screenWidth/2, the raw x moved to an offset
        // from the centre, to end. For example, with width 1080, start 800 and end 540, x runs
        // from 260 to 540. The width and height are reapplied on each frame.
        ValueAnimator animator = ValueAnimator.ofFloat(start, end).setDuration(300);
        animator.addUpdateListener(animation -> {
            // Skips frames after dispose has cleared the context or the view has been detached,
            // because updateViewLayout on a detached view throws.
            if (mContext == null || view.getParent() == null)
                return;
            mParams.x = (int) ((start - screenWidth / 2) + (end - (start - screenWidth / 2)) * animation.getAnimatedFraction());
            // 布局内容大小适配
            mParams.width = mContext.getResources().getDimensionPixelOffset(isOpenWindow ? R.dimen.video_desktop_window_width : R.dimen.video_desktop_container_width);
            mParams.height = mContext.getResources().getDimensionPixelOffset(isOpenWindow ? (isScreen ? R.dimen.video_desktop_window_height : R.dimen.video_desktop_window_height2) : R.dimen.video_desktop_container_height);

            // On the final frame, an x above 10 gets the right-side rounded background and
            // anything else the left-side one. The position is also saved to preX and preY for the
            // next init.
            if (animation.getAnimatedFraction() == 1) {
                if (mParams.x > 10)
                    mFloatView.setBackgroundResource(R.drawable.re_circle_right_drawable);
                else
                    mFloatView.setBackgroundResource(R.drawable.re_circle_left_drawable);
                preX = mParams.x;
                preY = mParams.y;
            }
            mWm.updateViewLayout(view, mParams);
        });
        animator.start();
    }

    /**
     * 隐藏视频悬浮窗
     */
    public FloatWindowHelper hide() {
        // 释放视频
        if (mFloatView != null) {
            // Only in window mode, and only when a Render exists and sdkState() is "false". This
            // repeats show's release sequence and returns currentUserId's stream to that member's
            // own renderer.
            if (isOpenWindow) {
                SurfaceView remotePreview = mFloatView.findViewById(R.id.desktopWindow);
                if (remotePreview != null) {
                    final MainCallBack listener = (MainCallBack) mContext;
                    if (listener.sdkState().equals("false")) {
                        WebRTCServiceHelper.getInstance().removeRender(remotePreview);
                        ((Render) remotePreview).ReleaseOpenGL();
                        if (listener.getMemberDatas().searchUserBean(currentUserId) != null)
                            WebRTCServiceHelper.getInstance().addRender(currentUserId, (SurfaceView) listener.getMemberDatas().searchUserBean(currentUserId).getCurRender());
                    }
                }
            }
        }
        // mFloatView itself is kept, so isOpenFloatted stays true after hide.
        if (mFloatView != null && mFloatView.getParent() != null) {
            mWm.removeViewImmediate(mFloatView);
        }
        // 清楚当前视频流数据
        if (!TextUtils.isEmpty(currentUserId)) {
            userIds.remove(currentUserId);
            currentUserId = null;
        }

        // preX and preY are kept, so the next window docks at the same place.
        mDownX = 0;
        mDownY = 0;
        currentMS = 0;
        return this;
    }

    /**
     * 查看是否有视频流数据
     */
    public boolean isOpenFloatted() {
        return mFloatView != null ? true : false;
    }

    /**
     * 移除视频悬浮窗
     */
    public void dispose() {
        // hide must run while mFloatView and mContext still exist, because it needs both to
        // release the renderer. It also detaches the view, so the removeView branch below usually
        // finds no parent.
        hide();  // first
        if (mFloatView != null) {
            if (mFloatView.getParent() != null) {
                mWm.removeView(mFloatView);
            }
            mFloatView = null;
        }
        // Clearing mContext lets init run again. The static package path, activity name and the
        // stored data are not reset here.
        userIds.clear();
        mDownX = 0;
        mDownY = 0;
        preX = -1;
        preY = -1;
        currentMS = 0;
        if (mContext != null) {
            mContext = null;
        }
    }

    /**
     * Pauses rendering with true on touch down and resumes it with false on touch up, when the
     * Render view exists.
     */
    private void refreshFrameRender(boolean disable) {
        RenderActionApi remotePreview = mFloatView.findViewById(R.id.desktopWindow);
        if (mFloatView != null && remotePreview != null) {
            remotePreview.pauseRendVideo(disable);
        }
    }

    /**
     * 获得状态栏的高度
     *
     * @return
     */
    private int getStatusBarHeight() {
        int statusHeight = 0;

        // Looks up the platform's status_bar_height dimension by name. If it is not found, the
        // result is 0 and screenHeight is the full display height.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * 判断程序是否在后台运行
     */
    private boolean isApplicationInBackground(Context context) {
        // Counts as background when the top task's top activity belongs to another package. An
        // empty or null list, or a null top activity, counts as foreground.
        List<ActivityManager.RunningTaskInfo> taskList = getActivityManager().getRunningTasks(1);
        if (taskList != null && !taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            return topActivity != null && !topActivity.getPackageName().equals(context.getPackageName());
        }
        return false;
    }

    // 获取 app当前任务栈
    private ActivityManager getActivityManager() {
        // Reads mContext, so it is valid only between init and dispose.
        return (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
