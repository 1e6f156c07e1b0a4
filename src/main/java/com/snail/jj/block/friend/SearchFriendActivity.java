/*
 * Searches for users by phone number with a chosen country calling code and lists the results. The
 * code defaults to +86 and changes through the country dialog. A search joins the code and the
 * trimmed input and passes the result to SearchFriendPresenter, which answers through updateData
 * and the progress callbacks. Pressing Enter checks the number with CommonUtil.isMobile first and
 * shows a toast if it fails, while the search view sends the joined text directly.
 */
package com.snail.jj.block.friend;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.friend.adapter.SearchFriendAdapter;
import com.snail.jj.block.friend.bean.PhoneInfoBean;
import com.snail.jj.block.friend.friendinterface.SearchFriendView;
import com.snail.jj.block.friend.presenter.SearchFriendPresenter;
import com.snail.jj.block.login.ui.help.CountrySelectedListener;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.CustomEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendActivity extends BaseFragmentActivity implements View.OnClickListener, CountrySelectedListener, TextWatcher, SearchFriendView {

    //搜索内容
    private CustomEditText et_search_input_text;
    //手机区号
    private TextView phone_country;
    //结果列表
    private PullToRefreshListView lv_search_friend;
    //搜索
    private View view_search;
    //搜索提示文字
    private TextView tv_mobile;
    //空view
    private View view_empty;
    //适配器
    private SearchFriendAdapter searchFriendAdapter;

    private SearchFriendPresenter searchFriendPresenter;

    /**
     * Code without spaces, for example "+86", that prefixes every search. initView sets it, and
     * afterwards only setPhoneTypeValue changes it.
     */
    private String phoneTypeValue ; //区号的值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        // Created before initView, because initListView passes this presenter to the adapter.
        searchFriendPresenter = new SearchFriendPresenter(this);
        initActionbar();
        initView();
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarMenuVisibility(View.GONE);
        setActionbarTitle(getString(R.string.search_phone));
    }

    private void initView() {
        phoneTypeValue = "+86";
        et_search_input_text = (CustomEditText) findViewById(R.id.search_input_text);
        // Brings up the keyboard on the input at once, so typing can start on arrival.
        InputMethodUtils.show(et_search_input_text);
        phone_country = (TextView) findViewById(R.id.phone_country);
        lv_search_friend = (PullToRefreshListView) findViewById(R.id.lv_search_friend);
        view_search = findViewById(R.id.view_search);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        view_empty = findViewById(R.id.tv_empty);

        findViewById(R.id.ll_country).setOnClickListener(this);
        view_search.setOnClickListener(this);

        initListView();

        et_search_input_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts only on an Enter key-down event. Key-up and editor actions without an event
                // return false and go to default handling. Returning true consumes the event, even
                // when the input is empty.
                if (event != null && event.getKeyCode () == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String name = et_search_input_text.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        return true;
                    }
                    InputMethodUtils.hide(et_search_input_text);
                    // 校验手机号
                    boolean right = CommonUtil.isMobile(phoneTypeValue, name);

                    // A valid number is sent as the code, a comma and the trimmed input. An
                    // invalid one shows the phone_error toast and sends nothing.
                    if (right) {
                        String text = phoneTypeValue + "," + et_search_input_text.getText().toString().trim();
                        searchFriendPresenter.searchUser(text);
                    } else {
                        ToastUtil.getInstance().showToastBottom(SearchFriendActivity.this, R.string.phone_error);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void initListView() {
         //disabled pull to refresh down.
        lv_search_friend.setMode(PullToRefreshBase.Mode.DISABLED);
        lv_search_friend.setShowIndicator(false);
        lv_search_friend.setRefreshing(false);
        searchFriendAdapter = new SearchFriendAdapter(this, searchFriendPresenter);
        lv_search_friend.getRefreshableView().setAdapter(searchFriendAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.ll_country:
                // Hides the keyboard before the country dialog opens. This activity is passed as
                // the listener, so the chosen code arrives in onCountrySelectedListener.
                InputMethodUtils.hide(et_search_input_text);
                DialogManager.getInstance().selectCountry(this, this).show();
                break;
            case R.id.view_search:
                // Unlike the Enter path, this path sends the joined text with no empty check and
                // no isMobile call.
                String name = et_search_input_text.getText().toString().trim();
                InputMethodUtils.hide(et_search_input_text);
                // Joined like the Enter path, e.g. "+86,12345"; searchUser splits at the comma.
                String text = phoneTypeValue + SearchFriendPresenter.SPLIT + name;
                searchFriendPresenter.searchUser(text);
                break;
        }
    }

    @Override
    public void onCountrySelectedListener(String countryID) {
        setPhoneTypeValue(countryID);
        phone_country.setText(countryID);
    }

    //设置下phone 的区号值
    private void setPhoneTypeValue(String value){
        // Maps the dialog's spaced form of seven codes to the compact form used in searches, so "+
        // 852" becomes "+852". Any other value, null included, is stored unchanged.
        if ("+ 86".equals(value)) {
            phoneTypeValue = "+86";
        } else if ("+ 886".equals(value)) {
            phoneTypeValue = "+886";
        } else if ("+ 1".equals(value)) {
            phoneTypeValue = "+1";
        } else if ("+ 82".equals(value)) {
            phoneTypeValue = "+82";
        } else if ("+ 81".equals(value)) {
            phoneTypeValue = "+81";
        } else if ("+ 7".equals(value)) {
            phoneTypeValue = "+7";
        } else if ("+ 852".equals(value)) {
            phoneTypeValue = "+852";
        }else{
            phoneTypeValue = value;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void updateData(List<PhoneInfoBean> phoneInfoBean) {
        // A non-empty result replaces the adapter data. Null or empty results clear the
        // earlier rows, and the empty view appears when the adapter has none.
        if(phoneInfoBean!=null&&!phoneInfoBean.isEmpty()) {
            searchFriendAdapter.setData(phoneInfoBean);
        } else {
            searchFriendAdapter.setData(new ArrayList<PhoneInfoBean>());
            lv_search_friend.setEmptyView(view_empty);
        }
    }

    @Override
    public void showProgress() {
        // Toggles the base activity's progress dialog while the presenter runs a search.
        initProgressDialog(true);
    }

    @Override
    public void dismissProgress() {
        initProgressDialog(false);
    }

    @Override
    public void notifySelect() {

    }
}
