/*
 * Reply bean that extends BaseResultBean with a list of TopAndNoDistBean rows. Each row carries
 * three string flags and an IdBean pairing a chat id with a user id. Only getters and setters are
 * defined.
 */
package com.snail.jj.net.product.bean;

import java.util.List;

public class ChatTopNoDirtInfoBean extends BaseResultBean {

    /**
     * SFwdnd : 0
     * STop : 0
     * SType : 3
     */

    private List<TopAndNoDistBean> data;

    /**
     * Returns the same list object that was set, or null if none was.
     */
    public List<TopAndNoDistBean> getData() {
        return data;
    }

    public void setData(List<TopAndNoDistBean> data) {
        this.data = data;
    }

    public static class TopAndNoDistBean {
        /**
         * These three flags are strings, so check them as text, for example "0".equals(getSTop()).
         */
        private String SFwdnd;
        private String STop;
        private String SType;
        /**
         * The row's key: SChatId and SUserId together identify which chat and user the flags
         * belong to.
         */
        private IdBean id;

        public String getSFwdnd() {
            return SFwdnd;
        }

        public void setSFwdnd(String SFwdnd) {
            this.SFwdnd = SFwdnd;
        }

        public String getSTop() {
            return STop;
        }

        public void setSTop(String STop) {
            this.STop = STop;
        }

        public String getSType() {
            return SType;
        }

        public void setSType(String SType) {
            this.SType = SType;
        }

        public IdBean getId() {
            return id;
        }

        public void setId(IdBean id) {
            this.id = id;
        }

        /**
         * Plain pair of two strings with no equals or hashCode of its own, so two IdBeans with the
         * same values are still different objects in sets and maps.
         */
        public static class IdBean {

            private String SChatId;
            private String SUserId;

            public String getSChatId() {
                return SChatId;
            }

            public void setSChatId(String SChatId) {
                this.SChatId = SChatId;
            }

            public String getSUserId() {
                return SUserId;
            }

            public void setSUserId(String SUserId) {
                this.SUserId = SUserId;
            }
        }
    }
}
