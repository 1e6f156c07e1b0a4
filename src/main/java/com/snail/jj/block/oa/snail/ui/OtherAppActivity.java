/*
 * Shows, in a grid, the apps of one enterprise that are not already among the caller's common
 * apps, and opens the tapped one. getIntent packs the enterprise id, its name and the common app
 * ids into extras. initIntent reads them back before initView and getEnterApp use them.
 * getEnterApp fetches the enterprise's apps and feeds the rest to the adapter, and each tap is
 * routed by app id and counted in the local third-app database.
 */
package com.snail.jj.block.oa.snail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.snail.http.api.server.MgrService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.oa.snail.adapter.OtherAppAdapter;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.event.OAPowerEvent;
import com.snail.jj.net.product.bean.AllAppBean;
import com.snail.jj.net.product.bean.EnterAppBean;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class OtherAppActivity extends BaseFragmentActivity {

    private GridView otherAppGridView;
    private OtherAppAdapter adapter;
    private List<AllAppBean.EntEntity.AppsEntity> commonApps;
    private List<String> commonAppIds;
    private String enterId;
    private String enterName;
    private TextView company;

    private static final String KEY_ENTER_NAME = "enter_name";
    private static final String KEY_COMMON_APP = "key_common_app";

    /**
     * The id list is stored as a Serializable extra, so the list passed in must implement
     * Serializable (an ArrayList does) or the cast throws ClassCastException; the literal
     * "key_ent_id" must match the key initIntent reads.
     */
    public static Intent getIntent(Context ctx, String enterId, String enterName, List<String> commonAppIds) {
        Intent intent = new Intent(ctx, OtherAppActivity.class);
        intent.putExtra("key_ent_id", enterId);
        intent.putExtra(KEY_ENTER_NAME, enterName);
        intent.putExtra(KEY_COMMON_APP, (Serializable) commonAppIds);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_app);
        // Runs first because initView shows enterName and getEnterApp needs enterId and
        // commonAppIds.
        initIntent();
        initView();
        getEnterApp();
    }

    private void initIntent() {
        enterId = getIntent().getStringExtra("key_ent_id");
        enterName = getIntent().getStringExtra(KEY_ENTER_NAME);
        commonAppIds = (List<String>) getIntent().getSerializableExtra(KEY_COMMON_APP);
    }

    private void initView() {

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherAppActivity.this.finish();
            }
        });
        company = (TextView) findViewById(R.id.company);
        company.setText(enterName);
        adapter = new OtherAppAdapter(this);
        otherAppGridView = (GridView) findViewById(R.id.otherAppGridView);
        otherAppGridView.setAdapter(adapter);
        otherAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EnterAppBean.AppsEntity bean = adapter.getItem(position);
                // App id "1" opens the chat detail; any other id goes through
                // OAPowerEvent.isSnailOAEvent first, and only when that returns false is the app's
                // URL opened in ThirdPartyAppActivity together with the enterprise id.
                if ("1".equals(bean.getSAppId())) {
                    Utils.goToChatDetail(OtherAppActivity.this);
                } else {
                    if (!OAPowerEvent.isSnailOAEvent(bean.getSAppId(), OtherAppActivity.this)) {
                        Intent intent = ThirdPartyAppActivity.getIntent(OtherAppActivity.this, bean.getSAppUrl(), bean.getSAppName(), enterId);
                        ActivityTrans.startActivityRightIn(OtherAppActivity.this, intent);
                    }
                }
                // The use count is raised on every tap, whichever branch ran.
                MySqlFactory.getInstance().getThirdAppDbManager().incrementFrequency(enterId, bean.getSAppId());
            }
        });
    }


    public void getEnterApp() {
        MgrService.getEnterApp(enterId,
                new ResultSubscriber<EnterAppBean>(this) {
                    @Override
                    public void onSuccess(EnterAppBean enterAppBean) {
                        if (enterAppBean != null) {
                            // A nonzero code shows the server's codeInfo text as a toast, while a
                            // null bean leaves the grid empty with no message.
                            if (enterAppBean.getCode() == 0) {
                                for (EnterAppBean.AppsEntity app : enterAppBean.getApps()) {
                                    // Skips apps whose id is already in commonAppIds, so the grid
                                    // holds only the others; a single notifyDataSetChanged follows
                                    // the whole batch.
                                    if (!commonAppIds.contains(app.getSAppId())) {
                                        adapter.addApp(app);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.getInstance().showToastBottom(OtherAppActivity.this, enterAppBean.getCodeInfo());
                            }
                        }
                    }
                });
    }
}
