/*
 * Callback for image load progress: completion flag, percentage and byte counts.
 */
package com.snail.jj.glide;

/**
 * 图片加载进度
 */
public interface OnProgressListener {
    void onProgress(boolean isComplete, int percentage, long bytesRead, long totalBytes);
}
