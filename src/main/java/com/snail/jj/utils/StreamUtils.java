/*
 * Converts between InputStreams, byte arrays, Strings and Files, and writes a Bitmap or raw bytes
 * into new files created by FileUtils. The stream readers copy BUFFER_SIZE chunks into a
 * ByteArrayOutputStream until read returns -1, and the String helpers decode the collected bytes
 * with a named charset, UTF-8 by default. Some methods throw, while others print or log the
 * exception and return null or an unwritten File, so callers must check results.
 */
package com.snail.jj.utils;

import android.graphics.Bitmap;

import androidx.annotation.WorkerThread;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 用于处理流, 主要是InputStream, Byte, String 以及 File和Bitmap之间的相互转换
 */
public class StreamUtils {

    private final static String TAG = StreamUtils.class.getSimpleName();

    /**
     * Chunk size per read call (4096 bytes); it bounds each copy, not the total, which grows in
     * memory until end of stream.
     */
    public static final int BUFFER_SIZE = 1024*4;

    /**
     * 获取一个输入流的String值(使用默认的utf-8)
     *
     * @param is
     * @return
     */
    public static String InputStreamTOString(InputStream is) {
        // Delegates with UTF-8, so bytes in another encoding decode to replacement characters
        // instead of failing.
        return InputStreamTOString(is, "UTF-8");
    }

    /**
     * 将一个输入流转换成指定编码的字符串
     *
     * @param is
     * @param charsetName
     * @return
     */
    public static String InputStreamTOString(InputStream is, String charsetName) {

        byte[] data;
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            data = new byte[BUFFER_SIZE];
            int count = -1;
            // Loops until -1 and leaves the stream open for the caller to close; 10000 bytes may
            // arrive as reads of 4096, 4096 and 1808.
            while ((count = is.read(data, 0, BUFFER_SIZE)) != -1)
                outStream.write(data, 0, count);
            data = null;
            return new String(outStream.toByteArray(), charsetName);
        } catch (IOException e) {
            // Also catches an unknown charsetName, since UnsupportedEncodingException is an
            // IOException; either way the caller gets null.
            Logger.e(TAG, "InputStreamTOString", e);
        }
        return null;
    }


    /**
     * 将一个字符串转化为输入流
     *
     * @param sourceStr
     * @return
     * @throws Exception
     */
    public static InputStream StringTOInputStream(String sourceStr) throws Exception {
        // Encodes as UTF-8, matching InputStreamTOString's default so a round trip returns the
        // same text.
        return new ByteArrayInputStream(sourceStr.getBytes("UTF-8"));
    }


    /**
     * 将输入流转化为byte数组
     *
     * @param is
     * @return
     * @throws IOException
     */
    public static byte[] InputStreamTOByte(InputStream is) throws IOException {

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        while ((count = is.read(data, 0, BUFFER_SIZE)) != -1)
            outStream.write(data, 0, count);
        // Unlike InputStreamTOString, read failures propagate here, and the stream is not closed.
        return outStream.toByteArray();
    }

    /**
     * 将Byte数组转化为输入流
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static InputStream byteTOInputStream(byte[] data) throws Exception {
        return new ByteArrayInputStream(data);
    }

    /**
     * 将一个Bitmap对象保存为文件
     *
     * @param bitmap
     * @return
     */
    public static File saveBitmapFile(Bitmap bitmap) {
        File file = null;
        try {
            file = FileUtils.createFile(FileUtils.createTimePath(), true);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                    file));
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            // The file reference reached so far is still returned, or null if creation failed, so
            // a returned File does not prove the bitmap was written.
            e.printStackTrace();

        }
        return file;
    }
    /**
     * Writes all bytes to a new file at the FileUtils small-avatar path, returning it on the same
     * terms as saveBitmapFile; disk I/O keeps it off the main thread.
     */
    @WorkerThread
    public static File saveByteToFile(byte[] mBytes){
        File file = null;
        try {
            file = FileUtils.createFile(FileUtils.createSmallAvatarPath(), true);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(mBytes);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 将Byte数组转化为String
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static String byteTOString(byte[] data) throws Exception {
        // Routes through InputStreamTOString, so the bytes always decode as UTF-8.
        return StreamUtils.InputStreamTOString(StreamUtils.byteTOInputStream(data));
    }

    /**
     * 转换file转为数组
     *
     * @param file
     * @return
     */
    public static byte[] fileTOByte(File file) {
        byte[] buffer = null;
        // A missing path or a directory returns null before any stream opens.
        if (!file.exists() || !file.isFile())
            return null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            buffer = bos.toByteArray();
            return buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams close in finally on success or failure; a close error is only printed.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return buffer;
    }

    /**
     * 将Byte数组转化为指定编码的String
     *
     * @param data
     * @param charsetName
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String byteTOString(byte[] data, String charsetName) throws UnsupportedEncodingException {
        return new String(data, charsetName);
    }

    /**
     * 将File转化为指定编码的String
     *
     * @param file
     * @return
     */
    public static String fileTOString(File file, String charsetName) {
        byte[] data = fileTOByte(file);
        // An empty file yields null, like a missing file or read error, not an empty string.
        if (data != null && data.length > 0) {
            try {
                return byteTOString(data, charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
