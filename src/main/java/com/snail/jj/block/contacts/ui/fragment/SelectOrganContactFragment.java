/*
 * Shows an enterprise's organization as a drill-down list of departments and contacts inside
 * SelectContactActivity, letting the user tick single contacts or whole departments into the
 * shared PickManager selection. A SelectOrganPresenter loads a department's children and pushes
 * the rows back through setAdapterDataSet, while addOrganNav builds a breadcrumb row of visited
 * departments that can be tapped to jump back up. Every pick is checked against two caps: a total
 * cap, applied only when ContactUtils reports a limit, that counts picked plus original contacts,
 * and a per-selection cap that counts picked contacts. The host activity calls remove when a
 * contact is deleted elsewhere, and a MSG_SELECT_CONTACT_UPDATE_ORGAN message restarts the tree
 * from a new department.
 */
package com.snail.jj.block.contacts.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.pick.PickManager;
import com.snail.jj.block.contacts.presenter.SelectOrganPresenter;
import com.snail.jj.block.contacts.ui.activity.ContactSearchActivity;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.block.contacts.ui.base.BaseListAdapter;
import com.snail.jj.block.contacts.ui.base.FragmentBase;
import com.snail.jj.block.contacts.ui.base.IDeleteContactListener;
import com.snail.jj.db.cache.EmpCache;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ContactUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SelectOrganContactFragment extends FragmentBase implements ISelectOrganContactView, IDeleteContactListener {
    private final static String TAG = "ContactOrganizationFragment";
    /**
     * Static, so it is shared by every instance of this fragment; initViews replaces it whenever a
     * view is built, and onResume refreshes whichever adapter was created last.
     */
    public static OrganizationListAdapter mOrganizationListAdapter;
    private String mDeptId;
    private String mEntid;
    /**
     * Breadcrumb views in the order they were added to the nav container; a crumb's index here
     * decides which later crumbs are dropped when it is tapped.
     */
    private List<View> mNavViewsList = new ArrayList<>();

    private ListView mListView_DepartList;
    private View mView_SearchHead;
    private LinearLayout mLinearLayout_NavDepartContainer;
    private LayoutInflater mLayoutInflater;

    /**
     * Static and written by newInstance, so the most recent newInstance call decides the mode for
     * every instance; the value 5 hides department checkboxes and makes a contact tick clear
     * earlier picks first.
     */
    private static int mSelectType;

    /**
     * Read once in onCreate; when false, only the per-selection cap is enforced.
     */
    private boolean mIsMaxEmpCountLimit = false;
    private SelectOrganPresenter mSelectOrganPresenter;


    /**
     * Resets the select type to 0; the second argument is stored under "param_key" and onCreate
     * reads it back as the starting department id handed to the presenter.
     */
    public static SelectOrganContactFragment newInstance(String entId, String uerId) {
        SelectOrganContactFragment selectOrganContactFragment = new SelectOrganContactFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_ent_id", entId);
        bundle.putString("param_key", uerId);
        selectOrganContactFragment.setArguments(bundle);
        mSelectType = 0;
        return selectOrganContactFragment;
    }

    /**
     * Sets the static select type before the fragment exists, so it is already in place when the
     * list binds.
     */
    public static SelectOrganContactFragment newInstance(String entId, String uerId, int type) {
        mSelectType = type;
        SelectOrganContactFragment selectOrganContactFragment = new SelectOrganContactFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param_key", uerId);
        bundle.putString("key_ent_id", entId);
        selectOrganContactFragment.setArguments(bundle);
        return selectOrganContactFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mDeptId = bundle.getString("param_key");
            mEntid = bundle.getString("key_ent_id");
        }
        // Cached here so the bind and selection paths do not have to query the limit again.
        mIsMaxEmpCountLimit = ContactUtils.maxEmpCountLimit();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast below assumes the host is SelectContactActivity; registering lets that activity
        // call remove when a contact is deleted from the selection elsewhere.
        super.onAttach(activity);
        ((SelectContactActivity) mActivity).registerDeleteContactListener(this);
    }

    @Override
    public void onDetach() {
        // Undoes the registration from onAttach so the detached fragment gets no more remove
        // callbacks.
        super.onDetach();
        ((SelectContactActivity) mActivity).unreisterDeleteContactListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for inflating breadcrumb items in addOrganNav.
        mLayoutInflater = LayoutInflater.from(mActivity);
        return inflater.inflate(R.layout.fragment_organization_structure, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initDatas creates the presenter, and initViews immediately calls
        // mSelectOrganPresenter.setAdapterDataSet, so swapping them would hit a null presenter.
        getViews(view);
        setClickListeners();
        initDatas();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the check states, since PickManager may have changed while another screen such
        // as contact search was in front.
        mOrganizationListAdapter.notifyDataSetChanged();
    }

    private void getViews(View view) {
        mView_SearchHead = view.findViewById(R.id.organization_structure_head_search);
        mLinearLayout_NavDepartContainer = (LinearLayout) view.findViewById(R.id.organization_structure_nav_container);
        mListView_DepartList = (ListView) view.findViewById(R.id.organization_structure_list);
    }

    private void setClickListeners() {
        mView_SearchHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets the enterprise, the select type and the original and
                // current picks, and is started for a result with
                // SELECT_CONTACT_SEARCH_ORGAN_REQUEST_CODE.
                Intent intent = new Intent(SelectOrganContactFragment.this.getActivity(), ContactSearchActivity.class);
                intent.putExtra("msg_action_key", Constants.MSG_CONTACT_SEARCH);
                intent.putExtra("param_key", 2);
                intent.putExtra("mSelectType", mSelectType);
                intent.putExtra("key_form_ent_id", mEntid);
                intent.putExtra("select_contact_param_key", (ArrayList) PickManager.getInstance().getOriginalIds());
                intent.putExtra("curr_select_contact_key", (ArrayList) PickManager.getInstance().getPickEmp());
                ActivityTrans.startActivityForResultRightIn(getActivity(), intent, Constants.SELECT_CONTACT_SEARCH_ORGAN_REQUEST_CODE);
            }
        });
    }

    @SuppressWarnings("ResourceType")
    private void initViews() {
        // The adapter must exist before the presenter pushes its dataset, because that push lands
        // in setAdapterDataSet, which writes into mOrganizationListAdapter.
        mOrganizationListAdapter = new OrganizationListAdapter(mActivity);
        mSelectOrganPresenter.setAdapterDataSet();
        mListView_DepartList.setAdapter(mOrganizationListAdapter);
        mListView_DepartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A department row drills in by reloading the list and appending a breadcrumb; a
                // contact row forwards the tap to its checkbox, so the cap checks in the checkbox
                // listener still apply and disabled boxes stay untouched.
                Object object = mOrganizationListAdapter.getList().get(position);
                if (object instanceof DeptsBean) {
                    DeptsBean deptsBean = (DeptsBean) object;

                    updateViews(deptsBean.getSDeptId());
                    addOrganNav(deptsBean);
                } else if (object instanceof EmpFriBean) {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    // Only contacts whose checkbox is enabled can be toggled
                    if (viewHolder.empCheckBox.isEnabled()) {
                        viewHolder.empCheckBox.performClick();
                    }
                }
            }
        });

        updateActivityTitle();
    }

    /**
     * Two steps: the presenter first loads the department's children and then pushes them into the
     * adapter.
     */
    private void updateViews(String deptId) {
        mSelectOrganPresenter.queryOrganizationByParentId(deptId);
        mSelectOrganPresenter.setAdapterDataSet();
    }

    private void updateActivityTitle() {
        // The title change goes as a message through FragmentBase.sendMessage; the bundle tells
        // the receiver it came from the organization picker.
        Message msg = Message.obtain();
        msg.what = Constants.MSG_CONTACT_UPDATE_TITLE;
        Bundle bundle = new Bundle();
        bundle.putInt("msg_action_key", Constants.MSG_SELECT_CONTACT_ORGANIZATION);
        msg.obj = bundle;
        sendMessage(msg);
    }

    private void initDatas() {
        mSelectOrganPresenter = new SelectOrganPresenter(getActivity(), this, mEntid);
        // The presenter is told the original and picked contacts before initDatas builds the first
        // list, so it can mark their state.
        mSelectOrganPresenter.initCacheEmpStatus(PickManager.getInstance().getOriginalIds(), PickManager.getInstance().getPickEmp());
        mSelectOrganPresenter.initDatas(mDeptId, PickManager.getInstance().getAllEmp(), PickManager.getInstance().getGroupOwner());
    }


    @Override
    public void addOrganNav(ArrayList<DeptsBean> deptsBeans) {
        for (DeptsBean deptsBean : deptsBeans) {
            final View navItemView = mLayoutInflater.inflate(R.layout.organziation_nav_item, null);
            TextView textView = (TextView) navItemView.findViewById(R.id.tv_organ_name);
            textView.setText(deptsBean.getSDeptName());
            navItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tags are set right after creation, so this null check only guards a crumb
                    // without a department.
                    Object object = v.getTag();
                    if (object == null) {
                        return;
                    }
                    DeptsBean partBean = (DeptsBean) object;
                    updateViews(partBean.getSDeptId());
                    // Example: with crumbs A, B, C, D and B tapped, index is 1, so the loop
                    // removes D at i=3 and C at i=2 and leaves A and B.
                    int index = mNavViewsList.indexOf(navItemView);
                    for (int i = mNavViewsList.size() - 1; i > index; i--) {
                        View view = mNavViewsList.get(i);
                        mLinearLayout_NavDepartContainer.removeView(view);
                        mNavViewsList.remove(view);
                    }
                }
            });
            navItemView.setTag(deptsBean);
            mLinearLayout_NavDepartContainer.addView(navItemView);
            mNavViewsList.add(navItemView);
        }

        // Posted so the scroll runs after the new crumbs are laid out and the container width
        // includes them; the container's parent has to be a HorizontalScrollView for the cast to
        // work.
        mLinearLayout_NavDepartContainer.post(new Runnable() {
            @Override
            public void run() {
                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) mLinearLayout_NavDepartContainer.getParent();
                horizontalScrollView.smoothScrollTo(mLinearLayout_NavDepartContainer.getWidth(), 0);
            }
        });
    }

    @Override
    public void updateSelectViews(Map<String, Object> map) {
        int empCount = (int) map.get("emp_count_key");
        if (mIsMaxEmpCountLimit && empCount > getOptionLimitRemainContactNum()) {
            showMoreMAXSelectToast();
            // Redrawing resets the department checkbox the user ticked back to its stored
            // all-select state.
            mOrganizationListAdapter.notifyDataSetChanged();
            return;
        } else if (empCount > getOptionPerLimitRemainContactNum()) {
            showPerMoreMAXSelectToast();
            mOrganizationListAdapter.notifyDataSetChanged();
            return;
        }
        if (empCount > 0) {
            // The matching department row gets the all-select flag from the result; the loop stops
            // at the first row with that id.
            List<EmpFriBean> empFriBeans = (List<EmpFriBean>) map.get("emp_param_key");
            String deptId = (String) map.get("dept_dept_id_key");
            List<Object> objects = mOrganizationListAdapter.getList();
            boolean isAllSelect = (boolean) map.get("dept_is_all_select");
            for (Object obj : objects) {
                if (!(obj instanceof DeptsBean))
                    continue;
                DeptsBean bean = (DeptsBean) obj;
                if (deptId.equals(bean.getSDeptId())) {
                    bean.setAllSelect(isAllSelect);
                    break;
                }
            }
            // Each contact is flagged selected before being handed to PickManager, so the rows
            // render ticked on the redraw below.
            for (EmpFriBean empFriBean : empFriBeans) {
                empFriBean.setSelect(true);
            }
            PickManager.getInstance().addEmp(empFriBeans);

            mOrganizationListAdapter.notifyDataSetChanged();
        } else {
            // A zero count adds nothing; the redraw only resets the ticked department checkbox.
            mOrganizationListAdapter.notifyDataSetChanged();

        }
    }

    private void showMoreMAXSelectToast() {
        ToastUtil.getInstance().showToastCenter(getContext(), R.string.more_group_max_emp_count_tip);
    }

    private void showPerMoreMAXSelectToast() {
        ToastUtil.getInstance().showToastCenter(getContext(), R.string.per_more_select_max_emp_count_tip);
    }

    /**
     * Remaining room under the total cap: the cap minus picked minus original contacts, e.g. cap
     * 10, 4 picked, 3 original leaves 3; zero or less blocks new picks.
     */
    private int getOptionLimitRemainContactNum() {
        int size = PickManager.getInstance().getPickEmp().size();
        size += PickManager.getInstance().getOriginalIds().size();
        return Constants.MAX_SELECT_EMP_COUNT - size;
    }


    /**
     * Remaining room under the per-selection cap counts only picked contacts, plus one more when
     * PickManager reports a group chat is being created; e.g. cap 10, 4 picked, group chat gives
     * 5.
     */
    private int getOptionPerLimitRemainContactNum() {
        int size = PickManager.getInstance().getPickEmp().size();
        if (PickManager.getInstance().isCreateGroupChat()) {
            size = size + 1;
        }
        return Constants.PER_SELECT_MAX_EMP_COUNT - size;
    }

    @Override
    public void addOrganNav(DeptsBean mDeptsBean) {
        ArrayList<DeptsBean> deptsBeen = new ArrayList<>();
        deptsBeen.add(mDeptsBean);
        addOrganNav(deptsBeen);
    }

    @Override
    public void setAdapterDataSet(ArrayList<Object> dataset) {
        mOrganizationListAdapter.setList(dataset);
    }

    @Override
    public void remove(EmpFriBean empFriBean) {
        List<Object> list = mOrganizationListAdapter.getList();
        for (Object o : list) {
            if (!(o instanceof EmpFriBean))
                continue;
            EmpFriBean bean = (EmpFriBean) o;
            if (empFriBean.getSUserid().equals(bean.getSUserid())) {
                mOrganizationListAdapter.notifyDataSetChanged();
                break;
            }
        }
        empFriBean.setSelect(false);
        updateDeptStatus(empFriBean.getDeptIds());
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        boolean b = true;
        switch (msg.what) {
            case Constants.MSG_SELECT_CONTACT_UPDATE_ORGAN:
                mLinearLayout_NavDepartContainer.removeAllViews();
                mNavViewsList.clear();
                mDeptId = (String) msg.obj;
                initDatas();
                break;
            default:
                b = super.onHandleMessage(msg);
                break;
        }
        return b;
    }

    /**
     * A row loses its all-selected flag when any of the contact's department ids starts with the
     * row's id, so with ids such as "01" and "0102", a contact in "0102" clears both rows. Null or
     * empty input returns without redrawing.
     */
    private void updateDeptStatus(HashSet<String> deptIds) {
        if (deptIds == null || deptIds.size() == 0) {
            return;
        }
        List<Object> list = mOrganizationListAdapter.getList();
        for (Object odj : list) {
            if (!(odj instanceof DeptsBean))
                continue;
            DeptsBean deptsBean = (DeptsBean) odj;
            for (String deptId : deptIds) {
                if (deptId.startsWith(deptsBean.getSDeptId())) {
                    deptsBean.setAllSelect(false);
                    break;
                }
            }
        }
        mOrganizationListAdapter.notifyDataSetChanged();
    }

    /**
     * Removes every employee of the department, looked up in the employee cache by enterprise and
     * department id, from the selection.
     */
    private void updateSelectEmp(DeptsBean deptsBean) {
        ArrayList<EmpsBean> empsBeen = EmpCache.getInstance().getAllEmpsByDeptId(deptsBean.getSEntId(), deptsBean.getSDeptId());
        ArrayList<EmpFriBean> allEmpBeans = FriEntCache.getInstance().getEmpFriList(empsBeen, false, true);
        PickManager.getInstance().remove(allEmpBeans);

    }

    /**
     * Rows are either DeptsBean or EmpFriBean objects; every row uses one layout with both
     * sections, and bindView shows the section that fits the row.
     */
    private class OrganizationListAdapter extends BaseListAdapter<Object> {

        public OrganizationListAdapter(Context context) {
            super(context);
        }


        @Override
        public View newView(Context context, Object object, ViewGroup viewGroup) {

            // Both sections live in one inflated view, so a recycled view can be rebound as either
            // a department or a contact row.
            View view = View.inflate(context, R.layout.organization_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.empLayout = (RelativeLayout) view.findViewById(R.id.organization_list_item_emp);
            viewHolder.departLayout = (RelativeLayout) view.findViewById(R.id.list_item_depart);
            viewHolder.empIconImg = (ImageView) view.findViewById(R.id.list_emp_item_icon);
            viewHolder.empNameText = (TextView) view.findViewById(R.id.list_emp_item_name);
            viewHolder.starText = (TextView) view.findViewById(R.id.list_emp_item_star);
            viewHolder.jobText = (TextView) view.findViewById(R.id.list_emp_item_job);
            viewHolder.empCheckBox = (CheckBox) view.findViewById(R.id.list_emp_item_select);
            viewHolder.departText = (TextView) view.findViewById(R.id.organization_list_item_depart_name);
            viewHolder.departCheckBox = (CheckBox) view.findViewById(R.id.organization_list_item_depart_select);
            viewHolder.empLineView = view.findViewById(R.id.list_emp_item_line);
            viewHolder.departLineView = view.findViewById(R.id.organization_list_item_depart_line);
            view.setTag(viewHolder);
            return view;

        }

        @Override
        public void bindView(View view, Context context, Object object, int position) {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (object instanceof EmpFriBean) {
                final EmpFriBean empFriBean = (EmpFriBean) object;
                viewHolder.empLayout.setVisibility(View.VISIBLE);
                viewHolder.departLayout.setVisibility(View.GONE);
                // The divider is hidden on the first row only.
                viewHolder.empLineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                viewHolder.empCheckBox.setVisibility(View.VISIBLE);
                // Clearing the listener before setChecked keeps a recycled view's old listener
                // from firing for the row being bound.
                viewHolder.empCheckBox.setOnCheckedChangeListener(null);
                viewHolder.empNameText.setText(empFriBean.getOthersName());
                viewHolder.jobText.setText(empFriBean.getSEmpPost());
                viewHolder.starText.setText(empFriBean.getAfterName());
                ((XCRoundRectImageView) viewHolder.empIconImg).showImage(empFriBean.getSUserid());
                // Original contacts show ticked and disabled; a contact with an empty user id is
                // also disabled and shows its PickManager state.
                boolean isOriginal = PickManager.getInstance().isOriginalContains(empFriBean.getSUserid());
                viewHolder.empCheckBox.setEnabled(!isOriginal && !TextUtils.isEmpty(empFriBean.getSUserid()));
                boolean isSelect = isOriginal ? isOriginal : PickManager.getInstance().isSelected(empFriBean);
                viewHolder.empCheckBox.setOnCheckedChangeListener(null);
                viewHolder.empCheckBox.setChecked(isSelect);
                viewHolder.empCheckBox.setTag(empFriBean);
                viewHolder.empCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        EmpFriBean empFriBean = (EmpFriBean) buttonView.getTag();
                        // The select flag is set on the cached bean found by user id and
                        // enterprise, while PickManager receives the row's own bean.
                        EmpFriBean realFriBean = FriEntCache.getInstance().getFriEmpByEntIdAndUserId(empFriBean.getSUserid(), mEntid);
                        if (isChecked) {
                            // Reverting the box fires this listener again with false, which runs
                            // the untick branch below for this contact.
                            if (mIsMaxEmpCountLimit && getOptionLimitRemainContactNum() <= 0) {
                                viewHolder.empCheckBox.setChecked(!isChecked);
                                showMoreMAXSelectToast();
                                return;
                            } else if (getOptionPerLimitRemainContactNum() <= 0) {
                                viewHolder.empCheckBox.setChecked(!isChecked);
                                showPerMoreMAXSelectToast();
                                return;
                            }
                            // In mode 5 earlier picks are cleared first, and after the add the
                            // list is redrawn so other rows lose their ticks.
                            if (mSelectType == 5
                                    || mSelectType == 5
                                    || mSelectType == 5) {
                                PickManager.getInstance().clearSelect();
                            }
                            realFriBean.setSelect(isChecked);
                            PickManager.getInstance().addEmp(empFriBean);
                            if (mSelectType == 5
                                    || mSelectType == 5
                                    || mSelectType == 5) {
                                if (PickManager.getInstance().isSelected(empFriBean)) {
                                    // 通知界面刷新
                                    notifyDataSetChanged();
                                }
                            }
                        } else {
                            // Unticking a contact also clears the all-selected state of its shown
                            // departments before removing it from the selection.
                            updateDeptStatus(empFriBean.getDeptIds());
                            realFriBean.setSelect(isChecked);
                            PickManager.getInstance().remove(empFriBean);
                        }
                    }
                });

            } else if (object instanceof DeptsBean) {
                final DeptsBean deptsBean = (DeptsBean) object;
                viewHolder.empLayout.setVisibility(View.GONE);

                // Mode 5 shows no department checkbox, so whole departments cannot be picked
                // there.
                if (mSelectType == 5
                        || mSelectType == 5
                        || mSelectType == 5) {
                    viewHolder.departCheckBox.setVisibility(View.GONE);
                } else {
                    viewHolder.departCheckBox.setVisibility(View.VISIBLE);
                }

                viewHolder.departLineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                viewHolder.departLayout.setVisibility(View.VISIBLE);
                viewHolder.departText.setText(deptsBean.getSDeptName());
                viewHolder.departCheckBox.setTag(deptsBean);
                viewHolder.departCheckBox.setOnCheckedChangeListener(null);
                viewHolder.departCheckBox.setChecked(deptsBean.isAllSelect());
                // The checkbox is disabled while isAllSelectParamStatus is true, whatever its
                // checked state.
                viewHolder.departCheckBox.setEnabled(!deptsBean.isAllSelectParamStatus());
                viewHolder.departCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        DeptsBean deptsBean = (DeptsBean) buttonView.getTag();
                        if (isChecked) {
                            // An empty department reverts the tick at once. The total-cap check
                            // here compares the department size alone with the cap, and the
                            // per-selection check only refuses when no room is left; the exact
                            // remaining-room check happens in updateSelectViews. Both refusals
                            // redraw to clear the tick.
                            List<EmpsBean> empsBeenDept = EmpCache.getInstance().getAllEmpsByDeptId(mEntid, deptsBean.getSDeptId());
                            if (empsBeenDept.size() <= 0) {
                                viewHolder.departCheckBox.setChecked(!isChecked);
                                return;
                            } else if (mIsMaxEmpCountLimit && empsBeenDept.size() > Constants.MAX_SELECT_EMP_COUNT) {
                                showMoreMAXSelectToast();
                                notifyDataSetChanged();
                                return;
                            } else if (getOptionPerLimitRemainContactNum() <= 0 && empsBeenDept.size() > 0) {
                                showPerMoreMAXSelectToast();
                                notifyDataSetChanged();
                                return;
                            } else {
                                mSelectOrganPresenter.queryEmpByDeptId(deptsBean.getSDeptId());
                            }
                        } else {
                            // Unticking a department clears its flag and removes all its employees
                            // from the selection; the list is not redrawn here.
                            deptsBean.setAllSelect(false);
                            updateSelectEmp(deptsBean);
                        }
                    }
                });
            }
        }
    }


    /**
     * Stored as each row's tag; the item click handler reads it too, to reach the contact
     * checkbox.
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
}
