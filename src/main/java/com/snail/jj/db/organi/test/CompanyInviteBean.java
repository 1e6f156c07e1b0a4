/*
 * Holds one invite entry as plain mutable fields, with a getter and setter for each and no other
 * logic.
 */
package com.snail.jj.db.organi.test;

public class CompanyInviteBean {

    private String enter_id;
    private String enter_name;
    private String enter_logo;
    /**
     * An int, not a boolean, so it starts at 0 and any value a caller sets is kept as given.
     */
    private int has_join;
    private long invite_time;
    /**
     * Starts as "#" so a bean whose setter is never called still has a non-null sort key; the
     * other fields start at null or 0.
     */
    private String sortLetters = "#";

    public long getInvite_time() {
        return invite_time;
    }

    public void setInvite_time(long invite_time) {
        this.invite_time = invite_time;
    }

    public String getEnter_id() {
        return enter_id;
    }

    public void setEnter_id(String enter_id) {
        this.enter_id = enter_id;
    }

    public String getEnter_name() {
        return enter_name;
    }

    public void setEnter_name(String enter_name) {
        this.enter_name = enter_name;
    }

    public String getEnter_logo() {
        return enter_logo;
    }

    public void setEnter_logo(String enter_logo) {
        this.enter_logo = enter_logo;
    }

    public int getHas_join() {
        return has_join;
    }

    public void setHas_join(int has_join) {
        this.has_join = has_join;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
