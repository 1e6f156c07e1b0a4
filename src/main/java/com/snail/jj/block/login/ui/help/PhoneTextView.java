/*
 * Shows a phone number with its dialing code and splits an eleven-digit "+86" number into 3-4-4
 * groups. getContent finds the code by testing a fixed list of prefixes in order, stores it in
 * replace and builds the display string. getText removes the dash and space separators again, so
 * callers read back a compact string. The group boundaries come from groupCoords, which the
 * constructors fill through init.
 */
package com.snail.jj.block.login.ui.help;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * @Package: com.snail.jj.block.login.ui.help
 * @ClassName: PhoneTextView
 * @Description: 实现输入手机号码，在格式中按3-4-4格式显示
 */
public class PhoneTextView extends TextView {

    private final String TAG = PhoneTextView.class.getSimpleName();

    /**
     * The last code detected, kept in display form such as "+ 86". It carries over between calls,
     * so a number that contains none of the known codes reuses the previous code, or none on the
     * first call.
     */
    private String replace = "";

    public PhoneTextView(Context context) {
        super(context);
        init();
    }

    public PhoneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        initPhoneGroupCoords();
    }

    @Override
    public CharSequence getText() {
        // Example: shown "+ 86 138-0013-8000" reads back as "+8613800138000".
        String res = super.getText().toString();

        if (!TextUtils.isEmpty(res)) {
            res = res.replace(separator, "").replace(separator2, "").trim();
        }

        return res;
    }

    public void setPhoneNumber(String phoneNumberStr) {
        // Null or empty input leaves the current text unchanged.
        if (TextUtils.isEmpty(phoneNumberStr)) {
            return;
        }

        setText(getContent(phoneNumberStr));
    }

    private String getContent(String phoneNumberStr) {
        String mContent = phoneNumberStr;

        // The first code in this order that appears anywhere in the string wins, and
        // String.replace removes every occurrence of it.
        if (phoneNumberStr.contains("+886")) {
            replace = "+ 886".trim();
            mContent = phoneNumberStr.replace("+886", "");
        } else if (phoneNumberStr.contains("+1")) {
            replace = "+ 1".trim();
            mContent = phoneNumberStr.replace("+1", "");
        } else if (phoneNumberStr.contains("+86")) {
            replace = "+ 86".trim();
            mContent = phoneNumberStr.replace("+86", "");
        } else if (phoneNumberStr.contains("+82")) {
            replace = "+ 82".trim();
            mContent = phoneNumberStr.replace("+82", "");
        } else if (phoneNumberStr.contains("+81")) {
            replace = "+ 81".trim();
            mContent = phoneNumberStr.replace("+81", "");
        } else if (phoneNumberStr.contains("+7")) {
            replace = "+ 7".trim();
            mContent = phoneNumberStr.replace("+7", "");
        } else if (phoneNumberStr.contains("+852")) {
            replace = "+ 852".trim();
            mContent = phoneNumberStr.replace("+852", "");
        }

        String phoneText = replace + mContent;

        // trim removes only outer whitespace, so this stays "+ 86", matching the display form
        // stored in replace.
        String DEFAULT = "+ 86".trim();
        if (DEFAULT.equals(replace)) {
            // Only exactly 11 local digits are grouped: with boundaries 3 and 7, "13800138000"
            // becomes "138-0013-8000" after "+ 86 ".
            if (mContent.length() == 11) {
                phoneText = replace + " " + mContent.substring(0, groupCoords.get(0)) + separator + mContent.substring(groupCoords.get(0), groupCoords.get(1)) + separator + mContent.substring(groupCoords.get(1));
            }
        }
        // Removes leading and trailing whitespace, for example when no code was ever detected and
        // replace is still empty.
        phoneText = phoneText.trim();

        return phoneText;
    }


    public void setPhoneNumberAndText(String phoneNumberStr) {
        if (TextUtils.isEmpty(phoneNumberStr)) {
            return;
        }

        // The current text is read through the overridden getText, so its dashes and spaces are
        // removed before the newly formatted part is appended.
        setText(getText().toString().concat(getContent(phoneNumberStr)));
    }


    /**
     * Both separators are stripped by getText, so the formatting never reaches callers.
     */
    private final String separator = "-";
    private final String separator2 = " ";

    /**
     * End indexes of the first two digit groups, used as substring boundaries.
     */
    private ArrayList<Integer> groupCoords = new ArrayList<>();

    private void initPhoneGroupCoords() {
        groupCoords.add(3);
        groupCoords.add(7);
    }
}
