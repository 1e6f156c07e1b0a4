/*
 * Keeps in-memory indexes of employee records read from the employee database: by enterprise, by
 * enterprise and department (direct members only), by employee id, by user id, and a lazily built
 * per-department list that also takes in every sub-department. loadCache rebuilds these for each
 * enterprise that EntCache lists. For each one it first pulls that enterprise's rows from the
 * database, then derives the user and employee-id indexes from them. Several getters call it when
 * their index is empty. addInvitedEmp, deleteInvitedEmp and update patch the same maps in place
 * and keep FriEntCache in step. Several getters return the cached lists themselves rather than
 * copies, so callers share them with the cache.
 */
package com.snail.jj.db.cache;

import android.text.TextUtils;

import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class EmpCache {
    private final String TAG = EmpCache.class.getSimpleName();

    private static EmpCache empsCache;

    /**
     * Creates the single instance under the class lock with a second null check, so all callers
     * share one instance and its maps.
     */
    public static EmpCache getInstance() {
        if (empsCache == null) {
            synchronized (EmpCache.class) {
                if (empsCache == null) {
                    empsCache = new EmpCache();
                }
            }
        }
        return empsCache;
    }

    // 缓存公司员工数据
    private Map<String, ArrayList<EmpsBean>> empMap = new HashMap<String, ArrayList<EmpsBean>>();

    // 第一个string:商户id与人员的对应
    // 第二个string:人员所在的部门id与人员的对应
    private Map<String, Map<String, ArrayList<EmpsBean>>> deptIdDirectEmployeeCache = new HashMap<String, Map<String, ArrayList<EmpsBean>>>();

    // 按照empId 索引人员信息
    private Map<String, EmpsBean> empIdEmpsCache = new HashMap<String, EmpsBean>();

    // 按照userId 索引人员信息
    private Map<String, ArrayList<EmpsBean>> userIdEmpsCache = new ConcurrentHashMap<String, ArrayList<EmpsBean>>();

    /**
     * Holds the EmpCache.class lock for the whole rebuild. Only the user-id, employee-id and
     * enterprise indexes are cleared here. The department maps are overwritten per enterprise
     * inside loadCacheByEntId, so entries for enterprises EntCache no longer lists stay in them.
     */
    public void loadCache() {
        synchronized (EmpCache.class) {
            long startTime = System.currentTimeMillis();
            EntCache cache = EntCache.getInstance();
            ArrayList<EntsBean> entsList = cache.getEntsList();// 获得所有商户
            userIdEmpsCache.clear();
            empIdEmpsCache.clear();
            empMap.clear();
            for (EntsBean ent : entsList) {
                // Order matters: buildCacheByEntId reads the list that loadCacheByEntId has just
                // stored in empMap for this enterprise.
                loadCacheByEntId(ent.getSEntId());// 获取该商户下缓存数据
                buildCacheByEntId(ent);// 构建用户信息
            }
            long endTime = System.currentTimeMillis();
            Logger.i(TAG, "----------EmpCache emp loadCache time = " + (endTime - startTime));
        }
    }

    /**
     * 根据 userId 查询员工信息
     */
    public ArrayList<EmpsBean> loadEmpcacheByUserId(String userId) {
        // A hit needs a non-empty list; a cached empty list falls through to the database.
        ArrayList<EmpsBean> empsBeans = userIdEmpsCache.get(userId);
        if (empsBeans != null && !empsBeans.isEmpty())
            return empsBeans;
        // On a miss, asks the database for this user's record in each enterprise; each record
        // found is also indexed by employee id.
        ArrayList<EntsBean> entsList = EntCache.getInstance().getEntsList();
        ArrayList<EmpsBean> employeesByUserId = new ArrayList<EmpsBean>();
        for (EntsBean ent : entsList) {
            EmpsBean employeeByUserId = MySqlFactory.getInstance().getEmpsDbManager()
                    .queryEmployeeByAccount(ent.getSEntId(), userId);
            if (employeeByUserId != null) {
                empIdEmpsCache.put(employeeByUserId.getSEmpId(), employeeByUserId);
                employeesByUserId.add(employeeByUserId);
            }
        }
        // Only a non-empty result is cached, so an unknown user is queried again on every call; in
        // that case the returned list is empty, not null.
        if (!employeesByUserId.isEmpty()) {
            userIdEmpsCache.put(userId, employeesByUserId);
        }
        return employeesByUserId;
    }

    /**
     * Batch form of loadEmpcacheByUserId that always goes to the database, one query per
     * enterprise for all ids. Rows are grouped by their user id into a local map that shadows the
     * field of the same name. User ids with no rows are absent from it. putAll then replaces any
     * existing user-id entries with these lists.
     */
    public Map<String, ArrayList<EmpsBean>> loadEmpCacheByUserIds(List<String> userIds) {

        EntCache cache = EntCache.getInstance();
        ArrayList<EntsBean> entsList = cache.getEntsList();
        Map<String, ArrayList<EmpsBean>> empMap = new HashMap<>();
        for (EntsBean ent : entsList) {
            for (EmpsBean empsBean1 : MySqlFactory.getInstance().getEmpsDbManager()
                    .queryEmployeeByIds(ent.getSEntId(), userIds)) {
                empIdEmpsCache.put(empsBean1.getSEmpId(), empsBean1);
                String userId = empsBean1.getSUserid();
                ArrayList<EmpsBean> empsBeans = empMap.get(userId);
                if (empsBeans == null) {
                    empsBeans = new ArrayList<>();
                    empMap.put(userId, empsBeans);
                }
                empsBeans.add(empsBean1);
            }
        }
        userIdEmpsCache.putAll(empMap);
        return empMap;
    }

    /**
     * 从单个ent的empCache建立userIdEmpCache
     */
    private void buildCacheByEntId(EntsBean entsBean) {
        // Expects loadCacheByEntId to have stored this enterprise's list in empMap first. Records
        // without a user id are skipped, so this pass does not index them by employee id either.
        long startTime = System.currentTimeMillis();
        String sEntId = entsBean.getSEntId();
        ArrayList<EmpsBean> empsBeans1 = empMap.get(sEntId);
        for (EmpsBean empsBean : empsBeans1) {
            if (TextUtils.isEmpty(empsBean.getSUserid()))
                continue;
            ArrayList<EmpsBean> employeeList1 = userIdEmpsCache.get(empsBean.getSUserid());
            if (employeeList1 == null) {
                employeeList1 = new ArrayList<EmpsBean>();
            }
            // Keeps at most one record per enterprise in a user's list. If the user already has
            // one with the same enterprise id, the new record is not added, though it is still
            // indexed by employee id below. Example: two records for user u in enterprise A, then
            // one in B, gives the list [first A record, B record].
            boolean contains = false;
            for (EmpsBean employee : employeeList1) {
                if (employee != null && (empsBean.getSEntId() != null && empsBean.getSEntId().equals(employee.getSEntId()))) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                employeeList1.add(empsBean);
            }
            if (!TextUtils.isEmpty(empsBean.getSUserid())) {
                // Needed when the list was newly created above; for an existing list it re-stores
                // the same instance.
                userIdEmpsCache.put(empsBean.getSUserid(), employeeList1);
            }
            empIdEmpsCache.put(empsBean.getSEmpId(), empsBean);
        }
        long endTime = System.currentTimeMillis();
        Logger.i(TAG, "----buildCacheByEntId emp time = " + (endTime - startTime));
    }

    /**
     * Rebuilds everything if the user index is empty, then returns a new HashMap. The lists inside
     * are the cached instances, so only adding or removing keys in the result leaves the cache
     * untouched.
     */
    public Map<String, ArrayList<EmpsBean>> getUserIdEmpsCache() {
        if (userIdEmpsCache.isEmpty()) {
            loadCache();
        }
        Map<String, ArrayList<EmpsBean>> tempdata = new HashMap<String, ArrayList<EmpsBean>>();
        tempdata.putAll(userIdEmpsCache);
        return tempdata;
    }

    /**
     * 判断是不是同事
     *
     * @param userid
     */

    public boolean judgeIsWorkMate(String userid) {

        if (userIdEmpsCache.isEmpty()) {
            loadCache();
        }
        // A user counts as a workmate when any of their records has status y, compared ignoring
        // case. A cached non-empty list decides without touching the database.
        ArrayList<EmpsBean> employeeList = userIdEmpsCache.get(userid);
        if (employeeList != null && employeeList.size() > 0) {
            for (EmpsBean employee : employeeList) {
                String onduty = "y";
                if (onduty.equalsIgnoreCase(employee.getSStatus())) {
                    return true;
                }
            }
            return false;
        } else {
            // Not cached: falls back to the per-enterprise database lookup, which also caches
            // whatever it finds.
            employeeList = loadEmpcacheByUserId(userid);
            if (employeeList != null && employeeList.size() > 0)
                for (EmpsBean employee : employeeList) {
                    String onduty = "y";
                    if (onduty.equalsIgnoreCase(employee.getSStatus())) {
                        return true;
                    }
                }
            else
                return false;

        }
        return false;
    }

    /**
     * 根据 empId 查询员工信息
     */
    public EmpsBean getEmpsByEmpId(String empId) {
        // Rebuilds only when the employee-id index is entirely empty; an unknown id on a filled
        // cache just returns null.
        if (empIdEmpsCache.isEmpty()) {
            loadCache();
        }
        return empIdEmpsCache.get(empId);
    }

    /**
     * 判断是不是同团队
     *
     * @param userid
     */
    public boolean isMyTeam(String userid) {
        // Returns true exactly when FriEntCache gives at least one enterprise id for this user.
        // The loop only logs the names of those enterprises that EntCache knows.
        ArrayList<String> subEntIdSet = FriEntCache.getInstance().getMySubEntIds(userid);
        for (String entId : subEntIdSet) {
            EntsBean enty = EntCache.getInstance().getEnty(entId);
            if (enty != null) {
                Logger.i(TAG, "下属公司：" + enty.getSEntName());
            }
        }
        if (!subEntIdSet.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 加载人员信息,包括部门下的所有人员
     */
    private void loadCacheByEntId(String sEntId) {
        long startTime = System.currentTimeMillis();
        // The query returns two maps keyed by enterprise id: index 0 holds the enterprise's
        // employee list and index 1 its department-id to direct-employee map. Raw Map casts let
        // these values go into the typed caches. The enterprise's subtree cache is then reset to
        // an empty map, so getAllEmpsByDeptId recomputes from the new data.
        Map[] queryEmpsByEntId = MySqlFactory.getInstance().getEmpsDbManager().queryEmpsByEntId(sEntId);
        Map ent_DeptId_EmpBean_map = queryEmpsByEntId[0]; // 企业底下的员工
        Map deptIdEmpsBeans = queryEmpsByEntId[1];// 部门底下的员工

        ((Map) empMap).put(sEntId, ent_DeptId_EmpBean_map.get(sEntId));
        ((Map) deptIdDirectEmployeeCache).put(sEntId, deptIdEmpsBeans.get(sEntId));
        // 更新部门员工列表缓存
        mDeptIdAllEmployeeCache.put(sEntId, new HashMap<String, ArrayList<EmpsBean>>());
        long endTime = System.currentTimeMillis();
        Logger.i(TAG, "----loadCacheByEntId emp time = " + sEntId + "-----" + (endTime - startTime));
    }

    /**
     * A missing enterprise triggers a full reload. The result is still null if EntCache does not
     * list that enterprise, and it is the cached list itself.
     */
    public ArrayList<EmpsBean> getEmpsByEntId(String sEntId) {
        if (empMap.get(sEntId) == null) {
            this.loadCache();// 更新缓存
        }
        return this.empMap.get(sEntId);
    }

    /**
     * A reload happens only when no enterprise has department data at all. The result is always a
     * new list, empty when the enterprise or department is unknown, so callers may change it
     * freely.
     */
    public ArrayList<EmpsBean> getEmpsByDeptId(String sEntId, String sDeptId) {
        if (deptIdDirectEmployeeCache.isEmpty()) {
            loadCache();
        }
        ArrayList<EmpsBean> employees = new ArrayList<EmpsBean>();
        if (deptIdDirectEmployeeCache.get(sEntId) != null) {
            ArrayList<EmpsBean> empeeByDeptId = deptIdDirectEmployeeCache.get(sEntId).get(sDeptId);
            if (empeeByDeptId != null && !empeeByDeptId.isEmpty()) {
                employees.addAll(empeeByDeptId);
            }
        }
        return employees;
    }

    // 第一个string，ent底下的员工
    // 部门id--部门底下的所有员工
    private Map<String, Map<String, ArrayList<EmpsBean>>> mDeptIdAllEmployeeCache = new HashMap<String, Map<String, ArrayList<EmpsBean>>>();

    /**
     * Gathers everyone in a department and its whole subtree: the direct members from
     * getEmpsByDeptId, plus this method's result for each child department that DeptCache reports.
     * The total is stored under the department id, and a later hit returns that stored list
     * instance. Example: department D with 2 direct members, child C with 3, and C's child G with
     * 1. G gives 1, C gives 3 + 1 = 4, and D gives 2 + 4 = 6.
     */
    public ArrayList<EmpsBean> getAllEmpsByDeptId(String sEntId, String sDeptId) {
        Map<String, ArrayList<EmpsBean>> allEmpsmap = mDeptIdAllEmployeeCache.get(sEntId);
        if (allEmpsmap != null && allEmpsmap.keySet().contains(sDeptId)) {
            return allEmpsmap.get(sDeptId);
        }
        ArrayList<EmpsBean> empsBeens = new ArrayList<EmpsBean>();
        //1.添加当前部门底下的员工
        ArrayList<EmpsBean> empsBeanList = getEmpsByDeptId(sEntId, sDeptId);
        empsBeens.addAll(empsBeanList);
        //2.遍历子部门，添加该子部门以及该子部门底下的所有员工
        ArrayList<DeptsBean> childDepts = DeptCache.getInstance().getSubDeptByParentId(sEntId, sDeptId);
        for (DeptsBean deptsBean : childDepts) {
            // The recursive call already includes the sub-department's direct staff.
            ArrayList<EmpsBean> employees1 = getAllEmpsByDeptId(sEntId, deptsBean.getSDeptId());
            if (!employees1.isEmpty()) {
                empsBeens.addAll(employees1);
            }
        }
        // The per-enterprise map is created on first use. loadCacheByEntId and update reset it to
        // empty, which forces recomputation.
        if (allEmpsmap == null) {
            allEmpsmap = new HashMap<String, ArrayList<EmpsBean>>();
        }
        allEmpsmap.put(sDeptId, empsBeens);
        mDeptIdAllEmployeeCache.put(sEntId, allEmpsmap);
        return empsBeens;
    }

    /**
     * 加入新的组织列表
     */
    public void addInvitedEmp(List<EmpsBean> data) {
        // Null or empty input changes nothing.
        if (data == null || data.size() == 0)
            return;

        // Every record is filed under the enterprise and department of the first one, so the
        // records passed in must share both.
        String sEntId = data.get(0).getSEntId();
        String sDeptId = data.get(0).getSDeptId();
        // 更新empMap
        ArrayList<EmpsBean> empsBeans = empMap.get(sEntId);
        if (empsBeans == null) {
            empsBeans = new ArrayList<EmpsBean>();
            empMap.put(sEntId, empsBeans);
        }
        // Duplicates are found by employee id with a linear scan; only records not yet in the
        // enterprise list are passed to FriEntCache.
        for (EmpsBean empsBean : data) {
            boolean contains = false;
            for (EmpsBean emp : empsBeans) {
                if (empsBean.getSEmpId().equals(emp.getSEmpId())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                empsBeans.add(empsBean);
                FriEntCache.getInstance().addInviteEmpCache(empsBean);
            }
        }

        // 更新 deptIdDirectEmployeeCache
        Map<String, ArrayList<EmpsBean>> empsBeanmap = deptIdDirectEmployeeCache.get(sEntId);
        if (empsBeanmap == null) {
            empsBeanmap = new HashMap<String, ArrayList<EmpsBean>>();
            deptIdDirectEmployeeCache.put(sEntId, empsBeanmap);
        }
        // Creates the department's direct list when the department has none yet.
        ArrayList<EmpsBean> empsBeansmap = empsBeanmap.get(sDeptId);
        if (empsBeansmap == null) {
            empsBeansmap = new ArrayList<EmpsBean>();
            empsBeanmap = deptIdDirectEmployeeCache.get(sEntId);
            empsBeanmap.put(sDeptId, empsBeansmap);
        }
        for (EmpsBean empsBean : data) {
            boolean contains = false;
            for (EmpsBean emp : empsBeansmap) {
                if (empsBean.getSEmpId().equals(emp.getSEmpId())) {
                    contains = true;
                    break;
                }
            }
            if (!contains)
                empsBeansmap.add(empsBean);
        }
        // 更新 empIdEmpsCache

        for (EmpsBean user : data) {
            // Every record overwrites its employee-id entry, including ones already present, so
            // the index holds the newest object.
            empIdEmpsCache.put(user.getSEmpId(), user);
        }
        // 更新 mDeptIdAllEmployeeCache
        Map<String, ArrayList<EmpsBean>> allDeptMap = mDeptIdAllEmployeeCache.get(sEntId);
        // If subtree lists were never built for this enterprise, there is nothing to patch; they
        // will pick these records up from the direct lists when computed.
        if (allDeptMap == null)
            return;
        ArrayList<EmpsBean> alldeptBean = allDeptMap.get(sDeptId);
        // Creates the department's own subtree entry if it is missing.
        if (alldeptBean == null) {
            alldeptBean = new ArrayList<EmpsBean>();
            allDeptMap = mDeptIdAllEmployeeCache.get(sEntId);
            allDeptMap.put(sDeptId, alldeptBean);
        }
        for (EmpsBean empsBean : data) {
            boolean contains = false;
            for (EmpsBean emp : alldeptBean) {
                if (empsBean.getSEmpId().equals(emp.getSEmpId())) {
                    contains = true;
                    break;
                }
            }
            if (!contains)
                alldeptBean.add(empsBean);
        }
    }

    /**
     * 删除之前邀请的组织列表
     */
    public void deleteInvitedEmp(EmpFriBean e) {
        // Removes one employee, matched by employee id, from four places: the enterprise list, its
        // department's direct list, the employee-id index and that department's subtree list.
        // FriEntCache is told only when the enterprise list held the employee.
        String sEntId = e.getSEntId();
        String sDeptId = e.getSDeptId();
        // 更新 empMap
        List<EmpsBean> empsBeanList = empMap.get(sEntId);
        if (empsBeanList != null) {
            for (EmpsBean empsBean : empsBeanList) {
                if (empsBean.getSEmpId().equals(e.getSEmpId())) {
                    // The break right after remove is required: continuing the for-each over a
                    // modified ArrayList would throw ConcurrentModificationException.
                    empsBeanList.remove(empsBean);
                    FriEntCache.getInstance().delInvitingEmpCache(empsBean);
                    break;
                }
            }
        }

        // 更新 directmap
        Map<String, ArrayList<EmpsBean>> empsBeanmap = deptIdDirectEmployeeCache.get(sEntId);// 获取这家公司下的员工
        // Expects department data to be loaded for this enterprise.
        List<EmpsBean> empsBeansmap = empsBeanmap.get(sDeptId);
        if (empsBeansmap != null) {
            for (EmpsBean empsBean : empsBeansmap) {
                if (empsBean.getSEmpId().equals(e.getSEmpId())) {
                    empsBeansmap.remove(empsBean);
                    break;
                }
            }
        }
        // 更新 empIdEmpsCache
        empIdEmpsCache.remove(e.getSEmpId());
        // 更新 mDeptIdAllEmployeeCache
        Map<String, ArrayList<EmpsBean>> allDeptMap = mDeptIdAllEmployeeCache.get(sEntId);
        // Expects a subtree map to exist for this enterprise.
        List<EmpsBean> alldeptBean = allDeptMap.get(sDeptId);
        if (alldeptBean != null) {
            for (EmpsBean b : alldeptBean) {
                if (b.getSEmpId().equals(e.getSEmpId())) {
                    alldeptBean.remove(b);
                    break;
                }
            }
        }
    }

// *****************************新增实名员工时更新EmpCache***********************************//

    /**
     * 根据圈子更新员工缓存
     **/
    public synchronized void update(String entId, List<EmpsBean> datas) {
        // Applies change records for one enterprise under the instance lock. A record with a
        // department id is treated as a membership change for that department; one without is a
        // profile change. Status n, in any case, is handled as a removal.
        if (datas == null || datas.isEmpty()) return;
        for (EmpsBean empsBean : datas) {
            String deptId = empsBean.getSDeptId();
            String userId = empsBean.getSUserid();
            // A record with neither a user id nor a department id carries nothing to apply.
            if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(deptId)) continue;//步骤是根据部门id变更员工信息，userId为空直接过滤
            String empId = empsBean.getSEmpId();
            boolean isDelete = Objects.equals(empsBean.getSStatus().toLowerCase(), "n");//停用
            EmpsBean oldEmp = empIdEmpsCache.get(empId);
            // An employee not yet cached is added only when it is not being removed and has a user
            // id. It goes into the employee-id, enterprise and user indexes but not the department
            // maps. FriEntCache is then cleared and reloaded for that user.
            if (oldEmp == null) {//缓存缺少数据，必须有userId才能保存
                if (!isDelete && !TextUtils.isEmpty(userId)) {
                    empIdEmpsCache.put(empId, empsBean);
                    //empMap
                    ArrayList<EmpsBean> empsBeans = empMap.get(entId);
                    if (empsBeans == null) {
                        empsBeans = new ArrayList<>();
                        empMap.put(entId, empsBeans);
                    }
                    empsBeans.add(empsBean);
                    //userIdEmpCache
                    ArrayList<EmpsBean> userEmps = userIdEmpsCache.get(userId);
                    if (userEmps == null) {
                        userEmps = new ArrayList<EmpsBean>();
                        userIdEmpsCache.put(userId, userEmps);
                    }
                    userEmps.add(empsBean);
                    FriEntCache.getInstance().remove(userId);
                    FriEntCache.getInstance().loadCacheByUserId(userId);
                }
                continue;
            }
            // Department change: the user id is taken from the cached record, because the change
            // record may lack it. The cached record's department field is a list of ids joined by
            // 、 and is rewritten here.
            if (!TextUtils.isEmpty(deptId)) {
                //deptIdDirectEmployeeCache
                userId = oldEmp.getSUserid();
                String[] itemFieldArray = getDeptIds(oldEmp.getSDeptId());
                boolean exist = false;
                if (itemFieldArray != null) {
                    for (int a = 0, b = itemFieldArray.length; a < b; a++) {
                        if (Objects.equals(itemFieldArray[a], deptId)) {
                            exist = true;
                            // A removal blanks the matching slot so the rejoin below leaves it
                            // out.
                            if (isDelete) {
                                itemFieldArray[a] = "";
                            }
                            break;
                        }
                    }
                }
                // Rejoins the ids with 、 and skips the separator while the builder is still empty.
                // Example: removing d1 from d1、d2 gives ["", d2], which joins to d2. Adding d3 to
                // d1 appends 、d3, giving d1、d3.
                StringBuilder sb = new StringBuilder();
                if (itemFieldArray != null) {
                    for (String item : itemFieldArray) {
                        if (!TextUtils.isEmpty(sb)) {
                            sb.append("、");
                        }
                        sb.append(item);
                    }
                }
                if (!exist && !isDelete)
                    sb.append("、").append(deptId);
                oldEmp.setSDeptId(sb.toString());

                // Direct membership changes only when the department is removed or newly added.
                // The employee is taken out of that department's list and, when added, appended as
                // the cached object. The enterprise's subtree lists are then discarded so
                // getAllEmpsByDeptId rebuilds them.
                if (isDelete || !exist) {
                    Map<String, ArrayList<EmpsBean>> deptIdMap = deptIdDirectEmployeeCache.get(entId);
                    if (deptIdMap != null) {
                        ArrayList<EmpsBean> eul = deptIdMap.get(deptId);
                        if (eul != null) {
                            for (EmpsBean item : eul) {
                                if (Objects.equals(item.getSEmpId(), empId)) {
                                    eul.remove(item);
                                    break;
                                }
                            }
                        }
                        if (!exist && !isDelete) {
                            if (eul == null) {
                                eul = new ArrayList<>();
                                deptIdMap.put(deptId, eul);
                            }
                            eul.add(oldEmp);
                        }
                    }
                    mDeptIdAllEmployeeCache.remove(entId);
                    mDeptIdAllEmployeeCache.put(entId, new HashMap<String, ArrayList<EmpsBean>>());
                }
            }
            // A removal drops the employee from the employee-id, enterprise and user indexes even
            // when the record carried a department id. Each loop breaks right after remove to keep
            // the for-each valid.
            if (isDelete) {
                //empIdEmpsCache
                empIdEmpsCache.remove(empId);
                ArrayList<EmpsBean> el = empMap.get(entId);
                if (el != null) {
                    for (EmpsBean item : el) {
                        if (Objects.equals(item.getSEmpId(), empId)) {
                            el.remove(item);
                            break;
                        }
                    }
                }
                ArrayList<EmpsBean> eucl = userIdEmpsCache.get(userId);
                if (eucl != null) {
                    for (EmpsBean item : eucl) {
                        if (Objects.equals(item.getSEmpId(), empId)) {
                            eucl.remove(item);
                            break;
                        }
                    }
                }

                FriEntCache.getInstance().remove(userId);
                FriEntCache.getInstance().loadCacheByUserId(userId);
            } else {
                // Otherwise the cached object is changed in place, so every index and list that
                // holds it sees the update.
                updateEmpBean(oldEmp, empsBean);
                FriEntCache.getInstance().remove(userId);
                FriEntCache.getInstance().loadCacheByUserId(userId);
            }
        }
    }

    /**
     * Always copies the status, lowercased. A record carrying a department id updates only the
     * order and main department. Any other record copies the profile fields and recomputes both
     * pinyin fields from the show name, or from the employee name when the show name is empty.
     */
    private void updateEmpBean(EmpsBean oldEmp, EmpsBean newEmp) {
        oldEmp.setSStatus(newEmp.getSStatus().toLowerCase());
        if (!TextUtils.isEmpty(newEmp.getSDeptId())) {
            oldEmp.setNOrder(newEmp.getNOrder());
            oldEmp.setSMainDeptId(newEmp.getSMainDeptId());
            return;
        }
        oldEmp.setSEmpName(newEmp.getSEmpName());
        oldEmp.setSEmpNo(newEmp.getSEmpNo());
        oldEmp.setSEmpPost(newEmp.getSEmpPost());
        oldEmp.setSPhone(newEmp.getSPhone());
        oldEmp.setSPhoneExt(newEmp.getSPhoneExt());
        oldEmp.setSSex(newEmp.getSSex());
        oldEmp.setSBirthday(newEmp.getSBirthday());
        oldEmp.setSAddress(newEmp.getSAddress());
        oldEmp.setSUserid(newEmp.getSUserid());
        oldEmp.setSAvatar(newEmp.getSAvatar());
        oldEmp.setSAvatarmd5(newEmp.getSAvatarMd5());
        oldEmp.setSEmpMail(newEmp.getSEmpMail());
        oldEmp.setSShowName(newEmp.getSShowName());
        oldEmp.setSLeader(newEmp.getSLeader());
        oldEmp.setEmpExtends(newEmp.getEmpExtends());
        String empName;
        if (TextUtils.isEmpty(newEmp.getSShowName())) empName = newEmp.getSEmpName();
        else empName = newEmp.getSShowName();
        oldEmp.setCAllLetters(PinyinUtil.getPinYin(empName));
        oldEmp.setCFirstLetters(PinyinUtil.getPinYinHeadChar(empName));
    }

    /**
     * Returns null for empty input. String.split drops trailing empty strings, so d1、 yields just
     * d1.
     */
    private String[] getDeptIds(String deptIds) {
        if (TextUtils.isEmpty(deptIds)) return null;
        return deptIds.split("、");
    }
}
