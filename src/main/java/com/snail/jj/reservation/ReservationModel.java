package com.snail.jj.reservation;

import java.util.List;

/**
 * The one network call behind both creating and modifying a reservation.
 */
public interface ReservationModel {

    /**
     * 创建或修改预定会议室
     *
     * @param meetingRoomKey
     * @param subject
     * @param type
     * @param beginTime
     * @param members
     */
    void createOrModifyReservation(String meetingRoomKey, String subject, String type, String beginTime, List<String> members);
}
