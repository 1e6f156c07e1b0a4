package com.snail.jj.download;

/**
 * 下载任务的回调。
 * 准备阶段（preDownload），更新进度（updateProcess），
 * 下载完成（finishDownload），下载失败（errorDownload）。
 *
 */
public interface DownloadTaskListener {

    /**
     * 预下载
     */
	public void preDownload(DownloadTask task);

    /**
     * 更新进度
     */
	public void updateProcess(DownloadTask task);

    /**
     * 下载完成
     */
	public void finishDownload(DownloadTask task);

    /**
     * 下载失败
     */
	public void errorDownload(DownloadTask task, Throwable error);

}
