/*
 * Shows a web page in an embedded WebView. The URL comes either from a chat message parcel or from
 * a "url" intent extra. onCreate resolves the URL by type, sets up the action bar and WebView, and
 * then does one of three things: loads the page directly, first fetches a guid and adds it as an
 * "id" parameter, or first fetches a temporary token and appends token and entId. The guid and
 * token callbacks, the handler, link interception and the menu dialog all read or rewrite the
 * shared mUrl field. The WebView client also requests a fresh token for links to the token host
 * that carry none.
 */
package com.snail.jj.block.oa.snail.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.snail.http.api.server.OAService;
import com.snail.http.api.server.SSOService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.ui.ChatTransmitActivity;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.HttpUtil;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.webview.AdvancedWebView;
import com.snail.jj.widget.webview.BaseWebViewActivity;
import com.snail.jj.widget.webview.CustomWebChromeClient;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseWebViewActivity {

	/**
	 * With this type the page comes from a MessageBean passed under "msg", and the action bar
	 * "more" menu is shown.
	 */
	public static final int COMMON = 500;

	public static final int TIRO_AREA = 0X0000000a;
	public static final int NOTICE = 0x0000000b;
	public static final int BROADCAST = 0x0000000c;
	public static final int ABOUT = 0x0000000d;

	public static final int MONITOR = 0X00000014;
	public static final int WEEKLY_REPORT = 0X00000015;

	public static final int HUMAN_RESOURCE = 0X00000016;
	public static final int JOB_PROCESS = 0X00000017;
	public static final int SERVER_NUMBER = 0X00000018;
	private String mUrl;
	private String mTitle;
	private int mType;
	private View mLoading;
	private View mLoadingView;
	private AnimationDrawable mLoadingAnim;
	/**
	 * Time of the last WebView back navigation, checked in shouldOverrideUrlLoading against a 300
	 * ms window.
	 */
	private long mGoBackTime = 0;
	private MessageBean mMessageBean;
	private Gson gson;
	private String entId;
	/**
	 * Host of the initial URL on the validate path; only links to this host, compared
	 * case-insensitively, trigger a new token request.
	 */
	private String mTokenHost;
	/**
	 * Passed to the AdvancedWebView in initWebView; bound to the main looper so it can load the
	 * WebView and finish the activity from any sender.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// -200: token request failed, -100: token received in msg.obj
			switch (msg.what) {
			case -200:
				ToastUtil.getInstance().showToastBottom(WebViewActivity.this,
						R.string.token_error);
				finish();
				break;
			case -100:
				String token = (String) msg.obj;
				if (!mUrl.contains("?")) {
					mUrl = mUrl.concat("?token=").concat(token).concat("&entId=").concat(entId);
				} else {
					mUrl = mUrl.concat("&token=").concat(token).concat("&entId=").concat(entId);
				}
				advancedWebView.loadUrl(mUrl);
				break;
			default:
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		Intent intent = getIntent();
		// Read here so the COMMON branch below can run before the rest of the setup.
		mType = intent.getIntExtra("type", 0);
		initActionbarView();
		setActionbarWebView(View.VISIBLE, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (mType == COMMON) {
			mMessageBean = intent.getParcelableExtra("msg");
			if (mMessageBean != null && !TextUtils.isEmpty(mMessageBean.getContent())) {
				// News messages carry the URL in getUrl, service messages carry it inside JSON
				// content parsed as ChatExtendBean, and any other type uses the content text
				// itself as the URL.
				if ("news".equals(mMessageBean.getType())) {
					mUrl = mMessageBean.getUrl();
				} else if ("service".equals(mMessageBean.getType())) {
					if (gson == null) {
						gson = new Gson();
					}
					ChatExtendBean bean = gson.fromJson(mMessageBean.getContent(), ChatExtendBean.class);
					mUrl = bean.getUrl();
				} else {
					mUrl = mMessageBean.getContent();
				}
				if (!mUrl.toLowerCase().startsWith("http") && !mMessageBean.getType().equals("news")) {
					mUrl = "http".concat("://").concat(mUrl);
				}
				setActionbarMenuImage(ThemeUtils.getDrawableByAttr(this, R.attr.bar_action_more));
				setActionbarMenuClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						createWebChooseDialog(WebViewActivity.this);
					}
				});
				setActionbarMenuVisibility(View.VISIBLE);
			} else {
				ToastUtil.getInstance().showToastBottom(this, R.string.webview_error);
			}
		} else {
			mUrl = intent.getStringExtra("url");
			setActionbarMenuVisibility(View.GONE);
		}

		mTitle = intent.getStringExtra("title");
		mType = intent.getIntExtra("type", 0);
		initWebView();
		mLoading = findViewById(R.id.loading);
		mLoadingView = findViewById(R.id.loading_anim);
		// Requires the loading_anim view's background to be an AnimationDrawable, otherwise this
		// cast throws.
		mLoadingAnim = (AnimationDrawable) mLoadingView.getBackground();

		setActionbarBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		advancedWebView.setBackgroundColor(getResources().getColor(R.color.text_color_gray));
		boolean validate = false;
		// The first four types and unknown types fall through to a direct load. The four OA types
		// take the guid path instead. SERVER_NUMBER loads through a token only when its "validate"
		// extra is true.
		switch (mType) {
		case TIRO_AREA:
			break;
		case NOTICE:
			break;
		case BROADCAST:
			break;
		case ABOUT:
			break;
		case MONITOR:
		case WEEKLY_REPORT:
		case HUMAN_RESOURCE:
		case JOB_PROCESS:
			mLoading.setVisibility(View.VISIBLE);
			mLoadingAnim.start();
			// the page is loaded once the guid has been fetched
			getGuid();
			setTitle(mTitle);
			// Returning here skips both the direct load and the setTitle call at the end, so the
			// title is set just before.
			return;
		case SERVER_NUMBER:
			validate = intent.getBooleanExtra("validate", false);
			break;
		default:
			validate = false;
			break;
		}
		// entId is stored before the token request because the token callback appends it to the
		// URL. mTokenHost is recorded here so later link clicks can be matched against it.
		if (validate) {
			entId = intent.getStringExtra("entId");
			advancedWebView.setEntId(entId);
			if (!TextUtils.isEmpty(mUrl)) {
				mTokenHost = Uri.parse(mUrl).getHost();
			}
			getTempToken();
		} else {
			advancedWebView.loadUrl(mUrl);
			System.out.println("else：" + mUrl);
		}
		setTitle(mTitle);
	}

	/**
	 * Calls OAService with the user's stored token and expects JSON such as {"Code":0,"Data":"g"}.
	 * If the body is empty, Code is nonzero or parsing fails, guid stays "" and the page still
	 * loads with an empty id.
	 */
	private void getGuid() {
		OAService.getGuid(SpUserUtils.getInstance().getToken(), new ResultStringSubscriber(this) {
			@Override
			public void onSuccess(String s) {
				String guid = "";
				if (!TextUtils.isEmpty(s)) {
					try {
						JSONObject object = new JSONObject(s);
						if (object.getInt("Code") == 0) {
							guid = object.getString("Data");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Map<String, Object> map = new HashMap<>();
				map.put("id", guid);
				mUrl = HttpUtil.parstUrl(mUrl, map);
				advancedWebView.loadUrl(mUrl);
			}
		});
	}

	/**
	 * Empty titles are ignored, so a page without a title keeps the current one. The web-style
	 * title is used whenever entId is set.
	 */
	private void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			if (TextUtils.isEmpty(entId)) {
				setActionbarTitle(title);
			} else {
				setActionbarWebTitle(title);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy, and the web action bar view is hidden
		// afterwards.
		if (advancedWebView != null) {
			advancedWebView.destroy();
		}
		super.onDestroy();

		setActionbarWebView(View.GONE, null);
	}


	/**
	 * Opens a full-screen dialog offering forward, open externally, copy link, refresh and cancel.
	 * Each action dismisses the dialog, and so does a tap on the rl_outside area.
	 */
	private void createWebChooseDialog(final Context context) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.personal_choose_web);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogFormBottomAnimation);
		TextView from_transmit = (TextView) dialog.findViewById(R.id.from_transmit);
		TextView from_ie = (TextView) dialog.findViewById(R.id.from_ie);
		TextView from_copy = (TextView) dialog.findViewById(R.id.from_copy);
		TextView from_refresh = (TextView) dialog.findViewById(R.id.from_refresh);
		TextView cancle = (TextView) dialog.findViewById(R.id.phonefrom_cancle);
		from_transmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside the COMMON type there is no message to forward, so a plain text message
				// carrying the current URL is built. Its sending state is set before it is handed
				// to ChatTransmitActivity.
				if (mMessageBean == null) {
					mMessageBean = new MessageBean();
					mMessageBean.setType("text");
					mMessageBean.setContent(mUrl);
					mMessageBean.setUrl("");
					mMessageBean.setTypeex("");
					mMessageBean.setThumb("");
				}
				mMessageBean.setIsFaild(Constants.XmppConst.ISSENDING);
				Intent intent = new Intent(WebViewActivity.this, ChatTransmitActivity.class);
				intent.putExtra("key_chat_transmit_item", mMessageBean);
				ActivityTrans.startActivityRightIn(WebViewActivity.this, intent);
				dialog.dismiss();
			}
		});
		from_ie.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the current mUrl, including any appended token and entId, through an
				// ACTION_VIEW intent.
				Uri url = Uri.parse(mUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		from_copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.copy(WebViewActivity.this, mUrl);
				ToastUtil.getInstance().showToastBottom(WebViewActivity.this, R.string.system_copied);
				dialog.dismiss();
			}
		});
		from_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				advancedWebView.reload();
				dialog.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.rl_outside).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}





	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		advancedWebView = (AdvancedWebView) findViewById(R.id.web_view);
		// Wide viewport and pinch zoom are enabled, while the on-screen zoom buttons stay hidden.
		advancedWebView.getSettings().setUseWideViewPort(true);
		advancedWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		advancedWebView.getSettings().setDisplayZoomControls(false);
		advancedWebView.getSettings().setBuiltInZoomControls(true);
		advancedWebView.getSettings().setSupportZoom(true);

		advancedWebView.setHandler(handler);
		advancedWebView.setEntId(entId);
		advancedWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String weburl) {
				super.onPageFinished(view, weburl);
				// After each load, the page's own title replaces the action bar title if it is
				// non-empty.
				setTitle(view.getTitle());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String weburl) {
				// A navigation within 300 ms of goBack is treated as another back press and
				// cancelled by returning true. This keeps a page that immediately re-navigates
				// from undoing the back step.
				if (System.currentTimeMillis() - mGoBackTime < 300) {
					onBackPressed();
					return true;
				}
				// Tracking the last requested link keeps the menu actions and the token append
				// working on the current page.
				mUrl = weburl;
				// When entId is set, same-host links without "token=" are held back and a new
				// token is requested. The token callback then loads mUrl with the token appended.
				if (!TextUtils.isEmpty(entId) && !mUrl.contains("token=") && isTokenHost(mUrl)) {
					getTempToken();
					return true;
				}
				return super.shouldOverrideUrlLoading(view, weburl);
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load. On API 21 and above, mixed content is also set
				// to never allowed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				}
				handler.cancel();
			}
		});
		advancedWebView.setWebChromeClient(new CustomWebChromeClient(this) {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The spinner stays visible for every progress value below 100 and is hidden only
				// at 100.
				if (newProgress == 100) {
					mLoading.setVisibility(View.GONE);
					mLoadingAnim.stop();
				} else {
					mLoading.setVisibility(View.VISIBLE);
					mLoadingAnim.start();
				}
			}
		});
	}

	/**
	 * Returns false for an empty url, an unset token host, or a url without a host. Hosts are
	 * compared ignoring case, so "Web.Host" matches a token host of "web.host".
	 */
	private boolean isTokenHost(String url) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mTokenHost)) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(mTokenHost);
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first and records the time for the 300 ms check.
		// The activity closes only when no history is left.
		if (advancedWebView.canGoBack()) {
			advancedWebView.goBack();
			mGoBackTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * A non-null token is appended with the same "?"/"&" rule as the handler and the page is
	 * reloaded. A null value or a request error shows a toast and closes the activity.
	 */
	public void getTempToken() {
		SSOService.getTempToken(new ResultStringSubscriber(this) {

			@Override
			public void onSuccess(String value) {
				if (value != null) {
					if (!mUrl.contains("?")) {
						mUrl = mUrl.concat("?token=").concat(value).concat("&entId=").concat(entId);
					} else {
						mUrl = mUrl.concat("&token=").concat(value).concat("&entId=").concat(entId);
					}
					advancedWebView.loadUrl(mUrl);
				} else {
					ToastUtil.getInstance().showToastBottom(WebViewActivity.this, R.string.token_error);
					finish();
				}
			}

			@Override
			public void onError(com.tamic.novate.Throwable error) {
				super.onError(error);
				ToastUtil.getInstance().showToastBottom(WebViewActivity.this, R.string.token_error);
				finish();
			}
		});
	}
}
