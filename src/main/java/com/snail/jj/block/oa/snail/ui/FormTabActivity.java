/*
 * Shows the form tab in its own screen: it sets the layout and the action bar title, then places a
 * new FormTabFragment into form_container.
 */
package com.snail.jj.block.oa.snail.ui;

import android.os.Bundle;

import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;

/**
 * 从通知打开的表单处理完后回到的表单列表页，内容同主界面的表单 tab
 */
public class FormTabActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_tab);
        initActionbarView();
        setActionbarTitle(getString(R.string.actionbar_titile_oa_office));
        // Adds the fragment only on first creation, because after a recreation the fragment
        // manager restores the old one and replacing it would discard its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.form_container, FormTabFragment.newInstance()).commit();
        }
    }
}
