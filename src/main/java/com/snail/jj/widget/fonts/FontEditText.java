/*
 * An EditText that only forwards each constructor to AppCompatEditText and adds no behaviour, so
 * it keeps the typeface from theme and attributes.
 */
package com.snail.jj.widget.fonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 应用统一字体的 EditText（使用系统默认字体）
 */
public class FontEditText extends AppCompatEditText {

    public FontEditText(Context context) {
        super(context);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
