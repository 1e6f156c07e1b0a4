/*
 * Resolves one theme attribute from the given Context into a Drawable, a resource id or a color,
 * each time reading index 0 of a one-element TypedArray and recycling it before returning.
 */
package com.snail.jj.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Description: 获取主题颜色
 */
public class ThemeUtils {
    public static Drawable getDrawableByAttr(Context context, int resId) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{resId});
        Drawable d = typedArray.getDrawable(0);
        typedArray.recycle();
        return d;
    }

    public static int getResuorceByAttr(Context context, int resId) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{resId});
        int i = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return i;
    }

    public static int getColorByAttr(Context context, int resId) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{resId});
        // Falls back to 0xFFFFFF when the attribute is unset or holds no color.
        int i = typedArray.getColor(0, 0xFFFFFF);
        typedArray.recycle();
        return i;
    }


}
