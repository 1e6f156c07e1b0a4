/*
 * Contract for objects that can be told to close an activity.
 */
package com.snail.jj.block;

/**
 * 强制关闭Activity
 */
public interface IActivityForceFinish {

    void forceFinishActivity();
}
