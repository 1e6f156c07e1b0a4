/*
 * Wraps a result holding the current enterprise theme and a list of enterprise themes, and carries
 * both across a Parcel. writeToParcel writes themeEnt as a Parcelable and then ents as a typed
 * list; the Parcel constructor reads them back in that order.
 */
package com.snail.jj.block.personal.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.snail.jj.net.product.bean.BaseResultBean;

import java.util.List;

public class ThemeInfoBean extends BaseResultBean implements Parcelable {

    private ThemeEntBean themeEnt;
    private List<ThemeEntBean> ents;

    protected ThemeInfoBean(Parcel in) {
        this.themeEnt = in.readParcelable(ThemeEntBean.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList and rebuilds each element through
        // ThemeEntBean.CREATOR; a list written as null comes back as null.
        this.ents = in.createTypedArrayList(ThemeEntBean.CREATOR);
    }

    public ThemeEntBean getThemeEnt() {
        return themeEnt;
    }

    public void setThemeEnt(ThemeEntBean themeEnt) {
        this.themeEnt = themeEnt;
    }

    public List<ThemeEntBean> getEnts() {
        return ents;
    }

    public void setEnts(List<ThemeEntBean> ents) {
        this.ents = ents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.themeEnt, flags);
        dest.writeTypedList(this.ents);
    }

    public static final Parcelable.Creator<ThemeInfoBean> CREATOR = new Parcelable.Creator<ThemeInfoBean>() {
        @Override
        public ThemeInfoBean createFromParcel(Parcel source) {
            return new ThemeInfoBean(source);
        }

        @Override
        public ThemeInfoBean[] newArray(int size) {
            return new ThemeInfoBean[size];
        }
    };

    @Override
    public String toString() {
        return "ThemeInfoBean{" +
                "themeEnt=" + themeEnt +
                ", ents=" + ents +
                '}';
    }
}
