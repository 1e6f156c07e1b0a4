/*
 * Runs the voice conference screen. onCreate starts the audio service through the AudioVoiceHelper
 * singleton, passing the group id, room key and member numbers from the intent. It then builds the
 * paged member grid, the mic, hang-up and speaker buttons and an in-conference chat view, and
 * registers itself as the helper's listener. The helper drives the screen through callbacks that
 * rebuild member pages, update the timer, volume icons, button states and network banner, and add
 * chat messages. Clicks and action bar menus forward to the helper, and onDestroy sets the
 * listener to null. Keep-awake and the ScreenStateManager timer run between onResume and onPause.
 */
package com.snail.jj.audio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalleto.webrtc.service.sdk.bean.SpeakerBean;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.snail.jj.R;
import com.snail.jj.audio.helper.AudioVoiceClientListener;
import com.snail.jj.audio.helper.AudioVoiceHelper;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.helper.DeviceManagerHelper;
import com.snail.jj.block.chat.helper.ScreenStateManager;
import com.snail.jj.block.chat.videoconference.WebRtcLogHelper;
import com.snail.jj.block.chat.videoconference.manager.ConferenceChatView;
import com.snail.jj.block.chat.voiceconference.bean.VCHeadMemParam;
import com.snail.jj.block.chat.voiceconference.adapter.VCFirstPagerAdapter;
import com.snail.jj.block.chat.voiceconference.adapter.VcMeetingAdapter;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.emoji.ChatInputView;
import com.snail.jj.widget.vc.GridViewGallery;
import com.snail.jj.widget.vc.ViewPagerAdapter;
import com.snail.jj.xmpp.bean.MessageBean;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioVoiceActivity extends BaseFragmentActivity implements View.OnClickListener, AudioVoiceClientListener {

    private ViewGroup rootView;//根布局
    private TextView badNetworkTV;//网络异常

    private TextView tv_time;

    private ImageButton mic_button;
    private TextView mic_text_view;
    private ImageButton hangup_button;
    private ImageButton hf_button;
    private TextView hf_text_view;

    private GridViewGallery mGallery; //主viewpager
    private LayoutInflater mInflater;

    private VCFirstPagerAdapter vcFirstPagerAdapter ;
    private ListView msgListView0 ;
    private ListView msgListView1;

    //子viewpager
    private int sPerMaxLine = 3;//子viewpager行数
    /**
     * Both defaults are overwritten in initChildViews whenever there is at least one member.
     */
    private int sPerMaxRow = 4;//子viewpager列数

    /**
     * Rebuilt on each member update by initFatherViewPager, which puts only the view from
     * getSecondPagerItem into it.
     */
    private List<View> mFatherViews = new ArrayList<>();
    /**
     * Holds one TagFlowLayout per page of member icons; showSpeaking searches these pages for
     * speaker icons.
     */
    private List<View> mChildViews = new ArrayList<>();
    private LinearLayout ll_pages; // 指示点
    private ViewPager mChildPager;
    private ViewPagerAdapter mChildVpAdapter;

    private Dialog progressDialog;//对话框

    private ConferenceChatView conferenceChatView;//会议聊天

    private WebRtcLogHelper webRtcLogHelper;//日志
    /**
     * Holds the speakers from the previous callback, so their icons can be reset before the
     * current speakers are drawn.
     */
    private Map<String, SpeakerBean> preSpeakerMap = new HashMap<>();//上一次的说话人

    /**
     * Creates the non-cancelable dialog on first use and reuses it afterwards; dismissDialog hides
     * it once the helper is ready.
     */
    private void showProgress() {

        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setContentView(R.layout.layout_dialog);
        }

        progressDialog.show();
    }

    private void dismissProgress() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 跳转语音会议界面
     *
     * @param context
     * @param jid      组信息
     * @param roomKey  音视频服务id
     * @param sipList  成员号码
     */
    public static void startActivity(Context context, String jid, String roomKey, ArrayList<String> sipList) {
        Intent intent = new Intent(context, AudioVoiceActivity.class);
        intent.putExtra("key_chat_jid", jid);
        // The room key and member list are added only when present, so initIntent reads null for
        // any extra that was left out.
        if (!TextUtils.isEmpty(roomKey)) {
            intent.putExtra("key_chat_roomkey", roomKey);
        }
        if (sipList != null) {
            intent.putExtra("key_group_members", sipList);
        }

        ActivityTrans.startActivityRightIn(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置屏幕常亮
        DeviceManagerHelper.preventLockActivity(this, true);

        webRtcLogHelper = new WebRtcLogHelper();
        webRtcLogHelper.initLogManager();

        // Keep-awake and the log manager are set up before super.onCreate runs.
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_Blue);//加载新界面修改主题色
        setContentView(R.layout.chat_vc_main);

        // The timeout passed here is 1000L * 15 = 15000 ms.
        ScreenStateManager.getInstance().init(this, 1000L * 15);


        // initIntent starts the service before initView reads the helper's member list. The
        // listener is registered only after the views are assigned, so callbacks find the views
        // already set.
        initIntent();
        initActionBar();
        initView();
        AudioVoiceHelper.getInstance().setAudioVoiceClientListener(this);

        setHfButtonEnable();
        setMicButton();

        //尚未初始化完成时显示等待框
        if (!AudioVoiceHelper.getInstance().isInit()) {
            showProgress();
        }

        conferenceChatView = new ConferenceChatView(this);
        //添加缓存加入会议前的聊天消息
        conferenceChatView.addMessage(AudioVoiceHelper.getInstance().getConferenceMsgList());

        conferenceChatView.setOnMsgSendListener(new ChatInputView.OnMsgSendEvent() {
            @Override
            public void onMsgSend(String str) {

                // Sends the text with an empty first argument and its byte length in the default
                // charset. It then caches the message in the helper and shows it locally under the
                // "my" label.
                String userName = AccountUtils.getAccountEmpName();
                WebRTCServiceHelper.getInstance().sendMsg("", str, str.getBytes().length, userName);

                ConferenceChatView.ChatMessageBean bean = new ConferenceChatView.ChatMessageBean(getResources().getString(R.string.actionbar_title_my), str);
                AudioVoiceHelper.getInstance().addConferenceMsg(bean);
                conferenceChatView.addMessage(bean);
            }
        });
        conferenceChatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passes the touch on to the root view and returns false, so the chat view does
                // not consume the event.
                rootView.dispatchTouchEvent(event);
                return false;
            }
        });
    }

    private void initIntent() {
        String groupJid = getIntent().getStringExtra("key_chat_jid");
        String roomKey = getIntent().getStringExtra("key_chat_roomkey");
        ArrayList<String> sipList = getIntent().getStringArrayListExtra("key_group_members");

        AudioVoiceHelper.getInstance().startAudioService(groupJid, roomKey, sipList);
    }

    private void initActionBar() {

        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.DOUBLEIMAGE);

        setActionbarMenuImage(getResources().getDrawable(R.drawable.vc_add_mem));
        setActionbarPhoneImage(getResources().getDrawable(R.drawable.vc_kick_mem));

        setActionbarBackVisibility(View.VISIBLE);
        setActionbarPhoneVisibility(View.VISIBLE);
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the normal back behaviour, then broadcasts that the chat list data changed
                // so the list refreshes.
                AudioVoiceActivity.this.onBackPressed();

                //切换后台发送更新列表广播
                Intent intent = new Intent(Constants.IntentAction.ACTION_CHAT_LIST_DATA_CHANGED);
                AudioVoiceActivity.this.sendBroadcast(intent);
            }
        });


        // Sets the title from the helper's counts; the format depends on isInit (see
        // updateActionBar).
        updateActionBar(AudioVoiceHelper.getInstance().getOnlineCount(), AudioVoiceHelper.getInstance().getAllMemberCount());


        // The first listener belongs to the menu image (add members), the second to the phone
        // image (remove members). Both selection screens return through onActivityResult.
        setActionbarDoubleMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioVoiceHelper.getInstance().addMembers(AudioVoiceActivity.this);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AudioVoiceHelper.getInstance().removeMembers(AudioVoiceActivity.this);
            }
        });
    }

    private void initView() {
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = (ViewGroup) findViewById(R.id.view_content);
        badNetworkTV = (TextView) findViewById(R.id.badNetworkTV);//网络异常

        tv_time = (TextView) findViewById(R.id.tv_time);//会议时长

        mic_button = (ImageButton) findViewById(R.id.iv_mic_button);
        mic_text_view = (TextView) findViewById(R.id.tv_mic_button);

        hangup_button = (ImageButton) findViewById(R.id.iv_hangup_button);
        hf_button = (ImageButton) findViewById(R.id.iv_hf_button);
        hf_text_view = (TextView) findViewById(R.id.tv_hf_button);
        mic_button.setOnClickListener(this);
        hangup_button.setOnClickListener(this);
        hf_button.setOnClickListener(this);

        mGallery = (GridViewGallery) findViewById(R.id.ll_gallery);
        mGallery.setVisibility(View.VISIBLE);

        // The first bind passes tv_time to the gallery; later rebuilds pass false and only swap
        // the views.
        initFatherViewPager(true);
    }

    private void initFatherViewPager(boolean isNew) {
        mFatherViews.clear();

        mFatherViews.add(getSecondPagerItem());

        if (!isNew) {
            mGallery.updateDatas(mFatherViews);
        } else {
            mGallery.bindFatherData(this, mFatherViews, tv_time);
        }
    }

    private View getFirstPagerItem() {
        View view = mInflater.inflate(R.layout.chat_vc_childviewpager0, null);//xml布局直接加载
        vcFirstPagerAdapter = new VCFirstPagerAdapter(this,AudioVoiceHelper.getInstance().getMsgBeanList()) ;
        msgListView0 = (ListView) view.findViewById(R.id.lv_chat_voice_pager0) ;
        msgListView0.setAdapter(vcFirstPagerAdapter);
        return view;
    }

    private View getSecondPagerItem() {
        View view = mInflater.inflate(R.layout.chat_vc_childviewpager1, null);//xml布局直接加载

        // The message list is attached only when vcFirstPagerAdapter has already been created.
        if(vcFirstPagerAdapter != null) {
            msgListView1 = (ListView) view.findViewById(R.id.lv_chat_voice_pager1) ;
            msgListView1.setAdapter(vcFirstPagerAdapter);
        }

        ll_pages = (LinearLayout) view.findViewById(R.id.ll_pages);
        mChildPager = (ViewPager) view.findViewById(R.id.childPager);

        //指示点
        final int pages = initChildViews();//子viewpager size
        final ImageView[] dots = initDots(pages);//指示点

        mChildVpAdapter = new ViewPagerAdapter(this, mChildViews);
        mChildPager.setAdapter(mChildVpAdapter);
        mChildPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks only the dot whose index matches the selected page.
                for (int i = 0; i < pages; i++) {
                    dots[i].setSelected(position == i);//切换当前显示的圆点
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return view;
    }

    /***
     * 初始化点
     *
     * @param size
     * @return
     */
    private ImageView[] initDots(int size) {
        ll_pages.removeAllViews();
        ImageView mImageViews[] = new ImageView[size];
        // Dots are added only when there is more than one page. For a size of 0 or 1 the returned
        // array holds only null entries.
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(this);
                if (i == 0) {
                    imageView.setSelected(true);
                } else {
                    imageView.setSelected(false);
                }

                mImageViews[i] = imageView;
                // These LinearLayout parameters are raw pixels: 17x17 dots with 8 px left and
                // right margins.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(17, 17);
                layoutParams.setMargins(8, 0, 8, 0);
                imageView.setImageResource(R.drawable.vc_pot_other_selector);
                ll_pages.addView(imageView, layoutParams);
            }
        }

        return mImageViews;
    }

    /***
     * 初始化子viewpager数据并返回其数量
     *
     * @return
     */
    private int initChildViews() {
        // With no members this returns 1 and leaves mChildViews as it was.
        int pages = 1;
        List<VCHeadMemParam> lists = new ArrayList<>();
        // Copies the members into a local list, so the subList views below are taken over this
        // copy.
        lists.addAll(AudioVoiceHelper.getInstance().getVoiceMembers());

        double totalSize = lists.size();//集合总数
        if (totalSize > 0) {
            // Columns = (window width − 20dp) / 75dp, using integer division. Example: 1080 px
            // wide at 3x density gives (1080 − 60) / 225 = 4.
            sPerMaxRow = (WindowUtils.getWindowWidth(this) - this.getResources().getDimensionPixelOffset(R.dimen.dimen_20dp)) / (this.getResources().getDimensionPixelOffset(R.dimen.dimen_75dp));
            // When there are more members than two full rows, tall windows (over 1850 px) get 3
            // rows and others get 2. Otherwise 3 rows are used.
            if (totalSize > 2 * sPerMaxRow) {
                sPerMaxLine = WindowUtils.getWindowHeight(this) > 1850 ? 3 : 2;
            } else {
                sPerMaxLine = 3;
            }

            // totalSize is a double, so the division keeps its fraction. Example: 13 members at
            // 3×4 per page gives ceil(13 / 12) = 2 pages.
            pages = (int) Math.ceil(totalSize / (sPerMaxLine * sPerMaxRow));//向上取整

            mChildViews.clear();
            for (int i = 0; i < pages; i++) {
                View item_view = mInflater.inflate(R.layout.chat_vc_childpager_item, null);
                TagFlowLayout tfLayout = (TagFlowLayout) item_view.findViewById(R.id.page_flowlayout);

                // Every page but the last ends at the next page boundary, and the last ends at the
                // list size. Example: with 13 members and 12 per page, page 1 is subList(12, 13).
                int toIndex = i == (pages - 1) ? lists.size() : sPerMaxLine * sPerMaxRow * (i + 1);
                List<VCHeadMemParam> stringList = lists.subList((sPerMaxLine * sPerMaxRow * (i)), toIndex);

                tfLayout.setAdapter(new VcMeetingAdapter(this, stringList));
                mChildViews.add(tfLayout);
            }
        }
        return pages;
    }

    /**
     * 显示说话状态
     */
    public void showSpeaking(Map<String, SpeakerBean> currentMap) {

        // Skips all work when there are no pages, or when neither the previous nor the current
        // speakers exist.
        if (!mChildViews.isEmpty() && (!preSpeakerMap.isEmpty() || !currentMap.isEmpty())) {
            for (View layout : mChildViews) {

                // Resets last round's speakers to vol1 first, so anyone who stopped talking goes
                // idle and current speakers then overwrite their own icons.
                for (SpeakerBean bean : preSpeakerMap.values()) {
                    String chtaJid = bean.getChtaJid();
                    if (!TextUtils.isEmpty(chtaJid)) {
                        // Finds the icon whose view tag equals the member's chtaJid; members with
                        // no icon on this page are skipped.
                        ImageView imageView = (ImageView) layout.findViewWithTag(chtaJid);
                        if (imageView != null) {
                            imageView.setImageResource(R.drawable.vol1);
                        }
                    }
                }


                for (SpeakerBean bean : currentMap.values()) {
                    String chtaJid = bean.getChtaJid();

                    if (!TextUtils.isEmpty(chtaJid)) {
                        ImageView imageView = (ImageView) layout.findViewWithTag(chtaJid);
                        if (imageView != null) {
                            int volume = bean.getVolume();

                            // Volume buckets: up to 42 gives vol2, 43–85 gives vol3, above 85
                            // gives vol4. Example: a volume of 60 shows vol3.
                            if (volume <= 42) {
                                imageView.setImageResource(R.drawable.vol2);
                            } else if (volume <= 85) {
                                imageView.setImageResource(R.drawable.vol3);
                            } else {
                                imageView.setImageResource(R.drawable.vol4);
                            }
                        }
                    }
                }
            }

            // Stores a copy of the current speakers, and only when the block above ran.
            preSpeakerMap.clear();
            preSpeakerMap.putAll(currentMap);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //解除屏幕常亮
        DeviceManagerHelper.preventLockActivity(this, false);
        ScreenStateManager.getInstance().stopAD();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置屏幕常亮
        DeviceManagerHelper.preventLockActivity(this, true);

        // Reattaches this activity to ScreenStateManager if it has no context, before the timer
        // restarts.
        if (!ScreenStateManager.getInstance().isExistContext()) {
            ScreenStateManager.getInstance().updateContext(this);
        }

        ScreenStateManager.getInstance().startAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenStateManager.getInstance().release();

        // Cleared so the helper no longer holds this destroyed activity as its listener.
        AudioVoiceHelper.getInstance().setAudioVoiceClientListener(null);
        dismissProgress();

        webRtcLogHelper = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!ScreenStateManager.getInstance().isExistContext()) {
            ScreenStateManager.getInstance().updateContext(this);
        }

        // Every touch reports activity to ScreenStateManager, and this call runs before super. The
        // event counts as handled if either the manager or the view tree handled it.
        boolean touch = ScreenStateManager.getInstance().dispatchTouchEvent();

        return super.dispatchTouchEvent(ev) | touch;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_hangup_button) {//挂断
            // Calls setMaster, then hangUpVoice, then closes the screen.
            AudioVoiceHelper.getInstance().setMaster();
            AudioVoiceHelper.getInstance().hangUpVoice();
            finish();

        } else if (id == R.id.iv_mic_button) {//静音
            // Toggles the mute state, then re-reads it from the helper so the button matches the
            // actual state.
            AudioVoiceHelper.getInstance().switchAudioClose();
            setMicButton();

        } else if (id == R.id.iv_hf_button) {//外放
            AudioVoiceHelper.getInstance().switchSpeakerOn();
            setHfButton();

        }
    }

    private void setMicButton() {
        // When isCloseAudio returns true, the button shows vc_mic_open and the "silenced" label;
        // otherwise it shows vc_mic_close and the "silence" label.
        boolean isOn = AudioVoiceHelper.getInstance().isCloseAudio();

        mic_button.setBackgroundResource(isOn ? R.drawable.vc_mic_open : R.drawable.vc_mic_close);
        mic_text_view.setText(getString(isOn?R.string.chat_voice_meeting_button_silenced:R.string.chat_voice_meeting_button_silence));
    }

    private void setHfButton() {
        boolean isOn = AudioVoiceHelper.getInstance().isSpeakerOn();

        hf_button.setBackgroundResource(isOn ? R.drawable.vc_hf_open : R.drawable.vc_hf_close);
        hf_text_view.setText(getString(isOn?R.string.chat_voice_meeting_button_hfed:R.string.chat_voice_meeting_button_hf));
    }

    private void setHfButtonEnable() {
        // A disabled button gets the disabled drawable and leaves its label as it was. Speaker
        // state is read only when the button is enabled.
        boolean isEnable = AudioVoiceHelper.getInstance().isAudioBtnIsEnable();

        hf_button.setEnabled(isEnable);
        if (isEnable) {
            setHfButton();
        } else {
            hf_button.setBackgroundResource(R.drawable.vc_hf_disabled);
        }
    }


    /**
     * 更新主持人、在线成员数及成员总数
     *
     * @param master
     * @param onLineMems
     * @param allMems
     * @param kickMems
     */
    private void updateAdapters(String master, int onLineMems, int allMems, int kickMems) {
        if (!TextUtils.isEmpty(master)) {

            // If this account is the master, kicking is enabled only with at least 2 members in
            // total; otherwise only with at least 1 kickable member. Example: a master who is
            // alone (allMems 1) sees the disabled icon.
            setActionbarPhoneImage(getResources().getDrawable(master.equals(AccountUtils.getAccountName()) ? (allMems >= 2 ? R.drawable.vc_kick_mem : R.drawable.vc_kick_mem_disabled) : (kickMems >= 1 ? R.drawable.vc_kick_mem : R.drawable.vc_kick_mem_disabled)));
        } else {
            setActionbarPhoneImage(getResources().getDrawable(R.drawable.vc_kick_mem));
        }

        updateActionBar(onLineMems, allMems);

        // Rebuilds the member page so the grid reflects the helper's current member list.
        initFatherViewPager(false);

    }

    private void updateActionBar(int onLineMems, int allMembers) {
        // Before init, counts appear in the title only when more than one member is online. After
        // init, counts are always shown.
        if(!AudioVoiceHelper.getInstance().isInit()) {
            if (onLineMems > 1) {
                setActionbarTitle(getString(R.string.chat_voice_meeting_title_molding, onLineMems, allMembers));
            } else {
                setActionbarTitle(getString(R.string.chat_voice_meeting_title_init));
            }
        }else{
            setActionbarTitle(getString(R.string.chat_voice_meeting_title_molding, onLineMems, allMembers));
        }
    }

    @Override
    public void updateVoiceMembers() {
        updateAdapters(AudioVoiceHelper.getInstance().getCreator(), AudioVoiceHelper.getInstance().getOnlineCount(), AudioVoiceHelper.getInstance().getAllMemberCount(), AudioVoiceHelper.getInstance().getKickMemberCount());
    }

    @Override
    public void updateTime(String time) {
        tv_time.setText(time);
    }

    @Override
    public void destroyVoice() {
        this.finish();
    }

    @Override
    public void updateMessage( ArrayList<MessageBean> msgList) {
        // Returns early unless the gallery holds at least two pages.
        if(mFatherViews.size() < 2) {
            return;
        }

        vcFirstPagerAdapter.updateDataAdapter(msgList);

        // Scrolls both message lists to the newest entry.
        msgListView1.setSelection(vcFirstPagerAdapter.getCount());
        msgListView0.setSelection(vcFirstPagerAdapter.getCount());
    }

    @Override
    public void updateAudioBtnStatus(boolean isEnable) {
        // Ignores the argument and re-reads the enabled state from the helper.
        setHfButtonEnable();
    }

    @Override
    public void dismissDialog() {
        dismissProgress();
        // Once ready, the network banner is hidden and the gallery shown; reLoginWaiting does the
        // reverse.
        badNetworkTV.setVisibility(View.GONE);
        mGallery.setVisibility(View.VISIBLE);

    }

    @Override
    public void reLoginWaiting() {
        badNetworkTV.setVisibility(View.VISIBLE);
        mGallery.setVisibility(View.GONE);
    }

    @Override
    public void onClientMessage(ConferenceChatView.ChatMessageBean msgBean) {
        conferenceChatView.addMessage(msgBean);
    }

    @Override
    public void onCurrentSpeaking(Map<String, SpeakerBean> speakers) {
        showSpeaking(speakers);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode rather than requestCode and passes the returned intent to the
        // helper to add or remove members.
        if (resultCode == Constants.SELECT_CONTACT_RESULT_CODE) {//添加成员
            AudioVoiceHelper.getInstance().addVoiceMembers(data);
        } else if(resultCode == Constants.VOICE_KICK_MEM_RESULT_CODE) {//移除成员
            AudioVoiceHelper.getInstance().removeVoiceMembers(data);
        }
    }
}
