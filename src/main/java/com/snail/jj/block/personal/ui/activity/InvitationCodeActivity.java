/*
 * Fetches the enterprise invitation code from OrgService and shows it as text and as a QR image
 * loaded with Glide. The progress dialog is opened in the subscriber's onStart and closed in
 * onCompleted. The views are looked up before the request is made so the success callback can fill
 * them.
 */
package com.snail.jj.block.personal.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.snail.http.api.server.OrgService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.net.product.bean.InvitationCodeInfoBean;

/**
 * <p/>
 * 企业邀请码
 */
public class InvitationCodeActivity extends BaseFragmentActivity {
    private TextView tv_invitation_code;
    private ImageView iv_invitation_code_qr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_code);
        initActionbar();
        // The views must be bound before getInvitationCode, whose callbacks write into them.
        tv_invitation_code = (TextView) findViewById(R.id.tv_invitation_code);
        iv_invitation_code_qr = (ImageView) findViewById(R.id.iv_invitation_code_qr);
        getInvitationCode();
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarBackText("");
        setActionbarMenuText("");
        setActionbarTitle(getString(R.string.system_invitation_code));
    }

    /**
     * 获取企业邀请码
     */
    private void getInvitationCode() {

        OrgService.getInvitationCode(new ResultSubscriber<InvitationCodeInfoBean>(this) {
            @Override
            public void onStart() {
                super.onStart();
                InvitationCodeActivity.this.initProgressDialog(true);
            }

            @Override
            public void onSuccess(InvitationCodeInfoBean invitationCodeInfoBean) {
                // If the response or its inner code object is null, nothing is shown and the views
                // keep their layout defaults.
                if (invitationCodeInfoBean != null && invitationCodeInfoBean.getInvitationCode() != null) {
                    InvitationCodeInfoBean.InvitationCode temp =
                            invitationCodeInfoBean.getInvitationCode();
                    tv_invitation_code.setText(temp.getInvitationCode());
                    // The bean holds the QR path relative to the org server, so the org base URL
                    // is prefixed before loading the image.
                    String invitationCodeQR = AppUrl.getBaseUrlOrg() + temp.getInvitationCodeQR();
                    Glide.with(InvitationCodeActivity.this).load(invitationCodeQR).into(iv_invitation_code_qr);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // The dialog is closed here and not in onSuccess.
                InvitationCodeActivity.this.initProgressDialog(false);
            }
        });

    }

}
