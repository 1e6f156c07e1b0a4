/*
 * Describes one approval form entry as eleven string fields and moves it between components either
 * as a Parcelable or through Java serialization. getUid does not read the uid field: it returns
 * the current token from SpUserUtils. toString and writeToParcel use the stored uid field instead.
 * writeToParcel and the protected Parcel constructor must keep the same field order.
 */
package com.snail.jj.block.oa.snail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.snail.jj.utils.SpUserUtils;

/**
 * Implements both Parcelable and Serializable, so an instance can be put into a Bundle either way.
 * The Serializable path writes all eleven string fields with default Java serialization.
 */
public class Form implements Parcelable, java.io.Serializable {
    private String title;   //表单类型
    private String applyEmp;    //申请人
    private String approveEmp;  //审批人
    private String waitTime;    //待审批  有时长，已完成没有时长
    private String uid;
    private String viewType;  //0 ：待审批  1：申请中  2：申请完成
    private String approveId;   //审批Id
    private String formKind;    //表单类型 传给服务端
    private String formNo;  //表单号  申请时产生的编号
    private String applyTime;   //申请时间
    private String isRead;  //是否已读  0：未读   1：已读

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApplyEmp() {
        return applyEmp;
    }

    public void setApplyEmp(String applyEmp) {
        this.applyEmp = applyEmp;
    }

    public String getApproveEmp() {
        return approveEmp;
    }

    public void setApproveEmp(String approveEmp) {
        this.approveEmp = approveEmp;
    }

    public String getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(String waitTime) {
        this.waitTime = waitTime;
    }

    /**
     * Ignores the uid field and asks the SpUserUtils singleton for its token on every call. What
     * setUid stored is therefore never returned here; it reaches only toString and the parcel.
     */
    public String getUid() {
        return SpUserUtils.getInstance().getToken();
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getApproveId() {
        return approveId;
    }

    public void setApproveId(String approveId) {
        this.approveId = approveId;
    }

    public String getFormKind() {
        return formKind;
    }

    public void setFormKind(String formKind) {
        this.formKind = formKind;
    }

    public String getFormNo() {
        return formNo;
    }

    public void setFormNo(String formNo) {
        this.formNo = formNo;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    /**
     * Leaves all fields null; callers fill them through the setters.
     */
    public Form() {
    }

    @Override
    public String toString() {
        // The label reads FormBean, and uid here is the stored field, not the token getUid
        // returns.
        return "FormBean{" +
                "title='" + title + '\'' +
                ", applyEmp='" + applyEmp + '\'' +
                ", approveEmp='" + approveEmp + '\'' +
                ", waitTime='" + waitTime + '\'' +
                ", uid='" + uid + '\'' +
                ", viewType='" + viewType + '\'' +
                ", approveId='" + approveId + '\'' +
                ", formKind='" + formKind + '\'' +
                ", formNo='" + formNo + '\'' +
                ", applyTime='" + applyTime + '\'' +
                ", isRead='" + isRead + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout, matched read for read by the Parcel constructor;
        // changing one side alone misaligns every later field.
        dest.writeString(this.title);
        dest.writeString(this.applyEmp);
        dest.writeString(this.approveEmp);
        dest.writeString(this.waitTime);
        // Writes the stored uid field, not the token from getUid, so the receiver gets whatever
        // setUid last stored, or null.
        dest.writeString(this.uid);
        dest.writeString(this.viewType);
        dest.writeString(this.approveId);
        dest.writeString(this.formKind);
        dest.writeString(this.formNo);
        dest.writeString(this.applyTime);
        dest.writeString(this.isRead);
    }

    /**
     * Protected, so a subclass can reuse this read sequence; the reads follow writeToParcel one
     * for one.
     */
    protected Form(Parcel in) {
        this.title = in.readString();
        this.applyEmp = in.readString();
        this.approveEmp = in.readString();
        this.waitTime = in.readString();
        this.uid = in.readString();
        this.viewType = in.readString();
        this.approveId = in.readString();
        this.formKind = in.readString();
        this.formNo = in.readString();
        this.applyTime = in.readString();
        this.isRead = in.readString();
    }

    /**
     * The Parcelable contract needs a public static field with exactly this name; the framework
     * uses it to rebuild Form objects and arrays.
     */
    public static final Creator<Form> CREATOR = new Creator<Form>() {
        @Override
        public Form createFromParcel(Parcel source) {
            return new Form(source);
        }

        @Override
        public Form[] newArray(int size) {
            return new Form[size];
        }
    };
}
