/*
 * Shows the app version and a logo image, and opens the user agreement and privacy pages from
 * bundled asset HTML in WebViewActivity. It also holds a hidden tap sequence that opens
 * MainPopActivity. Four hidden views keep the time of their last tap in their tag, with 0 meaning
 * not tapped. Tapping them in order, each within DURATION_TIME of the one before, opens the pop
 * screen on the fourth tap. A broken sequence resets every tag to 0.
 */
package com.snail.jj.block.personal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.block.pop.MainPopActivity;
import com.snail.jj.utils.VersionUtils;

/**
 * 关于
 */
public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener{

    private static final String TAG = "AboutActivity";
    private ImageView mBinaryIv;
    private TextView mTextView_version;
    /**
     * Largest allowed gap in milliseconds between two taps in the sequence; a gap of exactly 3000
     * still passes.
     */
    private final long DURATION_TIME = 3 * 1000;
    private static final int MAX_COUNT = 7;
    private int COUNT;
    private View[] views;
    private TextView tv_protocol;
    private boolean isStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initActionbar();
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tv_protocol.setOnClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        mTextView_version = (TextView) findViewById(R.id.about_version);
        mTextView_version.setText("v" + VersionUtils.getAppVersionName());
        mBinaryIv = (ImageView) findViewById(R.id.about_logo);
        mBinaryIv.setImageResource(R.drawable.erweima_about);
        views = new View[4];
        views[0] = findViewById(R.id.view_1);
        views[1] = findViewById(R.id.view_2);
        views[2] = findViewById(R.id.view_3);
        views[3] = findViewById(R.id.view_4);
        for (int i = 0; i < views.length; i++) {
            // Tags start as a Long 0, so the (long) casts in checkAction unbox without failing and
            // count the view as not yet tapped.
            views[i].setTag(0L);
            views[i].setOnClickListener(this);
        }
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarBackText("");
        setActionbarMenuText("");
        setActionbarTitle(getString(R.string.about));
    }

    @Override
    public void onClick(View v) {
        // index of the tapped hidden view; the first one only starts the sequence
        int i = 0;
        switch (v.getId()) {
            case R.id.tv_user_agreement:
                //跳转到用户协议
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "file:///android_asset/web/agreement.html");
                ActivityTrans.startActivityRightIn(this, intent);
                break;
            case R.id.tv_protocol:
                //跳转到隐私条款
                Intent i1 = new Intent(this, WebViewActivity.class);
                i1.putExtra("title", "隐私条款");
                i1.putExtra("url", "file:///android_asset/web/protocol.html");
                ActivityTrans.startActivityRightIn(this, i1);
                break;
            case R.id.view_1:
                views[0].setTag(System.currentTimeMillis());
                break;
            case R.id.view_2:
                i = 1;
                views[1].setTag(System.currentTimeMillis());
                break;
            case R.id.view_3:
                i = 2;
                views[2].setTag(System.currentTimeMillis());
                break;
            case R.id.view_4:
                i = 3;
                views[3].setTag(System.currentTimeMillis());
                break;
            default:
                break;
         }
        // A tap on view_1 leaves i at 0, so it only records its time and never checks or resets
        // anything.
        if (i > 0){

            if(!checkAction(i)){
                initViewTag();
                return;
            } else {
                // Only a valid fourth tap opens the pop screen. Valid taps on view_2 and view_3
                // just keep their recorded times.
                if(i == 3){
                    Intent i1 = new Intent(this, MainPopActivity.class);
                    ActivityTrans.startActivityRightIn(this, i1);
                    return;
                } else {
                    return;
                }
            }

        } else {
            return;
        }
    }

    /**
     * For every step up to index, all earlier tags must be nonzero and each gap between
     * neighbouring views must lie in 0..DURATION_TIME. Taps at 1000, 2500, 4000 and 6500 ms give
     * gaps of 1500, 1500 and 2500, so the fourth tap passes. If view_2 is skipped, its tag stays 0
     * and the check fails. Tapping view_1 again after view_2 makes the view_2 minus view_1 gap
     * negative, which also fails.
     */
    private boolean checkAction(int index) {
        for (int i = 1; i <= index; i++) {
            long current = (long) views[i].getTag();
            long last = (long) views[i-1].getTag();
            for (int j = 0; j < i; j++) {
                long curr = (long) views[j].getTag();
                if(curr == 0){
                    return false;
                }
            }
            long abs = current - last;
            if (abs > DURATION_TIME || abs < 0){
                return false;
            }
        }
        return true;
    }

    private void initViewTag(){
        for (int i = 0; i < views.length; i++) {
            views[i].setTag(0L);
        }
    }
}
