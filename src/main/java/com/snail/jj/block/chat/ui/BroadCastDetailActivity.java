/*
 * Shows the full text of a broadcast message. newInstance puts a MessageBean into the intent under
 * KEY_DATA and opens this screen with a right-in transition. On create, the action bar is set up
 * first. The message content is then parsed as JSON into a ChatExtendBean, whose title fills the
 * title view. Its contents are run through face formatting and then number highlighting before
 * they are shown.
 */
package com.snail.jj.block.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.utils.HightLightNumsUtil;
import com.snail.jj.xmpp.bean.MessageBean;

public class BroadCastDetailActivity extends BaseFragmentActivity {

    private static final String KEY_DATA = "key_data";
    private TextView tv_title, tv_content;
    private MessageBean data;

    /**
     * The bean is read back with getParcelableExtra under the same KEY_DATA key, so this is the
     * expected way to start the screen.
     */
    public static void newInstance(Context context, MessageBean data){
        Intent intent = new Intent(context, BroadCastDetailActivity.class);
        intent.putExtra(KEY_DATA, data);
        ActivityTrans.startActivityRightIn(context, intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broad_cast_detail);

        initActionBar();
        initView();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuVisibility(View.GONE);
        setActionbarTitle(getString(R.string.broadcast_detail_title));
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        // Without the extra, data is null and the getContent call below throws. The content must
        // be JSON that maps onto ChatExtendBean.
        data = this.getIntent().getParcelableExtra(KEY_DATA);
        ChatExtendBean bean = (new Gson()).fromJson(data.getContent(),
                ChatExtendBean.class);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView)findViewById(R.id.tv_content);
        tv_title.setText(bean.getS_TITLE());
        // LinkMovementMethod lets clickable spans in the shown text react to taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        // Faces are formatted first, then numbers are highlighted on that formatted text; the
        // second argument is passed as null.
        SpannableString msp = new HightLightNumsUtil(this).highLightNums(FaceUtils.getInstace().formatContent(bean.getS_CONTENTS(), this), null);
        tv_content.setText(msp);
    }

}
