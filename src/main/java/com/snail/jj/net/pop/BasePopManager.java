/*
 * Discovers proxy servers of one kind and passes the usable ones, ranked fastest first, to
 * registered callbacks. startSelf asks a proxy-management service through NetClient for a JSON
 * list and keeps entries with a known PopAddress. It then adds the direct server, pings them all
 * through the chat SDK, drops slow replies and sorts the rest. Each stage does its work on an io
 * thread and delivers on the main thread, so callbacks run on the main thread. Subclasses choose
 * the kind through getPopType: 1 for im, 2 for upload, 3 for download.
 */
package com.snail.jj.net.pop;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.snail.jj.base.AppUrl;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.Logger;
import com.tortetro.jjchatsdk.PingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class BasePopManager {
    private static final String TAG = BasePopManager.class.getSimpleName();
    /**
     * Shared by every run of this manager; null and repeated callbacks are refused on add, and
     * every callback registered receives each finished list.
     */
    private List<PopCallback> mPopCallbackList = new ArrayList<>();

    /**
     * 添加回调接口
     *
     * @param popCallback
     */
    public void addPopCallback(PopCallback popCallback) {
        if (popCallback != null && !mPopCallbackList.contains(popCallback)) {
            mPopCallbackList.add(popCallback);
        }
    }

    /**
     * 移除回调接口
     * @param popCallback
     */
    public void removePopCallback(PopCallback popCallback) {
        mPopCallbackList.remove(popCallback);
    }

    /**
     * 启动
     */
    public void startSelf() {
        // Each call begins a new run, which normally ends by passing one list, possibly empty, to
        // the callbacks.
        getPopList();
    }

    /**
     * 获取代理参数，远程代理、ping接口测试、排序
     */
    private void getPopList() {
        // The string only triggers the chain; the map step does the blocking network work on an io
        // thread.
        Observable.just("")
                .map(new Func1<String, List<ProxyServer>>() {
                    @Override
                    public List<ProxyServer> call(String string) {
                        List<ProxyServer> proxyServerList = new ArrayList<>();
                        int type;
                        try {
                            // The type picks the management port and is stamped on every parsed
                            // server, so later stages know its kind.
                            type = getPopType();
                            // Connects to the management host on the type's port, for example
                            // 56400 for type 2, sends "GetPop" and reads back the reply text.
                            NetClient netClient = new NetClient(getPopMgrIp(), getPopMgrPort(type));
                            netClient.sendDataWithString("GetPop");
                            String result = netClient.receiveDataFromServer();
                            Logger.i(TAG, "-----result = " + result + "  --- type = " + type);
                            // An empty reply leaves the list empty, which ends the run below with
                            // an empty callback.
                            if (!TextUtils.isEmpty(result)) {

                                Gson gson = new Gson();
                                JSONArray jsonArray = new JSONArray(result);
                                int count = jsonArray.length();
                                for (int i = 0; i < count; i++) {
                                    // The reply must be a JSON array of objects; an element that
                                    // fails to parse ends the loop through the catch, and servers
                                    // already added are kept.
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    String json = jsonObject.toString();
                                    ProxyServer proxyServer = gson.fromJson(json, ProxyServer.class);

                                    proxyServer.type = type;
                                    // A server whose ip matches no known PopAddress gets null and
                                    // is dropped; contains skips servers equal to one already
                                    // kept.
                                    proxyServer.address = PopAddress.getPopAddress(proxyServer.ip);
                                    if (proxyServer.address != null && !proxyServerList.contains(proxyServer)) {
                                        proxyServerList.add(proxyServer);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            Logger.e(TAG, "getPopList", ex);
                            // On any failure, the servers gathered so far, which may be none, are
                            // handled below like a whole reply.
                        }

                        return proxyServerList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ProxyServer>>() {
                    @Override
                    public void call(List<ProxyServer> proxyServerList) {

                        // With no remote servers, the direct server is not added and no ping
                        // happens.
                        if (proxyServerList.isEmpty()) {
                            performCompleteSortPopCallback(proxyServerList);
                        } else {
                            //添加一个不使用proxy 的 proxyServer
                            proxyServerList.add(getNoProxyServer(getPopType()));
                            startPing(proxyServerList);
                        }

                    }
                });
    }

    /**
     * 开始ping 可达性
     *
     * @param proxyServerList
     */
    private void startPing(List<ProxyServer> proxyServerList) {
        //异步测试
        pingAsync(proxyServerList);
    }

    /**
     * 异步ping接口测试
     *
     * @param popList
     */
    private void pingAsync(final List<ProxyServer> popList) {
        Observable.just(popList)
                .map(new Func1<List<ProxyServer>, List<ProxyServer>>() {
                    @Override
                    public List<ProxyServer> call(List<ProxyServer> proxyServerList) {
                        List<ProxyServer> sortList = new ArrayList<>();
                        PingItem[] items = new PingItem[popList.size()];
                        Map<String, ProxyServer> proxyServerMap = new HashMap<>();
                        for (int i = 0; i < popList.size(); i++) {
                            ProxyServer proxyServer = popList.get(i);
                            String ip = CommonUtil.getInetAddress(proxyServer.ip);
                            PingItem ping = new PingItem();
                            ping.sIP = ip;
                            ping.iPort = proxyServer.port;
                            items[i] = ping;
                            proxyServerMap.put(ip + proxyServer.port, proxyServer);
                        }
                        // getPingSync returns the results directly; a null result ends the run
                        // with an empty list.
                        PingItem[] pingItems = ChatClientManager.getInstance().getPingSync(items);
                        if (pingItems == null) return sortList;

                        for (PingItem item : pingItems) {
                            Logger.i(TAG, getPopType() + "---PingSync result = " + item.toString());
                            // Only replies with iMsTime below 1500 are kept, and that time is
                            // copied onto the server for sorting.
                            if (item.iMsTime < 1500) {
                                ProxyServer proxyServer = proxyServerMap.get(item.sIP + item.iPort);
                                proxyServer.time = item.iMsTime;
                                sortList.add(proxyServer);
                            }
                        }
                        return sortList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ProxyServer>>() {
                    @Override
                    public void call(List<ProxyServer> sortList) {
                        // If no server answered fast enough, the empty list still reaches the
                        // callbacks.
                        if (sortList.isEmpty()) {
                            performCompleteSortPopCallback(sortList);
                        } else {
                            sortPopServerList(sortList);
                        }

                    }
                });
    }

    /**
     * ping拿到时间排序
     *
     * @param sortList
     */
    private void sortPopServerList(List<ProxyServer> sortList) {
        // The same list object is sorted in place on an io thread, then delivered.
        Observable.just(sortList)
                .map(new Func1<List<ProxyServer>, List<ProxyServer>>() {
                    @Override
                    public List<ProxyServer> call(List<ProxyServer> proxyServerList) {
                        if (proxyServerList.size() > 1) {
                            Collections.sort(proxyServerList, new ProxyComparator());
                        }
                        return proxyServerList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ProxyServer>>() {
                    @Override
                    public void call(List<ProxyServer> proxyServers) {
                        Logger.i(TAG, "complete sort");
                        performCompleteSortPopCallback(proxyServers);
                    }
                });
    }

    //排序结束后，执行回调
    private synchronized void performCompleteSortPopCallback(List<ProxyServer> popList) {
        // Every callback receives the same list object, so a change made by one is seen by those
        // after it; the loop holds this manager's monitor.
        Logger.i(TAG, "performCompleteSortPopCallback");

        if (mPopCallbackList != null) {
            int size = mPopCallbackList.size();
            Logger.i(TAG, "performCompleteSortPopCallback, size = " + size);
            for (int i = 0; i < size; i++) {
                mPopCallbackList.get(i).onCompleteSortPop(popList);
            }
        }
    }

    private void printList(List<ProxyServer> popList) {
        int size = popList.size();
        for (int i = 0; i < size; i++) {
            ProxyServer server = popList.get(i);

            Logger.i(TAG, "server.ip = " + server.ip + ", " + "server.port = " + server.port + ", time = " + server.time);
        }
    }

    public String getPopMgrIp() {
        // The management host is the same for all three types; only the port differs.
        return AppUrl.getHostProxy();
    }


    /**
     * 拿到不经过proxy 到代理服务器的配置值
     *
     * @return
     */
    public static ProxyServer getNoProxyServer(int type) {
        // Type 1, and any type other than 2 or 3, gets the direct IM host on 9876; type 2 gets the
        // direct file host on 3355, and type 3 the same host on 8086.
        String ip = AppUrl.getHostImDirect();
        int port = 9876;

        if (type == 2) {
            //upload
            ip = AppUrl.getHostFileDirect();
            port = 3355;
        } else if (type == 3) {
            //download
            ip = AppUrl.getHostFileDirect();
            port = 8086;

        }

        // address stays unset, since this server is added after the PopAddress filter.
        ProxyServer proxyServer = new ProxyServer();
        proxyServer.ip = ip;
        proxyServer.port = port;
        proxyServer.type = type;
        return proxyServer;

    }


    /**
     * 代理管理服务的 port
     * 1,im
     * 2,upload
     * 3,download
     *
     * @return
     */
    public int getPopMgrPort(int type) {
        // Type 1 and any unknown type use 53200; type 2 uses 56400 and type 3 uses 53500.
        int port = 53200;

        if (type == 2) {
            //upload
            port = 56400;
        } else if (type == 3) {
            //download
            port = 53500;
        }
        return port;
    }


    /**
     * 获取代理类型
     * 1,im
     * 2,upload
     * 3,download
     * @return
     */
    public abstract int getPopType();

    /**
     * 接口回调
     */
    public interface PopCallback {
        /**
         * 排序完后回调
         *
         * @param popServerList
         */
        void onCompleteSortPop(List<ProxyServer> popServerList);
    }

    private class ProxyComparator implements Comparator<ProxyServer> {

        @Override
        public int compare(ProxyServer o1, ProxyServer o2) {
            // A server with negative time sorts after the others; otherwise times 120 and 300 give
            // -180, so 120 comes first.
            if (o1.time < 0) {
                return 1;
            } else if (o2.time < 0) {
                return -1;
            } else {
                return (int) (o1.time - o2.time);
            }
        }
    }
}
