/*
 * Manages the master switch that makes profile info public, and the per-company settings for
 * showing the company name, showing the post, and privacy protection. Tapping the master switch
 * flips isPublic at once and sends it with the stored notification settings; the view and storage
 * change only on a success code. Per-company changes come from the adapter or from a child screen
 * (request 100), are stored as pending entries in privacyMap by company id, and are sent as one
 * JSON array when finish runs. The company list is built from the cache, and each entry gets its
 * flags from storage.
 */
package com.snail.jj.block.personal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.http.api.server.JJService;
import com.snail.http.api.server.OrgService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.personal.ui.adapter.PrivacyAdapter;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.PrivacyBean;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyActivity extends BaseFragmentActivity implements View.OnClickListener, PrivacyAdapter.ProtectPrivacyListener {

	private ImageView iv_public_info;
	private TextView tv_select_privacy_hint;
	private ListView lv_privacy;
	private SpUserUtils spUserUtils;
	private PrivacyAdapter adapter;
	/**
	 * Mirrors the stored flag; a tap flips it before the request, and it is flipped back if the
	 * request fails.
	 */
	private boolean isPublic; //是否公开
	/**
	 * Holds only the latest pending change per company id; it is sent once, in finish, and never
	 * sent if empty.
	 */
	private Map<String, PrivacyBean> privacyMap; //保存隐私设置的map
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);

		init();
	}

	private void init() {
		privacyMap = new HashMap<>();
		spUserUtils = SpUserUtils.getInstance();
		isPublic = spUserUtils.getPrivacy();
		initActionbar();
		initView();
		// setPrivacyCheck writes the flag back to storage as well as updating the views.
		setPrivacyCheck(isPublic);
		List<EntsBean> list = initDate();
		// Companies with privacy on come first; Collections.sort is stable, so ties keep their
		// cache order.
		Collections.sort(list,new PrivacyEntSort());
		adapter.setList(list);

	}

	/**
	 * 初始化标题
	 */
	private void initActionbar(){
		this.initActionbarView();
		this.setActionbarMenuType(ActionbarMenuType.TEXT);
		this.setActionbarBackText("");
		this.setActionbarMenuText("");
		this.setActionbarTitle(getString(R.string.system_setup_privacy));
	}


	private void initView() {
		iv_public_info = (ImageView) findViewById(R.id.iv_public_info);
		tv_select_privacy_hint = (TextView) findViewById(R.id.tv_select_privacy_hint);
		lv_privacy = (ListView) findViewById(R.id.lv_privacy);
		iv_public_info.setOnClickListener(this);
		adapter = new PrivacyAdapter(this);
		lv_privacy.setAdapter(adapter);
		adapter.setProtectPrivacyListener(this);

	}

	private void setPrivacyCheck(boolean isPublic){
		spUserUtils.setPrivacy(isPublic);
		iv_public_info.setSelected(isPublic);
		// The hint and the company list are visible only while info is public.
		tv_select_privacy_hint.setVisibility(isPublic ? View.VISIBLE : View.GONE);
		lv_privacy.setVisibility(isPublic ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_public_info:

				// The flag flips before the request, so the views keep the old state until the
				// server answers.
				isPublic = !isPublic;
				setAppSettings(isPublic);
				break;

			default:
				break;
		}
	}

	/**
	 * Builds a copy of the cached company list and sets each entry's three flags from storage. If
	 * the master switch is on and no company has privacy on, the first company gets all three
	 * flags on; they are stored and queued in privacyMap. For example, with two companies both off
	 * and isPublic true, the first one is queued as "1","1","1".
	 */
	private List<EntsBean> initDate(){
		List<EntsBean> entsBeanList = new ArrayList<>();
		List<EntsBean> tempList = EntCache.getInstance().getEntsList();
		if(tempList != null && !tempList.isEmpty()){
			entsBeanList.addAll(tempList);
		}
		boolean hasPublic = false;
		for (EntsBean bean : entsBeanList) {
			boolean com_Nampublic = spUserUtils.getCompNamePrivacy(bean.getSEntId());  //是否公开公司名称
			boolean com_Postpublic = spUserUtils.getCompPostPrivacy(bean.getSEntId()); //是否公开公司职务
			boolean comPrivacy = spUserUtils.getCompPrivacy(bean.getSEntId()); //是否隐私保护
			bean.setComNamePublic(com_Nampublic);
			bean.setComPostPublic(com_Postpublic);
			bean.setPrivacyPublic(comPrivacy);
			if(comPrivacy){
				hasPublic = true;
			}

		}
		//如果第一次开启隐私保护或者关闭了某个公司的隐私保护并且关闭了还有则默认让第一个公司
		if(!hasPublic && isPublic && !entsBeanList.isEmpty()){
			EntsBean bean = entsBeanList.get(0);
			bean.setPrivacyPublic(true);
			bean.setComNamePublic(true);
			bean.setComPostPublic(true);
			spUserUtils.setCompNamePrivacy(bean.getSEntId(),true);
			spUserUtils.setCompPostPrivacy(bean.getSEntId(),true);
			spUserUtils.setCompPrivacy(bean.getSEntId(),true);
			// The arguments are in the order entId, showPost, showEnt, open, the same as in
			// onPrivacyChangeListener.
			PrivacyBean privacyBean  = new PrivacyBean(bean.getSEntId(),"1","1","1");
			privacyMap.put(bean.getSEntId(),privacyBean);
		}
		return entsBeanList;
	}

	@Override
	public void onProtectPrivacyListener() {
		// This turns the master switch off only locally, in storage and in the views, with no
		// server request.
		isPublic = false;
		setPrivacyCheck(isPublic);
	}

	@Override
	public void onPrivacyChangeListener(EntsBean bean) {
		// The bean's flags become "1" or "0", and the result replaces any pending entry for the
		// same company.
		String showPost = bean.isComPostPublic() ? "1" :"0";
		String showEnt = bean.isComNamePublic() ? "1" : "0";
		String open = !bean.isPrivacyPublic() ? "0":"1";
		PrivacyBean privacyBean  = new PrivacyBean(bean.getSEntId(),showPost,showEnt,open);
		privacyMap.put(bean.getSEntId(),privacyBean);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The child screen returns a company id; its flags are read again from storage, queued,
		// and the list is rebuilt.
		if(100 == requestCode && RESULT_OK == resultCode){
			String entId = data.getStringExtra("entId");
			if(!TextUtils.isEmpty(entId)){
				String showPost = spUserUtils.getCompPostPrivacy(entId) ? "1" :"0";
				String showEnt = spUserUtils.getCompNamePrivacy(entId) ? "1" : "0";
				String open = !spUserUtils.getCompPrivacy(entId) ? "0":"1";
				PrivacyBean bean = new PrivacyBean(entId,showPost,showEnt,open);
				privacyMap.put(entId,bean);
				// initDate may also queue the first company by default, if no company has privacy
				// on.
				adapter.setList(initDate());

			}
		}
	}
	/**
	 * Returns the shared instance each time, the same one that the spUserUtils field holds.
	 */
	private SpUserUtils getSpUserUtils() {
		return SpUserUtils.getInstance();
	}
	/**
	 * 设置隐私保护开关
	 */
	final private void setAppSettings(final boolean privacy) {

		// The switches come from storage with default true and are sent as "y" or "n"; the
		// do-not-disturb mode is the stored one, as on the new-message screens.
		JJService.setAppSettings(((Boolean) getSpUserUtils().get("key_news_tip", true)) ? "y" : "n",
				((Boolean) getSpUserUtils().get("key_show_news_detail", true)) ? "y" : "n",
				((Boolean) getSpUserUtils().get("key_warning_tone", true)) ? "y" : "n",
				(String) getSpUserUtils().get("key_message_disturb", "0"),
				privacy ? "1" : "0", new ResultSubscriber<BaseResultBean>(this) {
					@Override
					public void onStart() {
						super.onStart();
						initProgressDialog(true);
					}

					// When turning on, the list is rebuilt before the views change, so initDate
					// can pick a default company; when turning off, only the views and storage
					// change.
					@Override
					public void onSuccess(BaseResultBean baseResultBean) {
						if (baseResultBean != null) {
							if (BaseResultBean.RESULT_OK.equals(baseResultBean.getCode())) {
								if (privacy) {
									adapter.setList(initDate());
								}
								setPrivacyCheck(privacy);
							} else {
								// A failure code or null body restores isPublic, while the views
								// and storage keep their old state.
								isPublic = !privacy;
								ToastUtil.getInstance().showToastBottom(PrivacyActivity.this, baseResultBean.getCodeInfo());
							}
						} else {
							isPublic = !privacy;
							ToastUtil.getInstance().showToastBottom(PrivacyActivity.this, R.string.set_error);
						}
					}

					@Override
					public void onError(com.tamic.novate.Throwable e) {
						super.onError(e);
						// A failed request also restores isPublic; the views were never changed.
						isPublic = !privacy;
						ToastUtil.getInstance().showToastBottom(PrivacyActivity.this, R.string.set_error);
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
	 * 隐私保护设置
	 */
	private void privacySet(JSONArray array){
		// The response is not checked, and the subscriber gets the application instance, since
		// this runs from finish.
		OrgService.setPrivacy(array, new ResultSubscriber<BaseResultBean>(MyApplication.getInstance()) {
			@Override
			public void onSuccess(BaseResultBean baseResultBean) {

			}
		});
	}

	@Override
	public void finish() {
		// The upload starts after super.finish and only when a change is pending. A JSONException
		// leaves out the fields not yet added, but the object is still put in the array.
		super.finish();
		if(privacyMap != null && !privacyMap.isEmpty()){
			JSONArray jsonArray = new JSONArray();
			for(PrivacyBean bean : privacyMap.values() ){
				JSONObject object = new JSONObject();
				try {
					object.put("entId",bean.getEntId());
					object.put("showPost",bean.getShowPost());
					object.put("showEnt",bean.getShowEnt());
					object.put("open",bean.getOpen());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(object);
			}
			privacySet(jsonArray);
		}

	}

	/**
	 * Orders companies with privacy on before those with it off; two companies in the same state
	 * compare equal.
	 */
	class PrivacyEntSort implements Comparator<EntsBean> {
		@Override
		public int compare(EntsBean o1, EntsBean o2) {
			if(o1.isPrivacyPublic()){
				if(o2.isPrivacyPublic()){
					return 0;
				}
				return -1;
			}else {
				if(o2.isPrivacyPublic()){
					return 1;
				}
				return 0;
			}
		}
	}

}
