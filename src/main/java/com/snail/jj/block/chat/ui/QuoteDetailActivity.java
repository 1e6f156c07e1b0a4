/*
 * Shows quoted message text full screen. The text is first formatted by FaceUtils, then
 * HightLightNumsUtil highlights numbers in it, and LinkMovementMethod makes those spans clickable.
 * A tap on the root or on the text closes the screen, unless the utility reports that a
 * highlighted span already handled the tap.
 */
package com.snail.jj.block.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.utils.HightLightNumsUtil;

/**
 * 全屏显示引用内容
 */
public class QuoteDetailActivity extends Activity {
    private static final String KEY_QUOTE_CONTENT = "key_quote_content";
    private TextView mContentView;
    private String quoteContent;

    public static Intent newIntent(String content) {
        // Built with the application context, so callers need no activity to create the intent.
        Intent intent = new Intent(MyApplication.getInstance(), QuoteDetailActivity.class);
        intent.putExtra(KEY_QUOTE_CONTENT, content);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_quote_detail);
        mContentView = findViewById(R.id.fullscreen_content);
        findViewById(R.id.fullscreen_root).setOnClickListener(view -> finish());
        quoteContent = getIntent().getStringExtra(KEY_QUOTE_CONTENT);
        // When there is no content, the text stays empty and only a tap on the root closes the
        // screen.
        if (!TextUtils.isEmpty(quoteContent)) {
            HightLightNumsUtil utils = new HightLightNumsUtil(this);
            SpannableString charSequence = FaceUtils.getInstace().formatContent(quoteContent, this);
            SpannableString spannableString = utils.highLightNums(charSequence, null);
            // Without this movement method, the highlighted spans would not receive clicks.
            mContentView.setMovementMethod(LinkMovementMethod.getInstance());
            mContentView.setText(spannableString);
            mContentView.setOnClickListener(view -> {
                // A tap already handled by a span clears the flag and keeps the screen open. Any
                // other tap closes it.
                if (utils.isClickHandled()) {
                    utils.setClickHandled(false);
                } else {
                    finish();
                }
            });
        }

    }
}
