package com.snail.jj.reservation;

import java.util.List;

/**
 * Screen contract the presenter drives. getSubject and getStartTime return raw field text; a time
 * set by the picker uses yyyy-MM-dd HH:mm.
 */
public interface ReservationView {
    /**
     * 设置会议类型
     *
     * @param isVideo
     */
    void setMeetingType(boolean isVideo);

    /**
     * 是否可以提交预定
     *
     * @param isSubmit
     */
    void setEnableSubmit(boolean isSubmit);

    /**
     * 设置与会人员的人数
     *
     * @param count
     */
    void setMembersCount(int count);

    /**
     * 更新成员
     *
     * @param list
     */
    void updateMembers(List<MemberBean> list);

    /**
     * 获取会议主题
     *
     * @return
     */
    String getSubject();

    /**
     * 获取会议开始时间
     *
     * @return
     */
    String getStartTime();

    /**
     * 关闭页面
     */
    void finishActivity();

    /**
     * 显示加载dialog
     */
    void showLoadDialog();

    /**
     * 移除加载dialog
     */
    void dismissLoadDialog();

    /**
     * 显示提示
     *
     * @param msg
     */
    void showToast(String msg);
}
