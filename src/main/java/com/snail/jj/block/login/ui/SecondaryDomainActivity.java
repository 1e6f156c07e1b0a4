/*
 * Lets the user enter a backup server domain and tests it before keeping it. The entered domain is
 * put into AppUrl at once. A background task then resolves the host and pings its address through
 * the chat client. On a fast enough reply, the domain is marked successful, ClientFactory is
 * cleared and the screen closes. Otherwise AppUrl.resetDomain rolls it back and an error toast is
 * shown. A blocking progress dialog covers the check.
 */
package com.snail.jj.block.login.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.snail.http.client.ClientFactory;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.statusbar.StatusBarUtil;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.utils.ToastUtil;
import com.tortetro.jjchatsdk.PingItem;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 备用域名切换
 */
public class SecondaryDomainActivity extends AppCompatActivity {
    final String TAG = SecondaryDomainActivity.class.getSimpleName();

    private EditText et_domain;
    private Button btn_domain_set;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 30);
        StatusBarUtil.setLightMode(this);
        setContentView(R.layout.activity_secondary_domain);

        et_domain = findViewById(R.id.et_domain);
        //设置是否有原始域名
        String secondaryDomain = SpUtils.getInstance().getSecondaryDomain();
        // Pre-fills the field with the domain saved earlier, so the user can see or edit the
        // current value.
        et_domain.setText(secondaryDomain);
        btn_domain_set = findViewById(R.id.btn_domain_set);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_domain_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String domain = et_domain.getText().toString().trim();
                // Whitespace-only input is trimmed to empty and rejected before anything in AppUrl
                // changes.
                if (TextUtils.isEmpty(domain)) {
                    ToastUtil.getInstance().showToastBottom(SecondaryDomainActivity.this,R.string.tip_empty_domain);
                    return;
                }
                // The domain is set before the ping so that AppUrl.getHosts reflects it during the
                // check. The failure branch calls resetDomain to undo it.
                AppUrl.setBaseSecondaryDomain(domain);
                pingHosts();
            }
        });
        // The chat client must be initialised before getPingSync is used in pingHosts.
        if (!ChatClientManager.getInstance().isInit()){
            ChatClientManager.getInstance().init();
        }
    }

    private void pingHosts() {
        showProgressDialog();
        // The check runs on the IO scheduler because it resolves a name and pings synchronously.
        // The Boolean result is delivered on the main thread to update the UI.
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        PingItem pingItem = new PingItem();
                        pingItem.iPort = 9876;
                        String aNull = CommonUtil.getInetAddress(AppUrl.getHosts());
                        Logger.i(TAG,"---ip = "+aNull);
                        // If resolution returns the same string as the host, the check fails
                        // without sending a ping.
                        if (aNull.equals(AppUrl.getHosts())){
                            return false;
                        }
                        pingItem.sIP = aNull;
                        PingItem[] pingItems = {pingItem};
                        PingItem[] result = ChatClientManager.getInstance().getPingSync(pingItems);
                        // A null ping result counts as a failure. Otherwise only the first element
                        // of the result array is used.
                        if (result == null){
                            return false;
                        }
                        PingItem pingItem1 = result[0];
                        Logger.i(TAG, "-----ping result = " + pingItem1.toString());
                        // The check passes only when the reply time is under 1500 ms. For example,
                        // 1499 gives true and 1500 gives false.
                        return !(pingItem1.iMsTime >= 1500);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean b) {
                        disProgressDialog();
                        if (b) {
                            // On success the domain is marked as successful and ClientFactory is
                            // cleared before the screen closes. On failure the screen stays open
                            // so the user can try another domain.
                            AppUrl.setSecondaryDomainSuccess();
                            ClientFactory.clear();
                            ToastUtil.getInstance().showToastBottom(SecondaryDomainActivity.this,R.string.default_succsess_codeinfo);
                            finish();
                        } else {
                            AppUrl.resetDomain();
                            ToastUtil.getInstance().showToastBottom(SecondaryDomainActivity.this,R.string.domain_error_tip);
                        }
                    }
                });
    }


    private void showProgressDialog() {
        // The dialog is created lazily and cannot be cancelled, so the user cannot leave during
        // the check. disProgressDialog clears the field, so the next check builds a fresh dialog.
        if (progressDialog == null) {
            progressDialog = DialogManager.getInstance().createLoadingDialog(this,R.string.tip_domain_check);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void disProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog if the activity is destroyed while it is still showing.
        disProgressDialog();
    }
}
