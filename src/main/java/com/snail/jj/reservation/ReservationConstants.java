/*
 * String values for the meeting kind and for option kinds. The presenter sends VOICE or VIDEO as
 * the meeting type, and the screen compares an incoming meeting type against VIDEO.
 */
package com.snail.jj.reservation;

public class ReservationConstants {
    public static class ReservationType {
        public static final String VOICE = "voice";
        public static final String VIDEO = "video";
    }

    public static class OptionType {
        public static final String TYPE_INVITE = "invite";//邀请某人
        public static final String TYPE_MODIFY = "modify";//修改预定信息
        public static final String TYPE_REMIND = "remind";//提醒大家进入
        public static final String TYPE_CANCEL = "cancel";//取消预定
    }
}
