/*
 * Pairs a wifi flag with a nested name-and-mac holder.
 */
package com.snail.jj.net.product.bean;

public class WifiStateJsonBean {

    public boolean isWifi;
    /**
     * Created eagerly, so wifiInfo is non-null unless reassigned; this nested WifiInfoBean is not
     * the top-level one and has no isConnecting.
     */
    public WifiInfoBean wifiInfo = new WifiInfoBean();

    public static class WifiInfoBean {
        public String name;
        public String mac;
    }
}
