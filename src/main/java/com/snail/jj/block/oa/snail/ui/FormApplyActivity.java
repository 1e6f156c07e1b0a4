/*
 * Shows one approval form as a web page and submits it. onCreate reads the FormKind extra, builds
 * the detail URL with the user token and form kind, sets up the web view and action bar, asks the
 * server whether this user may apply, and only then loads the page. Messages sent to
 * mJavascriptHandler show or hide the footer bar and set isOnSubPage, which swallows the back key.
 * The apply button reads the form data from the page through getFormData(), cleans it, extracts
 * FormNo and posts it to the server; a Code of 0 posts a FormRefreshEvent and closes the screen.
 * The action bar's downloading count is read from DownloadDB at startup and again on each
 * OADownloadEvent.
 */
package com.snail.jj.block.oa.snail.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.oa.snail.bean.FormKind;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.db.download.DownloadDB;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.FormRefreshEvent;
import com.snail.jj.event.OADownloadEvent;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.HttpUtil;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.webview.AdvancedWebView;
import com.snail.jj.widget.webview.BaseWebViewActivity;
import com.snail.jj.widget.webview.CustomWebChromeClient;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * des:审批办理
 */
public class FormApplyActivity extends BaseWebViewActivity implements View.OnClickListener{
    private String mUrl;
    private AnimationDrawable mLoadingAnim;
    /**
     * Starts true and is cleared only when page progress first reaches 100; while true, apply
     * shows a toast instead of submitting, and nothing sets it back to true.
     */
    private boolean isLoading = true;
    /**
     * Set to true by handler message 0 and to false by message 1; while true, onKeyDown consumes
     * the back key.
     */
    private boolean isOnSubPage = false;//是否当前webview是否正在浏览子页面
    private FormKind mFormKind;

    private FrameLayout mProgress;
    private View mLoading,mLoadingView;
    private LinearLayout mFooterBar;
    private TextView mCancelBtn,mApplyBtn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_apply);
        // The FormKind extra supplies the title and the form kind used in the URL, the permission
        // check and the submit request.
        mFormKind = (FormKind) getIntent().getSerializableExtra("formKind");
        initActionBar();
        setActionbarTitle(mFormKind.getFormName());
        Map<String, Object> params = new HashMap<>();
        params.put("uid", SpUserUtils.getInstance().getToken());
        params.put("formkind",mFormKind.getFormKind());
        String entId = FormManager.getInstance().getEntId();
        String formApplyDetailUrl =Constants.URL.getFormsApplyDetailUrl(FormManager.getInstance().getEntId());
        if(!TextUtils.isEmpty(entId)){
            formApplyDetailUrl = Constants.URL.getFormsApplyDetailUrl(entId);
        }
        FormManager.getInstance().getHostByEntId(entId);
        // mUrl comes from HttpUtil.parstUrl applied to the detail URL and the uid and formkind
        // params built above.
        mUrl = HttpUtil.parstUrl(formApplyDetailUrl, params);
        initWebView();
        mProgress = (FrameLayout) findViewById(R.id.form_progress);
        mLoading = findViewById(R.id.loading);
        mLoadingView = findViewById(R.id.loading_anim);
        mLoadingAnim = (AnimationDrawable) mLoadingView.getBackground();
        mFooterBar = (LinearLayout) findViewById(R.id.footer_bar);
        mCancelBtn = (TextView) findViewById(R.id.form_cancel);
        mApplyBtn = (TextView) findViewById(R.id.form_apply);
        // Apply stays disabled until validateAuthority gets a reply whose Code is 0.
        mApplyBtn.setEnabled(false);
        validateAuthority();
        mCancelBtn.setOnClickListener(this);
        mApplyBtn.setOnClickListener(this);
        // The page is loaded last, after the views are found, because the chrome client's progress
        // callback uses mLoading and mLoadingAnim.
        advancedWebView.loadUrl(mUrl);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy runs.
        if (advancedWebView != null) {
            advancedWebView.destroy();
        }
        super.onDestroy();
    }

    private void initActionBar(){
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.FRAME);
        initDownloadView();
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionbarMenuOAClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FormApplyActivity.this, DownloadActivity.class));
            }
        });
        initDownloadingCount();
    }

    private void initDownloadingCount() {
        // The dummy "" item only starts the chain, so the DownloadDB query runs on the io
        // scheduler and its count reaches setDownloadingCount on the main thread.
        Observable.just("").map(new Func1<String, Integer>() {
            @Override
            public Integer call(String s) {

                DownloadDB downloadDB = new DownloadDB(getApplicationContext());
                return downloadDB.getDownloadingCount();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer count) {
                        setDownloadingCount(count);
                    }
                });
    }

    /**
     * 申请权限验证
     */
    private void validateAuthority() {
        String entId = FormManager.getInstance().getEntId();
        String host = FormManager.getInstance().getHostByEntId(entId);
        String uid = SpUserUtils.getInstance().getToken();

        // If the reply is empty, not JSON, or has no integer Code, the JSONException is caught and
        // the apply button stays disabled and grey.
        OAService.validateFormApply(host, uid, mFormKind.getFormKind(), new ResultStringSubscriber(this) {
            @Override
            public void onSuccess(String s) {
                // Code为0时启用申请按钮
                if(!TextUtils.isEmpty(s)){
                    try {
                        JSONObject j = new JSONObject(s);
                        if(j.getInt("Code") == 0){
                            mApplyBtn.setTextColor(Color.BLACK);
                            mApplyBtn.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the hardware back key is blocked on a sub-page; the action bar back button calls
        // onBackPressed directly and is not affected.
        if (keyCode == KeyEvent.KEYCODE_BACK && isOnSubPage) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish(){
        // Any page load still in progress is stopped before the activity finishes.
        advancedWebView.stopLoading();
        super.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        advancedWebView = (AdvancedWebView) findViewById(R.id.web_view);
        advancedWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this same web view instead of being handed to
                // another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any SSL error the load is cancelled rather than continued.
                handler.cancel();
            }
        });
        advancedWebView.setWebChromeClient(new CustomWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // For example, a progress of 40 shows the loading view and starts the animation,
                // and 100 hides it and clears isLoading so apply can run.
                if (newProgress == 100) {
                    mLoading.setVisibility(View.GONE);
                    mLoadingAnim.stop();
                    isLoading = false;
                } else {
                    mLoading.setVisibility(View.VISIBLE);
                    mLoadingAnim.start();
                }
            }

        });

        String entId = FormManager.getInstance().getEntId();
        // The web view receives the enterprise id and the handler that receives its footer bar
        // messages.
        advancedWebView.setEntId(entId);
        advancedWebView.setHandler(mJavascriptHandler);
    }

    /**
     * Created while the activity is constructed, so the no-argument Handler uses that thread's
     * looper; message 1 shows the footer and leaves sub-page mode, message 0 hides it and enters
     * sub-page mode, and other values are ignored.
     */
    private final Handler mJavascriptHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // 显示底部栏
                    mFooterBar.setVisibility(View.VISIBLE);
                    isOnSubPage = false;
                    break;

                case 0:
                    // 隐藏底部栏
                    mFooterBar.setVisibility(View.GONE);
                    isOnSubPage = true;
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.form_apply://申请
                if(isLoading){
                    ToastUtil.getInstance().showToastBottom(this,R.string.form_loading);
                }else {
                    // evaluateJavascript returns the script's result JSON-encoded, so a string
                    // result arrives wrapped in quotes with its inner quotes escaped, which apply
                    // undoes.
                    advancedWebView.evaluateJavascript("javascript:getFormData()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Logger.i("advancedWebView-------getFormData  value = " + value);
                            apply(value);
                        }
                    });
                }
                break;

            case R.id.form_cancel://取消
                finish();
                break;
        }
    }

    private void apply(String value){
        /*返回值("error:出错信息")-前端返回错误，否则为含FormNo的JSON*/
        if(TextUtils.isEmpty(value)){
            return;
        }
        // Drops the outer quotes added by evaluateJavascript, for example "{\"FormNo\":12}" in
        // quotes becomes {\"FormNo\":12}.
        value = value.substring(1,value.length() - 1);

        // An error reply is recognised by "error:" anywhere in the text; every "error:" is removed
        // and the rest is shown, so "error:name required" gives the toast "name required". This
        // check runs before unescaping.
        if(value.indexOf("error:") >= 0){
            String error = value.replace("error:","");
            ToastUtil.getInstance().showToastBottom(this,error);
            return;
        }
        // formNo stays 0 when the JSON has no FormNo or cannot be parsed; the request is still
        // sent in both cases.
        int formNo = 0;
        // Turns {\"FormNo\":12} into {"FormNo":12}, which is both parsed here and sent as the form
        // body.
        value = StringEscapeUtils.unescapeJava(value);
        try {
            JSONObject json = new JSONObject(value);
            if(json.has("FormNo")){
                formNo = json.getInt("FormNo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String entId = FormManager.getInstance().getEntId();
        String host = FormManager.getInstance().getHostByEntId(entId);
        OAService.getFormApply(host,mFormKind.getFormKind(),value, formNo, new ResultStringSubscriber(this){

            @Override
            public void onStart() {
                super.onStart();
                // The progress overlay shown here is hidden again in onCompleted or onError.
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String s) {
                // A null reply shows the generic set_error toast and does nothing else.
                if(s == null) {
                    ToastUtil.getInstance().showToastBottom(FormApplyActivity.this, R.string.set_error);
                    return;
                }
                try {
                    JSONObject j = new JSONObject(s);
                    // The server's Message is always shown first; if it is missing, the
                    // JSONException skips the Code check, so no refresh event is posted and the
                    // screen stays open.
                    ToastUtil.getInstance().showToastBottom(FormApplyActivity.this,j.getString("Message"));
                    if(j.getInt("Code") == 0){
                        // On Code 0, a FormRefreshEvent(1) is posted on the bus before finish
                        // closes this screen.
                        BusProvider.getInstance().post(new FormRefreshEvent(1));
                        finish();//刷新表单列表
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                // The overlay is also hidden on failure, and the generic error toast is shown.
                mProgress.setVisibility(View.GONE);
                ToastUtil.getInstance().showToastBottom(FormApplyActivity.this, R.string.set_error);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                mProgress.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 下载事件处理，刷新下载中数量
     * @param event
     */
    @Subscribe
    public void onDownloadEvent(OADownloadEvent event) {
        // Each download event re-runs the DownloadDB count query so the action bar badge shows the
        // current number.
        initDownloadingCount();
    }
}
