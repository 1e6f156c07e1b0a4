/*
 * Phone-number input built from a country-region selector, a dialing-code label, a divided number
 * field and a delete button, all looked up in onFinishInflate. Because of that lookup,
 * setPhoneNumber, setPhoneType and both callbacks need inflation to have finished. A country
 * choice comes back through onCountrySelectedListener, which updates the shared phoneType, clears
 * the number and notifies the registered OnPhoneNumberChangeListener. Text edits come back through
 * onDivisionTextChangerListener, which toggles the delete button and forwards the text.
 * getPhoneNumber joins phoneType, with its spaces removed, to the entered digits, but only when
 * isPhone accepts their length.
 */
package com.snail.jj.block.login.ui.help;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.PhoneCountryUtils;
import com.snail.jj.widget.RongDivisionEditText;

public class PhoneLayout extends LinearLayout implements View.OnClickListener, CountrySelectedListener, OnDivisionTextChangerListener {
    /**
     * init casts the constructor context, so the layout must be created with an Activity context
     * or a ClassCastException is thrown; the activity is used to show the country dialog and to
     * hide the keyboard.
     */
    private Activity activity;
    private TextView country_region;   //国家或地区
    private TextView phone_country;  // 手机号码 电话国家
    private ImageView iv_delete;   //删除手机号
    private RongDivisionEditText phone_number;

    /**
     * Dialing code in display form with a space after the plus; isPhone compares it against the
     * exact string "+ 86", and getPhoneNumber strips the spaces.
     */
    private String phoneType;


    public PhoneLayout(Context context) {
        super(context);
        init(context);
    }

    public PhoneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhoneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        activity = (Activity) context;
        // Set before inflation finishes, so that onFinishInflate can show it in the dialing-code
        // label.
        phoneType = "+ 86";
    }

    /**
     * PhoneCountryUtils returns the dialing code at index 0 and the local digits at index 1; both
     * are shown at once, so call this only after inflation.
     */
    public void setPhoneNumber(String phoneNum) {

        String[] phones = PhoneCountryUtils.getPhoneNumber(phoneNum);
        phoneType = phones[0];
        phone_country.setText(phoneType);
        phone_number.setPhone(phones[1]);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        country_region = (TextView) findViewById(R.id.country_region);
        phone_country = (TextView) findViewById(R.id.phone_country);
        phone_number = (RongDivisionEditText) findViewById(R.id.phone_number);
        phone_number.requestFocus();
        iv_delete = (ImageView) findViewById(R.id.iv_delete);

        country_region.setOnClickListener(this);
        phone_country.setText(phoneType);

        phone_number.setOnDivisionTextChangerListener(this);
        iv_delete.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.country_region:
                // Opens the country dialog with this view as its callback, then hides the soft
                // keyboard so it does not cover the dialog.
                DialogManager.getInstance().selectCountry(activity, this).show();
                InputMethodUtils.hide(activity);
                break;

            case R.id.iv_delete:
                phone_number.setText("");
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            phone_number.requestFocus();
        }
    }

    @Override
    public void onCountrySelectedListener(String phone) {

        phoneType = phone;
        phone_number.requestFocus();
        phone_country.setText(phone);
        country_region.setText(PhoneCountryUtils.getCountryName(phone));
        // Digits typed for the previous country are discarded before the listener is told about
        // the new code.
        phone_number.setText("");

        if (onPhoneNumberChangeListener != null) {
            onPhoneNumberChangeListener.onCountryChangeListener(phoneType);
        }

    }

    @Override
    public void onDivisionTextChangerListener(String text) {

        // The delete button shows only while there is text to delete.
        if (!TextUtils.isEmpty(text)) {
            iv_delete.setVisibility(View.VISIBLE);
        } else {
            iv_delete.setVisibility(View.GONE);
        }

        if (onPhoneNumberChangeListener != null) {
            onPhoneNumberChangeListener.onPhoneNumberChangeListener(text);
        }

    }

    /**
     * Example: with phoneType "+ 86" and content "13800138000" (11 characters) the result is
     * "+8613800138000"; with 10 characters, or with null content, it is the empty string.
     */
    public String getPhoneNumber() {
        String phone_number_str = phone_number.getContent();
        String phoneNumber = "";

        if (phone_number_str != null && isPhone(phone_number_str.length())) {
            phoneNumber = phoneType.replace(" ", "") + phone_number_str;
        }

        return phoneNumber;
    }

    /**
     * For "+ 86" exactly 11 characters are required, while any other code accepts any non-empty
     * length.
     */
    private boolean isPhone(int phone_number_len) {
        boolean flag = false;

        if ("+ 86".equals(phoneType)) {
            if (phone_number_len == 11) {
                flag = true;
            }
        } else {
            if (phone_number_len > 0)
                flag = true;
        }

        return flag;
    }

    /**
     * Unlike a dialog choice, this updates neither the country-region label nor the listener, and
     * it leaves the typed digits alone.
     */
    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
        phone_country.setText(phoneType);

    }

    public void setNumHint(int numHint) {
        // The null check lets this be called before inflation without failing, though the hint is
        // then not applied.
        if (phone_number != null) {
            phone_number.setHint(numHint);
        }
    }

    public String getPhoneType() {
        return phoneType;
    }


    /**
     * Lets an owner follow both the typed number and the chosen dialing code.
     */
    public interface OnPhoneNumberChangeListener {
        void onPhoneNumberChangeListener(String phoneNumber);

        void onCountryChangeListener(String phoneType);
    }
    public void setOnPhoneNumberChangeListener(OnPhoneNumberChangeListener onPhoneNumberChangeListener) {
        // A null argument is ignored, so this method cannot clear a listener that is already
        // registered.
        if (onPhoneNumberChangeListener != null) {
            this.onPhoneNumberChangeListener = onPhoneNumberChangeListener;
        }
    }
    private OnPhoneNumberChangeListener onPhoneNumberChangeListener;
}
