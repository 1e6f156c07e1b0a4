/*
 * Downloads one enterprise's organization data and stores it in the local database, and also in
 * the in-memory caches when the org update status flag is set. run calls loadOrg, which reads the
 * sync time stored under the entId key in SpUserUtils and picks the full, incremental or friend
 * endpoint. The response body is buffered and checked with Gson: a parseable body is handled as a
 * result code or as data, and anything else is unzipped with each entry written separately. The
 * save methods share that stored time. When a full load finishes with update status on, they store
 * the server's time and request the organization again, so loadOrg then sees a non-empty time.
 */
package com.snail.jj.db.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.snail.http.api.server.OrgService;
import com.snail.jj.db.cache.DeptCache;
import com.snail.jj.db.cache.EmpCache;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.cache.EntManagerCache;
import com.snail.jj.db.cache.FriendEntEmpCache;
import com.snail.jj.db.cache.ServerNumCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.db.organi.test.FriendEntEmpBean;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.DepartmentBean;
import com.snail.jj.net.product.bean.EmpDeptBean;
import com.snail.jj.net.product.bean.EmployeeBean;
import com.snail.jj.net.product.bean.EntManagerBean;
import com.snail.jj.net.product.bean.EntyBean;
import com.snail.jj.net.product.bean.FriendOrganUserBean;
import com.snail.jj.net.product.bean.OrganizeBaseBean;
import com.snail.jj.net.product.bean.ServerNumBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Each instance downloads one enterprise, fixed at construction, and can be run only through run.
 */
public class OrganizeDownloadThread implements Runnable {
    private final String TAG = OrganizeDownloadThread.class.getSimpleName();
    private String entId;
    /**
     * A stored time equal to this marker survives the compatibility reset in loadOrg, so it is
     * sent as the time of an incremental request. The -19 result code stores it.
     */
    public static final String DEFAULT_TIME = "0000000000000";
    /**
     * Selects the friend endpoint only; writeToDB decides how to parse by
     * FriendEntUtils.isFriendEnt(entId), not by this flag.
     */
    private boolean isFriendEnt;

    public OrganizeDownloadThread(String entId,boolean isFriendEnt) {
        this.entId = entId;
        this.isFriendEnt = isFriendEnt;
    }

    @Override
    public void run() {
        // startDownload comes before any network work, and every failure path below ends in
        // ignoreException.
        try {
            DownloadOrgUtil.getInstance().startDownload();
            loadOrg(entId,isFriendEnt);
        } catch (Exception e) {
            Logger.i(TAG, "-----getOrganizeEntsById Exception: " + e.toString());
            e.printStackTrace();
            // Only a download with no stored time, meaning no completed load, is reported as an
            // error; a failed refresh of data already saved is not.
            if (TextUtils.isEmpty((String) SpUserUtils.getInstance().get(entId, ""))) {
                OrganizeUtils.getInstance().setDownloadError();
            }
            DownloadOrgUtil.getInstance().ignoreException();
        }
    }


    private void loadOrg(String entId,boolean isFriendEnt) throws Exception {
        Map<String, String> baseHeaders = new HashMap<>();
        baseHeaders.put("token", SpUserUtils.getInstance().getToken());

        Map<String, String> params = new HashMap<>();
        params.put("entId", entId);
        // An empty value means no full load has been stored for this enterprise.
        String time = (String) SpUserUtils.getInstance().get(entId, "");
        // On a database version below 17, or with update status off, any stored time other than
        // DEFAULT_TIME is cleared and persisted. For example, "123" becomes "" and the request
        // below is full, while DEFAULT_TIME stays and gives an incremental request.
        if (SpUtils.getInstance().getDbVersion() < 17 || !SpUserUtils.getInstance().getOrgUpdateStatus()) {//假如新的需要兼容老版本的更新方式
            if (!DEFAULT_TIME.equals(time)) {//假如时间不是默认的 需要获取全量
                time = "";
                SpUserUtils.getInstance().put(entId, "", true);
            }
        }

        // 0 means full, 1 incremental and 2 friend. The friend case overrides the other two but
        // keeps whichever parameters were already added, either mobileNo and time or clientType.
        int type = 0;
        if (!TextUtils.isEmpty(time)) {//增量
            params.put("mobileNo", AccountUtils.getUserPhoneNum());
            params.put("time", time);
            type = 1;
        } else {//全量
            params.put("clientType", "3");
        }
        if (isFriendEnt) {
            type = 2;
        }
        InputStream inputStream = null;
        switch (type) {
            case 0:
                inputStream = OrgService.getEntOrgFull(params);
                break;
            case 1://增量
                inputStream = OrgService.getEntOrgIncrement(params);
                break;
            case 2://外部企业获取
                inputStream = OrgService.getEntOrgFriend(params);
                break;
        }

        // A null stream is reported as an error whatever time is stored, unlike the exception path
        // in run.
        if (inputStream != null) {
            judgeZipOrJson(isFriendEnt,entId,inputStream);
        } else {
            OrganizeUtils.getInstance().setDownloadError();
            DownloadOrgUtil.getInstance().ignoreException();
        }
    }

    /**
     * 判断返回数据是json还是zip压缩，并分别处理
     */
    private void judgeZipOrJson(boolean isFriendEnt, String entId, InputStream inputStream) throws Exception {
        // The whole body is held in memory because it is read twice, first as text for the JSON
        // test and then as zip bytes.
        ByteArrayOutputStream outputString = getOutPutString(inputStream);
        // Decoded with the platform default charset.
        String jsonString = new String(outputString.toByteArray());
        if (isGoodJson(jsonString)) {//不是zip
            BaseResultBean baseResultBean = new Gson().fromJson(jsonString, BaseResultBean.class);
            // A null result writes nothing, sends no progress and reports no error.
            if (baseResultBean != null) {
                // The marker stored here is kept by the reset in loadOrg, so the repeated request
                // is incremental with time "0000000000000".
                if ("-19".equals(baseResultBean.getCode())) {//重置为默认时间并重新获取
                    SpUserUtils.getInstance().put(entId, DEFAULT_TIME, true);
                    OrganizeUtils.getInstance().getOrganizeEntsById(isFriendEnt,entId);
                } else if ("-2".equals(baseResultBean.getCode())) {
                    // This code only ends the download through ignoreException; nothing is stored
                    // and the stored time is unchanged.
                    DownloadOrgUtil.getInstance().ignoreException();
                } else {//正常json
                    // A plain JSON body sends two fixed progress steps, while zip entries go
                    // through judgeIsSendProgress instead.
                    DownloadOrgUtil.getInstance().sendProgress();
                    DownloadOrgUtil.getInstance().sendProgress();
                    writeToDB(isFriendEnt, entId, jsonString);
                }
            }
        } else {//是zip压缩
            unZipStream(new ByteArrayInputStream(outputString.toByteArray()), entId);
        }
        if (inputStream != null) {
            inputStream.close();
        }

    }


    /**
     * Read errors are rethrown unchecked, so a partial body is never returned. Closing a
     * ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
     */
    private ByteArrayOutputStream getOutPutString(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Copied in 1024-byte chunks until read returns -1.
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            throw new RuntimeException(e1);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return outputStream;
    }

    //判断是否 是 正常的json
    private boolean isGoodJson(String json) {
        // Only JsonParseException is caught, so any text Gson's parser accepts counts as JSON, and
        // a parse failure sends the body down the zip path.
        try {
            JsonParser.parseString(json);
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * 解压数据流，并将内容写入数据库
     */
    private void unZipStream(InputStream inputStream, String entId) throws Exception {
        ZipInputStream in = new ZipInputStream(inputStream);
        ZipEntry entry;
        // Each non-directory entry is parsed as its own JSON document and written on its own. The
        // friend flag of this download is passed on.
        while ((entry = in.getNextEntry()) != null) {
            // A fresh builder per entry keeps one entry's text from mixing into the next.
            StringBuilder sb = new StringBuilder();
            if (!entry.isDirectory()) {
                byte[] buf = new byte[1024];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // ZipInputStream reports the end of the current entry by returning -1, which ends
                // this loop.
                for (int len = 0; (len = in.read(buf)) > 0; ) {
                    out.write(buf, 0, len);
                }
                DownloadOrgUtil.getInstance().judgeIsSendProgress(entId);
                sb.append(new String(out.toByteArray()));
                DownloadOrgUtil.getInstance().judgeIsSendProgress(entId);
                //写入到数据库
                writeToDB(isFriendEnt, entId, sb.toString());
            }
            // Closing the entry moves the stream to the next one before getNextEntry.
            in.closeEntry();
        }
        in.close();
    }

    /**
     * Parsed again with fastjson, although Gson did the result-code check. A null bean or missing
     * ents stores nothing and leaves the stored time unchanged.
     */
    private void writeToDB(boolean isFriendEnt, String entId, String inputStream) {
        Logger.i(TAG, "---json = " + inputStream);
        // The parse format follows FriendEntUtils.isFriendEnt(entId), so a non-friend download of
        // a friend enterprise is still stored as friend members.
        if (FriendEntUtils.isFriendEnt(entId)) {
            FriendOrganUserBean baseBean = JSON.parseObject(inputStream, FriendOrganUserBean.class);
            if (baseBean == null) {
                return;
            }
            saveFriendEmps(isFriendEnt, entId, baseBean);
        } else {
            OrganizeBaseBean baseBean = JSON.parseObject(inputStream, OrganizeBaseBean.class);
            if (baseBean == null) {
                return;
            }
            EntyBean entyBean = baseBean.getEnts();
            if (entyBean != null) {
                // customType sits at the top level of the response and is copied onto the
                // enterprise before conversion.
                entyBean.setCustomType(baseBean.getCustomType());
                saveEntMsg(entyBean, entId);
                saveServerNumList(entyBean, entId);
                saveEntManagers(entyBean, entId);
                saveDepartList(entyBean.getDepts(), entId);
                saveEmployeeList(entyBean.getEmps(), entId);
                // Runs last because it stores the new time; an exception in an earlier save
                // propagates and leaves the old time in place.
                saveEmpDeptList(isFriendEnt, entyBean.getEmpDepts(), entId, baseBean.getTime());
            }
        }
    }

    /**
     * Progress is checked on entry and again on exit.
     */
    private void saveFriendEmps(boolean isFriendEnt, String entId, FriendOrganUserBean baseBean) {
        DownloadOrgUtil.getInstance().judgeIsSendProgress(entId);
        List<FriendOrganUserBean.FriendEntEmpBean> empBeanArrayList = baseBean.getEntFriendEmps();
        ArrayList<FriendEntEmpBean> entEmpBeans = OrganizeUtils.getInstance().toFriendEntEmpList(entId, empBeanArrayList);
        // Read before the new time is written, so it still tells a full load, shown by an empty
        // value, from an incremental one.
        String cachedTime = (String) SpUserUtils.getInstance().get(entId, "");
        boolean orgUpdateStatus = SpUserUtils.getInstance().getOrgUpdateStatus();
        // A full load upserts the rows. An incremental load replaces them and reloads the whole
        // friend cache only when the list is non-empty.
        if (TextUtils.isEmpty(cachedTime)) {//是全量接口 或者旧版本
            MySqlFactory.getInstance().getFriendEntEmpsDbManager().bulkUpInsert(entEmpBeans, entId);
        } else {
            MySqlFactory.getInstance().getFriendEntEmpsDbManager().bulkReplace(entEmpBeans, entId);
            if (entEmpBeans != null && !entEmpBeans.isEmpty()) {
                FriendEntEmpCache.getInstance().loadCache();
            }
        }
        SpUserUtils.getInstance().put(entId, baseBean.getTime(), true);
        // After a full load with update status on, the time has just been stored, so the repeated
        // request goes through loadOrg with a non-empty time.
        if (TextUtils.isEmpty(cachedTime) && orgUpdateStatus) {
            OrganizeUtils.getInstance().getOrganizeEntsById(isFriendEnt, entId);
        }
        DownloadOrgUtil.getInstance().judgeIsSendProgress(entId);
    }


    /**
     * The database is always updated; the enterprise cache only when update status is on.
     */
    private void saveEntMsg(EntyBean entyBean, String entId) {
        EntsBean entsBean = OrganizeUtils.getInstance().toEntBean(entyBean, entId);
        MySqlFactory.getInstance().getEntsDbManager().update(entsBean);
        if (SpUserUtils.getInstance().getOrgUpdateStatus()) {
            EntCache.getInstance().updateEnt(entsBean);
        }
    }

    /**
     * A null or empty service list returns early, so earlier rows stay even when update status is
     * off.
     */
    private void saveServerNumList(EntyBean entyBean, String entId) {
        List<ServerNumBean> serverNumBeans = entyBean.getServices();
        if (serverNumBeans == null || serverNumBeans.isEmpty()) {
            return;
        }
        for (ServerNumBean serverNumBean : serverNumBeans) {
            serverNumBean.setEntId(entId);
            serverNumBean.setEntName(entyBean.getSEntName());
        }
        // With update status off, the enterprise's rows are deleted first, making the write a full
        // replacement; with it on, the rows are merged.
        if (!SpUserUtils.getInstance().getOrgUpdateStatus()) {
            MySqlFactory.getInstance().getServerNumDbManager().deleteById(entId);
        }
        MySqlFactory.getInstance().getServerNumDbManager().bulkReplace(serverNumBeans);
        if (SpUserUtils.getInstance().getOrgUpdateStatus()) {
            ServerNumCache.getInstance().update(serverNumBeans);
        }
    }

    /**
     * Managers are always deleted and reinserted for the enterprise, so an incremental response
     * replaces the full manager set.
     */
    private void saveEntManagers(EntyBean entyBean, String entId) {
        List<EntManagerBean> managerBeans = entyBean.getEntManagers();
        if (managerBeans != null) {
            for (EntManagerBean entManagerBean : managerBeans) {
                entManagerBean.setSEntId(entId);
            }
        }
        long start = System.currentTimeMillis();
        MySqlFactory.getInstance().getEntManagerDbManager().delete(entId);
        MySqlFactory.getInstance().getEntManagerDbManager().bulkInsert(managerBeans);
        if (SpUserUtils.getInstance().getOrgUpdateStatus()) {
            EntManagerCache.getInstance().update(entId, managerBeans);
        }
        Logger.i(TAG, "-----saveEntManagers 时间 = " + (System.currentTimeMillis() - start));
    }

    private void saveDepartList(List<DepartmentBean> departmentBeen, String entId) {
        long start = System.currentTimeMillis();
        ArrayList<DeptsBean> deptsBeens = OrganizeUtils.getInstance().toDeptsBeanList(departmentBeen, entId);
        Logger.i(TAG, "-----saveDepartList 1 时间 = " + (System.currentTimeMillis() - start));
        // As with service numbers, the delete-first replacement applies only while update status
        // is off.
        if (!SpUserUtils.getInstance().getOrgUpdateStatus()) {
            MySqlFactory.getInstance().getDeptsDbManager().deleteById(entId);
        }
        MySqlFactory.getInstance().getDeptsDbManager().bulkReplace(deptsBeens);
        if (SpUserUtils.getInstance().getOrgUpdateStatus()) {
            DeptCache.getInstance().update(entId, deptsBeens);
        }
        Logger.i(TAG, "-----saveDepartList 2 时间 = " + (System.currentTimeMillis() - start));
    }

    /**
     * With update status on, rows are upserted and the employee cache is updated. With it off, all
     * the enterprise's employees are deleted and replaced, and the cache is left as it is.
     */
    private void saveEmployeeList(List<EmployeeBean> employeeBeens, String entId) {
        long start = System.currentTimeMillis();
        ArrayList<EmpsBean> empBeans = OrganizeUtils.getInstance().toEmpList(employeeBeens, entId);
        if (SpUserUtils.getInstance().getOrgUpdateStatus()) {
            MySqlFactory.getInstance().getEmpsDbManager().bulkUpInsert(empBeans, entId);
            EmpCache.getInstance().update(entId, empBeans);
        } else {
            MySqlFactory.getInstance().getEmpsDbManager().delete(entId);
            MySqlFactory.getInstance().getEmpsDbManager().bulkReplace(empBeans, entId);
        }
        DownloadOrgUtil.getInstance().judgeIsSendProgress(entId);
        Logger.i(TAG, "-----saveEmployeeList 时间 = " + (System.currentTimeMillis() - start));
    }

    /**
     * Employee–department links become employee rows and are upserted after dealMoreDEpt processes
     * them. The stored time is then set to the response time.
     */
    private void saveEmpDeptList(boolean isFriendEnt, List<EmpDeptBean> empDeptBeans, String entId, String updateTime) {
        long start = System.currentTimeMillis();
        ArrayList<EmpsBean> empsBeans = OrganizeUtils.getInstance().empDeptListToEmpList(empDeptBeans, entId);
        MySqlFactory.getInstance().getEmpsDbManager().bulkUpInsert(OrganizeUtils.getInstance().dealMoreDEpt(empsBeans), entId);
        // No earlier save in writeToDB writes this key, so this still reads the time from before
        // this response.
        String cachedTime = (String) SpUserUtils.getInstance().get(entId, "");
        boolean orgUpdateStatus = SpUserUtils.getInstance().getOrgUpdateStatus();
        // Both branches store updateTime; only a full load with update status on also requests the
        // organization again. For example, a stored "" with update status on stores updateTime and
        // then repeats the request.
        if (TextUtils.isEmpty(cachedTime) && orgUpdateStatus) {//全量
            SpUserUtils.getInstance().put(entId, updateTime, true);
            OrganizeUtils.getInstance().getOrganizeEntsById(isFriendEnt, entId);
        } else {
            SpUserUtils.getInstance().put(entId, updateTime, true);//增量
        }
        if (SpUserUtils.getInstance().getOrgUpdateStatus()) {
            // The cache receives the list as returned by empDeptListToEmpList, while the database
            // receives the dealMoreDEpt result.
            EmpCache.getInstance().update(entId, empsBeans);
        }
        DownloadOrgUtil.getInstance().judgeIsSendProgress(entId);
        Logger.i(TAG, "-----saveEmpDeptList 时间 = " + (System.currentTimeMillis() - start));
    }
}
