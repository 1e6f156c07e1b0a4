/*
 * Opens the back camera for scanning and picks the supported preview size whose pixel area is
 * nearest 1280x720. It turns on continuous focus when the camera offers it and rotates the display
 * 90 degrees for portrait. openDriver must come before startPreview and requestPreviewFrame;
 * without an open camera, both do nothing. mPreviewing guards start and stop so that repeated
 * calls are harmless. closeDriver stops the preview before releasing the camera. Each
 * requestPreviewFrame delivers at most one frame, so the caller asks again for every frame it
 * wants.
 */
package com.snail.jj.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.snail.jj.utils.Logger;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机：打开后竖屏预览，按需取一帧预览数据交给解码线程。
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private static final String TAG = "CameraManager";
    /** 期望的预览尺寸（横向） */
    private static final int WANTED_WIDTH = 1280;
    private static final int WANTED_HEIGHT = 720;

    private final Context mContext;
    private Camera mCamera;
    private Point mCameraResolution;
    /**
     * True between startPreview and stopPreview. requestPreviewFrame registers its callback only
     * while this is set.
     */
    private boolean mPreviewing;

    public CameraManager(Context context) {
        mContext = context;
    }

    public synchronized boolean isOpen() {
        return mCamera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // A second open keeps the existing camera and surface and returns without error.
        if (mCamera != null) {
            return;
        }
        Camera camera = Camera.open();
        if (camera == null) {
            throw new IOException("no back camera");
        }
        // Stored before the setup calls, so that if one of them throws, the camera is still held
        // here and closeDriver can release it.
        mCamera = camera;
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            mCameraResolution = new Point(size.width, size.height);
        } else {
            Camera.Size current = parameters.getPreviewSize();
            mCameraResolution = current != null ? new Point(current.width, current.height) : new Point(WANTED_WIDTH, WANTED_HEIGHT);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // A rejected parameter set is only logged; the camera stays open and the method still
        // returns normally.
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Logger.e(TAG, "setParameters failed: " + e.getMessage());
        }
        camera.setDisplayOrientation(90);
        Logger.i(TAG, "camera opened, resolution " + mCameraResolution + ", context " + mContext.getClass().getSimpleName());
    }

    /**
     * Compares pixel areas, not aspect ratios. Against a target of 921,600, 1920x1080 (2,073,600)
     * differs by 1,152,000 and 1280x960 (1,228,800) by 307,200, so 1280x960 wins. Ties keep the
     * earlier size, and long arithmetic keeps the products from overflowing.
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size s : sizes) {
            long diff = Math.abs((long) s.width * s.height - (long) WANTED_WIDTH * WANTED_HEIGHT);
            if (diff < bestDiff) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    public synchronized void closeDriver() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public synchronized void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (mCamera != null && mPreviewing) {
            // Drops any pending one-shot request before stopping, so no frame is delivered after
            // the preview ends.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /**
     * 取下一帧预览数据，以 what 消息发给 handler（obj 为 byte[]，arg1/arg2 为宽高）
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback((data, camera) -> {
                // Read when the callback runs, not when the frame is requested. A null handler or
                // resolution drops the frame without sending a message.
                Point resolution = mCameraResolution;
                if (handler != null && resolution != null) {
                    handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
                }
            });
        }
    }

    /** 预览尺寸（横向：x 为宽，y 为高） */
    public Point getCameraResolution() {
        return mCameraResolution;
    }
}
