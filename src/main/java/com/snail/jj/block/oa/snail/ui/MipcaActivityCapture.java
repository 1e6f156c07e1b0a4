/*
 * Runs a camera QR scanner whose action on a decoded text depends on the entry type passed in the
 * launch intent. For registration the type posts the text on the event bus and closes; for OA it
 * opens a result screen; for adding friends it handles "userid:" and "QrLogin:" prefixes. The
 * camera's life follows the activity and its surface. onResume builds fresh camera and beep
 * managers and opens the camera once a surface exists, either directly or from surfaceCreated.
 * onPause stops the decode handler and releases both managers. When the camera opens, a crop
 * rectangle is computed that maps the on-screen square frame into camera-resolution coordinates
 * for the decoder.
 */
package com.snail.jj.block.oa.snail.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.snail.jj.MyApplication;
import com.snail.jj.PermissionHelper;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.friend.MyCaptureActivity;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.login.util.LoginModeUtils;
import com.snail.jj.block.oa.snail.ui.presenter.ScanPresenter;
import com.snail.jj.block.oa.snail.ui.presenter.ScanView;
import com.snail.jj.block.scan.login.ScanLoginActivity;
import com.snail.jj.event.BusProvider;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.zxing.camera.CameraManager;
import com.snail.jj.zxing.util.BeepManager;
import com.snail.jj.zxing.util.CaptureActivityHandler;
import com.snail.jj.zxing.util.InactivityTimer;

import java.lang.reflect.Field;

public class MipcaActivityCapture extends BaseFragmentActivity implements SurfaceHolder.Callback, View.OnClickListener, ScanView {

    private final String TAG = MipcaActivityCapture.class.getSimpleName();

    private CaptureActivityHandler handler;
    /**
     * Tracks whether the preview surface currently exists; surfaceCreated sets it and
     * surfaceDestroyed clears it, and it decides whether onResume can open the camera at once.
     */
    private boolean isHasSurface = false;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    private SurfaceView scanPreview = null;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView scanLine;

    /**
     * Null until initCrop runs after the camera opens; read by the decode side through
     * getCropRect.
     */
    private Rect mCropRect = null;

    private TextView tv_my_capture;

    private CameraManager cameraManager;
    private ScanPresenter scanPresenter;

    /** 三种扫描入口： 1.添加好友    2.OA    3.注册   */
    private static final String KEY_SCAN_TYPE = "key_scan_type";
    public static final String TYPE_SCAN_ADD_FRIEND = "key_scan_add_friend";
    public static final String TYPE_SCAN_OA = "key_scan_oa";
    public static final String TYPE_SCAN_REGISTER = "key_scan_register";
    private String type;

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Uses the application context, so the started activity is not tied to any caller's context.
     */
    private static Intent newIntent(String type) {
        Intent intent = new Intent(MyApplication.getInstance(), MipcaActivityCapture.class);
        intent.putExtra(KEY_SCAN_TYPE, type);
        return intent;
    }

    /**
     * Starts the scanner directly when checkPermission returns true. The listener handed to
     * PermissionHelper starts it too when its onThroughAction is called, so both paths open the
     * same screen.
     */
    public static void gotoCaptureActivity(final String type) {
        boolean isGranted = PermissionHelper.checkPermission(MyApplication.getInstance().getCurrentActivity(),
                PermissionHelper.PermissionType.CAMERA, new PermissionHelper.OnPermissionThroughActionListener() {
                    @Override
                    public void onThroughAction() {
                        ActivityTrans.startActivityRightIn(MyApplication.getInstance().getCurrentActivity(), newIntent(type));
                    }
                });
        if (isGranted) {
            ActivityTrans.startActivityRightIn(MyApplication.getInstance().getCurrentActivity(), newIntent(type));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getIntent().getStringExtra(KEY_SCAN_TYPE);
        initActionBar();
        // Keeps the display awake while scanning so the preview does not dim mid-scan.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_capture);
        scanPresenter = new ScanPresenter(this);
        scanPreview = (SurfaceView) findViewById(R.id.capture_preview);
        scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        tv_my_capture = (TextView) findViewById(R.id.tv_my_capture);

        inactivityTimer = new InactivityTimer(this);

        if (type.equals(TYPE_SCAN_ADD_FRIEND)) {
            tv_my_capture.setVisibility(View.VISIBLE);
        } else {
            tv_my_capture.setVisibility(View.GONE);
        }

        tv_my_capture.setOnClickListener(this);
        // Sizes the crop frame before layout, so its final width and height are ready when
        // initCrop later reads them.
        setScanCropViewSize();

        // The scan line slides from the frame's top to 90% of its parent's height over 4.5 s, then
        // reverses, and repeats forever.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(4500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        scanLine.startAnimation(animation);
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionbarTitle(getString(R.string.quick_mark));
    }

    private void setScanCropViewSize() {
        int width = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = scanCropView.getLayoutParams();
        // Square frame three quarters of the screen width; for example, a 1080 px wide screen
        // gives an 810 × 810 px frame.
        layoutParams.height = layoutParams.width = width * 3 / 4;
        scanCropView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // New managers on each resume because onPause closes and nulls them. handler is reset so
        // initCamera builds a new one for this camera.
        cameraManager = new CameraManager(this);
        beepManager = new BeepManager(this);

        handler = null;

        // If the surface survived the pause the camera opens now; otherwise opening waits for
        // surfaceCreated.
        if (isHasSurface) {
            initCamera(scanPreview.getHolder());
        } else {
            scanPreview.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        // The decode handler is stopped and dropped before the driver is closed, and both managers
        // are nulled so no stale instance is reused after resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        beepManager = null;
        cameraManager = null;
        // With a live surface the callback stays registered so surfaceDestroyed can still clear
        // isHasSurface.
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag prevents a second open when the surface is created again while one is already
        // tracked.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isHasSurface = false;
    }

    /**
     * 处理扫描结果
     *
     * @param result
     * @param bundle
     */
    public void handleDecode(Result result, Bundle bundle) {
        // Each decode resets the inactivity timer and plays the beep and vibration before the text
        // is dispatched.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        String resultString = result.getText();

        Logger.i(TAG, "-----------scan result = " + resultString);
        switch (type) {
            case TYPE_SCAN_REGISTER :
                BusProvider.getInstance().post(resultString);
                finish();
                break;
            // The scanner stays open under the result screen, unlike the register and login
            // branches, which finish.
            case TYPE_SCAN_OA :
                Intent intent = new Intent(this, ResultOfScanActivity.class);
                intent.putExtra("QRCode", resultString);
                startActivity(intent);
                break;
            case TYPE_SCAN_ADD_FRIEND :
                if (TextUtils.isEmpty(resultString)) {
                    return;
                } else if (resultString.startsWith("userid:")) {
                    // replace removes every occurrence of the prefix; for example, "userid:42"
                    // becomes "42" before the user lookup.
                    String userId = resultString.replace("userid:", "");
                    scanPresenter.queryUser(userId);
                } else if (resultString.startsWith("QrLogin:")) {
                    ScanLoginActivity.startActivity(this, resultString.replace("QrLogin:", ""));
                    finish();
                }
                break;
        }
    }

    /**
     * Cancel dismisses and closes the scanner. Confirm logs out the XMPP account and opens the
     * login page in a fresh cleared task, carrying the scanned invitation code.
     */
    private void showQuitDialog(final String invitationCode) {
        final Dialog mDialog = DialogManager.getInstance().createYesNoDialog(this, getString(R.string.message_register_invitation_code));
        TextView cancel = (TextView) mDialog.findViewById(R.id.update_cancle);
        TextView sure = (TextView) mDialog.findViewById(R.id.update_ensure);
        cancel.setText(R.string.cancle);
        sure.setText(R.string.ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                XmppTools.getInstance().logoutAccount();
                Intent intent = new Intent(MipcaActivityCapture.this, LoginModeUtils.getLoginPage());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("key_invitation_code", invitationCode);
                ActivityTrans.startActivityRightIn(MipcaActivityCapture.this, intent);
                ActivityTrans.finishActivityRightOut(MipcaActivityCapture.this);
            }
        });
        mDialog.show();
    }

    /**
     * 初始化camera
     *
     * @param surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // A null holder is a programming error and fails loudly, unlike camera failures, which
        // show a dialog.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Skips reopening when the camera is already open.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // Only one handler per resume, since onResume nulls it first.
            if (handler == null) {
                handler = new CaptureActivityHandler(this, cameraManager, 768);
            }
            initCrop();
        } catch (Exception e) {
            showError();
            e.printStackTrace();
        }
    }

    /**
     * Asks the decode handler to restart the preview later; it does nothing while paused, when
     * handler is null.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    /**
     * 初始化截图的位置
     */
    private void initCrop() {
        // The camera resolution's y is paired with the view's width and its x with the view's
        // height, so the frame is scaled across swapped axes. Example: with camera y 720 and
        // container width 1080, a frame at x offset 135 and 810 wide maps to x = 135*720/1080 = 90
        // and width = 810*720/1080 = 540.
        int screenHeight = cameraManager.getCameraResolution().y;
        int screenWidth = cameraManager.getCameraResolution().x;

        int[] position = new int[2];
        scanCropView.getLocationInWindow(position);
        int xOffset = position[0];
        // Window coordinates include the status bar, so its height is subtracted to measure from
        // the content top.
        int yOffset = position[1] - getStatusBarHeight();
        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();
        int containerWidth = scanContainer.getWidth();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Uses the full display height rather than the container's own height as the vertical
        // reference.
        int containerHeight = displayMetrics.heightPixels;

        int x = xOffset * screenHeight / containerWidth;
        int y = yOffset * screenWidth / containerHeight;
        int width = cropWidth * screenHeight / containerWidth;
        int height = cropHeight * screenWidth / containerHeight;

        mCropRect = new Rect(x, y, x + width, y + height);
    }

    private int getStatusBarHeight() {
        try {
            // Reads the internal status_bar_height dimension id by reflection and resolves it to
            // pixels. Any failure returns 0, which leaves the y offset uncorrected.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void showError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(MyApplication.getInstance().getString(R.string.camera_power_error))
                .setMessage(MyApplication.getInstance().getString(R.string.camera_power_tip))
                .setNegativeButton(MyApplication.getInstance().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the user's own code screen also closes the scanner.
            case R.id.tv_my_capture:
                ActivityTrans.startActivityRightIn(this, new Intent(this, MyCaptureActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void showProgress() {
        initProgressDialog(true);
    }

    @Override
    public void dismissProgress() {
        initProgressDialog(false);
    }

    @Override
    public Context getContext() {
        return this;
    }

}
