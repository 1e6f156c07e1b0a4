/*
 * Runs the scan loop between the main thread and a dedicated decode thread. The constructor starts
 * the preview and asks CameraManager for one frame, which goes to the decode handler. decode
 * rotates the frame to portrait, crops it to the activity's rect and runs the ZXing reader. It
 * then posts decode_succeeded or decode_failed back to this main-looper handler. A failure
 * requests the next frame, while a success leaves the loop idle until a restart_preview message
 * arrives. quitSynchronously ends the loop and the thread.
 */
package com.snail.jj.zxing.util;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.snail.jj.R;
import com.snail.jj.block.oa.snail.ui.MipcaActivityCapture;
import com.snail.jj.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫码界面的消息处理：开启预览，在解码线程中逐帧解码，解出后交给界面的 handleDecode。
 */
public class CaptureActivityHandler extends Handler {

    /** 一维码 */
    public static final int BARCODE_MODE = 0x100;
    /** 二维码 */
    public static final int QRCODE_MODE = 0x200;
    /** 全部 */
    public static final int ALL_MODE = BARCODE_MODE | QRCODE_MODE;

    private enum State {PREVIEW, SUCCESS, DONE}

    private final MipcaActivityCapture mActivity;
    private final CameraManager mCameraManager;
    private final HandlerThread mDecodeThread;
    private final Handler mDecodeHandler;
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * SUCCESS means no frame is requested and a restart may request one. PREVIEW means a frame or
     * a decode is in flight. DONE is set only by quitSynchronously.
     */
    private State mState;

    public CaptureActivityHandler(MipcaActivityCapture activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        mActivity = activity;
        mCameraManager = cameraManager;
        mReader.setHints(buildHints(decodeMode));
        mDecodeThread = new HandlerThread("zxing-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // Starting in SUCCESS lets the restartPreviewAndDecode call below pass its check and
        // request the first frame.
        mState = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    /**
     * decodeMode is a bit mask. BARCODE_MODE adds nine one-dimensional formats, QRCODE_MODE adds
     * QR_CODE, and ALL_MODE (0x300) adds all ten. A mode with neither bit set gives an empty
     * format list.
     */
    static Map<DecodeHintType, Object> buildHints(int decodeMode) {
        Collection<BarcodeFormat> formats = new ArrayList<>();
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                    BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return hints;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            mState = State.SUCCESS;
            // The message data is the empty Bundle that decode attached.
            mActivity.handleDecode((Result) message.obj, message.getData());
        } else if (message.what == R.id.decode_failed) {
            // 未解出，继续取下一帧
            mState = State.PREVIEW;
            mCameraManager.requestPreviewFrame(mDecodeHandler, R.id.decode);
        }
    }

    private void restartPreviewAndDecode() {
        // Acts only from SUCCESS, so a restart while a frame is already pending does not register
        // a second request.
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            mCameraManager.requestPreviewFrame(mDecodeHandler, R.id.decode);
        }
    }

    /** 在解码线程中执行：竖屏预览需先把横向帧旋转90度，再按取景框裁剪 */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) of the landscape frame moves to row x, column height-1-y, a
                // clockwise quarter turn. For a 4x2 frame, (0,0) lands at index 1 and (3,1) at
                // index 6. Only the first width*height bytes are moved; the rest of the new array
                // stays zero.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int rotatedWidth = height;
        int rotatedHeight = width;
        Result result = null;
        Rect rect = mActivity.getCropRect();
        PlanarYUVLuminanceSource source = buildLuminanceSource(rotated, rotatedWidth, rotatedHeight, rect);
        if (source != null) {
            try {
                result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException ignored) {
                // 本帧没有可识别的码
            } finally {
                // Runs whether or not a code was found, so state from decodeWithState never
                // carries into the next frame.
                mReader.reset();
            }
        }
        if (result != null) {
            Message message = Message.obtain(this, R.id.decode_succeeded, result);
            message.setData(new Bundle());
            message.sendToTarget();
        } else {
            Message.obtain(this, R.id.decode_failed).sendToTarget();
        }
    }

    /**
     * Clamps the rect to the frame: left and top are raised to 0, and width and height are cut at
     * the frame edge. For a 720x1280 frame and the rect (600, 100, 900, 400), the crop is 120x300
     * at (600, 100). A rect wholly outside the frame gives null, which decode reports as a failed
     * frame. A null or empty rect uses the whole frame.
     */
    static PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, Rect rect) {
        if (rect == null || rect.isEmpty()) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        int left = Math.max(0, rect.left);
        int top = Math.max(0, rect.top);
        int w = Math.min(rect.width(), width - left);
        int h = Math.min(rect.height(), height - top);
        if (w <= 0 || h <= 0) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
    }

    /**
     * Sets DONE and stops the preview first so that no new frame is handed over. It then waits up
     * to 500 ms for the decode thread and removes queued results so that none reach the activity
     * afterwards.
     */
    public void quitSynchronously() {
        mState = State.DONE;
        mCameraManager.stopPreview();
        mDecodeThread.quit();
        try {
            mDecodeThread.join(500L);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.restart_preview);
    }
}
