/*
 * Mutable record of one attachment download. It holds the source URL, the display and real file
 * names, the extension, the total and downloaded sizes, the progress and speed, the download time,
 * and two pause flags. The finished-downloads adapter reads the URL, name, extension, size and
 * download time for its rows.
 */
package com.snail.jj.block.oa.snail.bean;

/** 附件下载记录 */
public class DownloadFile {

    private String fileUrl;
    private String realFileName;
    private String fileName;
    private String fileExt;
    /**
     * Kept as a display string, and the finished list shows it without formatting.
     */
    private String downloadTime;
    /**
     * fileSize and downloadedSize are longs, so counts above the int limit of 2147483647 fit.
     */
    private long fileSize;
    private long downloadedSize;
    /**
     * The setter enforces no range on the progress value.
     */
    private int downloadProgress;
    private int downloadSpeed;
    /**
     * paused and pausedByNet are set independently, and nothing in this class keeps them
     * consistent with each other.
     */
    private boolean paused;
    private boolean pausedByNet;

    public DownloadFile() {
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getRealFileName() {
        return realFileName;
    }

    public void setRealFileName(String realFileName) {
        this.realFileName = realFileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(int downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPausedByNet() {
        return pausedByNet;
    }

    public void setPausedByNet(boolean pausedByNet) {
        this.pausedByNet = pausedByNet;
    }
}
