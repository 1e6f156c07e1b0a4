/*
 * Carries a result code with its text, a time string and three lists: friends, whose entries each
 * hold their own ArrayList of EntyBean, userEnts and entFriends. The outer class only stores and
 * returns these lists. OrganizeBaseBean uses FriendsBean and UserEntsBean as its list element
 * types, so changing their fields changes that bean too. Only FriendEntBean computes anything:
 * isValid turns its status text into a boolean.
 */
package com.snail.jj.net.product.bean;

import java.util.ArrayList;
import java.util.List;

public class OrganUserBean {
    /**
     * An int that reads 0 until set; nothing here ties it to codeInfo.
     */
    private int code;
    private String codeInfo;
    /**
     * Each list getter returns the stored list itself, so a caller's edits change this bean. All
     * three lists stay null until their setters run, and an empty list stays empty.
     */
    private List<FriendsBean> friends;
    private List<UserEntsBean> userEnts;
    private List<FriendEntBean> entFriends;
    /**
     * Kept as a string exactly as set; nothing here parses it or compares it as a time.
     */
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    public void setCodeInfo(String codeInfo) {
        this.codeInfo = codeInfo;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<FriendsBean> getFriends() {
        return friends;
    }

    public void setFriends(List<FriendsBean> friends) {
        this.friends = friends;
    }

    public List<UserEntsBean> getUserEnts() {
        return userEnts;
    }

    public void setUserEnts(List<UserEntsBean> userEnts) {
        this.userEnts = userEnts;
    }

    public List<FriendEntBean> getEntFriends() {
        return entFriends;
    }

    public void setEntFriends(List<FriendEntBean> entFriends) {
        this.entFriends = entFriends;
    }

    /**
     * Pairs an entFriendId with a status string; the status is free text here and is interpreted
     * only by isValid.
     */
    public static class FriendEntBean {
        private String entFriendId;
        private String status;

        public String getEntFriendId() {
            return entFriendId;
        }

        public void setEntFriendId(String entFriendId) {
            this.entFriendId = entFriendId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Y返回true，其他返回false
         */
        public boolean isValid() {
            // The literal is the receiver, so a null status yields false rather than throwing.
            // Because of equalsIgnoreCase, "y" and "Y" both yield true, while " Y" with a space or
            // "YES" yield false.
            return "Y".equalsIgnoreCase(status);
        }

    }

    /**
     * Field names start with a capital S, so JavaBeans introspection of getSName yields SName, the
     * same as the field.
     */
    public static class FriendsBean {

        private String SAvatar;
        private String SAvatarMd5;
        private String SBirthday;
        private String SCompany;
        private String SConstellation;
        private String SLastCompany;
        private String SMobile;
        private String SName;
        private String SNativePlace;
        private String SNickname;
        private String SNowAddress;
        private String SPrivateMail;
        private String SSignature;
        private String SRemark;
        private String SPrivacyType;
        private String SSex;
        private String SStatus;
        private String SUserId;
        private String SZodiac;
        private String SAnotherStatus;
        /**
         * Declared as ArrayList rather than List, so setEntInfo accepts only an ArrayList and a
         * List of another kind must be copied into one first; the getter returns the stored list
         * itself.
         */
        private ArrayList<EntyBean> entInfo;

        public String getSPrivacyType() {
            return SPrivacyType;
        }

        /**
         * The parameter name differs from the field, so this setter and setSAnotherStatus assign
         * without this. Renaming the parameter to match the field would make the assignment write
         * the parameter to itself and leave the field unchanged.
         */
        public void setSPrivacyType(String privacyType) {
            SPrivacyType = privacyType;
        }

        public String getSAnotherStatus() {
            return SAnotherStatus;
        }

        public void setSAnotherStatus(String anotherStatus) {
            SAnotherStatus = anotherStatus;
        }

        public String getSAvatar() {
            return SAvatar;
        }

        public void setSAvatar(String SAvatar) {
            this.SAvatar = SAvatar;
        }

        /**
         * Stored beside SAvatar, but nothing here computes it or checks it against the avatar
         * value.
         */
        public String getSAvatarMd5() {
            return SAvatarMd5;
        }

        public void setSAvatarMd5(String SAvatarMd5) {
            this.SAvatarMd5 = SAvatarMd5;
        }

        public String getSBirthday() {
            return SBirthday;
        }

        public void setSBirthday(String SBirthday) {
            this.SBirthday = SBirthday;
        }

        public String getSCompany() {
            return SCompany;
        }

        public void setSCompany(String SCompany) {
            this.SCompany = SCompany;
        }

        public String getSConstellation() {
            return SConstellation;
        }

        public void setSConstellation(String SConstellation) {
            this.SConstellation = SConstellation;
        }

        public String getSLastCompany() {
            return SLastCompany;
        }

        public void setSLastCompany(String SLastCompany) {
            this.SLastCompany = SLastCompany;
        }

        public String getSMobile() {
            return SMobile;
        }

        public void setSMobile(String SMobile) {
            this.SMobile = SMobile;
        }

        public String getSName() {
            return SName;
        }

        public void setSName(String SName) {
            this.SName = SName;
        }

        public String getSNativePlace() {
            return SNativePlace;
        }

        public void setSNativePlace(String SNativePlace) {
            this.SNativePlace = SNativePlace;
        }

        public String getSNickname() {
            return SNickname;
        }

        public void setSNickname(String SNickname) {
            this.SNickname = SNickname;
        }

        public String getSNowAddress() {
            return SNowAddress;
        }

        public void setSNowAddress(String SNowAddress) {
            this.SNowAddress = SNowAddress;
        }

        public String getSPrivateMail() {
            return SPrivateMail;
        }

        public void setSPrivateMail(String SPrivateMail) {
            this.SPrivateMail = SPrivateMail;
        }

        public String getSSignature() {
            return SSignature;
        }

        public void setSSignature(String SSignature) {
            this.SSignature = SSignature;
        }

        public String getSRemark() {
            return SRemark;
        }

        public void setSRemark(String SRemark) {
            this.SRemark = SRemark;
        }

        public String getSSex() {
            return SSex;
        }

        public void setSSex(String SSex) {
            this.SSex = SSex;
        }

        public String getSStatus() {
            return SStatus;
        }

        public void setSStatus(String SStatus) {
            this.SStatus = SStatus;
        }

        public String getSUserId() {
            return SUserId;
        }

        public void setSUserId(String SUserId) {
            this.SUserId = SUserId;
        }

        public String getSZodiac() {
            return SZodiac;
        }

        public void setSZodiac(String SZodiac) {
            this.SZodiac = SZodiac;
        }

        public ArrayList<EntyBean> getEntInfo() {
            return entInfo;
        }

        public void setEntInfo(ArrayList<EntyBean> entInfo) {
            this.entInfo = entInfo;
        }

        @Override
        public String toString() {
            // Lists fields in a fixed order that differs from the declarations, with SPrivacyType
            // after SNowAddress. An unset string prints as the text null inside the quotes, so an
            // unset SName gives SName='null', which looks the same as the string "null". entInfo
            // prints through ArrayList.toString, which calls each EntyBean's own toString, and a
            // null list prints as entInfo=null.
            return "FriendsBean{" +
                    "SAvatar='" + SAvatar + '\'' +
                    ", SAvatarMd5='" + SAvatarMd5 + '\'' +
                    ", SBirthday='" + SBirthday + '\'' +
                    ", SCompany='" + SCompany + '\'' +
                    ", SConstellation='" + SConstellation + '\'' +
                    ", SLastCompany='" + SLastCompany + '\'' +
                    ", SMobile='" + SMobile + '\'' +
                    ", SName='" + SName + '\'' +
                    ", SNativePlace='" + SNativePlace + '\'' +
                    ", SNickname='" + SNickname + '\'' +
                    ", SNowAddress='" + SNowAddress + '\'' +
                    ", SPrivacyType='" + SPrivacyType + '\'' +
                    ", SPrivateMail='" + SPrivateMail + '\'' +
                    ", SSignature='" + SSignature + '\'' +
                    ", SRemark='" + SRemark + '\'' +
                    ", SSex='" + SSex + '\'' +
                    ", SStatus='" + SStatus + '\'' +
                    ", SUserId='" + SUserId + '\'' +
                    ", SZodiac='" + SZodiac + '\'' +
                    ", SAnotherStatus='" + SAnotherStatus + '\'' +
                    ", entInfo=" + entInfo +
                    '}';
        }
    }

    /**
     * One userEnts entry. Every value is a string apart from isPrivate, and SJoinTime and
     * SExitTime are kept as text and never parsed.
     */
    public static class UserEntsBean {

        private String SAddress;
        private String SBusiness;
        private String SConnectPerson;
        private String SConnectPhone;
        private String SCreater;
        private String SEntCode;
        private String SEntId;
        private String SEntName;
        private String SEntNumber;
        private String SExitTime;
        private String SJoinTime;
        private String SStatus;
        private String SUserId;
        /**
         * Defaults to false. Under JavaBeans introspection, isIsPrivate and setIsPrivate both
         * strip to IsPrivate and decapitalise to isPrivate, so the boolean property name matches
         * this field.
         */
        private boolean isPrivate;

        public String getSAddress() {
            return SAddress;
        }

        public void setSAddress(String SAddress) {
            this.SAddress = SAddress;
        }

        public String getSBusiness() {
            return SBusiness;
        }

        public void setSBusiness(String SBusiness) {
            this.SBusiness = SBusiness;
        }

        public String getSConnectPerson() {
            return SConnectPerson;
        }

        public void setSConnectPerson(String SConnectPerson) {
            this.SConnectPerson = SConnectPerson;
        }

        public String getSConnectPhone() {
            return SConnectPhone;
        }

        public void setSConnectPhone(String SConnectPhone) {
            this.SConnectPhone = SConnectPhone;
        }

        public String getSCreater() {
            return SCreater;
        }

        public void setSCreater(String SCreater) {
            this.SCreater = SCreater;
        }

        public String getSEntCode() {
            return SEntCode;
        }

        public void setSEntCode(String SEntCode) {
            this.SEntCode = SEntCode;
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

        public String getSEntNumber() {
            return SEntNumber;
        }

        public void setSEntNumber(String SEntNumber) {
            this.SEntNumber = SEntNumber;
        }

        public String getSExitTime() {
            return SExitTime;
        }

        public void setSExitTime(String SExitTime) {
            this.SExitTime = SExitTime;
        }

        public String getSJoinTime() {
            return SJoinTime;
        }

        public void setSJoinTime(String SJoinTime) {
            this.SJoinTime = SJoinTime;
        }

        public String getSStatus() {
            return SStatus;
        }

        public void setSStatus(String SStatus) {
            this.SStatus = SStatus;
        }

        public String getSUserId() {
            return SUserId;
        }

        public void setSUserId(String SUserId) {
            this.SUserId = SUserId;
        }

        public boolean isIsPrivate() {
            return isPrivate;
        }

        public void setIsPrivate(boolean isPrivate) {
            this.isPrivate = isPrivate;
        }
    }
}
