/*
 * Holds two fields of the upload reply: the stored file's MD5 and the path where the server placed
 * it.
 */
package com.snail.jj.net.http.bean.result;

public class ResultUpload extends ResultBase {
// {"fileExtendName":"mp3","fileMD5":"c167b646305f33e31f7478d48a778c9d","fileType":2,"fileUploadPath":"http:\/\/203.0.113.10:8080\/mobile\/2016-12-01\/18d24101d.mp3","fileLength":4145404}

    /**
     * fileMD5 : c167b646305f33e31f7478d48a778c9d
     * fileUploadPath : http://203.0.113.10:8080/mobile/2016-12-01/18d24101d.mp3
     */

    private String fileMD5;
    /**
     * Only these two fields are declared, so no other key of the reply has a place in this object.
     */
    private String fileUploadPath;

    public String getFileMD5() {
        return fileMD5;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public String getFileUploadPath() {
        return fileUploadPath;
    }

    public void setFileUploadPath(String fileUploadPath) {
        this.fileUploadPath = fileUploadPath;
    }
}
