/*
 * Shows one enterprise's organisation chart as a list of departments and employees, with a
 * horizontal breadcrumb of the departments opened so far. Loading is left to the presenter: the
 * fragment hands it the company and department ids, and it calls back addOrganNav to extend the
 * breadcrumb and setAdapterDataSet to fill the list. The field deptId always holds the department
 * on screen and is reused for every reload, for invites and after deletes. Rows swipe sideways to
 * reveal voice, re-invite and delete buttons, and mMovedView keeps at most one row open. When a
 * chat message is passed in, tapping an employee returns that message to the caller instead of
 * opening the person's detail page.
 */
package com.snail.jj.block.contacts.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.http.api.server.MgrService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.event.AddInvitedEmpEvt;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.block.contacts.presenter.ContactOrganizationPresenter;
import com.snail.jj.block.contacts.ui.activity.ContactSearchActivity;
import com.snail.jj.block.contacts.ui.base.BaseListAdapter;
import com.snail.jj.block.contacts.ui.base.FragmentBase;
import com.snail.jj.block.friend.util.FriendOperateUtil;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.cache.EmpCache;
import com.snail.jj.db.cache.EntManagerCache;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.event.BusProvider;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.InviteJoinEnterpriseBean;
import com.snail.jj.net.product.bean.InviteUser;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.PhoneCountryUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VoiceConferenceUtils;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.bean.MessageBean;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织架构
 */
public class ContactOrganizationFragment extends FragmentBase implements IContactOrganizationView {

	/**
	 * Broadcast action that CachFinishedReceiver listens for; when it arrives while the list is
	 * still empty, the top level is loaded again.
	 */
	public final static String CACH_FINISHED_ACTION = "cach_finished_action";

	private final String KEY_ENT_ID = "key_ent_id";
	private final String KEY_EMP_ID = "key_emp_id";

	private ListView mListView_DepartList;
	private View mView_SearchHead;
	private LinearLayout mLinearLayout_NavDepartContainer;
	//滚动容器
	private HorizontalScrollView mMovedView;
	// 屏幕宽度
	private int mScreentWidth;

	private ContactOrganizationPresenter mCOrganizationPresenter;

	/**
	 * companyId is fixed for the fragment's life, while deptId changes with every drill-down,
	 * breadcrumb tap or receiver reload.
	 */
	private String companyId, deptId;

	/**
	 * Breadcrumb tabs in the order they were added, kept in step with the children of the nav
	 * container so that taps can trim everything after the tapped tab.
	 */
	private List<View> mNavViewsList = new ArrayList<>();

	private OrganizationListAdapter mOrganizationListAdapter;
	private LayoutInflater mLayoutInflater;
	/**
	 * Message to forward, when the screen was opened to pick a recipient; null for normal
	 * browsing.
	 */
	private MessageBean mMsgBean = null;

	/**
	 * Non-null only while the loading dialog is on screen.
	 */
	private Dialog mProgressDialog;

	private CachFinishedReceiver mCachFinishedReceiver;


	/**
	 * Packs the enterprise id, the optional start department and the optional message to forward
	 * into the fragment arguments read back in onCreate.
	 */
	public static ContactOrganizationFragment newInstance(String entId, String deptId, MessageBean item) {
		ContactOrganizationFragment fragment = new ContactOrganizationFragment();
		Bundle args = new Bundle();
		args.putString("key_company_id", entId);
		args.putString("param_key", deptId);
		args.putParcelable("key_chat_transmit_item", item);
		fragment.setArguments(args);
		return fragment;
	}

	public ContactOrganizationFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			Bundle bundle = getArguments();
			companyId = bundle.getString("key_company_id");
			deptId = bundle.getString("param_key");
			mMsgBean = (MessageBean) bundle.getSerializable("key_chat_transmit_item");

			// With no start department given, fall back to the current account's own department in
			// this enterprise: its main department if set, otherwise the first id of a list joined
			// by "、". For example, "d1、d2" gives "d1".
			if(TextUtils.isEmpty(deptId)) {
				EmpFriBean empBean = FriEntCache.getInstance().getFriEmpByEntIdAndUserId(AccountUtils.getAccountName(), companyId);
				if(empBean != null) {
					String mainDeptId = empBean.getSMainDeptId();
					if(TextUtils.isEmpty(mainDeptId)) {
						if(empBean.getSDeptId()!=null){
							deptId = empBean.getSDeptId().split("、")[0];
						}
					} else {
						deptId = mainDeptId;
					}
				}
			}
		}
		// The bus and the receiver are registered here and released in onDestroy, so both live for
		// the whole fragment and not only the view. The loading dialog shown here is dismissed by
		// the first setAdapterDataSet.
		BusProvider.getInstance().register(this);
		registerReceiver(true);
		initProgressDialog(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate; the receiver is unregistered through the
		// activity it was registered with.
		registerReceiver(false);
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = LayoutInflater.from(mActivity);
		return inflater.inflate(R.layout.fragment_organization_structure, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must be read before initViews creates the adapter, because newView sizes every row from
		// this width.
		mScreentWidth = WindowUtils.getWindowWidth(MyApplication.getInstance());
		getViews(view);
		setClickListeners();
		// initViews creates the presenter that initDatas uses, so these two calls must stay in
		// this order.
		initViews();
		initDatas();
	}

	/**
	 * 获取控件
	 *
	 * @param parent
	 */
	private void getViews(View parent) {
		mView_SearchHead = parent.findViewById(R.id.organization_structure_head_search);

		mLinearLayout_NavDepartContainer = (LinearLayout) parent.findViewById(R.id.organization_structure_nav_container);
		mListView_DepartList = (ListView) parent.findViewById(R.id.organization_structure_list);
	}

	/**
	 * 设置控件点击事件
	 */
	private void setClickListeners() {
		// Opens contact search limited to this enterprise.
		mView_SearchHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ContactSearchActivity.class);
					intent.putExtra("msg_action_key", Constants.MSG_CONTACT_SEARCH);
					intent.putExtra("param_key", 0);
					intent.putExtra("key_company_id", companyId);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityTrans.startActivityRightIn(getActivity(), intent);
				}
			});
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		mOrganizationListAdapter = new OrganizationListAdapter(mActivity);
		mCOrganizationPresenter = new ContactOrganizationPresenter(this);

		mListView_DepartList.setAdapter(mOrganizationListAdapter);
	}

	/**
	 * Returns the forwarded message with the chosen person's jid and name filled in, under result
	 * code 2009, and closes the picker activity.
	 */
	private void transMsg(String jid, String name) {
		Intent intent = new Intent();
		mMsgBean.setChatJid(jid);
		mMsgBean.setChiName(name);
		intent.putExtra("key_chat_transmit_item", mMsgBean);
		getActivity().setResult(2009, intent);
		getActivity().finish();
	}
	/**
	 * 加载指定部门的数据
	 *
	 * @param parentId
	 */
	private void updateViews(String parentId) {
		// deptId is updated before the query so that later reloads, invites and deletes act on the
		// department now shown.
		this.deptId=parentId;
		mCOrganizationPresenter.queryOrganizationByParentId(parentId);
	}

	private void initDatas() {
		mCOrganizationPresenter.initDatas(companyId,deptId);
	}

	@Override
	public void addOrganNav(ArrayList<DeptsBean> deptsBeans) {
		for(final DeptsBean dept : deptsBeans) {
			View navTab = mLayoutInflater.inflate(R.layout.organziation_nav_item, null);
			TextView nav_tv = (TextView) navTab.findViewById(R.id.tv_organ_name);
			nav_tv.setText(dept.getSDeptName());

			navTab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object object = v.getTag();
						if (object == null) return;
						DeptsBean departBean = (DeptsBean) object;

						//更新
						deptId=departBean.getSDeptId();
						updateViews(departBean.getSDeptId());

						int fromIndex = mNavViewsList.indexOf(v);
						for(int i=mNavViewsList.size()-1;i>fromIndex;i--){
							View view = mNavViewsList.get(i);
							mLinearLayout_NavDepartContainer.removeView(view);
							mNavViewsList.remove(view);
						}
					}
				});
			navTab.setTag(dept);

			//添加到容器
			mLinearLayout_NavDepartContainer.addView(navTab);
			mNavViewsList.add(navTab);
		}

		// Posted so that it runs after layout, once the container's new width is known; it scrolls
		// the breadcrumb to show the last tab. It relies on the container's parent being a
		// HorizontalScrollView.
		mLinearLayout_NavDepartContainer.post(new Runnable() {
				@Override
				public void run() {
					HorizontalScrollView moveView = (HorizontalScrollView) mLinearLayout_NavDepartContainer.getParent();
					moveView.smoothScrollTo(mLinearLayout_NavDepartContainer.getWidth(), 0);
				}
			});
	}

	@Override
	public void addOrganNav(DeptsBean departsBean) {
		ArrayList<DeptsBean> list = new ArrayList<>();
		list.add(departsBean);
		this.addOrganNav(list);
	}

	@Override
	public void setAdapterDataSet(ArrayList<Object> datas) {
		// Data can arrive after the fragment has left its activity; in that case it is dropped.
		if(getActivity() == null) {
			return;
		}

		// Works on a copy, so the caller's list is never changed and a null list becomes an empty
		// one.
		ArrayList<Object> list = new ArrayList<>();
		if(datas != null) {
			list.addAll(datas);
		}

		ArrayList<Object> rmList = new ArrayList<>();
		for(Object obj : list) {
			if(obj instanceof EmpFriBean) {
				EmpFriBean empFriBean = (EmpFriBean) obj;
				// Employees with status "i" or "a" (bindView shows these as waiting, with
				// re-invite and delete) are hidden unless the current account manages this
				// company.
				if(("i".equals(empFriBean.getSStatus())||"a".equals(empFriBean.getSStatus()))
						&& !EntManagerCache.getInstance().isMyEnt(companyId, AccountUtils.getAccountName())) {
					rmList.add(obj);
				}
			}
		}
		if(!rmList.isEmpty()) {
			list.removeAll(rmList);
		}
		mOrganizationListAdapter.setList(list);

		// Closes the loading dialog opened in onCreate, and does nothing if it is already gone.
		initProgressDialog(false);
	}

	/**
	 * One listener per bound row, shared by its content area and its three buttons; the adapter
	 * item is looked up by position when the click happens and is then branched on by view id.
	 */
	private class MyClickListener implements View.OnClickListener {
		int position = 0;

		public MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Object obj = mOrganizationListAdapter.getList().get(position);
			switch (v.getId()) {
				case R.id.ll_content:
					// Any row left swiped open is closed before navigating away.
					if (mMovedView != null) {
						mMovedView.scrollTo(0, 0);
						mMovedView = null;
					}
					if (obj instanceof DeptsBean) {
						DeptsBean deptsBean = (DeptsBean) obj;
						updateViews(deptsBean.getSDeptId());
						addOrganNav(deptsBean);
					} else if (obj instanceof EmpFriBean) {
						EmpFriBean empFriBean = (EmpFriBean) obj;
						if (!TextUtils.isEmpty(empFriBean.getSUserid())){
							// Waiting employees can only be opened when they are already a friend
							// or workmate; others with a user id are always opened.
							if (!("i".equals(empFriBean.getSStatus())||"a".equals(empFriBean.getSStatus()))
									|| FriendOperateUtil.judgeIsFriendOrWorkmate(empFriBean.getSUserid())) {
								if (mMsgBean != null) {
									transMsg(empFriBean.getSUserid(), empFriBean.getOthersName());
								} else {
									Intent intent = ContactDetailPresenter.goToPersonDetail(((EmpFriBean) obj).getSUserid());
									ActivityTrans.startActivityRightIn(v.getContext(), intent);
								}
							}
						}
					}
					break;
				case R.id.btn_voice:
					if (obj instanceof EmpFriBean) {
						EmpFriBean empFriBean = (EmpFriBean) obj;
						VoiceConferenceUtils.goToVoiceConferenceMain(getActivity(), empFriBean.getSUserid());
					}else {
						ToastUtil.getInstance().showToastBottom(getContext(), getString(R.string.click_person_tip));
					}
					break;
				case R.id.btn_delete:
					if (obj instanceof EmpFriBean) {
						EmpFriBean invitedEmp = (EmpFriBean) obj;
						sendDelete(invitedEmp.getSEntId(), invitedEmp.getSEmpId(), invitedEmp);
					}else {
						ToastUtil.getInstance().showToastBottom(getContext(), getString(R.string.click_person_tip));
					}
					break;
				case R.id.re_invite:
					if (obj instanceof EmpFriBean) {
						List<InviteUser> users = new ArrayList<>();
						// The mobile number is split by PhoneCountryUtils, and its two parts are
						// passed to InviteUser in reverse order. The invite goes to the company
						// and the department currently on screen.
						String[] array = PhoneCountryUtils.getPhoneNumber(((EmpFriBean) obj).getSMobile());
						users.add(new InviteUser(((EmpFriBean) obj).getSName(), array[1], array[0]));
						sendInvite(companyId, deptId, users);
					}else {
						ToastUtil.getInstance().showToastBottom(getContext(), getString(R.string.click_person_tip));
					}
					break;
			}
		}

	}


	/**
	 * List adapter that shows departments and employees in one row layout, switching between the
	 * two sub-layouts for each item.
	 */
	private class OrganizationListAdapter extends BaseListAdapter<Object> {

		public OrganizationListAdapter(Context context) {
			super(context);
		}

		@Override
		public View newView(Context context, Object o, ViewGroup viewGroup) {
			ViewHolder viewHolder = new ViewHolder();
			View view = View.inflate(context, R.layout.organization_list_father, null);
			viewHolder.hSView = (HorizontalScrollView) view.findViewById(R.id.hsv);

			viewHolder.ll_content = view.findViewById(R.id.ll_content);
			viewHolder.ll_action = view.findViewById(R.id.ll_action);
			viewHolder.mBtn_Voi = (Button) view.findViewById(R.id.btn_voice);
			// Making the content as wide as the screen pushes ll_action past the right edge inside
			// the HorizontalScrollView, so the buttons only appear when the row is swiped.
			viewHolder.ll_content.getLayoutParams().width = mScreentWidth;

			viewHolder.empLayout = (RelativeLayout) view.findViewById(R.id.organization_list_item_emp);
			viewHolder.departLayout = (RelativeLayout) view.findViewById(R.id.list_item_depart);

			viewHolder.empIconImg = (ImageView) view.findViewById(R.id.list_emp_item_icon);
			viewHolder.iv_point = (ImageView) view.findViewById(R.id.iv_head_dark_point);

			viewHolder.empNameText = (TextView) view.findViewById(R.id.list_emp_item_name);
			viewHolder.starText = (TextView) view.findViewById(R.id.list_emp_item_star);
			viewHolder.jobText = (TextView) view.findViewById(R.id.list_emp_item_job);

			viewHolder.departText = (TextView) view.findViewById(R.id.organization_list_item_depart_name);

			viewHolder.empLineView = view.findViewById(R.id.list_emp_item_line);
			viewHolder.departLineView = view.findViewById(R.id.organization_list_item_depart_line);
			viewHolder.re_invite = (Button) view.findViewById(R.id.re_invite);
			viewHolder.delete = (Button) view.findViewById(R.id.btn_delete);

			view.setTag(viewHolder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Object object, int position) {
			// Null items keep whatever the reused view showed last and get no listeners.
			if (object == null) {
				return;
			}
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (object instanceof EmpFriBean) {
				EmpFriBean empFriBean = (EmpFriBean) object;
				viewHolder.empLayout.setVisibility(View.VISIBLE);
				viewHolder.departLayout.setVisibility(View.GONE);
				//显示隐藏
				viewHolder.ll_action.setVisibility(View.VISIBLE);
				// The divider is hidden on the first row only; position is the list index.
				int visibility = position != 0 ? View.VISIBLE : View.GONE;
				viewHolder.empLineView.setVisibility(visibility);
				viewHolder.empNameText.setText(empFriBean.getOthersName());
				viewHolder.starText.setText(empFriBean.getAfterName());
				((XCRoundRectImageView) viewHolder.empIconImg).showImage(empFriBean.getSUserid());
				// Waiting employees show a wait label and the re-invite and delete buttons; their
				// voice button depends on the friend cache, which is why friend broadcasts refresh
				// the list.
				if("i".equals(empFriBean.getSStatus())||"a".equals(empFriBean.getSStatus())){
					viewHolder.jobText.setText(R.string.vc_wait);
					viewHolder.re_invite.setVisibility(View.VISIBLE);
					viewHolder.delete.setVisibility(View.VISIBLE);
					viewHolder.mBtn_Voi.setVisibility(View.GONE);
					if (FriendCache.getInstance().isFriend(empFriBean.getSUserid())) {
						viewHolder.mBtn_Voi.setVisibility(View.VISIBLE);
					}else {
						viewHolder.mBtn_Voi.setVisibility(View.GONE);
					}
				}else {
					viewHolder.jobText.setText(empFriBean.getSEmpPost());
					viewHolder.re_invite.setVisibility(View.GONE);
					viewHolder.delete.setVisibility(View.GONE);
					// Active employees get a voice button only when they have a user id to call.
					if (!TextUtils.isEmpty(empFriBean.getSUserid())) {
						viewHolder.mBtn_Voi.setVisibility(View.VISIBLE);
					}else {
						viewHolder.mBtn_Voi.setVisibility(View.GONE);
					}
				}
			} else if (object instanceof DeptsBean) {
				int visibility = position != 0 ? View.VISIBLE : View.GONE;
				viewHolder.departLineView.setVisibility(visibility);
				DeptsBean departBean = (DeptsBean) object;
				viewHolder.empLayout.setVisibility(View.GONE);
				viewHolder.departLayout.setVisibility(View.VISIBLE);
				viewHolder.departText.setText(departBean.getSDeptName());
				viewHolder.ll_action.setVisibility(View.GONE);
			}
			// Listeners are attached again on every bind, because a reused view may now show a
			// different position.
			onViewEvent(view,viewHolder, position);
		}

	}

	/**
	 * Holds the child views of one row, stored as the row's tag in newView and read back in
	 * bindView and the touch listener.
	 */
	static class ViewHolder {
		//左右滚动HorizontalScrollView
		public HorizontalScrollView hSView;
		public View ll_content;
		public View ll_action;
		public Button delete;
		public Button re_invite;
		public Button mBtn_Voi;
		RelativeLayout empLayout;
		RelativeLayout departLayout;

		//员工
		ImageView empIconImg;
		TextView empNameText;
		TextView starText;

		TextView jobText;

		//部门
		TextView departText;
		//线
		View empLineView;
		View departLineView;
		ImageView iv_point;
	}

	/**
	 * Attaches the swipe and click handling to a bound row. It finishes the swipe on finger up and
	 * closes a row that is reused while still open.
	 */
	private void onViewEvent(View v,ViewHolder viewHolder,final int position) {
		// 设置触摸监听
		v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only finger up is handled and consumed; other events return false so the
					// scroll view keeps following the finger.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						ViewHolder viewHolder = (ViewHolder) v.getTag();
						// 处理多个item滚动时,删除上一个item
						if (mMovedView != null && mMovedView != viewHolder.hSView) {
							mMovedView.scrollTo(0, 0);
							mMovedView = null;
						}
						// 滚动超过自己操作布局的一半,则展开剩余按钮
						int scrollX = viewHolder.hSView.getScrollX();
						int action_width = viewHolder.ll_action.getWidth();
						if (scrollX < action_width / 2) {
							viewHolder.hSView.smoothScrollTo(0, 0);
						} else {
							viewHolder.hSView.smoothScrollTo(action_width, 0);
							mMovedView = viewHolder.hSView;
						}
						return true;
					}
					return false;
				}
			});
		// 复用条目时复位滚动位置
		if (viewHolder.hSView.getScrollX() != 0) {
			mMovedView = null;
			viewHolder.hSView.scrollTo(0, 0);
		}

		// 设置条目点击事件
		MyClickListener mclikListener = new MyClickListener(position);
		//设置事件
		viewHolder.ll_content.setOnClickListener(mclikListener);
		viewHolder.mBtn_Voi.setOnClickListener(mclikListener);
		viewHolder.re_invite.setOnClickListener(mclikListener);
		viewHolder.delete.setOnClickListener(mclikListener);
	}

	/**
	 * 接收广播，监听缓存与好友状态的变化
	 */
	private class CachFinishedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// After the cache finishes loading, the top level (null parent id) is loaded again
			// only if nothing was shown yet; this also sets deptId to null.
			if(CACH_FINISHED_ACTION.equals(intent.getAction())) {
				if(mOrganizationListAdapter.getCount() ==0) {
					updateViews(null);
				}
			} else if(ReceiverActions.ACTION_ONLINE_UPDATE.equals(intent.getAction())) {
				// Online state and friend changes only need the rows to be bound again, not a new
				// query.
				if(mOrganizationListAdapter !=null){
					mOrganizationListAdapter.notifyDataSetChanged();
				}
			} else if(Constants.IntentAction.ACTION_UPDATE_FRIENDS.equals(intent.getAction())){
				if(mOrganizationListAdapter !=null){
					mOrganizationListAdapter.notifyDataSetChanged();
				}
			} else if(Constants.IntentAction.ACTION_CACHE_UPDATE.equals(intent.getAction())){
				// A cache change reloads the department currently shown.
				updateViews(deptId);
			}
		}
	}

	/**
	 * true registers the receiver for the four actions; false unregisters it if it was created.
	 */
	private void registerReceiver(boolean isRegister) {
		if(isRegister) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(CACH_FINISHED_ACTION);
			intentFilter.addAction(ReceiverActions.ACTION_ONLINE_UPDATE);
			intentFilter.addAction(Constants.IntentAction.ACTION_UPDATE_FRIENDS);
			intentFilter.addAction(Constants.IntentAction.ACTION_CACHE_UPDATE);
			mCachFinishedReceiver = new CachFinishedReceiver();
			getActivity().registerReceiver(mCachFinishedReceiver, intentFilter);
		} else {
			if(mCachFinishedReceiver != null) {
				getActivity().unregisterReceiver(mCachFinishedReceiver);
			}
		}
	}

	/**
	 * 初始化加载框
	 */
	private void initProgressDialog(boolean show) {
		if(show) {
			// Only one dialog is created at a time; a second call while it is showing does
			// nothing.
			if(mProgressDialog == null) {
				mProgressDialog = DialogManager.getInstance().createLoadingDialog(getActivity(), R.string.dialog_dataing);
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
			}
		} else {
			if(mProgressDialog != null) {
				mProgressDialog.dismiss();
				// Cleared so that a later call with true can show a new dialog.
				mProgressDialog = null;
			}
		}
	}

	@Subscribe
	public void addInvitedEmp(AddInvitedEmpEvt evt) {
		if(evt.isShowHint()) {
			showHint(getResources().getString(R.string.add_success), R.color.toast_bg_color_success, R.drawable.icon_forward_success);
		}
		updateViews(deptId);
	}

	private void sendInvite(final String id,final String deptId,final List<InviteUser> users) {
		MgrService.inviteJoinEnterprise(id, deptId, users, new ResultSubscriber<InviteJoinEnterpriseBean>(getContext()) {
			@Override
			public void onSuccess(InviteJoinEnterpriseBean baseDataBean) {
				// Only code 0 counts as success; a null response or any other code shows the
				// failure hint.
				if(baseDataBean != null && baseDataBean.getCode() == 0) {
					showHint(getResources().getString(R.string.add_success), R.color.toast_bg_color_success, R.drawable.icon_forward_success);
				} else {
					showHint(getResources().getString(R.string.add_fail), R.color.toast_bg_color_failed, R.drawable.icon_forward_fail);
				}
			}
		});
	}

	/**
	 * Removes the employee from the local database inside a runnable that MySqlFactory's
	 * doWriteAheadDb runs, and not directly in this method.
	 */
	private void deleteEmp(final String entId, final String empId) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				MySqlFactory.getInstance().getEmpsDbManager().deleteEmp(entId, empId);
			}
		};
		MySqlFactory.getInstance().doWriteAheadDb(runnable);
	}

	private void showHint(String hint, int bgColorId, int moodId) {
		int bgColor = getResources().getColor(bgColorId);
		// The hint is shown at the top, offset by the action bar's height; this needs the activity
		// to have an action bar.
		int height = getActivity().getActionBar().getHeight();
		ToastUtil.getInstance().showToastTop(getContext(), hint, moodId, bgColor, height);
	}


	private void sendDelete(final String entId, final String empId, final EmpFriBean emp) {
		MgrService.deleteInvitedEmp(entId, empId, new ResultSubscriber<BaseResultBean>(getContext()) {
			@Override
			public void onSuccess(BaseResultBean obj) {
				// Local changes happen only after the server confirms with RESULT_OK: the database
				// row and the cache entry are removed, and then the list is reloaded so the row
				// disappears.
				if(obj != null && BaseResultBean.RESULT_OK.equals(obj.getCode())) {
					deleteEmp(entId, empId);
					EmpCache.getInstance().deleteInvitedEmp(emp);
					showHint(getResources().getString(R.string.delete_success), R.color.toast_bg_color_success, R.drawable.icon_forward_success);
					updateViews(deptId);
				} else {
					showHint(getResources().getString(R.string.delete_fail), R.color.toast_bg_color_failed, R.drawable.icon_forward_fail);
				}
			}
		});
	}

}
