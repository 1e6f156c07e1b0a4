/*
 * Checks and requests runtime permissions by small integer index into a fixed permission array,
 * and also checks the draw-over-other-apps setting. Each check returns true when nothing needs
 * asking (below Android 6.0, out-of-range input, or already granted) and false after starting a
 * request. The caller's activity must then hand the system result to onRequestPermissionsResult,
 * which reports a success flag and a permission-to-result map to an
 * OnPermissionHandleOverListener. The single-permission, varargs and overlay checks also store the
 * caller's through-action listener in a static field.
 */
package com.snail.jj;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限帮助类
 */
public class PermissionHelper {

    /**
     * REQ_PERMISSION_CODE marks the batch from checkPermissions, REQ_PERMISSION_SINGLE_CODE both
     * checkPermission overloads, and REQ_PERMISSION_OVERLAY_CODE the overlay settings screen;
     * onRequestPermissionsResult handles only these three.
     */
    public static final int REQ_PERMISSION_CODE = 0x12;
    public static final int REQ_PERMISSION_SINGLE_CODE = 0x01;
    public static final int REQ_PERMISSION_OVERLAY_CODE=0x13;

    public interface OnPermissionHandleOverListener {
        void onHandleOver(int reqCode, boolean isSuccess, Map<String, Integer> permissionResult);
    }

    public interface OnPermissionThroughActionListener {
        void onThroughAction();
    }

    /**
     * Static, so one listener is shared process-wide; each check that has to ask the user
     * overwrites it with the latest caller's listener.
     */
    public static OnPermissionThroughActionListener onPermissionThroughActionListener;

    /**
     * checkPermissions asks only for this many leading entries of fPermissions.
     */
    private static final int COUNT_REQUEST_PERMISSION = 3;

    public static class PermissionType {
        /**
         * Indices into fPermissions. READ_CONTACTS is 2 and WRITE_CONTACTS is 3 to match that
         * array's order, so a change to either list must be made in both.
         */
        public static int WRITE_EXTERNAL_STORAGE = 0;
        public static int READ_PHONE_STATE = 1;
        public static int WRITE_CONTACTS = 3;
        public static int READ_CONTACTS = 2;
        public static int RECORD_AUDIO = 4;
        public static int CAMERA = 5;
        public static int VIBRATE = 6;
        public static int LOCATION = 7;
        public static int SYSTEM_ALERT_WINDOW=8;
    }

     /**
      * Element i is the permission for PermissionType index i, from 0 to 8.
      */
     private static final String[] fPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
             Manifest.permission.READ_PHONE_STATE,
             Manifest.permission.READ_CONTACTS,
             Manifest.permission.WRITE_CONTACTS,
             Manifest.permission.RECORD_AUDIO,
             Manifest.permission.CAMERA,
             Manifest.permission.VIBRATE,
             Manifest.permission.ACCESS_FINE_LOCATION,
             Manifest.permission.SYSTEM_ALERT_WINDOW};

    public static String getToastContent(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }

        String toastContext = null;

        // VIBRATE, ACCESS_FINE_LOCATION and any unknown string get the generic error text; an
        // empty or null permission returns an empty string instead.
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                toastContext = MyApplication.getInstance().getString(R.string.perssion_phone_state);
                break;
            case Manifest.permission.CAMERA:
                toastContext = MyApplication.getInstance().getString(R.string.perssion_camera);
                break;
            case Manifest.permission.RECORD_AUDIO:
                toastContext = MyApplication.getInstance().getString(R.string.perssion_audio);
                break;
            case Manifest.permission.READ_CONTACTS:
                toastContext = MyApplication.getInstance().getString(R.string.perssion_contact_read);
                break;
            case Manifest.permission.WRITE_CONTACTS:
                toastContext = MyApplication.getInstance().getString(R.string.perssion_contact);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                toastContext = MyApplication.getInstance().getString(R.string.perssion_write_external_storage);
                break;
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                toastContext = MyApplication.getInstance().getString(R.string.perssion_float_window_tips);
                break;
            default:
                toastContext = MyApplication.getInstance().getString(R.string.perssion_error);
                break;
        }

        return toastContext;
    }


    public static boolean checkPermission(Activity activity, int permission, PermissionHelper.OnPermissionThroughActionListener listener) {

        // Out-of-range indices are treated as granted and return true without asking. For example,
        // PermissionType.CAMERA is 5, which selects Manifest.permission.CAMERA.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permission < 0 || permission >= fPermissions.length) {
            return true;
        }

        List<String> mPermissionList = new ArrayList<>();
        String curPermission = fPermissions[permission];


        if (ContextCompat.checkSelfPermission(activity, curPermission) == PackageManager.PERMISSION_DENIED) {
            mPermissionList.add(curPermission);
        }

        if (mPermissionList.size() <= 0) {
            return true;
        }


        // Set only when a request is really made, so a call that returns true leaves the previous
        // listener in place.
        PermissionHelper.onPermissionThroughActionListener = listener;

        ActivityCompat.requestPermissions(activity, mPermissionList.toArray(new String[mPermissionList.size()]), REQ_PERMISSION_SINGLE_CODE);
        return false;

    }
    @TargetApi(Build.VERSION_CODES.M)
private static void getOverlayPermission(Activity activity) {
    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
    // The package URI points the settings screen at this app's own entry.
    intent.setData(Uri.parse("package:" + MyApplication.getInstance().getPackageName()));
    activity.startActivityForResult(intent,REQ_PERMISSION_OVERLAY_CODE);
}

    public static boolean checkOverlayPermission(Activity activity, PermissionHelper.OnPermissionThroughActionListener listener){

            // Below Android 6.0, or when overlays are already allowed, this returns true.
            // Otherwise the settings page is opened with startActivityForResult under
            // REQ_PERMISSION_OVERLAY_CODE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            PermissionHelper.onPermissionThroughActionListener = listener;
            getOverlayPermission(activity);
            return false;
        }
        return true;
    }

    public static boolean checkPermission(Activity activity, PermissionHelper.OnPermissionThroughActionListener listener, int... permissions) {


        if (permissions == null) {
            return true;
        }

        // Precondition: each index must be a valid PermissionType value, since this guard checks
        // only how many indices were passed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.length < 0 || permissions.length > fPermissions.length) {
            return true;
        }

        List<String> mPermissionList = new ArrayList<>();
        // Only denied permissions are requested, so with CAMERA granted and RECORD_AUDIO denied
        // the request carries RECORD_AUDIO alone.
        for (int i = 0; i < permissions.length; i++) {
            String curPermission = fPermissions[permissions[i]];
            if (ContextCompat.checkSelfPermission(activity, curPermission) == PackageManager.PERMISSION_DENIED) {
                mPermissionList.add(curPermission);
            }
        }
        if (mPermissionList.size() <= 0) {
            return true;
        }

        PermissionHelper.onPermissionThroughActionListener = listener;
        ActivityCompat.requestPermissions(activity, mPermissionList.toArray(new String[mPermissionList.size()]), REQ_PERMISSION_SINGLE_CODE);
        return false;
    }

    public static boolean hasContactsPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Both contact permissions must be granted; if either is missing the result is false.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermissions(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || fPermissions == null || fPermissions.length <= 0) {
            return true;
        }

        List<String> mPermissionList = new ArrayList<>();

        // With COUNT_REQUEST_PERMISSION at 3, this covers external-storage write, phone state and
        // contacts read; unlike the other checks, no listener is stored here.
        for (int i = 0; i < COUNT_REQUEST_PERMISSION; i++) {
            if (ContextCompat.checkSelfPermission(activity, fPermissions[i]) == PackageManager.PERMISSION_DENIED) {
                mPermissionList.add(fPermissions[i]);
            }
        }

        if (mPermissionList.size() <= 0) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, mPermissionList.toArray(new String[mPermissionList.size()]), REQ_PERMISSION_CODE);
        return false;
    }

    /*
     * 全部处理完的结果
     * */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, OnPermissionHandleOverListener listener) {


        // Request codes other than the three known ones match no branch, so no listener is called
        // for them.
        boolean isSuccess = false;
        if (REQ_PERMISSION_OVERLAY_CODE==requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The overlay result comes straight from Settings.canDrawOverlays using the current
            // registered activity; the arrays are ignored and the listener receives a null map.
            isSuccess=Settings.canDrawOverlays(MyApplication.getInstance().getCurrentActivity());
            if (null != listener) {
                listener.onHandleOver(requestCode, isSuccess, null);
            }
            return;

        }else if (requestCode == REQ_PERMISSION_CODE || requestCode == REQ_PERMISSION_SINGLE_CODE) {
            boolean isDeny = false;

            Map<String, Integer> mResultCode = new HashMap<>();
            // Walks only up to the shorter array, and any single DENIED result makes isSuccess
            // false. CAMERA granted and RECORD_AUDIO denied gives false, with both entries in the
            // map; empty arrays give true with an empty map.
            for (int index = 0; index < Math.min(permissions.length, grantResults.length); index++) {
                String permission = permissions[index];
                mResultCode.put(permission, grantResults[index]);

                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    isDeny = true;
                }
            }

            isSuccess = !isDeny;

            if (null != listener) {
                listener.onHandleOver(requestCode, isSuccess, mResultCode);
            }
        }
    }
}
