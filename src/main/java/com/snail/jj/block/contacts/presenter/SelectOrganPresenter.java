/*
 * Loads organisation data for a contact picker from the department, employee and friend caches,
 * and keeps selection flags on those cached records. Each public query shows a blocking progress
 * dialog, cancels any pending query with its token and starts a new one on OrganQueryHandler.
 * onQueryComplete dismisses the dialog and routes the result by token. The init and department
 * tokens return a department path, sub-departments and employees, which updateViews flattens into
 * mOrganizationListData for the adapter. The all-employee token returns the unselected employees
 * of a department, and that result goes unchanged to updateSelectView. initDatas sets
 * mIsMaxEmpCountLimit before its query because processQuery reads it.
 */
package com.snail.jj.block.contacts.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.contacts.ui.base.CustomQueryHandler;
import com.snail.jj.block.contacts.ui.fragment.ISelectOrganContactView;
import com.snail.jj.db.cache.DeptCache;
import com.snail.jj.db.cache.EmpCache;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ContactUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectOrganPresenter {
    /**
     * Each token names one kind of query and picks the matching branch in both processQuery and
     * onQueryComplete.
     */
    private static final int INIT_DATA_QUERY_TOKEN = 1;
    private static final int ORGANIZATION_DEPTID_QUERY_TOKEN = 2;
    private static final int ORGANIZATION_ALL_EMP_QUERY_TOKEN = 3;
    /**
     * 联系人人获取参数上限
     */
    private boolean mIsMaxEmpCountLimit = false;

    private static final String EMP_PARAM_KEY = "emp_param_key";
    private static final String DEPT_PARAM_KEY = "dept_param_key";
    private static final String INIT_DEPT_PARAM_KEY = "init_dept_param_key";

    // 组织架构查询异步类
    private OrganQueryHandler mOrganQueryHandler;
    private ISelectOrganContactView mSelectOrganContactView;
    private EmpFriBean mGroupOwner;
    /**
     * Adapter data, holding employees first and then sub-departments, rebuilt in place by
     * updateViews.
     */
    private ArrayList<Object> mOrganizationListData = new ArrayList<>();
    private ProgressDialog mLoadDataDialog = null;
    private Activity mActivity;

    /**
     * When true, the init query puts a synthetic "组织架构" node at the front of the department path.
     */
    private boolean isForm;
    private String entId;


    /**
     *
     * @param form 是否在部门导航最前面加入“组织架构”节点
     */
    public SelectOrganPresenter(Activity activity, ISelectOrganContactView view, String entId, boolean form) {
        mActivity = activity;
        mSelectOrganContactView = view;
        mOrganQueryHandler = new OrganQueryHandler();
        this.entId = entId;
        this.isForm = form;
    }

    /**
     * Leaves isForm false, so no extra navigation node is added.
     */
    public SelectOrganPresenter(Activity activity, ISelectOrganContactView view, String entId) {
        mActivity = activity;
        mSelectOrganContactView = view;
        mOrganQueryHandler = new OrganQueryHandler();
        this.entId = entId;
    }


    /**
     * Marks cached friend-employee records as selected. Records looked up for userIds also get
     * selectParamStatus set, while those matching datas get only the select flag. Nothing changes
     * unless both lists are non-null.
     */
    public void initCacheEmpStatus(List<String> userIds,List<EmpFriBean> datas){
        if(userIds!=null&&datas!=null){

            EmpFriBean friEmp = null;
            for (String userId : userIds) {
                ArrayList<EmpFriBean> friEmpMsgById = FriEntCache.getInstance().getFriEmpMsgById(userId);
                if (friEmpMsgById != null && !friEmpMsgById.isEmpty()) {
                    friEmp = friEmpMsgById.get(0);
                }


                if(friEmp!=null){
                    friEmp.setSelect(true);
                    friEmp.setSelectParamStatus(true);
                }

            }

            for (EmpFriBean data : datas) {
                ArrayList<EmpFriBean> friEmpMsgById = FriEntCache.getInstance().getFriEmpMsgById(data.getSUserid());
                if (friEmpMsgById != null && !friEmpMsgById.isEmpty()) {
                    friEmp = friEmpMsgById.get(0);
                }

                if(friEmp!=null){
                    friEmp.setSelect(true);
                }
            }
        }

    }

    public void initDatas(String deptId, List<EmpFriBean> datas, EmpFriBean selectEmp) {
        showLoadDataDialog();
        /** 最大获取联系人个数已经达到，原有的全选则需要更新部分数据状态 */
        mIsMaxEmpCountLimit = ContactUtils.maxEmpCountLimit();
        mOrganQueryHandler.cancelOperation(INIT_DATA_QUERY_TOKEN);
        Map<String, Object> empParamMap = new HashMap<>();
        empParamMap.put(EMP_PARAM_KEY, datas);
        mOrganQueryHandler.startQuery(INIT_DATA_QUERY_TOKEN, deptId,
                empParamMap);
    }

    /**
     * 根据父部门id查询部门
     */
    public void queryOrganizationByParentId(String parentId) {
        showLoadDataDialog();
        mOrganQueryHandler.cancelOperation(ORGANIZATION_DEPTID_QUERY_TOKEN);
        mOrganQueryHandler.startQuery(ORGANIZATION_DEPTID_QUERY_TOKEN, parentId, null);
    }

    /**
     * 根据部门id查询人员
     */
    public void queryEmpByDeptId(String deptId) {
        showLoadDataDialog();
        mOrganQueryHandler.cancelOperation(ORGANIZATION_ALL_EMP_QUERY_TOKEN);
        mOrganQueryHandler.startQuery(ORGANIZATION_ALL_EMP_QUERY_TOKEN, deptId, null);
    }

    public void setAdapterDataSet() {
        mSelectOrganContactView.setAdapterDataSet(mOrganizationListData);
    }

    /**
     * 更新控件
     */
    private void updateViews(int token, Map<String, ArrayList> result) {
        if (result == null) {
            return;
        }
        // A map with no entries ends the update here, such as the init query's result when no
        // default department can be found.
        int deptParamKey = result.size();
        if (deptParamKey == 0) {
            return;
        }
        if (token == INIT_DATA_QUERY_TOKEN || token == ORGANIZATION_DEPTID_QUERY_TOKEN) {
            // Only the init query supplies the department path for the navigation bar.
            if (token == INIT_DATA_QUERY_TOKEN) {
                ArrayList<DeptsBean> dataList = result.get(INIT_DEPT_PARAM_KEY);
                mSelectOrganContactView.addOrganNav(dataList);
            }
            mOrganizationListData.clear();
            List<EmpFriBean> empParamList = result.get(EMP_PARAM_KEY);
            List<DeptsBean> deptParamList = result.get(DEPT_PARAM_KEY);
            // Employees are added ahead of sub-departments, so the adapter lists people first.
            mOrganizationListData.addAll(empParamList);
            mOrganizationListData.addAll(deptParamList);
            setAdapterDataSet();
        }
    }

    /**
     * 更新选择视图
     */
    private void updateSelectView(Map<String, Object> result) {
        mSelectOrganContactView.updateSelectViews(result);
    }

    /**
     * 加载数据显示框
     */
    public void showLoadDataDialog() {
        // Dismissing any previous dialog first keeps a single dialog on screen when queries start
        // back to back.
        if (mLoadDataDialog != null) {
            mLoadDataDialog.dismiss();
            mLoadDataDialog = null;
        }
        mLoadDataDialog = new ProgressDialog(mActivity);
        mLoadDataDialog.setMessage(MyApplication.getInstance().getString(R.string.contact_data_loading));
        // Not cancelable, so the dialog stays until dismissLoadDataDialog runs from
        // onQueryComplete.
        mLoadDataDialog.setCancelable(false);
        mLoadDataDialog.show();
    }

    /**
     * 取消加载数据显示框
     */
    public void dismissLoadDataDialog() {
        if (mLoadDataDialog != null) {
            mLoadDataDialog.dismiss();
            mLoadDataDialog = null;
        }
    }

    /**
     * 查询组织架构信息的异步类
     */
    private class OrganQueryHandler extends CustomQueryHandler {
        @Override
        protected Object processQuery(int token, String deptId, Map<String, Object> extParam) {

            if (token == INIT_DATA_QUERY_TOKEN || token == ORGANIZATION_DEPTID_QUERY_TOKEN) {
                HashMap<String, Object> map = new HashMap<String, Object>();

                /** 第一步从缓存获取部门数据，第二步再将部门人员数据分开放入到map里，供后面使用*/
                // 人员参数
                List<EmpFriBean> empParams = new ArrayList<>();

                // 部门参数
                ArrayList<DeptsBean> deptParams = new ArrayList<>();
                // 初始化定位区域参数
                ArrayList<DeptsBean> initDeptParams = new ArrayList<DeptsBean>();

                // With no department id, the current account's record in entId is looked up. Its
                // main department id is used, or else the first entry of SDeptId split on "、" (for
                // example, "d1、d2" gives "d1"). If the id is still empty, the map is returned with
                // no keys.
                if (token == INIT_DATA_QUERY_TOKEN) {
                    // 如果传入部门id为空，则从缓存默认部门
                    if (TextUtils.isEmpty(deptId)) {

                        EmpFriBean empByUserId = FriEntCache.getInstance().getFriEmpByEntIdAndUserId(AccountUtils.getAccountName(), entId);

                        deptId = empByUserId != null ? empByUserId.getSMainDeptId() : "";

                        if (TextUtils.isEmpty(deptId)) {
                            deptId = empByUserId != null ? empByUserId.getSDeptId().split("、")[0] : "";
                        }

                        if (TextUtils.isEmpty(deptId)) {
                            return map;
                        }
                    }
                    // 第一次加载获取部门参数信息
                    DeptCache.getInstance().getDeptParentIdsByDepId(entId, deptId, initDeptParams);

                    if(isForm){
                        DeptsBean dept = new DeptsBean();
                        dept.setSDeptName("组织架构");
                        // The synthetic node takes the parent id of the first path entry.
                        dept.setSDeptId(initDeptParams.get(0).getSParentId());
                        initDeptParams.add(0,dept);
                    }

                    // initDeptParams, filled by getDeptParentIdsByDepId for deptId within entId,
                    // becomes the navigation path.
                    map.put(INIT_DEPT_PARAM_KEY, initDeptParams);
                }

                // The department token with an empty id returns an empty map here, which
                // updateViews ignores.
                if (TextUtils.isEmpty(deptId)) {
                    return map;
                }

                deptParams = DeptCache.getInstance().getSubDeptByParentId(entId, deptId);

                List<EmpsBean> empsByDeptId;
                // Each sub-department starts fully selected, and these rules clear its flags. More
                // than MAX_SELECT_EMP_COUNT employees while the limit is reached, or no employees,
                // clears both flags. An unselected employee clears both and stops the check. A
                // selected employee without selectParamStatus clears only the param flag. For
                // example, two selected employees with one lacking param status gives allSelect
                // true and allSelectParamStatus false.
                for (DeptsBean dept : deptParams) {
                    empsByDeptId = EmpCache.getInstance().getAllEmpsByDeptId(entId, dept.getSDeptId());
                    dept.setAllSelect(true);
                    dept.setAllSelectParamStatus(true);
                    // 人数已达上限时，超过80人的部门默认未勾选
                    if (mIsMaxEmpCountLimit && empsByDeptId.size() > Constants.MAX_SELECT_EMP_COUNT) {
                        dept.setAllSelect(false);
                        dept.setAllSelectParamStatus(false);
                    } else if (empsByDeptId.size() == 0) {
                        dept.setAllSelect(false);
                        dept.setAllSelectParamStatus(false);
                    } else {
                        for (EmpsBean emp : empsByDeptId) {
                            // 未被选中
                            if (!emp.isSelect()) {
                                dept.setAllSelect(false);
                                dept.setAllSelectParamStatus(false);
                                break;
                            } else {
                                // 参与者未选中
                                if (!emp.isSelectParamStatus()) {
                                    dept.setAllSelectParamStatus(false);
                                }
                            }
                        }
                    }
                }
                // The listed employees come from getEmpsByDeptId for deptId itself, not from
                // getAllEmpsByDeptId used for the flags, and are converted with friends excluded.
                empsByDeptId = EmpCache.getInstance().getEmpsByDeptId(entId, deptId);
                empParams = FriEntCache.getInstance().getEmpFriList(empsByDeptId, false, true);

                map.put(DEPT_PARAM_KEY, deptParams);
                map.put(EMP_PARAM_KEY, empParams);
                return map;
            } else if (token == ORGANIZATION_ALL_EMP_QUERY_TOKEN) {
                Map<String, Object> map = new HashMap<String, Object>();
                ArrayList<EmpsBean> empParams = new ArrayList<>();
                List<EmpsBean> empsByDeptId = EmpCache.getInstance().getAllEmpsByDeptId(entId, deptId);
                // isDeptAllSelect turns false once an employee without a user id is met. Employees
                // who have a user id and are not yet selected are collected. For example, one
                // employee without an id, one selected and one unselected gives false and an
                // emp_count_key of 1.
                boolean isDeptAllSelect = true;
                EmpsBean empsBean;
                for (Iterator<EmpsBean> iterator = empsByDeptId.iterator(); iterator.hasNext(); ) {
                    empsBean = iterator.next();
                    if (TextUtils.isEmpty(empsBean.getSUserid())) {
                        isDeptAllSelect = false;
                        // 过滤失效账号
                    } else {
                        // 参与者选中 过滤掉
                        if (!empsBean.isSelect()) {
                            empParams.add(empsBean);
                        }
                    }
                }

                List<EmpFriBean> empFriList = FriEntCache.getInstance().getEmpFriList(empParams, false, true);
                map.put("dept_is_all_select", isDeptAllSelect);
                map.put("dept_dept_id_key", deptId);
                map.put("emp_count_key", empParams.size());
                map.put(EMP_PARAM_KEY, empFriList);
                return map;
            }

            // Unknown tokens return null, and onQueryComplete routes neither.
            return null;
        }

        @Override
        protected void onQueryComplete(int token, Object result) {
            super.onQueryComplete(token, result);
            // The dialog is dismissed for every token before the result is routed.
            dismissLoadDataDialog();
            if (token == INIT_DATA_QUERY_TOKEN || token == ORGANIZATION_DEPTID_QUERY_TOKEN) {
                updateViews(token, (Map<String, ArrayList>) result);
            } else if (token == ORGANIZATION_ALL_EMP_QUERY_TOKEN) {
                updateSelectView((Map<String, Object>) result);
            }
        }
    }
}
