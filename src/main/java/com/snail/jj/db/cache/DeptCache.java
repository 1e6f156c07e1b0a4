/*
 * Keeps one process-wide, in-memory copy of the department table, indexed three ways: a flat list,
 * beans by company and department id, and child lists by company and parent id. loadCache rebuilds
 * all three from the database, and the getters call it lazily when the index they read is empty.
 * Lookups follow parent links, either up to a company's top department or to build a root-first
 * chain of ancestors. update applies a batch of changed beans for one company under the same lock
 * as loadCache, deleting, adding or editing entries across the indexes.
 */
package com.snail.jj.db.cache;

import android.text.TextUtils;

import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DeptCache {

    /**
     * Log tag used for the load timing message.
     */
    private final String TAG = DeptCache.class.getSimpleName();

    /**
     * Single shared instance, created on the first getInstance call with double-checked locking on
     * the class.
     */
    private static DeptCache deptCache;

    /**
     * Every department of every company from the last load, plus later additions from update;
     * getDeptCache hands out copies of it.
     */
    private ArrayList<DeptsBean> deptsList;
    /**
     * Company id to a map from department id to bean; loadCache puts the same bean objects into
     * the flat list and the child lists, so edits made in place by update show through all three.
     */
    private Map<String,Map<String,DeptsBean>> compDeptIdDept;
    //每个部门的子级部门
    private Map<String,Map<String,ArrayList<DeptsBean>>> compDeptIdSubDeptList;

    //获取缓存对象
    public static DeptCache getInstance() {
        if (deptCache == null) {
            synchronized (DeptCache.class) {
                if (deptCache == null) {
                    deptCache = new DeptCache();
                }
            }
        }
        return deptCache;
    }

    private DeptCache(){
        deptsList = new ArrayList<>();
        compDeptIdDept = new HashMap<>();
        compDeptIdSubDeptList = new HashMap<>();
    }

    public void loadCache(){
        // Synchronized on the instance, the same lock update takes, so a rebuild and an
        // incremental update never interleave.
        synchronized (this) {
            long start = System.currentTimeMillis();
            deptsList.clear();;
            compDeptIdDept.clear();;
            compDeptIdSubDeptList.clear();;

            // The queried list becomes the cache's own list, which update later adds to and
            // removes from.
            deptsList = MySqlFactory.getInstance().getDeptsDbManager().queryAllDeptInfo();

            Map<String, DeptsBean> deptIdDept;
            ArrayList<DeptsBean> subDepts;
            for (DeptsBean deptsBean : deptsList) {
                String compId = deptsBean.getSEntId();

                deptIdDept = compDeptIdDept.get(compId);
                if (deptIdDept == null) {
                    deptIdDept = new HashMap<>();
                }
                deptIdDept.put(deptsBean.getSDeptId(),deptsBean);
                compDeptIdDept.put(compId,deptIdDept);

                Map<String, ArrayList<DeptsBean>> parentIdSubDepts;
                // A fresh parent map is stored only at the end of the loop body, so a company
                // whose departments all lack a parent id gets no entry here.
                if (compDeptIdSubDeptList.keySet().contains(compId)){
                    parentIdSubDepts = compDeptIdSubDeptList.get(compId);
                } else {
                    parentIdSubDepts = new HashMap<>();
                }

                // A department with a null parent id stays findable by id but joins no child list.
                if (deptsBean.getSParentId() == null) {
                    continue;
                }
                if (parentIdSubDepts.keySet().contains(deptsBean.getSParentId())){
                    subDepts = parentIdSubDepts.get(deptsBean.getSParentId());
                } else {
                    subDepts = null;
                }
                if (subDepts == null) {
                    subDepts = new ArrayList<>();
                }

                // A second bean with the same department id under the same parent is skipped,
                // keeping the first one read.
                boolean exist = false;
                for (DeptsBean subDept : subDepts) {
                    if (subDept.getSDeptId().equals(deptsBean.getSDeptId())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    subDepts.add(deptsBean);
                }

                parentIdSubDepts.put(deptsBean.getSParentId(),subDepts);

                compDeptIdSubDeptList.put(compId,parentIdSubDepts);
            }

            long now = System.currentTimeMillis();
            Logger.i(TAG, "-------------DeptCache dept loadCache time = " + (now - start));
        }
    }

    /**获取部门列表缓存
     */
    public ArrayList<DeptsBean> getDeptCache(){
        // Loads lazily; if the table has no rows the list stays empty and every call queries
        // again. The copy means adding to or removing from the result leaves the cache unchanged.
        if (deptsList.isEmpty()) {
            loadCache();
        }
        ArrayList<DeptsBean> depts = new ArrayList<>();
        depts.addAll(deptsList);
        return depts;
    }

    /**查询单个部门信息
     */
    public DeptsBean getDeptByDeptId(String compId, String deptId){
        if (compDeptIdDept.isEmpty()) {
            loadCache();
        }

        // With no dept id, the top department is returned: from any department of the company,
        // up through the parents until a parent id that is not one of its departments.
        if (TextUtils.isEmpty(deptId)) {
            //获取当前群组的初始部门
            Map<String, DeptsBean> map = compDeptIdDept.get(compId);
            if (map == null || map.isEmpty())
                return null;

            Set<String> iterator = map.keySet();
            String key = iterator.iterator().next();
            // Example: with keys A, B and C, where C's parent is B, B's parent is A and A's parent
            // is no key, starting at C steps to B, then A, and returns A; the start key depends on
            // hash order, but when the company forms one tree any start reaches the same top.
            while (map.containsKey(map.get(key).getSParentId())) {
                key = map.get(key).getSParentId();
            }
            return map.get(key);
        }

        // A non-empty id is a plain two-level lookup; an unknown company or id gives null.
        if (compDeptIdDept.get(compId) == null) {
            return null;
        }
        return compDeptIdDept.get(compId).get(deptId);
    }

    /**
     * Reads the id map first and the database on a miss, without calling loadCache. A bean found
     * in the database is stored only in the id map, not in the flat or child lists, and an empty
     * string is returned when neither source has it.
     */
    public String getStructByDeptIdAndEntId(String compId, String deptId){
        Map<String, DeptsBean> temp=compDeptIdDept.get(compId);
        if(temp==null){
            temp=new HashMap<>();
            compDeptIdDept.put(compId,temp);
        }
        DeptsBean deptsBean=temp.get(deptId);
        if(deptsBean==null){
            deptsBean=MySqlFactory.getInstance().getDeptsDbManager().queryDeptInfo(compId,deptId);
        }
        if(deptsBean!=null) {
            temp.put(deptId, deptsBean);
            return deptsBean.getSStruct();
        }
        return "";
    }
    /**查询子级部门列表
     */
    public ArrayList<DeptsBean> getSubDeptByParentId(String compId, String parentId){
        if (compDeptIdSubDeptList.isEmpty()) {
            loadCache();
        }

        // An empty parent id gives an empty list, not the top-level departments; otherwise the
        // result is a copy of the child list, empty for an unknown company or parent.
        if (TextUtils.isEmpty(parentId))
            return new ArrayList<>();

        ArrayList<DeptsBean> subDepts = new ArrayList<>();

        Map<String, ArrayList<DeptsBean>> map = compDeptIdSubDeptList.get(compId);
        if (map != null) {
            ArrayList<DeptsBean> deptList = map.get(parentId);
            if (deptList != null && !deptList.isEmpty()) {
                subDepts.addAll(deptList);
            }
        }
        return subDepts;
    }

	/**获取部门及其所有上级部门 完整的
	 */	
	public void getDeptParentIdsByDepId(String compId, String parentId,ArrayList<DeptsBean> list){
        if (list == null) {
            list = new ArrayList<>();
        }

        // Each found department goes to the front, so the list runs from the top ancestor down to
        // the given one. Example: for C with parent B and B with parent A, the list becomes [C],
        // then [B, C], then [A, B, C], stopping at an empty parent id or one not found. An empty
        // starting id adds just the top department.
        DeptsBean depts = getDeptByDeptId(compId,parentId);
        if (depts != null) {
            list.add(0, depts);
            if (!TextUtils.isEmpty(depts.getSParentId())) {
                getDeptParentIdsByDepId(compId,depts.getSParentId(),list);
            }
        }
    }

    /**
     * Each bean's status is lowercased, so it must not be null; a status of n in either case
     * removes the department, anything else adds or edits it.
     */
    public synchronized void update(String compID,List<DeptsBean> list){
        if(list==null || list.isEmpty())
            return;
        // a company joined since the cache was loaded (an accepted invitation) has no maps yet
        compDeptIdDept.putIfAbsent(compID, new HashMap<>());
        compDeptIdSubDeptList.putIfAbsent(compID, new HashMap<>());

        for (DeptsBean newBean : list) {
            String deptID = newBean.getSDeptId();
            Map<String, DeptsBean> deptIDBeanMap = compDeptIdDept.get(compID);
            Map<String, ArrayList<DeptsBean>> stringArrayListMap = compDeptIdSubDeptList.get(compID);
            if (Objects.equals(newBean.getSStatus().toLowerCase(),"n")){
                // Deletion drops the id entry, the department's own child list, and its place in
                // its parent's child list, found through the removed bean's parent id.
                DeptsBean removedDept = deptIDBeanMap.remove(deptID);
                stringArrayListMap.remove(deptID);
                if (removedDept != null) {
                    ArrayList<DeptsBean> siblings = stringArrayListMap.get(removedDept.getSParentId());
                    if (siblings != null) {
                        // The loop breaks right after remove, so the for-each never reads the
                        // changed list again; the same holds for the two loops below.
                        for (DeptsBean bean : siblings) {
                            if (Objects.equals(bean.getSDeptId(),deptID)){
                                siblings.remove(bean);
                                break;
                            }
                        }
                    }
                }
                for (DeptsBean bean : deptsList) {
                    if (Objects.equals(bean.getSDeptId(),deptID)){
                        deptsList.remove(bean);
                        break;
                    }
                }

            }else {
                DeptsBean oldDept = deptIDBeanMap.get(deptID);
                if (oldDept == null){
                    deptsList.add(newBean);
                    deptIDBeanMap.put(deptID,newBean);

                    ArrayList<DeptsBean> deptsBeans = stringArrayListMap.get(newBean.getSParentId());
                    // A new department joins its parent's child list, which is created if the
                    // parent has none yet.
                    if (deptsBeans == null){
                        deptsBeans = new ArrayList<>();
                        stringArrayListMap.put(newBean.getSParentId(), deptsBeans);
                    }
                    deptsBeans.add(newBean);
                }else {
                    // Fields are copied onto the cached bean instead of replacing it, so the
                    // object held in the flat list and a child list shows the new values; the old
                    // parent id is saved first for the move below.
                    String oldPerentID = oldDept.getSParentId();
                    oldDept.setSDeptName(newBean.getSDeptName());
                    oldDept.setSStruct(newBean.getSStruct());
                    oldDept.setSStatus(newBean.getSStatus().toLowerCase());
                    oldDept.setSDeptCode(newBean.getSDeptCode());
                    oldDept.setSEmpId(newBean.getSEmpId());
                    oldDept.setSLabelIndex(newBean.getSLabelIndex());
                    oldDept.setSParentId(newBean.getSParentId());
                    oldDept.setNOrder(newBean.getNOrder());
                    oldDept.setSLeaderId(newBean.getSLeaderId());
                    // The cached bean is moved between child lists only when the parent id changes.
                    if (!Objects.equals(oldPerentID,newBean.getSParentId())){
                        ArrayList<DeptsBean> oldBeans = stringArrayListMap.get(oldPerentID);

                        if (oldBeans != null){
                            for (DeptsBean bean : oldBeans) {
                                if (Objects.equals(bean.getSDeptId(),deptID)){
                                    oldBeans.remove(bean);
                                    break;
                                }
                            }
                        }

                        // If the new parent has no child list yet, the moved bean joins none.
                        ArrayList<DeptsBean> newBeans = stringArrayListMap.get(newBean.getSParentId());
                        if (newBeans != null){
                            newBeans.add(oldDept);
                        }
                    }
                }
            }

        }
    }
}
