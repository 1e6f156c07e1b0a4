/*
 * Runs a fixed startup sequence for screens: preOnCreate, the parent onCreate, nextOnCreate,
 * registration of a broadcast receiver, then a runtime-permission check through EasyPermissions.
 * nextStep runs once every permission from requirePermissions is held, either straight from
 * onCreate or later from onPermissionsGranted. A denial reported by EasyPermissions shows a toast
 * and finishes the screen. The inner receiver forwards each matching broadcast to
 * handleBroadcastEvent; its actions come from registerAction, plus network and Wi-Fi actions when
 * isNetworkMonitor is true. It is unregistered after the parent's onDestroy.
 */
package com.dalleto.webrtc.ui.base.activity.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalleto.webrtc.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 负责系统广播监听、权限请求处理，为子类暴露抽象方法
 */
public abstract class PBActivity extends ExceptionRActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Equals 1 << 24 (16777216); sendBroadcastInternal adds it to outgoing broadcasts only on
     * Android O and later.
     */
    final static private int FLAG_ACTIVITY_PREVIOUS_IS_TOP = 1 << 24;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Runs before the parent's onCreate, so it cannot rely on anything that onCreate sets up.
     */
    protected abstract void preOnCreate(@Nullable Bundle savedInstanceState);
    /**
     * Runs after the parent's onCreate but before the receiver is registered and permissions are
     * checked, so nextStep has not run yet.
     */
    protected abstract void nextOnCreate(@Nullable Bundle savedInstanceState);
    // 继承PermissionCallbacks后需要实现的两个方法
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // EasyPermissions calls this with the granted subset. If some permissions are also denied,
        // nextStep is skipped and onPermissionsDenied follows and finishes the activity.
        if (EasyPermissions.hasPermissions(this, requirePermissions())) {
            nextStep();
        }
    }
    /**
     * Finishing here means nextStep is never reached for this launch.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        logAndToast(getResources().getString(R.string.video_permissions_fail));
        finish();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted and/or
        // onPermissionsDenied on this object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        preOnCreate(bundle);
        super.onCreate(bundle);
        nextOnCreate(bundle);
        // The receiver is registered before the permission check, so broadcasts can reach
        // handleBroadcastEvent while the permission dialog is still open.
        registerSystemReceiver();
        acquirePermissionRequest();
    }

    @Override
    protected void onDestroy() {
        // Parent teardown runs first, which restores the saved exception handler; the receiver is
        // removed afterwards.
        super.onDestroy();
        unregisterSystemReceiver();
    }

    public abstract void displayAvatar(String imgUrl, ImageView imageView);

    /**
     * Empty default; subclasses override this and notifyDataset to act on these requests.
     */
    public void searchInfos(int what ,Object object){

    }

    public void notifyDataset(int what ,Object object){

    }

    protected abstract void handleActivityResult(int requestCode, int resultCode, Intent data) ;


    /**
     * Every result goes only to handleActivityResult; super.onActivityResult is not called here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode ,resultCode ,data);
    }

    /**
     * The layout flags let content draw behind the bars, and the sticky immersive flag makes a
     * swipe reveal the bars only briefly.
     */
    protected void hideSystemUI() {
        final int flags =
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void registerSystemReceiver(){
        broadcastReceiver = new PBActivity.EventBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Subclass actions go in first; the network and Wi-Fi actions are appended only when
        // isNetworkMonitor returns true.
        registerAction(intentFilter);
        if(isNetworkMonitor()){
            intentFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
            intentFilter.addAction("android.net.ethernet.STATE_CHANGE");
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        }
        registerReceiver(broadcastReceiver , intentFilter);
    }

    protected void unregisterSystemReceiver(){
        // The null check covers a destroy that happens before onCreate reached
        // registerSystemReceiver.
        if(broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
        }
    }


    protected abstract void handleBroadcastEvent(Intent intent);

    protected abstract boolean isNetworkMonitor();

    protected abstract void registerAction(IntentFilter intentFilter);


    /**
     * 第一步请求权限
     */
    private void acquirePermissionRequest() {
        // If everything is already granted, nextStep runs synchronously inside onCreate. Otherwise
        // the whole requirePermissions array is requested with request code 0.
        if(EasyPermissions.hasPermissions(this, requirePermissions())){
            nextStep();
        }else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.video_permissions_tips), 0, requirePermissions());
        }
    }
    /**
     * Stops at the first permission that is not granted: it toasts that permission's name, sets
     * RESULT_CANCELED and finishes. When all are granted it does nothing.
     */
    protected void checkPermissions() {
        for (String permission : requirePermissions()) {
            int permissionCode = checkCallingOrSelfPermission(permission);
            if (permissionCode != PackageManager.PERMISSION_GRANTED) {
                logAndToast("Permission " + permission + " is not granted");
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
    }

    protected abstract void logAndToast(String msg);

    /**
     * 第二步,权限获取后执行
     */
    protected abstract void nextStep();

    /**
     * 发送广播
     */

    @SuppressLint("WrongConstant")
    protected void sendBroadcastInternal(Intent intent){
        // The flag is added only on API 26 and later; the broadcast goes out through the
        // application context either way.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            intent.addFlags(FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        }
        //发送广播
        getApplicationContext().sendBroadcast(intent);
    }
    /**
     * 需要请求的权限，由子类提供
     */
    protected abstract String[] requirePermissions();

    /**
     * A non-static inner class, so each instance calls back into the activity that created it.
     */
    protected class EventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*系统事件监听*/
            handleBroadcastEvent(intent);
        }
    }

}
