/*
 * Lets the user pick the app language from three radio buttons and saves the choice under
 * key_language in SpUserUtils. Indices 0, 1 and 2 stand for Chinese, English and Taiwan;
 * setChecked and onCheckedChanged must keep this same mapping. The confirm menu item stores
 * mLanguageKind and starts the main activity through switchLanguageIntent, unless the choice is
 * unchanged.
 */
package com.snail.jj.block.personal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.utils.SpUserUtils;

/**
 * <p/>
 * 语言选择界面
 */
public class LanguageActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radio_language;
    private RadioButton radio_english;
    private RadioButton radio_chinese;
    private RadioButton radio_taiwan;
    /**
     * Index stored under key_language, or -1 when nothing has been saved yet.
     */
    private int currentLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initView();
    }

    private void initView() {
        initActionbar();
        radio_language = (RadioGroup) findViewById(R.id.radio_language);
        radio_english = (RadioButton) findViewById(R.id.radio_english);
        radio_chinese = (RadioButton) findViewById(R.id.radio_chinese);
        radio_taiwan = (RadioButton) findViewById(R.id.radio_taiwan);

        // The listener is attached before setChecked, so checking the saved button also sets
        // mLanguageKind to the stored index. Pressing OK without changing anything then hits the
        // early return.
        radio_language.setOnCheckedChangeListener(this);
        currentLanguage = (Integer) SpUserUtils.getInstance().get("key_language", -1);

        // With no saved language (-1), no button is checked.
        if (currentLanguage >= 0) {
            setChecked(currentLanguage);
        }
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarBackTextLeftImg(null);
        setActionbarBackText(getString(R.string.cancle));
        setActionbarMenuText(getString(R.string.ok));
        setActionbarTitle(getString(R.string.system_language));

        setActionbarMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchanged selection neither saves nor restarts anything.
                if (mLanguageKind == currentLanguage) {
                    return;
                }
                SpUserUtils.getInstance().put("key_language", mLanguageKind, true);
                // The new language takes effect by starting the main activity with the
                // switch-language intent after the value is stored.
                Intent intent = MainFragmentActivity.switchLanguageIntent(LanguageActivity.this);
                ActivityTrans.startActivityLeftIn(LanguageActivity.this, intent);
            }
        });
    }

    private void setChecked(int index) {
        // An index outside 0 to 2 checks nothing.
        switch (index) {
            case 0:
                radio_chinese.setChecked(true);
                break;
            case 1:
                radio_english.setChecked(true);
                break;
            case 2:
                radio_taiwan.setChecked(true);
                break;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps button ids to the stored index and must mirror setChecked.
        switch (checkedId) {
            case R.id.radio_chinese:
                mLanguageKind = 0;
                break;
            case R.id.radio_english:
                mLanguageKind = 1;
                break;
            case R.id.radio_taiwan:
                mLanguageKind = 2;
                break;
        }
    }
}
