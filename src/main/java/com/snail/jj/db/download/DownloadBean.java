/*
 * Carries one download-table row as seven strings so Android can pass it between components
 * through a Parcel; DownloadDB's bulk insert copies these fields straight into the matching
 * columns.
 */
package com.snail.jj.db.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadBean implements Parcelable {
    public String id;
    public String url;
    public String name;
    public String idx;
    public String size;
    public String time;
    public String user;

    public DownloadBean(String id, String url, String name, String idx, String size, String time, String user) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.idx = idx;
        this.size = size;
        this.time = time;
        this.user = user;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in one place but not the other shifts every later value into the wrong
     * field.
     */
    protected DownloadBean(Parcel in) {
        id = in.readString();
        url = in.readString();
        name = in.readString();
        idx = in.readString();
        size = in.readString();
        time = in.readString();
        user = in.readString();
    }
    /**
     * Parcelable requires a public static field with this exact name, which the framework uses to
     * rebuild single beans and arrays of them.
     */
    public static final Creator<DownloadBean> CREATOR = new Creator<DownloadBean>() {
        @Override
        public DownloadBean createFromParcel(Parcel in) {
            return new DownloadBean(in);
        }

        @Override
        public DownloadBean[] newArray(int size) {
            return new DownloadBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(idx);
        dest.writeString(size);
        dest.writeString(time);
        dest.writeString(user);
    }
}
