/*
 * Shows the final screen of either flow: password success when there is no "phonenum" extra, or
 * phone-number success with the new number. The same newPhoneNum test picks the title, image and
 * text, and also decides where back leads. The menu item and the submit button both call back. It
 * opens the login page when a password was set while logged out, and otherwise opens the main
 * screen with task-clearing flags; then this screen finishes. The actionbar back button is made
 * invisible.
 */
package com.snail.jj.block.personal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.login.util.LoginModeUtils;
import com.snail.jj.widget.fonts.FontTextView;

/**
 * 设置结果界面
 */
public class SetResultActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView iv_img;
    private FontTextView ftv_tip;
    private FontTextView ftv_tip_number;
    private Button btn_submit;

    /**
     * Null or empty selects password mode, and any other value selects phone mode.
     */
    private String newPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_result);
        // Read before initActionbar and initView, because both branch on it.
        newPhoneNum = getIntent().getStringExtra("phonenum");
        initActionbar();
        initView();
    }

    private void initView() {
        iv_img = (ImageView) findViewById(R.id.iv_img);
        ftv_tip = (FontTextView) findViewById(R.id.ftv_tip);
        ftv_tip_number = (FontTextView) findViewById(R.id.ftv_tip_number);
        btn_submit = (Button) findViewById(R.id.submit);
        if (TextUtils.isEmpty(newPhoneNum)) {
            // Password mode hides the action bar and the number line, and shows only the success
            // image and message.
            getActionBar().hide();
            iv_img.setImageResource(R.drawable.icon_password_success);
            ftv_tip.setText(R.string.system_setup_password_succes);
            ftv_tip_number.setVisibility(View.GONE);
        } else {
            iv_img.setImageResource(R.drawable.phone_success);
            ftv_tip.setText(R.string.system_setup_phone_succes);
            ftv_tip_number.setVisibility(View.VISIBLE);
            ftv_tip_number.setText(newPhoneNum);
        }
        btn_submit.setOnClickListener(this);
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarBackVisibility(View.INVISIBLE);
        setActionbarMenuText(getString(R.string.new_msg_disturb_item3));
        setActionbarTitle(getString(TextUtils.isEmpty(newPhoneNum) ? R.string.system_setup_check_set_password : R.string.system_setup_check_reset_number));
        setActionbarMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                back();
                break;
        }
    }

    /**
     * Example: with no newPhoneNum and isHasLogin false, the intent targets
     * LoginModeUtils.getLoginPage(). With a number such as one passed from the phone flow, it
     * always targets MainFragmentActivity, whatever the login state.
     */
    private void back() {
        Intent intent;
        if (TextUtils.isEmpty(newPhoneNum)) {
            if (!MyApplication.getInstance().isHasLogin()) {
                intent = new Intent(SetResultActivity.this, LoginModeUtils.getLoginPage());
            } else {
                intent = new Intent(SetResultActivity.this, MainFragmentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else {
            intent = new Intent(SetResultActivity.this, MainFragmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        ActivityTrans.startActivityLeftIn(SetResultActivity.this, intent);
        // Finishes so the result screen is not left under the page just opened.
        finish();
    }
}
