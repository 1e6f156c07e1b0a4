/*
 * Holds one group of forms together with its unread count, total count, company name and a type,
 * and carries that group between Android components as a Parcelable. The capitalised fields are
 * plain getter and setter properties. companyName and type are extra properties alongside them.
 * Serialization is positional: writeToParcel writes six values, and the Parcel constructor reads
 * them back in the same order through CREATOR.
 */
package com.snail.jj.block.oa.snail.ui.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.snail.jj.block.oa.snail.bean.Form;

import java.util.List;

public class MultiFormBean implements Parcelable {

    private int UnreadCount;
    private String EntId;
    private int Count;
    private List<Form> List;

    private String companyName;
    private int type;

    public int getUnreadCount() {
        return UnreadCount;
    }

    public void setUnreadCount(int UnreadCount) {
        this.UnreadCount = UnreadCount;
    }

    public String getEntId() {
        return EntId;
    }

    public void setEntId(String EntId) {
        this.EntId = EntId;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int Count) {
        this.Count = Count;
    }

    public List<Form> getList() {
        return List;
    }

    public void setList(List<Form> List) {
        this.List = List;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MultiFormBean{" +
                "UnreadCount=" + UnreadCount +
                ", EntId='" + EntId + '\'' +
                ", Count=" + Count +
                ", List=" + List +
                ", companyName='" + companyName + '\'' +
                ", type=" + type +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.UnreadCount);
        dest.writeString(this.EntId);
        dest.writeInt(this.Count);
        // writeTypedList writes a null list as a marker that createTypedArrayList turns back into
        // null, so a bean without forms round-trips as null, not as an empty list.
        dest.writeTypedList(this.List);
        dest.writeString(this.companyName);
        dest.writeInt(this.type);
    }

    public MultiFormBean() {
    }

    protected MultiFormBean(Parcel in) {
        this.UnreadCount = in.readInt();
        this.EntId = in.readString();
        this.Count = in.readInt();
        // Rebuilding the list depends on Form.CREATOR, so Form must itself be Parcelable.
        this.List = in.createTypedArrayList(Form.CREATOR);
        this.companyName = in.readString();
        this.type = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name when it unparcels a MultiFormBean.
     */
    public static final Parcelable.Creator<MultiFormBean> CREATOR = new Parcelable.Creator<MultiFormBean>() {
        @Override
        public MultiFormBean createFromParcel(Parcel source) {
            return new MultiFormBean(source);
        }

        @Override
        public MultiFormBean[] newArray(int size) {
            return new MultiFormBean[size];
        }
    };
}
