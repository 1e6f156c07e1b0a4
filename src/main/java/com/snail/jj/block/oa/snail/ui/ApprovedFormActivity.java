/*
 * Shows an already submitted application in a web view for approval. getIntent packs the
 * enterprise id, form id, form name and application id into extras. onCreate reads them back in
 * initIntent before it builds the action bar and the web view, because both use them. The page URL
 * is the product form base URL with formId, entId, applyId and action=approve appended.
 */
package com.snail.jj.block.oa.snail.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.snail.jj.R;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.net.product.ProductApi;
import com.snail.jj.widget.webview.AdvancedWebView;
import com.snail.jj.widget.webview.BaseWebViewActivity;

public class ApprovedFormActivity extends BaseWebViewActivity {

    private static final String KEY_APPLYID = "key_applyid";
    private static final String KEY_FORMNAME = "key_formname";
    private String entId;
    private int formId;
    private String formName;
    private int applyId;

    public static Intent getIntent(Context context, String entId, int formId, String formName,int applyId) {
        Intent intent = new Intent(context, ApprovedFormActivity.class);
        // Two keys are plain literals and two use constants. initIntent reads back the same four
        // keys.
        intent.putExtra("enter_id", entId);
        intent.putExtra("form_id", formId);
        intent.putExtra(KEY_FORMNAME, formName);
        intent.putExtra(KEY_APPLYID,applyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_request);
        initIntent();
        initActionBar();
        initWebView();
    }

    private void initIntent() {
        entId = getIntent().getStringExtra("enter_id");
        // -1 marks a missing id and is written into the URL unchanged.
        formId = getIntent().getIntExtra("form_id", -1);
        formName = getIntent().getStringExtra(KEY_FORMNAME);
        applyId = getIntent().getIntExtra(KEY_APPLYID,-1);
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.IMAGE);
        setActionbarMenuImage(R.drawable.download_manager);
        // The menu icon opens the download list screen.
        setActionbarMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApprovedFormActivity.this, DownloadActivity.class);
                startActivity(intent);
            }
        });

        setActionbarBackText("");
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionbarTitle(formName);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        advancedWebView = (AdvancedWebView) findViewById(R.id.web_view);
        // Every link opens in this same view instead of leaving the screen.
        advancedWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        advancedWebView.setEntId(entId);
        // For example, formId 7, entId "e1" and applyId 42 append
        // "&formId=7&entId=e1&applyId=42&action=approve" to the base URL.
        advancedWebView.loadUrl(ProductApi.getFormBaseUrl() + "&formId=" + formId + "&entId=" + entId + "&applyId=" + applyId + "&action=approve");
    }

    @Override
    public void finish() {
        super.finish();
    }

}
