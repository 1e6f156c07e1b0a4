/*
 * Sets up a WebView with JavaScript enabled and a single FormJSInterface bridge, then passes later
 * settings and permission results on to that bridge. Each constructor runs init, which builds the
 * bridge and installs a CustomWebChromeClient through the overridden setWebChromeClient. Callers
 * set the handler, entId and cooperate-company bean after construction. Detaching the view from
 * its window destroys the bridge.
 */
package com.snail.jj.widget.webview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.oa.snail.ui.FormJSInterface;
import com.snail.jj.net.product.bean.CooperateCompanyBean;

/**
 * webview 包装
 */

public class AdvancedWebView extends WebView {
    /**
     * One bridge object is exposed under six JavaScript names, so pages using any of them reach
     * the same methods.
     */
    private FormJSInterface jsInterface;
    private String entId;
    private android.os.Handler handler;
    private CustomWebChromeClient customWebChromeClient;

    public AdvancedWebView(Context context) {
        super(context);
        init(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * initSetting must run first because it creates jsInterface, and the setters below dereference
     * it. The chrome client is then set through the override so that customWebChromeClient is
     * filled.
     */
    private void init(Context context) {
        initSetting();
        setWebChromeClient(new CustomWebChromeClient(context));
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        // A client of any other type is still installed but not stored, so the field keeps its
        // previous value.
        if (client instanceof CustomWebChromeClient) {
            customWebChromeClient = (CustomWebChromeClient) client;
        }
    }

    /**
     * Returns the last CustomWebChromeClient that was set, which is the one from init unless
     * another was set later.
     */
    public CustomWebChromeClient getCustomWebChromeClient() {
        return customWebChromeClient;
    }

    public void setCooperateCompanyBean(CooperateCompanyBean bean) {
        jsInterface.setCooperateCompanyBean(bean);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        jsInterface.setHandler(handler);
    }

    public String getEntId() {
        return entId;
    }

    public void setEntId(String entId) {
        this.entId = entId;
        jsInterface.setEntId(entId);
    }

    private void initSetting() {
        getSettings().setJavaScriptEnabled(true);
        // This runs in the constructor while handler and entId are still null; setHandler and
        // setEntId pass later values to the bridge. The context must be a BaseFragmentActivity.
        jsInterface = new FormJSInterface((BaseFragmentActivity) getContext(), this, handler, entId);
        addJavascriptInterface(jsInterface, "jj");
        addJavascriptInterface(jsInterface, "approval");
        addJavascriptInterface(jsInterface, "form");
        addJavascriptInterface(jsInterface, "ContactDetail");
        addJavascriptInterface(jsInterface, "imagelistener");
        addJavascriptInterface(jsInterface, "backHome");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bridge is released when the view leaves its window.
        jsInterface.destroy();
    }

    /**
     * Forwards the result only when the bridge exists; otherwise the result is dropped.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (jsInterface != null) {
            jsInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
