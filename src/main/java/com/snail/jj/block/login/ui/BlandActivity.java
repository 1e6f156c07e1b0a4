package com.snail.jj.block.login.ui;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.snail.jj.R;
import com.snail.jj.SnailBland;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.utils.SpUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

/**
 * Shows one image and a button; tapping the button requests storage-write and phone-state
 * permissions. Only when both are granted does it open the main screen, record key_bland_show as
 * true and finish itself.
 */
public class BlandActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView iv_blank;
    private Button btn_go_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        initView();
        showImage();
    }

    private void initView() {
        iv_blank = (ImageView) findViewById(R.id.iv_blank);
        btn_go_main = (Button) findViewById(R.id.btn_go_main);
        btn_go_main.setOnClickListener(this);
    }

    /**
     * Picks one of two drawables based on the device check in SnailBland.
     */
    private void showImage() {
        if (SnailBland.judgeIsXiaomi()) {
            iv_blank.setImageResource(R.drawable.blank_xiaomi);
        } else {
            iv_blank.setImageResource(R.drawable.blank_other);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_main:
                // RxPermissions emits one combined boolean, true only if every requested
                // permission is granted. On denial nothing happens: the user stays here and can
                // tap again, and no flag is saved.
                new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                        .subscribe(granted -> {
                            if (granted) {
                                ActivityTrans.startActivityRightIn(BlandActivity.this, MainFragmentActivity.getMainFragmentIntent(this,
                                        0));
                                // The flag is stored only after permissions are granted, so a
                                // denied or abandoned attempt leaves it unset.
                                SpUtils.getInstance().put("key_bland_show", true, true);
                                finish();
                            }
                        });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        initProgressDialog(false);
        super.onDestroy();
    }
}
