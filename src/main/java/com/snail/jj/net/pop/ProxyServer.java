/*
 * Holds one proxy server's ip, port and measured figures, built from a JSONObject, copied from
 * another instance, or moved across a Parcel. Equality and hashing use only ip and port. Servers
 * that differ just in load, time or loss rate therefore count as the same in sets and maps.
 */
package com.snail.jj.net.pop;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ProxyServer implements Parcelable {

    public String name;
    public String ip;
    public int port;
    public int load;
    public double time;
    public double lossRate;

    public int type;
    public int displayType;

    public PopAddress address;

    public ProxyServer() {

    }

    /**
     * The address gets its own PopAddress copy, so changing the copy's address leaves the source's
     * address untouched.
     */
    public ProxyServer(ProxyServer proxyServer) {

        name = proxyServer.name;
        ip = proxyServer.ip;
        port = proxyServer.port;
        load = proxyServer.load;
        time = proxyServer.time;
        lossRate = proxyServer.lossRate;
        type = proxyServer.type;

        if (proxyServer.address != null) {
            address = new PopAddress(proxyServer.address);
        }
    }

    /**
     * The opt getters never throw on a missing key: an absent string gives "", an absent int 0 and
     * an absent double NaN. type, displayType and address are not read here and keep their
     * defaults 0, 0 and null.
     */
    public static ProxyServer fromJson(JSONObject jsonObject) {
        ProxyServer proxyServer = new ProxyServer();
        proxyServer.name = jsonObject.optString("name");
        proxyServer.ip = jsonObject.optString("ip");
        proxyServer.port = jsonObject.optInt("port");
        proxyServer.load = jsonObject.optInt("load");
        proxyServer.time = jsonObject.optDouble("time");
        proxyServer.lossRate = jsonObject.optDouble("lossRate");

        return proxyServer;
    }

    /**
     * Reads the nine fields in exactly the order writeToParcel writes them; adding a field means
     * adding it at the same position in both.
     */
    public ProxyServer(Parcel in) {
        name = in.readString();
        ip = in.readString();
        port = in.readInt();
        load = in.readInt();
        time = in.readDouble();
        lossRate = in.readDouble();
        type = in.readInt();
        displayType = in.readInt();
        // PopAddress's class loader is passed so the nested Parcelable can be rebuilt.
        address = in.readParcelable(PopAddress.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeInt(load);
        dest.writeDouble(time);
        dest.writeDouble(lossRate);
        dest.writeInt(type);
        dest.writeInt(displayType);
        dest.writeParcelable(address, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProxyServer> CREATOR = new Creator<ProxyServer>() {
        @Override
        public ProxyServer createFromParcel(Parcel in) {
            return new ProxyServer(in);
        }

        @Override
        public ProxyServer[] newArray(int size) {
            return new ProxyServer[size];
        }
    };

    @Override
    public String toString() {
        return "ProxyServer{" +
                "name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", load=" + load +
                ", time=" + time +
                ", lossRate=" + lossRate +
                ", type=" + type +
                ", displayType=" + displayType +
                ", address=" + address +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProxyServer)) return false;

        ProxyServer that = (ProxyServer) o;

        // Only port and ip are compared, matching hashCode.
        if (port != that.port) return false;
        return ip.equals(that.ip);
    }

    @Override
    public int hashCode() {
        // Combines the two as 31 * ip.hashCode() + port; for example, ip "a" (hash 97) with port
        // 80 gives 31 * 97 + 80 = 3087.
        int result = ip.hashCode();
        result = 31 * result + port;
        return result;
    }
}
