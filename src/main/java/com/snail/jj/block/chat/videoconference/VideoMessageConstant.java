/*
 * String constants for the meeting-type field of call notices; the video activity sends the
 * destroy value.
 */
package com.snail.jj.block.chat.videoconference;

public class VideoMessageConstant {
    public static final String videoInvite = "invite";
    public static final String videoInviteNotify = "inviteNotify";
    public static final String videoRefuse = "refuse";
    public static final String videoDestory = "destroy";
}
