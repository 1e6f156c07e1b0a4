/*
 * Caches the enterprises from the database two ways: as a list sorted by ComComparator and as a
 * map by enterprise id. It also keeps ThemeManager's snail flag true only while the enterprise
 * with Constants.SNAIL_ENTER_ID is present. Getters load lazily and hand out copies of the list,
 * while updateCompanyInfo and updateEnt patch both structures from change records.
 */
package com.snail.jj.db.cache;

import com.snail.jj.block.chat.helper.ComComparator;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class EntCache {

    private final String TAG = EntCache.class.getSimpleName();

    /**
     * Guards the lazy checks in the getters and the batch update. loadCache itself locks on the
     * class, and updateCompanyInfo takes block and then the class, the same order as a getter that
     * calls loadCache.
     */
    private Object block = new Object();

    private static EntCache entCache;
    private ArrayList<EntsBean> entsList = new ArrayList<EntsBean>();
    private Map<String, EntsBean> entMap = new HashMap<String, EntsBean>();

    /**
     * Creates the single instance under the class lock with a second null check.
     */
    public static EntCache getInstance() {
        if (entCache == null) {
            synchronized (EntCache.class) {
                if (entCache == null) {
                    entCache = new EntCache();
                }
            }
        }
        return entCache;
    }

    private EntCache() {
    }

    /**
     * Replaces both structures from the database under the class lock. The snail flag is set false
     * before the scan, so it ends true only if that enterprise is still listed.
     */
    public void loadCache() {
        synchronized (EntCache.class) {
            long startTime = System.currentTimeMillis();
            entsList.clear();
            entMap.clear();
            entsList = MySqlFactory.getInstance().getEntsDbManager().queryAllEntInfo();
            Collections.sort(entsList, new ComComparator());
            ThemeManager.getInstance().setSnailComp(false);//需要先重置查询一遍
            for (EntsBean entsBean : entsList) {
                entMap.put(entsBean.getSEntId(), entsBean);
                if (null != entsBean && Constants.SNAIL_ENTER_ID.equalsIgnoreCase(entsBean.getSEntId())) {
                    ThemeManager.getInstance().setSnailComp(true);
                }
            }
            long endTime = System.currentTimeMillis();
            Logger.i(TAG, "-------------------EntCache loadCache time = " + (endTime - startTime));
        }
    }

    /**
     * Returns a new list on every call, so callers can iterate it while the cache changes; an
     * empty cache triggers a load first.
     */
    public ArrayList<EntsBean> getEntsList() {
        ArrayList<EntsBean> entsArrayList = new ArrayList<EntsBean>();
        synchronized (block) {//同步等待
            if (entsList.isEmpty()) {
                loadCache();
            }
            entsArrayList.addAll(entsList);
        }
        return entsArrayList;
    }

    /**
     * A missing id forces a full reload, and the result is null if the id is still absent.
     */
    public EntsBean getEnty(String sEntid) {
        synchronized (block) {
            if (entMap.get(sEntid) == null)
                loadCache();
            return entMap.get(sEntid);
        }
    }

    /**
     * 更新公司信息
     */
    public void updateCompanyInfo(ArrayList<EntsBean> entsBeans) {
        // Each record first removes any cached enterprise with its id; removing null from the list
        // does nothing when there was none. Records with either status n stay removed, and the
        // rest are added. The list is sorted once after all records, and the snail flag is only
        // raised here, never cleared.
        if (entsBeans == null || entsBeans.isEmpty()) return;
        synchronized (block) {
            synchronized (EntCache.class) {
                for (EntsBean entsBean : entsBeans) {
                    String entStatus = entsBean.getSEntsSStatus().toLowerCase();
                    String companyStatus = entsBean.getSstatus().toLowerCase();
                    String entId = entsBean.getSEntId();
                    EntsBean info = entMap.get(entId);
                    entMap.remove(entId);
                    entsList.remove(info);
                    if (Objects.equals(entStatus, "n") || Objects.equals(companyStatus, "n"))
                        continue;
                    entsList.add(entsBean);
                    entMap.put(entsBean.getSEntId(), entsBean);
                    if (null != entsBean && Constants.SNAIL_ENTER_ID.equalsIgnoreCase(entsBean.getSEntId())) {
                        ThemeManager.getInstance().setSnailComp(true);
                    }
                }
                Collections.sort(entsList, new ComComparator());
            }
        }
    }

    /**
     * 更新刚入职用户的公司信息
     */
    public synchronized void updateEnt(EntsBean tmpComp) {
        // An active record (status Y in any case) is added with a re-sort when new. An existing
        // one is instead updated field by field, so other holders of that object see the change,
        // and no re-sort follows. Any other status removes the enterprise.
        if (tmpComp == null) return;
        if (tmpComp.getSstatus() != null && "Y".equals(tmpComp.getSstatus().toUpperCase())) {
            EntsBean oldComp = entMap.get(tmpComp.getSEntId());
            if (oldComp == null) {
                tmpComp.setSstatus(tmpComp.getSstatus().toLowerCase());
                entsList.add(tmpComp);
                entMap.put(tmpComp.getSEntId(), tmpComp);
                Collections.sort(entsList, new ComComparator());
                return;
            }
            oldComp.setSEntName(tmpComp.getSEntName());
            oldComp.setSAddress(tmpComp.getSAddress());
            oldComp.setSstatus(tmpComp.getSstatus().toLowerCase());
            oldComp.setPublicCodes(tmpComp.getPublicCodes());
            oldComp.setEmpTemplates(tmpComp.getEmpTemplates());
            oldComp.setCustomType(tmpComp.getCustomType());
            oldComp.setCAllLetters(tmpComp.getCAllLetters());
            oldComp.setCFirstLetters(tmpComp.getCFirstLetters());
        } else {
            EntsBean entsBean = entMap.remove(tmpComp.getSEntId());
            entsList.remove(entsBean);
        }
    }

}
