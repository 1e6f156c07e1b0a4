/*
 * Holds one app's usage counters within an enterprise, as read from and written to the frequency
 * table by ThirdAppDbManager.
 */
package com.snail.jj.db.app;

/**
 * 小活动,APP频率参数<br/>
 */
public class AppFrequencyBean {

    /**
     * Ranking value matching the sort_id column; stays 0 unless set, because the constructor does
     * not take it.
     */
    private int sort_id = 0;

    private String enter_id;

    private String app_id;

    private int frequency = 0;

    /**
     * This week's count, matching the current_week_frequency column; 0 unless set through
     * setWeekFre.
     */
    private int week_fre = 0;

    public AppFrequencyBean(String enter_id, String app_id, int frequen) {
        this.enter_id = enter_id;
        this.app_id = app_id;
        this.frequency = frequen;
    }

    public int getSort_id() {
        return sort_id;
    }

    public void setSort_id(int sort_id) {
        this.sort_id = sort_id;
    }

    public String getEnter_id() {
        return enter_id;
    }

    public void setEnter_id(String enter_id) {
        this.enter_id = enter_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getWeekFre() {
        return week_fre;
    }

    public void setWeekFre(int week_fre) {
        this.week_fre = week_fre;
    }
}
