package com.snail.jj.block.oa.snail.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.oa.snail.bean.Form;
import com.snail.jj.block.oa.snail.bean.FormBackStep;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.block.personal.SwitchLanguageUtil;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.download.DownloadDB;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.FormRefreshEvent;
import com.snail.jj.event.OADownloadEvent;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Dlg;
import com.snail.jj.utils.HttpUtil;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.StringUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.ImageTextView;
import com.snail.jj.widget.webview.AdvancedWebView;
import com.snail.jj.widget.webview.BaseWebViewActivity;
import com.snail.jj.widget.webview.CustomWebChromeClient;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FormActivity extends BaseWebViewActivity implements OnClickListener {

	private static final String TAG = "FormActivity";

	private String entId;
	private boolean isNotify;
	private String formDetailBaseUrl;

	private FrameLayout mProgress;
	private Form mForm;
	private String mUrl;
	private View mLoadingView;
	private FrameLayout mLoading;
	private AnimationDrawable mLoadingAnim;
	private LinearLayout mFootbar;
	private LinearLayout mMineFootbar;
	private LinearLayout mPendingFootbar;
	private TextView mCancelBtn;
	private TextView mReturnBtn;
	private ImageTextView mMoreBtn;
	private ImageTextView mAgreeBtn;
	private ImageTextView mRefuseBtn;

	private RelativeLayout mFormTurnWrapper;
	private FrameLayout mFormTurnBg;
	private EditText mFormTurnReasonEditText;
	private TextView mFormTurnNameTextView;
	private Button mFormTurnSubmit;
	private Button mFormTurnCancel;

	private RelativeLayout mFormAddWrapper;
	private FrameLayout mFormAddBg;
	private RadioGroup mFormAddRadioGroup;
	private EditText mFormAddReasonEditText;
	private TextView mFormAddNameTextView;
	private Button mFormAddSubmit;
	private Button mFormAddCancel;

	private RelativeLayout mFormBackWrapper;
	private FrameLayout mFormBackBg;
	private RadioGroup mFormBackRadioGroup;
	private EditText mFormBackReasonEditText;
	private Button mFormBackSubmit;
	private Button mFormBackCancel;

	private RelativeLayout mFormRetainWrapper;
	private FrameLayout mFormRetainBg;
	private EditText mFormRetainReasonEditText;
	private Button mFormRetainSubmit;
	private Button mFormRetainCancel;

	private Dialog formMoreDialog;

	private int mType;
	private String mChoice = "";
	private int mPosition;
	private ArrayList<Form> mAllPendingForms;
	private Dlg mAgreeDlg;
	private Dlg mRefuseDlg;
	private boolean blatantlyFalse;
	private InputMethodManager imm;

	private RelativeLayout rootLayout; // 根布局
	private Boolean isKeyBoardShow = false;// 软键盘是否弹出
	private boolean isOverLoad = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form);

		mAllPendingForms = (ArrayList<Form>) getIntent().getSerializableExtra("forms");
		mType = getIntent().getIntExtra("type", 0);
		mPosition = getIntent().getIntExtra("position", 0);
		mForm = getIntent().getParcelableExtra("form");
		isNotify = getIntent().getBooleanExtra("isNotify", false);
		entId = getIntent().getStringExtra("entId");
		formDetailBaseUrl = Constants.URL.getFormDetailUrl(entId);
		mUrl = HttpUtil.parstUrl(formDetailBaseUrl, parseParams(mForm));
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initActionBar();

		initWebView();
		initViews();
		Logger.i(TAG, "form url : " + mUrl);
		mLoadingAnim.start();
		advancedWebView.loadUrl(mUrl);
	}

	private void initActionBar() {
		initActionbarView();
		setActionbarMenuType(ActionbarMenuType.FRAME);
		initDownloadView();
		setActionbarBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNotify) {
					ActivityTrans.startActivityRightIn(FormActivity.this, new Intent(FormActivity.this,
							FormTabActivity.class));
				}
				finish();
			}
		});
		setActionbarMenuOAClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FormActivity.this, DownloadActivity.class));
			}
		});
		//企业名称
		String sEntName = "";
		if (!TextUtils.isEmpty(entId)) {
			EntsBean sEnt = EntCache.getInstance().getEnty(entId);
			if (sEnt != null)
				sEntName = sEnt.getSEntName();
		}
		if (TextUtils.isEmpty(sEntName)) {
			setActionbarTitle(mForm.getTitle());
		} else {
			setActionbarTitle("["+sEntName+"]"+ mForm.getTitle());
		}
		initDownloadingCount();
	}
	private void initDownloadingCount(){
		Observable.just("").map(new Func1<String,Integer>(){
			@Override
			public Integer call(String s) {
				DownloadDB db=new DownloadDB(getApplicationContext());
				return db.getDownloadingCount();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>(){
			@Override
			public void call(Integer c) {
				setDownloadingCount(c);
			}
		});
	}

	private Map<String, Object> parseParams(Form form) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", mForm.getUid());
		map.put("viewType", mForm.getViewType());
		map.put("approveId", mForm.getApproveId());
		map.put("formkind", mForm.getFormKind());
		map.put("formno", mForm.getFormNo());
		if (StringUtil.isNotBlank(mForm.getWaitTime())) {
			map.put("wait", mForm.getWaitTime());
		}
		return map;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		advancedWebView = (AdvancedWebView) findViewById(R.id.form_webview);
		mLoading = (FrameLayout) findViewById(R.id.form_loading);
		mLoadingView = findViewById(R.id.form_loading_view);
		mLoadingAnim = (AnimationDrawable) mLoadingView.getBackground();

		advancedWebView.setHandler(mJavascriptHandler);
		advancedWebView.setEntId(entId);

		advancedWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				handler.cancel();
			}
		});
		advancedWebView.setWebChromeClient(new CustomWebChromeClient(FormActivity.this) {
			@Override
			public void onProgressChanged(WebView view, int i) {
				super.onProgressChanged(view, i);
				if (i == 100) {
					mLoading.setVisibility(View.GONE);
					mLoadingAnim.stop();
					isOverLoad = true;
					if (mType == 0 && mForm != null && "N".equals(mForm.getIsRead())) {
						BusProvider.getInstance().post(new FormRefreshEvent(0));
					}
				} else {
					mLoading.setVisibility(View.VISIBLE);
					mLoadingAnim.start();
				}
			}
		});
	}
    private final Handler mJavascriptHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					if (mType == 0) {
						mFootbar.setVisibility(View.GONE);
					} else if (mType == 1) {
						mPendingFootbar.setVisibility(View.GONE);
					}

					break;
				case 1:
					if (mType == 0) {
						mFootbar.setVisibility(View.VISIBLE);
					} else if (mType == 1) {
						mPendingFootbar.setVisibility(View.VISIBLE);
					}
					break;
				case FormJSInterface.NEXT_PAGE_CODE:
					redirect();
					break;
			}
		}
	};

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.form_rl);
		mProgress = (FrameLayout) findViewById(R.id.form_progress);
		mFootbar = (LinearLayout) findViewById(R.id.form_footer_bar);
		mPendingFootbar = (LinearLayout) findViewById(R.id.form_footer_menu_bar);
		mMineFootbar = (LinearLayout) findViewById(R.id.form_footer_btn_bar);
		mCancelBtn = (TextView) findViewById(R.id.form_cancel);
		mReturnBtn = (TextView) findViewById(R.id.form_return);
		mCancelBtn.setOnClickListener(this);
		mReturnBtn.setOnClickListener(this);
		if ("trace".equalsIgnoreCase(mForm.getViewType())) {
			mFootbar.setVisibility(View.GONE);
		}

		mAgreeBtn = (ImageTextView) findViewById(R.id.form_footbar_agree);
		mRefuseBtn = (ImageTextView) findViewById(R.id.form_footbar_refuse);
		mMoreBtn = (ImageTextView) findViewById(R.id.form_footbar_more);
		mAgreeBtn.setOnClickListener(this);
		mRefuseBtn.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);

		mFormTurnWrapper = (RelativeLayout) findViewById(R.id.form_turn_wrapper);
		mFormTurnBg = (FrameLayout) findViewById(R.id.form_turn_bg);
		mFormTurnBg.setOnClickListener(this);
		mFormTurnReasonEditText = (EditText) findViewById(R.id.form_turn_reason);
		mFormTurnNameTextView = (TextView) findViewById(R.id.form_turn_name);
		mFormTurnSubmit = (Button) findViewById(R.id.form_turn_submit);
		mFormTurnCancel = (Button) findViewById(R.id.form_turn_cancel);
		mFormTurnNameTextView.setOnClickListener(this);
		mFormTurnSubmit.setOnClickListener(this);
		mFormTurnCancel.setOnClickListener(this);

		mFormAddWrapper = (RelativeLayout) findViewById(R.id.form_add_wrapper);
		mFormAddBg = (FrameLayout) findViewById(R.id.form_add_bg);
		mFormAddBg.setOnClickListener(this);
		mFormAddRadioGroup = (RadioGroup) findViewById(R.id.form_add_radio_group);
		mFormAddRadioGroup.check(mFormAddRadioGroup.getChildAt(0).getId());
		mFormAddReasonEditText = (EditText) findViewById(R.id.form_add_reason);
		mFormAddNameTextView = (TextView) findViewById(R.id.form_add_name);
		mFormAddSubmit = (Button) findViewById(R.id.form_add_submit);
		mFormAddCancel = (Button) findViewById(R.id.form_add_cancel);
		mFormAddNameTextView.setOnClickListener(this);
		mFormAddSubmit.setOnClickListener(this);
		mFormAddCancel.setOnClickListener(this);

		mFormBackWrapper = (RelativeLayout) findViewById(R.id.form_back_wrapper);
		mFormBackBg = (FrameLayout) findViewById(R.id.form_back_bg);
		mFormBackBg.setOnClickListener(this);
		mFormBackRadioGroup = (RadioGroup) findViewById(R.id.form_back_radio_group);
		mFormBackReasonEditText = (EditText) findViewById(R.id.form_back_edit);
		mFormBackSubmit = (Button) findViewById(R.id.form_back_submit);
		mFormBackCancel = (Button) findViewById(R.id.form_back_cancel);
		mFormBackSubmit.setOnClickListener(this);
		mFormBackCancel.setOnClickListener(this);

		mFormRetainWrapper = (RelativeLayout) findViewById(R.id.form_retain_wrapper);
		mFormRetainBg = (FrameLayout) findViewById(R.id.form_retain_bg);
		mFormRetainBg.setOnClickListener(this);
		mFormRetainReasonEditText = (EditText) findViewById(R.id.form_retain_edit);
		mFormRetainSubmit = (Button) findViewById(R.id.form_retain_submit);
		mFormRetainCancel = (Button) findViewById(R.id.form_retain_cancel);
		mFormRetainSubmit.setOnClickListener(this);
		mFormRetainCancel.setOnClickListener(this);

		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootLayout.getWindowVisibleDisplayFrame(r);

				Log.d("IMM", "getHeight():" + rootLayout.getRootView().getHeight() + " Bottm:" + r.bottom);
				//计算出可见屏幕的高度
				int displayHight = r.bottom;
				//获得屏幕整体的高度
				int hight = rootLayout.getRootView().getHeight();
				//获得键盘高度
				int keyboardHeight = hight - displayHight;
				isKeyBoardShow = keyboardHeight > 0;
			}
		});
	}

	private void submitForm(final String type) {
		String jscode = "";
		if (type == "N")
			jscode = "javascript:getFormData(1, undefined, true)";
		else
			jscode = "javascript:getFormData()";
		advancedWebView.evaluateJavascript(jscode, new ValueCallback<String>() {

			@Override
			public void onReceiveValue(String value) {
				submitFormResult(type, value);
			}
		});
	}

	private void submitFormResult(String type, String data) {
		if (TextUtils.isEmpty(data))
			return;
		data = data.substring(1, data.length() - 1);
		if (data.indexOf("error:") >= 0) {
			String tips = data.replace("error:","");
			DialogManager.getInstance().showTips(this,tips);
		} else
			showConfirmDialog(type, data);
	}

	@Override
	public void finish() {
		advancedWebView.stopLoading();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if(advancedWebView != null) {
			advancedWebView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			ArrayList<EmpFriBean> selectedEmpList = null;
			switch (requestCode) {
			case 0:
				mFormTurnWrapper.setVisibility(View.VISIBLE);
				selectedEmpList = (ArrayList<EmpFriBean>) data.getSerializableExtra("select_form_emp_param_key");
				mFormTurnNameTextView.setText(selectedEmpList.get(0).getOthersName());
				mFormTurnNameTextView.setTag(selectedEmpList.get(0).getSEmpId());
				break;

			case 1:
				mFormAddWrapper.setVisibility(View.VISIBLE);
				selectedEmpList = (ArrayList<EmpFriBean>) data.getSerializableExtra("select_form_emp_param_key");
				mFormAddNameTextView.setText(selectedEmpList.get(0).getOthersName());
				mFormAddNameTextView.setTag(selectedEmpList.get(0).getSEmpId());
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFormTurnWrapper.getVisibility() == View.VISIBLE) {
				mFormTurnWrapper.setVisibility(View.GONE);
			} else if (mFormAddWrapper.getVisibility() == View.VISIBLE) {
				mFormAddWrapper.setVisibility(View.GONE);
			} else if (mFormBackWrapper.getVisibility() == View.VISIBLE) {
				mFormBackWrapper.setVisibility(View.GONE);
			} else if (mFormRetainWrapper.getVisibility() == View.VISIBLE) {
				mFormRetainWrapper.setVisibility(View.GONE);
			} else {
				if (mUrl != null && mUrl.startsWith(formDetailBaseUrl)) {
					finish();
				} else if (advancedWebView != null && advancedWebView.canGoBack()) {
					advancedWebView.goBack();
				} else {
					finish();
				}
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		InputMethodUtils.hide(v);
		if (id != R.id.btn_form_more_turn)
			mFormTurnWrapper.setVisibility(View.GONE);

		if (id != R.id.btn_form_more_add)
			mFormAddWrapper.setVisibility(View.GONE);

		if (id != R.id.btn_form_more_back)
			mFormBackWrapper.setVisibility(View.GONE);

		if (id != R.id.btn_form_more_retain)
			mFormRetainWrapper.setVisibility(View.GONE);

		switch (id) {
		case R.id.form_cancel:
			finish();
			break;
		case R.id.form_return:
			if (!isOverLoad) {
				ToastUtil.getInstance().showToastBottom(this, R.string.form_loading);
				return;
			}
			formReturn(mForm.getFormKind(), mForm.getFormNo(), mForm.getUid());
			break;
		case R.id.form_footbar_more:
			formMoreDialog = DialogManager.getInstance().formMoreDialog(this, new FormMoreClickListener());
			formMoreDialog.show();
			break;
		case R.id.form_footbar_agree:
			if (!isOverLoad) {
				ToastUtil.getInstance().showToastBottom(this, R.string.form_loading);
				return;
			}
			submitForm("Y");
			break;
		case R.id.form_footbar_refuse:
			if (!isOverLoad) {
				ToastUtil.getInstance().showToastBottom(this, R.string.form_loading);
				return;
			}
			submitForm("N");
			break;

		case R.id.form_turn_submit:
			if (!isOverLoad) {
				ToastUtil.getInstance().showToastBottom(this, R.string.form_loading);
				return;
			}
			String reason = mFormTurnReasonEditText.getText().toString();
			String empId = mFormTurnNameTextView.getTag() == null ? "" : mFormTurnNameTextView.getTag().toString();
			if (StringUtil.isBlank(empId)) {
				ToastUtil.getInstance().showToastBottom(this, R.string.toast_form_turn_emp);
				return;
			}
			turnForm(mForm.getFormKind(), mForm.getFormNo(), mForm.getApproveId(), empId, reason, mForm.getUid());
			break;

		case R.id.form_turn_cancel:
			mFormTurnWrapper.setVisibility(View.GONE);
			break;

		case R.id.form_turn_name:
			Intent intent_form_turn = new Intent(FormActivity.this, SelectContactActivity.class);
			intent_form_turn.putExtra("msg_action_key", Constants.MSG_SELECT_OA_TURN);
			intent_form_turn.putExtra("key_form_ent_id", entId);
			ActivityTrans.startActivityForResultRightIn(this, intent_form_turn, 0);
			break;

		case R.id.form_add_submit:
			if (!isOverLoad) {
				ToastUtil.getInstance().showToastBottom(this, R.string.form_loading);
				return;
			}
			String addType = ((RadioButton) findViewById(mFormAddRadioGroup.getCheckedRadioButtonId())).getTag()
					.toString();
			String addReason = mFormAddReasonEditText.getText().toString();
			String addEmpId = mFormAddNameTextView.getTag() == null ? "" : mFormAddNameTextView.getTag().toString();
			if (StringUtil.isBlank(addEmpId)) {
				ToastUtil.getInstance().showToastBottom(this, R.string.toast_form_add_emp);
				return;
			}
			formAdd(mForm.getFormKind(), mForm.getFormNo(), mForm.getApproveId(), addEmpId, addType, addReason,
					mForm.getUid());
			break;

		case R.id.form_add_cancel:
			mFormAddWrapper.setVisibility(View.GONE);
			break;

		case R.id.form_add_name:
			Intent intent_form_add = new Intent(FormActivity.this, SelectContactActivity.class);
			intent_form_add.putExtra("msg_action_key", Constants.MSG_SELECT_OA_ADD);
			intent_form_add.putExtra("key_form_ent_id", entId);
			Logger.i(TAG, "entId = " + entId);
			ActivityTrans.startActivityForResultRightIn(this, intent_form_add, 1);
			break;

		case R.id.form_back_submit:
			if (!isOverLoad) {
				ToastUtil.getInstance().showToastBottom(this, R.string.form_loading);
				return;
			}
			int checkId = mFormBackRadioGroup.getCheckedRadioButtonId();
			if (checkId == -1) {
				ToastUtil.getInstance().showToastBottom(this, R.string.toast_form_back_denied);
				mFormBackWrapper.setVisibility(View.GONE);
				break;
			}
			String backStepApproveId = ((RadioButton) findViewById(checkId)).getTag().toString();
			formBack(mForm.getFormKind(), mForm.getFormNo(), mForm.getApproveId(), backStepApproveId, mFormBackReasonEditText
					.getText().toString(), mForm.getUid());
			break;

		case R.id.form_back_cancel:
			mFormBackWrapper.setVisibility(View.GONE);
			break;

		case R.id.form_retain_submit:
			submitForm("R");
			break;

		case R.id.form_retain_cancel:
			mFormRetainWrapper.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void getFormBackSteps(String approveId, String formKind, String formNo) {
		OAService.getFormBackSteps(approveId, formKind, formNo, SwitchLanguageUtil.getInstance().getLocaleLanguage(), new ResultStringSubscriber(
				FormActivity.this) {
			@Override
			public void onSuccess(String result) {
				List<FormBackStep> steps = new ArrayList<FormBackStep>();
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("Code");
						if (code == 0) {
							JSONArray datas = jsonObject.getJSONArray("Data");
							for (int i = 0; i < datas.length(); i++) {
								JSONObject step = datas.getJSONObject(i);
								FormBackStep f = new FormBackStep();
								f.setApproveId(step.getString("FormApproveId"));
								f.setLabel(step.getString("Label"));
								f.setEditable(step.getBoolean("Editable"));
								steps.add(f);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mFormBackRadioGroup.removeAllViews();
				if (steps.size() <= 0)
					return;
				for (FormBackStep step : steps) {
					RadioButton radio = (RadioButton) getLayoutInflater().inflate(R.layout.form_radio, null);
					radio.setText(step.getLabel());
					radio.setTag(step.getApproveId());
					if (step.isEditable()) {
						radio.setEnabled(true);
						mFormBackRadioGroup.addView(radio);
					}
				}
				if (mFormBackRadioGroup.getChildCount() == 0) {
					TextView help = new TextView(FormActivity.this);
					help.setText(getString(R.string.form_back_nobackstep));
					mFormBackRadioGroup.addView(help);
				}
			}
		});
	}

	private class FormMoreClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_form_more_turn:
				mFormTurnWrapper.setVisibility(View.VISIBLE);
				break;

			case R.id.btn_form_more_add:
				mFormAddWrapper.setVisibility(View.VISIBLE);
				// 初始化选项状态
				RadioButton before = (RadioButton) findViewById(R.id.addFormBefore);
				RadioButton equal = (RadioButton) findViewById(R.id.addFormEqual);
				before.setEnabled(false);
				equal.setChecked(true);
				allowAddFormBefore(mForm.getApproveId(), mForm.getFormKind(), mForm.getFormNo(), mForm.getUid());
				break;

			case R.id.btn_form_more_back:
				mFormBackWrapper.setVisibility(View.VISIBLE);
				getFormBackSteps(mForm.getApproveId(), mForm.getFormKind(), mForm.getFormNo());
				break;

			case R.id.btn_form_more_retain:
				mFormRetainWrapper.setVisibility(View.VISIBLE);
				break;

			}
			formMoreDialog.dismiss();
		}
	}

	private void allowAddFormBefore(String approveId, String formKind, String formNo, String formUid) {
		OAService.allowAddFormBefore(approveId, formKind, formNo, formUid, new ResultStringSubscriber(FormActivity.this) {
			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject object = new JSONObject(result);
						int code = object.getInt("Code");
						if (code == 0) {
							JSONObject data = object.getJSONObject("Data");
							int allow = data.getInt("allowBefore");
							if (allow == 1)
								((RadioButton) findViewById(R.id.addFormBefore)).setEnabled(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void redirectToNextForm() {
		if (mPosition + 1 >= mAllPendingForms.size()) {
			finish();
			return;
		}
		ToastUtil.getInstance().showToastBottom(FormActivity.this, R.string.OA_next_page);
		mForm = mAllPendingForms.get(mPosition + 1);
		mPosition = mPosition + 1;
		mUrl = HttpUtil.parstUrl(formDetailBaseUrl, parseParams(mForm));
		advancedWebView.loadUrl(mUrl);
		setActionbarTitle(mForm.getTitle());
		blatantlyFalse = false;
		mChoice = "";
	}

	private void redirect() {
		if (FormManager.getInstance().isFormContinue() && !isNotify) {
			redirectToNextForm();
		} else {
			finish();
		}
		BusProvider.getInstance().post(new FormRefreshEvent(0));
	}

	private void turnForm(String formKind, String formNo, String approveId, String empNoCode, String msg,
			String uid) {
		OAService.formTurn(FormManager.getInstance().getHostByEntId(entId), formKind, formNo, approveId, empNoCode, msg, uid,
				new ResultStringSubscriber(this) {
					@Override
					public void onStart() {
						super.onStart();
						mProgress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(String result) {
						if (TextUtils.isEmpty(result)) {
							ToastUtil.getInstance().showToastBottom(FormActivity.this, R.string.set_error);
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							ToastUtil.getInstance().showToastBottom(FormActivity.this, jsonObject.getString("Message"));
							if (jsonObject.getInt("Code") == 0) {
								redirect();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(com.tamic.novate.Throwable e) {
						super.onError(e);
						mProgress.setVisibility(View.GONE);
						ToastUtil.getInstance().showToastBottom(FormActivity.this, R.string.set_error);

					}

					@Override
					public void onCompleted() {
						super.onCompleted();
						mProgress.setVisibility(View.GONE);
					}
				});
	}

	private void formAdd(String formKind, String formNo, String approveId, String empNoCode, String addType,
			String msg, String uid) {
		OAService.formAdd(FormManager.getInstance().getHostByEntId(entId), formKind, formNo, approveId, empNoCode, addType, msg, uid,
				new ResultStringSubscriber(this) {
					@Override
					public void onStart() {
						super.onStart();
						mProgress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(String result) {
						if (TextUtils.isEmpty(result)) {
							ToastUtil.getInstance().showToastBottom(FormActivity.this, R.string.set_error);
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							ToastUtil.getInstance().showToastBottom(FormActivity.this, jsonObject.getString("Message"));
							if (jsonObject.getInt("Code") == 0) {
								if (addType.equals("2") || addType.equals("3")) {
									advancedWebView.loadUrl("javascript:getApproveRecordList()");
								}
								else {
									redirect();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(com.tamic.novate.Throwable e) {
						super.onError(e);
						mProgress.setVisibility(View.GONE);
						ToastUtil.getInstance().showToastBottom(FormActivity.this, R.string.set_error);

					}

					@Override
					public void onCompleted() {
						super.onCompleted();
						mProgress.setVisibility(View.GONE);
					}
				});
	}

	private void formBack(String formKind, String formNo, String approveId, String targetApproveId, String msg,
			String uid) {
		OAService.formBack(FormManager.getInstance().getHostByEntId(entId), formKind, formNo, approveId, targetApproveId, msg, uid,
				new ResultStringSubscriber(this) {
					@Override
					public void onStart() {
						super.onStart();
						mProgress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(String result) {
						if (TextUtils.isEmpty(result)) {
							ToastUtil.getInstance().showToastBottom(FormActivity.this, R.string.set_error);
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							ToastUtil.getInstance().showToastBottom(FormActivity.this, jsonObject.getString("Message"));
							if (jsonObject.getInt("Code") == 0) {
								redirect();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(com.tamic.novate.Throwable e) {
						super.onError(e);
						mProgress.setVisibility(View.GONE);
						ToastUtil.getInstance().showToastBottom(FormActivity.this, R.string.set_error);

					}

					@Override
					public void onCompleted() {
						super.onCompleted();
						mProgress.setVisibility(View.GONE);
					}
				});
	}

	private void formReturn(String formKind, String formNo, String uid) {
		OAService.formReturn(FormManager.getInstance().getHostByEntId(entId), formKind, formNo, uid,
				new ResultStringSubscriber(this) {
					@Override
					public void onStart() {
						super.onStart();
						mProgress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(String result) {
						if (TextUtils.isEmpty(result)) {
							ToastUtil.getInstance().showToastBottom(FormActivity.this, R.string.set_error);
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							ToastUtil.getInstance().showToastBottom(FormActivity.this, jsonObject.getString("Message"));
							if (jsonObject.getInt("Code") == 0) {
								redirect();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(com.tamic.novate.Throwable e) {
						super.onError(e);
						mProgress.setVisibility(View.GONE);
						ToastUtil.getInstance().showToastBottom(FormActivity.this, R.string.set_error);

					}

					@Override
					public void onCompleted() {
						super.onCompleted();
						mProgress.setVisibility(View.GONE);
					}
				});
	}

	private void showConfirmDialog(final String type, final String data) {
		String messages = StringEscapeUtils.unescapeJava(data);
		DialogManager.getInstance().formChoiceDialog(FormActivity.this,type,mChoice,blatantlyFalse,new DialogManager.OnFormChoiceCallBack() {
			@Override
			public void formChoiceCallBack(String formType,String chioce, boolean blatant) {
				mChoice = chioce;
				blatantlyFalse = blatant;
				startSubmitFormTask(type,messages);
			}
		}).show();
	}

	private void startSubmitFormTask(final String type, final String data) {
		try {
			JSONObject json = new JSONObject(data);
			mForm.setFormNo(json.getString("FormNo"));

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String msg = null;
		if ("R".equals(type)) {
			msg = mFormRetainReasonEditText.getText().toString();
		}
		else {
			msg = mChoice;
		}

		String blatantlyFalseStr = null;
		if ("N".equals(type)) {
			blatantlyFalseStr = blatantlyFalse ? "Y" : "N";
		}

		OAService.formSubmit(FormManager.getInstance().getHostByEntId(entId), mForm.getFormKind(), mForm.getFormNo(), mForm.getApproveId(), mForm.getUid(),
				msg, blatantlyFalseStr, type, data, new ResultStringSubscriber(this) {

					@Override
					public void onStart() {
						super.onStart();
						mProgress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(String result) {
						if (TextUtils.isEmpty(result)) {
							ToastUtil.getInstance().showToastBottom(FormActivity.this, R.string.set_error);
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							ToastUtil.getInstance().showToastBottom(FormActivity.this, jsonObject.getString("Message"));
							if (jsonObject.getInt("Code") == 0) {
								redirect();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(com.tamic.novate.Throwable e) {
						super.onError(e);
						mProgress.setVisibility(View.GONE);
						ToastUtil.getInstance().showToastBottom(FormActivity.this, R.string.set_error);

					}

					@Override
					public void onCompleted() {
						super.onCompleted();
						mProgress.setVisibility(View.GONE);
					}

				});
	}
	@Subscribe
	public void onDownloadEvent(OADownloadEvent event){
		Log.i(TAG,"-----------downloadingCount = "+event.isAdd);
		initDownloadingCount();

	}

}
