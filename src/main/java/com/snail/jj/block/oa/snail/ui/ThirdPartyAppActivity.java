/*
 * Opens a web page inside the app after fetching a temporary SSO token, then appends the token,
 * enterprise id and a theme name to the page address before loading it. Callers build the launch
 * intent with getIntent; onCreate reads the extras, sets up the action bar and web view, and only
 * then requests the token. Loading starts only when a non-null token arrives; a null token or a
 * request error shows a toast and closes the screen. While the page loads, an animated overlay
 * tracks progress, and page titles replace the action bar title. Back walks the web history before
 * leaving.
 */
package com.snail.jj.block.oa.snail.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.snail.http.api.server.SSOService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.webview.AdvancedWebView;
import com.snail.jj.widget.webview.BaseWebViewActivity;
import com.snail.jj.widget.webview.CustomWebChromeClient;

public class ThirdPartyAppActivity extends BaseWebViewActivity {
    /**
     * The URL and app name use these keys, while the enterprise id is stored under the literal key
     * "entId" in both getIntent and initIntent.
     */
    private static final String KEY_URL = "key_url";
    private static final String KEY_APPNAME = "key_appname";
    /**
     * Starts as the launch address and is rewritten in place, first by initIntent and then by the
     * token callback.
     */
    private String url;
    private String app_name;
    private String entId;
    // Closes the page when the web content sends message 2000
    private Handler jsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    
    private View mLoading;
    private View mLoadingView;
    private AnimationDrawable mLoadingAnim;
    
    public static Intent getIntent(Context context, String url, String app_name, String entId) {
        Intent intent = new Intent(context, ThirdPartyAppActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_APPNAME, app_name);
        intent.putExtra("entId", entId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_app);
        initIntent();
        initActionBar();
        initWebView();
        // Runs last because the token callback reads url and entId and calls loadUrl on
        // advancedWebView, which earlier steps have set.
        getTempToken();
    }

    private void initIntent() {
        url = getIntent().getStringExtra(KEY_URL);
        app_name = getIntent().getStringExtra(KEY_APPNAME);
        entId = getIntent().getStringExtra("entId");
        if (!(url.toLowerCase().startsWith("http"))) {
            url = "http".concat("://").concat(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages inside the web view first and closes the activity only when
        // there is no history left.
        if (advancedWebView.canGoBack()) {
            advancedWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mLoading = this.findViewById(R.id.loading);
        mLoadingView = this.findViewById(R.id.loading_anim);
        // The loading_anim view must have an animation-list background, or this cast fails.
        mLoadingAnim = (AnimationDrawable) mLoadingView.getBackground();
        advancedWebView = (AdvancedWebView) findViewById(R.id.web_view);
        advancedWebView.setEntId(entId);
        // Passing jsHandler lets messages from the page reach the handler above, which finishes on
        // code 2000.
        advancedWebView.setHandler(jsHandler);
        mLoading.setVisibility(View.VISIBLE);
        mLoadingAnim.start();
        advancedWebView.setWebChromeClient(new CustomWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress of 91 or more hides the overlay; anything up to 90, for example after a
                // new navigation, shows it and restarts the animation.
                if(newProgress > 90) {
                    mLoading.setVisibility(View.GONE);
                    mLoadingAnim.stop();
                } else {
                    mLoading.setVisibility(View.VISIBLE);
                    mLoadingAnim.start();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so the app name set in initActionBar stays until the
                // page supplies a real title.
                if (!TextUtils.isEmpty(title)) {
                    ThirdPartyAppActivity.this.setActionbarTitle(title);
                }
            }
        });
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        // Unlike the back button, this listener closes the activity at once, whatever web history
        // exists.
        setActionbarWebView(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionbarMenuText("");
        setActionbarTitle(app_name);
    }

    @Override
    public void onDestroy() {
        // advancedWebView is only assigned in initWebView, so the check covers teardown before
        // that point.
        if (advancedWebView != null) {
            advancedWebView.destroy();
        }
        super.onDestroy();
    }

    public void getTempToken() {
        SSOService.getTempToken(new ResultStringSubscriber(this) {
            @Override
            public void onSuccess(String token) {
                if (token != null) {
                    if (!url.contains("?")) {
                        url = url.concat("?token=").concat(token).concat("&entId=").concat(entId);
                    } else {
                        url = url.concat("&token=").concat(token).concat("&entId=").concat(entId);
                    }
                    if (ThemeManager.getInstance().isSnailComp()) {
                        url = url.concat("&theme=orange");
                    } else {
                        url = url.concat("&theme=blue");
                    }
                    advancedWebView.loadUrl(url);
                } else {
                    ToastUtil.getInstance().showToastBottom(ThirdPartyAppActivity.this, R.string.token_error);
                    finish();
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(ThirdPartyAppActivity.this, R.string.token_error);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the base class first, then to the web view so it can finish any permission
        // request it made.
        if (advancedWebView != null) {
            advancedWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
