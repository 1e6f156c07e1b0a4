/*
 * Plays a local audio path with one lazily created MediaPlayer: loadMedia resets it and prepares
 * it synchronously, play starts it, release frees it, and a later play reloads the remembered
 * path.
 */
package com.snail.jj.media;

import android.media.MediaPlayer;

import com.snail.jj.utils.Logger;

/**
 * 基于 MediaPlayer 的本地音频播放
 */
public class MediaPlayerHolder implements PlayerAdapter {

    private static final String TAG = "MediaPlayerHolder";

    private MediaPlayer mMediaPlayer;
    private PlaybackInfoListener mPlaybackInfoListener;
    private String mPath;

    public void setPlaybackInfoListener(PlaybackInfoListener listener) {
        mPlaybackInfoListener = listener;
    }

    private void initializeMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // The completion callback is attached once, when the player is created, and reads
            // whatever listener is set when playback ends.
            mMediaPlayer.setOnCompletionListener(mp -> {
                if (mPlaybackInfoListener != null) {
                    mPlaybackInfoListener.onPlaybackCompleted();
                }
            });
        }
    }

    @Override
    public void loadMedia(String path) {
        mPath = path;
        initializeMediaPlayer();
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
        } catch (Exception e) {
            Logger.e(TAG, "loadMedia, " + path, e);
        }
    }

    @Override
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void play() {
        // After release the player is null, so play rebuilds it from mPath before starting.
        if (mMediaPlayer == null && mPath != null) {
            loadMedia(mPath);
        }
        // Skips start while the track is already playing.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }
}
