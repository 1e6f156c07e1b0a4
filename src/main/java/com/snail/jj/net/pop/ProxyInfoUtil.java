/*
 * Builds and caches the proxy address list from the proxy JSON held in SpUtils. Gson parses the
 * JSON into a ProxyInfo, and each list entry becomes a PopAddress. The static list doubles as the
 * cache and is filled only while empty. A blank or unparsable load therefore leaves it empty and
 * is tried again on the next call, while a filled list is returned as is.
 */
package com.snail.jj.net.pop;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.snail.jj.net.pop.bean.ProxyInfo;
import com.snail.jj.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class ProxyInfoUtil {

    /**
     * Shared cache: getAddressList returns this same list object, so a caller that changes the
     * returned list changes the cache.
     */
    public static List<PopAddress> addressList = new ArrayList<>();

    public static synchronized List<PopAddress> getAddressList() {

        // The non-empty check makes the JSON read and parse happen only until the first call that
        // adds at least one entry.
        if (addressList.isEmpty()) {

            String proxyJson = SpUtils.getInstance().getProxyJson();
            Log.i("BasePopManager", "---addressList = " + proxyJson);
            if (!TextUtils.isEmpty(proxyJson)) {

                try {
                    ProxyInfo proxyInfo = new Gson().fromJson(proxyJson, ProxyInfo.class);
                    List<ProxyInfo.ListBean> list = proxyInfo.getList();
                    if (list != null) {
                        for (ProxyInfo.ListBean bean : list) {
                            PopAddress popAddress = new PopAddress(bean.getProxyName(), "节点机房", "", bean.getDescription(), bean.getProxyIp());
                            boolean isSame = false;
                            for (PopAddress po : addressList) {
                                // Two entries are duplicates when both address and ip are equal;
                                // the first one is kept and later ones are dropped.
                                if (po.address.equals(popAddress.address) && po.ip.equals(popAddress.ip)) {
                                    isSame = true;
                                    break;
                                }
                            }

                            if (!isSame) {
                                addressList.add(popAddress);
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // The exception comes from fromJson, before any entry is added, so the list
                    // stays empty and the next call parses again.
                    e.printStackTrace();
                }
            }
        }
        return addressList;
    }
}
