/*
 * Applies the best proxies found by PopManager to the AppUrl connection settings and drives
 * reconnection of the chat link. initPop installs the callback and starts discovery. For im, a
 * different best server causes logout and reconnect unless a gray ip-port is set, while upload and
 * download accept only their first result. startPop later moves through the saved im list, one
 * server per call.
 */
package com.snail.jj.net.pop;

import android.text.TextUtils;

import com.snail.jj.base.AppUrl;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.XmppTools;

import java.util.List;

public class PopManagerHelper {
    public static final String TAG = PopManagerHelper.class.getSimpleName();

    private static volatile PopManagerHelper ourInstance;
    /**
     * Record per type that a server has been applied; forceSetConnectPop sets them too, which
     * makes later automatic upload and download results be ignored.
     */
    private boolean xmppPopSetted = false;
    private boolean uploadPopSetted = false;
    private boolean downloadPopSetted = false;

    private List<ProxyServer> proxyList;
    /**
     * Position in the im list for the next startPop; reset to 0 when a new best im server is
     * applied.
     */
    private int proxyIndex;

    public static PopManagerHelper getInstance() {
        if (ourInstance == null) {
            ourInstance = new PopManagerHelper();
        }
        return ourInstance;
    }

    private PopManagerHelper() {
    }

    public void initPop() {
        PopManager popManager = PopManager.getInstance();
        popManager.setProxyPopCallback(new PopManager.ProxyPopCallback() {
            @Override
            public void bestProxyPopCallback(ProxyServer proxyServer) {
                if (proxyServer != null) {
                    Logger.i(TAG, "bestProxyPopCallback() proxy server ip = " + proxyServer.ip + ":" + proxyServer.port
                            + ", type = " + proxyServer.type + ", popAddress = " + (proxyServer.address != null ? proxyServer.address.toString() : ""));
                    setConnectPop(proxyServer);
                }
            }
        });
        popManager.start();
    }

    /**
     * 设置最优代理，上传和下载仅能设置一次
     *
     * @param proxyServer
     */
    private void setConnectPop(ProxyServer proxyServer) {
        if (proxyServer != null) {
            if (proxyServer.type == 1) {
                //xmpp

                if (xmppPopSetted) {
                    //设置过最优地址
                } else {
                    // For im the flag is only recorded; unlike upload and download, every later im
                    // result is still checked below.
                    xmppPopSetted = true;
                }

                //没有存在灰度ip地址
                if (TextUtils.isEmpty(ChatLoginManager.getInstance().getsGrayIpPort())) {

                    // Reconnects only when the best server's host or port differs from the current
                    // one; a result equal to both changes nothing.
                    if (!(proxyServer.ip.equals(AppUrl.HOST_IM_REAL) && proxyServer.port == AppUrl.PORT_IM_REAL)) {
                        Logger.i(TAG, "上次不是最优地址 ip = " + proxyServer.ip + "  port = " + proxyServer.port);

                        AppUrl.HOST_IM_REAL = proxyServer.ip;
                        AppUrl.PORT_IM_REAL = proxyServer.port;
                        // The rotation restarts at the head of the saved list, which is this same
                        // server because PopManager saves the list before reporting it.
                        proxyIndex = 0;
                        // AppUrl is updated before logout and the reconnect are triggered.
                        XmppTools.getInstance().chatLogout();
                        ChatLoginManager.getInstance().setDisConnectedState();
                        ChatLoginManager.getInstance().postReconnect(0);

                    }
                }


            } else if (proxyServer.type == 3) {
                //下载的
                if (downloadPopSetted) {
                    //设置过最优地址，不再设置

                } else {
                    // Only the first download result is applied; later runs leave host and port as
                    // set.
                    downloadPopSetted = true;
                    AppUrl.HOST_FILE_DOWNLOAD_REAL = proxyServer.ip;
                    AppUrl.PORT_FILE_DOWNLOAD_REAL = proxyServer.port;
                }
            } else if (proxyServer.type == 2) {
                //上传
                if (uploadPopSetted) {
                    //设置过最优地址，不再设置
                } else {
                    uploadPopSetted = true;
                    AppUrl.HOST_FILE_UPLOAD_REAL = proxyServer.ip;
                    AppUrl.PORT_FILE_UPLOAD_REAL = proxyServer.port;
                }
            }
        }

    }

    public boolean isXmppPopSetted() {
        return xmppPopSetted;
    }


    /**
     * 强制设置某一类的proxyServer
     *
     * @param proxyServer
     * @param force
     */
    public void forceSetConnectPop(ProxyServer proxyServer, boolean force) {

        if (proxyServer != null) {
            if (force) {
                // Forcing also sets the flag, so later automatic results of that type are ignored;
                // the im branch does not trigger a reconnect. With force false nothing changes.
                if (proxyServer.type == 1) {
                    //xmpp
                    xmppPopSetted = true;
                    AppUrl.HOST_IM_REAL = proxyServer.ip;
                    AppUrl.PORT_IM_REAL = proxyServer.port;

                } else if (proxyServer.type == 3) {
                    //下载的
                    downloadPopSetted = true;
                    AppUrl.HOST_FILE_DOWNLOAD_REAL = proxyServer.ip;
                    AppUrl.PORT_FILE_DOWNLOAD_REAL = proxyServer.port;
                } else if (proxyServer.type == 2) {
                    //上传
                    uploadPopSetted = true;
                    AppUrl.HOST_FILE_UPLOAD_REAL = proxyServer.ip;
                    AppUrl.PORT_FILE_UPLOAD_REAL = proxyServer.port;
                }
            }
        }

    }


    /**
     * 切换到下一条xmpp代理线路并重连
     */
    public void startPop() {
        proxyList = PopManager.getInstance().getPopListByType(1);
        // Does nothing until an im list has arrived; the list for type 1 is never null.
        if (proxyList.isEmpty()) return;

        // Wraps around: with three servers the indexes go 0, 1, 2, 0, and an index past a list
        // that shrank starts again at 0.
        if (proxyIndex >= proxyList.size()) {
            proxyIndex = 0;
        }

        ProxyServer proxyServer = proxyList.get(proxyIndex);
        AppUrl.HOST_IM_REAL = proxyServer.ip;
        AppUrl.PORT_IM_REAL = proxyServer.port;
        ChatLoginManager.getInstance().setDisConnectedState();
        XmppTools.getInstance().chatLogout();
        ChatLoginManager.getInstance().postReconnect(0);

        // The index advances after use, so right after a best-server switch the first call
        // reconnects to that same server and the next call moves to the second.
        proxyIndex++;
    }
}
