/*
 * Enterprise record that bundles scalar strings (ids, name, status, address, employee name, post
 * and the SOpen, SShowEnt, SShowPost values) with lists. The lists hold templates, custom types,
 * services, managers, public codes, departments, employees and employee-department links. The
 * class is both Parcelable and Serializable. writeToParcel and the Parcel constructor carry only
 * the nine strings plus services and entManagers, in one fixed order, so a copy made by CREATOR
 * has the other six lists null. toString prints every field, including those lists.
 */
package com.snail.jj.net.product.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class EntyBean implements Parcelable, Serializable {
    private List<EmpTempBean> empTemplates;
    private List<OrganizeBaseBean.CustomType> customType;
    /**
     * Written with writeTypedList and rebuilt with ServerNumBean.CREATOR, so the element type has
     * to stay Parcelable.
     */
    private List<ServerNumBean> services;
    private List<EntManagerBean> entManagers;
    /**
     * SPost, SOpen, SShowEnt and SShowPost are kept as strings exactly as set; nothing here
     * converts or checks them.
     */
    private String SPost;
    private String SOpen;
    private String SShowEnt;
    private String SShowPost;
    private String SAddress;

    private String SEntId;
    private String SEntName;
    private String SStatus;
    private String SEmpName;

    private List<PublicCode> publicCodes;


    /**
     * Each of these lists is null until its setter runs, and getters return the stored list, not a
     * copy.
     */
    private List<DepartmentBean> depts;
    private List<EmployeeBean> emps;
    private List<EmpDeptBean> empDepts;

    public String getSEmpName() {
        return SEmpName;
    }

    public void setSEmpName(String SEmpName) {
        this.SEmpName = SEmpName;
    }

    public List<EntManagerBean> getEntManagers() {
        return entManagers;
    }

    public void setEntManagers(List<EntManagerBean> entManagers) {
        this.entManagers = entManagers;
    }

    public String getSOpen() {
        return SOpen;
    }

    public void setSOpen(String SOpen) {
        this.SOpen = SOpen;
    }

    public String getSShowEnt() {
        return SShowEnt;
    }

    public void setSShowEnt(String SShowEnt) {
        this.SShowEnt = SShowEnt;
    }

    public String getSShowPost() {
        return SShowPost;
    }

    public void setSShowPost(String SShowPost) {
        this.SShowPost = SShowPost;
    }

    public List<ServerNumBean> getServices() {
        return services;
    }

    public void setServices(List<ServerNumBean> services) {
        this.services = services;
    }

    public void setCustomType(List<OrganizeBaseBean.CustomType> customType) {
        this.customType = customType;
    }

    public List<OrganizeBaseBean.CustomType> getCustomType() {
        return customType;
    }

    public List<EmpTempBean> getEmpTemplates() {
        return empTemplates;
    }

    public void setEmpTemplates(List<EmpTempBean> empTemplates) {
        this.empTemplates = empTemplates;
    }

    public String getSAddress() {
        return SAddress;
    }

    public void setSAddress(String SAddress) {
        this.SAddress = SAddress;
    }

    public String getSEntId() {
        return SEntId;
    }

    public void setSEntId(String SEntId) {
        this.SEntId = SEntId;
    }

    public String getSEntName() {
        return SEntName;
    }

    public void setSEntName(String SEntName) {
        this.SEntName = SEntName;
    }

    public String getSStatus() {
        return SStatus;
    }

    public void setSStatus(String SStatus) {
        this.SStatus = SStatus;
    }

    public String getSPost() {
        return SPost;
    }

    public void setSPost(String SPost) {
        this.SPost = SPost;
    }

    public List<PublicCode> getPublicCodes() {
        return publicCodes;
    }

    public void setPublicCodes(List<PublicCode> publicCodes) {
        this.publicCodes = publicCodes;
    }

    public List<DepartmentBean> getDepts() {
        return depts;
    }

    public void setDepts(List<DepartmentBean> depts) {
        this.depts = depts;
    }

    public List<EmployeeBean> getEmps() {
        return emps;
    }

    public void setEmps(List<EmployeeBean> emps) {
        this.emps = emps;
    }

    public List<EmpDeptBean> getEmpDepts() {
        return empDepts;
    }

    public void setEmpDepts(List<EmpDeptBean> empDepts) {
        this.empDepts = empDepts;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine strings first, then services and entManagers, in exactly the order the
     * Parcel constructor reads them; reordering only one side would shift every later value into
     * the wrong field. writeTypedList writes -1 for a null list, which createTypedArrayList reads
     * back as null, so null lists survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.SPost);
        dest.writeString(this.SOpen);
        dest.writeString(this.SShowEnt);
        dest.writeString(this.SShowPost);
        dest.writeString(this.SAddress);
        dest.writeString(this.SEntId);
        dest.writeString(this.SEntName);
        dest.writeString(this.SStatus);
        dest.writeString(this.SEmpName);
        dest.writeTypedList(this.services);
        dest.writeTypedList(this.entManagers);
    }

    /**
     * Leaves every field null; values come from the setters.
     */
    public EntyBean() {
    }

    /**
     * Lists are printed through their own toString, so the output grows with the number of
     * departments, employees and other entries held.
     */
    @Override
    public String toString() {
        return "EntyBean{" +
                "SPost='" + SPost + '\'' +
                ", SOpen='" + SOpen + '\'' +
                ", SShowEnt='" + SShowEnt + '\'' +
                ", SShowPost='" + SShowPost + '\'' +
                ", SAddress='" + SAddress + '\'' +
                ", SEntId='" + SEntId + '\'' +
                ", SEntName='" + SEntName + '\'' +
                ", SStatus='" + SStatus + '\'' +
                ", SEmpName='" + SEmpName + '\'' +
                ", publicCodes=" + publicCodes +
                ", empTemplates=" + empTemplates +
                ", customType=" + customType +
                ", depts=" + depts +
                ", emps=" + emps +
                ", empDepts=" + empDepts +
                ", services=" + services +
                ", entManagers=" + entManagers +
                '}';
    }

    /**
     * Reads in the same sequence writeToParcel writes; services and entManagers come back as new
     * ArrayList instances built by each element type's CREATOR.
     */
    protected EntyBean(Parcel in) {

        this.SPost = in.readString();
        this.SOpen = in.readString();
        this.SShowEnt = in.readString();
        this.SShowPost = in.readString();
        this.SAddress = in.readString();
        this.SEntId = in.readString();
        this.SEntName = in.readString();
        this.SStatus = in.readString();
        this.SEmpName = in.readString();
        this.services = in.createTypedArrayList(ServerNumBean.CREATOR);
        this.entManagers = in.createTypedArrayList(EntManagerBean.CREATOR);
    }

    /**
     * Lets Android rebuild EntyBean objects and arrays from a Parcel; a containing Parcelable
     * passes this to createTypedArrayList to read a list of them.
     */
    public static final Creator<EntyBean> CREATOR = new Creator<EntyBean>() {
        @Override
        public EntyBean createFromParcel(Parcel source) {
            return new EntyBean(source);
        }

        @Override
        public EntyBean[] newArray(int size) {
            return new EntyBean[size];
        }
    };

    /**
     * A plain nested class with category id, name and enterprise id, held in publicCodes.
     */
    public static class PublicCode {
        private String SCatId;
        private String SCatName;
        private String SEntId;

        public String getSCatId() {
            return SCatId;
        }

        public void setSCatId(String SCatId) {
            this.SCatId = SCatId;
        }

        public String getSCatName() {
            return SCatName;
        }

        public void setSCatName(String SCatName) {
            this.SCatName = SCatName;
        }

        public String getSEntId() {
            return SEntId;
        }

        public void setSEntId(String SEntId) {
            this.SEntId = SEntId;
        }
    }

}
