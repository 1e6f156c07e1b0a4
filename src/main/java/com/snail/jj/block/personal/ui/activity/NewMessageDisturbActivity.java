/*
 * Lets the user pick one of three do-not-disturb modes for new messages, stored as "0", "1" or
 * "2". The current mode is read from user preferences and shown as a visible check icon. A tap on
 * a different row sends the full set of app settings to the server: every other flag is taken from
 * preferences, and only the disturb mode changes. The new mode is saved locally and the icons are
 * redrawn only after the server accepts it.
 */
package com.snail.jj.block.personal.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;

/**
 * 新消息免打扰
 */

public class NewMessageDisturbActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Mode chosen by the latest tap, and the mode last saved. A request is sent only when the two
     * differ.
     */
    private String mDisturbType;
    private String mOriginalType;
    private ImageView iv_open;
    private ImageView iv_open_night;
    private ImageView iv_close;
    private LinearLayout ly_open;
    private LinearLayout ly_open_night;
    private LinearLayout ly_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_new_message_disturb);
        initActionbar();
        init();
    }

    private void init() {
        iv_open = (ImageView) this.findViewById(R.id.iv_open);
        iv_open_night = (ImageView) this.findViewById(R.id.iv_open_night);
        iv_close = (ImageView) this.findViewById(R.id.iv_close);

        ly_open = (LinearLayout) findViewById(R.id.ly_disturb_open);
        ly_open_night = (LinearLayout) findViewById(R.id.ly_disturb_open_night);
        ly_close = (LinearLayout) findViewById(R.id.ly_disturb_close);

        ly_open.setOnClickListener(this);
        ly_open_night.setOnClickListener(this);
        ly_close.setOnClickListener(this);

        // Defaults to "0" (the close row) when nothing has been stored yet.
        mOriginalType = (String) SpUserUtils.getInstance().get("key_message_disturb", "0");
        checkDisturbType(mOriginalType);
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarBackText("");
        setActionbarMenuText("");
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setActionbarTitle(getString(R.string.new_msg_disturb_title));
    }

    /**
     * 检测消息提醒类型
     */
    private void checkDisturbType(String disturbType) {
        // Each value shows exactly one check icon: "0" close, "1" open, "2" open at night. Empty
        // or other values leave the icons unchanged.
        if (TextUtils.isEmpty(disturbType)) return;
        if (disturbType.equals("0")) {
            iv_close.setVisibility(View.VISIBLE);
            iv_open.setVisibility(View.GONE);
            iv_open_night.setVisibility(View.GONE);
        }
        if (disturbType.equals("1")) {
            iv_open.setVisibility(View.VISIBLE);
            iv_close.setVisibility(View.GONE);
            iv_open_night.setVisibility(View.GONE);
        }

        if (disturbType.equals("2")) {
            iv_open_night.setVisibility(View.VISIBLE);
            iv_open.setVisibility(View.GONE);
            iv_close.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_disturb_open_night:
                mDisturbType = "2";
                break;
            case R.id.ly_disturb_open:
                mDisturbType = "1";
                break;
            case R.id.ly_disturb_close:
                mDisturbType = "0";
                break;
            default:
                break;
        }
        // Tapping the row that is already active sends nothing. Example: stored "1" and a tap on
        // the close row gives "0", which differs, so the request is sent.
        if (mOriginalType.equals(mDisturbType)) return;
        setAppSettings(mDisturbType);
    }

    private void setAppSettings(final String disturbType) {
        // The boolean preferences default to true and are sent as "y" or "n"; privacy is sent as
        // "1" or "0".
        JJService.setAppSettings((Boolean) SpUserUtils.getInstance().get("key_news_tip", true) ? "y" : "n",
                (Boolean) SpUserUtils.getInstance().get("key_show_news_detail", true) ? "y" : "n",
                (Boolean) SpUserUtils.getInstance().get("key_warning_tone", true) ? "y" : "n",
                disturbType, SpUserUtils.getInstance().getPrivacy() ? "1" : "0", new ResultSubscriber<BaseResultBean>(this) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        initProgressDialog(true);
                    }

                    @Override
                    public void onSuccess(BaseResultBean response) {
                        if (null != response) {
                            if (BaseResultBean.RESULT_OK.equals(response.getCode())) {
                                // Preferences and `mOriginalType` are updated only on `RESULT_OK`,
                                // so a failed request leaves the old mode in place.
                                SpUserUtils.getInstance().put("key_message_disturb", disturbType, true);
                                mOriginalType = disturbType;
                                checkDisturbType(mDisturbType);
                            } else {
                                ToastUtil.getInstance().showToastBottom(NewMessageDisturbActivity.this, response.getCodeInfo());
                            }
                        } else {
                            ToastUtil.getInstance().showToastBottom(NewMessageDisturbActivity.this, R.string.set_error);
                        }
                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        // The dialog is hidden here as well as in `onCompleted`, so an error does
                        // not leave it on screen.
                        super.onError(e);
                        ToastUtil.getInstance().showToastBottom(NewMessageDisturbActivity.this, R.string.set_error);
                        initProgressDialog(false);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        initProgressDialog(false);
                    }
                });
    }
}
