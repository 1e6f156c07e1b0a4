/*
 * Shows one person's details so the user can send, or agree to, a friend request. Launch extras
 * choose the case. With isSearched, the verification message is editable and the button sends a
 * new request. Without it, the message is read-only and the button agrees to a received request. A
 * friend bean with a user id triggers an AddFriendPresenter lookup whose result arrives in
 * showView and refills the screen. Without one, initData fills it at once, from the bean or, when
 * there is no bean, from the phone-contact PhoneInfoBean. Sending goes either to the number-based
 * address-list call or the id-based operateFriend call, and a success closes the screen.
 */
package com.snail.jj.block.friend;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.contacts.ui.base.BaseListAdapter;
import com.snail.jj.block.contacts.ui.base.SelectCountryView;
import com.snail.jj.block.friend.bean.PhoneInfoBean;
import com.snail.jj.block.friend.friendinterface.AddFriendView;
import com.snail.jj.block.friend.presenter.AddFriendPresenter;
import com.snail.jj.block.friend.util.FriendOperateUtil;
import com.snail.jj.block.login.ui.help.PhoneTextView;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.block.personal.ui.fragment.PersonalInitView;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.organi.test.FriendOperateBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.net.product.bean.AddFriendInfoBean;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.EntyBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.PhoneCountryUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.XCRoundRectImageView;

import java.util.List;

public class FriendDetailActivity extends BaseFragmentActivity implements View.OnClickListener, AddFriendView {

    public static final String S_IS_SEARCH = "s_is_search";
    public static final String S_IS_ADDRESS_LIST = "s_is_address_list";
    public static final String PHONE_INFO = "phone_info";

    private FriendsBean friend;
    private ImageView personal_sex;
    private TextView friend_name;
    private TextView tv_phone;
    private XCRoundRectImageView personal_img;
    private Button btn_add_friend;
    private Button btn_ignore;
    private View view_emp_info;
    private SelectCountryView view_select_country;
    private AddFriendPresenter addFriendPresenter;
    private EditText et_verification_message;
    private PhoneTextView tv_mobile;
    private View add_address_list_friend;
    private PersonalInitView personalInitView;
    /**
     * True when reached from a search: the screen sends a request instead of answering one.
     */
    private boolean isSearched = false;
    /**
     * True when reached from the phone address list; the request is then sent by phone number, and
     * the avatar and sex icon are hidden.
     */
    private boolean isAddressList = false;
    /**
     * Contact taken from the phone; initData reads name and number from it when friend is null.
     */
    private PhoneInfoBean phoneInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_detail);
        initActionbar();
        isSearched = getIntent().getBooleanExtra(S_IS_SEARCH, false);
        isAddressList = getIntent().getBooleanExtra(S_IS_ADDRESS_LIST, false);
        friend = getIntent().getParcelableExtra("key_add_friend_bean");
        phoneInfo = getIntent().getParcelableExtra(PHONE_INFO);
        addFriendPresenter = new AddFriendPresenter(this);
        initView();
        // With a user id, filling the views waits for the presenter's lookup to reach showView.
        // Otherwise the screen is filled straight away, which then requires friend or phoneInfo to
        // be present.
        if(friend != null && !TextUtils.isEmpty(friend.getSUserId())) {
            addFriendPresenter.queryUser(friend.getSUserId());
        } else {
            initData();
        }
        // The employee-info block stays hidden until showView has data for it.
        view_emp_info.setVisibility(View.GONE);

        if(isAddressList){
            personal_sex.setVisibility(View.GONE);
            personal_img.setVisibility(View.GONE);
        }
    }

    private void initActionbar() {
        initActionbarView();

        // Under the orange theme the normal action bar color is kept; every other theme gets
        // bg_friends_detail, which onDestroy later resets.
        int color = ThemeManager.getInstance().getTheme() == R.style.OrangeTheme
                ? R.color.actionbar_bkg : R.color.bg_friends_detail;

        setActionbarBg(getResources().
                getColor(color));
        setActionbarMenuVisibility(View.GONE);
        setActionbarTitle(getString(R.string.action_add_friends));
    }

    private void initView() {
        add_address_list_friend = findViewById(R.id.add_address_list_friend);
        view_select_country = (SelectCountryView) findViewById(R.id.view_select_country);
        view_select_country.setTextCountryGravity(Gravity.RIGHT);
        view_select_country.setTextCountryTextSize(15);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        view_emp_info = findViewById(R.id.view_emp_info);

        personal_img = (XCRoundRectImageView) findViewById(R.id.personal_img);
        friend_name = (TextView) findViewById(R.id.friend_name);
        personal_sex = (ImageView) findViewById(R.id.personal_sex);
        tv_mobile = (PhoneTextView) findViewById(R.id.tv_mobile);
        et_verification_message = (EditText) findViewById(R.id.et_verification_message);
        btn_ignore = (Button) findViewById(R.id.btn_ignore);
        btn_add_friend = (Button) findViewById(R.id.btn_add_friend);
        btn_add_friend.setOnClickListener(this);

        // The message is only editable when composing a new request. An incoming request just
        // shows its text and the button agrees to it.
        if(isSearched){
            et_verification_message.setEnabled(true);
            btn_add_friend.setText(R.string.btn_add_friend);
        } else {
            et_verification_message.setEnabled(false);
            btn_add_friend.setText(R.string.button_agree);
        }
    }

    private void initData() {

        // friend takes priority over phoneInfo for name and number, so when both are null this
        // line cannot fill the view.
        friend_name.setText(friend == null ? phoneInfo.getName() :friend.getSName());
        tv_mobile.setPhoneNumber(friend == null ? phoneInfo.getNumber():friend.getSMobile());
        tv_mobile.setVisibility(View.GONE);
        // The address-list section is shown only for a phone contact that has no friend bean.
        add_address_list_friend.setVisibility(friend == null ? View.VISIBLE : View.GONE);
        if(isSearched){
            // A new request is prefilled with search_friend_hint formatted with the current
            // account's name. Otherwise the text of the received request from friend is shown.
            et_verification_message.setText(getString(R.string.search_friend_hint,AccountUtils.getAccountEmpName()));
        } else {
            et_verification_message.setText(friend.getMsg());
        }
        // Puts the cursor after the prefilled text.
        et_verification_message.setSelection(et_verification_message.getText().length());

        if(friend != null) {
            personal_sex.setSelected(friend.isMan());
            // The sex icon is hidden but keeps its space when the sex field is empty.
            personal_sex.setVisibility(TextUtils.isEmpty(friend.getSSex()) ? View.INVISIBLE : View.VISIBLE);
            personal_sex.setImageResource(friend.isMan() ? R.drawable.p3_icon_personal_male : R.drawable.p3_icon_personal_female);
            personal_img.showBigImage(friend.getSUserId());
        } else {
            // Index 0 of the split is used as the country code and index 1 as the local number.
            // The local part goes into the phone field and the code selects the country view, and
            // addFriendByAddressList later joins them again.
            String[] countryPhones = PhoneCountryUtils.getPhoneNumber(phoneInfo.getNumber());
            String countryNumber = countryPhones[0];
            String su_mobile = countryPhones[1];
            tv_phone.setText(su_mobile);
            view_select_country.setPhoneType(countryNumber);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_friend: { //同意好友
                // Only a new request sends the trimmed message. Agreeing sends just the other
                // user's id.
                if(isSearched){
                    String verificationMessage = et_verification_message.getText().toString().trim();
                    addFriend(verificationMessage);
                } else {
                    addFriendPresenter.agree(friend.getSUserId());
                }
            }
            break;
            case R.id.btn_ignore: {  //忽略
                addFriendPresenter.refuse(friend.getSUserId());
            }
            break;
        }
    }

    @Override
    public void dataChange(List<FriendOperateBean> list) {
        // A null list is ignored. Otherwise only the first entry whose user id matches friend is
        // applied.
        if (list == null) {
            return;
        }

        if(friend != null && !TextUtils.isEmpty(friend.getSUserId())) {
            for (FriendOperateBean bean : list) {
                if ((friend.getSUserId()).equals(bean.getUserId())) {
                    // An "agree" operation already recorded for this user disables the add/agree
                    // button, and "ignore" disables the ignore button, so a finished action cannot
                    // be repeated.
                    btn_add_friend.setEnabled(!"agree".equals(bean.getOperate()));
                    btn_ignore.setEnabled(!"ignore".equals(bean.getOperate()));

                    break;
                }
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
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
    public void showView(FriendsBean bean) {
        // The verification message from the launch bean is copied onto the fetched bean before it
        // replaces friend, so initData still shows the received request's text.
        bean.setMsg(friend.getMsg());
        friend = bean;
        initData();
        if(friend != null) {
            view_emp_info.setVisibility(View.VISIBLE);
            // The employee-info block is shown and filled for the fetched user id.
            personalInitView = new PersonalInitView(view_emp_info, friend.getSUserId());
            personalInitView.init();
        }

    }


    private void operateFriend(String verificationMessage){
        // Sends a request for an existing user by id. The progress dialog opens in onStart and
        // closes in onCompleted. A RESULT_OK reply records the request locally, toasts the
        // server's message and closes the screen. Any other code toasts that message and keeps the
        // screen open, and a null result or an error shows ErrorUtil.ERROR_404.
        JJService.operateFriend(friend.getSUserId(), 1, verificationMessage, null, new ResultSubscriber<AddFriendInfoBean>(this) {
            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(AddFriendInfoBean result) {
                if (result != null) {
                    if (BaseResultBean.RESULT_OK.equals(result.getCode())) {
                        // The local record is keyed by user id with no name, unlike the
                        // number-based path.
                        FriendOperateUtil.addFriSelf(friend.getSUserId(), null, verificationMessage);

                        if(isSearched){
                            // For a searched user, the bean is marked with status and is-friend
                            // "n" before it goes into FriendCache.
                            friend.setSStatus("n");
                            friend.setCIsFriend("n");
                            FriendCache.getInstance().addFriend(friend);
                        }
                        ToastUtil.getInstance().showToastBottom(FriendDetailActivity.this, result.getCodeInfo());
                        finish();
                    } else {
                        ToastUtil.getInstance().showToastBottom(FriendDetailActivity.this, result.getCodeInfo());
                    }

                } else {
                    ToastUtil.getInstance().showToastBottom(FriendDetailActivity.this, ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(FriendDetailActivity.this, ErrorUtil.ERROR_404);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                initProgressDialog(false);
            }
        });
    }

    private void addFriendByAddressList(String verificationMessage){

        // The request number is the country value for the selected type joined directly to the
        // local digits. For example, a country value "44" and a field showing "7000" give
        // "447000", with no separator.
        String countryNumber = PhoneCountryUtils.getCountryValue(view_select_country.getPhoneType());
        String number = countryNumber.concat(tv_phone.getText().toString());
        JJService.addFriendByAddressList(number, verificationMessage, new ResultSubscriber<BaseResultBean>(this) {
            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(BaseResultBean result) {
                if (result != null) {
                    if (BaseResultBean.RESULT_OK.equals(result.getCode())) {
                        // Here the local record is keyed by the joined number and uses the
                        // contact's name, so phoneInfo must be present.
                        FriendOperateUtil.addFriSelf(number, phoneInfo.getName(), verificationMessage);
                        String requestStr = result.getCodeInfo();
                        if(isSearched){
                            // On a searched screen the server's text is replaced by the
                            // add_friend_require string.
                            requestStr = getResources().getString(R.string.add_friend_require);
                        }
                        ToastUtil.getInstance().showToastBottom(FriendDetailActivity.this, requestStr);

                        finish();
                    } else {
                        ToastUtil.getInstance().showToastBottom(FriendDetailActivity.this, result.getCodeInfo());
                    }

                } else {
                    ToastUtil.getInstance().showToastBottom(FriendDetailActivity.this, ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(FriendDetailActivity.this, ErrorUtil.ERROR_404);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                initProgressDialog(false);
            }
        });
    }

    /**
     * The address-list flag alone picks the route: the joined phone number, or the user id via
     * operateFriend.
     */
    private void addFriend(String verificationMessage){
        if(isAddressList){
            addFriendByAddressList(verificationMessage);
        } else {
            operateFriend(verificationMessage);
        }
    }

    /**
     * Row adapter for an enterprise list. Each row has its name cached in a ViewHolder tag.
     */
    public static class ComListAdapter extends BaseListAdapter<EntyBean> {

        public ComListAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, EntyBean data, ViewGroup parent) {
            View convertView = View.inflate(context, R.layout.fri_base_com_item, null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.com_name = (TextView) convertView.findViewById(R.id.com_name);
            holder.place_name = (TextView) convertView.findViewById(R.id.place_name);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public void bindView(View convertView, Context context, EntyBean data, int position) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Company name and post are shown only when their flags equal "1". Any other value,
            // including null, shows the privacy placeholder strings.
            if ("1".equals(data.getSShowEnt())) {
                holder.com_name.setText(data.getSEntName());
            } else {
                holder.com_name.setText(R.string.privacy_hide_ent);
            }
            if ("1".equals(data.getSShowPost())) {
                holder.place_name.setText(data.getSPost());
            } else {
                holder.place_name.setText(R.string.privacy_hide_post);
            }

        }
    }

    static class ViewHolder {
        ImageView imageView;
        TextView com_name;
        TextView place_name;
    }


    @Override
    protected void onDestroy() {
        // Puts the default action bar color back, since initActionbar may have replaced it with
        // bg_friends_detail.
        setActionbarBg(getResources().
                getColor(R.color.actionbar_bkg));
        super.onDestroy();
    }
}
