/*
 * A lazily created singleton caches pinyin units for every sub-forum name in the application's
 * category data, keyed by father and child index. buildPinyinUnits starts one background thread
 * that converts each name and stores it, and getPinyinList looks entries up. Both methods and the
 * thread's writes lock on the manager, so lookups during a build see whatever has been stored so
 * far.
 */
package com.snail.jj.block.snailbar;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.contacts.pinyinsearch.model.PinyinUnit;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.block.snailbar.bean.BarMsg;
import com.snail.jj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 缓存论坛分类名称的拼音数据
 */
public class PagerCacheManager {

    //单例对象
    private static PagerCacheManager sInstance;
    /**
     * Keys have the form "father-child", e.g. "1-2"; values are the pinyin units of that forum's
     * name.
     */
    private HashMap<String, List<PinyinUnit>> mPagerCache = new HashMap<>();
    /**
     * True while a build thread is running. Guarded by this object's monitor.
     */
    private boolean mBuildRunning;

    private PagerCacheManager() {
    }

    /**
     * Double-checked creation.
     */
    public static PagerCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (PagerCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new PagerCacheManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * create pinyin data
     */
    public synchronized void buildPinyinUnits() {
        // Once any entry exists, or a build is running, the build is skipped. Nothing here removes entries.
        if (mBuildRunning || !mPagerCache.isEmpty()) {
            return;
        }
        // Without category data nothing is built; a network-error toast is shown and mBuildRunning
        // stays false, so a later call can try again.
        if (MyApplication.getInstance().getBarPageMsg() == null) {
            ToastUtil.getInstance().showToastBottom(MyApplication.getInstance(),
                    R.string.net_error_notice);
            return;
        }
        mBuildRunning = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    List<BarMsg.FatherBean> catlist = MyApplication.getInstance()
                            .getBarPageMsg().Variables.catlist;
                    for (int i = 0; i < catlist.size(); i++) {
                        for (int j = 0; j < catlist.get(i).catForumList.size(); j++) {
                            List<PinyinUnit> units = new ArrayList<PinyinUnit>();
                            //拼接汉语拼音
                            PinyinUtil.chineseStringToPinyinUnit(catlist.get(i).catForumList.get(j).name, units);
                            synchronized (PagerCacheManager.this) {
                                // The lock is taken only around each put, so conversions run
                                // without blocking getPinyinList.
                                mPagerCache.put(i + "-" + j, units);
                            }
                        }
                    }
                } finally {
                    synchronized (PagerCacheManager.this) {
                        mBuildRunning = false;
                    }
                }
            }
        }.start();

    }

    /**
     * get pinyin data
     *
     * @param fatherIndex 一级分类索引
     * @param childIndex  二级分类索引
     * @return List<PinyinUnit> 拼接后的拼音数据
     */
    public synchronized List<PinyinUnit> getPinyinList(int fatherIndex, int childIndex) {
        // Returns null for indices not yet built or not present in the category data.
        return mPagerCache.get(fatherIndex + "-" + childIndex);
    }

}
