/*
 * Bundles a subject, typeid, replypid and formhash with a list of BarAttachBean message segments.
 */
package com.snail.jj.block.snailbar.bean;

import java.util.List;

public class BarSubjectBean {

    public String subject;
    public String typeid;
    public String replypid;
    public String formhash;


    public List<BarAttachBean> message;

}
