/*
 * Static screen that shows the activity_move layout under an action bar titled with the
 * system_setup_move string, with empty back and menu texts and no behaviour beyond its base
 * activity.
 */
package com.snail.jj.block.personal.ui.activity;

import android.os.Bundle;

import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;

public class BackupHintActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move);
        initActionBar();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarBackText("");
        setActionbarMenuText("");
        setActionbarTitle(this.getString(R.string.system_setup_move));
    }
}
