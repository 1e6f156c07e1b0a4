/*
 * Holds one app-wide contact-picking session: the people already present before picking, the
 * people picked so far, and flags that describe what the pick is for. A session starts with init,
 * then setOriginalIds and the flag setters. After that, addEmp and remove change the picked list,
 * which is kept newest first. After each of these changes the internal list goes to
 * PickListenerManager. getPickEmp and getAllEmp return fresh lists; getAllEmp also prepends the
 * originals and may add the voice-chat peer.
 */
package com.snail.jj.block.contacts.pick;

import android.text.TextUtils;

import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class PickManager {
    private static PickManager instance;
    /**
     * People resolved from originalIds through FriEntCache; an id the cache cannot resolve stays
     * in originalIds but has no entry here.
     */
    private List<EmpFriBean> originalEmp = new ArrayList<>(2);
    /**
     * Current selection with the newest entry at index 0; addEmp skips user ids that are already
     * present, except that in select type 5 it replaces the list instead.
     */
    private List<EmpFriBean> pickEmp = new ArrayList<>(2);
    private List<String> originalIds = new ArrayList<>(2);
    private String voiceChatJid;
    private MessageBean mMsgBean;
    private EmpFriBean mGroupOwner;
    /*是否来自语音会议邀请*/
    private boolean isCreateVoice;
    private boolean isCreateVideo;
    private boolean isMutil;
    /**
     * Is -1 after init, meaning no type is set; types 1, 2 and 6 feed isCreateGroupChat, and type
     * 5 changes how beans are added and removed.
     */
    private int mSelectType;
    //判断是否是单聊创建群
    private boolean isSingleToCreateRoom;

    private PickManager(){}

    public static PickManager getInstance(){
        if(instance == null){
            synchronized (PickManager.class){
                if(instance == null){
                    instance = new PickManager();
                }
            }
        }

        return instance;
    }

    /**
     * Resets the session before a new pick; setOriginalIds only appends, so skipping this carries
     * the previous session's people and selection over.
     */
    public void init(){
        originalEmp.clear();
        originalIds.clear();
        pickEmp.clear();
        mMsgBean = null;
        mGroupOwner = null;
        isCreateVoice = false;
        mSelectType = -1;
        isMutil = false;
        voiceChatJid = null;
        isSingleToCreateRoom = false;
    }

    /**
     * 设置已经存在的id，并且显示在最前面
     * @param emps 已存在的人员
     */
    public void setOriginalIds(List<String> emps){
        if(emps != null){
            originalIds.addAll(emps);

            ArrayList<EmpFriBean> bean;
            // Walks the whole originalIds list, not just emps, so ids from an earlier call without
            // init are looked up and added to originalEmp a second time.
            for(String str : originalIds){
                bean = FriEntCache.getInstance().getFriEmpMsgById(str);
                if(bean != null && !bean.isEmpty()){
                    originalEmp.add(bean.get(0));
                }
            }
        }
    }

    public List<String> getOriginalIds(){
        return originalIds;
    }

    public String getVoiceChatJid(){
        return voiceChatJid;
    }

    public void setVoiceChatJid(String jid){
        voiceChatJid = jid;
    }

    public boolean isSingleToCreateRoom() {
        return isSingleToCreateRoom;
    }

    public void setSingleToCreateRoom(boolean singleToCreateRoom) {
        isSingleToCreateRoom = singleToCreateRoom;
    }

    public boolean isMutil() {
        return isMutil;
    }

    public void setMutil(boolean mutil) {
        isMutil = mutil;
    }

    public int getSelectType() {
        return mSelectType;
    }

    public void setSelectType(int selectType) {
        this.mSelectType = selectType;
    }

    public MessageBean getMsgBean() {
        return mMsgBean;
    }

    public void setMsgBean(MessageBean msgBean) {
        this.mMsgBean = msgBean;
    }

    public EmpFriBean getGroupOwner() {
        return mGroupOwner;
    }

    public void setGroupOwner(EmpFriBean groupOwner) {
        this.mGroupOwner = groupOwner;
    }

    public boolean isCreateVoice() {
        return isCreateVoice;
    }

    public void setCreateVoice(boolean createVoice) {
        isCreateVoice = createVoice;
    }

    public boolean isCreateVideo() {
        return isCreateVideo;
    }

    public void setCreateVideo(boolean createVideo) {
        isCreateVideo = createVideo;
    }

    public boolean isOriginalContains(String userId){
        return originalIds.contains(userId);
    }

    /**
     * True for select type 2 or 6, or for type 1 only when a message bean has been set.
     */
    public boolean isCreateGroupChat(){
        return mSelectType == 2
                || mSelectType == 6
                || (mSelectType == 1 && mMsgBean != null);
    }

    /**
     * 当好友选择出现改变的时候通知change
     */

    private void notifyDataChange(){
        // Hands over the internal list itself, not a copy as getPickEmp returns.
        PickListenerManager.getInstance().performListener(pickEmp);

    }

    /**
     * 添加好友
     *
     * @param bean
     */
    public synchronized void addEmp(EmpFriBean bean){
        if(bean == null){
            return;
        }
        // The bean is marked selected even when it turns out to be a duplicate below.
        bean.setSelect(true);
        // The expression is true exactly when the select type is 5, whatever isMutil holds.
        boolean isSingChat =(mSelectType == 5)
                || (mSelectType == 5)
                || (mSelectType == 5 && !isMutil);
        if(isSingChat){
            pickEmp.clear();//选择类型为5时只保留当前选择的人员
        }else{
            // 先判断集合中是否存在元素,如果存在则不添加新的元素
            boolean isExist = false;
            for (EmpFriBean empFriBean : pickEmp){
                if(empFriBean.getSUserid().equals(bean.getSUserid())){
                    isExist = true;
                    break;
                }
            }
            // A duplicate returns before notifyDataChange, so listeners hear nothing.
            if(isExist){
                return;
            }
        }

        // Inserting at the front keeps the newest pick first, e.g. picking A then B gives [B, A].
        pickEmp.add(0, bean);
        notifyDataChange();
    }

    /**
     * 集合添加人员
     * @param beans 待选择的人员
     */
    public synchronized void addEmp(List<EmpFriBean> beans){
        if(beans == null){
            return;
        }
        // Each bean is checked against the growing pickEmp, so a repeat inside beans is added
        // once; for example [A, B] into an empty selection yields [B, A].
        for(EmpFriBean bean : beans){
            bean.setSelect(true);
            boolean isExist = false;
            for (EmpFriBean empFriBean : pickEmp){
                if(empFriBean.getSUserid().equals(bean.getSUserid())){
                    isExist = true;
                    break;
                }
            }
            if(!isExist){
                pickEmp.add(0, bean);
            }
        }
        // Listeners are notified once per call, even if every bean was already present.
        notifyDataChange();
    }


    /**
     * 移除好友
     *
     * @param bean
     */
    public synchronized void remove(EmpFriBean bean){
        if(bean == null){
            return;
        }
        bean.setSelect(false);
        for(EmpFriBean temp : pickEmp){
            if(temp == null){
                continue;
            }
            //选择类型为5时按员工id比较
            if(mSelectType == 5){
                if(temp.getSEmpId() != null && temp.getSEmpId().equals(bean.getSEmpId())){
                    // Only the first match is removed; the break is needed because removing inside
                    // a for-each and continuing would throw ConcurrentModificationException.
                    pickEmp.remove(temp);
                    break;
                }
            }else {
                if(temp.getSUserid() != null && temp.getSUserid().equals(bean.getSUserid())){
                    pickEmp.remove(temp);
                    break;
                }
            }

        }
        // Notifies even when no entry matched.
        notifyDataChange();
    }


    /**
     * 移除好友
     *
     * @param empFriBeans
     */
    public synchronized void remove(List<EmpFriBean> empFriBeans){
        if(empFriBeans == null){
            return;
        }
        for(EmpFriBean bean : empFriBeans){
            bean.setSelect(false);
            for(EmpFriBean temp : pickEmp){
                if(mSelectType == 5){
                    if(temp.getSEmpId().equals(bean.getSEmpId())){
                        pickEmp.remove(temp);
                        break;
                    }
                }else {
                    if(temp.getSUserid().equals(bean.getSUserid())){
                        pickEmp.remove(temp);
                        break;
                    }
                }
            }
        }
        // After the id-based pass, removeAll also drops any remaining entries equal to the given
        // beans.
        pickEmp.removeAll(empFriBeans);
        notifyDataChange();
    }

    /**
     * 获取已经选择的人员
     */
    public  List<EmpFriBean> getPickEmp(){
        // Returns a copy, so callers can change it without touching the selection.
        List<EmpFriBean> list = new ArrayList<>(2);
        list.addAll(pickEmp);
        return list;
    }

    /**
     * 获取所有人员，包括之前的和新加的
     */
    public List<EmpFriBean> getAllEmp(){
        // Originals come before new picks in the result.
        List<EmpFriBean> list = new ArrayList<>(2);
        list.addAll(originalEmp);
        list.addAll(pickEmp);

        // For a one-to-one voice chat, the peer is appended unless a listed bean already has that
        // user id; for a group JID, nothing is added.
        if(!TextUtils.isEmpty(voiceChatJid)){
            if(!XmppTools.getInstance().isGroupChat(voiceChatJid)){
                boolean isExist = false;
                for(EmpFriBean bean : list){
                    if(bean != null){
                        if(voiceChatJid.equals(bean.getSUserid())){
                            isExist = true;
                            break;
                        }
                    }
                }
                if(!isExist){
                    ArrayList<EmpFriBean> empFriBean = FriEntCache.getInstance().getFriEmpMsgById(voiceChatJid);
                    if(empFriBean != null && !empFriBean.isEmpty()){
                        list.add(empFriBean.get(0));
                    }
                }
            }
        }
        return list;
    }

    /**
     * 查询若人员是否已经被选择
     */
    public boolean isSelected(EmpFriBean bean){
        // A null bean throws; a bean with a null user id is never selected. Not synchronized,
        // unlike add and remove.
        boolean isSelected = false;
        // Matches by user id only, whatever the select type, while remove uses employee id in type
        // 5.
        for (EmpFriBean emp : pickEmp){
            if(bean.getSUserid() != null && bean.getSUserid().equals(emp.getSUserid())){
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * 清除已选项
     */
    public void clearSelect(){
        // Listeners are not notified here.
        pickEmp.clear();
    }
}
