/*
 * Confirms a scan login. The screen is started with a temporary token, and when the user confirms
 * it sends that token through OrgService.scanLogin. A progress dialog is shown from the request's
 * onStart to its onCompleted, and the screen closes on success. Cancel simply closes the screen.
 */
package com.snail.jj.block.scan.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.snail.http.api.server.OrgService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.login.util.HttpErrorUtil;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.utils.ToastUtil;

public class ScanLoginActivity extends BaseFragmentActivity {

    public static final String KEY_TEMP_TOKEN = "key_temp_token";

    private String tempToken;

    /**
     * Launcher that stores the token under KEY_TEMP_TOKEN for onCreate to read.
     */
    public static void startActivity(Context context, String token) {
        Intent intent = new Intent(context, ScanLoginActivity.class);
        intent.putExtra(KEY_TEMP_TOKEN, token);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_scan_login);

        tempToken = getIntent().getStringExtra(KEY_TEMP_TOKEN);
    }

    public void scanLogin(View view) {
        OrgService.scanLogin(tempToken, new ResultSubscriber<BaseResultBean>(this) {
            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(BaseResultBean resultBean) {
                if (resultBean != null) {
                    // Code "0" means success; any other code is parsed as an int and mapped to a
                    // message, so it must be numeric text.
                    if (resultBean.getCode().equals("0")) {
                        ToastUtil.getInstance().showToastBottom(ScanLoginActivity.this, R.string.default_succsess_codeinfo);
                        finish();
                    } else {
                        ToastUtil.getInstance().showToastBottom(ScanLoginActivity.this, HttpErrorUtil.getErrorCodeMessage(Integer.parseInt(resultBean.getCode())));
                    }
                } else {
                    // A null body is reported with the same generic message as a transport error.
                    ToastUtil.getInstance().showToastBottom(ScanLoginActivity.this, R.string.login_error_1);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(ScanLoginActivity.this, R.string.login_error_1);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                initProgressDialog(false);
            }
        });
    }

    public void scanCancelLogin(View view) {
        finish();
    }
}
