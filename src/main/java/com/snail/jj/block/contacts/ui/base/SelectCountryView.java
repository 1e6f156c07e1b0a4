/*
 * Compound view that shows the selected dialing code with its country name, such as "+ 86 （name）",
 * and lets the user pick another. Tapping the container opens the country dialog from
 * DialogManager and hides the keyboard. The dialog reports the choice through
 * onCountrySelectedListener, which calls setPhoneType to update the stored code and the label.
 */
package com.snail.jj.block.contacts.ui.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.login.ui.help.CountrySelectedListener;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.PhoneCountryUtils;

/**
 * 选择国籍区号控件
 *
 */
public class SelectCountryView extends LinearLayout implements View.OnClickListener, CountrySelectedListener {

    private TextView tv_country;
    private View container;
    private Activity activity;
    /**
     * The default code is shown until a choice is made, and getPhoneType returns it until then.
     */
    private String phoneType = "+ 86";

    public SelectCountryView(Context context) {
        super(context);
        initView(context);
    }

    public SelectCountryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectCountryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Child views exist only after inflation, so they are looked up here; the layout must contain
     * children with the view_container and tv_country ids.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.view_container);
        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_country.setText(phoneType.concat(" （").concat(PhoneCountryUtils.getCountryName(phoneType)).concat("）"));
        container.setOnClickListener(this);
    }

    /**
     * The context is cast to Activity, so creating the view with any other kind of context throws
     * ClassCastException.
     */
    private void initView(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_container) {
            DialogManager.getInstance().selectCountry(activity, this).show();
            InputMethodUtils.hide(activity);
        }
    }

    @Override
    public void onCountrySelectedListener(String phoneType) {
        setPhoneType(phoneType);
    }

    /**
     * An empty or null code is ignored, which keeps the previous code and label.
     */
    public void setPhoneType(String phoneType) {
        if (!TextUtils.isEmpty(phoneType)) {
            this.phoneType = phoneType;
            tv_country.setText(phoneType.concat(" （").concat(PhoneCountryUtils.getCountryName(phoneType)).concat("）"));
        }
    }

    public void setTextCountryGravity(int gravity) {
        if (tv_country != null) {
            tv_country.setGravity(gravity);
        }
    }

    public void setTextCountryTextSize(int size) {
        if (tv_country != null) {
            tv_country.setTextSize(size);
        }
    }

    public String getPhoneType() {
        return phoneType;
    }
}
