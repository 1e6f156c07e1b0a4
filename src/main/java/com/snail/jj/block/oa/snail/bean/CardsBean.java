/*
 * Models a response with a Code, a Message and a Data payload, where Data holds one BankInfo and a
 * list of Insurance entries. Each Insurance entry carries a type name, a float base, an account
 * and an effect date kept as a string. The nested types are plain holders with setters and
 * getters; Insurance and BankInfo also build readable toString text. Nothing here is Parcelable or
 * Serializable.
 */
package com.snail.jj.block.oa.snail.bean;

import java.util.List;

/**
 * Description 打卡凭证——当天打卡明细
 */

public class CardsBean {
    /**
     * Code : 0
     * Message : 获取考勤凭证成功
     */

    private int Code;
    private String Message;
    /**
     * The field has the same simple name as the nested type; Java keeps field names and type names
     * apart, so getData and setData still refer to the nested Data class.
     */
    private Data Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public Data getData() {
        return Data;
    }

    public void setData(Data data) {
        Data = data;
    }

    /**
     * A non-static inner class, so creating it with new needs an enclosing CardsBean instance; the
     * same holds for Insurance and BankInfo below.
     */
    public class Data {
        private BankInfo BankInfo;
        /**
         * Starts as null and stays null until set; no empty list is supplied by default.
         */
        private List<Insurance> Insurance;

        public BankInfo getBankInfo() {
            return BankInfo;
        }

        public void setBankInfo(BankInfo bankInfo) {
            BankInfo = bankInfo;
        }

        public List<Insurance> getInsurance() {
            return Insurance;
        }

        public void setInsurance(List<Insurance> insurance) {
            Insurance = insurance;
        }

    }

    public class Insurance {
        /**
         * TypeName : 养老保险
         * Base : 5000.0
         * EffectDate : 2011-01-01
         */

        private String TypeName;
        private float Base;
        private String Account;
        private String EffectDate;

        public String getTypeName() {
            return TypeName;
        }

        public void setTypeName(String typeName) {
            TypeName = typeName;
        }

        public float getBase() {
            return Base;
        }

        public void setBase(float base) {
            Base = base;
        }

        public String getAccount() {
            return Account;
        }

        public void setAccount(String account) {
            Account = account;
        }

        public String getEffectDate() {
            return EffectDate;
        }

        public void setEffectDate(String effectDate) {
            EffectDate = effectDate;
        }

        @Override
        public String toString() {
            // Prints every field, including Account, in the order they are declared.
            return "Insurance{" +
                    "TypeName='" + TypeName + '\'' +
                    ", Base=" + Base +
                    ", Account='" + Account + '\'' +
                    ", EffectDate='" + EffectDate + '\'' +
                    '}';
        }
    }

    public class BankInfo {
        private String BankName;
        private String BankCode;

        public String getBankName() {
            return BankName;
        }

        public void setBankName(String bankName) {
            BankName = bankName;
        }

        public String getBankCode() {
            return BankCode;
        }

        public void setBankCode(String bankCode) {
            BankCode = bankCode;
        }

        @Override
        public String toString() {
            return "BankInfo{" +
                    "BankName='" + BankName + '\'' +
                    ", BankCode='" + BankCode + '\'' +
                    '}';
        }
    }
}
