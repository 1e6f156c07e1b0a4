/*
 * Converts strings, files, bitmaps and byte arrays to and from Base64 text with
 * android.util.Base64. Every encoder passes its bytes to encodeBytes, which produces single-line
 * output. Every decoder goes through decodeToBytes, which retries once with NO_PADDING when the
 * default decode throws. decode and decodeToBitmap swallow errors, while decodeToBytes lets a
 * second failure reach its caller.
 */
package com.snail.jj.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

public class Base64Tools {

    /**
     * 将str字符串转化成base64字符串
     *
     * @param str 需要编码的字符串
     * @return base64字符串
     * @throws UnsupportedEncodingException
     */
    public static String encode(String str) throws UnsupportedEncodingException {
        // Example: "hi" is the UTF-8 bytes 0x68 0x69 and encodes to "aGk=".
        return encodeBytes(str.getBytes("UTF-8"));
    }

    /**
     * 将base64字符串转化成原始字符串，失败时返回传入的字符串
     *
     * @param base64str base64字符串
     * @return 原始字符串
     */
    public static String decode(String base64str) {
        // Starts as the input, so any failure returns the input unchanged.
        String str = base64str;
        try {
            byte[] bytes = decodeToBytes(base64str);
            str = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 将文件转化成base64字符串
     *
     * @param file 需要编码的文件
     * @return base64字符串
     * @throws FileNotFoundException
     * @throws UnsupportedEncodingException
     */
    public static String encodeFile(File file) throws FileNotFoundException, UnsupportedEncodingException {
        byte[] bytes = StreamUtils.fileTOByte(file);
        return encodeBytes(bytes);
    }

    /**
     * 将图片转化成base64字符串
     *
     * @param bitmap 需要编码的图片
     * @return base64字符串
     * @throws UnsupportedEncodingException
     */
    public static String encodeBitmap(Bitmap bitmap) throws UnsupportedEncodingException {
        byte[] bytes = BitmapUtils.bitmap2Bytes(bitmap);
        return encodeBytes(bytes);
    }

    /**
     * 将byte[]转化成base64字符串
     *
     * @param bytes 需要编码的byte[]数据
     * @return base64字符串
     * @throws UnsupportedEncodingException
     */
    public static String encodeBytes(byte[] bytes) throws UnsupportedEncodingException {
        // A null array encodes to an empty string.
        if (bytes == null) {
            return "";
        }
        String bsse64 = "";
        try {
            // NO_WRAP leaves out line breaks, giving a single-line string.
            bsse64 = new String(Base64.encode(bytes, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            bsse64 = new String(Base64.encode(bytes, Base64.NO_PADDING), "UTF-8");
        }
        return bsse64;
    }

    /**
     * 将base64字符串转化成bitmap
     *
     * @param base64str base64字符串
     * @return 图片
     */
    public static Bitmap decodeToBitmap(String base64str) {
        // Stays empty if decoding fails, so the bitmap is then built from zero bytes.
        byte[] bytes = new byte[0];
        try {
            bytes = decodeToBytes(base64str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BitmapUtils.bytes2Bitmap(bytes);
    }

    /**
     * 将base64字符串转化成byte[]
     *
     * @param base64 base64字符串
     * @return byte[]数据
     */
    public static byte[] decodeToBytes(String base64) throws Exception {
        // Null is treated as empty and decodes to an empty array.
        if (base64 == null) {
            base64 = "";
        }
        byte[] bytes = base64.getBytes("UTF-8");
        try {
            // bytes is reassigned only on success, so the fallback decodes the original text
            // again; if it also throws, the exception reaches the caller.
            bytes = Base64.decode(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            bytes = Base64.decode(bytes, Base64.NO_PADDING);
        }
        return bytes;
    }

}
