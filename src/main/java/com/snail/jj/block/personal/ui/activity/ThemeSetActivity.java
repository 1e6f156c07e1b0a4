/*
 * Lets the user pick a theme from a list and save it on the server. init seeds currentTheme from
 * ThemeManager's stored enterprise id and colour and passes it with ThemeManager's theme list to
 * ThemeSetAdapter. onCreate then asks ThemeManager for themes from the network, and
 * onThemeUpdateEvent reloads the adapter from that list. Adapter selections set isThemeChange by
 * comparing ids with currentTheme. The Complete menu either finishes or sends the chosen id
 * through MgrService.setTheme, and the theme is applied locally only when the server answers with
 * RESULT_OK.
 */
package com.snail.jj.block.personal.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.snail.http.api.server.MgrService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.block.personal.ui.adapter.ThemeSetAdapter;
import com.snail.jj.block.personal.ui.bean.ThemeEntBean;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.event.ThemeUpdateEvent;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.utils.ToastUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ThemeSetActivity extends BaseFragmentActivity implements ThemeSetAdapter.OnThemeChangeListener {
    private ListView lv_theme;
    private ThemeSetAdapter adapter;
    private ThemeEntBean currentTheme;//数据进来是设置成本地缓存主题，换皮后更新
    /**
     * True only while the adapter's latest selection has a different id from currentTheme.
     */
    private boolean isThemeChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_set);
        init();
        // Runs after init has built the adapter; onThemeUpdateEvent also checks the adapter for
        // null.
        ThemeManager.getInstance().getThemeByNet();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);//设置中间Text, 右边Menu样式
        setActionbarBackText("");//默认返回
        setActionbarMenuText(getString(R.string.complete));
        setActionbarTitle(getString(R.string.system_setup_theme));
        setActionbarMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no change the button just closes the screen. With a change, the selection
                // is copied into currentTheme before the request, so onSuccess applies it, and the
                // screen stays open.
                if (isThemeChange) {
                    ThemeEntBean selectedTheme = adapter.getSelectedTheme();
                    currentTheme = selectedTheme;
                    setTheme(selectedTheme.getSEntId());
                } else {
                    finish();
                }
            }
        });

    }

    private void init() {
        lv_theme = (ListView) findViewById(R.id.lv_theme);
        initActionBar();
        currentTheme = new ThemeEntBean();
        currentTheme.setSEntId(ThemeManager.getInstance().getCurrentThemeEntId());
        currentTheme.setSThemeColour(ThemeManager.getInstance().getCurrentThemeModel());
        adapter = new ThemeSetAdapter(this, ThemeManager.getInstance().getThemeList(), currentTheme);

        lv_theme.setAdapter(adapter);
        adapter.setOnThemeChangeListener(this);
    }

    @Override
    public void onThemeChangeListener(ThemeEntBean selectedTheme) {
        // Example: if currentTheme has id A, picking B sets the flag and picking A again clears
        // it, so Complete then only finishes.
        if (!selectedTheme.getSEntId().equals(currentTheme.getSEntId())) {
            isThemeChange = true;
        } else {
            isThemeChange = false;
        }

    }


    private void setTheme(String sEntId) {

        // The progress dialog opens in onStart and closes in onCompleted; a non-OK code shows the
        // server's codeInfo, while a null body or an error shows ERROR_404.
        MgrService.setTheme(sEntId,new ResultSubscriber<BaseResultBean>(this) {
            @Override
            public void onStart() {
                super.onStart();
                initProgressDialogByTip(true, R.string.theme_set_tip);
            }

            @Override
            public void onSuccess(BaseResultBean t) {
                if(t != null){
                    if (BaseResultBean.RESULT_OK.equals(t.getCode())){
                        // This is the only place the chosen theme is applied locally, after the
                        // server has returned RESULT_OK.
                        ThemeManager.getInstance().setThemeModel(ThemeSetActivity.this, currentTheme);//设置主题模式
                        ToastUtil.getInstance().showToastBottom(ThemeSetActivity.this, R.string.theme_set_success);
                    }else{
                        ToastUtil.getInstance().showToastBottom(ThemeSetActivity.this, t.getCodeInfo());
                    }
                }else{
                    ToastUtil.getInstance().showToastBottom(ThemeSetActivity.this, ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(ThemeSetActivity.this, ErrorUtil.ERROR_404);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                initProgressDialog(false);
            }
        });
    }

    @Subscribe
    public void onThemeUpdateEvent(ThemeUpdateEvent event) {
        // Handles events that arrive before init has built the adapter; the list is read again
        // from ThemeManager, not taken from the event.
        if (adapter != null) {
            List<ThemeEntBean> themeList = ThemeManager.getInstance().getThemeList();
            adapter.setData(themeList);
        }
    }

}
