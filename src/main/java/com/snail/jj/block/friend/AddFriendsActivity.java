/*
 * Entry screen offering three ways to add a friend: search by number, scan a code, or pick from
 * the phone's contacts. Each option row is wired to this activity's onClick, which dispatches on
 * the clicked view id. The contacts route first asks for the READ_CONTACTS permission through
 * RxPermissions and opens the address list only after the user grants it.
 */
package com.snail.jj.block.friend;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.oa.snail.ui.MipcaActivityCapture;
import com.tbruyelle.rxpermissions3.RxPermissions;

public class AddFriendsActivity extends BaseFragmentActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        initActionBar();

        initView();
    }

    private void initActionBar(){
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        // The menu is a text menu with empty text, so no menu label appears next to the title.
        setActionbarMenuText("");
        setActionbarTitle(getString(R.string.action_add_friends));

    }

    private void initView(){
        findViewById(R.id.view_number_search).setOnClickListener(this);
        findViewById(R.id.view_scan_search).setOnClickListener(this);
        findViewById(R.id.view_address_list_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.view_number_search:
                ActivityTrans.startActivityRightIn(this,new Intent(this,SearchFriendActivity.class));
                break;
            case R.id.view_scan_search:
                // The string key is handed to the capture screen, which uses it to tag this scan
                // as an add-friend scan.
                MipcaActivityCapture.gotoCaptureActivity("key_scan_add_friend");
                break;
            case R.id.view_address_list_search:
                // The subscriber receives one boolean per request. On denial nothing happens and
                // the user stays on this screen without any message.
                new RxPermissions(this).request(Manifest.permission.READ_CONTACTS).subscribe(granted -> {
                    if (granted) {
                        ActivityTrans.startActivityRightIn(this,new Intent(this,AddressListActivity.class));
                    }
                });

                break;
            default:break;
        }
    }
}
