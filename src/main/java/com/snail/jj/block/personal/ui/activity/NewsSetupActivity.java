/*
 * Shows the new-message notification switches, which are stored locally, and syncs three of them
 * with the server. On create, each switch reads its stored boolean and is shown as the selected
 * state of an image view. Tapping the notification, detail or tone switch does not flip it right
 * away: setAppSettings sends the inverted value, and the views change and are saved only after the
 * server returns a success code. Vibration is flipped and stored locally with no request, and the
 * do-not-disturb row opens its own screen. Each request also sends the stored privacy flag and
 * disturb mode, so those values go out unchanged.
 */
package com.snail.jj.block.personal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;

public class NewsSetupActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView mImageView_newsTip;
    private ImageView mImageView_warningTone;
    private ImageView mImageView_vibrationTip;
    private ImageView mImageView_newsDetail;
    private LinearLayout mLinearLayout_part2;
    private LinearLayout mLinearLayout_disturb;

    private final int REQUST_CODE_GET_DISTURB = 1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_newsetup);
        initActionbar();
        init();
    }

    private void init() {
        mImageView_newsTip = findViewById(R.id.news_setup_radio1);
        mImageView_newsDetail = findViewById(R.id.news_setup_radio4);

        mImageView_warningTone = findViewById(R.id.news_setup_radio2);
        mImageView_vibrationTip = findViewById(R.id.news_setup_radio3);
        mLinearLayout_disturb = findViewById(R.id.news_setup_radio5);
        mLinearLayout_part2 = findViewById(R.id.news_setup_part2);

        mImageView_newsTip.setOnClickListener(this);
        mImageView_newsDetail.setOnClickListener(this);
        mImageView_warningTone.setOnClickListener(this);
        mImageView_vibrationTip.setOnClickListener(this);
        mLinearLayout_disturb.setOnClickListener(this);

        // Each key defaults to true when nothing is stored, so a new account starts with every
        // switch on; the casts expect Boolean values under these keys.
        boolean newsTip = (boolean)SpUserUtils.getInstance().get("key_news_tip",true);
        boolean showNewsDetail = (boolean)SpUserUtils.getInstance().get("key_show_news_detail",true);
        boolean warningTone = (boolean)SpUserUtils.getInstance().get("key_warning_tone", true);
        boolean vibrationTip = (boolean)SpUserUtils.getInstance().get("key_vibration_tip", true);
        mImageView_newsTip.setSelected(newsTip);
        mImageView_newsDetail.setSelected(showNewsDetail);
        mImageView_warningTone.setSelected(warningTone);
        mImageView_vibrationTip.setSelected(vibrationTip);
        // The second section is shown only while new-message alerts are on; onSuccess applies the
        // same rule again after a change.
        mLinearLayout_part2.setVisibility(newsTip ? View.VISIBLE : View.GONE);
    }

    private void initActionbar() {
        this.initActionbarView();
        this.setActionbarMenuType(ActionbarMenuType.TEXT);
        this.setActionbarBackText("");
        this.setActionbarMenuText("");
        this.setActionbarTitle(getString(R.string.newsetup_title));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.news_setup_radio1:
                // The view is not toggled here: the inverted state goes out as "y" or "n", and the
                // other arguments are null so setAppSettings fills them from the current state.
                setAppSettings(mImageView_newsTip.isSelected() ? "n" : "y",null,null, null);
                break;
            case R.id.news_setup_radio4:
                setAppSettings(null,mImageView_newsDetail.isSelected() ? "n" : "y", null, null);
                break;
            case R.id.news_setup_radio2:
                setAppSettings(null, null, mImageView_warningTone.isSelected() ? "n" : "y", null);
                break;
            case R.id.news_setup_radio3:
                // Vibration never reaches the server; it is flipped and stored right away.
                mImageView_vibrationTip.setSelected(!mImageView_vibrationTip.isSelected());
                SpUserUtils.getInstance().put("key_vibration_tip", mImageView_vibrationTip.isSelected(), true);
                break;
            case R.id.news_setup_radio5:
                // Nothing is read back from this screen, since it is started without a request
                // code.
                ActivityTrans.startActivityRightIn(this, new Intent(this, NewMessageDisturbActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * An empty or null argument means keep the current value, taken from the matching view or, for
     * disturb, from storage. For example, tapping the selected tone switch passes (null, null,
     * "n", null): noticeTip and detailTip mirror their views, voice is "n", and disturb is the
     * stored mode, or "0" if none is stored.
     */
    final private void setAppSettings(final String noti, final String notif, final String sou,
            final String dstT) {
        String noticeTip = TextUtils.isEmpty(noti) ? (mImageView_newsTip.isSelected()) ? "y" : "n" : noti;
        String detailTip = TextUtils.isEmpty(notif) ? (mImageView_newsDetail.isSelected()) ? "y" : "n" : notif;
        String voice = TextUtils.isEmpty(sou) ? (mImageView_warningTone.isSelected()) ? "y" : "n" : sou;
        String disturb = TextUtils.isEmpty(dstT) ? ((String) SpUserUtils.getInstance().get(
                "key_message_disturb","0")) : dstT;

        // The privacy flag is read from storage so this request leaves the privacy setting as it
        // is.
        String privacy = SpUserUtils.getInstance().getPrivacy() ? "1" : "0";

        JJService.setAppSettings(noticeTip, detailTip, voice, disturb,privacy, new ResultSubscriber<BaseResultBean>(this) {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is closed in onCompleted or onError.
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(BaseResultBean baseResultBean) {
                if (baseResultBean != null) {
                    // Only a success code applies the requested values; on any other result the
                    // views keep their old state.
                    if (BaseResultBean.RESULT_OK.equals(baseResultBean.getCode())) {
                        mImageView_newsTip.setSelected("y".equalsIgnoreCase(noticeTip) ? true : false);
                        mImageView_newsDetail.setSelected("y".equalsIgnoreCase(detailTip) ? true : false);

                        mImageView_warningTone.setSelected("y".equalsIgnoreCase(voice) ? true : false);
                        mLinearLayout_part2.setVisibility(mImageView_newsTip.isSelected() ? View.VISIBLE : View.GONE);
                        // updateAppSetDb reads the views, not these strings, so it must run after
                        // the setSelected calls above.
                        updateAppSetDb(disturb);
                    } else {
                        // The server's own message is shown for a failure code, while a null body
                        // falls back to the generic error text.
                        ToastUtil.getInstance().showToastBottom(NewsSetupActivity.this,
                                baseResultBean.getCodeInfo());
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(NewsSetupActivity.this, R.string.set_error);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(NewsSetupActivity.this, R.string.set_error);
                initProgressDialog(false);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                initProgressDialog(false);
            }
        });
    }

    /**
     * 更新APP设置
     */
    private void updateAppSetDb(String disturb) {
        // The stored values are taken from the views, which onSuccess has just set to the
        // requested values.
        SpUserUtils.getInstance().put("key_news_tip", mImageView_newsTip.isSelected(),
                false);
        SpUserUtils.getInstance().put("key_show_news_detail",
                mImageView_newsDetail.isSelected(), false);
        SpUserUtils.getInstance().put("key_warning_tone",
                mImageView_warningTone.isSelected(), false);
        SpUserUtils.getInstance().put("key_message_disturb", disturb, true);
    }

}
