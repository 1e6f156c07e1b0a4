/*
 * Installs one TextWatcher at construction, which passes the full text to a single optional
 * TextChangeListener after every change.
 */
package com.snail.jj.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 搜索输入框：内容变化时把当前文本回调给 TextChangeListener
 */
public class CustomEditText extends AppCompatEditText {

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    /**
     * Only one listener is held: a second setTextChangeListener call replaces the first, and null
     * stops callbacks.
     */
    private TextChangeListener mTextChangeListener;

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after the edit is applied, for typing and for setText alike, so the listener
            // sees the whole current text rather than the changed range.
            @Override
            public void afterTextChanged(Editable s) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.onTextChanged(s.toString());
                }
            }
        });
    }

    public void setTextChangeListener(TextChangeListener listener) {
        mTextChangeListener = listener;
    }
}
