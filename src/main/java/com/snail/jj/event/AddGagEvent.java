/*
 * Carries the result of muting a group member: result code, group id and target member id.
 */
package com.snail.jj.event;

/**
 * 群成员禁言结果
 */
public class AddGagEvent {
    public int code;
    public String groupId;
    public String targetId;

    public AddGagEvent(int code, String groupId, String targetId) {
        this.code = code;
        this.groupId = groupId;
        this.targetId = targetId;
    }
}
