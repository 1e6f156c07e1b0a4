/*
 * Turns the last recorded transfer speed into text in B/s, KB/s or MB/s.
 */
package com.snail.jj.chatsdk;

import java.util.Locale;

/**
 * PC 备份/恢复文件传输的进度信息
 */
public class BackupRecevier {
    // 最近一次文件传输的速度(B/s)，由SDK的传输进度回调写入
    static volatile int sSpeed;

    public static String getSpeedStr() {
        // Reads the volatile field once so the checks and the output use the same value. For
        // example, 1536 gives 1.5KB/s and 2097152 gives 2.0MB/s.
        int speed = sSpeed;
        if (speed >= 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fMB/s", speed / 1024f / 1024f);
        }
        if (speed >= 1024) {
            return String.format(Locale.getDefault(), "%.1fKB/s", speed / 1024f);
        }
        return speed + "B/s";
    }
}
