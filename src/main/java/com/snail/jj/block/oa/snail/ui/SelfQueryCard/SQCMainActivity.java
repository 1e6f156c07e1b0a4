/*
 * Shows bank card and insurance details fetched through OAService.getCards. onCreate sets up the
 * layout and action bar, looks up the target views and starts the request. The subscriber shows a
 * loading dialog while the request runs and passes a non-null CardsBean to operateResult, which
 * fills the bank fields and builds one row per insurance entry.
 */
package com.snail.jj.block.oa.snail.ui.SelfQueryCard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.oa.snail.bean.CardsBean;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.List;

public class SQCMainActivity extends BaseFragmentActivity {
    /**
     * Holds the activity itself and is used to get a LayoutInflater in operateResult.
     */
    private Context context;

    private Dialog mProgressDialog;

    private FontTextView mBankName;
    private FontTextView mBankCode;
    private LinearLayout mInsuranceLinear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view lookups come before getCardsData because the response handler writes into those
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_self_card);
        initActionBar();
        this.context = this;
        mBankName = (FontTextView) findViewById(R.id.sqc_part1_bank_name_tv);
        mBankCode = (FontTextView) findViewById(R.id.sqc_part1_bank_no_content_tv);
        mInsuranceLinear = (LinearLayout) findViewById(R.id.sqc_part2_ll);
        getCardsData();
    }

    /**
     * The menu is a text item with empty text, and the back button behaves like the system back
     * key.
     */
    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionbarTitle(getString(R.string.self_card_title));
    }

    public void getCardsData() {
        OAService.getCards(new ResultSubscriber<CardsBean>(this) {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(CardsBean mCardsBean) {
                if (mCardsBean != null) {
                    operateResult(mCardsBean);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Missing data leaves the screen untouched, and missing bank info leaves only the bank fields
     * untouched. Rows are appended to the container without removing earlier ones, and an empty or
     * absent insurance list hides the container.
     */
    private void operateResult(CardsBean mCardsBean) {
        CardsBean.Data mData = mCardsBean.getData();
        if (mData == null) {
            return;
        }

        //银行卡信息填充
        CardsBean.BankInfo mBankInfo = mData.getBankInfo();
        if (mBankInfo != null) {
            mBankName.setText(mBankInfo.getBankName());
            mBankCode.setText(mBankInfo.getBankCode());
        }

        //五险一金信息填充
        List<CardsBean.Insurance> mInsuranceList = mData.getInsurance();
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        if (mInsuranceList != null && mInsuranceList.size() > 0) {
            for (CardsBean.Insurance mInsurance : mInsuranceList) {
                // Each row is inflated without a parent and then added to the container in list
                // order.
                LinearLayout mItemLinearlayout = (LinearLayout) mLayoutInflater.inflate(R.layout.oa_self_card_insurance_item, null);
                FontTextView mInfoNameTv = (FontTextView) mItemLinearlayout.findViewById(R.id.sqc_part2_info1_content_tv);
                FontTextView mBaseTv = (FontTextView) mItemLinearlayout.findViewById(R.id.sqc_part2_info3_content_tv);
                FontTextView mAccountTv = (FontTextView) mItemLinearlayout.findViewById(R.id.sqc_part2_info4_content_tv);
                FontTextView mEffectDateTv = (FontTextView) mItemLinearlayout.findViewById(R.id.sqc_part2_info5_content_tv);

                mInfoNameTv.setText(mInsurance.getTypeName());
                // Concatenating with an empty string turns the base value into its text form
                // before it is displayed.
                mBaseTv.setText(mInsurance.getBase() + "");
                mAccountTv.setText(mInsurance.getAccount());
                mEffectDateTv.setText(mInsurance.getEffectDate());

                mInsuranceLinear.addView(mItemLinearlayout);
            }
            mInsuranceLinear.setVisibility(View.VISIBLE);
        } else {
            mInsuranceLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dialog when none exists, and calls show only if it is not already showing.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            initProgressDialog();
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Clearing the reference after dismissal makes the next request build a fresh dialog.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Cancelable, so the user can close the dialog with back while the request keeps running.
     */
    private void initProgressDialog() {
        mProgressDialog = DialogManager.getInstance().createLoadingDialog(this, R.string.dialog_dataing);
        mProgressDialog.setCancelable(true);
        showProgressDialog();
    }
}
