/*
 * Last registration step: it takes a display name, sends it to the server, stores it locally and
 * then starts an automatic login. The next button is enabled only while the trimmed name is
 * non-empty, and a click checks the network before calling modifyName. On a RESULT_OK reply,
 * saveName does the account, friend-cache and friends-database writes on the io scheduler. It then
 * switches to the main thread to launch login and close this screen. Back is swallowed, so the
 * screen can only be left by submitting a name.
 */
package com.snail.jj.block.login.ui.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.block.login.util.LoginModeUtils;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.fonts.FontEditText;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RegisterSuccessActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Button btn_next_step;
    private FontEditText et_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        initView();
    }

    private void initView() {
        btn_next_step = findViewById(R.id.btn_next_step);
        et_name = findViewById(R.id.et_name);
        btn_next_step.setOnClickListener(this);
        btn_next_step.setEnabled(false);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps a whitespace-only entry such as "  " from enabling the button.
                btn_next_step.setEnabled(s.toString().trim().length() > 0);
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_next_step:
                if (!NetUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    ToastUtil.getInstance().showToastBottom(this, R.string.network_none);
                    return;
                }
                // Sends the same trimmed text that enabled the button.
                modifyName(et_name.getText().toString().trim());
                break;

            default:
                break;
        }
    }

    /**
     * The local writes run on Schedulers.io to keep database work off the UI thread. The
     * subscriber is observed on the main thread because it starts an activity and finishes this
     * one.
     */
    private void saveName(String name) {
        Observable.just(name).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                AccountUtils.saveName(name);
                // The record is keyed by the logged-in account name, with status and friend flag
                // both set to "-1", and goes to both the in-memory cache and the database.
                FriendsBean bean = new FriendsBean();
                bean.setSUserId(AccountUtils.getAccountName());
                bean.setSName(name);
                bean.setSStatus("-1");
                bean.setCIsFriend("-1");
                FriEntCache.getInstance().updateCache(bean);
                MySqlFactory.getInstance().getFrisDbManager().updateNameMailSign(bean);
                // The mapped value is ignored by the subscriber, which only uses the signal that
                // the writes finished.
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                //登入
                LoginModeUtils.autoLoginIntent(RegisterSuccessActivity.this);
                // Finishes after the login intent is launched, so this screen doesn't stay on the
                // back stack.
                ActivityTrans.finishActivityRightOut(RegisterSuccessActivity.this);
            }
        });
    }

    public void modifyName(final String name) {
        // Only the name is sent; the other two arguments are null.
        JJService.modifyUser(name, null, null, new ResultSubscriber<BaseResultBean>(this) {
            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(BaseResultBean baseResultBean) {
                if (baseResultBean != null) {
                    if (BaseResultBean.RESULT_OK.equals(baseResultBean.getCode())) {
                        // The name is stored locally only after the server accepts it. A rejection
                        // shows the server's codeInfo instead.
                        saveName(name);
                    } else {
                        ToastUtil.getInstance().showToastBottom(RegisterSuccessActivity.this, baseResultBean.getCodeInfo());
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(RegisterSuccessActivity.this, ErrorUtil.ERROR_404);
                }

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(RegisterSuccessActivity.this, ErrorUtil.ERROR_404);
                // Dismisses the dialog on the error path as well, not only in onCompleted.
                initProgressDialog(false);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                initProgressDialog(false);
            }
        });
    }

    /**
     * No super call, so the Back key does nothing here.
     */
    @Override
    public void onBackPressed() {

    }
}
