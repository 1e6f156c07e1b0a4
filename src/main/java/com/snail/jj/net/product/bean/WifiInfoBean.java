/*
 * Mutable public-field holder for a connection flag, a name and a mac string.
 */
package com.snail.jj.net.product.bean;

public class WifiInfoBean {
    public boolean isConnecting;
    public String name;
    public String mac;
}
