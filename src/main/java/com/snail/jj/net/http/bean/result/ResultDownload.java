package com.snail.jj.net.http.bean.result;

/**
 * Result of a file download: where the file was saved.
 */
public class ResultDownload extends ResultBase {
    private String localFilePath;

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
}
