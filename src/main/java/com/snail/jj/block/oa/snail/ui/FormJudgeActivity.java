/*
 * Shows pending approval forms one at a time in a web view and lets the user approve, reject, add
 * a signer or transfer the current form, then moves on to the next form in the list it was
 * launched with. A static launcher packs a form list, a start index and a source code into the
 * intent. initIntent uses that code to choose the plain list or the company list, and every later
 * step (title, enterprise id, URL, request fields) branches on the same code to read currentForm
 * or companyCurrentForm. A successful agree or deny shows a green hint bar and calls nextForm,
 * which advances position and reloads the page, then has httpHandler hide the bar after two
 * seconds or close the page when the list runs out. needRefresh is set on success or by a bus
 * event, and makes onDestroy post refresh events.
 */
package com.snail.jj.block.oa.snail.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.http.api.server.OAJJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.DataRefreshEvt;
import com.snail.jj.event.NeedRefreshDataEvt;
import com.snail.jj.event.ReadedFormIndexEvt;
import com.snail.jj.net.product.ProductApi;
import com.snail.jj.net.product.bean.AgreeDenyBean;
import com.snail.jj.net.product.bean.CompanyWaitApproveFormBean;
import com.snail.jj.net.product.bean.WaitApproveFormBean;
import com.snail.jj.widget.webview.AdvancedWebView;
import com.snail.jj.widget.webview.BaseWebViewActivity;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * desc : 表单审批页面
 *
 */
@SuppressWarnings("all")
public class FormJudgeActivity extends BaseWebViewActivity implements View.OnClickListener {
    /**
     * Values stored under KEY_SOURCE. Any other value, including the -1 default when the extra is
     * absent, leaves both lists null, and every source branch below is skipped.
     */
    public static final int NON_COMPANY = 0x65;//进入该页面不是来自记录 非代办企业的方式
    public static final int COMPANY = 0x64;//进入该页面是来自记录 有代办企业的方式

    /**
     * Intent extra keys shared by both launchers and initIntent. Both list types go under the same
     * key, and only the source value decides which type it is cast back to.
     */
    private final static String KEY_FORM_LIST = "key_form";
    private final static String KEY_POSITION = "key_position";
    private final static String KEY_SOURCE = "key_source";
    //这个界面有两个来源 一个是从不带代办企业来的 一个是带代办企业来的

    private int source;//代表从哪来的 类型
    /**
     * Becomes true after a successful approval or a NeedRefreshDataEvt, and is read only in
     * onDestroy.
     */
    private boolean needRefresh = false;

    private List<WaitApproveFormBean.DataEntity.FormEntity> forms;//非代办企业界面的表单数据源
    private List<CompanyWaitApproveFormBean.DataEntity> companyForms;//代办企业界面的表单数据源
    /**
     * Only the current-form field that matches source is ever assigned; the other one stays null
     * for the life of the activity.
     */
    private CompanyWaitApproveFormBean.DataEntity companyCurrentForm;//当前审批的代办表单
    private WaitApproveFormBean.DataEntity.FormEntity currentForm;//当前审批的表单
    /**
     * Index into whichever list source selected. nextForm increments it, and each finished page
     * load posts it in a ReadedFormIndexEvt.
     */
    private int position;//当前表单在列表中的位置

    private Handler mJavascriptHandler;

    private ImageView hint_icon;
    private TextView hint_text;
    private View hint_bar, reject, agree, more;

    /**
     * The first four are what codes for httpHandler. NEXT_FORM and RELOAD are not messages; they
     * are compared with the resultCode returned by child activities.
     */
    private final int CHECK_SUCCESS = 500;
    private final int CHECK_FAIL = 501;
    private final int HIDE_HINT_BAR_FINISH = 502;
    private final int HIDE_HINT_BAR_STAY = 503;
    private final int NEXT_FORM = 600;
    private final int RELOAD = 700;

    /**
     * 进入该页面的intent 针对非代办企业
     *
     * @param context  上下文
     * @param position 该表单在列表中的位置
     * @param forms    当前整个列表的数据源
     * @return 封装了需要传递的信息的intent
     */
    public static Intent getIntentNonCompany(Context context, int position, List<WaitApproveFormBean.DataEntity.FormEntity> forms, int source) {
        Intent intent = new Intent(context, FormJudgeActivity.class);
        intent.putExtra(KEY_POSITION, position);
        // The cast throws ClassCastException if the caller's list implementation is not
        // Serializable.
        intent.putExtra(KEY_FORM_LIST, (Serializable) forms);
        intent.putExtra(KEY_SOURCE, source);

        return intent;
    }

    /**
     * 进入该页面的intent 针对有代办企业
     *
     * @param context  上下文
     * @param position 该表单在列表中的位置
     * @param forms    当前整个列表的数据源
     * @return 封装了需要传递的信息的intent
     */
    public static Intent getIntentCompany(Context context, int position, List<CompanyWaitApproveFormBean.DataEntity> forms, int source) {
        Intent intent = new Intent(context, FormJudgeActivity.class);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_FORM_LIST, (Serializable) forms);
        intent.putExtra(KEY_SOURCE, source);

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_judge);

        // initIntent must run first, because every later init step reads source and the current
        // form it sets.
        initIntent();
        initView();
        initActionBar();
        initWebView();
        loadUrl();
    }

    /**
     * 获取该页面的 来源信息 数据源 以及要显示的item的位置信息 以及 当前选定表单信息
     */
    private void initIntent() {
        Intent intent = getIntent();
        source = intent.getIntExtra(KEY_SOURCE, -1);
        if (source == NON_COMPANY) {//非代办企业
            forms = (List<WaitApproveFormBean.DataEntity.FormEntity>) intent.getSerializableExtra(KEY_FORM_LIST);
            position = intent.getIntExtra(KEY_POSITION, -1);
            // A position outside the list, such as the -1 default, leaves currentForm unset.
            if (position >= 0 && position < forms.size()) {
                currentForm = forms.get(position);
            }
        } else if (source == COMPANY) {//代办企业
            companyForms = (List<CompanyWaitApproveFormBean.DataEntity>) intent.getSerializableExtra(KEY_FORM_LIST);
            position = intent.getIntExtra(KEY_POSITION, -1);
            if (position >= 0 && position < companyForms.size()) {
                companyCurrentForm = companyForms.get(position);
            }
        }
    }

    /**
     * 初始化当前页面的ui
     */
    private void initView() {
        reject = findViewById(R.id.reject);
        reject.setOnClickListener(this);
        agree = findViewById(R.id.agree);
        agree.setOnClickListener(this);
        more = findViewById(R.id.more);
        more.setOnClickListener(this);
        hint_bar = findViewById(R.id.hint_bar);
        hint_icon = findViewById(R.id.hint_icon);
        hint_text = findViewById(R.id.hint_text);
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.IMAGE);
        setActionbarMenuImage(R.drawable.download_manager);
        setActionbarMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FormJudgeActivity.this, DownloadActivity.class);
                startActivity(intent);
            }
        });

        setActionbarBackText("");
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The title comes from whichever current form initIntent picked; nextForm updates it for
        // later forms.
        if (source == NON_COMPANY) {
            setActionbarTitle(currentForm.getS_formName());
        } else if (source == COMPANY) {
            setActionbarTitle(companyCurrentForm.getS_formName());

        }
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onDestroy() {
        // The web view is stopped and destroyed before super.onDestroy, and the field is nulled so
        // that later code sees no view.
        if (advancedWebView != null) {
            advancedWebView.stopLoading();
            advancedWebView.destroy();
            advancedWebView = null;
        }
        //用于处理审批成功后需要刷新数据的处理
        if (needRefresh) {
            // Two DataRefreshEvt instances, with arguments 0 and 2, are posted only if an approval
            // succeeded or a NeedRefreshDataEvt arrived while the page was open.
            BusProvider.getInstance().post(new DataRefreshEvt(0));
            BusProvider.getInstance().post(new DataRefreshEvt(2));
        }

        super.onDestroy();
    }

    /**
     * Otto calls this only while this object is registered on the BusProvider bus; it just marks
     * that a refresh is needed on destroy.
     */
    @Subscribe
    public void needRefresh(NeedRefreshDataEvt e) {
        needRefresh = true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        advancedWebView = (AdvancedWebView) findViewById(R.id.web_view);
        advancedWebView.getSettings().setBlockNetworkImage(false);
        advancedWebView.setWebViewClient(new WebViewClient() {//这个client 监听浏览器的动作
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, including loads started by nextForm, so the
                // posted index always matches the form just shown.
                BusProvider.getInstance().post(
                        new ReadedFormIndexEvt(position));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same web view and true is returned, so navigation
                // stays inside this page.
                view.loadUrl(url);
                return true;
            }
        });

        // Messages sent to this handler through the web view reach JSHandler; NEXT_PAGE_CODE
        // advances to the next form.
        mJavascriptHandler = new JSHandler(this);
        advancedWebView.setHandler(mJavascriptHandler);
        if (source == NON_COMPANY) {
            advancedWebView.setEntId(currentForm.getN_enterId());
        } else if (source == COMPANY) {
            advancedWebView.setEntId(companyCurrentForm.getN_enterId());
        }
    }

    private String url_approve;

    /**
     * webView加载审批的页面
     */
    private void loadUrl() {
        if (source == NON_COMPANY) {
            // Parameters are appended with '&', so they follow whatever query the base URL already
            // carries. Example: entId "E1", formId 3, applyId 9 gives base +
            // "&entId=E1&formId=3&applyId=9&action=approve".
            url_approve = ProductApi.getFormBaseUrl() + "&entId=" + currentForm.getN_enterId() + "&formId=" + currentForm.getN_formId() + "&applyId=" + currentForm.getApplyId() + "&action=" + "approve";
            advancedWebView.loadUrl(url_approve);
        } else if (source == COMPANY) {
            url_approve = ProductApi.getFormBaseUrl() + "&entId=" + companyCurrentForm.getN_enterId() + "&formId=" + companyCurrentForm.getN_formId() + "&applyId=" + companyCurrentForm.getApplyId() + "&action=" + "approve";
            advancedWebView.loadUrl(url_approve);
        }
    }

    /**
     * 加载下一张表单
     */
    private void nextForm() {
        // Example with 3 forms: at position 0, it moves to 1, loads that form, updates the
        // enterprise id and title, and only hides the bar after 2 s. At position 2, it moves to 3,
        // which is not below 3, so the bar is hidden and the activity finishes after 2 s.
        if (source == NON_COMPANY) {
            position++;

            if (position < forms.size()) {
                currentForm = forms.get(position);
                loadUrl();
                advancedWebView.setEntId(currentForm.getN_enterId());
                setActionbarTitle(currentForm.getS_formName());
                httpHandler.sendEmptyMessageDelayed(HIDE_HINT_BAR_STAY,
                        2000);
            } else {
                httpHandler.sendEmptyMessageDelayed(HIDE_HINT_BAR_FINISH,
                        2000);
            }
        } else if (source == COMPANY) {
            position++;

            if (position < companyForms.size()) {
                companyCurrentForm = companyForms.get(position);
                loadUrl();
                advancedWebView.setEntId(companyCurrentForm.getN_enterId());
                setActionbarTitle(companyCurrentForm.getS_formName());
                httpHandler.sendEmptyMessageDelayed(HIDE_HINT_BAR_STAY,
                        2000);
            } else {
                httpHandler.sendEmptyMessageDelayed(HIDE_HINT_BAR_FINISH,
                        2000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reject://拒绝审批
                // Reject passes "N" and true to the dialog, and agree passes "Y" and false. Only
                // the entered text reaches agreeDeny; the callback's choice and isSpecialDevice
                // are ignored.
                DialogManager.getInstance().formChoiceDialog(this, "N", "", true, new DialogManager.OnFormChoiceCallBack() {
                    @Override
                    public void formChoiceCallBack(String choice, String text, boolean isSpecialDevice) {
                        agreeDeny(false, text);
                    }
                }).show();
                break;
            case R.id.agree://同意审批
                DialogManager.getInstance().formChoiceDialog(this, "Y", "", false, new DialogManager.OnFormChoiceCallBack() {
                    @Override
                    public void formChoiceCallBack(String choice, String text, boolean isSpecialDevice) {
                        agreeDeny(true, text);
                    }
                }).show();
                break;
            case R.id.more:
                DialogManager.getInstance().createFormOperationDialog(this, new DialogManager.OnDialogListCallBack() {
                    @Override
                    public void onEnsureList(int position, Object object) {
                        // Item 0 opens the add-signer page and item 1 the transfer page, both with
                        // request code 1000. onActivityResult acts only on the result code.
                        switch (position) {
                            case 0: //加签
                                if (source == NON_COMPANY) {
                                    Intent intent = FormAddJudgeActivity.getIntent(FormJudgeActivity.this, currentForm.getN_formId(), currentForm.getN_enterId(), currentForm.getN_id(), currentForm.getN_formNo());
                                    startActivityForResult(intent, 1000);
                                } else if (source == COMPANY) {
                                    Intent intent = FormAddJudgeActivity.getIntent(FormJudgeActivity.this, companyCurrentForm.getN_formId(), companyCurrentForm.getN_enterId(), companyCurrentForm.getN_id(), companyCurrentForm.getN_formNo());
                                    startActivityForResult(intent, 1000);
                                }
                                break;
                            case 1: //转交
                                if (source == NON_COMPANY) {
                                    Intent intent = FormTransferActivity.getIntent(FormJudgeActivity.this, currentForm.getN_formId(), currentForm.getN_enterId(), currentForm.getN_id(), currentForm.getN_formNo());
                                    startActivityForResult(intent, 1000);
                                } else if (source == COMPANY) {
                                    Intent intent = FormTransferActivity.getIntent(FormJudgeActivity.this, companyCurrentForm.getN_formId(), companyCurrentForm.getN_enterId(), companyCurrentForm.getN_id(), companyCurrentForm.getN_formNo());
                                    startActivityForResult(intent, 1000);
                                }
                                break;
                        }
                    }
                }).show();
                break;
        }
    }

    /**
     * 同意审批 或者拒绝审批 之后 -- 这个是调用接口的代码
     *
     * @param isAgree 是同意还是拒绝
     */
    private void agreeDeny(boolean isAgree, String text) {
        // These defaults are sent unchanged if source matches neither case.
        String enterid = "";
        int id = 0;
        int formNo = 0;
        int formType = 0;
        if (source == NON_COMPANY) {
            enterid = currentForm.getN_enterId();
            id = currentForm.getN_id();
            formNo = currentForm.getN_formNo();
            formType = currentForm.getN_formId();
        } else if (source == COMPANY) {
            enterid = companyCurrentForm.getN_enterId();
            id = companyCurrentForm.getN_id();
            formNo = companyCurrentForm.getN_formNo();
            formType = companyCurrentForm.getN_formId();
        }
        OAJJService.agreeDeny(enterid, id, formNo, formType, isAgree, text, new ResultSubscriber<AgreeDenyBean>(this) {
            @Override
            public void onSuccess(AgreeDenyBean bean) {
                // A null bean or a false flag is treated as failure. CHECK_FAIL then shows the red
                // bar and closes the page 2 s later.
                if (null != bean && bean.getFlag()) {
                    needRefresh = true;
                    showSuccessHint();
                    nextForm();
                } else {
                    httpHandler.sendEmptyMessage(CHECK_FAIL);
                }
            }
        });

    }

    /**
     * 显示审批成功的页面
     */
    private void showSuccessHint() {
        // Only shows the bar. Hiding it is scheduled by nextForm or by the CHECK_FAIL handling.
        hint_bar.setVisibility(View.VISIBLE);
        hint_icon.setImageResource(R.drawable.icon_forward_success);
        hint_bar.setBackgroundColor(getResources().getColor(
                R.color.form_green));
        hint_text.setText(getString(R.string.form_check_succed));
    }

    /**
     * 显示审批失败的页面
     */
    private void showFailHint() {
        hint_bar.setVisibility(View.VISIBLE);
        hint_icon.setImageResource(R.drawable.icon_forward_fail);
        hint_bar.setBackgroundColor(getResources()
                .getColor(R.color.form_red));
        hint_text.setText(getString(R.string.for_check_fail));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // NEXT_FORM advances just as a successful approval does. RELOAD runs the page's
        // getCheckStageList function inside the loaded page instead of reloading the URL.
        if (resultCode == NEXT_FORM) { //加签或者转交之后 直接显示下一张表单
            nextForm();
         } else if (resultCode == RELOAD) {
            advancedWebView.loadUrl("javascript:getCheckStageList()");
        }
    }

    public static class JSHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding a destroyed activity. The field is
         * static, so it holds the activity passed to the most recently created JSHandler.
         */
        private static WeakReference<FormJudgeActivity> weakReference;

        public JSHandler(FormJudgeActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FormJudgeActivity ctx = weakReference.get();
            // If the activity has already been collected, the message is dropped.
            if (null == ctx) {
                return;
            }

            switch (msg.what) {
                case FormJSInterface.NEXT_PAGE_CODE:    //显示下一张表单
                    ctx.nextForm();
                    break;
            }
        }
    }

    /**
     * Created while the activity is constructed, so it uses that thread's looper. CHECK_FAIL
     * chains into HIDE_HINT_BAR_FINISH after 2000 ms; FINISH hides the bar and closes the page,
     * and STAY only hides the bar.
     */
    private Handler httpHandler = new Handler() {//对审批成功和失败 2秒以后再隐藏界面
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == CHECK_SUCCESS) {
                // Does the same as the success branch in agreeDeny's onSuccess.
                needRefresh = true;
                showSuccessHint();
                nextForm();
            } else if (msg.what == CHECK_FAIL) {
                showFailHint();
                sendEmptyMessageDelayed(HIDE_HINT_BAR_FINISH,
                        2000);//处理审批失败的代码
            } else if (msg.what == HIDE_HINT_BAR_FINISH) {
                hint_bar.setVisibility(View.GONE);
                finish();
            } else if (msg.what == HIDE_HINT_BAR_STAY) {
                hint_bar.setVisibility(View.GONE);
            }

        }
    };


}
