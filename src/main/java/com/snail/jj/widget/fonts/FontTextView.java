/*
 * A TextView that only forwards each constructor to AppCompatTextView and adds no behaviour, so it
 * keeps the typeface from theme and attributes.
 */
package com.snail.jj.widget.fonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 应用统一字体的 TextView（使用系统默认字体）
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
