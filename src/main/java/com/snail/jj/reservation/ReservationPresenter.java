/*
 * Operations the screen calls on its presenter: loading and editing the member id list, storing
 * the room key and meeting type, rechecking whether submit is allowed, and sending the
 * reservation. getMembers hands out the member ids, which the screen passes to the contact picker.
 */
package com.snail.jj.reservation;

import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.db.organi.test.EmpFriBean;

import java.util.ArrayList;
import java.util.List;

public interface ReservationPresenter {
    /**
     * 初始化与会人员
     *
     * @param members
     */
    void initMembers(List<ChatExtendBean.MeetingMember> members);

    /**
     * 获取与会者
     *
     * @return
     */
    ArrayList<String> getMembers();

    /**
     * 添加与会者
     */
    void addMembers(ArrayList<EmpFriBean> list);

    /**
     * 删除与会者
     */
    void removeMember(String userId);

    /**
     * 设置预定按钮状态
     */
    void setEnableSubmit();

    /**
     * 设置会议房间号
     *
     * @param meetingRoomKey
     */
    void setMeetingRoomKey(String meetingRoomKey);

    /**
     * 是否是视频会议
     *
     * @param isVideo
     */
    void setIsVideo(boolean isVideo);

    /**
     * 创建或者修改预定
     */
    void createOrModifyReservationMeeting();
}
