/*
 * Loads one company's organization tree for the contacts screen: the chain of departments for the
 * navigation bar and, for one department, its sub-departments and employees for the list.
 * initDatas records the company id and issues two queries through OrganQueryHandler, one per
 * token; processQuery builds a map of lists for each token, and onQueryComplete hands it to
 * updateViews, which routes the navigation chain to addOrganNav and the list data to
 * setAdapterDataSet. When no department id is given, processQuery picks a default department for
 * the current user.
 */
package com.snail.jj.block.contacts.presenter;

import android.text.TextUtils;

import com.snail.jj.block.contacts.ui.base.CustomQueryHandler;
import com.snail.jj.block.contacts.ui.fragment.IContactOrganizationView;
import com.snail.jj.db.cache.DeptCache;
import com.snail.jj.db.cache.EmpCache;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.utils.AccountUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录中"企业列表"界面Presenter层
 */
public class ContactOrganizationPresenter {

    /**
     * The token tells processQuery which data to build and updateViews where to send it; the three
     * keys name the lists inside the result map.
     */
    private static final int INIT_DATA_QUERY_TOKEN = 1;
    private static final int ORGANIZATION_DEPTID_QUERY_TOKEN = 2;
    private static final String INIT_DEPT_PARAM_KEY = "init_dept_param_key";
    private static final String EMP_PARAM_KEY = "emp_param_key";
    private static final String DEPT_PARAM_KEY = "dept_param_key";

    private IContactOrganizationView mContactOrganizationView;
    //企业id(用于查询部门和员工的id)
    private String mCompanyId;
    private OrganQueryHandler mOrganQueryHandler;

    /**
     * Reused for every list result: cleared and refilled, then the same instance is passed to the
     * view.
     */
    private ArrayList<Object> mOrganizationListData = new ArrayList<>();

    public ContactOrganizationPresenter(IContactOrganizationView organizationView) {
        mContactOrganizationView = organizationView;
        mOrganQueryHandler = new OrganQueryHandler();
    }

    /**
     * 初始化页面ListView数据和NavigationBar数据
     *
     * @param companyId 企业id
     * @param deptId    部门id(为空时使用当前用户所在部门)
     */
    public void initDatas(String companyId, String deptId) {
        // mCompanyId must be set before any query runs, since processQuery reads it;
        // queryOrganizationByParentId on its own therefore relies on an earlier initDatas call.
        mCompanyId = companyId;
        mOrganQueryHandler.cancelOperation(INIT_DATA_QUERY_TOKEN);
        mOrganQueryHandler.startQuery(INIT_DATA_QUERY_TOKEN, deptId);
        // Each query resolves an empty deptId on its own, by the same rules.
        queryOrganizationByParentId(deptId);
    }

    /**
     * 通过上级部门id查询本地数据库获得
     * 部门数据列表和员工数据列表
     */
    public void queryOrganizationByParentId(String id) {
        // Only this token is cancelled, so a pending navigation-bar query is left running.
        mOrganQueryHandler.cancelOperation(ORGANIZATION_DEPTID_QUERY_TOKEN);
        mOrganQueryHandler.startQuery(ORGANIZATION_DEPTID_QUERY_TOKEN, id);
    }

    private void setAdapterDataSet() {
        mContactOrganizationView.setAdapterDataSet(mOrganizationListData);
    }


    private void updateViews(int token, Map<String, ArrayList> obj) {
        // An empty map, which processQuery returns when no department id can be found, leaves both
        // the navigation bar and the list unchanged.
        if (obj == null || obj.size() == 0) {
            return;
        }

        if (token == INIT_DATA_QUERY_TOKEN) {
            ArrayList<DeptsBean> initDepts = obj.get(INIT_DEPT_PARAM_KEY);

            ArrayList<DeptsBean> deptsBeanList = new ArrayList<>();

            if (initDepts != null) {
                deptsBeanList.addAll(initDepts);
            }
            mContactOrganizationView.addOrganNav(deptsBeanList);

        } else {
            mOrganizationListData.clear();

            List<EmpFriBean> empsBeanList = obj.get(EMP_PARAM_KEY);

            List<DeptsBean> deptsBeanList = obj.get(DEPT_PARAM_KEY);


            List<EmpFriBean> showEmpsBeanList = new ArrayList<>();

            List<DeptsBean> showDeptBeanList = new ArrayList<>();

            if (empsBeanList != null) {

                showEmpsBeanList.addAll(empsBeanList);
            }
            if (deptsBeanList != null) {

                showDeptBeanList.addAll(deptsBeanList);
            }

            // Employees are placed before sub-departments in the list.
            mOrganizationListData.addAll(showEmpsBeanList);

            mOrganizationListData.addAll(showDeptBeanList);

            setAdapterDataSet();


        }
    }


    /**
     * 通讯录页面查询部门信息的异步消息处理类
     * 查询结果：
     * 1.导航栏部门列表 2.下级部门列表和员工数据列表
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private class OrganQueryHandler extends CustomQueryHandler {

        @Override
        protected Object processQuery(int token, String id, Map<String, Object> paramMap) {

            // Default department order: the user's main department in this company, else the first
            // id of the 、-separated department list (d1、d2 gives d1), else the department returned
            // by getDeptByDeptId for the company with a null id.
            if (TextUtils.isEmpty(id)) {
                EmpFriBean empBean = FriEntCache.getInstance().getFriEmpByEntIdAndUserId(AccountUtils.getAccountName(), mCompanyId);
                if (null != empBean) {
                    String mainDeptId = empBean.getSMainDeptId();
                    if (TextUtils.isEmpty(mainDeptId)) {
                        if (!TextUtils.isEmpty(empBean.getSDeptId())) {
                            id = empBean.getSDeptId().split("、")[0];
                        }
                    } else {
                        id = mainDeptId;
                    }
                }
                if (TextUtils.isEmpty(id)) {
                    DeptsBean entBean = DeptCache.getInstance().getDeptByDeptId(mCompanyId, null);
                    if (entBean != null) {
                        id = entBean.getSDeptId();
                    }
                }
            }

            if (token == INIT_DATA_QUERY_TOKEN) {
                Map<String, Object> initDatas = new HashMap<>();
                // initDepts is filled in place by getDeptParentIdsByDepId below rather than
                // returned by it.
                ArrayList<DeptsBean> initDepts = new ArrayList<>();
                // i. 根据部门id查询导航栏数据
                DeptCache.getInstance().getDeptParentIdsByDepId(mCompanyId, id, initDepts);
                initDatas.put(INIT_DEPT_PARAM_KEY, initDepts);
                return initDatas;

            } else if (token == ORGANIZATION_DEPTID_QUERY_TOKEN) {
                Map<String, Object> results = new HashMap<>();
                //先看有没有部门id
                if (TextUtils.isEmpty(id)) {
                    return results;
                }

                // ii. 根据上级部门id查询本地数据库获得下级部门的list
                ArrayList<DeptsBean> deptlist = DeptCache.getInstance()
                        .getSubDeptByParentId(mCompanyId, id);
                // iii. 根据部门id查询本地数据库获得该部门下员工的list
                ArrayList<EmpsBean> emplist = EmpCache.getInstance()
                        .getEmpsByDeptId(mCompanyId, id);
                // Employees are converted into EmpFriBean records before they reach the view.
                ArrayList<EmpFriBean> friEmpList = FriEntCache.getInstance().getEmpFriList(emplist, false, false);
                results.put(DEPT_PARAM_KEY, deptlist);
                results.put(EMP_PARAM_KEY, friEmpList);
                return results;
            }
            // Any other token yields null; onQueryComplete passes only the two known tokens on.
            return null;
        }

        @Override
        protected void onQueryComplete(int token, Object obj) {
            super.onQueryComplete(token, obj);
            if (token == ORGANIZATION_DEPTID_QUERY_TOKEN || token == INIT_DATA_QUERY_TOKEN) {
                updateViews(token, (Map<String, ArrayList>) obj);
            }
        }

    }

}
