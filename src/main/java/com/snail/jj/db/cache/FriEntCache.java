/*
 * Keeps an in-memory map from user id to a list of EmpFriBean entries, built by merging enterprise
 * employee records (EmpCache), friend records (FriendCache) and service accounts (ServerNumCache),
 * and answers name, avatar, enterprise and search lookups from it. init rebuilds the whole map
 * from snapshots of those caches; getFriEmpMsgById fills single missing entries on demand through
 * loadCacheByUserId, or inserts a stranger placeholder and asks OrganizeUtils to sync that user
 * from the server. The map is shared by every caller of the singleton, and many methods change the
 * entry objects inside it directly. loadExtents, run after the map is filled, attaches enterprise
 * custom-field values to each entry and then broadcasts that it has finished.
 */
package com.snail.jj.db.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.friend.util.FriendOperateUtil;
import com.snail.jj.block.personal.ui.bean.DetailTabBean;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.db.utils.OrganizeUtils;
import com.snail.jj.net.product.bean.EmpExtBean;
import com.snail.jj.net.product.bean.EmpTempBean;
import com.snail.jj.net.product.bean.EmpTempItemBean;
import com.snail.jj.net.product.bean.EntyBean;
import com.snail.jj.net.product.bean.InviteUser;
import com.snail.jj.net.product.bean.OrganizeBaseBean;
import com.snail.jj.net.product.bean.ServerNumBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.PhoneCountryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FriEntCache {
    private final String TAG = FriEntCache.class.getSimpleName();

    /**
     * Indexes into this array are the kinds returned by getExtKind and switched on in
     * getExtValueStr: 0 is switch, 1 is text and 2 is select.
     */
    private final String[] fExtType = {"switch", "text","select"};

    /**
     * Key is a user id. The value holds one entry per enterprise employee record of that user, or
     * a single entry built from friend, service-account, local or stranger data. A
     * ConcurrentHashMap is used because lookups, loads and updates may come from several threads.
     */
    private Map<String, ArrayList<EmpFriBean>> friEmpMap = new ConcurrentHashMap<>();

    private static FriEntCache friEnpCache;

    /**
     * Lazily creates the single shared instance, using the class lock so that concurrent first
     * calls create only one instance.
     */
    public static FriEntCache getInstance() {
        if (friEnpCache == null) {
            synchronized (FriEntCache.class) {
                if (friEnpCache == null) {
                    friEnpCache = new FriEntCache();
                }
            }
        }
        return friEnpCache;
    }

    /**
     * Joins display names for the given ids with "、". The current account is shown as the "me"
     * string and moved to the front, joined by the "and" string. Example, ids [A, self, B] with
     * names a and b: after A the buffer is "a、"; self rebuilds it as me+and+"a、" and skips the
     * separator; B appends "b", giving me+and+"a、b". A single self id gives just "me".
     */
    public String getUserName(String[] userId) {
        String userName = "";
        String realUserName = "";
        if (userId != null && userId.length > 0) {
            StringBuffer stringBuffer = new StringBuffer(userName);
            int userCount = userId.length;
            for (int index = 0; index < userCount; index++) {
                String us = userId[index];
                // Empty ids are skipped together with their separator, so a trailing "、" can be
                // left over; the check at the end strips it.
                if (TextUtils.isEmpty(us)) continue;
                if (AccountUtils.getAccountName().equals(us)) {
                    if (userId.length > 1) {
                        // "me" is placed in front of the names collected so far
                        stringBuffer = new StringBuffer(MyApplication.getInstance().getString(R.string.kind_message_me)+MyApplication.getInstance().getString(R.string.and)+stringBuffer.toString());
                        continue;
                    } else {
                        stringBuffer.append(MyApplication.getInstance().getString(R.string.kind_message_me));
                    }
                } else {
                    // getFriEmpMsgById never returns an empty list, so an id without cached data
                    // still adds the placeholder's name, and only the first entry's name is used.
                    ArrayList<EmpFriBean> list = getFriEmpMsgById(us);
                    if (list != null && !list.isEmpty()) {
                        userName = list.get(0).getOthersName();
                        stringBuffer.append(userName);
                    }
                }

                if(index != userCount-1){
                    stringBuffer.append("、");
                }
            }

            realUserName = stringBuffer.toString();

            // Example: [A, self] builds "a、" and then me+and+"a、", and this step trims that to
            // me+and+"a".
            if(realUserName.endsWith("、"))
                realUserName = (String) realUserName.subSequence(0,realUserName.length() - 1);
        }

        return realUserName;
    }

    /**
     * Single-id variant: the current account gets the chat "me" string. Any other id gets the
     * first entry's name, wrapped in double quotes when isBracket is true. A null id gives "".
     */
    public String getUserName(String userId, boolean isBracket){
        String userName = "";
        if(userId == null){
            return userName;
        }

        if(AccountUtils.getAccountName().equals(userId)){
            userName = MyApplication.getInstance().getString(R.string.chat_cancel_me);
        }else {
            ArrayList<EmpFriBean> list = getFriEmpMsgById(userId);
            if (list != null && !list.isEmpty()) {
                if (isBracket) {
                    userName = "\"" + list.get(0).getOthersName() + "\"";
                }else {
                    userName = list.get(0).getOthersName();
                }

            }
        }
        return userName;
    }

    /**
     * 根据userid获取到个人信息
     *
     * @param userId 用户userid
     * @return ArrayList<EmpFriBean>
     */
    public ArrayList<EmpFriBean> getFriEmpMsgById(String userId) {

        ArrayList<EmpFriBean> list = new ArrayList<>();

        if (TextUtils.isEmpty(userId)) {
            return list;
        }

        ArrayList<EmpFriBean> cacheMsg = null;

        // Always true here, since empty ids have already returned.
        if (!TextUtils.isEmpty(userId)) {
            cacheMsg = friEmpMap.get(userId);
        }

        if (cacheMsg != null && !cacheMsg.isEmpty()) {
            list.addAll(cacheMsg);
        } else {
            // reload from local database
            list = loadCacheByUserId(userId);
            if (list == null || list.isEmpty()) {
                list= new ArrayList<>();
            }
        }

        // Once the placeholder has been stored, later calls find a non-empty entry and do not
        // request a sync again until the entry is replaced, removed or cleared.
        if (list.isEmpty()) {
            FriendsBean friendsBean = new FriendsBean();
            friendsBean.setSUserId(userId);
            friendsBean.setSName(Constants.STRANGER);

            list.add(friendsBean.toEmpFriBean());

            // 该用户信息本地不存在 主动请求从服务端拉取该用户的用户信息
            OrganizeUtils.getInstance().synUser(userId,null);
        }

        //放入map中
        friEmpMap.put(userId, list);

        return list;
    }

    /**
     * 用户头像是否改变
     *
     * @param friendsBean
     * @return
     */
    public boolean isHeadChanged(FriendsBean friendsBean) {
        if (friendsBean == null) {
            return false;
        }

        ArrayList<EmpFriBean> list = getFriEmpMsgById(friendsBean.getSUserId());

        boolean isChanged = false;

        if (list != null && !list.isEmpty() && list.get(0) != null && friendsBean.getSAvatarMd5() != null)
            isChanged = !friendsBean.getSAvatarMd5().equals(list.get(0).getSAvatarmd5());

        return isChanged;
    }

    /**
     * Maps each non-empty account to its first entry's name. Unknown accounts are mapped too, to
     * the placeholder name, because the lookup also starts a server sync for them.
     */
    public Map<String, String> queryNameByAccounts(List<String> accounts) {
        Map<String, String> nameMap = new HashMap<String, String>();

        String friendName = "";

        if (accounts != null && !accounts.isEmpty()) {
            for (String account : accounts) {
                if (TextUtils.isEmpty(account)) continue;
                ArrayList<EmpFriBean> list = getFriEmpMsgById(account);
                if (list != null && !list.isEmpty()) {
                    friendName = list.get(0).getOthersName();
                    nameMap.put(account, friendName);
                }
            }
        }

        return nameMap;
    }

    public void clear(){
        friEmpMap.clear();
    }

    /**
     * 初始化用户缓存池缓存
     */
    public void init() {

        synchronized (FriEntCache.class) {
            long startTime = System.currentTimeMillis();

            ConcurrentHashMap<String, ArrayList<EmpFriBean>> tempList = new ConcurrentHashMap<>();

            Map<String, ArrayList<EmpsBean>> allEmpCache = new ConcurrentHashMap<String, ArrayList<EmpsBean>>();
            allEmpCache.putAll(EmpCache.getInstance().getUserIdEmpsCache());

            Map<String, FriendsBean> allFriCache = new ConcurrentHashMap<String, FriendsBean>();
            allFriCache.putAll(FriendCache.getInstance().getBaseList());

            ArrayList<ServerNumBean> allServerNumCache = new ArrayList<>();
            allServerNumCache.addAll(ServerNumCache.getInstance().getServerNumList());

            Set<String> allUserIdSet = new HashSet<String>();

            tempList.clear();

            Iterator<Map.Entry<String, ArrayList<EmpsBean>>> empIterator = allEmpCache.entrySet().iterator();

            // The set merges user ids from the employee and friend caches, so a user found in both
            // gets one entry that combines the two.
            while (empIterator.hasNext()) {
                Map.Entry<String, ArrayList<EmpsBean>> myEntry = empIterator.next();
                if (!allUserIdSet.contains(myEntry.getKey())) {
                    allUserIdSet.add(myEntry.getKey());
                }
            }

            Iterator<Map.Entry<String, FriendsBean>> friIterator = allFriCache.entrySet().iterator();

            while (friIterator.hasNext()) {
                Map.Entry<String, FriendsBean> myEntry = friIterator.next();
                if (!allUserIdSet.contains(myEntry.getKey())) {
                    allUserIdSet.add(myEntry.getKey());
                }
            }

            // Service accounts are written first, so a user id that also appears in the employee
            // or friend data is overwritten by the loop below.
            for (ServerNumBean serverNumBean : allServerNumCache) {
                ArrayList<EmpFriBean> list = new ArrayList<>();
                list.add(serverNumBean.toFriEmpBean());

                String userId = serverNumBean.getSUserId();
                tempList.put(userId, list);
            }

            for (String userId : allUserIdSet) {

                if(userId == null) continue;

                ArrayList<EmpsBean> empsBeans = allEmpCache.get(userId);

                // Friend-only users get a single entry with no employee part.
                if (empsBeans == null || empsBeans.isEmpty()) {
                    ArrayList<EmpFriBean> list = new ArrayList<>();
                    list.add(new EmpFriBean(null, allFriCache.get(userId)));
                    tempList.put(userId, list);
                } else {

                    ArrayList<EmpFriBean> list = getEmpFriList(empsBeans, allFriCache.get(userId));

                    tempList.put(userId, list);
                }
            }

            friEmpMap.clear();
            friEmpMap.putAll(tempList);

            // Runs after the swap because initLocalUserInfo does nothing while the map is empty.
            initLocalUserInfo();

            long endTime = System.currentTimeMillis();

            Logger.i(TAG, "-----------FriEntCache friemp init time = " + (endTime - startTime));
        }
    }

    /**
     * Adds two fixed local accounts, with names taken from string resources, but only when the map
     * already holds data. After clear or an init that found nothing, they are not added.
     */
    public void initLocalUserInfo() {
        if (!isCacheClear()) {
            //会议小助手
            friEmpMap.put("s_f84d705ae09f475d9343623e350fef42", createLocalUserInfo("s_f84d705ae09f475d9343623e350fef42",MyApplication.getInstance().getResources().getString(R.string.conference_assistant)));
            //日历小管家
            friEmpMap.put("s_0053500ca2df48e29c9464044a37f2ba", createLocalUserInfo("s_0053500ca2df48e29c9464044a37f2ba",MyApplication.getInstance().getResources().getString(R.string.calendar_concierge)));
        }
    }

    /**
     * Wraps a friend bean that has only an id and a name into a one-element list with no employee
     * part.
     */
    private ArrayList<EmpFriBean> createLocalUserInfo(String userId, String userName) {
        ArrayList<EmpFriBean> conforArrays = new ArrayList<>();
        FriendsBean conforensesBean = new FriendsBean();
        conforensesBean.setSUserId(userId);
        conforensesBean.setSName(userName);
        conforArrays.add(new EmpFriBean(null, conforensesBean));
        return conforArrays;
    }

    /**
     * 根据指定的userid获取到对应的EmpFriBean集合
     *
     * @param userId userId
     * @return EmpFriBean集合，找不到时为null
     */
    public ArrayList<EmpFriBean> loadCacheByUserId(String userId) {
        ArrayList<EmpFriBean> cacheMsg = friEmpMap.get(userId);

        if (cacheMsg == null || cacheMsg.isEmpty()) {

            ArrayList<EmpsBean> lstEmp = EmpCache.getInstance().loadEmpcacheByUserId(userId);
            FriendsBean friendsBean = FriendCache.getInstance().loadCacheByUserId(userId);

            if (lstEmp != null && !lstEmp.isEmpty()) {
                cacheMsg = getEmpFriList(lstEmp, friendsBean);
                friEmpMap.put(userId, cacheMsg);
            } else if (friendsBean != null) {
                cacheMsg = new ArrayList<>();
                cacheMsg.add(new EmpFriBean(null, friendsBean));
                friEmpMap.put(userId, cacheMsg);
            } else {
                cacheMsg = null;
            }
        }

        return cacheMsg;
    }

    /**
     * 批量加载指定userId的缓存数据
     *
     * @param userIds
     */
    public void loadCacheByUserIds(List<String> userIds) {

        Map<String, ArrayList<EmpsBean>> lstEmpsBean = EmpCache.getInstance().loadEmpCacheByUserIds(userIds);

        for (String key: lstEmpsBean.keySet()) {
            ArrayList<EmpsBean> lstEmp = lstEmpsBean.get(key);

            FriendsBean friendsBean = FriendCache.getInstance().loadCacheByUserId(key);
            ArrayList<EmpFriBean> cacheMsg = null;

            if (lstEmp != null && !lstEmp.isEmpty()) {
                cacheMsg = getEmpFriList(lstEmp, friendsBean);
                friEmpMap.put(key, cacheMsg);
            } else if (friendsBean != null) {
                cacheMsg = new ArrayList<>();
                cacheMsg.add(new EmpFriBean(null, friendsBean));
                friEmpMap.put(key, cacheMsg);
            }
        }
    }

    public void remove(String userId) {
        friEmpMap.remove(userId);
    }

    /**
     * 根据企业id和userId获取对应缓存池中的数据
     *
     * @param userId 用户userId
     * @param entId  企业id
     */
    public EmpFriBean getFriEmpByEntIdAndUserId(String userId, String entId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(entId))
            return null;
        ArrayList<EmpFriBean> myFriEmp = new ArrayList<EmpFriBean>();
        myFriEmp.addAll(getFriEmpMsgById(userId));

        EmpFriBean entFriEmp = null;

        if (!myFriEmp.isEmpty()) {
            for (EmpFriBean msg : myFriEmp) {
                if (msg != null && entId.equals(msg.getSEntId())) {
                    entFriEmp = msg;
                    break;
                }
            }
        }

        return entFriEmp;
    }

    /**
     * Turns invite targets into temporary entries in which the mobile number also serves as the
     * user id.
     */
    public ArrayList<EmpFriBean> getTempEmps(ArrayList<InviteUser> users){
        ArrayList<EmpFriBean> list = new ArrayList<>();
        if(users != null && !users.isEmpty()) {
            for(InviteUser u: users){
                EmpFriBean tempEmps = new EmpFriBean();
                tempEmps.setSUserid(u.getMobile());
                tempEmps.setSShowName(u.getName());
                tempEmps.setSMobile(u.getMobile());
                list.add(tempEmps);
            }
        }
        return list;
    }

    /**
     * Converts entries back to InviteUser, splitting each mobile with
     * PhoneCountryUtils.getPhoneNumber and passing element 1 and then element 0 to the
     * constructor.
     */
    public ArrayList<InviteUser> getEmpFris(ArrayList<EmpFriBean> users){
        ArrayList<InviteUser> list = new ArrayList<>();
        if(users != null && !users.isEmpty()) {
            for(EmpFriBean u: users){
                String[] phone = PhoneCountryUtils.getPhoneNumber(u.getSMobile());
                InviteUser inviteUser = new InviteUser(u.getShowName(), phone[1],phone[0]);
                list.add(inviteUser);
            }
        }
        return list;
    }

    /**
     * 根据User获取到EmpFriBean（）
     *
     * @param list            接收到的EmpUser
     * @param isForceCreation 是否需要强制的构建一个empFriBean
     * @param isOnly          是否只需要Only
     * @return 构建的ArrayList<EmpFriBean>
     */
    public ArrayList<EmpFriBean> getEmpFriList(List<EmpsBean> list, boolean isForceCreation, boolean isOnly) {
        ArrayList<EmpFriBean> friEmpBeanList = new ArrayList<EmpFriBean>();

        for (EmpsBean empsBean : list) {
            EmpFriBean empFriBean = null;
            if (isOnly) {
                // The result may be a cached object, so the matchKeywords set below also change
                // the cache.
                empFriBean = getFriEmpByEntIdAndUserId(empsBean.getSUserid(), empsBean.getSEntId());
            } else {
                if (!TextUtils.isEmpty(empsBean.getSUserid())) {
                    empFriBean = getFriEmpByEntIdAndUserId(empsBean.getSUserid(), empsBean.getSEntId());
                    if (empFriBean == null) {
                        FriendsBean friendsBean = null;
                        ArrayList<EmpFriBean> friEmpList = getFriEmpMsgById(empsBean.getSUserid());
                        if (friEmpList != null && !friEmpList.isEmpty()) {
                            friendsBean = friEmpList.get(0).toFriendsBean();
                        }

                        empFriBean = new EmpFriBean(empsBean, friendsBean);
                    }

                    // Example: if the new entry has no show name and the user's cached entries
                    // have show names "", "x" and "y", it takes "x".
                    if (TextUtils.isEmpty(empFriBean.getSShowName())) {
                        ArrayList<EmpFriBean> cacheMsg = friEmpMap.get(empsBean.getSUserid());
                        String showName = "";
                        if (cacheMsg != null && !cacheMsg.isEmpty()) {
                            for (EmpFriBean empFriBean1 : cacheMsg) {
                                if (TextUtils.isEmpty(empFriBean1.getSShowName())) {
                                    continue;
                                } else {
                                    showName = empFriBean1.getSShowName();
                                    break;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(showName)) {
                            empFriBean.setSShowName(showName);
                        }
                    }
                    empFriBean.setSEmpId(empsBean.getSEmpId());
                } else {
                    empFriBean = new EmpFriBean(empsBean, null);
                }
            }

            // isOnly == true时会存在empFriBean 为空的情况
            if (isForceCreation && empFriBean == null) {
                empFriBean = new EmpFriBean(empsBean, null);
            }
            if (empFriBean != null) {
                // 匹配关键字
                empFriBean.setMatchKeywords(empsBean.getMatchKeywords());
                friEmpBeanList.add(empFriBean);
            }
        }

        return friEmpBeanList;
    }

    /**
     * 用于组装EmpFriBean使用的方法
     *
     * @param emps
     * @param friendsBean
     * @return
     */
    private ArrayList<EmpFriBean> getEmpFriList(ArrayList<EmpsBean> emps, FriendsBean friendsBean) {
        ArrayList<EmpFriBean> empFriBeans = new ArrayList<EmpFriBean>();

        for (EmpsBean bean : emps) {
            empFriBeans.add(new EmpFriBean(bean, friendsBean));
        }

        return empFriBeans;
    }

    /**
     * 根据user更新缓存数据
     *
     * @param friend FriendsBean
     */
    public void updateCache(FriendsBean friend) {
        if (friend == null) return;

        ArrayList<EmpFriBean> msgs = getFriEmpMsgById(friend.getSUserId());
        if (msgs == null) {
            msgs = new ArrayList<>();
            msgs.add(friend.toEmpFriBean());
            friEmpMap.put(friend.getSUserId(), msgs);
        } else {
            for (EmpFriBean empFriBean : msgs) {
                //更新各项数据
                empFriBean.update(friend);
            }

            friEmpMap.put(friend.getSUserId(), msgs);
        }
    }


    /**
     * 联系人、企业联系人或管理员组搜索
     */
    public ArrayList<EmpsBean> getAllEmpForSearch(boolean hasSecondMember) {
        ArrayList<EmpsBean> alllist = new ArrayList<>();
        ArrayList<ArrayList<EmpFriBean>> eList = new ArrayList<>();
        eList.addAll(friEmpMap.values());
        for (ArrayList<EmpFriBean> bean : eList) {
            if(bean != null && !bean.isEmpty()){
                String userid = bean.get(0).getSUserid();
                //联系人、企业联系人或管理员组加入到搜索列表
                if(FriendOperateUtil.judgeIsFriendOrWorkmate(userid)||isEntManager(bean)||"s_f84d705ae09f475d9343623e350fef42".equals(userid)||"s_0053500ca2df48e29c9464044a37f2ba".equals(userid)){
                    alllist.add(bean.get(0).toEmpsBean(hasSecondMember));
                }
            }
        }
        return alllist;
    }

    /**
     * True when any entry has status "i" or "a" and EntManagerCache reports its enterprise as one
     * of the current account's.
     */
    private boolean isEntManager(ArrayList<EmpFriBean> list){
        boolean result = false;
        for(EmpFriBean bean: list){
            if(("i".equals(bean.getSStatus())||"a".equals(bean.getSStatus()))&&EntManagerCache.getInstance().isMyEnt(bean.getSEntId(),AccountUtils.getAccountName())){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 获取自定义字段数据
     * @param entId
     * @return
     */
    private List<EmpTempBean> getExtList(String entId){
        List<EmpTempBean> cacheBeanList = new ArrayList<>();
        if(!TextUtils.isEmpty(entId)){
            EntsBean entsBean = EntCache.getInstance().getEnty(entId);
            if(entsBean!= null){
                List<EmpTempBean> lists = entsBean.getEmpTemplates();
                if(lists != null && !lists.isEmpty()){
                    for(EmpTempBean bean : lists){
                        if(bean != null && entId.equals(bean.getSEntId())){
                            cacheBeanList.add(bean);
                        }
                    }
                    Collections.sort(cacheBeanList, new Comparator<EmpTempBean>() {
                        @Override
                        public int compare(EmpTempBean empTempBean, EmpTempBean t1) {
                            return t1.getSOrder() - empTempBean.getSOrder();
                        }
                    });

                }
            }
        }

        return cacheBeanList;
    }

    /**
     * Reads the user's stored field values for that enterprise from the matching cached entry, or
     * null when there is none.
     */
    private List<EmpExtBean> getExtsKV(String userId, String entId, Gson gson){
        EmpFriBean bean = getFriEmpByEntIdAndUserId(userId,entId);
        if(bean != null){
            return bean.getEmpExtends(gson);
        }
        return null;
    }

    /**
     * Keeps only the templates that have a stored value with the same column id, writing that
     * value into the template's original value. Templates without a value are left out.
     */
    private List<EmpTempBean> getExtList(EmpFriBean bean, Gson gson){
        List<EmpTempBean> objectList = new ArrayList<>();

        List<EmpTempBean> cacheList = getExtList(bean.getSEntId());
        List<EmpExtBean> exts = getExtsKV(bean.getSUserid(),bean.getSEntId(),gson);

        if(exts != null && !exts.isEmpty()) {
            for (EmpTempBean c : cacheList) {
                for (EmpExtBean e : exts) {
                    if (c.getSColId().equals(e.getSColId())) {
                        c.setCOriValue(e.getSValue());
                        objectList.add(c);
                        break;
                    }
                }
            }
        }
        return objectList;
    }

    /**
     * 获取企业自定义字段当中的自定义类型
     * @param entId
     * @return
     */
    private List<OrganizeBaseBean.CustomType> getCustomType(String entId){
        EntsBean entsBean = EntCache.getInstance().getEnty(entId);
        if(entsBean != null){
            return entsBean.getCustomType();
        }
        return null;
    }

    /**
     * 个人中心当中的自定义字段
     *      如果存在该字段当中的SDataType数据在自定义类型当中配置
     *          则从自定义类型当中获取相关的数据类型
     *      如果没有配置或者有误的情况则默认数据类型为text
     * @param item
     * @return
     */
    private int getExtKind(EmpTempBean item){
        if(item == null){
            return 1;
        }

        int extType = 1;

        List<OrganizeBaseBean.CustomType> customTypes = getCustomType(item.getSEntId());

        if(item.getSDataType() != null && customTypes != null && !customTypes.isEmpty()) {

            // The label lets the first match leave both loops at once.
            OUT:
            for(OrganizeBaseBean.CustomType type: customTypes){
                if(item.getSDataType().equals(type.getSId())){
                    for(int a=0; a < fExtType.length; a++){
                        if(fExtType[a].equals(type.getSDataType())){
                            extType = a;
                            break OUT;
                        }
                    }
                }
            }
        }
        return extType;
    }

    /**
     * 得到自定义字段的值，如果是switch类型则为默认的是否
     * @param item
     * @return
     */
    private String getExtValueStr(EmpTempBean item){
        String str = item.getCOriValue();
        switch (getExtKind(item)){
            case 0:
                boolean isSwitch = "false".equalsIgnoreCase(str);
                str = MyApplication.getInstance().getString(isSwitch?R.string.person_ext_no:R.string.person_ext_yes);
                break;

            case 1:
                //str没有改变
                break;

            case 2:
                //select需要处理下
                str = getSelectStr(item);
                break;
        }

        return str;
    }

    /**
     * 查找当前select类型的SColId对应的展示值
     * @param item
     * @return
     */
    private String getSelectStr(EmpTempBean item){
        String columnId = item.getCOriValue();
        if(!TextUtils.isEmpty(columnId)){
            List<EmpTempItemBean> list = item.getPublics();
            if(list != null && !list.isEmpty()) {
                for (EmpTempItemBean bean : list) {
                    if (columnId.equals(bean.getSColId())) {
                        return bean.getSShowValue();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Builds the display list of custom fields (name, value, show-after-name flag) for an entry
     * that has an enterprise id and stores it on that entry. Entries without an enterprise id are
     * left unchanged.
     */
    private void getPersonList(EmpFriBean bean, Gson gson){
        List<DetailTabBean.ExtBean> temp = new ArrayList<>();
        if(bean != null && !TextUtils.isEmpty(bean.getSEntId())) {

            List<EmpTempBean> list = getExtList(bean, gson);

            for (EmpTempBean item : list) {
                DetailTabBean.ExtBean eb = new DetailTabBean.ExtBean(item.getSColName(), getExtValueStr(item), item.isIsShowAfterName());
                temp.add(eb);
            }

            bean.setCExtList(temp);
        }

    }

    /**
     * 初始化必要的人员数据（含自定义字段数据）
     * @param list
     */
    private void initExtMsg(ArrayList<EmpFriBean> list, Gson gson){
        for(EmpFriBean bean: list){
            getPersonList(bean, gson);
        }
    }

    /**
     * Fills custom-field lists for every entry currently in the map on the calling thread, then
     * broadcasts the completion action so that listeners can refresh. It should run after init, or
     * the map has nothing to fill.
     */
    public void loadExtents(){
        Gson gson = new Gson();
        Iterator<Map.Entry<String, ArrayList<EmpFriBean>>> iterable = friEmpMap.entrySet().iterator();
        while (iterable.hasNext()){
            Map.Entry<String, ArrayList<EmpFriBean>> myEntry = iterable.next();
            initExtMsg(myEntry.getValue(), gson);
        }

        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_EXTENTS_CACHE_LOAD_COMPLETE);

    }

    /**
     * The null check cannot trigger because the field is initialized at construction; emptiness is
     * what matters, for example to initLocalUserInfo.
     */
    public boolean isCacheClear(){

        return friEmpMap == null || friEmpMap.isEmpty();
    }

    public int getCacheSize(){
        return friEmpMap == null ? 0:friEmpMap.size();
    }

    /**
     * 获取用户作为其负责人的所有企业id
     * @param userId
     * @return
     */
    public ArrayList<String> getMySubEntIds(String userId){
        ArrayList<String> result = new ArrayList<>();
        ArrayList<EmpFriBean> list = getFriEmpMsgById(userId);
        if(!list.isEmpty()){
            for(EmpFriBean bean: list){
                if(isSubord(bean)){
                    result.add(bean.getSEntId());
                }
            }
        }
        return result;
    }

    /**
     * 判断EmpFriBean是否是一份自己的部门人员
     * @param bean
     * @return
     */
    private boolean isSubord(EmpFriBean bean){
        if(bean != null && bean.isEmp()){
            boolean result = false;
            EmpsBean empsBean = bean.toEmpsBean(true);
            while (empsBean != null && !TextUtils.isEmpty(empsBean.getSLeader()) && !empsBean.getSLeader().equals(empsBean.getSEmpId())){
                empsBean = EmpCache.getInstance().getEmpsByEmpId(empsBean.getSLeader());
                if(isSelf(empsBean)){
                    result = true;
                    break;
                }
            }
            return result;
        }
        return false;
    }

    private boolean isSelf(EmpsBean bean){
        return bean != null && AccountUtils.getAccountName().equals(bean.getSUserid());
    }

    /**
     * 获取EmpFriBean类当中的企业信息
     * @param bean
     * @return
     */
    private List<EntyBean> getPrivacyListByEmpFri(EmpFriBean bean){
        // A null enterprise list becomes an empty list so callers can loop over it directly.
        List<EntyBean> list = bean.getEntInfo();
        return list == null? new ArrayList<>() : list;
    }

    /**
     * 针对相关的EmpFriBean类，所有公开的企业信息，不带过滤，特定展示请再次过滤
     * @param emp
     * @return
     */
    public List<EntyBean> getAllPublicEntList(EmpFriBean emp){
        List<EntyBean> list = getPrivacyListByEmpFri(emp);
        List<EntyBean> result = new ArrayList<>();
        if("1".equals(emp.getSPrivacyType())){
            for(EntyBean e:list){
                if("1".equals(e.getSOpen())){
                    result.add(e);
                }
            }
        }

        return result;
    }

    /**
     * Keeps the public enterprises the current account is not a member of (by EntCache's list) and
     * whose status is "y", ignoring case.
     */
    public ArrayList<EntyBean> getOtherPublicEntList(EmpFriBean emp){
        List<EntyBean> bb = getAllPublicEntList(emp);
        ArrayList<EntyBean> list = new ArrayList<>();
        ArrayList<EntsBean> myEnts = EntCache.getInstance().getEntsList();
        for(EntyBean b: bb){
            boolean isContains = false;
            for(EntsBean e: myEnts){
                if(e.getSEntId().equals(b.getSEntId())){
                    isContains = true;
                    break;
                }
            }
            if(!isContains && "y".equalsIgnoreCase(b.getSStatus())){
                list.add(b);
            }
        }

        return list;
    }

    /** 邀请成员时，新增企业人员缓存信息 */
    public void addInviteEmpCache(EmpsBean emp){
        if(TextUtils.isEmpty(emp.getSUserid())){
            return;
        }

        ArrayList<EmpFriBean> userList = getFriEmpMsgById(emp.getSUserid());

        if(userList != null && !userList.isEmpty()){
            for(EmpFriBean f: userList){
                if(f.getSEmpId().equals(emp.getSEmpId())){
                    return;
                }
            }
        }

        Map<String, FriendsBean> allFriCache = new HashMap<>();
        allFriCache.putAll(FriendCache.getInstance().getBaseList());

        FriendsBean friendsBean = allFriCache.get(emp.getSUserid());

        if(userList != null){
            userList.add(new EmpFriBean(emp, friendsBean));
        }
        friEmpMap.put(emp.getSUserid(), userList);
    }

    /** 删除 邀请成员时新增的企业人员缓存信息 */
    public void delInvitingEmpCache(EmpsBean emp){
        if(TextUtils.isEmpty(emp.getSUserid())){
            return;
        }

        ArrayList<EmpFriBean> userList = getFriEmpMsgById(emp.getSUserid());

        if(userList != null && !userList.isEmpty()){
            for(EmpFriBean f: userList){
                if(f.getSEmpId().equals(emp.getSEmpId())){
                    userList.remove(f);
                    break;
                }
            }
        }

        if(userList != null){
            friEmpMap.put(emp.getSUserid(), userList);
        }
    }
}
