package com.snail.jj.block.oa.snail.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.snail.http.api.server.OAJJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.oa.snail.FormFragment;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.DataRefreshEvt;
import com.snail.jj.event.DraftFormEvt;
import com.snail.jj.net.product.ProductApi;
import com.snail.jj.net.product.bean.AgreeDenyBean;
import com.snail.jj.net.product.bean.CooperateCompanyBean;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.webview.AdvancedWebView;
import com.snail.jj.widget.webview.BaseWebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a form page in AdvancedWebView. The source and formStatus extras choose both the
 * action-bar buttons and the action parameter of the loaded URL.
 */
public class FormRequestActivity extends BaseWebViewActivity {
    /**
     * Message codes for jsHandler, which is passed to the web view. SAVE_FORM_SUCCESS switches the
     * bar to delete plus save; FINISH closes the screen and posts DataRefreshEvt(1).
     */
    public  static final int SAVE_FORM_SUCCESS = 1000;
    public static final int FINISH = 2000;
    private static final String KEY_APPLYID = "key_applyid";
    private static final String KEY_FORMNAME = "key_formname";
    private static final String KEY_FORM_STATUS = "key_form_status";
    private static final String KEY_SOURCE = "key_source";
    private int formId;
    private String entId;
    /**
     * ApplySelectFormActivity  FormFragment
     */
    private String source;
    private String formName;
    /**
     * 从待办或者草稿箱的进入 需要applyid
     */
    private int applyId;

    /**
     * ="1".equals("草稿箱") || "2".equals("待办事项") || "3".equals("已完结") || "4".equals("撤回") || "5".equals("驳回") || "6".equals("失败");
     */
    private String formStatus;
    private CooperateCompanyBean bean;
    private int attachment_index;
    private int picture_index;
    private List<String> medias;
    private ArrayList<File> uploadFileList;
    private String url_apply;

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs the page's saveForm function; any outcome comes back as a message to jsHandler.
            advancedWebView.loadUrl("javascript:saveForm()");
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            advancedWebView.loadUrl("javascript:deleteForm()");
        }
    };

    private View.OnClickListener recallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recall();
        }
    };

    private Handler jsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SAVE_FORM_SUCCESS) {
                setActionbarMenuText(getString(R.string.delete));
                setActionbarMenuText2(getString(R.string.store));
                setActionbarDoubleMenuClickListener(deleteListener,saveListener);
            } else if (msg.what == FINISH) {
                finish();
                // finish() only schedules the close, so the refresh event is still posted from
                // here.
                BusProvider.getInstance().post(new DataRefreshEvt(1));
            }
        }
    };

    /**
     * These literal keys must stay equal to those read in initIntent; four of them share values
     * with the KEY_ constants. This overload puts no applyId, so a new application reads applyId
     * as -1.
     */
    public static Intent getIntent(Context context, String entId, int formId, String source, String formName) {
        Intent intent = new Intent(context, FormRequestActivity.class);
        intent.putExtra("enter_id", entId);
        intent.putExtra("form_id", formId);
        intent.putExtra("key_source", source);
        intent.putExtra("key_formname", formName);
        return intent;
    }

    public static Intent getIntent(Context context, String entId, int formId, String source, String formName, int applyId, String formStatus) {
        Intent intent = new Intent(context, FormRequestActivity.class);
        intent.putExtra("enter_id", entId);
        intent.putExtra("form_id", formId);
        intent.putExtra("key_source", source);
        intent.putExtra("key_formname", formName);
        intent.putExtra("key_applyid", applyId);
        intent.putExtra("key_form_status", formStatus);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_request);
        // initIntent must run first, because initActionBar and initWebView both branch on source
        // and formStatus.
        initIntent();
        initView();
        initActionBar();
        initWebView();
    }

    private void initIntent() {
        entId = getIntent().getStringExtra("enter_id");
        // This defaults to -1 when the extra is absent.
        formId = getIntent().getIntExtra("form_id", -1);
        source = getIntent().getStringExtra("key_source");
        formName = getIntent().getStringExtra("key_formname");
        applyId = getIntent().getIntExtra("key_applyid",-1);
        formStatus = getIntent().getStringExtra("key_form_status");
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        // source is compared with simple class names. An entry from ApplySelectFormActivity is a
        // new application and gets only the save button.
        if (ApplySelectFormActivity.class.getSimpleName().equals(source)) {
            setActionbarMenuText(getString(R.string.store));
            setActionbarMenuClickListener(saveListener);
        } else if (FormFragment.class.getSimpleName().equals(source) && "2".equals(formStatus)) {
            //待办
            setActionbarMenuText(getString(R.string.retract));
            setActionbarMenuClickListener(recallListener);
        } else if (FormFragment.class.getSimpleName().equals(source) && ("4".equals(formStatus) || "5".equals(formStatus)) || "1".equals(formStatus) || "6".equals(formStatus)) {
            //草稿箱 撤回  重新申请驳回状态
            setActionbarMenuText(getString(R.string.delete));
            setActionbarMenuText2(getString(R.string.store));
            setActionbarDoubleMenuClickListener(deleteListener,saveListener);

        } else {
            // Any other combination, such as status "3" from FormFragment, shows no menu text.
            setActionbarMenuText("");
        }
        setActionbarBackText("");
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionbarTitle(formName);
    }

    private void initView() {

    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onDestroy() {
        // The view is stopped and destroyed before super.onDestroy and then nulled. onResume and
        // onPause forward to it before calling super.
        if (advancedWebView != null) {
            advancedWebView.stopLoading();
            advancedWebView.destroy();
            advancedWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        advancedWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        advancedWebView.onPause();
        super.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        advancedWebView = findViewById(R.id.web_view);
        advancedWebView.setEntId(entId);
        advancedWebView.setHandler(jsHandler);
        // The cooperating-enterprise request is asynchronous, so its result may reach the web view
        // after the page has started loading. A failure leaves the bean unset.
        getCooperateEnterprise();
        // The action is apply for a new entry, approve for statuses 2 and 3, recall for 4 and 5,
        // and draft for 1 and 6; anything else loads no page. Example: formId 12, entId "e1",
        // applyId 34, status "5" gives base + "&formId=12&entId=e1&applyId=34&action=recall".
        if (ApplySelectFormActivity.class.getSimpleName().equals(source)) {
            advancedWebView.loadUrl(ProductApi.getFormBaseUrl() + "&formId=" + formId + "&entId=" + entId + "&action=apply");
        } else if (FormFragment.class.getSimpleName().equals(source) && ("2".equals(formStatus) || "3".equals(formStatus))) {
            //待办
            advancedWebView.loadUrl(ProductApi.getFormBaseUrl() + "&formId=" + formId + "&entId=" + entId + "&applyId=" + applyId+"&action=approve");
        } else if (FormFragment.class.getSimpleName().equals(source) && ("5".equals(formStatus) || "4".equals(formStatus))) {
            //撤回 驳回
            advancedWebView.loadUrl(ProductApi.getFormBaseUrl() + "&formId=" + formId + "&entId=" + entId + "&applyId=" + applyId+"&action=recall");
        } else if (FormFragment.class.getSimpleName().equals(source) && ("1".equals(formStatus) || "6".equals(formStatus))) {
            //草稿箱 撤回  重新申请驳回状态
            advancedWebView.loadUrl(ProductApi.getFormBaseUrl() + "&formId=" + formId + "&entId=" + entId + "&applyId=" + applyId + "&action=draft");
        }
    }

    private void recall() {
        OAJJService.recall(entId, applyId, new ResultSubscriber<AgreeDenyBean>(this) {
            @Override
            public void onSuccess(AgreeDenyBean agreeDenyBean) {
                // Only a non-null bean with flag true counts as success. The page then reloads in
                // recall mode, the bar switches to delete plus save, and DraftFormEvt carries
                // formId. Any other result shows the failure toast.
                if (agreeDenyBean != null && agreeDenyBean.getFlag()) {
                    String url = ProductApi.getFormBaseUrl() + "&formId=" + formId + "&entId=" + entId + "&applyId=" + applyId+"&action=recall";
                    if (advancedWebView != null) {
                        advancedWebView.loadUrl(url);
                    }
                    setActionbarMenuText(getString(R.string.delete));
                    setActionbarMenuText2(getString(R.string.store));
                    setActionbarDoubleMenuClickListener(deleteListener,saveListener);
                    BusProvider.getInstance().post(new DraftFormEvt(formId));
                } else {
                    ToastUtil.getInstance().showToastBottom(FormRequestActivity.this, R.string.recall_fail);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // The error path shows the same failure toast after the base handling.
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(FormRequestActivity.this, R.string.recall_fail);
            }
        });
    }

    private void getCooperateEnterprise(){
        OAJJService.getFormCooperationEnterprise(formId, entId, new ResultSubscriber<CooperateCompanyBean>(this) {
            @Override
            public void onSuccess(CooperateCompanyBean bean) {
                FormRequestActivity.this.bean = bean;
                if (advancedWebView != null) {
                    advancedWebView.setCooperateCompanyBean(bean);
                }
            }
        });
    }
}
