/*
 * One row of a forum thread list, with the thread id, author details, reply count, time, subject,
 * type name and the isstick and isdigest integers.
 */
package com.snail.jj.block.snailbar.bean;

public class BarListItem {

    public String tid;
    public String authorid;
    public String avatar;
    public String nickname;
    public int gender;
    public String replies;
    public String dateline;
    public String subject;
    public String typename;
    public int isstick;
    public int isdigest;


}
