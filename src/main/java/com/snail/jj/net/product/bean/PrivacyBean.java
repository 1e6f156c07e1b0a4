/*
 * Holds four string privacy settings together with an enterprise id; the bean is built either
 * empty or with all four values at once and can be printed through toString.
 */
package com.snail.jj.net.product.bean;

public class PrivacyBean {
    private String entId;//企业编号
    private String showPost;//是否显示岗位
    private String showEnt;//对企业好友是否显示
    private String open;//对其他人是否公开

    /**
     * Leaves every field null until its setter runs.
     */
    public PrivacyBean() {

    }

    /**
     * All four parameters are Strings, so passing them out of order, such as showEnt before
     * showPost, still compiles and silently stores each value in the wrong field.
     */
    public PrivacyBean(String entId, String showPost, String showEnt, String open) {
        this.entId = entId;
        this.showPost = showPost;
        this.showEnt = showEnt;
        this.open = open;
    }

    public String getEntId() {
        return entId;
    }

    public void setEntId(String entId) {
        this.entId = entId;
    }

    public String getShowPost() {
        return showPost;
    }

    public void setShowPost(String showPost) {
        this.showPost = showPost;
    }

    public String getShowEnt() {
        return showEnt;
    }

    public void setShowEnt(String showEnt) {
        this.showEnt = showEnt;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    @Override
    public String toString() {
        return "PrivacyBean{" +
                "entId='" + entId + '\'' +
                ", showPost='" + showPost + '\'' +
                ", showEnt='" + showEnt + '\'' +
                ", open='" + open + '\'' +
                '}';
    }
}
