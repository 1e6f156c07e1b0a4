package com.snail.jj.event;

/**
 * 办公文件下载任务变化：isAdd 为 true 表示新增任务
 */
public class OADownloadEvent {
    public boolean isAdd;

    public OADownloadEvent(boolean isAdd) {
        this.isAdd = isAdd;
    }
}
