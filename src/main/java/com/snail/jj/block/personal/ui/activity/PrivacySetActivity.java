/*
 * Lets the user choose whether a company's name and post are public, starting from the flags in
 * the EntsBean passed in, and saves any change when the screen is left. goPrivacySetActivity packs
 * the bean into the intent and starts the screen for a result under PRIVACY_REQUEST. init copies
 * the bean's two flags into fields and draws them, and each tap on a row flips one flag and
 * redraws. On back, hiding both items is refused with a tip dialog; otherwise flags that differ
 * from the SpUserUtils values are stored and the entId is returned with RESULT_OK.
 */
package com.snail.jj.block.personal.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.utils.SpUserUtils;

/**
 * 公司隐私设置
 */

public class PrivacySetActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request code under which the caller receives the "entId" result set in onBackPressed.
     */
    public static final int PRIVACY_REQUEST = 100;

    private static final String KEY_ENT = "key_ent";

    private ImageView iv_comp_name, iv_comp_post;
    private EntsBean entsBean;
    /**
     * These defaults are replaced from entsBean in init, so they only hold before onCreate runs.
     */
    private boolean isNamePublic = true;
    private boolean isPostPublic = true;

    public static void goPrivacySetActivity(Context context, EntsBean entsBean) {
        Intent intent = new Intent(context, PrivacySetActivity.class);
        intent.putExtra(KEY_ENT, entsBean);
        ActivityTrans.startActivityForResultRightIn(context, intent, PRIVACY_REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_set);
        init();
    }

    private void init() {
        // Needs the extra that goPrivacySetActivity puts in; if it is absent, entsBean is null and
        // the next line throws.
        entsBean = getIntent().getParcelableExtra(KEY_ENT);
        isNamePublic = entsBean.isComNamePublic();
        isPostPublic = entsBean.isComPostPublic();
        initActionbar();
        initView();
        // Must follow initView, because it uses the two ImageViews found there.
        setPrivacy();
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarBackText("");
        setActionbarMenuText("");
        setActionbarTitle(getString(R.string.privacy_set));
        setActionbarTitle2(entsBean.getSEntName());
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        iv_comp_name = (ImageView) findViewById(R.id.iv_comp_name);
        iv_comp_post = (ImageView) findViewById(R.id.iv_comp_post);

        findViewById(R.id.ll_comp_name).setOnClickListener(this);
        findViewById(R.id.ll_comp_post).setOnClickListener(this);
    }

    private void setPrivacy() {
        // A visible check image means the item is public, and a gone image means it is hidden.
        iv_comp_name.setVisibility(isNamePublic ? View.VISIBLE : View.GONE);
        iv_comp_post.setVisibility(isPostPublic ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_comp_name:
                isNamePublic = !isNamePublic;
                break;
            case R.id.ll_comp_post:
                isPostPublic = !isPostPublic;
                break;
        }
        // Redraws after every click, so the images always match the two flags.
        setPrivacy();
    }

    @Override
    public void onBackPressed() {
        // At least one item must stay public, so leaving with both hidden shows the tip and keeps
        // the screen open.
        if (!isNamePublic && !isPostPublic) {
            DialogManager.getInstance().privacyTipDialog(this).show();
            return;
        }
        // Compares against the stored values, not the bean. For example, turning the name off and
        // then on again matches storage, so nothing is written, no result is set, and the caller
        // gets RESULT_CANCELED.
        if (isNamePublic != SpUserUtils.getInstance().getCompNamePrivacy(entsBean.getSEntId())
                || isPostPublic != SpUserUtils.getInstance().getCompPostPrivacy(entsBean.getSEntId())) {
            SpUserUtils.getInstance().setCompNamePrivacy(entsBean.getSEntId(), isNamePublic);
            SpUserUtils.getInstance().setCompPostPrivacy(entsBean.getSEntId(), isPostPublic);
            Intent intent = new Intent();
            intent.putExtra("entId", entsBean.getSEntId());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
