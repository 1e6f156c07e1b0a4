/*
 * Screen for entering a phone code. It shows the account's phone number, shows the clear icon only
 * while the field has text, and enables Next only at exactly six characters. Next opens
 * SetResultActivity with the account phone number and closes this screen; the typed code itself is
 * not put into that intent. Resend only empties the field.
 */
package com.snail.jj.block.personal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.widget.fonts.FontEditText;
import com.snail.jj.widget.fonts.FontTextView;

public class CheckPhoneCodeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private FontTextView ftv_tip_number;
    private FontEditText fet_input1;
    private ImageView iv_delete1;
    private Button btn_next;
    private FontTextView ftv_resend;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_check);
        initActionbar();
        initView();
    }

    private void initActionbar() {
        initActionbarView();
        // The left arrow image is removed, the back slot shows the cancel text instead, and the
        // menu is hidden.
        setActionbarBackTextLeftImg(null);
        setActionbarBackText(getString(R.string.cancle));
        setActionbarMenuVisibility(View.GONE);
        setActionbarTitle(getString(R.string.system_setup_phone_code));
    }

    private void initView() {
        ftv_tip_number = (FontTextView) this.findViewById(R.id.ftv_tip_number);
        fet_input1 = (FontEditText) this.findViewById(R.id.fet_input1);
        iv_delete1 = (ImageView) this.findViewById(R.id.iv_delete1);
        btn_next = (Button) this.findViewById(R.id.btn_next);
        ftv_resend = (FontTextView) this.findViewById(R.id.ftv_resend);

        ftv_tip_number.setText(AccountUtils.getUserPhoneNum());
        iv_delete1.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        ftv_resend.setOnClickListener(this);
        fet_input1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText from the clear and resend buttons, so
                // clearing the field also hides the icon and disables Next.
                int length = s.length();
                iv_delete1.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
                // the code has six digits
                btn_next.setEnabled(6 == length);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete1:
                fet_input1.setText("");
                break;
            case R.id.btn_next://进入next
                Intent intent = new Intent(this, SetResultActivity.class);
                intent.putExtra("phonenum", AccountUtils.getUserPhoneNum());
                ActivityTrans.startActivityRightIn(this, intent);
                // Finishing here means going back from the result screen does not return to code
                // entry.
                finish();
                break;
            case R.id.ftv_resend:
                // Resend only clears the input; no request is made here.
                fet_input1.setText("");
                break;
        }
    }
}
