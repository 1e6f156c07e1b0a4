/*
 * Bridges a form page in a WebView to native Android features. The page calls these
 * @JavascriptInterface methods to open pickers and dialogs, start selection activities, download
 * files, read device, language, app and Wi-Fi details, or post numbered messages to the host's
 * Handler. Getters return strings directly. Pickers and dialogs reply later by loading a
 * javascript: URL on the UI thread, with one single-quoted string argument. The activity, WebView,
 * Handler and enterprise ID are shared state set by the constructor and setters, and destroy
 * clears them.
 */
package com.snail.jj.block.oa.snail.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.block.contacts.ui.SelectDeptActivity;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.block.oa.snail.AddWifiActivity;
import com.snail.jj.block.personal.SwitchLanguageUtil;
import com.snail.jj.bus.RxBus;
import com.snail.jj.db.cache.EmpCache;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.net.product.bean.CooperateCompanyBean;
import com.snail.jj.net.product.bean.WifiStateJsonBean;
import com.snail.jj.service.DownloadService;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.Utils;
import com.snail.jj.widget.iospicker.dialog.DatePickDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Function :处理js交互
 */

public class FormJSInterface {
    /**
     * Info types from the latest requestDeviceInfo call, kept so setDeviceInfo can still build the
     * reply after a permission prompt returns through onRequestPermissionsResult.
     */
    private String[] infoTypes;
    private static final String TAG = FormJSInterface.class.getSimpleName();
    /**
     * 下一页
     */
    public static final int NEXT_PAGE_CODE = 602;
    /**
     * Passed to ActivityCompat.requestPermissions; onRequestPermissionsResult acts only on this
     * code, so the host must forward results with it unchanged.
     */
    public static final int PERMISSION_REQUEST_CODE = 1000;
    /**
     * Serves as the Context for dialogs and intents, and as the target of runOnUiThread whenever
     * the WebView is touched.
     */
    private BaseFragmentActivity activity;
    /**
     * Receives the page's plain signals as message codes: 0 from hideFootbar, 1 from showFootbar,
     * 602 from nextForm, 1000 from saveSuccess and 2000 from finish; the owner of the Handler
     * decides what each does.
     */
    private Handler handler;
    /**
     * Results are pushed into the page by loading javascript: URLs into this view.
     */
    private WebView webView;
    /**
     * 选择人时，所属的企业ID
     */
    private String entId;
    /**
     * When it holds data, showEmpPicker passes each partner's enterprise ID to the contact picker;
     * when null it sends an empty list.
     */
    private CooperateCompanyBean cooperateCompanyBean;

    /**
     * Stores the shared references; the Handler and entId can be replaced later through setHandler
     * and setEntId without rebuilding the bridge.
     */
    public FormJSInterface(BaseFragmentActivity activity, WebView webView, Handler handler, String entId) {
        this.activity = activity;
        this.webView = webView;
        this.handler = handler;
        this.entId = entId;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCooperateCompanyBean(CooperateCompanyBean cooperateCompanyBean) {
        this.cooperateCompanyBean = cooperateCompanyBean;
    }

    public void setEntId(String entId) {
        this.entId = entId;
    }

    /**
     * 显示日期选择器
     *
     * @param ext
     */
    @JavascriptInterface
    public void showDatePicker(String type, String ext) {
        Logger.i(TAG, "showDatePicker");
        DatePickDialog dialog = null;
        // The type "time" selects mode 1 of DatePickDialog, the same mode showHourPicker uses; any
        // other value, null included, selects mode 0, the mode showTimePicker uses.
        if ("time".equals(type)) {
            dialog = new DatePickDialog(activity, 1);
        } else {
            dialog = new DatePickDialog(activity, 0);
        }
        dialog.setTimePickerInterface(new DatePickDialog.TimePickerInterface() {
            @Override
            public void timePick(final String time) {
                // WebView calls have to be made on the UI thread, so the result is posted there;
                // it goes to datePicker.setResult, whereas showTimePicker reports the same mode 0
                // pick to datePicker.setDate.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript: datePicker.setResult('" + time + "')");
                    }
                });
            }
        });
        dialog.showDialog();
    }

    /**
     * 显示日期选择器
     *
     * @param ext
     */
    @JavascriptInterface
    public void showTimePicker(String ext) {
        Logger.i(TAG, "showTimePicker");
        DatePickDialog dialog = new DatePickDialog(activity, 0);
        dialog.setTimePickerInterface(new DatePickDialog.TimePickerInterface() {
            @Override
            public void timePick(final String time) {
                // callJsFunction does the UI-thread hop itself, producing for example
                // javascript:datePicker.setDate('<picked text>').
                callJsFunction("datePicker.setDate", time);
            }
        });
        dialog.showDialog();
    }

    /**
     * 显示时间选择器
     *
     * @param ext
     */
    @JavascriptInterface
    public void showHourPicker(String ext) {
        Logger.i(TAG, "showHourPicker");
        DatePickDialog dialog = new DatePickDialog(activity, 1);
        dialog.setTimePickerInterface(new DatePickDialog.TimePickerInterface() {
            @Override
            public void timePick(final String time) {
                // Mode 1, like showDatePicker with type "time", but the pick is reported to
                // timePicker.setTime instead.
                callJsFunction("timePicker.setTime", time);
            }
        });
        dialog.showDialog();
    }

    /**
     * 显示多选弹出框
     *
     * @param opts
     * @param selectIdex
     */
    @JavascriptInterface
    public void showMutiPicker(String[] opts, int[] selectIdex) {
        Logger.i(TAG, "showMutiPicker");
        // Each entry of selectIdex marks that option as preselected; the entries must lie in
        // 0..opts.length-1, and a null array means nothing is preselected.
        final boolean[] checkedItems = new boolean[opts.length];
        if (selectIdex != null) {
            for (int idx : selectIdex) {
                checkedItems[idx] = true;
            }
        }
        // Bridge methods are invoked on a WebView background thread, so the dialog is built on the
        // UI thread; the choice listener writes every toggle back into checkedItems, which the
        // positive button later reads.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMultiChoiceItems(opts, checkedItems, (dialog, which, isChecked) -> checkedItems[which] = isChecked)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Joins the checked indexes in ascending order, e.g. options 0 and 2 checked
                    // give "0,2"; the trailing comma is dropped, and with nothing checked the page
                    // receives an empty string.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < checkedItems.length; i++) {
                        if (checkedItems[i]) {
                            sb.append(i).append(",");
                        }
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    // The click listener already runs on the UI thread, so loadUrl is called
                    // directly; pressing the negative button sends nothing to the page.
                    webView.loadUrl("javascript: multiSelectPicker.setResult('" + sb + "')");
                })
                .create()
                .show());
    }

    /**
     * 选择员工
     *
     * @param isMuti      是否多人选择
     * @param selectedIds 已选中的ID
     */
    @JavascriptInterface
    public void showEmpPicker(boolean isMuti, String[] selectedIds, boolean isEnableCooperate) {
        Logger.i(TAG, "showEmpPicker");
        Intent i = new Intent(activity, SelectContactActivity.class);
        // The list is always put into the intent, empty when there is no partner data, so the
        // contact picker always finds the extra.
        ArrayList<String> entids = new ArrayList<>();
        if (cooperateCompanyBean != null && cooperateCompanyBean.getData() != null && !cooperateCompanyBean.getData().isEmpty()) {
            List<CooperateCompanyBean.DataEntity> beans = cooperateCompanyBean.getData();
            for (CooperateCompanyBean.DataEntity bean : beans) {
                entids.add(bean.getSEnteridPartner());
            }
        }
        i.putStringArrayListExtra("key_fom_cooperate_company", entids);
        // The pick is returned to the host activity's result handling under request code 2; this
        // class never sees the selection itself.
        i.putExtra("msg_action_key", Constants.MSG_SELECT_OA_JS);
        i.putExtra("key_form_is_multi", isMuti);
        i.putExtra("key_form_ids", selectedIds);
        i.putExtra("key_form_is_cooperate", isEnableCooperate);
        i.putExtra("key_form_ent_id", entId);
        ActivityTrans.startActivityForResultRightIn(activity, i, 2);
    }

    /**
     * 选择部门
     *
     * @param isMuti
     * @param selectedIds
     */
    @JavascriptInterface
    public void showDeptPicker(boolean isMuti, String[] selectedIds) {
        Logger.i(TAG, "showDeptPicker");
        Intent intent = new Intent(activity, SelectDeptActivity.class);
        intent.putExtra("key_form_is_multi", isMuti);
        intent.putExtra("key_form_ids", selectedIds);
        intent.putExtra("key_form_ent_id", entId);
        // Request code 5 keeps department results apart from employee results (code 2) in the
        // host's result handling.
        ActivityTrans.startActivityForResultRightIn(activity, intent, 5);
    }

    /**
     * 获取token接口
     * 把token传给js，以供通信
     *
     * @return
     */
    @JavascriptInterface
    public String getToken() {
        Logger.i(TAG, "getToken");
        // Returned synchronously, so the script receives the saved user token as the call's value.
        return SpUserUtils.getInstance().getToken();
    }

    /**
     * 显示图片
     *
     * @param imgs
     * @param selIndex
     */
    @JavascriptInterface
    public void showPhotoBrowser(String[] imgs, int selIndex) {
        Logger.i(TAG, "showPhotoBrowser");
        // Only the image at selIndex is used, and it is downloaded rather than shown; an index
        // outside the array does nothing.
        if (selIndex >= 0 && selIndex < imgs.length) {
            String img = imgs[selIndex];
            String fileName = img.substring(img.lastIndexOf('/') + 1);
            DownloadService.startDownload(activity, img, fileName);
        }
    }

    /**
     * 显示附件
     *
     * @param fileName
     * @param filesize
     * @param url
     */
    @JavascriptInterface
    public void showAttachment(String fileName, String filesize, String url) {
        Logger.i(TAG, "showAttachment");
        DownloadService.startDownload(activity, url, fileName);
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void finish() {
        Logger.i(TAG, "finish");
        // Code 2000 asks the host to close the form; unlike goBack and exit, this does not finish
        // the activity here.
        handler.sendEmptyMessage(2000);
    }

    /**
     * 保存成功
     */
    @JavascriptInterface
    public void saveSuccess() {
        Logger.i(TAG, "saveSuccess");
        // Code 1000 reports a completed save to the Handler.
        handler.sendEmptyMessage(1000);
    }

    /**
     * 显示加载提示
     */
    @JavascriptInterface
    public void showHudLoading(String msg) {
        Logger.i(TAG, "showLoading message = " + msg);
        // An empty message shows nothing, whereas showLoading always shows the dialog without
        // custom text.
        if (activity != null && !TextUtils.isEmpty(msg)) {
            activity.initProgressDialogByTip(msg);
        }
    }

    /**
     * 隐藏加载提示
     */
    @JavascriptInterface
    public void hideHudLoading() {
        Logger.i(TAG, "hideLoading");
        if (activity != null) {
            // Makes the same initProgressDialog(false) call as hideLoading.
            activity.initProgressDialog(false);
        }
    }

    /**
     * 显示加载提示
     */
    @JavascriptInterface
    public void showLoading() {
        Logger.i(TAG, "showLoading");
        if (activity != null) {
            activity.initProgressDialog(true);
        }
    }

    /**
     * 隐藏加载提示
     */
    @JavascriptInterface
    public void hideLoading() {
        Logger.i(TAG, "hideLoading");
        if (activity != null) {
            activity.initProgressDialog(false);
        }
    }

    /**
     * 跳转到联系人详情
     *
     * @param empId 员工ID
     **/
    @JavascriptInterface
    public void intoContactDetail(String empId) {
        Logger.i(TAG, "intoContactDetail");
        // Both an empty ID and an ID missing from EmpCache end without opening anything, and the
        // page gets no reply in either case.
        if (TextUtils.isEmpty(empId)) {
            return;
        }
        EmpsBean empsBean = EmpCache.getInstance().getEmpsByEmpId(empId);
        if (empsBean != null) {
            // The detail screen is opened with the cached employee's user ID, not with the
            // employee ID the page passed.
            ActivityTrans.startActivityRightIn(activity, ContactDetailPresenter.goToPersonDetail(empsBean.getSUserid()));
        }
    }

    /**
     * 隐藏页面头部header和底部footer
     */
    @JavascriptInterface
    public void hideFootbar() {
        Logger.i(TAG, "hideFootbar");
        // Message 0, the code showFootbar reverses with 1.
        handler.sendEmptyMessage(0);
    }

    /**
     * 显示页面头部header和底部footer
     */
    @JavascriptInterface
    public void showFootbar() {
        Logger.i(TAG, "showFootbar");
        handler.sendEmptyMessage(1);
    }

    /**
     * @param isMuti
     * @param s
     */
    @JavascriptInterface
    public void showEmpPicker(boolean isMuti, String s) {
        // Single-ID form: an empty or null s means no preselection, otherwise s is the one
        // preselected ID, and partner companies are always turned off.
        Logger.i(TAG, "showEmpPicker");
        String[] ids;
        if (TextUtils.isEmpty(s)) {
            ids = new String[0];
        } else {
            ids = new String[]{s};
        }
        showEmpPicker(isMuti, ids, false);
    }

    /**
     * 下一页
     */
    @JavascriptInterface
    public void nextForm() {
        Logger.i(TAG, "nextForm");
        // NEXT_PAGE_CODE (602) lets the host move the form to its next page.
        handler.sendEmptyMessage(NEXT_PAGE_CODE);
    }

    /**
     * 获得语言版本
     */
    @JavascriptInterface
    public String getLanguage() {
        Logger.i(TAG, "getLanguage");
        return SwitchLanguageUtil.getInstance().getLocaleLanguage();
    }

    /**
     * 获得系统及版本信息
     *
     * @return
     */
    @JavascriptInterface
    public String getAppInfo() {
        Logger.i(TAG, "getAppInfo");
        // No space is added, so release "10" gives "Android10".
        String osInfoName = "Android" + Build.VERSION.RELEASE;
        String versionName = Utils.getApkVersionName();

        // The result is a JSON object such as
        // {"osInfoName":"Android10","appVersionName":"<version>"}; if a put fails, the partly
        // filled object is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("osInfoName", osInfoName);
            jsonObject.put("appVersionName", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        Logger.i(TAG, "getAppInfo json = " + json);
        return json;
    }

    /**
     * 获取wifi连接状态
     */
    @JavascriptInterface
    public String getWifiStatus() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        WifiStateJsonBean bean = new WifiStateJsonBean();
        // Only an active, connected Wi-Fi network counts; mobile data or no network gives isWifi
        // false with wifiInfo null, which Gson leaves out of the JSON by default.
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String bssid = wifiInfo.getBSSID();
            String wifiName = wifiInfo.getSSID();
            // WifiManager reports the SSID wrapped in double quotes, so the quotes are stripped,
            // e.g. "\"Office\"" becomes Office.
            if (wifiName.contains("\"")) {
                wifiName = wifiName.replace("\"", "");
            }
            bean.isWifi = true;
            // A missing BSSID is written as the text "null" rather than as a JSON null.
            bean.wifiInfo.mac = bssid == null ? "null" : bssid;
            bean.wifiInfo.name = wifiName;
        } else {
            bean.isWifi = false;
            bean.wifiInfo = null;
        }
        Gson gson = new Gson();
        return gson.toJson(bean);
    }

    @JavascriptInterface
    public void goBack() {
        // Closes the activity directly, the same call exit makes.
        activity.finish();
    }

    @JavascriptInterface
    public void exit() {
        activity.finish();
    }

    @JavascriptInterface
    public void showSelector(int type, String[] opts, String val, String cb) {
        // Type 0 is a single choice whose val is one index; any other type is a multiple choice
        // whose val is comma-joined indexes; val must parse as integers.
        Log.d("uu", "showSelector: " + Thread.currentThread().getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (type == 0) {
            // A one-element array lets the anonymous listener update the selection; it starts at
            // val, so confirming without tapping returns val unchanged.
            final int[] selectedIndex = new int[1];
            selectedIndex[0] = Integer.valueOf(val);
            builder
                    .setSingleChoiceItems(opts, Integer.valueOf(val), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedIndex[0] = which;
                        }
                    })
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The selected index is sent as text, e.g. "2" for the third option.
                            callJsFunction("jj.selectorCallBack", String.valueOf(selectedIndex[0]));
                        }
                    })
                    .create()
                    .show();
        } else {
            // For example val "1,3" checks options 1 and 3, while "" splits into one empty element
            // that the check below skips.
            String[] split = val.split(",");
            final boolean[] checkedItems = new boolean[opts.length];
            for (String s : split) {
                // an empty value means nothing is preselected
                if (!TextUtils.isEmpty(s)) {
                    checkedItems[Integer.valueOf(s)] = true;
                }
            }
            builder
                    .setMultiChoiceItems(opts, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            checkedItems[which] = isChecked;
                        }
                    })
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same join as in showMutiPicker; both choice modes report to
                            // jj.selectorCallBack.
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < checkedItems.length; i++) {
                                if (checkedItems[i]) {
                                    sb.append(i).append(",");
                                }
                            }
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                            callJsFunction("jj.selectorCallBack", sb.toString());
                        }
                    })
                    .create()
                    .show();
        }


    }

    @JavascriptInterface
    public void showWifi(String s) {
        // the Wi-Fi picked on AddWifiActivity goes back to the page's callback s, while the page is open
        RxBus.getInstance().toObservable(String.class, "selectedWifi").first()
                .filter(json -> webView != null)
                .subscribe(json -> callJsFunction(s, json));
        // The subscription is in place before AddWifiActivity starts; first() ends it after a
        // single value.
        Intent intent = new Intent(activity, AddWifiActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void modifyNavigationBarInfo(String title) {
        Logger.i(TAG, "modifyNavigationBarInfo");
        // The action bar must be changed on the main thread, while bridge calls arrive on a
        // background thread, so the title is observed on the main thread.
        Observable.just(title)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String title) {
                        activity.setActionbarWebTitle(title);
                    }
                });
    }

    @JavascriptInterface
    public void browserUrl(int type, String url) {
        Log.i(TAG, "type = " + type + ",url = " + url);
        // Type 0 opens the URL inside the app's WebViewActivity, type 1 hands it to whatever app
        // handles ACTION_VIEW, and any other type does nothing.
        switch (type) {
            case 0:
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                ActivityTrans.startActivityRightIn(activity, intent);
                break;
            case 1:
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
                break;
        }
    }

    /**
     * @param infoTypes 请求获取信息的类别
     */
    @JavascriptInterface
    public void requestDeviceInfo(String[] infoTypes) {
        // Stored before the empty check, so setDeviceInfo can use it after the permission
        // round-trip.
        this.infoTypes = infoTypes;
        if (infoTypes == null || infoTypes.length == 0) return;

        // Yields one permission per requested type, in the same order.
        String[] permissions = getPermissions(infoTypes);

        // If everything is already granted, the reply goes to the page immediately; otherwise it
        // waits for onRequestPermissionsResult.
        if (checkPermission(permissions)) {
            setDeviceInfo();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
        }
    }


    private String[] getPermissions(String[] infoTypes) {
        int len = infoTypes.length;
        String[] permissions = new String[len];
        for (int i = 0; i < len; i++) {
            permissions[i] = getPermission(infoTypes[i]);
        }
        return permissions;
    }

    private String getPermission(String infoType) {
        // "deviceId" maps to READ_PHONE_STATE, "wifi" and "mac" both map to ACCESS_NETWORK_STATE,
        // and an empty or unknown type maps to "".
        if (TextUtils.isEmpty(infoType)) return "";
        String p = "";
        switch (infoType) {
            case "deviceId":
                p = Manifest.permission.READ_PHONE_STATE;
                break;
            case "wifi":
            case "mac":
                p = Manifest.permission.ACCESS_NETWORK_STATE;
                break;
            default:
                break;
        }
        return p;
    }

    /**
     * Keys the answers by requested type, e.g. ["deviceId","wifi"] gives
     * {"deviceId":...,"wifi":...}; repeated types collapse into one key.
     */
    private String getInfoJson(String[] infoTypes) {
        Map<String, String> infoMap = new HashMap<>();
        for (String infoType : infoTypes) {
            infoMap.put(infoType, getDeviceInfo(infoType));
        }
        return JSON.toJSONString(infoMap);
    }

    private String getDeviceInfo(String infoType) {
        // "wifi" reports the local IP address rather than a network name, and an empty or unknown
        // type gives "".
        if (TextUtils.isEmpty(infoType)) return "";
        String res = "";
        switch (infoType) {
            case "deviceId":
                res = CommonUtil.getIdentifierId(activity);
                break;
            case "wifi":
                res = CommonUtil.getLocalIpAddress();
                break;
            case "mac":
                res = CommonUtil.getMacAddress(activity);
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Returns true only when every permission is granted; a null or empty list counts as not
     * granted.
     */
    private boolean checkPermission(String[] permissions) {
        if (permissions == null || permissions.length == 0) return false;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void setDeviceInfo() {
        // Uses the infoTypes stored by the latest requestDeviceInfo call and replies through the
        // page's setDeviceInfo function.
        callJsFunction("setDeviceInfo", getInfoJson(infoTypes));
    }

    /**
     * Only the first grant result is checked; on denial the user sees a toast and the page
     * receives no setDeviceInfo call.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setDeviceInfo();
                } else {
                    ToastUtil.getInstance().showToastBottom(activity, R.string.perssion_error);
                }
                break;
        }
    }

    /**
     * Wraps the single parameter in single quotes, e.g. ("jj.selectorCallBack", "0,2") loads
     * javascript:jj.selectorCallBack('0,2'); the load is posted to the UI thread because the
     * WebView must be used there.
     */
    private void callJsFunction(final String functionName, final String param) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = "javascript:" + functionName + "('" + param + "')";
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Clears the activity, WebView, Handler and entId references; cooperateCompanyBean and
     * infoTypes stay as they are.
     */
    public void destroy() {
        activity = null;
        webView = null;
        handler = null;
        entId = null;
    }
}
