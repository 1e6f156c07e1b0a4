/*
 * Edits the profile of one account: its email, its signature and its avatar. The account is the
 * intent's id, or the logged-in account if that is empty, and its details come from the first
 * cached entry for that id. PersonalPresenter does the work that is not local: picking images,
 * checking email, saving, and handling results from other screens. After a save the presenter
 * calls updateData, which marks the result as OK and then closes the screen or reloads it. On
 * back, the stored result code goes to the caller, so the caller can tell whether anything was
 * saved.
 */
package com.snail.jj.block.personal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.personal.presenter.PersonalPresenter;
import com.snail.jj.block.personal.ui.fragment.IPersonalView;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.net.ws.bean.entity.GetGreenOfficeWorkPlace;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.Utils;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.XmppTools;

import java.util.ArrayList;

public class PersonSetupActivity extends BaseFragmentActivity implements View.OnClickListener, IPersonalView {
    private PersonalPresenter mPresenter;
    private EditText mEditText_email;
    private ImageView mImageView_email1_delete;
    private String mUserId;
    private ArrayList<EmpFriBean> empFriBeans;
    private XCRoundRectImageView mCircularImageView_Avatar;
    private FrameLayout photo_layout;
    private ImageView iv_camera;
    private Button save;
    private TextView remain_words;
    private EditText personal_sign;
    /**
     * The result returned on back; it stays RESULT_CANCELED until updateData runs once.
     */
    private int mDisturbResultCode = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_setup);
        // This may be null or empty; initData then falls back to the logged-in account name.
        mUserId = getIntent().getStringExtra("emp_id_key");
        mPresenter = new PersonalPresenter(this, this);
        initActionBar();
        initView();
        // initData fills views found in initView, and the text watchers added there must exist
        // before it calls setText.
        initData();
    }

    private void initData() {
        if (TextUtils.isEmpty(this.mUserId)) {
            this.mUserId = AccountUtils.getAccountName();
        }
        // Only the first cached entry is used; with no entry the fields stay empty and the camera
        // icon keeps its layout state.
        empFriBeans = FriEntCache.getInstance().getFriEmpMsgById(mUserId);
        if (empFriBeans != null && !empFriBeans.isEmpty()) {
            mEditText_email.setText(empFriBeans.get(0).getCMail());
            personal_sign.setText(empFriBeans.get(0).getCSign());
            boolean avaUrl = true;
            // Service accounts are checked through their avatar field and personal accounts
            // through the avatar hash; if the field is empty, the camera icon is shown.
            if (XmppTools.getInstance().isServeChatByJid(mUserId)) {
                // 服务号
                if (TextUtils.isEmpty(empFriBeans.get(0).getSAvatar())) {
                    avaUrl = false;
                }
            } else {
                // 个人号
                if (TextUtils.isEmpty(empFriBeans.get(0).getSAvatarmd5())) {
                    avaUrl = false;
                }
            }
            // 没有头像时显示相机图标
            iv_camera.setVisibility(avaUrl ? View.GONE : View.VISIBLE);
            mCircularImageView_Avatar.showBigImage(empFriBeans.get(0).getSUserid());
        }
    }

    private void initView() {
        photo_layout = (FrameLayout) findViewById(R.id.photo_layout);
        photo_layout.setOnClickListener(this);
        mCircularImageView_Avatar = (XCRoundRectImageView) findViewById(R.id.personal_img);
        mEditText_email = (EditText) findViewById(R.id.personalsetup_email);
        remain_words = (TextView) findViewById(R.id.remain_words);
        personal_sign = (EditText) findViewById(R.id.personal_sign);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        personal_sign.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter only reports the length, for example "12/50" for twelve characters;
                // this watcher does not cut the text.
                remain_words.setText(s.length() + "/50");
            }
        });
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);
        findViewById(R.id.personalsetup_workspace).setOnClickListener(this);
        mImageView_email1_delete = (ImageView) findViewById(R.id.personalsetup_email_delete);
        mImageView_email1_delete.setOnClickListener(this);
        // This watcher is attached before initData sets the email, so the delete icon matches the
        // loaded value.
        editTextChangedListener(mEditText_email);

    }

    private void initActionBar() {
        this.initActionbarView();
        this.setActionbarTitle(getString(R.string.personal_setup_title));
        this.setActionbarMenuVisibility(View.GONE);
        // A tap on the back text is routed to onClick.
        this.setActionbarBackClickListener(this);
    }

    /**
     * 验证邮箱
     */
    private boolean verifyEmail() {
        // An empty email passes. A non-empty one must pass the format check and then the
        // presenter's check, and each failure shows its own tip.
        String email = mEditText_email.getText().toString().trim();
        if (!TextUtils.isEmpty(email) && !Utils.isEmail(email)) {
            ToastUtil.getInstance().showToastBottom(this, getString(R.string.email_input_tip));
            return false;
        } else if (!TextUtils.isEmpty(email) && !mPresenter.mailIsRight(email)) {
            ToastUtil.getInstance().showToastBottom(this,
                    getString(R.string.email_input_tip1));
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity.
        setResult(mDisturbResultCode);
        super.onBackPressed();
        ActivityTrans.rightOutAnimation(this);
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.actionbar_back_txt) {
            // onBackPressed sets the result again from mDisturbResultCode, and that value is the
            // one the caller receives.
            setResult(RESULT_CANCELED);
            onBackPressed();

        } else if (id == R.id.personalsetup_email_delete) {
            mEditText_email.setText("");

        } else if (id == R.id.photo_layout) {
            // This check uses the logged-in account, not mUserId: service accounts get a tip and
            // no image picker.
            if (XmppTools.getInstance().isServeChatByJid(AccountUtils.getAccountName())) {
                ToastUtil.getInstance().showToastBottom(this, R.string.modify_server_avatar_tip);
                return;
            }
            mPresenter.onImage();
        } else if (id == R.id.personalsetup_workspace) {
            ActivityTrans.startActivityForResultRightIn(this, new Intent(this, WorkSpaceSelectActivity.class),
                    WorkSpaceSelectActivity.EDIT_WORKSPACE_KEY);
        } else if (id == R.id.save) {
            // An empty email is allowed and sent as an empty string; verification runs only on
            // non-empty input.
            String email = "";
            if (!TextUtils.isEmpty(mEditText_email.getText().toString().trim())) {
                if (!verifyEmail()) {
                    return;
                }
                email = mEditText_email.getText().toString().trim();
            }
            String sign = personal_sign.getText().toString().trim();
            // The presenter answers through updateData.
            mPresenter.modifyUserEmail(email, sign);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            GetGreenOfficeWorkPlace getGreenOfficeWorkPlace = (GetGreenOfficeWorkPlace) data.getSerializableExtra("key_edit_workspace");
        } else {
            // Every other result goes to the presenter, including a request 1 that was not OK.
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void editTextChangedListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = mEditText_email.getText().toString().trim();
                // Text made only of spaces trims to empty, so it hides the delete icon too.
                if (TextUtils.isEmpty(text)) {
                    mImageView_email1_delete.setVisibility(View.GONE);
                } else {
                    mImageView_email1_delete.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public String getUserId_2() {
        // After initData this is the resolved id, not the raw intent extra.
        return mUserId;
    }

    @Override
    public void setRemark(String remark) {

    }

    @Override
    public void updateData(boolean flag) {
        // This is set before the branch, so a reload also reports OK when the user later goes
        // back.
        mDisturbResultCode = RESULT_OK;
        // true closes the screen through onBackPressed, which returns RESULT_OK; false reloads the
        // fields from the cache.
        if (flag) {
            onBackPressed();
        } else {
            initData();
        }

    }

}
