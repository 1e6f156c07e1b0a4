/*
 * Forces end truncation with an ellipsis, both at construction and whenever the maximum line count
 * changes.
 */
package com.snail.jj.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 多行文本超出最大行数时在末尾显示省略号
 */
public class EllipsizingTextView extends AppCompatTextView {

    public EllipsizingTextView(Context context) {
        this(context, null);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        // Delegating with textViewStyle keeps the theme's normal TextView styling for views
        // created in code.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // Reapplied after each setMaxLines call, so a new line limit is always paired with end
        // ellipsizing.
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
