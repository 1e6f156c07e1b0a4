package com.snail.jj.net.pop;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Title：该类用于 保存和解析 pop的归属地属性
 */

public class PopAddress implements Parcelable {
    public String name;
    public String roomType;
    public String serviceType;
    public String address;
    public String ip;

    public PopAddress(String name, String roomType, String serviceType, String address, String ip) {
        this.name = name;
        this.roomType = roomType;
        this.serviceType = serviceType;
        this.address = address;
        this.ip = ip;
    }

    /**
     * Copy constructor. A null source leaves every field null.
     */
    public PopAddress(PopAddress popAddress) {
        if (popAddress != null) {
            name = popAddress.name;
            roomType = popAddress.roomType;
            serviceType = popAddress.serviceType;
            address = popAddress.address;
            ip = popAddress.ip;

        }
    }


    /**
     * 根据 pop 的ip 拿到 对应服务器的机房
     *
     * @param popIp
     * @return
     */
    public static PopAddress getPopAddress(String popIp) {
        // Matches by prefix. The last dot-separated part of each known IP is removed, and popIp is
        // tested with startsWith; for example, a known "a.b.c.d" matches any popIp starting with
        // "a.b.c". The first match in list order wins, and null means no known address matched.
        List<PopAddress> addressList = ProxyInfoUtil.getAddressList();
        for (PopAddress item : addressList) {
            String ip = item.ip;
            ip = ip.substring(0, ip.lastIndexOf("."));

            if (popIp.startsWith(ip)) {

                return item;
            }
        }

        return null;
    }

    /**
     * Creates a new Parcelable object, instantiating it from the given
     * Parcel whose data had previously been written by
     * {@link #writeToParcel(Parcel, int)}.
     *
     * @param in The Parcel to read the object's data from.
     * @see #writeToParcel(Parcel, int)
     */
    public PopAddress(Parcel in) {
        // Fields are read in the same order writeToParcel writes them, so the two methods must
        // change together.
        name = in.readString();
        roomType = in.readString();
        serviceType = in.readString();
        address = in.readString();
        ip = in.readString();
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(roomType);
        dest.writeString(serviceType);
        dest.writeString(address);
        dest.writeString(ip);
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        // Holds no file descriptors, so no special content flags.
        return 0;
    }

    public static final Creator<PopAddress> CREATOR = new Creator<PopAddress>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public PopAddress createFromParcel(Parcel source) {
            return new PopAddress(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public PopAddress[] newArray(int size) {
            return new PopAddress[size];
        }
    };

    @Override
    public String toString() {
        return "PopAddress{" +
                "name='" + name + '\'' +
                ", roomType='" + roomType + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", address='" + address + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }
}
