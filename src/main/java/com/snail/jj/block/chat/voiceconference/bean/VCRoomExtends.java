/*
 * Keeps a voice-conference room's creation time plus two user lists, the waiting users and the
 * refusing users, each stored as one semicolon-joined string. getWaitUesrs and getRefuseUesrs
 * split those strings with praseGrp. getAllUesrs merges both lists with extra users and drops
 * repeats, and praseList joins a list back into the semicolon form.
 */
package com.snail.jj.block.chat.voiceconference.bean;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class VCRoomExtends {
    /**
     * The separator shared by the split and join helpers, so "a;b" splits to [a, b] and joins back
     * to "a;b".
     */
    private static final String SPLIT = ";";
    //创建时间
    public String createTime;
    //等待加入人
    public String wait;
    //拒绝人
    public String refuse;

    public VCRoomExtends(String createTime, String wait, String refuse) {
        this.createTime = createTime;
        this.wait = wait;
        this.refuse = refuse;
    }

    /***
     * 新添加联系人
     */
    public ArrayList<String> getAllUesrs(ArrayList<String> uesrs){
        // getWaitUesrs returns a fresh list on each call, so adding to it leaves the wait string
        // unchanged.
        ArrayList<String> allUesrs = getWaitUesrs();
        allUesrs.addAll(getRefuseUesrs());
        allUesrs.addAll(uesrs);
        return removeDuplicate(allUesrs);
    }

    /**
     * 清除ArrayList重复项
     */
    public static ArrayList<String> removeDuplicate(ArrayList<String> list) {
        Log.i("VCRoomExtends" , "before:" + list.toString());
        ArrayList<String> listTemp = new ArrayList();
        // The HashSet drops repeats, but the result comes out in hash order, not the input order.
        HashSet<String> h = new HashSet<String>(list);
        listTemp.addAll(h);
        Log.i("VCRoomExtends" , "after:" + listTemp.toString());
        return listTemp;
    }

    /**
     * 等待加入人员
     */
    public ArrayList<String> getWaitUesrs() {
        if (!TextUtils.isEmpty(wait)) {
            return praseGrp(wait);
        }
        return new ArrayList<String>();
    }

    /**
     * 拒绝加入人员
     */
    public ArrayList<String> getRefuseUesrs() {
        if (!TextUtils.isEmpty(refuse)) {
            return praseGrp(refuse);
        }
        return new ArrayList<String>();
    }

    /**
     * 解析对应的群列表
     */
    public static ArrayList<String> praseGrp(String grp) {
        ArrayList<String> users = new ArrayList<String>();
        if (!TextUtils.isEmpty(grp)) {
            // String.split drops trailing empty items, so "a;b;" gives [a, b], while "a;;b" keeps
            // an empty middle entry.
            String[] strs = grp.split(SPLIT);
            users = new ArrayList<String>(Arrays.asList(strs));
        }
        return users;
    }

    /**
     * 用分号拼接成员列表
     */
    public static String praseList(List<String> users) {
        StringBuffer strs = new StringBuffer("");
        if (users != null) {
            for (String s : users) {
                strs.append(s).append(SPLIT);
            }
            int len = strs.length();
            // Removes the separator left after the last user, so [a, b] gives "a;b"; a null or
            // empty list gives "".
            if (len > 0) {
                strs.deleteCharAt(len - 1);
            }
        }
        return strs.toString();
    }
}
