/*
 * WebView preset for wide, zoomable pages with JavaScript, DOM storage and file access enabled.
 * All three constructors run init, which applies the settings, cancels loading on any certificate
 * error and installs a default chrome client. callJsFunction turns a function name and arguments
 * into a javaScript: URL, and addJavaCall exposes a Java object to page scripts under a chosen
 * name.
 */
package com.dalleto.webrtc.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FullWebView extends WebView {
    public FullWebView(Context context) {
        this(context, null);
    }

    public FullWebView(Context context, AttributeSet attrs) {
        // Looks up the platform's webViewStyle attribute id at runtime so the default WebView
        // style applies; getIdentifier returns 0 if the attribute is not found.
        this(context, attrs, Resources.getSystem().getIdentifier("webViewStyle", "attr", "android"));
    }

    public FullWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        getSettings().setUseWideViewPort(true);//设置此属性,可任意比例缩放 充满全屏
        getSettings().setJavaScriptEnabled(true); // 支持js
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        getSettings().setLoadWithOverviewMode(true); //缩放至屏幕的大小
        getSettings().setDomStorageEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
        getSettings().setAllowFileAccess(true); //设置可以访问文件
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局
        getSettings().setDisplayZoomControls(false);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setSupportZoom(true);//支持缩放
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        //https页面嵌套http
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Mixed content mode exists from API 21; compatibility mode lets an https page load
            // some http resources.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setWebViewClient(new WebViewClient(){
            @Override @SuppressLint("SetJavaScriptEnabled")
            public void onPageFinished(WebView view, String url) {//页面加载完成
                // JavaScript is enabled again after every finished page, repeating the setting
                // made in init.
                getSettings().setJavaScriptEnabled(true);  //支持js
                super.onPageFinished(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default returns false, so the WebView itself loads each navigated URL rather
                // than handing it to another app.
                return super.shouldOverrideUrlLoading(view, url);

            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load and proceed is never called, so a page with a
                // certificate error does not display.
                handler.cancel();// 证书错误时取消加载
            }
        });
        setWebChromeClient(new WebChromeClient());
    }

    /**
     * 暴露给js和安卓互动的方法
     * @param functionName  js的方法名
     * @param objects 传给js的参数
     */
    public void callJsFunction(String functionName, final Object... objects){
        // Arguments are appended through string concatenation without quoting or escaping, so
        // callers must quote string values themselves; name f with arguments 1 and 2 gives
        // javaScript:f(1,2), and no arguments gives javaScript:f().
        StringBuilder stringBuilder = new StringBuilder("javaScript:" + functionName + "(");  //functionName为JavaScript中的函数名
        int i = 0;
        for(Object data : objects){
            // The index i puts a comma after every argument except the last.
            if(i != objects.length - 1){
                stringBuilder.append(data + ",");
            }else{
                stringBuilder.append(data);
            }
            i++;
        }
        stringBuilder.append(")");
        loadUrl(stringBuilder.toString());  //调用JavaScript中的函数
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void addJavaCall(String javaCallName,JavaCallClass javaCallClass) {
        // The object is bound as a global named javaCallName in page scripts; on API 17 and above
        // only its JavascriptInterface-annotated methods are callable.
        addJavascriptInterface(javaCallClass,javaCallName);//JavaScript调用java的方法
    }

    /**
     * 与js对应的方法调用
     */
    public static class JavaCallClass{

    }

}
