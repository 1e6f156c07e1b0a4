/*
 * Drives the main screen's startup work and its tab list for a view that supplies the Context.
 * init starts push setup, message-retention cleanup, app-usage frequency sync, a gray-release
 * version and server-node check, and background workers; the server-backed steps deliver results
 * through ResultSubscriber callbacks that write to the local database, shared preferences or
 * singleton managers. The frequency sync runs as a chain: a seven-day check leads to a server
 * fetch, then either a local replace or a merge-and-upload whose reply stores the server
 * timestamp. getFragments builds the pager tabs, and the video-meeting methods record a call's end
 * and send destroy messages over XMPP.
 */
package com.snail.jj.block.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.dalleto.webrtc.utils.manager.TimeLocalManager;
import com.snail.http.api.server.JJService;
import com.snail.http.api.server.MgrService;
import com.snail.http.api.server.OrgService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.ui.ChatListFragment;
import com.snail.jj.block.chat.videoconference.bean.VideoMessageBean;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.contacts.ui.fragment.ContactFragment;
import com.snail.jj.block.login.bean.UpdateInfo;
import com.snail.jj.block.oa.snail.OAFragment;
import com.snail.jj.block.oa.snail.bean.FormMergeInfo;
import com.snail.jj.block.oa.snail.ui.FormParentFragment;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.block.personal.ui.fragment.MineFragment;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.db.app.AppFrequencyBean;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.net.product.bean.AppGrayInfoBean;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.GetAppFrequencyBean;
import com.snail.jj.net.product.bean.MsgSaveDays;
import com.snail.jj.net.product.bean.SaveAppFrequencyBean;
import com.snail.jj.service.SnapChatWorker;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.Utils;
import com.snail.jj.utils.VersionUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.VoiceInvite;
import com.brivirix.push.jpush.JPushUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * mainactivity 逻辑处理者，mvp模式
 */
public class MainPresenter {

    /**
     * View that provides the Context for every server call, broadcast and fragment lookup;
     * getFragments also casts that Context to MainFragmentActivity.
     */
    private MainViewInterface mainView;

    public MainPresenter(MainViewInterface mainView) {
        this.mainView = mainView;
    }

    /**
     * Runs the startup steps in sequence; the steps that pass a ResultSubscriber get their results
     * later through its callbacks rather than as return values.
     */
    public void init() {
        initPush();
        getMsgSaveDays();
        appFrequencyProcess();
        MySqlFactory.getInstance().getChatManager().updateIsFaildRow();
        MyApplication.getInstance().uploadLogWork();
        //拉起阅后即焚清理work
        SnapChatWorker.getInstance().start();
        //灰度更新版本
        appUpdateVersion();
    }

    private void initPush() {
        // Stores the push registration id in a global constant, then signs in the analytics
        // profile as employee name and account name joined by "--", but only when an account name
        // is set.
        Constants.PUSH_TOKEN = JPushUtil.getRegistrationID(getContext());
        if (!TextUtils.isEmpty(AccountUtils.getAccountName())) {
            MobclickAgent.onProfileSignIn(AccountUtils.getAccountEmpName() + "--" + AccountUtils.getAccountName());
        }
    }

    /**
     * 获取消息保存天数
     */
    private void getMsgSaveDays() {
        OrgService.getMsgSaveDays(new ResultSubscriber<MsgSaveDays>(getContext()) {
            @Override
            public void onSuccess(MsgSaveDays msgSaveDays) {
                // Only a result whose code equals RESULT_OK is applied: chat records are pruned by
                // the returned day count, and the message-count action is broadcast after the
                // deletion.
                if (msgSaveDays != null && msgSaveDays.getCode().equals(BaseResultBean.RESULT_OK)) {
                    int days = msgSaveDays.getSaveDays();
                    MySqlFactory.getInstance().getChatManager().deleteDaysRecords(days);
                    Intent i = new Intent(Constants.IntentAction.ACTION_MESSAGE_COUNT);
                    MainPresenter.this.getContext().sendBroadcast(i);
                }
            }
        });
    }

    /**
     * 应用中心数据处理
     */
    private void appFrequencyProcess() {
        long currTime = System.currentTimeMillis();
        // The false-flagged operate time is the one written at the end of each operateFrequency
        // pass.
        long operateTime = SpUserUtils.getInstance().getAppOperateTime(false);
        // Zero means no pass has been recorded, so the local app table is recreated first; a zero
        // also makes the distance below equal to the current epoch millis, which far exceeds the
        // threshold.
        if (0 == operateTime) {
            MySqlFactory.getInstance().getThirdAppDbManager().reCreateTable();
        }
        long distance = currTime - operateTime;
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in int arithmetic; a last
        // pass 8 days ago gives 691,200,000 and triggers a server fetch, while 6 days ago does
        // nothing.
        if (distance > 7 * 24 * 60 * 60 * 1000) {
            //间隔7天不点击应用中心了,需要merge数据
            getFrequency();
        }
    }

    /**
     * 获取服务器保存的应用统计信息
     */
    private void getFrequency() {
        MgrService.getAppFrequency(new ResultSubscriber<GetAppFrequencyBean>(getContext()) {
            @Override
            public void onSuccess(GetAppFrequencyBean getAppFrequencyBean) {
                // Only code 0 counts as success; any other code or a null body leaves local data
                // untouched.
                if (getAppFrequencyBean != null && 0 == getAppFrequencyBean.getCode()) {
                    operateFrequency(getAppFrequencyBean);
                }
            }
        });
    }

    /**
     * 根据服务器时间和本地时间对比来merge数据或者将服务器数据插入本地数据库
     */
    private void operateFrequency(GetAppFrequencyBean getAppFrequencyBean) {
        // Runs the comparison on an io thread because it reads and writes the local database; the
        // map returns null and the main-thread subscriber ignores the value, so only the side
        // effects matter.
        Observable.just(getAppFrequencyBean).map(new Func1<GetAppFrequencyBean, String>() {
            @Override
            public String call(GetAppFrequencyBean getAppFrequencyBean) {
                try {
                    // Compares the server record's operate time with the true-flagged local time,
                    // which this class sets from server-provided times.
                    long serverTime = DateUtil.getLongDate(getAppFrequencyBean.getRecord().getSOperateTime());
                    long localTime = SpUserUtils.getInstance().getAppOperateTime(true);

                    // Equal times lead to merging and uploading the local counts via
                    // saveFrequency; a larger local time replaces nothing, and only the
                    // false-flagged time below is refreshed.
                    if (localTime == serverTime) {
                        //掉接口获取数据和本地数据库比较merge
                        saveFrequency();
                    } else if (localTime < serverTime) {
                        //服务器数据较新，直接替换

                        MySqlFactory.getInstance().getThirdAppDbManager().clearFrequency();

                        // Server newer: local frequencies are cleared and rebuilt from the
                        // record's JSON object, whose keys are enterId_appId and values are
                        // counts; e.g. {"12_34":5} becomes AppFrequencyBean("12", "34", 5).
                        JSONObject jsonObject = new JSONObject(getAppFrequencyBean.getRecord().getSRecord());
                        ArrayList<AppFrequencyBean> value = new ArrayList<>();
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String[] split = key.split("_");
                            String enterId = split[0];
                            String appId = split[1];
                            int frequency = jsonObject.getInt(key);
                            value.add(new AppFrequencyBean(enterId, appId, frequency));
                        }
                        MySqlFactory.getInstance().getThirdAppDbManager().initAllData(value);
                        // Stores the server time so the next comparison against an unchanged
                        // server record sees the two as equal.
                        SpUserUtils.getInstance().setAppOperateTime(serverTime, true);
                    }
                    // Runs only when no branch threw, so a pass that hit a JSONException leaves
                    // the false-flagged time unchanged and the seven-day check fires again on the
                    // next init.
                    SpUserUtils.getInstance().setAppOperateTime(System.currentTimeMillis(), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 掉用保存本地统计最新数据接口，格式： {"企业id_应用id":"次数"}
     */
    private void saveFrequency() {
        // Builds the upload payload on an io thread: rows are merged first, then every row is
        // written as "enterId_appId" mapped to its count as a string, e.g. enter 12, app 34, count
        // 5 gives {"12_34":"5"}; on an exception it is printed and the JSON built so far is still
        // sent.
        Observable.just("").map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                JSONObject jsonObject = new JSONObject();
                try {
                    MySqlFactory.getInstance().getThirdAppDbManager().mergeFrequency();//合并多余数据
                    List<AppFrequencyBean> beans = MySqlFactory.getInstance().getThirdAppDbManager().getAllFrequency();
                    for (AppFrequencyBean bean : beans) {
                        jsonObject.put(bean.getEnter_id() + "_" + bean.getApp_id(), String.valueOf(bean.getFrequency()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                // The upload is started from the main thread once the payload is ready.
                saveAppFrequency(s);
            }
        });
    }

    /**
     * 保存应用统计信息到服务器
     */
    private void saveAppFrequency(String s) {
        MgrService.saveAppFrequency(s, new ResultSubscriber<SaveAppFrequencyBean>(getContext()) {
            @Override
            public void onSuccess(SaveAppFrequencyBean saveAppFrequencyBean) {
                if (saveAppFrequencyBean != null && 0 == saveAppFrequencyBean.getCode()) {
                    // The returned operate time is parsed with Long.parseLong and stored under the
                    // true flag, so a later pass against the same server record takes the merge
                    // branch.
                    long serverTime = Long.parseLong(saveAppFrequencyBean.getRecord().getSOperateTime());
                    SpUserUtils.getInstance().setAppOperateTime(serverTime, true);
                }
            }
        });
    }

    /**
     * 灰度升级接口
     */
    private void appUpdateVersion() {
        // Sends the current version name to the gray-release endpoint; the reply can both require
        // an app update and set or clear the gray chat-server address.
        JJService.postGrayAppUpdate(VersionUtils.getAppVersionName(), new ResultSubscriber<AppGrayInfoBean>(getContext()) {
            @Override
            public void onStart() {
                // The in-memory gray address is cleared before the request goes out, so if no
                // successful reply arrives it stays null until something else sets it.
                super.onStart();
                //获取灰度节点前 将读取 到的保存在内存中的节点数置为空
                ChatLoginManager.getInstance().setsGrayIpPort(null);
            }

            @Override
            public void onSuccess(AppGrayInfoBean appGrayInfoBean) {
                if (appGrayInfoBean != null && 0 == appGrayInfoBean.getCode()) {
                    if (appGrayInfoBean.getVersion() != null) {
                        AppGrayInfoBean.VersionBean versionBean = appGrayInfoBean.getVersion();
                        UpdateInfo updateInfo = new UpdateInfo(versionBean);
                        // Compares the installed version name with the offered version number;
                        // when an update is required the app-wide flag is set before the update
                        // screen is opened.
                        boolean isAppNeedUpdate = Utils.isAppMustUpdate(VersionUtils.getAppVersionName(),
                                updateInfo.getSVersionNo() + "");
                        if (isAppNeedUpdate) {
                            MyApplication.getInstance().setAppNeedUpdate(true);
                            XmppTools.getInstance().goUpdateActivity(updateInfo, false);
                        }
                    }
                    // A reply without a server block, or one whose client list lacks "android",
                    // clears both the stored and the in-memory address together.
                    if (appGrayInfoBean.getServer() != null) {
                        // A node is applied only when its client list contains "android"; it is
                        // written when the in-memory address is empty or differs, and since
                        // onStart nulls that address, a successful reply normally writes it.
                        if (!TextUtils.isEmpty(appGrayInfoBean.getServer().getSClients())
                                && appGrayInfoBean.getServer().getSClients().contains("android")) {
                            //更新sp内灰度节点信息 和ChatLoginManager内存中变量数值
                            if (TextUtils.isEmpty(ChatLoginManager.getInstance().getsGrayIpPort())
                                    || !ChatLoginManager.getInstance().getsGrayIpPort().equals(appGrayInfoBean.getServer().getSIps())) {
                                SpUserUtils.getInstance().saveGrayIpPort(appGrayInfoBean.getServer().getSIps());
                                ChatLoginManager.getInstance().setsGrayIpPort(appGrayInfoBean.getServer().getSIps());
                            }
                        } else {
                            //灰度节点不适用于android，清空当前sp和正在使用的服务器ip端口
                            SpUserUtils.getInstance().saveGrayIpPort("");
                            ChatLoginManager.getInstance().setsGrayIpPort("");
                        }
                    } else {
                        //没有返回灰度节点信息，清空当前sp和正在使用的服务器ip端口
                        SpUserUtils.getInstance().saveGrayIpPort("");
                        ChatLoginManager.getInstance().setsGrayIpPort("");

                    }
                }
            }
        });
    }

    private Context getContext() {
        return mainView.getContext();
    }

    /**
     * 展示adapter list
     */
    public List<Fragment> getFragments() {
        // Tab order is chat list, optional form tab, OA, contacts, mine, so the indexes of the
        // later tabs shift by one depending on whether the form tab is present.
        List<Fragment> list = new ArrayList<>();
        list.add(instantiateFragment(ChatListFragment.newInstance()));
        // The form tab is offered only on the default domain; there it is hidden only when merge
        // info exists with null or empty data, so a null merge info still adds the tab.
        if (!AppUrl.isDefaultDomain()) {
            mainView.showFormTable(false);
        } else {
            FormMergeInfo formMergeInfo = FormManager.getInstance().getFormMergeInfo();
            if (formMergeInfo != null && (formMergeInfo.getData() == null || (formMergeInfo.getData() != null && formMergeInfo.getData().isEmpty()))) {
                //没有数据时 隐藏tab table
                mainView.showFormTable(false);
            } else {
                //这个页面也能看到表格数据
                list.add(instantiateFragment(new FormParentFragment()));
                // The view is told the outcome so its tab bar matches this list.
                mainView.showFormTable(true);
            }
        }
        list.add(instantiateFragment(new OAFragment()));
        list.add(instantiateFragment(ContactFragment.newInstance()));
        list.add(instantiateFragment(new MineFragment()));
        return list;
    }

    /**
     * Looks up the activity's fragment manager by the fragment's simple class name and returns an
     * existing fragment under that tag if found, otherwise the new instance; the cast requires the
     * view's Context to be a MainFragmentActivity.
     */
    private Fragment instantiateFragment(Fragment fragment) {
        String cls = fragment.getClass().getSimpleName();
        Fragment f = ((MainFragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag(cls);
        return f != null ? f : fragment;
    }

    /**
     * 视频会议 相关 begin
     **/
    public void sendMessageVideoComplete(Intent data) {
        // Room id and chat jid both come from the current invite; a non-null jid implies the
        // invite was non-null, which the later uses of voiceInvite rely on.
        VoiceInvite voiceInvite = XmppTools.getInstance().getVoiceInvite();
        String msgId_flag = null;
        if (voiceInvite != null) {
            msgId_flag = voiceInvite.getRoomId();
        }
        String jid = null;
        if (voiceInvite != null) {
            jid = voiceInvite.getChatJid();
        }
        // Destroy defaults to true when the extra is absent; an empty duration becomes "00:00",
        // and the cancel flag swaps the finish text for the cancel text.
        boolean sendDestroy = data.getBooleanExtra("com.dalleto.webrtc.hangup.destroy.message", true);
        if (jid != null) {
            ToastUtil.getInstance().showToastBottom(getContext(), R.string.metting_video_leave_self);
            String duration = data.getStringExtra("com.dalleto.webrtc.hangup.duration");
            boolean isCancel = data.getBooleanExtra("com.dalleto.webrtc.hangup.cannel", false);
            duration = TextUtils.isEmpty(duration) ? "00:00" : duration;
            String hangup;
            if (isCancel) {
                hangup = MyApplication.getInstance().getString(R.string.voice_meeting_cancel);
            } else {
                hangup = MyApplication.getInstance().getString(R.string.chat_meeting_video_finish, duration);
            }
            //清空正在群聊的方法
            XmppTools.getInstance().setVoiceInvite(null);
            //获取聊天室中存在的人员，用于群消息的发送解散会议
            List<String> existMembers = (List<String>) data.getSerializableExtra("com.dalleto.webrtc.add.members.exist.key");
            // The invite is already cleared before this return, so a service chat ends the meeting
            // state and shows the toast but stores no record and sends no destroy.
            if (XmppTools.getInstance().isServeChatByJid(jid)) {
                return;
            }
            // One-to-one: the hangup text is stored on the room record, and a destroy goes to the
            // peer unless the intent said not to.
            if (!XmppTools.getInstance().isGroupChat(jid)) {
                MySqlFactory.getInstance().getChatManager().updateVcRoomkey(voiceInvite.getChatJid(), msgId_flag, hangup, "videomeeting", false);
                if (sendDestroy) {
                    sendDestory(jid, msgId_flag, hangup);
                }
            } else {
                VideoMessageBean messageBean = new VideoMessageBean();
                String text;
                // Group call with a member list: the stored record is a JSON VideoMessageBean
                // carrying the ended text, and each listed member gets a destroy only when a room
                // id exists; the destroy extra is not consulted here.
                if (existMembers != null) {
                    text = MyApplication.getInstance().getString(R.string.vc_video_ended);
                    messageBean.setContent(text);
                    messageBean.setAttachment(null);
                    MySqlFactory.getInstance().getChatManager().updateVcRoomkey(voiceInvite.getChatJid(), voiceInvite.getRoomId(), new Gson().toJson(messageBean), "videomeeting", false);
                    //服务器解散群通话
                    if (!TextUtils.isEmpty(msgId_flag)) {
                        sendDestory(jid, msgId_flag, MyApplication.getInstance().getString(R.string.vc_video_ended), existMembers);
                    }
                } else {
                    // Group call without a member list: the duration comes from TimeLocalManager
                    // rather than the intent and is reset to null afterwards, and only the latest
                    // message text is updated, with no destroy sent.
                    duration = TimeLocalManager.getInstance().getTime();
                    duration = TextUtils.isEmpty(duration) ? "00:00" : duration;
                    TimeLocalManager.getInstance().setTime(null);
                    text = MyApplication.getInstance().getString(R.string.chat_meeting_video_finish, duration);
                    MySqlFactory.getInstance().getChatManager().updateMessageLastest(voiceInvite.getChatJid(), msgId_flag, text, "videomeeting", false);
                }
            }
        }
    }

    public void sendDestory(String chatJid, String msgId_flag, String message) {
        // Sends one destroy message addressed to the chat jid itself.
        ChatExtendBean b = createChatExtendBean(chatJid, msgId_flag, "destroy", MyApplication.getInstance().getString(R.string.vc_video_destroy));
        b.setMessage(message);
        XmppTools.getInstance().sendVoiceInviteExtra(b, chatJid);
    }

    public void sendDestory(String chatJid, String msgId_flag, String message, List<String> joinUsers) {
        ChatExtendBean b = createChatExtendBean(chatJid, msgId_flag, "destroy", MyApplication.getInstance().getString(R.string.vc_video_destroy));
        b.setMessage(message);
        // The same bean is sent to each member uid in turn; an empty list sends nothing.
        for (String uid : joinUsers) {
            XmppTools.getInstance().sendVoiceInviteExtra(b, uid);
        }
    }

    /**
     * The inviter is always the logged-in account; both callers replace the message set here with
     * their own text right after creation.
     */
    private static ChatExtendBean createChatExtendBean(String chatJid, String msgId_flag, String type, String message) {
        ChatExtendBean chatExtendBean = new ChatExtendBean();
        chatExtendBean.setInviterJid(AccountUtils.getAccountJid());
        chatExtendBean.setChatRoomId(chatJid);
        chatExtendBean.setVoiceRoomKey(msgId_flag);
        chatExtendBean.setVoiceMeetingType(type);
        chatExtendBean.setMessage(message);
        return chatExtendBean;
    }

    /**
     * 发送刷新list adapter
     */
    public void sendBroadcastRefresh() {
        // Broadcasts the chat-list changed action with no extras.
        Intent i = new Intent(Constants.IntentAction.ACTION_CHAT_LIST_DATA_CHANGED);
        getContext().sendBroadcast(i);
    }
}
