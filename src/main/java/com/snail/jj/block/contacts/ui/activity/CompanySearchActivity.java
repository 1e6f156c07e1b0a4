/*
 * Searches the stored company invitations by enterprise name and lets the user accept one. Each
 * text change runs search over every invite from CompanyInviteDbManager, fills a
 * CompanySortAdapter and toggles an empty label. The adapter is given this activity as its
 * IAcceptCompanyInvite, so accepting goes to acceptInvite. acceptInvite asks the server to accept
 * the invite. Depending on the result code, it updates the stored row, the in-memory bean and the
 * adapter, and posts reload events on the bus for other screens. Both the action bar back button
 * and the cancel text close the screen.
 */
package com.snail.jj.block.contacts.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.http.api.server.MgrService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.contacts.event.CompanyInviteReloadEvt;
import com.snail.jj.block.contacts.event.ContactHeadRefreshEvt;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.block.contacts.ui.base.IAcceptCompanyInvite;
import com.snail.jj.db.organi.CompanyInviteDbManager;
import com.snail.jj.db.organi.test.CompanyInviteBean;
import com.snail.jj.db.utils.OrganizeUtils;
import com.snail.jj.event.BusProvider;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.CustomEditText;
import com.snail.jj.widget.pinyinsort.CompanySortAdapter;

import java.util.ArrayList;
import java.util.List;

public class CompanySearchActivity extends ActivityBase implements CustomEditText.TextChangeListener,
        IAcceptCompanyInvite {
    private CustomEditText search_input;
    private ListView search_List;
    private RelativeLayout search_result;
    private TextView result_empty;

    private TextView mTextView_Cancel;
    private CompanySortAdapter adapter;

    /**
     * Created in onCreate before initView. Both search and the accept callback rely on it.
     */
    private CompanyInviteDbManager dbManager;

    /**
     * Builds an explicit intent with no extras; starting it is left to the caller.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, CompanySearchActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_search);
        dbManager = new CompanyInviteDbManager();
        initActionBar();
        initView();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarTitle(getString(R.string.actionbar_title_contacts));
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // The third argument hands this activity to the adapter as the IAcceptCompanyInvite that
        // receives accept requests.
        adapter = new CompanySortAdapter(this, WindowUtils.getWindowWidth(this), this);


        mTextView_Cancel = (TextView) findViewById(R.id.contact_search_cancel);
        mTextView_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        search_input = (CustomEditText) findViewById(R.id.contact_search_input_text);
        search_input.setTextChangeListener(this);
        InputMethodUtils.show(search_input);
        search_result = (RelativeLayout) findViewById(R.id.contact_search_content);
        search_List = (ListView) findViewById(R.id.contact_search_list);
        result_empty = (TextView) findViewById(R.id.contact_search_empty);
        search_List.setAdapter(adapter);
        search_List.setDivider(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onTextChanged(String text) {
        // Empty text hides both the result panel and the empty label. Non-empty text runs the
        // search first and then shows the panel.
        if (!TextUtils.isEmpty(text)) {
            search(text);
            search_result.setVisibility(View.VISIBLE);
        } else {
            search_result.setVisibility(View.GONE);
            result_empty.setVisibility(View.GONE);
        }
    }

    public void search(String text) {
        // The whole invite table is read again on every keystroke.
        List<CompanyInviteBean> companyInviteBeans = dbManager.getAllCompanyInvite();
        List<CompanyInviteBean> resultCompanyInviteBeans = new ArrayList<CompanyInviteBean>();
        for (CompanyInviteBean companyInviteBean : companyInviteBeans) {
            // Case-sensitive substring test: the query "Tech" matches "Blue Tech" but not "blue
            // tech".
            if (companyInviteBean.getEnter_name().contains(text)) {
                resultCompanyInviteBeans.add(companyInviteBean);
            }
        }

        // Unlike the query-based contact search, no query string is passed to the adapter here,
        // only null.
        adapter.updateListView(resultCompanyInviteBeans, null);
        int status;
        // At least one match hides the empty label; zero matches show it.
        if (resultCompanyInviteBeans.size() > 0) {
            status = View.GONE;
        } else {
            status = View.VISIBLE;
        }
        result_empty.setVisibility(status);
    }

    @Override
    public void acceptInvite(final CompanyInviteBean enter) {
        // Sends the enterprise id with the "accept" action. The subscriber is bound to this
        // activity.
        MgrService.joinEnterpriseAcceptRefuse(enter.getEnter_id(), "accept", new ResultSubscriber<BaseResultBean>
                (this) {
            @Override
            public void onSuccess(BaseResultBean baseResultBean) {
                // Code "0" means accepted. The invite itself is posted on the bus and the user's
                // organisation is reloaded. The stored row and the shown bean are both set to
                // has_join 1, so the list redraws without a new query. Two events then tell other
                // screens to reload invites and refresh the contacts header.
                if (baseResultBean != null && baseResultBean.getCode().equals("0")) {
                    BusProvider.getInstance().post(enter);
                    //更新组织架构
                    OrganizeUtils.getInstance().getUserOrg();
                    dbManager.updateCompanyInvite(enter.getEnter_id(), 1);
                    enter.setHas_join(1);
                    adapter.notifyDataSetChanged();
                    BusProvider.getInstance().post(new CompanyInviteReloadEvt());
                    BusProvider.getInstance().post(new ContactHeadRefreshEvt());

                } else if (baseResultBean != null && baseResultBean.getCode().equals("-31")) {
                    ToastUtil.getInstance().showToastBottom(CompanySearchActivity.this, R.string.accept_fail_invalid);
                    adapter.removeCompanyInvite(enter);
                    BusProvider.getInstance().post(new CompanyInviteReloadEvt());
                    BusProvider.getInstance().post(new ContactHeadRefreshEvt());

                } else {
                    showHint(getResources().getString(R.string.accept_fail), R.color.toast_bg_color_failed, R.drawable
                            .icon_forward_fail);
                }

            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {
                // super runs the subscriber's own error handling before the same failure hint is
                // shown.
                super.onError(throwable);
                showHint(getResources().getString(R.string.accept_fail), R.color.toast_bg_color_failed, R.drawable
                        .icon_forward_fail);
            }
        });

    }


    private void showHint(String text, int colorBg, int icon) {
        // The current action bar height is passed to the top toast together with the resolved
        // background colour and the icon.
        int height = getActionBar().getHeight();
        ToastUtil.getInstance().showToastTop(this, text, icon, getResources().getColor(colorBg), height);
    }
}
