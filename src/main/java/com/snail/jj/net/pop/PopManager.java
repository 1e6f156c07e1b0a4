/*
 * Gathers the ranked server lists from the im, upload and download managers and passes the first
 * server of each to one outer callback. start registers this object with all three singletons and
 * starts their discovery. Each finished list is copied into the list for its type, where
 * getPopListByType reads it.
 */
package com.snail.jj.net.pop;

import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PopManager implements BasePopManager.PopCallback {
    private static final String TAG = PopManager.class.getSimpleName();
    private static volatile PopManager ourInstance;
    /**
     * One list per type, replaced whole by each non-empty result; an empty result leaves the
     * previous list as it was.
     */
    private List<ProxyServer> XmppPopList = new ArrayList<>(2);
    private List<ProxyServer> UploadPopList = new ArrayList<>(2);
    private List<ProxyServer> DownloadPopList = new ArrayList<>(2);
    private ProxyPopCallback mProxyPopCallback;


    public static PopManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new PopManager();
        }
        return ourInstance;
    }

    private PopManager() {
    }

    public void setProxyPopCallback(ProxyPopCallback proxyPopCallback) {
        mProxyPopCallback = proxyPopCallback;
    }


    /**
     * 启动
     */
    public void start() {
        BasePopManager xmppPopMgr = XmppPopManager.getInstance();
        xmppPopMgr.addPopCallback(this);
        xmppPopMgr.startSelf();

        BasePopManager uploadPopMgr = UploadPopManager.getInstance();
        uploadPopMgr.addPopCallback(this);
        uploadPopMgr.startSelf();

        BasePopManager downPopMgr = DownloadPopManager.getInstance();
        downPopMgr.addPopCallback(this);
        downPopMgr.startSelf();

    }


    @Override
    public void onCompleteSortPop(List<ProxyServer> popList) {
        // The first server is the fastest after sorting and also carries the type; an empty list
        // has no type, so nothing is saved or reported.
        Logger.i(TAG, "onCompleteSortPop, list.size = " + popList.size());
        ProxyServer server = null;
        if (popList.size() > 0) {
            server = popList.get(0);
        }
        if (server != null) {
            savePopList(server.type, popList);
            performBestPopCallback(server);
        }
    }


    private void savePopList(int type, List<ProxyServer> list) {
        // Types other than 1, 2 and 3 are ignored.
        switch (type) {
            case 1:
                XmppPopList.clear();
                XmppPopList.addAll(list);
                break;
            case 2:
                UploadPopList.clear();
                UploadPopList.addAll(list);
                break;
            case 3:
                DownloadPopList.clear();
                DownloadPopList.addAll(list);
                break;
        }
    }


    /**
     * 根据类型拿pop列表
     *
     * @param popType
     * @return
     */
    public List<ProxyServer> getPopListByType(int popType) {
        // Returns the live list rather than a copy, and null for an unknown type; later
        // replacements show up in the returned list.
        switch (popType) {
            case 1:
                return XmppPopList;
            case 2:
                return UploadPopList;
            case 3:
                return DownloadPopList;
        }

        return null;
    }


    /**
     * 外部回调某个 proxy 的最优方案
     *
     * @param proxyServer
     */
    private void performBestPopCallback(ProxyServer proxyServer) {

        if (mProxyPopCallback != null) {
            // The outer callback runs while holding the PopManager class lock.
            synchronized (PopManager.class) {
                mProxyPopCallback.bestProxyPopCallback(proxyServer);
            }
        }
    }

    public interface ProxyPopCallback {
        void bestProxyPopCallback(ProxyServer server);
    }

}
