package com.snail.jj.utils;

import android.os.Handler;
import android.os.Looper;

import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.block.personal.SwitchLanguageUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 表单（待批）未读数缓存：表单 tab 标题和通知角标读取它，变化时通知监听者
 */
public class OfficeFormUnCheckCountCache {

    private static final String TAG = "OfficeFormUnCheckCountCache";

    private static volatile int formUnReadCount;
    private static final Set<UnReadCountListener> listeners = new CopyOnWriteArraySet<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface UnReadCountListener {
        void onUnReadCountCallBack();
    }

    private OfficeFormUnCheckCountCache() {
    }

    public static int getFormUnReadCount() {
        return formUnReadCount;
    }

    public static void setFormUnReadCount(int count) {
        formUnReadCount = Math.max(0, count);
        mainHandler.post(() -> {
            for (UnReadCountListener listener : listeners) {
                listener.onUnReadCountCallBack();
            }
        });
    }

    public static void registUnReadCallListener(UnReadCountListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 单单位时重新取待批列表第一页，用其中的未读数更新缓存
     */
    public static void attackTabUnReadCount() {
        OAService.getFormsByEntId(FormManager.getInstance().getHostByEntId(null), 0, 1, 1, null,
                SwitchLanguageUtil.getInstance().getLocaleLanguage(), true,
                new ResultStringSubscriber(MyApplication.getInstance()) {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            Map<String, Object> map = FormManager.parseFormJson(0, json);
                            Object unread = map.get("unreadCount");
                            if (unread != null) {
                                setFormUnReadCount((int) unread);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "attackTabUnReadCount: " + e.getMessage());
                        }
                    }
                });
    }
}
