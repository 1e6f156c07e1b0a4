/*
 * Playback callback base class with no-op defaults, so subclasses override only what they need.
 */
package com.snail.jj.media;

/**
 * 播放状态回调，按需覆盖
 */
public abstract class PlaybackInfoListener {

    public void onPlaybackCompleted() {
    }
}
