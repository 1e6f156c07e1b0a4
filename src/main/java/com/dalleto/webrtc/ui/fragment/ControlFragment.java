/*
 * Builds and drives the in-call control overlay: it inflates the button layout, routes user
 * clicks, check changes and touches to the hosting activity through OnCallEvents, and exposes
 * setters and getters the host uses to mirror call state back into the widgets. Touch handling
 * runs before click or check handling, so onTouch sets each button's clickable flag from network
 * and connection state and shows a toast before the click or check goes through. Check listeners
 * forward to the host only when the user pressed the view or a user-status flag allows it, which
 * keeps programmatic setChecked calls from echoing back as user actions. Screen-share mode is a
 * set of visibility swaps applied by swtichModeInternal and shared by several entry points.
 */
package com.dalleto.webrtc.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.service.sdk.service.WebRTCConfigHelper;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.adapter.ActionControlAdpter;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.base.fragment.BaseFragment;
import com.dalleto.webrtc.ui.bean.ControlUserBean;
import com.dalleto.webrtc.ui.bean.MoreActionBean;
import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.ui.listener.callback.OnCallEvents;
import com.dalleto.webrtc.ui.listener.callback.SwitchModeListener;
import com.dalleto.webrtc.utils.helper.ScreenShareStatusHelper;
import com.dalleto.webrtc.utils.manager.PopWindowManager;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.RendererCommon;

/**
 * Must be attached to an activity that implements OnCallEvents; both onAttach overloads and
 * checkContext cast the host to it, so any other host fails with a ClassCastException.
 */
public class ControlFragment extends BaseFragment implements SwitchModeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

    private TextView contactView;
    private CheckBox cameraSwitchButton;
    private ImageView toggleMuteButton;
    private ImageView videoScalingButton;
    private CheckBox muteState;
    private CheckBox speakerState;

    private boolean videoCallEnabled = true;
    private TextView captureFormatText;
    private SeekBar captureFormatSlider;
    private ImageView backPre;
    private CheckBox captureState;
    private CheckBox fullScreenMode;
    private CheckBox placeHolderStart;
    private CheckBox placeHolderEnd;
    private CheckBox switchModeButton;
    private CheckBox disconnectButton;
    private LinearLayout controlArea;
    /**
     * Static, so the one-second double-click guard is shared by every button and every instance of
     * this fragment: a tap on one control blocks a tap on another within the window.
     */
    private static long lastClickTime;//上一次点击的时间
    private RelativeLayout acceptUserContainer;
    private TextView closedScreenCapture;
    private LinearLayout screenCaptureContainer;
    private ImageView kickMembers;
    private ImageView addMembers;
    private View controlView;
    private OnCallEvents callEvents;
    private RendererCommon.ScalingType scalingType;
    private LinearLayout more_container;
    private RecyclerView more_action;
    private TextView action_collapse;
    private ActionControlAdpter actionControlAdpter;
    private TextView title;
    private TextView subtitle;
    /**
     * Set to true when screen mode is entered and false when it is closed through this fragment's
     * controls or setScreenStatus; getScreenStatus reads the container's visibility instead of
     * this field.
     */
    private boolean isScreenStatus;
    private TextView more_action_title_nav;
    /**
     * Reused backing list for the more-actions grid, cleared and refilled each time initMoreAction
     * runs.
     */
    private List<MoreActionBean> moreActionBeans = new ArrayList<>();
    private String contactName;
    private List<UserInfo> destinationUser;
    /**
     * Window in milliseconds for isFastDoubleClick; a second tap less than this long after the
     * last accepted one is dropped.
     */
    private long DELAY_TIME = 1000l;

    /**
     * Greys out the mode button while the screen is shown, so the user cannot start a second mode
     * switch.
     */
    @Override
    public void onModeChanged(boolean isScreen) {
        switchModeButton.setEnabled(!isScreen);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps run in order: the root view must exist before initView looks up children, and
        // callEvents must be set before listeners can call into it. After that the host is told
        // the controls exist.
        controlView = inflater.inflate(R.layout.fragment_call, container, false);
        // Falls back to the activity as the callback when onAttach has not already set callEvents.
        checkContext();
        initView();
        initData();
        if (null != callEvents && isAdded()) {
            callEvents.onControlFragmentCreate();
        }
        return controlView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the fragment arguments on every start, so titles and button setup are re-applied
        // each time the fragment comes back to the foreground.
        startUpdate();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callEvents = (OnCallEvents) activity;
        if (null != callEvents) callEvents.onControlFragmentAttach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callEvents = (OnCallEvents) context;
        if (null != callEvents) callEvents.onControlFragmentAttach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared screen-share flag when the controls go away, so a later call does not
        // start out believing screen sharing is active.
        ScreenShareStatusHelper.getInstance().updateScreenShareState(false);
    }

    /**
     * Binds every widget from controlView, so it must run after inflation and before initData or
     * any public setter that touches these fields.
     */
    @Override
    public void initView() {
        contactView = (TextView) controlView.findViewById(R.id.contact_name_call);
        disconnectButton = (CheckBox) controlView.findViewById(R.id.button_call_disconnect);
        cameraSwitchButton = (CheckBox) controlView.findViewById(R.id.button_call_switch_camera);
        videoScalingButton = (ImageView) controlView.findViewById(R.id.button_call_scaling_mode);
        toggleMuteButton = (ImageView) controlView.findViewById(R.id.button_call_toggle_mic);
        //其他功能
        switchModeButton = (CheckBox) controlView.findViewById(R.id.switch_mode);
        muteState = (CheckBox) controlView.findViewById(R.id.mute_state);
        speakerState = (CheckBox) controlView.findViewById(R.id.speaker_state);
        captureFormatText = (TextView) controlView.findViewById(R.id.capture_format_text_call);
        captureFormatSlider = (SeekBar) controlView.findViewById(R.id.capture_format_slider_call);
        fullScreenMode = (CheckBox) controlView.findViewById(R.id.full_screen_mode);
        screenCaptureContainer = controlView.findViewById(R.id.screen_capture_container);
        closedScreenCapture = controlView.findViewById(R.id.closed_screen_capture);
        placeHolderStart = controlView.findViewById(R.id.placeHolderStart);
        placeHolderEnd = controlView.findViewById(R.id.placeHolderEnd);
        backPre = controlView.findViewById(R.id.backPre);
        captureState = controlView.findViewById(R.id.capture_state);
        kickMembers = controlView.findViewById(R.id.kickMembers);
        addMembers = controlView.findViewById(R.id.addMembers);
        title = controlView.findViewById(R.id.title);
        subtitle = controlView.findViewById(R.id.subtitle);
        controlArea = controlView.findViewById(R.id.buttons_call_container);
        more_container = controlView.findViewById(R.id.more_container);
        action_collapse = controlView.findViewById(R.id.action_collapse);
        more_action = controlView.findViewById(R.id.more_action);
        more_action_title_nav = controlView.findViewById(R.id.more_action_title_nav);
        acceptUserContainer = controlView.findViewById(R.id.accept_user_container);
    }

    /**
     * Touch listeners are registered alongside the click and check listeners on most buttons, so
     * onTouch can update clickability and warn about the network before the click or check fires.
     * The mode, camera, mute, speaker and close-screen controls start disabled until
     * videoMettingState(true) enables them together.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initData() {
        backPre.setOnClickListener(this);
        captureState.setOnCheckedChangeListener(this);
        captureState.setOnTouchListener(this);
        addMembers.setOnClickListener(this);
        addMembers.setOnTouchListener(this);
        kickMembers.setOnClickListener(this);
        kickMembers.setOnTouchListener(this);
        muteState.setOnCheckedChangeListener(this);
        muteState.setOnTouchListener(this);
        speakerState.setOnCheckedChangeListener(this);
        speakerState.setOnTouchListener(this);
        disconnectButton.setOnCheckedChangeListener(this);
        cameraSwitchButton.setOnCheckedChangeListener(this);
        cameraSwitchButton.setOnTouchListener(this);
        switchModeButton.setOnCheckedChangeListener(this);
        switchModeButton.setOnTouchListener(this);
        closedScreenCapture.setOnClickListener(this);
        closedScreenCapture.setOnTouchListener(this);
        fullScreenMode.setOnCheckedChangeListener(this);
        fullScreenMode.setOnTouchListener(this);
        videoScalingButton.setOnClickListener(this);
        action_collapse.setOnClickListener(this);
        // Appends the styled menu heading once here; calling addStyleSpan again would append a
        // second copy, because it uses append rather than setText.
        addStyleSpan(more_action_title_nav);
        // Initial scaling mode; the scaling button toggles between FILL and FIT starting from this
        // value.
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        toggleMuteButton.setOnClickListener(this);
        switchModeButton.setEnabled(false);
        cameraSwitchButton.setEnabled(false);
        muteState.setEnabled(false);
        speakerState.setEnabled(false);
        closedScreenCapture.setEnabled(false);
    }

    /**
     * Returns true and leaves lastClickTime unchanged when the gap is inside the window. Example:
     * an accepted click at 4500 ms and a new one at 5000 ms give timeD 500, below 1000, so it is
     * dropped; one at 5600 ms gives 1100, so it is accepted and lastClickTime becomes 5600. A gap
     * of 0 or a negative gap (clock moved back) is accepted.
     */
    private boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if (0 < timeD && timeD < DELAY_TIME) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backPre) {
            if (isFastDoubleClick()) return;
            callEvents.onBackPrePager();
        } else if (id == R.id.addMembers) {//添加成员
            if (isFastDoubleClick()) return;
            callEvents.onAddMembers();
        } else if (id == R.id.kickMembers) {//移除成员
            if (isFastDoubleClick()) return;
            callEvents.onKickMembers();
        } else if (id == R.id.closed_screen_capture) {//关闭电子白板
            if (isFastDoubleClick()) return;
            // Leaves screen mode: shows the camera toggle again and restores the normal button row
            // before telling the host to close capture.
            isScreenStatus = false;
            captureState.setVisibility(View.VISIBLE);
            swtichModeInternal(false);
            callEvents.onClosedScreenCapture();
        } else if (id == R.id.button_call_scaling_mode) {//电子白板铺满样式
            if (isFastDoubleClick()) return;
            // Flips between the two renderer modes and swaps the icon to match. Example: starting
            // from FILL, one tap sets FIT with the full-screen icon, and the next tap returns to
            // FILL with the return icon. The new type is then sent to the host.
            if (scalingType
                    == RendererCommon.ScalingType.SCALE_ASPECT_FILL) {
                videoScalingButton.setBackgroundResource(R.drawable.ic_action_full_screen);
                scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
            } else {
                videoScalingButton.setBackgroundResource(R.drawable.ic_action_return_from_full_screen);
                scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
            }
            callEvents.onVideoScalingSwitch(scalingType);
        } else if (id == R.id.action_collapse) {//更多操作收起
            if (isFastDoubleClick()) return;
            // Toggles the more-actions panel and reports the resulting visibility, true when it is
            // now shown.
            more_container.setVisibility(more_container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            callEvents.ctrlBtnCollapseState(more_container.getVisibility() == View.VISIBLE ? true : false);
        } else if (id == R.id.button_call_toggle_mic) {//静音设置
            if (isFastDoubleClick()) return;
            // The host toggles the microphone and returns the new enabled state; the button is
            // dimmed to 30% opacity while disabled.
            boolean enabled = callEvents.onToggleMic();
            toggleMuteButton.setAlpha(enabled ? 1.0f : 0.3f);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        int id = view.getId();
        if (id == R.id.capture_state) {//图像设置
            // Acts only for a user press or when the status manager flags this as a forced or
            // remote-driven video change, so updateCaptureState and updateCameraCheck do not
            // re-send the change on their own. The camera flag is written as the inverse of the
            // checkbox unless an abandon-video update is in progress, and camera switching is
            // blocked while the box is checked.
            if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId())
                    || WebRTCServiceHelper.getInstance().requireUserStatusManager().isAbandonVideoUpdate()
                    || view.isPressed()
            ) {
                if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isAbandonVideoUpdate()) {
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().setCamera(!isChecked);
                }
                cameraSwitchButton.setClickable(!isChecked);
                callEvents.onCaputureState(isChecked);
            }
        } else if (id == R.id.mute_state) {//静音设置
            // Same gate as the capture branch but using the audio flags; setMuted receives the
            // inverse of the checkbox unless an abandon-audio update is in progress.
            if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonAudio(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId())
                    || WebRTCServiceHelper.getInstance().requireUserStatusManager().isAbandonAudioUpdate()
                    || view.isPressed()) {
                if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isAbandonAudioUpdate()) {
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().setMuted(!isChecked);
                }
                callEvents.onMuteState(isChecked);
            }
        } else if (id == R.id.speaker_state) {//喇叭设置
            callEvents.onSpeakerOn(isChecked);
        } else if (id == R.id.button_call_disconnect) {//挂断电话
            callEvents.onCallHangUp();
        } else if (id == R.id.button_call_switch_camera) {//前后摄像头切换
            callEvents.onCameraSwitch(isChecked);
        } else if (id == R.id.switch_mode) {//图像/白板切换
            // swtichModeInternal calls setChecked on this button, which fires this listener again;
            // the isPressed check stops that programmatic change from being handled as a user tap.
            if (!view.isPressed()) {
                return;
            }
            // In group chat this button opens the more-actions grid, rebuilt on every tap; in
            // one-to-one calls it switches to screen mode directly and hides the camera toggle.
            if (callEvents.isGroupChat()) {
                more_container.setVisibility(more_container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                callEvents.ctrlBtnCollapseState(more_container.getVisibility() == View.VISIBLE ? true : false);
                initMoreAction();
            } else {
                isScreenStatus = isChecked;
                captureState.setVisibility(View.INVISIBLE);
                switchModeControl(isChecked);
                callEvents.onSwtichCaptureMode(isChecked);
            }
        } else if (id == R.id.full_screen_mode) {//铺满模式
            if (!view.isPressed()) return;
            callEvents.onFullScreenMode(isChecked);
        }
    }

    /**
     * Runs for each motion event before the view's own click or check handling, and always returns
     * false except in the remote-screen cases, so the later handlers still see the event.
     * updateClickState here decides whether that later click or check is accepted.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int id = view.getId();
        if (id == R.id.capture_state) {
            // When the checkbox ends up non-clickable, the host is told with the code for this
            // button so it can explain why the action is blocked.
            updateClickState(view);
            showTips();
            if (!captureState.isClickable()) {
                callEvents.onAvoidOpenImage(0);
            }
        } else if (id == R.id.addMembers) {
            updateClickState(view);
            showTips();
        } else if (id == R.id.kickMembers) {
            updateClickState(view);
            showTips();
        } else if (id == R.id.mute_state) {
            updateClickState(view);
            showTips();
            if (!muteState.isClickable()) {
                callEvents.onAvoidOpenImage(1);
            }
        } else if (id == R.id.speaker_state) {
            updateClickState(view);
            showTips();
        } else if (id == R.id.button_call_switch_camera) {
            // Network checks apply only while the capture box is unchecked. If showTips reports no
            // network or no connection, the method returns early without the host notifications
            // below.
            if (!captureState.isChecked()) {
                updateClickState(view);
                if (showTips()) return false;
            }
            if (!switchModeButton.isClickable()) {
                callEvents.onAvoidOpenImage(2);
            } else {
                if (captureState.isChecked()) {
                    callEvents.onAvoidOpenImage(2);
                }
            }
            // Returning true consumes the touch, so the camera switch never reaches
            // onCheckedChanged while the host reports a remote screen.
            if (callEvents.isRemoteScreen()) {
                showToastTips(getString(R.string.webrtc_switch_remote_tips));
                return true;
            }
        } else if (id == R.id.switch_mode) {
            if (!captureState.isChecked()) {
                updateClickState(view);
                if (showTips()) return false;
            }
            if (!switchModeButton.isClickable()) {
                // Sends a different code in group chat than in one-to-one calls.
                callEvents.onAvoidOpenImage(callEvents.isGroupChat() ? 5 : 3);
            }
            // Consumes the touch while the host reports a remote screen, so neither the mode
            // switch nor the more-actions menu opens.
            if (callEvents.isRemoteScreen()) {
                showToastTips(getString(R.string.webrtc_switch_remote_tips));
                return true;
            }
        } else if (id == R.id.closed_screen_capture) {
            if (!captureState.isChecked()) {
                updateClickState(view);
                if (showTips()) return false;
            }
            if (!switchModeButton.isClickable()) {
                callEvents.onAvoidOpenImage(4);
            }
        } else if (id == R.id.full_screen_mode) {
            updateClickState(view);
            showTips();
        }
        return false;
    }

    private void addStyleSpan(TextView more_action_title_nav) {
        String string = "菜单标题 \n" +
                "菜单介绍功能性测试";

        SpannableString spannableString = new SpannableString(string);
        //设置字体大小，单位为像素
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.more_sub_title_size));

        //setSpan时需要指定的 flag，Spannable.SPAN_EXCLUSIVE_EXCLUSIVE 表示在 Spannable 对象中的特定
        //指定该 Span 的起始端不扩展。
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.GRAY);
        // Offset 6 skips the four heading characters, the space and the newline, so the gray
        // colour and the smaller size apply only to the second line. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text later inserted at either edge outside the span.
        spannableString.setSpan(foregroundSpan, 6, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(ass, 6, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        more_action_title_nav.append(spannableString);
    }

    public boolean isMoreMenuShow() {
        return more_container.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the panel and reports the collapsed state only when it is not already gone, so the
     * host is not notified twice.
     */
    public void collapseMoreMenu() {
        if (more_container.getVisibility() != View.GONE) {
            more_container.setVisibility(View.GONE);
            callEvents.ctrlBtnCollapseState(more_container.getVisibility() == View.VISIBLE ? true : false);
        }
    }

    /**
     * Rebuilt on each open: the share entry is always added, the manager entry only for an anchor
     * or manager, and the noise-suppression entry's icon reflects the current config flag. A new
     * adapter and a five-column vertical staggered grid are set each time.
     */
    private void initMoreAction() {
        moreActionBeans.clear();
        moreActionBeans.add(new MoreActionBean(1, getString(R.string.home_share), 0, R.drawable.share));
        if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor() || WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager()) {
            moreActionBeans.add(new MoreActionBean(3, getString(R.string.home_more_action_manager), 2, R.drawable.manager));
        }
        moreActionBeans.add(new MoreActionBean(5, "降噪", 7,
                WebRTCConfigHelper.getInstance().isWebrtc_model_noise() ? R.drawable.mute_selected : R.drawable.mute_state));
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(5, RecyclerView.VERTICAL);
        more_action.setLayoutManager(staggeredGridLayoutManager);
        actionControlAdpter = new ActionControlAdpter(getActivity(), moreActionBeans, R.layout.fragment_control_more_action_item);
        actionControlAdpter.setOnItemClickListener(new CommAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                MoreActionBean bean = actionControlAdpter.getDatas().get(position);
                // Dispatches on the bean's type, not on its position, so the order of entries in
                // the list can change without breaking the handling. Most branches also collapse
                // the panel and report the new state to the host.
                switch (bean.getType()) {
                    case 0://白板共享
                        // Screen sharing is refused while the capture box is checked; the host
                        // gets a code instead and the panel stays open.
                        if (getImageState()) {
                            callEvents.onAvoidOpenImage(3);
                            return;
                        } else {
                            if (more_container.getVisibility() != View.GONE) {
                                more_container.setVisibility(View.GONE);
                                callEvents.ctrlBtnCollapseState(more_container.getVisibility() == View.VISIBLE ? true : false);
                            }
                            captureState.setVisibility(View.INVISIBLE);
                            switchModeControl(true);
                            callEvents.onSwtichCaptureMode(true);
                            isScreenStatus = true;
                        }
                        break;
                    case 1:
                        if (more_container.getVisibility() != View.GONE) {
                            more_container.setVisibility(View.GONE);
                            callEvents.ctrlBtnCollapseState(more_container.getVisibility() == View.VISIBLE ? true : false);
                        }
                        callEvents.enterChattingDetail();

                        break;
                    case 2://主持人
                        callEvents.toggleRoleLayers(true, RoleFragment.ROLE_MEMBER_MANAGER);
                        if (more_container.getVisibility() != View.GONE) {
                            more_container.setVisibility(View.GONE);
                            callEvents.ctrlBtnCollapseState(more_container.getVisibility() == View.VISIBLE ? true : false);
                        }

                        break;
                    case 3:
                        if (more_container.getVisibility() != View.GONE) {
                            more_container.setVisibility(View.GONE);
                            callEvents.ctrlBtnCollapseState(more_container.getVisibility() == View.VISIBLE ? true : false);
                        }

                        break;
                    case 4://请求上麦
                        lianmaiRequest();
                        if (more_container.getVisibility() != View.GONE) {
                            more_container.setVisibility(View.GONE);
                            callEvents.ctrlBtnCollapseState(more_container.getVisibility() == View.VISIBLE ? true : false);
                        }
                        break;
                    case 5://推流
                        callEvents.toggleRoleLayers(true, RoleFragment.ROLE_MEMBER_LIANMAI);
                        if (more_container.getVisibility() != View.GONE) {
                            more_container.setVisibility(View.GONE);
                            callEvents.ctrlBtnCollapseState(more_container.getVisibility() == View.VISIBLE ? true : false);
                        }
                        break;
                    case 6://白板
                        callEvents.startWebViewActivity("互动白板", "https://app.yunxin.163.com/webdemo/whiteboard/#/");
                    case 7://降噪
                        // Flips the stored noise-suppression flag, swaps the icon and refreshes
                        // only that grid cell. The running call is updated only when the service
                        // is bound; otherwise only the stored flag changes.
                        WebRTCConfigHelper.getInstance().setWebrtc_model_noise(!WebRTCConfigHelper.getInstance().isWebrtc_model_noise());
                        bean.setIcon(WebRTCConfigHelper.getInstance().isWebrtc_model_noise() ? R.drawable.mute_selected : R.drawable.mute_state);
                        actionControlAdpter.notifyItemChanged(position);
                        if (WebRTCServiceHelper.getInstance().isBind()) {
                            WebRTCServiceHelper.getInstance().enableDenoise(WebRTCConfigHelper.getInstance().isWebrtc_model_noise());
                        }
                        break;
                }
            }

            @Override
            public void itemDoubleClick(View view, int position) {

            }

            @Override
            public void itemLongClick(View view, int position) {

            }

            @Override
            public void itemChildClick(View view, int parentPosition, int position) {

            }
        });
        more_action.setAdapter(actionControlAdpter);

    }

    /**
     * Shows a centred confirmation popup through the shared PopWindowManager for this activity;
     * tapping outside closes it because outside touches are enabled.
     */
    private void lianmaiRequest() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.fragment_control_connect_pop, null);
        Button lianmai_sure = view.findViewById(R.id.sure);
        Button lianmai_cancel = view.findViewById(R.id.cancel);
        lianmai_sure.setOnClickListener(view1 -> {
            // On confirm, a request with audio and camera set to true is addressed to the anchor's
            // user id and sent to that same id, then the popup is dismissed.
            ControlUserBean controlUserBean = new ControlUserBean();
            controlUserBean.setUserId(WebRTCServiceHelper.getInstance().requireUserStatusManager().getAnchor());
            controlUserBean.setAudio(true);
            controlUserBean.setCamera(true);
            WebRTCServiceHelper.getInstance().sendMessage(controlUserBean.getUserId(), controlUserBean);
            PopWindowManager.getInstance(getActivity()).dismiss();
        });
        lianmai_cancel.setOnClickListener(view2 -> {
            PopWindowManager.getInstance(getActivity()).dismiss();
        });
        PopWindowManager.getInstance(getActivity())
                .applyView(view)
                .applyDimens(getResources().getDimensionPixelOffset(R.dimen.lianmai_request_width), getResources().getDimensionPixelOffset(R.dimen.lianmai_request_height))
                .setBackDrawable(R.drawable.pop_window_grey_drawable)
                .setOutsideTouchable(true)
                .showAsCenter();

    }

    private void startUpdate() {
        boolean captureQualitySlider = false;
        // Without arguments only the video-call default (true) and the slider default (false)
        // apply, so the camera switch stays visible and the quality controls are hidden.
        Bundle intent = getArguments();
        if (intent != null) {
            contactName = intent.getString("org.appspot.apprtc.ROOMID");
            destinationUser = (List<UserInfo>) intent.getSerializable("org.appspot.apprtc.client.to.user.remote");
            contactView.setText(contactName);
            // Group calls start with the title filled from the "0/0" placeholder, later replaced
            // through updateTitle; one-to-one calls show the first remote user's name, so the user
            // list must hold at least one entry.
            if (callEvents.isGroupChat()) {
                title.setText(String.format(getString(R.string.video_metting_group_title_placeholder), "0/0"));
                acceptUserContainer.setVisibility(View.GONE);
            } else {
                acceptUserContainer.setVisibility(View.GONE);
                title.setText(destinationUser.get(0).getUserName());
            }
            addMembers.setVisibility(callEvents.isGroupChat() ? View.VISIBLE : View.INVISIBLE);
            addMembers.setEnabled(callEvents.isGroupChat());
            kickMembers.setVisibility(callEvents.isGroupChat() ? View.INVISIBLE : View.INVISIBLE);
            kickMembers.setEnabled(false);
            // Group calls label the mode button as a more-actions menu and one-to-one calls as
            // share, matching the two branches in onCheckedChanged.
            Drawable drawable = getResources().getDrawable(callEvents.isGroupChat() ? R.drawable.more_action : R.drawable.share);
            switchModeButton.setText(getString(callEvents.isGroupChat() ? R.string.home_more : R.string.home_share));
            // 这一步必须要做，否则不会显示
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            switchModeButton.setCompoundDrawables(null, drawable, null, null);
            // If capture format is specified in the arguments, use capture format controls.
            videoCallEnabled = intent.getBoolean("org.appspot.apprtc.VIDEO_CALL", true);
            // The quality slider is shown only for video calls that also request it; in every
            // other case both the label and the slider are hidden.
            captureQualitySlider = videoCallEnabled
                    && intent.getBoolean("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", false);
        }
        if (!videoCallEnabled) {
            cameraSwitchButton.setVisibility(View.INVISIBLE);
        }
        if (captureQualitySlider) {
            captureFormatSlider.setOnSeekBarChangeListener(null);
        } else {
            captureFormatText.setVisibility(View.GONE);
            captureFormatSlider.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the full-screen toggle whenever the accept-user area is shown or hidden.
     */
    public void changeDestinationUserState(boolean visible) {
        acceptUserContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        fullScreenMode.setVisibility(View.GONE);
    }

    /**
     * Uses the mode button's enabled state as the marker for the group, so all five controls
     * change together and repeated calls with the same value do nothing.
     */
    public void videoMettingState(boolean enabled) {
        if (switchModeButton.isEnabled() != enabled) {
            switchModeButton.setEnabled(enabled);
            cameraSwitchButton.setEnabled(enabled);
            muteState.setEnabled(enabled);
            speakerState.setEnabled(enabled);
            closedScreenCapture.setEnabled(enabled);
        }
    }

    /**
     * Ignored in one-to-one calls, where the title holds the remote user's name; also ignored
     * before a callback is attached.
     */
    public void updateTitle(Object message) {
        if (null == callEvents) return;
        if (callEvents.isGroupChat()) {
            title.setText(String.format(getString(R.string.video_metting_group_title_placeholder), message));
        }
    }

    public void updateSubTitle(Object message) {
        if (subtitle.getVisibility() != View.VISIBLE) {
            subtitle.setVisibility(View.VISIBLE);
        }
        // The message must be a String; any other type throws ClassCastException at this cast.
        subtitle.setText((String) message);
    }

    public String requireSubTitle() {
        // Returns the fixed "00:00" when the view has not been bound yet.
        return subtitle == null ? "00:00" : subtitle.getText().toString();
    }


    /**
     * Changing the checkbox fires onCheckedChanged, but that only reaches the host when the
     * abandon-video flags allow it, because the view is not pressed.
     */
    public void updateCaptureState(boolean captureState) {
        this.captureState.setChecked(captureState);
    }

    public boolean isCloseCapture() {
        return captureState.isChecked();
    }

    public void updateSwitchModeStatus(boolean clickable) {
        switchModeButton.setClickable(clickable);
    }

    public boolean getMuteState() {
        // Defaults: mute reads false, speaker true and image state true when the views are not
        // bound yet.
        return muteState != null ? muteState.isChecked() : false;
    }

    public void updateMuteClick(boolean clickable) {
        if (clickable != muteState.isClickable()) {
            muteState.setClickable(clickable);
        }
    }

    public void updateCameraClick(boolean clickable) {
        if (clickable != captureState.isClickable()) {
            captureState.setClickable(clickable);
        }
    }

    public void updateMuteCheck(boolean mute) {
        if (mute != muteState.isChecked()) {
            muteState.setChecked(mute);
        }
    }

    public void updateCameraCheck(boolean mute) {
        if (mute != captureState.isChecked()) {
            captureState.setChecked(mute);
        }
    }

    public boolean getSpeakerState() {
        return speakerState != null ? speakerState.isChecked() : true;
    }

    public boolean getScreenStatus() {
        // Derived from whether the close-screen container is visible, not from the isScreenStatus
        // field.
        return screenCaptureContainer.getVisibility() == View.VISIBLE;
    }

    public void setScreenStatus(boolean isScreenStatus) {
        this.isScreenStatus = isScreenStatus;
    }

    public boolean getCameraStatus() {
        return cameraSwitchButton.isChecked();
    }

    public boolean getImageState() {
        return captureState == null ? true : captureState.isChecked();
    }

    public void updateFullScreenState(boolean isChecked) {
        fullScreenMode.setChecked(isChecked);
    }

    public void updateFullScreenVisbility(int visibility) {
        fullScreenMode.setVisibility(visibility);
    }

    public void changeControlAreaStatus(boolean visible) {
        controlArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Mapping of the two boxes: mute and capture both checked gives the empty string, only capture
     * checked gives "a", only mute checked gives "v", neither gives "av".
     */
    public String getStreamState() {
        boolean micStatus = getMuteState();
        boolean cameraStatus = getImageState();
        return !cameraStatus ? (micStatus ? "v" : "av") : (micStatus ? "" : "a");
    }

    public int getStreamStateInWebRTC() {
        boolean micStatus = getMuteState();
        boolean cameraStatus = getImageState();
        // Same four cases as numbers: both checked gives -1, only capture 1, only mute 2, neither
        // 3.
        return !cameraStatus ? (micStatus ? 2 : 3) : (micStatus ? -1 : 1);
    }

    public int getImageSwitchState() {
        boolean cameraStatus = getCameraStatus();
        boolean screenStatus = getScreenStatus();
        // Screen mode wins over the camera box: visible screen container gives 3, otherwise a
        // checked camera switch gives 1 and an unchecked one 2.
        return screenStatus ? 3 : (cameraStatus ? 1 : 2);
    }

    /**
     * With more than one remote user the full-screen toggle is hidden in screen mode and shown
     * again outside it; with one remote user or none its visibility is left as it is.
     */
    public void changeScreen(boolean isScreen) {
        if (callEvents.getRemoteUsersByControl().size() > 1) {
            fullScreenMode.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        }
        swtichModeInternal(isScreen);
        ScreenShareStatusHelper.getInstance().updateScreenShareState(isScreen);
    }

    public void updateSpeakerState(boolean speakerState) {
        if (this.speakerState != null) {
            this.speakerState.setChecked(speakerState);
        }
    }

    /**
     * Entering screen mode may hide the full-screen toggle when there are several remote users;
     * leaving it always tells the host to close capture, after the layout swap.
     */
    public void switchModeControl(boolean isScreenMode) {
        captureState.setVisibility(isScreenMode ? View.GONE : View.VISIBLE);
        swtichModeInternal(isScreenMode);
        if (isScreenMode) {
            if (callEvents.getRemoteUsersByControl().size() > 1) {
                fullScreenMode.setVisibility(View.GONE);
            }
        } else {
            callEvents.onClosedScreenCapture();
        }
    }

    /**
     * In screen mode the placeholders become INVISIBLE so they still take up space in the row,
     * while the camera and mode buttons are removed and the close-screen container is shown.
     * Outside screen mode the reverse applies.
     */
    private void swtichModeInternal(boolean isScreen) {
        placeHolderStart.setVisibility(isScreen ? View.INVISIBLE : View.GONE);
        placeHolderEnd.setVisibility(isScreen ? View.INVISIBLE : View.GONE);
        cameraSwitchButton.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        switchModeButton.setVisibility(isScreen ? View.GONE : View.VISIBLE);
        switchModeButton.setChecked(isScreen);
        screenCaptureContainer.setVisibility(isScreen ? View.VISIBLE : View.GONE);
    }

    /**
     * Repeats the swtichModeInternal visibility swap, and also updates the shared screen-share
     * flag and asks the host to hide the content fragment while the screen is shown.
     */
    public void screenMode(boolean isScreenMode) {
        ScreenShareStatusHelper.getInstance().updateScreenShareState(isScreenMode);
        callEvents.toggleContentFragment(!isScreenMode);
        placeHolderStart.setVisibility(isScreenMode ? View.INVISIBLE : View.GONE);
        placeHolderEnd.setVisibility(isScreenMode ? View.INVISIBLE : View.GONE);
        cameraSwitchButton.setVisibility(isScreenMode ? View.GONE : View.VISIBLE);
        switchModeButton.setVisibility(isScreenMode ? View.GONE : View.VISIBLE);
        switchModeButton.setChecked(isScreenMode);
        screenCaptureContainer.setVisibility(isScreenMode ? View.VISIBLE : View.GONE);
    }

    public void updateNetWork(boolean isNetWorkConnect) {
        muteState.setVisibility(isNetWorkConnect ? View.VISIBLE : View.INVISIBLE);
        speakerState.setVisibility(isNetWorkConnect ? View.VISIBLE : View.INVISIBLE);
        // While the host reports screen state, the camera and mode buttons keep the GONE set by
        // screen mode instead of returning to INVISIBLE or VISIBLE here.
        if (!callEvents.isScreenState()) {
            cameraSwitchButton.setVisibility(isNetWorkConnect ? View.VISIBLE : View.INVISIBLE);
            switchModeButton.setVisibility(isNetWorkConnect ? View.VISIBLE : View.INVISIBLE);
        }
        closedScreenCapture.setClickable(isNetWorkConnect);
        muteState.setClickable(isNetWorkConnect);
        speakerState.setClickable(isNetWorkConnect);
        cameraSwitchButton.setClickable(isNetWorkConnect);
        switchModeButton.setClickable(isNetWorkConnect);
        fullScreenMode.setClickable(isNetWorkConnect);
    }

    /**
     * Clickable only when the network is shown as available and the call is connected. If the
     * local user is listed as having abandoned video or audio, the current clickable flag is left
     * unchanged.
     */
    private void updateClickState(View view) {
        if (callEvents.isShowNetWork()) {
            if (callEvents.isConnected()) {
                if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId()) ||
                        WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonAudio(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId())
                )
                    return;
                view.setClickable(true);
            } else {
                view.setClickable(false);
            }
        } else {
            view.setClickable(false);
        }
    }

    /**
     * Returns true after a toast when there is no network or the call is not connected, which lets
     * onTouch skip the rest of its work; returns false otherwise.
     */
    public boolean showTips() {
        if (callEvents.isShowNetWork()) {
            if (!callEvents.isConnected()) {
                noConnect();
                return true;
            }
        } else {
            noNetwork();
            return true;
        }
        return false;
    }

    private void noNetwork() {
        showToastTips(getString(R.string.webrtc_no_network));
    }

    private void noConnect() {
        showToastTips(getString(R.string.webrtc_connect_abnormal));
    }

    private void checkContext() {
        if (null == callEvents) {
            callEvents = (OnCallEvents) getActivity();
        }
    }

}
