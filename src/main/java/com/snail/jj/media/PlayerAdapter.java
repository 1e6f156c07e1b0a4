/*
 * Player operations: load a path, play it, release its resources.
 */
package com.snail.jj.media;

/**
 * 播放器操作
 */
public interface PlayerAdapter {

    void loadMedia(String path);

    void release();

    void play();
}
