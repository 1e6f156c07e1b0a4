/*
 * Keeps one shared copy of the user's approval "merge info" (the list of companies whose approvals
 * are merged, with their ids, names, OA domains and theme colours) and runs the approval-form
 * requests that depend on it. Public calls only queue messages on a private worker thread. The
 * worker's WorkHandler makes the OAService request, parses or sorts the result, and sends it back
 * under the same message code to MainThreadHandler, which posts it on the event bus from the main
 * thread. Merge info is persisted as JSON in user shared preferences, so the cache survives
 * restarts and the worker and main thread exchange it through that store. Host, name and theme
 * lookups read the cached merge info and fall back to defaults when it is missing.
 */
package com.snail.jj.block.oa.snail.ui.form;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.oa.snail.bean.Form;
import com.snail.jj.block.oa.snail.bean.FormInfo;
import com.snail.jj.block.oa.snail.bean.FormMergeInfo;
import com.snail.jj.block.personal.SwitchLanguageUtil;
import com.snail.jj.comparator.FormComparator;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.FormInfoEvent;
import com.snail.jj.event.FormMergeInfoErrorEvent;
import com.snail.jj.event.FormPageEvent;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.OfficeFormUnCheckCountCache;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormManager {
    private static final String TAG = "FormManager";
    /**
     * Message codes used in both directions: a request and its reply share the same value, so each
     * handler's switch matches them one to one.
     */
    private static final int WORK_THREAD_GET_OA_MERGER_INFO = 0;
    private static final int WORK_THREAD_SEARCH_FORM = 1;
    private static final int WORK_THREAD_PAGE_FORM = 2;
    /**
     * Built lazily by getInstance with a double null check under the class lock, so concurrent
     * first callers share one worker thread.
     */
    private static FormManager instance;
    private Handler workHandler;
    private Handler mainHandler;
    private FormMergeInfo formMergeInfo;

    private static final String KEY_ENT_ID = "key_ent_id";
    private static final String KEY_FORM_TYPE = "key_form_type";
    private static final String KEY_PAGE_INDEX = "key_page_index";

    public boolean isFormContinue() {
        return isFormContinue;
    }

    public void setFormContinue(boolean formContinue) {
        isFormContinue = formContinue;
    }

    private boolean isFormContinue;

    /**
     * The worker thread starts here and stays running for the life of the singleton. Merge info is
     * seeded from preferences so lookups work before any network reply.
     */
    private FormManager() {
        HandlerThread thread = new HandlerThread("formManager");
        thread.start();
        workHandler = new WorkHandler(thread.getLooper());
        mainHandler = new MainThreadHandler();
        formMergeInfo = initFormMergeInfo();
    }

    public static FormManager getInstance() {
        if (instance == null) {
            synchronized (FormManager.class) {
                if (instance == null) {
                    instance = new FormManager();
                }
            }
        }
        return instance;
    }

    /**
     * One-shot callback: MainThreadHandler calls it after the next merge-info result and then
     * clears it, so callers must register again for each load.
     */
    private OnOaMergeInfoLoadListener onOaMergeInfoLoadListener;

    public void setOnOaMergeInfoLoadListener(OnOaMergeInfoLoadListener onOaMergeInfoLoadListener) {
        this.onOaMergeInfoLoadListener = onOaMergeInfoLoadListener;
    }

    /**
     * The setter and getter are synchronized, but other methods here read and write the field
     * directly.
     */
    private synchronized void setFormMergeInfo(FormMergeInfo formMergeInfo) {
        this.formMergeInfo = formMergeInfo;
    }

    public synchronized FormMergeInfo getFormMergeInfo() {
        return formMergeInfo;
    }

    /**
     * Returns the id of the first company, in the stored sorted order, whose canApplyForm flag is
     * true. With no merge info, no data or no such company, it returns Constants.SNAIL_ENTER_ID.
     */
    public String getEntId(){
        if (formMergeInfo != null) {
            List<FormMergeInfo.DataBean> data = formMergeInfo.getData();
            if (data != null) {
                for (FormMergeInfo.DataBean dataBean : data) {
                    if (dataBean.isCanApplyForm()) {
                        return dataBean.getEntId();
                    }
                }
            }
        }
        return Constants.SNAIL_ENTER_ID;
    }

    /**
     * 获得审批合并列表
     */
    public void getOaMergeInfo() {
        // The cached preference copy is posted at once so subscribers can render before the
        // refresh. The worker request that follows may post again, or post an error event.
        FormMergeInfo formMergeInfo = initFormMergeInfo();
        if (formMergeInfo != null) {
            FormManager.getInstance().setFormMergeInfo(formMergeInfo);
            BusProvider.getInstance().post(formMergeInfo);
        }
        workHandler.sendEmptyMessage(WORK_THREAD_GET_OA_MERGER_INFO);
    }

    /**
     * 搜索审批单
     */
    public void getMergeForms(int type, String key) {
        // The form type travels in arg1 and the search key in obj. The worker reads them back from
        // the same slots.
        Message message = Message.obtain();
        message.what = WORK_THREAD_SEARCH_FORM;
        message.arg1 = type;
        message.obj = key;
        workHandler.sendMessage(message);

    }

    /**
     * 按页码获取审批列表
     */
    public void getMergeFormsByPage(String entId, int type, int pageIndex) {
        // Three values are needed, more than the arg fields hold, so they go in a Bundle under the
        // KEY_* constants.
        Message message = Message.obtain();
        message.what = WORK_THREAD_PAGE_FORM;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ENT_ID, entId);
        bundle.putInt(KEY_FORM_TYPE, type);
        bundle.putInt(KEY_PAGE_INDEX, pageIndex);
        message.setData(bundle);
        workHandler.sendMessage(message);
    }


    public interface OnOaMergeInfoLoadListener {
        void onOaMergeInfoLoad();
    }

    private final class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WORK_THREAD_SEARCH_FORM:
                    final String key = (String) msg.obj;
                    final int type = msg.arg1;
                    OAService.getMergeForms(type, key, 10, SwitchLanguageUtil.getInstance().getLocaleLanguage(), new ResultStringSubscriber(MyApplication.getInstance()) {
                        @Override
                        public void onSuccess(String jsonData) {
                            // Parsing and sorting run on the worker thread. Only the finished
                            // FormInfoEvent is handed to the main thread.
                            FormInfo formInfo = parseJson(type, jsonData);
                            sortForms(formInfo);
                            Message message = Message.obtain();
                            message.what = WORK_THREAD_SEARCH_FORM;
                            message.obj = new FormInfoEvent(type, formInfo);
                            mainHandler.sendMessage(message);
                        }

                        @Override
                        public void onError(com.tamic.novate.Throwable error) {
                            super.onError(error);
                            Message message = Message.obtain();
                            message.what = WORK_THREAD_SEARCH_FORM;
                            // On failure, an event with a null FormInfo is still delivered so
                            // listeners can stop waiting. The main handler then skips the
                            // unread-count update.
                            message.obj = new FormInfoEvent(type, null);
                            mainHandler.sendMessage(message);
                        }
                    });
                    break;
                case WORK_THREAD_GET_OA_MERGER_INFO:
                    // Shared preferences are the hand-off to the main thread. Success stores the
                    // sorted JSON, and any other outcome stores "". The main handler then rereads
                    // it after onCompleted or onError.
                    OAService.getOaMergeInfo(new ResultSubscriber<FormMergeInfo>(MyApplication.getInstance()) {
                        @Override
                        public void onSuccess(FormMergeInfo formMergeInfo) {
                            // Code 0 marks a successful reply. The data is sorted with
                            // FormComparator before saving, so every later reader (getEntId,
                            // sortForms, lookups) sees that order.
                            if (null != formMergeInfo && formMergeInfo.getCode() == 0) {
                                if (formMergeInfo.getData() != null) {
                                    List<FormMergeInfo.DataBean> data = formMergeInfo.getData();
                                    Collections.sort(data, new FormComparator());
                                    formMergeInfo.setData(data);
                                }
                                String json = new Gson().toJson(formMergeInfo);
                                SpUserUtils.getInstance().saveFormMergeInfo(json);
                            } else {
                                // An empty string makes initFormMergeInfo return null, which the
                                // main handler turns into a FormMergeInfoErrorEvent.
                                SpUserUtils.getInstance().saveFormMergeInfo("");
                            }
                        }

                        @Override
                        public void onError(com.tamic.novate.Throwable error) {
                            super.onError(error);
                            SpUserUtils.getInstance().saveFormMergeInfo("");
                            Message message = Message.obtain();
                            message.what = WORK_THREAD_GET_OA_MERGER_INFO;
                            mainHandler.sendMessage(message);
                        }

                        /**
                         * 请求完成后才向主线程发消息，通知主线程分发
                         */
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            Message message = Message.obtain();
                            message.what = WORK_THREAD_GET_OA_MERGER_INFO;
                            mainHandler.sendMessage(message);
                        }
                    });
                    break;
                case WORK_THREAD_PAGE_FORM:
                    Bundle bundle = msg.getData();
                    final String entId = bundle.getString(KEY_ENT_ID);
                    final int formType = bundle.getInt(KEY_FORM_TYPE);
                    int pageIndex = bundle.getInt(KEY_PAGE_INDEX);
                    // Built before the request so that success and error both deliver entId and
                    // type. forms stays unset when the request fails or parsing throws.
                    final FormPageEvent formPageEvent = new FormPageEvent();
                    formPageEvent.entId = entId;
                    formPageEvent.type = formType;
                    // The host is resolved from entId through getHostByEntId. Page size is 10,
                    // there is no search key, and false is passed where the search dialog passes
                    // true.
                    OAService.getFormsByEntId(getHostByEntId(entId), formType, pageIndex, 10, null, SwitchLanguageUtil.getInstance().getLocaleLanguage(), false, new ResultStringSubscriber(MyApplication.getInstance()) {
                        @Override
                        public void onSuccess(String jsonData) {
                            List<Form> formList;
                            try {
                                Map<String, Object> map = parseFormJson(formType, jsonData);
                                // Unchecked cast: parseFormJson always stores a List<Form> under
                                // "entities".
                                formList = (List<Form>) map.get("entities");
                                formPageEvent.forms = formList;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Message message = Message.obtain();
                            message.what = WORK_THREAD_PAGE_FORM;
                            message.obj = formPageEvent;
                            mainHandler.sendMessage(message);
                        }

                        @Override
                        public void onError(com.tamic.novate.Throwable error) {
                            super.onError(error);
                            Message message = Message.obtain();
                            message.what = WORK_THREAD_PAGE_FORM;
                            message.obj = formPageEvent;
                            mainHandler.sendMessage(message);
                        }
                    });
                    break;
            }
        }
    }


    /**
     * Missing or empty preference JSON yields null, which callers treat as "no merge info".
     */
    private FormMergeInfo initFormMergeInfo() {
        String json = SpUserUtils.getInstance().getFormMergeInfo();
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, FormMergeInfo.class);
        } else {
            return null;
        }
    }

    /**
     * 审批单排序
     */
    private void sortForms(FormInfo formInfo) {
        // Reloads from preferences when the cache was cleared, for example by destroy.
        if (formMergeInfo == null) {
            formMergeInfo = initFormMergeInfo();
        }
        if (formInfo != null && formInfo.getData() != null && formMergeInfo != null && formMergeInfo.getData() != null) {
            List<MultiFormBean> formData = formInfo.getData();
            List<FormMergeInfo.DataBean> dataBeans = formMergeInfo.getData();
            List<MultiFormBean> androidForm = new ArrayList<>();
            // Reorders the search result to match the merge-info company order. For each company,
            // its first matching form bean is kept. Beans for companies not in the merge info are
            // dropped. Example: merge order [A, B, C] with beans [C, A, D] gives [A, C].
            for (FormMergeInfo.DataBean dataBean : dataBeans) {
                for (MultiFormBean formBean : formData) {
                    if (formBean.getEntId().equals(dataBean.getEntId())) {
                        androidForm.add(formBean);
                        break;
                    }
                }
            }
            formInfo.setData(androidForm);
        }
    }

    /**
     * 得到审批主页
     */
    public String getHostByEntId(String entId) {
        // With no cached merge info, it returns the default OA base URL. A single company with an
        // empty entId gets that company's domain. Otherwise the company with the equal id is used.
        // If there are several companies and entId is null (as from the search dialog), nothing
        // matches and the base URL is returned.
        if (formMergeInfo == null) {
            return AppUrl.getBaseUrlOaSnail();
        }
        if (formMergeInfo.getData() != null) {
            if (formMergeInfo.getData().size() == 1 && TextUtils.isEmpty(entId)) {
                return formMergeInfo.getData().get(0).getOADomain();
            } else {
                for (FormMergeInfo.DataBean dataBean : formMergeInfo.getData()) {
                    if (dataBean.getEntId().equals(entId)) {
                        return dataBean.getOADomain();
                    }
                }
            }
        }
        return AppUrl.getBaseUrlOaSnail();
    }

    /**
     * 得到公司名称
     */
    public String getEntNameById(String entId) {
        // An empty id, an unknown id and a null stored name all produce "".
        if (TextUtils.isEmpty(entId)) {
            return "";
        }
        if (formMergeInfo != null && formMergeInfo.getData() != null) {
            for (FormMergeInfo.DataBean dataBean : formMergeInfo.getData()) {
                if (dataBean.getEntId().equals(entId)) {
                    String entName = dataBean.getEntName();
                    if (entName == null) {
                        entName = "";
                    }
                    return entName;
                }
            }
        }
        return "";
    }

    /**
     * 得到主题色
     */
    public String getEntThemeById(String entId) {
        // "#F08200" is the fallback colour for an empty id, an unknown id, or a company whose
        // stored theme is empty.
        String entTheme = "#F08200";
        if (TextUtils.isEmpty(entId)) {
            return entTheme;
        }
        if (formMergeInfo != null && formMergeInfo.getData() != null) {
            for (FormMergeInfo.DataBean dataBean : formMergeInfo.getData()) {
                if (dataBean.getEntId().equals(entId)) {
                    entTheme = dataBean.getEntTheme();
                    if (TextUtils.isEmpty(entTheme)) {
                        entTheme = "#F08200";
                    }
                    return entTheme;
                }
            }
        }
        return entTheme;
    }

    public void destroy() {
        // Only the in-memory copy is cleared. Preferences keep the JSON, so sortForms can reload
        // it, while host, name and theme lookups use their defaults until it is set again.
        formMergeInfo = null;
    }

    /**
     * Parses the multi-company search reply into one MultiFormBean per company. Fields depend on
     * type: 0 and 3 read Applyer, FormApproveId and IsRead with view type "view". 1 and 4 read
     * ApplyTime, Approver and FormHeaderId with "trace". 2 and 5 read Applyer, Approver and
     * FormHeaderId with "trace". Other types keep only the common fields. An empty reply returns
     * an empty FormInfo.
     */
    private FormInfo parseJson(int type, String jsonData) {
        FormInfo formInfo = new FormInfo();
        if (TextUtils.isEmpty(jsonData)) return formInfo;
        try {
            JSONObject object = new JSONObject(jsonData);
            formInfo.setCode(object.getInt("Code"));
            formInfo.setMessage(object.getString("Message"));
            JSONArray jsonArray = object.getJSONArray("Data");
            List<MultiFormBean> data = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    MultiFormBean formBean = new MultiFormBean();
                    // UnreadCount is optional. Count, EntId and each form's fields are required,
                    // and a missing one throws JSONException.
                    if (obj.has("UnreadCount")) {
                        formBean.setUnreadCount(obj.getInt("UnreadCount"));
                    }
                    String entId = obj.getString("EntId");
                    formBean.setEntId(entId);
                    formBean.setType(type);
                    // The company name comes from the cached merge info, so it is "" when that
                    // cache has no entry for this id.
                    formBean.setCompanyName(FormManager.getInstance().getEntNameById(entId));
                    formBean.setCount(obj.getInt("Count"));
                    List<Form> list = new ArrayList<>();
                    Object listObject = obj.get("List");
                    // org.json returns JSONObject.NULL for a JSON null, and its toString is
                    // "null". Such companies get an empty form list instead of a failed
                    // getJSONArray.
                    if (listObject != null && !"null".equals(listObject.toString())) {
                        JSONArray array = obj.getJSONArray("List");
                        if (array != null) {
                            for (int k = 0; k < array.length(); k++) {
                                JSONObject dataJson = array.getJSONObject(k);
                                Form form = new Form();
                                // Each form's uid is set to the current login token from
                                // preferences.
                                form.setUid(SpUserUtils.getInstance().getToken());
                                form.setTitle(dataJson.getString("FormName"));
                                form.setWaitTime(dataJson.getString("WaitTime"));
                                if (type == 0 || type == 3) {
                                    form.setApplyEmp(dataJson.getString("Applyer"));
                                    form.setApproveId(dataJson.getString("FormApproveId"));
                                    form.setIsRead(dataJson.getString("IsRead"));
                                    form.setViewType("view");

                                } else if (type == 1 || type == 4) {
                                    form.setApplyTime(dataJson.getString("ApplyTime"));
                                    form.setApproveEmp(dataJson.getString("Approver"));
                                    form.setApproveId(dataJson.getString("FormHeaderId"));
                                    form.setViewType("trace");

                                } else if (type == 2 || type == 5) {
                                    form.setApplyEmp(dataJson.getString("Applyer"));
                                    form.setApproveEmp(dataJson.getString("Approver"));
                                    form.setApproveId(dataJson.getString("FormHeaderId"));
                                    form.setViewType("trace");
                                }
                                form.setFormKind(dataJson.getString("FormKind"));
                                form.setFormNo(dataJson.getString("FormNo"));
                                list.add(form);
                            }
                        }
                    }
                    formBean.setList(list);
                    data.add(formBean);
                }
            }

            // The list is attached only after every company parsed. A JSONException part-way
            // leaves data unset, while code and message may already be filled.
            formInfo.setData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return formInfo;
    }

    /**
     * Bound to the main looper, so every bus post and listener call below runs on the UI thread.
     */
    private final class MainThreadHandler extends Handler {
        public MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WORK_THREAD_PAGE_FORM:
                    FormPageEvent formPageEvent = (FormPageEvent) msg.obj;
                    BusProvider.getInstance().post(formPageEvent);
                    break;
                case WORK_THREAD_SEARCH_FORM:
                    FormInfoEvent formInfoEvent = (FormInfoEvent) msg.obj;
                    // Only type 0 replies refresh the global unread badge. The count is the sum of
                    // each company's UnreadCount, e.g. 2 + 0 + 5 = 7.
                    if(formInfoEvent.type == 0){
                        if(formInfoEvent.formInfo != null){
                            List<MultiFormBean> list = formInfoEvent.formInfo.getData();
                            if(list != null){
                                int unreadCount = 0;
                                for(MultiFormBean multiFormBean : list){
                                    unreadCount += multiFormBean.getUnreadCount();
                                }
                                OfficeFormUnCheckCountCache.setFormUnReadCount(unreadCount);
                            }
                        }
                    }
                    BusProvider.getInstance().post(formInfoEvent);
                    break;
                case WORK_THREAD_GET_OA_MERGER_INFO:
                    // Rereads the JSON the worker just stored. Whether or not a copy was already
                    // cached, a non-null result replaces the cache and is posted. A null result
                    // posts an error event and leaves the current cache untouched.
                    FormMergeInfo formMergeInfo = initFormMergeInfo();
                    if (FormManager.getInstance().getFormMergeInfo() == null) {
                        if (formMergeInfo != null) {
                            FormManager.getInstance().setFormMergeInfo(formMergeInfo);
                            BusProvider.getInstance().post(formMergeInfo);
                        } else {
                            BusProvider.getInstance().post(new FormMergeInfoErrorEvent());
                        }
                    } else {
                        if (formMergeInfo != null) {
                            FormManager.getInstance().setFormMergeInfo(formMergeInfo);
                            BusProvider.getInstance().post(formMergeInfo);
                        } else {
                            BusProvider.getInstance().post(new FormMergeInfoErrorEvent());
                        }
                    }
                    if (onOaMergeInfoLoadListener != null) {
                        onOaMergeInfoLoadListener.onOaMergeInfoLoad();
                        onOaMergeInfoLoadListener = null;
                    }
                    break;
            }
        }
    }

    /**
     * Static parser for a single-company page reply, shared with FormSearchDialog. The map always
     * has "entities" (a list, empty by default) and "count" (0 by default). "unreadCount" is added
     * only on code 0 and is nonzero only for type 0. A null reply returns the defaults. Malformed
     * JSON throws to the caller.
     */
    public static Map<String, Object> parseFormJson(int type, String jsonData) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        List<Form> list = new ArrayList<>();
        map.put("entities", list);
        map.put("count", 0);
        if (jsonData == null) return map;
        JSONObject object = new JSONObject(jsonData);
        int code = object.getInt("Code");
        if (code == 0) {
            JSONObject data = object.getJSONObject("Data");
            int unreadCount = 0;
            if (type == 0) {
                unreadCount = data.getInt("UnreadCount");
            }
            JSONArray array = data.getJSONArray("List");
            int total = data.getInt("Count");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Form form = new Form();
                form.setUid(SpUserUtils.getInstance().getToken());
                form.setTitle(obj.getString("FormName"));
                form.setWaitTime(obj.getString("WaitTime"));
                // Unlike parseJson, only types 0 and 1 have their own branch here. Every other
                // type reads Applyer, Approver and FormHeaderId.
                if (type == 0) {
                    form.setApplyEmp(obj.getString("Applyer"));
                    form.setApproveId(obj.getString("FormApproveId"));
                    form.setIsRead(obj.getString("IsRead"));
                    form.setViewType("view");

                } else if (type == 1) {
                    form.setApplyTime(obj.getString("ApplyTime"));
                    form.setApproveEmp(obj.getString("Approver"));
                    form.setApproveId(obj.getString("FormHeaderId"));
                    form.setViewType("trace");

                } else {
                    form.setApplyEmp(obj.getString("Applyer"));
                    form.setApproveEmp(obj.getString("Approver"));
                    form.setApproveId(obj.getString("FormHeaderId"));
                    form.setViewType("trace");
                }
                form.setFormKind(obj.getString("FormKind"));
                form.setFormNo(obj.getString("FormNo"));
                list.add(form);
            }
            map.put("entities", list);
            map.put("count", total);
            map.put("unreadCount", unreadCount);
        } else {
            // A non-zero code shows the server Message as a toast over the current activity and
            // returns the empty defaults.
            String msg = object.getString("Message");
            ToastUtil.getInstance().showToastBottom(MyApplication.getInstance().getCurrentActivity(), msg);
        }

        return map;
    }
}
