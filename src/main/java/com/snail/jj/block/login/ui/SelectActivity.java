/*
 * The entry screen that chooses between login and registration, shown in the language the user
 * picked in the app. attachBaseContext applies the saved locale to the base context on API 26 and
 * above, and onCreate also applies the language and theme. Either button opens the matching page
 * from LoginModeUtils and closes this screen.
 */
package com.snail.jj.block.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.login.util.LoginModeUtils;
import com.snail.jj.block.personal.SwitchLanguageUtil;

import java.util.Locale;

public class SelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置语言
        SwitchLanguageUtil.getInstance().changeLanAndTheme(this);
        setContentView(R.layout.activity_select);
    }

    /**
     * Dispatches on the clicked view's id. Any view other than the two buttons is ignored.
     */
    public void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                goPage(true);
                break;
            case R.id.btn_register:
                goPage(false);
                break;
        }
    }

    private void goPage(boolean IsLogin) {
        Intent intent;
        if (IsLogin) {
            intent = new Intent(this, LoginModeUtils.getLoginPage());
        } else {
            intent = new Intent(this, LoginModeUtils.getRegisterPage());
            // Only the registration path adds this extra, so the target page can tell it was
            // opened for registration.
            intent.putExtra("key_verification_code", "zc_key");
        }

        ActivityTrans.startActivityRightIn(this, intent);
        // Finishing after the launch means the back key from login or registration does not return
        // here.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so resources loaded in onCreate already use the
        // chosen locale.
        super.attachBaseContext(languageWork(newBase));
    }

    private Context languageWork(Context context) {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                ? updateResources(context)
                : context;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Context updateResources(Context context) {

        Resources resources = context.getResources();
        Locale locale = SwitchLanguageUtil.getInstance().getLocale();
        // When no locale is saved, the context is returned unchanged and the system language
        // applies.
        if (locale == null) {
            return context;
        }
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(config);
    }

}
