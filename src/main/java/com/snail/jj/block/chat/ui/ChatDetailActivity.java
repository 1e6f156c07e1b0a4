/*
 * Drives one chat conversation screen, single or group, covering the message list, text, voice,
 * emoji and attachment input, quoted replies, snap-chat mode, the voice-meeting banner and the
 * connection-status banner. Loading, sending, drafts and audio playback go to ChatDetailPresenter,
 * which calls back through the IChatDetailView methods, and list updates are posted to the list
 * view's thread. The bottom panel mRl_Face is height-animated either to the keyboard height or to
 * a fixed emoji or "more" panel height, and its Integer tag holds the requested panel height.
 * Listeners and the receiver are registered in onCreate and onResume and removed in onDestroy and
 * onPause.
 */
package com.snail.jj.block.chat.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.snail.jj.MyApplication;
import com.snail.jj.PermissionHelper;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.helper.GagManager;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.helper.IMStatusCodeConstant;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.adapter.other.ChatAdapterUtils;
import com.snail.jj.block.chatsetup.ui.ChatSetUpActivity;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.cache.ServerNumCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.event.CancelMsgEditEvent;
import com.snail.jj.event.SnapChatEvent;
import com.snail.jj.event.VoiceMeetingMsgDelEvent;
import com.snail.jj.net.product.bean.ServerNumBean;
import com.snail.jj.reservation.ReservationMeetingActivity;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.CustomDialog;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.utils.FileUtils;
import com.snail.jj.utils.ImageUtil;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.KeyboardUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.OpenfileFunction;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VideoConferenceUtils;
import com.snail.jj.utils.VoiceConferenceUtils;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.ImageTextView;
import com.snail.jj.widget.PageControlView;
import com.snail.jj.widget.RTPullListView;
import com.snail.jj.widget.RecordButton;
import com.snail.jj.widget.ScrollLayout;
import com.snail.jj.xmpp.XmppBroadcastReceiver;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;
import com.snail.jj.xmpp.bean.StatisBean;
import com.snail.jj.xmpp.bean.VoiceInvite;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.rosuh.filepicker.config.FilePickerManager;

/**
 * @title 聊天详情界面
 */
public class ChatDetailActivity extends BaseFragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, IChatDetailView, SensorEventListener,
        XmppBroadcastReceiver.MarkReadListener, XmppBroadcastReceiver.IConnectionStatusCallback {
    /**
     * Log tag shared by the Logger and Log calls throughout the activity.
     */
    public static final String TAG = ChatDetailActivity.class.getSimpleName();
    private EditText mEtContent = null;
    private RecordButton mBtnTalk = null;
    private RelativeLayout mRl_Face = null;
    private ScrollLayout mSl_Face_Body = null;
    private PageControlView mPcv_Face_Control = null;
    private GridView mGv_More = null;
    private ChatDetailAdapter mChatDetailAdapter = null;
    private RTPullListView mLvChat = null;
    /**
     * Holds the three input-mode check boxes in a fixed order: 0 is voice (rb_talk), 1 is emoji
     * (rb_face) and 2 is "more" (rb_more). Several methods index this array by position, for
     * example controlSendBtnVisible reads [0] and toggles the visibility of [2], so the order must
     * not change.
     */
    private CheckBox[] mRbViews = null;
    private Button mBtn_Send = null;
    private CheckBox mRb_More = null;
    private SimpleAdapter mGvMoreAdapter;
    private ChatDetailPresenter mPresenter = null;
    private PlayNextReceiver mPnReceiver;
    /**
     * Comes from the intent extra "key_chat_unread_count". A value above 20 triggers the unread
     * popup once the list is attached, and any value above 0 makes finish() send the message-count
     * broadcast.
     */
    private int mUnreadMsgCount = 0;
    // 处理视频复制回调
    private int mVideoSaveTimes = 0;
    /**
     * Output file for the most recent camera photo or video request. It is shared by photoGraph
     * and shoot, and onActivityResult reads it back for SHOOT_SELECT_CODE and VIDEO_SELECT_CODE,
     * so only the latest capture's file is kept.
     */
    private File mTmpFile;
    /**
     * True only between onResume and onPause. It gates the "@" member picker, opening chat images
     * and auto-playing the next unread voice message.
     */
    private boolean mIsResume = false;
    /**
     * Emoji items from the presenter. Null means the emoji pages have not been built yet, and once
     * the field is set initFaceGrideView returns at once, so the pages are built only once.
     */
    private ArrayList<HashMap<String, Object>> lstImageItem;

    /**
     * Each emoji page shows 23 emojis plus a delete key in the last cell, 24 cells in all. That
     * count matches the 24.0 divisor in initFaceGrideView, and in six columns it gives four rows
     * per page.
     */
    public static final int APP_PAGE_SIZE = 23;//应用表情每页23个元素
    public static final int NUM_COLUMNS = 6;

    /**
     * Set in initManager. The proximity listener is registered in onResume and unregistered in
     * onPause, so sensor events arrive only while the screen is in front.
     */
    private SensorManager sensorManager = null;
    private Sensor mProximiny = null;

    private TextView currentTitle;
    private TextView currentTime;
    private LinearLayout headView;
    private View view_edit_content;

    // 引用消息
    private View view_quote;
    private TextView tv_quote;
    private ImageView iv_quote_cancel;

    // 聊天界面新消息提示
    private TextView tv_new_message_tip;

    // 阅后即焚
    private TextView tv_snap_chat;
    private TextView action_snap_chat;

    private LinearLayout ll_input;

    /**
     * Time of the last ACTION_DOWN on the input field. The ACTION_UP handler uses it to tell a tap
     * (under 300 ms) from a long press.
     */
    private long etContentClickDown;

    /**
     * Reports keyboard height changes to keyboardHeightListener and is dismissed in onDestroy.
     */
    private KeyboardUtils keyboardUtils;
    private KeyboardUtils.KeyboardHeightListener keyboardHeightListener;
    /**
     * Emoji panel container inside mRl_Face. It and mGv_More are swapped so that at most one of
     * them is shown at a time.
     */
    private View viewFace;

    /**
     * Main-thread message codes: 1 shows and 2 hides the voice-meeting header, 3, 4 and 5 show the
     * status banner with a different colour and text each, 6 hides the banner, and 7 refreshes the
     * adapter. onResume sends 1 or 2, connectionStatusChanged sends 3 to 6 after a 500 ms delay,
     * and the receiver sends 2 and 7. The same handler also runs delayed runnables from
     * onActivityResult.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    findViewById(R.id.header_view_item_current).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    findViewById(R.id.header_view_item_current).setVisibility(View.GONE);
                    break;
                case 3:
                    findViewById(R.id.time_out_title).setVisibility(View.VISIBLE);
                    // The device-login banner is hidden whenever the status banner is shown, so
                    // the two never appear together.
                    findViewById(R.id.login_pc_ios).setVisibility(View.GONE);
                    findViewById(R.id.time_out_title).findViewById(R.id.network_status)
                            .setBackgroundColor(getResources().getColor(R.color.voice_reply_layout_color));
                    ((ImageTextView) findViewById(R.id.time_out_title).findViewById(R.id.network_status))
                            .setText(getString(R.string.net_error_notice));
                    break;
                case 4://网络重连
                    findViewById(R.id.time_out_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.login_pc_ios).setVisibility(View.GONE);
                    findViewById(R.id.time_out_title).findViewById(R.id.network_status).
                            setBackgroundColor(getResources().getColor(R.color.voice_header_view_item_current_bg));
                    ((ImageTextView) findViewById(R.id.time_out_title).findViewById(R.id.network_status))
                            .setText(getString(R.string.net_service_reconnect_notice));
                    break;
                case 5://服务器断开连接
                    findViewById(R.id.time_out_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.login_pc_ios).setVisibility(View.GONE);
                    findViewById(R.id.time_out_title).findViewById(R.id.network_status).
                            setBackgroundColor(getResources().getColor(R.color.voice_header_view_item_current_divide_orange));
                    ((ImageTextView) findViewById(R.id.time_out_title).findViewById(R.id.network_status)).
                            setText(getString(R.string.net_service_disconnect_notice));
                    break;
                case 6://网络已连接
                    findViewById(R.id.time_out_title).setVisibility(View.GONE);
                    break;
                case 7:
                    if (mChatDetailAdapter != null) {
                        mChatDetailAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_detail_main);

        ChatLoginManager.getInstance().addListener(this);
        Logger.i(TAG, "onCreate");

        // The presenter must exist before initViews and initViewsEvent, since they call
        // mPresenter.initViews and mPresenter.createRecordSavePath.
        if (mPresenter == null) {
            mPresenter = new ChatDetailPresenter(this);
        }

        XmppTools.getInstance().registerMarkReadListener(this);
        initViews();
        // The tag must hold an Integer before any keyboard callback, because the keyboard listener
        // casts getTag() to int. A value of 0 means the panel follows the keyboard height.
        mRl_Face.setTag(0);
        // Installed before initDatas, so keyboard changes caused by early data loading are already
        // tracked.
        initKeyboardListener();
        initViewsEvent();
        initDatas(getIntent());
        initManager();
        // Paired with registerReceiver(false) in onDestroy.
        registerReceiver(true);

        // 如果是群聊，检测自己是否被群禁言
        String chatJid = mPresenter.getChatJid();
        // Only group chats that are not service groups ask the chat client for their mute state.
        // Single chats and service groups skip the query.
        if (XmppTools.getInstance().isGroupChat(chatJid) && !XmppTools.getInstance().isGroupServeChatByJid(chatJid)) {
            ChatClientManager.getInstance().queryGroupShutup(XmppTools.getInstance().getNameByJid(chatJid));
        }

        // Runs after initDatas because the snap-chat flag is stored per chat JID, which the
        // presenter learns from the intent.
        initSnapChatView();
    }

    private void initKeyboardListener() {
        keyboardUtils = new KeyboardUtils(this).init();
        // On each keyboard height change the new-message tip is hidden. While a chat item is
        // long-clicked the panel is left alone. Otherwise the panel animates to the requested
        // height in the tag if that is positive, else to the keyboard height.
        keyboardHeightListener = new KeyboardUtils.KeyboardHeightListener() {
            @Override
            public void onKeyboardHeightChanged(int height) {
                Log.i(TAG, "height = " + height);
                if (tv_new_message_tip != null) {
                    tv_new_message_tip.setVisibility(View.GONE);
                }

                if (mPresenter.isChatItemLongClick()) {
                    return;
                }
                Log.i(TAG, "onKeyboardHeightChanged -------------------- ");
                int currentHeight = (int) mRl_Face.getTag();
                // Worked cases: with emoji open the tag is, say, 600, so when the keyboard closes
                // with height 0 the panel goes to 600. With the tag at 0 and the keyboard opening
                // at 800, the panel follows to 800, and it drops back to 0 when the keyboard
                // closes.
                int targetHeight = currentHeight > 0 ? currentHeight : height;
                startKeyboardAnimal(targetHeight);
            }
        };
        keyboardUtils.setKeyboardHeightListener(keyboardHeightListener);
    }

    private void startKeyboardAnimal(int targetHeight) {
        // Animates the bottom panel from its current layout height to targetHeight over 180 ms,
        // writing new layout params on every frame so the chat list above it resizes smoothly.
        final ViewGroup.LayoutParams layoutParams = mRl_Face.getLayoutParams();
        int startHeight = layoutParams.height;
        // A call with the current height is a no-op, so repeated keyboard callbacks with the same
        // height start no animation.
        if (startHeight == targetHeight) return;
        Log.i(TAG, "----------startKeyboardAnimal---------");
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight, targetHeight);
        valueAnimator.setDuration(180);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                layoutParams.height = value;
                mRl_Face.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    private void viewDismissAnimal(@NonNull View dismissView, @NonNull View showView) {
        // Fades one panel out and then fades the other in, one after the other. setDuration on the
        // AnimatorSet gives each child 200 ms, so the swap takes about 400 ms.
        ValueAnimator dismiss = ValueAnimator.ofFloat(1f, 0f);
        dismiss.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            dismissView.setAlpha(value);
            if (value == 0) {
                dismissView.setVisibility(View.GONE);
                // Alpha goes back to 1 once the view is GONE, so the next time the view is made
                // VISIBLE it appears fully opaque.
                dismissView.setAlpha(1);
            }
        });
        ValueAnimator show = ValueAnimator.ofFloat(0f, 1f);
        show.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            showView.setAlpha(value);
            // The incoming view is made visible on every frame, so it appears as soon as its fade
            // starts even if it was GONE.
            showView.setVisibility(View.VISIBLE);
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(dismiss, show);
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    /**
     * @param showKeyboard 面板高度为0时是否弹出键盘（false 表示表情和键盘都隐藏）
     */
    private void onFaceBtnClick(int targetHeight, boolean showKeyboard) {
        // Stores the requested height in the panel's tag for the keyboard listener, then picks a
        // path. If a panel is wanted while the keyboard is up, hiding the keyboard makes the
        // listener animate to the tag height. Without the keyboard the panel animates directly.
        // For height 0, either the keyboard is shown (the listener then follows its height) or
        // everything collapses.
        tv_new_message_tip.setVisibility(View.GONE);
        mRl_Face.setTag(targetHeight);
        if (targetHeight > 0) {
            if (keyboardUtils.isKeyboardShow()) {
                InputMethodUtils.hide(mEtContent);
            } else {
                startKeyboardAnimal(targetHeight);
            }
        } else {
            if (showKeyboard) {
                // 隐藏表情, 显示键盘
                InputMethodUtils.showFast(mEtContent);
            } else {
                if (keyboardUtils.isKeyboardShow()) {
                    InputMethodUtils.hide(mEtContent);
                } else {
                    startKeyboardAnimal(targetHeight);
                }
            }
        }

    }

    private void initManager() {
        // The proximity sensor may be absent on some devices, in which case mProximiny is null.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Routes playback to the earpiece. From Lollipop on it switches to MODE_IN_COMMUNICATION and
     * the voice-call volume stream, then calls the hidden AudioSystem.setForceUse through
     * reflection with arguments 1 and 1; any reflection failure is only printed. Older versions
     * use MODE_IN_CALL. In both cases the speakerphone is turned off.
     */
    @SuppressWarnings("JavaReflectionMemberAccess")
    private void setModeInCall(AudioManager audioManager) {
        if (audioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            Class audioSystemClass = null;
            try {
                audioSystemClass = Class.forName("android.media.AudioSystem");
                Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                setForceUse.setAccessible(true);
                setForceUse.invoke(null, 1, 1);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Restores normal audio mode and turns the speakerphone on. This reverses setModeInCall when
     * the phone moves away from the ear.
     */
    private void setModeNormal(AudioManager audioManager) {
        if (audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * Switches voice playback between earpiece and speaker from the proximity sensor. Nothing
     * changes while a voice invite is active, while Bluetooth SCO is on, or when no audio is
     * playing. A reading of 0 in the first value means something is near, so the earpiece is used.
     * Otherwise the speaker is restored unless a wired headset is plugged in.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (XmppTools.getInstance().getVoiceInvite() != null || audioManager.isBluetoothScoOn() || !mPresenter.isPlayingAudio()) {
            return;
        }
        float[] its = event.values;
        if (its == null || event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }
        if (its[SensorManager.DATA_X] == 0.0) {
            setModeInCall(audioManager);
        } else {
            if (audioManager.isWiredHeadsetOn()) {
                return;
            } else {
                setModeNormal(audioManager);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Uses mPresenter.getChatJid() before mPresenter.onDestroy(), so the chat-scoped cleanups
        // run while the presenter still holds the JID.
        XmppTools.getInstance().clearCancelMsg(mPresenter.getChatJid());

        GagManager.newInstance().destroyTimer(mPresenter.getChatJid());
        registerReceiver(false);
        mPresenter.onDestroy();
        XmppTools.getInstance().unregisterMarkReadListener(this);
        super.onDestroy();
        ChatLoginManager.getInstance().removeListener(this);

        // keyboardUtils is null-checked here because it is created in onCreate.
        if(null != keyboardUtils) {
            keyboardUtils.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        // An intent carrying "webrtc.activity.back" set to true is ignored entirely, so the
        // current intent and the loaded data stay as they are.
        if (intent.getBooleanExtra("webrtc.activity.back", false)) {
            return;
        }
        // Replaces the stored intent before reloading, so later getIntent() calls such as
        // ifFromMyGroup read the new extras.
        setIntent(intent);
        super.onNewIntent(intent);
        initDatas(intent);
    }

    /**
     * @title 初始化ActionBar
     */
    @SuppressWarnings("deprecation")
    private void initActionBar() {
        // Sets the double-icon action bar with a chat-settings icon and a voice-meeting icon. Both
        // clicks come back to onClick through actionbar_menu_img and actionbar_menu_img_phone.
        // setActionbarTitleWithName later replaces the icons with theme-based ones.
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.DOUBLEIMAGE);
        setActionbarMenuImage(getResources().getDrawable(R.drawable.icon_grpchat_navbar_blue));
        setActionbarPhoneImage(getResources().getDrawable(R.drawable.voice_create_actionbar));
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarBackClickListener(this);
        setActionbarDoubleMenuClickListener(this, this);
    }

    /**
     * @describe 根据群信息控制菜单和发送功能
     */
    private void initGrpContansMe() {
        // Only group chats are checked. When the group is not in the cache nothing changes.
        // Otherwise data1 chooses between hiding the menu and showing it again, since any value
        // other than "1" passes false.
        if (mPresenter.isGroupChat()) {
            GroupChat groupInfo = GroupChatCacheManager.getInstance().get(mPresenter.getChatJid());
            if (groupInfo == null) {
                return;
            }
            // data1 为 "1" 时隐藏菜单
            hideActionBarMenuAndloseSendFunction("1".equals(groupInfo.getData1()));
        }
    }

    public RTPullListView getmLvChat() {
        return mLvChat;
    }

    /**
     * @describe view初始化
     */
    private void initViews() {
        findViews();
        initActionBar();
        // On ACTION_DOWN in the list, open panels collapse and no keyboard is shown. The emoji and
        // "more" boxes are unchecked with their listener removed, so onCheckedChanged does not run
        // a second panel transition. Returning false lets the list still scroll and handle clicks.
        mLvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mEtContent.clearFocus();
                    if (mRbViews[1].isChecked()) {
                        mRbViews[1].setOnCheckedChangeListener(null);
                        mRbViews[1].setChecked(false);
                        mRbViews[1].setOnCheckedChangeListener(ChatDetailActivity.this);
                    } else if (mRbViews[2].isChecked()) {
                        mRbViews[2].setOnCheckedChangeListener(null);
                        mRbViews[2].setChecked(false);
                        mRbViews[2].setOnCheckedChangeListener(ChatDetailActivity.this);
                    }
                    viewFace.setVisibility(View.GONE);
                    mGv_More.setVisibility(View.GONE);
                    onFaceBtnClick(0, false);
                }
                return false;
            }
        });
        mLvChat.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The new-message tip hides once scrolling stops at the bottom, meaning the list
                // cannot scroll further down.
                if (scrollState == SCROLL_STATE_IDLE && !view.canScrollVertically(1)) {
                    tv_new_message_tip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // 初始化presenter需要的控件
        mPresenter.initViews();
    }

    /**
     * @describe 查找view
     */
    private void findViews() {
        // Must run before anything touches the view fields. initViews calls it first, and
        // everything else depends on it.
        view_edit_content = findViewById(R.id.view_edit_content);

        // 引用消息
        view_quote = findViewById(R.id.view_quote);
        tv_quote = (TextView) findViewById(R.id.tv_quote);
        iv_quote_cancel = (ImageView) findViewById(R.id.iv_quote_cancel);
        iv_quote_cancel.setOnClickListener(this);

        // 聊天界面新消息提示
        tv_new_message_tip = (TextView) findViewById(R.id.tv_new_message_tip);

        viewFace = findViewById(R.id.view_face);

        // 阅后即焚
        tv_snap_chat = (TextView) findViewById(R.id.tv_snap_chat);
        action_snap_chat = (TextView) findViewById(R.id.action_snap_chat);
        ll_input = (LinearLayout) findViewById(R.id.ll_input);

        CheckBox rbTalk = (CheckBox) findViewById(R.id.rb_talk);
        CheckBox rbFace = (CheckBox) findViewById(R.id.rb_face);
        mRb_More = (CheckBox) findViewById(R.id.rb_more);
        // The order here sets the meaning of each mRbViews index used elsewhere (0 voice, 1 emoji,
        // 2 more).
        mRbViews = new CheckBox[]{rbTalk, rbFace, mRb_More};

        mBtn_Send = (Button) findViewById(R.id.btn_send);

        mBtnTalk = (RecordButton) findViewById(R.id.btn_talk);
        mEtContent = (EditText) findViewById(R.id.et_content);

        mRl_Face = (RelativeLayout) findViewById(R.id.rl_face);
        mSl_Face_Body = (ScrollLayout) findViewById(R.id.sl_face_body);
        mPcv_Face_Control = (PageControlView) findViewById(R.id.pcv_face_control);

        mGv_More = (GridView) findViewById(R.id.gv_more);

        mLvChat = (RTPullListView) findViewById(R.id.lv_chat);
        // Auto refresh is enabled so that pull-down loading of older messages goes through
        // onRefresh set in initViewsEvent.
        mLvChat.setAutoRefresh(true);

        rbTalk.setOnCheckedChangeListener(this);
        rbFace.setOnCheckedChangeListener(this);
        mRb_More.setOnCheckedChangeListener(this);

        tv_new_message_tip.setOnClickListener(this);

        mBtn_Send.setOnClickListener(this);

        // 切换Send Button 的背景
        mBtn_Send.setBackgroundResource(ThemeUtils.getResuorceByAttr(this, R.attr.btn_personal_msg_selector));
        action_snap_chat.setOnClickListener(this);

        // Both banners start hidden and the meeting header starts shown. onResume then sends
        // message 1 or 2, so the header matches whether a voice invite exists.
        findViewById(R.id.time_out_title).setVisibility(View.GONE);
        findViewById(R.id.login_pc_ios).setVisibility(View.GONE);
        findViewById(R.id.header_view_item_current).setVisibility(View.VISIBLE);
        currentTitle = (TextView) findViewById(R.id.voice_header_view_current_title);
        currentTitle.setText(getString(R.string.chat_voice_header_view_tv1, 0));
        currentTime = (TextView) findViewById(R.id.voice_header_view_current_time);
        currentTime.setText("");
        headView = (LinearLayout) findViewById(R.id.chat_voice_head);
        // Tapping the meeting header reopens the current invite. A null invite type means a voice
        // meeting; any other type opens the video meeting for the same chat and room.
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoiceInvite invite = XmppTools.getInstance().getVoiceInvite();
                if (invite == null) {
                    return;
                }
                if (invite.getType() == null) {
                    VoiceConferenceUtils.enterVoiceActivity(ChatDetailActivity.this,
                            invite.getChatJid(),
                            invite.getRoomId(),
                            invite.getInviterJid(),
                            invite.getRoomName(),
                            null,
                            null,
                            mPresenter.isGroupChat());
                } else {
                    VideoConferenceUtils.callVideoMeeting(ChatDetailActivity.this,
                            invite.getChatJid(),
                            invite.getRoomId());
                }
            }
        });
    }

    private void initSnapChatView() {
        // Reads the per-chat snap-chat flag. The action text offers the opposite state, so "off"
        // is shown while the mode is on, and the hint view and the text colour follow the same
        // flag.
        boolean isOpenSnapChat = SpUserUtils.getInstance().getSnapChat(mPresenter.getChatJid());
        tv_snap_chat.setVisibility(isOpenSnapChat ? View.VISIBLE : View.GONE);
        action_snap_chat.setText(isOpenSnapChat ? R.string.snap_chat_model_off : R.string.snap_chat_model_on);
        int color = isOpenSnapChat ? getResources().getColor(R.color.color_2) :
                getResources().getColor(R.color.chat_detail_date_title);
        action_snap_chat.setTextColor(color);
    }

    /**
     * @describe 组件的监听
     */
    private void initViewsEvent() {
        // The record path comes from the presenter and must be set before recording starts.
        String recordSavePath = mPresenter.createRecordSavePath();
        mBtnTalk.setSavePath(recordSavePath);
        // If listener setup throws, a storage-card error toast is shown instead of crashing.
        try {
            mBtnTalk.setOnFinishedRecordListener(new RecordButton.OnRecordListener() {
                @Override
                public void onStartRecord() {
                    // 开始录音停止播放
                    mPresenter.stopPlayAudio();
                }

                @Override
                public void onFinishedRecord(String filePath, int second) {
                    mPresenter.sendRecord(filePath, second);
                }
            });
        } catch (Exception e) {
            ToastUtil.getInstance().showToastBottom(this, R.string.system_err_no_card);
        }

        // After every edit the send button and the "more" box are swapped as needed.
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                controlSendBtnVisible();
            }
        });
        // A quick tap (down to up in under 300 ms) on the input closes all panels, scrolls to the
        // end and opens the keyboard. Longer presses, used for text selection, leave the panels
        // alone. Returning false keeps the EditText's own touch handling.
        mEtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        etContentClickDown = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - etContentClickDown < 300) {
                            for (CheckBox mRbView : mRbViews) {
                                mRbView.setChecked(false);
                            }
                            controlSendBtnVisible();
                            selectListViewPosition(-1);
                            viewFace.setVisibility(View.GONE);
                            mGv_More.setVisibility(View.GONE);
                            onFaceBtnClick(0, true);

                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Returning null keeps every input unchanged. The filter only watches for a lone "@" typed
        // in a group chat while the screen is resumed, and then opens the member picker. The
        // result arrives as GROUP_SELECT_CODE, and setAtName adds no second "@" because the typed
        // one stays in the text.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                if (ChatDetailActivity.this.isResume()) {
                    if ("@".equals(source.toString())) {
                        if (mPresenter.isGroupChat()) {
                            startActivityForResult(ChatGroupInputActivity.newIntent(
                                    ChatDetailActivity.this, mPresenter.getChatJid(), Constants.ChatGrupInputType.TYPE_INPUT),
                                    GROUP_SELECT_CODE);
                        }
                    }
                }
                return null;
            }
        };

        mEtContent.setFilters(new InputFilter[]{inputFilter});
        // Only the key-down of DEL is examined. The event is consumed only when onKeyDel removed a
        // whole mention or emoji token; otherwise the default one-character delete happens.
        mEtContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isDel = false;
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        isDel = onKeyDel(false);
                    }
                }
                return isDel;
            }
        });
        mLvChat.setonRefreshListener(new RTPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // -1 is passed for pull-down loading. The unread popup passes a computed count
                // instead.
                mPresenter.loadMoreMessageList(-1);
            }
        });
    }

    /**
     * Shows either the send button or the "more" box. Example: typing "hi" with voice mode off
     * gives send visible and "more" hidden. Text of only spaces, or voice mode on, gives the
     * reverse.
     */
    private void controlSendBtnVisible() {
        boolean editEmpty = TextUtils.isEmpty(mEtContent.getText().toString().trim());
        // 内容为空或处于语音输入时隐藏发送按钮
        boolean btnGone = editEmpty || mRbViews[0].isChecked();
        mRbViews[2].setVisibility(btnGone ? View.VISIBLE : View.GONE);
        mBtn_Send.setVisibility(btnGone ? View.GONE : View.VISIBLE);
    }

    /**
     * Deletes the whole token that ends just before the cursor. If the character is the
     * mention-end marker, everything back to the last "@" before the cursor goes. If it is "]",
     * everything back to the last "[" goes. Example: "ab[smile]" with the cursor at 9 deletes from
     * 2 to 9, leaving "ab". Otherwise, only when called from the emoji delete key, one character
     * is removed. Returns whether anything was deleted.
     */
    private boolean onKeyDel(boolean isDelTriggerOfDrawable) {
        boolean isDel = false;
        int selection = mEtContent.getSelectionStart();
        if (selection > 0) {
            String s3 = mEtContent.getText().toString();
            String charTmp = String.valueOf(s3.charAt(selection - 1));
            if (Constants.CHAT_GROUP_AT_SPACE.equals(charTmp)) {
                // 删除字符串，直到@删除掉
                int index = s3.substring(0, selection).lastIndexOf("@");
                if (index != -1) {
                    isDel = true;
                    mEtContent.getEditableText().delete(index, selection);
                }
            } else if ("]".equals(charTmp)) {
                // 整体删除表情
                int ksIndex = s3.substring(0, selection).lastIndexOf("[");
                if (ksIndex != -1) {
                    isDel = true;
                    mEtContent.getEditableText().delete(ksIndex, selection);
                }
            } else if (isDelTriggerOfDrawable) {
                isDel = true;
                mEtContent.getEditableText().delete(selection - 1, selection);
            }
        }
        return isDel;
    }

    @Override
    protected void onStop() {
        Logger.i(TAG, "onStop");
        super.onStop();
        // Leaving the screen clears this chat's unread count and mark.
        if (MessageListStatisCache.getInstance().getUnReadCount(mPresenter.getChatJid()) > 0) {
            MessageListStatisCache.getInstance().removeMessageCountAndSign(mPresenter.getChatJid());
        }
        // 如果列表中还没有消息，添加默认消息
        List<MessageBean> list = mPresenter.getMessageList();
        // If the chat has no messages and the cache has neither a latest message nor a latest
        // time, a message from MessageBean.getClearTypeMessage is stored in the database. It is
        // also recorded as the chat's latest message.
        if (list == null || list.isEmpty()) {
            StatisBean statisBean = MessageListStatisCache.getInstance().getStatisInfo(mPresenter.getChatJid());
            if (TextUtils.isEmpty(statisBean.getChatLastestMessage()) && TextUtils.isEmpty(statisBean.getChatLastestTime())) {
                MessageBean bean = MessageBean.getClearTypeMessage(mPresenter.getChatJid());
                MySqlFactory.getInstance().getChatManager().insertByMessageBean(bean);
                MessageListStatisCache.getInstance().updateChatLastestMessage(bean.getChatJid(), -1,
                        0, "", bean.getDate(), bean.getChiName(), bean.getMessageId());
            }
        }

        // 草稿发生变化时保存草稿
        if (draftChanged(mPresenter.getChatJid())) {
            actionBeforeFinish();
        }
    }

    private void showLatelyImagePopUp(Context context, View anchorView, boolean isKeyBoardShow) {
        // Offers the most recent image as a one-tap send. With no recent path nothing is shown.
        final String latelyImagePath = getLatelyImagePath();
        if (TextUtils.isEmpty(latelyImagePath)) {
            return;
        }
        final PopupWindow window = CustomDialog.getInstance().initPopWindow(context, R.layout.popwindow_lately_image, true);
        ImageView ivImage = (ImageView) window.getContentView().findViewById(R.id.iv_lately_image);
        File imageFile = new File(latelyImagePath);

        // Picasso loads a 60 by 80 center-cropped thumbnail, tagged with the path.
        Picasso.with(context)
                .load(imageFile)
                .tag(latelyImagePath)
                .resize(60, 80)
                .centerCrop()
                .into(ivImage);

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3 为图片消息
                mPresenter.sendMsg(latelyImagePath, 3);
                window.dismiss();
            }
        });

        // The x offset moves the popup left by the anchor width minus a padding dimension. The y
        // offset places it above the anchor. With the keyboard up it also rises by the anchor's y,
        // its height, a keyboard dimension and the status-bar height, so it clears the keyboard.
        window.showAsDropDown(anchorView, -(anchorView.getWidth() - context.getResources().getDimensionPixelOffset(R.dimen.iv_pop_padding_right)),
                -(isKeyBoardShow ? (int) anchorView.getY() + anchorView.getHeight() + context.getResources().getDimensionPixelOffset(R.dimen.iv_pop_height_in_key)
                        + WindowUtils.getStatusbarHeight(context)
                        : context.getResources().getDimensionPixelOffset(R.dimen.iv_pop_height)));
        // Dismissing the popup, whether by sending or not, clears the stored recent-image path
        // through setLatelyImagePathEmpty.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            ChatDetailActivity.this.setLatelyImagePathEmpty();
                                        }
                                    }
        );
    }

    /**
     * @describe 更新输入状态
     */
    private void updateInputState() {
        // Voice mode shows the hold-to-record button in place of the text row, and any other mode
        // shows the text row.
        mBtnTalk.setVisibility(mRbViews[0].isChecked() ? View.VISIBLE : View.GONE);
        view_edit_content.setVisibility(mRbViews[0].isChecked() ? View.GONE : View.VISIBLE);
    }

    /**
     * @describe 数据的初始化
     */
    private void initDatas(Intent intent) {
        // A non-zero "key_chat_search_action" means the screen was opened from a message search,
        // so the list loads through loadMessageListForSearch instead of the normal latest-messages
        // load.
        if (intent.getIntExtra("key_chat_search_action", 0) == 0) {
            getExtraData(intent);
            mPresenter.initDatas();
            mPresenter.loadMessageList();
        } else {
            getExtraData(intent);
            mPresenter.initDatas();
            mPresenter.loadMessageListForSearch();
        }
        // Runs after the presenter has its data, because it needs the chat JID and the group type.
        initGrpContansMe();
    }

    private void backFromChatSetup(Intent intent) {
        // Default true: only the extras and presenter data are reread and the message list is
        // kept. An explicit false runs the full initDatas, which reloads the list.
        if (intent.getBooleanExtra("key_is_group_to_group", true)) {
            getExtraData(intent);
            mPresenter.initDatas();
        } else {
            initDatas(intent);
        }
    }

    private void getExtraData(Intent intent) {
        // The unread count is read before the presenter takes the intent; the check below uses it.
        mUnreadMsgCount = intent.getIntExtra("key_chat_unread_count", 0);
        mPresenter.getDataFromIntent(intent);
        // The back text shows unread messages in other chats: all unread minus this chat's.
        // Example: 12 in total with 5 here shows 7.
        setActionBarUnreadCount(ChatUtils.getUnreadCountStr(
                MessageListStatisCache.getInstance().getAllUnReadCount() -
                        MessageListStatisCache.getInstance().getUnReadCount(mPresenter.getChatJid())));
        // Above 20 unread, the popup waits until the list is attached to a window, since a
        // PopupWindow needs an attached anchor. The listener removes itself, so the popup is shown
        // once per intent.
        if (mUnreadMsgCount > 20) {
            ViewTreeObserver.OnWindowAttachListener listener = new ViewTreeObserver.OnWindowAttachListener() {

                @Override
                public void onWindowAttached() {
                    initUnreadDialog();
                    mLvChat.getViewTreeObserver().removeOnWindowAttachListener(this);
                }

                @Override
                public void onWindowDetached() {
                }
            };
            mLvChat.getViewTreeObserver().addOnWindowAttachListener(listener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // 0 为文本消息
                mPresenter.sendMsg("", 0);
                break;
            case R.id.tv_new_message_tip:
                scrollListView2End();
                tv_new_message_tip.setVisibility(View.GONE);
                break;
            case R.id.iv_quote_cancel:
                quoteCancel();
                break;
            case R.id.actionbar_back_txt:
                onBackPressed();
                break;
            case R.id.actionbar_menu_img:
                // Opens chat settings with "2" for a group and "1" for a single chat. The result
                // returns as SETUP_SELECT_CODE.
                Intent intent = new Intent(this, ChatSetUpActivity.class);
                intent.putExtra("key_chatsetup_chatjid", mPresenter.getChatJid());
                if (mPresenter.isGroupChat()) {
                    intent.putExtra("chatsetup_key", "2");
                } else {
                    intent.putExtra("chatsetup_key", "1");
                }
                ActivityTrans.startActivityForResultRightIn(this, intent, SETUP_SELECT_CODE);
                break;
            case R.id.actionbar_menu_img_phone:
                VoiceConferenceUtils.goToVoiceConferenceMain(this, mPresenter.getChatJid());
                break;
            case R.id.action_snap_chat:
                // Flips the stored snap-chat flag for this chat, refreshes its views and scrolls
                // to the end.
                String chatJid = mPresenter.getChatJid();
                boolean isOpenSnapChat = !SpUserUtils.getInstance().getSnapChat(chatJid);
                SpUserUtils.getInstance().setSnapChat(chatJid, isOpenSnapChat);
                initSnapChatView();
                scrollListView2End();
                break;
            default:
                break;
        }
    }

    private void initMoreGrideView() {
        // Built once. The adapter field being set marks the grid as ready, so the onResume and
        // onCheckedChanged calls become no-ops.
        if (mGvMoreAdapter != null) {
            return;
        }
        // The icon and label arrays are zipped by index into grid items, and the item positions 0
        // to 5 must match the cases in the click listener below.
        int[] icon = {R.drawable.chat_detail_input_more_pic, R.drawable.chat_detail_input_more_video,
                R.drawable.chat_detail_file_more_middle, R.drawable.chat_detail_create_voice_meeting,
                R.drawable.video_nav, R.drawable.chat_detail_reservation_meeting};
        String[] iconName = new String[6];
        iconName[0] = getString(R.string.chat_detail_more_video);
        iconName[1] = getString(R.string.chat_detail_more_pic);
        iconName[2] = getString(R.string.chat_detail_more_file);
        iconName[3] = getString(R.string.chat_detail_more_voice_meeting);
        iconName[4] = getString(R.string.chat_detail_more_video_meeting);
        iconName[5] = getString(R.string.reservation_meeting);

        List<HashMap<String, Object>> data_list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < icon.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", icon[i]);
            map.put("itemText", iconName[i]);
            data_list.add(map);
        }
        mGvMoreAdapter = new SimpleAdapter(
                this,
                data_list,// 数据来源
                R.layout.chat_input_more_item,

                //动态数组与GridItem对应的子项
                new String[]{"itemImage", "itemText"},

                //item布局里的ImageView,TextView ID
                new int[]{R.id.itemImage, R.id.itemText});
        //添加并且显示
        mGv_More.setAdapter(mGvMoreAdapter);

        mGv_More.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: // 拍摄
                        // Every permission-gated item follows one pattern. If checkPermission
                        // returns false, the action is left to the listener passed in and the
                        // switch breaks. Otherwise the action runs at once.
                        if (!PermissionHelper.checkPermission(ChatDetailActivity.this, PermissionHelper.PermissionType.CAMERA, new PermissionHelper.OnPermissionThroughActionListener() {
                            @Override
                            public void onThroughAction() {
                                ChatDetailActivity.this.createListChooseDialog(ChatDetailActivity.this);
                            }
                        })) {
                            break;
                        }
                        createListChooseDialog(ChatDetailActivity.this);
                        break;
                    case 1: // 图片
                        if (!PermissionHelper.checkPermission(ChatDetailActivity.this, PermissionHelper.PermissionType.WRITE_EXTERNAL_STORAGE, new PermissionHelper.OnPermissionThroughActionListener() {
                            @Override
                            public void onThroughAction() {
                                ChatDetailActivity.this.chooseImage();
                            }
                        })) {
                            break;
                        }
                        chooseImage();
                        break;

                    case 2: // 文件
                        if (!PermissionHelper.checkPermission(ChatDetailActivity.this, PermissionHelper.PermissionType.WRITE_EXTERNAL_STORAGE, new PermissionHelper.OnPermissionThroughActionListener() {
                            @Override
                            public void onThroughAction() {
                                creatFileChooseDialog();
                            }
                        })) {
                            break;
                        }
                        creatFileChooseDialog();
                        break;
                    case 3: // 发起语音会议
                        VoiceConferenceUtils.goToVoiceConferenceMain(ChatDetailActivity.this, mPresenter.getChatJid());
                        break;
                    case 4: // 发起视频会议
                        VideoConferenceUtils.callVideoMeetting(ChatDetailActivity.this, mPresenter.getChatJid(), null);
                        break;
                    case 5: // 预约会议
                        ReservationMeetingActivity.startActivity(ChatDetailActivity.this);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void creatFileChooseDialog() {
        // Choice 0 opens the in-app file list, whose result returns as FILE_SELECT_CODE. Any other
        // choice opens the system picker, whose result returns as FILE_SELECT_CODE_SYS.
        DialogManager.OnDialogListCallBack callBack = new DialogManager.OnDialogListCallBack() {
            @Override
            public void onEnsureList(int position, Object obj) {
                if (position == 0) {
                    Intent intent = new Intent(ChatDetailActivity.this, ChatFilesActivity.class);
                    ActivityTrans.startActivityForResultRightIn(ChatDetailActivity.this, intent, FILE_SELECT_CODE);
                } else {
                    showFileChooser();
                }
            }
        };

        String[] array = getResources().getStringArray(R.array.choose_files);
        Dialog dialog = DialogManager.getInstance().createListChooseDialog(this, Arrays.asList(array), callBack);
        dialog.show();


    }

    private void initFaceGrideView() {
        // Emoji pages are built once. The guard stops onResume and later emoji taps from adding
        // duplicate pages.
        if (lstImageItem != null)
            return;
        lstImageItem = mPresenter.getFaceViewList();

        // Page count is the item count over 24 cells, rounded up. Example: 100 items gives
        // ceil(4.17) = 5 pages, the last holding 4 cells.
        int pageSize = (int) Math.ceil(lstImageItem.size() / 24.0);
        for (int i = 0; i < pageSize; i++) {
            GridView gv = new GridView(this);
            gv.setAdapter(new ChatGvFaceAdapter(this, lstImageItem, i));
            gv.setNumColumns(6);
            gv.setGravity(Gravity.CENTER);
            // Each page's click listener gets its page index, so it can map a cell position to a
            // global emoji index.
            gv.setOnItemClickListener(new myItemClickListener(i));
            mSl_Face_Body.addView(gv);
        }
        // Bound after all pages are added, so the page indicator counts every page.
        mPcv_Face_Control.bindScrollViewGroup(mSl_Face_Body);
    }

    /**
     * @title【文件的选择】
     */
    public static final int FILE_SELECT_CODE_SYS = 614;
    /**
     * Request codes 614 to 623 are distinct so that onActivityResult can tell each result apart.
     * SEARCH_MESSAGE_CODE is compared with the result code rather than the request code, and
     * FROM_VOICE_CODE is handled whatever the result.
     */
    public static final int SHOOT_SELECT_CODE = 615;
    public static final int FILE_SELECT_CODE = 616;
    public static final int IMAGE_SELECT_CODE = 617;
    public static final int VIDEO_SELECT_CODE = 618;
    public static final int GROUP_SELECT_CODE = 619;
    public static final int SETUP_SELECT_CODE = 620;
    public static final int SEARCH_MESSAGE_CODE = 621;
    public static final int FROM_VOICE_CODE = 622;

    public static final int CHAT_VIDEO_RESULT = 623;

    private void showFileChooser() {
        // Single choice, so the result handler reads only the first selected path.
        FilePickerManager.INSTANCE.from(this)
                .enableSingleChoice()
                .forResult(FILE_SELECT_CODE_SYS);
    }

    /**
     * @describe 选择图片
     */
    private void chooseImage() {
        // Allows up to 9 images. The result is parsed with Matisse under IMAGE_SELECT_CODE.
        ImageUtil.selectImage(this, IMAGE_SELECT_CODE, 9);
    }


    /**
     * @describe 拍照
     */
    private void photoGraph() {
        // resolveActivity checks that a camera app exists before a temp file is made. The output
        // URI comes from CommonUtil.getUriForFile, and the read and write grant flags let the
        // camera app write to it. Any failure shows a toast instead.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 保证Android相机可用
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                mTmpFile = FileUtils.createTmpFile(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mTmpFile != null) {
                Uri photoURI = CommonUtil.getUriForFile(mTmpFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // 临时访问权限
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivityForResult(intent, SHOOT_SELECT_CODE);
            } else {
                ToastUtil.getInstance().showToastBottom(ChatDetailActivity.this, R.string.picture_error);
            }
        } else {
            // 如果相机不可用，提示用户。
            ToastUtil.getInstance().showToastBottom(ChatDetailActivity.this, R.string.camera_power_error);
        }
    }

    /**
     * @describe 录制拍摄 返回文件路径
     */
    private void shoot() {
        // Unlike photoGraph, there is no resolveActivity check. If the temp file can't be created,
        // the intent starts without an output URI.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        try {
            mTmpFile = FileUtils.createVideoTmpFile(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mTmpFile != null) {
            Uri photoURI = CommonUtil.getUriForFile(mTmpFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        }
        //0：最差，1最好
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, VIDEO_SELECT_CODE);
    }

    private void createListChooseDialog(final Context context) {
        // A full-screen dialog that slides from the bottom. Its three text views are relabelled
        // here: phonefrom_camara starts a video, phonefrom_pic takes a photo and phonefrom_cancle
        // only dismisses.
        final Dialog dlg = new Dialog(context, R.style.dialog);
        dlg.setContentView(R.layout.personal_choose);
        dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dlg.getWindow().setWindowAnimations(R.style.dialogFormBottomAnimation);
        TextView video = (TextView) dlg.findViewById(R.id.phonefrom_camara);
        video.setText(R.string.menu_take_a_video);
        TextView pic = (TextView) dlg.findViewById(R.id.phonefrom_pic);
        pic.setText(R.string.menu_take_a_photo);
        TextView camera = (TextView) dlg.findViewById(R.id.phonefrom_cancle);

        video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                ChatDetailActivity.this.shoot();
            }
        });
        pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                ChatDetailActivity.this.photoGraph();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // 点击空白关闭dialog
        dlg.findViewById(R.id.rl_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    private void showSendDialog(final Uri uri, final Intent data) {
        // Resolves a local path from the URI. If that fails, the URI's raw path is used, with a
        // leading "/root" removed.
        String path = FileUtils.getPath(MyApplication.getInstance(), uri);
        if (TextUtils.isEmpty(path)) {
            String p = uri.getPath();// /root/storage/xxxx/xxxx
            if (p.startsWith("/root")) {
                path = p.replaceFirst("/root", "");
            } else {
                path = p;
            }
        }
        final String url = path;

        String typeText = getString(R.string.chat_detail_more_file);
        // 4 文件，3 图片，2 视频
        int type = 4;
        // The send type is chosen from the extension: 3 for a picture, 2 for a video, otherwise 4
        // for a file.
        boolean isPic = OpenfileFunction.isPicType(url);
        boolean isVideo = OpenfileFunction.isVideoType(url);

        String name;
        if (isPic) {
            type = 3;
            typeText = getString(R.string.chat_detail_more_pic);
        } else if (isVideo) {
            type = 2;
            typeText = getString(R.string.chat_detail_more_videos);
        }

        // With no result data, or for plain files picked through the system, the name is taken
        // from the path between the last "/" and the last ".". Otherwise the result intent's
        // action string is the name source, and the path is used when that action is empty.
        if (data == null || type == 4) {
            if (data == null || data.getBooleanExtra("type_file_choose_in_system", true)) {//系统文件选择
                name = url.substring(url.lastIndexOf("/") + 1, getLastIndexOf(url));
            } else {
                String action = data.getAction();
                name = action.substring(0, getLastIndexOf(action));
            }
        } else {
            String action = data.getAction();
            if (TextUtils.isEmpty(action)) {
                name = url.substring(url.lastIndexOf("/") + 1, getLastIndexOf(url));
            } else {
                name = action.substring(0, getLastIndexOf(action));
            }
        }
        // Example: "/sdcard/a/report_final_v2.pdf" gives the name "report_final_v2" and the
        // postfix ".pdf". The name has 15 characters, at least 10, so the dialog shows
        // "report_fi···.pdf", while fullName keeps "report_final_v2.pdf" for sending.
        String postFix = url.substring(getLastIndexOf(url)).trim().toLowerCase();// 文件格式
        String fullName = name + postFix;
        String actualName = name;
        if (actualName.length() >= 10) {
            name = name.substring(0, 9) + "···";
        }

        final Dialog dialog = DialogManager.getInstance().createYesNoDialog(
                this,
                getString(R.string.chat_detail_send_ensure) + " " +
                        typeText + ":\n" + "\"" + name + "\"" + postFix + "?");

        TextView tv_cancle = (TextView) dialog.findViewById(R.id.update_cancle);
        TextView tv_ensure = (TextView) dialog.findViewById(R.id.update_ensure);
        tv_cancle.setText(R.string.cancle);
        tv_ensure.setText(R.string.ok);

        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final int finalType = type;
        tv_ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Sends the resolved path with the type chosen above and the untruncated name.
                mPresenter.sendMsg(url, finalType, fullName);
            }
        });

        dialog.show();
    }

    private void showSendFileDialog(final String url) {

        String typeText = getString(R.string.chat_detail_more_file);
        // 4 文件，3 图片，2 视频
        int type = 4;
        boolean isPic = OpenfileFunction.isPicType(url);
        boolean isVideo = OpenfileFunction.isVideoType(url);

        if (isPic) {
            type = 3;
            typeText = getString(R.string.chat_detail_more_pic);
        } else if (isVideo) {
            type = 2;
            typeText = getString(R.string.chat_detail_more_videos);
        }

        File file = new File(url);
        String name = file.getName();
        String postFix = ""; // 文件格式
        // The extension is split off only when URLConnection can guess a MIME type from the name.
        // Example: "photo.jpg" gives ".jpg" and "photo". An unknown extension leaves postFix empty
        // and shows the full name.
        if (!TextUtils.isEmpty(URLConnection.guessContentTypeFromName(file.getName()))) {
            postFix = name.substring(getLastIndexOf(name));
            name = name.replace(postFix, "");
        }
        String actualName = name;
        if (actualName.length() >= 10) {
            name = name.substring(0, 9) + "···";
        }

        final Dialog dialog = DialogManager.getInstance().createYesNoDialog(
                this,
                getString(R.string.chat_detail_send_ensure) + " " +
                        typeText + ":\n" + "\"" + name + "\"" + postFix + "?");

        TextView tv_cancle = (TextView) dialog.findViewById(R.id.update_cancle);
        TextView tv_ensure = (TextView) dialog.findViewById(R.id.update_ensure);
        tv_cancle.setText(R.string.cancle);
        tv_ensure.setText(R.string.ok);

        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final int finalType = type;
        // The message is sent with the file's own full name, not the shortened display name.
        final String fileName = file.getName();
        tv_ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                mPresenter.sendMsg(url, finalType, fileName);
            }
        });

        dialog.show();
    }

    private int getLastIndexOf(String path) {
        // Gives the index of the last "." in the string, or the last index when there is none.
        // Example: "a.b.txt" gives 3.
        return TextUtils.isEmpty(path) ? path.length() - 1 :
                (path.contains(".") ? path.lastIndexOf(".") : path.length() - 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "onActivityResult requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are dispatched by request code. A SEARCH_MESSAGE_CODE result and
        // FROM_VOICE_CODE are handled separately below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHAT_VIDEO_RESULT:
                    VideoConferenceUtils.onActivityResult(this, requestCode, resultCode, data);
                    break;
                case SHOOT_SELECT_CODE:
                case FILE_SELECT_CODE:
                case VIDEO_SELECT_CODE:
                    Uri uri = null;
                    // Camera results have no data URI, because the output went to mTmpFile. The
                    // media-scan broadcast adds the new file to the system gallery.
                    if (requestCode == SHOOT_SELECT_CODE || requestCode == VIDEO_SELECT_CODE) {
                        // 摄像头指定了Uri存储
                        if (mTmpFile == null) {
                            ToastUtil.getInstance().showToastBottom(ChatDetailActivity.this, R.string.picture_error);
                            return;
                        }
                        uri = CommonUtil.getUriForFile(mTmpFile);
                        // 通知系统刷新媒体库
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                    } else {
                        if (data != null) {
                            uri = data.getData();
                        }
                    }

                    if (uri != null) {
                        if (requestCode == VIDEO_SELECT_CODE || requestCode == SHOOT_SELECT_CODE) {
                            // The camera app may still be writing when control returns. An empty
                            // file is polled every 500 ms under a saving dialog. Each empty check
                            // adds one to mVideoSaveTimes, and from its 30th value on, about 15.5
                            // s after the first check, the send dialog opens even if the file is
                            // still empty.
                            if (mTmpFile.length() <= 0) {
                                mVideoSaveTimes = 0;
                                final Dialog saveDialog = DialogManager.getInstance().createLoadingDialog(this, R.string.dialog_saving);
                                saveDialog.show();
                                final Uri fileUri = uri;
                                Runnable runnableAddPic = new Runnable() {

                                    @Override
                                    public void run() {
                                        //判断文件是否已写入
                                        Logger.i(TAG, mVideoSaveTimes + "<30;" +
                                                "length=" + mTmpFile.length() + ";\npath=" + mTmpFile.getAbsolutePath());
                                        if (mVideoSaveTimes < 30) {
                                            if (mTmpFile.length() <= 0) {
                                                mVideoSaveTimes++;

                                                mHandler.postDelayed(this, 500);
                                                return;
                                            }
                                        }
                                        if (saveDialog != null) {
                                            saveDialog.dismiss();
                                        }
                                        // The send dialog is not shown if the activity is already
                                        // finishing when polling ends.
                                        if (!isFinishing()) {
                                            showSendDialog(fileUri, data);
                                        }
                                    }
                                };
                                mHandler.postDelayed(runnableAddPic, 500);
                                break;
                            }
                        }
                        showSendDialog(uri, data);
                    } else {
                        ToastUtil.getInstance().showToastBottom(ChatDetailActivity.this, R.string.metting_choose_error);
                    }
                    break;
                case FILE_SELECT_CODE_SYS:
                    //文件选择
                    String file = FilePickerManager.INSTANCE.obtainData().get(0);
                    showSendFileDialog(file);
                    break;
                case IMAGE_SELECT_CODE:
                    //多图选择
                    List<String> images = Matisse.obtainPathResult(data);
                    // Each selected item is posted (i + 1) * 30 ms later, at 30, 60, 90 ms and so
                    // on, so the items are sent one at a time in selection order. Videos go as
                    // type 2 and images as type 3.
                    for (int i = 0; i < images.size(); i++) {
                        final String path = images.get(i);
                        //通过handler来延时发送消息消息
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPresenter.sendMsg(path, OpenfileFunction.isVideoType(path) ? 2 : 3);
                            }
                        }, (i + 1) * 30);
                    }
                    break;
                // 群@
                case GROUP_SELECT_CODE:
                    // The picker returns the member name in the action. addAt is false because the
                    // typed "@" is already in the text.
                    setAtName(false, data.getAction());
                    break;
                case SETUP_SELECT_CODE:
                    // The "my group" origin flag is copied onto the returned intent before it
                    // replaces the current one, so ifFromMyGroup keeps returning true after
                    // returning from settings.
                    if (ifFromMyGroup()) {
                        data.putExtra("key_chat_where_flag", Constants.Values.FLAG_CHAT_MY_GROUP_CHAT);
                    }
                    setIntent(data);
                    backFromChatSetup(data);
                    break;
                default:
                    break;
            }
        } else if (resultCode == SEARCH_MESSAGE_CODE) {
            setIntent(data);
            initDatas(data);
        }
        // Returning from a voice meeting always refreshes presenter data, whatever the result.
        if (requestCode == FROM_VOICE_CODE) {
            mPresenter.initDatas();
        }
    }

    private boolean ifFromMyGroup() {
        // True when the intent's "key_chat_where_flag" marks the chat as opened from the user's
        // group list.
        return getIntent().getIntExtra("key_chat_where_flag", 0) == Constants.Values.FLAG_CHAT_MY_GROUP_CHAT;
    }

    /**
     * @describe 在光标处插入群成员名称
     * @param addAt 是否同时插入@
     */
    public void setAtName(boolean addAt, String name) {
        // Inserts "name", a space and the mention-end marker at the cursor, with "@" in front when
        // addAt is true. If the cursor is strictly inside the text the token is spliced in there;
        // otherwise it is appended. Example: "hi @" with the cursor at 4 becomes "hi @Ann" plus a
        // space and the marker. The text is reformatted for emoji, and the cursor moves past the
        // inserted part.
        String end = TextUtils.isEmpty(name) ? "" : name + " " + Constants.CHAT_GROUP_AT_SPACE;
        String start = "";
        if (addAt) {
            start = "@";
        }
        int selection = mEtContent.getSelectionStart();
        String content = mEtContent.getText().toString();

        String s = "";
        if (selection > 0 && selection < content.length()) {
            String s1 = content.substring(0, selection);
            String s2 = content.substring(selection);
            s = s1 + start + end + s2;
        } else {
            //普通的追加在最后
            s = content + start + end;
        }
        mEtContent.setText(FaceUtils.getInstace().formatContent(s, this));
        InputMethodUtils.show(mEtContent);
        mEtContent.setSelection(selection + start.length() + end.length());
    }

    private void initUnreadDialog() {
        // Shown at the top right, just below the action bar and status bar.
        final PopupWindow popWindow = CustomDialog.getInstance().initPopWindow(this, R.layout.chat_detail_unread_dialog, true);
        TextView tvTips = (TextView) popWindow.getContentView().findViewById(R.id.tv_unread_count);
        tvTips.setText(getString(R.string.chat_detail_unread_dialog, mUnreadMsgCount));
        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads older messages using the unread count minus the 20 already loaded.
                // Example: 35 unread passes 15.
                mPresenter.loadMoreMessageList(mUnreadMsgCount - 20);
                popWindow.dismiss();
            }
        });
        popWindow.showAtLocation(mLvChat, Gravity.TOP | Gravity.RIGHT, 0,
                WindowUtils.getActionBarHeight(this) + WindowUtils.getStatusbarHeight(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A muted user cannot switch input modes. This early return also makes initGag's own
        // unchecking run no panel logic.
        if (GagManager.newInstance().isGag(mPresenter.getChatJid(), AccountUtils.getAccountName())) {
            return;
        }

        // Starts from the current panel height. Checking a box unchecks the others with their
        // listener removed, so only one transition runs. Unchecking any box aims for height 0.
        int targetHeight = mRl_Face.getLayoutParams().height;
        boolean showKeyboard = false;
        if (isChecked) {
            for (CheckBox mRbView : mRbViews) {
                if (mRbView.getId() == buttonView.getId())
                    continue;
                mRbView.setOnCheckedChangeListener(null);
                mRbView.setChecked(false);
                mRbView.setOnCheckedChangeListener(this);
            }
        } else {
            targetHeight = 0;
        }
        switch (buttonView.getId()) {
            // Voice mode checked closes both panels and the keyboard (height 0). Unchecking it
            // opens the keyboard.
            case R.id.rb_talk:
                viewFace.setVisibility(View.GONE);
                mGv_More.setVisibility(View.GONE);
                if (isChecked) {
                    targetHeight = 0;
                } else {
                    showKeyboard = true;
                }
                controlSendBtnVisible();
                break;
            case R.id.rb_face:
                // Emoji mode fades out the "more" grid if it is visible, then sizes the panel to
                // chatdetail_face_height.
                if (isChecked) {
                    if (mGv_More.getVisibility() == View.VISIBLE) {
                        viewDismissAnimal(mGv_More, viewFace);
                    } else {
                        viewFace.setVisibility(View.VISIBLE);
                    }
                    targetHeight = getResources().getDimensionPixelOffset(R.dimen.chatdetail_face_height);
                    initFaceGrideView();
                } else {
                    showKeyboard = true;
                }
                controlSendBtnVisible();
                break;
            case R.id.rb_more:
                // "More" mode fades out the emoji panel if visible and uses the dimen_220 height.
                // The recent-image popup is offered in both states, placed for a closed keyboard
                // when checking and for an open keyboard when unchecking.
                if (isChecked) {
                    if (viewFace.getVisibility() == View.VISIBLE) {
                        viewDismissAnimal(viewFace, mGv_More);
                    } else {
                        mGv_More.setVisibility(View.VISIBLE);
                    }
                    targetHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_220);
                    initMoreGrideView();
                    showLatelyImagePopUp(ChatDetailActivity.this, mRb_More, false);
                } else {
                    controlSendBtnVisible();
                    showLatelyImagePopUp(ChatDetailActivity.this, mRb_More, true);
                    showKeyboard = true;
                }
                break;
            default:
                showKeyboard = true;
                break;
        }

        updateInputState();
        selectListViewPosition(-1);
        // Runs after the mode views are updated, so the height animation starts from the final
        // input layout.
        onFaceBtnClick(targetHeight, showKeyboard);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Adds the right-slide exit transition after the default back handling.
        ActivityTrans.finishActivityRightOut(this);
    }

    /**
     * 1.输入法隐藏
     * 2.保存草稿
     */
    private void actionBeforeFinish() {
        // Resetting the tag to 0 before hiding the keyboard makes the panel follow the keyboard
        // down to 0. Without it, the panel would stay at a stored emoji or "more" height.
        if (keyboardUtils.isKeyboardShow()) {
            mRl_Face.setTag(0);
            InputMethodUtils.hide(mEtContent);
        }
        // The draft is the trimmed input text. While a quote is shown, the quoted message id and
        // its raw content are appended after SPLIT_DRAFT_QUOTE separators.
        String draft = mEtContent.getText().toString().trim();
        if (draft == null) {
            draft = "";
        }
        if (view_quote.getVisibility() == View.VISIBLE) {
            String quoteMsgId = (String) view_quote.getTag();
            String quoteContent = (String) tv_quote.getTag();
            draft += Constants.SPLIT_DRAFT_QUOTE + quoteMsgId + Constants.SPLIT_DRAFT_QUOTE + quoteContent;
        }
        mPresenter.saveDraft(draft);
    }

    private boolean draftChanged(String chatJid) {
        // Builds a draft string from the input and any visible quote, and compares it with the
        // cached draft for this chat. onStop saves only when they differ.
        String oldDraft = MessageListStatisCache.getInstance().getDraft(chatJid);
        String draft = mEtContent.getText().toString().trim();
        if (draft == null) {
            draft = "";
        }
        if (view_quote.getVisibility() == View.VISIBLE) {
            String quoteMsgId = (String) view_quote.getTag();
            String quoteContent = (String) tv_quote.getTag();
            draft += Constants.SPLIT_DRAFT_QUOTE + quoteMsgId + quoteContent;
        }
        return !draft.equals(oldDraft);
    }

    @Override
    public String getEditContentText() {
        // Returns the raw text, untrimmed and without emoji formatting removed.
        return mEtContent.getText().toString();
    }

    @Override
    public void setEditContentText(String content) {
        // Emoji tokens are formatted for display and the cursor goes to the end of the text.
        this.mEtContent.setText(FaceUtils.getInstace().formatContent(content, this));
        mEtContent.setSelection(mEtContent.getText().length());
    }

    @Override
    public void scrollListView2End() {
        // Posted so that the scroll runs after any pending list layout. selectListViewPosition(-1)
        // means the last item.
        mLvChat.post(new Runnable() {
            @Override
            public void run() {
                selectListViewPosition(-1);
            }
        });
    }

    @Override
    public void scrollListView2Position(final int position, boolean isDelay) {
        // The 250 ms delay gives a list that is still changing time to settle before the jump.
        if (isDelay) {
            mLvChat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectListViewPosition(position);
                }
            }, 250);
        } else {
            mLvChat.post(new Runnable() {
                @Override
                public void run() {
                    selectListViewPosition(position);
                }
            });
        }
    }

    @Override
    public boolean isResume() {
        return mIsResume;
    }

    @Override
    public void setAdapterDataSet(final List<MessageBean> list) {
        // Returns early if the views are not built yet. Otherwise the update is posted to the list
        // view, so presenter callbacks can arrive from other threads.
        if (mLvChat == null) {
            return;
        }
        mLvChat.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "setAdapterDataSet list = " + list.size());
                // The first call adds the non-selectable footer before setAdapter, since ListView
                // expects footers added before its adapter on older platforms. It then creates the
                // adapter and applies the saved font size. Later calls only swap the data and
                // notify.
                if (mChatDetailAdapter == null) {
                    View view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.chat_detail_footer, null);
                    mLvChat.addFooterView(view, null, false);
                    mChatDetailAdapter = new ChatDetailAdapter(ChatDetailActivity.this,
                            list, mPresenter);
                    mLvChat.setAdapter(mChatDetailAdapter);
                    mChatDetailAdapter.setFontSize(SpUtils.getInstance().getFontSize());
                } else {
                    mChatDetailAdapter.setChatItemDatas(list);
                    mChatDetailAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void updateMessageBeanInListView(final int index, final MessageBean msgBean) {
        // Replaces one item on the UI thread in both the presenter's list and the adapter. The
        // index must be valid in the presenter's list.
        if (mChatDetailAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mChatDetailAdapter.getItem(index);
                    mPresenter.getMessageList().set(index, msgBean);
                    mChatDetailAdapter.updateItem(index, msgBean);
                }
            });
        }
    }

    @Override
    public ListView getChatListView() {
        return mLvChat;
    }

    @Override
    public void finishActivity() {
        ActivityTrans.finishActivityRightOut(this);
    }

    @Override
    public void setActionbarTitleWithName(String name, String chatType, boolean isGroup) {
        setActionbarTitle(name);
        // Both icons are read from theme attributes, so they follow the active theme, and the
        // settings icon differs for group and single chats.
        setActionbarMenuImage(isGroup ? ThemeUtils.getDrawableByAttr(this, R.attr.icon_grpchat_navbar)
                : ThemeUtils.getDrawableByAttr(this, R.attr.icon_singlechat_navbar));
        setActionbarPhoneImage(ThemeUtils.getDrawableByAttr(ChatDetailActivity.this, R.attr.voice_meeting_create_actionbar));
        // 广播类型、审批助手及两个指定会话不支持语音会议
        if (MessageBean.MessageType.MESSAGE_BROADCAST.equals(chatType) ||
                MessageBean.MessageType.MESSAGE_APPROVAL_ASSISTANT.equals(chatType) ||
                "s_f84d705ae09f475d9343623e350fef42".equals(mPresenter.getChatJid()) ||
                "s_0053500ca2df48e29c9464044a37f2ba".equals(mPresenter.getChatJid())) {
            // These chat types and the two fixed chat JIDs also lose the whole input bar and the
            // snap-chat action, so nothing can be sent from them.
            setActionbarPhoneVisibility(View.GONE);
            // 关闭底部输入栏
            ll_input.setVisibility(View.GONE);
            action_snap_chat.setVisibility(View.GONE);
        } else if (MessageBean.MessageType.MESSAGE_SERVER_NUMBER.equals(chatType)) {
            // For a service-number chat found in the cache, the title becomes its show name and
            // the subtitle its enterprise name. If it is not cached, the name passed in stays.
            ServerNumBean bean = ServerNumCache.getInstance().getSerNumByUserId(mPresenter.getChatJid());
            if (bean != null) {
                name = bean == null ? getResources().getString(R.string.chat_service) : bean.getSShowName();
                setActionbarTitle(name);
                setActionbarTitle2(bean.getEntName());
            }
        }
    }

    @Override
    public void setHeadViewTitle(int count, String data, String name) {
        // If no name is given and a voice invite exists, the inviter's name is looked up in the
        // friend cache. The title then combines that name with the participant count.
        String nameStr = "";
        if (XmppTools.getInstance().getVoiceInvite() != null) {
            ArrayList<EmpFriBean> list = FriEntCache.getInstance()
                    .getFriEmpMsgById(XmppTools.getInstance().getVoiceInvite().getInviterJid());
            if (list != null && !list.isEmpty()) {
                nameStr = list.get(0).getOthersName();
            }
        }
        name = TextUtils.isEmpty(name) ? nameStr : name;
        String nameData = String.format(getString(R.string.metting_back_title), name, count);
        currentTitle.setText(nameData);
        currentTime.setText(data);
    }

    @Override
    public void setHeadShow(Boolean isMettingOn) {
        // The meeting time is shown only while a meeting is running.
        if (isMettingOn) {
            currentTime.setVisibility(View.VISIBLE);
        } else {
            currentTime.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideActionBarMenuAndloseSendFunction(boolean isHidden) {
        // Hiding the menu also closes the keyboard, resetting the panel tag so the bottom panel
        // collapses with it. Showing it again only restores the menu icons.
        if (isHidden) {
            setActionBarMenuVisibilityAll(View.GONE);
            if (keyboardUtils.isKeyboardShow()) {
                mRl_Face.setTag(0);
                InputMethodUtils.hide(mEtContent);
            }
        } else {
            setActionBarMenuVisibilityAll(View.VISIBLE);
        }
    }

    @Override
    public void progressDialog(boolean isShow) {
        initProgressDialog(isShow);
    }

    @Override
    public void showToast(final int toastId) {
        // Runs on the UI thread, so the presenter may call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.getInstance().showToastBottom(getContext(), toastId);
            }
        });
    }

    @Override
    public void showNewMsgTip() {
        // The tip hides again when the list reaches the bottom, when the keyboard height changes,
        // or when the tip is tapped.
        if (tv_new_message_tip != null) {
            tv_new_message_tip.setVisibility(View.VISIBLE);
        }
    }

    private void setActionBarUnreadCount(String unreadCount) {
        // An empty count string shows the plain back title; otherwise the count is formatted into
        // it.
        if (TextUtils.isEmpty(unreadCount)) {
            setActionbarBackText(getString(R.string.actionbar_title_chat));
        } else {
            setActionbarBackText(getString(R.string.actionbar_title_chat2, unreadCount));
        }
    }

    @Override
    public void onLoadComplete() {
        mLvChat.onRefreshComplete();
    }

    @Override
    public void openFiles(MessageBean bean, String path, ImageView imageView) {
        // Dispatches on the intent action from OpenfileFunction. Images open in the chat image
        // viewer with every image path in the list, but only while resumed. Audio plays through
        // the presenter with the tapped icon. Anything else starts the returned intent. A null
        // intent does nothing.
        Intent intent = OpenfileFunction.openFile(path);
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals(Constants.IntentAction.ACTION_SHOW_IMAGE)) {
                if (isResume()) {
                    XmppTools.getInstance().openChatPic(ChatDetailActivity.this, bean,
                            ChatAdapterUtils.getImagePath(mPresenter.getMessageList()));
                }
            } else if (intent.getAction() != null && intent.getAction().equals(Constants.IntentAction.ACTION_PLAY_AUDIO)) {
                mPresenter.startPlayAudio(path, imageView, bean);
            } else {
                ActivityTrans.startActivityRightIn(this, intent);
            }
        }
    }

    /**
     * Delegates to the presenter, which builds these keys from the style id.
     */
    public String getProgressBarKey(String style_id) {
        return mPresenter.getProgressBarKey(style_id);
    }

    public String getImageCancelKey(String style_id) {
        return mPresenter.getImageCancelKey(style_id);
    }

    public String getImageResultKey(String style_id) {
        return mPresenter.getImageResultKey(style_id);
    }

    private void selectListViewPosition(final int position) {
        // Maps a logical position to a list row. -1 gives the last adapter item plus the header
        // count; example: 50 items and 1 header gives row 50. 0 stays 0, and any other position
        // adds the header count. Nothing happens before the adapter exists.
        if (mChatDetailAdapter != null) {
            int mPosition;
            if (position == -1) {
                mPosition = mChatDetailAdapter.getCount() - 1;
                mPosition += mLvChat.getHeaderViewsCount();
            } else {
                if (position == 0) {
                    mPosition = position;
                } else {
                    mPosition = position + mLvChat.getHeaderViewsCount();
                }
            }
            final int selectPosition = mPosition;
            mLvChat.post(new Runnable() {
                @Override
                public void run() {
                    Logger.i(TAG, "position = " + selectPosition);
                    // The input takes focus first, then the list jumps to the row.
                    mEtContent.requestFocusFromTouch();
                    mEtContent.requestFocus();
                    mLvChat.setSelection(selectPosition);
                }
            });
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Handles taps on one emoji page. currentIndex is the page index given to the listener when
     * the pages are built.
     */
    private class myItemClickListener implements AdapterView.OnItemClickListener {

        private int currentIndex = 0;

        private myItemClickListener(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // 每页最后一项为删除键
            if (APP_PAGE_SIZE != position &&
                    (currentIndex * (APP_PAGE_SIZE + 1) + position + 1) != lstImageItem.size()) {
                String imageName = FaceUtils.getInstace().getImageName(currentIndex * APP_PAGE_SIZE + position);
                int selection = mEtContent.getSelectionStart();
                String content = mEtContent.getText().toString();
                String s = "";
                if (selection > 0 && selection < content.length()) {
                    String s1 = content.substring(0, selection);
                    String s2 = content.substring(selection);
                    s = s1 + imageName + s2;
                } else {
                    //普通的追加在最后
                    s = content + imageName;
                }
                mEtContent.setText(FaceUtils.getInstace().formatContent(s, ChatDetailActivity.this));
                mEtContent.setSelection(selection + imageName.length());
            } else {
                // Passing true lets a plain character be removed when no whole token precedes the
                // cursor.
                onKeyDel(true);
            }
        }

    }

    @Override
    public void onMessageMarkRead(String receiptId) {
        // A read receipt may change any row's read state, so the whole list is redrawn.
        if (mChatDetailAdapter != null) {
            mChatDetailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void connectionStatusChanged(int type, String data) {
        Log.d("connectionStatusChanged", data);
        // Disconnect reasons map to handler codes 3 (network error), 4 (reconnecting) and 5 (other
        // disconnects), and a connect maps to 6. Each is sent after 500 ms to the main-thread
        // handler. A parameter error only shows a toast.
        if (type == Constants.XmppConst.DISCONNECTED) {
            if ("network_error".equals(data)) {
                //网络连接超时
                mHandler.sendEmptyMessageDelayed(3, 500);
            } else if (data.equals(String.valueOf(IMStatusCodeConstant.RET_PARAMERROR))) {//参数错误
                ToastUtil.getInstance().showToastCenter(this, R.string.chat_return_param_error);
            } else if ("reconnection".equals(data)) {//网络重连
                mHandler.sendEmptyMessageDelayed(4, 500);
            } else {//连接断开
                mHandler.sendEmptyMessageDelayed(5, 500);
            }
        } else if (type == Constants.XmppConst.CONNECTED) {
            mHandler.sendEmptyMessageDelayed(6, 500);
        }
    }

    @Override
    public void finish() {
        // When ifForceFinish returns true the call is ignored and the activity stays open.
        // Otherwise, if there were unread messages on entry, the message-count broadcast is sent
        // first.
        if (!ifForceFinish()) {
            Logger.i(TAG, "finish()");
            if (mUnreadMsgCount > 0) {
                sendBroadcast(new Intent(Constants.IntentAction.ACTION_MESSAGE_COUNT));
            }
            super.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //监听距离变化
        sensorManager.registerListener(this, mProximiny,
                SensorManager.SENSOR_DELAY_NORMAL);
        mIsResume = true;
        // Both grids build lazily and only once; after the first time these calls do nothing.
        initFaceGrideView();
        initMoreGrideView();
        // The meeting header is shown when a voice invite exists (1) and hidden otherwise (2).
        int msg = XmppTools.getInstance().getVoiceInvite() != null ? 1 : 2;
        mHandler.sendEmptyMessage(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
        sensorManager.unregisterListener(this);
        if (keyboardUtils.isKeyboardShow()) {
            // The tag is reset before hiding the keyboard so the panel collapses, and playing
            // audio stops when the screen leaves the foreground.
            mRl_Face.setTag(0);
            InputMethodUtils.hide(mEtContent);
        }
        mPresenter.stopPlayAudio();
    }

    private void registerReceiver(boolean isRegister) {
        if (isRegister) {
            // 动态注册
            IntentFilter filter = new IntentFilter();
            filter.addAction(ReceiverActions.ACTION_PLAY_NEXT);
            filter.addAction(Constants.IntentAction.ACTION_CHAT_UNREAD_COUNT_CHANGED);
            filter.addAction(ReceiverActions.ACTION_MSG_RECEIVE_SEND);
            filter.addAction(ReceiverActions.ACTION_GROUP_NAME_UPDATE);
            filter.addAction(ReceiverActions.ACTION_IMG_CHANGED);
            filter.addAction(ReceiverActions.ACTION_VOICE_ROOM_EXPIRED);
            filter.addAction(Constants.IntentAction.ACTION_GAG_CHANGE);
            filter.addAction(ReceiverActions.ACTION_CHAT_CANCEL_DIALOG);

            mPnReceiver = new PlayNextReceiver();
            registerReceiver(mPnReceiver, filter);
        } else {
            // Unregisters only when a receiver was created.
            if (mPnReceiver != null) {
                unregisterReceiver(mPnReceiver);
            }
        }
    }

    private class PlayNextReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // New or sent messages are passed to the presenter.
            if (ReceiverActions.ACTION_MSG_RECEIVE_SEND.equals(action)) {
                MessageBean bean = intent.getParcelableExtra(ReceiverActions.ACTION_MSG_RECEIVE_SEND);
                mPresenter.receiveCallback(bean);
            } else if (Constants.IntentAction.ACTION_CHAT_UNREAD_COUNT_CHANGED.equals(action) ||
                    Constants.IntentAction.ACTION_CHAT_MESSAGE_READ.equals(action)) {
                int allUnReadCount = MessageListStatisCache.getInstance().getAllUnReadCount();
                int unReadCount = MessageListStatisCache.getInstance().getUnReadCount(mPresenter.getChatJid());
                setActionBarUnreadCount(ChatUtils.getUnreadCountStr(allUnReadCount - unReadCount));
            } else if (ReceiverActions.ACTION_GROUP_NAME_UPDATE.equals(action)) {
                String groupId = intent.getStringExtra("key_group_id");
                // Group name updates for other chats are ignored. A success code renames this
                // chat, and a "group does not exist" code shows a toast.
                if (!mPresenter.getChatJid().equals(groupId)) {
                    return;
                }
                int code = intent.getIntExtra("key_code", 0);
                String groupName = intent.getStringExtra("key_group_name");
                if (IMStatusCodeConstant.RET_SUCCESS == code) {
                    mPresenter.updateGrpName(groupName);
                } else if (code == IMStatusCodeConstant.RET_GROUPNOTEXIST) {
                    ToastUtil.getInstance().showToastCenter(ChatDetailActivity.this, R.string.chat_create_group_no_exist_error);
                }
            } else if (mIsResume && ReceiverActions.ACTION_PLAY_NEXT.equals(action)) {
                // 自动播放下一条未读语音
                String id = intent.getStringExtra(ReceiverActions.ACTION_PLAY_NEXT);
                List<MessageBean> list = mChatDetailAdapter.getList();
                if (list == null) {
                    return;
                }
                boolean isFindId = false;
                for (MessageBean bean : list) {
                    if (bean == null || bean.getMessageId() == null) {

                        continue;
                    }
                    if (bean.getMessageId().equals(id)) {
                        isFindId = true;
                        continue;
                    }
                    if (isFindId && bean.isReceived()) {
                        if ("voice".equals(bean.getType())) {
                            if ("-1".equals(bean.getReadedMsgId())) {
                                continue;
                            }
                            View v = mLvChat.findViewWithTag(bean);
                            if (v == null) {
                                return;
                            }
                            ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
                            mPresenter.playVoice(bean, iv_icon);
                            break;
                        }
                    }
                }
            } else if (ReceiverActions.ACTION_IMG_CHANGED.equals(action)) {
                // Image changes redraw the list through handler code 7, on the main thread.
                mHandler.sendEmptyMessage(7);
            } else if (ReceiverActions.ACTION_VOICE_ROOM_EXPIRED.equals(action)) {
                mHandler.sendEmptyMessage(2);
            } else if (Constants.IntentAction.ACTION_GAG_CHANGE.equals(action)) {
                initGag();
            } else if (ReceiverActions.ACTION_CHAT_CANCEL_DIALOG.equals(action)) {
                initProgressDialog(false);
            }

        }
    }

    private void initGag() {
        // A muted user gets a disabled, cleared, centred input with the mute hint. All mode boxes
        // are unchecked and disabled, and the record button and keyboard are hidden. Unmuting
        // re-enables the input and boxes but leaves the text empty and all modes unchecked.
        if (GagManager.newInstance().isGag(mPresenter.getChatJid(), AccountUtils.getAccountName())) {
            mEtContent.setEnabled(false);
            mEtContent.setClickable(false);
            mEtContent.setText("");
            mEtContent.setHint(R.string.gag_tip);
            mEtContent.setGravity(Gravity.CENTER);
            for (CheckBox mRbView : mRbViews) {
                mRbView.setChecked(false);
                mRbView.setEnabled(false);
            }
            mBtnTalk.setVisibility(View.GONE);
            mEtContent.setVisibility(View.VISIBLE);
            if (keyboardUtils.isKeyboardShow()) {
                mRl_Face.setTag(0);
                InputMethodUtils.hide(mEtContent);
            }
        } else {
            mEtContent.setEnabled(true);
            mEtContent.setClickable(true);
            mEtContent.setHint("");
            mEtContent.setGravity(Gravity.CENTER | Gravity.LEFT);
            for (CheckBox mRbView : mRbViews) {
                mRbView.setEnabled(true);
            }
        }
    }

    /**
     * Otto handler. When a voice-meeting message is deleted from this chat, the message list
     * reloads.
     */
    @Subscribe
    public void onVoiceMeetingMsgDelEvent(VoiceMeetingMsgDelEvent event) {
        if (mPresenter == null) {
            return;
        }
        String chatId = event.chatId;
        if (mPresenter.getChatJid().equals(chatId)) {
            mPresenter.loadMessageList();
        }
    }

    /**
     * Otto handler. For this chat, the given message is passed to the presenter's snap-chat
     * handling. Events for other chats are ignored.
     */
    @Subscribe
    public void onSnapChatEvent(SnapChatEvent event) {
        if (mPresenter == null) {
            return;
        }
        // 聊天框监听此事件设置阅后即焚所选消息
        String chatId = event.chatId;
        if (mPresenter.getChatJid().equals(chatId)) {
            String msgId = event.msgId;
            mPresenter.snapChatMsg(msgId);
        }

    }

    /**
     * Otto handler. Puts the event's message text into the input, with the cursor at the end.
     */
    @Subscribe
    public void onCancelMsgEditEvent(CancelMsgEditEvent cancelMsgEditEvent) {
        setEditContentText(cancelMsgEditEvent.msgContent);
    }

    public String getChatJid() {
        // Null-safe accessor; returns null before the presenter exists.
        return mPresenter == null ? null : mPresenter.getChatJid();
    }

    @Override
    public void quoteMessage(String msgId, String content) {
        for (CheckBox mRbView : mRbViews) {
            mRbView.setChecked(false);
        }
        controlSendBtnVisible();
        viewFace.setVisibility(View.GONE);
        mGv_More.setVisibility(View.GONE);

        ll_input.setGravity(Gravity.BOTTOM);
        view_quote.setVisibility(View.VISIBLE);
        tv_quote.setText(FaceUtils.getInstace().formatContent(content, getContext()));
        tv_quote.setTag(content);
        view_quote.setTag(msgId);
        mEtContent.postDelayed(() -> onFaceBtnClick(0, true), 100);
    }

    @Override
    public String getQuoteMsgId() {
        // Returns null whenever the quote bar is hidden, so a message is only sent as a quote
        // while the bar is shown.
        if (view_quote.getVisibility() == View.VISIBLE) {
            return (String) view_quote.getTag();
        }
        return null;
    }

    @Override
    public String getQuoteContent() {
        // Returns the raw quoted content stored by quoteMessage.
        return (String) tv_quote.getTag();
    }

    @Override
    public void clearQuote() {
        quoteCancel();
    }

    private void quoteCancel() {
        // Hides the quote bar, restores centred input gravity and clears the shown text and the
        // message-id tag.
        ll_input.setGravity(Gravity.CENTER);
        view_quote.setVisibility(View.GONE);
        tv_quote.setText("");
        view_quote.setTag(null);
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the view's Context for the presenter and the toasts.
        return this;
    }
}
