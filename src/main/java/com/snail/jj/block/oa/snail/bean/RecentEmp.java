/*
 * Records one recent-contact pairing: which employee was contacted, by which current operator,
 * with an integer id and an update time kept as a string. It only holds values; no parsing,
 * ordering or validation happens here.
 */
package com.snail.jj.block.oa.snail.bean;

/**
 * Description 最近会话人Bean
 */

public class RecentEmp {
    private int id;
    private String recentEmpId; // 最近会话人ID
    private String currentEmpId; // 当前操作人ID
    private String updateTime; // 创建时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRecentEmpId() {
        return recentEmpId;
    }

    public void setRecentEmpId(String recentEmpId) {
        this.recentEmpId = recentEmpId;
    }

    public String getCurrentEmpId() {
        return currentEmpId;
    }

    public void setCurrentEmpId(String currentEmpId) {
        this.currentEmpId = currentEmpId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
