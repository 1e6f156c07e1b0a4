/*
 * Helpers that turn images into bitmaps, bytes and files. getImageThumbnail reads an image file at
 * a reduced size, scales it so its long side fits maxWidth, and hands it to compressImage.
 * compressImage lowers the JPEG quality until the bytes fit a size limit. The other methods fetch
 * a bitmap over HTTP, make a scaled video frame, write a bitmap to disk and optionally register it
 * with the media scanner, or convert between bitmaps and bytes. Failures come back as null or
 * false rather than as exceptions.
 */
package com.snail.jj.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;

import com.snail.jj.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * Log tag used by the two methods that report errors.
     */
    private static final String TAG = "BitmapUtils";

    /** 缩略图压缩后的最大字节数 */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * 生成最长边不超过 maxWidth 的JPEG缩略图字节，失败返回 null
     */
    public static byte[] getImageThumbnail(String path, int maxWidth) {
        // With inJustDecodeBounds, the first decode reads only the width and height, so no pixel
        // memory is taken to choose the sample size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // An unreadable or missing file leaves the sizes at 0 or below, so null is returned before
        // any full decode.
        if (longSide <= 0) {
            return null;
        }
        int sample = 1;
        // The sample size doubles for as long as halving again still leaves the long side at or
        // above maxWidth. For example, long side 4000 and maxWidth 480 give 2000, 1000 and 500
        // (all kept), then 250 (stopped), so sample 8 decodes to about 500.
        while (longSide / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The decoded bitmap can still be larger than maxWidth, because sampling only halves. For
        // example, 500x375 with maxWidth 480 gives scale 0.96 and a result of 480x360. A bitmap
        // that already fits keeps scale 1.
        float scale = Math.min(1f, (float) maxWidth / Math.max(w, h));
        if (scale < 1f) {
            // Math.max(1, ...) stops a very thin image from scaling to a zero width or height,
            // which createScaledBitmap does not accept.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
            // createScaledBitmap may hand back the same instance. Recycling it in that case would
            // destroy the bitmap that is about to be compressed.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        // The final bitmap is not recycled here after compression.
        return compressImage(bitmap);
    }

    /**
     * JPEG压缩，质量逐步降低直到不超过32KB（最低质量10）
     */
    public static byte[] compressImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoding starts at quality 90 and steps down by 10 until the bytes are within
        // THUMB_MAX_BYTES or quality reaches 10. That is at most nine encodes, and the result can
        // still be larger than the limit at quality 10.
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > THUMB_MAX_BYTES && quality > 10) {
            // The reset is needed because each new encode must replace the bytes of the previous
            // one, not append to them.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * 视频缩略图，宽度缩放到 width
     *
     * @param kind MediaStore.Video.Thumbnails.MINI_KIND / MICRO_KIND
     */
    public static Bitmap getVideoThumbPic(String path, int kind, int width) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        // A null frame, or one already no wider than width, is returned as is. It is never
        // enlarged.
        if (bitmap == null || bitmap.getWidth() <= width) {
            return bitmap;
        }
        // Multiplying before dividing keeps the aspect ratio in integer maths. For example,
        // 1280x720 with width 320 gives 720*320/1280 = 180.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        // OPTIONS_RECYCLE_INPUT recycles the source frame, so only the returned bitmap stays
        // valid.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** 下载网络图片，失败返回 null */
    public static Bitmap getHttpBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting waits at most 5 seconds, and each read waits at most 10 seconds before
            // failing into the catch.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            InputStream in = conn.getInputStream();
            // decodeStream returns null for data it cannot decode. That gives a null result
            // without any exception.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Logger.e(TAG, "getHttpBitmap, " + url + " : " + e.getMessage());
            return null;
        } finally {
            // The connection is released in finally, so it is closed on both the success path and
            // the error path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 保存图片到文件，格式按扩展名（.png 为 PNG，其余 JPEG）
     *
     * @param scan 保存后通知媒体库，使图片出现在相册中
     * @return 是否保存成功
     */
    public static boolean bitmap2File(Bitmap bitmap, String path, int quality, boolean scan) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = FileUtils.createFile(path, true);
        // The extension check ignores case. For PNG the quality argument has no effect, because
        // PNG is lossless.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A failed compress returns false. The finally block still closes the stream.
            if (!bitmap.compress(format, quality, out)) {
                return false;
            }
            out.flush();
        } catch (IOException e) {
            Logger.e(TAG, "bitmap2File, " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The media scanner is notified only after a successful write.
        if (scan) {
            // scanFile runs asynchronously and is given no MIME type or callback, so this method
            // returns before the scan finishes.
            MediaScannerConnection.scanFile(MyApplication.getInstance(), new String[]{file.getAbsolutePath()}, null, null);
        }
        return true;
    }

    /**
     * Encodes as PNG, which is lossless, so the 100 quality value is ignored. Returns null for a
     * null bitmap.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap bytes2Bitmap(byte[] bytes) {
        // Null or empty input returns null without decoding. Bytes that cannot be decoded also
        // yield null from decodeByteArray.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
