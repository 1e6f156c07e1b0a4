/*
 * Shows a frequent or recent contacts screen, chosen by an int extra. newInstance puts the type
 * into the intent and starts the activity with a right-in transition. onCreate reads the type
 * back, puts a CommonContactFragment built for that type into view_content, and sets the action
 * bar title.
 */
package com.snail.jj.block.contacts.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.block.contacts.ui.fragment.CommonContactFragment;

public class CommonContactActivity extends ActivityBase {

    public static final String KEY_TYPE = "key_type";

    /**
     * Set by initIntent before initActionbar reads it, so onCreate must keep that order. A missing
     * extra defaults to 0.
     */
    private int type;

    private FragmentManager fragmentManager;

    public static void newInstance(Context context, int type) {
        Intent intent = new Intent(context, CommonContactActivity.class);
        intent.putExtra(KEY_TYPE, type);
        ActivityTrans.startActivityRightIn(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_contact);
        fragmentManager = getSupportFragmentManager();
        initIntent();
        initActionbar();
    }

    private void initIntent() {
        type = getIntent().getIntExtra(KEY_TYPE, 0);
        // commitAllowingStateLoss lets the replace go ahead even after state has been saved, at
        // the risk of the transaction being lost on restore.
        fragmentManager.beginTransaction()
                .replace(R.id.view_content, CommonContactFragment.newInstance(type))
                .commitAllowingStateLoss();
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        // Only 0 gets the frequent title; 1 and every other value get the recent title.
        if (type == 0) {
            setActionbarTitle(getString(R.string.contact_frequent));
        } else {
            setActionbarTitle(getString(R.string.contact_recent));
        }
    }
}
