/*
 * Shows the organization structure screen. onCreate reads the shared message and company id from
 * the launching Intent and sets up the action bar. processIntent then puts a
 * ContactOrganizationFragment, built from those values plus the "param_key" selection type, into
 * the content container.
 */
package com.snail.jj.block.contacts.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.snail.jj.R;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.block.contacts.ui.fragment.ContactOrganizationFragment;
import com.snail.jj.xmpp.bean.MessageBean;

/*
 * 功能：组织架构界面
 */
public class ContactOrganizationActivity extends ActivityBase {
    private static final String TAG = "ContactOrganizationActivity";

    private MessageBean mMsgBean = null;    // 被分享的消息

    private String companyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_group);

        // Both extras must be read before processIntent runs, because the fragment is built from
        // these fields; either may be null if the caller did not supply it.
        mMsgBean = getIntent().getParcelableExtra("key_chat_transmit_item");
        companyId = getIntent().getStringExtra("key_company_id");

        initActionBar();
        processIntent();
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        super.initActionbarView();
        super.setActionbarMenuType(ActionbarMenuType.TEXT);
        super.setActionbarMenuText("");
        super.setActionbarBackVisibility(View.VISIBLE);
        super.setActionbarTitle(getString(R.string.contact_organizational_structure));
    }

    /**
     * 处理Intent
     */
    private void processIntent() {
        String selectContactType = getIntent().getStringExtra("param_key");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.activity_contact_content, ContactOrganizationFragment.newInstance
                (companyId, selectContactType, mMsgBean));

        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // replacement may then be lost when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
