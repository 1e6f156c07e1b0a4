/*
 * Shows one level of an organization's department tree as a checkable list, with a breadcrumb bar
 * of visited departments above it. A SelectOrganPresenter built in initDatas loads data and calls
 * back into this view through setAdapterDataSet, addOrganNav and updateSelectViews; only DeptsBean
 * rows are kept. Tapping a row drills into that department and appends a breadcrumb, and tapping a
 * breadcrumb reloads it and drops the crumbs after it. Checking a department forwards it to the
 * host's ISelectContact add/remove, and the host calls remove(DeptsBean) back through
 * IDeleteDeptListener to redraw. The host must be a SelectDeptActivity because onAttach and
 * onDetach cast to it.
 */
package com.snail.jj.block.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.contacts.presenter.SelectOrganPresenter;
import com.snail.jj.block.contacts.ui.base.BaseListAdapter;
import com.snail.jj.block.contacts.ui.base.FragmentBase;
import com.snail.jj.block.contacts.ui.base.IDeleteDeptListener;
import com.snail.jj.block.contacts.ui.base.ISelectContact;
import com.snail.jj.block.contacts.ui.fragment.ISelectOrganContactView;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectOrganDeptFragment extends FragmentBase implements ISelectOrganContactView, IDeleteDeptListener {
    private String entid;
    private boolean isMutil;
    /**
     * The department whose children are loaded; SelectDeptActivity passes "", and
     * MSG_SELECT_CONTACT_UPDATE_ORGAN replaces it.
     */
    private String parent_dept_id;
    private View mView_SearchHead;
    private ListView mListView_DepartList;
    private LayoutInflater mLayoutInflater;
    private SelectOrganPresenter mSelectOrganPresenter;
    /**
     * Static and reassigned on every initViews, so all instances read whichever adapter was
     * created last.
     */
    public static OrganizationListAdapter mOrganizationListAdapter;


    private ISelectContact mSelectContactCallback;
    private LinearLayout mLinearLayout_NavDepartContainer;
    /**
     * Breadcrumb views in the same order as the container's children; a crumb's index here is used
     * to trim the later crumbs.
     */
    private List<View> mNavViewsList = new ArrayList<>();

    /**
     * 初始化方法
     *
     * @param paramKey 部门id
     * @param entId
     * @return
     */
    public static SelectOrganDeptFragment newInstance(String entId, String paramKey, boolean isMutil) {
        // The keys written here are the ones onCreate reads back.
        SelectOrganDeptFragment selectOrganizationContactFragment = new SelectOrganDeptFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_ent_id", entId);
        bundle.putString("param_key", paramKey);
        bundle.putBoolean("key_form_is_multi", isMutil);
        selectOrganizationContactFragment.setArguments(bundle);
        return selectOrganizationContactFragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host doesn't implement ISelectContact. The registration
        // that follows reads mActivity after super.onAttach, so strip removals in the host reach
        // remove(DeptsBean).
        mSelectContactCallback = (ISelectContact) activity;
        ((SelectDeptActivity) mActivity).registerDeleteDeptListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((SelectDeptActivity) mActivity).unreisterDeleteDeptListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle;
        // Without arguments the fields keep null/false and the presenter gets a null parent id.
        if (getArguments() != null) {
            bundle = getArguments();
            parent_dept_id = bundle.getString("param_key");
            entid = bundle.getString("key_ent_id");
            isMutil = bundle.getBoolean("key_form_is_multi", false);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for inflating breadcrumb views in addOrganNav.
        mLayoutInflater = LayoutInflater.from(mActivity);
        return inflater.inflate(R.layout.fragment_organization_structure, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getViews must come first because the breadcrumb container and list must exist before
        // data arrives. initDatas must precede initViews because initViews calls
        // mSelectOrganPresenter.
        getViews(view);
        initDatas();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws so checkbox states follow bean flags that the host may have changed while the
        // fragment was paused.
        mOrganizationListAdapter.notifyDataSetChanged();
    }

    private void getViews(View view) {
        mView_SearchHead = view.findViewById(R.id.organization_structure_head_search);
        mView_SearchHead.setVisibility(View.GONE);
        mLinearLayout_NavDepartContainer = (LinearLayout) view.findViewById(R.id.organization_structure_nav_container);
        mListView_DepartList = (ListView) view.findViewById(R.id.organization_structure_list);
    }

    private void initViews() {
        mOrganizationListAdapter = new OrganizationListAdapter(mActivity);
        // Runs after the adapter is created, since this view's setAdapterDataSet writes into
        // mOrganizationListAdapter.
        mSelectOrganPresenter.setAdapterDataSet();
        mListView_DepartList.setAdapter(mOrganizationListAdapter);
        mListView_DepartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are filtered to DeptsBean, and the check still guards the cast.
                Object obj = mOrganizationListAdapter.getList().get(position);
                if (obj instanceof DeptsBean) {
                    updateViews(((DeptsBean) obj).getSDeptId());
                    addOrganNav((DeptsBean) obj);
                }
            }
        });
    }

    private void updateViews(String departId) {
        // Loads the children of departId, then pushes them into the list.
        mSelectOrganPresenter.queryOrganizationByParentId(departId);

        mSelectOrganPresenter.setAdapterDataSet();
    }

    private void initDatas() {
        mSelectOrganPresenter = new SelectOrganPresenter(getActivity(), this, entid, true);
        // With SelectDeptActivity as host, all four of these calls return null.
        ArrayList<String> paramUserId = mSelectContactCallback.getParamUserId();
        ArrayList<EmpFriBean> paramEmps = mSelectContactCallback.getSelectEmps();
        mSelectOrganPresenter.initCacheEmpStatus(paramUserId, paramEmps);
        ArrayList<EmpFriBean> selectEmps = mSelectContactCallback.getAllSelectEmps();
        EmpFriBean owner = mSelectContactCallback.getGroupOwner();
        mSelectOrganPresenter.initDatas(parent_dept_id, selectEmps, owner);
    }

    @Override
    public void addOrganNav(ArrayList<DeptsBean> depts) {
        TextView tv_name;
        // Each department gets one crumb, appended in order and tagged with its bean so the click
        // handler knows what to reload.
        for (DeptsBean lpOrganizationBean : depts) {
            View nav_view = mLayoutInflater.inflate(R.layout.organziation_nav_item, null);
            tv_name = (TextView) nav_view.findViewById(R.id.tv_organ_name);
            tv_name.setText(lpOrganizationBean.getSDeptName());
            nav_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    // Views without a bean tag are ignored.
                    if (tag == null) {
                        return;
                    }
                    updateViews(((DeptsBean) tag).getSDeptId());

                    // Drops every crumb after the clicked one, walking from the end so indices
                    // stay valid; e.g. crumbs A,B,C and a click on B (index 1) removes only C.
                    int indexOf = mNavViewsList.indexOf(v);
                    for (int j = mNavViewsList.size() - 1; j > indexOf; --j) {
                        View removeNavView = mNavViewsList.get(j);
                        mLinearLayout_NavDepartContainer.removeView(removeNavView);
                        mNavViewsList.remove(removeNavView);
                    }
                }
            });
            nav_view.setTag(lpOrganizationBean);
            mLinearLayout_NavDepartContainer.addView(nav_view);
            mNavViewsList.add(nav_view);
        }

        // Posted so it runs after layout, when getWidth includes the new crumbs; it scrolls to the
        // end to show the newest. The parent must be a HorizontalScrollView or the cast fails.
        mLinearLayout_NavDepartContainer.post(new Runnable() {
            public void run() {
                ((HorizontalScrollView) mLinearLayout_NavDepartContainer.getParent()).
                        smoothScrollTo(mLinearLayout_NavDepartContainer.getWidth(), 0);
            }
        });
    }

    @Override
    public void updateSelectViews(Map<String, Object> map) {
        // Unboxing casts; a missing key throws NullPointerException.
        int emp_count = (int) map.get("emp_count_key");
        if (emp_count > 0) {
            List<EmpFriBean> emps = (List<EmpFriBean>) map.get("emp_param_key");
            String dept_dept_id = (String) map.get("dept_dept_id_key");
            List<Object> lst = mOrganizationListAdapter.getList();

            boolean isAllSelect = (boolean) map.get("dept_is_all_select");
	    	/*
	    	 * 更新部门选中状态
	    	 */
            for (Object obj : lst) {
                if (!(obj instanceof DeptsBean)) {
                    continue;
                }
                DeptsBean lpOrganizationBean = (DeptsBean) obj;
                // Only the first department with the matching id gets the flag.
                if (dept_dept_id.equals(lpOrganizationBean.getSDeptId())) {
                    lpOrganizationBean.setAllSelect(isAllSelect);
                    break;
                }
            }

	    	/*
	    	 * 将人员选中
	    	 */
            for (EmpFriBean emp : emps) {
                // Each employee is marked selected before the hand-off; SelectDeptActivity's
                // addEmps does nothing with them.
                emp.setSelect(true);
            }
            mSelectContactCallback.addEmps(emps);

            mOrganizationListAdapter.notifyDataSetChanged();
        } else {
            mOrganizationListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void addOrganNav(DeptsBean lpOrganizationBean) {
        // Wraps the single bean so the list version builds its crumb.
        ArrayList<DeptsBean> arrayList = new ArrayList<>();
        arrayList.add(lpOrganizationBean);
        addOrganNav(arrayList);
    }

    @Override
    public void setAdapterDataSet(ArrayList<Object> datas) {
        // Drops any non-department row before the adapter sees it.
        ArrayList<Object> lpOrganizationBeans = new ArrayList<>();
        for (Object org : datas) {
            // 过滤掉非部门的数据
            if (org instanceof DeptsBean) {
                lpOrganizationBeans.add(org);
            }
        }
        mOrganizationListAdapter.setList(lpOrganizationBeans);

    }

    @Override
    public void remove(DeptsBean departId) {

        // Changes no flags; it redraws only if the department is in the visible list. Single-mode
        // clearing happens in the host's add.
        List<Object> lst = mOrganizationListAdapter.getList();
        for (Object obj : lst) {
            if (!(obj instanceof DeptsBean)) {
                continue;
            }
            DeptsBean lpOrganizationBean = (DeptsBean) obj;
            if (lpOrganizationBean.getSDeptId().equals(departId.getSDeptId())) {
                // 页面刷新
                mOrganizationListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        boolean result;
        switch (msg.what) {
            case Constants.MSG_SELECT_CONTACT_UPDATE_ORGAN:
                // 清空界面
                mLinearLayout_NavDepartContainer.removeAllViews();
                mNavViewsList.clear();
                parent_dept_id = (String) msg.obj;
                initDatas();
                result = true;
                break;
            default:
                // Any other message goes to FragmentBase.
                result = super.onHandleMessage(msg);
                break;
        }
        return result;
    }

    /**
     * Holds views for both employee and department rows; bindView fills only the department part.
     */
    static class ViewHolder {
        RelativeLayout empLayout;
        RelativeLayout departLayout;
        ImageView empIconImg;
        TextView empNameText;
        TextView starText;
        TextView jobText;
        CheckBox empCheckBox;
        TextView departText;
        CheckBox departCheckBox;
        View empLineView;
        View departLineView;
    }

    /**
     * Binds department rows with a name and an "all selected" checkbox; other row types are left
     * unbound.
     */
    private class OrganizationListAdapter extends BaseListAdapter<Object> {

        public OrganizationListAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, Object t, ViewGroup arg2) {
            View contentView = View.inflate(context, R.layout.organization_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.empLayout = (RelativeLayout) contentView.findViewById(R.id.organization_list_item_emp);
            holder.departLayout = (RelativeLayout) contentView.findViewById(R.id.list_item_depart);
            holder.empIconImg = (ImageView) contentView.findViewById(R.id.list_emp_item_icon);
            holder.empNameText = (TextView) contentView.findViewById(R.id.list_emp_item_name);
            holder.starText = (TextView) contentView.findViewById(R.id.list_emp_item_star);
            holder.jobText = (TextView) contentView.findViewById(R.id.list_emp_item_job);
            holder.empCheckBox = (CheckBox) contentView.findViewById(R.id.list_emp_item_select);
            holder.departText = (TextView) contentView.findViewById(R.id.organization_list_item_depart_name);
            holder.departCheckBox = (CheckBox) contentView.findViewById(R.id.organization_list_item_depart_select);
            holder.empLineView = contentView.findViewById(R.id.list_emp_item_line);
            holder.departLineView = contentView.findViewById(R.id.organization_list_item_depart_line);
            contentView.setTag(holder);
            return contentView;
        }

        @Override
        public void bindView(View view, Context arg1, Object t, final int position) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            if (t instanceof DeptsBean) {
                // 显示部门
                final DeptsBean lpOrganizationBean = (DeptsBean) t;
                holder.empLayout.setVisibility(View.GONE);
                holder.departCheckBox.setVisibility(View.VISIBLE);
                // The first row has no divider above it.
                if (position == 0) {
                    holder.departLineView.setVisibility(View.GONE);
                } else {
                    holder.departLineView.setVisibility(View.VISIBLE);
                }
                holder.departLayout.setVisibility(View.VISIBLE);
                holder.departText.setText(lpOrganizationBean.getSDeptName());

                holder.departCheckBox.setTag(lpOrganizationBean);
                // Clears the old listener before setChecked. A recycled row would otherwise fire
                // the previous listener with the new bean tag and count the rebind as a user tap.
                holder.departCheckBox.setOnCheckedChangeListener(null);
                // 选中状态
                holder.departCheckBox.setChecked(lpOrganizationBean.isAllSelect());

                // 如果已有部门 被选中后不能手工去除
                holder.departCheckBox.setEnabled(!lpOrganizationBean.isAllSelectParamStatus());

                holder.departCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reads the bean from the tag rather than the captured variable, so it
                        // follows the row's current binding.
                        DeptsBean tag = (DeptsBean) buttonView.getTag();
                        tag.setAllSelect(isChecked);
                        updateSelectEmp(tag);
                    }
                });
            }
        }
    }

    /**
     * Adds or removes in the host by the new flag, then redraws. In single mode the host has
     * already cleared the previous bean's flag, so that row shows unchecked.
     */
    private void updateSelectEmp(DeptsBean dept_info) {
        if (dept_info.isAllSelect()) {
            mSelectContactCallback.add(dept_info);
        } else {
            mSelectContactCallback.remove(dept_info);
        }
        mOrganizationListAdapter.notifyDataSetChanged();
    }

    /**
     * Unchecks every listed department whose id is a prefix of any id in the set; e.g. {"0101"}
     * unchecks "01". A null or empty set returns with no redraw.
     */
    private void updateDeptStatus(HashSet<String> dpids) {
        if (dpids == null || dpids.size() == 0) {
            return;
        }
        List<Object> objList = mOrganizationListAdapter.getList();
        for (Object obj : objList) {
            if (obj instanceof DeptsBean) {
                DeptsBean deptsBean = (DeptsBean) obj;
                Iterator<String> iterator = dpids.iterator();
                while (iterator.hasNext()) {
                    String curDeptId = iterator.next();
                    if (curDeptId.startsWith(deptsBean.getSDeptId())) {
                        deptsBean.setAllSelect(false);
                        break;
                    }
                }
            }
        }
        mOrganizationListAdapter.notifyDataSetChanged();
    }
}
