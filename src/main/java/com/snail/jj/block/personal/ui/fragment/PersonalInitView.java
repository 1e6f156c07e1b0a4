package com.snail.jj.block.personal.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.block.contacts.ui.activity.ContactOrganizationActivity;
import com.snail.jj.block.friend.FriendDetailActivity;
import com.snail.jj.block.login.ui.help.PhoneTextView;
import com.snail.jj.block.personal.ui.bean.DetailTabBean;
import com.snail.jj.db.cache.DeptCache;
import com.snail.jj.db.cache.EmpCache;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.net.product.bean.EntyBean;
import com.snail.jj.utils.AccountUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息ViewPager
 */
public class PersonalInitView implements View.OnClickListener{
	private View root;
	private Context context;
	private LayoutInflater mInflater;

	private ViewPager viewPager;	//左右的滑动
	private ArrayList<View> pageViews;	//页面内容list

	private ImageView[] imageViews; // 记录底下滑动的小点的list
	private ImageView imageView;	//小点图标
	private ViewGroup group;	//记录小点的viewGroup

	private int mDepTvWidth;

	private TextView mate_com;	//公司名称
	private TextView mate_name;   //真实姓名
	private TextView personal_username;
	private TextView mate_place;	//职位标题
	//第一标签
	private TextView mate_e;	//工作邮箱标题
	private TextView mate_num;	//工号标题
	private TextView mTextView_job;	//职位
	private TextView stranger_e;	//邮箱标题
	private TextView mTextView_email2;	//工作邮箱
	private TextView stranger_p;	//手机号标题
	private TextView mTextView_num;	//工号
	private View rl_leader;	//直属领导条目
	private View v_dep;
	private TextView mTextView_leader;	//直属领导
	private View rl_friend;	//好友信息条目
	private View v_fri_p;			//好友手机号分割线
	private View v_fri_e;			//好友邮箱分割线
	private PhoneTextView mTextView_phone;	//手机号
	private TextView mTextView_email;	//邮箱

	private View rl_workmate;	//公司信息

	private View v_middle;
	private View stranger_view;	//无关系条目

	private int mTabCount = 1;
	private DetailTabBean[] mTabBeans;
	private String mUserId;		//查看的人
	private LinearLayout mLl_Depts;
	private LinearLayout mL_EntPlus;

	private ArrayList<EmpFriBean> empsList;	//公司部门信息
	private ArrayList<EmpFriBean> empsBaseList;


	public PersonalInitView(View root, String userId) {
		this.root = root;
		mUserId = userId;
		context = root.getContext();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void init() {
		viewPager = root.findViewById(R.id.guidePages);;
		// Drops pages left from a previous load before the adapter is set again.
		viewPager.removeAllViews();
		viewPager.setVisibility(View.VISIBLE);

		loadEmpInfo();
	}


	/**
	 * Rebuilds the page model for mUserId. An empty id means the signed-in account. One page is
	 * made per entry in empsList, plus one extra page when stranger_view is set. The result is
	 * stored in mTabCount.
	 */
	private void initBaseData() {
		// Cleared first so a reload through loadEmpInfo never keeps the extra page from an earlier
		// load.
		stranger_view = null;
		if (TextUtils.isEmpty(mUserId)) {
			mUserId = AccountUtils.getAccountName();
		}
		empsBaseList = FriEntCache.getInstance().getFriEmpMsgById(mUserId);
		if (empsBaseList != null) {
			empsList = new ArrayList<>();
			for(EmpFriBean empFriBean : empsBaseList) {
				// Only entries that have a company id and a status of "y" get their own employee
				// page.
				if (!TextUtils.isEmpty(empFriBean.getSEntId()) && "y".equalsIgnoreCase(empFriBean.getSStatus())) {
					empsList.add(empFriBean);
				}
			}
			int count = 0;


			if (!empsBaseList.isEmpty() ) {
				// Only the first entry's privacy type decides whether the extra page of other
				// public companies is shown.
				if ("1".equals(empsBaseList.get(0).getSPrivacyType())) {
					//如果是陌生人并且是公开的则显示其他公司tab
					ArrayList<EntyBean> comLis = FriEntCache.getInstance().getOtherPublicEntList(empsBaseList.get(0));
					if (comLis != null && !comLis.isEmpty()) {
						FriendDetailActivity.ComListAdapter comListAdapter = new FriendDetailActivity.ComListAdapter(root.getContext());
						comListAdapter.setList(comLis);
						stranger_view = mInflater.inflate(R.layout.fragment_personal_other_tab, null);
						ListView listView = stranger_view.findViewById(R.id.com_list);
						listView.setAdapter(comListAdapter);
						count = 1;
					}
				}

				// Fallback for a friend with no usable employee record: every cached entry gets a
				// page, so the friend still has at least one page to show.
				if (empsList.isEmpty() && count == 0) {
					//人在好友里，但是没有从服务器获取到员工记录
					if (FriendCache.getInstance().isInMyFriendList(mUserId)) {
						//使用全部记录
						empsList = empsBaseList;
					}
				}
			}

			//更新显示的数量信息
			mTabCount = empsList.size() + count;	//列表数量 + 附加的条目（目前只有一个）

		} else {
			empsList = new ArrayList<>();
			mTabCount = 0;
		}
	}

	private void initTabViews(View self) {
		rl_workmate = self.findViewById(R.id.rl_workmate);
		mate_com = self.findViewById(R.id.mate_com);
		mate_name = self.findViewById(R.id.mate_name);
		personal_username = self.findViewById(R.id.personal_username);
		mate_place = self.findViewById(R.id.mate_place);
		mTextView_job = self.findViewById(R.id.personal_job);
		mate_e = self.findViewById(R.id.mate_e);
		mTextView_email2 = self.findViewById(R.id.personal_email2);
		mate_num = self.findViewById(R.id.mate_num);
		mTextView_num = self.findViewById(R.id.personal_num);
		rl_leader = self.findViewById(R.id.rl_leader);
		v_dep = self.findViewById(R.id.v_dep);
		mTextView_leader = self.findViewById(R.id.personal_leader);


		rl_friend = self.findViewById(R.id.rl_friend);
		v_fri_p = self.findViewById(R.id.v_fri_p);
		v_fri_e = self.findViewById(R.id.v_fri_e);
		stranger_p = self.findViewById(R.id.stranger_p);
		mTextView_phone = self.findViewById(R.id.personal_phone1);
		stranger_e = self.findViewById(R.id.stranger_e);
		mTextView_email = self.findViewById(R.id.personal_email1);

		// The width is taken from the first page bound and kept for later pages.
		if (mDepTvWidth == 0) {
			mDepTvWidth = mTextView_leader.getWidth();
		}
		mL_EntPlus = self.findViewById(R.id.ll_plus);
		mLl_Depts = self.findViewById(R.id.ll_dep);
	}


	/**
	 * 初始化内容
	 */
	private void initMainView(View presentView) {
		pageViews = new ArrayList<>();
		// The extra page, when present, is always the last page. All other pages are fresh copies
		// of the same tab layout.
		for (int i = 0; i < mTabCount; i++) {
			// 动态的添加 View 对象到 viewPage 对象里面
			if (i == mTabCount - 1 && stranger_view != null) {
				pageViews.add(stranger_view);
			} else {
				View ovalLayout = mInflater.inflate(R.layout.fragment_personal_tab, null);
				pageViews.add(ovalLayout);
			}
		}

		// init viewpage
		viewPager = presentView.findViewById(R.id.guidePages);
		GuidePageAdapter mPagerAdapter = new GuidePageAdapter();
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		// init slider points
		group = presentView.findViewById(R.id.viewGroup);
	}

	private void initPoints() {
		// One dot per page, and the first one starts selected to match page 0.
		imageViews = new ImageView[mTabCount];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 0, 0, 0);
		group.removeAllViews();
		for (int i = 0; i < mTabCount; i++) {
			imageView =(ImageView) LayoutInflater.from(context).inflate(R.layout.view_tab_point, null);
			LinearLayout.LayoutParams lpoint = new LinearLayout.LayoutParams(6, 6);
			imageView.setLayoutParams(lpoint);
			imageViews[i] = imageView;

			if (i == 0) {
				imageViews[i].setSelected(true);
			} else {
				imageViews[i].setSelected(false);
			}

			group.addView(imageViews[i], lp);
		}

		// A single page shows no dots.
		group.setVisibility(mTabCount < 2 ? View.GONE : View.VISIBLE);

	}


	private void bindAllData() {
		initDetailData();
		// index counts only the employee pages, so the extra page is never bound as a tab.
		int index = stranger_view != null ? mTabCount - 1 : mTabCount;
		// Runs backwards on purpose. initTabViews points the shared view fields at the page being
		// bound, so when the loop ends they refer to page 0, the page shown first.
		for (int i = index - 1; i >= 0; i --) {
			initTabViews(pageViews.get(i));
			bindTabData(i);
		}
	}
	private boolean isMe() {
		return mUserId.equals(AccountUtils.getAccountName());	// 是我自己
	}

	public void loadEmpInfo() {
		initBaseData();
		initMainView(root);
		initPoints();
		bindAllData();
	}

	private void initDetailData() {
		// mTabBeans has one slot per employee page. Slot i is filled from empsList index i.
		int count = stranger_view != null ? mTabCount - 1 : mTabCount;
		if (count < 1) {
			return;
		}

		//获取所有员工信息
		mTabBeans= new DetailTabBean[count];
		for (int i = 0; i < count; i++) {
			mTabBeans[i] = new DetailTabBean();
			if (empsList.size() > 0) {
				EmpFriBean emp = empsList.get(i);
				if (emp == null) {
					continue;
				}

				// Company, post, mail, number, address, departments and leader are filled only for
				// employee entries. Other entries leave these fields unset.
				if (emp.isEmp()) {
					//如果是员工
					EntsBean enty = EntCache.getInstance().getEnty(emp.getSEntId());
					mTabBeans[i].comName = enty == null ? "" : enty.getSEntName();
					// 获取姓名 公司 公司邮箱 工号 地址 职位 直属领导 部门（多个）

					mTabBeans[i].realName = emp.getSEmpName();
					mTabBeans[i].positon = emp.getSEmpPost();
					mTabBeans[i].comMail = emp.getSEmpMail();
					mTabBeans[i].num = emp.getSEmpNo();
					mTabBeans[i].place = enty == null? "" : enty.getSAddress();


					List<DetailTabBean.DeptBean> resultList = new ArrayList<>();
					// Departments whose name cannot be resolved in this company are dropped.
					List<String> dePlist = emp.getAllDeptId();
					if (dePlist != null && !dePlist.isEmpty()) {
						for (String deptId : dePlist) {
							String realName = DeptCache.getInstance().getStructByDeptIdAndEntId(emp.getSEntId(), deptId);
							if (!TextUtils.isEmpty(realName)) {
								resultList.add(new DetailTabBean.DeptBean(emp.getSEntId(), deptId, realName));
							}
						}
					}
					mTabBeans[i].construct = resultList;

					// 直属领导
					EmpsBean empsBean = EmpCache.getInstance().getEmpsByEmpId(emp.getSLeader());
					if (empsBean != null) {
						mTabBeans[i].leader = empsBean.getSEmpName();
					}
				}


				// Phone and personal mail are filled only for the viewer's own profile or for a
				// friend.
				if (isMe() || emp.isMyFri()) {
					// 手机号  好友邮箱
					mTabBeans[i].phone = emp.getSMobile();
					mTabBeans[i].friendMail = emp.getCMail();
				}

				mTabBeans[i].extInfo = emp.getCExtList();
			}
		}

	}

	private boolean isOnlyFri() {
		// True only when there is exactly one page and that entry is a friend without an employee
		// record. In that case the friend section is shown instead of the company section.
		return mTabCount == 1 && empsList.get(0).isMyFri() && !empsList.get(0).isEmp();
	}


	private void bindTabData(int position) {
		// Skips the extra page and any position that has no detail slot.
		if (position >= mTabBeans.length) {
			return;
		}

		if (isOnlyFri()) {
			//我跟他只是好友，未建立雇佣关系
			rl_friend.setVisibility(View.VISIBLE);
			rl_workmate.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(mTabBeans[position].phone)) {
				boolean bCheck = empsList.get(position).getSMobile().equals(mTabBeans[position].phone);
			}
			// 手机号
			setVisible(mTextView_phone, mTabBeans[position].phone, stranger_p, v_fri_p);
			mTextView_phone.setPhoneNumber(mTabBeans[position].phone);
			// 邮箱
			setVisible(mTextView_email, mTabBeans[position].friendMail, stranger_e, v_fri_e);
		} else {
			rl_friend.setVisibility(View.GONE);
			rl_workmate.setVisibility(View.VISIBLE);

			// 公司
			setVisible(mate_com, mTabBeans[position].comName, mate_com);
			// 真实姓名
			if (!TextUtils.isEmpty(mTabBeans[position].realName)) {
				// The real name row is hidden when it matches the name already shown elsewhere, so
				// the same name does not appear twice.
				boolean pime = empsList.get(position).getOthersName().equals(mTabBeans[position].realName);
				if (pime) {
					mate_name.setVisibility(View.GONE);
					personal_username.setVisibility(View.GONE);
				} else {
					mate_name.setVisibility(View.VISIBLE);
					personal_username.setVisibility(View.VISIBLE);
					personal_username.setText(mTabBeans[position].realName);
				}
			} else {
				mate_name.setVisibility(View.GONE);
				personal_username.setVisibility(View.GONE);
			}

			// 职位
			setVisible(mTextView_job, mTabBeans[position].positon, mate_place);
			// 公司邮箱
			setVisible(mTextView_email2, mTabBeans[position].comMail, mate_e);
			// 工号
			setVisible(mTextView_num, mTabBeans[position].num, mate_num);
			// 部门  部门可能是复数
			initDeptsView(position);

			//leader Tag
			setVisible(mTextView_leader, mTabBeans[position].leader, rl_leader, v_dep);
			// The tag carries this page's entry, so onClick opens the leader for the page that was
			// tapped.
			rl_leader.setTag(empsList.get(position));
			rl_leader.setOnClickListener(this);

			//附加字段
			initPlusView(position);
		}
	}


	private void initDeptsView(int position) {
		if (position >= mTabBeans.length) {
			return;
		}

		// Cleared first because the same container is refilled each time a page is bound.
		mLl_Depts.removeAllViews();
		List<DetailTabBean.DeptBean> dePlist = mTabBeans[position].construct;
		if (dePlist != null && !dePlist.isEmpty()) {
			for (DetailTabBean.DeptBean str : dePlist) {
				if (TextUtils.isEmpty(str.deptname)) {
					continue;
				}

				View myView = mInflater.inflate(R.layout.fragment_personal_tab_item, null);
				myView.findViewById(R.id.icon_right).setVisibility(View.VISIBLE);
				TextView vValue = myView.findViewById(R.id.item_value);
				vValue.setText(str.deptname);
				myView.setTag(str);
				myView.setOnClickListener(this);
				mLl_Depts.addView(myView);
			}
		}
	}

	private void initPlusView(int position) {
		if (position >= mTabBeans.length) {
			return;
		}

		mL_EntPlus.removeAllViews();
		List<DetailTabBean.ExtBean> dePlist = mTabBeans[position].extInfo;
		if (dePlist != null && !dePlist.isEmpty()) {
			for (DetailTabBean.ExtBean str : dePlist) {
				// Extra fields with an empty value are not listed.
				if (TextUtils.isEmpty(str.value)) {
					continue;
				}

				View myView = mInflater.inflate(R.layout.fragment_personal_tab_item, null);
				myView.findViewById(R.id.icon_right).setVisibility(View.INVISIBLE);
				TextView vName = myView.findViewById(R.id.item_name);
				TextView vValue = myView.findViewById(R.id.item_value);
				vName.setText(str.key);
				vValue.setText(str.value);
				mL_EntPlus.addView(myView);
			}
		}
	}


	/**
	 * Shows the value together with its label and divider views, or hides all of them when the
	 * value is empty. Text is set only when the value is non-empty.
	 */
	private void setVisible(TextView mv1, String value, View... vs) {
		if (TextUtils.isEmpty(value)) {
			for (View item : vs) {
				item.setVisibility(View.GONE);
			}
			mv1.setVisibility(View.GONE);
		} else {
			for (View item : vs) {
				item.setVisibility(View.VISIBLE);
			}
			mv1.setVisibility(View.VISIBLE);
			mv1.setText(value);
		}
	}



	/**
	 * 页卡滑动监听器
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {

			for (int i = 0; i < imageViews.length; i++) {
				// Marks the dot for the new page and clears all the others.
				imageViews[position].setSelected(true);
				if (position != i) {
					imageViews[i].setSelected(false);
				}
			}

			// The public-company page has none of the tab views, so the fields are left pointing
			// at the last employee page.
			if (stranger_view != null && position == pageViews.size() - 1) {
				return;
			}

			//数据获取不到
			if (pageViews.isEmpty()) {
				return;
			}
			// Only re-points the shared view fields at the visible page. The page's data was
			// already bound in bindAllData.
			initTabViews(pageViews.get(position));
		}
	}

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}
		@Override
		public boolean isViewFromObject(View v, Object arg1) {
			return v == arg1;
		}
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			if (!pageViews.isEmpty() && arg1 < pageViews.size()) {
				((ViewPager) arg0).removeView(pageViews.get(arg1));
			}
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// Pages are built ahead of time. This only attaches the stored view, which is also the
			// key that isViewFromObject compares by identity.
			if (!pageViews.isEmpty() && arg1 < pageViews.size()) {
				((ViewPager) arg0).addView(pageViews.get(arg1));
				return pageViews.get(arg1);
			}
			return arg0;
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_leader) {
			if (v.getTag() == null) {
				return;
			}
			// The tag is the EmpFriBean set in bindTabData.
			EmpFriBean empBean = (EmpFriBean) v.getTag();
			if (!TextUtils.isEmpty(empBean.getSLeader())) {
				EmpsBean empsBean = EmpCache.getInstance().getEmpsByEmpId(empBean.getSLeader());
				Intent intent = ContactDetailPresenter.goToPersonDetail(empsBean.getSUserid());
				ActivityTrans.startActivityRightIn(v.getContext(), intent);
			}
		} else if (id == R.id.rl_ent_plus) {
			if (v.getTag() == null) {
				return;
			}
			// The tag is expected to be the DeptBean of a department row.
			DetailTabBean.DeptBean bean = (DetailTabBean.DeptBean) v.getTag();

			Intent intent = new Intent(context, ContactOrganizationActivity.class);
			intent.putExtra("param_key", bean.deptid);
			intent.putExtra("key_company_id", bean.entid);
			ActivityTrans.startActivityRightIn(context, intent);
		}
	}

	public int getmTabCount() {
		return mTabCount;
	}

	/**
	 * Returns the unfiltered cache list, not the per-page empsList.
	 */
	public ArrayList<EmpFriBean> getEmpsList() {
		return empsBaseList;
	}



}
