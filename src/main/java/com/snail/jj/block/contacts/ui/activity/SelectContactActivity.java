/*
 * Runs a contact picker screen: it reads the launching intent to set up the shared PickManager
 * (group owner, the ids that start out picked including the user's own account, a numeric select
 * type and the voice meeting jid), then sends a message whose what is the requested action.
 * onHandleMessage turns each such message into a fragment swap and pushes the message code onto
 * mOperateActions, which shadows the fragment back stack so that onBack can pop both together and
 * finish the activity on the last screen. The bottom bar lists the picked contacts through
 * HorizontalListAdapter, which is refreshed by PickListenerManager callbacks. Tapping a bar entry
 * un-picks it, and the OK button hands the final choice to PickClickEventHelper, whose
 * group-create receiver stays registered from onCreate to onDestroy.
 */
package com.snail.jj.block.contacts.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.contacts.pick.PickClickEventHelper;
import com.snail.jj.block.contacts.pick.PickListenerManager;
import com.snail.jj.block.contacts.pick.PickManager;
import com.snail.jj.block.contacts.pick.listener.OnPickListener;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.block.contacts.ui.base.BaseListAdapter;
import com.snail.jj.block.contacts.ui.base.IDeleteContactListener;
import com.snail.jj.block.contacts.ui.fragment.CommonContactFragment;
import com.snail.jj.block.contacts.ui.fragment.MyGroupChatFragment;
import com.snail.jj.block.contacts.ui.fragment.SelectContactFragment;
import com.snail.jj.block.contacts.ui.fragment.SelectOrganContactFragment;
import com.snail.jj.block.friend.fragment.SelectFriendsFragment;
import com.snail.jj.block.login.bean.UserInfo;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.widget.HorizontalListView;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Hosts every picker screen in one content container and keeps the selection summary and OK button
 * in a bottom bar shared by all of them; it listens to picker changes through OnPickListener.
 */
public class SelectContactActivity extends ActivityBase implements OnPickListener {
    private static final String TAG = "SelectContactActivity";
    /**
     * 用来区分是否会议预定
     */
    public static final String KEY_RESERVATION_MEETING = "key_reservation_type";
    /**
     * Only read by updateTitle, where true forces the generic "select contact" title for the add
     * action.
     */
    private boolean isReservationMeeting;
    private HorizontalListView mHorizontalListView_SelectContact;
    private HorizontalListAdapter mHorizontalListAdapter;
    private LinearLayout mLinearLayout_SelectContainer;
    private Button mButton_Ok;

    /**
     * Stays -1 when the incoming action matches none of the branches in processIntent; otherwise
     * it is 1, 2, 5, 6 or 7 by action, and it is handed to PickManager and to the fragments
     * through "key_mSelectType".
     */
    private int mSelectType = -1;

    /**
     * Guarded by the SelectContactActivity class lock in register, unregister and notify, not by
     * an instance lock.
     */
    private List<IDeleteContactListener> mDeleteContactListeners = new ArrayList<>();
    /**
     * Static, so it outlives this instance and keeps the last value until another MSG_SELECT_OA_JS
     * launch sets it again.
     */
    public static boolean isMutil;
    /**
     * Message codes of the screens shown so far, newest on top; it grows with each fragment added
     * to the back stack and shrinks in onBack, and onNewIntent reads its top to decide how to open
     * a department.
     */
    private Stack<Integer> mOperateActions = new Stack<>();
    private boolean isSingleToCreateRoom;
    /**
     * Empty means the current user becomes group owner; non-empty also stops updateTitle from
     * showing a "create" title.
     */
    private String mGroupOwnerEmpId;
    //转发消息MsgBean
    private MessageBean mMsgBean = null;
    /**
     * Enterprise id read only in the OA actions and passed to fragments for select type 5.
     */
    private String entId;
    /**
     * Ids preselected by the OA_JS action; they are merged into the original picked ids.
     */
    private String[] ids;
    private boolean isVisiCooperate;
    /**
     * Cooperating company ids from the OA_JS action; the friend screen receives them when the
     * select type is 5.
     */
    private ArrayList<String> companyIds;
    private PickClickEventHelper.SdkResultReceiver mSdkResultReceiver;//处理网络操作返回的结果.

    private boolean isCreateVoice = false;
    private boolean isCreateVideo = false;
    /**
     * When non-empty, the add action opens the voice variant of SelectContactFragment with the
     * meeting's member list.
     */
    private String voiceChatJid;//语音会议群组jid

    @Override
    public void onCreate(Bundle savedBundleGlob) {
        // PickManager is initialised before the voice, video and message setters and before
        // processIntent, so all of them write into picker state that has just been reset for this
        // session.
        super.onCreate(savedBundleGlob);
        setContentView(R.layout.activity_select_contact);
        isReservationMeeting = getIntent().getBooleanExtra(KEY_RESERVATION_MEETING, false);
        mMsgBean = getIntent().getParcelableExtra("key_chat_transmit_item");
        isCreateVoice = getIntent().getBooleanExtra("msg_action_key_create_voice", false);
        isCreateVideo = getIntent().getBooleanExtra("msg_action_key_create_video", false);
        initActionBar();
        PickManager.getInstance().init();
        PickManager.getInstance().setCreateVoice(isCreateVoice);
        PickManager.getInstance().setCreateVideo(isCreateVideo);
        PickManager.getInstance().setMsgBean(mMsgBean);
        processIntent();
        getViews();
        setClickListeners();
        initViews();
        // The picker starts empty here, so the button begins disabled with the plain label until
        // notifyPickDateCount reports a count.
        updateOkBtnState(0);
        // After this call, picker changes reach notifyDateChange and notifyPickDateCount;
        // onDestroy removes the registration again.
        PickListenerManager.getInstance().registerListener(this);
        PickClickEventHelper.getInstance().init(this);
        // Paired with registerReceiver(false) in onDestroy, so the receiver lives exactly as long
        // as the activity.
        registerReceiver(true);
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarTitle(getString(R.string.actionbar_title_contacts));
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    /**
     * 获取页面控件
     */
    private void getViews() {
        mLinearLayout_SelectContainer = (LinearLayout) findViewById(R.id.select_contact_bottom);
        mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);

        mHorizontalListView_SelectContact = (HorizontalListView) findViewById(R.id.select_contact_bottom_list);
        mButton_Ok = (Button) this.findViewById(R.id.select_contact_bottom_ok);
    }

    /**
     * True creates a fresh SdkResultReceiver bound to the PickClickEventHelper singleton and
     * registers it for ACTION_GROUP_CREATE; false unregisters it, and only when one was created,
     * so a false call with no earlier true does nothing.
     */
    private void registerReceiver(boolean isRegister) {
        if (isRegister) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ReceiverActions.ACTION_GROUP_CREATE);
            mSdkResultReceiver = new PickClickEventHelper.SdkResultReceiver(PickClickEventHelper.getInstance());
            this.registerReceiver(mSdkResultReceiver, intentFilter);
        } else {
            if (null != mSdkResultReceiver) {
                this.unregisterReceiver(mSdkResultReceiver);
            }
        }

    }

    /**
     * 初始化页面点击事件
     */
    private void setClickListeners() {
        // The button is only enabled while at least one contact is picked, so this click always
        // comes with a non-empty selection.
        mButton_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickClickEventHelper.getInstance().onPickClickEvent();
            }
        });

        mHorizontalListView_SelectContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the same beans the picker reported, so the tapped bean is the
                // one removed below.
                EmpFriBean empFriBeanlistener = (EmpFriBean) mHorizontalListAdapter.getItem(position);
                // Open fragments are told first so they can clear their own checked state for this
                // bean; then the bean is dropped from the shared picker.
                removeSelectContactCallback(empFriBeanlistener);
                PickManager.getInstance().remove(empFriBeanlistener);
            }
        });
    }

    /**
     * Thin pass-through so fragments holding this activity can test a contact id against
     * XmppTools.
     */
    public boolean isGroupChat(String contactId) {
        return XmppTools.getInstance().isGroupChat(contactId);
    }

    private void initViews() {
        mHorizontalListAdapter = new HorizontalListAdapter(this);
        mHorizontalListView_SelectContact.setAdapter(mHorizontalListAdapter);
    }

    /**
     * The label switches to the counted string at one or more; for count 3 the text is
     * select_contact_size_ok formatted with 3 and the button is enabled, while 0 or any negative
     * count gives the plain label and a disabled button.
     */
    private void updateOkBtnState(int count) {
        String strOK;
        if (count > 0) {
            strOK = getString(R.string.select_contact_size_ok, count);
        } else {
            strOK = getString(R.string.select_contact_ok);
        }
        mButton_Ok.setText(strOK);
        mButton_Ok.setEnabled(count > 0);
    }

    /**
     * 根据当前页面更新标题
     */
    private void updateTitle(Message message) {
        // Unlike the screen messages, the title message carries its Bundle in obj, not in getData,
        // and a missing "msg_action_key" reads as 0, which leaves the title as it is.
        Bundle data = (Bundle) message.obj;
        int key = data.getInt("msg_action_key", 0);
        switch (key) {
            case Constants.MSG_SELECT_CONTACT_COMMON: /*常用*/
                setActionbarTitle(getString(R.string.contact_frequent));
                break;
            case Constants.MSG_SELECT_CONTACT_RECENT:/*最近*/
                setActionbarTitle(getString(R.string.contact_recent));
                break;
            case Constants.MSG_SELECT_CONTACT_ORGANIZATION: /*组织*/
                setActionbarTitle(getString(R.string.contact_organizational_structure));
                break;
            case Constants.MSG_SELECT_CONTACT_ADD:
                // A "create" title is shown only for a fresh session: no forwarded message, no
                // group owner id and no reservation; any of the three falls back to "select
                // contact".
                if (null == mMsgBean && TextUtils.isEmpty(mGroupOwnerEmpId) && !isReservationMeeting) {
                    // Video is checked before voice, so a launch with both flags set is titled as
                    // a video meeting.
                    if (isCreateVideo) {
                        setActionbarTitle(getString(R.string.action_create_video_meeting));
                    } else if (isCreateVoice) {
                        setActionbarTitle(getString(R.string.action_create_meeting));
                    } else {
                        setActionbarTitle(getString(R.string.action_create_group_chat));
                    }
                } else {
                    setActionbarTitle(getString(R.string.select_contact));
                }
                break;
            case Constants.MSG_SELECT_CONTACT_ADD_VOICE:/*添加*/
                setActionbarTitle(getString(R.string.add_member));
                break;
            case Constants.MSG_SELECT_CONTACT_CREATE_GROUP_CHAT:
                if (isCreateVideo) {
                    setActionbarTitle(getString(R.string.action_create_video_meeting));
                } else if (isCreateVoice) {
                    setActionbarTitle(getString(R.string.action_create_meeting));
                } else {
                    setActionbarTitle(getString(R.string.action_create_group_chat));
                }
                break;
            case Constants.MSG_SELECT_CONTACT_GROUP_CHAT: /*我的群聊*/
                // The count is formatted into the title; an absent value shows 0.
                int count = data.getInt("msg_group_chat_count", 0);
                setActionbarTitle(getString(R.string.my_group_chat_title, count));
                break;
            case Constants.MSG_SELECT_CONTACT_FRIEND:
                setActionbarTitle(getString(R.string.contact_friends));
                break;
            case Constants.MSG_SELECT_OA_ADD: /*选人*/
                setActionbarTitle(getString(R.string.select_contact));
                break;
        }
    }

    /**
     * 处理传递进来的intent.
     */
    private void processIntent() {
        // Any of the extras below may be absent; each one then falls back to null, false or the
        // default action, and only the picked-id list is replaced with an empty list so the later
        // adds are valid.
        if (getIntent() != null) {
            Intent intent = getIntent();
            //已选人的JID List.
            List<String> empIds = (List<String>) intent.getSerializableExtra("select_contact_param_key");
            if (null == empIds) {
                empIds = new ArrayList<>(2);
            }
            // This extra names the group owner; its emptiness picks between a cache lookup and the
            // current user below.
            mGroupOwnerEmpId = intent.getStringExtra("select_contact_member_param_key");
            isSingleToCreateRoom = intent.getBooleanExtra("is_single_to_create_group", false);
            PickManager.getInstance().setSingleToCreateRoom(isSingleToCreateRoom);
            if (!TextUtils.isEmpty(mGroupOwnerEmpId)) {
                // Only the first cached match becomes owner; when the lookup gives null or
                // nothing, this method sets no owner.
                ArrayList<EmpFriBean> bean = FriEntCache.getInstance().getFriEmpMsgById(mGroupOwnerEmpId);
                if (bean != null && !bean.isEmpty()) {
                    PickManager.getInstance().setGroupOwner(bean.get(0));
                }
            } else {
                PickManager.getInstance().setGroupOwner(UserInfo.getInstance().getmEmployee());
            }
            //语音会议 添加成员所需groupJid所有成员
            ArrayList<String> allVoiceMember = intent.getStringArrayListExtra("key_all_group_members");
            voiceChatJid = intent.getStringExtra("current_other_members_by_voice");
            PickManager.getInstance().setVoiceChatJid(voiceChatJid);
            // With no action extra the screen opens in plain add mode, which maps to select type 1
            // below.
            int action = getIntent().getIntExtra("msg_action_key", Constants.MSG_SELECT_CONTACT_ADD);
            // These four actions count the user as already picked; for example, with account "a"
            // and incoming ids ["b"] the list becomes ["b", "a"], while ["a", "b"] stays unchanged
            // because contains stops a duplicate.
            if (action == Constants.MSG_SELECT_CONTACT_ADD ||
                    action == Constants.MSG_SELECT_CONTACT_CREATE_GROUP_CHAT ||
                    action == Constants.MSG_SELECT_CONTACT_CREATE_GROUP_VOICE ||
                    action == Constants.MSG_SELECT_CONTACT_ADD_VOICE) {
                String jID = AccountUtils.getAccountName();
                //将自己加入已选列表
                if (!TextUtils.isEmpty(jID)) {
                    if (!empIds.contains(jID)) {
                        empIds.add(jID);
                    }
                }
            }
            // The action maps to select type 1 for add, 2 for create group chat, 6 for create
            // voice, 7 for add voice, and 5 for all three OA actions.
            if (action == Constants.MSG_SELECT_CONTACT_ADD) {
                mSelectType = 1;
            } else if (action == Constants.MSG_SELECT_CONTACT_CREATE_GROUP_CHAT) {
                mSelectType = 2;
            }else if(action == Constants.MSG_SELECT_CONTACT_CREATE_GROUP_VOICE) {
                mSelectType = 6;/*正在通话中的人员添加*/
            }else if(action == Constants.MSG_SELECT_CONTACT_ADD_VOICE) {
                mSelectType = 7;/*语音会议添加*/
            } else if (action == Constants.MSG_SELECT_OA_ADD) {
                mSelectType = 5;
                entId = getIntent().getStringExtra("key_form_ent_id");
            } else if(action == Constants.MSG_SELECT_OA_TURN) {
                mSelectType = 5;
                entId = getIntent().getStringExtra("key_form_ent_id");
            }else if(action == Constants.MSG_SELECT_OA_JS) {
                mSelectType = 5;
                isMutil = getIntent().getBooleanExtra("key_form_is_multi", false);
                PickManager.getInstance().setMutil(isMutil);
                ids = getIntent().getStringArrayExtra("key_form_ids");
                // The OA_JS ids are appended without the duplicate check used for the user's own
                // account above.
                if(ids != null)
                    empIds.addAll(Arrays.asList(ids));
                entId = getIntent().getStringExtra("key_form_ent_id");
                isVisiCooperate = getIntent().getBooleanExtra("key_form_is_cooperate", false);
                companyIds = getIntent().getStringArrayListExtra("key_fom_cooperate_company");
            }
            //将人员jid设置成原始的数据.
            PickManager.getInstance().setOriginalIds(empIds);
            PickManager.getInstance().setSelectType(mSelectType);
            // Since what is the action itself, onHandleMessage opens the first screen through the
            // same path as later navigation; the voice member list may be null when the extra is
            // missing.
            Message msg = Message.obtain();
            msg.what = action;
            Bundle bundle = new Bundle();
            bundle.putInt("key_mSelectType", mSelectType);
            //语音会议群组所有成员
            bundle.putStringArrayList("voice_empIds",allVoiceMember);
            msg.setData(bundle);
            sendMessage(msg);
        }
    }

    public void registerDeleteContactListener(IDeleteContactListener listener) {
        // The lock is the class object, so every instance of this activity shares one lock.
        synchronized (SelectContactActivity.class) {
            mDeleteContactListeners.add(listener);
        }
    }

    public void unreisterDeleteContactListener(IDeleteContactListener listener) {
        synchronized (SelectContactActivity.class) {
            mDeleteContactListeners.remove(listener);
        }
    }

    private void removeSelectContactCallback(EmpFriBean bean) {
        synchronized (SelectContactActivity.class) {
            // Callbacks must not register or unregister from inside remove; the lock is reentrant
            // on the same thread, but changing the list during this for-each throws
            // ConcurrentModificationException.
            for (IDeleteContactListener callback : mDeleteContactListeners) {
                callback.remove(bean);
            }
        }
    }

    /**
     * Each screen case follows the same steps: set bottom bar visibility, push its code onto
     * mOperateActions, replace the content container, add the transaction to the back stack and
     * commit. Keeping push and addToBackStack together keeps both stacks the same depth for
     * onBack. Returns true for every case handled here and defers anything else to the base class.
     */
    @Override
    public boolean onHandleMessage(Message message) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        boolean result = true;
        Bundle bundle;
        switch (message.what) {
            case Constants.MSG_SELECT_CONTACT_ADD:
                mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);
                mOperateActions.push(Constants.MSG_SELECT_CONTACT_ADD);
                bundle = message.getData();
                // The voice-meeting form of the fragment gets the current members and the meeting
                // jid so it can treat them specially; without a jid the plain add screen opens.
                if (!TextUtils.isEmpty(voiceChatJid)) {
                    transaction.replace(R.id.select_contact_content,
                            SelectContactFragment.newInstance(Constants.TYPE_SELECT_CONTACT_ADD,bundle.getStringArrayList("voice_empIds"),voiceChatJid));
                } else {
                    transaction.replace(R.id.select_contact_content,
                            SelectContactFragment.newInstance(Constants.TYPE_SELECT_CONTACT_ADD));
                }
                transaction.addToBackStack(null);
                // commitAllowingStateLoss does not throw when the activity state is already saved,
                // though a transaction committed then may be lost if the activity is restored.
                transaction.commitAllowingStateLoss();
                break;
            case Constants.MSG_SELECT_CONTACT_CREATE_GROUP_CHAT:
                mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);
                mOperateActions.push(Constants.MSG_SELECT_CONTACT_CREATE_GROUP_CHAT);
                transaction.replace(R.id.select_contact_content,
                        SelectContactFragment.newInstance(Constants.TYPE_SELECT_CONTACT_GROUP_CHAT));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
            case Constants.MSG_SELECT_CONTACT_ORGANIZATION: /*组织*/
                mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);
                mOperateActions.push(Constants.MSG_SELECT_CONTACT_ORGANIZATION);
                bundle = message.getData();
                transaction.replace(R.id.select_contact_content,
                        SelectOrganContactFragment.newInstance(bundle.getString("key_ent_id"),
                                bundle.getString("key_dep_id"),
                                bundle.getInt("key_mSelectType")));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;

            case Constants.MSG_SELECT_CONTACT_GROUP_CHAT: /*我的群聊*/
                // The group chat list is the only screen that hides the selection bar; onBack
                // shows it again when this screen is popped.
                mLinearLayout_SelectContainer.setVisibility(View.GONE);
                mOperateActions.push(Constants.MSG_SELECT_CONTACT_GROUP_CHAT);
                transaction.replace(R.id.select_contact_content, MyGroupChatFragment.newInstance(Constants.MSG_SELECT_CONTACT_GROUP_CHAT));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;

            case Constants.MSG_SELECT_OA_ADD: /*选人*/
                mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);
                mOperateActions.push(Constants.MSG_SELECT_OA_ADD);
                transaction.replace(R.id.select_contact_content, SelectContactFragment.newInstance(Constants.TYPE_SELECT_OA_ADD,entId));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;

            case Constants.MSG_SELECT_OA_TURN:
                mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);
                mOperateActions.push(Constants.MSG_SELECT_OA_TURN);
                transaction.replace(R.id.select_contact_content, SelectContactFragment.newInstance(Constants.TYPE_SELECT_OA_TURN,entId));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;

            case Constants.MSG_SELECT_OA_JS:
                mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);
                mOperateActions.push(Constants.MSG_SELECT_OA_JS);
                transaction.replace(R.id.select_contact_content, SelectContactFragment.newInstance(Constants.TYPE_SELECT_OA_JS,isVisiCooperate,entId,companyIds));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
            case Constants.MSG_SELECT_CONTACT_CREATE_GROUP_VOICE:
                mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);
                mOperateActions.push(Constants.MSG_SELECT_CONTACT_CREATE_GROUP_VOICE);
                bundle = message.getData();
                transaction.replace(R.id.select_contact_content,
                        SelectContactFragment.newInstance(Constants.TYPE_SELECT_CONTACT_GROUP_VOICE,bundle.getStringArrayList("voice_empIds"),voiceChatJid));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
            case Constants.MSG_SELECT_CONTACT_ADD_VOICE:
                mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);
                mOperateActions.push(Constants.MSG_SELECT_CONTACT_ADD_VOICE);
                bundle = message.getData();
                transaction.replace(R.id.select_contact_content,
                        SelectContactFragment.newInstance(Constants.TYPE_SELECT_CONTACT_ADD_VOICE,bundle.getStringArrayList("voice_empIds"),voiceChatJid));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
            case Constants.MSG_SELECT_CONTACT_RECENT:
                mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);
                mOperateActions.push(Constants.MSG_SELECT_CONTACT_RECENT);
                bundle = message.getData();
                // 5 is the OA select type set in processIntent; only then does the recent list
                // receive the enterprise id. The leading 1 here, versus 0 in the common case, is
                // the only argument that tells the two lists apart.
                int selectType = bundle.getInt("key_mSelectType");
                if (5 == selectType) {
                    transaction.replace(R.id.select_contact_content, CommonContactFragment.newInstance(
                            1, selectType, entId));
                } else {
                    transaction.replace(R.id.select_contact_content, CommonContactFragment.newInstance(
                            1, selectType));
                }
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
            case Constants.MSG_SELECT_CONTACT_COMMON:
                mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);
                mOperateActions.push(Constants.MSG_SELECT_CONTACT_COMMON);
                bundle = message.getData();
                int select_type = bundle.getInt("key_mSelectType");
                if (5 == select_type) {
                    transaction.replace(R.id.select_contact_content, CommonContactFragment.newInstance(
                            0, select_type, entId));
                } else {
                    transaction.replace(R.id.select_contact_content, CommonContactFragment.newInstance(
                            0, select_type));
                }
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
            case Constants.MSG_SELECT_CONTACT_FRIEND:
                mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);
                mOperateActions.push(Constants.MSG_SELECT_CONTACT_FRIEND);
                bundle = message.getData();
                int select_type1 = bundle.getInt("key_mSelectType");
                if (5 == select_type1) {
                    // For OA selection the friend list is limited by the cooperating companies;
                    // otherwise it receives entId, which is null outside the OA actions.
                    transaction.replace(R.id.select_contact_content, SelectFriendsFragment.newInstance(select_type1, companyIds));
                } else {
                    transaction.replace(R.id.select_contact_content, SelectFriendsFragment.newInstance(select_type1, entId));
                }
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
            case Constants.MSG_CONTACT_UPDATE_TITLE:
                // Title updates change no screen, so nothing is pushed and the back stack is
                // untouched.
                updateTitle(message);
                break;
            default:
                result = super.onHandleMessage(message);
                break;
        }

        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Message message = Message.obtain();
        Serializable seObject = intent.getSerializableExtra("param_key");
        if(seObject instanceof String) {
            String departId = (String) seObject;
            // If the organisation screen is already on top, MSG_SELECT_CONTACT_UPDATE_ORGAN is
            // sent; this class has no case for it, so it reaches the base handler. Otherwise a new
            // organisation screen is pushed for the department.
            if (mOperateActions.lastElement() == Constants.MSG_SELECT_CONTACT_ORGANIZATION) { // 多部门进入
                message.what = Constants.MSG_SELECT_CONTACT_UPDATE_ORGAN;
            } else { // 推入进入
                message.what = Constants.MSG_SELECT_CONTACT_ORGANIZATION;
                // This bundle carries the current select type in "key_mSelectType" for the 1009
                // case in onHandleMessage.
                Bundle bundle = new Bundle();
                bundle.putInt("key_mSelectType", mSelectType);
                bundle.putString("key_ent_id", intent.getStringExtra("key_company_id"));
                bundle.putString("key_dep_id", intent.getStringExtra("param_key"));
                // This key is not read by the organisation case in onHandleMessage, which only
                // uses the select type, company id and department id.
                bundle.putInt("msg_action_key", 2);
                message.setData(bundle);
            }
            // The department id goes in obj in both branches, alongside any Bundle set through
            // setData.
            message.obj = departId;
            sendMessage(message);
        } else {
            List<EmpFriBean> empFriBeans = (List<EmpFriBean>) seObject;
            if (empFriBeans != null) {
                // Clearing before adding makes the incoming list replace the current selection
                // instead of merging with it.
                PickManager.getInstance().clearSelect();
                PickManager.getInstance().addEmp(empFriBeans);
                mHorizontalListAdapter.setList((ArrayList<EmpFriBean>) PickManager.getInstance().getPickEmp());
                // The button count comes from the incoming list size, not from what PickManager
                // holds after the add.
                updateOkBtnState(empFriBeans.size());
            }
        }
    }



    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * With stack [ADD, ORGANIZATION], back pops ORGANIZATION and reveals the add screen; a second
     * back finds size 1, pops that first fragment too and finishes with the right-out transition.
     * The first screen was also added to the back stack, which is why the final branch pops before
     * finishing.
     */
    private void onBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (mOperateActions.size() > 1) {
            int top = mOperateActions.pop();
            if (top == Constants.MSG_SELECT_CONTACT_GROUP_CHAT) {
                mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);
            }
            fragmentManager.popBackStack();
        } else {
            fragmentManager.popBackStack();
            ActivityTrans.finishActivityRightOut(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Both registrations made in onCreate are undone before the base teardown, so no broadcast
        // or picker callback is delivered to this activity afterwards.
        registerReceiver(false);
        PickListenerManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void notifyDateChange(List<EmpFriBean> data) {
        // The cast requires the picker to pass an ArrayList; any other List type throws
        // ClassCastException here.
        mHorizontalListAdapter.setList((ArrayList<EmpFriBean>) data);
    }

    @Override
    public void notifyPickDateCount(int count) {
        updateOkBtnState(count);
    }

    /**
     * BaseListAdapter calls newView to inflate a row and bindView to fill it; each row shows only
     * the contact's display name, and the holder is kept in the view tag so bindView can skip
     * findViewById on each bind.
     */
    public static class HorizontalListAdapter extends BaseListAdapter<EmpFriBean> {
        public HorizontalListAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, EmpFriBean data, ViewGroup parent) {
            View view = View.inflate(context, R.layout.select_contact_bottom_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView_name = (TextView) view.findViewById(R.id.select_contact_item_name);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, EmpFriBean data, int position) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.textView_name.setText(data.getOthersName());
        }
    }

    /**
     * Holds the name TextView that newView stores in the row's tag and bindView reads back.
     */
    static class ViewHolder {
        TextView textView_name;
    }
}
