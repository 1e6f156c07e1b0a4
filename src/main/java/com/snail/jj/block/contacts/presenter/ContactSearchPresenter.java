/*
 * Searches departments, employees and group chats held in the app's caches for a typed query and
 * pushes the three result lists to the search view. Names are matched directly and through their
 * pinyin units. search cancels any pending query under the single organ token and starts a new one
 * on the inner handler. processQuery builds a map keyed by the department, employee and chat keys,
 * and onQueryComplete hands that map to updateUI. The search type and the optional enterprise or
 * company id, fixed at construction, decide which cache entries are scanned and whether friends
 * and group chats are included. Each list puts prefix matches before other matches and is capped
 * at 200 entries.
 */
package com.snail.jj.block.contacts.presenter;

import android.text.TextUtils;

import com.snail.jj.CacheThreadUtil;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.contacts.pinyinsearch.model.PinyinUnit;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.block.contacts.pinyinsearch.util.QwertyMatchPinyinUnits;
import com.snail.jj.block.contacts.ui.base.CustomQueryHandler;
import com.snail.jj.block.contacts.ui.fragment.IContactSearchView;
import com.snail.jj.db.cache.DeptCache;
import com.snail.jj.db.cache.EmpCache;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.db.utils.FriendEntUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.bean.GroupChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactSearchPresenter {
    private static final String TAG = "ContactSearchPresenter";

    private static final int SEARCH_ORGAN_TOKEN = 1;
    private static final String SEARCH_DEPT_KEY = "search_dep_key";
    private static final String SEARCH_EMP_KEY = "search_emp_key";
    private static final String SEARCH_CHAT_KEY = "search_chat_key";

    /**
     * Search mode read throughout processQuery. 5 limits departments and employees to formEntId's
     * enterprise, while 1 and 3 turn on friend inclusion and the group-chat search.
     */
    private int mSearchType = 1;
    private String formEntId;
    private IContactSearchView mContactSearchView;
    /**
     * updateUI clears and refills these three lists in place, so the view receives the same list
     * objects on every update.
     */
    private List<DeptsBean> mDepartments = new ArrayList<>();
    private List<EmpFriBean> mEmployees = new ArrayList<>();
    private List<GroupChat> mGroupChats = new ArrayList<>();

    private OrganQueryHandler mOrganQueryHandler = new OrganQueryHandler();

    private boolean mIncludeFri = true;// 是否包含好友

    private String companyId;

    public ContactSearchPresenter(IContactSearchView contactSearchView, int mSearchType, String formEntId) {
        mContactSearchView = contactSearchView;
        this.mSearchType = mSearchType;
        this.formEntId = formEntId;
        // Friends are included only when no enterprise id is given and the type is 1 or 3. For
        // example, type 3 with an empty formEntId gives true, and type 1 with a non-empty one
        // gives false.
        mIncludeFri = TextUtils.isEmpty(formEntId) && (this.mSearchType == 1 || this.mSearchType == 3);
    }

    public ContactSearchPresenter(String companyId, IContactSearchView contactSearchView, int mSearchType) {
        this.companyId = companyId;
        mContactSearchView = contactSearchView;
        this.mSearchType = mSearchType;
        // This constructor leaves formEntId null and ignores it, so only the type decides friend
        // inclusion.
        mIncludeFri = this.mSearchType == 1 || this.mSearchType == 3;
    }

    /**
     * 架构 查询
     *
     * @param sp
     */
    public void search(String sp) {
        // Every search reuses SEARCH_ORGAN_TOKEN, so this cancel targets whatever earlier search
        // is still pending under it.
        mOrganQueryHandler.cancelOperation(SEARCH_ORGAN_TOKEN);
        mOrganQueryHandler.startQuery(SEARCH_ORGAN_TOKEN, sp);
    }

    /**
     * 更新显示内容
     *
     * @param result
     */
    private void updateUI(HashMap<String, List> result) {

        // Nothing is updated when the result is null, when the view has no activity, or when that
        // activity is finishing.
        if (result != null && mContactSearchView.getMyActivity() != null) {
            if (mContactSearchView.getMyActivity().isFinishing()) {
                return;
            }

            // 部门列表
            mDepartments.clear();
            List<DeptsBean> departments = result.get(SEARCH_DEPT_KEY);

            if (departments != null) {
                mDepartments.addAll(departments);
            }


            // 人员列表
            mEmployees.clear();

            // Defaults to an empty list when the employee key is missing, so getEmpFriList below
            // always receives a list.
            List emps = new ArrayList<>();

            if (result.get(SEARCH_EMP_KEY) != null) {
                emps = result.get(SEARCH_EMP_KEY);
            }
            // Raw EmpsBean results are turned into EmpFriBean entries here, and passing
            // mIncludeFri makes friend handling follow the constructor's rule.
            List<EmpFriBean> empFriList = FriEntCache.getInstance().getEmpFriList(
                    emps, mIncludeFri, true);

            if (empFriList != null && empFriList.size() > 0) {
                mEmployees.addAll(empFriList);
            }

            // 群组列表
            mGroupChats.clear();
            List<GroupChat> groupChats = result.get(SEARCH_CHAT_KEY);

            if (groupChats != null && groupChats.size() > 0) {
                mGroupChats.addAll(groupChats);
            }

            mContactSearchView.updateViews(mDepartments, mEmployees, mGroupChats);
        }
    }

    private class OrganQueryHandler extends CustomQueryHandler {
        @Override
        protected Object processQuery(int token, String param, Map<String, Object> extParam) {
            // Stays empty for any token other than SEARCH_ORGAN_TOKEN.
            HashMap<String, Object> map = new HashMap<String, Object>();

            if (token == SEARCH_ORGAN_TOKEN) {
                long startTime = System.currentTimeMillis();


                // 匹配的部门

                // 前缀匹配部门
                ArrayList<DeptsBean> mPrefixDepartments = new ArrayList<>();
                // 非前缀匹配部门
                ArrayList<DeptsBean> mCharacterDepartments = new ArrayList<>();
                ArrayList<DeptsBean> deptCache = DeptCache.getInstance().getDeptCache();

                ArrayList<DeptsBean> finalDepts = new ArrayList<>();


                // Type 5 keeps only departments of formEntId's enterprise. Otherwise, a non-empty
                // companyId filters by that company, and an empty one keeps the whole department
                // cache.
                if (5 == mSearchType || 5 == mSearchType || 5 == mSearchType) {
                    for (DeptsBean sdept : deptCache) {

                        if (formEntId.equals(sdept.getSEntId())) {
                            finalDepts.add(sdept);
                        }
                    }

                } else {
                    if (!TextUtils.isEmpty(companyId)) {
                        for (DeptsBean sdept : deptCache) {

                            if (companyId.equals(sdept.getSEntId())) {
                                finalDepts.add(sdept);
                            }
                        }
                    } else {
                        finalDepts.addAll(deptCache);
                    }


                }

                for (DeptsBean dept : finalDepts) {

                    List<PinyinUnit> departmentPinyinUnits = dept.getNamePinyinUnits();
                    StringBuffer matchedDeptName = new StringBuffer();
                    String deptName = dept.getSDeptName();
                    // The StringBuffer handed to matchPinyinUnits is read afterwards as the
                    // matched keywords, and that text decides whether a match is a prefix match or
                    // not.
                    boolean isMatch = QwertyMatchPinyinUnits.matchPinyinUnits(departmentPinyinUnits,
                            null, deptName, param, matchedDeptName, "");

                    if (isMatch) {
                        // 记录匹配到的关键字
                        dept.setMatchKeywords(matchedDeptName);
                        // 前缀匹配
                        if (deptName.startsWith(matchedDeptName.toString())) {
                            mPrefixDepartments.add(dept);
                        } else {
                            // 非前缀匹配
                            mCharacterDepartments.add(dept);

                        }
                    } else {
                        continue;
                    }

                    // The scan stops once 200 prefix matches exist, so later departments are never
                    // examined.
                    if (mPrefixDepartments.size() >= 200) {
                        break;
                    }
                }

                // Merge rule, also used for employees and chats. With fewer than 200 prefix
                // matches, the non-prefix matches are appended and the total is cut to 200; for
                // example, 150 prefix plus 80 others gives all 150 and then the first 50 others.
                // With 200 prefix matches, the non-prefix list is dropped.
                if (mPrefixDepartments.size() < 200) {
                    mPrefixDepartments.addAll(mCharacterDepartments);

                    if (mPrefixDepartments.size() > 200) {
                        // Wrapped in a new ArrayList instead of keeping the subList view of the
                        // merged list.
                        mPrefixDepartments = new ArrayList<>(mPrefixDepartments.subList(0, 200));
                    }
                }

                map.put(SEARCH_DEPT_KEY, mPrefixDepartments);

                long consumedtime = System.currentTimeMillis() - startTime;
                Logger.d(TAG, "Search dept spend time:" + consumedtime);

                long time = System.currentTimeMillis();

                // 前缀匹配人员
                List<EmpsBean> emps = new ArrayList<>();
                // 非前缀匹配人员
                List<EmpsBean> empsCharacter = new ArrayList<>();

                ArrayList<EmpsBean> tempAllEmp = new ArrayList<>();

                // The employee source follows the department rule. Type 5 gathers employees of the
                // enterprise whose id equals formEntId, a non-empty companyId uses that company's
                // employees, and otherwise the friend-aware full search list is used.
                if (5 == mSearchType) {
                    List<EntsBean> entsList = EntCache.getInstance().getEntsList();

                    for (EntsBean e : entsList) {
                        if (e == null) continue;
                        if (formEntId.equals(e.getSEntId())) {
                            ArrayList<EmpsBean> empsByEntId = EmpCache.getInstance().getEmpsByEntId(e.getSEntId());
                            if (empsByEntId != null && !empsByEntId.isEmpty()) {
                                tempAllEmp.addAll(empsByEntId);
                            }
                        }
                    }


                } else {
                    if (!TextUtils.isEmpty(companyId)) {

                        EntsBean enty = EntCache.getInstance().getEnty(companyId);
                        if (enty != null) {
                            ArrayList<EmpsBean> empsByEntId = EmpCache.getInstance().getEmpsByEntId(enty.getSEntId());
                            if (empsByEntId != null && !empsByEntId.isEmpty()) {
                                tempAllEmp.addAll(empsByEntId);
                            }
                        }

                    } else {
                        tempAllEmp = FriEntCache.getInstance().getAllEmpForSearch(mIncludeFri);
                    }

                }


                for (EmpsBean employee : tempAllEmp) {
                    if (employee == null) continue;

                    List<PinyinUnit> employeePinyinUnits = employee.getEmpNamePinyinUnits();
                    StringBuffer matchedDeptName = new StringBuffer();
                    String empName = employee.getSShowName();

                    // The remark from the first cached friend record for this user is matched
                    // alongside the display name, so an employee can also be found by remark.
                    ArrayList<EmpFriBean> friEmpMsgById = FriEntCache.getInstance().getFriEmpMsgById(employee.getSUserid());
                    String remark = "";
                    if (friEmpMsgById != null && !friEmpMsgById.isEmpty()) {
                        remark = friEmpMsgById.get(0).getSRemark();
                    }

                    String sAlLetter = employee.getCAllLetters();
                    boolean isMatch = QwertyMatchPinyinUnits.matchPinyinUnits(employeePinyinUnits, remark, empName, param, matchedDeptName, sAlLetter);
                    if (isMatch) {

                        // Counts as a prefix match when the matched text starts either the display
                        // name or the all-letters string from getCAllLetters.
                        employee.setMatchKeywords(matchedDeptName);

                        // 前缀匹配
                        if (empName.startsWith(matchedDeptName.toString()) || sAlLetter.startsWith(matchedDeptName.toString())) {
                            emps.add(employee);
                        } else {
                            // 非前缀匹配
                            empsCharacter.add(employee);
                        }

                    } else {
                        continue;

                    }


                    if (emps.size() >= 200) {
                        break;
                    }
                }

                // Friend-enterprise employees are searched only with no company or enterprise id
                // and type 1 or 3, the same condition that sets mIncludeFri in the first
                // constructor.
                if (TextUtils.isEmpty(companyId) && TextUtils.isEmpty(formEntId) && (1 == mSearchType || 3 == mSearchType)) {
                    List<EmpsBean> empsBeen = FriendEntUtils.searchFriendEntEmp(param);
                    if (!empsBeen.isEmpty()) {
                        // 只追加尚未出现在结果中的人员
                        List<EmpsBean> del = new ArrayList<>();
                        // Duplicates are checked by user id against the prefix list emps only, and
                        // new ones are appended after the current prefix matches.
                        for (EmpsBean emp : empsBeen) {
                            boolean delOne = false;
                            for (EmpsBean tempE : emps) {
                                if (tempE.getSUserid().equals(emp.getSUserid())) {
                                    delOne = true;
                                    break;
                                }
                            }
                            if (!delOne) {
                                del.add(emp);
                            }
                        }


                        if (!del.isEmpty()) {
                            emps.addAll(del);
                        }

                    }
                }

                // When the cache scan finds nothing at all, the employee database is queried by
                // the same key. Any hit makes CacheThreadUtil reset and reload the cache.
                if (emps.isEmpty() && empsCharacter.isEmpty()) {
                    List<EmpsBean> empsBeen = MySqlFactory.getInstance().getEmpsDbManager().queryEmpByKey(param);
                    if (!empsBeen.isEmpty()) {
                        emps.addAll(empsBeen);
                        CacheThreadUtil.getInstance().reset();
                        CacheThreadUtil.getInstance().loadCache();
                    }
                }


                // Same merge and 200 cap as for departments, with friend-enterprise and database
                // additions counted among the prefix matches.
                if (emps.size() < 200) {
                    emps.addAll(empsCharacter);

                    if (emps.size() > 200) {
                        emps = emps.subList(0, 200);
                    }
                }

                map.put(SEARCH_EMP_KEY, emps);

                consumedtime = System.currentTimeMillis() - time;
                Logger.d(TAG, "Search employee spend time:" + consumedtime);

                // Group chats are searched only for types 1 and 3. For other types the chat key is
                // never put, and updateUI ends with an empty chat list.
                if (mSearchType == 1 || mSearchType == 3) {
                    time = System.currentTimeMillis();

                    // 群组筛选：群名称
                    Map<String, GroupChat> groupCache = GroupChatCacheManager.getInstance().getCache();
                    // 前缀匹配群
                    List<GroupChat> mPrefixChats = new ArrayList<>();
                    // 非前缀匹配群
                    List<GroupChat> mCharacterChats = new ArrayList<>();
                    // If the group cache is null, the chat key still receives an empty list.
                    if (groupCache != null && groupCache.values() != null) {
                        for (GroupChat chat : groupCache.values()) {
                            if (chat == null) continue;
                            String chatName = chat.getName();
                            // chineseStringToPinyinUnit is given the chat name and the chat's own
                            // unit list right before that list is read for matching.
                            PinyinUtil.chineseStringToPinyinUnit(chat.getName(),
                                    chat.getNamePinyinUnits());
                            List<PinyinUnit> chatPinyinUnits = chat
                                    .getNamePinyinUnits();
                            StringBuffer matchedChatName = new StringBuffer();
                            boolean isMatch = QwertyMatchPinyinUnits.matchPinyinUnits(chatPinyinUnits, null, chatName, param, matchedChatName, "");

                            if (isMatch) {
                                // 记录匹配到的关键字
                                chat.setMatchKeywords(matchedChatName);
                                // 前缀匹配
                                if (chatName.startsWith(matchedChatName
                                        .toString())) {
                                    mPrefixChats.add(chat);
                                } else {
                                    // 非前缀匹配
                                    mCharacterChats.add(chat);
                                }
                            } else {
                                continue;
                            }

                            if (mPrefixChats.size() >= 200) {
                                break;
                            }
                        }

                        if (mPrefixChats.size() < 200) {
                            mPrefixChats.addAll(mCharacterChats);

                            if (mPrefixChats.size() > 200) {
                                mPrefixChats = mPrefixChats.subList(0, 200);
                            }
                        }
                    }
                    map.put(SEARCH_CHAT_KEY, mPrefixChats);

                    consumedtime = System.currentTimeMillis() - time;
                    Logger.d(TAG, "Search groupChat spend time:" + consumedtime);
                }

            }


            return map;
        }

        @Override
        protected void onQueryComplete(int token, Object result) {
            // The base handler's completion runs first. Only the search token's result reaches
            // updateUI, cast back to the map built in processQuery.
            super.onQueryComplete(token, result);

            if (token == SEARCH_ORGAN_TOKEN) {
                updateUI((HashMap<String, List>) result);
            }
        }
    }
}
