/*
 * Shows one person's profile, either the signed-in account or the user id passed under
 * "emp_id_key", and reacts to taps on its phone, avatar, remark, signature and settings areas.
 * PersonalInitView loads the data and the fragment copies its tab count and empsList, whose first
 * element drives every bound view through bindMainData. Refreshes come from three sources: the
 * cache-load broadcast, ModifyPersonInfo events on the Otto bus, and presenter calls through
 * IPersonalView. Both listeners are registered in onViewCreated and removed in onDetach.
 */
package com.snail.jj.block.personal.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.friend.bean.PhoneInfoBean;
import com.snail.jj.block.friend.util.AddressListUtil;
import com.snail.jj.block.friend.util.CallPhoneUtil;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.login.ui.help.PhoneTextView;
import com.snail.jj.block.personal.presenter.PersonalPresenter;
import com.snail.jj.block.personal.ui.activity.PersonSetupActivity;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.ModifyPersonInfo;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.AvatarUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.widget.CustomEditText;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.widget.fonts.FontTextView;
import com.snail.jj.xmpp.bean.StatisBean;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PersonalFragment extends Fragment implements IPersonalView {

    private static final String TAG = PersonalFragment.class.getSimpleName();
    private PersonalPresenter mPresenter;
    private FontTextView personal_hint;
    private ImageView hint_detail;

    private TextView mTextView_name;
    private ImageView mImageView_sex;
    private XCRoundRectImageView mCircularImageView_Avatar;
    private TextView mTextView_account;
    private TextView mTextView_remark;
    private View personal_part2;// 整个第二部分
    private PhoneTextView telephone;
    private TextView email;// 邮箱

    /**
     * Id of the person shown: the "emp_id_key" argument, or the signed-in account name when that
     * argument is absent or empty.
     */
    private String mUserId;
    private int mTabCount;//这个变量好像已经冇用

    private String addressListPhone;

    private PersonalBroadCast broadCast;

    /**
     * Element 0 is the displayed person; each reader checks for a null or empty list or runs only
     * after bindMainData has checked it.
     */
    private ArrayList<EmpFriBean> empsList;

    private PersonalInitView personalInitView;

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxPermissions rxPermissions = new RxPermissions(this);
        // The permission result is not observed; the contacts lookup in ClickEven runs whether or
        // not the user granted it.
        rxPermissions.request(Manifest.permission.READ_CONTACTS).subscribe();

        if (getArguments() != null) {
            mUserId = getArguments().getString("emp_id_key");
        }

        if (TextUtils.isEmpty(mUserId)) {
            mUserId = AccountUtils.getAccountName();
        }

        // Only for one's own profile, the first cached entry is stored as JSON through
        // saveHeadPic; onCreateView later replaces this list with PersonalInitView's.
        if (isMe()) {
            //取联系人和自己
            empsList = FriEntCache.getInstance().getFriEmpMsgById(mUserId);
            //缓存自己的信息
            if (empsList!=null && !empsList.isEmpty()) {
                String item_myinfo = new Gson().toJson(empsList.get(0));
                AccountUtils.saveHeadPic(item_myinfo);
            }
        }

        mPresenter = new PersonalPresenter(this, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");
        // Inflated with a null parent, so the fragment container supplies no layout params to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_personal, null);
        initView(view);
        personalInitView = new PersonalInitView(view, mUserId);
        personalInitView.init();

        //Tab数量
        mTabCount = personalInitView.getmTabCount();

        // Taken after init() so bindMainData binds the list that PersonalInitView just loaded.
        empsList = personalInitView.getEmpsList();
        bindMainData();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be on the bus before onModifyPersonInfoEvent can fire; onDetach undoes
        // this and the receiver registration.
        BusProvider.getInstance().register(this);
        broadCast = new PersonalBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.IntentAction.ACTION_EXTENTS_CACHE_LOAD_COMPLETE);
        getContext().registerReceiver(broadCast, filter);
    }

    private void initView(View v) {
        mCircularImageView_Avatar = v.findViewById(R.id.personal_img);
        mTextView_account = v.findViewById(R.id.personal_username);
        mTextView_name = v.findViewById(R.id.personal_realname);
        mImageView_sex = v.findViewById(R.id.personal_sex);

        personal_hint = v.findViewById(R.id.personal_hint);
        hint_detail = v.findViewById(R.id.hint_detail);
        mTextView_remark = v.findViewById(R.id.remark1);
        personal_part2 = v.findViewById(R.id.personal_part2);
        telephone = v.findViewById(R.id.telephone);
        email = v.findViewById(R.id.email);
    }

    /**
     * Decides after layout whether the signature is cut off; the width check needs a real view
     * width, which is zero before the first layout pass.
     */
    private void mesureWidth(final TextView textView) {
        ViewTreeObserver observer = textView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The text width comes from personal_hint itself, not from the textView argument.
                // For example, text measuring 320px in a 280px-wide view shows the detail icon; at
                // 250px the icon stays invisible but keeps its space.
                float textWidth = personal_hint.getPaint().measureText(personal_hint.getText().toString());
                hint_detail.setVisibility(textWidth > personal_hint.getWidth() ? View.VISIBLE : View.INVISIBLE);
                // Removing the listener makes the check run once per call, so repeated rebinds do
                // not stack listeners.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
    }

    private boolean isMe() {
        boolean me = AccountUtils.getAccountName().equals(mUserId);

        return me;
    }

    /**
     * @param hide 变量好像已经冇用
     */
    private void showTitleLayout(boolean hide) {
        personal_hint.setText(TextUtils.isEmpty(empsList.get(0).getCSign()) ? getString(R.string.person_sign_default) : empsList.get(0).getCSign());
        mesureWidth(personal_hint);

    }

    private void bindMainData() {
        // With no data, the views keep whatever they showed before, so a failed reload leaves the
        // previous profile on screen.
        if (empsList == null || empsList.isEmpty()) {
            return;
        }

        showTitleLayout(false);

        // The remark control is meant for other people, so on one's own page it is hidden but
        // keeps its layout space.
        mTextView_remark.setVisibility(isMe() ? View.INVISIBLE : View.VISIBLE);

        updateRemark(empsList.get(0).getSRemark());
        setVisible(telephone, empsList.get(0).getSMobile());
        setVisible(email, empsList.get(0).getCMail());

        displayHeadImage();

        mImageView_sex.setVisibility(!TextUtils.isEmpty(empsList.get(0).getSSex()) ? View.VISIBLE : View.INVISIBLE);
        // The icon is chosen even when the sex is empty; in that case it is set but stays
        // invisible.
        mImageView_sex.setImageResource(empsList.get(0).isMan() ? R.drawable.icon_man : R.drawable.icon_woman);

    }

    /**
     * Picks the main title. For one's own profile it is the self name and the real-name line is
     * hidden. For others, the remark wins only if both names are non-empty and differ: self name
     * "Li" with remark "Boss" shows "Boss" as title and "Li" in the real-name line, while a remark
     * equal to "Li" or an empty remark shows "Li" with the line hidden.
     */
    private void updateRemark(String remark) {
        String userName;
        if (isMe()) {
            userName = empsList.get(0).getSelfName();
            mTextView_name.setVisibility(View.GONE);
        } else {
            userName = empsList.get(0).getSelfName();
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(remark) && !userName.equals(remark)) {
                // Reads the remark from empsList, not from the parameter; setRemark writes the
                // list first so both agree.
                userName = empsList.get(0).getSRemark();
                mTextView_name.setVisibility(View.VISIBLE);
                mTextView_name.setText(getString(R.string.personal_realname, empsList.get(0).getSelfName()));
            } else {
                mTextView_name.setVisibility(View.GONE);
            }
        }

        mTextView_account.setText(userName);
    }

    private void setVisible(TextView textView, String content) {
        if (TextUtils.isEmpty(content)) {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // a field is empty.
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        }
    }

    private void displayHeadImage() {
        if (empsList == null || empsList.isEmpty()) {
            return;
        }
        EmpFriBean bean = empsList.get(0);
        if (bean == null) {
            return;
        }
        if (mCircularImageView_Avatar != null) {
            mCircularImageView_Avatar.showBigImage(bean.getSUserid());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.getInstance().unregister(this);
        if (broadCast != null) {
            getContext().unregisterReceiver(broadCast);
        }
    }

    /**
     * Routes taps by view id; ids not listed here do nothing.
     */
    public void ClickEven(View view) {
        switch (view.getId()) {
            //个人界面单击手机号码
            case R.id.telephone:
                if (!isMe()) {
                    // Looks up device contacts that match the displayed title, then puts the
                    // profile's own number at index 0 so it is offered first.
                    List<PhoneInfoBean> phones = AddressListUtil.getPhoneNumberInfoByName((Activity) getContext(), mTextView_account.getText().toString());
                    phones.add(0, new PhoneInfoBean(mTextView_account.getText().toString(), telephone.getText().toString()));
                    CallPhoneUtil util = new CallPhoneUtil();
                    util.callPhone(getContext(), phones);
                }
                break;
            case R.id.personal_img:

                if (empsList == null || empsList.isEmpty()) {
                    return;
                }
                EmpFriBean bean = empsList.get(0);
                if (bean == null) {
                    return;
                }

                AvatarUtils.browseAvatar(getContext(), bean);
                break;
            case R.id.remark1:
                final Dialog dialog = DialogManager.getInstance().createFriendRenameDialog(getActivity());
                final CustomEditText editText = (CustomEditText) dialog.findViewById(R.id.search_input_text);
                FontTextView ensure = (FontTextView) dialog.findViewById(R.id.btn_ensure);
                ensure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The dialog is dismissed before the request; the trimmed text goes to the
                        // presenter, which may call back into setRemark.
                        mPresenter.modifyFriend(mUserId, editText.getText().toString().trim());
                    }
                });
                // The dialog starts with the current remark; this assumes empsList is non-empty,
                // unlike the avatar branch, which checks it.
                editText.setText(empsList.get(0).getSRemark());
                dialog.show();
                break;
            case R.id.hint_detail:
                DialogManager.getInstance().createFriendHintDialog(getActivity(), personal_hint.getText().toString()).show();
                break;
            // 进入个人信息设置界面
            case R.id.personal_part1:
                // Only one's own profile opens settings. The id extra comes from a fresh cache
                // read and is left out when the cache has no entry.
                if (isMe()) {
                    Intent intent = new Intent(MyApplication.getInstance(), PersonSetupActivity.class);
                    ArrayList<EmpFriBean> empFriBean = FriEntCache.getInstance().getFriEmpMsgById(AccountUtils.getAccountName());
                    if (empFriBean != null && !empFriBean.isEmpty()) {
                        intent.putExtra("emp_id_key", empFriBean.get(0).getSUserid());
                    }

                    ActivityTrans.startActivityRightIn(getActivity(), intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reloads on either of two actions, though the filter in onViewCreated registers only the
     * cache-load-complete one.
     */
    private class PersonalBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.IntentAction.ACTION_EXTENTS_CACHE_LOAD_COMPLETE.equals(intent.getAction())
                    || Constants.IntentAction.ACTION_CACHE_UPDATE.equals(intent.getAction())) {
                loadEmpInfo();
            }
        }
    }

    /**
     * Delivered by the Otto bus while the fragment is registered, between onViewCreated and
     * onDetach.
     */
    @Subscribe
    public void onModifyPersonInfoEvent(ModifyPersonInfo modifyPersonInfo) {
        // A present bean patches only the avatar fields in place and redraws the head image. A
        // null bean, or a null or empty empsList, falls back to a full reload.
        FriendsBean friendsBean = modifyPersonInfo.friendsBean;
        if (friendsBean != null && empsList != null && !empsList.isEmpty()) {
            empsList.get(0).setSAvatar(friendsBean.getSAvatar());
            empsList.get(0).setSAvatarmd5(friendsBean.getSAvatarMd5());
            displayHeadImage();
        } else {
            loadEmpInfo();
        }
    }

    @Override
    public void setRemark(String name) {
        // The two "-1" fields are passed to updateCache as set here; their meaning lives in
        // FriEntCache.
        FriendsBean bean = new FriendsBean();
        bean.setSUserId(mUserId);
        bean.setSRemark(name);
        bean.setSStatus("-1");
        bean.setCIsFriend("-1");
        // Updated before updateRemark so the title logic, which reads empsList, sees the new
        // remark.
        empsList.get(0).setSRemark(name);

        FriEntCache.getInstance().updateCache(bean);

        updateRemark(name);

        //名称改变将最近联系人对应ID缓存的名称更新
        StatisBean statisBean = MessageListStatisCache.getInstance().getStatisInfo(mUserId);
        // The recent-contacts entry for this id gets the new name in memory.
        if (!Objects.equals(name, statisBean.getChatRemark())) {
            statisBean.setChatRemark(name);
        }

        // The entry is written back only when it already has a last message and time, so people
        // with no chat history are not added to the recent list.
        if (!TextUtils.isEmpty(statisBean.getChatLastestMessage()) && !TextUtils.isEmpty(statisBean.getChatLastestTime())) {
            MessageListStatisCache.getInstance().updateStatisBean(statisBean);
        }
    }

    @Override
    public String getUserId_2() {
        return mUserId;
    }

    /*
     * 根据mUserId获取员工信息，业务代码在类PersonalInitView中
     * 此处只做视图更新
     * */
    public void loadEmpInfo() {
        // Before onCreateView there is no PersonalInitView, so only the current list is rebound;
        // with no list yet, bindMainData returns at once.
        if (personalInitView!=null) {
            personalInitView.loadEmpInfo();

            //更新
            empsList = personalInitView.getEmpsList();

        }
        //视图更新
        bindMainData();
    }

    @Override
    public void updateData(boolean multi) {
        if (personalInitView!=null) {
            personalInitView.init();

            //Tab数量
            mTabCount = personalInitView.getmTabCount();

            //更新
            empsList = personalInitView.getEmpsList();
        }

        //视图更新
        bindMainData();
    }


}
