/*
 * A phone-type EditText whose TextWatcher rewrites the text into 3-4-4 groups after each edit. The
 * cursor is kept after the same number of digits, and the number without separators goes to the
 * optional listener.
 */
package com.snail.jj.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.snail.jj.block.login.ui.help.OnDivisionTextChangerListener;

/**
 * 手机号输入框：按 3-4-4 位以空格分隔显示（如 "138 1234 5678"），
 * getContent() 与回调给出去掉空格的号码。
 */
public class RongDivisionEditText extends AppCompatEditText {

    private static final char SEPARATOR = ' ';

    private OnDivisionTextChangerListener mListener;
    /**
     * True only while the watcher replaces the text; s.replace re-enters afterTextChanged, which
     * must then return at once.
     */
    private boolean mFormatting;

    public RongDivisionEditText(Context context) {
        super(context);
        init();
    }

    public RongDivisionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RongDivisionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mFormatting) {
                    return;
                }
                String digits = strip(s.toString());
                String formatted = divide(digits);
                if (!formatted.equals(s.toString())) {
                    mFormatting = true;
                    int selection = getSelectionEnd();
                    // Counts the non-space characters before the cursor. Example: deleting "8"
                    // from "138 1234 5678" leaves "13 1234 5678" with the cursor at 2. The digits
                    // "1312345678" reformat to "131 2345 678", and the cursor goes back to 2.
                    int digitsBefore = strip(s.subSequence(0, Math.min(selection, s.length())).toString()).length();
                    s.replace(0, s.length(), formatted);
                    setSelection(positionOf(formatted, digitsBefore));
                    mFormatting = false;
                }
                // Reached only in the outer call, once per edit, with the stripped digits even
                // when no reformat was needed.
                if (mListener != null) {
                    mListener.onDivisionTextChangerListener(digits);
                }
            }
        });
    }

    /** 去掉分隔符后的号码 */
    public String getContent() {
        return strip(getText() == null ? "" : getText().toString());
    }

    public void setPhone(String phone) {
        // setText also passes through the watcher; since the text is already formatted, only the
        // listener fires.
        setText(divide(strip(phone == null ? "" : phone)));
        setSelection(getText() == null ? 0 : getText().length());
    }

    public void setOnDivisionTextChangerListener(OnDivisionTextChangerListener listener) {
        mListener = listener;
    }

    static String strip(String s) {
        // Only spaces are removed; other characters the phone keyboard allows, such as '+' or '-',
        // stay and are grouped like digits.
        return s.replace(String.valueOf(SEPARATOR), "");
    }

    /** 3-4-4 分组 */
    static String divide(String digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Separators go before the 4th and 8th characters, and anything past the 11th
            // continues ungrouped: 12 digits give "123 4567 89012".
            if (i == 3 || i == 7) {
                sb.append(SEPARATOR);
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    private static int positionOf(String formatted, int digitCount) {
        int seen = 0;
        for (int i = 0; i < formatted.length(); i++) {
            // Returns the first index with digitCount characters before it, so the cursor can land
            // before a separator: "138 1234" with 3 gives 3. If there are fewer characters, the
            // end is returned.
            if (seen == digitCount) {
                return i;
            }
            if (formatted.charAt(i) != SEPARATOR) {
                seen++;
            }
        }
        return formatted.length();
    }
}
