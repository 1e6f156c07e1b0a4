/*
 * Opens the Matisse gallery picker, limited to image MIME types and to at most maxNum picks, and
 * reports the result to the calling activity under requestCode.
 */
package com.snail.jj.utils;

import android.app.Activity;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

/**
 * 相册选图
 */
public class ImageUtil {

    /**
     * 打开相册选择图片，结果在 onActivityResult 中由 Matisse.obtainPathResult 取得
     *
     * @param maxNum 最多可选张数
     */
    public static void selectImage(Activity activity, int requestCode, int maxNum) {
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .maxSelectable(maxNum)
                .forResult(requestCode);
    }
}
