/*
 * JSON-mapped list of proxy entries, each with a name, a description and an IP.
 */
package com.snail.jj.net.pop.bean;

import java.util.List;

/**
 * The proxy rooms of app/getProxyInfor.wn, kept as JSON in SpUtils.getProxyJson().
 */
public class ProxyInfo {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One proxy entry; its fields have getters only, so they are set only through deserialization.
     */
    public static class ListBean {
        private String proxyName;
        private String description;
        private String proxyIp;

        public String getProxyName() {
            return proxyName;
        }

        public String getDescription() {
            return description;
        }

        public String getProxyIp() {
            return proxyIp;
        }
    }
}
