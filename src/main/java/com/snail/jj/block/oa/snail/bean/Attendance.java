/*
 * Holds one attendance or leave record as plain fields and lets it travel between Android
 * components as a Parcelable. writeToParcel writes twelve fields in a fixed order, and the private
 * Parcel constructor reads them back in that same order. CREATOR is the entry point the framework
 * calls to rebuild instances from a Parcel.
 */
package com.snail.jj.block.oa.snail.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description 考勤详情
 */

public class Attendance implements Parcelable {
    private String formStatus; // 审批状态 (0：未通过，1审批中 2：审批完成（同意）， 3：提交)
    private String startTime; // 开始时间
    private String endTime; // 结束时间
    private String leaveType; // 请假类型
    /**
     * Kept as a float and parceled with writeFloat and readFloat, so fractional values such as 0.5
     * survive the round trip.
     */
    private float hour; // 时间（请假总时长）（单位天）
    private String formKind; // 表单类型
    private String formNo; // 表单编号
    private String workDate;
    private String attendDate; // 打卡日期
    private String shouldDate; // 应打卡时间
    private String shouldTime; // 实际打卡时间
    private String type; // action 1代表上班，2 代表下班

    /**
     * Kept only in memory: writeToParcel skips it, so a copy rebuilt from a Parcel always has
     * false here, whatever the sender held.
     */
    private boolean isSelect; // 表示当前项目是否被选中

    public String getFormStatus() {
        return formStatus;
    }

    public void setFormStatus(String formStatus) {
        this.formStatus = formStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public float getHour() {
        return hour;
    }

    public void setHour(float hour) {
        this.hour = hour;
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

    public String getAttendDate() {
        return attendDate;
    }

    public void setAttendDate(String attendDate) {
        this.attendDate = attendDate;
    }

    public String getShouldDate() {
        return shouldDate;
    }

    public void setShouldDate(String shouldDate) {
        this.shouldDate = shouldDate;
    }

    public String getShouldTime() {
        return shouldTime;
    }

    public void setShouldTime(String shouldTime) {
        this.shouldTime = shouldTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    /**
     * Leaves every string null, hour at 0 and isSelect false; callers fill it through the setters.
     */
    public Attendance() {
    }

    @Override
    public int describeContents() {
        // Zero means none of the written values is a file descriptor, which holds because only
        // strings and one float are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout: the Parcel constructor must read the same types
        // in the same sequence. Adding, removing or moving a field needs the same change in both
        // places, or every later read lands in the wrong field.
        dest.writeString(this.formStatus);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.leaveType);
        dest.writeFloat(this.hour);
        dest.writeString(this.formKind);
        dest.writeString(this.formNo);
        dest.writeString(this.workDate);
        dest.writeString(this.attendDate);
        dest.writeString(this.shouldDate);
        dest.writeString(this.shouldTime);
        dest.writeString(this.type);
    }

    /**
     * Private, so only CREATOR builds instances from a Parcel; each read mirrors one write in
     * writeToParcel.
     */
    private Attendance(Parcel in) {
        this.formStatus = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.leaveType = in.readString();
        this.hour = in.readFloat();
        this.formKind = in.readString();
        this.formNo = in.readString();
        this.workDate = in.readString();
        this.attendDate = in.readString();
        this.shouldDate = in.readString();
        this.shouldTime = in.readString();
        this.type = in.readString();
    }

    /**
     * The Parcelable contract needs a public static field with exactly this name; the framework
     * looks it up to unparcel Attendance objects.
     */
    public static final Creator<Attendance> CREATOR = new Creator<Attendance>() {
        @Override
        public Attendance createFromParcel(Parcel source) {
            return new Attendance(source);
        }

        @Override
        public Attendance[] newArray(int size) {
            // Only allocates the array; its entries stay null until they are filled.
            return new Attendance[size];
        }
    };
}
