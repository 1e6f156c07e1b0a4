/*
 * Shows a profile page for either the signed-in user or another user. For another user it adds
 * frequent-contact, add/remove-friend, message and voice actions. processIntent takes the user id
 * from the "emp_id_key" extra, falling back to the own account. For another user it starts a
 * server refresh, then reads the friend flag from the local cache and hosts a fresh
 * PersonalFragment. initActionBar builds the bar from mUserId and isFriend, so it must run after
 * processIntent. Actions are passed to ContactDetailPresenter, which reports back through the
 * IContactDetailView methods. A receiver registered in onCreate and removed in onDestroy keeps the
 * friend icon in step with friend-list broadcasts.
 */
package com.snail.jj.block.contacts.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.contacts.cache.FrequentCache;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.block.contacts.ui.fragment.IContactDetailView;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.personal.ui.fragment.PersonalFragment;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.db.utils.OrganizeUtils;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.OrganUserBean;
import com.snail.jj.net.product.bean.SearchUserBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.VoiceConferenceUtils;

import java.util.ArrayList;

/**
 * @title 好友详情页
 */
public class ContactDetailActivity extends BaseFragmentActivity implements View.OnClickListener, IContactDetailView {

    /**
     * Created on first registration and kept. initReceiver(true) is called only from onCreate, so
     * it is registered once per instance.
     */
    private BroadcastReceiver receiver;
    /**
     * Replaced on every processIntent. queryUser's callback and ClickEven use whichever instance
     * is current when they run.
     */
    private PersonalFragment mPersonalFragment;
    private ContactDetailPresenter mPresenter;
    /**
     * Never empty after processIntent: a missing or empty extra becomes the account name.
     */
    private String mUserId;

    //好友/联系人
    private boolean isFriend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        init();
        processIntent();
        initActionBar();
        initReceiver(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent carrying this flag leaves the current intent, user and fragment unchanged.
        boolean isIntoVoiceActivity = intent.getBooleanExtra("webrtc.activity.back", false);
        if (isIntoVoiceActivity) {
            return;
        }
        // Must come first because processIntent reads getIntent().
        setIntent(intent);

        processIntent();
        initActionBar();
    }


    private void processIntent() {
        mUserId = getIntent().getStringExtra("emp_id_key");
        if (TextUtils.isEmpty(mUserId)) {//个人页面
            mUserId = AccountUtils.getAccountName();
        } else {//好友或者同事页面
            // If the extra names the own account, the server query is skipped, the same as on the
            // personal page.
            if (!AccountUtils.getAccountName().equals(mUserId)) {
                queryUser(mUserId);
            }
        }
        // Read from the local friend cache now, before any server result arrives. Afterwards only
        // the receiver changes it, by re-reading the cache.
        isFriend = FriendCache.getInstance().isInMyFriendList(mUserId);
        // A new fragment each time, so a new intent shows a page for the new id instead of
        // updating the old one.
        mPersonalFragment = new PersonalFragment();
        Bundle bundle = new Bundle();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        bundle.putString("emp_id_key", mUserId);
        mPersonalFragment.setArguments(bundle);
        ft.replace(R.id.activity_contact_detail_content, mPersonalFragment);
        ft.commitAllowingStateLoss();
    }

    private void init() {
        boolean isOrange = ThemeManager.getInstance().getTheme() == R.style.OrangeTheme;
        findViewById(R.id.iv_msg).setVisibility(isOrange ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_voice).setVisibility(isOrange ? View.GONE : View.VISIBLE);
        ((LinearLayout) findViewById(R.id.contact_detail_message)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.contact_detail_voice)).setOnClickListener(this);
        mPresenter = new ContactDetailPresenter(this);
    }

    /**
     * Refreshes the stored friend row from the server. A user the converter cannot map is ignored.
     * When the friend cache holds an entry for this id, its remark is copied from the first one.
     */
    public void queryUser(String emp_id) {
        // Only a RESULT_OK response is processed; any other response is dropped with no message.
        JJService.queryUser(emp_id, new ResultSubscriber<SearchUserBean>(this) {

            @Override
            public void onSuccess(SearchUserBean searchUserBean) {
                if (searchUserBean != null && BaseResultBean.RESULT_OK.equals(searchUserBean.getCode())) {
                    OrganUserBean.FriendsBean userInfo = searchUserBean.getUserInfo();
                    FriendsBean friendsRaw = OrganizeUtils.getInstance().toFriends(userInfo);
                    if (friendsRaw == null)
                        return;

                    // The image-changed broadcast below is sent only when this is true.
                    boolean changed = FriEntCache.getInstance().isHeadChanged(friendsRaw);
                    ArrayList<EmpFriBean> empFriBeans = FriEntCache.getInstance().getFriEmpMsgById(userInfo.getSUserId());
                    // 因为有可能修改过备注名，不加这段代码会冲掉备注名
                    friendsRaw.setSStatus("");
                    friendsRaw.setCIsFriend("");
                    // Only the first cached entry's remark is copied. With no cache entry, the
                    // remark from the converter is kept.
                    if (empFriBeans != null && !empFriBeans.isEmpty()) {
                        friendsRaw.setSRemark(empFriBeans.get(0).getSRemark());
                    }
                    MySqlFactory.getInstance().getFrisDbManager().updateFriends(friendsRaw);
                    if (changed) {
                        ReceiverActions.sendBroadcast(ReceiverActions.ACTION_IMG_CHANGED);
                    }
                    // Reads mPersonalFragment when the response arrives, so if processIntent ran
                    // in the meantime, the newer fragment is the one updated.
                    mPersonalFragment.updateData(false);
                }
            }
        });
    }


    private void initActionBar() {
        initActionbarView();
        //初始频繁按钮状态
        setActionbarPhoneImageIsSelected(FrequentCache.getInstance().isFreqUser(mUserId));

        View.OnClickListener left = new View.OnClickListener() {//加为频繁
            @Override
            public void onClick(View v) {
                // The own profile cannot be toggled. The presenter receives the opposite of the
                // star's current selection as the state to set.
                if (AccountUtils.getAccountName().equals(mUserId))
                    return;
                mPresenter.operateFrequent(mUserId, !getActionbarPhoneImageIsSelected());
            }
        };
        View.OnClickListener right = new View.OnClickListener() {//添加或删除好友
            @Override
            public void onClick(View v) {
                // Adding goes straight to the presenter, while deleting asks for confirmation
                // first. isFriend changes only in processIntent and in the receiver, not here.
                if (!isFriend) {
                    mPresenter.addFriend(mUserId);
                } else {
                    DialogManager.getInstance().createDelFriendDialog(
                            ContactDetailActivity.this, R.string.contact_friends_del_tips,
                            R.string.contact_friends_del, true, new DialogManager.OnDialogListCallBack() {
                                @Override
                                public void onEnsureList(int position, Object object) {
                                    mPresenter.delFriend(mUserId);
                                }
                            }).show();
                }
            }
        };
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarTitle("");
        setActionbarMenuType(ActionbarMenuType.DOUBLEIMAGE);
        // For another user the menu image follows isFriend and the theme, the star is shown and
        // both listeners are set. On the own page the star and the menu are hidden.
        if (!AccountUtils.getAccountName().equals(mUserId)) {
            if (ThemeManager.getInstance().getTheme() == R.style.OrangeTheme) {
                setActionbarMenuImage(getResources().getDrawable(isFriend ? R.drawable.icon_detail_delete_orange : R.drawable.icon_detail_add_bar_orange));
            } else {
                setActionbarMenuImage(getResources().getDrawable(isFriend ? R.drawable.icon_detail_delete : R.drawable.icon_detail_add));
            }
            setActionbarPhoneImage(ThemeUtils.getDrawableByAttr(this, R.attr.slt_star_selector));
            setActionbarDoubleMenuClickListener(right, left);
        } else { //是自己个人信息页面
            setActionbarPhoneVisibility(View.GONE);
            setActionbarMenuVisibility(View.GONE);
        }
    }

    /**
     * true creates the receiver on first use and registers it; false unregisters it only if it was
     * ever created.
     */
    private void initReceiver(boolean isInit) {
        if (isInit) {
            if (receiver == null) {
                receiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Any friend-list update re-reads the friend cache and refreshes the
                        // add/delete icon to match.
                        if (intent.getAction().equals(Constants.IntentAction.ACTION_UPDATE_FRIENDS)) {
                            isFriend = FriendCache.getInstance().isInMyFriendList(mUserId);
                            boolean isOrange = ThemeManager.getInstance().getTheme() == R.style.OrangeTheme;
                            setActionbarMenuImage(getResources().getDrawable(isFriend
                                    ? (isOrange ? R.drawable.icon_detail_delete_orange : R.drawable.icon_detail_delete)
                                    : (isOrange ? R.drawable.icon_detail_add_bar_orange : R.drawable.icon_detail_add)));
                            setActionbarPhoneImage(ThemeUtils.getDrawableByAttr(ContactDetailActivity.this, R.attr.slt_star_selector));
                        }
                    }
                };
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.IntentAction.ACTION_UPDATE_FRIENDS);
            registerReceiver(receiver, filter);
        } else {
            if (receiver != null)
                unregisterReceiver(receiver);
        }
    }

    /**
     * Passes the clicked view to the current PersonalFragment's method of the same name.
     */
    public void ClickEven(View v) {
        mPersonalFragment.ClickEven(v);
    }

    @Override
    public void onClick(View v) {
        // Message opens the chat with this user and closes this page. Voice starts a conference
        // with the user and keeps the page open.
        String emp_id = mUserId;
        switch (v.getId()) {
            case R.id.contact_detail_message:
                ActivityTrans.startActivityRightIn(ContactDetailActivity.this,
                        ChatDetailPresenter.goToChatDetail(emp_id));
                finish();
                return;
            case R.id.contact_detail_voice:
                VoiceConferenceUtils.goToVoiceConferenceMain(this, emp_id);
                return;
        }
    }


    @Override
    public void updateActionbarMenuImageSelected() {
        // Inverts the star's selected state; reached through IContactDetailView.
        setActionbarPhoneImageIsSelected(!getActionbarPhoneImageIsSelected());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getFriendId() {
        // On the personal page this is the own account name, not an empty string.
        return mUserId;
    }

    @Override
    public void showProgress() {
        initProgressDialog(true);
    }

    @Override
    public void dismissProgress() {
        initProgressDialog(false);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The action bar background is reset to the default colour before teardown. The receiver
        // is removed only after super.onDestroy.
        setActionbarBg(getResources().getColor(R.color.actionbar_bkg));
        super.onDestroy();
        initReceiver(false);
    }

}
