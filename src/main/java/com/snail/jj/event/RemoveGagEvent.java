/*
 * Carries the result of unmuting a group member: result code, group id and target member id.
 */
package com.snail.jj.event;

/**
 * 解除群成员禁言结果
 */
public class RemoveGagEvent {
    public int code;
    public String groupId;
    public String targetId;

    public RemoveGagEvent(int code, String groupId, String targetId) {
        this.code = code;
        this.groupId = groupId;
        this.targetId = targetId;
    }
}
