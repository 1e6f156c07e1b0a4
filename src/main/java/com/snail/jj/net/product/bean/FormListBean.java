/*
 * Holds the forms a user may apply for, grouped by form type. The outer level carries the status
 * (flag, code, msg) and a list of type groups. Each group carries its type id, name, count and its
 * own list of form entries. There is no logic here, so the caller validates and walks the two
 * levels of lists.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

/**
 * The forms a user may apply for, by form type.
 */
public class FormListBean {
    /**
     * Not a BaseResultBean. Success is judged from flag and code, not from the "0" convention.
     */
    private boolean flag;
    private String code;
    private String msg;
    /**
     * Null until set. Guard against null before looping over the groups.
     */
    private List<DataEntity> Data;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataEntity> getData() {
        return Data;
    }

    public void setData(List<DataEntity> Data) {
        this.Data = Data;
    }

    /**
     * One form type. It pairs a type id and name with the forms that belong to that type.
     */
    public static class DataEntity {
        private int typeId;
        private String typeName;
        /**
         * count is a separate field. Nothing here keeps it equal to dataList.size(), so use one or
         * the other consistently.
         */
        private int count;
        /**
         * Each group holds its own list, which may be null or empty independently of the others.
         */
        private List<DataListEntity> dataList;

        public int getTypeId() {
            return typeId;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<DataListEntity> getDataList() {
            return dataList;
        }

        public void setDataList(List<DataListEntity> dataList) {
            this.dataList = dataList;
        }

        /**
         * One form a user can apply for: its id, name, image reference and owning enterprise.
         */
        public static class DataListEntity {
            private int n_id;
            private String s_formName;
            /**
             * Kept as the raw text sent. It is not resolved to an image here.
             */
            private String s_image;
            private String n_enterId;
            /**
             * This field and typeId on the enclosing group are separate fields. Nothing here makes
             * them agree.
             */
            private int n_typeId;

            public int getN_id() {
                return n_id;
            }

            public void setN_id(int n_id) {
                this.n_id = n_id;
            }

            public String getS_formName() {
                return s_formName;
            }

            public void setS_formName(String s_formName) {
                this.s_formName = s_formName;
            }

            public String getS_image() {
                return s_image;
            }

            public void setS_image(String s_image) {
                this.s_image = s_image;
            }

            public String getN_enterId() {
                return n_enterId;
            }

            public void setN_enterId(String n_enterId) {
                this.n_enterId = n_enterId;
            }

            public int getN_typeId() {
                return n_typeId;
            }

            public void setN_typeId(int n_typeId) {
                this.n_typeId = n_typeId;
            }
        }
    }
}
