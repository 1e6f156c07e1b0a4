package com.snail.jj.block.oa.snail.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.oa.snail.bean.FormMergeInfo;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.FormMergeInfoErrorEvent;
import com.snail.jj.event.FormUnreadCountEvt;
import com.snail.jj.event.ReadedFormIndexEvt;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.utils.OfficeFormUnCheckCountCache;
import com.snail.jj.utils.ToastUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Description: 合并后的表单列表的父类
 */
public class FormParentFragment extends Fragment implements OfficeFormUnCheckCountCache.UnReadCountListener {

    private Dialog loadingDialog;

    private TextView tv_form_title;
    private ImageView iv_form_apply;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_main_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_form_title = view.findViewById(R.id.tv_form_title);
        iv_form_apply = view.findViewById(R.id.iv_form_apply);
        // When the theme reports isSnailComp, the apply button is always hidden. Otherwise it is
        // shown only when the enterprise list is non-empty; a null or empty list hides it.
        if (ThemeManager.getInstance().isSnailComp()) {
            iv_form_apply.setVisibility(View.GONE);
        } else {
            ArrayList<EntsBean> info = EntCache.getInstance().getEntsList();
            if (info == null || info.isEmpty()) {
                iv_form_apply.setVisibility(View.GONE);
            } else {
                iv_form_apply.setVisibility(View.VISIBLE);
                iv_form_apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ApplySelectFormActivity.class);
                        ActivityTrans.startActivityRightIn(getContext(), intent);
                    }
                });
            }
        }
        initTitle();
        // Both registrations feed title refreshes: the count listener calls onUnReadCountCallBack,
        // and the bus delivers the merge-info and unread events below.
        OfficeFormUnCheckCountCache.registUnReadCallListener(this);
        BusProvider.getInstance().register(this);
    }

    private void setFormTitle(String title) {
        if (tv_form_title != null)
            tv_form_title.setText(title);
    }

    private void showLoadingDialog() {
        if (loadingDialog == null)
            loadingDialog = DialogManager.getInstance().createLoadingDialog(getContext(), R.string.dialog_dataing);
        loadingDialog.show();
    }

    private void dismissDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        // The field is cleared even after dismissing, so the next showLoadingDialog builds a new
        // dialog rather than reusing this one.
        loadingDialog = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the fragment becomes visible, it shows the loader and requests merge info
        // again. The success and error events below both dismiss the loader.
        if (isVisibleToUser) {
            showLoadingDialog();
            FormManager.getInstance().getOaMergeInfo();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        FormManager.getInstance().destroy();
    }

    @Subscribe
    public void onFormMergeInfoEvent(FormMergeInfo formMergeInfo) {
        dismissDialog();
        // The tab fragment replaces the container only when at least one merged entry exists; null
        // or empty data leaves the current content. commitAllowingStateLoss lets the replace run
        // even when the event arrives after state was saved.
        if (formMergeInfo != null && formMergeInfo.getData() != null && formMergeInfo.getData().size() > 0) {
            getChildFragmentManager().beginTransaction().replace(R.id.form_container, FormTabFragment.newInstance()).commitAllowingStateLoss();
        }
    }

    @Subscribe
    public void onFormMergeInfoErrorEvent(FormMergeInfoErrorEvent evt) {
        dismissDialog();
        // A load failure raises a toast only while the fragment is visible to the user.
        if (getUserVisibleHint()) {
            ToastUtil.getInstance().showToastBottom(getContext(), R.string.form_data_error);
        }
    }

    @Subscribe
    public void setUnreadFormCount(FormUnreadCountEvt evt) {
        initTitle();
    }

    @Subscribe
    public void minusUnreadFormCount(ReadedFormIndexEvt evt) {
        initTitle();
    }


    @Override
    public void onUnReadCountCallBack() {
        initTitle();
    }

    private void initTitle() {
        // Updates are skipped while not resumed; onResume calls this again, so the title still
        // catches up with the latest count.
        if (!isResumed()){
            return;
        }
        int count = OfficeFormUnCheckCountCache.getFormUnReadCount();
        // A positive count uses the title format with ChatUtils' unread string. Zero or a negative
        // count uses the plain title.
        if (count > 0) {
            setFormTitle(getString(R.string.actionbar_titile_oa_office2, ChatUtils.getUnreadCountStr(count)));
        } else {
            setFormTitle(getString(R.string.actionbar_titile_oa_office));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initTitle();
    }

}
