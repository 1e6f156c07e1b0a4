/*
 * Lets the user preview and pick a chat font size. The stored size index is loaded into both
 * mOrigFontIndex and mCurrFontIndex. Dragging the seek bar changes only mCurrFontIndex and resizes
 * three sample message texts through initSize. onStop writes the index back to SpUtils only if it
 * differs from the stored one. onCreate must call initView before initSize, because initSize uses
 * the text views that initView looks up.
 */
package com.snail.jj.block.personal.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.widget.XCRoundRectImageView;

/**
 * <p/>
 * 字体大小Activity
 */
public class FontSizeActivity extends BaseFragmentActivity {

    /**
     * Index last read from or written to SpUtils; onStop compares against it to decide whether a
     * save is needed.
     */
    private int mOrigFontIndex = 1;
    /**
     * Index currently previewed; it starts equal to the stored index and follows the seek bar.
     */
    private int mCurrFontIndex = 1;

    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_font_size);
        mOrigFontIndex = SpUtils.getInstance().getFontSize();
        mCurrFontIndex = mOrigFontIndex;
        initView();
        initSize();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarBackText("");
        setActionbarMenuVisibility(View.GONE);
        setActionbarTitle(getString(R.string.system_setup_font_size));
    }

    private void initView() {
        View i1 = findViewById(R.id.i_1);
        View i2 = findViewById(R.id.i_2);
        View i3 = findViewById(R.id.i_3);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Only the first sample row keeps its name label; the other two rows hide it.
        i2.findViewById(R.id.tv_name).setVisibility(View.GONE);
        i3.findViewById(R.id.tv_name).setVisibility(View.GONE);
        ((XCRoundRectImageView) i2.findViewById(R.id.iv_head)).setImageResource(R.drawable.logo);
        ((XCRoundRectImageView) i3.findViewById(R.id.iv_head)).setImageResource(R.drawable.logo);
        ((XCRoundRectImageView) i1.findViewById(R.id.iv_head)).showImage(AccountUtils.getAccountName());
        // These three message views are the only views initSize resizes.
        mTv1 = (TextView) i1.findViewById(R.id.tv_msg);
        mTv2 = (TextView) i2.findViewById(R.id.tv_msg);
        mTv3 = (TextView) i3.findViewById(R.id.tv_msg);
        mTv1.setText(R.string.sys_font_size_1);
        mTv2.setText(R.string.sys_font_size_2);
        mTv3.setText(R.string.sys_font_size_3);
        // This runs before the listener is attached, so it triggers no resize; onCreate calls
        // initSize itself right after initView.
        seekBar.setProgress(mOrigFontIndex);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the preview, so programmatic setProgress calls leave
                // mCurrFontIndex alone.
                if (fromUser) {
                    mCurrFontIndex = progress;
                    initSize();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void initSize() {
        // Each index step adds 3sp to a 13sp base: index 0 gives 13sp, 1 gives 16sp, 2 gives 19sp.
        int size = mCurrFontIndex * 3 + 13;
        mTv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        mTv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        mTv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // This saves only on a real change. Copying the value into mOrigFontIndex keeps later
        // onStop calls from writing the same value again.
        if (mCurrFontIndex != mOrigFontIndex) {
            SpUtils.getInstance().setFontSize(mCurrFontIndex);
            mOrigFontIndex = mCurrFontIndex;
        }
    }
}
